/*
 * Full-screen pager over the images of one category, opened with an ImageParcel under the "values"
 * extra. The parcel supplies the list, the start position and the title. Each time a different
 * page becomes current, setPrimaryItem refreshes the favorite flag and menu icon, closes the FAB
 * menu and starts a background fetch for the backup image. Once the image has loaded, it also
 * records the page in history. The favorite, download and FAB actions all need the current image
 * to be loaded; until then they show a toast or do nothing, and the menu FAB spins. The pager's
 * lock state survives recreation through the saved instance state.
 */
package com.zaldavia.wallpapers.gallery;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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

import java.util.List;

import rx.Observer;
import rx.schedulers.Schedulers;

public class GalleryPhotoDetail extends PermissionActivity {

    /**
     * Stays null when no parcel arrives, which leaves the pager with zero pages.
     */
    private List<ImageItem> images;
    private ViewPager viewPager;
    private PhotoPagerAdapter pagerAdapter;
    /**
     * Start page from the parcel, applied in init after the adapter is set.
     */
    private int position;
    private boolean isFavorite = false;

    FloatingActionButton menuFab, liveWallpaperFab, wallpaperFab;
    Animation fabOpenAnimation, fabCloseAnimation, rotateClockwiseAnimation,
            rotateCounterclockwiseAnimation, progressAnimation;
    /**
     * Tracks whether the two sub-FABs are shown; only toggleFabMenu changes it.
     */
    boolean fabMenuOpen = false;

    /**
     * Takes the part after the first slash of the decoded string, for example "a/b.jpg" gives
     * "b.jpg"; a string with no slash makes index 1 throw.
     */
    private String parseFileName(String url) {
        String decode = WallpaperUtils.decodeString(url);
        String[] names = decode.split("/");
        return names[1];
    }

    private void updateFavoriteIcon(MenuItem item) {
        if (isFavorite) {
            item.setIcon(R.drawable.ic_favorite);
        } else {
            item.setIcon(R.drawable.ic_favorite_not);
        }
    }

    private void loadParcel(ImageParcel parcel) {
        if (parcel != null) {
            position = parcel.getPosition();
            String title = parcel.getName();
            getSupportActionBar().setTitle(title);
            images = parcel.getItems();
        }
    }

    /**
     * While the page is loading, the menu FAB cannot be clicked and plays the progress animation;
     * once loaded, the animation is cleared.
     */
    private void updateFabState(PhotoPageView pageView) {
        if (!pageView.isImageLoaded()) {
            menuFab.setClickable(false);
            menuFab.startAnimation(progressAnimation);
        } else {
            menuFab.setClickable(true);
            menuFab.clearAnimation();
        }
    }

