// Stand-in for Google Play Billing 3: a purchase made through the test hook in BillingClient.
package com.android.billingclient.api;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private static final AtomicInteger COUNT = new AtomicInteger();

    final String type;
    private final String sku;
    private final String orderId;
    private final String originalJson;

    Purchase(String packageName, SkuDetails details) {
        type = details.getType();
        sku = details.getSku();
        long time = System.currentTimeMillis();
        orderId = "GPA.TEST-" + time + "-" + COUNT.incrementAndGet();
        originalJson = "{\"orderId\":\"" + orderId + "\",\"packageName\":\"" + packageName
                + "\",\"productId\":\"" + sku + "\",\"purchaseTime\":" + time
                + ",\"purchaseState\":0,\"purchaseToken\":\"token." + orderId + "\",\"acknowledged\":false}";
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return false;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    /**
     * This stub makes the signature up from the order id; Play supplies a signature of the
     * purchase JSON made with the app's licensing key.
     */
    public String getSignature() {
        return "test-signature." + orderId;
    }

    public static final class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchasesList;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            this.billingResult = billingResult;
            this.purchasesList = purchasesList;
        }

        public BillingResult getBillingResult() {
            return billingResult;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
