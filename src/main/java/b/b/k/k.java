package b.b.k;

import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import app.audio.PriceCallback;
import app.dialog.VipHelper;

import com.telneno.pet.assistant.base.PetAssistantApplication;

/**
 * The app's helper, reached through i: analytics events, the offer's price and toasts.
 */
public class k {

    public static final k i = new k();

    /**
     * The offer's price once a lookup has delivered it (v), set by PriceCallback.
     */
    public String u;
    public boolean v;

    /**
     * Logs an analytics event by name. No analytics service is linked, so the log is the record.
     */
    public void w(String event) {
        Log.i("Analytics", event);
    }

    /**
     * The view's text is the format: its %s takes the price, at once when it is known, otherwise
     * when the lookup delivers it.
     */
    public void W(TextView view) {
        String format = view.getText().toString();
        if (v) {
            view.setText(String.format(format, u));
        } else {
            VipHelper.getInstance().querySkuDetails(VipHelper.BillingManager.SKU)
                    .addCallback(new PriceCallback(view, format));
        }
    }

    public void C0(String message) {
        Toast.makeText(PetAssistantApplication.instance, message, Toast.LENGTH_SHORT).show();
    }
}
