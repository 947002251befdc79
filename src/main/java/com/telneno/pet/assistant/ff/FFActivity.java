/*
 * A full-screen offer page that loops a bundled video, shows a price, and lets the user buy the
 * "com.pet.assistant.free" product or restore purchases. The close icon starts hidden and is shown
 * after 3 seconds, and the remote delay_show_close flag adds a second delayed reveal. The close
 * icon and the end of a purchase both go through onBackPressed. For VIP users, onBackPressed
 * leaves through FFNavigator.close. For other users, it shows a RedeemDialog and then a
 * GuideDialog before finishing. Video playback pauses and restarts with the activity lifecycle.
 */
package com.telneno.pet.assistant.ff;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;

import androidx.appcompat.app.AlertDialog;
import com.android.billingclient.api.Purchase;

import app.async.MainExecutor;
import app.async.Promise;
import app.core.ActivityStack;
import app.core.AppHelper;
import app.core.BaseActivity;
import app.core.RemoteConfigManager;
import app.dialog.GuideDialog;
import app.dialog.PurchaseCallback;
import app.dialog.RedeemDialog;
import app.dialog.VideoCompletionListener;
import app.dialog.VideoErrorListener;
import app.dialog.VideoPreparedListener;
import app.dialog.VipHelper.BillingManager;

import com.telneno.pet.assistant.R;
import com.telneno.pet.assistant.views.RoundFrameLayout;
import com.telneno.pet.assistant.views.ThemeColorTextView;

import java.util.List;

public class FFActivity extends BaseActivity {

