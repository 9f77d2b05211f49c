/*
 * Draws a grey ring with a pink arc for a value from 0 to 100 and the whole-number percent in its
 * centre. setProgress clamps the value and asks for a redraw. onDraw then sizes the stroke, text
 * and circle from the smaller side of the view on every pass, so the wheel scales with whatever
 * size the layout gives it.
 */
package com.raldetec.algo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

// A ring with an arc for the percentage and the number in the middle
public class ProgressWheel extends View {

	/**
	 * Always within 0..100 once set through setProgress; onDraw turns it into both the sweep angle
	 * and the number shown.
	 */
	private float progress = 0;
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();

	public ProgressWheel(Context context) {
		this(context, null);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProgressWheel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setColor(Color.rgb(221, 221, 221));
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeCap(Paint.Cap.ROUND);
		arcPaint.setColor(Color.rgb(233, 30, 99));
		textPaint.setColor(Color.rgb(51, 51, 51));
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setProgress(float percent) {
		// Out-of-range input is clamped, so -5 shows as 0% and 130 as a full ring at 100%;
		// invalidate schedules onDraw to repaint with the new value.
		progress = Math.max(0, Math.min(100, percent));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		// Stroke and text size follow the smaller side, so a 200 by 300 view draws a 20-pixel ring
		// with 50-pixel text.
		float stroke = size / 10;
		ringPaint.setStrokeWidth(stroke);
		arcPaint.setStrokeWidth(stroke);
		textPaint.setTextSize(size / 4);
		// r keeps half a stroke inside the square: a side of 200 with a stroke of 20 gives r = 90,
		// so the ring's outer edge lies on the bounds instead of being cut off.
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = (size - stroke) / 2;
		bounds.set(cx - r, cy - r, cx + r, cy + r);
		canvas.drawCircle(cx, cy, r, ringPaint);
		// Starting at -90 degrees puts zero at twelve o'clock; 25 percent sweeps 90 degrees
		// clockwise.
		canvas.drawArc(bounds, -90, 360 * progress / 100, false, arcPaint);
		// Moving the baseline by half of ascent plus descent centres the digits on cy; the cast
		// truncates, so 39.9 shows as 39%.
		canvas.drawText((int) progress + "%", cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
	}
}
