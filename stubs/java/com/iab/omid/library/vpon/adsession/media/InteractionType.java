// Stands in for the IAB Open Measurement SDK's interaction type (Vpon build).
package com.iab.omid.library.vpon.adsession.media;

public enum InteractionType {
    CLICK
}
