// Stand-in for the Google Mobile Ads mediation API: CustomEventNativeListener.
package com.google.android.gms.ads.mediation.customevent;

import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;

public interface CustomEventNativeListener {
    void onAdLoaded(UnifiedNativeAdMapper mapper);

    void onAdFailedToLoad(int error);

    void onAdOpened();

    void onAdClosed();

    void onAdLeftApplication();
}
