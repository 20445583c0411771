/*
 * ListView whose header grows as the user drags down at the top, and whose footer loads more when
 * clicked. onTouchEvent tracks the raw Y of each move and grows the header content by half the
 * drag. On release it either pins the header at the row's full height and calls onRefresh, or
 * collapses it. mPullRefreshing and mPullLoading block repeats until the caller ends each round
 * with stopRefresh or stopLoadMore. A listener must be set before a refresh or a load can start.
 */
package com.cn.cymetra.nursdapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.cymetra.nursdapp.R;

/**
 * ListView with a pull-to-refresh header (row 0) and a footer that loads more when clicked.
 */
public class XListView extends ListView {

	private IXListViewListener mListViewListener;

	private LinearLayout mHeaderContent;
	// The header row of full height inside mHeaderContent
	private View mHeaderRow;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private View mHeaderProgress;

	private View mFooterView;
	private View mFooterContent;
	private TextView mFooterHint;
	private View mFooterProgress;

	private boolean mEnablePullRefresh;
	private boolean mPullRefreshing;
	private boolean mPullLoading;
	/**
	 * -1 means no gesture is being tracked; the default branch resets it after each release.
	 */
	private float mLastY = -1;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View headerView = View.inflate(context, R.layout.xlistview_header, null);
		mHeaderContent = (LinearLayout) headerView.findViewById(R.id.xlistview_header_content);
		mHeaderRow = mHeaderContent.getChildAt(0);
		mHeaderHint = (TextView) headerView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) headerView.findViewById(R.id.xlistview_header_time);
		mHeaderProgress = headerView.findViewById(R.id.xlistview_header_progressbar);
		// Added as not selectable and with no data, so it sits at position 0 but never acts as a
		// clickable item.
		addHeaderView(headerView, null, false);

		mFooterView = View.inflate(context, R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		// Footer content stays hidden until setPullLoadEnable(true).
		mFooterContent.setVisibility(View.GONE);
		addFooterView(mFooterView, null, false);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		if (enable) {
			mFooterContent.setVisibility(View.VISIBLE);
			// Loading more starts only from a footer click, never from scrolling to the end.
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		} else {
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
		}
	}

	public void stopRefresh() {
		mPullRefreshing = false;
		mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		mHeaderProgress.setVisibility(View.INVISIBLE);
		// Collapses the header to zero height, ready for the next pull.
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mPullLoading = false;
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		mFooterProgress.setVisibility(View.GONE);
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	private void startLoadMore() {
		// Ignores further clicks while a load is under way.
		if (mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterHint.setText(R.string.xlistview_header_hint_loading);
		mFooterProgress.setVisibility(View.VISIBLE);
		mListViewListener.onLoadMore();
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		// Clamps negatives: dragging back up past closed gives a height of 0.
		lp.height = Math.max(height, 0);
		mHeaderContent.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Seeds mLastY when nothing is tracked, so the first move yields a delta of 0 rather than
		// a jump.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		int height = mHeaderContent.getLayoutParams().height;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Dragging down at the top of the list opens the header
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (height > 0 || deltaY > 0)) {
				// Half the finger movement: a 100 px drag adds 50 px of header.
				height += (int) (deltaY / 2);
				setHeaderHeight(height);
				// The hint switches to ready once the open height passes the header row's own
				// height.
				mHeaderHint.setText(height > mHeaderRow.getHeight()
						? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
			}
			break;
		default:
			mLastY = -1;
			// Covers UP, CANCEL and any other action; an ongoing refresh keeps its header as it
			// is.
			if (!mPullRefreshing && height > 0) {
				if (mEnablePullRefresh && height > mHeaderRow.getHeight()) {
					// Released far enough: refresh with the header shown
					mPullRefreshing = true;
					mHeaderHint.setText(R.string.xlistview_header_hint_loading);
					mHeaderProgress.setVisibility(View.VISIBLE);
					// Snaps to exactly the row height so the loading hint and progress show in
					// full.
					setHeaderHeight(mHeaderRow.getHeight());
					mListViewListener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		// The super call still runs, so the list scrolls as usual during the drag.
		return super.onTouchEvent(ev);
	}
}
