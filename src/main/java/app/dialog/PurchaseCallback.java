package app.dialog;

import android.content.DialogInterface;

import app.async.Promise;
import app.core.ActivityStack;
import app.dialog.billing.BillingManager;

import b.b.k.k;

import com.telneno.pet.assistant.R;
import com.telneno.pet.assistant.base.PetAssistantApplication;
import com.telneno.pet.assistant.ff.FFActivity;

public class PurchaseCallback implements Promise.SettledListener<Boolean> {
    public final FFActivity activity;

    public PurchaseCallback(FFActivity activity) {
        this.activity = activity;
    }

    /**
     * Checks run in order. Response code 7 shows the payment dialog. A recovered purchase closes
     * the activity on OK, and a completed purchase closes it at once. Anything else shows a
     * not-purchased message.
     */
    public void onSettled(Promise<Boolean> promise) {
        if (BillingManager.getInstance().getBillingResponseCode() == 7) {
            // Dialogs attach to the top tracked activity, which may differ from activity.
            b.b.k.g.a_2 builder = new b.b.k.g.a_2(ActivityStack.instance.getTopActivity());
            builder.d(R.string.google_title);
            builder.b(R.string.google_fix_payment_method);
            builder.c(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.e();
        } else if (BillingManager.getInstance().isRecovered()) {
            b.b.k.g.a_2 builder = new b.b.k.g.a_2(ActivityStack.instance.getTopActivity());
            builder.d(R.string.google_title);
            builder.b(R.string.google_recovered);
            builder.c(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    activity.onBackPressed();
                }
            });
            builder.e();
        } else if (BillingManager.getInstance().isPurchased()) {
            activity.onBackPressed();
        } else {
            k.i.C0(PetAssistantApplication.instance.getString(R.string.google_not_purchase));
        }

    }
}
