// Stands in for the Vpon ad SDK's interstitial ad: every request is answered "no fill" through the listener.
package com.evrerio.ads;

import android.content.Context;

public class VponInterstitialAd {
    public Context context;
    public String licenseKey;
    public VponAdListener adListener;

    public VponInterstitialAd(Context context, String licenseKey) {
        this.context = context;
        this.licenseKey = licenseKey;
    }

    public void setAdListener(VponAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(VponAdRequest request) {
        if (adListener != null) {
            adListener.onAdFailedToLoad(VponAdRequest.VponErrorCode.NO_FILL.getErrorCode());
        }
    }

    public boolean isReady() {
        return false;
    }

    public void show() {
    }

    public void destroy() {
    }

    public void pause() {
    }

    public void resume() {
    }
}
