// Stands in for the Pelvarix ad SDK's public native ad: holds the values it is given.
package com.pelvarix.ads;

public class PelvarixNativeAd implements PelvarixAd {
    public String body;
    public String socialContent;
    public String title;
    public String callToAction;
    public String coverImageUrl;
    public int coverImageWidth;
    public int coverImageHeight;
    public String iconUrl;
    public int iconWidth;
    public int iconHeight;
    public double ratingScale;
    public double ratingValue;

    public void setBody(String body) {
        this.body = body;
    }

    public void setSocialContent(String socialContent) {
        this.socialContent = socialContent;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public void setCoverImage(String url, int width, int height) {
        this.coverImageUrl = url;
        this.coverImageWidth = width;
        this.coverImageHeight = height;
    }

    public void setIcon(String url, int width, int height) {
        this.iconUrl = url;
        this.iconWidth = width;
        this.iconHeight = height;
    }

    public void setRating(double scale, double value) {
        this.ratingScale = scale;
        this.ratingValue = value;
    }
}
