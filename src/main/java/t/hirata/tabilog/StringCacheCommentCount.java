/*
 * Keeps one process-wide map of up to 50 string pairs behind static methods, dropping the oldest
 * insertion once full.
 */
package t.hirata.tabilog;

import java.util.LinkedHashMap;
import java.util.Map;

public class StringCacheCommentCount {
	// 最大50件のキャッシュ。件数を超えたら、最初に追加されたものから破棄していく。
	private static LRUCache<String, String> cache = new LRUCache<String, String>();
	
	/**
	 * Returns null both for an absent key and for a key stored with a null value.
	 */
	protected static String getValue(String key) {
		if (cache.containsKey(key)) {
			return cache.get(key);
		} else {
			return null;
		}
	}
	
	protected static void setValue(String key, String value) {
		cache.put(key, value);
	}
	
	protected static int getSize() {
		return cache.size();
	}
	
	protected static void clearCache() {
		cache.clear();
		cache = null;  //もしかしたら必要ないかも？
		cache = new LRUCache<String, String>();
	}

	private static class LRUCache<K, V> extends LinkedHashMap<K, V>{
		private static final long serialVersionUID = 1L;
		private final int cacheSize;

		private LRUCache() {
	        this.cacheSize = 50;
		}
		@Override
		protected boolean removeEldestEntry(Map.Entry<K, V> eldest){
			// Checked after each put: the 51st distinct key makes size 51, so the first inserted
			// key is dropped; re-putting an existing key keeps its original position.
			return size() > this.cacheSize;  // キャッシュ数を超えたら、自動的に一番古いものを消す。
		}
	}

}
