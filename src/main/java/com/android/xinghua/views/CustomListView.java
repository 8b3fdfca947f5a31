/*
 * Turns a ListView into a pull-to-refresh list with a load-more footer. Touch events in
 * onTouchEvent move the header's top padding and step mState through DONE, PULL_TO_REFRESH,
 * RELEASE_TO_REFRESH and REFRESHING. Letting go past the threshold calls OnRefreshListener, and
 * the list stays in REFRESHING until its owner calls onRefreshComplete. A footer tap or an idle
 * scroll that ends on the footer calls loadMore, which is locked by mLoading until
 * onLoadMoreComplete. While a refresh runs, both touch tracking and load-more are refused.
 */
package com.android.xinghua.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.lantavel.classmate.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A list with a pull-to-refresh header and a load-more footer. Pulling the first row down past
 * the header's height and letting go calls OnRefreshListener; scrolling to the end or tapping the
 * footer calls OnLoadMoreListener while load-more is on.
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * The values mState takes. DONE hides the header by giving it a negative top padding equal to
	 * its height, and REFRESHING shows it at full height.
	 */
	private static final int DONE = 0, PULL_TO_REFRESH = 1, RELEASE_TO_REFRESH = 2, REFRESHING = 3;
	/** The header moves a third of the finger's way. */
	private static final int RATIO = 3;

	private View mHeadView, mFootView;
	private TextView mTipsTextView, mLastUpdatedTextView, mLoadMoreView;
	private ProgressBar mHeadProgressBar, mFootProgressBar;
	/**
	 * Measured once in init and used two ways: as the negative padding that hides the header, and
	 * as the pull distance that arms a refresh.
	 */
	private int mHeadHeight;
	private int mState = DONE;
	/**
	 * The finger's y where the current drag began with the first row on screen, or -1 while no
	 * drag is tracked.
	 */
	private int mStartY = -1;
	/**
	 * mLoading is set by loadMore and cleared only by onLoadMoreComplete, so repeated scrolls or
	 * taps during one load start nothing.
	 */
	private boolean mCanRefresh = true, mCanLoadMore = true, mLoading, mShowAllHeight;
	private OnRefreshListener mRefreshListener;
	private OnLoadMoreListener mLoadMoreListener;

	public CustomListView(Context context) {
		super(context);
		init(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeadView = inflater.inflate(R.layout.head, this, false);
		mTipsTextView = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
		mLastUpdatedTextView = (TextView) mHeadView.findViewById(R.id.head_lastUpdatedTextView);
		mHeadProgressBar = (ProgressBar) mHeadView.findViewById(R.id.head_progressBar);
		// The header is measured before it is attached, so that getMeasuredHeight has a value;
		// UNSPECIFIED lets it take its natural height.
		mHeadView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeadHeight = mHeadView.getMeasuredHeight();
		// The header is not selectable and sits at adapter position 0. changeHeaderState(DONE)
		// then pads it out of sight.
		addHeaderView(mHeadView, null, false);
		changeHeaderState(DONE);

		mFootView = inflater.inflate(R.layout.listfooter_more, this, false);
		mLoadMoreView = (TextView) mFootView.findViewById(R.id.load_more);
		mFootProgressBar = (ProgressBar) mFootView.findViewById(R.id.pull_to_refresh_progress);
		mFootView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				loadMore();
			}
		});
		// Added last, so the footer is the adapter's final position, which is the row
		// onScrollStateChanged checks with getCount() - 1.
		addFooterView(mFootView, null, false);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setOnLoadListener(OnLoadMoreListener listener) {
		mLoadMoreListener = listener;
	}

	public void setCanRefresh(boolean canRefresh) {
		mCanRefresh = canRefresh;
	}

	/** Shows the footer and lets it load more, or hides it when everything is shown. */
	public void setCanLoadMore(boolean canLoadMore) {
		mCanLoadMore = canLoadMore;
		mFootView.setVisibility(canLoadMore ? View.VISIBLE : View.GONE);
		mLoadMoreView.setVisibility(canLoadMore ? View.VISIBLE : View.GONE);
	}

	/** Draws every row at full height, for a list inside a scrolling page. */
	public void serIsShowAllHeight(boolean showAllHeight) {
		mShowAllHeight = showAllHeight;
	}

	/**
	 * The owner must call this when a refresh finishes. Until then the state stays REFRESHING,
	 * which blocks both pulling and loadMore. It also stamps the last-updated line with the
	 * current time as yyyy-MM-dd HH:mm.
	 */
	public void onRefreshComplete() {
		mLastUpdatedTextView.setText(getContext().getString(R.string.p2refresh_refresh_lasttime)
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		changeHeaderState(DONE);
	}

	/**
	 * Clears the lock that loadMore set and puts the footer back to its tap-to-load text.
	 */
	public void onLoadMoreComplete() {
		mLoading = false;
		mFootProgressBar.setVisibility(View.GONE);
		mLoadMoreView.setText(R.string.p2refresh_end_click_load_more);
	}

	private void loadMore() {
		// Runs only when load-more is on, no load is running, no refresh is running and a listener
		// is set. Otherwise a tap or scroll does nothing.
		if (mCanLoadMore && !mLoading && mState != REFRESHING && mLoadMoreListener != null) {
			mLoading = true;
			mFootProgressBar.setVisibility(View.VISIBLE);
			mLoadMoreView.setText(R.string.p2refresh_doing_end_refresh);
			mLoadMoreListener.onLoadMore();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mShowAllHeight) {
			// MeasureSpec keeps its mode in the top two bits, so the size is shifted right by two
			// to fit. An AT_MOST spec this large lets ListView measure every row instead of one
			// screenful.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Pull tracking runs only when refresh is on, no refresh is running and a listener is set.
		// Every event still goes to super, so normal scrolling continues.
		if (mCanRefresh && mState != REFRESHING && mRefreshListener != null) {
			int y = (int) event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A drag counts only if it starts with the first row (the header) at the top;
				// otherwise tracking stays off.
				mStartY = getFirstVisiblePosition() == 0 ? y : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag that began lower down starts tracking once the list has scrolled back to
				// the top.
				if (mStartY < 0 && getFirstVisiblePosition() == 0) {
					mStartY = y;
				}
				// Moving back above the start point leaves the padding and state as they were last
				// set.
				if (mStartY >= 0 && y > mStartY) {
					// For example, with mHeadHeight 60 a 240px drag gives an offset of 80, so the
					// padding is 20 and the state is RELEASE_TO_REFRESH. A 90px drag gives an
					// offset of 30, a padding of -30 and PULL_TO_REFRESH.
					int offset = (y - mStartY) / RATIO;
					mHeadView.setPadding(0, offset - mHeadHeight, 0, 0);
					changeHeaderState(offset >= mHeadHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mStartY = -1;
				// Letting go past the threshold pins the header open and calls the listener.
				// Letting go short of it hides the header again. In DONE, a tap without a pull
				// changes nothing.
				if (mState == RELEASE_TO_REFRESH) {
					changeHeaderState(REFRESHING);
					mRefreshListener.onRefresh();
				} else if (mState == PULL_TO_REFRESH) {
					changeHeaderState(DONE);
				}
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Only REFRESHING and DONE set the padding. In the two pull states the padding is the one
	 * onTouchEvent set for the finger.
	 */
	private void changeHeaderState(int state) {
		mState = state;
		mHeadProgressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		switch (state) {
		case PULL_TO_REFRESH:
			mTipsTextView.setText(R.string.p2refresh_pull_to_refresh);
			break;
		case RELEASE_TO_REFRESH:
			mTipsTextView.setText(R.string.p2refresh_release_refresh);
			break;
		case REFRESHING:
			mHeadView.setPadding(0, 0, 0, 0);
			mTipsTextView.setText(R.string.p2refresh_doing_head_refresh);
			break;
		default:
			mHeadView.setPadding(0, -mHeadHeight, 0, 0);
			mTipsTextView.setText(R.string.p2refresh_pull_to_refresh);
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires when scrolling stops with the footer visible and the header scrolled off. A list
		// short enough to show the header and footer together does not load on its own; a footer
		// tap still does.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1
				&& getFirstVisiblePosition() > 0) {
			loadMore();
		}
	}

	/**
	 * Left empty; the interface requires it, and only scroll-state changes are used.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}
}
