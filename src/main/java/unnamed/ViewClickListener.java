package unnamed;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * ButterKnife's debouncing click listener, with the click handed to onViewClick.
 */
public abstract class ViewClickListener extends DebouncingOnClickListener {
    public abstract void onViewClick(View view);

    @Override
    public void doClick(View view) {
        onViewClick(view);
    }
}
