/*
 * Drives the recordings list screen under Robolectric through a test host that starts activities,
 * holds the playback service and idles both. Each test stores recordings with save, which writes a
 * file, registers its duration with the media player shadow and inserts its row, then opens the
 * list and acts on it only through taps, long presses and dialogs. After every action settle runs
 * the service's commands and the main thread and advances two 16 ms frames, so rows are laid out
 * before they are read. Checks read the service state, the activity's views and fields, the
 * database and the files on disk.
 */
package com.tw.renlano.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tw.renlano.AppHost;
import com.tw.renlano.R;
import com.tw.renlano.view.MusicView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import unnamed.MediaDatabase;
import unnamed.RecordUtils;

@RunWith(RobolectricTestRunner.class)
public class RecordingFileListTest {
    /**
     * Shared by every helper: it starts the activities, exposes the service the assertions read
     * and idles it.
     */
    private AppHost host;
    /**
     * The same database the list reads; tests insert rows through it and read them back to check
     * renames and deletes.
     */
    private MediaDatabase db;

    @Before
    public void setUp() throws Exception {
        // Frames wait for the clock. Left running, the Choreographer advances the clock on each
        // frame, and the turning disc would make every idle play the file to its end.
        ShadowChoreographer.setPaused(true);
        host = new AppHost();
        db = new MediaDatabase(host.app);
        // Creates the recordings folder so save can write into it in every test.
        RecordUtils.getRecordingsDir().mkdirs();
    }

