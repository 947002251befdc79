/*
 * Base screen that sets dark status bar icons on create and pauses or resumes a softly cached
 * rewarded-ad manager together with the activity. On resume it drains that manager's
 * pendingActions. Permission results for request code 1008 go to callbacks stored in
 * PermissionHelper. getIntent never returns null, so subclasses can read extras without checking.
 */
package app.core;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.ads2.RewardedAdManager;
import app.async.MainExecutor;
import app.audio.PermissionHelper;
import app.audio.PermissionResultDispatcher;

import java.lang.ref.SoftReference;

import androidx.fragment.app.FragmentActivity;

public class BaseActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * A soft reference, so the ad manager can be reclaimed under memory pressure. Every use checks
     * both the reference and its target for null.
     */
    public static SoftReference<RewardedAdManager> cachedAd;

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 1008 is routed here; other codes fall to the default handling. The callback is
        // found by a key built from the permission array and removed from the map, so each stored
        // callback fires at most once. Delivery is posted to the main thread 300 ms later.
        if (requestCode == 1008) {
            synchronized(PermissionHelper.pendingCallbacks) {
                // An empty map means nothing is waiting, so the result is dropped.
                if (PermissionHelper.pendingCallbacks.size() == 0) {
                    return;
                }

                PermissionHelper.PermissionCallback callback = PermissionHelper.pendingCallbacks.remove(PermissionHelper.keyFor(permissions));
                if (callback != null) {
                    MainExecutor.getInstance().postToMainDelayed(new PermissionResultDispatcher(callback, permissions, grantResults), 300L);
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setLightStatusBar(true);
    }

    public void onPause() {
        super.onPause();
        if (cachedAd != null && cachedAd.get() != null) {
            RewardedAdManager ad = cachedAd.get();
            // active is false while this activity is paused and is set back to true in onResume.
            ad.active = false;
            if (ad.rewardedVideoAd != null) {
                ad.rewardedVideoAd.pause(this);
            }
        }

    }

    public void onResume() {
        super.onResume();
        if (cachedAd != null && cachedAd.get() != null) {
            RewardedAdManager ad = cachedAd.get();
            ad.active = true;
            if (ad.rewardedVideoAd != null) {
                ad.rewardedVideoAd.resume(this);
            }

            Runnable runnable;
            // Drains the queue completely after the ad has been resumed, so each pending action
            // runs exactly once, in the order it was queued.
            while((runnable = ad.pendingActions.poll()) != null) {
                runnable.run();
            }
        }

    }

    // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR gives dark status bar icons
    public void setLightStatusBar(boolean useDark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = this.getWindow();
            View decor = window.getDecorView();
            int ui = decor.getSystemUiVisibility();
            if (useDark) {
                ui |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                // Only that bit is cleared, and the other visibility flags stay as they were.
                ui &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }

            decor.setSystemUiVisibility(ui);
        }
    }

    public void setTransparentStatusBar() {
        Window window = this.getWindow();
        // From Lollipop on, the translucent flag that older versions set is cleared instead, and a
        // transparent status bar color makes the bar fully transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The layout-fullscreen and layout-stable flags let content draw behind the now
            // transparent status bar while keeping its insets stable.
            int uiVis = window.getDecorView().getSystemUiVisibility();
            uiVis |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            uiVis |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.getDecorView().setSystemUiVisibility(uiVis);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

    }

    public Intent getIntent() {
        Intent intent = super.getIntent();
        if (intent == null) {
            intent = new Intent();
        }

        return intent;
    }

    public void onClick(View v) {
    }
}
