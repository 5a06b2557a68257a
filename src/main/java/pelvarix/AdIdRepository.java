/*
 * Caches the Google Play advertising ID and its limit-ad-tracking flag in private
 * SharedPreferences, and refreshes them from Play Services when the cached ID is missing or more
 * than a day old. resolveAdId is the entry point. It first checks that AdvertisingIdClient is on
 * the classpath, then either reads the stored ID or calls getAdId. getAdId runs an AdIdUpdater on
 * a new thread and blocks until it finishes. The updater writes the ID, the flag and the check
 * time together, so later hasAdId and isAdIdStale calls see the refreshed values. getCtid lazily
 * creates and stores a random identifier in the same preferences.
 */
package pelvarix;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.UUID;

public class AdIdRepository extends ContextHolder {
    private static final String TAG = "AdIdRepository";
    private static final String SP_GOOGLE_AID = "_vpon_advertisingId";
    private static final String SP_LIMIT_AD_TRACKING = "_vpon_limit_ad_tracking";
    private static final String SP_LAST_CHECK_TIME = "_vpon_last_check_time";
    private static final String SP_KEY_CTID = "_vpon_ctid";
    /**
     * 24 h × 60 min × 60 s × 1000 ms = 86,400,000 ms, so a cached ID is reused for at most one
     * day.
     */
    private static final long DURATION_BETWEEN_CHECK = 86400000L;

    public AdIdRepository(Context context) {
        super();
        this.contextRef = new WeakReference<>(context);
        // contextRef and preferences are inherited fields. The preferences file shares its name
        // with the ID key, and the context passed in is still strongly held here, so get() cannot
        // be null on this line.
        preferences = contextRef.get().getSharedPreferences(SP_GOOGLE_AID, Context.MODE_PRIVATE);
    }

    @Override
    public String getAdId() {
        AdLog.debug(TAG, "updateGoogleAdId invoked!!");
        // The updater runs on a fresh thread with no Looper, so its main-looper check passes and
        // the blocking Play Services query is allowed. The calling thread still waits in join()
        // for the whole query.
        AdIdUpdater adIdUpdater = new AdIdUpdater();
        Thread updateAidThread = new Thread(adIdUpdater);
        updateAidThread.start();
        try {
            updateAidThread.join();
            // This is null whenever the updater bailed out or the query threw; resolveAdId turns
            // that into "".
            return adIdUpdater.getAdId();
        } catch (InterruptedException e) {
            // The interrupt flag is restored so callers further up can still see the interruption.
            Thread.currentThread().interrupt();
            return null;
        }
    }

    @Override
    public boolean isAdIdStale() {
        // With no preferences the ID always counts as stale, which forces a refresh.
        boolean res = true;
        if (preferences != null) {
            // check whether the ad Id has expired (older than a day)
            final long timeMark = preferences.getLong(SP_LAST_CHECK_TIME, 0L);
            AdLog.debug(TAG, "getAdidThread.lastTimeMark : " + timeMark);
            // Far away from last time to see if reach MAX duration or not.
            res = (System.currentTimeMillis() - timeMark) >= DURATION_BETWEEN_CHECK;
        }
        return res;
    }

    @Override
    public boolean hasAdId() {
        // A stored empty string is treated the same as no ID.
        if (preferences != null && !"".equals(preferences.getString(SP_GOOGLE_AID, ""))) {
            AdLog.debug(TAG, "Ad Id Available");
            return true;
        }
        AdLog.debug(TAG, "Ad Id not Available");
        return false;
    }

    @Override
    public String getCtid() {
        String result = preferences.getString(SP_KEY_CTID, null);
        if (result == null) {
            // The value is created only on the first call and is built as "v1_", a random UUID,
            // ".", then the current millis. Later calls return the stored string.
            result = "v1_" + UUID.randomUUID() + "."
                    + System.currentTimeMillis();
            preferences.edit().putString(SP_KEY_CTID, result).apply();
        }

        return result;
    }

    @Override
    public TaggedFlag createInfo() {
        // resolveAdId runs before isLimitAdTracking, so a refresh it triggers has already written
        // the new flag by the time the flag is read.
        return new TaggedFlag(resolveAdId(), isLimitAdTracking());
    }

