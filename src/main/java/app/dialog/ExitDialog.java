/*
 * Full-screen exit offer dialog. It logs a view event and shows a price in textView30 with the
 * phrase "know your pet" coloured and enlarged. It also starts a MessageTicker that keeps
 * rewriting textView31 with a rising number before the ff_27 text. Tapping linearLayout starts a
 * purchase of one product from the top activity. When that promise settles, the dialog closes,
 * after an OK on a notice if billing reports a recovered purchase.
 */
package app.dialog;

import com.android.billingclient.api.Purchase;
import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import app.async.MainExecutor;
import app.async.Promise;
import app.core.ActivityStack;
import app.core.AppHelper;
import app.dialog.VipHelper.BillingManager;
import app.dialogs.PetDialogFragment;

import com.telneno.pet.assistant.R;
import com.telneno.pet.assistant.base.PetAssistantApplication;
import com.telneno.pet.assistant.views.RoundFrameLayout;

import java.util.List;

public class ExitDialog extends PetDialogFragment {
    public TextView messageView;
    /**
     * Read once at construction; MessageTicker appends it after the number.
     */
    public String message;

    public ExitDialog() {
        super(R.layout.dialog_ff_last_step);
        message = PetAssistantApplication.instance.getString(R.string.ff_27);
    }

    public void adjustLayoutParams(WindowManager.LayoutParams params) {
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
    }

    /**
     * Colours the characters from startIndex up to, but not including, endIndex and enlarges them
     * 1.5 times. For example, highlightText("12 msg", c, 0, 3) styles "12 " only. The
     * exclusive-inclusive flag also extends the styling to text later inserted at the range's end.
     */
    public final SpannableString highlightText(CharSequence text, int highlightColor, int startIndex, int endIndex) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ForegroundColorSpan(highlightColor), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new RelativeSizeSpan(1.5F), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(this.layoutResId, container, false);
        this.messageView = view.findViewById(R.id.textView31);
        AppHelper.instance.logEvent("exit_view");
        ((RoundFrameLayout)view.findViewById(R.id.round_frame)).setRadius((int)(28.0F * Resources.getSystem().getDisplayMetrics().density));
        view.findViewById(R.id.linearLayout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppHelper.instance.logEvent("exit_click");
                // The purchase is launched from ActivityStack's top activity. The dialog closes
                // whether or not the purchase succeeded.
                BillingManager.getInstance().purchase(ActivityStack.instance.getTopActivity(), "com.pet.assistant.free").addCallback(new Promise.SettledListener<List<Purchase>>() {
                    public void onSettled(Promise<List<Purchase>> promise) {
                        if (promise.isSuccess()) {
                            AppHelper.instance.logEvent("exit_purchase");
                        }

                        if (BillingManager.getInstance().isRecovered()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityStack.instance.getTopActivity());
                            builder.setTitle(R.string.google_title);
                            builder.setMessage(R.string.google_recovered);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    ExitDialog.this.dismissSafely();
                                }
                            });
                            builder.show();
                        } else {
                            ExitDialog.this.dismissSafely();
                        }

                    }
                });
            }
        });
        // The phrase is searched for in whatever textView30 holds after showPrice. If the phrase
        // is absent, the text stays unstyled.
        AppHelper.instance.showPrice(view.findViewById(R.id.textView30));
        TextView txtView = view.findViewById(R.id.textView30);
        String txt = txtView.getText().toString();
        int index = txt.indexOf("know your pet");
        if (index != -1) {
            // MessageTicker uses the same colour value for the number.
            txtView.setText(this.highlightText(txt, -18616, index, index + "know your pet".length()));
        }

        // Math.random() is in [0, 1), so the start lies in [36719, 37719); for example, 0.25 gives
        // 36969 after the cast truncates.
        final long startNumber = (long)(Math.random() * 1000.0 + 36719.0);
        MessageTicker ticker = new MessageTicker(this, startNumber);
        // Posted rather than run directly, so the first update comes on a later main-thread pass,
        // after this view is returned.
        MainExecutor.getInstance().postToMain(ticker);
        return view;
    }
}
