/*
 * Acts as the main menu after login: a five-tile grid leading to list, mail and search screens,
 * with count badges on the first two tiles. onCreate applies the same session check as the other
 * menu, builds the grid, then starts two background SOAP queries for item counts and an update
 * check. Each query thread stores its result in countall or countall2 and posts a message to
 * myHandler. The handler runs on the main thread and attaches or refreshes a BadgeView over the
 * matching tile. onResume repeats both queries, so the badges are refreshed each time the screen
 * comes back to the foreground.
 */
package belviRel.hnsxymoa;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import belviRel.appManage.UpdateManager;
import belviRel.services.LoginServices;
import belviRel.util.BadgeView;
import belviRel.util.SharedPrefsUtil;

public class Func_selector extends Activity {
	private static final int EXIT_ID = 4;
	private static final int TAKE_PHOTO_ID = 1;
	private static final int UPLOAD_PHOTO_ID = 2;
	/**
	 * Kept as a field because myHandler finds the tiles to badge by child index 0 and 1 of this
	 * grid.
	 */
	GridView funcSeleView;
    String uno;
    String strLog;
    String strjw;
	protected static final int GUIUPDATEIDENTIFIER = 0x101;
	protected static final int GUIUPDATEIDENTIFIER1 = 0x102;
	ProgressDialog pd=null;
	
