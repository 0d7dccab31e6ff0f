package com.tw.renlano.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tw.renlano.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {
    @Test
    public void backRow_closesTheScreen() {
        ContactActivity activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
        activity.findViewById(R.id.ll_back).performClick();
        // Lets ButterKnife take taps again for the tests that follow.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
