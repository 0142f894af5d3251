// Stand-in for the in-app billing service: no store is reached, and every purchase request is
// answered as billing unavailable, so the app stays unpaid.
package com.km.billing;

import android.content.Context;

public class BillingService {

    private Context mContext;

    public class RequestPurchase {
        public final String mProductId;

        public RequestPurchase(String productId) {
            mProductId = productId;
        }
    }

    public class RestoreTransactions {
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /** Answers through ResponseHandler that billing is unavailable; returns false. */
    public boolean requestPurchase(String productId, String productType, String developerPayload) {
        RequestPurchase request = new RequestPurchase(productId);
        ResponseHandler.responseCodeReceived(mContext, request,
                Consts.ResponseCode.RESULT_BILLING_UNAVAILABLE);
        return false;
    }
}
