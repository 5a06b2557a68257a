// Stands in for the Vpon ad SDK's open-measurement video session types.
package pelvarix;

import com.iab.omid.library.vpon.adsession.media.InteractionType;
import com.iab.omid.library.vpon.adsession.media.PlayerState;

public interface VideoSession {
    interface VideoStateListener {
        void onResume();
        void onBufferStart();
        void onMidPoint();
        void onFirstQuartile();
        void onComplete();
        void onBufferFinished();
        void onThirdQuartile();
        void onPlayerStateChange(PlayerState state);
        void onVolumeChange(float volume);
        void onUserInteraction(InteractionType type);
        void onStart(float duration, float volume);
        void onPause();
    }
}
