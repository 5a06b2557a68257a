/*
 * Runs an in-read video ad. On receipt it inflates a video view into the VponInReadAd container,
 * wires a VideoStateDispatcher and the content source, and starts a measurement session when the
 * ad has video. InReadExposureListener plays the video at 50% visibility or more and pauses it
 * below that. Full screen runs in a separate activity: openFullScreenAd registers this controller
 * and starts it, and createFullScreenVideoView gives the activity a view sharing the inline media
 * player. closeFullScreenAd finishes the activity and rebinds the listener and player to the
 * inline view. isFullScreen keeps pause, resume and markAdNotReady from touching inline playback
 * while full screen is up.
 */
package pelvarix;

import android.content.Intent;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.evrerio.ads.R;
import com.evrerio.ads.VponAdActivity;
import com.evrerio.ads.VponInReadAd;
import com.evrerio.pojo.VponObstructView;
import com.evrerio.view.VponVideoView;

import java.io.IOException;
import java.util.List;

public final class InReadController extends BaseInReadController {

	/**
	 * Set in onAdReceived. getOpenMeasureController dereferences it, so a session must not be
	 * requested before onAdReceived has run.
	 */
	public VideoStateDispatcher viewershipListener = null;
	/**
	 * The VponInReadAd container view.
	 */
	public VponInReadAd inReadContainer = null;
	/**
	 * Created lazily by getOpenMeasureController and kept for the controller's lifetime.
	 */
	public OpenMeasureController openMeasureController = null;

	/**
	 * Media player for the ad. In-Read Ad only.
	 */
	public VponMediaPlayer mediaPlayer = null;
	/**
	 * Toggled only by openFullScreenAd and closeFullScreenAd.
	 */
	public boolean isFullScreen = false;
	/**
	 * Set by markPendingImpression; when true, closing full screen calls markAdNotReady.
	 */
	public boolean pendingImpression = false;

	public InReadController(final VponInReadAd ad) {
		super(ad.getContext(),ad.getLicenseKey());
		setAd(ad);
	}

	// for full screen
	public VponVideoView createFullScreenVideoView() {
		// The view is inflated against the container for layout params but not attached, so the
		// caller adds it. The inline player is also stored in mediaPlayer so closeFullScreenAd can
		// give it back to the inline view.
		VponVideoView fullVideoView = (VponVideoView) LayoutInflater.from(getContext()).inflate(
				R.layout.vpon_inread_ad_container_full, inReadContainer, false);

		if (null != videoView && null != videoView.getVponMediaPlayer()) {
			fullVideoView.setVponMediaPlayer(mediaPlayer = videoView.getVponMediaPlayer());
		}
		if (null != viewershipListener) {
			fullVideoView.setVideoViewershipListener(viewershipListener);
		}
		return fullVideoView;
	}

