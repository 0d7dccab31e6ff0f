/*
 * Runs audio recording and playback as a bound and started Android service. Clients bind through
 * LocalBinder, set listeners, and call request methods that post command codes to CommandHandler,
 * which runs startRecording, pauseRecording, saveRecording and the playback methods on a
 * HandlerThread. RecorderBase and AudioPlayer report back through onStateChanged and onError,
 * which update the single currentState shared by recording and playback, manage audio focus, start
 * the 100 ms timer runnables on the main thread and refresh the foreground notification. Saving
 * renames the .tmp file, stores it in MediaDatabase and hands it to the media scanner, while a
 * FileObserver, notification buttons and system broadcasts can reset, pause, save or stop the
 * current work.
 */
package com.tw.renlano.recorder;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.tw.renlano.R;
import com.tw.renlano.activities.MainActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AudioPlayer;
import unnamed.MediaDatabase;
import unnamed.RecordErrorHelper;
import unnamed.RecordUtils;
import unnamed.RecorderBase;
import unnamed.RecordingFileUtils;
import unnamed.RemainingTimeCalculator;

/**
 * Recording service, handling recording and playback of audio files.
 *
 * All commands sent to this service are executed on a separate thread, using a
 * {@link HandlerThread} and a {@link android.os.Handler}.
 */
