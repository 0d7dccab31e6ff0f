package unnamed;

/**
 * Told by a dialog that it was dismissed.
 */
public interface ReleaseListener {
    void onDialogDismissed(int requestCode);
}
