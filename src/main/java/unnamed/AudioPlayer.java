/*
 * Wraps one reused MediaPlayer in three states: 1 idle, 4 playing and 5 paused. Each transition
 * checks the current state first and returns false when it does not apply. start reloads the file
 * from scratch; pause and resume toggle between 4 and 5; stop and completion return to 1 with a
 * report; reset does so silently. Speed is stored here and reapplied after each start or resume.
 */
package unnamed;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;

import java.io.IOException;

/**
 * Plays one recording for RecordingService with a MediaPlayer. Every state change is reported to
 * the listener: 4 playing, 5 paused, 1 idle (stopped or finished). The service calls start, resume,
 * pause and stop from its command thread; the MediaPlayer is built here, so its completion and
 * error callbacks arrive on the looper of the thread that built this player (the service's main
 * thread).
 */
public class AudioPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Errors are reported through onError only and never through setState, so a failure sends no
     * state report.
     */
    public interface PlayerListener {
        void onStateChanged(AudioPlayer player, int state);

        void onError(AudioPlayer player, int errorCode);
    }

    /**
     * Reported when the file cannot be opened or played (missing, unreadable, not audio) or the
     * decoder fails while playing. The service then resets the player to idle.
     */
    public static final int ERROR_PLAYBACK = 100;

    public final PlayerListener listener;
    /**
     * One instance for every file; start resets it before each new data source.
     */
    public final MediaPlayer mediaPlayer = new MediaPlayer();
    public String filePath = null;
    /**
     * Starts idle and changes through setState, except on error and reset, which set it without a
     * report.
     */
    public int state = 1;
    /**
     * Playback speed, 1.0 being normal. Kept across files, and applied on every start and resume.
     */
    public float speed = 1.0f;
    /**
     * True once the file played to its end, until the next start. Lets a listener that sees state
     * 1 tell a finished file from a stopped one or a failure.
     */
    public boolean completed = false;

    public AudioPlayer(Context context, PlayerListener listener) {
        this.listener = listener;
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    public void setFilePath(String path) {
        filePath = path;
    }

    /**
     * Plays the file set with setFilePath from its beginning, replacing whatever was loaded.
     */
    public boolean start() {
        // Cleared first, so a failed start also leaves it false.
        completed = false;
        try {
            // reset returns the MediaPlayer to its idle state from any state, which setDataSource
            // requires.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(filePath);
            // Synchronous prepare blocks the calling thread until the file is ready.
            mediaPlayer.prepare();
            mediaPlayer.start();
            // Applied after start, so the stored speed holds for every newly loaded file.
            applySpeed();
        } catch (IOException | RuntimeException e) {
            // A failed load leaves the player reset and idle; only the error is reported, with no
            // state change.
            mediaPlayer.reset();
            state = 1;
            listener.onError(this, ERROR_PLAYBACK);
            return false;
        }
        setState(4);
        return true;
    }

    public boolean resume() {
        // Only a paused player can resume; after stop, state is 1 and this returns false.
        if (state != 5) {
            return false;
        }
        mediaPlayer.start();
        applySpeed();
        setState(4);
        return true;
    }

    public boolean pause() {
        if (state != 4) {
            return false;
        }
        mediaPlayer.pause();
        setState(5);
        return true;
    }

    public boolean stop() {
        if (state != 4 && state != 5) {
            return false;
        }
        // A stopped MediaPlayer cannot start again without a new prepare, so playing again goes
        // through start.
        mediaPlayer.stop();
        setState(1);
        return true;
    }

    /**
     * Unloads the file without telling the listener; the service sets its own state after this.
     */
    public void reset() {
        // Clears completed so a later idle report is not taken for a finished file.
        completed = false;
        mediaPlayer.reset();
        state = 1;
    }

    /**
     * Ignored while idle, where the MediaPlayer has no prepared file and a seek would put it into
     * its error state.
     */
    public void seekTo(int ms) {
        if (state == 1) {
            return;
        }
        mediaPlayer.seekTo(ms);
    }

    /**
     * Example: a 60000 ms file with fraction 0.25 seeks to 15000 ms.
     */
    public boolean seekToFraction(float fraction) {
        if (state == 1) {
            return false;
        }
        mediaPlayer.seekTo((int) (mediaPlayer.getDuration() * fraction));
        return true;
    }

    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    /**
     * Takes effect at once while playing, else at the next start or resume: on a paused player,
     * setting a non-zero speed would start playback.
     */
    public void setSpeed(float speed) {
        this.speed = speed;
        if (state == 4) {
            applySpeed();
        }
    }

    public final void applySpeed() {
        // PlaybackParams exist from Android 6; older devices always play at normal speed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Setting the speed on PlaybackParams changes only the rate.
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
    }

    public final void setState(int state) {
        this.state = state;
        listener.onStateChanged(this, state);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Set before setState, so the listener already sees it during onStateChanged.
        completed = true;
        setState(1);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // State becomes idle directly, without a report; the listener hears only the error.
        state = 1;
        listener.onError(this, ERROR_PLAYBACK);
        // Handled: the completion listener must not fire as well.
        return true;
    }
}
