/*
 * Receives video player callbacks for an in-read ad. It fires the matching VAST tracking URLs from
 * AdData as GET requests through a RetrofitClient and forwards each state change to an optional
 * VideoStateListener and the InReadPresenter. The fullscreen and completed flags gate transitions:
 * full screen can be entered only when not yet entered and not completed, exit happens only from
 * full screen, and rewind clears completed. MediaPlayer error codes are mapped to VAST error URL
 * categories.
 */
package pelvarix;

import android.content.Context;
import android.media.MediaPlayer;

import com.iab.omid.library.vpon.adsession.media.InteractionType;
import com.iab.omid.library.vpon.adsession.media.PlayerState;

import java.lang.ref.WeakReference;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// distribute player events to listener
public class VideoStateDispatcher
        implements VideoEvents {

    public InReadPresenter presenter;
    public AdData adData;
    /**
     * This stays null when getInstance throws one of the exceptions the constructor swallows.
     */
    public RetrofitClient httpClient = null;
    public VideoSession.VideoStateListener listener = null;
    public boolean fullscreen = false;
    public boolean completed = false;

    public VideoStateDispatcher(final InReadPresenter presenter, final AdData adData) {
        this.presenter = presenter;
        this.adData = adData;
        // The presenter's context is read through a weak reference only to build the user agent
        // for the client.
        final WeakReference<Context> ref = new WeakReference<>(presenter.getContext());

        try {
            httpClient = RetrofitClient.getInstance(ApiConfig.getUserAgent(ref.get()));
        } catch (NoSuchAlgorithmException
                | KeyStoreException
                | KeyManagementException e) {
            // no op
        }
    }

    public void setListener(VideoSession.VideoStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResume() {
        AdLog.debug(TAG, "onResume invoked!!");
        reportEvent("resume");
        if (listener != null) {
            listener.onResume();
        }
    }

    @Override
    public void onBufferStart() {
        // Buffering sends no tracking URL; it is only forwarded to the listener.
        AdLog.debug(TAG, "onBufferStart invoked!!");
        if (listener != null) {
            listener.onBufferStart();
        }
    }

    @Override
    public void onMidPoint() {
        AdLog.debug(TAG, "onMidPoint invoked!!");
        reportEvent("midpoint");
        if (listener != null) {
            listener.onMidPoint();
        }
    }

    @Override
    public void onFirstQuartile() {
        AdLog.debug(TAG, "onFirstQuartile invoked!!");
        reportEvent("firstQuartile");
        if (listener != null) {
            listener.onFirstQuartile();
        }
    }

    @Override
    public void onComplete() {
        AdLog.debug(TAG, "onComplete invoked!!");
        // completed is set before tracking so that onEnterFullscreen refuses until an onRewind
        // clears it.
        completed = true;
        reportEvent("complete");
        if (listener != null) {
            listener.onComplete();
        }
    }

    @Override
    public void onBufferFinished() {
        AdLog.debug(TAG, "onBufferFinished invoked!!");
        if (listener != null) {
            listener.onBufferFinished();
        }
    }

    @Override
    public void onThirdQuartile() {
        AdLog.debug(TAG, "onThirdQuartile invoked!!");
        reportEvent("thirdQuartile");
        if (listener != null) {
            listener.onThirdQuartile();
        }
    }

    @Override
    public void onExitFullscreen() {
        // Repeated exit calls are no-ops, so the exitFullscreen URLs fire once per full-screen
        // session.
        if (fullscreen) {
            fullscreen = false;
            if (presenter != null) {
                presenter.exitFullscreen();
            }
            reportEvent("exitFullscreen");
            if (listener != null) {
                listener.onPlayerStateChange(PlayerState.NORMAL);
            }
        }
    }

    @Override
    public void onEnterFullscreen() {
        // Entering full screen after onComplete, or twice in a row, does nothing. After onRewind
        // it works again.
        if (!completed && !fullscreen) {
            fullscreen = true;

            if (presenter != null) presenter.enterFullscreen();

            reportEvent("fullscreen");

            if (listener != null) listener.onPlayerStateChange(PlayerState.FULLSCREEN);
        }
    }

    @Override
    public void onRewind() {
        AdLog.debug(TAG, "onRewind invoked!!");
        // Clearing completed lets the replayed video enter full screen again.
        completed = false;
        reportEvent("rewind");
    }

    @Override
    public void onUnmute() {
        AdLog.debug(TAG, "onUnMute invoked!!");
        reportEvent("unmute");
        if (listener != null) {
            // The listener gets volume 1 on unmute and 0 on mute.
            listener.onVolumeChange(1L);
        }
    }

    @Override
    public void onLoaded() {
        AdLog.debug(TAG, "onLoaded invoked!!");
        if (presenter != null) {
            // The ad is muted by default once loaded. This goes through AdViewFactory, which casts
            // the presenter to InReadController.
            AdViewFactory.setInReadMuted(presenter, true);
        }
    }

    @Override
    public void onMute() {
        AdLog.debug(TAG, "onMute invoked!!");
        reportEvent("mute");
        if (listener != null) {
            listener.onVolumeChange(0L);
        }
    }

    @Override
    public void onClickThrough() {
        if (presenter != null) {
            presenter.onAdClicked();
        }
        // "ClickTracking" is a special name that reportEvent maps to the click-tracking URL list.
        reportEvent("ClickTracking");
        if (listener != null) {
            listener.onUserInteraction(InteractionType.CLICK);
        }
    }

    @Override
    public void onStart(float duration, float volume) {
        AdLog.debug(TAG, "onStart(" + duration + "/" + volume + ") invoked!!");
        if (presenter != null) {
            presenter.onAdImpression();
        }
        // The start tracking events fire first, then the impression URLs, then the listener is
        // told about duration and volume.
        reportEvent("start");
        reportEvent("Impression");

        if (listener != null) {
            listener.onStart(duration, volume);
        }
    }

    @Override
    public void onPause() {
        AdLog.debug(TAG, "onPause invoked!!");
        reportEvent("pause");
        if (listener != null) {
            listener.onPause();
        }
    }

    @Override
    public void onError(int errorCode) {
        AdLog.error(TAG, "onError(" + errorCode + ") invoked!!");
        final List<String> errors;

        if (adData != null) {
            switch (errorCode) {
                // Unsupported and malformed media share the runtime not-supported error URLs.
                case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                case MediaPlayer.MEDIA_ERROR_MALFORMED:
                    errors = adData.getErrorUrls(AdData.ErrorType.MEDIA_FILE_NOT_SUPPORTED_RUNTIME);
                    break;
                case MediaPlayer.MEDIA_ERROR_IO:
                    // I/O errors use the same category as unsupported media.
                    errors = adData.getErrorUrls(AdData.ErrorType.MEDIA_FILE_NOT_SUPPORTED_RUNTIME);
                    break;
                case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                    errors = adData.getErrorUrls(AdData.ErrorType.MEDIA_FILE_TIMEOUT);
                    break;
                default:
                    // Any code not listed above falls back to the general linear error URLs.
                    errors = adData.getErrorUrls(AdData.ErrorType.GENERAL_LINEAR_ERROR);
            }

            if (errors != null) {
                for (String event : errors) {
                    AdLog.debug(TAG, "event.errors.url : " + event);
                    sendTracker(event);
                }
            }
        }
    }

    @Override
    public void onProgress(double position) {
    }

    public final void reportEvent(String eventType) {
        AdLog.debug(TAG, "reportEvent(" + eventType + ") invoked!!");
        List<String> events = null;

        if (adData != null) {
            // "Impression" and "ClickTracking" use their own URL lists. Any other name is looked
            // up as a tracking event; for example, "midpoint" collects the URL of each midpoint
            // Event.
            if ("Impression".equals(eventType)) {
                events = adData.getImpressionUrls();
            } else if ("ClickTracking".equals(eventType)) {
                events = adData.getClickTrackingUrls();
            } else {
                List<AdData.Event> eventList =
                        adData.getTrackingEvents(eventType);

                events = new ArrayList<>();

                for (AdData.Event event : eventList) {
                    events.add(event.getUrl());
                }
            }

            if (events != null) {
                // Each URL is sent separately, so duplicates in the list are requested more than
                // once.
                AdLog.debug(TAG, "event.size : " + events.size());

                for (String event : events) {
                    sendTracker(event);
                }
            }
        }
    }

    public final void sendTracker(final String event) {

        // The callback only closes the response body; failures are logged and not retried.
        final Callback<ResponseBody> callback = new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                AdLog.warn(TAG, "report.onFailure : " + t.getMessage());
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        response.body().close();
                    } catch (Exception ex) {
                        // no op
                    }
                }
            }
        };

        // The URL and callback are handed to the client's enqueueGet.
        httpClient.enqueueGet(
                event,
                callback);

    }

    private static final String TAG = "VideoStateDispatcher";
}
