/*
 * Process-wide singleton that calls the wallpaper server through Retrofit with RxJava Observables
 * over an OkHttp client with a 10 MB disk cache, and keeps the fetched wallpaper list grouped by
 * category. initialize must run before getInstance returns anything but null; getOrCreate does
 * both. Callers fetch with fetchItemList, pass the result to splitByCategory to fill
 * itemsByCategory, and then read groups with getItemsByCategory. Network responses are marked
 * fresh for one day, and while offline, cached copies up to seven days stale are served.
 */
package com.zaldavia.wallpapers.datamode;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.zaldavia.wallpapers.common.WallpaperUtils;
import com.zaldavia.wallpapers.effects2.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public class ImageRepository {
    /**
     * Keyed by category index 0 to 3; empty until splitByCategory runs.
     */
    private SparseArray<ArrayList<ImageItem>> itemsByCategory;
    private final ImageService service;
    private Context context;
    private static ImageRepository instance = null;

    /**
     * Returns null until initialize has been called.
     */
    public static ImageRepository getInstance() {
        return instance;
    }

    /**
     * Synchronized so concurrent first calls create only one instance; a later context is ignored.
     */
    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new ImageRepository(context);
        }
    }

    public static ImageRepository getOrCreate(Context context) {
        initialize(context);
        return getInstance();
    }

    /**
     * Paths resolve against WallpaperUtils.getBaseUrl(); Gson maps picdata.json onto a list of
     * ImageItem.
     */
    public interface ImageService {
        @GET("kkpicture/picdata.json")
        Observable<ArrayList<ImageItem>> fetchPictures();

        @GET("view.php")
        Observable<IOResponse> fetchView(@Query("url") String urlView, @Query("code") int code);

        @GET("query.php")
        Observable<IOResponse> fetchQuery(@Query("url") String urlQuery, @Query("time") long time, @Query("server") String server);
    }

    private ImageRepository(Context context) {
        this.context = context;
        itemsByCategory = new SparseArray<>();

        // 10 * 1024 * 1024 = 10,485,760 bytes of disk cache under the app cache directory.
        Cache httpCache = new Cache(new File(context.getCacheDir().getPath(), "http-cache"), 10 * 1024 * 1024);
        // The network interceptor sees only responses that actually come from the server, while
        // the application interceptor sees every call, including cache hits.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(createCacheInterceptor())
                .addInterceptor(createOfflineInterceptor())
                // cache settings
                .cache(httpCache)
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(25, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(WallpaperUtils.getBaseUrl())
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();

        service = retrofit.create(ImageService.class);
    }

    private Interceptor createCacheInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Log.e("provideCache", "chain.request " + chain.request().toString());
                Response response = chain.proceed(chain.request());
                // 如果需要联网更新缓存，则将缓存的有效时间设置为1day
                CacheControl cacheControl = new CacheControl.Builder()
                        .maxAge(1, TimeUnit.DAYS)
                        .build();
                // Replaces the server's Cache-Control header with max-age of one day, so OkHttp
                // stores and reuses the response for 24 hours.
                return response.newBuilder()
                        .header("Cache-Control", cacheControl.toString())
                        .build();
            }
        };
    }

    private Interceptor createOfflineInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Log.e("provideOff", "chain.request " + chain.request().toString());
                Request request = chain.request();
                // 不联网则拉取缓存
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    CacheControl cacheControl = new CacheControl.Builder()
                            .maxStale(7, TimeUnit.DAYS)
                            .build();

                    request = request.newBuilder().cacheControl(cacheControl).build();
                }
                return chain.proceed(request);
            }
        };
    }

    public ArrayList<ImageItem> getItemsByCategory(int category) {
        // category is an index; fromIndex(5) returns null and getIndex then throws
        // NullPointerException. A valid index maps back to itself, and the result is null before
        // splitByCategory.
        return itemsByCategory.get(ImageCategory.fromIndex(category).getIndex());
    }

    public Observable<IOResponse> fetchView(String urlView, int code) {
        return service.fetchView(urlView, code);
    }

    public Observable<IOResponse> fetchQuery(String urlQuery, long time, String server) {
        return service.fetchQuery(urlQuery, time, server);
    }


    /**
     * Changes the caller's list: every item moved into a non-top category is removed from it, so
     * afterwards items holds only entries whose category id matched none.
     */
    public void splitByCategory(ArrayList<ImageItem> items) {
        Comparator hotComparator = new Comparator<ImageItem>() {
            @Override
            public int compare(ImageItem left, ImageItem right) {
                // The arguments are swapped so sorting runs from highest hot to lowest;
                // Collections.sort is stable, so equal scores keep their input order.
                return Integer.compare(right.getHot(), left.getHot());
            }
        };
        for (ImageCategory category : ImageCategory.values()) {
            ArrayList<ImageItem> categoryItems;
            // TOP_CHARTS is declared first, so it copies the list before any removal happens and
            // ranks all items.
            if (category.getId() == ImageCategory.TOP_CHARTS.getId()) {
                categoryItems = new ArrayList<>(items);
                Collections.sort(categoryItems, hotComparator);
                // Caps top charts at 100: with 150 items, the 100 highest-scoring ones are kept.
                if (categoryItems.size() > 100) {
                    ArrayList<ImageItem> topitems = new ArrayList<>();
                    for (int ii = 0; ii < 100; ii++) {
                        topitems.add(categoryItems.get(ii));
                    }
                    categoryItems = topitems;
                }
            } else {
                categoryItems = new ArrayList<>();
                // Iterator.remove lets items be dropped while looping without
                // ConcurrentModificationException, and each item lands in at most one category.
                for (Iterator<ImageItem> iterator = items.iterator(); iterator.hasNext(); ) {
                    ImageItem item = iterator.next();
                    if (category.getId() == item.getCategoryId()) {
                        categoryItems.add(item);
                        iterator.remove();
                    }
                }
            }
            // put replaces any earlier group, so a second call discards the previous split.
            itemsByCategory.put(category.getIndex(), categoryItems);
        }
    }

    public Observable<ArrayList<ImageItem>> fetchItemList() {
        // Retrofit's RxJava Observable is cold: the request is sent when it is subscribed to, and
        // again for each new subscription.
        return service.fetchPictures();
    }

}
