package pelvarix;

import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.evrerio.pojo.VponObstructView;

import java.util.ArrayList;
import java.util.List;

public abstract class AdExposureListener implements ExposureTarget, ViewTreeObserver.OnScrollChangedListener, ViewTreeObserver.OnGlobalLayoutListener {

    public View adView;
    public List<View> coveringViews = new ArrayList<>();
    public List<Integer> overlapAreas = new ArrayList<>();
    public Rect visibleRect = new Rect();
    public Rect adRect = new Rect();
    public double exposedPercent = 0;
    public Rect lastVisibleRect = null;
    public boolean exposureReported = false;
    public Handler handler = new Handler();
    public boolean measuring = false;

    public Runnable measureRunnable = new Runnable() {
        @Override
        public void run() {
            measureExposure();
            startMeasure();
        }
    };

    public AdExposureListener(View adView) {
        this.adView = adView;
        if (adView == null) {
            AdLog.error("AbsExposureListener", "adView is null, highly possible to crash");
        }
    }

    /**
     * Check how much percentage of the adView is visible.
     *
     * @param visibleRect Output parameter containing the visible rectangle in global coordinates
     * @return Return value between 0.xx ~ 100.xx indicating the exposure percentage.
     */
    public final double getExposurePercent(Rect visibleRect) {
        int widthAdView = adView.getWidth();
        int heightAdView = adView.getHeight();
        boolean isVisible = false;
        int widthVisible = 0;
        int heightVisible = 0;

        double exposurePercent = 0;

        // 這一層先排除看不到廣告的情況
        if (isRootView(adView) || (adView.getRootView() == null) || adView == null) {
            return exposurePercent; // 0%
        }

        isVisible = adView.getGlobalVisibleRect(visibleRect);
        AdLog.debug("AbsExposureListener", "getExposurePercent.isVisible(" + isVisible + ") --> " + visibleRect.toShortString());

        if (isVisible && adView.getParent() != null) {
            widthVisible = visibleRect.width();
            heightVisible = visibleRect.height();
            AdLog.debug("AbsExposureListener", "getExposurePercent.widthAdView ---> " + widthAdView);
            AdLog.debug("AbsExposureListener", "getExposurePercent.heightAdView ---> " + heightAdView);
            exposurePercent = (double) (widthVisible * heightVisible) / (widthAdView * heightAdView) * 100;
            return exposurePercent;
        }

        return exposurePercent; // 0%
    }

    /**
     * @return 是否在螢幕上
     */
    public boolean isOnScreen() {
        if (adView == null) {
            return false;
        }

        if (!adView.isShown()) {
            return false;
        }
        Rect globalRect = new Rect();
        adView.getGlobalVisibleRect(globalRect);
        Rect screenRect = new Rect(0, 0, Resources.getSystem().getDisplayMetrics().widthPixels, Resources.getSystem().getDisplayMetrics().heightPixels);
        return globalRect.intersect(screenRect);
    }

    /**
     * 開始測量曝光
     */
    public final void measureExposure() {
        double exposurePercent = 0;
        exposurePercent = getExposurePercent(visibleRect);
        AdLog.debug("AbsExposureListener", "exposurePercent : " + exposurePercent);

        coveringViews.clear();
        overlapAreas.clear();
        double onScreenPercent = exposurePercent;
        if (onScreenPercent != 0) {
            if (onScreenPercent <= 50) {
                AdLog.error("AbsExposureListener", getListenerName() + ": OnScreen ratio (" + String.format("%.2f", onScreenPercent) + "%) is not reach.");
            }
            Rect uncoveredRect = new Rect();
            String logText = "";
            if (isViewCovered(adView, uncoveredRect)) {
                // Covered by other views, get the uncovered percentage
                exposurePercent = getUncoveredPercent(uncoveredRect);
                if (exposurePercent <= 50 && overlapAreas.size() == coveringViews.size()) {
                    // This is truly a covered ad, generate detailed log
                    for (int i = 0; i < coveringViews.size(); i++) {
                        View v = coveringViews.get(i);
                        int adArea = adView.getHeight() * adView.getWidth();
                        float overlap = overlapAreas.get(i) * 100f / adArea;
                        if (overlap > 50 && !getOverlappedViews().contains(v)) {
                            getOverlappedViews().add(v);
                        }
                        logText += "\nOnScreen(" + String.format("%.2f", onScreenPercent) + "%) - Overlap(" + String.format("%.2f", overlap) + "%, " + v + " = " + String.format("%.2f", onScreenPercent - overlap) + "%";
                    }
                    AdLog.error("AbsExposureListener", getListenerName() + ": Visible ratio (" + String.format("%.2f", exposurePercent) + "%) is not reach. Because:\n{" + logText + "\n}");
                }
            }
        }

        // Save view's size and position on screen
        int[] location = new int[]{0, 0};
        adView.getLocationOnScreen(location);
        adRect.set(location[0], location[1], location[0] + adView.getWidth(), location[1] + adView.getHeight());

        onViewabilityChanged(exposurePercent, visibleRect, null, adRect);

        if (exposurePercent != 0 && !exposureReported) {
            if (lastVisibleRect == null) {
                lastVisibleRect = new Rect(visibleRect);
            } else {
                lastVisibleRect.set(visibleRect);
            }
            exposedPercent = exposurePercent;
            onExposed();
            exposureReported = true;
        }

        // Save last visible rectangle
        if (lastVisibleRect == null) {
            lastVisibleRect = new Rect(visibleRect);
        } else {
            lastVisibleRect.set(visibleRect);
        }
    }


