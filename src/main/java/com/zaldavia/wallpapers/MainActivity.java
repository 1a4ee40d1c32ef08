/*
 * Main screen that hosts a navigation drawer switching between gallery, favorite and history
 * fragments, and that manages ads and a one-time purchase to remove them. init builds the drawer,
 * initializes the image and preference stores, reads the saved ad-removal flag and restores the
 * last selected drawer item. It then sets up the banner fragment and billing unless ads were
 * removed. An interstitial is reloaded on every resume and shown through the static
 * showInterstitialIfDue. A successful purchase, reported through onPurchaseResult or
 * onActivityResult, saves the flag and removes the banner fragment.
 */
package com.zaldavia.wallpapers;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.appbrain.d_2;
import com.appbrain.g_2;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.zaldavia.wallpapers.ad.AdFragment;
import com.zaldavia.wallpapers.history.HistoryFragment;
import com.zaldavia.wallpapers.common.BaseToolbarActivity;
import com.zaldavia.wallpapers.common.Countable;
import com.zaldavia.wallpapers.common.FavoriteHistoryStore;
import com.zaldavia.wallpapers.common.ToastHelper;
import com.zaldavia.wallpapers.common.WallpaperUtils;
import com.zaldavia.wallpapers.datamode.ImageRepository;
import com.zaldavia.wallpapers.billing.BillingManager;
import com.zaldavia.wallpapers.billing.PurchaseCallback;
import com.zaldavia.wallpapers.billing.PurchaseVerifier;
import com.zaldavia.wallpapers.favorite.FavoriteFragment;
import com.zaldavia.wallpapers.gallery.GalleryFragment;

import org.json.JSONException;

public class MainActivity extends BaseToolbarActivity implements PurchaseCallback {
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private FragmentManager fragmentManager;
    AdFragment adFragment;
    SharedPreferences prefs;
    private String currentTab;
    BillingManager billingHelper;
    public static InterstitialAd interstitialAd;
    public static g_2 appBrainInterstitial;
    /**
     * Static, so the value is shared with the static showInterstitialIfDue. init sets it from
     * preferences, and markAdsRemoved sets it to true.
     */
    private static boolean adsRemoved = false;
    /**
     * Time in milliseconds of the last interstitial attempt. The starting value of 0 makes the
     * first call eligible.
     */
    public static long lastAdShownTime = 0;
    /**
     * Holds the banner transaction from initAds. replaceAdFragment only proceeds when it is
     * non-null.
     */
    FragmentTransaction transaction;

