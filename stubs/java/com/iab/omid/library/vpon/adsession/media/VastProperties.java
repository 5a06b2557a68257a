// Stands in for the IAB Open Measurement SDK's VAST properties (Vpon build).
package com.iab.omid.library.vpon.adsession.media;

public class VastProperties {
    public boolean autoPlay;
    public Position position;

    public static VastProperties createVastPropertiesForNonSkippableMedia(boolean autoPlay, Position position) {
        VastProperties properties = new VastProperties();
        properties.autoPlay = autoPlay;
        properties.position = position;
        return properties;
    }
}
