/*
 * MediaPlayer subclass that records playback state the platform player does not expose, such as
 * started, completed, muted and playedOnce. start seeks to zero and mutes only on the first start,
 * so a fresh player always begins muted from the beginning. Completion and prepared callbacks are
 * wrapped so completed and playedOnce are set before the caller's listener runs. resetAndRelease
 * clears the state flags, detaches callbacks and releases the player. It also holds quartile marks
 * and their reported flags.
 */
package pelvarix;

import android.media.MediaPlayer;

public class VponMediaPlayer extends MediaPlayer {
	/**
	 * Mirrors the volume last set through setMute: true means 0, false means 1.
	 */
	public boolean muted = true;
	public boolean started = false;
	public boolean playedOnce = false;
	public boolean completed = false;
	public boolean stopped = false;
	public boolean prepared = false;
	public boolean flagged = false;
	public int rotation;
	public int playableHeight;
	public int playableWidth;

	public void setMute(final boolean mute) {
		AdLog.info("VponMediaPlayer", "setMute("+mute+") invoked!!");
		 muted = mute;
		if (muted) {
			setVolume(0, 0);
		} else {
			setVolume(1, 1);
		}
	}

	public void setSpecialFlag(boolean isFlagged) {
		this.flagged = isFlagged;
	}

	public int getRotation() {
		return rotation;
	}

	public boolean isCompleted() {
		AdLog.info("VponMediaPlayer", "isCompleted.isStarted ? " + started);
		// A player never reports completion before start.
		if (!started) {
			return false;
		}
		AdLog.debug("VponMediaPlayer", "getCurrentPosition() : "+getCurrentPosition());
		AdLog.debug("VponMediaPlayer", "getDuration() : "+getDuration());
		// Reaching the end, for example position 15000 with duration 15000, latches completed
		// until the next start.
		if(getCurrentPosition()>=getDuration()){
		  completed = true;
		}
		return completed;
	}

	public boolean isStopped() {
		return stopped;
	}

	public boolean isPrepared() {
		return prepared;
	}

	public boolean isMuted() {
		return muted;
	}

	@Override
	public boolean isPlaying() {
		// super.isPlaying throws IllegalStateException in invalid states, such as after release;
		// this reports false instead.
		boolean playing = false;
		try {
			playing = super.isPlaying();
		} catch (IllegalStateException e) {
			playing = false;
		}

		return playing;
	}

	public boolean isPlayedOnce() {
		return playedOnce;
	}

	public boolean isFlagged() {
		return flagged;
	}

	public void resume() {
		AdLog.info("VponMediaPlayer", "resume invoked!!");
		// A finished video is not restarted here; restart is needed.
		if (!completed) {
			start();
		}
	}
	
	public void restart(){
	  // started is already true, so start keeps the current mute state rather than muting.
	  pause();
	  seekTo(0);
	  start();
	}
	@Override
	public void setOnCompletionListener(final OnCompletionListener listener) {
		AdLog.info("VponMediaPlayer", "setOnCompletionListener("+listener+") invoked!!");
		if (listener != null) {
			super.setOnCompletionListener(new CompletionListenerWrapper(listener));
		} else {
			super.setOnCompletionListener(null);
		}
	}

	public class CompletionListenerWrapper implements OnCompletionListener {

		public OnCompletionListener listener;

		public CompletionListenerWrapper(final OnCompletionListener l) {
			this.listener = l;
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			AdLog.info("InnerOnCompletionListener", "onCompletion invoked!!");
			// Seeking to the duration keeps the position at the end, so isCompleted stays true.
			completed = true;
			mp.seekTo(mp.getDuration());
			if (null != listener) {
				listener.onCompletion(mp);
			} else {
				AdLog.error("InnerOnCompletionListener", "listener is null");
			}
		}
	};