	/**
	 * Written by the worker threads and read by myHandler after message 1 (countall) or 2
	 * (countall2); the message is sent after the write.
	 */
	int countall=0;
	int countall2=0;
	/**
	 * Created lazily in myHandler the first time a positive count arrives and its tile view
	 * exists.
	 */
	BadgeView badge1 = null;
	BadgeView badge2 = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Same gate as the other menu: a null, empty or fixed dashed session value sends the user
		// to LoginActivity.
		if(LoginServices.GetNBBM()!=null&&!"".equals(LoginServices.GetNBBM())&&!"00000-000-0000-0000-000".equals(LoginServices.GetNBBM())){
			Intent intentlogin=super.getIntent();
			uno=intentlogin.getStringExtra("uno");
			setContentView(R.layout.func_selector);
			
			initFuncGrids();
			
			// Results may arrive before the grid has laid out its children; in that case the
			// handler finds no tile and skips the badge until a later query, such as the one in
			// onResume, succeeds.
			getDiaryList_count();
			getDiaryList_count2();
			this.checkUpdate();
		}
		else{
			Intent intent = new Intent(Func_selector.this, LoginActivity.class);
			startActivity(intent);
			this.finish();
		}
	}
	
	private void checkUpdate() {
		new Thread(){
			public void run() {
				// Gives this background thread its own message queue so that objects created on it
				// that need a Looper can work; Looper.loop() then keeps the thread alive to
				// process their messages.
				Looper.prepare();
				// The check runs only while the autoCheckUpdate preference is true; true is the
				// third argument of the lookup.
				Boolean autoCheckUpdate = SharedPrefsUtil.getValue(Func_selector.this.getApplicationContext(), "autoCheckUpdate", true);
				if (autoCheckUpdate) {
					UpdateManager manager = new UpdateManager(Func_selector.this);
					manager.beginCheckUpdate(true);
				}else {
					Log.i("moa", "---------autoCheckUpdate is false-----");
				}
				Looper.loop();
			}
		}.start();
	}

	private void initFuncGrids(){
		funcSeleView = (GridView) this.findViewById(R.id.func_selector);		
		// 生成动态数组，加入数据
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		
		// Tile order matters beyond clicks: index 0 gets badge1 (count for dbfl "04") and index 1
		// gets badge2 (count for dbfl "03").
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.dbsy);// 图像资源的ID
		map.put("ItemText", this.getString(R.string.dbsy));
		lstImageItem.add(map);
		
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("ItemImage", R.drawable.dysy);// 图像资源的ID
		map1.put("ItemText", this.getString(R.string.dysy));
		lstImageItem.add(map1);
		
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("ItemImage", R.drawable.ybsy);// 图像资源的ID
		map2.put("ItemText", this.getString(R.string.ybsy));
		lstImageItem.add(map2);
		
		HashMap<String, Object> map3 = new HashMap<String, Object>();
		map3.put("ItemImage", R.drawable.bgyj);// 图像资源的ID
		map3.put("ItemText", "办公邮件");
		lstImageItem.add(map3);
		
		HashMap<String, Object> map4 = new HashMap<String, Object>();
		map4.put("ItemImage", R.drawable.wjjs);// 图像资源的ID
		map4.put("ItemText", this.getString(R.string.wjjs));
		lstImageItem.add(map4);
		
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
			// Tiles 0 to 2 open the list screen with dbfl "04", "03" and "02", the first two
			// matching the values queried for their badges; tile 3 opens Email_ManageActivity with
			// dbfl "0", and tile 4 opens SearchActivity with uno only.
			switch (position) {
			case 0: {
				Intent i=new Intent();
	            i.setClass(Func_selector.this, TodoList_ManageActivity.class);
	            i.putExtra("uno", uno);
	            i.putExtra("dbfl", "04");
	            startActivity(i);
				break;
			}
			case 1: {
				Intent i=new Intent();
	            i.setClass(Func_selector.this, TodoList_ManageActivity.class);
	            i.putExtra("uno", uno);
	            i.putExtra("dbfl", "03");
	            startActivity(i);
				break;
			}
			case 2: {
				Intent i=new Intent();
	            i.setClass(Func_selector.this, TodoList_ManageActivity.class);
	            i.putExtra("dbfl", "02");
	            i.putExtra("uno", uno);
	            startActivity(i);
				break;
			}
			case 3: {
				Intent i=new Intent();
	            i.setClass(Func_selector.this, Email_ManageActivity.class);	            
	            i.putExtra("dbfl", "0");
	            i.putExtra("uno", uno);
	            startActivity(i);
				break;
			}
			case 4: {
				Intent i=new Intent();
	            i.setClass(Func_selector.this, SearchActivity.class);
	            i.putExtra("uno", uno);
	            startActivity(i);
				break;
			}
			} 
		
		}
	}

	public void getDiaryList_count(){
		new Thread() {
			public void run() {				
				try {
					// Calls the Move_GetDate operation with Code "0101"; only the dbfl inside Info
					// differs from getDiaryList_count2.
					SoapObject object = new SoapObject("http://tempuri.org/", "Move_GetDate");
					object.addProperty("Code", "0101");
					String dbfl="04";
					// With dbfl "04" this builds the text {"root":[{"dbfl":"04"}]}.
					String strTableName="{\"root\":[{\"dbfl\":\""+dbfl+"\"}]}";
					object.addProperty("Info", strTableName);
					object.addProperty("SNum", "YOUR_SNUM_HERE");					
					object.addProperty("yhnm", LoginServices.GetNBBM());
					
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(object);
					envelope.bodyOut = object;
					// Tells ksoap2 to serialize in the .NET web-service style this endpoint
					// expects.
					envelope.dotNet = true;
					String soapEncoding="http://schemas.xmlsoap.org/soap/encoding/";
					envelope.encodingStyle = soapEncoding;
					
					String WebSerProURL="https://oa.school.example/WebServer/Service/DBHelperOra.asmx";
					HttpTransportSE httpTransport = new HttpTransportSE(WebSerProURL);
		
					String soapAction="http://tempuri.org/Move_GetDate";
					httpTransport.call(soapAction, envelope);			
					
					Object retObj = null;
					retObj = envelope.getResponse();
					String retStr;
					retStr = String.valueOf(retObj);
					// A response of anyType{} is treated as no data and leaves countall at 0.
					if(null!=retStr&&!"anyType{}".equalsIgnoreCase(retStr)){
						JSONObject retJSON = new JSONObject(retStr);
						JSONArray arr = retJSON.getJSONArray("root");
						// Example: a reply {"root":[{"ROWCOUNT":"5"}]} sets countall to 5 and
						// sends message 1; an empty root array or a row without ROWCOUNT gives 0.
						if(arr.length() > 0){
							JSONObject jsonObj = arr.getJSONObject(0);
							if(jsonObj.has("ROWCOUNT")){
								countall = Integer.parseInt(jsonObj.getString("ROWCOUNT"));
								myHandler.sendEmptyMessage(1);
								return;
							}
							countall=0;
						}else {
							countall=0;
						}
					}else {
						countall=0;
					}
					
					myHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					countall=0;
					myHandler.sendEmptyMessage(99);
					System.out.println("失败！");
					System.out.println(e);
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Same request and parsing as getDiaryList_count but with dbfl "03", storing into countall2
	 * and reporting with message 2.
	 */
	public void getDiaryList_count2(){
		new Thread() {
			public void run() {				
				try {
					SoapObject object = new SoapObject("http://tempuri.org/", "Move_GetDate");
					object.addProperty("Code", "0101");
					String dbfl="03";
					String strTableName="{\"root\":[{\"dbfl\":\""+dbfl+"\"}]}";
					object.addProperty("Info", strTableName);
					object.addProperty("SNum", "YOUR_SNUM_HERE");					
					object.addProperty("yhnm", LoginServices.GetNBBM());
					
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(object);
					envelope.bodyOut = object;
					envelope.dotNet = true;
					String soapEncoding="http://schemas.xmlsoap.org/soap/encoding/";
					envelope.encodingStyle = soapEncoding;
					
					String WebSerProURL="https://oa.school.example/WebServer/Service/DBHelperOra.asmx";
					HttpTransportSE httpTransport = new HttpTransportSE(WebSerProURL);
					Log.i("moa", "moa------------onResume----------------");
		
					String soapAction="http://tempuri.org/Move_GetDate";
					httpTransport.call(soapAction, envelope);			
					
					Object retObj = null;
					retObj = envelope.getResponse();
					String retStr;
					retStr = String.valueOf(retObj);
					if(null!=retStr&&!"anyType{}".equalsIgnoreCase(retStr)){
						JSONObject retJSON = new JSONObject(retStr);
						JSONArray arr = retJSON.getJSONArray("root");
						if(arr.length() > 0){
							JSONObject jsonObj = arr.getJSONObject(0);
							if(jsonObj.has("ROWCOUNT")){
								countall2 = Integer.parseInt(jsonObj.getString("ROWCOUNT"));
								myHandler.sendEmptyMessage(2);
								return;
							}
						}
					}
					
					// Reached when the response is anyType{}, has no rows or lacks ROWCOUNT; all
					// three cases report a count of 0.
					countall2=0;
					myHandler.sendEmptyMessage(2);
				} catch (Exception e) {
					// Unlike getDiaryList_count, countall2 is not reset here, so it keeps the
					// value from the last successful query.
					myHandler.sendEmptyMessage(99);
					System.out.println("失败！");
					System.out.println(e);
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	protected void onRestart()
	{
	super.onRestart();
	//当按下back键返回到该Activity时，将会触发该方法

		}

	@Override
	protected void onResume() {
			// onResume also runs right after onCreate, so on first launch each count is requested
			// from both places.
			getDiaryList_count();
			getDiaryList_count2();
			Log.i("moa", "moa------------onResume----------------");
		super.onResume();
	}
	
	/**
	 * Created on the main thread when the activity is constructed, so handleMessage runs there and
	 * may touch views posted from the worker threads.
	 */
	Handler myHandler = new Handler() {  
        public void handleMessage(Message msg) {     
             switch (msg.what) {           
             case 1: 
            	 // A positive count updates the existing badge if it is showing; otherwise a new
            	 // badge is attached to the ItemImage of grid child 0.
            	 if(countall>0){
	            	if(badge1!=null && badge1.isShown()){
	            		badge1.setText(String.valueOf(countall));  
	                }else{
	                	Log.i("moa", "moa-------------"+countall);
	                	// getChildAt returns null when the grid has not created that child yet;
	                	// the null check below then skips the badge for this message.
	                	LinearLayout rlayout = (LinearLayout)funcSeleView.getChildAt(0);
	                	Log.i("moa", "moa-------------14"+rlayout);
	                	if(rlayout!=null){
		                	ImageView tView = (ImageView) rlayout.findViewById(R.id.ItemImage);
		                	badge1 = new BadgeView(getBaseContext(), tView);  
		                	badge1.setText(String.valueOf(countall));  
		                	badge1.setBadgePosition(BadgeView.POSITION_BOTTOM_RIGHT); 
		                	badge1.show();  
	                	}
	                }  
            	 }else{
            		 // A count of 0 hides the badge if one was ever created.
            		 if(badge1!=null) 
            		 badge1.hide(); 
            	 }
            	 break;
             case 2: 
            	 Log.i("15", "moa-------------15"+countall2);
            	 if(countall2>0){
	            	if(badge2!=null && badge2.isShown()){
	            		badge2.setText(String.valueOf(countall2));  
	                }else{
	                	LinearLayout rlayout = (LinearLayout)funcSeleView.getChildAt(1);
	                	Log.i("15", "moa-------------15");
	                	if(rlayout!=null){
	                		Log.i("15", "moa-------------16");
		                	ImageView tView = (ImageView) rlayout.findViewById(R.id.ItemImage);
		                	badge2 = new BadgeView(getBaseContext(), tView);  
		                	badge2.setText(String.valueOf(countall2));  
		                	badge2.setBadgePosition(BadgeView.POSITION_BOTTOM_RIGHT); 
		                	badge2.show();  
	                	}
	                }  
            	 }else{
            		 if(badge2!=null) 
            		 badge2.hide(); 
            	 }
            	 break;
             }
             // Message 99 from a failed query matches no case and only reaches this call.
             super.handleMessage(msg);
      }
    };
    
}
