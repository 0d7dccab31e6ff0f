package unnamed;

import butterknife.internal.DebouncingOnClickListener;

/**
 * ButterKnife's debouncing click listener: a click reaches doClick once per frame.
 */
public abstract class ClickListener extends DebouncingOnClickListener {
}
