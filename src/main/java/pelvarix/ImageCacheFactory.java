package pelvarix;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Creates the disk LRU cache used for splash advertising images.
 */
public class ImageCacheFactory implements ContentSource {

	private static final String				 DISK_CACHE_SUBDIR				 = "pelvarix_splash_image_cache";
	/**
	 * 30 * 1000 * 1000 gives 30,000,000 bytes, a decimal size rather than 30 * 1024 * 1024.
	 */
	private static final int					DISK_CACHE_MAX_SIZE_BYTES = 30 * 1000 * 1000; // 30M
	public static final String				 TAG													= "ImgLruCacheFactory";
	/**
	 * A weak reference lets the Context be collected, so get() may return null at any later call.
	 */
	public WeakReference<Context>	contextRef;
	public String									description;

	public ImageCacheFactory(final Context context) {
		this.contextRef = new WeakReference<Context>(context);
	}

	@SuppressWarnings("unchecked")
	@Override
	public MetaDataCache getSource() {
		// Stays null when construction throws, so callers get null instead of an exception.
		DiskCache<String, File> result = null;

		// Fills description first so the setDescription call below receives it.
		initCacheDescription();

		try {
			result = new DiskLruCache(contextRef.get(), DISK_CACHE_SUBDIR,
					DISK_CACHE_MAX_SIZE_BYTES);
			result.setDescription(description);
		} catch (final Exception e) {
			Log.e(TAG,"call create throw exception.", e);
			Log.e(TAG,"unable to create PelvarixDiskLruCache.");
		}

		return result;
	}

	public void initCacheDescription() {
		description = "it only use splash advertising image LRU cache.";

		// Only logs; a null context is still passed to the DiskLruCache constructor.
		if (null == contextRef.get()) {
			Log.e(TAG,"something wrong (context == null)");
		}
	}
}
