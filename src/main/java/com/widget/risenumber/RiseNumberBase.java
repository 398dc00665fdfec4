/*
 * Fluent contract for a number-animating text view: configure duration, end callback and target,
 * then start.
 */
package com.widget.risenumber;

public interface RiseNumberBase {
	public RiseNumberTextView setDuration(long duration);

	public void setOnEnd(RiseNumberTextView.EndListener callback);

	public RiseNumberTextView withNumber(int number);

	public RiseNumberTextView withNumber(float number);

	public void start();
}
