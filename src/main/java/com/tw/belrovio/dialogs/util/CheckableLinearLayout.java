/*
 * A LinearLayout that can be checked, pushing its checked state to each Checkable direct child and
 * adding the checked drawable state to itself so state selectors can react.
 */
package com.tw.belrovio.dialogs.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("WeakerAccess")
public class CheckableLinearLayout extends LinearLayout implements Checkable {
    public static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
    public boolean checked;
    /**
     * Filled once in onFinishInflate; being a Set, it holds each child once.
     */
    public Set<Checkable> checkables = new HashSet<>();

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return this.checked;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so mergeDrawableStates has room for the single checked
        // state.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (this.isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Only direct children present at inflation are collected; children added later are not
        // kept in sync.
        for (int i = 0, len = this.getChildCount(); i < len; i++) {
            View v = this.getChildAt(i);
            if (v instanceof Checkable) {
                this.checkables.add((Checkable) v);
            }
        }
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the current value again returns early, touching neither the children nor the
        // drawable state.
        if (checked != this.checked) {
            this.checked = checked;
            for (Checkable c : this.checkables) {
                c.setChecked(checked);
            }
            this.refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        this.setChecked(!this.checked);
    }
}
