/*
 * Holds a SKU, package name and purchase state, each set once at construction.
 */
package com.common.srlock.util;

/**
 * Stand-in for the billing helper's purchase record.
 */
public class Purchase {
    private final String sku;
    private final String packageName;
    private final int purchaseState;

    Purchase(String sku, String packageName, int purchaseState) {
        this.sku = sku;
        this.packageName = packageName;
        this.purchaseState = purchaseState;
    }

    public String getSku() {
        return sku;
    }

    public String getPackageName() {
        return packageName;
    }

    /** 0 purchased, 1 cancelled, 2 refunded. */
    public int getPurchaseState() {
        return purchaseState;
    }
}
