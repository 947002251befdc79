/*
 * Covers FFActivity, the paid offer page, together with the billing manager, price callback and
 * the redeem and guide dialogs around it. Pages are reached the way the app reaches them: start
 * MainActivity, then build the activity from the intent it launched. Play billing is unavailable
 * under Robolectric, so purchases fail; paid paths are set up with pay, or by calling listeners
 * and callbacks directly with hand-built BillingResult, Promise and SkuDetails values. An unpaid
 * user leaving goes through the redeem dialog, then the guide dialog, and only then does the
 * activity finish. Analytics events are checked as log lines under the "Analytics" tag.
 */
package com.telneno.pet.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.async.Promise;
import app.core.AppHelper;
import app.audio.PriceCallback;
import app.core.ConfigFetchListener;
import app.core.RemoteConfigManager;
import app.dialog.GuideDialog;
import app.dialog.PurchaseCallback;
import app.dialog.RedeemDialog;
import app.dialog.VipHelper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.tasks.Tasks;
import com.telneno.pet.assistant.ff.FFActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

public class OfferPageTest extends AppTestCase {

    /**
     * Builds the page from the intent MainActivity launched on creation, so it only works while
     * the user is unpaid and MainActivity still opens the offer.
     */
    static FFActivity openOffer() {
        return openStarted(startMain(), FFActivity.class).get();
    }

