/*
 * Lets the billing activity learn whether an owned purchase's signature verified.
 */
package com.zaldavia.wallpapers.billing;

public interface PurchaseCallback {
    void onPurchaseResult(boolean verified);
}
