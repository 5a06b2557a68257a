// Stands in for the Vpon ad SDK's splash metadata cache.
package pelvarix;

import android.content.Context;

public class DiskMetaDataCache implements MetaDataCache {
    public String dir;
    public String name;
    public String description;

    public DiskMetaDataCache(Context context, String dir, String name) {
        this.dir = dir;
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
