/*
 * Exercises the sound-grid tabs of MainActivity under Robolectric. Each test starts the activity,
 * switches the bottom bar to a tab, and then reads that tab's RecyclerView rows and adapter items.
 * The checks cover the grid layout, the ad slots placed between sounds, playback marking through
 * the shared AudioPlayer singleton, and how the list reacts to payment and lifecycle calls. The
 * three static helpers build on each other: mewoTab opens the tab and fetches its fragment by tag,
 * grid finds that fragment's recycler, and row scrolls the recycler so a holder is bound before it
 * returns the item view. Because AudioPlayer is a singleton, tests read its currentTrack,
 * repeatCount and listeners fields directly.
 */
package com.telneno.pet.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.NativeAdLoader;
import app.audio.AudioPlayer;
import app.pet.ui.CatFragment2;
import app.pet.ui.DogFragment2;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.telneno.pet.assistant.ff.FFActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

public class SoundListTest extends AppTestCase {

    /**
     * The click is followed by idle() before the fragment is looked up by its "mewo" tag, so
     * whatever the click queued has run by the time of the lookup and the cast.
     */
    static CatFragment2 mewoTab(MainActivity main) {
        main.bottomBar.findViewById(R.id.button_mewo).performClick();
        idle();
        return (CatFragment2) fragment(main, "mewo");
    }

    static RecyclerView grid(androidx.fragment.app.Fragment tab) {
        return tab.getView().findViewById(R.id.recycler_view);
    }

