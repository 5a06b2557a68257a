// Stands in for the Vpon ad SDK's disk LRU cache: keeps each download as a file in a cache folder, no eviction.
package pelvarix;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DiskLruCache implements DiskCache<String, File>, CacheStore {
    public File cacheDir;
    public String description;

    public DiskLruCache(Context context, String subdir, int maxBytes) {
        cacheDir = new File(context.getCacheDir(), subdir);
        cacheDir.mkdirs();
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public boolean store(String url, InputStream in) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(new File(cacheDir, String.valueOf(url.hashCode())));
            StreamUtils.copyStream(in, out);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            StreamUtils.closeQuietly(out);
        }
    }

    @Override
    public File getCacheDir() {
        return cacheDir;
    }
}
