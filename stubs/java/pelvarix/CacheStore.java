// Stands in for the Vpon ad SDK's download cache store interface.
package pelvarix;

import java.io.File;
import java.io.InputStream;

public interface CacheStore {
    boolean store(String url, InputStream in);
    File getCacheDir();
}
