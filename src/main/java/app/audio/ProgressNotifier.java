/*
 * Main-thread Runnable that sends one onProgress to each listener. The duration is captured when
 * ProgressTask posts it. The track, position, repeatCount and playedMs are read from the task and
 * player when it runs, so they may have moved on.
 */
package app.audio;

import java.util.Iterator;
import java.util.List;

public class ProgressNotifier implements Runnable {

    public final ProgressTask task;
    public final List<AudioPlayer.PlayerListener> listeners;
    public final long durationMs;

    public ProgressNotifier(ProgressTask progressTask, List<AudioPlayer.PlayerListener> listeners, long durationMs) {
        this.task = progressTask;
        this.listeners = listeners;
        this.durationMs = durationMs;
    }

    @Override
    public void run() {
        Iterator<AudioPlayer.PlayerListener> iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onProgress(
                    this.task.audioPlayer, this.task.audioPlayer.currentTrack,
                    this.task.lastPositionMs, this.durationMs,
                    this.task.audioPlayer.repeatCount, this.task.audioPlayer.playedMs);
        }
    }
}
