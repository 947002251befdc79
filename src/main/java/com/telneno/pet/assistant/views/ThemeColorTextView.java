/*
 * A new gradient is built on each draw across the current width, so it stretches with the view;
 * until setColors is called, the paint's usual text colour applies.
 */
package com.telneno.pet.assistant.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose text is painted with a left-to-right gradient of the given colours.
 */
public class ThemeColorTextView extends TextView {
    public int[] colors;

    public ThemeColorTextView(Context context) {
        super(context);
    }

    public ThemeColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (colors != null) {
            // With null positions the colours are spaced evenly, and LinearGradient needs at least
            // two of them.
            getPaint().setShader(new LinearGradient(0, 0, getWidth(), 0, colors, null, Shader.TileMode.CLAMP));
        }
        super.onDraw(canvas);
    }
}
