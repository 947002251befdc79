/*
 * Singleton wrapper around one MediaPlayer that plays a Track from a bundled resource or a file
 * path. It reports start, progress, completion, stop and errors to registered listeners. play
 * stops any current track, sets the data source and prepares asynchronously; onPrepared then
 * starts playback. A Timer runs ProgressTask every 200 ms to push progress and enforce the
 * repeatCount limit. state moves from 0 (stopped) to 1 (preparing) to 2 (started). stopPlayback
 * returns it to 0, and resetPlayer also returns the MediaPlayer to idle.
 */
package app.audio;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.telneno.pet.assistant.base.PetAssistantApplication;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class AudioPlayer implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener {

    public static AudioPlayer instance;
    /**
     * Listeners are notified in insertion order; addListener ignores null but accepts the same
     * listener twice.
     */
    public LinkedList<PlayerListener> listeners;
    /**
     * Limit compared against playedMs. -1 means no limit, so play ends with the media; otherwise
     * onCompletion restarts the media while playedMs is below it.
     */
    public long repeatCount;
    /**
     * ProgressTask adds 115 per tick while playing; play resets it to 0.
     */
    public long playedMs;
    public int state;
    public MediaPlayer player;
    public Track currentTrack;
    /**
     * Daemon timer named Player, kept across tracks; it is dropped only after a failed
     * setDataSource.
     */
    public Timer progressTimer;
    public TimerTask progressTask;

    public static class Track implements Parcelable {
        public String title;
        public long startMs;
        public long endMs;
        public boolean ready;
        public int resId;
        public String path;
        public int index;
        public int order;
        public int quality;
        public boolean playing;

        public Track() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Field order here must match the Parcel constructor. ready and playing are not parcelled,
         * so a restored Track starts with both false.
         */
        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(this.title);
            parcel.writeLong(this.startMs);
            parcel.writeLong(this.endMs);
            parcel.writeInt(this.resId);
            parcel.writeString(this.path);
            parcel.writeInt(this.quality);
            parcel.writeInt(this.index);
            parcel.writeInt(this.order);
        }

        public static final Creator<Track> CREATOR = new Creator<Track>() {
            @Override
            public Track createFromParcel(Parcel parcel) {
                return new Track(parcel);
            }

            @Override
            public Track[] newArray(int size) {
                return new Track[size];
            }
        };

        public Track(Parcel parcel) {
            this.title = parcel.readString();
            this.startMs = parcel.readLong();
            this.endMs = parcel.readLong();
            this.resId = parcel.readInt();
            this.path = parcel.readString();
            this.quality = parcel.readInt();
            this.index = parcel.readInt();
            this.order = parcel.readInt();
        }
    }

    public interface PlayerListener {
        void onProgress(AudioPlayer audioPlayer, Track track, long positionMs, long durationMs, long repeatCount, long playedMs);

        void onStart(Track track);

        void onComplete(AudioPlayer audioPlayer, Track track);

        void onStop(Track track);

        void onPlaybackError(AudioPlayer audioPlayer, Track track, int what, int extra);
    }

    public AudioPlayer() {
        this.state = 0;
        this.listeners = new LinkedList<>();
    }

    public static AudioPlayer getInstance() {
        if (instance == null) {
            synchronized (AudioPlayer.class) {
                if (instance == null) {
                    instance = new AudioPlayer();
                }
            }
        }
        return instance;
    }

    public void addListener(PlayerListener playerListener) {
        if (playerListener != null) {
            this.listeners.add(playerListener);
        }
    }

    public void removeListener(PlayerListener playerListener) {
        this.listeners.remove(playerListener);
    }

    public final void cancelProgressTask() {
        if (this.progressTask != null) {
            this.progressTask.cancel();
            this.progressTask = null;
        }
    }

    /**
     * Returns false only when the data source cannot be set; listeners then get onPlaybackError
     * with what and extra 0. stopPlayback runs first, so the previous track gets onStop and its
     * progress task is cancelled.
     */
    public boolean play(Track track, long repeatCount) {
        stopPlayback();
        this.repeatCount = repeatCount;
        this.playedMs = 0;
        track.playing = true;
        // A new MediaPlayer is created on first use. Later tracks reuse it after resetPlayer
        // returns it to idle, which setDataSource needs.
        if (this.currentTrack == null || track.resId != this.currentTrack.resId) {
            if (this.player == null) {
                this.player = new MediaPlayer();
                this.player.setOnErrorListener(this);
                this.player.setOnCompletionListener(this);
                this.player.setOnPreparedListener(this);
                this.state = 0;
            } else {
                resetPlayer();
            }
            try {
                // An empty path means a bundled resource, addressed by an android.resource URI
                // built from the package name and resId.
                if (TextUtils.isEmpty(track.path)) {
                    this.player.setDataSource(PetAssistantApplication.instance,
                            Uri.parse("android.resource://" + PetAssistantApplication.instance.getPackageName() + "/" + track.resId)
                    );
                } else {
                    this.player.setDataSource(track.path);
                }
            } catch (Exception e) {
                // On failure the player and the timer are released, so the next play builds both
                // again.
                if (this.player != null) {
                    stopPlayback();
                    this.player.release();
                    this.player = null;
                    this.currentTrack = null;
                }
                if (this.progressTimer != null) {
                    this.progressTimer.cancel();
                    this.progressTimer = null;
                }
                this.progressTask = null;
                Iterator<PlayerListener> iterator = this.listeners.iterator();
                while (iterator.hasNext()) {
                    iterator.next().onPlaybackError(this, track, 0, 0);
                }
                return false;
            }
            // state 1 marks a pending prepare, and onPrepared starts the player only in that
            // state. The timer starts now, but ProgressTask does nothing until the player is
            // actually playing.
            this.currentTrack = track;
            Iterator<PlayerListener> iterator = this.listeners.iterator();
            while (iterator.hasNext()) {
                iterator.next().onStart(track);
            }
            this.state = 1;
            this.player.prepareAsync();
            startProgressTimer();
            return true;
        } else if (this.state != 0) {
            if (this.state == 2 && !this.player.isPlaying()) {
                this.player.start();
                startProgressTimer();
            }
            Iterator<PlayerListener> iterator = this.listeners.iterator();
            while (iterator.hasNext()) {
                iterator.next().onStart(track);
            }
            return true;
        }
        this.state = 1;
        this.player.prepareAsync();
        startProgressTimer();
        Iterator<PlayerListener> iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onStart(track);
        }
        return true;
    }

    /**
     * Stops with listener notification and resets the MediaPlayer to idle so a new data source can
     * be set; the player object itself is kept.
     */
    public final void resetPlayer() {
        if (this.player != null) {
            stopPlayback();
            this.player.reset();
            if (this.currentTrack != null) {
                this.currentTrack.ready = false;
                this.currentTrack.playing = false;
                this.currentTrack = null;
            }
        }
    }

    /**
     * Keeps one progress task at a time by cancelling any existing one before scheduling; the
     * first tick comes after 10 ms, then one every 200 ms.
     */
    public final void startProgressTimer() {
        if (this.progressTimer != null) {
            cancelProgressTask();
        } else {
            this.progressTimer = new Timer("Player", true);
        }
        this.progressTask = new ProgressTask(this);
        this.progressTimer.schedule(this.progressTask, 10, 200);
    }

    /**
     * Does nothing when no track is current. An IllegalStateException from stop is only logged,
     * and state is still set to 0, so a later onPrepared will not start playback.
     */
    public void stopPlayback() {
        if (this.currentTrack != null) {
            this.currentTrack.playing = false;
            Iterator<PlayerListener> iterator = this.listeners.iterator();
            while (iterator.hasNext()) {
                iterator.next().onStop(this.currentTrack);
            }
            if (this.player != null) {
                try {
                    this.player.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                this.state = 0;
            }
            this.currentTrack = null;
            cancelProgressTask();
        }
    }

    /**
     * MediaPlayer calls this at the end of the media. With a limit and playedMs still below it,
     * start replays from the beginning; with repeatCount -1, listeners get onComplete and playback
     * is stopped.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (this.player != null && this.repeatCount != -1 && this.playedMs < this.repeatCount) {
            this.player.start();
        }
        if (this.repeatCount == -1) {
            cancelProgressTask();
            Track track = this.currentTrack;
            if (track != null) {
                track.playing = false;
                Iterator<PlayerListener> iterator = this.listeners.iterator();
                while (iterator.hasNext()) {
                    iterator.next().onComplete(this, track);
                }
            }
            stopPlayback();
        }
    }

    /**
     * Listeners hear about the error first, then the player is reset to idle. Returning true tells
     * MediaPlayer the error was handled, so onCompletion is not called.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Track audioTrack = this.currentTrack;
        if (audioTrack != null) {
            audioTrack.playing = false;
            Iterator<PlayerListener> iterator = this.listeners.iterator();
            while (iterator.hasNext()) {
                iterator.next().onPlaybackError(this, audioTrack, what, extra);
            }
        }
        resetPlayer();
        return true;
    }

    /**
     * Starts only if still preparing. A stopPlayback in between has set state to 0, so a late
     * prepare produces no sound.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        if (this.state == 1) {
            this.state = 2;
            this.player.start();
        }
    }
}
