// Stands in for the Pelvarix ad SDK's public ad request.
package com.pelvarix.ads;

import android.location.Location;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class PelvarixAdRequest {
    public Date birthday;
    public Gender gender = Gender.UNSPECIFIED;
    public Location location;
    public boolean autoRefresh = true;
    public Set<String> testDevices = new HashSet<>();
    public Set<String> keywords = new HashSet<>();

    public Date getBirthday() {
        return birthday;
    }

    public Gender getGender() {
        return gender;
    }

    public Location getLocation() {
        return location;
    }

    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    public Set<String> getTestDevices() {
        return testDevices;
    }

    public Set<String> getKeywords() {
        return keywords;
    }

    public enum Gender {
        UNSPECIFIED, FEMALE, MALE
    }

    public enum PelvarixErrorCode {
        NO_FILL, INTERNAL_ERROR, INVALID_REQUEST, NETWORK_ERROR, EXCEED_ENDURANCE
    }
}
