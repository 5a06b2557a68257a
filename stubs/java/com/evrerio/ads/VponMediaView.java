// Stands in for the Vpon ad SDK's native ad media view: shows nothing.
package com.evrerio.ads;

import android.content.Context;
import android.view.View;

public class VponMediaView extends View {

    public VponMediaView(Context context) {
        super(context);
    }

    public void setNativeAd(VponNativeAd nativeAd, VponNativeAd.NativeAdData nativeAdData) {
    }
}
