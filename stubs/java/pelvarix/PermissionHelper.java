// Stands in for the Vpon ad SDK's permission helper: hands on what the context grants.
package pelvarix;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionHelper {
    public Context context;

    public PermissionHelper(Context context) {
        this.context = context;
    }

    private boolean has(String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasReadPhoneStatePermission() {
        return has(Manifest.permission.READ_PHONE_STATE);
    }

    public boolean hasAccessWifiStatePermission() {
        return has(Manifest.permission.ACCESS_WIFI_STATE);
    }

    public boolean hasChangeWifiStatePermission() {
        return has(Manifest.permission.CHANGE_WIFI_STATE);
    }

    // 0: no location permission, 1: coarse, 2: fine
    public int getLocationPermissionLevel() {
        if (has(Manifest.permission.ACCESS_FINE_LOCATION)) {
            return 2;
        }
        return has(Manifest.permission.ACCESS_COARSE_LOCATION) ? 1 : 0;
    }
}
