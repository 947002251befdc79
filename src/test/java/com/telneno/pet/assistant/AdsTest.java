/*
 * Drives the interstitial manager and the rewarded-video offer through loading, waiting, failing
 * and the Unity fallback. Loads and shows finish here only when idle() runs the main looper, so
 * the tests check state before and after it. Interstitial outcomes land in results, and rewarded
 * ones are read from the WatchDialog and from whether its fragment is still attached.
 */
package com.telneno.pet.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.ads.NativeAdLoader;
import app.ads2.AdManager;
import app.ads2.AdsHelper;
import app.ads2.RewardedAdManager;
import app.core.BaseActivity;
import app.dialog.WatchDialog;
import app.pet.ui.CatFragment;

import com.google.android.gms.ads.reward.RewardItem;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AdsTest extends AppTestCase {

    /**
     * Holds one entry per onResult call, in order, so a size check also proves that no result was
     * reported twice.
     */
    final List<Boolean> results = new ArrayList<>();

    /**
     * Loading starts when the manager is created, so a test that idles before showAd gets a loaded
     * ad.
     */
    AdManager interstitials() {
        AdManager manager = new AdManager();
        manager.callback = new AdManager.AdCallback() {
            @Override
            public void onResult(boolean success) {
                results.add(success);
            }
        };
        return manager;
    }

    /**
     * Opens the rewarded-video offer from the cat tab's pet button, as an unpaid user does.
     */
    static WatchDialog watchDialog(MainActivity main) {
        // The pet button needs the microphone. Press then release is the tap that opens the offer,
        // and the idle lets its dialog attach under the empty tag.
        TranslatorTest.grantMicrophone();
        CatFragment cat = TranslatorTest.catTab(main);
        press(TranslatorTest.view(cat, R.id.button_cat));
        release(TranslatorTest.view(cat, R.id.button_cat));
        idle();
        return (WatchDialog) fragment(main, "");
    }

    static void tapWatch(WatchDialog watch) {
        watch.getView().findViewById(R.id.linearLayout).performClick();
    }

    @Test
    public void loadedInterstitialShowsOnTheNextPassAndItsCloseLoadsTheNext() {
        startMain();
        AdManager manager = interstitials();
        idle();

        // The ad is already loaded, so showAd neither waits nor opens at once. The show runs on
        // the next idle and reports one result, after which another ad is loaded.
        manager.showAd();
        assertFalse(manager.adOpened);
        assertFalse(manager.waitingToShow);
        idle();
        assertTrue(manager.adOpened);
        assertEquals(1, results.size());
        assertTrue(manager.interstitialAd.isLoaded());
    }

    @Test
    public void interstitialNotYetLoadedWaitsWithAProgressDialogAndShowsOnLoad() {
        startMain();
        AdManager manager = interstitials();

        // There has been no idle since creation, so the ad is still loading. showAd waits behind a
        // progress dialog, and the load during the idle both hides the dialog and opens the ad.
        manager.showAd();
        assertTrue(manager.waitingToShow);
        assertTrue(manager.progressDialog.isShowing());
        idle();
        assertFalse(manager.progressDialog.isShowing());
        assertFalse(manager.waitingToShow);
        assertTrue(manager.adOpened);
    }

    @Test
    public void failedLoadsRetryThenFallBackToTheUnityVideoWhileAShowIsPending() {
        startMain();
        AdManager manager = interstitials();
        idle();
        // Unloading the ad makes showAd wait. With failCount one short of maxFailures, this single
        // failure reaches the limit.
        manager.interstitialAd.loaded = false;
        manager.showAd();

        manager.failCount = manager.maxFailures - 1;
        new app.ads2.InterstitialListener(manager).onAdFailedToLoad(3);
        assertEquals(manager.maxFailures, manager.failCount);
        // Readiness of the rewarded placement does not end the wait at once; the fallback show
        // runs on idle and reports true.
        manager.unityListener.onUnityAdsReady(AdsHelper.getRewardedPlacementId());
        assertTrue(manager.waitingToShow);
        idle();
        assertFalse(manager.waitingToShow);
        assertEquals(1, results.size());
        assertTrue(results.get(0));
    }

    @Test
    public void unityVideoThatIsNotCompletedReportsFalseAndAnErrorEndsThePendingShow() {
        startMain();
        AdManager manager = interstitials();
        // Two finishes arrive but only one result does, and it is false, so only the skipped
        // video-placement finish counts.
        manager.unityListener.onUnityAdsFinish(AdsHelper.getRewardedPlacementId(), UnityAds.FinishState.COMPLETED);
        manager.unityListener.onUnityAdsFinish(AdsHelper.getVideoPlacementId(), UnityAds.FinishState.SKIPPED);
        assertEquals(1, results.size());
        assertFalse(results.get(0));

        // With a show pending, a show error is followed by a load of the video placement; the idle
        // then delivers a second result, which is true.
        manager.waitingToShow = true;
        manager.unityListener.onUnityAdsError(UnityAds.UnityAdsError.SHOW_ERROR, AdsHelper.getVideoPlacementId());
        UnityAds.load(AdsHelper.getVideoPlacementId());
        idle();
        assertEquals(2, results.size());
        assertTrue(results.get(1));
    }

    @Test
    public void watchingARewardedVideoClosesTheOfferRewarded() {
        MainActivity main = startMain();
        WatchDialog watch = watchDialog(main);
        // A stale reward shows that tapping clears the previous one.
        watch.adController.reward = new RewardItem("old", 1);

        tapWatch(watch);
        assertNull(watch.adController.reward);
        // BaseActivity.cachedAd holds the controller while its video plays. The idle completes the
        // video, rewards it and dismisses the dialog.
        assertSame(watch.adController, BaseActivity.cachedAd.get());
        idle();
        assertTrue(watch.rewarded);
        assertNull(fragment(main, ""));
    }

    @Test
    public void videoNotYetLoadedWaitsAndShowsOnLoad() {
        MainActivity main = startMain();
        WatchDialog watch = watchDialog(main);
        RewardedAdManager ads = watch.adController;
        // Unloading the video makes the tap wait behind a progress dialog. requestAd starts the
        // load that the idle completes, and the video then shows.
        ads.rewardedVideoAd.loaded = false;

        tapWatch(watch);
        assertTrue(ads.waitingToShow);
        assertTrue(ads.progressDialog.isShowing());
        ads.requestAd();
        idle();
        assertFalse(ads.progressDialog.isShowing());
        assertTrue(watch.rewarded);
    }

    @Test
    public void closeWithoutARewardReportsFalse() {
        MainActivity main = startMain();
        WatchDialog watch = watchDialog(main);
        tapWatch(watch);
        // The reward is cleared after the tap, so the close finds none.
        watch.adController.reward = null;
        watch.adController.onRewardedVideoAdClosed();
        idle();

        assertFalse(watch.rewarded);
        assertNull(fragment(main, ""));
    }

    @Test
    public void whilePausedTheCloseReportWaitsForResume() {
        // The activity is built here rather than through startMain so that the test keeps the
        // controller to pause and resume it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        MainActivity main = controller.get();
        WatchDialog watch = watchDialog(main);

        tapWatch(watch);
        controller.pause();
        idle();
        // While the activity is paused, the close report sits in pendingActions; it runs only
        // after resume.
        assertFalse(watch.adController.pendingActions.isEmpty());
        assertFalse(watch.rewarded);
        controller.resume();
        idle();
        assertTrue(watch.rewarded);
        assertNull(fragment(main, ""));
    }

    @Test
    public void afterThreeFailedLoadsTheUnityRewardedVideoTakesOver() {
        MainActivity main = startMain();
        WatchDialog watch = watchDialog(main);
        RewardedAdManager ads = watch.adController;
        ads.rewardedVideoAd.loaded = false;
        tapWatch(watch);

        // Two earlier failures plus this one make three, which hands the show to the Unity
        // rewarded video.
        ads.failCount = 2;
        ads.onRewardedVideoAdFailedToLoad(3);
        idle();
        assertTrue(watch.rewarded);
        assertNull(fragment(main, ""));
    }

    @Test
    public void unityRewardedVideoReportsFalseWhenSkippedOrFailing() {
        MainActivity main = startMain();
        WatchDialog watch = watchDialog(main);
        RewardedAdManager ads = watch.adController;
        final List<Boolean> reports = new ArrayList<>();
        // Each onComplete call lands in reports, so counting them shows which Unity events report
        // at all.
        ads.callback = new RewardedAdManager.RewardedCallback() {
            @Override
            public void onComplete(boolean rewarded) {
                reports.add(rewarded);
            }
        };

        ads.unityListener.onUnityAdsFinish(AdsHelper.getRewardedPlacementId(), UnityAds.FinishState.SKIPPED);
        ads.unityListener.onUnityAdsError(UnityAds.UnityAdsError.SHOW_ERROR, AdsHelper.getRewardedPlacementId());
        ads.waitingToShow = true;
        ads.unityListener.onUnityAdsError(UnityAds.UnityAdsError.SHOW_ERROR, AdsHelper.getRewardedPlacementId());
        ads.unityListener.onUnityAdsError(UnityAds.UnityAdsError.SHOW_ERROR, AdsHelper.getVideoPlacementId());
        // Of the four events, two reach the callback and both are false; the later load and idle
        // add no further report.
        assertEquals(2, reports.size());
        assertFalse(reports.get(0) || reports.get(1));
        UnityAds.load(AdsHelper.getRewardedPlacementId());
        idle();
        assertEquals(2, reports.size());
    }

    @Test
    public void unityEventsReachEveryLiveListenerAndSkipClearedOnes() {
        startMain();
        assertTrue(UnityAds.isInitialized());
        final List<String> heard = new ArrayList<>();
        IUnityAdsListener listener = new IUnityAdsListener() {
            public void onUnityAdsReady(String placementId) {
                heard.add("ready " + placementId);
            }

            public void onUnityAdsStart(String placementId) {
                heard.add("start " + placementId);
            }

            public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
                heard.add("finish " + result);
            }

            public void onUnityAdsError(UnityAds.UnityAdsError error, String placementId) {
                heard.add("error " + error);
            }
        };
        // A cleared weak reference sits ahead of the real listener, and delivery has to pass over
        // it without failing.
        AdsHelper.listeners.add(new WeakReference<IUnityAdsListener>(null));
        AdsHelper.addListener(listener);

        // UnityAds.listener is the single listener the SDK holds after start, and AdsHelper passes
        // each event on to every listener it keeps.
        UnityAds.listener.onUnityAdsReady("p");
        UnityAds.listener.onUnityAdsStart("p");
        UnityAds.listener.onUnityAdsFinish("p", UnityAds.FinishState.ERROR);
        UnityAds.listener.onUnityAdsError(UnityAds.UnityAdsError.SHOW_ERROR, "p");
        assertEquals("[ready p, start p, finish ERROR, error SHOW_ERROR]", heard.toString());
    }

    @Test
    public void nativeAdLoaderKeepsTheLoadedAdAndRunsItsCallback() {
        startMain();
        NativeAdLoader loader = new NativeAdLoader();
        final int[] calls = {0};
        loader.loadNativeAd(new Runnable() {
            @Override
            public void run() {
                calls[0]++;
            }
        });
        // The load finishes on idle: nothing is kept before it, and the callback runs once after
        // it.
        assertNull(loader.nativeAd);
        idle();
        assertNotNull(loader.nativeAd);
        assertEquals(1, calls[0]);
    }
}