    /**
     * Reads the latest dialog's text from the platform message view; a dialog with that view must
     * already have been shown, or the lookup fails.
     */
    static String alertMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * The whole message must equal the event name, so a line with extra text after the name does
     * not count.
     */
    static boolean logged(String event) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            if (item.msg.equals(event)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void offerPageLoopsItsVideoAndShowsCloseAfterThreeSeconds() {
        // Robolectric's idle runs animations to their end, moving the clock, so the page is
        // checked before it shows.
        ActivityController<FFActivity> controller = Robolectric.buildActivity(FFActivity.class,
                shadowOf(startMain()).getNextStartedActivity()).create().start().resume();
        FFActivity offer = controller.get();
        View close = offer.findViewById(R.id.imageView10);
        // Checked right after resume and before visible, while close has not yet been revealed.
        assertNotEquals(View.VISIBLE, close.getVisibility());
        controller.visible();
        ShadowVideoView video = shadowOf(offer.videoView);
        // The source URI ends in the id of the raw ff resource.
        assertTrue(video.getVideoURIString().endsWith("/" + R.raw.ff));
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        offer.videoView.pause();
        // A completion restarts playback, so the state is back at START even though the video was
        // paused just before.
        video.getOnCompletionListener().onCompletion(null);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // Three seconds of fake time after the page becomes visible reveal close.
        idleFor(3000);
        assertEquals(View.VISIBLE, close.getVisibility());

        assertTrue(logged("first_page_view"));
    }

    @Test
    public void configArrivingLaterHidesCloseForThreeMoreSecondsWhenTheFlagIsOn() {
        MainActivity main = startMain();
        // Marks the config as not yet fetched, so the page opens on defaults and a late arrival
        // can be simulated.
        RemoteConfigManager.configReady = false;
        FFActivity offer = openStarted(main, FFActivity.class).get();
        View close = offer.findViewById(R.id.imageView10);
        idleFor(4000);
        assertEquals(View.VISIBLE, close.getVisibility());

        // A late config with delay_show_close on hides close again at once, and it reappears only
        // after another three seconds.
        new ConfigFetchListener().onComplete(Tasks.forResult(true));
        assertEquals(View.INVISIBLE, close.getVisibility());
        idleFor(3000);
        assertEquals(View.VISIBLE, close.getVisibility());
    }

    @Test
    public void purchaseButtonFailsUnpaidAndLeavesThroughTheRedeemOffer() {
        FFActivity offer = openOffer();
        // Without Play the purchase fails, so the user stays unpaid and the redeem dialog opens
        // instead of the page finishing.
        offer.findViewById(R.id.linearLayout).performClick();
        idle();

        assertTrue(logged("first_page_click"));
        assertFalse(VipHelper.getInstance().isVip());
        assertTrue(fragment(offer, "") instanceof RedeemDialog);
        assertFalse(offer.isFinishing());
    }

    @Test
    public void restoreWithoutPlayStoreFindsNothing() {
        FFActivity offer = openOffer();
        offer.findViewById(R.id.restore).performClick();
        idle();

        assertEquals(offer.getString(R.string.google_not_purchase), ShadowToast.getTextOfLatestToast());
        // The failed restore leaves BILLING_UNAVAILABLE as the last recorded billing response.
        assertEquals(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, VipHelper.getInstance().getBillingResponseCode());
    }

    @Test
    public void purchaseCallbackBranches() throws Exception {
        FFActivity offer = openOffer();
        PurchaseCallback callback = new PurchaseCallback(offer);

        // Response code 7 sent to the purchase listener becomes the last recorded response, and
        // PurchaseCallback turns it into the payment-method alert.
        VipHelper.getInstance().getPurchaseListener().onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(7).build(), null);
        // The same never-settled promise leads to different alerts below, so the message comes
        // from the billing manager's state rather than from the promise.
        callback.onSettled(new Promise<Boolean>());
        assertEquals(offer.getString(R.string.google_fix_payment_method), alertMessage());
        assertFalse(offer.isFinishing());

        pay();
        // Paid with recovered set, the callback shows the recovered alert and waits; only its
        // positive button finishes the page.
        VipHelper.getInstance().recovered = true;
        callback.onSettled(new Promise<Boolean>());
        assertEquals(offer.getString(R.string.google_recovered), alertMessage());
        assertFalse(offer.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(offer.isFinishing());
    }

    @Test
    public void paidUserLeavesThePageAtOnce() throws Exception {
        FFActivity offer = openOffer();
        pay();
        // Paid without recovered, the page finishes at once and no dialog is left.
        new PurchaseCallback(offer).onSettled(new Promise<Boolean>());
        assertTrue(offer.isFinishing());
        assertNull(fragment(offer, ""));
    }

    @Test
    public void leavingUnpaidGoesThroughRedeemThenGuideWhoseThirdCountCloses() {
        FFActivity offer = openOffer();
        offer.onBackPressed();
        idle();
        RedeemDialog redeem = (RedeemDialog) fragment(offer, "");
        // The redeem dialog cannot be cancelled by back or by an outside touch, so its close
        // button is the only way on.
        assertFalse(redeem.isCancelable());
        redeem.getView().findViewById(R.id.close).performClick();
        idle();

        GuideDialog guide = (GuideDialog) fragment(offer, "");
        View textOption = guide.getView().findViewById(R.id.textView34);
        View offerOption = guide.getView().findViewById(R.id.linearLayout3);
        View close = guide.getView().findViewById(R.id.close);
        assertTrue(textOption.isSelected());
        offerOption.performClick();
        idle();
        // Tapping offerOption at this point leaves tapCount at 0.
        assertEquals(0, guide.tapCount);

        // Tapping textOption moves the selection to offerOption, swaps in the ff_29 title and
        // ff_35 subtitle, and hides close for three seconds.
        textOption.performClick();
        assertTrue(offerOption.isSelected());
        // Formatting ff_29 with a literal "%s" and comparing only five characters checks the fixed
        // start of the title without depending on the value that fills the placeholder.
        assertEquals(String.format(offer.getString(R.string.ff_29), "%s").substring(0, 5),
                guide.titleView.getText().toString().substring(0, 5));
        assertEquals(offer.getString(R.string.ff_35), guide.subtitleView.getText().toString());
        assertEquals(View.GONE, close.getVisibility());
        idleFor(3000);
        assertEquals(View.VISIBLE, close.getVisibility());

        // Once close is shown, tapping offerOption counts as the first tap, selects textOption
        // again and hides close.
        offerOption.performClick();
        idle();
        assertEquals(1, guide.tapCount);
        assertTrue(textOption.isSelected());
        assertEquals(View.GONE, close.getVisibility());
        // Each close tap also counts; this tap brings the count to 2 and leaves the page open, and
        // the next one dismisses the guide and finishes.
        close.performClick();
        assertEquals(2, guide.tapCount);
        assertFalse(offer.isFinishing());
        close.performClick();
        idle();
        assertNull(fragment(offer, ""));
        assertTrue(offer.isFinishing());
    }

    @Test
    public void redeemPurchaseMakingTheUserPaidFinishesThePage() throws Exception {
        FFActivity offer = openOffer();
        offer.onBackPressed();
        idle();
        pay();
        ((RedeemDialog) fragment(offer, "")).dismissSafely();
        idle();
        assertTrue(offer.isFinishing());
        assertNull(fragment(offer, ""));
    }

    @Test
    public void billingManagerStaysUnpaidWithoutPlayAndBecomesPaidByADeliveredPurchase() throws Exception {
        FFActivity offer = openOffer();
        VipHelper.BillingManager billing = VipHelper.getInstance();
        // Without Play both the purchase promise and the SKU lookup promise end in error, and the
        // user stays unpaid.
        Promise<List<Purchase>> failed = settle(billing.purchase(offer, VipHelper.BillingManager.SKU));
        assertTrue(failed.hasError());
        assertFalse(billing.isVip());
        assertTrue(settle(billing.querySkuDetails(VipHelper.BillingManager.SKU)).hasError());

        Promise<List<Purchase>> pending = new Promise<>();
        // pendingPurchase is the promise an in-flight purchase waits on; the purchase pay delivers
        // succeeds it, makes the user paid with response OK, and clears the field.
        billing.pendingPurchase = pending;
        pay();
        assertTrue(billing.isVip());
        assertFalse(billing.isRecovered());
        assertEquals(BillingClient.BillingResponseCode.OK, billing.getBillingResponseCode());
        assertTrue(pending.isSuccess());
        assertSame(null, billing.pendingPurchase);

        // A new process: the paid state is kept before Play answers, so no offer page opens.
        VipHelper.BillingManager.instance = null;
        // getInstance builds a new manager after the field is cleared, so isVip here comes from
        // kept state rather than the earlier instance.
        assertTrue(VipHelper.getInstance().isVip());
        assertNull(shadowOf(startMain()).getNextStartedActivity());
    }

    @Test
    public void cancelledPurchaseFailsThePendingPromiseAndKeepsTheUserUnpaid() {
        openOffer();
        VipHelper.BillingManager billing = VipHelper.getInstance();
        Promise<List<Purchase>> pending = new Promise<>();
        billing.pendingPurchase = pending;
        // USER_CANCELED fails the pending promise, keeps the user unpaid and is recorded as the
        // last response.
        billing.getPurchaseListener().onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.USER_CANCELED).build(), null);

