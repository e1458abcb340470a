package belviRel.hnsxymoa;

import android.app.Activity;
import android.app.ActivityGroup;

/**
 * SKELETON: hosts child Activities as pages (issue 6 completes it).
 */
public class TabPageActivity extends ActivityGroup {
	public void addTabPage(TabPage page) {
	}

	public void initTabPage() {
	}

	public void setPage(int index) {
	}

	protected void onPageSelected(int index) {
	}

	public Activity getTabActivity(int index) {
		return null;
	}
}
