/*
 * Shows a paged list of mail for the signed-in user, filtered to unread or read messages by the
 * dbfl extra, and loads it from a SOAP service on background threads. getDiaryList fetches one
 * page per call and posts the decoded rows to myHandler. On the main thread, myHandler appends
 * them to diaryList_txl and refreshes MyAdapter. Pull-to-refresh and load-more callbacks from
 * PullDownView reset or advance pageIndex and then re-enter getDiaryList. loadGen marks which
 * responses still belong to the current list. A context-menu action runs deleteMail, whose outcome
 * goes through the same handler, which reloads the list after success.
 */
package belviRel.hnsxymoa;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import belviRel.util.SharedPrefsUtil;

public class Email_ManageActivity extends Activity implements PullDownView.OnPullDownListener, GestureDetector.OnGestureListener,AdapterView.OnItemClickListener {
	/**
	 * Rows requested per page. It is sent Base64-encoded in each page request and is also used to
	 * turn countall into pageCount.
	 */
	private static int PAGESIZE=20;	
	private GestureDetector gestureDetector;
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_MIN_DISTANCE = 350;
	private static final int SWIPE_THRESHOLD_VELOCITY = 400;
	ListView lvDiary;
	
	ProgressDialog pd=null;
	
	private PullDownView mPullDownView;
	private ListView mListView;
	/**
	 * Rows the list shows, changed only on the main thread. Each array holds, by index, the
	 * internal code, subject, send time, mail code, read state and sender, decoded from the reply
	 * in getDiaryList.
	 */
	ArrayList<String[]> diaryList_txl = new ArrayList<String[]>();
	ArrayList<String[]> bg_diaryList_txl = new ArrayList<String[]>();
	
	  String  uno= null;
	  String  OPID= null;
	  /**
	   * Read-state filter: a row is kept only when its read-state field equals this value. A value
	   * of "1" also switches the title, row icon and menu type to the read-mail variants.
	   */
	  String  dbfl= "0";
	  /**
	   * When this is "1", onCreate uses the email_list1 layout and does not set the title or wire
	   * the header buttons.
	   */
	  String  cllx= "0";
	  String TableName= "all";
	  private static final int ITEM_MODIFY = 1; 
	  private static final int ITEM_DELETE = 2; 
	  String mailId = null; 
	  private static final int NONEWS = 5;
	  private static final  int TOASTSHOW=4;
	  private static final int COUNTLIST=3;
	  private static final int UPDATE_SUCCESS=6;
	  private static final int UPDATE_FAIL=7;
	  
