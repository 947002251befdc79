/*
 * Exercises the shared building blocks under app.*: remote config defaults and tasks deferred
 * until the config is ready, Promise with its main-thread callbacks, timeouts and chaining, the
 * background executor and BackgroundTask, the AudioPlayer singleton with its listener events, and
 * a small drawable cache. Promise callbacks arrive through the main looper, so checks run idle
 * once or twice before reading results. Listeners made by record append "name:outcome" entries to
 * the events list and also assert that they run on the main thread.
 */
package com.telneno.pet.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import app.async.BackgroundTask;
import app.async.ChainListener;
import app.async.MainExecutor;
import app.async.Promise;
import app.audio.AudioPlayer;
import app.core.ConfigFetchListener;
import app.core.RemoteConfigManager;

import com.google.android.gms.internal.base.zaj;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class SharedPartsTest extends AppTestCase {

    /**
     * JUnit creates a new instance for each test, so the list starts empty every time.
     */
    final List<String> events = new ArrayList<>();

    /**
     * The outcome is the result on success, "cancelled" when cancelled, and otherwise the simple
     * name of the exception's class, as in "slow:TimeoutException".
     */
    Promise.SettledListener<Object> record(final String name) {
        return new Promise.SettledListener<Object>() {
            @Override
            public void onSettled(Promise<Object> promise) {
                // Fails the test if a callback is delivered on any thread but the main one.
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                events.add(name + ":" + (promise.isSuccess() ? promise.result
                        : promise.cancelled ? "cancelled" : promise.exception.getClass().getSimpleName()));
            }
        };
    }

    @Test
    public void remoteConfigDefaultsApplyUntilTheFileIsFetchedAndPendingTasksRunOnceInOrder() throws Exception {
        // Flushes work queued during setup before the config state is reset.
        idle();
        RemoteConfigManager.configReady = false;
        // Before the config is ready both flags read their default of true.
        assertTrue(RemoteConfigManager.getConfigBoolean("delay_show_close"));
        assertTrue(RemoteConfigManager.getConfigBoolean("show_reward_video"));
        RemoteConfigManager.runWhenConfigReady(() -> events.add("first"));
        RemoteConfigManager.runWhenConfigReady(() -> events.add("second"));

        // The system property names the values file the fetch reads; a path that does not exist
        // makes the fetch fail, so configReady stays false and no queued task runs.
        System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, "/nonexistent/remote.properties");
        RemoteConfigManager.remoteConfig.fetchAndActivate().addOnCompleteListener(new ConfigFetchListener());
        idle();
        assertFalse(RemoteConfigManager.configReady);
        assertTrue(events.isEmpty());

        File values = File.createTempFile("remote", ".properties");
        // Only delay_show_close is set in the file, so show_reward_video keeps its default of
        // true.
        Files.write(values.toPath(), "delay_show_close=false\n".getBytes());
        System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, values.getPath());
        RemoteConfigManager.remoteConfig.fetchAndActivate().addOnCompleteListener(new ConfigFetchListener());
        idle();
        assertFalse(RemoteConfigManager.getConfigBoolean("delay_show_close"));
        assertTrue(RemoteConfigManager.getConfigBoolean("show_reward_video"));
        // Tasks queued before readiness run once, in the order they were queued, when a fetch
        // succeeds.
        assertEquals("[first, second]", events.toString());

        // A second success notice does not run them again, and once ready runWhenConfigReady runs
        // a new task at once, inline.
        new ConfigFetchListener().onComplete(Tasks.forResult(true));
        RemoteConfigManager.runWhenConfigReady(() -> events.add("now"));
        assertEquals("[first, second, now]", events.toString());
    }

    @Test
    public void configIsFalseBeforeInit() {
        // With remoteConfig null every key reads false, not its default.
        RemoteConfigManager.remoteConfig = null;
        assertFalse(RemoteConfigManager.getConfigBoolean("show_reward_video"));
    }

    @Test
    public void promiseSettlesOnceAndNotifiesOnTheMainThreadEvenWhenLate() throws Exception {
        Promise<Object> promise = new Promise<>();
        promise.addCallback(record("early"));
        // Only the first settle takes effect; the later succeed, fail and cancelPromise calls
        // return false and the result stays "a".
        assertTrue(promise.succeed("a"));
        assertFalse(promise.fail(new Exception()));
        assertFalse(promise.cancelPromise());
        assertFalse(promise.succeed("b"));
        // Callbacks are posted rather than called inline, so nothing is recorded until the looper
        // runs.
        assertTrue(events.isEmpty());
        idle();
        // A callback added after settling still fires, but also on the next loop pass, not inline.
        promise.addCallback(record("late"));
        assertEquals("[early:a]", events.toString());
        idle();
        assertEquals("[early:a, late:a]", events.toString());
        assertEquals("a", promise.get());

        Promise<Object> failed = new Promise<>();
        // fail(null) is rejected and the promise stays pending, so the fail on the next line still
        // settles it.
        assertFalse(failed.fail(null));
        failed.fail(new IllegalStateException());
        assertFalse(failed.succeed("x"));
        try {
            // get on a failed promise throws ExecutionException whose cause is the original
            // exception.
            failed.get(1, TimeUnit.MILLISECONDS);
            fail();
        } catch (ExecutionException expected) {
            assertTrue(expected.getCause() instanceof IllegalStateException);
        }
    }

    @Test
    public void promiseTimesOutAndGetWaits() throws Exception {
        Promise<Object> slow = new Promise<>();
        // Only the first setTimeout is accepted; the 2000 ms one is ignored.
        assertTrue(slow.setTimeout(1000));
        assertFalse(slow.setTimeout(2000));
        slow.addCallback(record("slow"));
        // The timeout fires at exactly 1000 ms of fake time: at 999 ms the promise is still
        // pending, and one more millisecond fails it with TimeoutException.
        idleFor(999);
        assertFalse(slow.isDone());
        idleFor(1);
        assertEquals("[slow:TimeoutException]", events.toString());

        try {
            // get with a limit on a promise nobody settles throws TimeoutException after 20 ms of
            // real time.
            new Promise<>().get(20, TimeUnit.MILLISECONDS);
            fail();
        } catch (TimeoutException expected) {
        }
        final Promise<Object> later = new Promise<>();
        // get without a limit blocks the test thread until another thread settles the promise, so
        // succeed works off the main thread too.
        new Thread(() -> later.succeed("done")).start();
        assertEquals("done", later.get());
    }

    @Test
    public void chainToMapsResultsAndPassesErrorsAndCancellation() {
        Promise.Mapper<Object, Object> twice = input -> input + "" + input;
        Promise<Object> source = new Promise<>();
        Promise<Object> mapped = new Promise<>();
        // The target follows the source: the mapper's result on success ("x" becomes "xx"), the
        // same exception on failure, cancellation passed through, and an exception thrown by the
        // mapper fails the target.
        source.chainTo(mapped, twice);
        mapped.addCallback(record("mapped"));
        Promise<Object> failing = new Promise<>();
        Promise<Object> failed = new Promise<>();
        failing.chainTo(failed, twice);
        failed.addCallback(record("failed"));
        Promise<Object> cancelling = new Promise<>();
        Promise<Object> cancelled = new Promise<>();
        cancelling.chainTo(cancelled, twice);
        cancelled.addCallback(record("cancelled"));
        Promise<Object> throwing = new Promise<>();
        Promise<Object> thrown = new Promise<>();
        throwing.chainTo(thrown, input -> {
            throw new IllegalArgumentException();
        });
        thrown.addCallback(record("thrown"));

        source.succeed("x");
        failing.fail(new IllegalStateException());
        cancelling.cancel(true);
        throwing.succeed("y");
        // Two passes are needed: one delivers the source callback that settles the target, and the
        // next runs the target's own callbacks.
        idle();
        idle();
        assertEquals("[mapped:xx, failed:IllegalStateException, cancelled:cancelled, thrown:IllegalArgumentException]",
                events.toString());
    }

    @Test
    public void chainListenerForwardsThePromiseItsMapperReturns() {
        final Promise<Object> inner = new Promise<>();
        Promise<Object> target = new Promise<>();
        Promise<Object> outer = new Promise<>();
        outer.addCallback(record("outer"));
        Promise<Object> source = new Promise<>();
        // On success the mapper returns inner, and outer settles with inner's result, not with the
        // source's "go".
        source.addCallback(new ChainListener(source, target, input -> inner, outer));
        source.succeed("go");
        idle();
        // outer stays pending for as long as inner does.
        assertFalse(outer.isDone());
        inner.succeed("inner result");
        idle();
        // Again two passes: one for inner's callback that settles outer, then one for outer's
        // callbacks.
        idle();
        assertEquals("[outer:inner result]", events.toString());

        Promise<Object> failing = new Promise<>();
        Promise<Object> failedTarget = new Promise<>();
        // A failing source passes its exception on to the target.
        failing.addCallback(new ChainListener(failing, failedTarget, input -> inner, new Promise<>()));
        failing.fail(new IllegalStateException());
        idle();
        assertTrue(failedTarget.exception instanceof IllegalStateException);
    }

    @Test
    public void executorGrowsToSevenThreadsBeforeQueueingAndStillRunsQueuedTasks() throws Exception {
        MainExecutor executor = new MainExecutor();
        final CountDownLatch release = new CountDownLatch(1);
        final CountDownLatch done = new CountDownLatch(9);
        // All nine tasks block on release, so none can finish and free a thread while the pool is
        // inspected.
        for (int i = 0; i < 9; i++) {
            executor.executeInBackground(() -> {
                try {
                    release.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                done.countDown();
            });
        }
        // The pool grows to seven threads before it queues, so seven of the nine tasks run and the
        // other two wait in the queue.
        assertEquals(7, executor.executor.getPoolSize());
        assertEquals(2, executor.executor.getQueue().size());
        release.countDown();
        // After release the queued tasks run too; all nine must finish within five seconds.
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void backgroundTaskComputesOffTheMainThreadAndDeliversOnIt() throws Exception {
        final Thread main = Thread.currentThread();
        final String[] seen = new String[2];
        BackgroundTask<String, String> task = new BackgroundTask<String, String>() {
            @Override
            public String doInBackground(String param) {
                // doInBackground runs on a worker thread, and its result reaches onPostExecute on
                // the main thread, so "pet" arrives there as "PET".
                seen[0] = Thread.currentThread() == main ? "main" : "worker";
                return param.toUpperCase();
            }

            @Override
            public void onPostExecute(String result) {
                seen[1] = (Thread.currentThread() == main ? "main:" : "worker:") + result;
            }
        };
        task.param = "pet";
        MainExecutor.getInstance().executeInBackground(task);
        // The worker runs in real time, so the loop sleeps and idles up to 200 times until the
        // result has been posted and delivered.
        for (int i = 0; i < 200 && seen[1] == null; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals("worker", seen[0]);
        assertEquals("main:PET", seen[1]);
    }

    /**
     * Records listener calls in order; progress is kept only once however often it fires, so the
     * expected sequences stay fixed.
     */
    static class Recorder implements AudioPlayer.PlayerListener {
        final List<String> calls = new ArrayList<>();

        public void onProgress(AudioPlayer player, AudioPlayer.Track track, long positionMs, long durationMs, long repeatCount, long playedMs) {
            if (!calls.contains("progress")) {
                calls.add("progress");
            }
        }

        public void onStart(AudioPlayer.Track track) {
            calls.add("start");
        }

        public void onComplete(AudioPlayer player, AudioPlayer.Track track) {
            calls.add("complete");
        }

        public void onStop(AudioPlayer.Track track) {
            calls.add("stop");
        }

        public void onPlaybackError(AudioPlayer player, AudioPlayer.Track track, int what, int extra) {
            calls.add("error");
        }
    }

    /**
     * Builds a track that plays the given raw resource.
     */
    static AudioPlayer.Track raw(int resId) {
        AudioPlayer.Track track = new AudioPlayer.Track();
        track.resId = resId;
        return track;
    }

    @Test
    public void playerPlaysOnceToTheEndWithMinusOne() throws Exception {
        AudioPlayer player = AudioPlayer.getInstance();
        Recorder recorder = new Recorder();
        player.addListener(recorder);

        // A budget of -1 plays the clip once: start, progress, complete and stop, with
        // currentTrack cleared at the end.
        assertTrue(player.play(raw(R.raw.dog_haoqi), -1));
        idle();
        // Progress is reported in real time, so the loop sleeps up to 100 times 10 ms before the
        // fake clock is moved on, which then lets the clip end.
        for (int i = 0; i < 100 && !recorder.calls.contains("progress"); i++) {
            Thread.sleep(10);
            idle();
        }
        idleFor(600);
        assertEquals("[start, progress, complete, stop]", recorder.calls.toString());
        assertNull(player.currentTrack);
    }

    @Test
    public void playerReplaysUntilTheBudgetIsSpent() throws Exception {
        AudioPlayer player = AudioPlayer.getInstance();
        Recorder recorder = new Recorder();
        player.addListener(recorder);
        // With a 1200 ms budget the clip keeps replaying without reporting complete until 1200 ms
        // have been played.
        player.play(raw(R.raw.cat_haoqi), 1200);
        idle();
        idleFor(600);
        assertTrue(player.player.isPlaying());
        assertFalse(recorder.calls.contains("complete"));

        // Waits up to 60 times 100 ms of real time, idling between sleeps, until the track is
        // cleared; playedMs then equals the budget exactly.
        for (int i = 0; i < 60 && player.currentTrack != null; i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals(1200, player.playedMs);
        assertEquals("[start, progress, complete, stop]", recorder.calls.toString());
    }

    @Test
    public void playerPlaysAPathAndReportsAFailingSource() {
        String path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "rec.m4a").getPath();
        // MediaInfo(300, 0) registers the path as a playable source; the other path throws
        // IOException when it is set as the source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowMediaPlayer.addException(DataSource.toDataSource("/missing.m4a"), new java.io.IOException("missing"));
        AudioPlayer player = AudioPlayer.getInstance();
        Recorder recorder = new Recorder();
        player.addListener(recorder);

        AudioPlayer.Track recording = new AudioPlayer.Track();
        recording.path = path;
        assertTrue(player.play(recording, -1));
        assertSame(recording, player.currentTrack);
        AudioPlayer.Track missing = new AudioPlayer.Track();
        missing.path = "/missing.m4a";
        missing.resId = 1;
        // The path is used even though resId is set, so this play fails and returns false; the
        // listener sees the earlier track stop, then the error.
        assertFalse(player.play(missing, -1));
        assertEquals("[start, stop, error]", recorder.calls.toString());

        // After removeListener no more calls arrive, so the list still holds three entries.
        player.removeListener(recorder);
        player.play(raw(R.raw.cat_dajia), -1);
        assertEquals(3, recorder.calls.size());
    }

    @Test
    public void playerErrorReportsAndResets() {
        AudioPlayer player = AudioPlayer.getInstance();
        Recorder recorder = new Recorder();
        player.addListener(recorder);
        AudioPlayer.Track track = raw(R.raw.cat_dajia);
        player.play(track, -1);
        idle();

        // onError reports the error before stop, clears the track's playing flag and clears
        // currentTrack.
        player.onError(player.player, 1, 2);
        assertEquals("[start, error, stop]", recorder.calls.toString());
        assertFalse(track.playing);
        assertNull(player.currentTrack);
    }

    @Test
    public void drawableCacheKeepsTenAndEvictsTheLeastRecentlyUsed() {
        // The cache holds at most ten entries; get(0) marks entry 0 as recently used, so putting
        // an eleventh evicts entry 1, the least recently used.
        zaj cache = new zaj();
        for (int i = 0; i < 10; i++) {
            cache.put(i, new ColorDrawable(i));
        }
        cache.get(0);
        cache.put(10, new ColorDrawable(10));
        assertEquals(10, cache.size());
        assertTrue(cache.get(0) != null);
        assertNull(cache.get(1));
    }
}
