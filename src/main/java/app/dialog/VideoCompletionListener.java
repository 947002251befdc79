/*
 * Loops FFActivity's video by calling start on videoView again each time playback completes.
 */
package app.dialog;

import android.media.MediaPlayer;

import com.telneno.pet.assistant.ff.FFActivity;

public class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    public final FFActivity activity;

    public VideoCompletionListener(FFActivity activity) {
        this.activity = activity;
    }

    public void onCompletion(MediaPlayer mp) {
        this.activity.videoView.start();
    }
}
