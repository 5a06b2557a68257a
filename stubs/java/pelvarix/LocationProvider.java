// Stands in for the Vpon ad SDK's location provider.
package pelvarix;

import android.content.Context;

public class LocationProvider {
    private static LocationProvider instance;

    public static synchronized LocationProvider getInstance(Context context) {
        if (instance == null) {
            instance = new LocationProvider();
        }
        return instance;
    }
}
