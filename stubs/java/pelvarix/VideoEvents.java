// Stands in for the Vpon ad SDK's video player event listener.
package pelvarix;

public interface VideoEvents {
    void onResume();
    void onBufferStart();
    void onMidPoint();
    void onFirstQuartile();
    void onComplete();
    void onBufferFinished();
    void onThirdQuartile();
    void onExitFullscreen();
    void onEnterFullscreen();
    void onRewind();
    void onUnmute();
    void onLoaded();
    void onMute();
    void onClickThrough();
    void onStart(float duration, float volume);
    void onPause();
    void onError(int errorCode);
    void onProgress(double position);
}
