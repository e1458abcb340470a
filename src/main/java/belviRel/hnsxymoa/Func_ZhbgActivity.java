package belviRel.hnsxymoa;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import belviRel.services.LoginServices;

public class Func_ZhbgActivity extends Activity {
	private static final int EXIT_ID = 4;
	private static final int TAKE_PHOTO_ID = 1;
	private static final int UPLOAD_PHOTO_ID = 2;
	/**
	 * Value of the "uno" extra of the launching Intent, passed on unchanged to every list screen;
	 * it is null when the extra is absent.
	 */
	String uno;
	String strLog;
	String strjw;
	protected static final int GUIUPDATEIDENTIFIER = 0x101;
	protected static final int GUIUPDATEIDENTIFIER1 = 0x102;
	ProgressDialog pd=null;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Continues only when the session value is non-null, non-empty and not the fixed dashed
		// string; any of those three cases counts as not logged in.
		if(!"".equals(LoginServices.GetNBBM())&&LoginServices.GetNBBM()!=null&&!"00000-000-0000-0000-000".equals(LoginServices.GetNBBM())){
			Intent intentlogin=super.getIntent();
			uno=intentlogin.getStringExtra("uno");
			setContentView(R.layout.func_selector);// 关联
			
			initFuncGrids();
		}
		else{
			// Redirect branch: setContentView is never called here, and finish() removes this
			// screen so Back does not return to an empty activity.
			Intent intent = new Intent(Func_ZhbgActivity.this, LoginActivity.class);
			startActivity(intent);
			this.finish();
		}
	}
	
	private void initFuncGrids(){
		// Looks up the grid in the func_selector layout, which onCreate must have set before this
		// call, otherwise findViewById has nothing to return.
		GridView funcSeleView = (GridView) this.findViewById(R.id.func_selector);		
		// 生成动态数组，加入数据
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		
		// Each map is one tile; its keys must match the from-array given to the adapter below, and
		// its index in the list becomes the position seen by onItemClick.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.xxxx);// 图像资源的ID
		map.put("ItemText", "单位信箱");
		lstImageItem.add(map);
		
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("ItemImage", R.drawable.xfgl);// 图像资源的ID
		map1.put("ItemText", "信访管理");
		lstImageItem.add(map1);
		
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("ItemImage", R.drawable.ggtz);// 图像资源的ID
		map2.put("ItemText", "公告通知");
		lstImageItem.add(map2);
		
		HashMap<String, Object> map3 = new HashMap<String, Object>();
		map3.put("ItemImage", R.drawable.gzdb);// 图像资源的ID
		map3.put("ItemText", "工作督办");
		lstImageItem.add(map3);
		
		HashMap<String, Object> map4 = new HashMap<String, Object>();
		map4.put("ItemImage", R.drawable.zzgl);// 图像资源的ID
		map4.put("ItemText", "章证管理");
		lstImageItem.add(map4);
		
		HashMap<String, Object> map5 = new HashMap<String, Object>();
		map5.put("ItemImage", R.drawable.jdgl);// 图像资源的ID
		map5.put("ItemText", "接待管理");
		lstImageItem.add(map5);
		
		HashMap<String, Object> map6 = new HashMap<String, Object>();
		map6.put("ItemImage", R.drawable.xxjb);// 图像资源的ID
		map6.put("ItemText", "信息简报");
		lstImageItem.add(map6);
		
		HashMap<String, Object> map7 = new HashMap<String, Object>();
		map7.put("ItemImage", R.drawable.zlbs);// 图像资源的ID
		map7.put("ItemText", "资料报送");
		lstImageItem.add(map7);
		
		// Binds each map into one night_item cell: the ItemImage value is used as a drawable
		// resource id for the R.id.ItemImage view, and ItemText fills R.id.ItemText.
		SimpleAdapter saImageItems = new SimpleAdapter(this,
				lstImageItem,// 数据来源
				R.layout.night_item,// night_item的XML实现
				// 动态数组与ImageItem对应的子项
				new String[] { "ItemImage", "ItemText" }, new int[] {
						R.id.ItemImage, R.id.ItemText });
		funcSeleView.setAdapter(saImageItems);
		funcSeleView.setOnItemClickListener(new ItemClickListener());
	}
	/* 当GridView中的某个item被点击的时候调用的回调函数，
	 * 该函数有四个参数：
	 * parent：表示该GridView
	 * view：表示目标点击的item
	 * position：目标点击的item的位置
	 * id：目标点击的item的行id
	 */
	//以下是事件响应
	class ItemClickListener implements AdapterView.OnItemClickListener {
		@SuppressWarnings("unchecked")
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			HashMap<String, Object> item = (HashMap<String, Object>) parent
					.getItemAtPosition(position);// 获取点击的目标item
			((SimpleAdapter) parent.getAdapter()).notifyDataSetChanged();
			// Position follows the order of lstImageItem, e.g. tapping the third tile (position 2)
			// opens the list with TableName ZHBG_GGTZ_JBXX; every case sends dbfl "02" together
			// with uno.
			switch (position) {
			case 0: {
				// The receiving activity reads uno, dbfl and TableName from these extras, so the
				// keys must match what it expects.
				Intent i=new Intent();
	            i.setClass(Func_ZhbgActivity.this, TodoList_ManageActivity.class);
	            i.putExtra("uno", uno);
	            i.putExtra("dbfl", "02");
	            i.putExtra("TableName", "ZHBG_XZXX_JBXX");
	            startActivity(i);
				break;
			}
			case 1: {
				Intent i=new Intent();
	            i.setClass(Func_ZhbgActivity.this, TodoList_ManageActivity.class);
	            i.putExtra("uno", uno);
	            i.putExtra("dbfl", "02");
	            i.putExtra("TableName", "ZHBG_XFGL_JBXX");
	            startActivity(i);
				break;
			}
			case 2: {
				Intent i=new Intent();
	            i.setClass(Func_ZhbgActivity.this, TodoList_ManageActivity.class);
	            i.putExtra("uno", uno);
	            i.putExtra("dbfl", "02");
	            i.putExtra("TableName", "ZHBG_GGTZ_JBXX");
	            startActivity(i);
				break;
			}
			case 3: {
				Intent i=new Intent();
	            i.setClass(Func_ZhbgActivity.this, TodoList_ManageActivity.class);
	            i.putExtra("uno", uno);
	            i.putExtra("dbfl", "02");
	            i.putExtra("TableName", "ZHBG_DCDB_JBXX");
	            startActivity(i);
	            
				break;
			}
			case 4: {
				Intent i=new Intent();
	            i.setClass(Func_ZhbgActivity.this, TodoList_ManageActivity.class);
	            i.putExtra("uno", uno);
	            i.putExtra("dbfl", "02");
	            i.putExtra("TableName", "ZHBG_YZGL_JBXX");
	            startActivity(i);
				break;
			}
			case 5: {
				Intent i=new Intent();
	            i.setClass(Func_ZhbgActivity.this, TodoList_ManageActivity.class);
	            i.putExtra("uno", uno);
	            i.putExtra("dbfl", "02");
	            i.putExtra("TableName", "ZHBG_JDGL_JBXX");
	            startActivity(i);
				break;
			}
			case 6: {
				Intent i=new Intent();
	            i.setClass(Func_ZhbgActivity.this, TodoList_ManageActivity.class);
	            i.putExtra("uno", uno);
	            i.putExtra("dbfl", "02");
	            i.putExtra("TableName", "ZHBG_XXJB_JBXX");
	            startActivity(i);
				break;
			}
			case 7: {
				Intent i=new Intent();
	            i.setClass(Func_ZhbgActivity.this, TodoList_ManageActivity.class);
	            i.putExtra("uno", uno);
	            i.putExtra("dbfl", "02");
	            i.putExtra("TableName", "ZHBG_SBZL_JBXX");
	            startActivity(i);
				break;
			}
			case 8: {
				Toast.makeText(Func_ZhbgActivity.this.getApplicationContext(), "该子模块尚未开通",
						Toast.LENGTH_SHORT).show();	
				break;
			}
			
			default:
				break;
			}

		}
	}


}
