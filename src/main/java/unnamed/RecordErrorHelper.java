/*
 * Maps an int error code to a string resource through a switch and shows it as a short toast.
 * Service codes and RecorderBase's 21 and 22 share one switch, so their values must not overlap,
 * since Java rejects duplicate case labels.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

import com.tw.renlano.R;

/**
 * Tells the user about an error code of the recording service or the recorder.
 */
public class RecordErrorHelper {

    public static void showError(Context context, int code) {
        Toast.makeText(context, messageFor(code), Toast.LENGTH_SHORT).show();
    }

    /**
     * @return the string resource for an error code; unknown codes get a generic message
     */
    private static int messageFor(int code) {
        // Codes without a case here, such as 2 or 5, fall to the default and show the generic
        // unknown-error text.
        switch (code) {
            case 1:
                return R.string.rec_error_removed_while_recording;
            case 3:
                return R.string.rec_error_storage_full;
            case 4:
                return R.string.rec_error_no_storage;
            case 6:
                return R.string.rec_error_reset_failed;
            case 11:
                return R.string.rec_error_save_failed;
            case 14:
                return R.string.rec_error_storage_removed;
            case 100:
                return R.string.rec_error_not_allowed;
            case RecorderBase.ERROR_RECORDING_FAILED:
                return R.string.rec_error_recording_failed;
            case RecorderBase.ERROR_MAX_FILE_SIZE:
                return R.string.rec_error_max_file_size;
            default:
                return R.string.rec_error_unknown;
        }
    }
}
