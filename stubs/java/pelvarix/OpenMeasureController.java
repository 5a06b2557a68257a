// Stands in for the Vpon ad SDK's open-measurement session interface.
package pelvarix;

import android.view.View;

import com.evrerio.pojo.VponObstructView;

import java.util.List;

public interface OpenMeasureController {
    void startSession();
    void endSession();
    void addFriendlyObstructions(List<VponObstructView> views);
    void setAdView(View view);
    void resumeMeasurement();
    void startMeasurement();
    void endMeasurement();

    interface Listener extends VideoSession.VideoStateListener {
    }
}
