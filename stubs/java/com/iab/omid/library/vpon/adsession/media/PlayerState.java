// Stands in for the IAB Open Measurement SDK's player state (Vpon build).
package com.iab.omid.library.vpon.adsession.media;

public enum PlayerState {
    NORMAL, FULLSCREEN
}