    /**
     * Allows at most one interstitial attempt per 60-second window. Once more than 60000 ms have
     * passed, it shows the loaded AdMob interstitial, or otherwise calls b on
     * appBrainInterstitial, and both branches restart the window. For example, a call 45 s after
     * the last attempt does nothing, while a call at 61 s goes ahead.
     */
    public static void showInterstitialIfDue(Context context) {
        if (adsRemoved) {
            return;
        }
        if (System.currentTimeMillis() - lastAdShownTime > 60000) {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
                lastAdShownTime = System.currentTimeMillis();
            } else {
                appBrainInterstitial.b(context);
                lastAdShownTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Switches tabs by hiding the current fragment and then showing the requested one. A fragment
     * already added under that tag is reused and a new one is created only on first use, so each
     * tab keeps its state across switches. Selecting the current tab again returns at once. An
     * unknown tag with no existing fragment saves the gallery item as the selection and recreates
     * the activity.
     */
    private void showFragment(String tag) {
        if (currentTab != null && currentTab.equals(tag)) {
            return;
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        Fragment currentFragment = fragmentManager.findFragmentByTag(currentTab);
        if (currentFragment != null) {
            ft.hide(currentFragment);
        }
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            switch (tag) {
                case "gallery":
                    fragment = new GalleryFragment();
                    break;
                case "favorite":
                    fragment = FavoriteFragment.newInstance("FAVORITE");
                    break;
                case "history":
                    fragment = HistoryFragment.newInstance("HISTORY");
                    break;
            }
        }
        if (fragment == null) {
            // something is wrong, just reload
            ToastHelper.getInstance().show("Something wrong, reloading...");
            FavoriteHistoryStore.getInstance().putPreferenceInt("selected_item_id", R.id.nav_gallery);
            recreate();
        } else if (fragment.isAdded()) {
            ft.show(fragment);
        } else {
            ft.add(R.id.content_main, fragment, tag);
        }
        ft.commit();
        // The title comes from the fragment's count, so every fragment shown here has to implement
        // Countable.
        setTitle(((Countable) fragment).getCount());
        // currentTab is updated last, so the next call hides this fragment.
        currentTab = tag;
    }

    /**
     * Unless ads are removed, each call builds and loads a new AdMob interstitial in place of the
     * previous static one, and stores g_2.a() in appBrainInterstitial.
     */
    private void loadInterstitial(Context context) {
        if (adsRemoved) {
            return;
        }
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(WallpaperUtils.interstitialAdUnitId);

        AdRequest interstitialRequest = new AdRequest.Builder().addTestDevice(WallpaperUtils.secretKey).build();
        interstitialAd.loadAd(interstitialRequest);

        appBrainInterstitial = g_2.a();
    }

    /**
     * The three content items switch fragments and save their id as the selected item. The
     * settings, remove-ad, developer, share and like items start activities or the purchase flow
     * without changing the saved selection. Any other id shows the gallery, yet that other id is
     * still the one saved.
     */
    private void handleMenuItem(int itemId) {
        switch (itemId) {
            case R.id.nav_gallery:
                showFragment("gallery");
                FavoriteHistoryStore.getInstance().putPreferenceInt("selected_item_id", itemId);
                break;
            case R.id.nav_favorite:
                showFragment("favorite");
                FavoriteHistoryStore.getInstance().putPreferenceInt("selected_item_id", itemId);
                break;
            case R.id.nav_history:
                showFragment("history");
                FavoriteHistoryStore.getInstance().putPreferenceInt("selected_item_id", itemId);
                break;
            case R.id.settings:
                startActivity(new Intent(this, AppSetting.class));
                break;
            case R.id.remove_ad:
                upgradeToPro();
                break;
            case R.id.nav_developer:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WallpaperUtils.storeDevUrl + WallpaperUtils.appId)));
                break;
            case R.id.nav_share:
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                // The shared text is the store app URL prefix followed by this app's package name.
                intent.putExtra(Intent.EXTRA_TEXT, WallpaperUtils.storeAppUrl + getPackageName());
                startActivity(Intent.createChooser(intent, getText(R.string.app_name)));
                break;
            case R.id.nav_like:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WallpaperUtils.storeAppUrl + getPackageName())));
                break;
            default:
                showFragment("gallery");
                FavoriteHistoryStore.getInstance().putPreferenceInt("selected_item_id", itemId);
                break;
        }
    }

    private void setupDrawer() {
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle is synced and registered as a drawer listener so that the toolbar icon
        // follows the drawer's open state.
        toggle.syncState();
        drawerLayout.addDrawerListener(toggle);
        navigationView.setNavigationItemSelectedListener(new NavigationItemListener());
    }

    private void restoreSelectedItem() {
        // The fragment manager has to be set before handleMenuItem runs, because showFragment uses
        // it.
        fragmentManager = getSupportFragmentManager();
        // Defaults to the gallery item on first launch. The same id is then checked in the drawer
        // so the highlight matches the shown tab.
        int selectedId = FavoriteHistoryStore.getInstance().getPreferenceInt("selected_item_id", R.id.nav_gallery);
        handleMenuItem(selectedId);
        navigationView.setCheckedItem(selectedId);
    }

    private void upgradeToPro() {
        // When ads are still shown and Play services are present, launchPurchase runs on a new
        // thread and its exceptions are only logged. Without Play services a short toast appears,
        // and if ads are already removed the success message is shown instead.
        if (!adsRemoved) {
            // start the purchase UI flow.
            if (checkPlayServices()) {// launch the purchase on a background thread
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            billingHelper.launchPurchase();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            Log.e("InAppBilling", "MainActivity: upgradePro: " + e.getMessage());
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                            Log.e("InAppBilling", "MainActivity: upgradePro: " + e.getMessage());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("InAppBilling", "MainActivity: upgradePro: " + e.getMessage());
                        }
                    }
                }).start();
            } else {// Google Play services not available on this device
                Toast.makeText(MainActivity.this, "Unsupported!", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, R.string.success, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Removes the ads once the purchase succeeded
     */
    @Override
    public void onPurchaseResult(boolean result) {
        if (result) {
            markAdsRemoved();
            replaceAdFragment();
        }
        Log.e("InAppBilling", "MainActivity: purchasesResult: " + result);
    }

    /**
     * Removes the banner fragment committed by initAds. It does nothing unless initAds has run on
     * this instance, since initAds sets both transaction and adFragment.
     */
    private void replaceAdFragment() {
        if (transaction == null || adFragment == null) {
            return;
        }
        transaction = fragmentManager.beginTransaction();
        transaction.remove(adFragment);
        transaction.commit();
    }

    /**
     * Saves the flag under removeAds in the same preferences file that init reads, so later
     * launches skip ad and billing setup.
     */
    private void markAdsRemoved() {
        adsRemoved = true;
        prefs.edit().putBoolean("removeAds", true).apply();
    }

    /**
     * Returns true only when Play services report SUCCESS. Otherwise it shows the library's error
     * dialog with request code 1 and returns false.
     */
    private boolean checkPlayServices() {
        int googlePlayServicesAvailabilityResultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (googlePlayServicesAvailabilityResultCode != ConnectionResult.SUCCESS) {
            Dialog d = GoogleApiAvailability.getInstance().getErrorDialog(MainActivity.this,
                    googlePlayServicesAvailabilityResultCode,
                    1);
            d.show();
            return false;
        }
        return true;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The setup inside this block runs only when the package name's hashCode equals this
        // constant. The ad and billing check below runs either way.
        if (getPackageName().hashCode() == -910502154) {
            setupDrawer();

            ImageRepository.initialize(this);
            FavoriteHistoryStore.init(this);

            // restore preferences
            prefs = getSharedPreferences("Animal_Wallpaper", Context.MODE_PRIVATE);
            // Read before restoreSelectedItem and before the adsRemoved check below, which depends
            // on it.
            adsRemoved = prefs.getBoolean("removeAds", false);

            restoreSelectedItem();
        }
        if (!adsRemoved) {
            initAds();
            initBilling();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    public void initAds() {
        // init appBrain
        d_2.a(this);

        MobileAds.initialize(this, WallpaperUtils.adMobAppId);

        // A recreated activity gets its restored banner back from the fragment manager, so only
        // one is shown and replaceAdFragment removes that one.
        transaction = fragmentManager.beginTransaction();
        adFragment = (AdFragment) fragmentManager.findFragmentByTag("ad");
        if (adFragment == null) {
            adFragment = new AdFragment();
            transaction.add(R.id.ad_content_main, adFragment, "ad");
        }
        // The commit happens even when an existing banner is reused, which leaves transaction
        // non-null for replaceAdFragment.
        transaction.commit();
    }

    public void initBilling() {
        // A new BillingManager is created with this activity, which implements PurchaseCallback.
        // onDestroy disposes of it.
        billingHelper = new BillingManager(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no Intent shows the Play Store permissions message, whatever the request
        // code. Only request 1001 with RESULT_OK is treated as a purchase.
        if (data == null) {
            Toast.makeText(MainActivity.this, R.string.google_play_store_Permissions, Toast.LENGTH_LONG).show();
        } else if (requestCode == 1001) {
            String responseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            if (resultCode == RESULT_OK) {
                // The purchase data and signature from the result Intent are checked against
                // billingHelper's public key. Only a verified purchase saves the flag and removes
                // the banner.
                if (PurchaseVerifier.verifyPurchase(billingHelper.publicKey, responseData, signature)) {
                    markAdsRemoved();
                    replaceAdFragment();
                    Log.i("InAppBilling", "onActivityResult: You have bought the removeAds. Excellent choice, adventurer!");
                } else {
                    Log.e("InAppBilling", "onActivityResult: Failed to parse purchase data.");
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only leaves the activity when the drawer is already
        // closed.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // billingHelper stays null when ads were already removed at init, so disposal is guarded.
        if (billingHelper != null) {
            billingHelper.dispose();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh interstitial is requested each time the screen returns to the foreground, unless
        // ads have been removed.
        loadInterstitial(this);
    }

    /**
     * Passes drawer taps to handleMenuItem and then closes the drawer. Returning true shows the
     * tapped item as selected.
     */
    class NavigationItemListener implements NavigationView.OnNavigationItemSelectedListener {
        @Override // navigation view item click listener
        public boolean onNavigationItemSelected(MenuItem item) {
            handleMenuItem(item.getItemId());
            drawerLayout.closeDrawer(GravityCompat.START);
            return true;
        }
    }
}
