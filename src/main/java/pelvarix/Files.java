/*
 * Static file helpers that make sure a directory exists and read a file's length as an int. Bad
 * input is logged, then null or a clamped value is returned instead of throwing.
 */
package pelvarix;

import android.util.Log;

import java.io.File;

public class Files {

    public static File createDirectory(String absolutePath) {
        if(absolutePath == null) {
            Log.e(TAG, "createDirectory: absolutePath IS NULL");
            return null;
        }

        File dirFile = new File(absolutePath);

        // An existing directory is returned as is, without calling mkdirs.
        if (dirFile.exists() && dirFile.isDirectory()) return dirFile;

        boolean made = dirFile.mkdirs();

        // A path that already exists as a plain file makes mkdirs return false, so it ends here
        // with null.
        if (!made || !dirFile.isDirectory()) {
            Log.e(TAG, "createDirectory: create directory failed");
            return null;
        }

        return dirFile;
    }

    public static int fileLengthInt(File file) {
        if (file == null) {
            Log.e(TAG, "intLength: file == null");
            return 0;
        }

        long length = file.length();

        // Lengths at or above Integer.MAX_VALUE are clamped to it, so a 3 GB file yields
        // 2147483647.
        if (length < Integer.MAX_VALUE) return (int) length;

        Log.e(TAG, "intLength: length > Integer.MAX_VALUE");

        return Integer.MAX_VALUE;
    }

    private static final String TAG = "Files";
}
