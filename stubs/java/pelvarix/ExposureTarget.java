// Stands in for the Vpon ad SDK's exposure callback interface.
package pelvarix;

import android.graphics.Rect;

public interface ExposureTarget {
    void onViewabilityChanged(double viewablePercent, Rect mask, Rect frameOnScreen, Rect inFrame);
}