    public final void startMeasure() {
        AdLog.debug("AbsExposureListener", "startMeasureExposure");
        measuring = true;
        handler.postDelayed(measureRunnable, 250);
    }

    public void stopMeasure() {
        AdLog.debug("AbsExposureListener", "stopMeasureExposure");
        measuring = false;
        handler.removeCallbacks(measureRunnable);
    }

    @Override
    public void onGlobalLayout() {
        AdLog.debug("AbsExposureListener", "onGlobalLayout invoked!!");
        if( !measuring ){
            startMeasure();
        }
    }

    @Override
    public void onScrollChanged() {
        AdLog.debug("AbsExposureListener", "onScrollChanged invoked!!");
        measureExposure();
    }

    public final double getUncoveredPercent(Rect intersectRect) {
        double totalAreaSize = (double) adView.getWidth() * adView.getHeight();
        double uncoveredAreaSize = (double) visibleRect.width() * visibleRect.height() - (double) intersectRect.width() * intersectRect.height();
        return uncoveredAreaSize / totalAreaSize * 100;
    }

    public double getExposedPercent() {
        return exposedPercent;
    }

    public final int getRectArea(Rect rect) {
        return rect.height() * rect.width();
    }

    public final boolean isRootView(View v) {
        View root = v.getRootView();
        return root != null && root.equals(v);
    }

    /**
     * Determine if the view is covered by views drawn above it. This method does not consider
     * transparency. Only registered obstruct views are ignored.
     *
     * @param v           The view to check
     * @param coveredRect Output parameter containing the largest overlapping rectangle
     * @return Return {@code true} if any visible view above overlaps the view.
     */
    public final boolean isViewCovered(View v, Rect coveredRect) {
        Rect adRect = new Rect(), cRect = new Rect(), intersect = new Rect();
        v.getGlobalVisibleRect(adRect);

        if (isRootView(v)) {
            return false;
        }

        boolean covered = false;
        while (!isRootView(v)) {
            final int childIndex = getChildIndex(v);
            if (childIndex < 0) {
                return false;
            }

            if (!(v.getParent() instanceof ViewGroup)) {
                continue;
            }

            final ViewGroup parent = (ViewGroup) v.getParent();
            v = parent;

            // Only siblings after the view are drawn above it
            for (int j = childIndex + 1; j < parent.getChildCount(); j++) {
                View child = parent.getChildAt(j);

                int visibility = child.getVisibility();
                if (visibility == View.GONE || visibility == View.INVISIBLE) {
                    continue;
                }

                if (getObstructViews() != null) {
                    // Ignore views registered as friendly obstructions.
                    boolean ignore = false;
                    for (VponObstructView obstructView : getObstructViews()) {
                        if (obstructView.getObstructView() == child) {
                            ignore = true;
                            if (!getObstructsCovering().contains(obstructView)) {
                                getObstructsCovering().add(obstructView);
                            }
                            AdLog.debug("AbsExposureListener", "FriendlyObstructView covered, ignore view : " + child);
                        }
                    }

                    if (ignore) {
                        continue;
                    }
                }

                if (child.getGlobalVisibleRect(cRect) && intersect.setIntersect(adRect, cRect)) {
                    if (getRectArea(intersect) > getRectArea(coveredRect)) {
                        // Replace intersect with a larger one
                        coveredRect.set(intersect);
                    }
                    coveringViews.add(child);
                    overlapAreas.add(getRectArea(intersect));
                    AdLog.debug("AbsExposureListener", "isViewCovered : " + child);
                    covered = true;
                }
            }
        }

        return covered;
    }

    public Rect getLastVisibleRect() {
        return lastVisibleRect;
    }

    public abstract List<View> getOverlappedViews();

    public abstract List<VponObstructView> getObstructViews();

    public abstract List<VponObstructView> getObstructsCovering();

    public abstract void onExposed();

    /**
     * Find the position of indicated child view.
     *
     * @param childView The view whose position in its parent is wanted.
     * @return Return the position of `childView`, the parent's child count if not found, -99 if the parent is not a ViewGroup
     */
    public final int getChildIndex(View childView) {
        int size = -99;
        if (childView.getParent() instanceof ViewGroup) {
            final ViewGroup parent = (ViewGroup) childView.getParent();
            int i;
            for (i = 0; i < parent.getChildCount(); i++) {
                if (parent.getChildAt(i) == childView) {
                    break;
                }
            }
            return i;
        }
        return size;
    }

    public abstract String getListenerName();
}
