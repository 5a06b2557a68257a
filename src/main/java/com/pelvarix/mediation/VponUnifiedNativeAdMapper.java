package com.pelvarix.mediation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.pelvarix.ads.PelvarixMediaView;
import com.evrerio.ads.VponMediaView;
import com.evrerio.ads.VponNativeAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

final class VponUnifiedNativeAdMapper extends UnifiedNativeAdMapper {
    static final String KEY_COVER_IMAGE = "_vpon_cover_image";
    static final String KEY_ICON = "_vpon_icon";
    private static final String logTag = "VponNativeAdMapper";
    private final VponNativeAd nativeAd;
    private PelvarixMediaView pelvarixMediaView = null;

    @Override
    public void trackViews(View containerView, Map<String, View> clickableAssetViews, Map<String, View> nonclickableAssetViews) {
        super.trackViews(containerView, clickableAssetViews, nonclickableAssetViews);
        Log.d(logTag, "trackViews invoked!!");
        this.nativeAd.registerViewForInteraction(containerView);
    }

    VponUnifiedNativeAdMapper(Context context, VponNativeAd vponNativeAd, VponNativeAd.NativeAdData nativeAdData, HashMap<String, Drawable> nativeImages) {
        this.nativeAd = vponNativeAd;
        setHeadline(nativeAdData.getTitle());
        setBody(nativeAdData.getBody());
        setCallToAction(nativeAdData.getCallToAction());
        if (nativeAdData.getRating() != null) {
            setStarRating(nativeAdData.getRating().getValue());
        }
        setOverrideClickHandling(true);
        setOverrideImpressionRecording(true);
        VponMediaView mediaView = new VponMediaView(context);
        mediaView.setNativeAd(this.nativeAd, nativeAdData);
        setMediaView(mediaView);
        if (nativeImages != null) {
            VponNativeMappingImage icon = new VponNativeMappingImage(nativeImages.get(KEY_ICON), Uri.parse(nativeAdData.getIcon().getUrl()));
            setIcon(icon);
            VponNativeMappingImage coverImage = new VponNativeMappingImage(nativeImages.get(KEY_COVER_IMAGE), Uri.parse(nativeAdData.getCoverImage().getUrl()));
            ArrayList<NativeAd.Image> imageList = new ArrayList<>();
            imageList.add(icon);
            imageList.add(coverImage);
            setImages(imageList);
        }
    }

    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        if (type != null) {
            return type;
        }
        return "";
    }

    private class VponNativeMappingImage extends NativeAd.Image {
        private Drawable drawable;
        private Uri uri;

        VponNativeMappingImage(Drawable drawable, Uri uri) {
            this.drawable = drawable;
            this.uri = uri;
        }

        @Override
        public Drawable getDrawable() {
            return this.drawable;
        }

        @Override
        public Uri getUri() {
            return this.uri;
        }

        @Override
        public double getScale() {
            return 1.0d;
        }
    }
}
