/*
 * Launcher screen that reads a stored purchase flag to choose between an ad-bearing layout and a
 * paid layout without ads, and routes button clicks to the gallery, the sticker editor, a help
 * video, store listings and an in-app purchase request. Billing results reach the inner observer,
 * which is registered in onStart and unregistered in onStop. When the one-time item is reported
 * purchased, the observer writes the flag to the same preferences file and relaunches this
 * activity, so that onCreate picks the paid layout. The ad view exists only on the unpaid path, so
 * every lifecycle method checks it for null.
 */
package com.km.shapes.collage.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.dexati.adclient.Dexati;
import com.dexati.adclient.EndWall;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.km.billing.BillingService;
import com.km.billing.Consts;
import com.km.billing.PurchaseObserver;
import com.km.billing.ResponseHandler;
import com.km.shapes.collage.R;

public class StarterScreen extends Activity {

	private final static String TAG= "KM";
	
	/**
	 * Static, so other classes can read it. It is reset from the "purchase" key on each onCreate
	 * and stays false if the preferences object is null.
	 */
	public static boolean paid=false;
	private BillingService mBillingService;
	private Handler mHandler;
	private DexatiPurchaseObserver mPurchaseObserver;
	/**
	 * Stays null when the paid layout is shown, which is why onPause, onResume and onDestroy check
	 * it before use.
	 */
	AdView adView=null;
	@Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
		
		Log.v(TAG,"OS Property is :"+System.getProperty("os.arch"));
		
		// Mode 0 is private mode. The file name and key must match those written in
		// onPurchaseStateChange, or a purchase would not be seen on the next launch.
		SharedPreferences settings=getSharedPreferences("IAPCATSOUNDS",0);
		Log.v(TAG,"Settings :"+settings);
		
		if (settings!= null){
			paid=settings.getBoolean("purchase", false);
			Log.v(TAG,"paid :"+paid);
		}

		// Only the unpaid path initializes the ad client and loads a banner, so the ad view must
		// be in the imagepicker layout.
		if (!paid){
		setContentView(R.layout.imagepicker);
		Dexati.initialize(this);
		adView =  (AdView ) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
													.build();
		adView.loadAd(adRequest);
		}
		else
			setContentView(R.layout.imagepicker_paid);

