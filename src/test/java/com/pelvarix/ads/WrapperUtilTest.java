package com.pelvarix.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evrerio.ads.VponAdRequest;
import com.evrerio.ads.VponAdSize;

import org.junit.Test;

import java.util.Collections;
import java.util.Date;

import pelvarix.AdRequestParams;

public class WrapperUtilTest {

    @Test
    public void convertsRequest() {
        PelvarixAdRequest request = new PelvarixAdRequest();
        request.birthday = new Date(0);
        request.autoRefresh = false;
        request.keywords.add("travel");
        request.testDevices.add("emulator");
        VponAdRequest vpon = WrapperUtil.toVponAdRequest(request);
        assertEquals(new Date(0), vpon.birthday);
        assertFalse(vpon.autoRefresh);
        assertEquals(Collections.singleton("travel"), vpon.keywords);
        assertEquals(Collections.singleton("emulator"), vpon.testDevices);
        AdRequestParams legacy = WrapperUtil.toLegacyAdRequest(request);
        assertEquals(new Date(0), legacy.getBirthday());
        assertEquals(Collections.singleton("travel"), legacy.getKeywords());
        assertEquals(Collections.singleton("emulator"), legacy.testDevices);
        assertTrue(legacy.getExcludedKeywords().isEmpty());
        assertFalse(legacy.isAutoRefresh());
        assertNull(WrapperUtil.toVponAdRequest(null));
    }

    @Test
    public void mapsGender() {
        PelvarixAdRequest request = new PelvarixAdRequest();
        assertEquals(VponAdRequest.Gender.UNKNOWN, WrapperUtil.toVponAdRequest(request).gender);
        assertEquals(VponAdRequest.Gender.UNSPECIFIED, WrapperUtil.toLegacyAdRequest(request).getGender());
        request.gender = PelvarixAdRequest.Gender.FEMALE;
        assertEquals(VponAdRequest.Gender.FEMALE, WrapperUtil.toVponAdRequest(request).gender);
        assertEquals(VponAdRequest.Gender.FEMALE, WrapperUtil.toLegacyAdRequest(request).getGender());
        request.gender = PelvarixAdRequest.Gender.MALE;
        assertEquals(VponAdRequest.Gender.MALE, WrapperUtil.toVponAdRequest(request).gender);
        assertEquals(VponAdRequest.Gender.MALE, WrapperUtil.toLegacyAdRequest(request).getGender());
    }

    @Test
    public void convertsAdSize() {
        assertEquals(VponAdSize.BANNER, WrapperUtil.convertAdSize(PelvarixAdSize.BANNER));
        assertEquals(VponAdSize.SMART_BANNER, WrapperUtil.convertAdSize(PelvarixAdSize.SMART_BANNER));
        assertEquals(VponAdSize.IAB_BANNER, WrapperUtil.convertAdSize(PelvarixAdSize.IAB_BANNER));
        assertEquals(VponAdSize.IAB_MRECT, WrapperUtil.convertAdSize(PelvarixAdSize.IAB_MRECT));
        assertEquals(VponAdSize.IAB_LEADERBOARD, WrapperUtil.convertAdSize(PelvarixAdSize.IAB_LEADERBOARD));
        assertNull(WrapperUtil.convertAdSize(new PelvarixAdSize(160, 600)));
    }
}
