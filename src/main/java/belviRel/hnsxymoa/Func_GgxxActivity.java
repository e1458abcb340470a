/*
 * Shows a grid of public-information categories to a logged-in user. Tapping one opens the shared
 * list screen for that category's table. The caller's "uno" extra and the fixed dbfl value "02"
 * are passed through unchanged, while the table name is chosen by the tapped position. A null,
 * empty or placeholder login identifier sends the user to the login screen instead.
 */
package belviRel.hnsxymoa;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import belviRel.services.LoginServices;

/**
 * 公告信息
 */
public class Func_GgxxActivity extends Activity {
	private static final int TAKE_PHOTO_ID = Menu.FIRST;
	private static final int UPLOAD_PHOTO_ID = Menu.FIRST + 1;
	private static final int EXIT_ID = Menu.FIRST + 3;

	String strLog, strjw;
	String uno;

	// Handler事件标志
	protected static final int GUIUPDATEIDENTIFIER = 0x101;
	protected static final int GUIUPDATEIDENTIFIER1 = 0x102;

	ProgressDialog pd = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (LoginServices.GetNBBM() == null || "".equals(LoginServices.GetNBBM())
				|| "00000-000-0000-0000-000".equals(LoginServices.GetNBBM())) {
			Intent intent = new Intent(Func_GgxxActivity.this,
					LoginActivity.class);
			startActivity(intent);
			this.finish();
		} else {
		// uno is kept only so it can be passed on to each list screen that is opened.
		uno = getIntent().getStringExtra("uno");
		setContentView(R.layout.func_selector);
		
		initFuncGrids();

		}
	}

	/**
	 * The three items are added in order, so their list positions 0, 1 and 2 are the positions the
	 * click listener switches on.
	 */
	private void initFuncGrids() {
		/** 项C公共管理区功能与特色工作功能图标 */
		GridView funcSeleView = (GridView) findViewById(R.id.func_selector);

		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.gzzd);
		map.put("ItemText", "规章制度");
		lstImageItem.add(map);

		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("ItemImage", R.drawable.xfwj);
		map1.put("ItemText", "单位文件");
		lstImageItem.add(map1);

		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("ItemImage", R.drawable.bszn);
		map2.put("ItemText", "办事指南");
		lstImageItem.add(map2);

		// SimpleAdapter maps the ItemImage and ItemText keys onto the icon and label views of each
		// night_item cell.
		SimpleAdapter saImageItems = new SimpleAdapter(this, 
				lstImageItem, 
				R.layout.night_item, 
				new String[] { "ItemImage", "ItemText" }, 
				new int[] { R.id.ItemImage, R.id.ItemText });

		funcSeleView.setAdapter(saImageItems);

		funcSeleView.setOnItemClickListener(new ItemClickListener());
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {
		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// item is read but not otherwise used; the choice below rests only on position.
			HashMap<String, Object> item = (HashMap<String, Object>) parent
					.getItemAtPosition(position);
			@SuppressWarnings("rawtypes")
			SimpleAdapter adapter = (SimpleAdapter) parent.getAdapter();
			adapter.notifyDataSetChanged();

			Intent i;
			// Every case opens AllList_ManageActivity with the same uno and dbfl "02", differing
			// only in TableName. For example, tapping position 1 (单位文件) opens GGZY_BGZL_JBXX.
			// Cases 4 and 5 both pass GGZY_PXZL_JBXX, and any other position does nothing.
			switch (position) {
			case 0:
				i = new Intent();
				i.setClass(Func_GgxxActivity.this, AllList_ManageActivity.class);
				i.putExtra("uno", uno);
				i.putExtra("dbfl", "02");
				i.putExtra("TableName", "GGZY_GZZD_JBXX");
				startActivity(i);
				break;
			case 1:
				i = new Intent();
				i.setClass(Func_GgxxActivity.this, AllList_ManageActivity.class);
				i.putExtra("uno", uno);
				i.putExtra("dbfl", "02");
				i.putExtra("TableName", "GGZY_BGZL_JBXX");
				startActivity(i);
				break;
			case 2:
				i = new Intent();
				i.setClass(Func_GgxxActivity.this, AllList_ManageActivity.class);
				i.putExtra("uno", uno);
				i.putExtra("dbfl", "02");
				i.putExtra("TableName", "GGZY_BSZN_JBXX");
				startActivity(i);
				break;

			case 3:
				i = new Intent();
				i.setClass(Func_GgxxActivity.this, AllList_ManageActivity.class);
				i.putExtra("uno", uno);
				i.putExtra("dbfl", "02");
				i.putExtra("TableName", "ZHBG_DZQK_JBXX");
				startActivity(i);
				break;

			case 4:
				i = new Intent();
				i.setClass(Func_GgxxActivity.this, AllList_ManageActivity.class);
				i.putExtra("uno", uno);
				i.putExtra("dbfl", "02");
				i.putExtra("TableName", "GGZY_PXZL_JBXX");
				startActivity(i);
				break;

			case 5:
				i = new Intent();
				i.setClass(Func_GgxxActivity.this, AllList_ManageActivity.class);
				i.putExtra("uno", uno);
				i.putExtra("dbfl", "02");
				i.putExtra("TableName", "GGZY_PXZL_JBXX");
				startActivity(i);
				break;
			default:
				break;
			}
		}
	}
}