    /**
     * Fire and forget on the io scheduler: responses are ignored and errors are only logged.
     */
    private void cacheBackupImage(String fileName) {
        ImageRepository.getOrCreate(App.getContext())
                .fetchView(fileName, WallpaperUtils.defaultChannelId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Observer<IOResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("onError: ", String.valueOf(e.getMessage()));
                    }

                    @Override
                    public void onNext(IOResponse response) {
                    }
                });
    }

    // last eight characters of the decoded file name, without its extension
    private String currentImageName() {
        // For example "wall/abcdefgh12345678.jpg" gives "wall/abcdefgh12345678" before the first
        // dot, then "12345678"; fewer than eight characters there make substring throw.
        String s = WallpaperUtils.decodeString(images.get(viewPager.getCurrentItem()).getUrl()).split("\\.")[0];
        return s.substring(s.length() - 8);
    }

    /**
     * Opening and closing swap the animations and clickability together, so hidden sub-FABs cannot
     * receive clicks.
     */
    private void toggleFabMenu() {
        if (fabMenuOpen) {
            menuFab.startAnimation(rotateCounterclockwiseAnimation);
            liveWallpaperFab.startAnimation(fabCloseAnimation);
            wallpaperFab.startAnimation(fabCloseAnimation);
            liveWallpaperFab.setClickable(false);
            wallpaperFab.setClickable(false);
            fabMenuOpen = false;
        } else {
            menuFab.startAnimation(rotateClockwiseAnimation);
            liveWallpaperFab.startAnimation(fabOpenAnimation);
            wallpaperFab.startAnimation(fabOpenAnimation);
            liveWallpaperFab.setClickable(true);
            wallpaperFab.setClickable(true);
            fabMenuOpen = true;
        }
    }

    private boolean isHackyPager() {
        return viewPager != null && viewPager instanceof HackyViewPager;
    }

    class PhotoPagerAdapter extends PagerAdapter {

        private PhotoPageView currentView;
        /**
         * Starts at -1 so the first setPrimaryItem call counts as a page change.
         */
        private int currentPosition = -1;

        /**
         * Reads the page set by setPrimaryItem; it stays null before the first call.
         */
        private boolean isImageLoaded() {
            return currentView.isImageLoaded();
        }

        private Bitmap currentBitmap() {
            return currentView.getCurrentBitmap();
        }

        @Override
        public int getCount() {
            return images == null ? 0 : images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page view is also its own key object, returned from instantiateItem.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPageView(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        public View createPageView(ViewGroup container, int position) {
            PhotoPageView photo = new PhotoPageView(container.getContext());
            // The primary URL gets the large size and the backup gets the picture size;
            // PhotoPageView receives both.
            String url = WallpaperUtils.getLargeUrl(images.get(position).getUrl());
            String mirrorUrl =  WallpaperUtils.getPictureUrl(images.get(position).getBackupUrl());
            photo.loadImage(url, mirrorUrl);
            container.addView(photo, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            return photo;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (currentPosition != position) {
                currentPosition = position;
                currentView = (PhotoPageView) object;
                // invalidateOptionsMenu leads to onPrepareOptionsMenu, which sets the icon from
                // this flag.
                isFavorite = FavoriteHistoryStore.ensureInstance(App.getContext()).isFavorite(images.get(position).getUrl());
                invalidateOptionsMenu();
                // Closes the menu so sub-FABs opened on one image do not stay open for the next.
                if (fabMenuOpen) toggleFabMenu();
                String fileName = parseFileName(images.get(position).getBackupUrl());
                cacheBackupImage(fileName);
            }
            // Runs on every call while the image is loaded, so the same page can be added to
            // history more than once.
            if (isImageLoaded()) {
                FavoriteHistoryStore.ensureInstance(App.getContext()).
                        addHistory(images.get(position).getUrl(), images.get(position));
            }
            // Re-checked on every call so the spinner stops once the image finishes loading.
            updateFabState(currentView);
            super.setPrimaryItem(container, position, object);
        }

    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The cast requires the layout's viewpager to be a HackyViewPager.
        viewPager = (HackyViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new PhotoPagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        if (savedInstanceState != null) {
            // Restores the lock saved by onSaveInstanceState; it defaults to unlocked.
            boolean isLocked = savedInstanceState.getBoolean("isLocked", false);
            ((HackyViewPager) viewPager).setLocked(isLocked);
        }

        if(getIntent() != null){
            ImageParcel values = getIntent().getParcelableExtra("values");
            loadParcel(values);
        } else{
            ToastHelper.getInstance().show("Lost Data...", 2000);
            finish();
        }

        // The adapter was set before images existed, so after loadParcel fills them
        // notifyDataSetChanged makes the pager read the real count.
        viewPager.setCurrentItem(position);
        pagerAdapter.notifyDataSetChanged();

        menuFab = findViewById(R.id.fab_menu);
        liveWallpaperFab = findViewById(R.id.fab_live_wallpaper);
        wallpaperFab = findViewById(R.id.fab_wallpaper);

        fabOpenAnimation = AnimationUtils.loadAnimation(this, R.anim.fab_open);
        fabCloseAnimation = AnimationUtils.loadAnimation(this, R.anim.fab_close);
        rotateClockwiseAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_clockwise);
        rotateCounterclockwiseAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_counterclockwise);
        progressAnimation = AnimationUtils.loadAnimation(this, R.anim.progress);

        FabClickListener fabClickListener = new FabClickListener();
        menuFab.setOnClickListener(fabClickListener);
        liveWallpaperFab.setOnClickListener(fabClickListener);
        wallpaperFab.setOnClickListener(fabClickListener);
    }

    class FabClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.fab_menu:
                    // The menu opens only for a loaded image; otherwise the click is ignored.
                    if(pagerAdapter.isImageLoaded()){
                        toggleFabMenu();
                    }
                    break;
                case R.id.fab_live_wallpaper:
                    if (!pagerAdapter.isImageLoaded()) {
                        ToastHelper.getInstance().show("Picture download failure, Check your network.");
                    } else {
                        // Applies the bitmap as wallpaper, naming it with the last eight
                        // characters from currentImageName.
                        WallpaperUtils.applyWallpaper(GalleryPhotoDetail.this, pagerAdapter.currentBitmap(), currentImageName());
                    }
                    break;
                case R.id.fab_wallpaper:
                    if (!pagerAdapter.isImageLoaded()) {
                        ToastHelper.getInstance().show("Picture download failure, Check your network.");
                    } else {
                        // Saves with a null name, unlike the download menu, which passes
                        // currentImageName.
                        WallpaperUtils.saveAsync(GalleryPhotoDetail.this, pagerAdapter.currentBitmap(), null);
                    }
                    break;
            }
        }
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
            case R.id.menu_favorite:
                if (!pagerAdapter.isImageLoaded()) {
                    ToastHelper.getInstance().show("Picture collection failure, Check your network.");
                } else {
                    // The flag flips first; the store and the icon then follow its new value.
                    isFavorite = !isFavorite;
                    if (isFavorite) {
                        FavoriteHistoryStore.ensureInstance(App.getContext()).
                                addFavorite(images.get(viewPager.getCurrentItem()).getUrl(),
                                        images.get(viewPager.getCurrentItem()));
                    } else {
                        FavoriteHistoryStore.ensureInstance(App.getContext()).
                                removeFavorite(images.get(viewPager.getCurrentItem()).getUrl());
                    }
                    updateFavoriteIcon(item);
                }
                break;
            case R.id.menu_download:
                if (!pagerAdapter.isImageLoaded()) {
                    ToastHelper.getInstance().show("Picture download failure, Check your network.");
                } else {
                    // If checkPermission returns false, the save for code 10086 happens in
                    // onRequestPermissionsResult.
                    if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 10086)) {
                        WallpaperUtils.saveAsync(this, pagerAdapter.currentBitmap(),
                                currentImageName());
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
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 10085:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Code 10085 saves without a name.
                    WallpaperUtils.saveAsync(this, pagerAdapter.currentBitmap(), null);
                } else {
                    ToastHelper.getInstance().show("Get Permission Denied.");
                }
                break;
            case 10086:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Completes the download started from the menu once the permission is granted.
                    WallpaperUtils.saveAsync(this, pagerAdapter.currentBitmap(), currentImageName());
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
    protected void onSaveInstanceState(Bundle outState) {
        // Only a HackyViewPager has a lock state to save.
        if (isHackyPager())
            outState.putBoolean("isLocked", ((HackyViewPager) viewPager).isLocked());
        super.onSaveInstanceState(outState);
    }
}
