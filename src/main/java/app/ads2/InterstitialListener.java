/*
 * Reacts to AdManager's interstitial events. A load shows a pending ad, and failures retry and
 * then fall back to the Unity video placement. A close reports success and loads the next
 * interstitial.
 */
package app.ads2;

import android.os.Handler;
import android.os.Looper;

import app.core.ActivityStack;

import com.google.android.gms.ads.AdListener;
import com.unity3d.ads.UnityAds;

public class InterstitialListener extends AdListener {

    public final AdManager manager;

    public InterstitialListener(AdManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAdLoaded() {
        manager.failCount = 0;
        if (manager.waitingToShow) {
            // showAd creates progressDialog whenever it sets waitingToShow.
            manager.progressDialog.dismiss();
            manager.waitingToShow = false;
            long now = System.currentTimeMillis();
            long spent = now - manager.requestTime;
            // For example, with delayMillis 3000 and a load 1200 ms after the request, 1800 ms are
            // left, so the show is posted 1800 ms later.
            long left = manager.delayMillis - spent;
            if (left <= 0)
                manager.interstitialAd.show();
            else
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        manager.interstitialAd.show();
                    }
                }, manager.delayMillis - spent);
        }
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // After too many failures fall back to the Unity video placement
        if (++manager.failCount < manager.maxFailures)
            manager.loadInterstitial();
        else if (!UnityAds.isReady(AdsHelper.getVideoPlacementId())) {
            // UnityVideoListener shows the video when it becomes ready, if a show is still
            // pending. For example, with maxFailures 2, the second failure comes here.
            UnityAds.load(AdsHelper.getVideoPlacementId());
        } else {
            if (manager.waitingToShow)
                UnityAds.show(ActivityStack.instance.getTopActivity(), AdsHelper.getVideoPlacementId());
        }
    }


    @Override
    public void onAdOpened() {
        manager.adOpened = true;
    }

    @Override
    public void onAdClosed() {
        // On close the callback always receives true.
        if (manager.callback != null) {
            final Runnable callbackTask = new Runnable() {
                @Override
                public void run() {
                    manager.callback.onResult(true);
                }
            };
            if (manager.adOpened && !manager.adClosed)
                manager.pendingActions.add(callbackTask);
            else
                callbackTask.run();
        }
        // Reloading after each close lets the next showAd show an ad at once.
        manager.loadInterstitial();
    }
}
