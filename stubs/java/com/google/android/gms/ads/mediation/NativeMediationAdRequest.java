// Stand-in for the Google Mobile Ads mediation API: NativeMediationAdRequest.
package com.google.android.gms.ads.mediation;

public interface NativeMediationAdRequest extends MediationAdRequest {
}
