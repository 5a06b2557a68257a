// Stands in for the Vpon ad SDK's base of the network info provider.
package pelvarix;

import android.content.Context;
import android.os.Build;

import java.lang.ref.WeakReference;

public abstract class BaseNetworkInfo {
    public WeakReference<Context> contextRef;
    public PermissionHelper permissions;

    public int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }
}
