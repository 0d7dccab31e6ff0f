/*
 * Drives the recording screen. It starts and binds a RecordingService and registers itself for the
 * service's state, event, error and timer callbacks. It turns those callbacks into handler
 * messages that redraw the buttons, waveform and timer. Clicks go the other way, into service
 * calls to start, pause, save or discard, after runtime permission checks. Started from the
 * launcher, the activity unbinds in onStop and may leave the service running; started with any
 * other action, it holds a wake lock while recording, pauses and saves the temp recording when
 * left, and returns the saved file's URI as its result.
 */
package com.tw.renlano.activities;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.clans.fab.FloatingActionButton;
import com.shuyu.waveview.AudioWaveView;
import com.tw.renlano.R;
import com.tw.renlano.recorder.RecordingService;
import com.tw.renlano.view.TimerUpdateView;

import java.util.ArrayList;
import java.util.List;

import unnamed.RecorderBase;
import unnamed.RecordErrorHelper;
import unnamed.RecordUtils;
import unnamed.RecordingFileUtils;
import unnamed.ScreenUtils;
import unnamed.EvaluateDialog;
import unnamed.ConfirmDialog;
import unnamed.TipDialog;
import unnamed.DebugLogger;
import unnamed.DialogAcceptListener;
import unnamed.DialogDismissListener;
import unnamed.DialogCancelListener;

/**
 * Implements the service listener interfaces itself, so initWhenHaveService can register this one
 * object for all four callbacks; it also implements the dialog listeners, and an accepted dialog
 * discards the recording.
 */
