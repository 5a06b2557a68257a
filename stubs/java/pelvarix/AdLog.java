// Stands in for the Vpon ad SDK's log facade: hands every message on to android.util.Log.
package pelvarix;

import android.util.Log;

public class AdLog {
    public static void info(String tag, String msg) { Log.i(tag, msg); }
    public static void debug(String tag, String msg) { Log.d(tag, msg); }
    public static void debug(String tag, String msg, Throwable t) { Log.d(tag, msg, t); }
    public static void verbose(String tag, String msg) { Log.v(tag, msg); }
    public static void error(String tag, String msg) { Log.e(tag, msg); }
    public static void error(String tag, String msg, Throwable t) { Log.e(tag, msg, t); }
    public static void warning(String tag, String msg) { Log.w(tag, msg); }
    public static void warn(String tag, String msg) { Log.w(tag, msg); }
    public static void log(String tag, String msg) { Log.d(tag, msg); }
}
