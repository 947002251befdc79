/*
 * The clip path is rebuilt on every draw from the current size, so a resize or a setRadius call
 * shows on the next frame. Save and restore keep the clip from reaching anything the canvas draws
 * later.
 */
package com.telneno.pet.assistant.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that clips its children to corners of the given radius.
 */
public class RoundFrameLayout extends FrameLayout {
    public int radius;
    public final Path clipPath = new Path();

    public RoundFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    /**
     * Only the children pass through dispatchDraw, so the layout's own background is not clipped;
     * a radius of 0 clips to the plain rectangle.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        clipPath.reset();
        clipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
