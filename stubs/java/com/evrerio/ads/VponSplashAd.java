// Stands in for the Vpon ad SDK's splash ad (only its listener type is used).
package com.evrerio.ads;

public class VponSplashAd {
    public interface SplashAdListener {
    }
}
