package unnamed;

/**
 * Told by a dialog that its host's request was cancelled.
 */
public interface MessageListener {
    void onDialogCancelled(int requestCode);
}
