/*
 * Animates a TextView's text from 0 up to a stored target number over a set duration. The
 * withNumber overloads store the target and whether it is shown as a whole number, and setDuration
 * stores the length; both return this so they can be chained before start. start builds a new
 * ValueAnimator on each call, and every frame and the end pass through show, so the format follows
 * the last withNumber call. setOnEnd's callback runs once, after the final value is written.
 */
package com.widget.risenumber;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that counts up from 0 to the given number over the given duration.
 */
public class RiseNumberTextView extends TextView implements RiseNumberBase {

	public interface EndListener {
		public void onEndFinish();
	}

	private float number;
	private boolean isInt;
	private long duration = 1000;
	private EndListener endListener;

	public RiseNumberTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public RiseNumberTextView setDuration(long duration) {
		this.duration = duration;
		return this;
	}

	@Override
	public void setOnEnd(EndListener callback) {
		endListener = callback;
	}

	@Override
	public RiseNumberTextView withNumber(int number) {
		this.number = number;
		// Remembers that the int overload was used, so show truncates every frame instead of
		// printing decimals.
		isInt = true;
		return this;
	}

	@Override
	public RiseNumberTextView withNumber(float number) {
		this.number = number;
		isInt = false;
		return this;
	}

	@Override
	public void start() {
		ValueAnimator animator = ValueAnimator.ofFloat(0, number);
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				show((Float) animation.getAnimatedValue());
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Writes the exact target at the end, so the last text is the target even when the
				// animation stops early (a cancel also reaches onAnimationEnd).
				show(number);
				if (endListener != null) {
					endListener.onEndFinish();
				}
			}
		});
		animator.start();
	}

	private void show(float value) {
		// Whole numbers truncate toward zero, e.g. a frame value of 12.9 shows 12; other numbers
		// get two decimals in the default locale, e.g. 3.14159 shows 3.14.
		setText(isInt ? String.valueOf((int) value) : String.format("%.2f", value));
	}
}
