// Stands in for the Vpon ad SDK's in-read ad controller base: every VAST request is answered "no fill".
package pelvarix;

import android.content.Context;

import com.evrerio.ads.VponAdRequest;
import com.evrerio.view.VponVideoView;

public abstract class BaseInReadController extends BaseAdController implements InReadPresenter {
    public VponVideoView videoView;

    public BaseInReadController(Context context, String license) {
        super(context, license);
    }

    public boolean hasVideo() {
        return videoView != null;
    }

    public void onAdReceived(AdResponse adResponse) {
    }

    public abstract void closeFullScreenAd();

    public abstract void openFullScreenAd();

    public abstract void markPendingImpression();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void adjustFullScreenVideoPanel(VponVideoView fullView, int screenDirection);

    public void setMuted(boolean mute) {
        if (videoView != null) {
            videoView.enableSound(!mute);
        }
    }

    @Override
    public void onAdLoaded(AdData adData) {
    }

    @Override
    public void requestVast(String url, Listener listener) {
        onAdFailed(VponAdRequest.VponErrorCode.NO_FILL);
    }

    @Override
    public void onWrapperLimitExceeded(AdData adData) {
    }

    @Override
    public void onAdFailed(VponAdRequest.VponErrorCode errorCode) {
        notifyAdLoadResult(errorCode);
    }

    @Override
    public void exitFullscreen() {
        closeFullScreenAd();
    }

    @Override
    public void enterFullscreen() {
        openFullScreenAd();
    }

    @Override
    public void onAdClicked() {
        onClicked();
    }

    @Override
    public void onAdImpression() {
        trackImpression();
    }
}
