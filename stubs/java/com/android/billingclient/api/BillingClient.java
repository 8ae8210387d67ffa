// Stand-in for Google Play Billing 3: an unpaid store. Flows end USER_CANCELED unless a test
// calls completeNextPurchaseForTest(); callbacks are posted to the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public static final class SkuType {
        public static final String SUBS = "subs";
    }

    private static final AtomicBoolean PURCHASE_NEXT = new AtomicBoolean();
    private static final List<Purchase> PURCHASES = new CopyOnWriteArrayList<>();

    /** Test hook: the next launchBillingFlow, in any client, ends in a purchase. */
    public static void completeNextPurchaseForTest() {
        PURCHASE_NEXT.set(true);
    }

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener l) {
        // In this stub, setup always succeeds without contacting Play, and
        // onBillingServiceDisconnected is never called; the library binds to the Play Store
        // service.
        main.post(() -> l.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        List<SkuDetails> list = new ArrayList<>();
        // Every requested SKU comes back, holding only its id and type; the library returns only
        // products set up in Play, with their prices.
        for (String sku : params.skus) list.add(new SkuDetails(sku, params.type));
        main.post(() -> l.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), list));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase p : PURCHASES) if (p.type.equals(skuType)) list.add(p);
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK), list);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (PURCHASE_NEXT.getAndSet(false)) {
            Purchase p = new Purchase(activity.getPackageName(), params.skuDetails);
            PURCHASES.add(p);
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(p)));
        } else {
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
