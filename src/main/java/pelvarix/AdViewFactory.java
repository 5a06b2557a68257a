/*
 * Static helpers that build the SDK's ad controllers and forward type-specific calls to them. The
 * create methods choose the concrete controller for a format. Every other helper takes a generic
 * AdController and casts it to InReadController, InterstitialController, SplashAdController or
 * NativeController before delegating. Callers must therefore pass the matching kind of controller,
 * or the cast throws ClassCastException.
 */
package pelvarix;

import android.content.Context;
import android.view.ViewGroup;

import com.evrerio.ads.VponBanner;
import com.evrerio.ads.VponInReadAd;
import com.evrerio.ads.VponNativeAd;
import com.evrerio.ads.VponSplashAd;
import com.evrerio.pojo.SplashAdData;
import com.evrerio.view.VponVideoView;

public class AdViewFactory {

    public static AdController createAdPresenter(
            final String type,
            final Context context,
            final String unitId) {
        // Switching on a null type string throws NullPointerException. Any unknown string yields
        // null, so callers must handle a null controller.
        switch (type) {
            case "_vpon_ctrl_interstitial":
                return new InterstitialController(context, unitId);
            case "_vpon_ctrl_native":
                return new NativeController(context, unitId);
            default:
                return null;
        }
    }

    public static AdController createPresenterByType(final String type) {
        // Returns whatever AbsVponAdController.removeController gives for this type key.
        return AbsVponAdController.removeController(type);
    }

    public static AdController createSplashPresenter(
            final Context context,
            final String unitId,
            final ViewGroup vpContainer,
            final int timeout) {
        // The timeout is passed straight to the splash controller; setSplashTimeout can change it
        // later.
        return new SplashAdController(context, unitId, vpContainer, timeout);
    }

    public static InReadPresenter createInReadPresenter(final VponInReadAd ad) {
        return new InReadController(ad);
    }

    public static AdLoader createBannerPresenter(final VponBanner banner) {
        return new BannerController(banner);
    }

    public static void setInReadMuted(AdController adController, boolean mute) {
        ((InReadController) adController).setMuted(mute);
    }

    public static VideoStateDispatcher getVideoDispatcher(AdController adController) {
        return ((InReadController) adController).getViewershipListener();
    }

    public static VponVideoView getVideoView(AdController adController) {
        // Each call asks the in-read controller to build a new full-screen video view.
        return ((InReadController) adController).createFullScreenVideoView();
    }

    /**
     * true shows the interstitial in full screen; exitFullscreen passes false through the same
     * method.
     */
    public static void enterFullscreen(AdController adController) {
        ((InterstitialController) adController).showInterstitialAd(true);
    }

    public static void exitFullscreen(AdController adController) {
        ((InterstitialController) adController).showInterstitialAd(false);
    }

    public static void showSplashAd(AdController adController, AdRequestParams adRequestParams, AdController.LoadCallback loadCallback, SplashAdData adData, boolean flag) {
        ((SplashAdController) adController).loadSplash(adRequestParams, loadCallback, adData, flag);
    }

    public static void setSplashAdListener(AdController adController, VponSplashAd.SplashAdListener splashAdListener) {
        ((SplashAdController) adController).setSplashAdListener(splashAdListener);
    }

    public static void setSplashTimeout(AdController adController, int secs) {
        ((SplashAdController) adController).setTimeoutSeconds(secs);
    }

    public static int getSplashStatus(AdController adController) {
        // The value returned is the splash controller's remaining countdown seconds.
        return ((SplashAdController) adController).getCountDownSecond();
    }

    public static void setSplashText(AdController adController, String text) {
        ((SplashAdController) adController).loadLocalImage(text);
    }

    public static void showNativeAd(AdController adController, AdRequestParams adRequestParams, AdController.LoadCallback loadCallback, VponNativeAd.NativeAdData nativeAdData) {
        ((NativeController) adController).loadNativeAd(adRequestParams, loadCallback, nativeAdData);
    }

    public static void setNativeAdListener(AdController adController, VponNativeAd.OnNativeAdLoadedListener onNativeAdLoadedListener) {
        ((NativeController) adController).setNativeAdListener(onNativeAdLoadedListener);
    }
}
