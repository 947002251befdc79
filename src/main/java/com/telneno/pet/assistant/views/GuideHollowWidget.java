package com.telneno.pet.assistant.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dims the screen, leaving a hole around targetView grown by padding on each side. The hole is
 * cut once update has measured the target.
 */
public class GuideHollowWidget extends View {
    public View targetView;
    public int padding;
    public boolean targetReady;
    public final RectF hole = new RectF();
    public final Path path = new Path();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GuideHollowWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xB0000000);
    }

    /**
     * Measures where the target lies within the widget and cuts the hole there.
     */
    public static void update(GuideHollowWidget widget) {
        int[] target = new int[2];
        int[] self = new int[2];
        widget.targetView.getLocationInWindow(target);
        widget.getLocationInWindow(self);
        float left = target[0] - self[0] - widget.padding;
        float top = target[1] - self[1] - widget.padding;
        widget.hole.set(left, top, left + widget.targetView.getWidth() + 2 * widget.padding,
                top + widget.targetView.getHeight() + 2 * widget.padding);
        widget.targetReady = true;
        widget.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (targetReady) {
            path.addRoundRect(hole, padding, padding, Path.Direction.CW);
        }
        canvas.drawPath(path, paint);
    }
}
