// Stand-in for the in-app billing response handler: hands responses to the one registered
// observer. Nothing in the app or the stand-in calls purchaseResponse; only a test does.
package com.km.billing;

import android.content.Context;

/**
 * Each response goes straight to the one registered observer. Here purchaseResponse records no
 * purchase and reports a quantity of 1, unlike the Android billing sample, which saves each
 * purchase and reports the saved count.
 */
public class ResponseHandler {

    private static PurchaseObserver sObserver;

    public static synchronized void register(PurchaseObserver observer) {
        sObserver = observer;
    }

    public static synchronized void unregister(PurchaseObserver observer) {
        if (sObserver == observer) {
            sObserver = null;
        }
    }

    public static void responseCodeReceived(Context context,
            final BillingService.RequestPurchase request, final Consts.ResponseCode responseCode) {
        final PurchaseObserver observer = sObserver;
        if (observer != null) {
            observer.post(new Runnable() {
                public void run() {
                    observer.onRequestPurchaseResponse(request, responseCode);
                }
            });
        }
    }

    public static void purchaseResponse(Context context, final Consts.PurchaseState purchaseState,
            final String productId, final long purchaseTime, final String developerPayload) {
        final PurchaseObserver observer = sObserver;
        if (observer != null) {
            observer.post(new Runnable() {
                public void run() {
                    observer.onPurchaseStateChange(purchaseState, productId, 1, purchaseTime,
                            developerPayload);
                }
            });
        }
    }
}
