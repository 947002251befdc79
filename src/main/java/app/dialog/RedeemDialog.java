/*
 * Shows a full-screen offer page that logs a view event, fills a price label and starts an endless
 * wobble on two icons. Tapping the main button buys the "com.pet.assistant.free" product through
 * the shared BillingManager. When the returned promise settles, success also logs a purchase
 * event. The dialog then closes either at once or, if BillingManager reports a recovered purchase,
 * after the user presses OK on an alert. Once remote config is ready, a flag can hide the close
 * button for three seconds.
 */
package app.dialog;

import androidx.appcompat.app.AlertDialog;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.billingclient.api.Purchase;

import app.core.ActivityStack;
import app.core.AppHelper;
import app.core.RemoteConfigManager;
import app.dialog.VipHelper.BillingManager;
import app.async.Promise;
import app.dialogs.PetDialogFragment;

import com.telneno.pet.assistant.R;
import com.telneno.pet.assistant.views.RoundFrameLayout;
import com.telneno.pet.assistant.views.ThemeColorTextView;

import java.util.List;

/**
 * 免费界面
 **/
public class RedeemDialog extends PetDialogFragment {

    public RedeemDialog() {
        super(R.layout.dialog_ff_redeem);
    }

    /**
     * Both dimensions are MATCH_PARENT so the window covers the screen; dimAmount is not changed
     * here, unlike the guide dialogs.
     */
    @Override
    public void adjustLayoutParams(WindowManager.LayoutParams params) {
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
    }

    /**
     * Rotates the view from -10 to 10 and back to -10 degrees every 400 ms, forever. The random
     * start delay puts separate icons out of step, so the two calls in onCreateView do not swing
     * together.
     */
    public final void wobble(View view) {
        // 轻轻晃动动画
        ObjectAnimator wobbleAnimator = ObjectAnimator.ofFloat(view, "rotation", -10f, 10f, -10f);
        wobbleAnimator.setDuration(400);
        wobbleAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        wobbleAnimator.setRepeatMode(ObjectAnimator.RESTART);
        // Math.random() lies in [0, 1), so after the cast truncates, the delay is 0 to 599 ms.
        wobbleAnimator.setStartDelay((long) (Math.random() * 600));
        wobbleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                // Checked only at each repeat boundary, so an infinite animation stops within
                // about 400 ms of the dialog being dismissed or detached.
                if (!isAdded()) {
                    animation.cancel();
                }
            }
        });
        wobbleAnimator.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment attaches the returned view itself.
        View root = inflater.inflate(layoutResId, container, false);

        AppHelper.instance.logEvent("redeem_page_view");
        AppHelper.instance.showPrice(root.findViewById(R.id.textView27));

        ThemeColorTextView textView = root.findViewById(R.id.themeColorTextView2);
        textView.setColors(new int[]{0xFFFFFFFF, 0xFFFCAA5B});

        ((RoundFrameLayout) root.findViewById(R.id.round_frame)).setRadius((int) (Resources.getSystem().getDisplayMetrics().density * 28));

        root.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSafely();
            }
        });

        RemoteConfigManager.runWhenConfigReady(new Runnable() {
            @Override
            public void run() {
                // The config callback can run later than onCreateView, so it skips the change when
                // the fragment has already been detached by then.
                if (isDetached()) return;

                if (RemoteConfigManager.getConfigBoolean("delay_show_close")) {
                    final ImageView closeView = root.findViewById(R.id.close);
                    // INVISIBLE rather than GONE keeps the button's space, so the layout does not
                    // shift when it reappears after 3000 ms.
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

        root.findViewById(R.id.STextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.instance.logEvent("redeem_page_click");
                // The purchase is launched from the activity that ActivityStack reports as top,
                // not from a reference held by this fragment.
                BillingManager.getInstance().purchase(ActivityStack.instance.getTopActivity(), "com.pet.assistant.free").addCallback(new Promise.SettledListener<List<Purchase>>() {
                    @Override
                    public void onSettled(Promise<List<Purchase>> promise) {

                        // Success only triggers the extra logEvent call; the dismiss logic below
                        // runs on failure too.
                        if (promise.isSuccess()) {
                            AppHelper.instance.logEvent("redeem_page_purchase");
                        }

                        // With a recovered purchase the dialog stays open until OK is pressed on
                        // the alert; otherwise it closes straight away.
                        if (BillingManager.getInstance().isRecovered()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityStack.instance.getTopActivity());
                            builder.setTitle(R.string.google_title);
                            builder.setMessage(R.string.google_recovered);

                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dismissSafely();
                                }
                            });
                            // The alert has only a positive button, so cancelling it by back press
                            // or an outside tap leaves this dialog open.
                            builder.show();
                        } else {
                            dismissSafely();
                        }
                    }
                });
            }
        });

        // Each icon gets its own animator, and each animator cancels itself at a repeat boundary
        // once the fragment is no longer added.
        wobble(root.findViewById(R.id.icon1));
        wobble(root.findViewById(R.id.icon2));

        return root;
    }

}
