// Stands in for the Vpon ad SDK's device info provider: hands on the display metrics.
package pelvarix;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class DeviceInfoProvider {
    private static DeviceInfoProvider instance;

    public static synchronized DeviceInfoProvider getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfoProvider();
        }
        return instance;
    }

    public DisplayMetrics getDisplayMetrics() {
        return Resources.getSystem().getDisplayMetrics();
    }
}
