/*
 * Shows a paged, keyword-driven file search list fed by a SOAP web service, once a user code is
 * confirmed to be set. The keyword box feeds getDiaryList, which on a worker thread requests one
 * page (pageIndex, PAGESIZE rows), decodes the Base64 JSON reply into bg_diaryList_txl and sends
 * myHandler message 0 so the batch is appended to diaryList_txl on the UI thread. Pull-down
 * refresh and the refresh button reset the page counters and both lists before fetching page 1.
 * Pulling for more raises pageIndex and goes through message 1, which recomputes pageCount from
 * countall and fetches again. Tapping a row opens a detail activity carrying that row's columns.
 */
package belviRel.hnsxymoa;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import it.sauronsoftware.base64.Base64;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import belviRel.services.LoginServices;
import belviRel.util.PullDownView;

public class SearchActivity extends Activity implements PullDownView.OnPullDownListener ,OnGestureListener, OnItemClickListener{
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_MIN_DISTANCE = 400;
	private static final int SWIPE_THRESHOLD_VELOCITY = 400;
	/**
	 * Rows requested per page, and the divisor used for the page count in message 1.
	 */
	private static int PAGESIZE = 20;
	private GestureDetector gestureDetector;
	ImageView gonext;
	ImageView goprevious;
	ImageView gofirst;
	ImageView golast;
	ProgressDialog pd;
	TextView showp;
	ListView lvDiary;
	/**
	 * Each entry holds six decoded strings in reply order: NBBM, WJBT, DJSJ, HJMC, JLNM, BMMC; the
	 * adapter reads indexes 1 to 3 and OpenActivity reads 1, 3, 4 and 5.
	 */
	ArrayList<String[]> diaryList_txl = new ArrayList<String[]>(); //下拉刷新已显示的数据
	/**
	 * Written by the worker thread and copied into diaryList_txl by the handler, so it is cleared
	 * before each request; otherwise message 0 would append an earlier batch a second time.
	 */
	ArrayList<String[]> bg_diaryList_txl = new ArrayList<String[]>(); //后台加载下一批数据
	String uno = null;
    String dbfl= "02";
    String TableName= "all";
    String wjbt="";
    String cllx="0";
	private ListView mListView;
	private PullDownView mPullDownView;
	private MyAdapter ba = null;
	private Context context = this;
	private boolean again = true;
	/**
	 * Set only by getDiaryList_count; stays 0 otherwise, which makes message 1 compute a pageCount
	 * of 0.
	 */
	private int countall = 0; //查询结果总数
	/**
	 * Sent as dqys in each page request; refreshes reset it to 1 and onMore raises it by one.
	 */
	private int pageIndex = 1;	 //当前页码
	private int pageIndex1 = 1; 
	int pageCount = 1; //总页码数

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A user code that is empty, null or equal to this fixed pattern sends the user to the
		// login screen and closes this activity, so none of the list setup runs.
		if(!(!"".equals(LoginServices.GetNBBM()) && LoginServices.GetNBBM() != null && !"00000-000-0000-0000-000".equals(LoginServices.GetNBBM()))){
			Intent intent = new Intent(SearchActivity.this,LoginActivity.class);
			startActivity(intent);
			finish();
		}else{
			Intent intent = this.getIntent();
			uno = intent.getStringExtra("uno");
	        // Extras replace the defaults only when present, so without cllx the value stays "0"
	        // and the second layout with a title is used.
	        if(intent.hasExtra("cllx")){
	        	cllx = intent.getStringExtra("cllx");
	        }
	        if(intent.hasExtra("TableName")){
	        	TableName = intent.getStringExtra("TableName");
	        }
			
			ba = new MyAdapter(context);
			if("1".equals(cllx)){
				setContentView(R.layout.general_searchlist1);
				ImageView imgb = (ImageView) findViewById(R.id.imgRefresh);
				imgb.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// Resetting the counters and emptying both lists first makes the fetched
						// page replace the old results instead of extending them.
						pd = ProgressDialog.show(SearchActivity.this, "请稍候", "正在刷新...", true, true);
						countall = 0;
						pageIndex = 1;
						pageCount = 1;
						diaryList_txl.clear();
						bg_diaryList_txl.clear();
						getDiaryList();
					}
				});
			}else{
		        setContentView(R.layout.general_searchlist);
		        setTitle();
				ImageView img = (ImageView)findViewById(R.id.imgBack);
				// The back button is hidden, but its listener would close the activity if it were
				// shown.
				img.setVisibility(View.GONE);
				img.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
				ImageView imgb = (ImageView) findViewById(R.id.imgRefresh);
				imgb.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						pd = ProgressDialog.show(SearchActivity.this, "请稍候", "正在刷新...", true, true);
						countall = 0;
						pageIndex = 1;
						pageCount = 1;
						diaryList_txl.clear();
						ba.notifyDataSetChanged();
						bg_diaryList_txl.clear();
						getDiaryList();
					}
				});
			}
			
			gestureDetector = new GestureDetector(this);

			// This adapter replaces the one made above and is the one bound to the list; it reads
			// diaryList_txl directly, so changes to that list show after notifyDataSetChanged.
			ba = new MyAdapter(context);
			//添加下拉刷新部分
			mPullDownView = (PullDownView) findViewById(R.id.news_list);
			mPullDownView.setOnPullDownListener(this);
			mListView = mPullDownView.getListView();
			mListView.setDivider(null);
			mListView.setOnItemClickListener(this);
			mListView.setAdapter(ba);
			mPullDownView.notifyDidMore();
			mPullDownView.enableAutoFetchMore(true, 1);
			ba.refresh();
		}
	}
	
	/*------------导航标题定义-----------------------*/
	private void setTitle(){
		TextView txtTitle = (TextView) this.findViewById(R.id.dispTitle);
		txtTitle.setText("文件检索");
	}
	/**
	 * Extra keys and columns differ: the NBBM extra carries column 4, decoded from JLNM, and BMMC
	 * carries column 5; position must be a valid index into diaryList_txl.
	 */
	private void OpenActivity(int position){
		String s = "";
		s = diaryList_txl.get(position)[5];
    	Intent intent = new Intent(SearchActivity.this,ZYDH_FrameActivity.class);  
    	intent.putExtra("uno", uno);
    	intent.putExtra("WJBT", diaryList_txl.get(position)[1]);
    	intent.putExtra("NBBM", diaryList_txl.get(position)[4]);
    	intent.putExtra("BMMC", diaryList_txl.get(position)[5]);
    	intent.putExtra("DXNM", "关联");
    	intent.putExtra("HJMC", diaryList_txl.get(position)[3]);
    	startActivity(intent);
	}
	//获取检索结果列表
	public void getDiaryList(){
		bg_diaryList_txl.clear();
		// The keyword is read here on the UI thread before the worker starts, since Android views
		// must not be touched from another thread.
		EditText edt = (EditText)findViewById(R.id.keywords);				//输入关键字
		wjbt = String.valueOf(edt.getText());
		new Thread(){
			@Override
			public void run(){
				try{
					// 创建一个SoapObject对象  
		            SoapObject soapObject = new SoapObject("http://tempuri.org/","Move_GetDate");
		            // 添加参数
		            soapObject.addProperty("Code", "0102"); 
		            // Each value inside Info is Base64 encoded; for page 2 at size 20 it sends the
		            // encodings of "2" and "20" along with the keyword.
		            soapObject.addProperty("Info", "{\"root\":[{\"dbfl\":\""+Base64.encode("02")+"\",\"dqys\":\""+Base64.encode(String.valueOf(pageIndex))+"\",\"myhs\":\""+Base64.encode(String.valueOf(PAGESIZE))+"\",\"wjbt\":\""+Base64.encode(wjbt)+"\"}]}"); 
		            soapObject.addProperty("SNum",LoginActivity.SNum);
		            soapObject.addProperty("ipdz",LoginActivity.IP);
		            soapObject.addProperty("yhnm",LoginServices.GetNBBM());
	               
		            Log.i("待办", "待办-------------------" + soapObject); 
					// 创建SoapSerializationEnvelope对象
		            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); 
		            envelope.setOutputSoapObject(soapObject); 
		            envelope.bodyOut = soapObject;
		            envelope.dotNet=true;
		            envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

					// 创建HttpTransportSE对象，传递WebService服务器地址
		            HttpTransportSE httpTransportSE = new HttpTransportSE("https://oa.example/WebServer/Service/DBHelperOra.asmx");
					// 调用WebService
		            httpTransportSE.call("http://tempuri.org/Move_GetDate", envelope);
					// 使用SoapObject获取返回的数据  
					Object result = envelope.getResponse();
					String resStr = String.valueOf(result.toString());
					
              		// ksoap2 renders an empty response as anyType{}; only other replies are
              		// parsed, and an empty one just releases the more-footer without sending a
              		// message.
              		if(!"anyType{}".equalsIgnoreCase(resStr) & envelope.getResponse() != null){
              			bg_diaryList_txl.clear();
              			JSONArray array = (new JSONObject(resStr)).getJSONArray("root");
            	        if(array.length()>0){
            	        	for(int i=0;i<array.length();i++){
            	        		JSONObject obj = array.getJSONObject(i);
            	        		// Each field is Base64-decoded, and a missing key throws, dropping
            	        		// the whole reply into the catch block.
            	        		String[] sa = new String[]{Base64.decode(obj.getString("NBBM").toString()), Base64.decode(obj.getString("WJBT").toString()), Base64.decode(obj.getString("DJSJ").toString()), Base64.decode(obj.getString("HJMC").toString()), Base64.decode(obj.getString("JLNM").toString()), Base64.decode(obj.getString("BMMC").toString())};
            	        		bg_diaryList_txl.add(sa);
            	        	}
            	        }
            	        // The shown list is changed only in the handler; message 0 hands the
            	        // finished batch to the main thread.
            	        myHandler.sendEmptyMessage(0);
					}else{
						mPullDownView.notifyDidMore();
					}
					if(pd != null){
						pd.dismiss();
					}
				}catch(Exception e){
					// On any network, JSON or decode failure the flag is set and the dialog
					// closed; no message is sent, so the list keeps its old rows.
					again = true;
					if(pd != null){
						pd.dismiss();
					}
				}
			}
		}.start();
	}
	//查询结果数量--------------------
	public void getDiaryList_count(){
		countall = 0;
		EditText edt = (EditText)findViewById(R.id.keywords);				//输入关键字
		wjbt = String.valueOf(edt.getText());
		new Thread(){
			@Override
			public void run(){
				try{
					// 创建一个SoapObject对象  
		            SoapObject soapObject = new SoapObject("http://tempuri.org/","Move_GetDate"); 
		            // 使用SoapObject对象设置参数  
		            soapObject.addProperty("Code", "0101"); 
		            // Unlike the page request, dbfl and the keyword are sent here without Base64
		            // encoding.
		            soapObject.addProperty("Info", "{\"root\":[{\"dbfl\":\""+dbfl+"\",\"wjbt\":\""+wjbt+"\"}]}"); 
		            soapObject.addProperty("SNum", "YOUR_SNUM");
		            soapObject.addProperty("yhnm",LoginServices.GetNBBM());
	               
					// 创建SoapSerializationEnvelope对象
		            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); 
		            envelope.setOutputSoapObject(soapObject); 
		            envelope.bodyOut = soapObject;
		            envelope.dotNet=true;
		            envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

					// 创建HttpTransportSE对象，传递WebService服务器地址
		            HttpTransportSE httpTransportSE = new HttpTransportSE("https://oa.example/WebServer/Service/DBHelperOra.asmx");
					// 调用WebService
		            httpTransportSE.call("http://tempuri.org/Move_GetDate", envelope);
					// 使用SoapObject获取返回的数据  
					Object result = envelope.getResponse();
					String retStr = String.valueOf(result);
					Log.i("moa", "moa-------------------" + retStr);
              		if( retStr != null && !"anyType{}".equalsIgnoreCase(retStr)){
              			JSONArray array = (new JSONObject(retStr)).getJSONArray("root");
            	        if(array.length()>0){
	        				// Only the first element is read; a missing ROWCOUNT leaves countall
	        				// at 0 and sends no message.
	        				JSONObject obj = array.getJSONObject(0);
	        				if(obj.has("ROWCOUNT")){
	        					countall = Integer.parseInt(obj.getString("ROWCOUNT"));
	        					myHandler.sendEmptyMessage(1);
	        				}
            	        }
					}
				}catch (Exception e) {
					System.out.println("失败！");
					System.out.println(e);
					e.printStackTrace();
				}
				pd.dismiss();
			}
				
		}.start();
	}
	
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					// Runs on the main thread, appending the latest batch to the rows already
					// shown.
					diaryList_txl.addAll(bg_diaryList_txl);
					ba.notifyDataSetChanged();
					mPullDownView.notifyDidMore();
					break;
				case 1:					
					// For example, countall 45 gives 45 % 20 = 5, so pageCount = 2 + 1 = 3;
					// countall 40 gives exactly 2.
					if(countall % PAGESIZE == 0){
						pageCount = countall / PAGESIZE; //总页码数
					}else{
						pageCount = countall / PAGESIZE + 1; //总页码数
					}				
					// Every count result leads to a page fetch, so message 1 is the route from
					// both onMore and getDiaryList_count into getDiaryList.
					getDiaryList();
					break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When the detector reports the event as consumed, it is passed on as a cancel so child
		// views see the touch end rather than a tap.
		if (gestureDetector.onTouchEvent(ev)) {
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("maintab", "maintab_MainActivity------onDestroy"); 
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("maintab", "maintab_MainActivity------onResume"); 
	} 
	
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	class MyAdapter extends BaseAdapter{
		private Context context;
		
		public MyAdapter(Context context){
			this.context = context;
		}
		public MyAdapter(Context context, int i) {
			this.context = context;
		}
		public void refresh(){
			this.notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return diaryList_txl.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Uses the same offset as item clicks: getItem(1) returns row 0.
			return diaryList_txl.get(arg0-1);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			View v = arg1;
			TextView tv;
			if(v==null){
				v = getLayoutInflater().inflate(R.layout.list_item_2line, null);
			}
			// A position beyond the loaded rows shows a warning toast and returns the view
			// unfilled.
			if(diaryList_txl.size()>arg0){
				tv = (TextView)v.findViewById(R.id.newscontent);
				tv.setText(diaryList_txl.get(arg0)[1]);
				
				tv = (TextView)v.findViewById(R.id.HJMC);
				String HJMC = diaryList_txl.get(arg0)[3];
				tv.setText("["+HJMC+"]");
				
				tv = (TextView)v.findViewById(R.id.DJSJ);
				String DJSJ = diaryList_txl.get(arg0)[2];
				// Only the text before the first space is shown, so "a b" displays as "a"; text
				// without a space is shown whole.
				int djsjSpace = DJSJ.indexOf(" ");
				tv.setText(djsjSpace >= 0 ? DJSJ.substring(0, djsjSpace) : DJSJ);
			}else{
				Toast.makeText(context, "操作过于频繁！", Toast.LENGTH_SHORT).show();
			}
			return v;
		}

		public void more() {	}
		
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // The list position is shifted down by one before indexing, so position 1 opens row 0.
        OpenActivity(arg2-1);  //点击后打开相关事务
	}
	//底部下拉刷新方法
	@Override
	public void onRefresh() {  
		EditText edt = (EditText)findViewById(R.id.keywords);		//查询条件输入框赋值
		wjbt = String.valueOf(edt.getText());
		System.out.println("---------null-----000----");
		// With an empty keyword no search runs and the pull-down is just closed.
		if(!wjbt.equals("")){
			new Thread(new Runnable(){
				@Override
				public void run() {
					try {//通过多线程方式下拉刷新
						// The two-second wait runs off the UI thread; the reset and fetch are then
						// posted to myHandler so lists and views change on the main thread.
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					myHandler.post(new Runnable(){
						@Override
						public void run() {
							mPullDownView.RefreshComplete();
							countall = 0;
							pageIndex = 1;
							pageCount = 1;
							diaryList_txl.clear();
							ba.notifyDataSetChanged();
							bg_diaryList_txl.clear();
							getDiaryList();
						}
					});
				}
			}).start();
		}else{
			mPullDownView.RefreshComplete();
		}
	}
	
	@Override
	public void onMore() {
		EditText edt = (EditText)findViewById(R.id.keywords);		//查询条件输入框赋值
		wjbt = String.valueOf(edt.getText());
		System.out.println("---------null-----000----");
		if(!wjbt.equals("")){
			new Thread(new Runnable(){
				@Override
				public void run() {					
					try {//通过多线程方式加载更多
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// pageIndex is raised on the worker thread; case 1 reads the field itself, not
					// the value placed in m.obj.
					pageIndex = pageIndex + 1;
					Message m = myHandler.obtainMessage(1);
					m.obj = pageIndex;
					m.sendToTarget();
				}
			}).start();
		}else{
			// With an empty keyword nothing is fetched, and the footer is released so it can be
			// pulled again.
			ba.notifyDataSetChanged();
			mPullDownView.notifyDidMore();
		}
	}

}
