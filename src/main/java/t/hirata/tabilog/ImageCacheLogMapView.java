/*
 * Same URL-to-Bitmap LRU cache as the comment list cache, with its own static map holding up to 30
 * images before the least recently accessed one is evicted.
 */
package t.hirata.tabilog;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

public class ImageCacheLogMapView {
	private static LRUCache<String, Bitmap> cache = new LRUCache<>();

	private static class LRUCache<K, V> extends LinkedHashMap<K, V> {
		private static final long serialVersionUID = 1L;
		private final int cacheSize = 30;

		private LRUCache() {
			// Access order, so a hit through getImage counts as recent use.
			super(16, 0.75f, true);
		}

		@Override
		protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
			// Adding the 31st distinct URL gives size 31 > 30 and removes the eldest entry.
			return size() > cacheSize;
		}
	}

	protected static synchronized Bitmap getImage(String url) {
		if (cache.containsKey(url))
			return cache.get(url);
		else
			return null;
	}

	protected static synchronized void setImage(String url, Bitmap image) {
		cache.put(url, image);
	}

	protected static int getSize() {
		return cache.size();
	}

	protected static void clearCache() {
		cache.clear();
		cache = null;
		// Leaves a fresh, empty map with the same 30-entry limit.
		cache = new LRUCache<>();
	}
}
