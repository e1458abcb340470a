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
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import belviRel.services.LoginServices;

public class Func_GwglActivity extends Activity 
{
	private final static int TAKE_PHOTO_ID = Menu.FIRST;
	private final static int UPLOAD_PHOTO_ID = Menu.FIRST + 1;
	private final static int EXIT_ID = Menu.FIRST + 3;
	protected static final int GUIUPDATEIDENTIFIER = 0x101;
	protected static final int GUIUPDATEIDENTIFIER1 = 0x102;
	String strLog;
	String strjw;
	String uno;
	ProgressDialog pd = null;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// no valid login code yet: go back to the login screen
		if ((LoginServices.GetNBBM()==null)||(LoginServices.GetNBBM().equals(""))||(LoginServices.GetNBBM().equals("00000-000-0000-0000-000")))
		{
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			// finish() drops this activity from the back stack, and the else branch is skipped, so
			// no layout is set and uno stays null.
			finish();
		}
		else
		{
		 // uno is null when the launching intent has no "uno" extra, and it is forwarded unchanged
		 // to every screen opened from this grid.
		 uno=this.getIntent().getStringExtra("uno");
		setContentView(R.layout.func_selector);
		// This must run after setContentView, because findViewById looks up the grid in that
		// layout.
		initFuncGrids();
		}
	}
	private void  initFuncGrids()
	{
		GridView funcSeleView=(GridView)findViewById(R.id.func_selector);
		// The order of entries in this list fixes the position each tile reports on click, so
		// adding, removing or moving an entry shifts the switch cases below.
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.xxsw);
		map.put("ItemText", this.getResources().getString(R.string.xxsw));
		lstImageItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.xxfw);
		map.put("ItemText", this.getResources().getString(R.string.xxfw));
		lstImageItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.bmsw);
		map.put("ItemText", this.getResources().getString(R.string.bmsw));
		lstImageItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.qsbg);
		map.put("ItemText", this.getResources().getString(R.string.qsbg));
		lstImageItem.add(map);

		// SimpleAdapter binds each map by index, "ItemImage" to R.id.ItemImage and "ItemText" to
		// R.id.ItemText in night_item, and the Integer drawable id is set as the image resource;
		// every map therefore needs both keys.
		SimpleAdapter saImageItems = new SimpleAdapter(this, lstImageItem,
				R.layout.night_item,
				new String[] { "ItemImage", "ItemText" }, new int[] {
						R.id.ItemImage, R.id.ItemText });
		funcSeleView.setAdapter(saImageItems);
		funcSeleView.setOnItemClickListener(new ItemClickListener());
		
	}
	class ItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id)
		{
			HashMap<String, Object> item=(HashMap<String, Object>) parent.getItemAtPosition(position); 
			SimpleAdapter adapter=(SimpleAdapter) parent.getAdapter(); 
			adapter.notifyDataSetChanged(); 			
				switch(position)
				{
					case 0:
					{
						Intent i = new Intent();
						i.setClass(Func_GwglActivity.this, TodoList_ManageActivity.class);
						i.putExtra("uno",uno);
						i.putExtra("dbfl","02");
						i.putExtra("TableName","ZHBG_SWGL_JBXX");
						startActivity(i);
						break;
					}
					case 1:
					{
						Intent i = new Intent();
						i.setClass(Func_GwglActivity.this, TodoList_ManageActivity.class);
						i.putExtra("uno",uno);
						i.putExtra("dbfl","02");
						i.putExtra("TableName","ZHBG_XZFW_JBXX");
						startActivity(i);
						break;
					}
				   case 2:
				   {
					   Intent i = new Intent();
					   i.setClass(Func_GwglActivity.this, TodoList_ManageActivity.class);
					   i.putExtra("uno",uno);
					   i.putExtra("dbfl","02");
					   i.putExtra("TableName","ZHBG_BMSW_JBXX");
					   startActivity(i);
					   break;
				   }
				   case 3:
				   {
					   Intent i = new Intent();
					   i.setClass(Func_GwglActivity.this, TodoList_ManageActivity.class);
					   i.putExtra("uno",uno);
					   i.putExtra("dbfl","02");
					   i.putExtra("TableName","ZHBG_QSBG_JBXX");
					   startActivity(i);
					   break;
				   }
					case 4:
					{
						Intent i = new Intent();
						i.setClass(Func_GwglActivity.this, TodoList_ManageActivity.class);
						i.putExtra("uno",uno);
						i.putExtra("dbfl","02");
						i.putExtra("TableName","ZHBG_BMSW_JBXX");
						startActivity(i);
						break;
					}
					case 5:
					{
						Intent i = new Intent();
						i.setClass(Func_GwglActivity.this, TodoList_ManageActivity.class);
						i.putExtra("uno",uno);
						i.putExtra("dbfl","02");
						i.putExtra("TableName","ZHBG_HYJY_JBXX");
						startActivity(i);
						break;
					}
					case 6:
					{
					// Shows a short toast with a fixed message and starts no activity.
					Toast.makeText(getApplicationContext(), "该子模块尚未开通", Toast.LENGTH_SHORT).show();
						break;
					}
				}
		}
	}
}
