// Stand-in for the ad service's banner view: a plain View that shows no ad and calls no server.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private AdRequest mRequest;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        mRequest = request;
    }

    /** The last request passed to loadAd, or null. */
    public AdRequest getLoadedRequest() {
        return mRequest;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
