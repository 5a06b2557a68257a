/*
 * Downloads an image by reusing VideoDownloadTask with an OkHttp response stream, then reports the
 * outcome to a DownloadListener. The URL that is fetched comes from the first task parameter. The
 * imageUrl field reported back is separate from it and must be set through setImageUrl, together
 * with setSourceType, before onPostExecute runs.
 */
package pelvarix;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import okhttp3.ResponseBody;

public class ImageDownloadTask extends VideoDownloadTask {
    public enum SourceType {ONLINE, LOCAL}

    public interface DownloadListener {
        void onDownloadReady(String url, SourceType sourceType);
        void onDownloadEmpty();
        void onDownloadFailed();
    }

    /**
     * May be null; each callback call is guarded, so a task without a listener finishes silently.
     */
    public final DownloadListener callback;
    public SourceType sourceType;
    public String imageUrl;

    public ImageDownloadTask(
            final Context context,
            final DownloadListener callback,
            CacheStore cache) {
        super(context, cache);
        this.callback = callback;
    }

    public void setSourceType(SourceType sourceType) {
        this.sourceType = sourceType;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public void onPostExecute(Boolean result) {
        // On success, ready is reported only when both sourceType and imageUrl were set; for
        // example, a missing sourceType yields onDownloadEmpty instead.
        if (result) {
            if (callback != null
                    && sourceType != null
                    && imageUrl != null) {
                callback.onDownloadReady(imageUrl, sourceType);
            } else if (callback != null) {
                callback.onDownloadEmpty();
            }
        } else {
            if (callback != null) {
                callback.onDownloadFailed();
            }
        }
    }

    @Override
    public InputStream openStream(Object... params) throws IOException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        // The first parameter must be the URL string; any other type throws ClassCastException.
        final String imageUrl = (String) params[0];
        final ResponseBody body = fetchBody(imageUrl);
        // A null body is turned into an IOException, so it counts as a failed download rather than
        // returning a null stream.
        if (body == null) throw new IOException("Obtained null response from image url: " + imageUrl);
        return body.byteStream();
    }
}
