/*
 * Handles Unity Ads events for the rewarded placement on behalf of RewardedAdManager and ignores
 * other placements. A ready event shows a pending ad, a finish reports whether the video was
 * watched to the end, and an error ends a pending show with no reward.
 */
package app.ads2;

import android.text.TextUtils;

import app.core.ActivityStack;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class RewardedUnityListener implements IUnityAdsListener {

    public final RewardedAdManager manager;

    public RewardedUnityListener(RewardedAdManager manager) {
        this.manager = manager;
    }


    @Override
    public void onUnityAdsReady(String placementId) {
        String rewardedPlacementId = AdsHelper.getRewardedPlacementId();
        // TextUtils.equals accepts a null placement id, which simply fails to match.
        if (TextUtils.equals(placementId, rewardedPlacementId)) {
            // The dialog is dismissed on every ready event for this placement, even with no
            // pending show.
            if (manager.progressDialog != null) manager.progressDialog.dismiss();
            if (manager.waitingToShow) {
                // Cleared before showing so a repeated ready event does not show the ad twice.
                manager.waitingToShow = false;
                UnityAds.show(ActivityStack.instance.getTopActivity(), rewardedPlacementId);
            }
        }
    }

    @Override
    public void onUnityAdsStart(String placementId) {

    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
        String rewardedPlacementId = AdsHelper.getRewardedPlacementId();
        if (TextUtils.equals(placementId, rewardedPlacementId)) {
            // Only COMPLETED counts as rewarded, so a skipped video reports false. The callback
            // runs even with no show pending.
            manager.waitingToShow = false;
            if (manager.progressDialog != null) manager.progressDialog.dismiss();
            if (manager.callback != null)
                manager.callback.onComplete(result == UnityAds.FinishState.COMPLETED);
        }
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError error, String placementId) {
        String rewardedPlacementId = AdsHelper.getRewardedPlacementId();
        if (TextUtils.equals(placementId, rewardedPlacementId)) {
            // An error reports false, meaning no reward, but only while a show is pending, which
            // it ends.
            if (manager.waitingToShow) {
                manager.waitingToShow = false;
                if (manager.progressDialog != null) manager.progressDialog.dismiss();
                if (manager.callback != null)
                    manager.callback.onComplete(false);
            }
        }
    }
}
