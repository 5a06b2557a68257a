// Stands in for the Vpon ad SDK's splash ad controller: every request is answered "no fill".
package pelvarix;

import android.content.Context;
import android.view.ViewGroup;

import com.evrerio.ads.VponAdRequest;
import com.evrerio.ads.VponSplashAd;
import com.evrerio.pojo.SplashAdData;

public class SplashAdController extends BaseAdController {
    public ViewGroup container;
    public int timeoutSeconds;
    public VponSplashAd.SplashAdListener splashAdListener;

    public SplashAdController(Context context, String unitId, ViewGroup container, int timeout) {
        super(context, unitId);
        this.container = container;
        this.timeoutSeconds = timeout;
    }

    public void loadSplash(AdRequestParams params, LoadCallback callback, SplashAdData adData, boolean flag) {
        failAdRequest(VponAdRequest.VponErrorCode.NO_FILL);
    }

    public void setSplashAdListener(VponSplashAd.SplashAdListener listener) {
        splashAdListener = listener;
    }

    public void setTimeoutSeconds(int seconds) {
        timeoutSeconds = seconds;
    }

    public int getCountDownSecond() {
        return timeoutSeconds;
    }

    public void loadLocalImage(String path) {
    }
}
