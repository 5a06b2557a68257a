package com.pelvarix.ads;

import com.evrerio.ads.VponAdListener;
import com.evrerio.ads.VponAdRequest;
import com.evrerio.ads.VponAdSize;
import com.evrerio.ads.VponNativeAd;

import pelvarix.AdRequestParams;

public class WrapperUtil {
    public static VponAdRequest toVponAdRequest(PelvarixAdRequest newRequest) {
        if (newRequest != null) {
            VponAdRequest.Builder builder = new VponAdRequest.Builder();
            builder.setBirthday(newRequest.getBirthday());
            VponAdRequest.Gender gender = VponAdRequest.Gender.UNKNOWN;
            switch (newRequest.getGender()) {
                case FEMALE:
                    gender = VponAdRequest.Gender.FEMALE;
                    break;
                case MALE:
                    gender = VponAdRequest.Gender.MALE;
                    break;
            }
            builder.setGender(gender);
            builder.setLocation(newRequest.getLocation());
            builder.setAutoRefresh(newRequest.isAutoRefresh());
            builder.addTestDevices(newRequest.getTestDevices());
            builder.addKeywords(newRequest.getKeywords());
            return builder.build();
        }
        return null;
    }

    public static AdRequestParams toLegacyAdRequest(PelvarixAdRequest newRequest) {
        AdRequestParams adRequest = new AdRequestParams();
        adRequest.setBirthday(newRequest.getBirthday());
        VponAdRequest.Gender gender = VponAdRequest.Gender.UNSPECIFIED;
        switch (newRequest.getGender()) {
            case FEMALE:
                gender = VponAdRequest.Gender.FEMALE;
                break;
            case MALE:
                gender = VponAdRequest.Gender.MALE;
                break;
        }
        adRequest.setGender(gender);
        adRequest.setLocation(newRequest.getLocation());
        adRequest.setAutoRefresh(newRequest.isAutoRefresh());
        adRequest.addTestDevices(newRequest.getTestDevices());
        adRequest.addKeywords(newRequest.getKeywords());
        return adRequest;
    }

    public static VponAdSize convertAdSize(PelvarixAdSize size) {
        if (size.equals(PelvarixAdSize.BANNER)) {
            return VponAdSize.BANNER;
        }
        if (size.equals(PelvarixAdSize.SMART_BANNER)) {
            return VponAdSize.SMART_BANNER;
        }
        if (size.equals(PelvarixAdSize.IAB_BANNER)) {
            return VponAdSize.IAB_BANNER;
        }
        if (size.equals(PelvarixAdSize.IAB_MRECT)) {
            return VponAdSize.IAB_MRECT;
        }
        if (size.equals(PelvarixAdSize.IAB_LEADERBOARD)) {
            return VponAdSize.IAB_LEADERBOARD;
        }
        return null;
    }

    public static VponNativeAd.OnNativeAdLoadedListener wrapNativeAdListener(final PelvarixNativeAd nativeAd, final PelvarixAdListener listener) {
        if (nativeAd == null || listener == null) {
            return null;
        } else {
            return new VponNativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(VponNativeAd.NativeAdData adData) {
                    nativeAd.setBody(adData.getBody());
                    nativeAd.setSocialContent(adData.getSocialContent());
                    nativeAd.setTitle(adData.getTitle());
                    nativeAd.setCallToAction(adData.getCallToAction());
                    VponNativeAd.NativeAdData.Image coverImage = adData.getCoverImage();
                    nativeAd.setCoverImage(coverImage.getUrl(), coverImage.getWidth(), coverImage.getHeight());
                    VponNativeAd.NativeAdData.Image icon = adData.getIcon();
                    nativeAd.setIcon(icon.getUrl(), icon.getWidth(), icon.getHeight());
                    VponNativeAd.NativeAdData.Rating rating = adData.getRating();
                    nativeAd.setRating(rating.getScale(), rating.getValue());
                    listener.onPelvarixReceiveAd(nativeAd);
                }
            };
        }
    }

    public static VponAdListener wrapAdListener(final PelvarixAd pelvarixAd, final PelvarixAdListener listener) {
        if (listener == null) {
            return null;
        } else {
            return new VponAdListener() {
                @Override
                public void onAdClosed() {
                    listener.onPelvarixDismissScreen(pelvarixAd);
                }

                @Override
                public void onAdFailedToLoad(int vponErrorCode) {
                    PelvarixAdRequest.PelvarixErrorCode errorCode = PelvarixAdRequest.PelvarixErrorCode.NO_FILL;
                    if (vponErrorCode == VponAdRequest.VponErrorCode.INTERNAL_ERROR.getErrorCode()) {
                        errorCode = PelvarixAdRequest.PelvarixErrorCode.INTERNAL_ERROR;
                    } else if (vponErrorCode == VponAdRequest.VponErrorCode.INVALID_REQUEST.getErrorCode()) {
                        errorCode = PelvarixAdRequest.PelvarixErrorCode.INVALID_REQUEST;
                    } else if (vponErrorCode == VponAdRequest.VponErrorCode.NETWORK_ERROR.getErrorCode()) {
                        errorCode = PelvarixAdRequest.PelvarixErrorCode.NETWORK_ERROR;
                    } else if (vponErrorCode == VponAdRequest.VponErrorCode.EXCEED_ENDURANCE.getErrorCode()) {
                        errorCode = PelvarixAdRequest.PelvarixErrorCode.EXCEED_ENDURANCE;
                    }
                    listener.onPelvarixFailedToReceiveAd(pelvarixAd, errorCode);
                }

                @Override
                public void onAdLeftApplication() {
                    listener.onPelvarixLeaveApplication(pelvarixAd);
                }

                @Override
                public void onAdLoaded() {
                    if (!(pelvarixAd instanceof PelvarixNativeAd)) {
                        listener.onPelvarixReceiveAd(pelvarixAd);
                    }
                }

                @Override
                public void onAdOpened() {
                    listener.onPelvarixPresentScreen(pelvarixAd);
                }
            };
        }
    }
}
