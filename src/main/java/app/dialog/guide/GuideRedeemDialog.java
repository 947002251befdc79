/*
 * Presents a full-screen, dimmed offer that highlights part of its title. On a tap it buys the
 * "com.pet.assistant.free.7" product through BillingManager. The settled purchase promise logs a
 * purchase event on success, then closes the dialog, going through a recovered-purchase alert when
 * BillingManager reports one. Once remote config is ready, a flag can hide the close image for
 * three seconds. GuideSubscribeDialog shows this dialog after a settled purchase that reports no
 * recovery.
 */
package app.dialog.guide;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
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

public class GuideRedeemDialog extends PetDialogFragment {

  public GuideRedeemDialog() {
    super(R.layout.dialog_ff_guide_redeem);
  }

  @Override
  public void adjustLayoutParams(WindowManager.LayoutParams params) {
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    params.height = WindowManager.LayoutParams.MATCH_PARENT;
    // 0.8 dims the content behind the window strongly while the dialog is shown.
    params.dimAmount = 0.8f;
  }

  public TextView titleText;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(layoutResId, container, false);

    AppHelper.instance.logEvent("guide_redeem_view");

    titleText = root.findViewById(R.id.textView21);
    // The highlight works on the title text as inflated from the layout, so it only appears when
    // that text contains a "7" with a "!" somewhere after it.
    String title = titleText.getText().toString();

    // 高亮从 "7" 到其后第一个 "!"（含）的文字
    int index = title.indexOf("7");

    // Example: for the title "Try 7 days free!", the "7" is at index 4 and the "!" at 15, so
    // endIndex becomes 16 and "7 days free!" is colored. If either character is missing, the plain
    // text is kept.
    if (index != -1) {
      int endIndex = title.indexOf("!", index);
      if (endIndex != -1) {
        endIndex += 1;
        Spannable highlight = new SpannableString(title);
        // SPAN_EXCLUSIVE_INCLUSIVE would extend the color to text inserted right after the "!",
        // but not to text inserted before the "7".
        highlight.setSpan(new ForegroundColorSpan(0xFFF8C869), index, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        titleText.setText(highlight);
      }
    }

    root.findViewById(R.id.linearLayout).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AppHelper.instance.logEvent("guide_redeem_click");
        BillingManager.getInstance().purchase(ActivityStack.instance.getTopActivity(), "com.pet.assistant.free.7").addCallback(new Promise.SettledListener<List<Purchase>>() {
          @Override
          public void onSettled(Promise<List<Purchase>> promise) {

            // Success only triggers the extra logEvent call; the dismiss logic below runs on failure
            // too.
            if (promise.isSuccess()) {
              AppHelper.instance.logEvent("guide_redeem_purchase");
            }

            // With a recovered purchase this dialog stays open until OK is pressed; cancelling the
            // alert leaves it showing.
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
              dismissSafely();
            }
          }
        });

      }
    });

    root.findViewById(R.id.imageView5).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismissSafely();
      }
    });

    RemoteConfigManager.runWhenConfigReady(new Runnable() {
      @Override
      public void run() {
        if (isDetached()) return;

        if (RemoteConfigManager.getConfigBoolean("delay_show_close")) {
          final ImageView closeView = root.findViewById(R.id.imageView5);
          // INVISIBLE keeps the image's space, so nothing moves when it becomes visible again
          // after 3000 ms.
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

    return root;
  }


}