    /** Saves a recording as the recorder does: a file in the recordings folder and its row. */
    private String save(String title, int durationMs) throws Exception {
        File file = new File(RecordUtils.getRecordingsDir(), title + ".m4a");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file's bytes are its title, so a test can later tell which file sits at a path
            // by reading it back.
            out.write(title.getBytes());
        }
        // Without this the media player shadow knows no duration for the path; the unplayable-file
        // test inserts a row without it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        db.insertRecording(title, file.getPath(), durationMs);
        return file.getPath();
    }

    private RecordingFileList open() {
        RecordingFileList list = host.start(RecordingFileList.class, new Intent(host.app, RecordingFileList.class));
        // Settles once so the adapter's rows exist before a test reads them with getChildAt.
        settle();
        return list;
    }

    /** Runs the service's commands and the main thread, then frames so views lay out. */
    private void settle() {
        host.idle();
        play(32);
    }

    /**
     * Lets the given playing time pass frame by frame, with the service's timer ticks and a
     * file's end. Layout waits for each frame, and so does every message posted behind it.
     */
    private void play(long ms) {
        // Time advances in whole 16 ms frames, rounded up: play(1900) runs 119 frames, 1904 ms,
        // and play(32) exactly two.
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            host.idle();
        }
    }

    private void tap(View view) {
        view.performClick();
        settle();
    }

    private void tapRow(RecordingFileList list, int position) {
        ListView rows = list.mRecordingFileListView;
        // Uses the row view on screen, so the row must already be laid out by an earlier settle.
        rows.performItemClick(rows.getChildAt(position), position, position);
        settle();
    }

    private void longPressRow(RecordingFileList list, int position) {
        ListView rows = list.mRecordingFileListView;
        // Calls the long-click listener directly instead of simulating a touch, then settles so
        // the edit panel and the redrawn rows are in place.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(position), position, position);
        settle();
    }

    private String rowText(RecordingFileList list, int position, int id) {
        return ((TextView) list.mRecordingFileListView.getChildAt(position).findViewById(id)).getText().toString();
    }

    private boolean barsRunning(RecordingFileList list, int position) {
        return ((MusicView) list.mRecordingFileListView.getChildAt(position).findViewById(R.id.music_view)).isRunning();
    }

    /** Types into the shown AlertDialog's text field and presses OK. */
    private void answer(String text) {
        // Takes whatever dialog was shown last, so it must follow straight after the tap that
        // opens the rename or search prompt; the shadow's getView is the EditText set on that
        // dialog.
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void listsSavedRecordingsNewestFirst() throws Exception {
        // Saved in this order, newer is stored later and must come first; 65000 ms shows as 01:05
        // and 5000 ms as 00:05.
        save("older", 65000);
        save("newer", 5000);
        RecordingFileList list = open();

        assertEquals(2, list.mRecordingFileListView.getChildCount());
        assertEquals("newer", rowText(list, 0, R.id.tv_name));
        assertEquals("00:05", rowText(list, 0, R.id.tv_duration));
        assertEquals("older", rowText(list, 1, R.id.tv_name));
        assertEquals("01:05", rowText(list, 1, R.id.tv_duration));
        // Row 1 is older, compared with the second stored row's timestamp formatted by the
        // activity's own dateFormat, so the expected text follows whatever pattern the activity
        // uses.
        assertEquals(list.dateFormat.format(new java.util.Date(db.queryRecordings().get(1).timestamp)),
                rowText(list, 1, R.id.tv_date));
        assertEquals(View.GONE, list.mEmptyView.getVisibility());
    }

    @Test
    public void showsTheEmptyViewWithoutRecordings() {
        // With no rows at all the empty view is shown and the list itself is hidden, not left
        // empty.
        RecordingFileList list = open();

        assertEquals(View.VISIBLE, list.mEmptyView.getVisibility());
        assertEquals(View.GONE, list.mRecordingFileListView.getVisibility());
    }

    @Test
    public void playsPausesResumesAndSeeks() throws Exception {
        save("first", 10000);
        String second = save("second", 10000);
        RecordingFileList list = open();

        // Row 0 is second, the newer save; the tap starts it in the service, sets the end time
        // from its 10000 ms length and turns the play button into pause, with bars only on the
        // playing row.
        tapRow(list, 0);
        assertEquals(4, host.service.getState());
        assertEquals(second, host.service.getCurrentFilePath());
        assertEquals("00:10", list.tvEnd.getText().toString());
        assertEquals(R.drawable.ic_list_pause, shadowOf(list.ivPlay.getDrawable()).getCreatedFromResId());
        assertTrue(barsRunning(list, 0));
        assertFalse(barsRunning(list, 1));
        // Once the bars show, a redraw by a long press leaves them moving with the clock.
        Thread.sleep(400);
        settle();
        // The long press on the other row redraws the list while row 0 plays, so the bars are read
        // from the new child afterwards.
        longPressRow(list, 1);
        MusicView bars = list.mRecordingFileListView.getChildAt(0).findViewById(R.id.music_view);
        float[] levels = {bars.barLevel1, bars.barLevel2, bars.barLevel3, bars.barLevel4, bars.barLevel5};
        // A real-time sleep with no idle: the levels must change without the main looper running,
        // so only wall-clock time is let pass.
        Thread.sleep(1000);
        assertFalse(java.util.Arrays.equals(levels,
                new float[]{bars.barLevel1, bars.barLevel2, bars.barLevel3, bars.barLevel4, bars.barLevel5}));

        // The shown time is the position in whole seconds, rounded up. The disc turns and the
        // arm rests on it.
        play(1900);
        // The tap, the later settle and the long press each advanced 32 ms, so with play(1900)'s
        // 1904 ms playback is at 96 + 1904 = 2000 ms, the bar's progress.
        assertEquals("00:02", list.tvStart.getText().toString());
        assertEquals(2000, list.stateProgressBar.getProgress());
        assertTrue(list.rlCd.getRotation() > 0f);
        assertEquals(25f, list.ivPoint.getRotation(), 0f);

        // The tap while playing pauses; the disc's rotation is kept so the next 500 ms can prove
        // it holds still while paused.
        tap(list.ivPlay);
        assertEquals(5, host.service.getState());
        assertEquals(R.drawable.ic_list_play, shadowOf(list.ivPlay.getDrawable()).getCreatedFromResId());
        assertFalse(barsRunning(list, 0));
        float stoppedAt = list.rlCd.getRotation();
        play(500);
        assertEquals(stoppedAt, list.rlCd.getRotation(), 0f);
        assertEquals(0f, list.ivPoint.getRotation(), 0f);

        // A second tap resumes into the same state 4 as the first play, and the disc moves on from
        // where it stopped.
        tap(list.ivPlay);
        assertEquals(4, host.service.getState());
        play(500);
        assertTrue(list.rlCd.getRotation() != stoppedAt);

        // A drag of the bar to 00:07 moves playback there.
        SeekBar bar = list.stateProgressBar;
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        // The listener is driven by hand in the order a drag gives: start tracking, change
        // progress, stop tracking.
        drag.onStartTrackingTouch(bar);
        bar.setProgress(7000);
        drag.onStopTrackingTouch(bar);
        // Idles without a frame, so the position read next is exactly the 7000 ms sought.
        host.idle();
        assertEquals(7000, host.service.getProgressMs());
        play(900);
        // play(900) runs 57 frames, 912 ms, so playback is near 7.9 s and the shown time rounds up
        // to 00:08.
        assertEquals("00:08", list.tvStart.getText().toString());
    }

    @Test
    public void barsMoveInAFlatRowAndWhenStartedAgain() throws Exception {
        MusicView bars = new MusicView(host.app);
        // Measured 60 wide and only 4 high and never attached to a window; the bars must still
        // start.
        bars.measure(View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4, View.MeasureSpec.EXACTLY));
        bars.setRunning(true);
        // Real time must pass for the bars to appear; idling the looper then delivers what was
        // posted to the main thread meanwhile.
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bars.barsVisible);
        // Started again while they show, they go on moving.
        bars.setRunning(true);
        // Overwriting a level with -1 marks it; had the repeated start stopped the updates, the
        // mark would still be there after the wait.
        bars.barLevel1 = -1;
        Thread.sleep(600);
        assertEquals(0f, bars.barLevel1, 0f);
        // Stopped at the end so the updates do not run on past the test.
        bars.setRunning(false);
    }

    @Test
    public void unplayableFileIsReportedAndLeavesThePlayerIdle() throws Exception {
        File broken = new File(RecordUtils.getRecordingsDir(), "broken.m4a");
        // The row points to a file that was never written and has no media info, so the player
        // cannot prepare it.
        db.insertRecording("broken", broken.getPath(), 1000);
        RecordingFileList list = open();

        tapRow(list, 0);

        // Both the service state and the activity's playState end at 1, and the error toast is
        // shown instead of playback.
        assertEquals(1, host.service.getState());
        assertEquals(1, list.playState);
        assertEquals(host.app.getString(R.string.rec_error_not_allowed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playModeDecidesWhatFollowsTheEnd() throws Exception {
        String older = save("older", 3000);
        String newer = save("newer", 2000);
        RecordingFileList list = open();

        // Play once: the end leaves the player idle.
        tapRow(list, 0);
        // newer is 2000 ms long; play(2500) runs 157 frames, 2512 ms, past its end.
        play(2500);
        assertEquals(1, host.service.getState());
        assertEquals(R.drawable.ic_list_play, shadowOf(list.ivPlay.getDrawable()).getCreatedFromResId());

        // Repeat this one: the same file starts again.
        tap(list.ivMode);
        assertEquals(host.app.getString(R.string.list_mode_repeat), ShadowToast.getTextOfLatestToast());
        // Tapping the row restarts newer; after its end it starts over, so the service is back at
        // state 4 on the same path.
        tapRow(list, 0);
        play(2500);
        assertEquals(4, host.service.getState());
        assertEquals(newer, host.service.getCurrentFilePath());

        // All in order: the next row follows, and the last one ends it.
        tap(list.ivMode);
        assertEquals(R.drawable.ic_list_mode_all, shadowOf(list.ivMode.getDrawable()).getCreatedFromResId());
        play(2500);
        assertEquals(4, host.service.getState());
        assertEquals(older, host.service.getCurrentFilePath());
        // older lasts 3000 ms; play(3500) runs 219 frames, 3504 ms, and as the last row its end
        // stops playback.
        play(3500);
        assertEquals(1, host.service.getState());
    }

    @Test
    public void speedButtonCyclesThePlayerSpeed() throws Exception {
        save("talk", 5000);
        RecordingFileList list = open();

        // Each tap steps the speed and toasts it; the first gives 1.5x, and four taps in all bring
        // it back to 1.0.
        tap(list.ivSpeed);
        assertEquals("Speed 1.5x", ShadowToast.getTextOfLatestToast());
        // The speed is read from the service's player itself, not from the screen.
        assertEquals(1.5f, host.service.player.speed, 0f);
        tap(list.ivSpeed);
        tap(list.ivSpeed);
        tap(list.ivSpeed);
        assertEquals(1.0f, host.service.player.speed, 0f);
    }

    @Test
    public void sharesTheFileThroughTheFileProvider() throws Exception {
        save("talk", 5000);
        RecordingFileList list = open();

        // The long press opens the edit panel; the share tap must close it again after starting
        // the chooser.
        longPressRow(list, 0);
        assertEquals(View.VISIBLE, list.editPanel.getVisibility());
        tap(list.tvShare);

        Intent chooser = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream is a content URI of the app's FileProvider; querying it through the resolver
        // proves the provider serves the file under its real name.
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.tw.renlano.fileprovider", uri.getAuthority());
        try (Cursor file = host.app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals("talk.m4a", file.getString(file.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
        }
        assertEquals(View.GONE, list.editPanel.getVisibility());
    }

    @Test
    public void renamesTheFileAndItsRowKeepingTheExtension() throws Exception {
        String path = save("talk", 5000);
        RecordingFileList list = open();

        longPressRow(list, 0);
        tap(list.tvRename);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The prompt is prefilled with the name without its extension, and the .m4a stays on the
        // renamed file.
        assertEquals("talk", ((EditText) shadowOf(dialog).getView()).getText().toString());
        answer("interview");

        File renamed = new File(RecordUtils.getRecordingsDir(), "interview.m4a");
        // The file moves on disk, the row's path follows it and the list shows the new name.
        assertTrue(renamed.exists());
        assertFalse(new File(path).exists());
        assertEquals(renamed.getPath(), db.queryRecordings().get(0).filePath);
        assertEquals("interview", rowText(list, 0, R.id.tv_name));
    }

    @Test
    public void renameToATakenNameIsRefused() throws Exception {
        String taken = save("taken", 5000);
        String path = save("talk", 5000);
        RecordingFileList list = open();

        longPressRow(list, 0);
        tap(list.tvRename);
        // Renaming talk to taken would collide with the existing taken.m4a.
        answer("taken");

        assertTrue(new File(path).exists());
        // save wrote each title as the file's bytes, so reading taken back proves the existing
        // file was not overwritten.
        assertEquals("taken", new String(java.nio.file.Files.readAllBytes(new File(taken).toPath())));
        assertEquals(host.app.getString(R.string.list_rename_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletesThePlayingRecordingAfterConfirming() throws Exception {
        String kept = save("kept", 5000);
        String path = save("talk", 5000);
        RecordingFileList list = open();
        // Playback is started first so the test also proves that deleting the playing file stops
        // the service.
        tapRow(list, 0);
        assertEquals(4, host.service.getState());

        longPressRow(list, 0);
        // The delete confirmation is an androidx AlertDialog, unlike the platform AlertDialog of
        // the rename and search prompts, so answer does not fit and its button is pressed here.
        tap(list.tvDelete);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        assertEquals(1, host.service.getState());
        assertFalse(new File(path).exists());
        assertEquals(1, db.queryRecordings().size());
        assertEquals(1, list.mRecordingFileListView.getChildCount());
        // shownItems backs the rows; its only entry must now be kept.
        assertEquals(kept, list.shownItems.get(0).filePath);
        assertEquals(View.GONE, list.editPanel.getVisibility());
    }

    @Test
    public void searchShowsTheRecordingsWhoseNameHasTheText() throws Exception {
        save("Team meeting", 5000);
        save("lecture", 5000);
        RecordingFileList list = open();

        tap(list.llSearch);
        // The match ignores case: MEET finds Team meeting but not lecture.
        answer("MEET");

        assertEquals(1, list.mRecordingFileListView.getChildCount());
        assertEquals("Team meeting", rowText(list, 0, R.id.tv_name));

        tap(list.llSearch);
        // An empty search brings back the full list.
        answer("");
        assertEquals(2, list.mRecordingFileListView.getChildCount());
    }

    @Test
    public void backClosesTheListStopsPlaybackAndReachesMainWithCode15() throws Exception {
        save("talk", 5000);
        MainActivity main = host.start(MainActivity.class, new Intent(host.app, MainActivity.class));
        settle();
        // Set by hand before the save tap; the cancelled result at the end must clear it.
        main.hasNewRecording = true;
        tap(main.btnSave);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(15, started.requestCode);
        assertEquals(RecordingFileList.class.getName(), started.intent.getComponent().getClassName());

        // The started intent is launched through its own controller so the test can drive the list
        // through to destroy.
        ActivityController<RecordingFileList> controller = Robolectric.buildActivity(RecordingFileList.class, started.intent).setup();
        RecordingFileList list = controller.get();
        settle();
        tapRow(list, 0);
        assertEquals(4, host.service.getState());
        tap(list.llBack);
        assertTrue(list.isFinishing());
        // Finishing alone is not checked as enough: only after pause, stop and destroy is the
        // service expected back at state 1 with its playStateListener dropped.
        controller.pause().stop().destroy();
        settle();
        assertEquals(1, host.service.getState());
        assertNull(host.service.playStateListener);

        // Delivers RESULT_CANCELED with no data for the recorded request, as returning from the
        // list would.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertFalse(main.hasNewRecording);
    }
}
