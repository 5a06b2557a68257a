// Stands in for the Vpon ad SDK's in-read ad response (VAST data plus its media file).
package pelvarix;

public class AdResponse extends AdData {
    public MediaFile contentSource = new MediaFile();

    public MediaFile getContentSource() {
        return contentSource;
    }

    public static class MediaFile {
        public String source;

        public String getSource() {
            return source;
        }
    }
}
