package com.pelvarix.mediation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationBannerAdapter;
import com.google.android.gms.ads.mediation.MediationBannerListener;
import com.google.android.gms.ads.mediation.MediationInterstitialAdapter;
import com.google.android.gms.ads.mediation.MediationInterstitialListener;
import com.google.android.gms.ads.mediation.NativeMediationAdRequest;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

// Does the Google Mobile Ads SDK's part as host: asks the adapter for each kind of ad and prints what its listeners receive.
@RunWith(RobolectricTestRunner.class)
public class PelvarixAdapterExample {
    static final String PUBID = "8a80854b79a9f2ce0179c09d3b9e6a7f";

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PelvarixAdapter adapter = new PelvarixAdapter();
        adapter.requestBannerAd(activity, new Host("banner"), pubid(PUBID), AdSize.BANNER, REQUEST, null);
        adapter.requestInterstitialAd(activity, new Host("interstitial"), pubid(PUBID), REQUEST, null);
        adapter.requestNativeAd(activity, new Host("native"), PUBID, REQUEST, null);
        idle();
        adapter.requestBannerAd(activity, new Host("banner without pubid"), new Bundle(), AdSize.BANNER, REQUEST, null);
        adapter.requestInterstitialAd(activity, new Host("interstitial without pubid"), new Bundle(), REQUEST, null);
        idle();
        adapter.requestNativeAd(RuntimeEnvironment.getApplication(), new Host("native from a non-Activity context"), PUBID, REQUEST, null);
        adapter.onDestroy();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Bundle pubid(String pubid) {
        Bundle serverParameters = new Bundle();
        serverParameters.putString("pubid", pubid);
        return serverParameters;
    }

    static final NativeMediationAdRequest REQUEST = new NativeMediationAdRequest() {
        public Date getBirthday() { return null; }
        public Set<String> getKeywords() { return null; }
        public Location getLocation() { return null; }
        public int taggedForChildDirectedTreatment() { return -1; }
    };

    // The host's listener for every kind of ad: prints and keeps one line per callback.
    static class Host implements MediationBannerListener, MediationInterstitialListener, CustomEventNativeListener {
        static final List<String> heard = new ArrayList<>();
        final String ad;

        Host(String ad) {
            this.ad = ad;
        }

        void hear(String callback) {
            heard.add(ad + ": " + callback);
            System.out.println(ad + ": " + callback);
        }

        public void onAdLoaded(MediationBannerAdapter a) { hear("onAdLoaded"); }
        public void onAdFailedToLoad(MediationBannerAdapter a, int error) { hear("onAdFailedToLoad " + error); }
        public void onAdOpened(MediationBannerAdapter a) { hear("onAdOpened"); }
        public void onAdClosed(MediationBannerAdapter a) { hear("onAdClosed"); }
        public void onAdLeftApplication(MediationBannerAdapter a) { hear("onAdLeftApplication"); }
        public void onAdLoaded(MediationInterstitialAdapter a) { hear("onAdLoaded"); }
        public void onAdFailedToLoad(MediationInterstitialAdapter a, int error) { hear("onAdFailedToLoad " + error); }
        public void onAdOpened(MediationInterstitialAdapter a) { hear("onAdOpened"); }
        public void onAdClosed(MediationInterstitialAdapter a) { hear("onAdClosed"); }
        public void onAdLeftApplication(MediationInterstitialAdapter a) { hear("onAdLeftApplication"); }
        public void onAdLoaded(UnifiedNativeAdMapper mapper) { hear("onAdLoaded " + mapper.getHeadline()); }
        public void onAdFailedToLoad(int error) { hear("onAdFailedToLoad " + error); }
        public void onAdOpened() { hear("onAdOpened"); }
        public void onAdClosed() { hear("onAdClosed"); }
        public void onAdLeftApplication() { hear("onAdLeftApplication"); }
    }
}
