// Stand-in for Google Mobile Ads (not served here): the frame that binds a native ad to its views.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {
    public MediaView mediaView;
    public UnifiedNativeAd nativeAd;
    public View clickConfirmingView;
    public View callToActionView;

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaView(MediaView mediaView) {
        this.mediaView = mediaView;
    }

    public void setNativeAd(UnifiedNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public void setClickConfirmingView(View view) {
        this.clickConfirmingView = view;
    }

    public void setCallToActionView(View view) {
        this.callToActionView = view;
    }
}
