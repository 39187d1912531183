// Stand-in for the vendor's Google Play billing helper (com.commons.inappbilling.BillingHelper): with no store, every product answers not owned and a purchase never completes.
package com.commons.inappbilling;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * On construction the product's ownership is queried; the callback hears onNotOwned on the main
 * thread's next turn. Only a test can make a product owned, with {@link #setOwnedForTest}.
 */
public class BillingHelper {

    public interface Callback {
        /** The product is owned. */
        void onOwned();

        /** The product is not owned. */
        void onNotOwned();

        /** A purchase of the product just went through. */
        void onPurchaseSuccess();
    }

    private static final Set<String> OWNED_FOR_TEST = new HashSet<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String sku;
    private Callback callback;

    /**
     * @param sku  the product id
     * @param type "inapp" (a one-time purchase) or "subs" (a subscription)
     */
    public BillingHelper(Context context, String sku, String type, Callback callback) {
        this.sku = sku;
        this.callback = callback;
        handler.post(this::answerOwnership);
    }

    /**
     * Starts the purchase flow, which ends unpurchased: the callback hears onNotOwned.
     */
    public void purchase(Activity activity) {
        handler.post(this::answerOwnership);
    }

    /**
     * Stops the callbacks.
     */
    public void release() {
        callback = null;
        handler.removeCallbacksAndMessages(null);
    }

    private void answerOwnership() {
        if (callback == null) {
            return;
        }
        boolean owned;
        synchronized (OWNED_FOR_TEST) {
            owned = OWNED_FOR_TEST.contains(sku);
        }
        if (owned) {
            callback.onOwned();
        } else {
            callback.onNotOwned();
        }
    }

    /**
     * For tests only: makes helpers created from now on answer the product owned (or not owned
     * again). No code of the app calls this.
     */
    public static void setOwnedForTest(String sku, boolean owned) {
        synchronized (OWNED_FOR_TEST) {
            if (owned) {
                OWNED_FOR_TEST.add(sku);
            } else {
                OWNED_FOR_TEST.remove(sku);
            }
        }
    }
}
