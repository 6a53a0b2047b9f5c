// Stand-in for the Slidr slider library, which no registry here serves: a horizontal slider
// view, written from this app's calls alone.
package com.github.florent37.androidslidr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class Slidr extends View {
    /** Told of each value a drag gives, and of the drag's end. */
    public interface d_2 {
        void a(Slidr slidr);

        void a(Slidr slidr, float value);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float max;
    private float currentValue;
    private d_2 listener;

    public Slidr(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMax(float max) {
        this.max = max;
        invalidate();
    }

    public void setCurrentValue(float value) {
        this.currentValue = value;
        invalidate();
    }

    public void setListener(d_2 listener) {
        this.listener = listener;
    }

    /** The value follows the finger: 0 at the left edge, max at the right. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        currentValue = max * Math.max(0F, Math.min(1F, event.getX() / getWidth()));
        invalidate();
        if (listener != null) {
            listener.a(this, currentValue);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                listener.a(this);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float middle = getHeight() / 2F;
        float filled = max > 0F ? getWidth() * Math.min(1F, currentValue / max) : 0F;
        paint.setStrokeWidth(getHeight() / 5F);
        paint.setColor(Color.GRAY);
        canvas.drawLine(0F, middle, getWidth(), middle, paint);
        paint.setColor(Color.rgb(0x42, 0xA5, 0xF5));
        canvas.drawLine(0F, middle, filled, middle, paint);
        canvas.drawCircle(filled, middle, getHeight() / 3F, paint);
    }
}
