/*
 * Base AsyncTask that downloads a video into a CacheStore. The subclass's openStream supplies the
 * bytes. doInBackground copies them into a temporary file in the cache directory, capped at
 * 70,000,000 bytes, stores that file under the URL in params[0], and deletes the temp file. The
 * task returns true only when the store call reports success; any exception is logged and yields
 * false.
 */
package pelvarix;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import okhttp3.ResponseBody;

import retrofit2.Response;

public abstract class VideoDownloadTask extends AsyncTask<Object, Void, Boolean> {
    public final WeakReference<Context> contextRef;
    public final CacheStore cacheStore;

    public VideoDownloadTask(Context context, CacheStore cache) {
        this.contextRef = new WeakReference<>(context);
        this.cacheStore = cache;
    }

    public abstract InputStream openStream(Object... params) throws IOException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException;

    public final boolean cacheFile(String url, File tempFile) throws FileNotFoundException {
        // With no cache store there is nowhere to save the file, so the result is false.
        if (cacheStore == null) return false;
        BufferedInputStream fileInputStream = new BufferedInputStream(new FileInputStream(tempFile));
        // The store receives a buffered stream over the temp file, and that stream is closed here
        // after store returns.
        boolean result = cacheStore.store(url, fileInputStream);
        StreamUtils.closeQuietly(fileInputStream);
        return result;
    }

    @Override
    public Boolean doInBackground(Object... params) {
        InputStream inputStream = null;
        boolean result = false;
        try {
            inputStream = openStream(params);
            File tempFile = copyToTempFile(inputStream);
            // params[0] must be the video URL as a String; anything else throws, is caught below,
            // and yields false.
            result = cacheFile((String) params[0], tempFile);
            tempFile.delete();
        } catch (Exception e) {
            AdLog.error(TAG, e.getMessage(), e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // no op
                }
            }
        }
        return result;
    }

    public final ResponseBody fetchBody(String url) throws IOException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        RetrofitClient client = RetrofitClient.getInstance(ApiConfig.getUserAgent((contextRef.get())));
        Response<ResponseBody> response = client.fetchResponse(url);
        // Retrofit's body() is null for unsuccessful responses, so callers must handle a null
        // body.
        return response.body();
    }

    public final File copyToTempFile(InputStream inputStream) throws IOException {
        // With a null suffix, createTempFile names the file with a ".tmp" ending, inside the cache
        // store's own directory.
        final File tmpFile = File.createTempFile("pelvarix-video-tmp", null, cacheStore.getCacheDir());
        BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(tmpFile));
        try {
            // copyStreamLimited caps the copy at 70,000,000 bytes.
            StreamUtils.copyStreamLimited(inputStream, outputStream, 70000000L);
        } catch (IOException e) {
            // A partial file is removed before the exception is rethrown; doInBackground then logs
            // it and returns false.
            tmpFile.delete();
            AdLog.error(TAG, "(for cache) copyInputStreamToTempFile throw IOException:", e);
            throw e;
        } finally {
            // Both streams are closed here whether or not the copy succeeded, so the caller's
            // stream is already closed on return.
            StreamUtils.closeQuietly(inputStream);
            StreamUtils.closeQuietly(outputStream);
        }

        return tmpFile;
    }

    private static final String TAG = "AbstractVponDownloadTas";
}
