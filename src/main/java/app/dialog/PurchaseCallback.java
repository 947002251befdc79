/*
 * Settled listener for FFActivity's purchase promise. It ignores the promise's own value and
 * decides from BillingManager state read after settling. Its alerts use the current top activity
 * as their context.
 */
package app.dialog;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;

import com.android.billingclient.api.BillingClient;

import app.async.Promise;
import app.core.ActivityStack;
import app.core.AppHelper;
import app.dialog.VipHelper.BillingManager;

import com.telneno.pet.assistant.R;
import com.telneno.pet.assistant.base.PetAssistantApplication;
import com.telneno.pet.assistant.ff.FFActivity;

public class PurchaseCallback implements Promise.SettledListener<Boolean> {
    /**
     * Used to leave the screen through onBackPressed once the purchase is owned or recovered.
     */
    public final FFActivity activity;

    public PurchaseCallback(FFActivity activity) {
        this.activity = activity;
    }

    /**
     * Checks run in order. An item already owned shows the payment dialog. A recovered purchase
     * closes the activity on OK, and a completed purchase closes it at once. Anything else shows a
     * not-purchased message.
     */
    public void onSettled(Promise<Boolean> promise) {
        // Checked first, so an already-owned response wins over the recovered and VIP states. Its
        // OK button only closes the alert and leaves the activity open.
        if (BillingManager.getInstance().getBillingResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // The alert's context is the top activity, which can differ from activity.
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityStack.instance.getTopActivity());
            builder.setTitle(R.string.google_title);
            builder.setMessage(R.string.google_fix_payment_method);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        } else if (BillingManager.getInstance().isRecovered()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityStack.instance.getTopActivity());
            builder.setTitle(R.string.google_title);
            builder.setMessage(R.string.google_recovered);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    activity.onBackPressed();
                }
            });
            builder.show();
        } else if (BillingManager.getInstance().isVip()) {
            activity.onBackPressed();
        } else {
            // showToast receives the string already resolved from the application's resources.
            AppHelper.instance.showToast(PetAssistantApplication.instance.getString(R.string.google_not_purchase));
        }

    }
}
