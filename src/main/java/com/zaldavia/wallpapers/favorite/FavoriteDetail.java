/*
 * Full-screen pager over a list of image items that arrives in an ImageParcel. The user can swipe
 * between pictures, mark or unmark the current one as a favorite, save it to storage, or apply it
 * as wallpaper. init reads the parcel and wires up the pager adapter and the floating buttons. The
 * inner pager adapter then tracks the page on screen, and its setPrimaryItem refreshes the
 * favorite flag, the options menu and the button state for that page. Every menu and button action
 * reads the current page's bitmap through that adapter and does nothing but show a toast until the
 * page reports its image as loaded.
 */
package com.zaldavia.wallpapers.favorite;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.zaldavia.wallpapers.App;
import com.zaldavia.wallpapers.R;
import com.zaldavia.wallpapers.common.FavoriteHistoryStore;
import com.zaldavia.wallpapers.common.PermissionActivity;
import com.zaldavia.wallpapers.common.ToastHelper;
import com.zaldavia.wallpapers.common.WallpaperUtils;
import com.zaldavia.wallpapers.datamode.IOResponse;
import com.zaldavia.wallpapers.datamode.ImageItem;
import com.zaldavia.wallpapers.datamode.ImageParcel;
import com.zaldavia.wallpapers.datamode.ImageRepository;
import com.zaldavia.wallpapers.photoview.HackyViewPager;
import com.zaldavia.wallpapers.photoview.PhotoPageView;

import java.util.ArrayList;

import rx.Observer;
import rx.schedulers.Schedulers;

public class FavoriteDetail extends PermissionActivity {

    private ViewPager viewPager;
    ImagePagerAdapter pagerAdapter;
    private int initialIndex;
    /**
     * Favorite state of the page on screen. It is set from the store on each page change in
     * setPrimaryItem, flipped by the favorite menu item, and shown on the icon by
     * updateFavoriteIcon.
     */
    private boolean isFavorite = false;
    private ArrayList<ImageItem> imageItems;
    /**
     * Name carried by the parcel. It is also the action bar title, and it is compared against
     * "FAVORITE" to decide whether to record a result.
     */
    private String sourceType;

    FloatingActionButton fabMenu, fabLiveWallpaper, fabWallpaper;
    Animation fabOpenAnim, fabCloseAnim, rotateClockwiseAnim, rotateCounterClockwiseAnim, progressAnim;
    /**
     * True while the two secondary buttons are shown. Only toggleFabs flips it, and it sets their
     * clickability to match at the same time.
     */
    boolean fabsExpanded = false;

    private void updateFavoriteIcon(MenuItem favoriteItem){
        if(isFavorite)
            favoriteItem.setIcon(R.drawable.ic_favorite);
        else
            favoriteItem.setIcon(R.drawable.ic_favorite_not);
    }

    /**
     * A null parcel leaves initialIndex at 0 and imageItems null, so the pager has no pages.
     */
    private void applyParcel(ImageParcel imageParcel) {
        if(imageParcel != null){
            //noinspection ConstantConditions
            initialIndex = imageParcel.getPosition();
            sourceType = imageParcel.getName();
            getSupportActionBar().setTitle(sourceType);
            imageItems = imageParcel.getItems();
        }
    }

    /**
     * While the page image is still loading, the menu button cannot be clicked and runs the
     * progress animation; once loaded, the animation is cleared. Every setPrimaryItem call runs
     * this, so the state is rechecked whenever the pager repopulates, not only on a page change.
     */
    private void updateFabState(PhotoPageView photoPageView){
        if(photoPageView.isImageLoaded()){
            fabMenu.setClickable(true);
            fabMenu.clearAnimation();
        }else{
            fabMenu.setClickable(false);
            fabMenu.startAnimation(progressAnim);
        }
    }

    // Last eight characters of the current decoded file name, without extension.
    private String currentImageId() {
        String name = WallpaperUtils.decodeString(imageItems.get(viewPager.getCurrentItem()).getUrl());
        // Splitting keeps everything before the first dot, including any path. The result needs at
        // least eight characters or substring throws. Example: "img/ab12345678.jpg" gives
        // "img/ab12345678", then "12345678".
        name = name.split("\\.")[0];
        return name.substring(name.length()-8);
    }

