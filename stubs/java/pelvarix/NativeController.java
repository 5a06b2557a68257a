// Stands in for the Vpon ad SDK's native ad controller: every request is answered "no fill".
package pelvarix;

import android.content.Context;

import com.evrerio.ads.VponAdRequest;
import com.evrerio.ads.VponNativeAd;

public class NativeController extends BaseAdController {
    public VponNativeAd.OnNativeAdLoadedListener nativeAdListener;

    public NativeController(Context context, String unitId) {
        super(context, unitId);
    }

    public void loadNativeAd(AdRequestParams params, LoadCallback callback, VponNativeAd.NativeAdData nativeAdData) {
        failAdRequest(VponAdRequest.VponErrorCode.NO_FILL);
    }

    public void setNativeAdListener(VponNativeAd.OnNativeAdLoadedListener listener) {
        nativeAdListener = listener;
    }
}
