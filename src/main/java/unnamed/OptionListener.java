/*
 * ListDialog calls it once for each checked row, passing the row's text, its position and the
 * request code.
 */
package unnamed;

/**
 * Told by a list dialog which item was chosen.
 */
public interface OptionListener {
    void onOptionSelected(CharSequence text, int index, int requestCode);
}
