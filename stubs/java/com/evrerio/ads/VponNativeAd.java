// Stands in for the Vpon ad SDK's native ad: every request is answered "no fill" through the listener.
package com.evrerio.ads;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;

import java.util.HashMap;

public class VponNativeAd {
    public Context context;
    public String licenseKey;
    public VponAdListener adListener;
    public OnNativeAdLoadedListener nativeAdLoadedListener;

    public VponNativeAd(Context context, String licenseKey) {
        this.context = context;
        this.licenseKey = licenseKey;
    }

    public void setAdListener(VponAdListener adListener) {
        this.adListener = adListener;
    }

    public VponNativeAd withNativeAdLoadedListener(OnNativeAdLoadedListener listener) {
        this.nativeAdLoadedListener = listener;
        return this;
    }

    public void loadAd(VponAdRequest request) {
        if (adListener != null) {
            adListener.onAdFailedToLoad(VponAdRequest.VponErrorCode.NO_FILL.getErrorCode());
        }
    }

    public void registerViewForInteraction(View view) {
    }

    public void destroy() {
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAdData nativeAdData);
    }

    public interface ImageDownloadListener {
        void onDownloadSuccess(HashMap<String, Drawable> images);

        void onDownloadFailed();
    }

    // Downloads no image: reports failure to its listener.
    public static class DownloadImagesTask extends AsyncTask<HashMap<String, String>, Void, HashMap<String, Drawable>> {
        public ImageDownloadListener listener;

        public DownloadImagesTask(ImageDownloadListener listener) {
            this.listener = listener;
        }

        @Override
        protected HashMap<String, Drawable> doInBackground(HashMap<String, String>... urls) {
            return null;
        }

        @Override
        protected void onPostExecute(HashMap<String, Drawable> images) {
            listener.onDownloadFailed();
        }
    }

    public static class NativeAdData {
        public String title;
        public String body;
        public String callToAction;
        public String socialContent;
        public Image icon;
        public Image coverImage;
        public Rating rating;

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getCallToAction() {
            return callToAction;
        }

        public String getSocialContent() {
            return socialContent;
        }

        public Image getIcon() {
            return icon;
        }

        public Image getCoverImage() {
            return coverImage;
        }

        public Rating getRating() {
            return rating;
        }

        public static class Image {
            public String url;
            public int width;
            public int height;

            public String getUrl() {
                return url;
            }

            public int getWidth() {
                return width;
            }

            public int getHeight() {
                return height;
            }
        }

        public static class Rating {
            public double value;
            public double scale;

            public double getValue() {
                return value;
            }

            public double getScale() {
                return scale;
            }
        }
    }
}
