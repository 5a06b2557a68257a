/*
 * Supplies the disk-backed metadata cache for splash ads as a ContentSource. The factory holds the
 * Context only through a weak reference, so it does not keep the Context alive. Each getSource
 * call builds a new DiskMetaDataCache under fixed cache names and attaches a fixed description.
 */
package pelvarix;

import android.content.Context;
import android.util.Log;

import java.lang.ref.WeakReference;

public class MetaDataCacheFactory implements ContentSource {
    public WeakReference<Context> contextRef;
    public String description;

    public MetaDataCacheFactory(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    public MetaDataCache getSource() {
        initDescription();
        DiskMetaDataCache metaDataCache = new DiskMetaDataCache(this.contextRef.get(), "pelvarix_splash_metaData_cache", "PelvarixSplashAdData");
        metaDataCache.setDescription(this.description);
        return metaDataCache;
    }


    /**
     * A Context that has already been collected is only logged here. getSource still goes on to
     * build the cache with a null Context.
     */
    public void initDescription() {
        this.description = "it only use splash advertising meta data cache.";
        if (this.contextRef.get() == null) {
            Log.e("MetaDataCacheFactory", "something wrong (context == null)");
        }
    }
}
