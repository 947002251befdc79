package app.dialog;

import android.media.MediaPlayer;

import com.telneno.pet.assistant.ff.FFActivity;

public class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final FFActivity activity;

    public VideoPreparedListener(FFActivity activity) {
        this.activity = activity;
    }

    public void onPrepared(MediaPlayer mp) {
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
                if (i == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    // The background is cleared only once the first frame renders, so it covers
                    // the view until video shows.
                    activity.videoView.setBackgroundColor(0);
                }
                // Returning true marks every info event as handled.
                return true;
            }
        });
    }
}
