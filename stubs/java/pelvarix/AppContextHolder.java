// Stands in for the Vpon ad SDK's application context holder.
package pelvarix;

import android.content.Context;

public class AppContextHolder {
    public static Context context;

    public static Context get() {
        return context;
    }
}
