/*
 * Static create passes through to the shared instance, whose createDownloadTask builds a new
 * ImageDownloadTask from the given context, listener and cache on every call.
 */
package pelvarix;

import android.content.Context;

public class ControllerFactory {
	/**
	 * This field is public and non-final, so create uses whatever instance is assigned here.
	 */
	public static ControllerFactory instance = new ControllerFactory();

	public static ImageDownloadTask create(final Context context, final ImageDownloadTask.DownloadListener listener, final DiskLruCache cache) {
		return instance.createDownloadTask(context, listener, cache);
	}

	public final ImageDownloadTask createDownloadTask(final Context context,final ImageDownloadTask.DownloadListener listener, final DiskLruCache cache) {
		return new ImageDownloadTask(context, listener, cache);
	}
}
