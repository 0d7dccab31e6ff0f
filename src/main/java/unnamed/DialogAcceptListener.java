/*
 * Single callback that hands back an int request code.
 */
package unnamed;

/**
 * Told by a dialog that its host's request was accepted.
 */
public interface DialogAcceptListener {
    void onDialogAccepted(int requestCode);
}
