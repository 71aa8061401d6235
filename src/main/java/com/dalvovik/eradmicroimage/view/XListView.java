/*
 * A list that adds a collapsible header and a footer. A downward drag at the top grows the header
 * by a damped amount, and releasing past the threshold starts a refresh. An upward drag at the
 * last row, or a tap on the footer, starts loading more. Each action calls the listener once and
 * sets a busy flag that blocks repeats. The caller must end each one with stopRefresh or
 * stopLoadMore.
 */
package com.dalvovik.eradmicroimage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvovik.eradmicroimage.R;

/**
 * A ListView with a pull-to-refresh header (always row 0) and a load-more footer.
 */
public class XListView extends ListView {

	/** Pull this far (px) past the top, then let go, to refresh. */
	private static final int PULL_REFRESH_DELTA = 60;
	/**
	 * The finger distance is divided by this, so the header passes the 60 px threshold after about
	 * 108 px of dragging.
	 */
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * -1 means no previous Y is known, and the next event seeds it.
	 */
	private float mLastY = -1;
	private IXListViewListener mListViewListener;
	private LinearLayout mHeaderContent;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private View mFooterView;
	private View mFooterContent;
	private ProgressBar mFooterProgress;
	private TextView mFooterHint;
	private boolean mPullRefreshing = false;
	/**
	 * Load-more stays off until setPullLoadEnable(true) is called.
	 */
	private boolean mPullLoadEnable = false;
	private boolean mPullLoading = false;
	/**
	 * This flag ensures the footer is added only once, however many times the adapter is set.
	 */
	private boolean mFooterAdded = false;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = (LinearLayout) header.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = (ImageView) header.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		// The header starts collapsed and appears only while it is being pulled.
		setHeaderHeight(0);
		addHeaderView(header);
		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes last, once, so it stays below every row.
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		// Hiding the content collapses the footer, and startLoadMore also refuses to run while
		// loading is disabled.
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		mFooterProgress.setVisibility(View.GONE);
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
		}
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderArrow.setVisibility(View.VISIBLE);
		mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		// The header collapses and resets even if no refresh was running.
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
		}
		mFooterProgress.setVisibility(View.GONE);
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		if (lp == null) {
			// A fallback for when the header content has no params yet.
			lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		}
		// Negative heights from an upward drag are clamped to 0.
		lp.height = Math.max(0, height);
		mHeaderContent.setLayoutParams(lp);
	}

	private int getHeaderHeight() {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		return lp == null ? 0 : lp.height;
	}

	private void startRefresh() {
		mPullRefreshing = true;
		mHeaderArrow.setVisibility(View.GONE);
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// This guard makes repeated pulls or taps do nothing until stopLoadMore clears the busy
		// flag.
		if (!mPullLoadEnable || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterHint.setText(R.string.xlistview_header_hint_loading);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// This seeds mLastY when a DOWN event was never received, for example when it went to a
		// child.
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
			// Only the top row can stretch the header, and only when no refresh is running and the
			// header is already open or the finger moved down.
			if (getFirstVisiblePosition() == 0 && !mPullRefreshing && (getHeaderHeight() > 0 || deltaY > 0)) {
				// For example, a 36 px drag down adds 20 px, because 36 / 1.8 = 20. The cast
				// truncates toward zero.
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
				mHeaderHint.setText(getHeaderHeight() > PULL_REFRESH_DELTA
						? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
			} else if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				// pulled up at the footer: the next page
				startLoadMore();
			}
			break;
		// Every other action, including up and cancel, ends the gesture and clears mLastY.
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0 && !mPullRefreshing) {
				// The release decides: above 60 px it refreshes with the header left open,
				// otherwise the header collapses.
				if (getHeaderHeight() > PULL_REFRESH_DELTA) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		// The event is still passed to ListView so normal scrolling and clicks work.
		return super.onTouchEvent(ev);
	}

	/**
	 * Refresh and load-more callbacks.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
