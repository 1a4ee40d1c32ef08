// Stand-in for the Play Store's in-app billing service (not the store's code): the service that
// IInAppBillingService binds to, answering as a store where nothing has been bought. Billing is
// supported, remove_ads has details with a price, the buy intent leads to a purchase screen that
// is not there, so no purchase comes of it, and nothing is owned unless a test's own call to
// setOwned says so. The start command and the tests register it for BillingManager's bind.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;

public class PlayStoreBillingService extends Service {
    private static final String PRODUCT = "remove_ads";
    private static String ownedData;
    private static String ownedSignature;

    /** For tests only: remove_ads is owned, with this signed purchase data; null for none. */
    public static void setOwned(String purchaseData, String signature) {
        ownedData = purchaseData;
        ownedSignature = signature;
    }

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<>();
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                if (PRODUCT.equals(sku)) {
                    details.add("{\"productId\":\"remove_ads\",\"type\":\"inapp\",\"price\":\"$0.99\"}");
                }
            }
            Bundle result = response(0);
            result.putStringArrayList("DETAILS_LIST", details);
            return result;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                   String developerPayload) {
            if (!PRODUCT.equals(sku)) {
                return response(4);
            }
            Intent purchase = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending");
            Bundle result = response(0);
            result.putParcelable("BUY_INTENT", PendingIntent.getActivity(PlayStoreBillingService.this, 0,
                    purchase, PendingIntent.FLAG_IMMUTABLE));
            return result;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> items = new ArrayList<>();
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            if (ownedData != null) {
                items.add(PRODUCT);
                data.add(ownedData);
                signatures.add(ownedSignature);
            }
            Bundle result = response(0);
            result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
            result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return result;
        }
    };

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
