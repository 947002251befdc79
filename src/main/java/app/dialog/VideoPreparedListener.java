/*
 * Once FFActivity's video is prepared, this waits for the first rendered frame, then makes
 * videoView's background transparent. Any background colour covers the view until real frames
 * appear.
 */
package app.dialog;

import android.graphics.Color;
import android.media.MediaPlayer;

import com.telneno.pet.assistant.ff.FFActivity;

public class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final FFActivity activity;

    public VideoPreparedListener(FFActivity activity) {
        this.activity = activity;
    }

    public void onPrepared(MediaPlayer mp) {
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    activity.videoView.setBackgroundColor(Color.TRANSPARENT);
                }
                // Returns true for every info event, marking all of them handled.
                return true;
            }
        });
    }
}
