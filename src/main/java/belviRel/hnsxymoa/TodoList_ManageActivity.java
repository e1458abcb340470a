/*
 * Shows a paged list of pending work items fetched from a SOAP web service, with pull-to-refresh
 * and load-more. Each fetch runs on its own thread, sends a JSON Info string whose values are
 * Base64-encoded, and decodes the JSON reply into String[] rows in bg_diaryList_txl. It then sends
 * a code to myHandler, which on the UI thread appends those rows to diaryList_txl and refreshes
 * MyAdapter. Intent extras dbfl, cllx and TableName pick the request shape, the layout and the
 * title, and cllx '1' adds a summary chain, getDBList then getMZHYList, that fills text views
 * through showCounts. Paging state lives in pageIndex, countall and pageCount, which onRefresh
 * resets and onMore advances.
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

/**
 * Acts as its own pull-down, gesture and item-click listener, so the PullDownView, GestureDetector
 * and ListView all call back into the methods below.
 */
public class TodoList_ManageActivity extends Activity implements PullDownView.OnPullDownListener,
		GestureDetector.OnGestureListener, AdapterView.OnItemClickListener {
	/**
	 * Shown from onCreate and dismissed by the handler cases for loaded data, TOASTSHOW,
	 * COUNTLIST, 98 and 99, so a failed request still closes it.
	 */
	ProgressDialog pd;
	/**
	 * Message codes for myHandler; 98 (no data) and 99 (exception) are used as bare numbers below.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	private static final int COUNTLIST = 3;
	private static final int NONEWS = 5;
	private static final int TOASTSHOW = 4;
	private static final int UPDATE_SUCCESS = 6;
	private static final int UPDATE_FAIL = 7;
	private static final int NO_DATA = 8;
	private PullDownView mPullDownView;
	private ListView mListView;

	private static final int SWIPE_MIN_DISTANCE = 350;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 400;
	private GestureDetector gestureDetector;
	TextView showp;

	/**
	 * Rows currently shown by MyAdapter, each a String[] in the slot order read by OpenActivity
	 * and getView; the handler appends to it on the UI thread.
	 */
	ArrayList<String[]> diaryList_txl = new ArrayList<String[]>();
	/**
	 * Staging list filled by a fetch thread; getDiaryList clears it before each fetch and the
	 * WHAT_DID_LOAD_DATA case copies it into diaryList_txl.
	 */
	ArrayList<String[]> bg_diaryList_txl = new ArrayList<String[]>();
	ListView lvDiary;
	String uno = null;
	/**
	 * Defaults kept when the intent lacks the extra: dbfl and TableName 'all' request every
	 * pending item, and cllx '0' selects the general list layout.
	 */
	String dbfl = "all";
	String cllx = "0";
	String TableName = "all";
	private boolean again = true;
	private MyAdapter ba = null;
	private Context context = this;
	private int countall = 0;
	/**
	 * One-based page number sent as dqys or PNum; onMore increments it and onRefresh sets it back
	 * to 1.
	 */
	private int pageIndex = 1;
	/**
	 * Rows per page, sent as myhs or PRows and used to derive pageCount.
	 */
	private static int PAGESIZE = 20;
	private int pageIndex1 = 1;
	int pageCount = 1;// 总页数
	/**
	 * Summary texts and counts filled by getDBList and getMZHYList and written to the screen by
	 * showCounts.
	 */
	private String xxfw = "";
	private String ggtz = "";
	private String mzhy = "";
	private String count_xxfw = "";
	private String count_ggtz = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		{
			// An empty, null or fixed sentinel user number from LoginServices counts as not logged
			// in, so the login screen opens and this activity finishes without building its list.
			if ("".equals(LoginServices.GetNBBM()) || LoginServices.GetNBBM() == null
					|| "00000-000-0000-0000-000".equals(LoginServices.GetNBBM())) {
				/**
				 * 加入用户是否登录系统的判断，如没有登录，直接转入到登录页面
				 * ***/
				Intent it = new Intent(this, LoginActivity.class);
				startActivity(it);
				super.finish();

			} else {
				// uno is passed on unchanged to the detail screen in OpenActivity.
				Intent it11 = getIntent();
				uno = it11.getStringExtra("uno");

				// Each optional extra overrides its default only when present.
				if (it11.hasExtra("dbfl") == true) {
					dbfl = it11.getStringExtra("dbfl");
				}
				if (it11.hasExtra("cllx") == true) {
					cllx = it11.getStringExtra("cllx");
				}
				if (it11.hasExtra("TableName") == true) {
					TableName = it11.getStringExtra("TableName");
				}
				Log.i("TableName", "TableName1------------" + TableName);
				// The fetch thread only reports back through myHandler, whose messages run after
				// onCreate returns, so starting it before setContentView still lets the handler
				// find the views; this layout gets no title.
				if ("1".equals(cllx)) {
					this.getDiaryList();
					super.setContentView(R.layout.daibanshiyi);
				} else {
					super.setContentView(R.layout.general_list);
					this.getDiaryList();
					this.setTitle();
					// The back area in the header closes the screen.
					LinearLayout img = (LinearLayout) findViewById(R.id.one);
					img.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							finish();
						}
					});

					// The manual refresh icon is hidden; refreshing is done by pulling the list
					// down.
					ImageView refresh = (ImageView) findViewById(R.id.imgRefresh);
					refresh.setVisibility(View.GONE);
				}
				// 加载数据时的动画
				pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
				// The dialog can be cancelled by back or an outside touch, so the user can dismiss
				// it while a request is still running.
				pd.setTitle("登录");
				pd.setMessage("正在登录，请稍后...");
				pd.setCanceledOnTouchOutside(true);

				pd.setCancelable(true);

				pd.show();
				// Receives every touch through dispatchTouchEvent below.
				gestureDetector = new GestureDetector(this);

				ba = new MyAdapter(context);

				// news_list must exist in whichever layout was set; the PullDownView supplies the
				// ListView and reports pulls to onRefresh and onMore.
				mPullDownView = (PullDownView) findViewById(R.id.news_list);
				mPullDownView.setOnPullDownListener(this);
				mListView = mPullDownView.getListView();
				mListView.setDivider(null);
				mListView.setOnItemClickListener(this);
				mListView.setAdapter(ba);
				// Resets the footer state, then turns on the view's auto-fetch mode.
				mPullDownView.notifyDidMore();
				mPullDownView.enableAutoFetchMore(true, 1);

			}
		}
	}

	/**
	 * Picks the header text: with TableName 'all' it goes by the dbfl code 01 to 06, otherwise by
	 * the table name, and all comparisons ignore case; an unknown dbfl gets a fallback text, while
	 * an unknown table name leaves the title unchanged.
	 */
	private void setTitle() {
		TextView txtTitle = (TextView) this.findViewById(R.id.dispTitle);
		if (TableName.equalsIgnoreCase("all") == true) {
			if (dbfl.equalsIgnoreCase("01") == true) {
				txtTitle.setText("待办待阅");
			} else if (dbfl.equalsIgnoreCase("02") == true) {
				txtTitle.setText("已办已阅");
			} else if (dbfl.equalsIgnoreCase("03") == true) {
				txtTitle.setText("待阅事宜");
			} else if (dbfl.equalsIgnoreCase("04") == true) {
				txtTitle.setText("待处理事宜");
			} else if (dbfl.equalsIgnoreCase("05") == true) {
				txtTitle.setText("我的收藏");
			} else if (dbfl.equalsIgnoreCase("06") == true) {
				txtTitle.setText("外出报备");
			} else {
				txtTitle.setText("尚未开通");
			}
		} else if (TableName.equalsIgnoreCase("HNSXY_ZHBG_SWGL") == true) {
			txtTitle.setText("收文管理");
		} else if (TableName.equalsIgnoreCase("HNSXY_ZHBG_XZFW") == true) {
			txtTitle.setText("学校发文");
		} else if (TableName.equalsIgnoreCase("HNSXY_ZHBG_HYJY") == true) {
			txtTitle.setText("会议纪要");
		} else if (TableName.equalsIgnoreCase("HNSXY_ZHBG_QSBG") == true) {
			txtTitle.setText("请示报告");
		} else if (TableName.equalsIgnoreCase("HNSXY_ZHBG_YTGL") == true) {
			txtTitle.setText("议题管理");
		} else if (TableName.equalsIgnoreCase("HNSXY_ZHBG_HYSQ") == true) {
			txtTitle.setText("会议申请");
		} else if (TableName.equalsIgnoreCase("HNSXY_ZHBG_ZHYB") == true) {
			txtTitle.setText("周会议表");
		} else if (TableName.equalsIgnoreCase("HNSXY_ZHBG_YJTZ") == true) {
			txtTitle.setText("议决通知");
		} else if (TableName.equalsIgnoreCase("HNSXY_ZHBG_SJXX") == true) {
			txtTitle.setText("书记信箱");
		} else if (TableName.equalsIgnoreCase("HNSXY_ZHBG_XZXX") == true) {
			txtTitle.setText("校长信箱");
		} else if (TableName.equalsIgnoreCase("HNSXY_ZHBG_GGTZ") == true) {
			txtTitle.setText("公告通知");
		} else if (TableName.equalsIgnoreCase("HNSXY_ZHBG_GZDB") == true) {
			txtTitle.setText("工作督办");
		} else if (TableName.equalsIgnoreCase("HNSXY_ZHBG_HTSP") == true) {
			txtTitle.setText("合同审批");
		} else if (TableName.equalsIgnoreCase("HNSXY_ZHBG_ZZGL") == true) {
			txtTitle.setText("章证管理");
		} else if (TableName.equalsIgnoreCase("HNSXY_ZHBG_XFGL") == true) {
			txtTitle.setText("信访管理");
		} else if (TableName.equalsIgnoreCase("HNSXY_ZHBG_ZBGL") == true) {
			txtTitle.setText("值班管理");
		} else if (TableName.equalsIgnoreCase("HNSXY_ZHBG_ZLBS") == true) {
			txtTitle.setText("资料报送");
		} else if (TableName.equalsIgnoreCase("HNSXY_ZHBG_XXBS") == true) {
			txtTitle.setText("信息报送");
		} else if (TableName.equalsIgnoreCase("HNSXY_ZHBG_XXJB") == true) {
			txtTitle.setText("信息简报");
		}
	}

	/**
	 * Opens the detail screen for a row. The extra named NBBM takes slot 4, not slot 0, and DXNM
	 * is a fixed string rather than slot 6; for favorites rows slots 3 and 4 both hold JLNM, so
	 * HJMC carries that value too.
	 */
	private void OpenActivity(int position) {
		// 0 NBBM--内部编号 1 WJBT--文件标题 2 DJSJ--登记时间 3 HJMC--环节名称 4 JLNM--记录内码
		// 5 BMMC--表名称 6 DXNM--对象内码 7 ZTBJ--状态标记
		Intent it = new Intent(this, ZYDH_FrameActivity.class);
		it.putExtra("uno", uno);
		it.putExtra("dbfl", dbfl);
		it.putExtra("DXNM", "关联");
		it.putExtra("WJBT", this.diaryList_txl.get(position)[1]);
		it.putExtra("NBBM", this.diaryList_txl.get(position)[4]);
		it.putExtra("BMMC", this.diaryList_txl.get(position)[5]);
		it.putExtra("HJMC", this.diaryList_txl.get(position)[3]);
		this.startActivity(it);
	}

	/**
	 * Fetches one page (pageIndex, PAGESIZE) on a new thread into bg_diaryList_txl and reports by
	 * message: WHAT_DID_LOAD_DATA with rows, 98 for an empty or blank reply, and 99 for any
	 * exception, including network, JSON or missing-key errors.
	 */
	public void getDiaryList() {
		// Cleared on the calling thread before the worker starts, so the handler appends only this
		// page's rows.
		this.bg_diaryList_txl.clear();
		new Thread() {
			public void run() {

				try {

					SoapObject rpc = new SoapObject("http://tempuri.org/", "Move_GetDate");
					// 根据实际情况扩增或减少分支判断
					if ("all".equalsIgnoreCase(TableName) == true) {// 所有待办
						rpc.addProperty("Code", "0102");
						rpc.addProperty("Info", "{\"root\":[{" + "\"dbfl\":\"" + Base64.encode(dbfl) + "\","
								+ "\"dqys\":\"" + Base64.encode(String.valueOf(pageIndex)) + "\"," + "\"myhs\":\""
								+ Base64.encode(String.valueOf(PAGESIZE)) + "\"," + "\"OrderBy\":\""
								+ Base64.encode("djsj desc") + "\"" + "}]}");
					} else if ("GRBG_GRBG_GRSC".equalsIgnoreCase(TableName) == true) {// 我的收藏
						rpc.addProperty("Code", "0209");
						rpc.addProperty("Info", "{\"root\":[{" + "\"dqys\":\"" + Base64.encode(String.valueOf(pageIndex))
								+ "\"," + "\"myhs\":\"" + Base64.encode(String.valueOf(PAGESIZE)) + "\","
								+ "\"OrderBy\":\"" + Base64.encode("djsj desc") + "\"" + "}]}");
					} else {// 分类待办
						rpc.addProperty("Code", "0102");
						rpc.addProperty("Info", "{\"root\":[{" + "\"dbfl\":\"" + Base64.encode(dbfl) + "\","
								+ "\"TableName\":\"" + Base64.encode(TableName) + "\"," + "\"dqys\":\""
								+ Base64.encode(String.valueOf(pageIndex)) + "\"," + "\"myhs\":\""
								+ Base64.encode(String.valueOf(PAGESIZE)) + "\"," + "\"OrderBy\":\""
								+ Base64.encode("djsj desc") + "\"" + "}]}");
					}
					// The session number, IP and user number from login go with every request.
					rpc.addProperty("SNum", LoginActivity.SNum);
					rpc.addProperty("ipdz", LoginActivity.IP);
					rpc.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.setOutputSoapObject(rpc);
					envelope.bodyOut = rpc;
					envelope.dotNet = true;// .net 开发
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					Log.i("EEEEEEEEEE", "EEEEEE------------" + rpc);
					HttpTransportSE transport = new HttpTransportSE(
							"https://oa-server.example/WebServer/Service/DBHelperOra.asmx");
					String SOAP_ACTION = "http://tempuri.org/Move_GetDate";
					// Blocking network call, which is why each fetch runs in its own Thread rather
					// than on the UI thread.
					transport.call(SOAP_ACTION, envelope);
					Object result = envelope.getResponse();
					String retStr = String.valueOf(result);
					// anyType{} is the text ksoap2 gives for an empty result element, so it counts
					// as no data (code 98), the same as a null response.
					if (envelope.getResponse() != null && ("anyType{}".equalsIgnoreCase(retStr) == false)) {
						JSONObject array_cnr = new JSONObject(retStr);
						JSONArray array = array_cnr.getJSONArray("root");
						Log.i("EEEEEEEEEE", "EEEEEE------------array!!!!" + retStr);
						if (array.length() > 0) {
							// Favorites rows carry other fields, so they are mapped into the same
							// slot layout: JLNM fills slots 3, 4 and 6, BMMS fills slot 7 (shown
							// as the bracketed label), and a ninth empty slot is added.
							if ("GRBG_GRBG_GRSC".equalsIgnoreCase(TableName) == true) {
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = array.getJSONObject(i);
									String[] row = { Base64.decode(obj.getString("NBBM").toString()),
											Base64.decode(obj.getString("WJBT").toString()),
											Base64.decode(obj.getString("DJSJ").toString()),
											Base64.decode(obj.getString("JLNM").toString()),
											Base64.decode(obj.getString("JLNM").toString()),
											Base64.decode(obj.getString("BMMC").toString()),
											Base64.decode(obj.getString("JLNM").toString()),
											Base64.decode(obj.getString("BMMS").toString()), "", };
									bg_diaryList_txl.add(row);
								}
							} else {
								// Regular rows map one field per slot in the order OpenActivity
								// and getView read them; a missing key throws JSONException, and
								// the whole page is reported as code 99.
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = array.getJSONObject(i);
									String[] row = { Base64.decode(obj.getString("NBBM").toString()),
											Base64.decode(obj.getString("WJBT").toString()),
											Base64.decode(obj.getString("DJSJ").toString()),
											Base64.decode(obj.getString("HJMC").toString()),
											Base64.decode(obj.getString("JLNM").toString()),
											Base64.decode(obj.getString("BMMC").toString()),
											Base64.decode(obj.getString("DXNM").toString()),
											Base64.decode(obj.getString("ZTBJ").toString()) };
									bg_diaryList_txl.add(row);
								}
							}
							// Sent only after all rows are added, so the handler copies a complete
							// page.
							myHandler.sendEmptyMessage(WHAT_DID_LOAD_DATA);
						} else {
							myHandler.sendEmptyMessage(98);
						}
					} else {
						myHandler.sendEmptyMessage(98);
					}
				} catch (Exception e)// 捕获所有异常
				{
					again = true;
					myHandler.sendEmptyMessage(99);// 显示异常
					System.out.println("失败！");
					System.out.println(e);
					e.printStackTrace();// 跟踪堆栈
				}
			}
		}.start();
	}

	/**
	 * Fetches the summary for cllx '1' screens. With TableName 'all' it asks, using the fixed dbfl
	 * '01', for the two tables ZHBG_XZFW_JBXX and ZHBG_GGTZ_JBXX ordered by ZTBJ then djsj,
	 * sending PNum and PRows instead of dqys and myhs. On success it chains into getMZHYList
	 * instead of messaging the handler itself.
	 */
	public void getDBList() {
		new Thread() {
			public void run() {

				try {

					SoapObject rpc = new SoapObject("http://tempuri.org/", "Move_GetDate");
					String TBLists = "";
					String OrderBy = "";
					// 根据实际情况扩增或减少分支判断
					if ("all".equalsIgnoreCase(TableName) == true) {// 所有待办
						{
							rpc.addProperty("Code", "0102");
							TBLists = "ZHBG_XZFW_JBXX,ZHBG_GGTZ_JBXX";
							OrderBy = "ZTBJ desc,djsj desc";
							rpc.addProperty(
									"Info",
									"{\"root\":[{" + "\"dbfl\":\"" + Base64.encode("01") + "\"," + "\"TableName\":\""
											+ Base64.encode(TBLists) + "\"," + "\"PNum\":\""
											+ Base64.encode(String.valueOf(pageIndex)) + "\"," + "\"PRows\":\""
											+ Base64.encode(String.valueOf(PAGESIZE)) + "\"," + "\"OrderBy\":\" "
											+ Base64.encode(OrderBy) + "\"" + "}]}");
						}
						// 获取学校发文、公告通知的待办数
					}

					rpc.addProperty("SNum", LoginActivity.SNum);
					rpc.addProperty("ipdz", LoginActivity.IP);
					rpc.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.setOutputSoapObject(rpc);
					envelope.bodyOut = rpc;
					envelope.dotNet = true;// .net 开发
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					Log.i("EEEEEEEEEE", "EEEEEE------------" + rpc);
					HttpTransportSE transport = new HttpTransportSE(
							"https://oa-server.example/WebServer/Service/DBHelperOra.asmx");
					String SOAP_ACTION = "http://tempuri.org/Move_GetDate";
					transport.call(SOAP_ACTION, envelope);
					Object result = envelope.getResponse();
					String retStr = String.valueOf(result);
					if (envelope.getResponse() != null && ("anyType{}".equalsIgnoreCase(retStr) == false)) {
						JSONObject array_cnr = new JSONObject(retStr);
						JSONArray array = array_cnr.getJSONArray("root");
						Log.i("EEEEEEEEEE", "EEEEEE------------array" + retStr);
						if (array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								// 0 NBBM--内部编号 1 WJBT--文件标题 2 DJSJ--登记时间 3 HJMC--环节名称 4
								// JLNM--记录内码 5 BMMC--表名称 6 DXNM--对象内码 7 ZTBJ--状态标记
								String[] row = { Base64.decode(obj.getString("NBBM").toString()),
										Base64.decode(obj.getString("WJBT").toString()),
										Base64.decode(obj.getString("DJSJ").toString()),
										Base64.decode(obj.getString("HJMC").toString()),
										Base64.decode(obj.getString("JLNM").toString()),
										Base64.decode(obj.getString("BMMC").toString()),
										Base64.decode(obj.getString("DXNM").toString()) };
								// For each table, the CNRN count and title of the last matching
								// row win, because later rows overwrite earlier ones; the first
								// comparison ignores case and the second does not.
								if (row[5].equalsIgnoreCase("ZHBG_XZFW_JBXX") == true) {
									count_xxfw = Base64.decode(obj.getString("CNRN").toString());
									xxfw = Base64.decode(obj.getString("WJBT").toString());
								} else if (row[5].equals("ZHBG_GGTZ_JBXX")) {
									count_ggtz = Base64.decode(obj.getString("CNRN").toString());
									ggtz = Base64.decode(obj.getString("WJBT").toString());
								}
							}
							// Starts another thread; the screen updates only when that thread
							// sends COUNTLIST, so if it fails, the counts collected here are not
							// shown.
							getMZHYList();
						} else {
							myHandler.sendEmptyMessage(98);
						}
					} else {
						myHandler.sendEmptyMessage(98);
					}
				} catch (Exception e)// 捕获所有异常
				{
					again = true;
					myHandler.sendEmptyMessage(99);// 显示异常
					System.out.println("失败！");
					System.out.println(e);
					e.printStackTrace();// 跟踪堆栈
				}
			}
		}.start();

	}

	/**
	 * Fetches records with code 0102, dbfl '01' and no table name, ordered by kssj desc, and keeps
	 * only the first record's WJBT in mzhy.
	 */
	public void getMZHYList() {
		new Thread() {
			public void run() {

				try {

					SoapObject rpc = new SoapObject("http://tempuri.org/", "Move_GetDate");
					String OrderBy = "";
					rpc.addProperty("Code", "0102");
					OrderBy = "kssj desc";
					rpc.addProperty(
							"Info",
							"{\"root\":[{" + "\"dbfl\":\"" + Base64.encode("01") + "\"," + "\"PNum\":\""
									+ Base64.encode(String.valueOf(pageIndex)) + "\"," + "\"PRows\":\""
									+ Base64.encode(String.valueOf(PAGESIZE)) + "\"," + "\"OrderBy\":\""
									+ Base64.encode(OrderBy) + "\"" + "}]}");

					rpc.addProperty("SNum", LoginActivity.SNum);
					rpc.addProperty("ipdz", LoginActivity.IP);
					rpc.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.setOutputSoapObject(rpc);
					envelope.bodyOut = rpc;
					envelope.dotNet = true;// .net 开发
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					Log.i("EEEEEEEEEE", "EEEEEE------------" + rpc);
					HttpTransportSE transport = new HttpTransportSE(
							"https://oa-server.example/WebServer/Service/DBHelperOra.asmx");
					String SOAP_ACTION = "http://tempuri.org/Move_GetDate";
					transport.call(SOAP_ACTION, envelope);
					Object result = envelope.getResponse();
					String retStr = String.valueOf(result);
					Log.i("EEEEEEEEEE", "aaaa------------" + result);

					if (envelope.getResponse() != null && ("anyType{}".equalsIgnoreCase(retStr) == false)) {
						JSONObject array_cnr = new JSONObject(retStr);
						JSONArray array = array_cnr.getJSONArray("root");
						Log.i("EEEEEEEEEE", "EEEEEE------------array" + retStr);
						if (array.length() > 0) {
							// 只取第一条记录
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								mzhy = Base64.decode(obj.getString("WJBT").toString());
								// Sent once, inside a loop that breaks after the first record, so
								// showCounts runs after xxfw, ggtz and mzhy have all been set.
								myHandler.sendEmptyMessage(COUNTLIST);
								break;
							}
						} else {
							myHandler.sendEmptyMessage(98);
						}
					} else {
						myHandler.sendEmptyMessage(98);
					}
				} catch (Exception e)// 捕获所有异常
				{
					again = true;
					myHandler.sendEmptyMessage(99);// 显示异常
					System.out.println("失败！");
					System.out.println(e);
					e.printStackTrace();// 跟踪堆栈
				}
			}
		}.start();
	}

	/*
	 * 获取待办总数
	 */
	public void getDiaryList_count() {
		// Asks for the total row count (code 0101), stores it in countall, then sends
		// WHAT_DID_REFRESH, whose handler derives pageCount and loads a page. Only TableName 'all'
		// adds Code and Info.
		new Thread() {
			public void run() {
				try {

					SoapObject rpc = new SoapObject("http://tempuri.org/", "Move_GetDate");
					if ("all".equalsIgnoreCase(TableName) == true) {// 所有待办
						rpc.addProperty("Code", "0101");
						rpc.addProperty("Info", "{\"root\":[{" + "\"dbfl\":\"" + Base64.encode(dbfl) + "\"" + "}]}");
					}

					rpc.addProperty("SNum", LoginActivity.SNum);
					rpc.addProperty("ipdz", LoginActivity.IP);
					rpc.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.setOutputSoapObject(rpc);
					envelope.bodyOut = rpc;
					envelope.dotNet = true;// .net 开发
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					Log.i("ew", "ew------------" + rpc);
					HttpTransportSE transport = new HttpTransportSE(
							"https://oa-server.example/WebServer/Service/DBHelperOra.asmx");
					String SOAP_ACTION = "http://tempuri.org/Move_GetDate";
					transport.call(SOAP_ACTION, envelope);
					Object result = envelope.getResponse();
					String retStr = String.valueOf(result);
					System.out.println(retStr + "总条数");
					// retStr comes from String.valueOf, so a null response arrives as the text
					// 'null', which then fails JSON parsing and is reported as code 99.
					if (retStr != null && "anyType{}".equalsIgnoreCase(retStr) == false) {
						JSONObject array_cnr = new JSONObject(retStr);
						JSONArray array = array_cnr.getJSONArray("root");
						if (array.length() > 0) {
							JSONObject obj = array.getJSONObject(0);
							// The count may come under any of three keys; the first one present is
							// Base64-decoded and parsed, and a non-numeric value throws and ends
							// up as code 99.
							if (obj.has("ROWCOUNT") == true) {
								countall = Integer.parseInt(Base64.decode(obj.getString("ROWCOUNT")));
								myHandler.sendEmptyMessage(WHAT_DID_REFRESH);
							} else if (obj.has("RCOUNT") == true) {
								countall = Integer.parseInt(Base64.decode(obj.getString("RCOUNT")));
								myHandler.sendEmptyMessage(WHAT_DID_REFRESH);
							} else if (obj.has("COUNT(*)") == true) {
								countall = Integer.parseInt(Base64.decode(obj.getString("COUNT(*)")));
								myHandler.sendEmptyMessage(WHAT_DID_REFRESH);
							} else {
								myHandler.sendEmptyMessage(98);
							}

						} else {
							myHandler.sendEmptyMessage(98);
						}
					} else {
						myHandler.sendEmptyMessage(98);
					}
				} catch (Exception e)// 捕获所有异常
				{
					myHandler.sendEmptyMessage(99);// 显示异常
					System.out.println("失败！");
					System.out.println(e);
					e.printStackTrace();// 跟踪堆栈
				}
			}
		}.start();
	}

	/**
	 * Created as a field on the UI thread, so every case runs there; worker threads only send
	 * codes to it.
	 */
	Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			// 获得条数后计算总页数，开始加载数据
			case WHAT_DID_REFRESH:
				// Rounds up. countall 45 with PAGESIZE 20 gives 45 % 20 = 5, so pageCount = 2 + 1
				// = 3; countall 40 gives exactly 2, and countall 0 gives 0.
				if (countall % PAGESIZE == 0) {
					pageCount = countall / PAGESIZE;
				} else {
					pageCount = (countall / PAGESIZE) + 1;
				}
				// Loads the page for the current pageIndex once the page count is known.
				getDiaryList();
				break;
			case WHAT_DID_LOAD_DATA:
				// Appends rather than replaces, so pages pile up for load-more; onRefresh clears
				// diaryList_txl first to start over.
				diaryList_txl.addAll(bg_diaryList_txl);
				ba.notifyDataSetChanged();
				// Tells the pull-down view that the load-more step is finished.
				mPullDownView.notifyDidMore();
				pd.dismiss();
				break;
			case TOASTSHOW:
				// Starts the summary chain at getDBList; the page index that onMore puts in the
				// message obj is not read.
				getDBList();
				pd.dismiss();
				break;
			case COUNTLIST:
				showCounts();
				pd.dismiss();
				break;
			// An empty list, a blank reply or a missing count key all end here.
			case 98:
				pd.dismiss();
				Toast.makeText(context, "没有数据！", Toast.LENGTH_SHORT).show();
				break;
			case 99:
				pd.dismiss();
				Toast.makeText(context, "出现了异常,请稍候再试或联系管理员！", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * When the detector reports the event as handled, the event is turned into a cancel before
	 * normal dispatch, so the views below do not also act on it. The boolean listener methods here
	 * all return false.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (gestureDetector.onTouchEvent(ev)) {
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * These gesture callbacks do nothing; returning false leaves every touch to normal view
	 * handling.
	 */
	public boolean onDown(MotionEvent e) {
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

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	public void onLongPress(MotionEvent e) {
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Waits 2 seconds on a worker, then on the UI thread ends the pull animation, resets paging to
	 * page 1 and reloads; cllx '1' also clears the summary counts and reruns getDBList.
	 */
	public void onRefresh() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				myHandler.post(new Runnable() {
					@Override
					public void run() {
						mPullDownView.RefreshComplete();
						if ("1".equals(cllx)) {
							count_xxfw = "";
							count_ggtz = "";
							getDBList();
						}
						countall = 0;
						pageIndex = 1;
						pageCount = 1;
						// The visible list is emptied and redrawn at once; getDiaryList clears the
						// staging list again itself.
						diaryList_txl.clear();
						ba.notifyDataSetChanged();
						bg_diaryList_txl.clear();
						getDiaryList();
					}
				});
			}
		}).start();
	}

	/**
	 * Waits 2 seconds on a worker, then advances pageIndex and sends WHAT_DID_REFRESH, so the
	 * handler recomputes pageCount from the current countall and loads the next page, whose rows
	 * are appended.
	 */
	public void onMore() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mPullDownView.notifyDidMore();
				// For cllx '1', the summary is refetched as well, through TOASTSHOW.
				if ("1".equals(cllx)) {
					count_xxfw = "";
					count_ggtz = "";
					Message pp = myHandler.obtainMessage(TOASTSHOW);
					pp.obj = pageIndex;
					pp.sendToTarget();
				}
				// Starting from 1, the first load-more requests page 2.
				pageIndex += 1;
				Message pp1 = myHandler.obtainMessage(WHAT_DID_REFRESH);
				pp1.obj = pageIndex;
				pp1.sendToTarget();
			}
		}).start();
	}

	/**
	 * Passes position - 1 to OpenActivity, so list position 1 opens row 0.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		OpenActivity(position - 1);
	}

	/**
	 * Writes the xxfw and ggtz titles with their counts only when those titles differ from their
	 * initial empty value; mzhy is written every time.
	 */
	public void showCounts() {
		TextView txtxxfw = (TextView) findViewById(R.id.txtxxfw);
		TextView txtggtz = (TextView) findViewById(R.id.txtggtz);
		TextView txtmzhy = (TextView) findViewById(R.id.main_mzhy);
		TextView txtxxfw_c = (TextView) findViewById(R.id.txtxxfw_c);
		TextView txtggtz_c = (TextView) findViewById(R.id.txtggtz_c);
		if (xxfw != "") {
			txtxxfw.setText(xxfw);
			txtxxfw_c.setText(String.valueOf(count_xxfw));
		}
		if (ggtz != "") {
			txtggtz.setText(ggtz);
			txtggtz_c.setText(String.valueOf(count_ggtz));
		}
		txtmzhy.setText(mzhy);
	}

	/**
	 * Reads directly from the activity's diaryList_txl; the context field is only used for the
	 * toast in getView.
	 */
	class MyAdapter extends BaseAdapter {

		private Context context;

		public MyAdapter(Context context) {
			this.context = context;
		}

		public MyAdapter(Context context, int resource) {
			this.context = context;
		}

		public void refresh() {
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {

			return diaryList_txl.size();

		}

		@Override
		public Object getItem(int position) {

			// Offsets by one, like onItemClick, so position 1 returns row 0.
			return diaryList_txl.get(position - 1);

		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0; onItemClick relies on the position instead.
			return 0;
		}

		public void more() {

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row view when one is given and inflates list_item_2line otherwise.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.list_item_2line, null);
			}
			// A position past the end of the list leaves the view's old content in place and shows
			// a warning toast.
			if (diaryList_txl.size() > position) {
				TextView tvContent = (TextView) convertView.findViewById(R.id.newscontent);
				tvContent.setText(diaryList_txl.get(position)[1]);

				TextView tvHJMC = (TextView) convertView.findViewById(R.id.HJMC);
				// Slot 7 (ZTBJ, or BMMS for favorites) is shown in brackets and decides the color.
				String HJMC = diaryList_txl.get(position)[7];
				tvHJMC.setText("[" + HJMC + "]");

				TextView tvDJSJ = (TextView) convertView.findViewById(R.id.DJSJ);
				String DJSJ = diaryList_txl.get(position)[2];
				// Shows only the text before the first space of DJSJ, so 'date time' shows 'date';
				// a value with no space is shown whole.
				int djsjSpace = DJSJ.indexOf(" ");
				tvDJSJ.setText(djsjSpace >= 0 ? DJSJ.substring(0, djsjSpace) : DJSJ);

				// Two status texts turn both the label and the date red; any other value sets the
				// normal color, which recycled views need to drop an earlier red.
				if (HJMC.equals("待查阅") || HJMC.equals("待处理")) {
					tvHJMC.setTextColor(TodoList_ManageActivity.this.getResources().getColor(R.color.red));
					tvDJSJ.setTextColor(TodoList_ManageActivity.this.getResources().getColor(R.color.red));
				} else {
					tvHJMC.setTextColor(TodoList_ManageActivity.this.getResources().getColor(R.color.text));
					tvDJSJ.setTextColor(TodoList_ManageActivity.this.getResources().getColor(R.color.text));
				}
			} else {
				Toast.makeText(context, "操作过于频繁！", Toast.LENGTH_SHORT).show();
			}

			return convertView;
		}
	}

}
