/*
 * Turns the usable bytes of the recordings folder into seconds at the set bit rate, and caches the
 * latest answer so that a finished recording keeps reporting it. A caller asks with beforeStart
 * true just before a take, which clears the finished mark and creates the folder, then with false
 * while recording; setFinished(true) freezes the answer until the next start.
 */
package unnamed;

import android.os.storage.StorageManager;

import com.tw.renlano.recorder.RecordingService;

import java.io.File;

/**
 * Estimates how many seconds of audio the free space of the recordings folder still holds at the
 * current bit rate.
 */
public class RemainingTimeCalculator {

    /** Answer when the recordings folder can no longer be written. */
    public static final long FOLDER_UNWRITABLE = -100;

    public StorageManager storageManager;
    public RecordingService service;
    public int bitRate = 128000;
    /** True once the recording has ended; cleared when the next one starts. */
    public boolean finished = false;
    public long lastAnswer = 0;

    public RemainingTimeCalculator(StorageManager storageManager, RecordingService service) {
        this.storageManager = storageManager;
        this.service = service;
    }

    /**
     * @param bitsPerSecond bit rate of the recording, e.g. 128000
     */
    public void setBitRate(int bitsPerSecond) {
        bitRate = bitsPerSecond;
    }

    /**
     * @param recording   unused: the answer is always in seconds
     * @param beforeStart true when a recording is about to start: the finished mark is cleared
     *                    and a missing folder is created. While recording it is false, and after
     *                    {@link #setFinished setFinished(true)} the last answer is given again
     *                    without asking the storage.
     * @return seconds left, or {@link #FOLDER_UNWRITABLE}
     */
    public long getTimeRemaining(boolean recording, boolean beforeStart) {
        if (beforeStart) {
            finished = false;
            RecordUtils.getRecordingsDir().mkdirs();
        } else if (finished) {
            return lastAnswer;
        }
        File dir = RecordUtils.getRecordingsDir();
        // A missing or read-only folder gives FOLDER_UNWRITABLE, and once finished is set that
        // value is repeated like any other answer.
        if (!dir.isDirectory() || !dir.canWrite()) {
            lastAnswer = FOLDER_UNWRITABLE;
        } else {
            // Bytes times 8 give bits, divided by bits per second: 16,000,000 usable bytes at
            // 128000 give 1000 seconds; a bitRate of 0 throws ArithmeticException here.
            lastAnswer = dir.getUsableSpace() * 8 / bitRate;
        }
        return lastAnswer;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }
}
