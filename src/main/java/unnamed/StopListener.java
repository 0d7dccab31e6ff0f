package unnamed;

/**
 * Told by a dialog that its host's request was accepted.
 */
public interface StopListener {
    void onDialogAccepted(int requestCode);
}
