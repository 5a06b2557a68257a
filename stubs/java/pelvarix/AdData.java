// Stands in for the Vpon ad SDK's VAST ad data: holds the values it is given, no trackers.
package pelvarix;

import java.util.ArrayList;
import java.util.List;

public class AdData {
    public String vastUrl;
    public int wrapperDepth = 0;
    public Object creative;

    public void setVastUrl(String vastUrl) {
        this.vastUrl = vastUrl;
    }

    public String getVastUrl() {
        return vastUrl;
    }

    public boolean isVastUrlVisited(String url) {
        return false;
    }

    public int getWrapperDepth() {
        return wrapperDepth;
    }

    public Object getCreative() {
        return creative;
    }

    public List<String> getErrorUrls(ErrorType type) {
        return new ArrayList<>();
    }

    public List<String> getImpressionUrls() {
        return new ArrayList<>();
    }

    public List<String> getClickTrackingUrls() {
        return new ArrayList<>();
    }

    public List<Event> getTrackingEvents(String eventType) {
        return new ArrayList<>();
    }

    public enum ErrorType {
        MEDIA_FILE_NOT_SUPPORTED_RUNTIME,
        MEDIA_FILE_TIMEOUT,
        GENERAL_LINEAR_ERROR
    }

    public static class Event {
        public String url;

        public String getUrl() {
            return url;
        }
    }
}
