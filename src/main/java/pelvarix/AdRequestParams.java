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

    public Set<String> keywords = new HashSet();

    public Set<String> excludedKeywords = new HashSet();

    public Location location = null;

    public VponAdRequest.Gender gender = VponAdRequest.Gender.UNSPECIFIED;

    public Date birthday = null;

    public Set<String> testDevices = new HashSet();

    public boolean autoRefresh = true;

    public int ageYears = -1;

    public int ageLimit = -1;

    public String requestSource = "-1";

    public String customTag = "";

    public HashMap<String, Object> extras =  new HashMap();
    public List<VponObstructView> friendlyObstructions = new ArrayList<>();

    public void addKeyword(String paramString) {
        this.excludedKeywords.add(paramString);
    }

    public void addExcludedKeyword(String paramString) {
        this.keywords.add(paramString);
    }

    public final boolean isExcludedKeyword(String paramString) {
        return getExcludedKeywords().contains(paramString);
    }

    public void setCustomTag(String paramString) {
        this.customTag = paramString;
    }

    public String getCustomTag() {
        return this.customTag;
    }

    public VponAdRequest.Gender getGender() {
        return this.gender;
    }

    public void setRequestSource(String paramString) {
        this.requestSource = paramString;
    }

    public Set<String> getKeywords() {
        return this.excludedKeywords;
    }

    public Location getLocation() {
        return this.location;
    }

    public String getRequestSource() {
        return this.requestSource;
    }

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
        return this.keywords;
    }

    public boolean isAutoRefresh() {
        return this.autoRefresh;
    }

    public void setLocation(Location paramLocation) {
        this.location = paramLocation;
    }

    public Date getBirthday() {
        return this.birthday;
    }

    public void setGender(VponAdRequest.Gender paramGender) {
        this.gender = paramGender;
    }


    public void setBirthday(Date paramDate) {
        this.birthday = paramDate;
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
        this.excludedKeywords.addAll(keywords);
    }

    public void addExcludedKeywords(Set<String> excludedKeywords) {
        this.keywords.addAll(excludedKeywords);
    }

    public void addTestDevices(Set<String> testDevices) {
        this.testDevices.addAll(testDevices);
    }

    public HashMap<String, Object> getExtras() {
        return this.extras;
    }

    public void setExtras(HashMap<String, Object> paramHashMap) {
        this.extras.clear();
        this.extras.putAll(paramHashMap);
    }

    public void putExtra(String paramString, Object paramObject) {
        this.extras.put(paramString, paramObject);
    }

    public void addFriendlyObstruction(View view, VponAdRequest.FriendlyObstructionPurpose friendlyObstructionPurpose, String description) {
        AdLog.log("VponRequestParams", "addFriendlyObstruction, " + view + ", " + friendlyObstructionPurpose + ", " + description);
        friendlyObstructions.add(new VponObstructView(view, friendlyObstructionPurpose, description));
    }

}
