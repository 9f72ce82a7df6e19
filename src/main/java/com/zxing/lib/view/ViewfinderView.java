/*
 * Draws a 4-pixel stroked square centred over the view; drawViewfinder only invalidates, so each
 * redraw recomputes the square from the current size.
 */
package com.zxing.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 盖在相机预览上的取景框
 */
public final class ViewfinderView extends View {

	private final Paint paint = new Paint();

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xFF00FF00);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Integer math on the shorter edge: a 1080 by 1920 view gives side 675, left 202 and top
		// 622.
		int side = Math.min(getWidth(), getHeight()) * 5 / 8;
		int left = (getWidth() - side) / 2;
		int top = (getHeight() - side) / 2;
		canvas.drawRect(left, top, left + side, top + side, paint);
	}

	public void drawViewfinder() {
		invalidate();
	}

}