		// onStart runs after onCreate, so the observer built here is already set when onStart
		// registers it.
		mHandler = new Handler();
        mPurchaseObserver = new DexatiPurchaseObserver(mHandler);
        mBillingService = new BillingService();
        mBillingService.setContext(this);
		
    }
	/**
	 * The public signature taking a View is the form needed to bind these handlers from a layout's
	 * onClick attribute.
	 */
	public void onViewCreations(View view) {
		Intent intent=new Intent(this, GalleryActivity.class);
		startActivity(intent);
	}
	
	public void onCreateNew(View view) {
    	
		Intent intent=new Intent(this, StickerActivity.class);
		startActivity(intent);
		
	}

    public void onViewHelpVideo(View view) {
    	final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=kQdQ1eR5Nc4"));
    	startActivity(intent);
    }
    
	/**
	 * The product id must equal the one tested in onPurchaseStateChange, and "inapp" is the type
	 * onBillingSupported accepts. The result comes back later through the observer, not from this
	 * call.
	 */
	public void onUpgrade(View view) {
		mBillingService.requestPurchase("app.shapecollage.onetime", "inapp",null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

			// The exit wall opens only when the ad client's endAd flag is set; otherwise Back
			// keeps its default behavior. Calling finish means leaving the wall does not return to
			// this screen.
			if (keyCode == KeyEvent.KEYCODE_BACK &&Dexati.endAd) {
				// Show the exit ad wall instead of just closing
		     	startActivity(new Intent(this, EndWall.class));
		     	finish();
				return true;
		    }

			return super.onKeyDown(keyCode, event);
	}
  
	/**
	 * FLAG_ACTIVITY_NEW_TASK opens each store listing in its own task. onAd2 through onAd6 repeat
	 * this with other package ids.
	 */
	public void onAd1(View view) {
		final Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=com.km.photo.focus" ) );
		intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		startActivity(intent);
	}

	public void onAd2(View view) {
		final Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=com.km.photo.mirrormania" ) );
		intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		startActivity(intent);
	}
	
	public void onAd3(View view) {
		final Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=com.km.water.photoreflection" ) );
		intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		startActivity(intent);
	}

	public void onAd4(View view) {
		final Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=com.km.photos.diamond" ) );
		intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		startActivity(intent);
	}

	public void onAd5(View view) {
		final Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=com.km.life.babygirl" ) );
		intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		startActivity(intent);
	}

	public void onAd6(View view) {
		final Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=com.km.camera.bodyshapes" ) );
		intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		startActivity(intent);
	}

	@Override
	public void onPause() {
		if ( adView != null)
		    adView.pause();

		super.onPause();
	}
	
	@Override
	public void onResume() {
	    super.onResume();

		if ( adView != null)
	    adView.resume();
	}
	
	/** Called before the activity is destroyed. */
	@Override
	public void onDestroy() {
		if ( adView != null)
	    adView.destroy();

	    super.onDestroy();
	}

    private class DexatiPurchaseObserver extends PurchaseObserver {
        public DexatiPurchaseObserver(Handler handler) {
            super(StarterScreen.this, handler);
        }

        @Override
        public void onBillingSupported(boolean supported,String type) {
        	
        	// A null type is treated as in-app. A supported result is only logged and changes
        	// nothing on screen.
        	if (type == null || type.equals("inapp"))
        	{
        		if (supported)
        		{
        			Log.i(TAG, "YAY User can Buy");
        		}
        	}
        	
        }

        @Override
        public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
                int quantity, long purchaseTime, String developerPayload) {
            if (developerPayload == null) {
                logProductActivity(itemId, purchaseState.toString());
            } else {
                logProductActivity(itemId, purchaseState + "\n\t" + developerPayload);
            }
            // Only the PURCHASED state for this one item sets the flag; other states and items are
            // only logged. commit writes synchronously, so the relaunched screen reads true.
            if (purchaseState == Consts.PurchaseState.PURCHASED
            		&& "app.shapecollage.onetime".equals(itemId)) {
            	SharedPreferences prefs=getSharedPreferences("IAPCATSOUNDS",0);
            	SharedPreferences.Editor editor = prefs.edit();
            	editor.putBoolean("purchase", true);
            	editor.commit();
                
            	// The new instance's onCreate reads paid as true and shows the paid layout; finish
            	// removes the instance that carried ads.
            	Intent intent=new Intent(StarterScreen.this, StarterScreen.class);
            	startActivity(intent);
            	finish();
            }
            
        }

        @Override
        public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
                Consts.ResponseCode responseCode) {
            Log.d(TAG, request.mProductId + ": " + responseCode);
            // RESULT_OK means only that the request was sent. The feature is unlocked later, in
            // onPurchaseStateChange.
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                Log.i(TAG, "purchase was successfully sent to server");
                logProductActivity(request.mProductId, "sending purchase request");
            } else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
                Log.i(TAG, "user canceled purchase");
                logProductActivity(request.mProductId, "dismissed purchase dialog");
            } else {
                Log.i(TAG, "purchase failed");
                logProductActivity(request.mProductId, "request purchase returned " + responseCode);
            }
            
        }

        @Override
        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
                Consts.ResponseCode responseCode) {
            // Response codes other than RESULT_OK are ignored here.
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                // Restored purchases arrive through onPurchaseStateChange
                Log.d(TAG, "completed RestoreTransactions request");
            }
        }
    }
    private void logProductActivity(String product, String activity) {
    	
    	SpannableStringBuilder contents = new SpannableStringBuilder();
        // toString drops the bold span, so the log shows plain text such as "item: PURCHASED".
        contents.append(Html.fromHtml("<b>" + product + "</b>: "));
        contents.append(activity);
        		
        Log.v(TAG,contents.toString());
    }

    @Override
    protected void onStart() {
        super.onStart();
        try{
        // Any exception is swallowed so that the activity still starts.
        ResponseHandler.register(mPurchaseObserver);
        }catch(Exception e){}
    }

    @Override
    protected void onStop() {
    	try{
        // Unregistering before super.onStop pairs with the registration in onStart, so callbacks
        // arrive only while the screen is started.
        ResponseHandler.unregister(mPurchaseObserver);
    	}catch(Exception e){}
        super.onStop();
    }


}
