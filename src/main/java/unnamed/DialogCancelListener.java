/*
 * One callback whose request code lets a host tell dialogs apart.
 */
package unnamed;

/**
 * Told by a dialog that its host's request was cancelled.
 */
public interface DialogCancelListener {
    void onDialogCancelled(int requestCode);
}
