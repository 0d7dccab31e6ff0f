/*
 * Drives MainActivity through its record, pause, save, discard and notification controls with a
 * fresh AppHost per test, and checks the service state, the files under Music/SoundRecorder, the
 * recordings database and the toasts. The states seen are 1 with no take running, 2 recording, 3
 * paused and 8 recording again after a pause. The helpers fold time in: tap clicks, drains the
 * host and advances the main looper one second, and wait advances by a given duration and drains
 * again, so every assertion runs after queued work is done. Preferences are written before open so
 * the screen reads them when it is created.
 */
package com.tw.renlano.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.github.clans.fab.FloatingActionButton;
import com.tw.renlano.AppHost;
import com.tw.renlano.R;
import com.tw.renlano.recorder.RecordingService;
import com.tw.renlano.view.CustomSurfaceView;
import com.tw.renlano.view.SoundRecordView;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import com.tw.renlano.bean.HistoryItem;

import unnamed.MediaDatabase;

/**
 * The recorder screen bound to the real RecordingService, driven as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private AppHost host;
    /**
     * The screen last opened; open and the notification test's follow replace it, so assertions
     * always look at the newest screen.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // The first launch's tip is its own test.
        prefs().edit().putBoolean("tip_help", false).commit();
    }

    private SharedPreferences prefs() {
        // Same file name as SharedPrefs, and mode 0 is MODE_PRIVATE, so values written here are
        // the ones the app reads.
        return host.app.getSharedPreferences("sound_recorder_data", 0);
    }

    private MainActivity open(Intent intent) {
        main = host.start(MainActivity.class, intent);
        return main;
    }

    private MainActivity open() {
        // ACTION_MAIN is a plain launch, unlike the RECORD_SOUND_ACTION intents that make the
        // screen finish with a result.
        return open(new Intent(Intent.ACTION_MAIN));
    }

    /** Taps a view and lets a second pass, as a person would. */
    private void tap(View view) {
        view.performClick();
        host.idle();
        // idleFor also moves SystemClock forward, so consecutive taps sit a full second apart on
        // the clock and timers such as the recording timer tick between them.
        wait(Duration.ofSeconds(1));
    }

    private static int icon(FloatingActionButton button) throws Exception {
        // The button keeps its icon behind a private getIconDrawable reached by reflection; the
        // shadow then reports the resource id the drawable was built from, so tests compare icons
        // with R.drawable ids.
        Method icon = FloatingActionButton.class.getDeclaredMethod("getIconDrawable");
        icon.setAccessible(true);
        return shadowOf((Drawable) icon.invoke(button)).getCreatedFromResId();
    }

    /**
     * Depth-first search in child order, with the root itself checked first; returns the first
     * view of the type, or null when there is none.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        // The loop condition also covers views that are not groups: they run zero iterations and
        // fall through to null.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void wait(Duration duration) {
        // idleFor runs main-looper tasks falling due within the duration while advancing the clock
        // by it; host.idle then catches work those tasks handed to the service.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        host.idle();
    }

    /**
     * Files are written to external storage's Music/SoundRecorder, named .tmp while a take runs
     * and with their final extension after saving; listFiles returns null when the folder is
     * missing, so callers that index the result assume a take was made.
     */
    private File[] recordings(String suffix) {
        return new File(Environment.getExternalStorageDirectory(), "Music/SoundRecorder")
                .listFiles((dir, name) -> name.endsWith(suffix));
    }

    /**
     * The fragment must already be showing its AlertDialog, since getDialog is cast and its
     * positive button is pressed at once.
     */
    private void accept(DialogFragment dialog) {
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle();
    }

    @Test
    public void recordShowsTimeFileAndNotification() {
        open();
        tap(main.btnRecord);
        // The tap alone moves the service to 2 and leaves exactly one .tmp file for the running
        // take.
        assertEquals(2, main.recordingService.getState());
        assertEquals(1, recordings(".tmp").length);
        String before = main.audioWave.timeText;
        wait(Duration.ofSeconds(2));
        // The characters from index 6 on are read as a whole number, which must grow by exactly 2
        // after two seconds of clock time, for example from 1 to 3.
        assertEquals(Integer.parseInt(before.substring(6)) + 2, Integer.parseInt(main.audioWave.timeText.substring(6)));
        Notification notification = shadowOf(host.service).getLastForegroundNotification();
        // A contentView means the foreground notification uses a custom layout, the one the
        // notification tests inflate and press.
        assertNotNull(notification.contentView);
    }

    @Test
    public void destroyedServiceReleasesTheRecorderThePlayerAndTheTimer() {
        open();
        tap(main.btnRecord);
        RecordingService service = main.recordingService;
        // Captured before onDestroy, so the recorder's state is read from this instance whatever
        // the service does with its field.
        MediaRecorder recorder = service.recorder.mediaRecorder;
        service.onDestroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(service.player.mediaPlayer).getState());
        // No pending recordRunnable may remain on the main handler, so the timer cannot tick after
        // destroy.
        assertFalse(service.mainHandler.hasCallbacks(service.recordRunnable));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void timeTextIsDrawnInsideItsView() {
        open();
        Bitmap bitmap = Bitmap.createBitmap(300, 60, Bitmap.Config.ARGB_8888);
        // The method's NATIVE graphics mode makes draw write real pixels; any non-transparent
        // pixel in the 300 by 60 area passes.
        main.timerUpdateView.draw(new Canvas(bitmap));
        // 300 times 60 is 18000 pixels, read row by row with a stride of 300.
        int[] pixels = new int[300 * 60];
        bitmap.getPixels(pixels, 0, 300, 0, 0, 300, 60);
        assertTrue(Arrays.stream(pixels).anyMatch(pixel -> pixel != 0));
    }

    /**
     * Counts every live RenderThread in the JVM by its class, not only the threads of the view
     * under test.
     */
    private static List<Thread> renderThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread instanceof CustomSurfaceView.RenderThread).collect(Collectors.toList());
    }

    @Test
    public void soundRecordViewKeepsOneRenderThreadUntilItsSurfaceGoes() throws Exception {
        SoundRecordView view = new SoundRecordView(host.app);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // Two size changes on one surface must reuse the render thread rather than start a second
        // one.
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 100, 100);
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 200, 100);
        List<Thread> running = renderThreads();
        assertEquals(1, running.size());
        // After surfaceDestroyed the thread must end within the one-second join.
        view.surfaceDestroyed(holder);
        running.get(0).join(1000);
        assertFalse(running.get(0).isAlive());
    }

    @Test
    public void muteModeSilencesTheRingerWhileRecordingAndHiddenNotificationStaysAway() {
        // Both options are set before open so the screen reads them at create; the notification
        // option set to true is what keeps the notification away.
        prefs().edit().putBoolean("selected_recording_mute", true)
                .putBoolean("selected_recording_notification", true).commit();
        AudioManager audio = host.app.getSystemService(AudioManager.class);
        // Starting from normal means the silent mode seen later can only come from recording.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        open();
        tap(main.btnRecord);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        // isForegroundStopped shows the service has left the foreground, so no notification stays
        // shown while recording.
        assertTrue(shadowOf(host.service).isForegroundStopped());
        // The second tap pauses the take, and the ringer is already back to normal at that point.
        tap(main.btnRecord);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void recordButtonPausesAndResumes() {
        open();
        // Taps cycle the state from 1 to 2 recording, then 3 paused, then 8 recording after the
        // pause.
        tap(main.btnRecord);
        tap(main.btnRecord);
        assertEquals(3, main.recordingService.getState());
        tap(main.btnRecord);
        assertEquals(8, main.recordingService.getState());
        // A stop of the paused recording ends it.
        tap(main.btnRecord);
        // The fourth tap pauses again; the stop request is then sent straight to the service, and
        // idle lets it finish on both loopers before the check.
        main.recordingService.requestStopRecording();
        host.idle();
        assertEquals(1, main.recordingService.getState());
    }

    @Test
    public void saveKeepsTheRecordingAndListsIt() throws Exception {
        open();
        tap(main.btnRecord);
        // Three seconds of clock time are why the saved duration must be at least 3000 ms.
        wait(Duration.ofSeconds(3));
        tap(main.btnSave);

        // After save no .tmp file remains and one .m4a exists, whose absolute path the only
        // database row must hold.
        assertEquals(0, recordings(".tmp").length);
        File saved = recordings(".m4a")[0];
        List<HistoryItem> rows = new MediaDatabase(host.app).queryRecordings();
        assertEquals(1, rows.size());
        assertEquals(saved.getAbsolutePath(), rows.get(0).filePath);
        assertTrue(rows.get(0).duration >= 3000);
        assertEquals(host.app.getString(R.string.tell_save_record_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, main.recordingService.getState());
        // The save button's icon switches to ic_list_new once a take is saved.
        assertEquals(R.drawable.ic_list_new, icon(main.btnSave));
        // The media scanner is handed the saved file and its details reach the media provider.
        for (int i = 0; i < 50 && host.mediaUpdates.isEmpty(); i++) {
            // The scanner's update can arrive off the test thread, so this polls up to 50 times 20
            // ms, one second in all, before reading the first update.
            Thread.sleep(20);
        }
        // The first update's DISPLAY_NAME must be the saved file's name.
        assertEquals(saved.getName(), host.mediaUpdates.get(0).getAsString(MediaStore.Audio.Media.DISPLAY_NAME));
    }

    @Test
    public void saveWithCustomNameTakesTheTypedNameAndNumbersATakenOne() {
        // With the rename option on, save shows a name dialog instead of saving at once.
        prefs().edit().putBoolean("selected_recording_rename", true).commit();
        open();
        String generated = null;
        // Two takes are named "Interview"; the third keeps the name it is offered.
        for (String typed : new String[]{"Interview", "Interview", null}) {
            tap(main.btnRecord);
            // For a running take named a.m4a.tmp, the dialog offers a, the name up to the first
            // dot, and keeping it saves a.m4a.
            generated = recordings(".tmp")[0].getName();
            tap(main.btnSave);

            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            EditText name = find(dialog.getWindow().getDecorView(), EditText.class);
            assertEquals(generated.substring(0, generated.indexOf('.')), name.getText().toString());
            if (typed != null) {
                name.setText(typed);
            }
            // On the third pass nothing is typed, so the offered name is confirmed unchanged.
            tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        }

        File folder = recordings(".m4a")[0].getParentFile();
        // The second Interview became Interview_1 instead of replacing the first, and the third
        // file is the .tmp name with .tmp removed.
        assertTrue(new File(folder, "Interview.m4a").exists());
        assertTrue(new File(folder, "Interview_1.m4a").exists());
        assertTrue(new File(folder, generated.substring(0, generated.lastIndexOf(".tmp"))).exists());
        List<HistoryItem> rows = new MediaDatabase(host.app).queryRecordings();
        assertEquals(3, rows.size());
        // Three distinct paths show that no row was overwritten by a duplicate name.
        assertEquals(3, rows.stream().map(row -> row.filePath).distinct().count());
    }

    @Test
    public void discardAfterConfirmationDeletesTheRecording() {
        open();
        tap(main.btnRecord);
        // btnFlag discards; it opens a confirming DialogFragment, which is the only fragment
        // attached at that point.
        tap(main.btnFlag);
        DialogFragment confirm = (DialogFragment) main.getSupportFragmentManager().getFragments().get(0);
        // Once confirmed, the .tmp file is gone, the service is back at 1 and no row was written.
        accept(confirm);

        assertEquals(0, recordings(".tmp").length);
        assertEquals(1, main.recordingService.getState());
        assertTrue(new MediaDatabase(host.app).queryRecordings().isEmpty());
    }

    /** The recorder notification as the system shows it. */
    private View notification() {
        // apply inflates the latest foreground notification's RemoteViews against the app, as the
        // system UI does, giving a fresh view whose buttons send their pending intents when
        // clicked.
        return shadowOf(host.service).getLastForegroundNotification().contentView.apply(host.app, null);
    }

    /** Presses a shown button of the notification. */
    private void press(int button) {
        View shown = notification().findViewById(button);
        // Only a visible button may be pressed, so a hidden one fails the test instead of being
        // clicked.
        assertEquals(View.VISIBLE, shown.getVisibility());
        shown.performClick();
        host.idle();
    }

    @Test
    public void notificationButtonsPauseContinueAndStopAndStayWhenTheAppOpens() throws Exception {
        open();
        tap(main.btnRecord);
        // Opening the app from the notification leaves its buttons in place.
        shadowOf(host.service).getLastForegroundNotification().contentIntent.send();
        // The content intent starts a new MainActivity; follow opens it, and main now points to
        // that screen.
        main = (MainActivity) host.follow();
        assertEquals(View.VISIBLE, notification().findViewById(R.id.btn_pause).getVisibility());
        assertEquals(View.VISIBLE, notification().findViewById(R.id.btn_stop).getVisibility());

        // btn_pause moves to 3 and btn_goon_record back to 8; the unchanged timeText over two
        // seconds shows the timer holds still while paused.
        press(R.id.btn_pause);
        assertEquals(3, main.recordingService.getState());
        String held = main.audioWave.timeText;
        wait(Duration.ofSeconds(2));
        assertEquals(held, main.audioWave.timeText);
        press(R.id.btn_goon_record);
        assertEquals(8, main.recordingService.getState());
        press(R.id.btn_pause);
        assertEquals(3, main.recordingService.getState());
        // Stop keeps the take, paused (3) or recording (2).
        press(R.id.btn_stop);
        assertEquals(1, main.recordingService.getState());
        // A new take, stopped from the recording state, gives the second saved file.
        tap(main.btnRecord);
        press(R.id.btn_stop);

        // Both stops saved their take: no .tmp left, two .m4a files and two rows, with the save
        // toast and the ic_list_new icon.
        assertEquals(0, recordings(".tmp").length);
        assertEquals(2, recordings(".m4a").length);
        assertEquals(2, new MediaDatabase(host.app).queryRecordings().size());
        assertEquals(host.app.getString(R.string.tell_save_record_success), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_list_new, icon(main.btnSave));
    }

    @Test
    public void unmountedStorageShowsTheErrorAndStaysIdle() throws Exception {
        open();
        // Storage is removed after the screen opened, so the check happens at the record tap.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        tap(main.btnRecord);
        assertEquals(1, main.recordingService.getState());
        // The record button keeps its idle microphone icon because no take started.
        assertEquals(R.drawable.ic_mic_white_36dp, icon(main.btnRecord));
        assertEquals(host.app.getString(R.string.rec_error_no_storage), ShadowToast.getTextOfLatestToast());

        // Removed during a recording: its message is the only one that shows.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Storage is mounted again, so this tap starts a real take at state 2.
        tap(main.btnRecord);
        // Another volume, even one with a longer path, leaves the recording alone.
        host.app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT,
                Uri.fromFile(new File(main.recordingService.getCurrentFilePath(), "volume"))));
        host.idle();
        assertEquals(2, main.recordingService.getState());
        // Clears the recorded toasts so the count below covers only what the real eject produces.
        ShadowToast.reset();
        // Ejecting the storage root ends the take within the second waited, with exactly one
        // toast, the removed-while-recording message.
        host.app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.fromFile(Environment.getExternalStorageDirectory())));
        wait(Duration.ofSeconds(1));
        assertEquals(1, main.recordingService.getState());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(host.app.getString(R.string.rec_error_removed_while_recording), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void audioFocusLossPausesAndSaves() {
        open();
        tap(main.btnRecord);
        ShadowAudioManager audio = shadowOf(host.app.getSystemService(AudioManager.class));
        // Calls the listener of the app's last focus request directly, as the system does on a
        // permanent loss.
        audio.getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        host.idle();

        // The loss ends the take and saves it: state 1, one .m4a file and one row.
        assertEquals(1, main.recordingService.getState());
        assertEquals(1, recordings(".m4a").length);
        assertEquals(1, new MediaDatabase(host.app).queryRecordings().size());
    }

    /** Checks that the caller receives RESULT_OK and a Uri that it may read of the saved file. */
    private void assertReturned(String suffix) {
        File[] saved = recordings(suffix);
        assertEquals(1, saved.length);
        assertTrue(main.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        Intent result = shadowOf(main).getResultIntent();
        // The read grant flag lets the caller open the Uri without storage access of its own.
        assertTrue((result.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Querying the Uri through the app's resolver must give a first row whose DISPLAY_NAME is
        // the saved file's name; try-with-resources closes the cursor.
        try (Cursor file = host.app.getContentResolver().query(result.getData(), null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals(saved[0].getName(), file.getString(file.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
        }
    }

    @Test
    public void recordSoundRequestSavesOnLeavingAndReturnsTheRecording() {
        // audio/amr asks for AMR, so the saved file ends in .amr; the second request names no type
        // and gets .m4a.
        open(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION).setType("audio/amr"));
        tap(main.btnRecord);
        // Leaving with back saves the running take and finishes the screen with its result.
        main.onBackPressed();
        host.idle();
        assertReturned(".amr");

        open(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION));
        tap(main.btnRecord);
        main.onBackPressed();
        host.idle();
        assertReturned(".m4a");
    }

    @Test
    public void recordSoundRequestDuringARecordingShowsItsFailedSaveAndGoesOn() throws Exception {
        open();
        tap(main.btnRecord);
        // Another app asks for a recording while this one runs, and saving the running one fails.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // The request opens a second MainActivity while the first take is still running in the
        // service.
        open(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION));
        wait(Duration.ofSeconds(1));
        // The failed save leaves the take paused at 3 rather than ended, and btnSave keeps its
        // ic_save icon.
        assertEquals(host.app.getString(R.string.rec_error_no_storage), ShadowToast.getTextOfLatestToast());
        assertEquals(3, main.recordingService.getState());
        assertEquals(R.drawable.ic_save, icon(main.btnSave));
    }

    @Test
    public void recordSoundRequestSizeLimitEndsTheRecordingAndReturnsIt() {
        // EXTRA_MAX_BYTES of 4096 must reach the recorder as its maximum file size.
        open(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION).putExtra(MediaStore.Audio.Media.EXTRA_MAX_BYTES, 4096L));
        tap(main.btnRecord);
        MediaRecorder recorder = main.recordingService.recorder.mediaRecorder;
        assertEquals(4096, shadowOf(recorder).getMaxFileSize());
        // Fires the recorder's info callback as if the limit were reached, without writing 4096
        // bytes.
        shadowOf(recorder).getInfoListener().onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED, 0);
        host.idle();

        // Reaching the limit saves and returns the take like a normal finish, with the
        // max-file-size toast among those shown.
        assertEquals(0, recordings(".tmp").length);
        assertEquals(1, new MediaDatabase(host.app).queryRecordings().size());
        assertTrue(ShadowToast.showedToast(host.app.getString(R.string.rec_error_max_file_size)));
        assertReturned(".m4a");
    }

    @Test
    public void recordSoundRequestWithUnsupportedTypeIsCancelled() {
        // audio/ogg is not a supported type, so the screen finishes at once with RESULT_CANCELED
        // and no result data.
        Activity rejected = open(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION).setType("audio/ogg"));
        assertTrue(rejected.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(rejected).getResultCode());
        assertNull(shadowOf(rejected).getResultIntent());
        // An empty suffix matches every file, and listFiles gives null when the folder was never
        // created.
        File[] files = recordings("");
        assertTrue(files == null || files.length == 0);
    }

    @Test
    public void tipShowsOnTheFirstLaunchOnly() {
        // tip_help true marks a first launch, overriding the false written in setUp.
        prefs().edit().putBoolean("tip_help", true).commit();
        open();
        TextView tip = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(host.app.getString(R.string.tip_content), tip.getText().toString());
        // Reset so that only the second open's dialogs are seen, and that second open must show
        // none.
        ShadowDialog.reset();
        open();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void ratingPromptShowsAtTheTwoThresholdsOnly() {
        // Both thresholds come from integer resources, so the test follows whatever launch counts
        // they hold.
        int first = host.app.getResources().getInteger(R.integer.show_evaluate_time);
        int second = host.app.getResources().getInteger(R.integer.show_evaluate_long_time);
        // Opens second + 1 times and expects a dialog exactly on the launch numbered first or
        // second: with 3 and 10, launches 3 and 10 prompt and the other nine do not.
        for (int launch = 1; launch <= second + 1; launch++) {
            // Reset on each pass so getLatestDialog reports only this launch's dialog.
            ShadowDialog.reset();
            open();
            boolean prompted = ShadowDialog.getLatestDialog() != null;
            assertEquals("launch " + launch, launch == first || launch == second, prompted);
        }
    }
}
