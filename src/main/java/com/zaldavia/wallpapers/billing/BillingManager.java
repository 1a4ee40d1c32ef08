/*
 * Binds to the Google Play in-app billing service when built, and handles a single product ID of
 * type "inapp". When the connection comes up it checks billing support and queries owned items;
 * each owned entry for the product is checked with PurchaseVerifier and reported to the activity
 * through PurchaseCallback. launchPurchase looks up the product's details, records its price,
 * creates a random payload and starts the Play purchase screen. billingService is the shared
 * state: it is set only in onServiceConnected and cleared on disconnect or dispose, so the other
 * calls rely on the connection having been made first.
 */
package com.zaldavia.wallpapers.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingManager {
    private Activity activity;
    private String packageName;
    private IInAppBillingService billingService;
    /**
     * Holds the payload from the latest launchPurchase call; each call overwrites it.
     */
    private String developerPayload;
    /**
     * Set only when the first details entry's product ID matches productId.
     */
    private String price;
    //IAP
    private String productId = "remove_ads";
    private String itemType = "inapp";
    /**
     * Passed as the encoded key to PurchaseVerifier.verifyPurchase; it must Base64-decode to an
     * X.509 RSA key, or decodePublicKey throws IllegalArgumentException out of queryPurchases.
     */
    public String publicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = IInAppBillingService.Stub.asInterface(service);
            try {
                // Owned purchases are reported as soon as the service connects; a RemoteException
                // is only printed.
                queryPurchases();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared when the service goes away; it is set again only through a new
            // onServiceConnected call.
            billingService = null;
        }
    };

    public BillingManager(Activity activity) {
        this.activity = activity;
        packageName = activity.getPackageName();
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // The explicit package is required because Android 5.0 and later reject implicit service
        // intents in bindService.
        serviceIntent.setPackage("com.android.vending");
        activity.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Builds a random string by picking each of length characters from a 67-symbol alphabet with
     * SecureRandom; length 40 gives 40 characters.
     */
    private String generatePayload(int length) {
        Random r = new SecureRandom();
        StringBuffer sb = new StringBuffer();
        String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789/+_-*";
        for (int i = 0; i < length; i++) {
            sb.append(str.charAt(r.nextInt(str.length())));
        }
        return sb.toString();
    }

    //////////////// Step 1: Checking whether the device supports in-app purchases /////////////////////
    private boolean isBillingSupported() {
        boolean ret = false;
        try {
            // Asks with API version 3 and type "inapp"; 0 means supported, 3 shows "Unsupported!",
            // and any other code shows "Error!".
            int response = billingService.isBillingSupported(3, packageName, itemType);
            if (response == 0) {
                ret = true;
            } else if (response == 3) {
                Toast.makeText(activity, "Unsupported!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, "Error!", Toast.LENGTH_SHORT).show();
            }
        } catch (RemoteException e) {
            Log.e("InAppBilling", "isBillingSupported: ");
            e.printStackTrace();
        }
        return ret;
    }

    //////////////// Step 2: Retrieve purchases to get the pruchased item IDs / /////////////////////
    private void queryPurchases() throws RemoteException {
        if (isBillingSupported()) {
            Bundle ownedItems = billingService.getPurchases(3, packageName, itemType, null);
            int response = ownedItems.getInt("RESPONSE_CODE");
            if (response == 0) {
                // The three lists are parallel: index i in each describes the same purchase, so
                // they are read together by one index.
                ArrayList<String> ownedSkus = ownedItems.getStringArrayList(
                        "INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(
                        "INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList = ownedItems.getStringArrayList(
                        "INAPP_DATA_SIGNATURE_LIST");

                for (int i = 0; i < purchaseDataList.size(); ++i) {
                    String purchaseData = purchaseDataList.get(i);
                    String signature = signatureList.get(i);
                    String sku = ownedSkus.get(i);

                    // Only entries for productId are checked; other owned items are skipped.
                    if (sku.equals(productId)) {
                        // Process and verify purchase details using the signature.
                        if (activity != null) {
                            // The activity must implement PurchaseCallback or the cast throws
                            // ClassCastException; the callback fires once per matching entry.
                            boolean purchaseVerified = PurchaseVerifier.verifyPurchase(
                                    this.publicKey, purchaseData, signature);
                            ((PurchaseCallback) activity).onPurchaseResult(purchaseVerified);
                        }
                    }
                }
            }
        }
    }

    //////////////// Step 3: buy in app items/////////////////////
    public void launchPurchase() throws IntentSender.SendIntentException, RemoteException, JSONException {
        if (isBillingSupported()) {
            ArrayList <String> skuList = new  ArrayList <String> ();
            skuList.add(productId);
            Bundle querySkus = new Bundle();
            querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
            Bundle skuDetails = billingService.getSkuDetails(3, packageName , itemType, querySkus);

            int response = skuDetails.getInt("RESPONSE_CODE");
            if (response == 0) {
                ArrayList<String> responseList
                        = skuDetails.getStringArrayList("DETAILS_LIST");
                if (responseList != null) {
                    // Only the first details entry is read, since the request named just one
                    // product.
                    String thisResponse = responseList.get(0);
                    JSONObject object = new JSONObject(thisResponse);
                    String sku = object.getString("productId");
                    String price = object.getString("price");
                    if (sku.equals(productId)) {
                        this.price = price;
                    }
                    Log.i("InAppBilling", "buyPurchases: mSku: "+sku+" price: "+price);
                }
                // A new 40-character payload is made for every purchase attempt, even when the
                // details list was null.
                developerPayload = generatePayload(40);
                Bundle buyIntentBundle = billingService.getBuyIntent(3,packageName, productId,itemType, developerPayload);
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                if (pendingIntent != null) {
                    // The purchase result comes back to the activity's onActivityResult with
                    // request code 1001.
                    activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(),
                            0, 0, 0);

                }
            }
        }
    }

    public void dispose() {
        if (serviceConnection != null) {
            // Nulling serviceConnection afterwards makes a second dispose call skip unbindService,
            // which would throw IllegalArgumentException for a connection that is no longer bound.
            activity.unbindService(serviceConnection);
        }
        serviceConnection = null;
        billingService = null;
    }
}
