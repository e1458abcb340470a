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

public class Func_HyglActivity extends Activity 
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
		if (("".equals(LoginServices.GetNBBM()))||(LoginServices.GetNBBM()==null)||("00000-000-0000-0000-000".equals(LoginServices.GetNBBM())))
		{
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			// finish() removes this activity from the back stack. onCreate then returns without
			// setting a layout, so uno stays null.
			finish();
		}
		else
		{
			// uno is null if the launching intent has no "uno" extra, and every branch of the
			// click listener forwards it unchanged.
			uno=this.getIntent().getStringExtra("uno");
			
			setContentView(R.layout.func_selector);
			
			
			// This must follow setContentView, because findViewById searches the layout set there.
			initFuncGrids();
		}
	}
	private void  initFuncGrids()
	{
		GridView funcSeleView=(GridView)findViewById(R.id.func_selector);
		// Entries are added in display order, and that order is the click position. Inserting,
		// removing or moving an entry shifts every later position, so the matching switch cases in
		// ItemClickListener must be moved with it.
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.ybsy); 
		map.put("ItemText", this.getResources().getString(R.string.ybsy)); 
		lstImageItem.add(map);  
		
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.wdyj);
		map.put("ItemText", this.getResources().getString(R.string.bgyj));
		lstImageItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.wdsc);
		map.put("ItemText", this.getResources().getString(R.string.wdsc));
		lstImageItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.xxsw);
		// From here on, the labels are literal text rather than string resources. The comment on
		// each matching switch case repeats its label, which keeps case and tile paired when
		// editing.
		map.put("ItemText", "收文管理");
		lstImageItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.xxfw);
		map.put("ItemText", "学校发文");
		lstImageItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.dwhyjy);
		map.put("ItemText", "会议纪要");
		lstImageItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.bmsw);
		map.put("ItemText", "请示报告");
		lstImageItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.xfgl);
		map.put("ItemText", "议题管理");
		lstImageItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.qthyjy);
		map.put("ItemText", "会议申请");
		lstImageItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.jdgl);
		map.put("ItemText", "周会议表");
		lstImageItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.gzdb);
		map.put("ItemText", "议决通知");
		lstImageItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.zlbs);
		map.put("ItemText", "书记信箱");
		lstImageItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.wcbb);
		map.put("ItemText", "校长信箱");
		lstImageItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.hysq);
		map.put("ItemText", "校内通知");
		lstImageItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.xxjb);
		map.put("ItemText", "工作督办");
		lstImageItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.ggtz);
		map.put("ItemText", "合同审批");
		lstImageItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.xwhyjy);
		map.put("ItemText", "章证管理");
		lstImageItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.zzgl);
		map.put("ItemText", "信访管理");
		lstImageItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.hyyt);
		map.put("ItemText", "值班管理");
		lstImageItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.zhyb);
		map.put("ItemText", "资料报送");
		lstImageItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.ybsy);
		map.put("ItemText", "信息报送");
		lstImageItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.bmsw);
		map.put("ItemText", "信息简报");
		lstImageItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.bmsw);
		map.put("ItemText", "设备申购");
		lstImageItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.bgyp);
		map.put("ItemText", "会议资料");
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
			// The backing list is not changed here, so this call only asks the grid to redraw its
			// current tiles.
			adapter.notifyDataSetChanged(); 			
				// position is the index in lstImageItem. For example, the fourth tile, added with
				// text 收文管理, reports position 3 and opens TableAllList_ManageActivity with
				// TableName HNSXY_ZHBG_SWGL and an empty dbfl.
				switch(position)
				{
					case 0:
					{
						Intent i = new Intent();
						i.setClass(Func_HyglActivity.this, TodoList_ManageActivity.class);
						// Extras are stored in a Bundle by key, so putting dbfl before uno here
						// makes no difference to what the started activity receives.
						i.putExtra("dbfl","02");
						i.putExtra("uno",uno);
						i.putExtra("TableName","all");
						startActivity(i);
						break;
					}
					case 1:
					{
						Intent i = new Intent();
						// Emal_Transmit is opened with dbfl "01" and an empty TableName, the only
						// branch with a blank table name.
						i.setClass(Func_HyglActivity.this, Emal_Transmit.class);
						i.putExtra("uno",uno);
						i.putExtra("dbfl","01");
						i.putExtra("TableName","");
						startActivity(i);
						break;
					}
					case 2:
					{   					    									
					Intent i = new Intent();
					i.setClass(Func_HyglActivity.this, TableAllList_ManageActivity.class);
					i.putExtra("uno",uno);
					i.putExtra("dbfl","02");
					// dbfl "02" is passed only here and at position 0. The other positions pass
					// "01" or an empty string.
					i.putExtra("TableName","GRBG_GRBG_GRSC");
					startActivity(i);
					break;
					}
					case 3://收文管理
					{    				 	
						Intent i = new Intent();
						i.setClass(Func_HyglActivity.this, TableAllList_ManageActivity.class);
						// The empty string is put as a real extra, so the key is present with ""
						// rather than absent. Positions 5, 6 and 15 do the same.
						i.putExtra("dbfl","");
						i.putExtra("uno",uno);
						i.putExtra("TableName","HNSXY_ZHBG_SWGL");
						startActivity(i);
						break;
						
					}
					case 4://学校发文
					{
						Intent i = new Intent();
						i.setClass(Func_HyglActivity.this, TableAllList_ManageActivity.class);
						i.putExtra("uno",uno);
						i.putExtra("dbfl","01");
						// Positions 4, 7 to 14 and 16 to 23 all pass dbfl "01", and they differ
						// only in TableName.
						i.putExtra("TableName","HNSXY_ZHBG_XZFW");
						startActivity(i);
						break;
					}
					case 5://会议纪要
					{
						Intent i = new Intent();
						i.setClass(Func_HyglActivity.this, TableAllList_ManageActivity.class);
						i.putExtra("uno",uno);
						i.putExtra("dbfl","");
						i.putExtra("TableName","HNSXY_ZHBG_HYJY");
						startActivity(i);
						break;
					}
					case 6://请示报告
					{
						Intent i = new Intent();
						i.setClass(Func_HyglActivity.this, TableAllList_ManageActivity.class);
						i.putExtra("uno",uno);
						i.putExtra("dbfl","");
						i.putExtra("TableName","HNSXY_ZHBG_QSBG");
						startActivity(i);
						break;
					}
					case 7://议题管理
					{
						    Intent i = new Intent();
						    i.setClass(Func_HyglActivity.this, TableAllList_ManageActivity.class);
						    i.putExtra("uno",uno);
						    i.putExtra("dbfl","01");
						    i.putExtra("TableName","HNSXY_ZHBG_YTGL");
						    startActivity(i);
						    break;
					}
					
					case 8://会议申请
					{
						 Intent i = new Intent();
						 i.setClass(Func_HyglActivity.this, TableAllList_ManageActivity.class);
						 i.putExtra("uno",uno);
						 i.putExtra("dbfl","01");
						 i.putExtra("TableName","HNSXY_ZHBG_HYSQ");
						 startActivity(i);
						 break;    						  				  					
					}
					
					case 9://周会议表
					{    			 
						Intent i = new Intent();
						i.setClass(Func_HyglActivity.this, TableAllList_ManageActivity.class);
						i.putExtra("uno",uno);
						i.putExtra("dbfl","01");
						i.putExtra("TableName","HNSXY_ZHBG_ZHYB");
						startActivity(i);
						break;				 										
					}
					case 10://议决通知
					{
						Intent i = new Intent();
						i.setClass(Func_HyglActivity.this, TableAllList_ManageActivity.class);
						i.putExtra("uno",uno);
						i.putExtra("dbfl","01");
						i.putExtra("TableName","HNSXY_ZHBG_YJTZ");
						startActivity(i);
						break;
					}
					
					case 11://书记信箱
					{
						Intent i = new Intent();
						i.setClass(Func_HyglActivity.this, TableAllList_ManageActivity.class);
						i.putExtra("uno",uno);
						i.putExtra("dbfl","01");
						i.putExtra("TableName","HNSXY_ZHBG_SJXX");
						startActivity(i);
						break;
					}
					case 12://校长信箱
					{
						Intent i = new Intent();
						i.setClass(Func_HyglActivity.this, TableAllList_ManageActivity.class);
						i.putExtra("uno",uno);
						i.putExtra("dbfl","01");
						i.putExtra("TableName","HNSXY_ZHBG_XZXX");
						startActivity(i);
						break;
					}
					
					case 13://校内通知
					{
						Intent i = new Intent();
						i.setClass(Func_HyglActivity.this, TableAllList_ManageActivity.class);
						i.putExtra("uno",uno);
						i.putExtra("dbfl","01");
						i.putExtra("TableName","HNSXY_ZHBG_GGTZ");
						startActivity(i);
						break;
					}
					case 14://工作督办
					{
						Intent i = new Intent();
						i.setClass(Func_HyglActivity.this, TableAllList_ManageActivity.class);
						i.putExtra("uno",uno);
						i.putExtra("dbfl","01");
						i.putExtra("TableName","HNSXY_ZHBG_GZDB");
						startActivity(i);
						break;
					}
					case 15://合同审批
					{    						
						Intent i = new Intent();
						i.setClass(Func_HyglActivity.this, TableAllList_ManageActivity.class);
						i.putExtra("uno",uno);
						i.putExtra("dbfl","");
						// Like positions 3, 5 and 6, this branch passes an empty dbfl.
						i.putExtra("TableName","HNSXY_ZHBG_HTSP");
						startActivity(i);
						break;
					}
					case 16://章证管理
					{    						
						Intent i = new Intent();
						i.setClass(Func_HyglActivity.this, TableAllList_ManageActivity.class);
						i.putExtra("uno",uno);
						i.putExtra("dbfl","01");
						i.putExtra("TableName","HNSXY_ZHBG_ZZGL");
						startActivity(i);
						break;
					}
					case 17://信访管理
					{    						
						Intent i = new Intent();
						i.setClass(Func_HyglActivity.this, TableAllList_ManageActivity.class);
						i.putExtra("uno",uno);
						i.putExtra("dbfl","01");
						i.putExtra("TableName","HNSXY_ZHBG_XFGL");
						startActivity(i);
						break;				
					}
					case 18://值班管理
					{
						Intent i = new Intent();
						i.setClass(Func_HyglActivity.this, TableAllList_ManageActivity.class);
						i.putExtra("uno",uno);
						i.putExtra("dbfl","01");
						i.putExtra("TableName","HNSXY_ZHBG_ZBGL");
						startActivity(i);
						break;  				
					}
					case 19://资料报送
					{
						Intent i = new Intent();
						i.setClass(Func_HyglActivity.this, TableAllList_ManageActivity.class);
						i.putExtra("uno",uno);
						i.putExtra("dbfl","01");
						i.putExtra("TableName","HNSXY_ZHBG_ZLBS");
						startActivity(i);    						 
						break;
					}
					case 20://信息报送
					{             
						Intent i = new Intent();
						i.setClass(Func_HyglActivity.this, TableAllList_ManageActivity.class);
						i.putExtra("uno",uno);
						i.putExtra("dbfl","01");
						i.putExtra("TableName","HNSXY_ZHBG_XXBS");
						startActivity(i);    						 
						break;
					}
					case 21://信息简报
					{
						Intent i = new Intent();
						i.setClass(Func_HyglActivity.this, TableAllList_ManageActivity.class);
						i.putExtra("uno",uno);
						i.putExtra("dbfl","01");
						i.putExtra("TableName","HNSXY_ZHBG_XXJB");	
						startActivity(i); 			    	    				    				    	      	   
						break;
					}
					case 22://设备申购
					{
						Intent i = new Intent();
						i.setClass(Func_HyglActivity.this, TableAllList_ManageActivity.class);
						i.putExtra("uno",uno);
						i.putExtra("dbfl","01");
						i.putExtra("TableName","HNSXY_ZHBG_SBCG");	
						startActivity(i); 			    	    				    				    	      	   
						break;
					}
					case 23://会议资料
					{
						Intent i = new Intent();
						i.setClass(Func_HyglActivity.this, TableAllList_ManageActivity.class);
						i.putExtra("uno",uno);
						i.putExtra("dbfl","01");
						// This is the only TableName in this grid whose prefix is not HNSXY_ZHBG_.
						i.putExtra("TableName","HNSXY_GGZY_HYZL");	
						startActivity(i); 			    	    				    				    	      	   
						break;
					}
					case 24:
					{
						// Shows a short toast with a fixed message and starts no activity.
						Toast.makeText(getApplicationContext(), "该子模块尚未开通", Toast.LENGTH_SHORT).show();
						break;
					}
				}
		}
	}
}
