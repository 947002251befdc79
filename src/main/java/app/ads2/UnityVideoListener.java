/*
 * Handles Unity Ads events for the video placement, which is AdManager's fallback when
 * interstitials fail, and ignores other placements. A ready event shows a pending video, a finish
 * reports whether it played to the end, and an error ends a pending show.
 */
package app.ads2;

import android.text.TextUtils;

import app.core.ActivityStack;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class UnityVideoListener implements IUnityAdsListener {

    public final AdManager manager;

    public UnityVideoListener(AdManager manager) {
        this.manager = manager;
    }

    @Override
    public void onUnityAdsReady(String placementId) {
        String videoPlacementId = AdsHelper.getVideoPlacementId();
        if (TextUtils.equals(placementId, videoPlacementId)) {
            // The dialog from showAd is dismissed on every ready event for this placement, whether
            // or not a show is pending.
            if (manager.progressDialog != null) manager.progressDialog.dismiss();
            if (manager.waitingToShow) {
                // Cleared before showing so a repeated ready event does not show the video twice.
                manager.waitingToShow = false;
                UnityAds.show(ActivityStack.instance.getTopActivity(), videoPlacementId);
            }
        }
    }

    @Override
    public void onUnityAdsStart(String placementId) {

    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
        String videoPlacementId = AdsHelper.getVideoPlacementId();
        if (TextUtils.equals(placementId, videoPlacementId)) {
            // A finish reports true only for COMPLETED, so a skipped video gives false, and the
            // callback runs even with no show pending.
            manager.waitingToShow = false;
            if (manager.progressDialog != null) manager.progressDialog.dismiss();
            if (manager.callback != null)
                manager.callback.onResult(result == UnityAds.FinishState.COMPLETED);
        }
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError error, String placementId) {
        String videoPlacementId = AdsHelper.getVideoPlacementId();
        if (TextUtils.equals(placementId, videoPlacementId)) {
            // Errors are acted on only while a show is pending, which they end, and the
            // callback then still receives true.
            if (manager.waitingToShow) {
                manager.waitingToShow = false;
                if (manager.progressDialog != null) manager.progressDialog.dismiss();
                if (manager.callback != null) {
                    // Wrapped in a Runnable so it can either run now or wait in pendingActions
                    // with AdManager's other held-back callbacks.
                    final Runnable callbackTask = new Runnable() {
                        @Override
                        public void run() {
                            manager.callback.onResult(true);
                        }
                    };
                    // Defer the callback while an interstitial is still on screen
                    if (manager.adOpened && !manager.adClosed)
                        manager.pendingActions.add(callbackTask);
                    else
                        callbackTask.run();
                }
            }
        }
    }
}
