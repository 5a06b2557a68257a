package com.pelvarix.mediation;

import static com.pelvarix.mediation.PelvarixAdapterExample.PUBID;
import static com.pelvarix.mediation.PelvarixAdapterExample.REQUEST;
import static com.pelvarix.mediation.PelvarixAdapterExample.idle;
import static com.pelvarix.mediation.PelvarixAdapterExample.pubid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import com.evrerio.ads.VponAdRequest;
import com.evrerio.ads.VponAdSize;
import com.evrerio.ads.VponBanner;
import com.evrerio.pojo.VponObstructView;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.pelvarix.mediation.PelvarixAdapterExample.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PelvarixAdapterTest {
    Activity activity;
    PelvarixAdapter adapter = new PelvarixAdapter();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Host.heard.clear();
    }

    @Test
    public void requestsBanner() {
        adapter.requestBannerAd(activity, new Host("banner"), pubid(PUBID), AdSize.BANNER, REQUEST, null);
        idle();
        VponBanner banner = (VponBanner) adapter.getBannerView();
        assertEquals(PUBID, banner.getLicenseKey());
        assertEquals(VponAdSize.BANNER, banner.getAdSize());
        assertEquals(Arrays.asList("banner: onAdFailedToLoad 3"), Host.heard);
    }

    @Test
    public void requestsInterstitialAndShowsNoneWithoutFill() {
        adapter.showInterstitial();
        adapter.requestInterstitialAd(activity, new Host("interstitial"), pubid(PUBID), REQUEST, null);
        idle();
        adapter.showInterstitial();
        idle();
        assertEquals(Arrays.asList("interstitial: onAdFailedToLoad 3"), Host.heard);
    }

    @Test
    public void requestsNativeAd() {
        adapter.requestNativeAd(activity, new Host("native"), PUBID, REQUEST, null);
        idle();
        assertEquals(Arrays.asList("native: onAdFailedToLoad 3"), Host.heard);
    }

    @Test
    public void pausesResumesAndDestroys() {
        adapter.requestBannerAd(activity, new Host("banner"), pubid(PUBID), AdSize.BANNER, REQUEST, null);
        adapter.requestInterstitialAd(activity, new Host("interstitial"), pubid(PUBID), REQUEST, null);
        idle();
        VponBanner banner = (VponBanner) adapter.getBannerView();
        adapter.onPause();
        assertTrue(banner.paused);
        adapter.onResume();
        assertFalse(banner.paused);
        adapter.onDestroy();
        assertTrue(banner.destroyed);
        assertNull(adapter.getBannerView());
        adapter.onPause();
        adapter.onResume();
        adapter.showInterstitial();
    }

    // Requests without pubid, and a native request from a context that is not an Activity, are invalid (1).
    @Test
    public void answersInvalidRequests() {
        adapter.requestBannerAd(activity, new Host("banner"), new Bundle(), AdSize.BANNER, REQUEST, null);
        adapter.requestInterstitialAd(activity, new Host("interstitial"), new Bundle(), REQUEST, null);
        adapter.requestNativeAd(RuntimeEnvironment.getApplication(), new Host("native"), PUBID, REQUEST, null);
        idle();
        assertNull(adapter.getBannerView());
        Collections.sort(Host.heard);
        assertEquals(Arrays.asList("banner: onAdFailedToLoad 1", "interstitial: onAdFailedToLoad 1", "native: onAdFailedToLoad 1"), Host.heard);
    }

    @Test
    public void mapsBannerSizes() {
        AdSize[] asked = {AdSize.BANNER, AdSize.SMART_BANNER, AdSize.FULL_BANNER, AdSize.MEDIUM_RECTANGLE, AdSize.LEADERBOARD, AdSize.LARGE_BANNER, new AdSize(250, 250)};
        VponAdSize[] made = {VponAdSize.BANNER, VponAdSize.SMART_BANNER, VponAdSize.IAB_BANNER, VponAdSize.IAB_MRECT, VponAdSize.IAB_LEADERBOARD, VponAdSize.LARGE_BANNER, VponAdSize.SMART_BANNER};
        for (int i = 0; i < asked.length; i++) {
            adapter.requestBannerAd(activity, new Host("banner"), pubid(PUBID), asked[i], REQUEST, null);
            assertEquals(asked[i].toString(), made[i], ((VponBanner) adapter.getBannerView()).getAdSize());
        }
    }

    // The host's targeting, content extras and the friendly obstructions registered for the pubid go into the Vpon request.
    @Test
    public void passesRequestOn() {
        final Location location = new Location("gps");
        MediationAdRequest request = new MediationAdRequest() {
            public Date getBirthday() { return new Date(0); }
            public Set<String> getKeywords() { return Collections.singleton("travel"); }
            public Location getLocation() { return location; }
            public int taggedForChildDirectedTreatment() { return 1; }
        };
        Bundle extras = new Bundle();
        extras.putString(PelvarixAdapter.AD_CONTENT_URL, "https://example.com/trip");
        HashMap<String, Object> data = new HashMap<>();
        data.put("area", "Kyoto");
        extras.putSerializable(PelvarixAdapter.AD_CONTENT_DATA, data);
        View close = new View(activity);
        PelvarixAdapter.getVponObstruction().viewsByLicenseKey.put("obstructed", Arrays.asList(new VponObstructView(close, VponAdRequest.FriendlyObstructionPurpose.CLOSE_AD, "close")));
        adapter.requestBannerAd(activity, new Host("banner"), pubid("obstructed"), AdSize.BANNER, request, extras);
        VponAdRequest sent = ((VponBanner) adapter.getBannerView()).request;
        assertEquals(new Date(0), sent.birthday);
        assertEquals(Collections.singleton("travel"), sent.keywords);
        assertSame(location, sent.location);
        assertEquals(1, sent.childDirectedTreatment);
        assertEquals("https://example.com/trip", sent.contentUrl);
        assertEquals("Kyoto", sent.contentData.get("area"));
        assertSame(close, sent.friendlyObstructions.get(0).getObstructView());
        assertFalse(sent.autoRefresh);
    }
}
