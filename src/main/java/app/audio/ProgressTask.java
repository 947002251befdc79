/*
 * Timer task, scheduled every 200 ms by AudioPlayer, that advances playedMs while the player is
 * playing. It posts progress to listeners when the position changes, and posts a completion once
 * playedMs reaches repeatCount.
 */
package app.audio;

import app.async.MainExecutor;

import java.util.List;
import java.util.TimerTask;

public class ProgressTask extends TimerTask {

    public final AudioPlayer audioPlayer;
    public long lastPositionMs;

    public ProgressTask(AudioPlayer audioPlayer) {
        // -1 differs from any real position, so the first tick always posts progress.
        this.lastPositionMs = -1;
        this.audioPlayer = audioPlayer;
    }

    @Override
    public void run() {
        if (this.audioPlayer.player != null && this.audioPlayer.player.isPlaying()) {
            // Example: with repeatCount 1000, playedMs reaches 1035 after nine ticks, is capped to
            // 1000, and a CompletionNotifier is posted. With repeatCount -1 the cap pins playedMs
            // at -1, and no completion is posted here.
            this.audioPlayer.playedMs += 115;
            if (this.audioPlayer.playedMs >= this.audioPlayer.repeatCount) {
                this.audioPlayer.playedMs = this.audioPlayer.repeatCount;
            }
            List<AudioPlayer.PlayerListener> list = this.audioPlayer.listeners;
            if (list.size() > 0) {
                long currentPosition = this.audioPlayer.player.getCurrentPosition();
                if (currentPosition != this.lastPositionMs) {
                    this.lastPositionMs = currentPosition;
                    long duration = this.audioPlayer.player.getDuration();
                    if (this.lastPositionMs > duration) {
                        this.lastPositionMs = duration;
                    }
                    MainExecutor.getInstance().postToMain(new ProgressNotifier(this, list, duration));
                }
            }
            if (this.audioPlayer.repeatCount != -1 && this.audioPlayer.playedMs >= this.audioPlayer.repeatCount) {
                MainExecutor.getInstance().postToMain(new CompletionNotifier(this, list));
            }
        }
    }
}
