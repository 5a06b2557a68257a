// Stand-in for the Google Mobile Ads mediation API: MediationAdRequest.
package com.google.android.gms.ads.mediation;

import android.location.Location;

import java.util.Date;
import java.util.Set;

public interface MediationAdRequest {
    Date getBirthday();

    Set<String> getKeywords();

    Location getLocation();

    int taggedForChildDirectedTreatment();
}
