// Stands in for the Vpon ad SDK's in-read ad presenter interface.
package pelvarix;

import com.evrerio.ads.VponAdRequest;

public interface InReadPresenter extends AdController<AdMetaData> {
    void onAdLoaded(AdData adData);
    void requestVast(String url, Listener listener);
    void onWrapperLimitExceeded(AdData adData);
    void onAdFailed(VponAdRequest.VponErrorCode errorCode);
    void exitFullscreen();
    void enterFullscreen();
    void onAdClicked();
    void onAdImpression();

    interface Listener {
    }
}
