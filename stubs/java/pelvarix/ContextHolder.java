// Stands in for the Vpon ad SDK's base of the advertising id repository.
package pelvarix;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.ref.WeakReference;

public abstract class ContextHolder implements AdIdentityRepository {
    public WeakReference<Context> contextRef;
    public SharedPreferences preferences;

    public ContextHolder() {
    }
}
