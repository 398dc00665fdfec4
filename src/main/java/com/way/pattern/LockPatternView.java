/*
 * Turns a finger stroke into an ordered list of cell numbers. Touch events add each cell whose
 * centre the finger passes near, at most once each, and on release the listener gets a copy of the
 * list. onDraw renders the cells, lines joining the selected cells, and a line from the last one
 * to the finger. The display mode only changes the colour, and the next touch-down resets it along
 * with the pattern.
 */
package com.way.pattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3×3 gesture grid. Cell n (0-8) is in row n/3, column n%3; each cell is a third of the
 * view's width and height, and a touch within a third of a cell's size of its centre selects it.
 */
public class LockPatternView extends View {
	public enum DisplayMode {
		Correct, Wrong
	}

	public interface OnPatternListener {
		void onPatternDetected(List<Integer> pattern);
	}

	private OnPatternListener mListener;
	private List<Integer> mPattern = new ArrayList<Integer>();
	private DisplayMode mMode = DisplayMode.Correct;
	/**
	 * Last touch point, which is the free end of the line drawn from the last cell.
	 */
	private float mX, mY;
	/**
	 * True from touch-down until the finger lifts.
	 */
	private boolean mDrawing;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Line width of 6 dp.
		mPaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		mListener = listener;
	}

	public void setDisplayMode(DisplayMode mode) {
		mMode = mode;
		invalidate();
	}

	public void clearPattern() {
		mPattern.clear();
		mMode = DisplayMode.Correct;
		invalidate();
	}

	private float cx(int cell) {
		// In a 300-pixel-wide view, cell 5 (column 2) is centred at x = 2.5 × 100 = 250.
		return (cell % 3 + 0.5f) * getWidth() / 3;
	}

	private float cy(int cell) {
		return (cell / 3 + 0.5f) * getHeight() / 3;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mX = event.getX();
		mY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each gesture starts a new pattern and turns off the red error colour.
			clearPattern();
			mDrawing = true;
		// ACTION_DOWN falls through to here, so the cell under the first touch is picked at once.
		case MotionEvent.ACTION_MOVE:
			// The hit radius is a ninth of the shorter side, a third of a cell: 30 pixels on a
			// 270-pixel square.
			float r = Math.min(getWidth(), getHeight()) / 9f;
			for (int i = 0; i < 9; i++) {
				// Cells already chosen are skipped, so each appears once. A cell lying between two
				// chosen cells is only added if the finger comes near it.
				if (!mPattern.contains(i) && Math.hypot(mX - cx(i), mY - cy(i)) < r) {
					mPattern.add(i);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			mDrawing = false;
			// A stroke that touched no cell is ignored. The listener gets a copy, so it keeps the
			// list after the next gesture clears mPattern.
			if (!mPattern.isEmpty() && mListener != null) {
				mListener.onPatternDetected(new ArrayList<Integer>(mPattern));
			}
			break;
		}
		invalidate();
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Circles have diameter r, a sixth of the shorter side.
		float r = Math.min(getWidth(), getHeight()) / 9f;
		int color = mMode == DisplayMode.Wrong ? Color.RED : Color.rgb(0x33, 0x99, 0xFF);
		for (int i = 0; i < 9; i++) {
			// Selected cells are filled in the mode's colour; the others are outlined in grey.
			mPaint.setStyle(mPattern.contains(i) ? Paint.Style.FILL : Paint.Style.STROKE);
			mPaint.setColor(mPattern.contains(i) ? color : Color.GRAY);
			canvas.drawCircle(cx(i), cy(i), r / 2, mPaint);
		}
		mPaint.setColor(color);
		// Lines join the selected cells in the order they were chosen.
		for (int i = 1; i < mPattern.size(); i++) {
			canvas.drawLine(cx(mPattern.get(i - 1)), cy(mPattern.get(i - 1)), cx(mPattern.get(i)), cy(mPattern.get(i)), mPaint);
		}
		if (mDrawing && !mPattern.isEmpty()) {
			int last = mPattern.get(mPattern.size() - 1);
			canvas.drawLine(cx(last), cy(last), mX, mY, mPaint);
		}
	}
}
