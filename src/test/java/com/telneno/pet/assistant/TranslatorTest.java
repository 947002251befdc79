/*
 * Tests the two translator tabs of MainActivity. Holding a tab's buttons records audio once the
 * microphone permission is granted. Releasing a button either plays a pet sound back or shows a
 * pet line, depending on which button was used and whether the user has paid. Permission requests
 * use request code 1008 and are answered through the activity's onRequestPermissionsResult, with a
 * dialog after a denial. Unpaid users are led to rewarded-video, unlock-guide and first-run guide
 * dialogs. Tests mix real-time sleeps, for recording length and the player's timer, with looper
 * idling, and queuedBy checks for tasks still waiting on the main queue.
 */
package com.telneno.pet.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.ads2.AdManager;
import app.audio.AudioPlayer;
import app.audio.PermissionHelper;
import app.core.ConfigFetchListener;
import app.core.RemoteConfigManager;
import app.dialog.WatchDialog;
import app.dialog.guide.GuideRedeemDialog;
import app.dialog.guide.GuideSubscribeDialog;
import app.dialog.guide.GuideTrialDialog;
import app.pet.ui.CatFragment;
import app.pet.ui.DogFragment;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.telneno.pet.assistant.ff.UnlockGuideDialog;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class TranslatorTest extends AppTestCase {

    static void grantMicrophone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Clicks nothing, unlike dogTab. The tests rely on the "cat" tab already being shown after
     * startMain.
     */
    static CatFragment catTab(MainActivity main) {
        return (CatFragment) fragment(main, "cat");
    }

    static DogFragment dogTab(MainActivity main) {
        main.bottomBar.findViewById(R.id.button_dog).performClick();
        idle();
        return (DogFragment) fragment(main, "dog");
    }

    static View view(androidx.fragment.app.Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    /**
     * Tasks waiting on the main thread that the given class posted.
     */
    static int queuedBy(Class<?> owner) {
        // Walks the main MessageQueue's private linked list through its mMessages and next fields
        // and counts pending messages whose Runnable class name starts with the owner's name. This
        // also matches the owner's inner and lambda classes, such as Owner$1, and any other class
        // whose name begins with the same text.
        int count = 0;
        Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
        for (; m != null; m = ReflectionHelpers.getField(m, "next")) {
            if (m.getCallback() != null && m.getCallback().getClass().getName().startsWith(owner.getName())) count++;
        }
        return count;
    }

    static String alertMessage() {
        // Reads the standard message view of the most recently shown dialog, so it throws when no
        // dialog exists or the dialog has no such view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void pressWithoutMicrophoneAsksWithCode1008AndRecordsNothing() {
        MainActivity main = startMain();
        CatFragment cat = catTab(main);

        // Without a grant, the press only requests RECORD_AUDIO with code 1008, and no recorder is
        // created.
        press(view(cat, R.id.button_master));

        assertEquals(1008, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(cat.recorder);
    }

    @Test
    public void rationaleDialogComesBeforeTheRequest() {
        MainActivity main = startMain();
        // With the rationale flag set, the press shows the perm_05 alert first. The permission
        // request is made only after the alert's positive button is clicked.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);

        press(view(catTab(main), R.id.button_master));
        assertNull(shadowOf(main).getLastRequestedPermission());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.perm_05), alertMessage());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1008, shadowOf(main).getLastRequestedPermission().requestCode);
    }

    @Test
    public void denialReachesTheCallbackOnce300MsLaterAndShowsADialog() {
        MainActivity main = startMain();
        press(view(catTab(main), R.id.button_master));
        String[] permissions = {Manifest.permission.RECORD_AUDIO};
        int[] denied = {PackageManager.PERMISSION_DENIED};

        // Simulates the system's denial. The dialog is posted with a 300 ms delay, so nothing is
        // shown at 299 ms and the alert appears one millisecond later.
        main.onRequestPermissionsResult(1008, permissions, denied);
        idleFor(299);
        assertNull(ShadowDialog.getLatestDialog());
        idleFor(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.perm_05), alertMessage());

        dialog.dismiss();
        // A second denial after the first answer shows no new dialog: the shown-dialog count stays
        // at 1, so the callback stored for the press ran once only.
        main.onRequestPermissionsResult(1008, permissions, denied);
        idleFor(300);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void alreadyGrantedPostsTheResultAndStoresNothing() {
        startMain();
        grantMicrophone();
        // -5 is a sentinel that no grant result equals. It shows whether the callback has run yet.
        final int[] result = {-5};
        PermissionHelper.requestPermission(Manifest.permission.RECORD_AUDIO, "t", "m",
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onRequestResult(String[] permissions, int[] grantResults) {
                        result[0] = grantResults[0];
                    }
                });
        // With the permission already granted, the callback is posted rather than called, and
        // nothing is added to pendingCallbacks. It runs on idle with PERMISSION_GRANTED.
        assertEquals(-5, result[0]);
        assertTrue(PermissionHelper.pendingCallbacks.isEmpty());
        idle();
        assertEquals(PackageManager.PERMISSION_GRANTED, result[0]);
    }

    @Test
    public void masterButtonRecordsAndAnswersWithAPetSoundForAsLongAsTheRecording() throws Exception {
        MainActivity main = startMain();
        grantMicrophone();
        CatFragment cat = catTab(main);

        // Pressing scales the master image to 1.5 and starts a recorder whose file lies in
        // filesDir. The file name is eight digits, an underscore, six digits and .m4a.
        press(view(cat, R.id.button_master));
        assertNotNull(cat.recorder);
        assertEquals(1.5f, cat.masterImage.getScaleX(), 0);
        assertEquals(main.getFilesDir(), cat.outputFile.getParentFile());
        assertTrue(cat.outputFile.getName().matches("\\d{8}_\\d{6}\\.m4a"));

        // A real sleep, because the length is measured from recordStartTime and not from looper
        // time. Other tests move recordStartTime back by 1000 instead of sleeping.
        Thread.sleep(1100);
        release(view(cat, R.id.button_master));
        AudioPlayer player = AudioPlayer.getInstance();
        AudioPlayer.Track track = player.currentTrack;
        // The reply is one of catSoundIds, and repeatCount holds the recording length in
        // milliseconds: about 1.1 s of recording gives a value from 1000 to 1999.
        assertTrue(Arrays.toString(cat.catSoundIds).contains(String.valueOf(track.resId)));
        assertTrue(player.repeatCount >= 1000 && player.repeatCount < 2000);
        assertEquals(1f, cat.masterImage.getScaleX(), 0);

        // The budget is counted by the player's timer in real time; a replay keeps the track.
        for (int i = 0; i < 60 && player.currentTrack != null; i++) {
            // Polls up to 60 times at 100 ms, which is 6 s at most. Afterwards, playedMs equal to
            // repeatCount shows that playback stopped exactly at the budget.
            Thread.sleep(100);
            idle();
        }
        assertNull(player.currentTrack);
        assertFalse(track.playing);
        assertEquals(player.repeatCount, player.playedMs);
    }

    @Test
    public void aReplyThatFailsToPlayIsDroppedWithoutACrash() throws Exception {
        MainActivity main = startMain();
        grantMicrophone();
        // pay() is needed here because the dog tab's master button records only for paid users.
        pay();
        // Playing the reply fails: a player listener throws as the reply starts.
        AudioPlayer.getInstance().addListener((AudioPlayer.PlayerListener) Proxy.newProxyInstance(
                AudioPlayer.PlayerListener.class.getClassLoader(), new Class<?>[]{AudioPlayer.PlayerListener.class},
                (proxy, method, args) -> {
                    // Only onStart throws. All other listener methods return null and do nothing.
                    if (method.getName().equals("onStart")) throw new IllegalStateException("no output");
                    return null;
                }));
        CatFragment cat = catTab(main);
        press(view(cat, R.id.button_master));
        // Moves the start time back one second so the release passes the one-second minimum
        // without a sleep.
        cat.recordStartTime -= 1000;
        release(view(cat, R.id.button_master));
        // The recorder is cleared even though starting the reply threw an exception.
        assertNull(cat.recorder);

        DogFragment dog = dogTab(main);
        press(view(dog, R.id.button_master));
        dog.recordStartTime -= 1000;
        release(view(dog, R.id.button_master));
        assertNull(dog.recorder);
    }

    @Test
    public void releaseUnderASecondIsTooShortAndGetsNoReply() {
        MainActivity main = startMain();
        grantMicrophone();
        CatFragment cat = catTab(main);

        press(view(cat, R.id.button_master));
        // 500 ms is under the one-second minimum. The toast text is compared as a literal, not
        // through a string resource.
        idleFor(500);
        release(view(cat, R.id.button_master));

        assertEquals("The duration is too short", ShadowToast.getTextOfLatestToast());
        assertNull(AudioPlayer.getInstance().currentTrack);
    }

    @Test
    public void petButtonForPaidUserRecordsThenShowsACatLine() throws Exception {
        MainActivity main = startMain();
        grantMicrophone();
        pay();
        CatFragment cat = catTab(main);

        // For a paid user the cat's pet button records. On release, the progress bar is shown and
        // the text is hidden until a line arrives.
        press(view(cat, R.id.button_cat));
        assertNotNull(cat.recorder);
        Thread.sleep(1000);
        release(view(cat, R.id.button_cat));
        assertEquals(View.VISIBLE, cat.progressBar.getVisibility());
        assertEquals(View.GONE, cat.contentText.getVisibility());

        // 4000 ms of looper time covers the delayed answer, and the shown line must be one of
        // catSayTexts.
        idleFor(4000);
        assertEquals(View.GONE, cat.progressBar.getVisibility());
        assertTrue(Arrays.asList(cat.catSayTexts).contains(cat.contentText.getText().toString()));
    }

    @Test
    public void dogButtonRecordsForUnpaidUserToo() throws Exception {
        MainActivity main = startMain();
        grantMicrophone();
        DogFragment dog = dogTab(main);

        // Unlike the cat's pet button, the dog's pet button records without pay().
        press(view(dog, R.id.button_cat));
        assertNotNull(dog.recorder);
        Thread.sleep(1000);
        release(view(dog, R.id.button_cat));
        idleFor(4000);
        assertTrue(Arrays.asList(dog.dogSayTexts).contains(dog.dogContentText.getText().toString()));
    }

    @Test
    public void unpaidDogMasterButtonOffersTheVideoAndRecordsNothing() {
        MainActivity main = startMain();
        grantMicrophone();
        DogFragment dog = dogTab(main);

        // On the dog tab, the master button is the gated one: for an unpaid user it shows a
        // WatchDialog and records nothing.
        press(view(dog, R.id.button_master));
        idle();
        assertNull(dog.recorder);
        assertTrue(fragment(main, "") instanceof WatchDialog);
    }

    @Test
    public void unpaidPetButtonOffersARewardedVideoWhoseRewardCoversOneRecording() {
        MainActivity main = startMain();
        grantMicrophone();
        CatFragment cat = catTab(main);

        // An unpaid press opens WatchDialog instead of recording. Clicking its linearLayout sets
        // rewarded, closes the dialog and sets recordRequested on the tab.
        press(view(cat, R.id.button_cat));
        release(view(cat, R.id.button_cat));
        idle();
        assertNull(cat.recorder);
        WatchDialog watch = (WatchDialog) fragment(main, "");
        watch.getView().findViewById(R.id.linearLayout).performClick();
        idle();
        assertTrue(watch.rewarded);
        assertNull(fragment(main, ""));
        assertTrue(cat.recordRequested);

        // The next press consumes recordRequested and records once. The press after that release
        // finds no reward left and shows WatchDialog again.
        press(view(cat, R.id.button_cat));
        assertNotNull(cat.recorder);
        assertFalse(cat.recordRequested);
        release(view(cat, R.id.button_cat));
        press(view(cat, R.id.button_cat));
        idle();
        assertNull(cat.recorder);
        assertTrue(fragment(main, "") instanceof WatchDialog);
    }

    @Test
    public void withTheRemoteFlagOffThePetButtonShowsTheUnlockGuideThenAnInterstitial() throws Exception {
        // The temp properties file, named through the FILE_PROPERTY system property, sets
        // show_reward_video to false. fetchAndActivate applies it, and a fresh AdManager.INSTANCE
        // is created after the fetch; its adOpened field is checked at the end.
        File values = File.createTempFile("remote", ".properties");
        Files.write(values.toPath(), "show_reward_video=false\n".getBytes());
        System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, values.getPath());
        MainActivity main = startMain();
        RemoteConfigManager.remoteConfig.fetchAndActivate().addOnCompleteListener(new ConfigFetchListener());
        idle();
        assertFalse(RemoteConfigManager.getConfigBoolean("show_reward_video"));
        AdManager.INSTANCE = new AdManager();
        idle();
        grantMicrophone();
        CatFragment cat = catTab(main);

        // With the flag off, the pet button opens UnlockGuideDialog in its non-default theme, with
        // the cat guide sound and the guide_top_2_cat image.
        press(view(cat, R.id.button_cat));
        idle();
        UnlockGuideDialog guide = (UnlockGuideDialog) fragment(main, "");
        assertFalse(guide.isDefaultTheme);
        assertEquals(R.raw.cat_iloveyou, guide.guideResId);
        assertEquals(R.mipmap.guide_top_2_cat,
                shadowOf(((android.widget.ImageView) guide.getView().findViewById(R.id.imageView19)).getDrawable()).getCreatedFromResId());

        // Tapping the voice area plays guideResId and hides the red dot. Right after stopPlayback,
        // voiceImage has no drawable, and the loop waits up to 100 times 20 ms of real time for it
        // to get one back.
        guide.getView().findViewById(R.id.constraintLayout3).performClick();
        assertEquals(R.raw.cat_iloveyou, AudioPlayer.getInstance().currentTrack.resId);
        assertEquals(View.GONE, guide.redPoint.getVisibility());
        AudioPlayer.getInstance().stopPlayback();
        assertNull(guide.voiceImage.getDrawable());
        for (int i = 0; i < 100 && guide.voiceImage.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertNotNull(guide.voiceImage.getDrawable());

        // After 3 s of looper time, the chat list has scrolled past its first item.
        idleFor(3000);
        assertTrue(((androidx.recyclerview.widget.LinearLayoutManager) guide.chatList.getLayoutManager())
                .findFirstVisibleItemPosition() >= 1);

        // Closing through linearLayout dismisses the guide and opens an interstitial. 3.1 s later,
        // no task posted by UnlockGuideDialog or its inner classes is left on the main queue.
        guide.getView().findViewById(R.id.linearLayout).performClick();
        idle();
        assertNull(fragment(main, ""));
        assertTrue(AdManager.INSTANCE.adOpened);
        idleFor(3100);
        assertEquals(0, queuedBy(UnlockGuideDialog.class));
    }

    @Test
    public void firstRunGuideLeadsThroughTrialSubscribeAndRedeem() {
        MainActivity main = startMain();
        CatFragment cat = catTab(main);
        assertEquals(View.VISIBLE, cat.guideWidget.getVisibility());
        assertEquals(View.VISIBLE, cat.handImage.getVisibility());
        // The widget and hand are visible at once, and targetReady becomes true within 300 ms of
        // looper time.
        idleFor(300);
        assertTrue(cat.guideWidget.targetReady);

        // Clicking the widget stores showGuide=true in the default preferences, hides the widget
        // and the hand, and opens GuideTrialDialog.
        cat.guideWidget.performClick();
        idle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("showGuide", false));
        assertEquals(View.GONE, cat.guideWidget.getVisibility());
        assertEquals(View.GONE, cat.handImage.getVisibility());
        GuideTrialDialog trial = (GuideTrialDialog) fragment(main, "");
        // skipText starts INVISIBLE, keeping its space, and becomes VISIBLE only after checkIcon
        // is clicked.
        assertEquals(View.INVISIBLE, trial.skipText.getVisibility());

        trial.checkIcon.performClick();
        assertEquals(View.VISIBLE, trial.skipText.getVisibility());
        trial.skipText.performClick();
        idle();
        GuideSubscribeDialog subscribe = (GuideSubscribeDialog) fragment(main, "");
        // The countdown starts at 00:49:59, and one second of looper time brings the seconds to
        // 58, so it ticks on the main looper.
        assertEquals("00:49:59", subscribe.hoursText.getText() + ":" + subscribe.minutesText.getText() + ":" + subscribe.secondsText.getText());
        idleFor(1000);
        assertEquals("58", subscribe.secondsText.getText().toString());

        subscribe.getView().findViewById(R.id.linearLayout).performClick();
        idle();
        GuideRedeemDialog redeem = (GuideRedeemDialog) fragment(main, "");
        // The first ForegroundColorSpan in the redeem title marks the highlighted part, which must
        // start with 7 and end with an exclamation mark.
        Spanned title = (Spanned) redeem.titleText.getText();
        ForegroundColorSpan span = title.getSpans(0, title.length(), ForegroundColorSpan.class)[0];
        String highlighted = title.subSequence(title.getSpanStart(span), title.getSpanEnd(span)).toString();
        assertTrue(highlighted.startsWith("7") && highlighted.endsWith("!"));

        // imageView5 closes the redeem dialog, and the subscribe dialog must no longer be added.
        redeem.getView().findViewById(R.id.imageView5).performClick();
        idle();
        assertNull(fragment(main, ""));
        assertFalse(subscribe.isAdded());
    }

    @Test
    public void subscribeGuideClosesOnClose() {
        MainActivity main = startMain();
        GuideSubscribeDialog subscribe = new GuideSubscribeDialog();
        // Shown without a reference to the activity, so the test depends on main being the resumed
        // host.
        subscribe.showIfHostResumed();
        idle();
        subscribe.getView().findViewById(R.id.close).performClick();
        idle();
        assertNull(fragment(main, ""));
        // After the dialog closes, its countdown stops: the seconds text is unchanged after 2 s of
        // looper time.
        String seconds = subscribe.secondsText.getText().toString();
        idleFor(2000);
        assertEquals(seconds, subscribe.secondsText.getText().toString());
    }

    @Test
    public void paidUserNeverSeesTheGuide() throws Exception {
        // pay() runs between two launches. The second MainActivity starts in the paid state, and
        // its cat tab then has a null guideWidget.
        startMain();
        pay();
        MainActivity main = startMain();
        assertNull(catTab(main).guideWidget);
    }
}
