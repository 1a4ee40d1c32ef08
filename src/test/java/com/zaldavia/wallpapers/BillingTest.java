/*
 * Tests the remove-ads purchase flow against PlayStoreBillingService. Purchase data is signed with
 * an RSA key pair made here, and its public key goes into the activity's billing helper. The tests
 * check that only a verified result removes the ad fragment and stores removeAds. They also check
 * that the next start skips billing and ads, that an owned purchase reported on reconnect removes
 * ads, and how PurchaseVerifier handles bad input.
 */
package com.zaldavia.wallpapers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.support.design.widget.NavigationView;

import com.android.vending.billing.PlayStoreBillingService;
import com.zaldavia.wallpapers.billing.PurchaseVerifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private static final String PURCHASE = "{\"productId\":\"remove_ads\",\"purchaseState\":0}";
    /**
     * Generated once and reused, so every signature made in a run matches the key that publicKey
     * returns.
     */
    private static KeyPair keys;

    private static String publicKey() throws Exception {
        if (keys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keys = generator.generateKeyPair();
        }
        // Base64 of the key's standard X.509 encoding, the form that billingHelper.publicKey and
        // PurchaseVerifier take.
        return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    private static String sign(String data) throws Exception {
        // Makes sure keys exists before its private key is used.
        publicKey();
        // SHA1withRSA over the platform-default bytes of data, then Base64-encoded like the
        // signature a store result carries.
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(data.getBytes());
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    private static Intent result(String data, String signature) {
        // The two extras that onActivityResult reads from a purchase result.
        return new Intent().putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    static void tap(MainActivity activity, int itemId) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
    }

    /**
     * Idles the main looper first so any fragment removal has run. Removed means the "ad" fragment
     * is gone and removeAds is stored as true.
     */
    private static void assertAdsRemoved(MainActivity activity, boolean removed) {
        ShadowLooper.idleMainLooper();
        assertEquals(removed, activity.getSupportFragmentManager().findFragmentByTag("ad") == null);
        assertEquals(removed, activity.prefs.getBoolean("removeAds", false));
    }

    @Test
    public void removeAdsStartsThePurchaseAndRemovesNothingWhileUnpaid() throws Exception {
        MainActivity activity = Launch.main().get();
        activity.billingHelper.publicKey = publicKey();
        tap(activity, R.id.remove_ad);
        ShadowActivity.IntentSenderRequest request = null;
        // The purchase request appears asynchronously, so this polls every 10 ms for up to 5 s.
        for (long end = System.currentTimeMillis() + 5000; request == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            request = shadowOf(activity).getLastIntentSenderRequest();
        }
        assertEquals(1001, request.requestCode);
        // A cancelled result with response code 1 must remove nothing.
        shadowOf(activity).callOnActivityResult(1001, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        // An OK result whose signature was made over other data fails verification.
        shadowOf(activity).callOnActivityResult(1001, Activity.RESULT_OK, result(PURCHASE, sign("tampered")));
        assertAdsRemoved(activity, false);
        // A cancel with no data intent shows the store-permissions toast.
        shadowOf(activity).callOnActivityResult(1001, Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.google_play_store_Permissions), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aVerifiedPurchaseRemovesTheAdsAndTheNextStartSkipsThem() throws Exception {
        ActivityController<MainActivity> controller = Launch.main();
        MainActivity activity = controller.get();
        activity.billingHelper.publicKey = publicKey();
        shadowOf(activity).callOnActivityResult(1001, Activity.RESULT_OK, result(PURCHASE, sign(PURCHASE)));
        assertAdsRemoved(activity, true);
        // Destroying the first instance makes the next launch read removeAds from preferences.
        controller.pause().stop().destroy();

        MainActivity next = Launch.main().get();
        // With removeAds set, Launch skips initAds and initBilling, so no billing helper exists.
        assertNull(next.billingHelper);
        assertNull(next.getSupportFragmentManager().findFragmentByTag("ad"));
        tap(next, R.id.remove_ad);
        // Tapping remove-ads again only confirms with the success toast.
        assertEquals(next.getString(R.string.success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anOwnedVerifiedPurchaseFoundOnConnectRemovesTheAds() throws Exception {
        MainActivity activity = Launch.main().get();
        activity.billingHelper.publicKey = publicKey();
        PlayStoreBillingService.setOwned(PURCHASE, sign(PURCHASE));
        // The service reconnects, as after the store's process restarted.
        ServiceConnection connection = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().get(0);
        ComponentName store = new ComponentName("com.android.vending", PlayStoreBillingService.class.getName());
        connection.onServiceDisconnected(store);
        connection.onServiceConnected(store, Robolectric.setupService(PlayStoreBillingService.class).onBind(new Intent()));
        assertAdsRemoved(activity, true);
    }

    @Test
    public void purchaseVerifierAcceptsOnlyTheGoodSignatureOfPresentData() throws Exception {
        String key = publicKey();
        String good = sign(PURCHASE);
        // Empty data, a null signature, a non-Base64 signature and a signature over other data are
        // all rejected.
        assertFalse(PurchaseVerifier.verifyPurchase(key, "", good));
        assertFalse(PurchaseVerifier.verifyPurchase(key, PURCHASE, null));
        assertFalse(PurchaseVerifier.verifyPurchase(key, PURCHASE, "not*base64!"));
        assertFalse(PurchaseVerifier.verifyPurchase(key, PURCHASE, sign("tampered")));
        assertTrue(PurchaseVerifier.verifyPurchase(key, PURCHASE, good));
    }
}