    public String resolveAdId() {
        try {
            // The reflective lookup lets apps without the Play Services ads library get "" instead
            // of failing when AdvertisingIdClient is first touched.
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
        } catch (ClassNotFoundException e) {
            AdLog.debug(TAG, e.getMessage(), e);
            AdLog.debug(TAG, "google ad id return blank string, AdvertisingIdClient not found");
            return "";
        }
        String adId;
        // The stored ID is used only when it is both non-empty and less than a day old; otherwise
        // a synchronous refresh is made.
        if (hasAdId() && !isAdIdStale()) {
            adId = getAdIdFromPrefs();
        } else {
            adId = getAdId();
        }

        AdLog.debug(TAG, "google ad id : " + (adId == null ? "" : adId));
        return adId != null ? adId : "";
    }

    public final String getAdIdFromPrefs() {
        AdLog.debug(TAG, "getAdIdFromSP invoked!!");
        if (preferences == null) {
            return null;
        }
        return preferences.getString(SP_GOOGLE_AID, "");
    }

    public final boolean isLimitAdTracking() {
        if (preferences != null) {
            // When no value has been stored yet, tracking is reported as limited.
            return preferences.getBoolean(SP_LIMIT_AD_TRACKING, true);
        }
        return true;
    }

    /**
     * This is an inner (non-static) class, so it reads and writes the enclosing repository's
     * preferences and contextRef.
     */
    public class AdIdUpdater implements Runnable {
        private static final String TAG = "UpdateAdIdRunnable";
        /**
         * The field is volatile because it is written on the worker thread and read by the thread
         * that joined it.
         */
        public volatile String adId;

        @Override
        public void run() {
            AdLog.debug(TAG, "updateAdIdThread invoked!!");
            AdLog.debug(TAG, "getAdidThread.sp is null ? " + (preferences == null));
                try {
                    // 1. check Google Play service
                    Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
                } catch (ClassNotFoundException e) {
                    AdLog.debug(TAG, e.getMessage(), e);
                    return;
                }

                // update AdId process
                AdLog.debug(TAG, "getAdidThread:enter update AdInfo process...");
                WeakReference<Context> ref = contextRef;
                if (ref != null && ref.get() != null) {
                    // getAdvertisingIdInfo must not run on the main thread. If it would, nothing
                    // is queried and adId stays null.
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        // MUST in background thread
                        AdvertisingIdClient.Info idInfo;
                        try {
                            idInfo = AdvertisingIdClient.getAdvertisingIdInfo(contextRef
                                    .get());
                            adId = idInfo.getId();
                            AdLog.debug(TAG, ">>>> getAdidThread.adid : " + adId);
                            boolean isLimitTracking = idInfo
                                    .isLimitAdTrackingEnabled();
                            AdLog.debug(TAG, ">>>> getAdidThread.isLimitTracking ? " + isLimitTracking);
                            // The ID, the flag and the timestamp go through one editor so they are
                            // saved together. A null ID leaves the previous cache untouched.
                            if (preferences != null && adId != null) {
                                preferences
                                        .edit()
                                        .putString(SP_GOOGLE_AID,
                                                adId)
                                        .putBoolean(SP_LIMIT_AD_TRACKING, isLimitTracking)
                                        .putLong(
                                                SP_LAST_CHECK_TIME,
                                                System.currentTimeMillis()).apply();

                                AdLog.debug(TAG, "UpdateAdIdRunnable done");
                            } else {
                                AdLog.debug(TAG, "UpdateAdIdRunnable fail");
                                AdLog.debug(TAG, "SP == null :"
                                        + String.valueOf(preferences == null)
                                        + " adId ==" + String.valueOf(adId == null));
                            }
                        } catch (IOException | GooglePlayServicesNotAvailableException
                                | GooglePlayServicesRepairableException | IllegalStateException e) {
                            // The listed failures are thrown by the query before adId is assigned,
                            // so adId stays null and nothing is cached.
                            AdLog.error(TAG, e.toString());
                        }
                    }
                }
        }

        public String getAdId() {
            return adId;
        }
    }
}
