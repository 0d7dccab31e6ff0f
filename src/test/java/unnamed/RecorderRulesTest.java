/*
 * Checks the recorder's rules under Robolectric. RecordUtils picks the container from the MIME
 * type, or from a saved setting for a wildcard, and sets rates from the quality value.
 * RemainingTimeCalculator reports -100 once the folder is missing. RecorderBase reports its
 * lifecycle to a listener. MediaDatabase stores, renames and deletes recordings. The listener
 * writes each callback into calls, and JUnit builds a fresh test instance per method, so every
 * test starts with an empty list.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Looper;

import com.tw.renlano.bean.HistoryItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecorderRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> calls = new ArrayList<String>();
    /**
     * Only state 1 also logs duration and file path, so the stop test can check what the final
     * callback reported; recorder events are not logged.
     */
    private final RecorderBase.RecorderListener listener = new RecorderBase.RecorderListener() {
        public void onStateChanged(RecorderBase r, int state) {
            calls.add("state " + state + (state == 1 ? " " + r.getDuration() + " " + r.getFilePath() : ""));
        }

        public void onRecorderEvent(RecorderBase r, int event) {
        }

        public void onError(RecorderBase r, int code) {
            calls.add("error " + code);
        }
    };

    @Test
    public void formatComesFromMimeElseFromSavedSettingAndQualitySetsRates() {
        context.getSharedPreferences("sound_recorder_data", 0).edit()
                .putInt("selected_recording_format", 2).commit();
        RecordUtils.RecordConfig amr = RecordUtils.buildConfig("audio/*", 2, context);
        assertEquals(MediaRecorder.OutputFormat.AMR_NB, amr.outputFormat);
        assertEquals(".amr", amr.extension);

        // An explicit MIME type takes priority over the saved setting. Quality 2 with "audio/mp4"
        // gives AAC, ".m4a" and bit rate 128, while quality 7 with "audio/3gpp" gives 64 and
        // 22050.
        RecordUtils.RecordConfig high = RecordUtils.buildConfig("audio/mp4", 2, context);
        assertEquals(".m4a", high.extension);
        assertEquals(MediaRecorder.AudioEncoder.AAC, high.audioEncoder);
        assertEquals(128, high.bitRate);
        RecordUtils.RecordConfig low = RecordUtils.buildConfig("audio/3gpp", 7, context);
        assertEquals(MediaRecorder.OutputFormat.THREE_GPP, low.outputFormat);
        assertEquals(64, low.bitRate);
        assertEquals(22050, low.sampleRate);
    }

    @Test
    public void unsupportedTypeIsRejected() {
        assertTrue(RecordUtils.isSupportedType("audio/*"));
        // The wildcard is accepted, but a type the recorder cannot produce, such as ogg, is
        // refused.
        assertFalse(RecordUtils.isSupportedType("audio/ogg"));
    }

    @Test
    public void remainingTimeIsMinus100OnceTheFolderIsGone() {
        // Both constructor arguments are null; only setBitRate and getTimeRemaining are exercised.
        RemainingTimeCalculator calc = new RemainingTimeCalculator(null, null);
        calc.setBitRate(128000);
        assertTrue(calc.getTimeRemaining(false, true) > 2);
        RecordUtils.getRecordingsDir().delete();
        // With the recordings folder deleted, the same calculator returns the marker -100 instead
        // of a time.
        assertEquals(-100, calc.getTimeRemaining(false, false));
    }

    @Test
    public void progressLeavesPausesOutAndStopReportsIdleWithTheFile() {
        RecordUtils.initPaths(context);
        RecorderBase recorder = new RecorderBase(context, null, listener);
        ArrayList<Short> samples = new ArrayList<Short>();
        // Quality 5 with mp4 must start successfully; the recorder fills samples while it runs.
        assertTrue(recorder.startRecording(RecordUtils.buildConfig("audio/mp4", 5, context), -1, samples, 4));
        String path = recorder.getFilePath();
        // The recorder writes to a ".tmp" file next to the chosen extension, and that file already
        // exists on disk right after start.
        assertTrue(path.endsWith(".m4a.tmp"));
        assertTrue(new File(path).exists());

        // idle advances Robolectric's main-looper clock and runs due tasks, so time passes without
        // real sleeping.
        idle(1000);
        recorder.pauseRecording();
        idle(5000);
        recorder.resumeRecording();
        idle(500);
        // 1000 ms before the pause plus 500 ms after the resume gives 1500; the 5000 ms spent
        // paused is not counted.
        assertEquals(1500, recorder.getCurrentProgress());
        assertEquals(4, samples.size());
        recorder.stopRecording();
        // The whole callback sequence from start to stop, in order; the final state 1 carries
        // duration 1500 and the same ".tmp" path returned at start.
        assertEquals("[state 2, state 3, state 8, state 1 1500 " + path + "]", calls.toString());
        // reset succeeds after a stop and clears the file path.
        assertTrue(recorder.reset());
        assertNull(recorder.getFilePath());
    }

    @Test
    public void startWithoutWritableFolderFailsWithRecorderError() {
        // Deleting the folder first means the recorder cannot create its file.
        RecordUtils.getRecordingsDir().delete();
        RecorderBase recorder = new RecorderBase(context, null, listener);
        assertFalse(recorder.startRecording(RecordUtils.buildConfig("audio/amr", 5, context), -1,
                new ArrayList<Short>(), 4));
        // Exactly one error callback is expected, with no state callbacks before it.
        assertEquals("[error " + RecorderBase.ERROR_RECORDING_FAILED + "]", calls.toString());
    }

    @Test
    public void savedRecordingsListNewestFirstAndFollowRenameAndDelete() {
        MediaDatabase db = new MediaDatabase(context);
        // insertRecording returns -1 on failure, so any other value means the row was written.
        assertTrue(db.insertRecording("a", "/m/a.m4a", 1000) != -1);
        db.insertRecording("b", "/m/b.amr", 2000);
        assertTrue(db.renameRecording("/m/a.m4a", "c", "/m/c.m4a"));
        assertTrue(db.deleteRecording("/m/b.amr"));
        db.insertRecording("d", "/m/d.3gp", 3000);

        // After the steps above, a (renamed to c) and d remain, while b was deleted. d comes
        // first. fileName is taken as the last part of the path ("d.3gp"), whereas the name "c"
        // given on rename shows up as displayName. Duration 1000 is carried through the rename.
        List<HistoryItem> items = db.queryRecordings();
        assertEquals(2, items.size());
        assertEquals("d.3gp", items.get(0).fileName);
        assertEquals("c", items.get(1).displayName);
        assertEquals("/m/c.m4a", items.get(1).filePath);
        assertEquals(1000, items.get(1).duration);
        db.close();
    }

    /**
     * Shared by the progress test to let simulated time pass on the main looper.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