    /**
     * Collapsing rotates the menu button back and makes the secondary buttons unclickable so
     * hidden ones can't be tapped; expanding does the reverse.
     */
    private void toggleFabs(){
        if(fabsExpanded){
            fabMenu.startAnimation(rotateCounterClockwiseAnim);
            fabLiveWallpaper.startAnimation(fabCloseAnim);
            fabWallpaper.startAnimation(fabCloseAnim);
            fabLiveWallpaper.setClickable(false);
            fabWallpaper.setClickable(false);
            fabsExpanded = false;
        }else{
            fabMenu.startAnimation(rotateClockwiseAnim);
            fabLiveWallpaper.startAnimation(fabOpenAnim);
            fabWallpaper.startAnimation(fabOpenAnim);
            fabLiveWallpaper.setClickable(true);
            fabWallpaper.setClickable(true);
            fabsExpanded = true;
        }
    }

    private boolean isHackyPager(){
        return  viewPager != null && viewPager instanceof HackyViewPager;
    }

    /**
     * Only records RESULT_OK with an empty intent. FavoriteFragment's onActivityResult needs a
     * non-null intent and request code 1024 before it reloads its list.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
    }


    @Override
    protected void init(Bundle savedInstanceState) {
        // The cast requires the layout's viewpager to be a HackyViewPager. The saved lock state is
        // restored right after.
        viewPager = (HackyViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new ImagePagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        if (savedInstanceState != null) {
            boolean isLocked = savedInstanceState.getBoolean("isLocked", false);
            ((HackyViewPager) viewPager).setLocked(isLocked);
        }
        // applyParcel must run before setCurrentItem and notifyDataSetChanged, because getCount
        // reads imageItems, which is null until the parcel is applied.
        if (getIntent() != null) {
            Intent intent = getIntent();
            ImageParcel imageParcel = intent.getParcelableExtra("values");
            applyParcel(imageParcel);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewPager.setCurrentItem(initialIndex);
        // The adapter was attached while imageItems was still null, so the pager is told that the
        // count has changed.
        pagerAdapter.notifyDataSetChanged();

        fabMenu = findViewById(R.id.fab_menu);
        fabLiveWallpaper = findViewById(R.id.fab_live_wallpaper);
        fabWallpaper = findViewById(R.id.fab_wallpaper);
        fabOpenAnim = AnimationUtils.loadAnimation(this, R.anim.fab_open);
        fabCloseAnim = AnimationUtils.loadAnimation(this, R.anim.fab_close);
        rotateClockwiseAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_clockwise);
        rotateCounterClockwiseAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_counterclockwise);
        progressAnim = AnimationUtils.loadAnimation(this, R.anim.progress);

        // One listener serves all three buttons and dispatches on the view id.
        FabClickListener fabClickListener = new FabClickListener();
        fabMenu.setOnClickListener(fabClickListener);
        fabLiveWallpaper.setOnClickListener(fabClickListener);
        fabWallpaper.setOnClickListener(fabClickListener);
    }



    @Override
    protected int getLayoutId() {
        return R.layout.activity_photodetail;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_photodetail_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            // Toggling is blocked until the page image has loaded. The store keys favorites by the
            // item URL. When opened from the favorite list, a result is recorded so that list
            // reloads on return.
            case R.id.menu_favorite:
                if (!pagerAdapter.isCurrentImageLoaded()) {
                    ToastHelper.getInstance().show("Picture collection failure, Check your network.");
                    break;
                }
                isFavorite = !isFavorite;
                if (isFavorite) {
                    FavoriteHistoryStore.ensureInstance(App.getContext()).addFavorite(imageItems.get(viewPager.getCurrentItem()).getUrl(), imageItems.get(viewPager.getCurrentItem()));

                } else {
                    FavoriteHistoryStore.ensureInstance(App.getContext()).removeFavorite(imageItems.get(viewPager.getCurrentItem()).getUrl());
                }
                if(sourceType.equals("FAVORITE")){
                    finishWithResult();
                }
                // The icon is changed directly here; onPrepareOptionsMenu applies the same flag
                // again whenever the menu is rebuilt.
                updateFavoriteIcon(item);
                break;
            case R.id.menu_download:
                if (!pagerAdapter.isCurrentImageLoaded()) {
                    ToastHelper.getInstance().show("Picture download failure, Check your network.");
                } else {
                    // If the permission is already held, the save runs now. Otherwise the grant
                    // arrives in onRequestPermissionsResult under the same request code 10086,
                    // which then saves with the image id.
                    if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 10086)) {
                        WallpaperUtils.saveAsync(this, pagerAdapter.getCurrentBitmap(), currentImageId());
                    }
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        updateFavoriteIcon(menu.findItem(R.id.menu_favorite));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each request code maps to a save: 10086 names the file from currentImageId, and 10085
        // passes null as the name. An empty or non-granted result shows a toast instead.
        switch (requestCode) {
            case 10085:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    WallpaperUtils.saveAsync(this, pagerAdapter.getCurrentBitmap(), null);
                } else {
                    ToastHelper.getInstance().show("Get Permission Denied.");
                }
                break;
            case 10086:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    WallpaperUtils.saveAsync(this, pagerAdapter.getCurrentBitmap(), currentImageId());
                } else {
                    ToastHelper.getInstance().show("Get Permission Denied.");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        // Stores the pager lock so that init can restore it after the activity is recreated.
        if (isHackyPager()) {
            bundle.putBoolean("isLocked", ((HackyViewPager) viewPager).isLocked());
        }
        super.onSaveInstanceState(bundle);
    }

    class FabClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // The menu button only expands or collapses once the page image has loaded. The two
            // secondary buttons check again and show a toast otherwise.
            switch (v.getId()) {
                case R.id.fab_menu:
                    if (pagerAdapter.isCurrentImageLoaded())
                        toggleFabs();
                    break;
                case R.id.fab_live_wallpaper:
                    if (!pagerAdapter.isCurrentImageLoaded()) {
                        ToastHelper.getInstance().show("Picture download failure, Check your network.");
                    } else {
                        WallpaperUtils.applyWallpaper(FavoriteDetail.this, pagerAdapter.getCurrentBitmap(), currentImageId());
                    }
                    break;
                case R.id.fab_wallpaper:
                    if (!pagerAdapter.isCurrentImageLoaded()) {
                        ToastHelper.getInstance().show("Picture download failure, Check your network.");
                    } else {
                        WallpaperUtils.saveAsync(FavoriteDetail.this, pagerAdapter.getCurrentBitmap(), null);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    class ImagePagerAdapter extends PagerAdapter {

        /**
         * The page currently on screen, set by setPrimaryItem. getCurrentBitmap and
         * isCurrentImageLoaded dereference it, so they rely on setPrimaryItem having run at least
         * once.
         */
        private PhotoPageView currentPage;
        /**
         * Starts at -1, which matches no page, so the first setPrimaryItem call always runs the
         * page-change block.
         */
        private int currentPosition = -1;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPage(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Each page object is the view itself, so removing the object removes the page, and
            // isViewFromObject is a plain identity check.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return imageItems == null ? 0 : imageItems.size();
        }

