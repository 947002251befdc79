/*
 * Full-screen guide dialog with two options, textView34 and linearLayout3, set selected in
 * opposite pairs so exactly one is selected. Tapping the text option selects the layout option,
 * replaces the title and subtitle, and reveals the close button 3 s later. Tapping the selected
 * layout option starts a purchase: success closes the dialog, with a notice first on a recovered
 * purchase, while failure restores the initial selection. tapCount counts close taps and settled
 * purchases, and the dialog closes once it reaches 3.
 */
package app.dialog;

import com.android.billingclient.api.Purchase;
import androidx.appcompat.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.async.MainExecutor;
import app.async.Promise;
import app.core.ActivityStack;
import app.core.AppHelper;
import app.dialog.VipHelper.BillingManager;
import app.dialogs.PetDialogFragment;

import com.telneno.pet.assistant.R;
import com.telneno.pet.assistant.views.RoundFrameLayout;

import java.util.List;

public class GuideDialog extends PetDialogFragment {
    public TextView titleView;
    public TextView subtitleView;
    /**
     * Never reset, so close taps and failed purchases add up. For example, one close tap plus two
     * failed purchases gives 3 and dismisses the dialog.
     */
    public int tapCount;

    public GuideDialog() {
      super(R.layout.dialog_new_guide_redeem);
      this.windowAnimation = R.style.DialogAnim_Horizontal;
    }

    public void adjustLayoutParams(WindowManager.LayoutParams params) {
      params.width = WindowManager.LayoutParams.MATCH_PARENT;
      params.height = WindowManager.LayoutParams.MATCH_PARENT;
      // dimAmount runs from 0, no dimming, to 1, fully black, so 0.85 darkens the screen behind
      // the dialog heavily.
      params.dimAmount = 0.85F;
    }

    public void onAttach(Context context) {
      super.onAttach(context);
      // This method and onCreateView both apply the same flags, each only when a dialog window
      // already exists.
      if (this.getDialog() != null && this.getDialog().getWindow() != null) {
        Window window = this.getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Hides the navigation bar; the immersive flag keeps it hidden until the user swipes in
        // from the edge.
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
        window.setAttributes(params);
      }

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      final View view = inflater.inflate(this.layoutResId, container, false);
      if (this.getDialog() != null && this.getDialog().getWindow() != null) {
        Window window = this.getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
        window.setAttributes(params);
      }
      // The close button starts hidden and appears only 3 s after a tap on the text option.
      view.findViewById(R.id.close).setVisibility(View.GONE);
      titleView = view.findViewById(R.id.textView33);
      subtitleView = view.findViewById(R.id.textView35);
      AppHelper.instance.showPrice(view.findViewById(R.id.textView33));
      ((RoundFrameLayout)view.findViewById(R.id.round_frame)).setRadius((int)(28.0F * Resources.getSystem().getDisplayMetrics().density));
      AppHelper.instance.logEvent("new_guide_view");
      final View textOption = view.findViewById(R.id.textView34);
      final View layoutOption = view.findViewById(R.id.linearLayout3);
      view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          // A close tap hides the button again and restores the initial selection.
          view.findViewById(R.id.close).setVisibility(View.GONE);
          textOption.setSelected(true);
          layoutOption.setSelected(false);
          tapCount++;
          if (tapCount >= 3) {
            dismissSafely();
          }

        }
      });
      textOption.setSelected(true);
      layoutOption.setSelected(false);
      textOption.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          textOption.setSelected(false);
          layoutOption.setSelected(true);
          titleView.setText(R.string.ff_29);
          subtitleView.setText(R.string.ff_35);
          // The price is shown again in textView33 because its text was just replaced with ff_29.
          AppHelper.instance.showPrice(view.findViewById(R.id.textView33));
          // Each tap posts its own delayed task, so the close button reappears 3 s after any tap,
          // even if it was hidden again in the meantime.
          MainExecutor.getInstance().postToMainDelayed(new Runnable() {
            public void run() {
              view.findViewById(R.id.close).setVisibility(View.VISIBLE);
            }
          }, 3000L);
        }
      });
      layoutOption.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          // Acts only when this option is selected, so taps before the text option was chosen do
          // nothing.
          if (v.isSelected()) {
            AppHelper.instance.logEvent("new_guide_click");
            BillingManager.getInstance().purchase(ActivityStack.instance.getTopActivity(), "com.pet.assistant.free").addCallback(new Promise.SettledListener<List<Purchase>>() {
              public void onSettled(Promise<List<Purchase>> promise) {
                // Counts every settled attempt, successful or not.
                ++tapCount;
                if (promise.isSuccess()) {
                  AppHelper.instance.logEvent("new_guide_purchase");
                }

                if (promise.isSuccess()) {
                  if (BillingManager.getInstance().isRecovered()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityStack.instance.getTopActivity());
                    builder.setTitle(R.string.google_title);
                    builder.setMessage(R.string.google_recovered);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int which) {
                        dismissSafely();
                      }
                    });
                    builder.show();
                  } else {
                    dismissSafely();
                  }
                } else {
                  // On failure the dialog returns to its initial state and closes if the count has
                  // reached 3.
                  view.findViewById(R.id.close).setVisibility(View.GONE);
                  textOption.setSelected(true);
                  layoutOption.setSelected(false);
                  if (tapCount >= 3) {
                    dismissSafely();
                  }
                }

              }
            });
          }

        }
      });
      return view;
    }
   }
