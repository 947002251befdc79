/*
 * Loads and shows a rewarded video through the Mobile Ads SDK and reports through RewardedCallback
 * whether the user earned the reward. The manager is its own ad listener. A load shows the ad if a
 * show is pending, onRewarded records the reward item, and a close hands CloseCallbackTask the
 * result reward != null. After three consecutive load failures it turns to the Unity rewarded
 * placement, whose events RewardedUnityListener handles. Those helper classes read and write its
 * public fields.
 */
package app.ads2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.telneno.pet.assistant.base.PetAssistantApplication;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import app.core.ActivityStack;
import app.core.BaseActivity;
import app.dialogs.ActivityProgressDialog;

import java.lang.ref.SoftReference;
import java.util.LinkedList;

public class RewardedAdManager implements RewardedVideoAdListener {

    public interface RewardedCallback {
        void onComplete(boolean rewarded);
    }

    /**
     * requestAd clears this before each load, so a close reports a reward only if onRewarded fired
     * for the current ad.
     */
    public RewardItem reward;
    public RewardedVideoAd rewardedVideoAd;
    public ActivityProgressDialog progressDialog;
    public boolean waitingToShow;
    public int failCount;
    /**
     * closed gates the callback in CloseCallbackTask, and opened and active decide whether that
     * task waits in pendingActions.
     */
    public boolean closed, opened, active;
    public boolean useUnityAds;
    public RewardedCallback callback;
    public boolean requested;
    public LinkedList<Runnable> pendingActions;
    public String adUnitId;
    public IUnityAdsListener unityListener;

    public RewardedAdManager() {
        this.adUnitId = AdsHelper.getRewardedAdUnitId();
        requested = false;
        pendingActions = new LinkedList<>();
        unityListener = new RewardedUnityListener(this);
        AdsHelper.addListener(unityListener);
        loadAd();
    }

    public void loadAd() {
        // A load is requested only when none is ready, so an ad that is already loaded is kept.
        if (rewardedVideoAd == null) {
            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(PetAssistantApplication.instance);
            // The SDK instance is shared, so the listener is set again on every call.
            rewardedVideoAd.setRewardedVideoAdListener(this);
            if (!rewardedVideoAd.isLoaded())
                requestAd();
        } else {
            rewardedVideoAd.setRewardedVideoAdListener(this);
            // Later calls repeat the check on the main thread and read the field again there.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (rewardedVideoAd == null) {
                        rewardedVideoAd =
                                MobileAds.getRewardedVideoAdInstance(PetAssistantApplication.instance);
                    }
                    rewardedVideoAd.setRewardedVideoAdListener(RewardedAdManager.this);
                    if (!rewardedVideoAd.isLoaded())
                        requestAd();
                }
            });
        }

    }

    public final void requestAd() {
        reward = null;
        rewardedVideoAd.loadAd(adUnitId, new AdRequest.Builder().build());
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        failCount = 0;
        // The ad shows only for a pending request. BaseActivity then holds this manager through a
        // soft reference, which the garbage collector may clear.
        if (waitingToShow) {
            progressDialog.dismiss();
            rewardedVideoAd.show();
            BaseActivity.cachedAd = new SoftReference<RewardedAdManager>(this);
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {
        opened = true;
    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        CloseCallbackTask callbackTask = new CloseCallbackTask(this, reward != null);
        if (opened && !active)
            pendingActions.add(callbackTask);
        else
            callbackTask.run();
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        this.reward = rewardItem;
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // After three failures fall back to the Unity rewarded placement
        if (++failCount < 3)
            loadAd();
        else {
            // For example, the first and second failures reload, and the third makes failCount 3
            // and comes here. Later failures also come here until a successful load resets
            // failCount.
            String placementId = AdsHelper.getRewardedPlacementId();
            if (!UnityAds.isReady(placementId)) {
                UnityAds.load(placementId);
            } else {
                if (waitingToShow)
                    UnityAds.show(ActivityStack.instance.getTopActivity(), placementId);
            }
        }
    }

    @Override
    public void onRewardedVideoCompleted() {

    }
}
