// Stand-in for the exit ad wall's client: it fetches nothing, so no end ad is ever ready.
package com.dexati.adclient;

import android.content.Context;

public class Dexati {

    /** Set when an exit ad is ready to be shown on Back. */
    public static boolean endAd = false;

    public static void initialize(Context context) {
    }
}
