// Stands in for the IAB Open Measurement SDK's ad session (Vpon build).
package com.iab.omid.library.vpon.adsession;

public abstract class AdSession {
    public abstract String getAdSessionId();
}
