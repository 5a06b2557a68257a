package com.pelvarix.mediation;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.MediationBannerAdapter;
import com.google.android.gms.ads.mediation.MediationBannerListener;
import com.google.android.gms.ads.mediation.MediationInterstitialAdapter;
import com.google.android.gms.ads.mediation.MediationInterstitialListener;
import com.google.android.gms.ads.mediation.NativeMediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventNative;
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener;
import com.evrerio.ads.VponAdListener;
import com.evrerio.ads.VponAdRequest;
import com.evrerio.ads.VponAdSize;
import com.evrerio.ads.VponBanner;
import com.evrerio.ads.VponInterstitialAd;
import com.evrerio.ads.VponNativeAd;
import com.evrerio.pojo.VponObstructView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class PelvarixAdapter implements MediationBannerAdapter, MediationInterstitialAdapter, CustomEventNative {
    public static final String AD_CONTENT_DATA = "contentData";
    public static final String AD_CONTENT_URL = "contentURL";
    private static final String ADAPTER_VERSION = "v5.1.12";
    private static final String AD_UNIT_KEY = "pubid";
    private static final String logTag = new StringBuilder("PELVARIX_ADAPTER").append("(").append(ADAPTER_VERSION).append(")").toString();
    private VponBanner vponBanner = null;
    private VponInterstitialAd interstitialAd = null;
    private VponNativeAd vponNativeAd = null;
    private static VponObstruction vponObstruction = new VponObstruction();
    public static final AdSize admobBannerSize = new AdSize(320, 50);

    public static VponObstruction getVponObstruction() {
        return vponObstruction;
    }

    private VponAdSize getVponAdSizeByAdSize(AdSize tempSize) {
        if (tempSize.equals(AdSize.BANNER) || tempSize.equals(admobBannerSize)) {
            return VponAdSize.BANNER;
        }
        if (tempSize.equals(AdSize.SMART_BANNER)) {
            return VponAdSize.SMART_BANNER;
        }
        if (tempSize.equals(AdSize.FULL_BANNER)) {
            return VponAdSize.IAB_BANNER;
        }
        if (tempSize.equals(AdSize.MEDIUM_RECTANGLE)) {
            return VponAdSize.IAB_MRECT;
        }
        if (tempSize.equals(AdSize.LEADERBOARD)) {
            return VponAdSize.IAB_LEADERBOARD;
        }
        if (tempSize.equals(AdSize.LARGE_BANNER)) {
            return VponAdSize.LARGE_BANNER;
        }
        return VponAdSize.SMART_BANNER;
    }

    private void checkVersionValidation() {
        String[] mediation = "5.1.12".split("\\.");
        int first = Integer.parseInt(mediation[0]);
        int second = Integer.parseInt(mediation[1]);
        int third = Integer.parseInt(mediation[2]);
        if (first <= 4 && second <= 9 && third <= 9) {
            throw new IllegalArgumentException(new StringBuilder("Current mediation adapter").append("(").append(ADAPTER_VERSION).append(")").append(" only support to v5.0.0 and above").toString());
        }
    }

    private VponAdRequest getVponAdRequestByMediationAdRequest(MediationAdRequest madmobAdRequest, Context context, Bundle customEventExtras, String licenseKey) {
        checkVersionValidation();
        VponAdRequest.Builder builder = new VponAdRequest.Builder();
        if (madmobAdRequest.getBirthday() != null) {
            builder.setBirthday(madmobAdRequest.getBirthday());
        }
        if (madmobAdRequest.getKeywords() != null) {
            builder.addKeywords(madmobAdRequest.getKeywords());
        }
        if (madmobAdRequest.getLocation() != null) {
            builder.setLocation(madmobAdRequest.getLocation());
        }
        builder.tagForChildDirectedTreatment(madmobAdRequest.taggedForChildDirectedTreatment());
        if (customEventExtras != null && (customEventExtras.get(AD_CONTENT_URL) instanceof String)) {
            builder.setContentUrl((String) customEventExtras.get(AD_CONTENT_URL));
        }
        if (customEventExtras != null && (customEventExtras.get(AD_CONTENT_DATA) instanceof HashMap)) {
            builder.setContentData((HashMap) customEventExtras.get(AD_CONTENT_DATA));
        }
        List<VponObstructView> list = vponObstruction.getViewsByLicenseKey(licenseKey);
        if (list != null) {
            for (VponObstructView obsView : list) {
                builder.addFriendlyObstruction(obsView.getObstructView(), obsView.getPurpose(), obsView.getDescription());
            }
        }
        builder.setAutoRefresh(false);
        return builder.build();
    }

    @Override
    public void onDestroy() {
        Log.d(logTag, "call onDestroy()");
        if (this.vponBanner != null) {
            this.vponBanner.destroy();
            this.vponBanner = null;
        }
        if (this.interstitialAd != null) {
            this.interstitialAd.destroy();
            this.interstitialAd = null;
        }
        if (this.vponNativeAd != null) {
            this.vponNativeAd.destroy();
            this.vponNativeAd = null;
        }
    }

    @Override
    public void onPause() {
        Log.d(logTag, "call onPause()");
        if (this.vponBanner != null) {
            this.vponBanner.pause();
        }
        if (this.interstitialAd != null) {
            this.interstitialAd.pause();
        }
    }

    @Override
    public void onResume() {
        Log.d(logTag, "call onResume()");
        if (this.vponBanner != null) {
            this.vponBanner.resume();
        }
        if (this.interstitialAd != null) {
            this.interstitialAd.resume();
        }
    }

    @Override
    public void requestInterstitialAd(Context context, final MediationInterstitialListener listener, Bundle serverParameters, MediationAdRequest mediationAdRequest, Bundle customEventExtras) {
        Log.d(logTag, "enter requestInterstitialAd");
        WeakReference<Context> weakContext = new WeakReference<>(context);
        final Handler mainHandler = new Handler(context.getMainLooper());
        if (!serverParameters.containsKey(AD_UNIT_KEY)) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdFailedToLoad(PelvarixAdapter.this, 1);
                }
            });
            return;
        }
        String licenseKey = serverParameters.getString(AD_UNIT_KEY);
        VponAdRequest vponAdRequest = getVponAdRequestByMediationAdRequest(mediationAdRequest, weakContext.get(), customEventExtras, licenseKey);
        this.interstitialAd = new VponInterstitialAd(weakContext.get(), licenseKey);
        this.interstitialAd.setAdListener(new VponAdListener() {
            @Override
            public void onAdFailedToLoad(final int errorCode) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdFailedToLoad(PelvarixAdapter.this, PelvarixAdapter.this.mapVponErrorCodeToAdMopErrorCode(errorCode));
                    }
                });
            }

            @Override
            public void onAdLoaded() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdLoaded(PelvarixAdapter.this);
                    }
                });
            }

            @Override
            public void onAdOpened() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdOpened(PelvarixAdapter.this);
                    }
                });
            }

            @Override
            public void onAdClosed() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdClosed(PelvarixAdapter.this);
                    }
                });
            }

            @Override
            public void onAdLeftApplication() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdLeftApplication(PelvarixAdapter.this);
                    }
                });
            }
        });
        this.interstitialAd.loadAd(vponAdRequest);
    }

    @Override
    public void showInterstitial() {
        if (this.interstitialAd == null || !this.interstitialAd.isReady()) {
            if (this.interstitialAd == null) {
                Log.e(logTag, "interstitialAd == null");
            }
            if (this.interstitialAd != null && !this.interstitialAd.isReady()) {
                Log.e(logTag, "interstitialAd is not ready, Interstitial ad only be show one time.");
                return;
            }
            return;
        }
        this.interstitialAd.show();
    }

    @Override
    public View getBannerView() {
        if (this.vponBanner == null) {
            Log.e(logTag, "call getBannerView(), but vponBanner == null");
        }
        return this.vponBanner;
    }

    @Override
    public void requestBannerAd(Context context, final MediationBannerListener listener, Bundle serverParameters, AdSize tempSize, MediationAdRequest madmobAdRequest, Bundle customEventExtras) {
        Log.d(logTag, "enter requestBannerAd");
        WeakReference<Context> weakContext = new WeakReference<>(context);
        final Handler mainHandler = new Handler(context.getMainLooper());
        if (!serverParameters.containsKey(AD_UNIT_KEY)) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdFailedToLoad(PelvarixAdapter.this, 1);
                }
            });
            return;
        }
        String licenseKey = serverParameters.getString(AD_UNIT_KEY);
        VponAdSize adSize = getVponAdSizeByAdSize(tempSize);
        VponAdRequest vponAdRequest = getVponAdRequestByMediationAdRequest(madmobAdRequest, weakContext.get(), customEventExtras, licenseKey);
        this.vponBanner = new VponBanner(weakContext.get(), licenseKey, adSize);
        this.vponBanner.setAdListener(new VponAdListener() {
            @Override
            public void onAdFailedToLoad(final int errorCode) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdFailedToLoad(PelvarixAdapter.this, PelvarixAdapter.this.mapVponErrorCodeToAdMopErrorCode(errorCode));
                    }
                });
            }

            @Override
            public void onAdLoaded() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdLoaded(PelvarixAdapter.this);
                    }
                });
            }

            @Override
            public void onAdOpened() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdOpened(PelvarixAdapter.this);
                    }
                });
            }

            @Override
            public void onAdClosed() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdClosed(PelvarixAdapter.this);
                    }
                });
            }

            @Override
            public void onAdLeftApplication() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdLeftApplication(PelvarixAdapter.this);
                    }
                });
            }
        });
        this.vponBanner.loadAd(vponAdRequest);
    }

    private int mapVponErrorCodeToAdMopErrorCode(int vponErrorCode) {
        if (vponErrorCode == VponAdRequest.VponErrorCode.NO_FILL.getErrorCode()) {
            return 3;
        }
        if (vponErrorCode == VponAdRequest.VponErrorCode.NETWORK_ERROR.getErrorCode()) {
            return 2;
        }
        if (vponErrorCode == VponAdRequest.VponErrorCode.INTERNAL_ERROR.getErrorCode()) {
            return 0;
        }
        if (vponErrorCode == VponAdRequest.VponErrorCode.INVALID_REQUEST.getErrorCode()) {
            return 1;
        }
        return 0;
    }

    @Override
    public void requestNativeAd(Context context, final CustomEventNativeListener customEventNativeListener, String serverParameter, NativeMediationAdRequest nativeMediationAdRequest, Bundle customEventExtras) {
        Log.d(logTag, "enter requestNativeAd");
        final WeakReference<Context> weakContext = new WeakReference<>(context);
        final Handler mainHandler = new Handler(context.getMainLooper());
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            this.vponNativeAd = new VponNativeAd(context, serverParameter);
            this.vponNativeAd.setAdListener(new VponAdListener() {
                @Override
                public void onAdFailedToLoad(final int errorCode) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            customEventNativeListener.onAdFailedToLoad(PelvarixAdapter.this.mapVponErrorCodeToAdMopErrorCode(errorCode));
                        }
                    });
                }

                @Override
                public void onAdOpened() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            customEventNativeListener.onAdOpened();
                        }
                    });
                }

                @Override
                public void onAdClosed() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            customEventNativeListener.onAdClosed();
                        }
                    });
                }

                @Override
                public void onAdLeftApplication() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            customEventNativeListener.onAdLeftApplication();
                        }
                    });
                }
            });
            this.vponNativeAd.withNativeAdLoadedListener(new VponNativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(final VponNativeAd.NativeAdData nativeAdData) {
                    HashMap<String, String> imageUrls = new HashMap<>();
                    imageUrls.put(VponUnifiedNativeAdMapper.KEY_COVER_IMAGE, nativeAdData.getCoverImage().getUrl());
                    imageUrls.put(VponUnifiedNativeAdMapper.KEY_ICON, nativeAdData.getIcon().getUrl());
                    new VponNativeAd.DownloadImagesTask(new VponNativeAd.ImageDownloadListener() {
                        @Override
                        public void onDownloadSuccess(final HashMap<String, Drawable> nativeImages) {
                            Log.d(PelvarixAdapter.logTag, "Image onDownloadSuccess");
                            if (!activity.isFinishing()) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        customEventNativeListener.onAdLoaded(new VponUnifiedNativeAdMapper(weakContext.get(), PelvarixAdapter.this.vponNativeAd, nativeAdData, nativeImages));
                                    }
                                });
                            }
                        }

                        @Override
                        public void onDownloadFailed() {
                            Log.d(PelvarixAdapter.logTag, "Image onDownloadFailed");
                            if (!activity.isFinishing()) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        customEventNativeListener.onAdFailedToLoad(2);
                                    }
                                });
                            }
                        }
                    }).execute(new HashMap[]{imageUrls});
                }
            });
            this.vponNativeAd.loadAd(getVponAdRequestByMediationAdRequest(nativeMediationAdRequest, context, customEventExtras, serverParameter));
            return;
        }
        Log.e(logTag, "context instanceof Activity is false");
        customEventNativeListener.onAdFailedToLoad(1);
    }
}
