/*
 * A ListView with pull-to-refresh and load-more. setOnPullDownListener adds a header hidden by
 * negative top padding and a "more" footer. onTouchEvent turns a downward drag at the top of the
 * list into header padding and moves through the DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH and
 * REFRESHING states. Releasing past the header height calls onRefresh. fetchMore calls onMore on a
 * footer click or when a scroll ends near the bottom. The listener ends each operation with
 * RefreshComplete or notifyDidMore, which reset the state on the main thread.
 */
package belviRel.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import belviRel.hnsxymoa.R;

/**
 * 下拉刷新、到底加载更多的列表。
 * 设置监听器后，列表带一个表头（下拉提示，所以点击位置要减1）和一个表尾（“更多”）：
 * 在列表顶部下拉超过表头高度再松开 → onRefresh；滚动到底（打开自动加载时）或点击表尾 → onMore。
 * 不设监听器时就是普通ListView，没有表头，位置不偏移。
 * RefreshComplete、notifyDidMore 可在后台线程调用，会转到界面线程执行。
 */
public class PullDownView extends ListView implements AbsListView.OnScrollListener {
	public interface OnPullDownListener {
		void onRefresh();

		void onMore();
	}

	private static final int DONE = 0;// 表头收起
	private static final int PULL_TO_REFRESH = 1;// 下拉中，未到刷新高度
	private static final int RELEASE_TO_REFRESH = 2;// 已到刷新高度，松开即刷新
	private static final int REFRESHING = 3;// 正在刷新
	/**
	 * With RATIO 2, a 200 px finger move reveals 100 px of header.
	 */
	private static final int RATIO = 2;// 手指移动距离与表头露出高度之比

	private OnPullDownListener mListener;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private View mHeader;
	private ImageView mArrow;
	private ProgressBar mHeadProgress;
	private TextView mTips;
	private TextView mLastUpdated;
	private TextView mFooterText;
	private ProgressBar mFooterLoading;
	private int mHeadHeight;
	private int mState = DONE;
	/**
	 * -1 means no drag start point has been recorded.
	 */
	private float mStartY = -1;
	private boolean mAutoFetchMore = false;
	private int mAutoFetchIndex = 1;
	/**
	 * Blocks repeated onMore calls until notifyDidMore clears it.
	 */
	private boolean mLoadingMore = false;

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		mListener = listener;
		// A later call only swaps the listener, so header and footer are never added twice.
		if (mHeader != null) {
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(getContext());
		mHeader = inflater.inflate(R.layout.pull_down_head, this, false);
		mArrow = (ImageView) mHeader.findViewById(R.id.head_arrowImageView);
		mHeadProgress = (ProgressBar) mHeader.findViewById(R.id.head_progressBar);
		mTips = (TextView) mHeader.findViewById(R.id.head_tipsTextView);
		mLastUpdated = (TextView) mHeader.findViewById(R.id.head_lastUpdatedTextView);
		// A measure spec of 0 is UNSPECIFIED, which gives the header's natural height before any
		// layout pass.
		mHeader.measure(0, 0);
		mHeadHeight = mHeader.getMeasuredHeight();
		// A top padding of minus the full height hides the header completely.
		mHeader.setPadding(0, -mHeadHeight, 0, 0);
		addHeaderView(mHeader, null, false);

		View footer = inflater.inflate(R.layout.pulldown_footer, this, false);
		mFooterText = (TextView) footer.findViewById(R.id.pulldown_footer_text);
		mFooterLoading = (ProgressBar) footer.findViewById(R.id.pulldown_footer_loading);
		footer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				fetchMore();
			}
		});
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	public ListView getListView() {
		return this;
	}

	/** 加载更多结束，表尾恢复为“更多” */
	public void notifyDidMore() {
		mHandler.post(new Runnable() {
			public void run() {
				mLoadingMore = false;
				mFooterText.setText("更多");
				mFooterLoading.setVisibility(View.GONE);
			}
		});
	}

	/** 刷新结束，收起表头并记下更新时间 */
	public void RefreshComplete() {
		mHandler.post(new Runnable() {
			public void run() {
				String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
				mLastUpdated.setText(getContext().getString(R.string.updated_at, time));
				setState(DONE);
			}
		});
	}

	/** enable：滚动到底时是否自动加载更多；index：离底部还剩几行时开始加载 */
	public void enableAutoFetchMore(boolean enable, int index) {
		mAutoFetchMore = enable;
		mAutoFetchIndex = index;
	}

	private void fetchMore() {
		// No load-more while a refresh runs or another load is still pending.
		if (mLoadingMore || mState == REFRESHING) {
			return;
		}
		mLoadingMore = true;
		mFooterText.setText("加载中...");
		mFooterLoading.setVisibility(View.VISIBLE);
		mListener.onMore();
	}

	private void setState(int state) {
		mState = state;
		mArrow.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		mArrow.setRotation(state == RELEASE_TO_REFRESH ? 180 : 0);
		mHeadProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		if (state == RELEASE_TO_REFRESH) {
			mTips.setText(R.string.release_to_refresh);
		} else if (state == REFRESHING) {
			mTips.setText(R.string.refreshing);
			// Zero padding keeps the whole header visible while the refresh runs.
			mHeader.setPadding(0, 0, 0, 0);
		} else {
			mTips.setText(R.string.pull_to_refresh);
		}
		if (state == DONE) {
			mHeader.setPadding(0, -mHeadHeight, 0, 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mListener != null && mState != REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A drag is tracked only if it starts while the first row (the header) is visible.
				mStartY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag that began further down gets its start point once the list reaches the
				// top.
				if (mStartY < 0 && getFirstVisiblePosition() == 0) {
					mStartY = ev.getY();
				}
				// Example: start at y=300 and finger at y=500 give 100; with an 80 px header that
				// is RELEASE_TO_REFRESH and the top padding becomes 20.
				int pull = mStartY < 0 ? 0 : (int) (ev.getY() - mStartY) / RATIO;
				if (pull > 0) {
					setState(pull >= mHeadHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
					mHeader.setPadding(0, pull - mHeadHeight, 0, 0);
				} else if (mState != DONE) {
					setState(DONE);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mState == RELEASE_TO_REFRESH) {
					setState(REFRESHING);
					mListener.onRefresh();
				} else if (mState == PULL_TO_REFRESH) {
					setState(DONE);
				}
				mStartY = -1;
				break;
			}
		}
		// Always passed on to ListView, so normal scrolling keeps working during a pull.
		return super.onTouchEvent(ev);
	}

	/**
	 * Loads more only when scrolling stops, the first row is off screen (the list is longer than
	 * one screen), and the last visible row is close enough to the end. getCount includes the
	 * header and footer, e.g. 20 rows give 22 and with index 1 loading starts once position 20 is
	 * visible.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 手指滑动使列表滚到底部（列表超过一屏）时自动加载更多
		if (scrollState == SCROLL_STATE_IDLE && mAutoFetchMore && getFirstVisiblePosition() > 0
				&& getLastVisiblePosition() >= getCount() - 1 - mAutoFetchIndex) {
			fetchMore();
		}
	}

	/**
	 * Required by OnScrollListener; nothing is needed while a scroll is in progress.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
