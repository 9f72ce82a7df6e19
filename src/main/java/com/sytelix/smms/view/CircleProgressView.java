/*
 * Draws a light grey full ring, then a progress arc starting at the top and running clockwise,
 * then the percentage centred inside. All sizes come from the view's width and height.
 */
package com.sytelix.smms.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形下载进度，progress为0-100
 */
public class CircleProgressView extends View {
    private int mProgress;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mOval = new RectF();

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        // invalidate schedules onDraw; values outside 0 to 100 are drawn as given, without
        // clamping.
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is one twelfth of the width, and insetting the oval by it keeps the ring
        // inside the view. Example: width 120 gives stroke 10 and an oval from 10 to 110.
        float stroke = getWidth() / 12f;
        mOval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawArc(mOval, 0, 360, false, mPaint);
        mPaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        // -90 degrees is the top of the circle. Example: progress 45 sweeps 45*360/100 = 162
        // degrees clockwise.
        canvas.drawArc(mOval, -90, mProgress * 360 / 100f, false, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.DKGRAY);
        mPaint.setTextSize(getHeight() / 5f);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // far enough to centre the glyphs on the middle.
        canvas.drawText(mProgress + "%", getWidth() / 2f, getHeight() / 2f - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
    }
}
