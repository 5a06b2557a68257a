/*
 * Collects the targeting and configuration values for an ad request: keywords, excluded keywords,
 * location, gender, birthday, age values, test devices, auto refresh, request source, custom tag,
 * free-form extras and friendly obstruction views. Callers fill it through setters and add
 * methods. The getters hand back the same live sets, map and list, so changes made through a
 * returned collection show up here.
 */
package pelvarix;

import android.location.Location;
import android.view.View;

import com.evrerio.ads.VponAdRequest;
import com.evrerio.pojo.VponObstructView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class AdRequestParams {

    /**
     * Sets keep one entry per distinct string, so adding the same keyword or test device twice
     * stores it once.
     */
    public Set<String> excludedKeywords = new HashSet();

    public Set<String> keywords = new HashSet();

    public Location location = null;

    public VponAdRequest.Gender gender = VponAdRequest.Gender.UNSPECIFIED;

    public Date birthday = null;

    public Set<String> testDevices = new HashSet();

    public boolean autoRefresh = true;

    /**
     * Both start at -1 until set, and the setters store any value without checking it.
     */
    public int ageYears = -1;

    public int ageLimit = -1;

    public String requestSource = "-1";

    public String customTag = "";

    public HashMap<String, Object> extras =  new HashMap();
    public List<VponObstructView> friendlyObstructions = new ArrayList<>();

    public void addKeyword(String keyword) {
        this.keywords.add(keyword);
    }

    public void addExcludedKeyword(String keyword) {
        this.excludedKeywords.add(keyword);
    }

    /**
     * Looks the keyword up in the excluded set through its getter. Matching is exact and
     * case-sensitive, as String equality is.
     */
    public final boolean isExcludedKeyword(String keyword) {
        return getExcludedKeywords().contains(keyword);
    }

    public void setCustomTag(String customTag) {
        this.customTag = customTag;
    }

    public String getCustomTag() {
        return this.customTag;
    }

    public VponAdRequest.Gender getGender() {
        return this.gender;
    }

    public void setRequestSource(String requestSource) {
        this.requestSource = requestSource;
    }

    public Set<String> getKeywords() {
        return this.keywords;
    }

    public Location getLocation() {
        return this.location;
    }

    public String getRequestSource() {
        return this.requestSource;
    }

    /**
     * Returns 0 whatever else has been set.
     */
    @Deprecated
    public int getLegacyValue() {
        return 0;
    }

    public List<VponObstructView> getFriendlyObstructions() {
        return friendlyObstructions;
    }

    public int getAgeYears() {
        return this.ageYears;
    }

    public int getAgeLimit() {
        return this.ageLimit;
    }

    public Set<String> getExcludedKeywords() {
        return this.excludedKeywords;
    }

    public boolean isAutoRefresh() {
        return this.autoRefresh;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Date getBirthday() {
        return this.birthday;
    }

    public void setGender(VponAdRequest.Gender gender) {
        this.gender = gender;
    }


    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public void setAgeYears(int ageYears) {
        this.ageYears = ageYears;
    }

    public void setAgeLimit(int ageLimit) {
        this.ageLimit = ageLimit;
    }

    public void addKeywords(Set<String> keywords) {
        this.keywords.addAll(keywords);
    }

    public void addExcludedKeywords(Set<String> excludedKeywords) {
        this.excludedKeywords.addAll(excludedKeywords);
    }

    public void addTestDevices(Set<String> testDevices) {
        this.testDevices.addAll(testDevices);
    }

    public HashMap<String, Object> getExtras() {
        return this.extras;
    }

    /**
     * Clears the current extras and copies every entry of the given map in. Later changes to the
     * argument map therefore do not reach this object, while the stored map object itself is kept.
     */
    public void setExtras(HashMap<String, Object> extras) {
        this.extras.clear();
        this.extras.putAll(extras);
    }

    /**
     * Overwrites the value of an existing key. HashMap also accepts a null key or a null value.
     */
    public void putExtra(String key, Object value) {
        this.extras.put(key, value);
    }

    /**
     * Logs the arguments and appends a new obstruction entry. The same view can be added more than
     * once, and nothing here removes entries.
     */
    public void addFriendlyObstruction(View view, VponAdRequest.FriendlyObstructionPurpose friendlyObstructionPurpose, String description) {
        AdLog.log("VponRequestParams", "addFriendlyObstruction, " + view + ", " + friendlyObstructionPurpose + ", " + description);
        friendlyObstructions.add(new VponObstructView(view, friendlyObstructionPurpose, description));
    }

}
