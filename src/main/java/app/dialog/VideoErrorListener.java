/*
 * Error listener for FFActivity's video that does no handling itself. Returning false reports the
 * error as unhandled to the player.
 */
package app.dialog;

import android.media.MediaPlayer;

import com.telneno.pet.assistant.ff.FFActivity;

public class VideoErrorListener implements MediaPlayer.OnErrorListener {
    public final FFActivity activity;

    public VideoErrorListener(FFActivity activity) {
        this.activity = activity;
    }

    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }
}
