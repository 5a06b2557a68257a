/*
 * Holds the fields of one ad response and fills placeholder tokens in its tracking URLs. Setting
 * the banner URL also reads its om query parameter as JSON and turns it into the measurement
 * policy. Because of that, whichever of setBannerUrl and setMeasurementPolicy runs last decides
 * the policy. The fill methods rewrite the impression and third-party URLs in place. Once a token
 * is filled it is gone from the string, so later calls with other values leave the URL unchanged.
 */
package pelvarix;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdMetaData {
    public  String adId;
    public  String impressionUrl;
    public  String clickUrl;
    public String bannerUrl;
    public int refreshInterval;
    public String thirdPartyUrl;
    public boolean appDetectionSwitch;
    /**
     * A synchronized wrapper, so single adds from different threads do not conflict, but iterating
     * it still needs a lock on the list. getAppDetectionBlockList hands out this same live list.
     */
    public List<String> appDetectionBlockList = Collections.synchronizedList(new ArrayList<String>());
    public String appDetectionUrl;
    public String appDetectionMethod;
    public PolicyGroup measurementPolicy;
    /**
     * Stays NONE until setDetectionMode is called.
     */
    public AdLoader.DetectionMode detectionMode = AdLoader.DetectionMode.NONE;
    public boolean verified = false;
    /**
     * Written into the third-party URL by fillExposureInThirdPartyUrl, so setResponseTime has to
     * run first; otherwise 0 is substituted.
     */
    public long responseTime = 0L;
    public AdMetaData() {

    }


    public  void setAdId(String adId) {
        this.adId = adId;
    }


    public void setAppDetectionMethod(String method){
        appDetectionMethod = method;
    }

    public void setImpressionUrl(String impressionUrl) {
        this.impressionUrl = impressionUrl;
    }

    /**
     * Replaces every [current_exposure_percent] token with the number, e.g. 75. After the first
     * call the token no longer exists, so a second call with another value has no effect. A null
     * URL stays null.
     */
    public void fillCurrentExposureInImpressionUrl(int exposure) {
        if (this.impressionUrl != null) {
            this.impressionUrl = this.impressionUrl.replace("[current_exposure_percent]", String.valueOf(exposure));
        }
    }

    /**
     * Same one-shot substitution for the [max_exposure_percent] token.
     */
    public void fillMaxExposureInImpressionUrl(int exposure) {
        if (this.impressionUrl != null) {
            this.impressionUrl = this.impressionUrl.replace("[max_exposure_percent]", String.valueOf(exposure));
        }
    }

    public void setResponseTime(long responseTime) {
        this.responseTime = responseTime;
    }

    /**
     * Fills both the exposure token and the [get_resp_time] token, using responseTime as it stands
     * at this call.
     */
    public void fillExposureInThirdPartyUrl(int exposure) {
        if (this.thirdPartyUrl != null) {
            this.thirdPartyUrl = this.thirdPartyUrl.replace("[current_exposure_percent]", String.valueOf(exposure));
            this.thirdPartyUrl = this.thirdPartyUrl.replace("[get_resp_time]", String.valueOf(this.responseTime));
        }
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public boolean isVerified() {
        return this.verified;
    }

    public void setThirdPartyUrl(String thirdPartyUrl) {
        this.thirdPartyUrl = thirdPartyUrl;
    }

    public void setAppDetectionUrl(String appDetectionUrl) {
        this.appDetectionUrl = appDetectionUrl;
    }


    public void setAppDetectionSwitch(boolean appDetectionSwitch) {
        this.appDetectionSwitch = appDetectionSwitch;
    }


    public void setMeasurementPolicy(PolicyGroup policyGroup) {
        this.measurementPolicy = policyGroup;
    }

    public PolicyGroup getMeasurementPolicy() {
        return this.measurementPolicy;
    }

    public void setRefreshInterval(int refreshInterval) {
        this.refreshInterval = refreshInterval;
    }
    public String getClickUrl() {
        return clickUrl;
    }


    public String getThirdPartyUrl() {
        return thirdPartyUrl;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public boolean isAppDetectionSwitch() {
        return this.appDetectionSwitch;
    }

    public AdLoader.DetectionMode getDetectionMode() {
        return detectionMode;
    }

    /**
     * False for both a null and an empty click URL.
     */
    public boolean hasClickUrl() {
        return (this.clickUrl != null) && !this.clickUrl.isEmpty();
    }

    /**
     * True when the impression URL is null or empty.
     */
    public boolean isImpressionUrlEmpty() {
        return !((this.impressionUrl != null) && (!this.impressionUrl.isEmpty()));
    }

    /**
     * Only the policy types dv and v count as viewability. Type d, any other type, or no policy at
     * all gives false.
     */
    public boolean usesViewabilityPolicy() {
        if (this.getMeasurementPolicy() == null)
            return false;

        String type = this.getMeasurementPolicy().getType();

        return "dv".equals(type) || "v".equals(type);
    }

    public void setDetectionMode(AdLoader.DetectionMode detectionMode) {
        this.detectionMode = detectionMode;
    }


    public String getAdId() {
        return adId;
    }

    public  String getImpressionUrl() {
        return impressionUrl;
    }

    public  String getAppDetectionUrl() {
        return appDetectionUrl;
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    public List<String> getAppDetectionBlockList() {
        return appDetectionBlockList;
    }

    /**
     * Splits on semicolons and appends each piece, e.g. "a;b" adds a and b. Entries already in the
     * list are added again, and null or empty input adds nothing.
     */
    public void addAppDetectionBlock(String block) {
        if (block != null && !block.isEmpty()) {
            String[] array = block.split(";");
            Collections.addAll(appDetectionBlockList, array);
        }
    }
    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    /**
     * Re-derives the measurement policy from the new URL, so calling this after
     * setMeasurementPolicy can replace that policy.
     */
    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
        applyOmParameter();
    }

    /**
     * Keeps the current policy when the URL is empty or has no om parameter. An om value that is
     * present but fails to parse replaces the policy with null.
     */
    public final void applyOmParameter() {
        if (this.bannerUrl == null || this.bannerUrl.isEmpty()) {
            return;
        }

        final Uri uri = Uri.parse(this.bannerUrl);
        String omParam = uri.getQueryParameter("om");
        if (omParam != null && !omParam.isEmpty()) {
            PolicyGroup policyGroup = parseMeasurementPolicy(omParam);
            setMeasurementPolicy(policyGroup);
        }
    }

    @Override
    public String toString() {
        // Lists only the refresh, URL and app detection fields. The ad id, third-party URL, policy
        // and detection mode are left out.
        return "refreshInterval : "+refreshInterval+"|"
                +"bannerUrl : "+bannerUrl+"|"
                +"impressionUrl : "+impressionUrl+"|"
                +"clickUrl : "+clickUrl+"|"
                +"appDetectionSwitch : "+appDetectionSwitch+"|"
                +"appDetectionUrl : "+appDetectionUrl+"|"
                +"appDetectionMeth : "+appDetectionMethod+"|"
                +"appDetectionBlockList : "+appDetectionBlockList;
    }

    /**
     * Expects a JSON object with a type string t and an array v. Each entry holds a unit array u
     * and, unless the type is d, a key k and a policy p; for type d those two become empty
     * strings. Any missing or mistyped field throws JSONException, so the result is null rather
     * than a partial group.
     */
    public final PolicyGroup parseMeasurementPolicy(String omParam) {
        try {
            JSONObject jsonObject = new JSONObject(omParam);
            String type = jsonObject.getString("t");
            JSONArray jsonArray = jsonObject.getJSONArray("v");
            List<PolicyItem> policies = new ArrayList<>();

            for (int i = 0 ; i < jsonArray.length() ; i++) {
                JSONObject jsonPolicy = jsonArray.getJSONObject(i);
                JSONArray jsonUnits = jsonPolicy.getJSONArray("u");
                List<String> units = new ArrayList<>();

                for (int j = 0 ; j < jsonUnits.length() ; j++) {
                    units.add(jsonUnits.getString(j));
                }

                String key = (type.equals("d")) ? "" : jsonPolicy.getString("k");
                String policy = (type.equals("d")) ? "" : jsonPolicy.getString("p");
                PolicyItem policyItem = new PolicyItem(key, policy, units);
                policies.add(policyItem);
            }

            return new PolicyGroup(type, policies);
        } catch (JSONException e) {
            return null;
        }
    }

}
