// Stand-in for the HoloCircularProgressBar library view: a grey ring with the progress drawn as an arc over it.
package com.pascalwelsch.holocircularprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class HoloCircularProgressBar extends View {
	private float mProgress;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mRect = new RectF();

	public HoloCircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stroke width and colours are fixed here; the library view reads them from its XML
		// attributes.
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
	}

	// Used by ObjectAnimator for the "progress" property.
	public float getProgress() {
		return mProgress;
	}

	/** @param progress 0..1 of the full circle */
	public void setProgress(float progress) {
		mProgress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = mPaint.getStrokeWidth() / 2;
		float size = Math.min(getWidth(), getHeight());
		mRect.set(half, half, size - half, size - half);
		mPaint.setColor(Color.LTGRAY);
		canvas.drawArc(mRect, 0, 360, false, mPaint);
		mPaint.setColor(Color.rgb(0xFF, 0x98, 0x00));
		canvas.drawArc(mRect, -90, 360 * mProgress, false, mPaint);
	}
}
