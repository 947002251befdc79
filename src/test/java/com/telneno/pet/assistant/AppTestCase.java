/*
 * Every test runs under Robolectric, and main-thread work that the app posts waits until idle or
 * idleFor runs it. Sounds are registered before each test and the statics are reset after it, so
 * lazily built singletons are built again on next use. The remaining helpers launch, start, touch
 * and pay as the system and Play would.
 */
package com.telneno.pet.assistant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.async.Promise;
import app.core.ActivityStack;
import app.core.AppHelper;
import app.core.BaseActivity;
import app.core.RemoteConfigManager;
import app.dialog.VipHelper;
import app.audio.AudioPlayer;
import app.audio.PermissionHelper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.unity3d.ads.UnityAds;

import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as its launcher would, and puts back the process-wide state the app keeps in
 * statics, so that each test begins as a fresh start does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @Before
    public void registerSounds() throws Exception {
        Start.registerRawSounds();
    }

    @After
    public void resetProcessState() {
        // A null instance makes the next getInstance build a new BillingManager, which reads the
        // paid flag again and queries Play afresh.
        VipHelper.BillingManager.instance = null;
        RemoteConfigManager.configReady = false;
        RemoteConfigManager.pendingTasks.clear();
        FirebaseRemoteConfig.instance = null;
        System.clearProperty(FirebaseRemoteConfig.FILE_PROPERTY);
        AudioPlayer.instance = null;
        // Activities left over from a finished test would otherwise show up in getTopActivity and
        // in the loops that finish tracked activities.
        ActivityStack.instance.activities.clear();
        BaseActivity.cachedAd = null;
        PermissionHelper.pendingCallbacks.clear();
        MobileAds.rewardedVideoAd = null;
        UnityAds.listener = null;
        UnityAds.readyPlacements.clear();
        // Clearing the price makes showPrice look it up again instead of reusing one from an
        // earlier test.
        AppHelper.instance.priceKnown = false;
        AppHelper.instance.price = null;
        Glide.tearDown();
    }

    /**
     * Runs every task that is due now without moving the clock; idleFor moves the clock forward
     * and runs the delayed tasks that fall due.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static MainActivity startMain() {
        // Uses a launcher intent so that MainActivity sees the same start it gets from the home
        // screen; setup takes the activity from create to resumed and visible.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        idle();
        return main;
    }

    /**
     * Opens the activity that from asked for last, as the system would.
     */
    public static <T extends Activity> ActivityController<T> openStarted(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each start is consumed once. A
        // missing start or one for another class fails the test and names what was found.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getName() + " to be started, got " + next);
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
        idle();
        return controller;
    }

    /**
     * Play delivers a bought subscription to the billing manager's listener.
     */
    public static void pay() throws Exception {
        // With an OK result, onPurchasesUpdated marks the user paid when hasPurchased finds this
        // purchase bought, and it settles any purchase left pending.
        Purchase purchase = new Purchase("{\"productId\":\"" + VipHelper.BillingManager.SKU
                + "\",\"purchaseState\":0,\"purchaseToken\":\"token\"}", "signature");
        VipHelper.getInstance().getPurchaseListener().onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(purchase));
    }

    public static void press(View view) {
        // Down and up at (1,1) make a tap; they are split so that a test can act between them.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    public static void release(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, 1, 1, 0));
    }

    public static Fragment fragment(FragmentActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Idling first lets the queued answers and callbacks settle the promise before the caller
     * reads it.
     */
    public static <T> Promise<T> settle(Promise<T> promise) {
        idle();
        return promise;
    }
}
