/*
 * Shows interstitial ads on request through one shared instance, falling back to a Unity Ads video
 * when interstitial loading keeps failing. When no ad is ready, showAd sets waitingToShow and
 * shows a progress dialog, and InterstitialListener or UnityVideoListener shows the ad once one
 * loads. Those listeners read and write this manager's public fields as shared state.
 */
package app.ads2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.telneno.pet.assistant.base.PetAssistantApplication;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import app.core.ActivityStack;
import app.dialogs.ActivityProgressDialog;

import java.util.LinkedList;

public class AdManager {

    public static AdManager INSTANCE = new AdManager();

    /**
     * A close or error callback is queued in pendingActions only while adOpened is true and
     * adClosed is false.
     */
    public boolean adClosed, adOpened;
    public boolean waitingToShow;
    public IUnityAdsListener unityListener;
    public InterstitialAd interstitialAd;
    /**
     * InterstitialListener waits out delayMillis, counted from requestTime, before showing; showAd
     * sets it to 0.
     */
    public long requestTime, delayMillis;
    public int failCount;
    public ActivityProgressDialog progressDialog;
    public AdCallback callback;
    public boolean useRewardedVideo = false;
    public int maxFailures = 2;
    // Callbacks held back until the shown ad is closed
    public LinkedList<Runnable> pendingActions = new LinkedList<>();

    public AdManager() {
        unityListener = new UnityVideoListener(this);
        // AdsHelper holds this listener weakly, so this field is what keeps it alive.
        AdsHelper.addListener(unityListener);
        interstitialAd = new InterstitialAd(PetAssistantApplication.instance);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        interstitialAd.setAdListener(new InterstitialListener(this));
        loadInterstitial();
    }

    public final void loadInterstitial() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void showAd() {
        adClosed = true;
        adOpened = false;
        this.requestTime = System.currentTimeMillis();
        this.delayMillis = 0;
        if (useRewardedVideo) {
            if (progressDialog != null) progressDialog.dismiss();
            progressDialog = new ActivityProgressDialog();
            progressDialog.show();
            waitingToShow = true;
            String placementId = AdsHelper.getRewardedPlacementId();
            // If the rewarded placement is not ready, the video placement is loaded and
            // UnityVideoListener shows it when it becomes ready.
            if (!UnityAds.isReady(placementId)) {
                UnityAds.load(AdsHelper.getVideoPlacementId());
            } else {
                if (waitingToShow)
                    UnityAds.show(ActivityStack.instance.getTopActivity(), placementId);
            }
        } else {
            if (interstitialAd.isLoaded()) {
                new Handler(Looper.getMainLooper()).postDelayed(new ShowInterstitialTask(this), 0);
            } else {
                waitingToShow = true;
                if (progressDialog != null) progressDialog.dismiss();
                progressDialog = new ActivityProgressDialog();
                progressDialog.show();
                // For example, with maxFailures 2 after two failures, failCount goes from 2 to 0
                // and loading starts again.
                if (failCount >= maxFailures) {
                    failCount = 0;
                    loadInterstitial();
                }
            }
        }
    }

    public interface AdCallback {
        void onResult(boolean success);
    }
}
