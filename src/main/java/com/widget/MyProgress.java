/*
 * Horizontal ProgressBar that also draws a text label centred over the bar. setPercentage sets
 * both the label and the progress from one value from 0 to 100.
 */
package com.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal progress bar with its percentage written in the middle.
 */
public class MyProgress extends ProgressBar {
	private String text = "";
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyProgress(Context context, AttributeSet attrs) {
		// Passing the platform's horizontal style attribute makes this a bar rather than a
		// spinner, even when the layout gives no style.
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		paint.setColor(Color.BLACK);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	/**
	 * @param bfb percentage from 0 to 100
	 */
	public void setPercentage(float bfb) {
		// One decimal place plus a percent sign, formatted in the default locale: 42.25 shows
		// "42.3%".
		text = String.format("%.1f%%", bfb);
		// Scaled to the bar's maximum: with max 1000, 42.25 gives Math.round(422.5) = 423.
		setProgress(Math.round(bfb * getMax() / 100f));
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect rect = new Rect();
		paint.getTextBounds(text, 0, text.length(), rect);
		// The bounds are measured on every draw. Half the view height plus half the text height
		// places the baseline so the text sits about centred.
		canvas.drawText(text, (getWidth() - rect.width()) / 2f, (getHeight() + rect.height()) / 2f, paint);
	}
}
