/*
 * Builds a MainActivity under Robolectric by running its setup by hand. main clears singletons and
 * the owned purchase, routes the billing bind intent to PlayStoreBillingService and creates the
 * activity. It then runs setupDrawer, repository and store setup, reads removeAds from real
 * preferences and restores the selected item. It runs initAds and initBilling only when ads are
 * not removed, then drives the rest of the lifecycle. setStatic and call use reflection to reach
 * private members.
 */
package com.zaldavia.wallpapers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.PlayStoreBillingService;
import com.zaldavia.wallpapers.common.FavoriteHistoryStore;
import com.zaldavia.wallpapers.common.ToastHelper;
import com.zaldavia.wallpapers.datamode.ImageRepository;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts MainActivity behind its package check: the static adsRemoved is set before onCreate so
 * that init's unguarded tail is skipped, then the guarded steps of init run here in init's order.
 */
public final class Launch {
    private Launch() {
    }

    /** Binds BillingManager's intent to the Play Store billing stand-in. */
    public static void registerBilling() {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        bind.setPackage("com.android.vending");
        // A later bindService with this intent connects to a new PlayStoreBillingService's binder
        // under the store's component name.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", PlayStoreBillingService.class.getName()),
                Robolectric.setupService(PlayStoreBillingService.class).onBind(bind));
    }

    /** Drops the process-wide singletons that an earlier test's app left behind. */
    public static void reset() throws Exception {
        // Clearing each static instance keeps an earlier test's object from being reused.
        setStatic(ImageRepository.class, "instance", null);
        setStatic(FavoriteHistoryStore.class, "instance", null);
        setStatic(ToastHelper.class, "instance", null);
        // Zero puts the last interstitial far in the past.
        MainActivity.lastAdShownTime = 0;
        PlayStoreBillingService.setOwned(null, null);
    }

    public static ActivityController<MainActivity> main() throws Exception {
        return main(null);
    }

    /** As main(), from the state that an earlier instance saved, as after a rotation. */
    public static ActivityController<MainActivity> main(Bundle saved) throws Exception {
        reset();
        registerBilling();
        setAdsRemoved(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create(saved);
        MainActivity activity = controller.get();
        call(activity, "setupDrawer");
        ImageRepository.initialize(activity);
        FavoriteHistoryStore.init(activity);
        // These are the preferences the test writes removeAds into, and they persist across
        // launches within a test.
        activity.prefs = activity.getSharedPreferences("Animal_Wallpaper", Context.MODE_PRIVATE);
        boolean adsRemoved = activity.prefs.getBoolean("removeAds", false);
        // The stored value now replaces the true used during create, so later code sees whether
        // ads were removed.
        setAdsRemoved(adsRemoved);
        call(activity, "restoreSelectedItem");
        if (!adsRemoved) {
            activity.initAds();
            activity.initBilling();
        }
        // postCreate gets the same saved Bundle as create, and the final idle runs work posted
        // during the lifecycle.
        controller.start().postCreate(saved).resume().visible();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    static void setAdsRemoved(boolean value) throws Exception {
        setStatic(MainActivity.class, "adsRemoved", value);
    }

    public static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        // The target is null because the field is static. getDeclaredField throws if no field has
        // that name.
        field.set(null, value);
    }

    static void call(Object target, String name) throws Exception {
        // Finds only no-argument methods declared on the object's own class, not inherited ones.
        Method method = target.getClass().getDeclaredMethod(name);
        method.setAccessible(true);
        method.invoke(target);
    }
}
