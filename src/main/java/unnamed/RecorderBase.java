/*
 * Drives one MediaRecorder through idle, recording, paused and resumed states. startRecording
 * picks a free temp name, configures the recorder from a RecordConfig and starts a sampler on the
 * main looper that fills the caller's level list. The elapsed time is kept as recordedMs plus the
 * current run since runStart. stopRecording, onInfo and fail all release the recorder through
 * releaseRecorder and report through setState. fail also deletes the temp file. The path and
 * duration survive a stop until reset clears them.
 */
package unnamed;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.storage.StorageManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Records the microphone with {@link MediaRecorder} into a temp file
 * "Record_yyyyMMdd_HHmmss&lt;extension&gt;.tmp" in the recordings folder. Saving is the caller's
 * job: it cuts ".tmp" off the name.
 *
 * The service calls in from its command thread and, for some broadcasts, from the main thread,
 * so the public methods are synchronized. Every state change goes to both
 * {@link RecorderListener#onStateChanged} and {@link RecorderListener#onRecorderEvent}.
 */
public class RecorderBase implements MediaRecorder.OnInfoListener {

    public interface RecorderListener {
        void onStateChanged(RecorderBase recorder, int state);

        void onRecorderEvent(RecorderBase recorder, int event);

        void onError(RecorderBase recorder, int errorCode);
    }

    public static final int STATE_IDLE = 1;
    public static final int STATE_RECORDING = 2;
    public static final int STATE_PAUSED = 3;
    /** Recording again after a pause. */
    public static final int STATE_RESUMED = 8;

    /** MediaRecorder failed to start, pause, resume or stop; the recording is dropped. */
    public static final int ERROR_RECORDING_FAILED = 21;
    /** The size limit given to startRecording was reached, so the recording stopped. */
    public static final int ERROR_MAX_FILE_SIZE = 22;

    /** Interval between two input level samples, in ms. */
    private static final long SAMPLE_INTERVAL = 100;

    public Context context;
    public StorageManager storageManager;
    public RecorderListener listener;
    public MediaRecorder mediaRecorder = null;
    /**
     * Changed through setState, except in stopRecording and reset, which assign it directly
     * without callbacks.
     */
    public int state = STATE_IDLE;
    /**
     * Absolute path of the ".tmp" file. It is set when a start is attempted and is still there
     * after a stop or a size-limit stop.
     */
    public String filePath = null;
    /** Length of the finished recording in ms, set on stop. */
    public long duration = 0;
    /** Ms recorded before the current run, i.e. up to the last pause. */
    public long recordedMs = 0;
    /** elapsedRealtime when the current run (start or resume) began. */
    public long runStart = 0;
    /**
     * Owned by the caller and replaced on each start; every access here also locks the list
     * itself.
     */
    public ArrayList<Short> samples;
    /**
     * Cap on the list length; with 0, each tick adds a level and then removes it again.
     */
    public int maxSamples;
    /**
     * Bound to the main looper, so the sampler always runs on the main thread, whichever thread
     * started recording.
     */
    public final Handler sampleHandler = new Handler(Looper.getMainLooper());

    /** Adds the input level to the sample list every {@link #SAMPLE_INTERVAL} ms while recording. */
    public final Runnable sampler = new Runnable() {
        @Override
        public void run() {
            // Holds the recorder lock so that mediaRecorder and state cannot change while a level
            // is read.
            synchronized (RecorderBase.this) {
                // Returns without reposting, so sampling ends by itself once the recording stops
                // or pauses.
                if (mediaRecorder == null || (state != STATE_RECORDING && state != STATE_RESUMED)) {
                    return;
                }
                // Clamped before the narrowing cast, so a reading above 32767 cannot wrap to a
                // negative short.
                short level = (short) Math.min(mediaRecorder.getMaxAmplitude(), Short.MAX_VALUE);
                synchronized (samples) {
                    samples.add(level);
                    // Drops the oldest levels first; with maxSamples 3 and a fourth level added,
                    // the first one goes. The isEmpty test ends the loop if maxSamples is
                    // negative.
                    while (samples.size() > maxSamples && !samples.isEmpty()) {
                        samples.remove(0);
                    }
                }
            }
            // Reposted outside both locks, and only after a level was taken.
            sampleHandler.postDelayed(this, SAMPLE_INTERVAL);
        }
    };

    public RecorderBase(Context context, StorageManager storageManager, RecorderListener listener) {
        this.context = context;
        this.storageManager = storageManager;
        this.listener = listener;
    }

    /**
     * @param maxFileSize size limit in bytes, -1 (or 0) for none
     * @param samples     list the wave view draws; it is cleared and then filled with levels
     * @param maxSamples  number of levels kept, the oldest are dropped
     */
    public synchronized boolean startRecording(RecordUtils.RecordConfig config, int maxFileSize,
                                               ArrayList<Short> samples, int maxSamples) {
        // Frees any earlier recorder first, stopping it if state is not idle, so two recorders
        // never exist at once.
        releaseRecorder();
        File dir = RecordUtils.getRecordingsDir();
        // Locale.US keeps the digits ASCII whatever the user's locale is.
        String stamp = new SimpleDateFormat("'Record_'yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // Two recordings within the same second must not overwrite each other or a saved file.
        File file = new File(freeFile(dir, stamp, config.extension).getPath() + ".tmp");
        try {
            // Created first, so the file exists even before MediaRecorder writes to it.
            file.createNewFile();
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(config.outputFormat);
            mediaRecorder.setAudioEncoder(config.audioEncoder);
            mediaRecorder.setAudioSamplingRate(config.sampleRate);
            mediaRecorder.setAudioChannels(config.channels);
            // config.bitRate is in kbit/s, so 128 becomes 128000.
            mediaRecorder.setAudioEncodingBitRate(config.bitRate * 1000);
            mediaRecorder.setOutputFile(file.getAbsolutePath());
            // With a limit of 0 or less, neither the size limit nor the info listener is set, so
            // onInfo never fires for this recording.
            if (maxFileSize > 0) {
                mediaRecorder.setMaxFileSize(maxFileSize);
                mediaRecorder.setOnInfoListener(this);
            }
            // MediaRecorder needs every setter before prepare and prepare before start.
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            // The path is set before fail runs, so fail can delete the temp file created above.
            filePath = file.getAbsolutePath();
            fail(ERROR_RECORDING_FAILED);
            return false;
        }
        // The counters and the list are reset only after a successful start; a failed start leaves
        // them as they were.
        filePath = file.getAbsolutePath();
        duration = 0;
        recordedMs = 0;
        runStart = SystemClock.elapsedRealtime();
        this.samples = samples;
        this.maxSamples = maxSamples;
        // Cleared under the list's own lock because the drawing side reads the same list.
        synchronized (samples) {
            samples.clear();
        }
        // The listener sees STATE_RECORDING before the first sample; the sampler cannot run until
        // this method releases the lock.
        setState(STATE_RECORDING);
        sampleHandler.post(sampler);
        return true;
    }

    /**
     * @return dir/name+extension, with _1, _2, … added to the name while that file or its temp
     * file exists
     */
    public static File freeFile(File dir, String name, String extension) {
        // Each suffix is built from the original name, so tries go name, name_1, name_2, and never
        // name_1_2. Example: if stamp.m4a exists and stamp_1.m4a.tmp exists, the result is
        // stamp_2.m4a.
        String free = name;
        for (int i = 1; new File(dir, free + extension).exists()
                || new File(dir, free + extension + ".tmp").exists(); i++) {
            free = name + "_" + i;
        }
        return new File(dir, free + extension);
    }

    /**
     * @return true when the recording is paused afterwards (pausing a paused recording is fine)
     */
    public synchronized boolean pauseRecording() {
        // Pausing a paused recording changes nothing and sends no callback.
        if (state == STATE_PAUSED) {
            return true;
        }
        // From idle there is nothing to pause, so it returns false without any callback.
        if (state != STATE_RECORDING && state != STATE_RESUMED) {
            return false;
        }
        try {
            // A failure here drops the whole recording and deletes its temp file through fail.
            mediaRecorder.pause();
        } catch (RuntimeException e) {
            fail(ERROR_RECORDING_FAILED);
            return false;
        }
        // Adds the run that just ended: with runStart at 10000 and now at 13500, recordedMs grows
        // by 3500.
        recordedMs += SystemClock.elapsedRealtime() - runStart;
        // Stops the sampler so the paused time adds no levels.
        sampleHandler.removeCallbacks(sampler);
        setState(STATE_PAUSED);
        return true;
    }

    public synchronized boolean resumeRecording() {
        // Only a paused recording can resume; a recording or idle one returns false.
        if (state != STATE_PAUSED) {
            return false;
        }
        try {
            mediaRecorder.resume();
        } catch (RuntimeException e) {
            fail(ERROR_RECORDING_FAILED);
            return false;
        }
        // recordedMs is kept, so the progress continues from the total reached before the pause.
        runStart = SystemClock.elapsedRealtime();
        setState(STATE_RESUMED);
        // Restarts the sampler that pauseRecording removed.
        sampleHandler.post(sampler);
        return true;
    }

    /**
     * Finishes the file. State 1 is reported while {@link #getFilePath()} and
     * {@link #getDuration()} still hold it; {@link #reset()} clears them.
     */
    public synchronized boolean stopRecording() {
        // From idle there is nothing to stop, so it returns false.
        if (state != STATE_RECORDING && state != STATE_RESUMED && state != STATE_PAUSED) {
            return false;
        }
        // Read before stop() and before the state changes, because getCurrentProgress counts the
        // live run only while recording or resumed.
        long length = getCurrentProgress();
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            fail(ERROR_RECORDING_FAILED);
            return false;
        }
        // Marked idle first, so the release does not stop the recorder a second time.
        state = STATE_IDLE;
        releaseRecorder();
        // Set before the idle callback so a listener can read getDuration() at once.
        duration = length;
        setState(STATE_IDLE);
        return true;
    }

    /**
     * Drops the recorder, the path and the duration without a state callback. A recording that is
     * still open is stopped first, so a temp file saved while paused is finished on disk.
     *
     * @return false when the recorder could not be released
     */
    public synchronized boolean reset() {
        // Since state is read before being set to idle, a recording that is still open is stopped
        // inside releaseRecorder.
        boolean ok = releaseRecorder();
        state = STATE_IDLE;
        filePath = null;
        duration = 0;
        recordedMs = 0;
        return ok;
    }

    public synchronized long getDuration() {
        return duration;
    }

    /**
     * @return ms recorded so far, pauses left out
     */
    public synchronized long getCurrentProgress() {
        // Example: recordedMs 3500, runStart 20000 and now 21000 give 4500. When paused or idle it
        // returns recordedMs only, so after a stop getDuration holds the full length.
        if (state == STATE_RECORDING || state == STATE_RESUMED) {
            return recordedMs + SystemClock.elapsedRealtime() - runStart;
        }
        return recordedMs;
    }

    public synchronized String getFilePath() {
        return filePath;
    }

    @Override
    public synchronized void onInfo(MediaRecorder mr, int what, int extra) {
        // MediaRecorder has already stopped writing at the limit, so its stop() may throw; the
        // release swallows that and the file stays as written.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED && mr == mediaRecorder) {
            // Taken before the release, while state still counts the current run.
            duration = getCurrentProgress();
            releaseRecorder();
            // The listener sees idle first and then error 22; filePath is kept, so the caller can
            // still save the file.
            setState(STATE_IDLE);
            listener.onError(this, ERROR_MAX_FILE_SIZE);
        }
    }

    private boolean releaseRecorder() {
        // Removes the sampler even when there is no recorder, so no stray sampling stays queued.
        sampleHandler.removeCallbacks(sampler);
        if (mediaRecorder == null) {
            return true;
        }
        boolean ok = true;
        try {
            // stop() runs only while state says the recording is open; callers that set idle first
            // skip it.
            if (state != STATE_IDLE) {
                mediaRecorder.stop();
            }
        } catch (RuntimeException e) {
            // Nothing recorded yet, or already stopped: the release below still frees it.
        }
        try {
            mediaRecorder.release();
        } catch (RuntimeException e) {
            // Only a failing release() returns false; mediaRecorder is cleared either way, so a
            // broken recorder is never used again.
            ok = false;
        }
        mediaRecorder = null;
        return ok;
    }

    /**
     * Drops the broken recording and its temp file, reports state 1 if it was recording, then
     * the error.
     */
    private void fail(int errorCode) {
        // Saved before reset sets the state to idle, so the decision below sees the state from
        // before the failure.
        int oldState = state;
        if (filePath != null) {
            new File(filePath).delete();
        }
        // Runs while state is still the old one, so an open recorder gets a stop attempt and its
        // failure is swallowed.
        reset();
        // A start that fails from idle reports only the error, with no state callback.
        if (oldState != STATE_IDLE) {
            setState(STATE_IDLE);
        }
        // Always the last callback, after any idle state report.
        listener.onError(this, errorCode);
    }

    private void setState(int newState) {
        // Called only from synchronized methods, so both listener calls run on the caller's thread
        // with this recorder locked.
        state = newState;
        listener.onStateChanged(this, newState);
        listener.onRecorderEvent(this, newState);
    }
}
