/*
 * Shows a paged list of records fetched from a SOAP web service, and opens a detail screen when a
 * row is tapped. The list covers either all tables filtered by a category value (dbfl) or one
 * named table. onCreate checks the login, reads the intent extras and starts getDiaryList_count on
 * a worker thread; its message 1 makes the handler derive pageCount and call getDiaryList, whose
 * worker posts message 0 with the rows for MyAdapter. Paging buttons and horizontal flings change
 * pageIndex and call getDiaryList again, while messages 98 and 99 close the progress dialog with a
 * toast.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import belviRel.services.LoginServices;

public class AllList_ManageActivity extends Activity implements GestureDetector.OnGestureListener {
	
	/**
	 * Rows the adapter reads; each is a seven-element array built in getDiaryList: index 1 title,
	 * 2 timestamp, 5 table name, and 0, 3, 4 and 6 all hold the record's NBBM value. Rows come
	 * back from the workers only through the handler on the UI thread.
	 */
	ArrayList<String[]> diaryList_txl = new ArrayList<String[]>();
	/**
	 * Read from the intent and passed through unchanged to the detail screen in OpenActivity.
	 */
	String uno=null;
	
	/**
	 * Category filter sent with the "all" request codes; stays "all" when the intent has no dbfl
	 * extra.
	 */
	String dbfl="all";
	/**
	 * Selects the request mode: the literal "all" (any case) uses codes 0101/0102 with dbfl, any
	 * other value uses 0204/0205 with the table name. It also picks the header text in setTitle.
	 */
	String TableName="all";
	
	private MyAdapter ba = null;
	private Context context = AllList_ManageActivity.this;
	/**
	 * Total record count parsed from the count response; 0 until that arrives or after a refresh.
	 */
	private int countall = 0;
	private static final int PAGESIZE = 20;
	/**
	 * One-based page number sent as PNum; every control that changes it keeps it within
	 * 1..pageCount.
	 */
	private int pageIndex = 1;
	
	/**
	 * Number of pages, never below 1, recomputed from countall when message 1 arrives.
	 */
	int pageCount = 1;
	/**
	 * The current progress dialog; each new load replaces this reference, and the handler
	 * dismisses whichever dialog it holds at that moment.
	 */
	ProgressDialog pd;

	ListView lvDiary;
	ImageView gofirst;
	ImageView golast;
	ImageView gonext;
	ImageView goprevious;
	TextView showp;

	/**
	 * Created on the main thread, so messages posted by the worker threads run on the UI thread,
	 * where the list, toasts and dialogs may be touched.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Clears and refills the same list object, because the adapter reads diaryList_txl
				// directly rather than a copy.
				diaryList_txl.clear();
				diaryList_txl.addAll((ArrayList<String[]>) msg.obj);
				ba.refresh();

				ListView lvDiary = (ListView) findViewById(R.id.news_list);
				lvDiary.setAdapter(ba);
				lvDiary.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						OpenActivity(position);
					}
				});
				// The dialog closes only once the new rows are in place and the click listener is
				// set.
				pd.dismiss();
				break;
			case 1:
				// Ceiling division with a floor of one page: 45 records give 2 + 1 = 3 pages, 40
				// give 2, and 0 gives max(1, 0) = 1.
				if (countall % PAGESIZE == 0) {
					pageCount = Math.max(1, countall / PAGESIZE);
				} else {
					pageCount = (countall / PAGESIZE) + 1;
				}
				// Loads the page for the current pageIndex once pageCount has been set from the
				// count.
				getDiaryList();
				break;
			// Sent when a response is null, is the text anyType{}, has an empty root array or
			// lacks a count field.
			case 98:
				pd.dismiss();
				Toast.makeText(context, "没有数据！", Toast.LENGTH_SHORT).show();
				break;

			// Sent from either worker's catch block, which also covers JSON and number parsing
			// failures.
			case 99:
				pd.dismiss();
				Toast.makeText(context, "出现了异常,请稍候再试或联系管理员！",
						Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/************** 判断是否已经登陆APP账号 ***************/
		if((LoginServices.GetNBBM() != null)&&(!"".equals(LoginServices.GetNBBM()))&&(!"00000-000-0000-0000-000".equals(LoginServices.GetNBBM()))){

		} else {
			//如果没有登录，需要继续登录
			Intent intentqd = new Intent(this, LoginActivity.class);
			// Without a usable login ID the login screen opens and this activity finishes; the
			// return stops onCreate before any view is looked up or request started.
			startActivity(intentqd);//开启登录界面
			finish();
			return;
		}
		
		Intent intent = getIntent();// 获取打开本Activity的intent
		// Null when the caller did not supply the extra; it is forwarded as is.
		uno = intent.getStringExtra("uno");
		
		if(intent.hasExtra("dbfl")){
			dbfl = intent.getStringExtra("dbfl");
		}
		
		if(intent.hasExtra("TableName")){
			TableName = intent.getStringExtra("TableName");
		}
		
		
		// The adapter must exist before any load, since getDiaryList and the refresh button call
		// ba.refresh().
		ba = new MyAdapter(context);
		
		
		setContentView(R.layout.general_list);// 加载布局
		
		setTitle();
		
		ImageView img = (ImageView) findViewById(R.id.imgBack);//返回
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AllList_ManageActivity.this.finish();//关闭模块Activity
			}
		});
		
		ImageView imgb = (ImageView) findViewById(R.id.imgRefresh);//刷新
		imgb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pd = ProgressDialog.show(AllList_ManageActivity.this, "请稍候", "正在刷新...", true,true);
				
				// Resets paging state and the shown rows, then recounts, so pageCount reflects the
				// server's current total before the first page reloads.
				countall = 0;
				pageIndex = 1;
				pageCount = 1;
				diaryList_txl.clear();
				
				ba.refresh();
				getDiaryList_count();
			}
		});
		//加载对话框
		pd = ProgressDialog.show(this, "请稍候", "正在连接服务器...", true, true);
		
		gofirst = (ImageView) findViewById(R.id.gofirst);
		goprevious = (ImageView) findViewById(R.id.goprevious);
		gonext = (ImageView) findViewById(R.id.gonext);
		golast = (ImageView) findViewById(R.id.golast);
		Log.i("moa", "moa:" + gofirst.getWidth());
		
		
		/**************** 第一页 **************************/
		gofirst.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Page 1 is always valid, so no bounds check is needed before loading.
				pageIndex = 1;

				pd = ProgressDialog.show(AllList_ManageActivity.this, "请稍候","正在刷新...", true, true);
				try {
					getDiaryList();// 加载列表
				} catch (Exception e) {

				}

			}
		});
		/**************** 上一页 **************************/
		goprevious.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps back one page; below 1 it is clamped back to 1 and only a toast is shown,
				// with no request sent.
				pageIndex = pageIndex - 1;
				if (pageIndex < 1) {
					pageIndex = 1;
					Toast.makeText(context, "已经是最后一条记录了！",
							Toast.LENGTH_SHORT).show();
				} else {
					pd = ProgressDialog.show(AllList_ManageActivity.this,
							"请稍候", "正在刷新...", true, true);
					try{
						getDiaryList();// 加载列表
					}catch (Exception e) {
						
					}
				}

			}
		});

		/**************** 下一页 **************************/
		gonext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps forward; past pageCount it is clamped and no request is sent, e.g.
				// pageCount 3 and pageIndex 3 give 4 > 3, so pageIndex returns to 3.
				pageIndex = pageIndex + 1;
				if (pageIndex > pageCount) {
					pageIndex = pageCount;
					Toast.makeText(context, "已经是最后一条记录了！",
							Toast.LENGTH_SHORT).show();
				} else {
					pd = ProgressDialog.show(AllList_ManageActivity.this,
							"请稍候", "正在刷新...", true, true);
					try{
						getDiaryList();// 加载列表
					}catch (Exception e) {
						
					}
				}

			}
		});

		/**************** 最后一页 **************************/
		golast.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Jumps to the last page known from the most recent count.
				pageIndex = pageCount;
				pd = ProgressDialog.show(AllList_ManageActivity.this, "请稍候","正在刷新...", true, true);
				try {					
					getDiaryList();// 加载列表
				} catch (Exception e) {

				}
			}
		});
		// This activity is its own gesture listener; dispatchTouchEvent feeds it every touch.
		gestureDetector = new GestureDetector(this);
		
		new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};
		
		// Starts the count-then-list chain; the dialog shown above is dismissed when that chain
		// ends in message 0, 98 or 99.
		getDiaryList_count();
	}

	/**
	 * Sets the header from TableName: five known table names have their own titles, and every
	 * other value, including the default "all", gets the last fallback text.
	 */
	private void setTitle() {
		/**************** 标题 **************************/
		TextView txtTitle = (TextView) findViewById(R.id.dispTitle);// 标题
		if(TableName.equalsIgnoreCase("GGZY_GZZD_JBXX")){
			txtTitle.setText("规章制度");
		}else if(TableName.equalsIgnoreCase("GGZY_BGZL_JBXX")){
			txtTitle.setText("单位文件");
		}else if(TableName.equalsIgnoreCase("GGZY_BSZN_JBXX")){
			txtTitle.setText("办事指南");
		}else if(TableName.equalsIgnoreCase("ZHBG_DZQK_JBXX")){
			txtTitle.setText("电子期刊");
		}else if(TableName.equalsIgnoreCase("GGZY_PXZL_JBXX")){
			txtTitle.setText("培训资料");
		}else{
			txtTitle.setText("尚未开通");
		}
	}

	/**
	 * Opens the detail screen for a tapped row, reading the table name from the row's column 5
	 * rather than the field. Only the five listed names lead to MsgFrameActivity; any other value,
	 * such as "all" stored on rows loaded in all mode, leaves intent null and the tap does
	 * nothing.
	 */
	private void OpenActivity(int position) {
		Intent intent = null;
		String TableName = diaryList_txl.get(position)[5];
		if(TableName.equalsIgnoreCase("GGZY_GZZD_JBXX")){
			intent = new Intent(this, MsgFrameActivity.class);
		}else if(TableName.equalsIgnoreCase("GGZY_BGZL_JBXX")){
			intent = new Intent(this, MsgFrameActivity.class);
		}else if(TableName.equalsIgnoreCase("GGZY_BSZN_JBXX")){
			intent = new Intent(this, MsgFrameActivity.class);
		}else if(TableName.equalsIgnoreCase("ZHBG_DZQK_JBXX")){
			intent = new Intent(this, MsgFrameActivity.class);
		}else if(TableName.equalsIgnoreCase("GGZY_PXZL_JBXX")){
			intent = new Intent(this, MsgFrameActivity.class);
		}
		if (intent == null) {
			return;
		}
		intent.putExtra("uno", uno);
		intent.putExtra("dbfl", dbfl);
		// DXNM and NBBM both receive the record's NBBM value (columns 6 and 4), and BMMC receives
		// the row's table name.
		intent.putExtra("DXNM", diaryList_txl.get(position)[6]);
		intent.putExtra("WJBT", diaryList_txl.get(position)[1]);
		intent.putExtra("NBBM", diaryList_txl.get(position)[4]);
		intent.putExtra("BMMC", diaryList_txl.get(position)[5]);
		startActivity(intent);
	}

	/*
	 * 根据接口取得内容列表
	 */
	public void getDiaryList() {
		// Emptying the list first makes the old page disappear while the new one loads.
		diaryList_txl.clear();
		ba.refresh();
		// The network call runs off the UI thread; results return only through myHandler messages.
		new Thread() {
			public void run() {
				try {
					// Both variants call Move_GetDate with Code, an Info JSON string from
					// infoJson, SNum and yhnm, the value LoginServices.GetNBBM returns.
					SoapObject rpc = new SoapObject("http://tempuri.org/",
							"Move_GetDate");
					if("all".equalsIgnoreCase(TableName)){
						rpc.addProperty("Code", "0102");// 增加属性
						JSONObject row = new JSONObject();
						row.put("dbfl", String.valueOf(dbfl));
						// pageIndex is read here, on the worker thread, when the request is built;
						// a later button press does not alter a request already sent.
						row.put("PNum", String.valueOf(pageIndex));
						row.put("PRows", String.valueOf(PAGESIZE));
						rpc.addProperty("Info", infoJson(row));
					}else{
						rpc.addProperty("Code", "0205");// 增加属性
						JSONObject row = new JSONObject();
						row.put("TableName", String.valueOf(TableName));
						row.put("PNum", String.valueOf(pageIndex));
						row.put("PRows", String.valueOf(PAGESIZE));
						rpc.addProperty("Info", infoJson(row));
					}
					
					rpc.addProperty("SNum", "YOUR_SNUM");
					rpc.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);//设置版本为11
					
					envelope.setOutputSoapObject(rpc);//设置rpc为向WebService发送Envelope
					
					envelope.bodyOut = rpc;//设置 bodyOut
					
					envelope.dotNet = true;//是由 .NET构造的WebService
					
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					
					Log.i("EEEEEEEEEE", "EEEEEE------------" + rpc);
					HttpTransportSE httpSE = new HttpTransportSE(
							"https://oa.example/WebServer/Service/DBHelperOra.asmx");
					httpSE.call("http://tempuri.org/Move_GetDate", envelope);
					// 执行Move_GetDate方法

					Object result = envelope.getResponse();

					String resStr = String.valueOf(result);
					// A null response or the text anyType{} means no data (message 98); any other
					// text must be a JSON object with a "root" array, or parsing throws and
					// message 99 is sent.
					if ((envelope.getResponse() != null)&
							(!"anyType{}".equalsIgnoreCase(resStr))) {
						ArrayList<String[]> rows = new ArrayList<String[]>();
						
						JSONObject ja_root = new JSONObject(resStr);
						JSONArray ja = ja_root.getJSONArray("root");
						
						Log.i("EEEEEEEEEE", "EEEEEE------------" + ja);
						if (ja.length() > 0) {
							for (int i = 0; i < ja.length(); i++) {
								JSONObject jo = ja.getJSONObject(i);
								// This column order is what getView and OpenActivity index into. A
								// record missing NBBM, WJBT or DJSJ makes getString throw, so that
								// whole page ends in message 99.
								String strContent[] = {
										jo.getString("NBBM").toString(),
										jo.getString("WJBT").toString(),
										jo.getString("DJSJ").toString(),
										jo.getString("NBBM").toString(),
										jo.getString("NBBM").toString(),
										TableName,
										jo.getString("NBBM").toString()
								};
								rows.add(strContent);
							}
							// 加载列表
							myHandler.obtainMessage(0, rows).sendToTarget();
							
						}else {
							myHandler.sendEmptyMessage(98);// 无记录
						}
					} else {
						myHandler.sendEmptyMessage(98);// 无记录
					}

				} catch (Exception e) {
					myHandler.sendEmptyMessage(99);
					System.out.println("失败！");
					System.out.println(e);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Fetches the total record count for the current mode and posts message 1, which derives
	 * pageCount and then loads the page list.
	 */
	public void getDiaryList_count() {
		new Thread() {
			public void run() {
				try {
					SoapObject rpc = new SoapObject("http://tempuri.org/","Move_GetDate");
					if("all".equalsIgnoreCase(TableName)){
						rpc.addProperty("Code", "0101");// 增加属性
						// Info carries only the filter, with no page fields, e.g.
						// {"root":[{"dbfl":"all"}]}.
						rpc.addProperty("Info", infoJson(new JSONObject().put("dbfl", String.valueOf(dbfl))));
					}else{
						rpc.addProperty("Code", "0204");// 增加属性
						rpc.addProperty("Info", infoJson(new JSONObject().put("TableName", String.valueOf(TableName))));
					}
					
					rpc.addProperty("SNum", "YOUR_SNUM");
					rpc.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);//设置版本为11
					
					envelope.setOutputSoapObject(rpc);//设置rpc为向WebService发送Envelope
					
					envelope.bodyOut = rpc;//设置 bodyOut
					
					envelope.dotNet = true;//是由 .NET构造的WebService
					
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					
					HttpTransportSE httpSE = new HttpTransportSE(
							"https://oa.example/WebServer/Service/DBHelperOra.asmx");
					httpSE.call("http://tempuri.org/Move_GetDate", envelope);
					// 执行Move_GetDate方法

					Object result = envelope.getResponse();
					
					Log.i("ew", "ew------------" + result);
					String resStr = String.valueOf(result);
					if ((result != null)&
							(!"anyType{}".equalsIgnoreCase(resStr))) {
						// 下面解析出总记录数

						JSONObject ja_root = new JSONObject(resStr);
						JSONArray ja_pagecount = ja_root.getJSONArray("root");
						
						// Only the first element of root is read. The count may arrive under
						// ROWCOUNT or COUNT(*), and a non-numeric value throws
						// NumberFormatException, ending in message 99.
						if (ja_pagecount.length() > 0) {
							JSONObject jo_pagecount = ja_pagecount.getJSONObject(0);
							if(jo_pagecount.has("ROWCOUNT")){
								// countall is written on this worker thread before message 1 is
								// sent, so the handler computes pageCount from the new total.
								countall = Integer.parseInt(jo_pagecount.getString("ROWCOUNT"));
								// 加载列表
								myHandler.sendEmptyMessage(1);
							}else if(jo_pagecount.has("COUNT(*)")){
								countall = Integer.parseInt(jo_pagecount.getString("COUNT(*)"));
								// 加载列表
								myHandler.sendEmptyMessage(1);
							}else{
								myHandler.sendEmptyMessage(98);// 无记录
							}
						} else {
							myHandler.sendEmptyMessage(98);// 无记录
						}
					} else {
						myHandler.sendEmptyMessage(98);// 无记录
					}

				} catch (Exception e) {
					myHandler.sendEmptyMessage(99);
					System.out.println("失败！");
					System.out.println(e);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Wraps one object as the request payload: a row {"PNum":"1"} becomes {"root":[{"PNum":"1"}]}.
	 */
	private static String infoJson(JSONObject row) throws JSONException {
		return new JSONObject().put("root", new JSONArray().put(row)).toString();
	}

	/**
	 * Maps a table name, compared case-insensitively, to a fixed identifier string; names not
	 * listed return the default "121212".
	 */
	public String getDXNM(String tablename) {
		String DXNM = "121212";

		if (tablename.equalsIgnoreCase("ZHBG_XXZX_JBXX")) {
			DXNM = "a477f5b2-a6ef-4105-8b9f-41b1d5abf526";
		} else if (tablename.equalsIgnoreCase("ZHBG_XFGL_JBXX")) {
			DXNM = "0a9554ac-03e0-4806-b7b4-bfd9b6342afc";
		} else if (tablename.equalsIgnoreCase("ZHBG_ZYDH_JBXX")) {
			DXNM = "41a1b7c0-5c5f-4e53-8421-3382f68f2c3b";
		} else if (tablename.equalsIgnoreCase("ZHBG_JDGL_JBXX")) {
			DXNM = "cd2ae30e-582e-4ceb-82ee-5a3f53d9b80a";
		} else if (tablename.equalsIgnoreCase("ZHBG_CPJ_JBXX")) {
			DXNM = "1d4e1897-63e8-4019-bbc2-244ca16ceff8";
		} else if (tablename.equalsIgnoreCase("ZHBG_BGYP_JBXX")) {
			DXNM = "ea0ef913-ef95-432a-9d29-11716d2567bd";
		} else if (tablename.equalsIgnoreCase("ZHBG_YHSB_JBXX")) {
			DXNM = "fc1c3a15-2095-4b94-b6b5-b598c64a2f80";
		} else if (tablename.equalsIgnoreCase("ZHBG_GGTZ_JBXX")) {
			DXNM = "a6b04f57-39c3-4267-9a6f-10717dc97d41";
		} else if (tablename.equalsIgnoreCase("ZHBG_HYS_JBXX")) {
			DXNM = "f1a8e7e1-8655-4456-aa2e-0a16fe788edc";
		} else if (tablename.equalsIgnoreCase("ZHBG_XZFW_JBXX")) {
			DXNM = "1b1d90d0-0261-4c07-99b8-b0ee01f28864";
		} else if (tablename.equalsIgnoreCase("ZHBG_SWGL_JBXX")) {
			DXNM = "84023739-d27e-4f5a-af66-cbb694ed4732";
		} else if (tablename.equalsIgnoreCase("ZHBG_SQGK_JBXX")) {
			DXNM = "bee40a6f-3b3a-4f82-8ac9-fe7420f129ca";
		} else if (tablename.equalsIgnoreCase("ZHBG_12333_JBXX")) {
			DXNM = "f48ed34c-4cc4-4834-ba25-1122e491bcf9";
		}

		return DXNM;
	}

	/**
	 * Renders the outer activity's diaryList_txl directly and holds no copy, so refresh must
	 * follow each change to that list.
	 */
	class MyAdapter extends BaseAdapter {

		private Context context;

		public MyAdapter(Context context) {
			this.context = context;
		}

		/**
		 * The second argument is accepted and ignored.
		 */
		public MyAdapter(Context context, int res) {
			this.context = context;
		}

		public void refresh() {
			this.notifyDataSetChanged();
		}

		public int getCount() {
			return diaryList_txl.size();
		}

		public Object getItem(int position) {
			return diaryList_txl.get(position - 1);
		}

		public long getItemId(int position) {
			return 0;
		}

		public void more() {
		}

		/**
		 * Fills a two-line row: the title from column 1, column 3 in brackets only in "all" mode,
		 * and column 2 cut at its first space, so "day time" shows "day" and a value without a
		 * space shows whole.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled views are reused; list_item_2line is inflated only when no view is passed
			// in.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.list_item_2line, null);
			}
			// If a reload has emptied the list before this row is drawn, the row keeps its earlier
			// content and a toast is shown instead.
			if (diaryList_txl.size() > position) {
				TextView tvContent = ((TextView) convertView.findViewById(R.id.newscontent));
				tvContent.setText(diaryList_txl.get(position)[1]);

				TextView tvHJMC = ((TextView) convertView.findViewById(R.id.HJMC));
				String HJMC = diaryList_txl.get(position)[3];
				if("all".equalsIgnoreCase(TableName)){
					tvHJMC.setText("["+HJMC+"]");
				}else{
					tvHJMC.setText("");
				}
				TextView tvDJSJ = ((TextView) convertView.findViewById(R.id.DJSJ));
				String DJSJ = diaryList_txl.get(position)[2];
				int djsjSpace = DJSJ.indexOf(" ");
				tvDJSJ.setText(djsjSpace >= 0 ? DJSJ.substring(0, djsjSpace) : DJSJ);
			} else {
				Toast.makeText(context, "操作过于频繁！", Toast.LENGTH_SHORT).show();
			}
			return convertView;
		}
	}

	private GestureDetector gestureDetector;

	/**
	 * Fling thresholds in pixels and pixels per second: a horizontal move over 150 px faster than
	 * 200 px/s, with vertical drift of at most 250 px, turns the page.
	 */
	private static final int SWIPE_MIN_DISTANCE = 150;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	/**
	 * Every touch passes through gestureDetector before normal dispatch; when it reports the event
	 * handled, the event becomes a cancel so the views underneath do not also act on it.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 给gestureDetector 一个 TouchEvent，如果事件被识别，返回true
		if (gestureDetector.onTouchEvent(ev)) {
			// 事件被手势识别时，取消该事件
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * For gesture listener 如果onDown返回false，那么手势动作不从这触发 如果onDown返回true,但是
	 * onSingleTapUp返回false,点击手势动作从这里触发
	 **/

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	/**
	 * 前一个事件是onDown ; 当用力捏或者快速移动时触发
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		try {
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
				return false;
			// Leftward swipe: a start x of 400 and end x of 200 give 200 > 150, so the next page
			// loads if one exists; otherwise pageIndex is clamped and a toast shown.
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				// 检测向左移动，显示下一页
				pageIndex = pageIndex + 1;
				if (pageIndex > pageCount) {
					pageIndex = pageCount;
					Toast.makeText(context, "已经是最后一页了！", Toast.LENGTH_SHORT)
							.show();
				} else {
					pd = ProgressDialog.show(AllList_ManageActivity.this,
							"请稍候", "正在刷新...", true, true);
					try {
						getDiaryList();// 加载列表
					} catch (Exception e) {

					}
				}
			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				// 检测向右移动，显示上一页
				pageIndex = pageIndex - 1;
				// The rightward swipe mirrors this, stepping back and clamping at page 1.
				if (pageIndex < 1) {
					pageIndex = 1;
					Toast.makeText(context, "已经是第一页了！", Toast.LENGTH_SHORT)
							.show();
				} else {
					pd = ProgressDialog.show(AllList_ManageActivity.this,
							"请稍候", "正在刷新...", true, true);
					try {
						getDiaryList();// 加载列表
					} catch (Exception e) {

					}
				}

			}
		} catch (Exception e) {

			// Any exception in the fling handling is only logged; no message is sent and the
			// dialog state is left as it is.
			Log.i("moa", "moa:错误出现了：" + e.toString());
		}

		// Always reports the fling as unhandled, including when a page load was started.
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
	public void onLongPress(MotionEvent e) {

	}

	/**
	 * 当手指在屏幕上滑动时
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		return false;
	}
	
	/**
	 * 在前一个事件是onDown之后，但是还没有移动和up事件。
	 */
	@Override
	public void onShowPress(MotionEvent arg0) {

	}

	/**
	 * 前一个事件是onDown,一个轻微，快的单按事件（点击后快速松开）
	 * */
	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}
}
