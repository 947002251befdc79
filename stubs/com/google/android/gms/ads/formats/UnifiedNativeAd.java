// Stand-in for Google Mobile Ads (not served here): a native ad's assets, only those this app reads.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.MediaContent;

public class UnifiedNativeAd {
    public final String headline;
    public final String advertiser;
    public final String body;
    public final Image icon;
    /**
     * Every ad here holds an empty MediaContent with nothing to play, while the SDK's gives the
     * ad's actual media.
     */
    public final MediaContent mediaContent = new MediaContent();

    public UnifiedNativeAd(String headline, String advertiser, String body, Drawable icon) {
        this.headline = headline;
        this.advertiser = advertiser;
        this.body = body;
        this.icon = icon == null ? null : new Image(icon);
    }

    public String getHeadline() {
        return headline;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public String getBody() {
        return body;
    }

    public Image getIcon() {
        return icon;
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    public static class Image {
        public final Drawable drawable;

        public Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
