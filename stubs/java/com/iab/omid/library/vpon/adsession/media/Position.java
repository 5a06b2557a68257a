// Stands in for the IAB Open Measurement SDK's media position (Vpon build).
package com.iab.omid.library.vpon.adsession.media;

public enum Position {
    STANDALONE
}