    /**
     * Held as a field because onPause and onResume control playback after onCreate.
     */
    public VideoView videoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ff);
        setTransparentStatusBar();
        setLightStatusBar(false);
        AppHelper.instance.logEvent("first_page_view");
        videoView = findViewById(R.id.videoView);
        // The close icon acts as the back button, so it goes through the same VIP check in
        // onBackPressed.
        findViewById(R.id.imageView10).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // GONE at start. The post below makes it VISIBLE after 3000 ms whatever the remote config
        // says.
        findViewById(R.id.imageView10).setVisibility(View.GONE);
        MainExecutor.getInstance().postToMainDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.imageView10).setVisibility(View.VISIBLE);
            }
        }, 3000);
        RemoteConfigManager.runWhenConfigReady(new Runnable() {
            @Override
            public void run() {
                // Returns early if the activity was destroyed by the time this callback runs, so
                // no view of a dead activity is changed.
                if (isDestroyed()) return;
                if (RemoteConfigManager.getConfigBoolean("delay_show_close")) {
                    ImageView closeView = findViewById(R.id.imageView10);
                    // INVISIBLE keeps the icon's layout space, unlike the GONE used above. Both
                    // delayed posts later set it VISIBLE.
                    closeView.setVisibility(View.INVISIBLE);
                    closeView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeView.setVisibility(View.VISIBLE);
                        }
                    }, 3000);
                }
            }
        });
        TextView price = findViewById(R.id.price);
        AppHelper.instance.showPrice(price);
        RoundFrameLayout roundFrameLayout = findViewById(R.id.round_frame);
        // 28 dp converted to pixels with the system density; for example, density 3.0 gives a
        // radius of 84 px.
        roundFrameLayout.setRadius((int) (Resources.getSystem().getDisplayMetrics().density * 28));

        ThemeColorTextView debitTextView = findViewById(R.id.themeColorTextView2);
        // Both colors are fully opaque ARGB values (alpha 0xff).
        debitTextView.setColors(new int[]{0xffffffff, 0xfffcaa5b});

        {
            View linearLayout = findViewById(R.id.linearLayout);
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppHelper.instance.logEvent("first_page_click");
                    // The settled listener runs for both success and failure, so the page is left
                    // in either case.
                    BillingManager.getInstance().purchase(FFActivity.this, "com.pet.assistant.free").addCallback(new Promise.SettledListener<List<Purchase>>() {
                        @Override
                        public void onSettled(@NonNull Promise<List<Purchase>> promise) {
                            // Only the analytics event depends on success.
                            if (promise.isSuccess()) {
                                AppHelper.instance.logEvent("first_page_purchase");
                            }
                            // When billing reports a recovered state, a dialog built on the top
                            // activity of ActivityStack explains it, and its OK button leaves the
                            // page. Otherwise the page is left at once.
                            if (BillingManager.getInstance().isRecovered()) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityStack.instance.getTopActivity());
                                builder.setTitle(R.string.google_title);
                                builder.setMessage(R.string.google_recovered);
                                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        onBackPressed();
                                    }
                                });
                                builder.show();
                            } else {
                                onBackPressed();
                            }
                        }
                    });
                }
            });
            View restoreView = findViewById(R.id.restore);
            restoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing is launched here. The billing manager's purchase listener just gets
                    // a new PurchaseCallback bound to this activity.
                    restorePurchases(FFActivity.this);
                }
            });
        }
        videoView.setVisibility(View.VISIBLE);
        // An android.resource URI made of the package name and the numeric id of the raw resource
        // ff.
        String videoPath = "android.resource://" + getPackageName() + "/" + R.raw.ff;
        Uri uri = Uri.parse(videoPath);
        videoView.setVideoURI(uri);
        // Start the video playback
        videoView.requestFocus();
        // VideoView accepts start before the media is prepared and begins playing once preparation
        // completes.
        videoView.start();
        videoView.setOnCompletionListener(new VideoCompletionListener(this));
        videoView.setOnPreparedListener(new VideoPreparedListener(this));
        videoView.setOnErrorListener(new VideoErrorListener(this));
        // Each icon gets its own animator with a random start delay, so the four do not swing in
        // step.
        shakeIcon(findViewById(R.id.icon1));
        shakeIcon(findViewById(R.id.icon2));
        shakeIcon(findViewById(R.id.icon3));
        shakeIcon(findViewById(R.id.icon4));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses while the activity is not in the foreground. onResume starts it again.
        videoView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Wrapped so that an exception thrown by the video view on resume is printed instead of
        // crashing the activity.
        try {
            videoView.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, and takes the activity explicitly. It replaces whatever callback the purchase
     * listener held before.
     */
    public static void restorePurchases(@NonNull FFActivity activity) {
        BillingManager billingManager = BillingManager.getInstance();
        billingManager.getPurchaseListener().setCallback(new PurchaseCallback(activity));
    }


    public final void shakeIcon(View icon) {
        // The keyframes -10, 10, -10 degrees give one swing out and back per 400 ms cycle,
        // restarting forever.
        ObjectAnimator animator = ObjectAnimator.ofFloat(icon, "rotation", -10, 10, -10);
        animator.setDuration(400);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setRepeatMode(ObjectAnimator.RESTART);
        // A random start delay between 0 and 600 ms.
        animator.setStartDelay((long) (Math.random() * 600));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                // The animator repeats forever, so it is cancelled at its first repeat after the
                // activity is destroyed. Otherwise it would keep running on the dead views.
                if (isDestroyed()) {
                    animation.cancel();
                }
            }
        });
        animator.start();
    }

    @Override
    public void onBackPressed() {
        BillingManager billingManager = BillingManager.getInstance();
        // VIP status is read at the moment back is pressed.
        if (billingManager.isVip()) {
            FFNavigator.close();
        } else {
            RedeemDialog redeemDialog = new RedeemDialog();
            // Not cancelable by back or outside touch, so the dismiss listener below always
            // decides what comes next.
            redeemDialog.setCancelable(false);
            redeemDialog.addOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Checked again because redeeming may have made the user VIP. A VIP user
                    // finishes here without seeing the guide.
                    if (BillingManager.getInstance().isVip()) {
                        finish();
                    } else {
                        GuideDialog guideDialog = new GuideDialog();
                        guideDialog.setCancelable(false);
                        guideDialog.addOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Any dismissal of the guide dialog finishes the activity.
                                finish();
                            }
                        });
                        guideDialog.showIfHostResumed();
                    }
                }
            });
            redeemDialog.showIfHostResumed();
        }
    }
}
