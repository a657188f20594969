/*
 * Wraps a list of PurchaseInfo records, and getPurchases returns null until setPurchases or
 * deserialization fills it.
 */
package com.evlato.sdk.purchase;

import java.util.List;

public class PurchaseList {
    private List<PurchaseInfo> purchases;

    public List<PurchaseInfo> getPurchases() {
        return purchases;
    }

    public void setPurchases(List<PurchaseInfo> purchases) {
        this.purchases = purchases;
    }
}
