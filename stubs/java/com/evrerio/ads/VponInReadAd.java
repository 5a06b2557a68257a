// Stands in for the Vpon ad SDK's in-read ad container view.
package com.evrerio.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class VponInReadAd extends RelativeLayout {
    public String licenseKey;

    public VponInReadAd(Context context, String licenseKey) {
        super(context);
        this.licenseKey = licenseKey;
    }

    public String getLicenseKey() {
        return licenseKey;
    }
}
