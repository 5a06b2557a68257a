// Stand-in for the Google Mobile Ads mediation API: MediationAdapter.
package com.google.android.gms.ads.mediation;

public interface MediationAdapter {
    void onDestroy();

    void onPause();

    void onResume();
}
