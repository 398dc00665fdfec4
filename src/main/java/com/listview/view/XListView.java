/*
 * Adds a pull-down header and a load-more footer to a ListView. onTouchEvent tracks the finger's
 * raw Y from event to event: moves at the top resize the header, upward moves at the bottom add to
 * mPullUp, and the release decides whether a refresh or a load starts. While mPullRefreshing or
 * mPullLoading is set, no second one starts. The owner must call stopRefresh or stopLoadMore when
 * its work ends, and that call resets the header or footer.
 */
package com.listview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalbetro.R;

/**
 * Pull-to-refresh list: pulling the header down past its height and letting go calls onRefresh;
 * pulling up at the end of the list, or tapping the footer, calls onLoadMore. The header is always
 * row 0, so the adapter's rows start at position 1.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	private IXListViewListener mListener;
	/**
	 * -1 means no gesture is being tracked. It is reset on UP or CANCEL and taken from the first
	 * event seen, because a gesture may reach this view without its ACTION_DOWN.
	 */
	private float mLastY = -1;

	private View mHeader;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private ProgressBar mHeaderProgress;
	/**
	 * Pulling the header further than this arms a refresh, and pulling up further than the same
	 * distance arms load-more.
	 */
	private int mHeaderContentHeight;
	/**
	 * Current visible height of the header in pixels; 0 hides it.
	 */
	private int mHeaderHeight = 0;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private View mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	/**
	 * Raw pixels the finger has moved upward at the end of the list during the current gesture.
	 */
	private float mPullUp = 0;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeader = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderHint = (TextView) mHeader.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeader.findViewById(R.id.xlistview_header_time);
		mHeaderProgress = (ProgressBar) mHeader.findViewById(R.id.xlistview_header_progressbar);
		// The header content's layout must give it an exact pixel height, because this reads the
		// layout parameter rather than a measured size.
		mHeaderContentHeight = mHeader.findViewById(R.id.xlistview_header_content).getLayoutParams().height;
		// Added as not selectable and with no data, so it takes position 0 but cannot be clicked.
		addHeaderView(mHeader, null, false);
		setHeaderHeight(0);

		// Header and footer are added once, here; setAdapter may be called many times.
		View footer = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		// Load-more starts disabled; the footer row stays in the list, but its content is GONE.
		setPullLoadEnable(false);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			// Disabling collapses a header that may be partly pulled.
			setHeaderHeight(0);
		}
	}

	/**
	 * false hides the footer and turns load-more off.
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		if (enable) {
			setFooterLoading(false);
		}
	}

	public void stopRefresh() {
		// The guard makes a call with no refresh running do nothing, so the owner can call it
		// after every request.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderProgress.setVisibility(View.INVISIBLE);
			mHeaderHint.setText("下拉刷新");
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterLoading(false);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText("上次更新：" + time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Pulling the header needs the list at its top and either a downward move or a header
			// that is already open. Once it is open, upward moves shrink it again, clamped at 0.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (mHeaderHeight > 0 || deltaY > 0)) {
				// The header follows the finger at about half speed.
				setHeaderHeight(Math.max(0, mHeaderHeight + (int) (deltaY / 1.8f)));
				mHeaderHint.setText(mHeaderHeight > mHeaderContentHeight ? "松开刷新数据" : "下拉刷新");
				// Keeps the list pinned to the header while the header grows.
				setSelection(0);
			} else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
					&& deltaY < 0) {
				// deltaY is negative here, so subtracting adds the upward distance: three moves of
				// -20 give mPullUp 60.
				mPullUp -= deltaY;
				mFooterHint.setText(mPullUp > mHeaderContentHeight ? "松开载入更多" : "查看更多");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// A release with the header open either locks it at its content height and calls
			// onRefresh, or collapses it. With no listener set, it always collapses.
			if (mHeaderHeight > 0 && !mPullRefreshing) {
				if (mHeaderHeight > mHeaderContentHeight && mListener != null) {
					mPullRefreshing = true;
					mHeaderHint.setText("正在加载...");
					mHeaderProgress.setVisibility(View.VISIBLE);
					setHeaderHeight(mHeaderContentHeight);
					mListener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			// mPullUp only grows while load-more is enabled and idle, and startLoadMore checks
			// both again.
			if (mPullUp > mHeaderContentHeight) {
				startLoadMore();
			} else if (mPullUp > 0 && !mPullLoading) {
				mFooterHint.setText("查看更多");
			}
			// Reset so that each gesture measures its own pull-up.
			mPullUp = 0;
			break;
		}
		// The base ListView still handles scrolling and clicks for every event.
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		// The footer click also arrives here, so the same guard stops a second load while one is
		// running.
		if (mEnablePullLoad && !mPullLoading && mListener != null) {
			mPullLoading = true;
			setFooterLoading(true);
			mListener.onLoadMore();
		}
	}

	private void setFooterLoading(boolean loading) {
		// Progress and hint swap visibility. INVISIBLE keeps their space, so the footer height
		// does not jump.
		mFooterProgress.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
		mFooterHint.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
		mFooterHint.setText("查看更多");
	}

	private void setHeaderHeight(int height) {
		mHeaderHeight = height;
		ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
		// Inflated without a parent, the header has no layout params on the first call, so
		// list-row params are created for it.
		if (lp == null) {
			lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
		} else {
			lp.height = height;
		}
		mHeader.setLayoutParams(lp);
	}
}