        assertTrue(pending.hasError());
        assertFalse(billing.isVip());
        assertEquals(BillingClient.BillingResponseCode.USER_CANCELED, billing.getBillingResponseCode());
    }

    @Test
    public void priceOnceDeliveredIsKeptAndFillsEachOfferText() throws Exception {
        FFActivity offer = openOffer();
        TextView price = offer.findViewById(R.id.price);
        String format = price.getText().toString();
        // The price view starts out holding the format text with its %s placeholder, which is then
        // used as the template.
        assertTrue(format.contains("%s"));

        Promise<SkuDetails> found = new Promise<>();
        // The details come from a JSON string with productId, type and price; the displayed value
        // is the price field, "$4.99".
        found.succeed(new SkuDetails("{\"productId\":\"" + VipHelper.BillingManager.SKU
                + "\",\"type\":\"subs\",\"price\":\"$4.99\"}"));
        // A successful lookup fills the template, sets priceKnown and stores the price under
        // localPrice; the redeem dialog opened later shows the same price.
        new PriceCallback(price, format).onSettled(found);
        idle();
        assertEquals(String.format(format, "$4.99"), price.getText().toString());
        assertTrue(AppHelper.instance.priceKnown);
        assertEquals("$4.99", PreferenceManager.getDefaultSharedPreferences(offer).getString("localPrice", null));

        offer.onBackPressed();
        idle();
        TextView redeemPrice = fragment(offer, "").getView().findViewById(R.id.textView27);
        assertTrue(redeemPrice.getText().toString().contains("$4.99"));
    }

    @Test
    public void failedPriceLookupLeavesTheText() {
        FFActivity offer = openOffer();
        TextView price = offer.findViewById(R.id.price);
        String format = price.getText().toString();
        Promise<SkuDetails> failed = new Promise<>();
        failed.fail(new Exception("unavailable"));
        // A failed lookup leaves the template unformatted and priceKnown false.
        new PriceCallback(price, format).onSettled(failed);

        assertEquals(format, price.getText().toString());
        assertFalse(AppHelper.instance.priceKnown);
    }
}
