/*
 * Pairs the id under which a page's activity is registered with the LocalActivityManager and the
 * Intent that starts it; TabPageActivity reads both.
 */
package belviRel.hnsxymoa;

import android.content.Intent;

/**
 * 多页框架中的一页：页的标识和要在该页中启动的Activity。
 */
public class TabPage {
	private final String id;
	private final Intent intent;

	public TabPage(String id, Intent intent) {
		this.id = id;
		this.intent = intent;
	}

	public String getId() {
		return id;
	}

	public Intent getIntent() {
		return intent;
	}
}
