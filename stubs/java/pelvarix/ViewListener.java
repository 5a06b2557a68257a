// Stands in for the Vpon ad SDK's ad view viewability listener.
package pelvarix;

import android.graphics.Rect;

public interface ViewListener {
    void onViewabilityChanged(double viewablePercent, Rect mask, Rect frameOnScreen, Rect inFrame);
    void onShow();
}
