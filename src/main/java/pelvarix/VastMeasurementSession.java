/*
 * Wraps an Open Measurement ad session built from a list of verification trackers, with VAST
 * properties for video ads. startSession creates AdEvents on an existing session and signals
 * loaded. endSession builds a fresh session from trackers and clears sessionFinished, so a session
 * must exist before startSession has any effect.
 */
package pelvarix;

import android.content.Context;

import com.iab.omid.library.vpon.adsession.AdEvents;
import com.iab.omid.library.vpon.adsession.media.Position;
import com.iab.omid.library.vpon.adsession.media.VastProperties;

import java.util.List;

public final class VastMeasurementSession extends OmSessionBase {
    public List<PolicyItem> trackers;

    public VastMeasurementSession(final Context context, final List<PolicyItem> trackers) {
        // Defaults to unmuted.
        this(context, trackers, false);
    }

    public VastMeasurementSession(final Context context, final List<PolicyItem> trackers, final boolean isMuted) {
        super(context, isMuted);
        this.trackers = trackers;
    }

    @Override
    public void startSession() {
        // Does nothing without a session or once events exist, so repeated calls never signal
        // loaded twice.
        if (adSession == null || adEventsCreated) return;
        adEvents = AdEvents.createAdEvents(adSession);
        adEventsCreated = true;
        if (isVideo) {
            // Video is described as non-skippable, auto-playing and standalone.
            VastProperties properties =
                    VastProperties.createVastPropertiesForNonSkippableMedia(true, Position.STANDALONE);
            adEvents.loaded(properties);
        } else {
            adEvents.loaded();
        }
    }

    @Override
    public void endSession() {
        // Replaces the current session with a new one from trackers; a null result only skips the
        // debug log.
        adSession = AdSessionFactory.createSession(trackers, isVideo);
        if (adSession != null) {
            AdLog.debug("OPEN-MEASUREMENT", "adSession(" + adSession.getAdSessionId() + ").created !!");
        }
        sessionFinished = false;
    }
}