public class MainActivity extends AppCompatActivity implements RecordingService.EventListener,
        RecordingService.ErrorListener, RecordingService.StateChangedListener,
        RecordingService.UpdateTimeViewListener, DialogCancelListener, DialogAcceptListener, DialogDismissListener {
    public static final String TAG = MainActivity.class.getSimpleName();

    /** 已录制的新文件标志 */
    public boolean hasNewRecording = false;

    /**
     * True while the record button should start recording (idle, paused, after an error or a save)
     * and false while it should pause instead; startRecording branches on it.
     */
    public boolean recordingEnabled = true;
    /**
     * True in the idle, error and saved states, when the save button opens the recordings list;
     * false while recording or paused, when the same button saves instead.
     */
    public boolean saveEnabled = true;
    public long startTime = 0L;
    @BindView(R.id.audioWave)
    public AudioWaveView audioWave;
    @BindView(R.id.chronometer)
    public TextView mChronometer;
    @BindView(R.id.btnRecord)
    public FloatingActionButton btnRecord;
    @BindView(R.id.btnFlag)
    public FloatingActionButton btnFlag;
    @BindView(R.id.btnSave)
    public FloatingActionButton btnSave;
    @BindView(R.id.llRecord)
    public LinearLayout llRecord;
    @BindView(R.id.recording_status_text)
    public TextView recordingStatusText;
    @BindView(R.id.ll_top)
    public RelativeLayout rlTop;
    @BindView(R.id.ll_settings)
    public LinearLayout llSettings;
    @BindView(R.id.tv_quality)
    public TextView tvQuality;
    @BindView(R.id.iv_settings)
    public ImageView ivSettings;

    @BindView(R.id.time)
    public TimerUpdateView timerUpdateView;

    public RecordingService recordingService = null;
    /**
     * 是否从启动器运行
     */
    public boolean runFromLauncher = true;
    /**
     * 使用次数
     */
    public int useCount = -1;
    /**
     * MIME type passed into the recorder config; it is replaced by the launching intent's type
     * when that type is supported.
     */
    public String mimeType = "audio/*";

    /**
     * Created only for non-launcher starts, so acquireWakeLock and releaseWakeLock do nothing for
     * launcher starts.
     */
    public PowerManager.WakeLock wakeLock = null;

    public String lastFileName = null;
    /**
     * 需要初始化（从OnResume进入初始化）
     */
    public boolean needsInit = false;

    /**
     * Set by onBackPressed so the onPause that follows skips its own pause-and-save; onPause
     * clears it again.
     */
    public boolean backPressed = false;

    /**
     * True from onSaveInstanceState until the next onResume; onError drops errors during that time
     * instead of posting them.
     */
    public boolean stateSaved = false;

    /**
     * Stays -1 until loadPreferences reads it; the values 7, 5 and 2 select the low, standard and
     * high labels.
     */
    public int recordQuality = -1;

    public int recordFormat = -1;

    public String qualityText = null;

    public SharedPreferences prefs = null;

    /** 是否停止服务 */
    public boolean shouldStopService = false;

    /** 正在保存 */
    public boolean saving = false;

    /**
     * Format string that takes hours, minutes and seconds, loaded in applyResourceValues; every
     * timer redraw needs it set first.
     */
    public String timerFormat = null;

    /**
     * Byte limit from the launching intent, -1 when none was given.
     */
    public long maxFileSize = -1L;

    /**
     * Cleared only by the reconnect save in initWhenHaveService, so that onEvent keeps the
     * activity open once and then sets it back to true.
     */
    public boolean setResultAfterSave = true;

    public boolean recordingStarted = false;

    public boolean pendingStartRecording = false;

    /**
     * Set by disableControls and cleared by each show*Ui method; an error that arrives while it is
     * set makes the handler redraw from the service state.
     */
    public boolean inTransition = false;

    public boolean paused = false;

    public AudioManager audioManager = null;

    /**
     * Records whether this activity silenced the ringer, so muting and restoring each happen once
     * per record/pause cycle.
     */
    public boolean ringerMuted = false;

    public boolean muteMode = false;

    public boolean hideNotification = false;

    public boolean renameEnabled = false;

    /**
     * Set on the first recording or resume callback; after that, showRecordingUi and showResumedUi
     * no longer restart the waveform drawing.
     */
    public boolean waveInitialized = false;

    /**
     * Set when the recorder pauses; showPausedUi then skips redrawing the timer and waveform.
     */
    public boolean waveFrozen = false;

    /**
     * Ringer mode captured by muteRinger before silencing, which restoreRingerMode puts back.
     */
    public int savedRingerMode;

    public String pendingText = "";

    /**
     * On connect, stores the service from the local binder and runs initWhenHaveService; on
     * disconnect, only drops the reference, which the handler and click paths then treat as no
     * service.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName class_name, IBinder service) {
            recordingService = ((RecordingService.LocalBinder) service)
                    .getService();
            DebugLogger.getInstance().log("onServiceConnected message");
            initWhenHaveService();
        }

        @Override
        public void onServiceDisconnected(ComponentName class_name) {
            DebugLogger.getInstance().log("onServiceDisconnected message");
            recordingService = null;
        }
    };

    /**
     * Passed to every service request; a failed request disables the three buttons and sets
     * inTransition until the next state message redraws them.
     */
    public RecordingService.ResultCallback resultCallback = new RecordingService.ResultCallback() {
        @Override
        public void onResult(boolean success) {
            if (!success) {
                disableControls();
            }
        }
    };
    /**
     * 消息处理
     */
    public Handler handler = new Handler(new Handler.Callback() {
        // A message's what holds a recorder state, or 6 for an error (with an errorCode extra) or
        // 7 for a finished save; each case sets what the record and save buttons will do before it
        // redraws.
        @Override
        public boolean handleMessage(Message msg) {
            // if the service has been destroyed or activity is already
            // finishing, do not do anything.
            if ((recordingService == null) || isFinishing()) {
                return false;
            }
            // While the reconnect save started in initWhenHaveService is running, every message
            // except 7 and 6 is dropped, so state updates never redraw the UI. Message 7 (saved)
            // or 6 (an error, which ends a failed save) ends that window.
            if (saving && msg.what != 7 && msg.what != 6)
                return false;

            if (saving && (msg.what == 7 || msg.what == 6))
                saving = false;

            switch (msg.what) {
                case RecorderBase.STATE_IDLE:
                    recordingEnabled = true;
                    showIdleUi();
                    saveEnabled = true;
                    break;
                case RecorderBase.STATE_RECORDING:
                    recordingStarted = false;
                    recordingEnabled = false;
                    saveEnabled = false;
                    showRecordingUi();
                    break;
                case RecorderBase.STATE_PAUSED:
                    recordingEnabled = true;
                    saveEnabled = false;
                    showPausedUi();
                    break;
                case 6:
                    recordingEnabled = true;
                    saveEnabled = true;
                    // The code comes from the bundle built in onError; after an error during a
                    // transition, the screen is redrawn for the service's current state so the
                    // buttons disabled by disableControls come back.
                    int errorCode = msg.getData().getInt("errorCode");
                    RecordErrorHelper.showError(MainActivity.this, errorCode);
                    if (recordingService != null && inTransition) {
                        updateUiAccordingState(recordingService.getState());
                    }
                    break;
                case 7:
                    recordingEnabled = true;
                    saveEnabled = true;
                    // Shows the list icon with the new-recording marker, because onEvent sets
                    // hasNewRecording before it posts 7.
                    resetToIdle();
                    showMessageToast(R.string.tell_save_record_success);
                    break;
                case RecorderBase.STATE_RESUMED:
                    recordingEnabled = false;
                    showResumedUi();
                    saveEnabled = false;
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    /**
     * Runs on each initAfterCreate, so timerFormat is set before initWhenHaveService posts the
     * first state for a redraw.
     */
    public final void applyResourceValues() {
        btnRecord.setColorNormal(getResources().getColor(R.color.primary));
        btnRecord.setColorPressed(getResources().getColor(R.color.primary_dark));
        timerFormat = getResources().getString(R.string.timer_format);
    }

    /**
     * Reads settings with resource defaults; when the service is bound, it also pushes the quality
     * and the notification choice to it.
     */
    public final void loadPreferences() {
        if (prefs == null) {
            // The stored key names must stay exactly as spelled, or saved settings are no
            // longer found.
            prefs = getSharedPreferences("sound_recorder_data", MODE_PRIVATE);
        }
        muteMode = prefs.getBoolean("selected_recording_mute", getResources().getBoolean(R.bool.isMuteMode));
        hideNotification = prefs.getBoolean("selected_recording_notification", getResources().getBoolean(R.bool.isHideNotification));
        renameEnabled = prefs.getBoolean("selected_recording_rename", getResources().getBoolean(R.bool.isRename));
        recordQuality = prefs.getInt("selected_recording_qulity", getResources().getInteger(R.integer.default_quality));
        recordFormat = prefs.getInt("selected_recording_format", getResources().getInteger(R.integer.default_format));
        // Only the three known quality values set a label; any other value leaves qualityText as
        // it was, which is null on first load.
        switch (recordQuality) {
            case 7:
                qualityText = getString(R.string.low_qulity_text);
                break;
            case 5:
                qualityText = getString(R.string.standard_qulity_text);
                break;
            case 2:
                qualityText = getString(R.string.high_qulity_text);
                break;
        }
        if (recordingService != null) {
            recordingService.setRecordingQuality(recordQuality);
            recordingService.setShowNotification(!hideNotification);
        }
    }

    /**
     * 更新计时器文本
     *
     * @param elapsedSeconds
     */
    public final void updateTimerText(int elapsedSeconds) {
        // Splits seconds into h:m:s; for example, 3725 gives hours 1, remainder 125, minutes 2 and
        // seconds 5 before formatting.
        int hours = elapsedSeconds / 3600;
        int remainder = elapsedSeconds - (hours * 3600);
        int minutes = remainder / 60;
        int seconds = remainder - (minutes * 60);

        String secondsStr = String.format(timerFormat, hours, minutes, seconds);
        audioWave.setTimeText(secondsStr);
    }

    /**
     * 录音后恢复铃声模式
     */
    public final void restoreRingerMode() {
        // There is nothing to restore if the ringer was already silent before recording.
        if (savedRingerMode == AudioManager.RINGER_MODE_SILENT) {
            return;
        }
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        }
        int ringerMode = audioManager.getRingerMode();
        // If the ringer mode was changed away from silent during recording, that choice is kept.
        if (ringerMode != AudioManager.RINGER_MODE_SILENT) {
            return;
        }
        audioManager.setRingerMode(savedRingerMode);
    }

    /**
     * 录音时静音
     */
    public final void muteRinger() {
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        }
        // The mode is saved before silencing so restoreRingerMode can return to it; a ringer that
        // is already silent is left alone.
        savedRingerMode = audioManager.getRingerMode();
        if (savedRingerMode == AudioManager.RINGER_MODE_SILENT) {
            return;
        }
        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
    }

    /**
     * 消息弹窗展示
     *
     * @param resId
     */
    public final void showMessageToast(@StringRes int resId) {

        Toast toast = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
        // Shows the toast near the top, with a y offset of three fifths of the screen height, for
        // example 1200 px on a screen 2000 px tall.
        toast.setGravity(Gravity.TOP, 0, ScreenUtils.getScreenHeight(this) * 3 / 5);
        toast.show();
    }

    /**
     * 根据状态更新UI
     *
     * @param state
     */
    public final void updateUiAccordingState(int state) {
        // Used to recover after an error; only idle, recording and paused cause a redraw, and any
        // other state, including resumed, leaves the screen as it is.
        switch (state) {
            case RecorderBase.STATE_IDLE:
                showIdleUi();
                break;
            case RecorderBase.STATE_RECORDING:
                showRecordingUi();
                break;
            case RecorderBase.STATE_PAUSED:
                showPausedUi();
                break;
        }
    }

    /**
     * 空闲状态UI展示
     */
    public final void showIdleUi() {
        // Resets the timer to zero, enables record, save and settings, and disables discard; the
        // save icon flags a recording not yet viewed.
        String secondsStr = String.format(timerFormat, 0, 0, 0);
        audioWave.setTimeText(secondsStr);
        audioWave.setQlityText(qualityText);
        audioWave.invalidate();

        btnRecord.setVisibility(View.VISIBLE);
        btnRecord.setImageResource(R.drawable.ic_mic_white_36dp);
        btnRecord.setEnabled(true);
        btnFlag.setVisibility(View.VISIBLE);
        btnFlag.setImageResource(R.drawable.ic_cancel_n);
        btnFlag.setEnabled(false);
        btnSave.setVisibility(View.VISIBLE);
        btnSave.setEnabled(true);
        llSettings.setEnabled(true);
        ivSettings.setImageResource(R.drawable.ic_setting);

        if (hasNewRecording) {
            btnSave.setImageResource(R.drawable.ic_list_new);
        } else {
            btnSave.setImageResource(R.drawable.ic_list);
        }
        // Puts the ringer back only if this activity silenced it in mute mode.
        if (muteMode) {
            if (ringerMuted) {
                ringerMuted = false;
                restoreRingerMode();
            }
        }
        inTransition = false;
    }

    public final void showPausedUi() {
        if (!waveFrozen) {
            // The timer is redrawn from the service's elapsed seconds with the same h:m:s split as
            // updateTimerText; the handler has already checked that the service is non-null.
            int totalSeconds = recordingService.getProgressSeconds();
            int hours = totalSeconds / 3600;
            int remainder = totalSeconds - (hours * 3600);
            int minutes = remainder / 60;
            int seconds = remainder - (minutes * 60);
            String secondsStr = String.format(timerFormat, hours, minutes, seconds);
            audioWave.setTimeText(secondsStr);
            audioWave.setQlityText(qualityText);
            audioWave.invalidate();
            audioWave.startDrawing();
        }

        // Record shows the microphone to resume, discard and save are enabled, and settings are
        // locked.
        btnRecord.setImageResource(R.drawable.ic_mic_white_36dp);
        btnRecord.setEnabled(true);
        btnFlag.setVisibility(View.VISIBLE);
        btnFlag.setEnabled(true);
        btnSave.setImageResource(R.drawable.ic_cancel);
        btnSave.setVisibility(View.VISIBLE);
        btnSave.setEnabled(true);

        btnSave.setImageResource(R.drawable.ic_save);

        if (muteMode) {
            if (ringerMuted) {
                ringerMuted = false;
                restoreRingerMode();
            }
        }

        llSettings.setEnabled(false);
        ivSettings.setImageResource(R.drawable.ic_setting_light);

        inTransition = false;
    }

    public final void showRecordingUi() {
        // Record turns into pause, discard and save are enabled, settings are locked, and in mute
        // mode the ringer is silenced once per cycle.
        if (!waveInitialized) {
            audioWave.invalidate();
            audioWave.startDrawing();
        }
        btnRecord.setImageResource(R.drawable.ic_media_pause);
        btnRecord.setEnabled(true);
        btnFlag.setVisibility(View.VISIBLE);
        btnFlag.setImageResource(R.drawable.ic_cancel);
        btnFlag.setEnabled(true);
        btnSave.setVisibility(View.VISIBLE);
        btnSave.setEnabled(true);
        btnSave.setImageResource(R.drawable.ic_save);
        if (muteMode) {
            if (!ringerMuted) {
                ringerMuted = true;
                muteRinger();
            }
        }
        llSettings.setEnabled(false);
        ivSettings.setImageResource(R.drawable.ic_setting_light);
        inTransition = false;
    }

    /*
     * Show the proper UI for a recording resumed after a pause
     */
    public final void showResumedUi() {
        // Uses the same buttons as showRecordingUi; the waveform restarts only if no recorder
        // callback has set waveInitialized yet.
        if (!waveInitialized) {
            audioWave.invalidate();
            audioWave.startDrawing();
        }
        btnRecord.setImageResource(R.drawable.ic_media_pause);

        btnRecord.setEnabled(true);
        btnFlag.setVisibility(View.VISIBLE);
        btnFlag.setImageResource(R.drawable.ic_cancel);
        btnFlag.setEnabled(true);
        btnSave.setVisibility(View.VISIBLE);
        btnSave.setEnabled(true);
        btnSave.setImageResource(R.drawable.ic_save);
        if (muteMode) {
            if (!ringerMuted) {
                ringerMuted = true;
                muteRinger();
            }
        }
        llSettings.setEnabled(false);
        ivSettings.setImageResource(R.drawable.ic_setting_light);
        inTransition = false;
    }

    public final void resetToIdle() {
        showIdleUi();
    }

    @Override
    public void onRecorderStateChanged(RecorderBase recorder, int currentState) {
        // Drives the waveform straight from the recorder callback, outside the handler path:
        // recording hands the recorder to the view and starts drawing, pause and resume toggle the
        // view's pause flag, and idle stops drawing.
        switch (currentState) {
            case RecorderBase.STATE_RESUMED:
                waveInitialized = true;
                audioWave.setPause(false);
                break;
            case RecorderBase.STATE_PAUSED:
                waveFrozen = true;
                audioWave.setPause(true);
                break;
            case RecorderBase.STATE_RECORDING:
                waveInitialized = true;
                audioWave.setBaseRecorder(recorder);
                audioWave.startDrawing();
                break;
            case RecorderBase.STATE_IDLE:
                audioWave.stopDrawing();
                break;
        }
    }

    @Override
    public void onEvent(int event) {
        // Event 1 marks a new recording and event 2 resets without one; in launcher mode both
        // reset the service and post its new state so the screen redraws.
        switch (event) {
            case 1:
                hasNewRecording = true;
                // Message 7 (success toast, idle screen) is posted only when the service reports a
                // media id other than -1.
                if (-1L != recordingService.getMediaId()) {
                    handler.sendEmptyMessage(7);
                }
                if (!runFromLauncher) {
                    // The caller that asked for a recording receives the saved one.
                    setResult(RESULT_OK, new Intent().setData(recordingService.lastUri)
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                    // After the reconnect save, setResultAfterSave is false, so the result is set
                    // but the screen stays open, and the flag is set back for the next save.
                    if (setResultAfterSave) {
                        finish();
                    } else {
                        setResultAfterSave = true;
                    }
                }
                recordingService.resetRecordingState();
                handler.sendEmptyMessage(recordingService.getState());
                break;
            case 2:
                // Outside launcher mode a reset closes the screen instead of redrawing it.
                if (runFromLauncher) {
                    recordingService.resetRecordingState();
                    handler.sendEmptyMessage(recordingService.getState());
                } else {
                    recordingService.resetRecordingState();
                    finish();
                }
                break;
            case 3:
                break;
        }
    }

    @Override
    public void onStateChanged(int state) {
        // states 2 and 8 are handled at once, the others after a short delay
        if (!runFromLauncher) {
            // The wake lock follows recording only for non-launcher starts: it is held while
            // recording or resumed and released in every other state.
            if (state == RecorderBase.STATE_RECORDING || state == RecorderBase.STATE_RESUMED) {
                acquireWakeLock();
            } else {
                releaseWakeLock();
            }
        }

        // Drops any still-queued message for this same state, so repeated callbacks collapse into
        // one redraw.
        handler.removeMessages(state);
        if (state == RecorderBase.STATE_RECORDING || state == RecorderBase.STATE_RESUMED) {
            handler.sendEmptyMessage(state);
        } else {
            handler.sendEmptyMessageDelayed(state, 30L);
        }
    }

    @Override
    public void onDialogCancelled(int requestCode) {

    }

    @Override
    public void onDialogAccepted(int requestCode) {
        requestStop();
    }

    @Override
    public void onTimeUpdate(int timeInSeconds) {
        recordingService.getState();
        updateTimerText(timeInSeconds);
    }

    @Override
    public void onDialogDismissed(int requestCode) {
    }

    public final void acquireWakeLock() {
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the recordings list clears the new-recording marker, so the next idle
        // redraw shows the plain list icon.
        if (requestCode == RecordingFileList.REQUEST_CODE) {
            hasNewRecording = false;
        }
    }

    @Override
    public void onBackPressed() {
        backPressed = true;
        // Outside launcher mode, an active recording is paused; a temp recording is then saved,
        // and finishing waits for the save event, otherwise the screen closes at once. In launcher
        // mode the quality preference is saved and normal back handling runs.
        if (!runFromLauncher) {
            if (recordingService != null) {
                recordingService.pauseRecordingIfActive(resultCallback);
                // Outside launcher mode a temp recording is saved first. Finishing then happens
                // when the save event reaches onEvent.
                if (recordingService.isRecordingTempFile()) {
                    recordingService.pauseAndSaveRecording(resultCallback);
                } else {
                    finish();
                }
            } else {
                finish();
            }
        } else {
            if (recordingService != null) {
                recordingService.saveQualityPref();
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onCreate(Bundle icycle) {
        // An unsupported intent is rejected with RESULT_CANCELED before any other setup; needsInit
        // is set so the first onResume runs initWhenBound.
        super.onCreate(icycle);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        // 判断是否初始化成功
        if (!initFromIntent()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        if (!runFromLauncher) {
            // The dim-screen wake lock is created only for non-launcher starts.
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
                        TAG);
            }
        }
        RecordUtils.initPaths(this);
        needsInit = true;
        updateUseCount();
        if (prefs == null) {
            prefs = getSharedPreferences("sound_recorder_data", MODE_PRIVATE);
        }
        // The help tip shows only while the flag is unset, and the flag is written false right
        // after, so it shows on the first launch only.
        boolean tipHelp = prefs.getBoolean("tip_help", true);
        if (tipHelp) {
            TipDialog.showDialog(this);
            prefs.edit().putBoolean("tip_help", false).apply();
        }
    }

    @Override
    public void onDestroy() {
        // The service is stopped only when onStop found it idle, with no temp file and this
        // activity as its listener; non-launcher starts release the wake lock and unbind here
        // instead.
        if (runFromLauncher) {
            if (shouldStopService) {
                stopService(new Intent(MainActivity.this,
                        RecordingService.class));
                DebugLogger.getInstance().log("onDestroy stopService message");
            }
        }

        if (!runFromLauncher) {
            releaseWakeLock();
            // onStop unbinds only for launcher starts.
            if (recordingService != null) {
                unbindService(serviceConnection);
            }
        }

        super.onDestroy();
    }


    @Override
    public void onPause() {
        // When a non-launcher screen is left for anything but back, a recording in the recording
        // state is paused and a temp file is saved; back has already done this in onBackPressed.
        if (!backPressed) {
            if (recordingService != null && !runFromLauncher) {
                if (recordingService.getState() == RecorderBase.STATE_RECORDING) {
                    recordingService.pauseRecordingIfActive(resultCallback);
                }
                if (recordingService.isRecordingTempFile()) {
                    recordingService.saveRecording();
                }
            }
        }
        backPressed = false;
        super.onPause();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Settings are reloaded after a state restore so the quality and its label match the
        // stored preferences.
        loadPreferences();
    }

    @Override
    public void onResume() {
        super.onResume();
        stateSaved = false;
        // With no service, controls are disabled and the service is started (as a foreground
        // service on Android 8 and later) and bound; if either fails, the screen closes.
        // initWhenHaveService then runs from onServiceConnected, or runs at once when the service
        // is still bound.
        if (recordingService == null) {
            disableControls();
            ComponentName startResult = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startResult = startForegroundService(new Intent(this, RecordingService.class));
            } else {
                // Compatible with pre-O system.
                startResult = startService(new Intent(this, RecordingService.class));
            }

            if (startResult == null) {
                finish();
                return;
            }
            DebugLogger.getInstance().log("onResume startService message");
            if (bindService(new Intent(this, RecordingService.class),
                    serviceConnection, Context.BIND_AUTO_CREATE) == false) {
                finish();
                return;
            }
            DebugLogger.getInstance().log("onResume bindService message");
            // Only the first resume after onCreate runs initWhenBound, because initAfterCreate
            // clears needsInit.
            if (needsInit) {
                initWhenBound();
            }
        } else {
            DebugLogger.getInstance().log("onResume initWhenHaveService message");
            initWhenHaveService();
        }

        if (pendingStartRecording) {
            startRecording();
            pendingStartRecording = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        stateSaved = true;
        // Saves the service's quality preference before the instance state is saved.
        if (recordingService != null) {
            recordingService.saveQualityPref();
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        // In launcher mode, each stop detaches this activity's listeners and unbinds, then records
        // whether onDestroy should stop the service.
        if (runFromLauncher) {
            if (recordingService != null) {
                // The service may be stopped only if it is idle with no temp recording and this
                // activity is still its state listener.
                boolean isStopService = (recordingService.getState() == RecorderBase.STATE_IDLE)
                        && !recordingService.isRecordingTempFile();
                boolean isListener = recordingService.hasStateChangedListener(this);
                if (isListener) {
                    recordingService.resetRecordListeners();
                }
                unbindService(serviceConnection);
                DebugLogger.getInstance().log("onStop unbindService message");

                shouldStopService = isStopService && isListener;
                DebugLogger.getInstance().logValue("isListener", isListener);
                DebugLogger.getInstance().logValue("mIsStopService", shouldStopService);

                // Cleared so the next onResume starts and binds the service again.
                recordingService = null;
            }
        }

        super.onStop();
    }

    @OnClick({R.id.btnRecord, R.id.btnFlag, R.id.btnSave, R.id.ll_settings})
    public void onViewClicked(View view) {
        // Clicks are ignored while finishing or on a disabled view.
        if (isFinishing()) {
            return;
        }
        if (!view.isEnabled()) {
            return;
        }

        switch (view.getId()) {
            case R.id.ll_settings:
                // Settings open only while the service is bound and idle.
                if (recordingService != null && recordingService.getState() == RecorderBase.STATE_IDLE) {
                    SettingsActivity.start(this);
                }
                break;
            case R.id.btnRecord:
                // Rapid repeat taps on record show a toast instead of toggling again.
                if (ScreenUtils.isFastClick()) {
                    showMessageToast(R.string.click_short);
                    return;
                }
                startRecording();
                break;
            case R.id.btnFlag:
                ConfirmDialog.with(getBaseContext(), getSupportFragmentManager())
                        .setContent(R.string.discard_message).setNegativeText(R.string.cancel).setPositiveText(R.string.button_ok).show();
                break;

            case R.id.btnSave:
                // The same button opens the list when saveEnabled is set and saves the current
                // recording otherwise.
                if (saveEnabled) {
                    if (recordingService == null) {
                        Toast.makeText(this, getString(R.string.service_wait), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    RecordingFileList.openRecordingList(MainActivity.this);
                } else {
                    saveRecording();
                }
                break;
            default:
                break;
        }
    }

    public final void disableControls() {
        // Returns early when the views are not bound yet; the next show*Ui call re-enables the
        // buttons and clears inTransition.
        if (btnRecord == null) return;
        btnRecord.setEnabled(false);
        btnFlag.setEnabled(false);
        btnSave.setEnabled(false);
        inTransition = true;
    }

    /**
     * 解析启动Intent，类型不支持时返回false
     */
    public final boolean initFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            // A null action, MAIN or this app's own action counts as a launcher start; any other
            // action makes this a request that gets the saved file back as its result.
            if (action == null) {
                runFromLauncher = true;
            } else {
                runFromLauncher = action.equals(Intent.ACTION_MAIN)
                        || action.equals("com.tw.renlano.MainActivity");
            }
            String type = intent.getType();
            if (type != null) {
                if (!RecordUtils.isSupportedType(type)) {
                    return false;
                }
                mimeType = type;
            }
            // -1 means the intent gave no size limit.
            maxFileSize = intent.getLongExtra(MediaStore.Audio.Media.EXTRA_MAX_BYTES, -1L);
        }
        return true;
    }

    /**
     * 更新打开的次数，用于打分弹窗
     */
    public final void updateUseCount() {
        if (prefs == null) {
            prefs = getSharedPreferences("sound_recorder_data", MODE_PRIVATE);
        }
        // The count is increased on each launch and stored; once it passes show_evaluate_long_time
        // it is no longer written, so counting stops. The rating dialog shows exactly when the
        // count equals either threshold.
        useCount = prefs.getInt("key_use_time", getResources().getInteger(R.integer.default_use_time));
        useCount++;
        if (useCount > getResources().getInteger(R.integer.show_evaluate_long_time)) {
            return;
        }
        if (useCount == getResources().getInteger(R.integer.show_evaluate_time)
                || useCount == getResources().getInteger(R.integer.show_evaluate_long_time)) {
            EvaluateDialog.show(this);
        }
        prefs.edit().putInt("key_use_time", useCount).apply();
    }

    /**
     * 绑定service 并初始化后
     */
    public final void initWhenBound() {
        // Runs the one-time setup and leaves record and save enabled, with discard disabled, until
        // the service reports a state.
        initAfterCreate();
        disableControls();
        btnRecord.setEnabled(true);
        btnFlag.setEnabled(false);
        btnSave.setEnabled(true);

        if (recordingService != null) {
            recordingService.getState();
        }
    }

    /**
     * 服务连接后初始化
     */
    public final void initWhenHaveService() {
        // Registers for all four service callbacks first; then it handles a non-launcher
        // reconnect, loads settings and posts the current state so the screen draws it.
        recordingService.setErrorListener(this);
        recordingService.setEventListener(this);
        recordingService.setStateChangedListener(this);
        recordingService.setUpdateTimeViewListener(this);

        DebugLogger.getInstance().log("initWhenHaveService message");

        initAfterCreate();

        // On a non-launcher reconnect, an active recording is paused; a leftover temp file is then
        // saved, otherwise the service state is reset.
        if (!runFromLauncher) {
            recordingService.pauseRecordingIfActive(resultCallback);
            if (recordingService.isRecordingTempFile()) {
                // This reconnect save must not finish the activity (see onEvent). saving makes
                // the handler ignore messages until it completes.
                setResultAfterSave = false;
                recordingService.pauseAndSaveRecording(resultCallback);
                saving = true;
            } else {
                recordingService.resetRecordingState();
            }
        }

        loadPreferences();

        // This goes through the handler, so while saving is true this first redraw is dropped
        // until message 7 or 6 arrives.
        handler.sendEmptyMessage(recordingService.getState());
    }

    public final void initAfterCreate() {
        // Reapplies resources on every call; clearing needsInit keeps onResume from running
        // initWhenBound again.
        initResources();
        if (needsInit) {
            needsInit = false;
        }
    }

    @Override
    public void onError(int error) {
        // Wraps the code under errorCode for handler case 6; errors after onSaveInstanceState are
        // dropped.
        if (!stateSaved) {
            Bundle bundle = new Bundle(1);
            bundle.putInt("errorCode", error);
            Message msgError = handler.obtainMessage(6);
            msgError.setData(bundle);
            handler.sendMessage(msgError);
        }
    }

    /**
     * 重置数据
     */
    public final void initResources() {
        applyResourceValues();
    }

    public void saveRecording() {
        if (recordingService == null) {
            return;
        }
        // Saving needs write-storage permission; without it, the request is made with code 4 and
        // this call returns without saving.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasPermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        4);
                return;
            }
        }
        if (renameEnabled) {
            // The custom-name setting asks for the name first, prefilled with the generated one.
            final EditText nameInput = new EditText(this);
            // The current path must contain .tmp; the part before its last occurrence, for example
            // rec.m4a from rec.m4a.tmp, becomes the prefilled title.
            String tempPath = recordingService.getCurrentFilePath();
            nameInput.setText(RecordingFileUtils.getTitle(tempPath.substring(0, tempPath.lastIndexOf(".tmp"))));
            new AlertDialog.Builder(this)
                    .setTitle(R.string.save)
                    .setView(nameInput)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String name = nameInput.getText().toString().trim();
                            // A blank entry sets fileLabel to null instead of an empty name;
                            // cancelling the dialog saves nothing.
                            recordingService.fileLabel = name.isEmpty() ? null : name;
                            recordingService.pauseAndSaveRecording(resultCallback);
                        }
                    }).show();
            return;
        }
        recordingService.pauseAndSaveRecording(resultCallback);
    }

    /**
     * 录音结束
     */
    public void requestStop() {
        if (recordingService != null) {
            // Discards the current recording; accepting a dialog is what calls this.
            recordingService.pauseAndDiscardRecording(resultCallback);
        }
    }

    /**
     * 开始/暂停录音
     */
    public void startRecording() {
        // Missing write, read and record permissions are requested together with code 1 and the
        // call returns, so recording starts only on a later call once all three are granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasRecordPermission = checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            int hasReadPermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            int hasWritePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            List<String> permissions = new ArrayList<String>();
            boolean showRequest = false;
            if (hasWritePermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                showRequest = true;
            }
            if (hasReadPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                showRequest = true;
            }
            if (hasRecordPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
                showRequest = true;
            }
            if (showRequest == true) {
                requestPermissions(permissions.toArray(new String[permissions.size()]),
                        1);
                return;//since requestPermissions is not guaranteed to change the permission synchronously.
            }
        }

        if (recordingService != null) {
            // The button toggles: when recordingEnabled is set it starts or resumes with a freshly
            // built config, otherwise it pauses.
            if (recordingEnabled) {
                // 录音状态更新
                recordingStarted = true;

                int space = ScreenUtils.dp2px(this, 4.0F);
                int marginLeftAndRight = ScreenUtils.dp2px(this, 20.0F);
                // The bar count fits bars spaced 4 dp apart across the screen minus 20 dp on each
                // side; for example, if dp2px gives 12 and 60 on a 1080 px wide screen, (1080 -
                // 120) / 12 = 80 bars.
                int barCount = (ScreenUtils.getScreenWidth(this) - marginLeftAndRight * 2) / space;
                // maxFileSize is passed as an int; -1 (no limit) passes through unchanged.
                recordingService.requestStartRecording(RecordUtils.buildConfig(mimeType, recordQuality, this), audioWave.getRecList(), barCount, (int) maxFileSize, resultCallback);
            } else {
                recordingService.pauseRecordingIfActive(resultCallback);
            }
        }
    }

    public final void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

}
