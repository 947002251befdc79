/*
 * Offers a rewarded video in a full-screen dialog and drives a fresh RewardedAdManager on each
 * tap. The manager's callback stores whether a reward was earned in rewarded, then closes the
 * dialog. A tap first resets the manager's flags, then follows one of two paths depending on
 * useUnityAds: one shows or loads a Unity Ads video, the other an AdMob video. While no ad is
 * ready, a progress dialog is shown and waitingToShow is set.
 */
package app.dialog;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.telneno.pet.assistant.R;
import com.telneno.pet.assistant.views.RoundFrameLayout;
import com.unity3d.ads.UnityAds;

import java.lang.ref.SoftReference;

import app.ads2.AdsHelper;
import app.ads2.RewardedAdManager;
import app.core.ActivityStack;
import app.core.BaseActivity;
import app.dialogs.ActivityProgressDialog;
import app.dialogs.PetDialogFragment;

/**
 * 互动广告弹窗
 **/
public class WatchDialog extends PetDialogFragment {

    /**
     * The manager reads closed, reward, active and waitingToShow, which are reset on
     * every tap.
     */
    public RewardedAdManager adController;
    /**
     * Starts false and is changed only by the manager's onComplete; the close button leaves it as
     * it is.
     */
    public boolean rewarded;

    public WatchDialog() {
        super(R.layout.dialog_ff_watch);
    }

    @Override
    public void adjustLayoutParams(WindowManager.LayoutParams params) {
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(layoutResId, container, false);

        ((RoundFrameLayout) root.findViewById(R.id.round_frame)).setRadius((int) (Resources.getSystem().getDisplayMetrics().density * 28));


        // A new manager is built on every onCreateView, so a recreated view does not reuse an
        // earlier manager's flags or progress dialog.
        adController = new RewardedAdManager();
        adController.callback = new RewardedAdManager.RewardedCallback() {
            @Override
            public void onComplete(boolean isRewarded) {
                rewarded = isRewarded;
                dismissSafely();
            }
        };

        root.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSafely();
            }
        });

        root.findViewById(R.id.linearLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adController.closed = true;
                adController.reward = null;
                adController.active = true;
                if (adController.useUnityAds) {
                    // Unity 激励视频
                    ProgressDialog oldDialog = adController.progressDialog;
                    if (oldDialog != null) {
                        oldDialog.dismiss();
                    }
                    adController.progressDialog = new ActivityProgressDialog();
                    adController.progressDialog.show();
                    adController.waitingToShow = true;
                    AdsHelper.prepareUnityAds();
                    // When the placement is not ready, a load is requested and waitingToShow stays
                    // true. When it is ready, the video is shown on the top activity right away.
                    if (!UnityAds.isReady("rewardedVideo")) {
                        AdsHelper.prepareUnityAds();
                        UnityAds.load("rewardedVideo");
                    } else if (adController.waitingToShow) {
                        UnityAds.show(ActivityStack.instance.getTopActivity(), "rewardedVideo");
                    }
                } else {
                    // AdMob 激励视频
                    RewardedVideoAd videoAd = adController.rewardedVideoAd;
                    // loadAd must set rewardedVideoAd, because the next check
                    // dereferences it.
                    if (videoAd == null) {
                        adController.loadAd();
                    } else {
                        // An existing ad gets the manager set as its listener before it is checked
                        // or shown, so its events reach this tap's manager.
                        videoAd.setRewardedVideoAdListener(adController);
                    }
                    if (adController.rewardedVideoAd.isLoaded()) {
                        adController.rewardedVideoAd.show();
                        // After showing, the manager is kept in BaseActivity.cachedAd through a
                        // SoftReference, which the garbage collector may clear under memory
                        // pressure.
                        BaseActivity.cachedAd = new SoftReference<>(adController);
                    } else {
                        adController.waitingToShow = true;
                        // 需要拉起等待提示
                        ProgressDialog oldDialog = adController.progressDialog;
                        if (oldDialog != null) {
                            oldDialog.dismiss();
                        }
                        adController.progressDialog = new ActivityProgressDialog();
                        adController.progressDialog.show();
                        // A new load is requested from this tap only once failCount reaches 3;
                        // with fewer failures, only the spinner and waiting flag are set.
                        if (adController.failCount >= 3) {
                            adController.loadAd();
                        }
                    }
                }
            }
        });

        return root;
    }

}