	@Override
	public void onAdReceived(AdResponse adResponse) {
		super.onAdReceived(adResponse);
		 
		// inReadContainer is used without a check below, so the ad set on this controller must be
		// a VponInReadAd.
		if (getAd() instanceof VponInReadAd) {
			inReadContainer = (VponInReadAd) getAd();
		}

		this.videoView = (VponVideoView) LayoutInflater.from(getContext()).inflate(R.layout.vpon_inread_ad_container,
				inReadContainer, false);
		inReadContainer.addView(this.videoView);

		inReadContainer.setVisibility(View.VISIBLE);

		// set content src
		try {
			// The dispatcher is created and attached before setVideoPath. An IOException from the
			// path is only printed, and measurement below still starts if hasVideo is true.
			viewershipListener = new VideoStateDispatcher(this, adResponse);
			this.videoView.setVideoViewershipListener(viewershipListener);
			this.videoView.setVideoPath(adResponse.getContentSource().getSource());
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Order is start session, add friendly obstructions, then attach the view and resume and
		// start measurement. Without an adView the session is started but not measuring.
		if (hasVideo()) {
			OpenMeasureController measureController = getOpenMeasureController();
			measureController.startSession();
			measureController.addFriendlyObstructions(friendlyObstructs);
			if (null != adView) {
				measureController.setAdView(adView);
				measureController.resumeMeasurement();
				measureController.startMeasurement();
			} 
		}
	}

	   @Override
	   public void setViewabilityTracking(boolean viewabilityTracking){
	     super.setViewabilityTracking(viewabilityTracking);
	   }
	   
	@Override
	public void closeFullScreenAd() {
		// Acts only while full screen, so a second call does nothing.
		if (isFullScreen) {
			if (activity != null) {
				activity.finish();
			}
			if (videoView != null) {
				// Rebinding the listener and the shared player hands playback back to the inline
				// view.
				if (viewershipListener != null) {
					videoView.setVideoViewershipListener(viewershipListener);
				} 

				if (mediaPlayer != null) {
					videoView.setVponMediaPlayer(mediaPlayer);
				}
			}

			isFullScreen = !isFullScreen;
		  // An impression marked during full screen is handled here. isFullScreen is already
		  // false, so markAdNotReady now goes ahead.
		  if(pendingImpression){
		    markAdNotReady();
		  }
		  
		}
	}

	@Override
	public void markAdNotReady() {
		// Does nothing while full screen, so the ad stays live until closeFullScreenAd clears the
		// flag.
		if (!isFullScreen) {
		  if(hasVideo()){
		    OpenMeasureController measureController=getOpenMeasureController();
		    measureController.endMeasurement();
		  }
			if (videoView != null) {
				videoView.stopPlayback();
			}
			super.markAdNotReady();
		} 
	}
	@Override
	public void markPendingImpression(){
	  pendingImpression=true;
	}
	@Override
	public void openFullScreenAd() {
		// The same third-party URL value is passed to registerController and put in the intent
		// extra. FLAG_ACTIVITY_NEW_TASK is required by Android when starting an activity from a
		// non-Activity context.
		if (!isFullScreen) {
			// start activity
			registerController(adMetaData.getThirdPartyUrl(),this);
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("k3y_vp0n_controller_", adMetaData.getThirdPartyUrl());
			intent.setClass(getContext(), VponAdActivity.class);
			getContext().startActivity(intent);
			isFullScreen = !isFullScreen;
		}
	}

	@Override
	public void trackImpression() {
		// no impression while the ad view or its parent is not fully opaque
		if (adView != null) {
			// Same exact-alpha rule as the banner: any value other than 1 on the view or its
			// direct parent suppresses the impression.
			if (adView.getAlpha() != 1) {
				AdLog.info("VponInReadAdController",
						"ad view adView.getAlpha() != 1, impression not sent");
				return;
			} else if (adView.getParent() instanceof View
					&& ((View) adView.getParent()).getAlpha() != 1) {
				AdLog.info("VponInReadAdController",
						"ad view adView.parent.getAlpha() != 1, impression not sent");
				return;
			}
		}
		super.trackImpression();
	}
 
	@Override
	public OpenMeasureController getOpenMeasureController() { 
			if(openMeasureController==null){
			   // The cast requires the session to implement OpenMeasureController.Listener;
			   // otherwise it throws ClassCastException.
			   openMeasureController = new VastMeasurementSession(this.getContext(),adMetaData.getMeasurementPolicy(), true);
				   viewershipListener.setListener((OpenMeasureController.Listener) openMeasureController);
			   }
	  return openMeasureController;
	}
	 
	public VideoStateDispatcher getViewershipListener(){
	    return viewershipListener;
	}
	@Override
	public void onResume() {
		// Ignored in full screen so the inline view does not drive the player the full-screen view
		// is using.
		if (!isFullScreen) {
			if (null != videoView) {
				videoView.resumeVideo();
			}
		}
	}

	@Override
	public void onPause() {
		if (!isFullScreen) {
			if (null != videoView) {
				videoView.pauseVideo();
			}
		}
	}
	@Override
	public void setAdView(View view) { 
		super.setAdView(view);
		this.viewabilityListener = new InReadExposureListener(view);
	}
	/**
	 * Unlike the banner listener, onExposed here only schedules the payload and copies no
	 * rectangles.
	 */
	public class InReadExposureListener extends AdExposureListener {
		
	    public InReadExposureListener(View adView) {
		      super(adView);
		}

	    @Override
	    public List<View> getOverlappedViews() {
	      return InReadController.this.views;
	    }
	    @Override
	    public List<VponObstructView> getObstructViews() {
	      return InReadController.this.friendlyObstructs;
	    }
	    
	    @Override
	    public String getListenerName() {
	      return InReadController.this.license;
	    }

		    @Override
		    public List<VponObstructView> getObstructsCovering() {
		      return InReadController.this.obstructViews;
		    }
		   @Override
		    public void onExposed() {
		      InReadController.this.scheduleObsPayload();
		    }
		  

		@Override
		public void onGlobalLayout() {
			// ad view not on screen
			if (!isOnScreen()) {
				AdLog.info("VponInReadAdController","ad view not visible on screen");
				return;
			}

			super.onGlobalLayout();
		}

		/**
		 * Scroll changes are ignored while the ad view is off screen.
		 */
		@Override
		public void onScrollChanged() {
			// ad view not on screen
			if (!isOnScreen()) {
				AdLog.info("VponInReadAdController","ad view not visible on screen");
				return;
			}

			super.onScrollChanged();

		}

		@Override
		public void onViewabilityChanged(double viewablePercent, Rect mask, final Rect frameOnScreen,
				final Rect inFrame)  {
		  AdLog.info("VponInReadAdController", "viewablePercent : "+viewablePercent);
			InReadController.this.viewablePercent = viewablePercent;
			VponVideoView videoView = InReadController.this.videoView;
			if (videoView != null) {
				// 50.0 plays and 49.9 pauses, so the video follows visibility on every change.
				if (viewablePercent >= 50) {
					videoView.checkAndPlay();
				} else {
					videoView.pauseVideo();
				}
			}
		}
	}

	/**
	 * adjust display style of full screen content video panel
	 * 
	 * @param fullView
	 *            the full screen video view
	 * @param screenDirection
	 *            direction of screen
	 * */
	@Override
	public void adjustFullScreenVideoPanel(VponVideoView fullView, final int screenDirection) {
		AdLog.info("VponInReadAdController", "adjustFullScreenVideoPanelByDirection("+screenDirection+") invoked!!");
		if (fullView != null) {
			if (mediaPlayer != null) {
				final RelativeLayout.LayoutParams params;
				// Any direction other than 1 gets full width and wrapped height. Direction 1 fits
				// the video to the screen width: a 1080 px screen and a 1280x720 video give
				// 1080*720/1280 = 607 px of height, centred. This needs a nonzero video width.
				if (screenDirection != 1) {
					params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				} else {
					// scale the video to the screen width
					DisplayMetrics metrics = DeviceInfoProvider.getInstance(
							AppContextHolder.get()).getDisplayMetrics();

					int width = metrics.widthPixels;
					// Multiplying before dividing keeps integer precision.
					int height = metrics.widthPixels * mediaPlayer.getVideoHeight()
							/ mediaPlayer.getVideoWidth();
					params = new RelativeLayout.LayoutParams(width, height);
					params.addRule(RelativeLayout.CENTER_IN_PARENT);
				}

				fullView.setVideoLayoutParams(params);
			}
		}
	}
  
	
	
}
