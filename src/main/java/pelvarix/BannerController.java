/*
 * Drives a banner ad through repeated load, show and refresh cycles. On each loaded request it
 * checks that the banner has a size and lets the base controller load. It then drops the cached
 * measurement session and, if auto-refresh is on, schedules a one-shot Timer task that ends
 * measurement and calls onRequestLoaded again with the same params and callback, so refreshes
 * chain one timer at a time. onAdReceived builds a new web view, binds the metadata, attaches it
 * to the banner and installs BannerExposureListener, which writes viewability values back into the
 * controller's shared fields. destroy and markAdNotReady cancel the timer, and a reported load
 * result hides the banner.
 */
package pelvarix;

import android.graphics.Rect;
import android.view.View;
import android.webkit.WebViewClient;

import com.evrerio.ads.VponAdRequest;
import com.evrerio.ads.VponBanner;
import com.evrerio.pojo.VponObstructView;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public final class BannerController extends BaseAdController {

	/**
	 * At most one pending refresh lives here; it is null after cancelRefreshTimer and replaced by
	 * a fresh Timer on every successful onRequestLoaded.
	 */
	public Timer						refreshTimer		= new Timer();
	public VponBanner				 banner;
	/**
	 * Created lazily by getOpenMeasureController and set back to null on each new load, so every
	 * ad gets its own session.
	 */
	public OpenMeasureController openMeasureController = null;

	/**
	 * Context and license key are read from the banner, so the banner must already be configured
	 * before the controller is built.
	 */
	public BannerController(final VponBanner banner) {
		super(banner.getContext(), banner.getLicenseKey());
		this.banner = banner;
		setAd(this.banner);
	}

	@Override
	public String getAdSizeString() {
		// Yields null when there is no banner or no size, so callers must allow for a missing size
		// string.
		if (null != banner && null != banner.getAdSize()) {
			return this.banner.getAdSize().toString();
		} else {
			return null;
		}
	}

	/**
	 * cancel drops the scheduled refresh and purge removes cancelled tasks from the queue. Nulling
	 * the field makes a repeated call a no-op. A cancelled java.util.Timer cannot accept new
	 * tasks, so onRequestLoaded always creates a new one.
	 */
	public final void cancelRefreshTimer() {
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer.purge();
			refreshTimer = null;
		}
	}

	@Override
	public void destroy() {
		// The timer is cancelled before base teardown so a pending refresh cannot call
		// onRequestLoaded on a destroyed controller.
		cancelRefreshTimer();
		super.destroy();
	}

	@Override
	public void markAdNotReady() {
		cancelRefreshTimer();
		super.markAdNotReady();
	}

	@Override
	public WebViewClient createWebViewClient() {
		return new BannerWebViewClient(this);
	}

	@Override
	public void trackImpression() {
		// no impression while the ad view or its parent is not fully opaque
		if (adView != null) {
			// The comparison is exact: an alpha of 0.99 blocks the impression and only 1 passes.
			// Only the direct parent is checked, not higher ancestors, and a null adView goes
			// straight to the base call.
			if (adView.getAlpha() != 1) {
				AdLog.info("VponBannerController",
						"ad view adView.getAlpha() != 1, impression not sent");
				return;
			} else if (adView.getParent() instanceof View
					&& ((View) adView.getParent()).getAlpha() != 1) {
				AdLog.info("VponBannerController",
						"ad view adView.parent.getAlpha() != 1, impression not sent");
				return;
			}
		}
		super.trackImpression();
	}

  @Override
  public OpenMeasureController getOpenMeasureController() {
    if (openMeasureController == null) {
      AdLog.info("VponBannerController", "getOpenMeasureController null, construct new");
       // The viewability flag is false while adMetaData is null, so a session can still be built
       // before metadata arrives; it wraps the current webView.
       openMeasureController = new WebViewAdSession(this.getContext(),webView, adMetaData!=null&&adMetaData.usesViewabilityPolicy());
    }
       AdLog.info("VponBannerController", "getOpenMeasureController not null, return old");
    return openMeasureController;
  }
	@Override
	public void onRequestLoaded(final AdRequestParams params,
			final LoadCallback callback) {
		// A missing size fails the request with INVALID_REQUEST and skips the base load, so no
		// refresh is scheduled.
		if (banner.getAdSize() == null) {
			AdLog.warn("VponBannerController",
					"VponAdSize is null, fail to requestAd");
			failAdRequest(VponAdRequest.VponErrorCode.INVALID_REQUEST);
		} else {
			super.onRequestLoaded(params, callback);
			// When the base load aborts, the method returns before scheduling, so an aborted
			// request ends the refresh chain.
			if(requestAborted){
			  return;
			}
      // Clearing the session makes the next getOpenMeasureController call build one for the newly
      // loaded ad.
      openMeasureController=null;
			if (refreshTimer != null) {
				cancelRefreshTimer();
			}

			refreshTimer = new Timer();
			AdLog.info(
					"VponBannerController",
					"refreshAdTimer is null ? "
							+ (refreshTimer == null ? true : false));

			if (params.isAutoRefresh()) {
				// start refresh ad
				if (refreshTimer != null) {
					// The task runs once after refreshDelay milliseconds on the Timer thread.
					// Because it calls onRequestLoaded, which creates a new timer and schedules
					// again, a refreshDelay of 30000 reloads about every 30 s for as long as
					// isAutoRefresh stays true.
					refreshTimer.schedule(new TimerTask() {
						@Override
						public void run() {
              // getOpenMeasureController builds a session if none exists, so measurement of the
              // outgoing ad is always ended before the reload.
              OpenMeasureController measureController =getOpenMeasureController();
              if(measureController!=null){
              measureController.endMeasurement();
             }
			onRequestLoaded(params,callback);
						  }
					}, refreshDelay);
				}
			}
		}
	}

	@Override
	public void onAdReceived(AdMetaData meta) {
		AdLog.info("VPON-AD-LIFECYCLE", "onReceived invoked!!");
		super.onAdReceived(meta);

		// The old web view is reset before a new one replaces the field.
		resetWebView();

		this.webView = new ApiConfig(this);
		setViewListener(webView);
		if (this.webView != null) {
			bindWebView(this.webView, meta);

			if (!(banner.getChildAt(0) instanceof ApiConfig)) {
				banner.addView(this.webView);
			}

			banner.setVisibility(View.VISIBLE);
		} else {
			AdLog.warn("VponBannerController", "vponWebView is null");
		}
		// A new listener is built for each received ad, bound to the current adView.
		viewabilityListener = new BannerExposureListener(adView);
		setViewabilityTracking(true);
	}
	
	/**
	 * Supplies the base exposure listener with the controller's view lists and license. It stores
	 * measured percent and rectangles back into viewablePercent, visibleRect and lastVisibleRect.
	 */
	public class BannerExposureListener extends AdExposureListener {

		public BannerExposureListener(View adView) {
			super(adView);
		}
		
    @Override
    public List<View> getOverlappedViews() {
      return BannerController.this.views;
    }
    @Override
    public List<VponObstructView> getObstructViews() {
      return BannerController.this.friendlyObstructs;
    }
    
    @Override
    public String getListenerName() {
      return BannerController.this.license;
    }
    
	    @Override
	    public List<VponObstructView> getObstructsCovering() {
	      return BannerController.this.obstructViews;
	    }
    /**
     * Layout changes are ignored while the ad view is off screen.
     */
    @Override
		public void onGlobalLayout() {
      // ad view not on screen
			if (!isOnScreen()) {
				AdLog.info("BannerExposureListener","ad view not visible on screen");
				return;
			}

			super.onGlobalLayout();
		}

		@Override
		public void onScrollChanged() {
      // ad view not on screen
			if (!isOnScreen()) {
				AdLog.info("BannerExposureListener","ad view not visible on screen");
				return;
			}

			// After the base update, the controller's stored percent and rectangles are forwarded
			// to exposureListener with a null frame rectangle.
			super.onScrollChanged();

			BannerController controller = BannerController.this;
			ViewListener vListner = controller.exposureListener;
      
			if (vListner != null) {
				vListner.onViewabilityChanged(controller.viewablePercent, controller.visibleRect,null,controller.lastVisibleRect);
			}
		}

		   @Override
		    public void onExposed() {
		      AdLog.info("BannerExposureListener", "onAdViewVisible invoked!!");
		      // The exposure values are copied before scheduleObsPayload so the payload can read
		      // them.
		      BannerController.this.viewablePercent = getExposedPercent();
		      BannerController.this.visibleRect = getLastVisibleRect();
		      BannerController.this.scheduleObsPayload();
		    }

		@Override
		public void onViewabilityChanged(final double viewablePercent, final Rect mask, final Rect frameOnScreen, final Rect inFrame) {
      // The percent is logged with two decimals; for example, 57.3456 logs as 57.35%.
      AdLog.info("BannerExposureListener", "viewablePercent : "+String.format(Locale.TAIWAN,"%.2f",viewablePercent)+"%");
			// mask becomes visibleRect and inFrame becomes lastVisibleRect; frameOnScreen is not
			// stored.
			BannerController.this.viewablePercent = viewablePercent;
			BannerController.this.visibleRect = mask;
			BannerController.this.lastVisibleRect = inFrame;
			if(mask!=null) {
        AdLog.info("BannerExposureListener", "rect : (" +mask.left+"/"+mask.top+"/"+mask.right+"/"+mask.bottom+") ");
      }
		}
	}

	@Override
	public void notifyAdLoadResult(VponAdRequest.VponErrorCode errorCode) {
		super.notifyAdLoadResult(errorCode);
		// The banner is hidden after the base class reports a result through this method.
		banner.setVisibility(View.GONE);
	}
}
