/*
 * Plays an ad video on a TextureView through a VponMediaPlayer and reports playback milestones to
 * a VideoEvents listener. setVideoPath or setVponMediaPlayer attaches the four player listeners to
 * a player. When preparation finishes, the view resizes itself from the video's aspect ratio and
 * reports onLoaded. When the surface texture becomes available, a Surface is bound to the player,
 * playAllowed is set and checkAndPlay may start playback; each frame update then drives the
 * progress bar, the reveal of the more button and the quartile events. UiClickListener routes taps
 * by view tag to muting, replay and listener callbacks, using the views that initViews binds.
 */
package com.evrerio.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrerio.ads.R;

import java.io.IOException;

import pelvarix.AbsAdVideoView;
import pelvarix.AdLog;
import pelvarix.VponMediaPlayer;
import pelvarix.VideoEvents;

/**
 * Used to play video
 */
public class VponVideoView extends AbsAdVideoView {

    /**
     * Runs when the player reaches the end: it shows the end cover, which hides the more button
     * and reveals the overlay, and only then reports completion to the listener, if one is set.
     */
    public MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            AdLog.verbose("VponVideoView", "onCompletion invoked!!");

            showEndCover();

            if (viewershipListener != null)
                viewershipListener.onComplete();
        }
    };

    public MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            AdLog.verbose("VponVideoView", "onError(" + what + "/" + extra + ") invoked!!");

            if (viewershipListener != null)
                viewershipListener.onError(what);

            // Returning true tells MediaPlayer the error was handled, so the platform does not go
            // on to call the completion listener for this error.
            return true;
        }
    };

    public MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        // These flags make each buffer event fire at most once for this listener object. The same
        // object is registered on every player attached by setVideoPath or setVponMediaPlayer, and
        // nothing in this class resets the flags.
        public boolean startNotified = false;
        public boolean completeNotified = false;

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            AdLog.verbose("VponVideoView", "onBufferingUpdate(" + percent + ") invoked!!");

            if (viewershipListener != null) {
                // 100 counts as fully buffered, and any lower value, 0 included, counts as
                // buffering in progress. A player whose first update is already 100 produces
                // onBufferFinished and never onBufferStart. The flags only change while a listener
                // is set, so updates that arrive earlier do not use them up.
                if (percent == 100) {
                    if (!completeNotified) {
                        completeNotified = true;
                        viewershipListener.onBufferFinished();
                    }
                } else {
                    if (!startNotified) {
                        viewershipListener.onBufferStart();
                        startNotified = true;
                    }
                }
            }
        }
    };

    public MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            AdLog.verbose("VponVideoView", "onPrepared invoked!!");

            int videoDuration = mediaPlayer.getDuration();
            AdLog.verbose("VponVideoView", "vponMediaPlayer.duration : " + videoDuration);

            // The cast holds for players registered here, because setVideoPath and
            // setVponMediaPlayer only register this listener on VponMediaPlayer instances.
            VponMediaPlayer vponMP = (VponMediaPlayer) mediaPlayer;
            AdLog.verbose("VponVideoView", "aspectRatio : " + vponMP.getAspectRatio());
            AdLog.verbose("VponVideoView", "vponMediaPlayer.videoWidth : " + mediaPlayer.getVideoWidth());
            AdLog.verbose("VponVideoView", "vponMediaPlayer.videoHeight : " + mediaPlayer.getVideoHeight());

            // quarter, half and three-quarter marks of the video
            vponMP.setFirstQuartile(videoDuration / 4);
            vponMP.setMidPoint(videoDuration / 2);
            // Dividing first keeps the product within int range but truncates: for 10003 ms it
            // gives 2500 * 3 = 7500 rather than 7502.
            vponMP.setThirdQuartile(videoDuration / 4 * 3);

            // The maximum equals the duration in milliseconds, so setProgress(currentPosition) in
            // onSurfaceTextureUpdated maps directly onto the bar.
            if (progressBar != null)
                progressBar.setMax(videoDuration);

            // The width comes from the parent ViewGroup when there is one. If the parent is
            // missing or not yet laid out (width 0), the TextureView's own width is used instead.
            int maxWidth = 0;
            ViewGroup parent = null;
            if (VponVideoView.this.getParent() instanceof ViewGroup) {
                parent = (ViewGroup) VponVideoView.this.getParent();
            }

            if (parent != null) {
                maxWidth = parent.getWidth();
            }
            if (videoView != null) {
                AdLog.verbose("VponVideoView", "textureView.getWidth : " + videoView.getWidth());
                AdLog.verbose("VponVideoView", "textureView.getHeight : " + videoView.getHeight());
                if (maxWidth == 0) {
                    maxWidth = videoView.getWidth();
                }
                AdLog.verbose("VponVideoView", "maxWidth : " + maxWidth);
                // The ratio is multiplied by the width, so it acts as height over width. For
                // example, maxWidth 1080 with ratio 0.5625 gives 607.5, which is truncated to 607.
                int newHeight = (int) ((maxWidth) * vponMP.getAspectRatio());
                AdLog.debug("VponVideoView", "newHeight : " + newHeight);
                // Existing params are reused so that rules set by the layout stay in place. Only
                // when there are none is the video placed below the ad image, which initViews
                // binds to the same id.
                if (videoView.getLayoutParams() != null) {
                    videoView.getLayoutParams().width = maxWidth;
                    videoView.getLayoutParams().height = newHeight;
                    videoView.setLayoutParams(videoView.getLayoutParams());
                } else {
                    RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(maxWidth, newHeight);
                    layoutParam.addRule(RelativeLayout.BELOW, R.id.vpon_inread_advertise);
                    videoView.setLayoutParams(layoutParam);
                }

                videoView.invalidate();
                videoView.forceLayout();

                // The outer height adds getAdHeightInPixel() to the video height, so the ad image
                // above the video still fits. New params replace any that this view had, so
                // earlier margins or rules on this view are dropped.
                RelativeLayout.LayoutParams flParam = new RelativeLayout.LayoutParams(maxWidth,
                        newHeight + getAdHeightInPixel());
                VponVideoView.this.setLayoutParams(flParam);

                VponVideoView.this.invalidate();
                VponVideoView.this.forceLayout();
            }

            // onLoaded is reported after the sizing work, and it is reported even when videoView
            // is null.
            if (viewershipListener != null)
                viewershipListener.onLoaded();
        }
    };

    /**
     * The current player. setVideoPath and setVponMediaPlayer replace it, and stopPlayback
     * releases it without clearing the field.
     */
    public VponMediaPlayer mediaPlayer;
    public VideoEvents viewershipListener = null;
    /**
     * Set when the texture becomes available and cleared when it is destroyed. setVponMediaPlayer
     * reuses it, so a player handed in later can draw to a texture that already exists.
     */
    public Surface surface = null;
    /**
     * Becomes true once a surface texture has been available. Nothing in this class sets it back
     * to false, and checkAndPlay will not start playback without it.
     */
    public boolean playAllowed = false;
    public UiClickListener clickListener = new UiClickListener();

    public VponVideoView(Context context) {
        super(context);
    }

    public VponVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VponVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void showEndCover() {
        if (moreButton != null)
            moreButton.setVisibility(View.INVISIBLE);
        if (overlayView != null)
            overlayView.setVisibility(View.VISIBLE);
    }

    /**
     * onPause is reported only when the player was actually playing, so repeated calls produce a
     * single event.
     */
    public void pauseVideo() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                if (viewershipListener != null)
                    viewershipListener.onPause();
            }
        }
    }

    public VponMediaPlayer getVponMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * A completed player is not resumed. For any other player, onResume is reported even if it was
     * already playing.
     */
    public void resumeVideo() {
        if (mediaPlayer != null) {
            if (!mediaPlayer.isCompleted()) {
                mediaPlayer.resume();
                if (viewershipListener != null)
                    viewershipListener.onResume();
            }
        }
    }

    /**
     * onRewind is reported even when there is no player to restart.
     */
    public final void replay() {
        if (overlayView != null && overlayView.getVisibility() == View.VISIBLE)
            overlayView.setVisibility(View.GONE);

        if (mediaPlayer != null)
            mediaPlayer.restart();

        if (viewershipListener != null)
            viewershipListener.onRewind();
    }

    /**
     * Each call creates a new player. All listeners are registered before prepareAsync, so the
     * prepare or error callback cannot be missed. An IOException from setDataSource propagates
     * before any listener is attached.
     */
    public void setVideoPath(String path) throws IOException {
        mediaPlayer = new VponMediaPlayer();
        mediaPlayer.setDataSource(path);
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.prepareAsync();
    }

    public void setVideoViewershipListener(VideoEvents vponViewershipListener) {
        this.viewershipListener = vponViewershipListener;
    }

    /**
     * Adopts an existing player and points its callbacks at this view. A null argument is ignored,
     * so the current player is kept.
     */
    public void setVponMediaPlayer(VponMediaPlayer vponMediaPlayer) {
        if (vponMediaPlayer != null) {
            this.mediaPlayer = vponMediaPlayer;
            this.mediaPlayer.setOnPreparedListener(preparedListener);
            this.mediaPlayer.setOnErrorListener(errorListener);
            this.mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
            this.mediaPlayer.setOnCompletionListener(completionListener);
            if (surface != null && surface.isValid())
                this.mediaPlayer.setSurface(surface);

            // Passing the negation of isMuted keeps the mute state unchanged but refreshes the
            // button image, and it also sends onMute or onUnmute to the listener.
            enableSound(!mediaPlayer.isMuted());

            if (progressBar != null)
                progressBar.setMax(mediaPlayer.getDuration());

            // A finished player is parked at its last frame behind the end cover; any other player
            // continues through resume().
            if (mediaPlayer.isCompleted()) {
                mediaPlayer.seekTo(mediaPlayer.getDuration());
                showEndCover();
            } else {
                mediaPlayer.resume();
            }
        }
    }

    /**
     * Playback starts only when the surface is ready (playAllowed) and isPlayedOnce() is true. A
     * completed player is seeked to its end instead of being started again. A player that is
     * already playing is left alone, so repeated calls do not send onStart twice.
     */
    public void checkAndPlay() {
        if (mediaPlayer == null) {
            return;
        }
        AdLog.verbose("VponVideoView", "checkAndPlay : (" + playAllowed + "/"
                + mediaPlayer.isPlayedOnce() + ") invoked!!");
        if (playAllowed && mediaPlayer.isPlayedOnce()) {
            if (mediaPlayer.isCompleted()) {
                mediaPlayer.seekTo(mediaPlayer.getDuration());
            } else {
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                    if (viewershipListener != null) {
                        AdLog.verbose("VponVideoView", "vponMediaPlayer.isPlaying ? " + mediaPlayer.isPlaying());
                        // The reported volume is 0.0 when the player is muted and 1.0 otherwise.
                        viewershipListener.onStart(mediaPlayer.getDuration(), mediaPlayer.isMuted() ? 0.0f : 1.0f);
                    }
                }
            }
        }
    }

    public void stopPlayback() {
        if (mediaPlayer != null)
            mediaPlayer.resetAndRelease();
    }

    /**
     * Chooses an action by the clicked view's tag string, so the layout's views must carry
     * matching tags. A view with no tag is ignored, and a tag that is not a String throws
     * ClassCastException at the cast.
     */
    public class UiClickListener implements View.OnClickListener {

        public UiClickListener() {
        }

        @Override
        public void onClick(View v) {
            String pressedUi = (String) v.getTag();
            if (pressedUi != null) {
                AdLog.verbose("UserInterActiveHandler", "tag invoked : " + pressedUi);

                switch (pressedUi) {
                    case "audioSwitcher": {
                        if (mediaPlayer != null) {
                            // Passing isMuted() flips the state: a muted player gets its sound
                            // back, and a player with sound is muted.
                            enableSound(mediaPlayer.isMuted());
                        }
                        break;
                    }

                    case "replay": {
                        replay();
                        break;
                    }

                    case "learnMore":
                        viewershipListener.onClickThrough();
                        break;

                    case "vpon_video_content":
                        // pass to viewershipListener
                        viewershipListener.onEnterFullscreen();
                        break;

                    // Both restore buttons lead to the same exit-fullscreen callback.
                    case "restore":
                    case "restoreComplete":
                        viewershipListener.onExitFullscreen();
                        break;

                    default: {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Binds the inherited view fields by id from the inflated layout. videoView is used without a
     * null check, so the layout must contain vpon_inread_video_content.
     */
    @Override
    public void initViews() {
        AdLog.verbose("VponVideoView", "init invoked!!");

        this.setContentDescription("VponVideoView");

        videoView = (TextureView) findViewById(R.id.vpon_inread_video_content);
        videoView.setSurfaceTextureListener(new SurfaceListener());
        moreButton = (Button) findViewById(R.id.btn_more);
        audioSwitchButton = (Button) findViewById(R.id.btn_audioSwitcher);
        restoreButton = (Button) findViewById(R.id.btn_restore);
        backButton = (Button) findViewById(R.id.btn_restore_complete);
        progressBar = (ProgressBar) findViewById(R.id.vpon_inread_progressBar);
        adImage = (ImageView) findViewById(R.id.vpon_inread_advertise);
        logoImage = (ImageView) findViewById(R.id.vpon_inread_logo);
        overlayView = findViewById(R.id.vpon_inread_complete_cover);
        coverView = findViewById(R.id.replay_panel);
        loadingView = findViewById(R.id.learn_more_panel);
        replayImage = (ImageView) findViewById(R.id.ic_vpon_inread_replay);
        learnMoreImage = (ImageView) findViewById(R.id.ic_vpon_inread_learnmore);
        replayText = (TextView) findViewById(R.id.label_vpon_inread_replay);
        learnMoreText = (TextView) findViewById(R.id.label_vpon_inread_learnmore);

        // Only these views get the shared click handler, and their tags decide which action
        // UiClickListener runs.
        if (audioSwitchButton != null) {
            audioSwitchButton.setOnClickListener(clickListener);
        }
        if (moreButton != null)
            moreButton.setOnClickListener(clickListener);
        if (coverView != null)
            coverView.setOnClickListener(clickListener);
        if (loadingView != null)
            loadingView.setOnClickListener(clickListener);
        if (videoView != null)
            videoView.setOnClickListener(clickListener);
        if (restoreButton != null)
            restoreButton.setOnClickListener(clickListener);

        if (backButton != null)
            backButton.setOnClickListener(clickListener);
    }

    public void setVideoLayoutParams(RelativeLayout.LayoutParams params) {
        if (videoView != null && params != null) {
            videoView.setLayoutParams(params);
        }
    }

    /**
     * Sets the player's mute flag to the opposite of enable, swaps the button image, and reports
     * onMute or onUnmute. The event is sent on every call, even when the state does not change.
     */
    public final void enableSound(boolean enable) {
        AdLog.verbose("VponVideoView", "enableSound(" + enable + ") invoked!!");
        if (mediaPlayer != null)
            mediaPlayer.setMute(!enable);

        if (audioSwitchButton != null) {
            if (!enable) {
                audioSwitchButton.setBackground(getResources().getDrawable(R.mipmap.mute));
            } else {
                audioSwitchButton.setBackground(getResources().getDrawable(R.mipmap.unmute));
            }
        }

        if (viewershipListener != null) {
            if (enable)
                viewershipListener.onUnmute();
            else
                viewershipListener.onMute();
        }
    }

    public class SurfaceListener implements TextureView.SurfaceTextureListener {

        public SurfaceListener() {
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            AdLog.verbose("InnerVideoViewListener", ">>>>>onSurfaceTextureAvailable(" +
                    width + "/" + height + ") invoked!!");
            // With no player at this point, no Surface is created, so the surface field stays null
            // and a player attached later through setVponMediaPlayer gets no surface from it.
            if (mediaPlayer != null) {
                surface = new Surface(surfaceTexture);
                mediaPlayer.setSurface(surface);
            } else {
                AdLog.error("InnerVideoViewListener", "vponMediaPlayer is null!!!");
            }

            // Set whether or not a player exists, so checkAndPlay only waits on the player's own
            // state after this.
            playAllowed = true;

            VponVideoView.this.checkAndPlay();
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            AdLog.verbose("InnerVideoViewListener", ">>>>>onSurfaceTextureDestroyed invoked!!");
            surface = null;
            // Returning false tells TextureView not to release the SurfaceTexture itself after
            // this callback.
            return false;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            AdLog.verbose("InnerVideoViewListener", "onSurfaceTextureSizeChanged(" + width +
                    "/" + height + ") invoked!!");
        }

        /**
         * Called for each new frame, so it serves as the progress tick. It does nothing while the
         * player is paused or when no listener is set.
         */
        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            if (mediaPlayer != null && viewershipListener != null) {
                if (mediaPlayer.isPlaying()) {
                    int currentPos = mediaPlayer.getCurrentPosition();

                    if (progressBar != null)
                        progressBar.setProgress(currentPos);

                    // This check only runs while the button is hidden. Once shown, the button
                    // stays visible until showEndCover hides it.
                    if (moreButton != null && moreButton.getVisibility() != View.VISIBLE) {
                        //show moreButton if user watch more than 3 seconds
                        if (currentPos > 3000 && !mediaPlayer.isCompleted())
                            moreButton.setVisibility(View.VISIBLE);
                    }

                    viewershipListener.onProgress(currentPos);

                    // handle the 1:2:3 event
                    if (currentPos > mediaPlayer.getFirstQuartile()
                                    && !mediaPlayer.isFirstQuartileReported()) {
                        // Each flag is set before its callback, so each mark is reported at most
                        // once per player. The comparison is strict, so the position must pass the
                        // mark. With a duration of 8000 ms the marks are 2000, 4000 and 6000, and
                        // a frame at 2016 fires the first quartile. A single frame past several
                        // marks fires all of them in order.
                        mediaPlayer.setFirstQuartileReported(true);
                        viewershipListener.onFirstQuartile();
                    }

                    if (currentPos > mediaPlayer.getMidPoint()
                            && !mediaPlayer.isMidPointReported()) {
                        mediaPlayer.setMidPointReported(true);
                        viewershipListener.onMidPoint();
                    }

                    if (currentPos > mediaPlayer.getThirdQuartile()
                            && !mediaPlayer.isThirdQuartileReported()) {
                        mediaPlayer.setThirdQuartileReported(true);
                        viewershipListener.onThirdQuartile();
                    }
                }
            }
        }
    }
}
