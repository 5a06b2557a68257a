/*
 * Lays out an ad video player and scales its children and text to its current width, measured
 * against a base design 320 pixels wide. onFinishInflate reads the display metrics and then calls
 * initViews, where the subclass binds its child view fields. On each changed layout whose width
 * differs from the stored design width, onLayout recomputes the size scale and the text scale and
 * calls adjustLayout. adjustLayout then resizes the bound children using the per-element size
 * getters. Child fields that stay null are skipped.
 */
package pelvarix;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrerio.ads.R;

public abstract class AbsAdVideoView extends RelativeLayout {

    /** log tag */
    protected static final String TAG = "AbsVponVideoView";
    /** android display metrics */
    public DisplayMetrics displayMetrics = new DisplayMetrics();

    /**
     * Width the sizes were last scaled for. It starts at the 320-pixel base, so a first layout
     * exactly 320 wide keeps every base size and never calls adjustLayout.
     */
    public int designWidth = 320;

    /**
     * Ratio of the laid-out width to 320, used by every size getter. For example, a layout 480
     * pixels wide gives 1.5.
     */
    public double scale = 1.0;
    /**
     * Ratio of the laid-out width to the display width in pixels. The three text sizes below are
     * recomputed and applied only when this differs from 1.
     */
    public float textScale = 1.0f;


    /**
     * Child views for the subclass to bind in initViews. adjustLayout resizes only the images and
     * buttons among them, skipping any that are null or have no layout params; the texture,
     * progress and overlay views are never resized here.
     */
    public ImageView adImage = null;
    public ImageView logoImage = null;
    public  ImageView replayImage = null;
    public  ImageView learnMoreImage = null;

    public TextureView videoView = null;
    public Button audioSwitchButton = null;
    public Button moreButton = null;
    public Button restoreButton = null;
    public Button backButton = null;

    public ProgressBar progressBar = null;

    public View overlayView = null;
    public View coverView = null;
    public View loadingView = null;

    public TextView learnMoreText = null;
    public TextView replayText = null;

    /**
     * Text sizes in pixels. adjustLayout uses them only when textScale differs from 1, and that is
     * also the only case in which onLayout fills them from dimension resources.
     */
    public float replayTextSize = 1f;
    public float learnMoreTextSize = 1f;
    public float moreTextSize = 1f;

    /**
     * 建構式
     */
    public AbsAdVideoView(Context context) {
        super(context);
    }

    /**
     * 建構式
     */
    public AbsAdVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 建構式
     */
    public AbsAdVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Called once from onFinishInflate, after the display metrics are read. Implementations bind
     * the child view fields here so that adjustLayout can find them later.
     */
    public abstract void initViews();

    @Override
    public void onFinishInflate() {
        Log.d(TAG, "onFinishInflate invoked!!");
        super.onFinishInflate();
        final Context ctx = this.getContext();
        // The display width read here is the divisor of textScale in onLayout, so it must be
        // captured before the first layout pass.
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(displayMetrics);
        }

