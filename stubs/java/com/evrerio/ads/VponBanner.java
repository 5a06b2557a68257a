// Stands in for the Vpon ad SDK's banner view: every request is answered "no fill" through the listener.
package com.evrerio.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class VponBanner extends RelativeLayout {
    public String licenseKey;
    public VponAdSize adSize;
    public VponAdListener adListener;

    public VponBanner(Context context, String licenseKey, VponAdSize adSize) {
        super(context);
        this.licenseKey = licenseKey;
        this.adSize = adSize;
    }

    public void setAdListener(VponAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(VponAdRequest request) {
        if (adListener != null) {
            adListener.onAdFailedToLoad(VponAdRequest.VponErrorCode.NO_FILL.getErrorCode());
        }
    }

    public void destroy() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public VponAdSize getAdSize() {
        return adSize;
    }
}
