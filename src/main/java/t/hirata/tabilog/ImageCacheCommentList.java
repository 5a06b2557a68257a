/*
 * Keeps up to five Bitmaps keyed by URL string in one static, process-wide map that drops the
 * least recently used entry when a sixth is added; getImage and setImage are synchronized on the
 * class.
 */
package t.hirata.tabilog;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

public class ImageCacheCommentList {
	//キャッシュとして使うLinkedHashMap
	private static LRUCache<String, Bitmap> cache = new LRUCache<String, Bitmap>();

	private static class LRUCache<K, V> extends LinkedHashMap<K, V> {
		//serialVersionUIDの定義
		private static final long serialVersionUID = 1L;
		//キャッシュサイズ
		private final int cacheSize = 5;

		private LRUCache(){
			// The true argument orders entries by access, so each get moves its key to the newest
			// end.
			super(16, 0.75f, true);
		}

		//サイズが設定した値を超えたら、最も古い要素を削除する
		@Override
		protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
			// LinkedHashMap asks this after each put; the sixth distinct URL makes size 6 > 5 and
			// the eldest entry is removed.
			return size()>cacheSize;
		}
	}

	//キャッシュからの画像のロード
	protected static synchronized Bitmap getImage(final String url) {
		// A missing URL and a URL stored with a null bitmap both return null.
		if (cache.containsKey(url))
			return cache.get(url);
		else
			return null;
	}

	//キャッシュへ画像の設定
	protected static synchronized void setImage(final String url, final Bitmap image) {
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
