/*
 * Base activity group for paged screens. A subclass adds TabPage entries and then calls
 * initTabPage after setting a layout with R.id.viewPager. initTabPage starts every page's activity
 * at once and stacks their windows in viewPager. Only the current page's view is visible. A
 * horizontal fling calls setPage, which shows the page and then calls the onPageSelected hook for
 * subclasses.
 */
package belviRel.hnsxymoa;

import android.app.Activity;
import android.app.ActivityGroup;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * 多页框架：每一页是一个子Activity（LocalActivityManager启动），显示在R.id.viewPager中，
 * 点击页卡头标或左右滑动切换页面。
 */
public class TabPageActivity extends ActivityGroup {
	/**
	 * Order matters: pages.get(i) and viewPager's i-th child belong to the same page.
	 */
	private ArrayList<TabPage> pages = new ArrayList<TabPage>();
	private FrameLayout viewPager;
	private int currentPage = 0;

	// 左右滑动翻页
	private GestureDetector gestureDetector = new GestureDetector(
			new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2,
						float velocityX, float velocityY) {
					// e1 can be null; flings that are more vertical than horizontal are ignored so
					// lists inside pages still scroll.
					if (e1 == null || Math.abs(velocityX) < Math.abs(velocityY)) {
						return false;
					}
					// A leftward swipe of more than 100 px goes to the next page, e.g. from x=400
					// to x=250 gives 150. Movement never goes past the first or last page.
					if (e1.getX() - e2.getX() > 100 && currentPage < pages.size() - 1) {
						setPage(currentPage + 1);
					} else if (e2.getX() - e1.getX() > 100 && currentPage > 0) {
						setPage(currentPage - 1);
					}
					// Returns true even at an edge page; dispatchTouchEvent ignores the result
					// either way.
					return true;
				}
			});

	public void addTabPage(TabPage page) {
		pages.add(page);
	}

	/** 在所有addTabPage之后调用：启动每一页的Activity，显示第一页 */
	public void initTabPage() {
		viewPager = (FrameLayout) findViewById(R.id.viewPager);
		for (TabPage page : pages) {
			Window window = getLocalActivityManager().startActivity(page.getId(), page.getIntent());
			viewPager.addView(window.getDecorView(), new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		showPage(0);
	}

	/** 切换到第index页；页面真的改变时才调用onPageSelected */
	public void setPage(int index) {
		// Choosing the current page does nothing and fires no callback, so setPage(0) right after
		// initTabPage is a no-op.
		if (index == currentPage) {
			return;
		}
		currentPage = index;
		showPage(index);
		onPageSelected(index);
	}

	private void showPage(int index) {
		// 把该页的Activity置为当前（恢复它，暂停其他页）
		getLocalActivityManager().startActivity(pages.get(index).getId(), pages.get(index).getIntent());
		for (int i = 0; i < viewPager.getChildCount(); i++) {
			viewPager.getChildAt(i).setVisibility(i == index ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Hook for subclasses; it is called only after the new page is visible.
	 */
	protected void onPageSelected(int index) {
	}

	public Activity getTabActivity(int index) {
		return getLocalActivityManager().getActivity(pages.get(index).getId());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch goes to the detector before child views get it, so flings over child lists
		// are still seen; the event is then dispatched as usual.
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
}
