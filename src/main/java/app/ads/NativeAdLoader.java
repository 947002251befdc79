/*
 * Holds one sound-list entry and, for ad slots, requests a Google Mobile Ads unified native ad
 * using the application context. The loaded ad is stored in nativeAd before the caller's callback
 * runs.
 */
package app.ads;

import app.ads2.AdsHelper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.telneno.pet.assistant.base.PetAssistantApplication;

/**
 * An entry of a sound list: a sound row (soundResId, titleResId), or an ad slot (adSlot) that loads
 * and keeps its native ad.
 */
public class NativeAdLoader {
  public boolean adSlot;
  public UnifiedNativeAd nativeAd;
  public int soundResId;
  public int titleResId;

  /**
   * The request uses video that starts unmuted and completes asynchronously, so nativeAd stays
   * null until the loaded listener runs. A failed load never runs the callback, because the
   * AdListener overrides nothing. The callback may be null.
   */
  public void loadNativeAd(final Runnable callback) {
    VideoOptions videoOptions = (new VideoOptions.Builder()).setStartMuted(false).build();
    NativeAdOptions options = (new NativeAdOptions.Builder()).setVideoOptions(videoOptions).build();
    PetAssistantApplication context = PetAssistantApplication.instance;
    new AdLoader.Builder(context, AdsHelper.getEmptyString()).withNativeAdOptions(options).forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
      public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
        NativeAdLoader.this.nativeAd = ad;
        if (callback != null)
          callback.run();
      }
    }).withAdListener(new AdListener() {}).build().loadAd((new AdRequest.Builder()).build());
  }
}