    /**
     * Scrolls and idles first so the RecyclerView lays out and binds a holder for this position.
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, and this
     * line would then throw.
     */
    static View row(androidx.fragment.app.Fragment tab, int position) {
        grid(tab).scrollToPosition(position);
        idle();
        return grid(tab).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void mewoGridListsNineSoundsWithAnAdSlotAfterTheFirstFifthAndNinth() {
        MainActivity main = startMain();
        CatFragment2 mewo = mewoTab(main);

        assertEquals(2, ((GridLayoutManager) grid(mewo).getLayoutManager()).getSpanCount());
        assertEquals(12, mewo.adapter.getItemCount());
        // Nine sounds plus three ad slots make 12 items. The ads sit at 1, 6 and 11: after sound 1
        // (position 0), after sound 5 (positions 2 to 5) and after sound 9 (positions 7 to 10).
        for (int position = 0; position < 12; position++) {
            assertEquals(position == 1 || position == 6 || position == 11, mewo.adapter.items.get(position).adSlot);
        }
        assertEquals(main.getString(R.string.cat_music_1), ((TextView) row(mewo, 0).findViewById(R.id.textView3)).getText().toString());
        // Position 10 holds sound 9 because the two ad slots before it shift it forward by two.
        assertEquals(main.getString(R.string.cat_music_9), ((TextView) row(mewo, 10).findViewById(R.id.textView3)).getText().toString());
    }

    @Test
    public void woofGridListsEightSoundsWithAdSlotsAfterTheFirstAndFifth() {
        MainActivity main = startMain();
        main.bottomBar.findViewById(R.id.button_woof).performClick();
        idle();
        DogFragment2 woof = (DogFragment2) fragment(main, "woof");

        // Eight sounds and two ad slots, at positions 1 and 6. Position 9 is sound 8 after those
        // two shifts.
        assertEquals(10, woof.adapter.getItemCount());
        assertTrue(woof.adapter.items.get(1).adSlot);
        assertTrue(woof.adapter.items.get(6).adSlot);
        assertEquals(main.getString(R.string.dog_music_8), ((TextView) row(woof, 9).findViewById(R.id.textView3)).getText().toString());
    }

    @Test
    public void adSlotIsBoundToANativeAdThatItKeepsOnRebind() {
        MainActivity main = startMain();
        CatFragment2 mewo = mewoTab(main);
        idle();

        // Every adapter item is a NativeAdLoader, sound rows included; the item at index 1 is the
        // ad slot, and its loaded ad must already be present here.
        NativeAdLoader slot = mewo.adapter.items.get(1);
        assertNotNull(slot.nativeAd);
        // At an ad position the row view is the UnifiedNativeAdView itself. Its headline, desc and
        // title views are filled from the ad's headline, advertiser and body, in that order.
        UnifiedNativeAdView adView = (UnifiedNativeAdView) row(mewo, 1);
        assertSame(slot.nativeAd, adView.nativeAd);
        assertEquals(slot.nativeAd.getHeadline(), ((TextView) adView.findViewById(R.id.headline)).getText().toString());
        assertEquals(slot.nativeAd.getAdvertiser(), ((TextView) adView.findViewById(R.id.desc)).getText().toString());
        assertEquals(slot.nativeAd.getBody(), ((TextView) adView.findViewById(R.id.title)).getText().toString());
        assertSame(adView.findViewById(R.id.mediaView), adView.mediaView);

        // A full rebind through notifyDataSetChanged must keep the same ad object on the slot and
        // show it again in the rebound view, rather than replacing it.
        Object ad = slot.nativeAd;
        mewo.adapter.notifyDataSetChanged();
        idle();
        assertSame(ad, slot.nativeAd);
        assertSame(ad, ((UnifiedNativeAdView) row(mewo, 1)).nativeAd);
    }

    @Test
    public void vipBadgeOpensTheOfferForUnpaidUserAndHidesForPaidUser() throws Exception {
        MainActivity main = startMain();
        openStarted(main, FFActivity.class);
        CatFragment2 mewo = mewoTab(main);

        mewo.vipBadge.performClick();
        assertNotNull(openStarted(main, FFActivity.class));
        pay();
        // After pay() a further click on the badge is expected to leave it GONE instead of opening
        // the offer.
        mewo.vipBadge.performClick();
        assertEquals(View.GONE, mewo.vipBadge.getVisibility());
    }

    @Test
    public void tappingARowPlaysItOnceAndMarksItUntilItCompletes() {
        MainActivity main = startMain();
        CatFragment2 mewo = mewoTab(main);

        row(mewo, 0).performClick();
        idle();
        AudioPlayer.Track track = AudioPlayer.getInstance().currentTrack;
        assertEquals(R.raw.cat_biewaitoule, track.resId);
        // The row is played with repeatCount -1. Per the test name, this is the single-play case,
        // unlike the replies in TranslatorTest, where repeatCount is a millisecond budget.
        assertEquals(-1, AudioPlayer.getInstance().repeatCount);
        assertTrue(row(mewo, 0).isSelected());

        // 600 ms of looper time lets the short track finish. Completion must clear currentTrack,
        // stop the Track object and remove the row's selected state.
        idleFor(600);
        assertNull(AudioPlayer.getInstance().currentTrack);
        assertFalse(track.playing);
        assertFalse(row(mewo, 0).isSelected());
    }

    @Test
    public void tappingThePlayingRowRestartsItAndAnotherRowMovesTheSound() {
        MainActivity main = startMain();
        CatFragment2 mewo = mewoTab(main);
        row(mewo, 0).performClick();
        idle();
        AudioPlayer.Track first = AudioPlayer.getInstance().currentTrack;

        // Tapping the playing row does not toggle the sound off. The old Track object stops and a
        // new Track for the same resource starts playing.
        row(mewo, 0).performClick();
        idle();
        AudioPlayer.Track again = AudioPlayer.getInstance().currentTrack;
        assertFalse(first.playing);
        assertEquals(first.resId, again.resId);
        assertTrue(again.playing);

        // Position 2 is the second sound because position 1 is an ad slot. Switching sounds moves
        // the selection mark from row 0 to row 2.
        row(mewo, 2).performClick();
        idle();
        assertEquals(R.raw.cat_bukaixin, AudioPlayer.getInstance().currentTrack.resId);
        assertFalse(row(mewo, 0).isSelected());
        assertTrue(row(mewo, 2).isSelected());
    }

    @Test
    public void aSecondTapBeforeTheGridIsRedrawnIsIgnored() {
        MainActivity main = startMain();
        main.bottomBar.findViewById(R.id.button_woof).performClick();
        idle();
        DogFragment2 woof = (DogFragment2) fragment(main, "woof");
        // Both row views are fetched before either click. The second click therefore lands on a
        // view bound before the first click's redraw, and only the first row's sound may play.
        View first = row(woof, 0);
        View second = row(woof, 2);
        first.performClick();
        second.performClick();
        assertEquals(R.raw.dog_haokan, AudioPlayer.getInstance().currentTrack.resId);
    }

    @Test
    public void reopenedListsLeaveNoPlayerListenersBehind() {
        // Built with a controller rather than startMain so that the test itself can destroy the
        // activity later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // Baseline after launch. Opening the two sound tabs adds listeners to the singleton
        // player, and destroying the activity must bring the count back to exactly this value.
        int before = AudioPlayer.getInstance().listeners.size();
        mewoTab(controller.get());
        controller.get().bottomBar.findViewById(R.id.button_woof).performClick();
        idle();
        assertTrue(AudioPlayer.getInstance().listeners.size() > before);

        controller.destroy();
        assertEquals(before, AudioPlayer.getInstance().listeners.size());
    }

    @Test
    public void playbackErrorClearsTheMark() {
        MainActivity main = startMain();
        CatFragment2 mewo = mewoTab(main);
        row(mewo, 0).performClick();
        idle();

        // Fires the shadow player's error listener with what=1 (MediaPlayer.MEDIA_ERROR_UNKNOWN)
        // and extra=0. The error path must clear the track and the row mark just as completion
        // does.
        ShadowMediaPlayer player = shadowOf(AudioPlayer.getInstance().player);
        player.invokeErrorListener(1, 0);
        idle();
        assertNull(AudioPlayer.getInstance().currentTrack);
        assertFalse(row(mewo, 0).isSelected());
    }

    @Test
    public void pausingStopsTheSound() {
        MainActivity main = startMain();
        CatFragment2 mewo = mewoTab(main);
        row(mewo, 0).performClick();
        idle();

        // onPause is called directly, outside the activity lifecycle, and must stop playback at
        // once without any idling.
        mewo.onPause();
        assertNull(AudioPlayer.getInstance().currentTrack);
    }

    @Test
    public void comingBackPaidReloadsTheListWithoutAdSlots() throws Exception {
        MainActivity main = startMain();
        CatFragment2 mewo = mewoTab(main);
        // The identity of item 0 shows whether the adapter list was rebuilt.
        NativeAdLoader first = mewo.adapter.items.get(0);

        // A resume while the user is still unpaid keeps the same item objects and the 12-item
        // count.
        mewo.onResume();
        assertSame(first, mewo.adapter.items.get(0));
        assertEquals(12, mewo.adapter.getItemCount());

        // After pay(), the next resume rebuilds the list down to the nine sounds. A further resume
        // keeps the rebuilt list instead of rebuilding it again.
        pay();
        mewo.onResume();
        idle();
        assertEquals(9, mewo.adapter.getItemCount());
        NativeAdLoader reloaded = mewo.adapter.items.get(0);
        mewo.onResume();
        assertSame(reloaded, mewo.adapter.items.get(0));
        RecyclerView grid = grid(mewo);
        // Only the children currently laid out are checked, and none of them may be a native ad
        // view.
        for (int i = 0; i < grid.getChildCount(); i++) {
            assertFalse(grid.getChildAt(i) instanceof UnifiedNativeAdView);
        }
        // With no ad slots left, position 1 now holds sound 2.
        assertEquals(main.getString(R.string.cat_music_2), ((TextView) row(mewo, 1).findViewById(R.id.textView3)).getText().toString());
    }
}
