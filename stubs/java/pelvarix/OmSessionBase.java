// Stands in for the Vpon ad SDK's open-measurement session base: measures nothing.
package pelvarix;

import android.content.Context;
import android.view.View;

import com.evrerio.pojo.VponObstructView;
import com.iab.omid.library.vpon.adsession.AdEvents;
import com.iab.omid.library.vpon.adsession.AdSession;
import com.iab.omid.library.vpon.adsession.media.InteractionType;
import com.iab.omid.library.vpon.adsession.media.PlayerState;

import java.util.List;

public abstract class OmSessionBase implements OpenMeasureController, OpenMeasureController.Listener {
    public AdSession adSession;
    public AdEvents adEvents;
    public boolean adEventsCreated = false;
    public boolean isVideo = false;
    public boolean sessionFinished = false;

    public OmSessionBase(Context context, boolean isMuted) {
    }

    @Override
    public void startSession() {
    }

    @Override
    public void endSession() {
    }

    @Override
    public void addFriendlyObstructions(List<VponObstructView> views) {
    }

    @Override
    public void setAdView(View view) {
    }

    @Override
    public void resumeMeasurement() {
    }

    @Override
    public void startMeasurement() {
    }

    @Override
    public void endMeasurement() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onBufferStart() {
    }

    @Override
    public void onMidPoint() {
    }

    @Override
    public void onFirstQuartile() {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onBufferFinished() {
    }

    @Override
    public void onThirdQuartile() {
    }

    @Override
    public void onPlayerStateChange(PlayerState state) {
    }

    @Override
    public void onVolumeChange(float volume) {
    }

    @Override
    public void onUserInteraction(InteractionType type) {
    }

    @Override
    public void onStart(float duration, float volume) {
    }

    @Override
    public void onPause() {
    }
}
