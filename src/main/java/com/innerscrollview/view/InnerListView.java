/*
 * Makes a list scroll properly inside an outer ScrollView. Once setParentScrollView has linked the
 * outer view, a touch that starts on the list keeps the parent from intercepting until the finger
 * lifts, and setMaxHeight bounds how tall the list measures.
 */
package com.innerscrollview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.ScrollView;

/**
 * A ListView inside a ScrollView: while a finger is on it the parent does not take the touches, and
 * its height is capped at maxHeight pixels.
 */
public class InnerListView extends ListView {
	private ScrollView parentScrollView;
	private int maxHeight;

	public InnerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParentScrollView(ScrollView parentScrollView) {
		this.parentScrollView = parentScrollView;
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
		requestLayout();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// With no parent set, touches behave as in an ordinary ListView.
		if (parentScrollView != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Asking on ACTION_DOWN, before the parent has seen any move, keeps the whole
				// gesture on the list. The request is withdrawn on UP or CANCEL, so later gestures
				// elsewhere scroll the parent.
				parentScrollView.requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				parentScrollView.requestDisallowInterceptTouchEvent(false);
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Zero or less leaves the caller's spec as it is. AT_MOST lets a short list stay shorter
		// and stops a long one at the cap: maxHeight 600 gives a height between 0 and 600.
		if (maxHeight > 0) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