        public View createPage(ViewGroup container, int position) {
            PhotoPageView photoPageView = new PhotoPageView(container.getContext());
            // Each page loads the large version of the item URL, with the picture version of the
            // backup URL as second choice, and fills the container.
            photoPageView.loadImage(WallpaperUtils.getLargeUrl(imageItems.get(position).getUrl()), WallpaperUtils.getPictureUrl(imageItems.get(position).getBackupUrl()));
            container.addView(photoPageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoPageView;
        }

        private String extractPageName(String url) {
            // Takes the second segment of the decoded URL split on "/". A decoded value without a
            // slash throws. Example: "a/b/c" gives "b".
            return WallpaperUtils.decodeString(url).split("/")[1];
        }

        private void preloadImage(String url) {
            // The fetch runs and is observed on the I/O scheduler, so nothing here touches views;
            // errors are only logged.
            ImageRepository.getOrCreate(App.getContext())
                    .fetchView(url, WallpaperUtils.defaultChannelId)
                    .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                    .subscribe(new Observer() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e("onError: ", e.getMessage());
                        }

                        @Override
                        public void onNext(Object o) {
                            handleResponse((IOResponse) o);
                        }

                        private void handleResponse(IOResponse ioResponse) {
                        }
                    });
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The pager can call this repeatedly for the same page. The guard limits the store
            // lookup, menu refresh, button collapse and preload to real page changes, while
            // updateFabState runs on every call.
            if (currentPosition != position) {
                currentPosition = position;
                currentPage = (PhotoPageView) object;
                isFavorite = FavoriteHistoryStore.ensureInstance(App.getContext()).isFavorite(imageItems.get(position).getUrl());
                // invalidateOptionsMenu leads to onPrepareOptionsMenu, which puts the new
                // isFavorite value on the icon.
                invalidateOptionsMenu();
                // Collapses buttons left open from the previous page.
                if(fabsExpanded)
                    toggleFabs();
                preloadImage(extractPageName(imageItems.get(position).getBackupUrl()));
            }
            updateFabState(currentPage);
            super.setPrimaryItem(container, position, object);
        }

        private Bitmap getCurrentBitmap() {
            return currentPage.getCurrentBitmap();
        }

        private boolean isCurrentImageLoaded() {
            return currentPage.isImageLoaded();
        }
    }
}