	@Override
	public void setOnPreparedListener(final OnPreparedListener listener) {
		AdLog.info("VponMediaPlayer", "setOnPreparedListener("+listener+") invoked!!");
		if (listener != null) {
			super.setOnPreparedListener(new PreparedListenerWrapper(listener));
		} else {
			super.setOnPreparedListener(null);
		}
	}

	public class PreparedListenerWrapper implements OnPreparedListener {
		public OnPreparedListener listener;

		public PreparedListenerWrapper(final OnPreparedListener l) {
			this.listener = l;
			// Each non-null setOnPreparedListener call mutes the player immediately, when the
			// wrapper is built.
			setMute(true);
		}

		@Override
		public void onPrepared(final MediaPlayer mp) {
			AdLog.info("InnerOnPreparedListener", "onPrepared invoked!!");
			// playedOnce is set on prepare, before any playback.
			playedOnce = true;
			if (null != listener) {
				listener.onPrepared(mp);
			} else {
				AdLog.error("InnerOnPreparedListener", "listener is null");
			}
		}
	};

	@Override
	public void start() throws IllegalStateException {
		AdLog.info("VponMediaPlayer", "start invoked!!");
		AdLog.debug("VponMediaPlayer", "start.isStarted(before) ? " + started);
		// Only the first start seeks to 0 and mutes.
		if (!started) {
			seekTo(0);
			setMute(true);
		}
		started = true;
		// completed is reset on every start so isCompleted recomputes from the position.
		completed = false;

		super.start();
	};

	public double getAspectRatio() {
		// Returns height over width; for example, 720/1280 gives 0.5625, and a zero dimension
		// gives 1.
		if (getVideoHeight() != 0 && getVideoWidth() != 0) {
			return getVideoHeight() * 1D / getVideoWidth();
		}
		return 1;
	}

	public void resetAndRelease() {
		started = false;
		playedOnce = false;
		completed = false;
		muted = true;
		// stop throws IllegalStateException in some states; the exception is swallowed so the
		// cleanup below always runs.
		try {
			stop();
		} catch (IllegalStateException e) {
			// not stoppable in this state (e.g. after an error); reset() and release() below still run
		}
		setSurface(null);
		// Passing null skips the wrappers, so no mute call is made here.
		setOnPreparedListener(null);
		setOnCompletionListener(null);
		setOnErrorListener(null);
		setOnBufferingUpdateListener(null);
		// reset returns the player to idle before release frees it; the object is unusable
		// afterwards.
		reset();   
		release();
	}

	public int getPlayableWidth() {
		return playableWidth;
	}

	public void setStopped(boolean stop) {
		this.stopped = stop;
	}

	public void setPlayableHeight(int playableHeight) {
		this.playableHeight = playableHeight;
	}

	public int getPlayableHeight() {
		return playableHeight;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public void setPrepared(boolean isPrepared) {
		this.prepared = isPrepared;
	}

	public void setPlayableWidth(int playableWidth) {
		this.playableWidth = playableWidth;
	}

	// quartile marks (ms) and whether each was reported
	private int firstQuartile, midPoint, thirdQuartile;
	/**
	 * resetAndRelease does not clear these marks or their reported flags.
	 */
	private boolean firstQuartileReported, midPointReported, thirdQuartileReported;

	public void setFirstQuartile(int mark) { firstQuartile = mark; }
	public void setMidPoint(int mark) { midPoint = mark; }
	public void setThirdQuartile(int mark) { thirdQuartile = mark; }
	public int getFirstQuartile() { return firstQuartile; }
	public int getMidPoint() { return midPoint; }
	public int getThirdQuartile() { return thirdQuartile; }
	public boolean isFirstQuartileReported() { return firstQuartileReported; }
	public boolean isMidPointReported() { return midPointReported; }
	public boolean isThirdQuartileReported() { return thirdQuartileReported; }
	public void setFirstQuartileReported(boolean reported) { firstQuartileReported = reported; }
	public void setMidPointReported(boolean reported) { midPointReported = reported; }
	public void setThirdQuartileReported(boolean reported) { thirdQuartileReported = reported; }
}
