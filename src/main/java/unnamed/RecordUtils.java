package unnamed;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;

import com.tw.renlano.R;

import java.io.File;

/**
 * Where recordings go and which encoder settings a format and quality stand for.
 */
public class RecordUtils {

    public static final String MIME_M4A = "audio/mp4";
    public static final String MIME_AMR = "audio/amr";
    public static final String MIME_3GP = "audio/3gpp";
    /** Any audio type: the format then comes from the saved setting. */
    public static final String MIME_ANY = "audio/*";

    /**
     * Encoder settings for one recording.
     */
    public static class RecordConfig {
        public int outputFormat;
        public int audioEncoder;
        public int sampleRate;
        /**
         * Mono by default; buildConfig never changes it.
         */
        public int channels = 1;
        /** In kbit/s. */
        public int bitRate;
        /** File extension with its dot, e.g. ".m4a". */
        public String extension;
    }

    /**
     * Creates the recordings folder when possible. The folder is not cached: the getter asks
     * Environment each time, so a storage change is seen at once.
     */
    public static void initPaths(Context context) {
        getRecordingsDir().mkdirs();
    }

    /**
     * @return the recordings folder, Music/SoundRecorder on external storage
     */
    public static File getRecordingsDir() {
        return new File(Environment.getExternalStorageDirectory() + "/"
                + Environment.DIRECTORY_MUSIC + "/SoundRecorder");
    }

    /**
     * Exact, case-sensitive match against the four constants; null matches none and returns false.
     */
    public static boolean isSupportedType(String mime) {
        return MIME_ANY.equals(mime) || MIME_M4A.equals(mime) || MIME_AMR.equals(mime)
                || MIME_3GP.equals(mime);
    }

    /**
     * A specific supported mime type fixes the format. For "audio/*" the format is the saved
     * setting, a 1-based index into R.array.format_file: 1 M4A, 2 AMR, 3 3GP.
     *
     * @param quality 2 high, 5 standard, 7 low; any other code counts as standard. AMR ignores it.
     */
    public static RecordConfig buildConfig(String mime, int quality, Context context) {
        int format;
        if (MIME_M4A.equals(mime)) {
            format = 1;
        } else if (MIME_AMR.equals(mime)) {
            format = 2;
        } else if (MIME_3GP.equals(mime)) {
            format = 3;
        } else {
            // Falls back to R.integer.default_format when the preference has never been written.
            format = context.getSharedPreferences("sound_recorder_data", Context.MODE_PRIVATE).getInt(
                    "selected_recording_format", context.getResources().getInteger(R.integer.default_format));
        }
        RecordConfig config = new RecordConfig();
        // AMR returns early with a fixed 8000 Hz and 12 kbit/s, which is why the quality code has
        // no effect on it.
        if (format == 2) {
            config.outputFormat = MediaRecorder.OutputFormat.AMR_NB;
            config.audioEncoder = MediaRecorder.AudioEncoder.AMR_NB;
            config.sampleRate = 8000;
            config.bitRate = 12;
            config.extension = ".amr";
            return config;
        }
        // Any other index, including 1 and saved values outside 1 to 3, falls to MPEG-4 with
        // ".m4a".
        if (format == 3) {
            config.outputFormat = MediaRecorder.OutputFormat.THREE_GPP;
            config.extension = ".3gp";
        } else {
            config.outputFormat = MediaRecorder.OutputFormat.MPEG_4;
            config.extension = ".m4a";
        }
        config.audioEncoder = MediaRecorder.AudioEncoder.AAC;
        // Example: M4A at quality 7 gives 64 kbit/s at 22050 Hz, while quality 5 or an unknown
        // code such as 3 gives 96 kbit/s at 44100 Hz.
        if (quality == 2) {
            config.bitRate = 128;
            config.sampleRate = 44100;
        } else if (quality == 7) {
            config.bitRate = 64;
            config.sampleRate = 22050;
        } else {
            config.bitRate = 96;
            config.sampleRate = 44100;
        }
        return config;
    }
}
