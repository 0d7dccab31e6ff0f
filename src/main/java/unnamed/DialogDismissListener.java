/*
 * Single callback that carries only the dismissed dialog's request code.
 */
package unnamed;

/**
 * Told by a dialog that it was dismissed.
 */
public interface DialogDismissListener {
    void onDialogDismissed(int requestCode);
}
