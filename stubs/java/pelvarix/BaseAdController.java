// Stands in for the Vpon ad SDK's base ad controller: holds the ad's data and answers failures through the listener.
package pelvarix;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evrerio.ads.VponAdRequest;

public abstract class BaseAdController extends AbsVponAdController<AdMetaData> implements AdLoader {
    public ApiConfig webView;
    public AdMetaData adMetaData;
    public boolean requestAborted = false;
    public long refreshDelay = 30000L;
    public ViewListener exposureListener;
    public Object ad;

    public BaseAdController(Context context, String license) {
        super(context, license);
    }

    public void setAd(Object ad) {
        this.ad = ad;
    }

    public Object getAd() {
        return ad;
    }

    public void failAdRequest(VponAdRequest.VponErrorCode errorCode) {
        notifyAdLoadResult(errorCode);
    }

    public void resetWebView() {
        webView = null;
    }

    public void setViewListener(ViewListener listener) {
        exposureListener = listener;
    }

    public void bindWebView(ApiConfig webView, AdMetaData meta) {
        webView.setWebViewClient(createWebViewClient());
    }

    public String getAdSizeString() {
        return null;
    }

    public String getPlacementType() {
        return null;
    }

    public void destroy() {
    }

    public WebViewClient createWebViewClient() {
        return new BaseWebViewClient();
    }

    public void trackImpression() {
    }

    public OpenMeasureController getOpenMeasureController() {
        return null;
    }

    @Override
    public OpenMeasureController getMeasureController() {
        return getOpenMeasureController();
    }

    public void onAdReceived(AdMetaData meta) {
        adMetaData = meta;
    }

    @Override
    public AdMetaData getAdData() {
        return adMetaData;
    }

    @Override
    public void onClicked() {
    }

    @Override
    public void clearObstructions() {
        obstructViews.clear();
    }

    public class BaseWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            onPageFinished(view);
        }

        public void onPageFinished(WebView view) {
        }
    }
}
