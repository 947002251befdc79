/*
 * Each attach starts a fresh ValueAnimator from 0 to 100 over 1.5 s that repeats without end and
 * hands every frame to FFButtonAnimator. Detaching cancels it, so no animation keeps running for a
 * button that is off screen. dispatchDraw paints the band after the children, so it lies over
 * them.
 */
package com.telneno.pet.assistant.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.dialogs.FFButtonAnimator;

/**
 * The offer page's purchase button. While it is on screen a light band sweeps across it;
 * animationValue is the band's position in percent of the width.
 */
public class FFButton extends LinearLayout {
    public int animationValue;
    public ValueAnimator animator;
    public final Paint shinePaint = new Paint();

    public FFButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        shinePaint.setColor(0x55FFFFFF);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        animator = ValueAnimator.ofInt(0, 100);
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new FFButtonAnimator(this));
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Example: a width of 300, a height of 40 and an animationValue of 50 give x = 150 and a
        // band from 130 to 150. At 0 the band lies wholly left of the view, so each sweep starts
        // out of sight.
        float x = getWidth() * animationValue / 100f;
        canvas.drawRect(x - getHeight() / 2f, 0, x, getHeight(), shinePaint);
    }
}
