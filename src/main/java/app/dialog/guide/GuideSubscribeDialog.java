/*
 * Runs the subscribe step of the guide: a full-screen dimmed offer with a 50-minute countdown, a
 * price label and a purchase button for "com.pet.assistant.free". A CountdownTask posted on the
 * main-thread handler writes the three time fields each second and closes the dialog when time
 * runs out. If the purchase settles without a recovered purchase, this dialog is dismissed and
 * GuideRedeemDialog is shown next. A recovered purchase shows an alert instead. GuideTrialDialog
 * opens this dialog from its skip text.
 */
package app.dialog.guide;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;

import app.core.ActivityStack;
import app.core.AppHelper;
import app.core.RemoteConfigManager;
import app.async.Promise;
import app.dialog.VipHelper.BillingManager;
import app.dialogs.PetDialogFragment;

import com.telneno.pet.assistant.R;

import java.util.List;

/**
 * 引导弹窗，订阅界面
 **/
public class GuideSubscribeDialog extends PetDialogFragment {

    public GuideSubscribeDialog() {
        super(R.layout.dialog_ff_guide_subscribe);
    }

    @Override
    public void adjustLayoutParams(WindowManager.LayoutParams params) {
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.dimAmount = 0.8f;
    }

    /**
     * The handler uses the main looper, so CountdownTask can update views from its run method.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public TextView hoursText;
    public TextView minutesText;
    public TextView secondsText;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(layoutResId, container, false);

        // The task reads these three fields on every tick, so they are assigned before the task is
        // posted at the end of this method.
        hoursText = root.findViewById(R.id.textView12);
        minutesText = root.findViewById(R.id.textView14);
        secondsText = root.findViewById(R.id.textView16);

        AppHelper.instance.logEvent("guide_page_view");
        // textView19 is passed to showPrice the same way RedeemDialog passes textView27.
        AppHelper.instance.showPrice(root.findViewById(R.id.textView19));

        root.findViewById(R.id.linearLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.instance.logEvent("guide_page_click");
                // This uses the same product id as RedeemDialog, while the follow-up
                // GuideRedeemDialog buys a different one.
                BillingManager.getInstance().purchase(ActivityStack.instance.getTopActivity(), "com.pet.assistant.free").addCallback(new Promise.SettledListener<List<Purchase>>() {
                    @Override
                    public void onSettled(Promise<List<Purchase>> promise) {

                        if (promise.isSuccess()) {
                            AppHelper.instance.logEvent("guide_page_purchase");
                        }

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
                            builder.show();
                        } else {
                            // This dialog is dismissed first, and the redeem dialog is then shown
                            // only if the host is resumed. Its dismiss listener calls
                            // dismissSafely on this dialog again once the redeem dialog closes.
                            dismissSafely();
                            GuideRedeemDialog dialog = new GuideRedeemDialog();
                            dialog.addOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    dismissSafely();
                                }
                            });
                            dialog.showIfHostResumed();
                        }
                    }
                });

            }
        });

        root.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSafely();
            }
        });

        RemoteConfigManager.runWhenConfigReady(new Runnable() {
            @Override
            public void run() {
                // The config callback may arrive after detach, in which case the close button is
                // left untouched.
                if (isDetached()) return;

                if (RemoteConfigManager.getConfigBoolean("delay_show_close")) {
                    final ImageView closeView = root.findViewById(R.id.close);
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

        // 50 * 60 * 1000 = 3,000,000 ms. The first run, posted at once, subtracts a second, so the
        // display starts at 00 49 59. The dialog closes on the 3000th tick, when the remaining
        // time reaches 0, unless it was dismissed earlier.
        CountdownTask task = new CountdownTask(this, 50 * 60 * 1000);
        handler.post(task);

        return root;
    }


}
