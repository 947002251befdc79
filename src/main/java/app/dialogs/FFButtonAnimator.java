/*
 * Copies each frame of a value animation into the button's animationValue and asks it to redraw,
 * so the button paints itself from that number.
 */
package app.dialogs;

import android.animation.ValueAnimator;

import com.telneno.pet.assistant.views.FFButton;

public class FFButtonAnimator implements ValueAnimator.AnimatorUpdateListener {

    public final FFButton button;

    public FFButtonAnimator(FFButton button) {
        this.button = button;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast unboxes an Integer, so the animator must produce int values; a float animator
        // would throw a ClassCastException here.
        int value = (int)animation.getAnimatedValue();
        button.animationValue = value;
        button.invalidate();
    }
}
