/*
 * Hosts the five main function screens as child activities of an ActivityGroup and switches
 * between them with a bottom RadioGroup. A user with no valid key in LoginServices is sent to
 * LoginActivity instead. Each radio button's position among main_radio's children picks the class
 * at the same index in TABS, so the button order in the layout must match that array.
 */
package belviRel.hnsxymoa;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import belviRel.services.LoginServices;

/**
 * 主界面：底部五个标签（首页、公文管理、综合办公、公共信息、会议管理），每个标签是一个功能表格界面。
 */
public class MainActivity extends ActivityGroup {
	/**
	 * Index i is the screen for the i-th child of main_radio; the order must match the layout.
	 */
	private static final Class<?>[] TABS = { Func_selector.class, Func_GwglActivity.class,
			Func_ZhbgActivity.class, Func_GgxxActivity.class, Func_HyglActivity.class };

	FrameLayout tabcontent;
	RadioGroup main_radio;
	String uno;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!"".equals(LoginServices.GetNBBM()) && LoginServices.GetNBBM() != null
				&& !"00000-000-0000-0000-000".equals(LoginServices.GetNBBM())) {
			setContentView(R.layout.main);
			setTitle(R.string.FunctionTabActivity);
			// The user key from login is passed on to every tab as the uno extra.
			uno = getIntent().getStringExtra("uno");
			tabcontent = (FrameLayout) findViewById(android.R.id.tabcontent);
			main_radio = (RadioGroup) findViewById(R.id.main_radio);
			main_radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Maps the checked button to its child index, e.g. the third button gives 2
					// and shows Func_ZhbgActivity.
					showTab(group.indexOfChild(group.findViewById(checkedId)));
				}
			});
			((RadioButton) main_radio.getChildAt(0)).setChecked(true);
		} else {
			startActivity(new Intent(this, LoginActivity.class));
			this.finish();
		}
	}

	/** 在内容区显示第index个标签的界面，界面第一次显示时启动它 */
	private void showTab(int index) {
		Intent intent = new Intent(this, TABS[index]);
		intent.putExtra("uno", uno);
		// The class's simple name is the activity id, so the first selection creates the tab's
		// activity and later ones return that same activity with its state.
		Window window = getLocalActivityManager().startActivity(TABS[index].getSimpleName(), intent);
		// Only the selected tab's window stays in the content area; the others are detached but
		// their activities keep running in the manager.
		tabcontent.removeAllViews();
		tabcontent.addView(window.getDecorView(), new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
