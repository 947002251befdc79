/*
 * Listener for a SkuDetails promise that shows the formatted price in a TextView. On success with
 * non-null details, it records the price in AppHelper, saves it in default shared preferences
 * under localPrice, and formats it into the view. Failed or cancelled promises change nothing.
 */
package app.audio;

import android.preference.PreferenceManager;
import android.widget.TextView;

import app.async.Promise;
import app.core.AppHelper;

import com.android.billingclient.api.SkuDetails;

public final class PriceCallback implements Promise.SettledListener<SkuDetails> {

    public final TextView priceView;
    public final String priceFormat;

    public PriceCallback(TextView view, String format) {
        this.priceView = view;
        this.priceFormat = format;
    }

    @Override
    public void onSettled(Promise<SkuDetails> promise) {
        if (promise.isSuccess()) {
            SkuDetails value = promise.result;
            if (value != null) {
                AppHelper.instance.priceKnown = true;
                AppHelper.instance.price = value.getPrice();
                // AppHelper is updated before this block, so a storage or formatting error still
                // leaves the price recorded.
                try {
                    PreferenceManager.getDefaultSharedPreferences(priceView.getContext()).
                            edit().putString("localPrice", AppHelper.instance.price).apply();
                    String formatted = String.format(this.priceFormat, AppHelper.instance.price);
                    this.priceView.setText(formatted);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
