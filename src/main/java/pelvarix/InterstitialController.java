/*
 * Drives a full-screen interstitial. onAdReceived inflates a container with a close button and
 * makes it the ad view. It places a new web view at index 0 beneath the other children and turns
 * on viewability tracking. showInterstitialAd fires once per ready ad: it clears adReady, unblocks
 * image loading on the main thread, signals onShow and starts an activity keyed by the ad id via
 * registerController. Exposure leads to scheduleObsPayload, which also reports onAdOpened, while
 * the close button or markAdNotReady finishes the activity and reports onAdClosed.
 */
package pelvarix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.pelvarix.widget.PelvarixActivity;
import com.evrerio.ads.R;
import com.evrerio.ads.VponAdActivity;
import com.evrerio.pojo.VponObstructView;

import java.util.List;

public final class InterstitialController extends BaseAdController {

	/**
	 * Created lazily and cleared on each completed load.
	 */
	public OpenMeasureController openMeasureController = null;

	public InterstitialController(Context context, String licenseKey) {
		super(context, licenseKey);
		
	}

	 public final ViewGroup createInterstitialContainer() {
           // Inflated with a null parent, so the root's XML layout params are not applied and the
           // container is returned detached.
           RelativeLayout  interstitialContainer = (RelativeLayout)LayoutInflater.from(getContext()).inflate(R.layout.vpon_interstitial_ad_container, null, false);

        	interstitialContainer.findViewById(R.id.vpon_interstitial_default_close_btn).setOnClickListener(new View.OnClickListener() {
        		
        		
        		@Override
        		public void onClick(View v) {
        			AdLog.info("VponInterstitialController", "close clicked!!");
        			// The close button goes through markAdNotReady, so it closes the activity and
        			// reports to the listener the same way any other close does.
        			markAdNotReady();
        		}
        	});
	        
	        return interstitialContainer;
	    }
	 
	@Override
	public void onRequestLoaded(AdRequestParams params,
			final LoadCallback callback) {
		super.onRequestLoaded(params, callback);
		 // An aborted load returns before the session is cleared.
		 if(requestAborted){
	      return;
	     }
	    openMeasureController=null;
	}
	  
	@Override
	public void markAdNotReady() {
		// The activity is finished first. adListener is then read under listenerLock, the same
		// lock scheduleObsPayload uses.
		if (activity != null) {
			activity.finish();
		}
		synchronized (listenerLock) {
			if (adListener != null) {
				AdLog.info("VPON-AD-LIFECYCLE", "###onAdClosed invoked!!"); 
				adListener.onAdClosed();
			}
		} 
		super.markAdNotReady();
	}
	
	
	
	public void showInterstitialAd(final boolean isFromPelvarixFormat) {
	  AdLog.info("VponInterstitialController", "showInterstitialAd("+isFromPelvarixFormat+") invoked!!"); 
	  // The first call flips adReady to false and later calls log and return. adReady is cleared
	  // even if metadata is null below, so a null-metadata call still uses up the show.
	  if(adReady){
	    adReady = false;
	  }else{
	    AdLog.warn("VponInterstitialController", "InterstitialAd had been fired only once");
	    return;
	  }
	  
		if(null == adMetaData) {
			AdLog.warn("VponInterstitialController", "showInterstitialAd invoked, but ad data null");
			return;
		}
		
		if (webView != null) {
			// setBlockLoadImage is always run on the main thread, posted there when called from
			// another thread.
			if (Looper.myLooper() != Looper.getMainLooper()) {
				new Handler(Looper.getMainLooper())
						.post(new Runnable() {
							@Override
							public void run() {
								webView.setBlockLoadImage(false);
							}
						});
			} else {
				webView.setBlockLoadImage(false);
			}
		}
		
		if(null != exposureListener) {
			exposureListener.onShow();
		}
 
		// start activity
		registerController(adMetaData.getAdId(),this);
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("k3y_vp0n_controller_", adMetaData.getAdId());
		// The flag chooses which activity class shows the ad.
		if(isFromPelvarixFormat) {
			intent.setClass(getContext(), PelvarixActivity.class);
		} else {
			intent.setClass(getContext(), VponAdActivity.class);
		}
		getContext().startActivity(intent);
	}

	@Override
	public void onAdReceived(AdMetaData meta) {
		super.onAdReceived(meta);
		// The container is built and set as the ad view before the web view is created.
		ViewGroup interstitialContainer = createInterstitialContainer();
		setAdView(interstitialContainer);
		resetWebView();
		this.webView = new ApiConfig(this);
		setViewListener(webView);
		if (null != this.webView) {
			bindWebView(this.webView, meta);
			
			ViewParent parent = this.webView.getParent();
			boolean isViewGroup = parent instanceof ViewGroup;
			AdLog.info("VponInterstitialController", "viewParent instanceOf ViewGroup ? "+ isViewGroup);
			// Android rejects adding a view that already has a parent, so the web view is first
			// removed from any old ViewGroup.
			if(isViewGroup ) {
				ViewGroup pGroup = (ViewGroup)parent;
				pGroup.removeView(webView);
			}
			// Index 0 draws first, so later children such as the close button draw above the web
			// view.
			interstitialContainer.addView(this.webView, 0);
		} 
		   // Viewability is measured on the whole container.
		   this.viewabilityListener = new InterstitialExposureListener(interstitialContainer);
		   setViewabilityTracking(true);
	}
	@Override
	public void scheduleObsPayload() {
	  // Every call after the base payload also reports onAdOpened to the listener.
	  super.scheduleObsPayload();
	  AdLog.info("VPON-AD-LIFECYCLE", "###onAdOpened invoked!!");
	   synchronized (listenerLock) {
         if (adListener != null) {
           adListener.onAdOpened();
         }
       }
	}

	public class InterstitialExposureListener extends AdExposureListener {

	    public InterstitialExposureListener(View adView) {
	      super(adView);
	    }

	    @Override
	    public List<View> getOverlappedViews() {
	      return InterstitialController.this.views;
	    }
	    @Override
    public List<VponObstructView> getObstructViews() {
      return InterstitialController.this.friendlyObstructs;
    }
    @Override
    public String getListenerName() {
      return InterstitialController.this.license;
    }
    
	    @Override
	    public List<VponObstructView> getObstructsCovering() {
	      return InterstitialController.this.obstructViews;
	    }
	    @Override
	    public void onExposed() {
	      AdLog.info("VponInterstitialController", "onAdViewVisible invoked!!");
	      InterstitialController.this.viewablePercent = getExposedPercent();
        InterstitialController.this.visibleRect = getLastVisibleRect();
	      InterstitialController.this.scheduleObsPayload();
	    }
	    
		@Override
		public void onViewabilityChanged(final double viewablePercent, final Rect bound, final Rect frameOnScreen, final Rect inFrame) {
			InterstitialController.this.viewablePercent = viewablePercent;
			InterstitialController.this.visibleRect = bound;
		}
	}
	
   @Override
  public OpenMeasureController getOpenMeasureController() {
    if (openMeasureController == null) {
       // Unlike the banner, adMetaData is dereferenced here, so metadata must be present.
       openMeasureController = new WebViewAdSession(this.getContext(),webView, adMetaData.usesViewabilityPolicy());
    } 
    return openMeasureController;
  }
	@Override
	public String getPlacementType() {
		return "mraid.PLACEMENT_TYPE.INTERSTITIAL";
	}

	@Override
	public String getAdSizeString() {
		// Returns a constant, whereas the banner returns its ad size.
		return "mi";
	}
}
