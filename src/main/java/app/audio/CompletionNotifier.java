/*
 * Main-thread Runnable that ends playback once ProgressTask finds playedMs at its limit. It marks
 * the current track stopped, sends onComplete to each listener, then calls stopPlayback. If an
 * earlier run already stopped playback, currentTrack is null and no onComplete is sent.
 */
package app.audio;

import java.util.Iterator;
import java.util.List;

public class CompletionNotifier implements Runnable {

    public final ProgressTask task;
    public final List<AudioPlayer.PlayerListener> listeners;

    public CompletionNotifier(ProgressTask progressTask, List<AudioPlayer.PlayerListener> listeners) {
        this.task = progressTask;
        this.listeners = listeners;
    }

    @Override
    public void run() {
        AudioPlayer.Track audioTrack = this.task.audioPlayer.currentTrack;
        if (audioTrack != null) {
            audioTrack.playing = false;
            Iterator<AudioPlayer.PlayerListener> iterator = this.listeners.iterator();
            while (iterator.hasNext()) {
                iterator.next().onComplete(this.task.audioPlayer, audioTrack);
            }
        }
        this.task.audioPlayer.stopPlayback();
    }
}
