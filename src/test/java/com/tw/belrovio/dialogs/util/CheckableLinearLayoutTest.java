/*
 * Builds a row holding a CheckBox and a TextView, then checks and toggles it, expecting the
 * CheckBox to follow the row and the row's drawable state to gain state_checked.
 */
package com.tw.belrovio.dialogs.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CheckableLinearLayoutTest {
    @Test
    public void checkingTheRowChecksItsCheckableChildAndDrawableState() {
        Context context = RuntimeEnvironment.getApplication();
        CheckableLinearLayout row = new CheckableLinearLayout(context, null);
        CheckBox box = new CheckBox(context);
        row.addView(box);
        row.addView(new TextView(context));
        // Called by hand because a row built in code is never inflated, so this step runs only
        // here, after both children are added.
        row.onFinishInflate();

        row.setChecked(true);
        assertTrue(box.isChecked());
        assertTrue(Arrays.stream(row.getDrawableState()).anyMatch(s -> s == android.R.attr.state_checked));

        // toggle flips the checked row back to unchecked, and that change must reach the CheckBox
        // too.
        row.toggle();
        assertFalse(box.isChecked());
    }
}
