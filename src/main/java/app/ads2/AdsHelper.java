/*
 * Holds the ad identifiers and starts the two ad SDKs. initUnityAds gives Unity Ads one listener
 * that forwards each event to every listener registered through addListener. Both ad managers
 * register this way, so each one filters events by placement name. Listeners are held weakly and
 * never removed, and one that has been collected is skipped. Mobile Ads initialization runs on a
 * background executor.
 */
package app.ads2;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import app.async.MainExecutor;
import app.core.ActivityStack;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AdsHelper {

    public static List<WeakReference<IUnityAdsListener>> listeners;

    static {
        listeners = new ArrayList<>();
    }

    /**
     * Listeners may be added before or after initUnityAds, because the forwarding listener reads
     * the list on every event.
     */
    public static void addListener(IUnityAdsListener listener) {
        listeners.add(new WeakReference<>(listener));
    }

    public static String getRewardedAdUnitId() {
        return "YOUR_REWARDED_AD_UNIT_ID";
    }

    public static void initMobileAds(final Context context) {
        if (TextUtils.isEmpty("YOUR_ADMOB_APP_ID"))
            return;
        // Initialization runs off the calling thread, and the completion status is ignored.
        MainExecutor.getInstance().executeInBackground(new Runnable() {
            @Override
            public void run() {
                MobileAds.initialize(context, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {

                    }
                });
            }
        });
    }

    /**
     * Unity Ads needs an activity to start, so this starts it on the top one if it is not running.
     */
    public static void prepareUnityAds() {
        if (!UnityAds.isInitialized()) {
            initUnityAds(ActivityStack.instance.getTopActivity());
        }
    }

    public static String getEmptyString() {
        return "";
    }

    /**
     * AdManager and UnityVideoListener match Unity events against this name.
     */
    public static String getVideoPlacementId() {
        return "video";
    }

    /**
     * RewardedAdManager, RewardedUnityListener and AdManager's rewarded mode all use this name.
     */
    public static String getRewardedPlacementId() {
        return "rewardedVideo";
    }


    // Forwards Unity Ads events to every registered listener still alive
    public static void initUnityAds(Activity activity) {
        // The final false is the test-mode flag, and this listener is the only one given to Unity
        // Ads directly.
        UnityAds.initialize(activity, "YOUR_UNITY_GAME_ID", new IUnityAdsListener() {
            @Override
            public void onUnityAdsReady(String placementId) {
                // Iterating over a copy lets a listener register another listener during dispatch
                // without a ConcurrentModificationException.
                for (WeakReference<IUnityAdsListener> reference : new ArrayList<>(listeners)) {
                    // A null referent means the listener was garbage collected.
                    IUnityAdsListener listener = reference.get();
                    if (listener != null) listener.onUnityAdsReady(placementId);
                }
            }

            @Override
            public void onUnityAdsStart(String placementId) {
                // Each of the four callbacks repeats the same copy-and-skip pattern.
                for (WeakReference<IUnityAdsListener> reference : new ArrayList<>(listeners)) {
                    IUnityAdsListener listener = reference.get();
                    if (listener != null) listener.onUnityAdsStart(placementId);
                }
            }

            @Override
            public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
                for (WeakReference<IUnityAdsListener> reference : new ArrayList<>(listeners)) {
                    IUnityAdsListener listener = reference.get();
                    if (listener != null) listener.onUnityAdsFinish(placementId, result);
                }
            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError error, String placementId) {
                for (WeakReference<IUnityAdsListener> reference : new ArrayList<>(listeners)) {
                    IUnityAdsListener listener = reference.get();
                    if (listener != null) listener.onUnityAdsError(error, placementId);
                }
            }
        }, false);
    }
}
