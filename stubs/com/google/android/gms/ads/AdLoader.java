// Stand-in for Google Mobile Ads (not served here): a load delivers one plain native ad on the
// main thread, as the SDK does with a filled request, or reports no fill (see
// AdRequest.FILL_PROPERTY).
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
    public final Builder builder;

    public AdLoader(Builder builder) {
        this.builder = builder;
    }

    /**
     * Loading ignores the request, the ad unit id and the options, and every filled load gives the
     * same fixed headline, advertiser, body and solid-colour icon, unlike the SDK, which fetches
     * an ad for the unit.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!AdRequest.fills()) {
                    if (builder.adListener != null) {
                        builder.adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                    }
                    return;
                }
                UnifiedNativeAd ad = new UnifiedNativeAd("Stand-in ad", "Ads stand-in",
                        "An ad placeholder: no ad network is linked.", new ColorDrawable(0xFF4A90E2));
                builder.nativeListener.onUnifiedNativeAdLoaded(ad);
                if (builder.adListener != null) {
                    builder.adListener.onAdLoaded();
                }
            }
        });
    }

    public static class Builder {
        public final Context context;
        public final String adUnitId;
        public NativeAdOptions options;
        public UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;
        public AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            this.options = options;
            return this;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            this.nativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
