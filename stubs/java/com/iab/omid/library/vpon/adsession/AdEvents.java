// Stands in for the IAB Open Measurement SDK's ad events (Vpon build): reports nothing.
package com.iab.omid.library.vpon.adsession;

import com.iab.omid.library.vpon.adsession.media.VastProperties;

public class AdEvents {
    public static AdEvents createAdEvents(AdSession adSession) {
        return new AdEvents();
    }

    public void loaded() {
    }

    public void loaded(VastProperties vastProperties) {
    }
}
