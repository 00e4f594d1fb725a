package com.calroren.voice.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.xsky.voice.R;

/** Draws the latest data as a wave line around the middle of the view. */
public class WaveLineView2 extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private byte[] data = new byte[0];

    public WaveLineView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(context.getResources().getColor(R.color.primary));
    }

    /** Redraws the line from data, each byte a point whose height is its value. */
    public void setData(byte[] data) {
        this.data = data.clone();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float middle = getHeight() / 2f;
        path.reset();
        path.moveTo(0, middle);
        for (int i = 0; i < data.length; i++) {
            // Points alternate above and below the middle, so the line swings like a wave.
            float height = middle * data[i] / 128f * (i % 2 == 0 ? -1 : 1);
            path.lineTo(getWidth() * (i + 1f) / data.length, middle + height);
        }
        canvas.drawPath(path, paint);
    }
}
