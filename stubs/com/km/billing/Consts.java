// Stand-in for the in-app billing constants that the app reads.
package com.km.billing;

public class Consts {

    public enum ResponseCode {
        RESULT_OK, RESULT_USER_CANCELED, RESULT_BILLING_UNAVAILABLE
    }

    public enum PurchaseState {
        PURCHASED, CANCELED
    }
}
