// Stands in for the Vpon ad SDK's ad request: holds what the builder is given.
package com.evrerio.ads;

import android.location.Location;
import android.view.View;

import com.evrerio.pojo.VponObstructView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VponAdRequest {
    public Date birthday;
    public Gender gender = Gender.UNSPECIFIED;
    public Location location;
    public Set<String> keywords = new HashSet<>();
    public Set<String> testDevices = new HashSet<>();
    public int childDirectedTreatment = -1;
    public String contentUrl;
    public HashMap<String, Object> contentData = new HashMap<>();
    public List<VponObstructView> friendlyObstructions = new ArrayList<>();
    public boolean autoRefresh = true;

    public static class Builder {
        private final VponAdRequest request = new VponAdRequest();

        public Builder setBirthday(Date birthday) {
            request.birthday = birthday;
            return this;
        }

        public Builder setGender(Gender gender) {
            request.gender = gender;
            return this;
        }

        public Builder setLocation(Location location) {
            request.location = location;
            return this;
        }

        public Builder addKeywords(Set<String> keywords) {
            if (keywords != null) {
                request.keywords.addAll(keywords);
            }
            return this;
        }

        public Builder addTestDevices(Set<String> testDevices) {
            if (testDevices != null) {
                request.testDevices.addAll(testDevices);
            }
            return this;
        }

        public Builder tagForChildDirectedTreatment(int tag) {
            request.childDirectedTreatment = tag;
            return this;
        }

        public Builder setContentUrl(String contentUrl) {
            request.contentUrl = contentUrl;
            return this;
        }

        public Builder setContentData(HashMap<String, Object> contentData) {
            request.contentData.putAll(contentData);
            return this;
        }

        public Builder addFriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String description) {
            request.friendlyObstructions.add(new VponObstructView(view, purpose, description));
            return this;
        }

        public Builder setAutoRefresh(boolean autoRefresh) {
            request.autoRefresh = autoRefresh;
            return this;
        }

        public VponAdRequest build() {
            return request;
        }
    }

    public enum Gender {
        UNKNOWN, UNSPECIFIED, FEMALE, MALE
    }

    public enum FriendlyObstructionPurpose {
        VIDEO_CONTROLS, CLOSE_AD, NOT_VISIBLE, OTHER
    }

    public enum VponErrorCode {
        INTERNAL_ERROR(0, "Internal error"),
        INVALID_REQUEST(1, "Invalid request"),
        NETWORK_ERROR(2, "Network error"),
        NO_FILL(3, "No fill"),
        EXCEED_ENDURANCE(4, "Exceed endurance");

        private final int errorCode;
        private final String errorDescription;

        VponErrorCode(int errorCode, String errorDescription) {
            this.errorCode = errorCode;
            this.errorDescription = errorDescription;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getErrorDescription() {
            return errorDescription;
        }
    }
}
