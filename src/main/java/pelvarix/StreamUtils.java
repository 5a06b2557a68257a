/*
 * Static helpers move bytes from an input stream to an output stream through a 64 KiB buffer,
 * either unbounded or capped at a byte limit, and close a resource while discarding any close
 * failure. The copy methods neither flush nor close the streams, so callers keep ownership of
 * them.
 */
package pelvarix;

import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        if ((in == null) || (out == null)) {
            Log.e("Streams", "copyContent: Unable to copy from or to a null stream.");

            throw new IOException("Unable to copy from or to a null stream.");
        }
        byte[] temp = new byte[65536];
        int count;
        // Loops until read returns -1, so a source that never reaches end of stream blocks here.
        while ((count = in.read(temp)) != -1)
            out.write(temp, 0, count);
    }

    public static void copyStreamLimited(InputStream in, OutputStream out, long sourceFileLimitLength)
            throws IOException {
        if ((in == null) || (out == null)) {
            Log.e("Streams", "copyContent: Unable to copy from or to a null stream.");

            throw new IOException("Unable to copy from or to a null stream.");
        }
        long total = 0L;
        byte[] temp = new byte[65536];
        int count;
        while ((count = in.read(temp)) != -1) {
            total += count;
            // Because the check uses >=, a source of exactly the limit length also fails: with
            // limit 100 and 100 bytes read, the exception fires and that last chunk is never
            // written.
            if (total >= sourceFileLimitLength) {
                Log.e("Streams", "(for video cache) Error copying content: attempted to copy " + total + " bytes, with " + sourceFileLimitLength + " maximum.");

                throw new IOException("Error copying content: attempted to copy " + total + " bytes, with " + sourceFileLimitLength + " maximum.");
            }

            out.write(temp, 0, count);
        }
    }


    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            // A failed close is ignored, so cleanup in a finally block cannot replace an exception
            // already in flight.
            closeable.close();
        } catch (IOException e) {
        }
    }
}