        initViews();
    }

    /**
     * Is the device currently in portrait mode.
     * @return true if the device is in portrait mode.
     */
    public final boolean isPortrait() {
        WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
        boolean isPort;
        if (wm != null) {
            int rot = wm.getDefaultDisplay().getRotation();
            // Rotations of 90 or 270 degrees count as landscape, and 0 or 180 count as portrait.
            // With no window manager the result falls back to portrait.
            isPort = !((rot == Surface.ROTATION_90) || (rot == Surface.ROTATION_270));
        } else {
            isPort = true;
        }
        return isPort;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        Log.d(TAG, "onLayout(" + changed + "/" + l + "/" + t + "/" + r + "/" + b + ") invoked!!");
        super.onLayout(changed, l, t, r, b);
        isPortrait();
        final Context ctx = this.getContext();

        // Only a changed layout can bring a new width, so unchanged passes skip all rescaling.
        if (changed) {
            Log.d(TAG, "width : " + this.designWidth);
            int width = r - l;
            // A view 320 pixels wide that is already recorded at 320 needs no scaling, because the
            // base sizes apply as they are.
            if (320 == width && this.designWidth == width) {
                return;
            }

            // Rescales only when the width really moved, e.g. from 320 to 480 gives scale 1.5. A
            // repeat layout at the same width does nothing.
            if (this.designWidth != width) {
                this.designWidth = width;

                scale = ((double)width / 320.0);
                // Example: a 540-pixel view on a display 1080 pixels wide gives textScale 0.5,
                // which halves each text size taken from dimension resources.
                textScale = (float) width / (float)displayMetrics.widthPixels;
                Log.d(TAG, "scale : " + scale);
                Log.d(TAG, "textScale : " + textScale);
                Log.d(TAG, "textScale != 1f ? " + (textScale != 1f));

                // At textScale exactly 1 the resource sizes already fit. The stored sizes are then
                // left unchanged, and adjustLayout will not set any text size.
                if(ctx != null && textScale != 1f){
                    replayTextSize = ctx.getResources().getDimension(R.dimen.size_complete_replay) * textScale;
                    learnMoreTextSize = ctx.getResources().getDimension(R.dimen.size_complete_learn_more) * textScale;
                    moreTextSize = ctx.getResources().getDimension(R.dimen.size_video_more) * textScale;
                    Log.e(TAG, "scaledTextSizeReplay : " + replayTextSize);
                    Log.e(TAG, "scaledTextSizeLearnMore : " + learnMoreTextSize);
                    Log.e(TAG, "scaledTextSizeBtnMore : " + moreTextSize);
                }

                adjustLayout();
            }
        }
    }

    /**
     * Writes scaled widths and heights into each bound image's and button's layout params and sets
     * them back, which requests a new layout. It also applies the scaled text sizes when textScale
     * differs from 1. Nothing at all happens unless replayText is bound and has no tag.
     */
    public final void adjustLayout() {
        Log.d(TAG, "adjustLayout invoked!!");
        if (this.replayText != null && this.replayText.getTag() == null) {

            if (this.adImage != null && this.adImage.getLayoutParams() != null) {
                this.adImage.getLayoutParams().width = getAdWidthInPixel();
                this.adImage.getLayoutParams().height = getAdHeightInPixel();
                this.adImage.setLayoutParams(this.adImage.getLayoutParams());
            }

            if (this.logoImage != null && this.logoImage.getLayoutParams() != null) {
                this.logoImage.getLayoutParams().width = getLogoWidthInPixel();
                this.logoImage.getLayoutParams().height = getLogoHeightInPixel();
                this.logoImage.setLayoutParams(this.logoImage.getLayoutParams());
            }
            if (this.restoreButton != null && this.restoreButton.getLayoutParams() != null) {
                this.restoreButton.getLayoutParams().width = getRestoreWidthInPixel();
                this.restoreButton.getLayoutParams().height = getRestoreHeightInPixel();
                this.restoreButton.setLayoutParams(this.restoreButton.getLayoutParams());
            }

            if (this.backButton != null && this.backButton.getLayoutParams() != null) {
                // The back button reuses the restore button's dimensions.
                this.backButton.getLayoutParams().width = getRestoreWidthInPixel();
                this.backButton.getLayoutParams().height = getRestoreHeightInPixel();
                this.backButton.setLayoutParams(this.backButton.getLayoutParams());
            }

            if (this.audioSwitchButton != null && this.audioSwitchButton.getLayoutParams() != null) {
                this.audioSwitchButton.getLayoutParams().width = getAudioSwitchWidthInPixel();
                this.audioSwitchButton.getLayoutParams().height = getAudioSwitchHeightInPixel();
                this.audioSwitchButton.setLayoutParams(this.audioSwitchButton.getLayoutParams());
            }

            if (this.moreButton != null && this.moreButton.getLayoutParams() != null) {
                this.moreButton.getLayoutParams().width = getMoreWidthInPixel();
                this.moreButton.getLayoutParams().height = getMoreHeightInPixel();
                this.moreButton.setLayoutParams(this.moreButton.getLayoutParams());
                // The more button gets its scaled pixel text size only when textScale differs from
                // 1.
                if (textScale != 1f && replayText != null && replayText.getTag() == null) {
                this.moreButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, moreTextSize);
            }
        }

        if (this.replayImage != null && this.replayImage.getLayoutParams() != null) {
            this.replayImage.getLayoutParams().width = getReplayWidthInPixel();
            this.replayImage.getLayoutParams().height = getReplayHeightInPixel();
            this.replayImage.setLayoutParams(this.replayImage.getLayoutParams());
        }

        if (this.learnMoreImage != null && this.learnMoreImage.getLayoutParams() != null) {
            this.learnMoreImage.getLayoutParams().width = getLearnMoreWidthInPixel();
            this.learnMoreImage.getLayoutParams().height = getLearnMoreHeightInPixel();
            this.learnMoreImage.setLayoutParams(this.learnMoreImage.getLayoutParams());
        }

            // The replay and learn-more labels get the pixel sizes computed in onLayout.
            // COMPLEX_UNIT_PX stops the platform from scaling them again by screen density.
            if (textScale != 1f) {
                if (replayText != null) {
                    replayText.setTextSize(TypedValue.COMPLEX_UNIT_PX, replayTextSize);
                }
                if (learnMoreText != null) {
                    learnMoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, learnMoreTextSize);
                }
            }
        }
    }

    /**
     * Each size getter returns a base pixel value from the 320-wide design, multiplied by scale
     * and rounded when the width differs. For example, at width 480 the 15-pixel ad height becomes
     * round(22.5) = 23. The ad image spans the full design width.
     */
    public int getAdWidthInPixel() {
        return (this.designWidth == 320) ? 320 : this.designWidth;
    }

    public int getAdHeightInPixel() {
        return (this.designWidth == 320) ? 15 : (int) Math.round(15 * scale);
    }

    /**
     * Example at scale 1.5: the 19-pixel logo width becomes round(28.5) = 29 pixels.
     */
    public int getLogoWidthInPixel() {
        return (this.designWidth == 320) ? 19 : (int) Math.round(19 * scale);
    }

    public int getLogoHeightInPixel() {
        return (this.designWidth == 320) ? 15 : (int) Math.round(15 * scale);
    }

    public int getRestoreWidthInPixel() {
        return (this.designWidth == 320) ? 20 : (int) Math.round(20 * scale);
    }

    public int getRestoreHeightInPixel() {
        return (this.designWidth == 320) ? 20 : (int) Math.round(20 * scale);
    }

    /**
     * The more button is the only control that is not square: 85 by 20 pixels at the base width.
     */
    public int getMoreWidthInPixel() {
        return (this.designWidth == 320) ? 85 : (int) Math.round(85 * scale);
    }

    public int getMoreHeightInPixel() {
        return (this.designWidth == 320) ? 20 : (int) Math.round(20 * scale);
    }

    public int getAudioSwitchWidthInPixel() {
        return (this.designWidth == 320) ? 20 : (int) Math.round(20 * scale);
    }

    public int getAudioSwitchHeightInPixel() {
        return (this.designWidth == 320) ? 20 : (int) Math.round(20 * scale);
    }

    /**
     * The replay and learn-more images share a 40-by-40 base size.
     */
    public int getReplayWidthInPixel() {
        return (this.designWidth == 320) ? 40 : (int) Math.round(40 * scale);
    }

    public int getReplayHeightInPixel() {
        return (this.designWidth == 320) ? 40 : (int) Math.round(40 * scale);
    }

    public int getLearnMoreWidthInPixel() {
        return (this.designWidth == 320) ? 40 : (int) Math.round(40 * scale);
    }

    public int getLearnMoreHeightInPixel() {
        return (this.designWidth == 320) ? 40 : (int) Math.round(40 * scale);
    }
}
