/*
 * A text view that scales up to pressedScale (1.1 by default) on press and back to 1 on release,
 * each change run as a 5 ms AnimatorSet on scaleX and scaleY together.
 */
package com.tw.belrovio.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class PressedTextView extends AppCompatTextView {

    public float pressedScale = 1.1f;
    public AnimatorSet animatorSet;
    /**
     * 1 after a press, 2 after a handled release; a release animates only when the value is 1, so
     * a second release in a row does nothing.
     */
    public int pressState = 1;

    public PressedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PressedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PressedTextView(Context context) {
        super(context);
    }

    @Override
    public void setPressed(boolean pressed) {
        // super runs first so isPressed already reports the new value.
        super.setPressed(pressed);

        if (isPressed()) {
            pressState = 1;
            // A running animation is cancelled, and each press gets a new set, since play adds to
            // the animators a set already holds.
            if (animatorSet != null && animatorSet.isRunning()) {
                animatorSet.cancel();
            }
            animatorSet = new AnimatorSet();
            // Set on the AnimatorSet, so both child animators take 5 ms.
            animatorSet.setDuration(5);
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(this, "scaleX", 1f, pressedScale);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(this, "scaleY", 1f, pressedScale);

            animatorSet.play(scaleX).with(scaleY);
            animatorSet.start();
        } else {
            if (pressState != 1) {
                return;
            }
            pressState = 2;
            if (animatorSet != null && animatorSet.isRunning()) {
                animatorSet.cancel();
            }
            animatorSet = new AnimatorSet();
            animatorSet.setDuration(5);
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(this, "scaleX", pressedScale, 1f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(this, "scaleY", pressedScale, 1f);

            animatorSet.play(scaleX).with(scaleY);
            animatorSet.start();
        }
    }

    /**
     * Read only when a press or release starts, so an animation already running keeps the old
     * scale.
     */
    public void setPressedScale(float pressedScale) {
        this.pressedScale = pressedScale;
    }
}