public class RecordingService extends Service
        implements AudioPlayer.PlayerListener, RecorderBase.RecorderListener,
        MediaScannerConnection.MediaScannerConnectionClient {

    /**
     * Pattern of two-digit minutes and two-digit seconds, built once with the default locale and
     * shared by all users of the class.
     */
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());
    /**
     * Type of listener set with {@link #setErrorListener} and {@link #setPlayErrorListener}
     */
    public interface ErrorListener {
        /**
         * Receives either a code chosen by this service or the code the recorder or player
         * reported; this class passes 100 whenever a command arrives in a state that does not
         * allow it.
         */
        void onError(int errorCode);
    }

    /**
     * Interface definition for a callback to be invoked when the state changed
     */
    public interface StateChangedListener {
        /**
         * onRecorderStateChanged gets raw recorder events forwarded by onRecorderEvent, while
         * onStateChanged gets each new state right after currentState has been set to it.
         */
        void onRecorderStateChanged(RecorderBase recorder, int state);

        void onStateChanged(int state);
    }

    public interface ServiceListener {
    }

    /**
     * Interface definition for a callback to be invoked when the time updated
     */
    public interface UpdateTimeViewListener {
        /**
         * The value is whole seconds rounded up by getProgressSeconds, delivered about every 100
         * ms while the matching timer loop runs.
         */
        void onTimeUpdate(int second);
    }

    /**
     * Type of listener set with {@link #setEventListener} and {@link #setPlayEventListener}
     */
    public interface EventListener {
        /**
         * This class sends 1 after a successful save, 2 after a discard and 3 when external media
         * is mounted.
         */
        void onEvent(int event);
    }

    /**
     * Handler class to execute commands on a separate thread
     */
    public class CommandHandler extends Handler {

        /**
         * onCreate passes the looper of handlerThread, so handleMessage and every command it
         * dispatches run on that thread rather than the main one.
         */
        public CommandHandler(Looper looper) {
            super(looper);
        }

        /**
         * Handle incoming messages
         *
         * @param message message to handle
         */
        @Override
        public void handleMessage(Message message) {
            // An empty message carries only its code, so the start case reads its arguments from
            // fields that requestStartRecording fills just before posting; a second start request
            // posted before this runs overwrites them.
            switch (message.what) {
                case REQUEST_START_RECORD:
                    startRecording(recordConfig, maxFileSize, sampleBuffer, maxSamples);
                    break;
                case REQUEST_PAUSE_RECORD:
                    pauseRecording();
                    break;
                case REQUEST_STOP_RECORD:
                    stopRecording();
                    break;
                case REQUEST_SAVE_RECORD:
                    saveRecording();
                    break;
                case REQUEST_PLAY_FILE:
                    startPlayingFile();
                    break;
                case REQUEST_PAUSE_PLAY:
                    pausePlayback();
                    break;
                case REQUEST_START_PLAY:
                    startPlayback();
                    break;
                case REQUEST_STOP_PLAY:
                    stopPlayback();
                    break;
                case REQUEST_DISCARD_RECORD:
                    discardRecording();
                    break;
            }
        }
    }

    /**
     * File upon which we are recording.
     */
    public String currentFilePath = null;
    /**
     * File path handed to the media scanner.
     */
    public String scanPath = null;
    /**
     * Holds last time the record is recorded.
     */
    public long savedDuration = -1;
    /**
     * Holds real-time time of the record.
     */
    public long recordDuration = -1;
    /**
     * Recording errors are reported here; the recording methods call it directly, so it must be
     * non-null before any recording command runs, as resetRecordListeners or setErrorListener
     * ensure.
     */
    public ErrorListener errorListener = null;
    /**
     * Playback counterpart of errorListener; stopPlayback and onError(AudioPlayer) call it
     * directly, so it must be set before playback commands run.
     */
    public ErrorListener playErrorListener = null;
    /**
     * Listener invoked every time we enter a new recorder state.
     */
    public StateChangedListener stateListener = null;
    /**
     * Notified by setPlayState, while stateListener is notified by setRecordState; both report the
     * same shared currentState.
     */
    public StateChangedListener playStateListener = null;
    /**
     * When this is null, saveRecording shows the saved toast and resets the state itself instead
     * of sending event 1.
     */
    public EventListener eventListener = null;
    public EventListener playEventListener = null;
    /**
     * Fed by recordRunnable during recording; playTimeListener is fed by updateRunnable during
     * playback.
     */
    public UpdateTimeViewListener timeViewListener = null;
    public UpdateTimeViewListener playTimeListener = null;
    /**
     * Whether to display notification or not
     */
    public boolean showNotification = true;
    /**
     * Opened lazily by saveQualityPref on its first call.
     */
    public SharedPreferences prefs = null;
    /**
     * Created with the no-argument constructor while the service is constructed, so it is bound to
     * the main thread; both timer loops and the default error toasts run through it.
     */
    public final Handler mainHandler = new Handler();

    /**
     * Thread running the {@link CommandHandler}.
     */
    public HandlerThread handlerThread = null;


    /**
     * {@link CommandHandler} to execute commands on a separate thread.
     */
    public CommandHandler commandHandler;
    /**
     * Handler showing toasts on the main thread.
     */
    public Handler messageHandler;
    /**
     * Command to stop recording.
     */
    public static final int REQUEST_STOP_RECORD = 1;
    /**
     * Command to pause recording.
     */
    public static final int REQUEST_PAUSE_RECORD = 2;
    /**
     * Command to play a recording.
     */
    public static final int REQUEST_PLAY_FILE = 3;
    /**
     * Command to pause playback.
     */
    public static final int REQUEST_PAUSE_PLAY = 4;
    /**
     * Command to start playback.
     */
    public static final int REQUEST_START_PLAY = 5;
    /**
     * Command to stop playback.
     */
    public static final int REQUEST_STOP_PLAY = 6;
    /**
     * Command to save recording.
     */
    public static final int REQUEST_SAVE_RECORD = 7;
    /**
     * Command to discard recording.
     */
    public static final int REQUEST_DISCARD_RECORD = 8;
    /**
     * Command to start recording.
     */
    public static final int REQUEST_START_RECORD = 0;
    /**
     * Command extra action.
     */
    public static final String COMMAND_EXTRA_ACTION = "command";
    public String storagePath = null;
    /**
     * Name for the next save only; renameTempFile uses it in place of the generated name and then
     * sets it back to null.
     */
    public String fileLabel = null;
    /**
     * Messages handled by {@link #messageHandler}.
     */
    private static final int RECORD_NOT_AVAILABLE = 1;
    /**
     * Posted by resetAndNotifyRecorder after a save when no eventListener is set, so a toast
     * confirms it instead.
     */
    private static final int RECORD_SAVED_SUCCESSFULLY = 2;
    /*Audio manager used to request focus*/
    public AudioManager audioManager = null;
    /**
     * Passed to both RecorderBase and RemainingTimeCalculator, which estimate space on the volume.
     */
    public StorageManager storageManager = null;
    /**
     * {@link RecorderBase} instance handling all recording functions.
     */
    public RecorderBase recorder = null;
    /**
     * {@link AudioPlayer} instance handling all playback functions.
     */
    public AudioPlayer player = null;
    /**
     * {@link RemainingTimeCalculator} instance estimating the remaining recording time.
     */
    public RemainingTimeCalculator spaceMonitor = null;
    /**
     * {@link RecordUtils.RecordConfig} instance last used for recording.
     */
    public RecordUtils.RecordConfig lastRecordConfig = null;
    /**
     * {@link RecordUtils.RecordConfig} instance handed to the next start command.
     */
    public RecordUtils.RecordConfig recordConfig;
    /**
     * {@link MediaDatabase} instance storing saved recordings.
     */
    public MediaDatabase mediaDatabase;
    /**
     * Instance of a {@link MediaScannerConnection} used to register new
     * audio files.
     *
     * @see android.media.MediaScannerConnection
     */
    public MediaScannerConnection scanner = null;
    /**
     * Content Uri produced through the FileProvider for the most recently saved file.
     */
    public Uri lastUri = null;
    /**
     * Row id returned by MediaDatabase.insertRecording for the last save; saveRecording treats -1
     * as a failed insert.
     */
    public long mediaId;
    /**
     * Current state of the recorder or player.
     */
    public int currentState = RecorderBase.STATE_IDLE;
    /**
     * Created and registered once by registerReceivers; the null checks there keep a second call
     * from registering again.
     */
    public BroadcastReceiver mediaReceiver = null;
    public BroadcastReceiver musicReceiver = null;
    /**
     * True while the custom notification from updateNotification holds the service in the
     * foreground; onStartCommand then skips posting its plain notification.
     */
    public boolean foreground = false;
    /**
     * Watcher of the current file.
     */
    public RecordingFileObserver fileObserver = null;
    /**
     * Handler used to receive monitor track file been deleted events
     */
    public Handler fileWatchHandler = null;
    /**
     * Built in onCreate; it tracks focus changes in hasAudioFocus and pauses or stops on loss.
     */
    public AudioManager.OnAudioFocusChangeListener focusListener = null;
    /**
     * Whether we have audio focus.
     */
    public boolean hasAudioFocus = false;
    /**
     * Binder returned to clients.
     */
    public LocalBinder binder = new LocalBinder();
    public long startTimeMs = 0;
    public long lastSampleTime = 0;
    public int counter = 0;
    public ServiceListener serviceListener = null;
    public Timer timer = null;
    public TimerTask timerTask = null;
    /**
     * The value -1 means no quality has been chosen, and saveQualityPref writes nothing in that
     * case.
     */
    public int recordingQuality = -1;
    public boolean stopRequested = false;
    public boolean recordRequested = false;
    public boolean playRequested = false;
    /**
     * Start arguments stored by requestStartRecording; together with maxSamples and maxFileSize
     * they are reused by the notification's resume action.
     */
    public ArrayList<Short> sampleBuffer;
    public int maxSamples;
    public int maxFileSize;
    /**
     * RemoteView used for notification display
     */
    public RemoteViews notificationView = null;
    /**
     * Whether a save is in progress
     */
    public boolean savingInProgress = false;

    /**
     * Latest estimate from spaceMonitor; recordRunnable pauses recording once it reaches 0 or
     * below, and any player state change sets it to 0.
     */
    public long remainingTime = 0;

    public String getCurrentFilePath() {
        return currentFilePath;
    }

    /**
     * Registers a channel with IMPORTANCE_NONE and returns the id unchanged; when the notification
     * service is missing the service asks to stop but still returns the id. It is only called on
     * Android 8 or later, where NotificationChannel exists.
     */
    public final String createChannel(String id, String channelName) {
        NotificationChannel chan = new NotificationChannel(id, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.enableLights(true);
        chan.setLightColor(Color.BLUE);
        NotificationManager service = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (service != null) {
            service.createNotificationChannel(chan);
        } else {
            stopSelf();
        }
        return id;
    }

    public int getState() {
        return currentState;
    }

    /**
     * Rounds up, so 1001 ms gives 2, 1000 ms gives 1 and 0 ms gives 0.
     */
    public int getProgressSeconds() {
        return (int) Math.ceil(getProgressMs() / 1000.0f);
    }

    /**
     * States 4 and 5 belong to the player and read its position, the three recording states read
     * the recorder, and idle or any other state gives 0.
     */
    public long getProgressMs() {
        // Return current progress
        if (currentState == 5 || currentState == 4) {
            return player.getCurrentPosition();
        } else if (currentState == RecorderBase.STATE_PAUSED
                || currentState == RecorderBase.STATE_RECORDING
                || currentState == RecorderBase.STATE_RESUMED) {
            return recorder.getCurrentProgress();
        } else {
            return 0;
        }
    }

    /**
     * Takes over duration and file path from the recorder.
     */
    public final void updateFromRecorder() {
        // Runs when a recording reaches idle; both durations take the recorder's total so
        // getDisplayDuration can show it, and the path is set again, which restarts the file
        // observer on it. The recorder is then reset for the next start, and a failed reset
        // reports error 6.
        recordDuration = recorder.getDuration();
        savedDuration = recorder.getDuration();
        setCurrentFilePath(recorder.getFilePath());
        if (!recorder.reset()) {
            errorListener.onError(6);
        }
    }

    public long getMediaId() {
        return mediaId;
    }

    /**
     * {@link Runnable} executed to update the playback timer. It
     * reschedules itself every 100ms until it is removed.
     */
    public final Runnable updateRunnable = new Runnable() {

        /**
         * Process current file timer and schedule the next one.
         */
        @Override
        public void run() {
            // If the player throws IllegalStateException the loop ends without rescheduling, so
            // only a later post from onStateChanged starts it again; without a listener the loop
            // keeps running but reports nothing.
            if (playTimeListener != null) {
                try {
                    int progress = getProgressSeconds();
                    playTimeListener.onTimeUpdate(progress);
                } catch (IllegalStateException e) {
                    return;
                }
            }
            // Rescheduling continues until stopPlayback, onStateChanged, onError or onDestroy
            // removes updateRunnable.
            mainHandler.postDelayed(updateRunnable, 100);
        }
    };

    /**
     * Shares currentState with setRecordState, but only playStateListener hears about the change.
     */
    public final void setPlayState(int state) {
        currentState = state;

        if (playStateListener != null) {
            playStateListener.onStateChanged(state);
        }
    }

    /**
     * Runs on the command thread. While recording it returns true with no change; while paused it
     * resumes if focus is granted, otherwise it releases focus and announces the paused state
     * again. From any other state a leftover .tmp file is deleted and storage is checked before
     * the recorder starts.
     */
    public boolean startRecording(RecordUtils.RecordConfig config, int maxFileSize, ArrayList<Short> samples, int maxSamples) {
        if (RecorderBase.STATE_RECORDING == currentState || RecorderBase.STATE_RESUMED == currentState) {
            return true;
        } else if (RecorderBase.STATE_PAUSED == currentState) {
            if (requestAudioFocus() && recorder.resumeRecording()) {
                return true;
            } else {
                // If we cannot request audio focus, we don't go in record in progress mode
                abandonAudioFocus();
                setRecordState(currentState);
                return false;
            }
        }

        // The observer is stopped before the leftover .tmp is deleted; otherwise the DELETE_SELF
        // event would make fileWatchHandler reset the state in the middle of the start.
        if (isTempFile()) {
            stopFileObserver();
            File delFile = new File(currentFilePath);
            delFile.delete();
        }

        if (!isExternalStorageMounted()) {
            // If external storage is unmounted, we cannot record
            errorListener.onError(4);
            resetRecordingState();
            setRecordState(RecorderBase.STATE_IDLE);
            return false;
        }

        // Storage counts as low when the space monitor's estimate at this config's bit rate is
        // below 2.
        if (isStorageLow(config)) {
            // If we are dangerously low on space, we cannot record
            errorListener.onError(3);
            resetRecordingState();
            setRecordState(RecorderBase.STATE_IDLE);
            return false;
        }
        if (spaceMonitor == null) {
            spaceMonitor = new RemainingTimeCalculator(storageManager, this);

        }
        // The config's bitRate is scaled by 1000, for example 128 becomes 128000, the same scaling
        // isStorageLow applies.
        spaceMonitor.setBitRate(config.bitRate * 1000);

        // Otherwise, start recording
        boolean res = false;
        // If we cannot request audio focus, we don't do anything either
        if (!requestAudioFocus()) {
            // RECORD_NOT_AVAILABLE shows the not_available toast, then the path is cleared and the
            // state returns to 1.
            resetAndNotifyRecorder(RECORD_NOT_AVAILABLE);
            return false;
        }

        // The recorder's callbacks to onStateChanged then set the path, the state, the
        // notification and the timer loop; this method sets none of them itself.
        res = recorder.startRecording(config, maxFileSize, samples, maxSamples);
        // Kept so the notification's resume action in onStartCommand can restart with the same
        // config.
        lastRecordConfig = config;
        if (!res) {
            abandonAudioFocus();
        }
        return res;
    }

    /**
     * Posts a start recording command unless we are already recording.
     */
    public void requestStartRecording(RecordUtils.RecordConfig config, ArrayList<Short> sampleBuffer, int maxSamples, int maxFileSize, ResultCallback callback) {
        // Ignored while recording or resumed. The callback is answered with false before the
        // command runs, then the arguments are stored in fields and the start code is queued.
        if (RecorderBase.STATE_RECORDING != currentState && RecorderBase.STATE_RESUMED != currentState) {
            if (callback != null) {
                callback.onResult(false);
            }
            this.recordConfig = config;
            this.maxFileSize = maxFileSize;
            this.sampleBuffer = sampleBuffer;
            this.maxSamples = maxSamples;
            sendCommand(REQUEST_START_RECORD);
        }
    }

    /**
     * Stops recording (if available).
     *
     * @return True if requested actions have been performed.
     */
    public boolean stopRecording() {
        // The monitor is marked finished before any state check, so even a rejected stop sets it;
        // spaceMonitor only exists after a start or storage check has created it.
        spaceMonitor.setFinished(true);
        // In paused state 3 the recorder is stopped as it is; the pause already ended the timer
        // loop.
        if (RecorderBase.STATE_PAUSED == currentState) {
            return recorder.stopRecording();
        } else if (RecorderBase.STATE_RECORDING != currentState && RecorderBase.STATE_RESUMED != currentState) {
            errorListener.onError(100);
            return false;
        }
        boolean res = recorder.stopRecording();
        // Removing recordRunnable ends the 100 ms recording timer loop.
        mainHandler.removeCallbacks(recordRunnable);
        return res;
    }

    public void requestStopRecording() {
        sendCommand(REQUEST_STOP_RECORD);
    }

    /**
     * Pauses recording (if available).
     *
     * @return True if requested actions have been performed.
     */
    public boolean pauseRecording() {
        // Paused is accepted as well, so a second pause still releases focus and calls the
        // recorder. Focus is given up before pausing, and the timer loop ends here until
        // onStateChanged restarts it on recording.
        if (RecorderBase.STATE_PAUSED == currentState
                || RecorderBase.STATE_RECORDING == currentState
                || currentState == RecorderBase.STATE_RESUMED) {
        } else {
            errorListener.onError(100);
            return false;
        }
        abandonAudioFocus();
        boolean res = recorder.pauseRecording();
        mainHandler.removeCallbacks(recordRunnable);
        return res;
    }

    public void requestPauseRecording() {
        sendCommand(REQUEST_PAUSE_RECORD);
    }

    /**
     * Pauses an active recording and then discards it.
     */
    public void pauseAndDiscardRecording(ResultCallback callback) {
        // Pause and discard are queued on the same looper, so the pause has completed before the
        // discard runs.
        if (callback != null) {
            callback.onResult(false);
        }
        if (RecorderBase.STATE_PAUSED == currentState
                || RecorderBase.STATE_RECORDING == currentState
                || currentState == RecorderBase.STATE_RESUMED) {
            requestPauseRecording();
        }
        requestDiscardRecording();
    }

    /**
     * Stops recording on the calling thread.
     */
    public void stopRecordingDirectly(ResultCallback callback) {
        // Unlike the request methods, this calls stopRecording on the caller's own thread instead
        // of queuing it for the command thread.
        if (callback != null) {
            callback.onResult(false);
        }
        stopRecording();
    }

    /**
     * Pauses recording if it is active.
     */
    public void pauseRecordingIfActive(ResultCallback callback) {
        if (RecorderBase.STATE_RECORDING == currentState
                || RecorderBase.STATE_PAUSED == currentState
                || currentState == RecorderBase.STATE_RESUMED) {
            if (callback != null) {
                callback.onResult(false);
            }
            requestPauseRecording();
        }
    }

    public void requestDiscardRecording() {
        sendCommand(REQUEST_DISCARD_RECORD);
    }

    /**
     * @return True if requested actions have been performed.
     */
    public boolean seekPlaybackTo(int progress) {
        // While playback is paused in state 5 a seek also queues a resume, so seeking starts
        // playback; in other states only the position moves. It always returns true.
        player.seekTo(progress);
        if (currentState == 5) {
            requestStartPlayback();
        }
        return true;
    }

    /**
     * Passes the fraction to the player and returns its result.
     */
    public boolean seekPlaybackFraction(float fraction) {
        return player.seekToFraction(fraction);
    }

    @Override
    public void onMediaScannerConnected() {
        // Scans the path saveRecording stored in scanPath; saveRecording calls connect, so this
        // runs once after each save.
        scanner.scanFile(scanPath, null);
    }

    @Override
    public void onScanCompleted(final String path, Uri uri) {
        final Resources res = getResources();
        // DATE_ADDED is stored in seconds, hence the division of the millisecond clock by 1000.
        long fileDate = System.currentTimeMillis();
        String path2 = path.replaceFirst("file:///", "");
        String where = MediaStore.Audio.Media.DATA + " LIKE '%" + path2 + "'";
        ContentValues cv = new ContentValues();
        cv.put(MediaStore.Audio.Media.IS_MUSIC, "0");
        cv.put(MediaStore.Audio.Media.TITLE, "twaudio");
        // The display name is the text after the last slash; a path with no slash is kept whole,
        // since lastIndexOf gives -1 and substring starts at 0.
        cv.put(MediaStore.Audio.Media.DISPLAY_NAME, path.substring(path.lastIndexOf("/") + 1));
        cv.put(MediaStore.Audio.Media.DATE_ADDED, (int) (fileDate / 1000));
        // Absolute paths are only written before Android 10
        if (isLegacyStorage()) {
            cv.put(MediaStore.Audio.Media.DATA, path);
        } else {
            // From Android 10 on, RELATIVE_PATH under the Music directory is written instead of
            // the absolute DATA path.
            cv.put(MediaStore.Audio.Media.RELATIVE_PATH, Environment.DIRECTORY_MUSIC + "/SoundRecorder");
        }
        cv.put(MediaStore.Audio.Media.ALBUM, res.getString(R.string.audio_db_album_name));
        cv.put(MediaStore.Audio.Media.ARTIST, "recorder");
        getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cv, where, null);
        // Disconnecting after each scan lets the next save's connect open a fresh connection and
        // reach onMediaScannerConnected again.
        scanner.disconnect();
    }

    /**
     * Differs from isTempFile only by returning false while a save is running, so focus loss and
     * the pause broadcast do not queue a second save.
     */
    public boolean isRecordingTempFile() {
        if (currentFilePath == null || savingInProgress) {
            return false;
        } else {
            return currentFilePath.endsWith(".tmp");
        }
    }

    /**
     * Only a current file ending in .tmp can be saved. The file is renamed, stored in the database
     * with recordDuration and handed to the scanner; the current path is cleared whether the
     * insert works or not. savingInProgress is cleared again on every return that follows its
     * setting.
     */
    public boolean saveRecording() {
        if (this.currentFilePath == null || !this.currentFilePath.endsWith(".tmp")) {
            errorListener.onError(100);
            return false;
        }
        if (!isExternalStorageMounted()) {
            errorListener.onError(4);
            return false;
        }
        savingInProgress = true;
        // A paused recording is stopped first, so its file is complete and its duration is taken.
        if (RecorderBase.STATE_PAUSED == currentState) {
            recorder.stopRecording();
        }
        String newFilePath = renameTempFile();
        if (newFilePath != null) {
            String title = RecordingFileUtils.getTitle(newFilePath);
            // recordDuration holds the value updateFromRecorder last copied from the recorder.
            mediaId = mediaDatabase.insertRecording(title, newFilePath, recordDuration);
            // Clearing the path also stops the file observer, so the renamed file is no longer
            // watched.
            setCurrentFilePath(null);
            recordDuration = 0;
            if (-1 == mediaId) {
                errorListener.onError(100);
                savingInProgress = false;
                return false;
            }
            // A caller that asked for the recording is handed this Uri, which it may read.
            lastUri = FileProvider.getUriForFile(this, "com.tw.renlano.fileprovider", new File(newFilePath));
            // The media scanner registers the saved file; onScanCompleted then writes its details.
            scanPath = newFilePath;
            scanner.connect();
            // With an event listener the client gets event 1 and the state is left as it is;
            // without one a toast is shown and the path and state return to idle.
            if (eventListener != null) {
                eventListener.onEvent(1);
            } else {
                resetAndNotifyRecorder(RECORD_SAVED_SUCCESSFULLY);
            }
            savingInProgress = false;
            return true;
        } else {
            // After a failed rename, resetRecordingState deletes the .tmp still named by the
            // current path, so the recording is lost along with the state.
            resetRecordingState();
            errorListener.onError(11);
            savingInProgress = false;
            return false;
        }
    }

    public void requestSaveRecording() {
        sendCommand(REQUEST_SAVE_RECORD);
    }

    /**
     * Removing a pending message with the same code first keeps repeated calls to a single toast.
     * The path and saved duration are then cleared and idle is announced to the recording
     * listener.
     */
    public final void resetAndNotifyRecorder(int message) {
        messageHandler.removeMessages(message);
        messageHandler.sendEmptyMessage(message);
        savedDuration = 0;
        setCurrentFilePath(null);
        setRecordState(RecorderBase.STATE_IDLE);
    }

    /**
     * Pauses an active recording and then saves it.
     */
    public void pauseAndSaveRecording(ResultCallback callback) {
        // While a save is running this returns without answering the callback. Otherwise an active
        // pause and then the save are queued in that order, so the save finds a paused recording
        // and stops it before renaming.
        if (savingInProgress) {
            return;
        }
        if (callback != null) {
            callback.onResult(false);
        }

        if (RecorderBase.STATE_PAUSED == currentState
                || RecorderBase.STATE_RECORDING == currentState
                || currentState == RecorderBase.STATE_RESUMED) {
            requestPauseRecording();
        }
        requestSaveRecording();
    }

    public void requestStartPlayback() {
        sendCommand(REQUEST_START_PLAY);
    }

    /**
     * @return True if requested actions have been performed.
     */
    public boolean startPlayback() {
        // Resumes from the current position when focus is granted; without focus it shows the
        // not-available toast and returns the playback state to idle.
        boolean res = false;
        // If we cannot request audio focus, we don't do anything either
        if (requestAudioFocus()) {
            res = player.resume();
        } else {
            resetAndNotifyPlayer(RECORD_NOT_AVAILABLE);
        }
        return res;
    }

    /**
     * @return True if requested actions have been performed.
     */
    public boolean pausePlayback() {
        // Gives up focus and pauses with no check of the current state.
        abandonAudioFocus();
        return player.pause();
    }

    /**
     * Pauses playback request.
     */
    public void requestPausePlayback() {
        sendCommand(REQUEST_PAUSE_PLAY);
    }

    /**
     * @return True if requested actions have been performed.
     */
    public boolean stopPlayback() {
        if (5 != currentState && 4 != currentState) {
            // If we are not in play or paused, we do not do anything
            playErrorListener.onError(100);
            return false;
        }
        // The update loop is removed here, and again when the player reports idle.
        abandonAudioFocus();
        boolean res = player.stop();
        mainHandler.removeCallbacks(updateRunnable);
        return res;
    }

    /**
     * Stops playback request.
     */
    public void requestStopPlayback() {
        sendCommand(REQUEST_STOP_PLAY);
    }

    /**
     * Same as resetAndNotifyRecorder, except that idle is announced to the playback listener.
     */
    public final void resetAndNotifyPlayer(int message) {
        messageHandler.removeMessages(message);
        messageHandler.sendEmptyMessage(message);
        savedDuration = 0;
        setCurrentFilePath(null);
        setPlayState(RecorderBase.STATE_IDLE);
    }

    /**
     * @return True if requested actions have been performed.
     */
    public boolean stopPlaybackAndReset() {
        // Used after a player error: the player is reset, the foreground notification removed and
        // idle announced; onError(AudioPlayer) removes updateRunnable right after calling this.
        player.reset();
        mainHandler.removeCallbacks(recordRunnable);
        setCurrentFilePath(null);
        savedDuration = 0;
        stopForegroundNotification();
        setPlayState(RecorderBase.STATE_IDLE);
        return true;
    }

    /**
     * @return True if requested actions have been performed.
     */
    public boolean discardRecording() {
        // Deletes the current file whatever its extension, clearing the path first so the observer
        // is stopped and the deletion does not trigger a reset. A null path reports 100 and
        // returns false; an empty path reports 100 but returns true. The state itself is not
        // changed.
        if (!isExternalStorageMounted()) {
            errorListener.onError(4);
            return false;
        }
        if (currentFilePath == null) {
            errorListener.onError(100);
            return false;
        }
        if (!currentFilePath.isEmpty()) {
            String tmpfilePath = currentFilePath;
            setCurrentFilePath(null);
            File delFile = new File(tmpfilePath);
            delFile.delete();

            savedDuration = 0;
            if (eventListener != null) {
                eventListener.onEvent(2);
            }
        } else {
            errorListener.onError(100);
        }
        return true;
    }

    /**
     * @return True if requested actions have been performed.
     */
    public boolean resetRecordingState() {
        // Returns the service to idle after a failure or an outside change to the file: resets the
        // recorder, deletes an unsaved .tmp, clears the path and duration, leaves the foreground
        // and ends the recording timer loop. A failed recorder reset reports 6 but the remaining
        // steps still run, and the result is always true.
        if (!recorder.reset()) {
            errorListener.onError(6);
        }
        if (currentFilePath != null && currentFilePath.endsWith(".tmp")) {
            File tmpFile = new File(currentFilePath);
            tmpFile.delete();
        }
        setCurrentFilePath(null);
        savedDuration = 0;
        stopForegroundNotification();
        mainHandler.removeCallbacks(recordRunnable);
        setRecordState(RecorderBase.STATE_IDLE);
        return true;
    }

    /**
     * Sends command to recording service Thread
     *
     * @param command command to be passed to the handler
     */
    public final void sendCommand(int command) {
        commandHandler.removeCallbacks(handlerThread);
        // Each command is an empty message holding only its code, run in posting order on the
        // command thread.
        commandHandler.sendEmptyMessage(command);
    }

    /**
     * Restores defaults: errors become toasts posted to the main thread, because onError is often
     * called from the command thread, and the other recording listeners are cleared.
     */
    public void resetRecordListeners() {
        errorListener = new ErrorListener() {
            public void onError(final int errorCode) {
                mainHandler.post(new Runnable(){
                    public void run() {
                        RecordErrorHelper.showError(getApplicationContext(), errorCode);
                    }
                });
            }

        };
        eventListener = null;
        stateListener = null;
        timeViewListener = null;
    }

    /**
     * Playback counterpart of resetRecordListeners, with the same toast-on-main-thread error
     * listener.
     */
    public void resetPlayListeners() {
        playErrorListener = new ErrorListener() {
            public void onError(final int errorCode) {
                mainHandler.post(new Runnable(){
                    public void run() {
                        RecordErrorHelper.showError(getApplicationContext(), errorCode);
                    }
                });
            }
        };
        playEventListener = null;
        playStateListener = null;
        playTimeListener = null;
    }


    public interface ResultCallback {
        void onResult(boolean result);
    }


    /**
     * Sets the recorder state and notifies the state listener.
     *
     * @param state the new state
     */
    public final void setRecordState(int state) {
        currentState = state;
        if (stateListener != null) {
            stateListener.onStateChanged(state);
        }
    }

    /**
     * Binder for communication between this service and its clients.
     */
    public class LocalBinder extends Binder {
        /**
         * @return service currently bound to
         */
        public RecordingService getService() {
            return RecordingService.this;
        }
    }

    /**
     * Saves recording quality preferences.
     */
    public void saveQualityPref() {
        // Opens the preferences on first use and writes the quality only when it is not -1, though
        // apply runs either way. It is called from onDestroy and on shutdown broadcasts.
        if (prefs == null) {
            prefs = getSharedPreferences("sound_recorder_data", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor ed = prefs.edit();
        if (-1 != recordingQuality) {
            ed.putInt("selected_recording_qulity", recordingQuality);
        }
        ed.apply();
    }

    /**
     * Set recording quality.
     */

    public void setRecordingQuality(int recordingQuality) {
        this.recordingQuality = recordingQuality;
    }

    /**
     * Set notification switch.
     */

    public void setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
    }

    /**
     * Set error listener.
     */


    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    /**
     * Set event listener.
     */
    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    public void setPlayErrorListener(ErrorListener listener) {
        playErrorListener = listener;
    }

    /**
     * Set event listener.
     */
    public void setPlayEventListener(EventListener listener) {
        playEventListener = listener;
    }

    /**
     * Set state listener.
     */
    public void setPlayStateChangedListener(StateChangedListener listener) {
        playStateListener = listener;
    }

    /**
     * Set time listener.
     */
    public void setPlayUpdateTimeListener(UpdateTimeViewListener listener) {
        playTimeListener = listener;
    }

    public void setStateChangedListener(StateChangedListener listener) {
        stateListener = listener;
    }

    public void setUpdateTimeViewListener(UpdateTimeViewListener listener) {
        timeViewListener = listener;
    }

    /**
     * Compares with equals, so a listener matches only itself unless its class overrides equals.
     */
    public boolean hasStateChangedListener(StateChangedListener listener) {
        if (stateListener == null) {
            return false;
        }
        return stateListener.equals(listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Every bind receives the same binder, through which clients reach this service object
        // with getService.
        return binder;
    }

    public final void stopForegroundNotification() {
        // Passing true removes the notification along with the foreground status.
        stopForeground(true);
        foreground = false;
    }

    /**
     * Rebuilds the custom notification on each state change and enters the foreground with id 1,
     * the id onStartCommand also uses, so it replaces the plain notification. When notifications
     * are switched off the service leaves the foreground instead; in idle nothing is changed.
     */
    public final void updateNotification(Context context) {
        if (!showNotification) {
            stopForegroundNotification();
            return;
        }

        if (currentState == RecorderBase.STATE_IDLE) {
            return;
        }
        notificationView = new RemoteViews(getPackageName(), R.layout.notification);
        String applicationName = getResources().getString(R.string.app_name);
        notificationView.setTextViewText(R.id.app_name, applicationName);

        // Record now
        Intent recordLaunch = new Intent("goon record");
        recordLaunch.setClass(context, RecordingService.class);
        PendingIntent recordPendingIntent = PendingIntent.getService(context, 0,
                recordLaunch,  PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        notificationView.setOnClickPendingIntent(R.id.btn_goon_record, recordPendingIntent);

        // Play now
        Intent playLaunch = new Intent("goon play");
        playLaunch.setClass(context, RecordingService.class);
        PendingIntent playPendingIntent = PendingIntent.getService(context, 1,
                playLaunch,  PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        notificationView.setOnClickPendingIntent(R.id.btn_goon_play, playPendingIntent);

        // Stop
        Intent stopLaunch = new Intent("stop");
        stopLaunch.setClass(context, RecordingService.class);
        PendingIntent stopPendingIntent = PendingIntent.getService(context, 2,
                stopLaunch,  PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        notificationView.setOnClickPendingIntent(R.id.btn_stop, stopPendingIntent);

        Intent pauseLaunch = new Intent("pause");
        pauseLaunch.setClass(context, RecordingService.class);
        PendingIntent pausePendingIntent = PendingIntent.getService(context, 3,
                pauseLaunch,  PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        notificationView.setOnClickPendingIntent(R.id.btn_pause, pausePendingIntent);

        // Launch activity when clicked
        Intent activityLaunch = new Intent();
        activityLaunch.setClass(context, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 4,
                activityLaunch,  PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        notificationView.setOnClickPendingIntent(R.id.app_icon, contentIntent);

        Notification note;
        // From Android 8 on a notification needs a channel; creating a channel whose id already
        // exists does not replace the settings it was first created with.
        if (Build.VERSION.SDK_INT
                >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "com.tw.audio";
            String channelName = "Channel One";
            NotificationChannel notificationChannel = null;
            if (android.os.Build.VERSION.SDK_INT
                    >= android.os.Build.VERSION_CODES.O) {
                notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.setShowBadge(true);
                notificationChannel.setLockscreenVisibility(
                        Notification.VISIBILITY_PUBLIC);
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(notificationChannel);
            }

            note = new Notification.Builder(this)
                    .setChannelId(NOTIFICATION_CHANNEL_ID)
                    .setContentIntent(contentIntent)
                    .setSmallIcon(R.drawable.notification_ic_small)
                    .setCustomContentView(notificationView)
                    .build();
            // FLAG_ONGOING_EVENT keeps the notification from being swiped away.
            note.flags |= Notification.FLAG_ONGOING_EVENT;

        } else {
            // Before Android 8 the notification is assembled through its public fields instead of
            // a builder.
            note = new Notification();
            note.contentView = notificationView;
            note.flags |= Notification.FLAG_ONGOING_EVENT;
            note.icon = R.drawable.notification_ic_small;
            note.contentIntent = contentIntent;
        }
        // Fills in the file name and button visibility before startForeground shows the
        // notification; this requires a non-null current path.
        updateNotificationView();
        startForeground(1, note);
        foreground = true;
    }

    /**
     * Updates the state of the RemoteViews notification.
     */
    public final void updateNotificationView() {
        // Shows the file name without folder or .tmp, so /sdcard/rec/a.m4a.tmp shows a.m4a.
        // Recording, resumed and playing (4) show pause, a paused recording shows resume-record,
        // paused playback (5) shows resume-play, and stop is shown in every state.
        String currentPath = getCurrentFilePath();
        int index = currentPath.lastIndexOf(File.separator);
        String currentName = currentPath.substring(index + 1, currentPath.length());
        if (currentName.endsWith(".tmp")) {
            currentName = currentName.substring(0, currentName.lastIndexOf(".tmp"));
        }
        notificationView.setTextViewText(R.id.file_name, currentName);
        switch (currentState) {
            case RecorderBase.STATE_RECORDING:
                notificationView.setViewVisibility(R.id.btn_goon_play, View.GONE);
                notificationView.setViewVisibility(R.id.btn_goon_record, View.GONE);
                notificationView.setViewVisibility(R.id.btn_pause, View.VISIBLE);
                break;
            case RecorderBase.STATE_PAUSED:
                notificationView.setViewVisibility(R.id.btn_goon_play, View.GONE);
                notificationView.setViewVisibility(R.id.btn_goon_record, View.VISIBLE);
                notificationView.setViewVisibility(R.id.btn_pause, View.GONE);
                break;
            case 4:
                notificationView.setViewVisibility(R.id.btn_goon_play, View.GONE);
                notificationView.setViewVisibility(R.id.btn_goon_record, View.GONE);
                notificationView.setViewVisibility(R.id.btn_pause, View.VISIBLE);
                break;
            case 5:
                notificationView.setViewVisibility(R.id.btn_goon_play, View.VISIBLE);
                notificationView.setViewVisibility(R.id.btn_goon_record, View.GONE);
                notificationView.setViewVisibility(R.id.btn_pause, View.GONE);
                break;
            case RecorderBase.STATE_RESUMED:
                notificationView.setViewVisibility(R.id.btn_goon_play, View.GONE);
                notificationView.setViewVisibility(R.id.btn_goon_record, View.GONE);
                notificationView.setViewVisibility(R.id.btn_pause, View.VISIBLE);
                break;
        }
        notificationView.setViewVisibility(R.id.btn_stop, View.VISIBLE);
    }

    /**
     * Uses recordDuration for an unsaved .tmp file and savedDuration otherwise. A duration of zero
     * or less becomes 1000 when recordDuration has a positive sub-second remainder: savedDuration
     * 0 with recordDuration 1500 gives 1000, with 2000 gives 0, and the initial -1 gives 0.
     */
    public long getDisplayDuration() {
        long duration;
        long leftoverMs;
        if (isTempFile()) {
            duration = recordDuration;
            leftoverMs = recordDuration % 1000;
        } else {
            duration = savedDuration;
            leftoverMs = recordDuration % 1000;
        }
        if (duration <= 0) {
            return (leftoverMs > 0 ? 1000 : 0);
        } else {
            return duration;
        }
    }

    /**
     * Like isRecordingTempFile, but it also answers true while a save is running.
     */
    public final boolean isTempFile() {
        if (currentFilePath == null) {
            return false;
        } else {
            return currentFilePath
                    .endsWith(".tmp");
        }
    }

    /**
     * Sets the currently processing file.
     *
     * @param path the path of the file
     */
    public final void setCurrentFilePath(String path) {
        // Every path change swaps the observer: the old one stops and its pending reset messages
        // are dropped, then a new one watches the new path for deletion, move or attribute change.
        // fileWatchHandler is created once on the main looper and turns such an event into
        // resetRecordingState. A null path only clears.
        currentFilePath = path;

        if (fileObserver != null) {
            fileObserver.stopWatching();
            fileObserver = null;
            fileWatchHandler.removeMessages(0);
        }
        if (currentFilePath != null) {
            fileObserver = new RecordingFileObserver(currentFilePath,
                    FileObserver.DELETE_SELF | FileObserver.MOVE_SELF | FileObserver.ATTRIB);
            if (fileWatchHandler == null) {
                fileWatchHandler = new Handler(getMainLooper()) {

                    @Override
                    public void handleMessage(Message msg) {
                        resetRecordingState();
                    }
                };
            }
            fileObserver.startWatching();
        }
    }

    /**
     * Sets the file to play and posts a play command.
     *
     * @return false if no path was given
     */
    public boolean playFile(String path) {
        // Sets the path on the caller's thread, zeroes savedDuration until the player reports
        // state 4 with its duration, and queues the start.
        if (path == null) {
            return false;
        }
        setCurrentFilePath(path);
        savedDuration = 0;
        requestPlayFile();
        return true;
    }

    /**
     * Runs on the command thread with the path playFile set.
     */
    public boolean startPlayingFile() {
        player.setFilePath(currentFilePath);
        boolean res = false;
        // If we cannot request audio focus, we don't do anything either
        if (requestAudioFocus()) {
            res = player.start();
        } else {
            resetAndNotifyPlayer(RECORD_NOT_AVAILABLE);
        }
        return res;
    }

    public void requestPlayFile() {
        sendCommand(REQUEST_PLAY_FILE);
    }

    /**
     * Unlike setCurrentFilePath this keeps the current path and leaves any pending reset message
     * queued.
     */
    public final void stopFileObserver() {
        if (fileObserver != null) {
            fileObserver.stopWatching();
            fileObserver = null;
        }
    }

    /**
     * Strips .tmp to get the final name, so rec.m4a.tmp becomes rec.m4a. Returns the absolute new
     * path, or null when the path has no .tmp, the file is missing or the rename fails;
     * currentFilePath must not be null.
     */
    public final String renameTempFile() {

        if (!currentFilePath.endsWith(".tmp")) {
            return null;
        }

        File oldFile = new File(currentFilePath);
        if (!oldFile.exists()) {
            return null;
        }

        final String prefix = currentFilePath.substring(0, currentFilePath.lastIndexOf(".tmp"));
        // A name the user gave for this save (fileLabel) replaces the generated one, keeping the
        // extension. A name that another file has gets a numbered suffix, as a generated one does.
        final String extension = prefix.substring(prefix.lastIndexOf('.'));
        // With prefix /d/rec.m4a and label Talk the extension is .m4a; if /d/Talk.m4a equals the
        // prefix the prefix is kept, otherwise freeFile picks a free name in /d from Talk and
        // .m4a. The prefix must contain a dot for the extension lookup.
        final String newFilePath = fileLabel == null
                || prefix.equals(new File(oldFile.getParent(), fileLabel + extension).getPath()) ? prefix
                : RecorderBase.freeFile(oldFile.getParentFile(), fileLabel, extension).getPath();
        // The label is cleared here, so it applies to a single save.
        fileLabel = null;

        // Watching stops before the rename, since a MOVE_SELF event on the old path would reset
        // the state.
        stopFileObserver();
        File newFile = new File(newFilePath);
        final boolean success = oldFile.renameTo(newFile);
        if (success) {
            return newFile.getAbsolutePath();
        } else {
            return null;
        }
    }

    /**
     * Watcher resetting the recording state when the current file is
     * deleted, moved or its attributes change.
     */
    public class RecordingFileObserver extends FileObserver {

        public String watchedPath = null;
        /**
         * Set after the first matching event, so each observer sends at most one reset message.
         */
        public boolean deleted = false;

        public RecordingFileObserver(String path, int mask) {
            super(path, mask);
            watchedPath = path;
        }

        @Override
        public void onEvent(int event, String path) {
            // FileObserver delivers events on its own thread, so the reset is handed to
            // fileWatchHandler on the main looper.
            boolean shouldSendHandlerMessage = (!deleted) && ((FileObserver.DELETE_SELF == event)
                    || (FileObserver.ATTRIB == event) || (FileObserver.MOVE_SELF == event));
            if (shouldSendHandlerMessage) {
                fileWatchHandler.sendEmptyMessage(0);
                deleted = true;
            }
        }

    }

    /**
     * Acts only when focus is held and both the manager and the listener exist; if the release is
     * refused, focus is still counted as held.
     */
    public final void abandonAudioFocus() {
        if (hasAudioFocus && audioManager != null && focusListener != null) {
            if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(focusListener)) {
                hasAudioFocus = false;
            } else {
                hasAudioFocus = true;
            }
        }
    }

    /**
     * Asks only when focus is not already held, for the music stream with AUDIOFOCUS_GAIN;
     * focusListener later updates hasAudioFocus on gain or loss. audioManager must have been set
     * up in onCreate.
     */
    public final boolean requestAudioFocus() {
        if (!hasAudioFocus) {
            if (audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                hasAudioFocus = false;
            } else {
                hasAudioFocus = true;
            }
        }
        return hasAudioFocus;
    }

    /**
     * Passes recorder events on unchanged to the recording state listener, if one is set.
     */
    @Override
    public void onRecorderEvent(RecorderBase recorder, int event) {
        if (stateListener != null) {
            stateListener.onRecorderStateChanged(recorder, event);
        }
    }

    /**
     * Recorder callbacks drive the service state: any state other than idle takes the recorder's
     * path, which restarts the observer, and the new state is announced. Recording or resumed
     * refreshes the space estimate and starts the recordRunnable loop, and every state other than
     * idle refreshes the notification.
     */
    @Override
    public void onStateChanged(RecorderBase recorder, int state) {
        if (state != RecorderBase.STATE_IDLE) {
            setCurrentFilePath(this.recorder.getFilePath());
        }
        int preState = currentState;
        setRecordState(state);
        if (RecorderBase.STATE_IDLE == currentState) {
            // Leaving a recording (2, or 8 after a resume) or a paused recording (3) for state 1
            // releases focus and copies the duration and path from the recorder.
            if (RecorderBase.STATE_PAUSED == preState
                    || RecorderBase.STATE_RECORDING == preState
                    || RecorderBase.STATE_RESUMED == preState) {
                abandonAudioFocus();
                updateFromRecorder();
            }
            if (foreground) {
                stopForegroundNotification();
            }
            return;
        }
        if (RecorderBase.STATE_RECORDING == currentState || RecorderBase.STATE_RESUMED == currentState) {
            // The estimate must be fresh before the loop starts, since an old value of 0 or less
            // would pause recording on the first run.
            remainingTime = spaceMonitor.getTimeRemaining(false, false);
            mainHandler.post(recordRunnable);
        }
        updateNotification(this);
    }

    @Override
    public void onError(RecorderBase recorder, int errorCode) {
        // Any recorder error first ends the recording timer loop.
        mainHandler.removeCallbacks(recordRunnable);
        if (errorCode == RecorderBase.ERROR_MAX_FILE_SIZE) {
            // The recorder stopped at the size limit with the file as written, which is kept. The
            // save is queued behind the message, since a save may close the screen that shows it.
            errorListener.onError(errorCode);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    requestSaveRecording();
                }
            });
            return;
        }
        // Other errors discard the state and any unsaved .tmp before the listener reports the
        // code.
        resetRecordingState();
        errorListener.onError(errorCode);
    }

    @Override
    public void onError(AudioPlayer player, int errorCode) {
        // Player errors reset the player to idle and end the playback loop before the code is
        // reported.
        stopPlaybackAndReset();
        mainHandler.removeCallbacks(updateRunnable);
        playErrorListener.onError(errorCode);
    }

    /**
     * Entering 4 copies the player's duration into savedDuration. Idle after 4 or 5 ends the loop
     * and releases focus; 4 starts the update loop; 5 ends it and releases focus. States other
     * than idle refresh the notification.
     */
    @Override
    public void onStateChanged(AudioPlayer player, int state) {
        remainingTime = 0;
        if (state == 4) {
            savedDuration = this.player.getDuration();
        }
        int preState = currentState;
        setPlayState(state);
        if (currentState == RecorderBase.STATE_IDLE) {
            if (4 == preState || 5 == preState) {
                mainHandler.removeCallbacks(updateRunnable);
                abandonAudioFocus();
            }
            if (foreground) {
                stopForegroundNotification();
            }
        } else {
            if (currentState == 4) {
                mainHandler.post(updateRunnable);
            } else if (currentState == 5) {
                mainHandler.removeCallbacks(updateRunnable);
                abandonAudioFocus();
            }
            updateNotification(this);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Everything the commands use is built here before the command thread exists, so no
        // command can reach a null recorder, player or scanner.
        mediaDatabase = new MediaDatabase(getApplicationContext());
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        storageManager = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
        recorder = new RecorderBase(getApplicationContext(), storageManager, this);
        player = new AudioPlayer(this, this);
        scanner = new MediaScannerConnection(getApplicationContext(), this);
        // Loss of focus, permanent or transient, queues a pause of a recording or a stop of
        // playback in state 4, and an unsaved .tmp file then gets a save queued after the pause.
        // Other focus changes, such as losses that allow ducking, are ignored.
        focusListener = new AudioManager.OnAudioFocusChangeListener() {
            public void onAudioFocusChange(int focusChange) {
                if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                    hasAudioFocus = true;
                } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS
                        || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                    hasAudioFocus = false;
                    if (RecorderBase.STATE_RECORDING == currentState
                            || RecorderBase.STATE_PAUSED == currentState
                            || currentState == RecorderBase.STATE_RESUMED) {
                        requestPauseRecording();
                    } else if (4 == currentState) {
                        requestStopPlayback();
                    }
                    if (isRecordingTempFile()) {
                        requestSaveRecording();
                    }
                }
            }
        };

        registerReceivers();
        // Commands run on a separate thread so the main thread is not blocked.
        handlerThread = new HandlerThread("RecorderServiceHandler");
        handlerThread.start();

        commandHandler = new CommandHandler(handlerThread.getLooper());
        // The Handler constructor without a looper binds to the thread running onCreate, the main
        // thread, where toasts can be shown. RECORD_SAVED_SUCCESSFULLY falls through into default,
        // which only breaks.
        messageHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case RECORD_NOT_AVAILABLE:
                        Toast.makeText(getApplicationContext(), R.string.not_available,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case RECORD_SAVED_SUCCESSFULLY:
                        Toast.makeText(getApplicationContext(), R.string.tell_save_record_success,
                                Toast.LENGTH_SHORT).show();
                    default:
                        break;
                }
                return true;
            }
        });
    }

    @Override
    public void onDestroy() {
        // Quitting the command looper drops any commands still queued, so they never run after
        // destruction.
        saveQualityPref();
        unregisterReceivers();
        if (commandHandler != null) {
            commandHandler.getLooper().quit();
        }
        // The timer loops repost themselves, and the recorder and the player hold the device's
        // audio, so all of them end with the service.
        mainHandler.removeCallbacks(recordRunnable);
        mainHandler.removeCallbacks(updateRunnable);
        recorder.reset();
        player.mediaPlayer.release();
        super.onDestroy();
    }

    /**
     * Handles the notification button actions and plain starts; with START_STICKY the system may
     * restart the service with a null intent, which then only enters the foreground.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Notifications
        String CHANNEL_ONE_ID = "my_service";
        String CHANNEL_ONE_NAME = "My Background Service";

        // Below Android 8 the channel id stays empty, and NotificationCompat ignores channels on
        // those versions.
        String channelId = "";
        if (Build.VERSION.SDK_INT
                >= Build.VERSION_CODES.O) {
            channelId = createChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME);
        }

        Notification notification = new NotificationCompat.Builder(this, channelId).
                setContentTitle(getString(R.string.app_name)).setPriority(NotificationCompat.PRIORITY_MIN).setContentText("service").build();
        // Foreground is entered with the plain notification before the action is examined, unless
        // the notification that updateNotification posted for a recording or playback shows.
        if (!foreground) {
            startForeground(1, notification);
        }
        if (intent == null) return START_STICKY;
        String action = intent.getAction();
        if (action == null) return START_STICKY;
        // goon record acts only on a paused recording and resumes it with the last config and
        // buffers; goon play acts only on paused playback (5); pause covers an active recording
        // and playback in state 4.
        if (action.equals("goon record")
                && currentState == RecorderBase.STATE_PAUSED) {
            requestStartRecording(lastRecordConfig, sampleBuffer, maxSamples, maxFileSize, null);
        } else if (action.equals("goon play")
                && currentState == 5) {
            requestStartPlayback();
        } else if (action.equals("pause")) {
            if (currentState == RecorderBase.STATE_RECORDING || currentState == RecorderBase.STATE_RESUMED) {
                requestPauseRecording();
            } else if (currentState == 4) {
                requestPausePlayback();
            }
        } else if (action.equals("stop")) {
            if (currentState == RecorderBase.STATE_RECORDING
                    || currentState == RecorderBase.STATE_PAUSED
                    || currentState == RecorderBase.STATE_RESUMED) {
                // The recording ends and is kept, as the save button keeps it.
                pauseAndSaveRecording(null);
            } else if (currentState == 4
                    || currentState == 5) {
                requestStopPlayback();
            }
        }
        return START_STICKY;
    }

    public final boolean isLegacyStorage() {
        // Android 9 and earlier take absolute file paths in MediaStore, which onScanCompleted
        // relies on.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }

    public boolean isExternalStorageMounted() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        }
        return false;
    }

    /**
     * Also creates spaceMonitor when needed. Storage is low when the estimate at the config's bit
     * rate is under 2, so an estimate of 1 or 0 blocks a start.
     */
    public boolean isStorageLow(RecordUtils.RecordConfig config) {
        if (spaceMonitor == null) {
            spaceMonitor = new RemainingTimeCalculator(storageManager, this);
        }
        spaceMonitor.setBitRate(1000 * config.bitRate);
        long remainingSeconds = spaceMonitor.getTimeRemaining(false, true);
        return remainingSeconds < 2;
    }

    /**
     * Two receivers are needed because the media actions only match with the file data scheme, and
     * a filter with a data scheme would not match the configuration, music and shutdown
     * broadcasts, which carry no data.
     */
    public final void registerReceivers() {
        if (mediaReceiver == null) {
            mediaReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    handleBroadcast(context, intent);
                }
            };
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
            iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            iFilter.addDataScheme("file");
            registerReceiver(mediaReceiver, iFilter);
        }

        if (musicReceiver == null) {
            musicReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    handleBroadcast(context, intent);
                }
            };
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
            iFilter.addAction("com.android.music.musicservicecommand");
            iFilter.addAction(Intent.ACTION_SHUTDOWN);
            iFilter.addAction("android.intent.action.ACTION_SHUTDOWN_IPO");
            registerReceiver(musicReceiver, iFilter);
        }

    }

    public final void unregisterReceivers() {
        if (mediaReceiver != null) {
            unregisterReceiver(mediaReceiver);
        }
        if (musicReceiver != null) {
            unregisterReceiver(musicReceiver);
        }
    }

    /**
     * Eject or unmount of the volume holding the current file reports 1 during an active or paused
     * recording and 14 otherwise, then resets the state. A mount sends event 3, a configuration
     * change rebuilds the notification unless idle, the music pause command pauses or stops and
     * saves an unsaved .tmp, and shutdown stores the quality preference.
     */
    public final void handleBroadcast(Context context, Intent intent) {
        String action = intent.getAction();

        String command = intent.getStringExtra(COMMAND_EXTRA_ACTION);

        if (Intent.ACTION_MEDIA_EJECT.equals(action)
                || Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
            // Broadcasts about a volume that does not hold the current file are ignored.
            if (!isCurrentFileOnUri(intent.getData())) {
                return;
            }

            if (RecorderBase.STATE_RECORDING == currentState
                    || RecorderBase.STATE_PAUSED == currentState
                    || currentState == RecorderBase.STATE_RESUMED) {
                errorListener
                        .onError(1);
            } else {
                errorListener
                        .onError(14);
            }
            resetRecordingState();

        } else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
            if (eventListener != null) {
                eventListener.onEvent(3);
            }
        } else if (Intent.ACTION_CONFIGURATION_CHANGED.equals(action)) {
            if (RecorderBase.STATE_IDLE != currentState) {
                updateNotification(getApplicationContext());
            }
        } else if ("com.android.music.musicservicecommand".equals(action)) {
            if ("pause".equals(command)) {
                if (currentState == RecorderBase.STATE_RECORDING
                        || currentState == RecorderBase.STATE_PAUSED
                        || currentState == RecorderBase.STATE_RESUMED) {
                    // These go through the command queue, as the focus listener's do, so the
                    // recorder and the player are only driven from the command thread.
                    requestPauseRecording();
                } else if (currentState == 4) {
                    requestStopPlayback();
                }
                if (isRecordingTempFile()) {
                    requestSaveRecording();
                }
            }
        } else if (Intent.ACTION_SHUTDOWN.equals(action) || "android.intent.action.ACTION_SHUTDOWN_IPO".equals(action)) {
            saveQualityPref();
        }
    }

    /**
     * @return whether the current file lies under the path of the given file uri
     */
    public final boolean isCurrentFileOnUri(Uri data) {
        if (currentFilePath == null || data == null) {
            return false;
        }
        if (data.getScheme().endsWith("file")) {
            String volumePath = data.getPath();
            return currentFilePath.startsWith(volumePath);
        } else {
            return false;

        }
    }

    /**
     * {@link Runnable} checking the remaining recording time and updating the
     * recording timer every 100ms.
     */
    public final Runnable recordRunnable = new Runnable() {
        // Runs on the main thread about every 100 ms. While recording it refreshes the estimate
        // and resets on an unwritable folder; at 0 or below it queues a pause; in idle it queues a
        // pause and stops rescheduling; in any other state it reports progress and reschedules.
        @Override
        public void run() {
            if (RecorderBase.STATE_RECORDING == currentState || currentState == RecorderBase.STATE_RESUMED) {
                remainingTime = spaceMonitor.getTimeRemaining(false, false);
                // FOLDER_UNWRITABLE is a sentinel value of RemainingTimeCalculator, so it is
                // checked before the test for 0 or below.
                if (remainingTime == RemainingTimeCalculator.FOLDER_UNWRITABLE) {
                    resetRecordingState();
                    return;
                }
            }
            if (remainingTime <= 0
                    && (RecorderBase.STATE_RECORDING == currentState || currentState == RecorderBase.STATE_RESUMED)) {
                // Running out of space pauses instead of stopping, so the file stays a .tmp that
                // can still be saved.
                requestPauseRecording();
            } else if (currentState == RecorderBase.STATE_IDLE) {
                requestPauseRecording();
            } else {
                if (timeViewListener != null) {
                    try {
                        int progress = getProgressSeconds();
                        timeViewListener.onTimeUpdate(progress);
                    } catch (IllegalStateException e) {
                        return;
                    }
                }
                mainHandler.postDelayed(recordRunnable, 100);
            }
        }
    };
}
