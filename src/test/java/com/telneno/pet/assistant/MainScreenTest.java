/*
 * Drives MainActivity through Robolectric to check its screen-level behavior: bottom-bar tabs that
 * add each fragment once and afterwards only show and hide it, a back press that branches on paid
 * state into an exit offer or an immediate finish, the one-time launch of the offer page, and how
 * the branch init callback stores a referral channel. Each test starts a fresh activity with
 * startMain and moves the main looper with idle or idleFor. Several branches depend on paid state,
 * which pay sets.
 */
package com.telneno.pet.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.audio.AudioPlayer;
import app.dialog.ExitDialog;
import app.pet.ui.CatFragment;
import app.pet.ui.CatFragment2;
import app.pet.ui.DogFragment2;

import com.telneno.pet.assistant.ff.FFActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class MainScreenTest extends AppTestCase {

    @Test
    public void tabsShowTheirFragmentHideThePreviousAndMoveTheSelection() {
        // At start the cat fragment is the only fragment the activity holds, as the count of one
        // in the next test shows, so this lookup gives the one added on creation.
        MainActivity main = startMain();
        Fragment cat = fragment(main, "cat");
        View catTab = main.bottomBar.findViewById(R.id.button_cat);
        View mewoTab = main.bottomBar.findViewById(R.id.button_mewo);

        // A tab click posts a fragment transaction, so idle must run before the new fragment can
        // be found by its tag.
        mewoTab.performClick();
        idle();
        Fragment mewo = fragment(main, "mewo");
        assertTrue(mewo instanceof CatFragment2);
        assertTrue(mewo.isVisible());
        assertTrue(cat.isHidden());
        assertTrue(mewoTab.isSelected());
        assertFalse(catTab.isSelected());

        main.bottomBar.findViewById(R.id.button_woof).performClick();
        idle();
        assertTrue(fragment(main, "woof") instanceof DogFragment2);
        catTab.performClick();
        idle();
        // Returning to a tab reuses the instance added earlier, so after visiting three distinct
        // tabs the manager still holds exactly three fragments: cat, mewo and woof.
        assertSame(cat, fragment(main, "cat"));
        assertTrue(cat.isVisible());
        assertTrue(mewo.isHidden());
        assertEquals(3, main.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void tappingTheCurrentTabAgainChangesNothing() {
        MainActivity main = startMain();
        main.bottomBar.findViewById(R.id.button_cat).performClick();
        idle();

        assertEquals(1, main.getSupportFragmentManager().getFragments().size());
        assertTrue(fragment(main, "cat").isVisible());
        // The return value tells the current tag (0) apart from an empty tag (1); asking for the
        // current tab adds nothing, as the count of one above shows.
        assertEquals(0, main.tabSwitcher.showFragment("cat"));
        assertEquals(1, main.tabSwitcher.showFragment(""));
    }

    @Test
    public void aHiddenTabStopsItsSoundAndAShownTabRechecksItsAds() throws Exception {
        MainActivity main = startMain();
        main.bottomBar.findViewById(R.id.button_mewo).performClick();
        idle();
        CatFragment2 mewo = (CatFragment2) fragment(main, "mewo");
        // The list holds 12 items while unpaid and 9 after pay, so the drop of three after
        // reselecting the tab is what shows the shown tab rebuilt its adapter.
        assertEquals(12, mewo.adapter.getItemCount());
        AudioPlayer.Track track = new AudioPlayer.Track();
        track.resId = R.raw.cat_dajia;
        // A budget of -1 plays the track once; hiding the tab must stop it, which leaves
        // currentTrack null.
        AudioPlayer.getInstance().play(track, -1);

        main.bottomBar.findViewById(R.id.button_cat).performClick();
        idle();
        assertNull(AudioPlayer.getInstance().currentTrack);

        pay();
        main.bottomBar.findViewById(R.id.button_mewo).performClick();
        idle();
        assertEquals(9, mewo.adapter.getItemCount());
    }

    @Test
    public void backForUnpaidUserShowsTheExitOfferAndItsFailedPurchaseFinishes() {
        MainActivity main = startMain();
        main.onBackPressed();
        idle();
        // Dialogs are looked up under the empty tag, so a null result for that tag later means the
        // dialog has gone.
        ExitDialog exit = (ExitDialog) fragment(main, "");
        assertNotNull(exit);

        String counter = exit.messageView.getText().toString();
        // The message starts with a number and then a space, so the number is parsed from the text
        // before the first space.
        long start = Long.parseLong(counter.substring(0, counter.indexOf(' ')));
        // The starting count must fall in the window 36719 to 37718, which is 1000 possible
        // values.
        assertTrue(start >= 36719 && start <= 37718);
        assertTrue(counter.endsWith(main.getString(R.string.ff_27)));
        idleFor(1200);
        String next = exit.messageView.getText().toString();
        // After 1200 ms of fake time the count may have risen by 0 to 3 but must never have
        // fallen.
        long risen = Long.parseLong(next.substring(0, next.indexOf(' '))) - start;
        assertTrue(risen >= 0 && risen <= 3);
        TextView offer = exit.getView().findViewById(R.id.textView30);
        assertTrue(offer.getText().toString().contains("know your pet"));
        // -1 is MATCH_PARENT, so the dialog window spans the full width of the screen.
        assertEquals(-1, exit.getDialog().getWindow().getAttributes().width);

        // In this environment the purchase started here fails, and that failure dismisses the
        // dialog and finishes the activity.
        exit.getView().findViewById(R.id.linearLayout).performClick();
        idle();
        assertNull(fragment(main, ""));
        assertTrue(main.isFinishing());
    }

    @Test
    public void backForPaidUserLeavesAtOnce() throws Exception {
        MainActivity main = startMain();
        // The offer page that MainActivity starts on creation is brought up first, so the test can
        // check that a paid back press finishes it too.
        FFActivity offer = openStarted(main, FFActivity.class).get();
        pay();

        main.onBackPressed();
        // No idle is needed, because the paid path finishes synchronously inside onBackPressed and
        // shows no dialog.
        assertTrue(main.isFinishing());
        assertTrue(offer.isFinishing());
        assertNull(fragment(main, ""));
    }

    @Test
    public void offerPageOpensOncePerMainActivityAndNotForPaidUser() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // setup runs create, start and resume, which starts the offer page for an unpaid user.
        assertNotNull(shadowOf(controller.get()).getNextStartedActivity());
        // A full stop and restart cycle of the same instance must not start the page a second
        // time.
        controller.pause().stop().restart().start().resume();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        pay();
        // A brand-new activity created after pay starts nothing.
        Activity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void branchWithoutKeyReportsAnErrorThatIsOnlyLogged() {
        // startMain alone triggers the init; the failure has to surface only as a log entry under
        // this tag and must not break startup.
        startMain();
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            logged |= item.tag.equals("BRANCH SDK init fail");
        }
        assertTrue(logged);
    }

    @Test
    public void referringChannelIsStoredInTheBackground() throws Exception {
        MainActivity main = startMain();
        // Hands referral data straight to the callback with a null error, as a successful init
        // would.
        main.branchInitCallback.onInitFinished(new JSONObject().put("~channel", "facebook"), null);

        String stored = null;
        // The store is written on a background thread, so the loop polls preferences every 10 ms
        // for up to 200 tries (about 2 s) instead of idling the looper.
        for (int i = 0; i < 200 && stored == null; i++) {
            Thread.sleep(10);
            stored = PreferenceManager.getDefaultSharedPreferences(main).getString("adChannel", null);
        }
        assertEquals("facebook", stored);
    }

    @Test
    public void emptyOrMissingChannelStoresNothing() throws Exception {
        MainActivity main = startMain();
        main.branchInitCallback.onInitFinished(new JSONObject().put("~channel", ""), null);
        main.branchInitCallback.onInitFinished(new JSONObject(), null);
        // A fixed 200 ms wait gives any background write time to land; an empty or absent channel
        // must not create the key at all.
        Thread.sleep(200);

        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).contains("adChannel"));
    }
}
