package app.core;

import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import app.audio.PriceCallback;
import app.dialog.VipHelper;

import com.telneno.pet.assistant.base.PetAssistantApplication;

/**
 * The app's helper, reached through instance: analytics events, the offer's price and toasts.
 */
public class AppHelper {

    public static final AppHelper instance = new AppHelper();

    /**
     * The offer's price once a lookup has delivered it (priceKnown), set by PriceCallback.
     */
    public String price;
    public boolean priceKnown;

    /**
     * Logs an analytics event by name. No analytics service is linked, so the log is the record.
     */
    public void logEvent(String event) {
        Log.i("Analytics", event);
    }

    /**
     * The view's text is the format: its %s takes the price, at once when it is known, otherwise
     * when the lookup delivers it.
     */
    public void showPrice(TextView view) {
        String format = view.getText().toString();
        if (priceKnown) {
            view.setText(String.format(format, price));
        } else {
            VipHelper.getInstance().querySkuDetails(VipHelper.BillingManager.SKU)
                    .addCallback(new PriceCallback(view, format));
        }
    }

    public void showToast(String message) {
        Toast.makeText(PetAssistantApplication.instance, message, Toast.LENGTH_SHORT).show();
    }
}
