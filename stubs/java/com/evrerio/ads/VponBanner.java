// Stands in for the Vpon ad SDK's banner view: every request is answered "no fill" through the listener; keeps the request it was given and whether it is paused or destroyed.
package com.evrerio.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class VponBanner extends RelativeLayout {
    public String licenseKey;
    public VponAdSize adSize;
    public VponAdListener adListener;
    public VponAdRequest request;
    public boolean paused;
    public boolean destroyed;

    public VponBanner(Context context, String licenseKey, VponAdSize adSize) {
        super(context);
        this.licenseKey = licenseKey;
        this.adSize = adSize;
    }

    public void setAdListener(VponAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(VponAdRequest request) {
        this.request = request;
        if (adListener != null) {
            adListener.onAdFailedToLoad(VponAdRequest.VponErrorCode.NO_FILL.getErrorCode());
        }
    }

    public void destroy() {
        destroyed = true;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public VponAdSize getAdSize() {
        return adSize;
    }
}
