/*
 * A third URL-to-Bitmap LRU cache with its own static map, holding up to 50 images; reads and
 * writes go through synchronized static methods.
 */
package t.hirata.tabilog;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

public class ImageCacheTabilist {
	private static LRUCache<String, Bitmap> cache = new LRUCache<String, Bitmap>();

	private static class LRUCache<K, V> extends LinkedHashMap<K, V> {
		private static final long serialVersionUID = 1L;
		private final int cacheSize = 50;

		private LRUCache() {
			// Access order lets a read refresh an entry so it is not evicted first.
			super(16, 0.75f, true);
		}

		@Override
		protected boolean removeEldestEntry(final Map.Entry<K, V> eldest) {
			// The 51st distinct URL gives size 51 > 50 and evicts the least recently used image.
			return size() > cacheSize;
		}
	}

	protected static synchronized Bitmap getImage(final String url) {
		if (cache.containsKey(url)) {
			return cache.get(url);
		} else {
			return null;
		}
	}

	protected static synchronized void setImage(final String url, final Bitmap image) {
		// Putting an existing URL replaces its bitmap and marks it most recent without changing
		// the size.
		cache.put(url, image);
	}

	protected static int getSize() {
		return cache.size();
	}

	protected static void clearCache() {
		cache.clear();
		cache = null;
		cache = new LRUCache<String, Bitmap>();
	}
}
