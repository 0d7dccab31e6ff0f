/*
 * Builds and shows a titled message with one OK button; its null listener leaves the button only
 * to dismiss the dialog.
 */
package unnamed;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.tw.renlano.R;

/**
 * The how-to tip MainActivity shows on the first launch.
 */
public final class TipDialog {
    private TipDialog() {
    }

    public static void showDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.tip_title)
                .setMessage(R.string.tip_content)
                .setPositiveButton(R.string.button_ok, null)
                .show();
    }
}
