package belviRel.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * SKELETON (issue 5 completes it).
 */
public class PullDownView extends ListView {
	public interface OnPullDownListener {
		void onRefresh();

		void onMore();
	}

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
	}

	public ListView getListView() {
		return this;
	}

	public void notifyDidMore() {
	}

	public void RefreshComplete() {
	}

	public void enableAutoFetchMore(boolean enable, int index) {
	}
}