	  private static final int NO_DATA=8;
	  private boolean again=true;
	  TextView showp;
		private MyAdapter ba= null;
		private Context context=this;
		private int countall=0 ;
		private int pageIndex=1;
		private int pageIndex1 = 1;
		/**
		 * Generation of the current list. onRefresh bumps it, and myHandler drops page results
		 * that carry an older value instead of appending them to the fresh list.
		 */
		private int loadGen = 0;
		int pageCount=1;
		@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing, empty or placeholder login code sends the user to LoginActivity and ends this
		// screen without building the list.
		if (LoginServices.GetNBBM() !=null && !LoginServices.GetNBBM().equals("") && !LoginServices.GetNBBM().equals("00000-000-0000-0000-000")){
		Intent intent = getIntent();
		uno=SharedPrefsUtil.getValue(this, "CommunityID", "");
		if(intent.hasExtra("dbfl"))
			dbfl=intent.getStringExtra("dbfl");
		if(intent.hasExtra("cllx"))
			cllx=intent.getStringExtra("cllx");
		
		OPID= SharedPrefsUtil.getValue(this, "OPID", "");		
		
		ba = new MyAdapter(context);
		
		if(cllx.equals("1")){
			setContentView(R.layout.email_list1);
		}else{
			setContentView(R.layout.email_list);
			setTitle();
			LinearLayout img = (LinearLayout) findViewById(R.id.one);
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			LinearLayout imgMenu = (LinearLayout) findViewById(R.id.san);
			imgMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					btnmainright(v);
				}
			});
		}
		// Shown before the first load; the handler outcomes that end a list or delete request
		// dismiss it.
		pd = ProgressDialog.show(this, "请稍候", "正在连接服务器...", true, true);
		
		gestureDetector = new GestureDetector(this);
		ba = new MyAdapter(context);
		
		// 邮件列表
        mPullDownView = (PullDownView) findViewById(R.id.news_list);       
        mPullDownView.setOnPullDownListener(this);
		mListView=mPullDownView.getListView();
		mListView.setDivider(null);
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(ba);//设置adapter
		mPullDownView.notifyDidMore();
		mPullDownView.enableAutoFetchMore(true, 1);
		// The first load uses the field defaults, page 1 and generation 0.
		getDiaryList();
		}
		else
		{//没有登录
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);	
			finish();//结束当前的activity的生命周期
		}
	}
	
	private void setTitle(){
		TextView txtTitle = (TextView)findViewById(R.id.dispTitle);
		if (dbfl.equals("1")){ //已读邮件
			txtTitle.setText("已读邮件");
		}else{ //未读邮件
			txtTitle.setText("未读邮件");
		}
	}
	
	/**
	 * Opens the detail screen for a row of diaryList_txl, passing the current filter plus the
	 * row's internal code (index 0) and mail code (index 3).
	 */
	private void OpenActivity(int index){		
		Intent intent = new Intent();
		intent.setClass(Email_ManageActivity.this,Email_FrameActivity.class);	
		intent.putExtra("dbfl", dbfl);	
		intent.putExtra("NBBM", diaryList_txl.get(index)[0]);
		intent.putExtra("YJNM", diaryList_txl.get(index)[3]);		
		startActivity(intent);
	}
	
	// 上下文菜单  
    @Override  
    public void onCreateContextMenu(ContextMenu menu, View v,   
            ContextMenu.ContextMenuInfo menuInfo){  
	}
	
	
	/**
	 * Reads the mail id from the child of the pressed row that is tagged txtID. An empty id
	 * aborts, and only ITEM_MODIFY starts a request, which goes through deleteMail. The method
	 * returns false on every path.
	 */
	@Override  
	public boolean onContextItemSelected(MenuItem item){  
		AdapterView.AdapterContextMenuInfo info =   
		(AdapterView.AdapterContextMenuInfo)item.getMenuInfo();  
		
		mailId =((TextView)info.targetView.findViewWithTag("txtID")).getText().toString();
		Log.i("moa", mailId);
		if(TextUtils.isEmpty(mailId)){  
			return false;  
		}  
		switch(item.getItemId()){  
		case ITEM_MODIFY:  
			pd = ProgressDialog.show(this, "请稍候", "正在连接服务器...", true, true);  
			
			deleteMail();	
			break;  
		default:  
			break;  
		}  


		return false;  
		
	}
	
	/**
	 * Requests page pageIndex on a background thread. page and gen are copied now, so the thread
	 * uses the values from call time even if onMore or onRefresh changes the fields while the call
	 * is in flight. rows is a new list on each call, so the worker never shares it with the UI.
	 */
	public  void getDiaryList() {
		if (!"".equals(LoginServices.GetNBBM()) && LoginServices.GetNBBM() !=null){
		bg_diaryList_txl.clear();
		final int page = pageIndex;
		final int gen = loadGen;
		final ArrayList<String[]> rows = new ArrayList<String[]>();
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {								
		    	    SoapObject soapObject = new SoapObject("http://tempuri.org/","Move_Mail");//创建调用WebService的请求对象					
		    	    soapObject.addProperty("Code","0102");
		    	    // Info is a JSON string whose values are Base64-encoded. For page 2 the page
		    	    // field carries the encoding of "2" and the size field carries the encoding of
		    	    // "20".
		    	    soapObject.addProperty("Info","{\"root\":[{\"YJFL\":\""+Base64.encode("03")+"\",\"dqys\":\""+Base64.encode(String.valueOf(page))+"\",\"myhs\":\""+Base64.encode(String.valueOf(PAGESIZE))+"\"}]}");
		    	    soapObject.addProperty("SNum",LoginActivity.SNum);			    	    
		    	    soapObject.addProperty("yhnm",LoginServices.GetNBBM());
		    	    soapObject.addProperty("ipdz",LoginActivity.IP);
		    	    Log.i("moa", "____________"+soapObject.getName());
		    	    SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		    	    envelope.setOutputSoapObject(soapObject);
		    	    envelope.bodyOut = soapObject;
		    	    envelope.dotNet=true;
		    	    envelope.encodingStyle="http://schemas.xmlsoap.org/soap/encoding/";			    	    
		    	    HttpTransportSE httpTransportSE  = new HttpTransportSE("https://oa.school.example/WebServer/Service/DBHelperOra.asmx");//创建HTTP对象
		    	    httpTransportSE.call("http://tempuri.org/Move_Mail",envelope);//调用服务
		    	    Object result = envelope.getResponse();//获取服务器响应返回的对象
		    	  
		    	    String  resStr = String.valueOf(result);
		    	    // A reply counts as data only when it is non-null and not the empty anyType{}
		    	    // marker; otherwise message 98 reports no data.
		    	    boolean b=((envelope.getResponse() == null) ? false : true)&(!("anyType{}").equalsIgnoreCase(resStr)?true:false);
					if (b){
						JSONObject jsonresult=new JSONObject(resStr);	
						Log.i("moa", "____________"+resStr);
		    	    	JSONArray array=jsonresult.getJSONArray("root");
		    	    	if (array.length()>0){
		    	    		for (int i = 0;i < array.length();i++){
		    	    			JSONObject obj = array.getJSONObject(i);
		    	    			// Every field is Base64-decoded. A missing key throws, and the
		    	    			// whole page then ends as message 99.
		    	    			String[] sa ={Base64.decode(obj.getString("NBBM").toString()),//邮件内部编码0 
		    	    					Base64.decode(obj.getString("YJBT").toString()),//邮件主题1
		    	    					Base64.decode(obj.getString("FSSJ").toString()),//发送时间2
		    	    					Base64.decode(obj.getString("YJNM").toString()),//邮件内码3
		    	    					Base64.decode(obj.getString("YDZT").toString()),//阅读状态0未读1已读4
		    	    					Base64.decode(obj.getString("FSXM").toString())};//发件人5
		    	    			// Rows whose read state differs from dbfl are dropped. A page can
		    	    			// therefore yield fewer than PAGESIZE rows, or none, and still be
		    	    			// posted as loaded.
		    	    			if (sa[4].equals(dbfl)) rows.add(sa); //未读邮件0、已读邮件1
		    	    			}
		    	    		// gen travels as arg1 so the handler can tell whether this page
		    	    		// belongs to the current list.
		    	    		myHandler.obtainMessage(WHAT_DID_LOAD_DATA, gen, 0, rows).sendToTarget();
			    	    }else{
			    	    	myHandler.sendEmptyMessage(98); //无数据
			    	    }
					}else{//无数据
						myHandler.sendEmptyMessage(98);
					} 
		    }catch (Exception e){
		    	// Any failure, including a network error or malformed JSON, becomes message 99 on
		    	// the main thread.
		    	myHandler.sendEmptyMessage(99);
		    	again = true;
				System.out.println("失败！");
				System.out.println(e);
				e.printStackTrace();
		    }
		 }
		};	
		thread.start();
		}
		else{
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);	
		}
	}
	
	
	/**
	 * Asks the service for the total mail count for dbfl and stores it in countall. Message
	 * WHAT_DID_REFRESH then derives pageCount and loads the current page.
	 */
	public  void getDiaryList_count() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {								
		    	    SoapObject soapObject = new SoapObject("http://tempuri.org/","Move_Mail");//创建调用WebService的请求对象					
		    	    soapObject.addProperty("Code","0101");
		    	    soapObject.addProperty("Info","{\"root\":[{\"yjfl\":\""+Base64.encode(dbfl)+"\"}]}");
		    	    soapObject.addProperty("SNum",LoginActivity.SNum);			    	    
		    	    soapObject.addProperty("yhnm",LoginServices.GetNBBM());
		    	    soapObject.addProperty("ipdz",LoginActivity.IP);
		    	    SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		    	    envelope.setOutputSoapObject(soapObject);
		    	    envelope.bodyOut = soapObject;
		    	    envelope.dotNet=true;
		    	    envelope.encodingStyle="http://schemas.xmlsoap.org/soap/encoding/";			    	    
		    	    HttpTransportSE httpTransportSE  = new HttpTransportSE("https://oa.school.example/WebServer/Service/DBHelperOra.asmx");//创建HTTP对象
		    	    httpTransportSE.call("http://tempuri.org/Move_Mail",envelope);//调用服务
		    	    Object result = envelope.getResponse();//获取服务器响应返回的对象
		    	    String  retStr = String.valueOf(result);
		    	    Log.i("moa", "---------"+ retStr);
		    	    if (retStr == null || ("anyType{}").equalsIgnoreCase(retStr)){
		    	    	myHandler.sendEmptyMessage(98);
		    	    }else{
				    	JSONObject jsonresult=new JSONObject(retStr);
				    	JSONArray array=jsonresult.getJSONArray("root");
				    	if (array.length()>0){
				    		JSONObject obj = array.getJSONObject(0);
				    		if (obj.has("RCOUNT")){  
				    			// RCOUNT is Base64-decoded before parsing. A non-numeric value
				    			// throws and ends as message 99.
				    			countall=Integer.parseInt(Base64.decode(obj.getString("RCOUNT")));
				    			 
				    			myHandler.sendEmptyMessage(WHAT_DID_REFRESH);
				    		}else{
				    			myHandler.sendEmptyMessage(98);
				    		}
				    	}else{
				    		myHandler.sendEmptyMessage(98);
				    	}
		    	    }
		    	} catch (Exception e) {
		    	myHandler.sendEmptyMessage(99);
				System.out.println("失败！");
				System.out.println(e);
				e.printStackTrace();
		    }
		 }
		};	
		thread.start();
	}
	
	@Override  
	public boolean dispatchTouchEvent(MotionEvent ev) {
		//使GestureDetector.onTouchEvent()得到事件；被手势捕捉的触摸事件改为取消
		if(gestureDetector.onTouchEvent(ev)) {   
            ev.setAction(MotionEvent.ACTION_CANCEL);   
           } 
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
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
	public boolean onDown(MotionEvent e) {
		return false;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
       Log.d("maintab","maintab_MainActivity------onDestroy");
    } 
    
	@Override
	protected void onResume() {
        super.onResume();
        Log.d("maintab","maintab_MainActivity------onResume");
   }
	
	/**
	 * Sends mailId to the update service with code 2102 on a background thread. A reply of exactly
	 * "true" is reported as message 2 and any other reply as message 3. myHandler shows the
	 * matching toast, and message 2 also reloads the list.
	 */
	private void deleteMail()
	{
		Thread thread = new Thread() {
			@Override
			public void run() {
				// 在这个线程中，首先需使用Looper.prepare方法。这个方法会创建一个新的Looper，并和当前线程绑定
				Looper.prepare();
				try {					
					
		    	    SoapObject soapObject = new SoapObject("http://tempuri.org/","Move_Update");//创建调用WebService的请求对象					
		    	    soapObject.addProperty("Code","2102");
		    	    // mailId goes into the JSON as read from the row, without the Base64 encoding
		    	    // that the list requests apply.
		    	    soapObject.addProperty("Info","{\"root\":[{\"ID\":\""+mailId+"\"}]}");
		    	    soapObject.addProperty("SNum","00000000-0000-0000-0000-000000000000");
		    	    soapObject.addProperty("yhnm",uno);
		    	    SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		    	    envelope.setOutputSoapObject(soapObject);
		    	    envelope.bodyOut = soapObject;
		    	    envelope.dotNet=true;
		    	    envelope.encodingStyle="http://schemas.xmlsoap.org/soap/encoding/";			    	    
		    	    HttpTransportSE httpTransportSE  = new HttpTransportSE("https://oa.school.example/WebServer/Service/DBHelperOra.asmx");//创建HTTP对象
		    	    httpTransportSE.call("http://tempuri.org/Move_Update",envelope);//调用服务
		    	    Object result = envelope.getResponse();//获取服务器响应返回的对象
		    	    String  r = String.valueOf(result);
		    	    
		    	    if(r!="null"){
		    	    	if(r.equals("true")){
		    	    		myHandler.sendEmptyMessage(2);
		    	    	}else{
		    	    		myHandler.sendEmptyMessage(3);
		    	    	}
		    	    }else{		    	    	
		    	    	myHandler.sendEmptyMessage(3);
		    	    }
				} catch (Exception e) {					
					e.printStackTrace();
				}
			}
		};	
        thread.start();
    }
	/**
	 * Runs on the main thread, where the workers' results reach diaryList_txl, the adapter and the
	 * progress dialog.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){  
			case WHAT_DID_LOAD_DATA:
				// A stale page from before a refresh is skipped. The adapter, PullDownView and the
				// dialog are still updated, so the loading state always ends.
				if (msg.arg1 == loadGen)
					diaryList_txl.addAll((ArrayList<String[]>) msg.obj);
				ba.notifyDataSetChanged();
	            // 数据已经被载入界面，更新mPullDownView
				mPullDownView.notifyDidMore();
				pd.dismiss();	
				break;
			case WHAT_DID_REFRESH:
				// pageCount is countall divided by PAGESIZE, rounded up. For example, 45 mails
				// give 45 / 20 = 2 with remainder 5, so 3 pages, while 40 mails give exactly 2.
				// getDiaryList then loads the page in pageIndex, which onMore has already
				// advanced.
				if (countall % PAGESIZE == 0)
					pageCount = countall / PAGESIZE;
				else
					pageCount = (countall / PAGESIZE) + 1;
				getDiaryList();
				break;
			case 2:
				pd.dismiss();
				//再次读取邮件列表
				getDiaryList();
				Toast.makeText(context, "删除成功！", Toast.LENGTH_SHORT)
				.show();	
				break;
			case 3:
				pd.dismiss();	
			    Toast.makeText(context, "删除失败！", Toast.LENGTH_SHORT)
				.show();	
				break;
			// No data: the existing rows stay, the adapter redraws, and PullDownView is told that
			// loading has finished.
			case 98:
				pd.dismiss();
				ba.refresh();
	            // 数据已经被载入界面，更新mPullDownView
				mPullDownView.notifyDidMore();
				Toast.makeText(context, "没有数据！",
				Toast.LENGTH_SHORT)
				.show();
				break;
			case 99:
				pd.dismiss();
				Toast.makeText(context, "出现了异常,请稍候再试或联系管理员！",
				Toast.LENGTH_SHORT)
				.show();
				break;
			default:
				break;
			}	      
			super.handleMessage(msg);
		}
	};
	// 更多菜单	
	public void btnmainright(View v) {
			Intent intent = new Intent();
			intent.setClass(Email_ManageActivity.this,EmailMenuDialog.class);
			intent.putExtra("framename1","未读邮件");//类型1
			intent.putExtra("framename2","已阅邮件");//类型2
			// The menu is told which list is current: "old" for the read filter, "new" otherwise.
			if (dbfl.equals("1")){
				intent.putExtra("currentType","old");
			}else{
				intent.putExtra("currentType","new");
			}			
			startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// The clicked position is reduced by one before indexing, so position 1 opens row 0 of
			// diaryList_txl.
			OpenActivity(arg2-1);
	}

	@Override
	public void onRefresh() {
		// After a fixed 2-second wait off the main thread, the reset is posted to myHandler so
		// that all list state changes on the main thread.
		new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                myHandler.post(new Runnable() {
                    public void run() {
                        // 刷新完成，更新界面
                        mPullDownView.RefreshComplete();

                        // 重置分页并重新加载数据
                        countall=0 ;pageIndex=1;pageCount=1;diaryList_txl.clear();bg_diaryList_txl.clear();
                        ba.notifyDataSetChanged();
                        // Bumped before the reload, so page results still in flight for the old
                        // list carry an older generation and are ignored.
                        loadGen++;
                        getDiaryList();
                    }
                });
            }
        }).start();
	}

	@Override
	public void onMore() {
        // Waits 2 seconds and advances pageIndex. It then sends WHAT_DID_REFRESH so the handler
        // recomputes pageCount from countall and fetches the new page, which is appended to the
        // existing rows.
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                pageIndex++;

                Message msg = myHandler.obtainMessage(WHAT_DID_REFRESH);
                msg.obj = pageIndex;
                msg.sendToTarget();
                
            }
        }).start();
	}
	
	/**
	 * Adapter over the enclosing activity's diaryList_txl, so each change to that list needs a
	 * notifyDataSetChanged call on the main thread to be shown.
	 */
	class MyAdapter  extends BaseAdapter {
		private Context context;
		
		
		public MyAdapter(Context context) {
			this.context = context;
		}
		
		public MyAdapter(Context context, int res) {
			this.context = context;
		}
		public void refresh() {
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			
			return diaryList_txl.size();

		}

		@Override
		public Object getItem(int position) {
			return diaryList_txl.get(position-1);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		public void more(){
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.list_item_2line, null);
			}
			if (diaryList_txl.size()>position){//position从0开始
			     // In the read-mail list every row gets the file icon; in the unread list the
			     // layout's own image is left in place.
			     if (dbfl.equals("1")) {
			    	 ((ImageView) convertView.findViewById(R.id.bulletImg)).setImageResource(R.drawable.file_icon);
			     }
				TextView tvContent = ((TextView) convertView.findViewById(R.id.newscontent));
				tvContent.setText(diaryList_txl.get(position)[1]);
				TextView tvHJMC = ((TextView) convertView.findViewById(R.id.HJMC));
				String HJMC = diaryList_txl.get(position)[4]; //取邮件阅读状态
				TextView tvDJSJ = ((TextView) convertView.findViewById(R.id.DJSJ));
				String DJSJ = "时间："+diaryList_txl.get(position)[2];
				tvDJSJ.setText(DJSJ);
				// Unread rows, read state "0", colour the status and time lines red and label the
				// sender as unread. Any other state is labelled as read.
				if(HJMC.equals("0")){
					tvHJMC.setTextColor(Email_ManageActivity.this.getResources().getColor(R.color.red));
					tvDJSJ.setTextColor(Email_ManageActivity.this.getResources().getColor(R.color.red));
					tvHJMC.setText("未读     发件人： "+diaryList_txl.get(position)[5]);
				}
				else{
					tvHJMC.setText("已读     发件人： "+diaryList_txl.get(position)[5]);
				}
			}else{
				Toast.makeText(context, "操作过于频繁！",
						Toast.LENGTH_SHORT).show();
			}
			return convertView;
		}
	}
	
}
