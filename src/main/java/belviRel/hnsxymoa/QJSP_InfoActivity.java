/*
 * Shows one leave-approval record and, depending on its workflow status, offers a deal button or a
 * submit button that opens the follow-up screens. onCreate, or a returned result, calls IniDoc.
 * IniDoc reads the record keys from the launching intent and starts a chain of background SOAP
 * calls: GetBDetailAction loads the detail fields, then mUpdateResults fills the views on the main
 * thread and starts setReadMark, whose message triggers getStatus, whose message runs initButton.
 * Threads share state through fields: detailItems, ANYC, and the NBBM and BMMC keys that the
 * requests send. The progress dialog from onCreate closes when button setup finishes or detail
 * loading ends.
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
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import belviRel.util.publicClassAsService;

public class QJSP_InfoActivity extends Activity {
	Button BtnOperation;
	Button BtnOperation_submit;
	Intent intent;
	Context context;
	ProgressDialog pd;
	View convertView;
	ArrayList<String> data;
	ArrayAdapter<String> adapter;
	String[] detailItems;
	Spinner s1;
	TextView txtWJBT;
	TextView txtQJXM;
	TextView txtQJBM;
	TextView txtQJZW;
	TextView txtQJLB;
	TextView txtQJKSSJ;
	TextView txtQJJSSJ;
	TextView txtSHYJ;
	TextView txtLDYJ;
	TextView txtBZXX;
	/**
	 * Default filter; IniDoc replaces it only when the intent carries a "dbfl" extra.
	 */
	String dbfl = "all";
	String uno = null;
	String NBBM = "";
	String DXNM="";
	String WJBT = "";
	/**
	 * Workflow status set by getStatus. initButton treats "0011" as ready to deal, "1100" as ready
	 * to submit and any other value as no action. It keeps its last value if a status request
	 * fails.
	 */
	String ANYC = "0000";// 工作流状态

	String BMMC = "";

	/**
	 * Set after DocDealActivity reports success and cleared after the second submit step returns.
	 * While it is true, a "1100" status makes initButton open the first submit step by itself.
	 */
	private boolean isDealOver = false;// 是否已处理完成

	/**
	 * Created on the main thread, so runnables posted from the worker threads run there and may
	 * touch views.
	 */
	final Handler cwjHandler = new Handler();
	/**
	 * Runs only after the detail fields were parsed. Refreshing the views first and then marking
	 * the record read starts the status lookup that sets up the buttons.
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateUI();
			setReadMark();
		}
	};

	// 设置已阅状态，在后台线程中执行
	private void setReadMark() {
		// Marks the record as read for the logged-in user with request code "0105". The reply is
		// parsed but nothing is taken from it, and both success and failure send message 2, so
		// getStatus always follows.
		new Thread() {
			public void run() {
				try {
					SoapObject request = new SoapObject("http://tempuri.org/",
							"Move_Update");
					request.addProperty("Code", "0105");
					String selectContent = wrapRoot(new JSONObject()
							.put("TableName", String.valueOf(BMMC))
							.put("jlnm", String.valueOf(NBBM)));
	                request.addProperty("Info", selectContent);
	                request.addProperty("SNum", "YOUR_SNUM");
					request.addProperty("yhnm", LoginServices.GetNBBM());
					
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

					HttpTransportSE transport = new HttpTransportSE(
							"https://oa.example/WebServer/Service/DBHelperOra.asmx");
					transport.call("http://tempuri.org/Move_Update", envelope);
				// 获取返回的数据
					Object result = envelope.getResponse();
					String responseStr = String.valueOf(result);
					// "anyType{}" is how an empty SOAP reply prints, so it is treated as no data
					// rather than parsed as JSON.
					if (envelope.getResponse() != null
							&& !"anyType{}".equalsIgnoreCase(responseStr)) {

						JSONObject jsonResponse = new JSONObject(responseStr);
						JSONArray jsonArray = jsonResponse.getJSONArray("root");
						if (jsonArray.length() > 0) {
							jsonArray.getJSONObject(0).has("Result");
						}
					 }
					myHandler.sendEmptyMessage(2);
					} catch (Exception ex) { // 网络出现问题
						myHandler.sendEmptyMessage(2);
					}
				}
			}.start();
		}

	// 获取状态
	private void getStatus() {
		// Asks for the workflow status with request code "0111", sending only the record key.
		// Message 0 is sent on success and on failure, so initButton always runs and closes the
		// dialog; after an exception ANYC keeps its earlier value.
		new Thread() {
			public void run() {
				try {
					SoapObject request = new SoapObject("http://tempuri.org/",
							"Move_GetDate");
					request.addProperty("Code", "0111");
					String selectContent = wrapRoot(new JSONObject()
							.put("jlnm", String.valueOf(NBBM)));
					request.addProperty("Info", selectContent);
					request.addProperty("SNum", "YOUR_SNUM");
					request.addProperty("yhnm", LoginServices.GetNBBM());

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

					HttpTransportSE transport = new HttpTransportSE(
							"https://oa.example/WebServer/Service/DBHelperOra.asmx");
					transport.call("http://tempuri.org/Move_GetDate",
							envelope);
				// 获取返回的数据
					Object result = envelope.getResponse();
					String responseStr = String.valueOf(result);
					if (envelope.getResponse() != null
							&& !"anyType{}".equalsIgnoreCase(responseStr)) {

						JSONObject jsonResponse = new JSONObject(responseStr);
						JSONArray jsonArray = jsonResponse.getJSONArray("root");
						// A reply with no rows, or a first row without ANYC, resets the status to
						// "0000", which hides the buttons.
						if (jsonArray.length() > 0) {// ANYC
							JSONObject json = jsonArray.getJSONObject(0);
							if (json.has("ANYC"))
								ANYC = json.getString("ANYC");
							else
								ANYC = "0000";
						} else
							ANYC = "0000";
					}
					myHandler.sendEmptyMessage(0);
				} catch (Exception ex) { // 网络出现问题
					myHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	/**
	 * Created on the main thread, so handleMessage can change views. Message 2 comes from
	 * setReadMark and message 0 from getStatus, which gives the order: mark read, fetch status,
	 * set up buttons.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				initButton();
				break;
			case 2:
				getStatus();// 继续查状态，对于按钮的状态影响较大
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Layout ids double as request codes so each returning screen can be told apart; result 20
		// means success and 21 means failure.
		switch (requestCode) {
		case R.layout.doc_deal:// 处理文档完成后，返回来的标记
			if (resultCode == 20) {
				this.showToast("处理成功！");
				isDealOver = true;// 已处理
				// Hides the buttons right away; the reload below shows them again only if the new
				// status calls for it.
				RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
				rlayout.setVisibility(View.GONE);
				IniDoc();// 重新加载一次
			} else if (resultCode == 21)
				this.showToast("处理失败，请稍候再试或联系管理员！");
			break;
		case R.layout.submit_one:// 第一步完成后，返回来的标记
			// Any result other than 20 from the first step leaves the screen as it is, with no
			// reload.
			if (resultCode == 20) {
				// The second step receives the record keys and the value held in
				// publicClassAsService.strChoicedStateNbbm.
				Intent intent = new Intent();
				intent.putExtra("choicedstateNbbm",
						publicClassAsService.strChoicedStateNbbm);
				intent.putExtra("BMMC", BMMC);
				intent.putExtra("NBBM", NBBM);
				intent.setClass(this, Submit_Two_Activity.class);
				startActivityForResult(intent, R.layout.submit_two);
			}
			break;
		case R.layout.submit_two:// 第二步完成后，返回来的标记
			switch (resultCode) {
			case 20:
				this.showToast("操作成功！");
				break;
			case 21:
				this.showToast("提交失败！");
				break;

			default:
				break;
			}
			// The deal flag is cleared whatever the second step returned, so the reload does not
			// reopen the first step.
			isDealOver = false;
			IniDoc();// 重新加载一次
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An empty, missing or fixed placeholder user key counts as not logged in, so the login
		// screen opens and this one closes.
		if ("".equals(LoginServices.GetNBBM())
				|| LoginServices.GetNBBM() == null
				|| "00000-000-0000-0000-000".equals(LoginServices.GetNBBM())) {
			Intent intent = new Intent(QJSP_InfoActivity.this,
					LoginActivity.class);
			startActivity(intent);
			finish();// 强制跳转
		} else {
			context = this;
			setContentView(R.layout.qingjiashenpi);
			// 注册按钮
			BtnOperation = (Button) findViewById(R.id.BtnOperation);
			BtnOperation_submit = (Button) findViewById(R.id.BtnOperation_submit);
			// The dialog is cancelable and is dismissed by initButton, by the detail thread, or by
			// the failure toast.
			pd = ProgressDialog.show(this, "请稍候", "正在连接服务器...",
					true, true);
			IniDoc();// 加载单据详情
		}
	}

	/**
	 * Re-reads all keys from the launching intent on every call, so a reload after a returned
	 * result queries the same record.
	 */
	private void IniDoc() {// 加载单据详情
		intent = getIntent();
		uno = intent.getStringExtra("uno");
		NBBM = intent.getStringExtra("NBBM");
		DXNM=intent.getStringExtra("DXNM");
		BMMC = intent.getStringExtra("BMMC");
		if (intent.hasExtra("dbfl"))
			dbfl = intent.getStringExtra("dbfl");
		// 文档标题
		txtWJBT = (TextView) findViewById(R.id.txtWJBT);
		WJBT = intent.getStringExtra("WJBT");
		setTitle(BMMC);
		// 搜寻文档明细信息
		GetBDetailAction();
	}

	// 初始化按钮
	protected void initButton() {
		// Each branch binds its click listener again, so calling this after a reload replaces the
		// earlier listener.
		if (ANYC.equalsIgnoreCase("0011")) {// 显示处理按钮
			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);
			BtnOperation.setVisibility(View.VISIBLE);
			BtnOperation_submit.setVisibility(View.GONE);
			BtnOperation.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("NBBM", NBBM);
					intent.putExtra("BMMC", BMMC);
					intent.setClass(QJSP_InfoActivity.this,
							DocDealActivity.class);
					startActivityForResult(intent, R.layout.doc_deal);
				}
			});
		} else if (ANYC.equalsIgnoreCase("1100")) {// 显示提交按钮
			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);
			BtnOperation.setVisibility(View.GONE);
			BtnOperation_submit.setVisibility(View.VISIBLE);
			BtnOperation_submit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("NBBM", NBBM);
					intent.putExtra("BMMC", BMMC);
					intent.putExtra("DXNM",DXNM);
					intent.setClass(QJSP_InfoActivity.this,
							Submit_One_Activity.class);
					startActivityForResult(intent, R.layout.submit_one);
				}
			});
			// After a successful deal, the submit step starts without a click. Trace:
			// DocDealActivity returns 20, isDealOver becomes true, the reload reaches this point
			// with ANYC "1100", and Submit_One_Activity opens directly.
			if(isDealOver)
			{
				Intent intent = new Intent();
				intent.putExtra("NBBM", NBBM);
				intent.putExtra("BMMC", BMMC);
				intent.putExtra("DXNM",DXNM);
				intent.setClass(QJSP_InfoActivity.this,
						Submit_One_Activity.class);
				startActivityForResult(intent, R.layout.submit_one);
			}
		} else {// 隐藏按钮
			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.GONE);
		}
		// This is the last step of every load chain, so the connecting dialog closes here even
		// when no button is shown.
		if (pd != null) {
			pd.dismiss();
		}
	}

	private void setTitle(String TableName) {
		TextView txtTitle = (TextView)this.findViewById(R.id.TxtTitle);
		txtTitle.setText("示例公司请假处理签");
	}

	// 根据单击的明细获取单据明细
	private void GetBDetailAction() {
		// Loads the record's detail with request code "0201", sending the table name and record
		// key built by wrapRoot as Info.
		new Thread() {
			public void run() {
				Looper.prepare();
				try {
					// Info字符串拼接-查询条件
					SoapObject request = new SoapObject("http://tempuri.org/",
							"Move_GetDate");
		    		request.addProperty("Code", "0201");
					String selectContent = wrapRoot(new JSONObject()
							.put("TableName", String.valueOf(BMMC))
							.put("jlnm", String.valueOf(NBBM)));
	                request.addProperty("Info", selectContent);
	                request.addProperty("SNum", "YOUR_SNUM");
					request.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

					HttpTransportSE transport = new HttpTransportSE(
							"https://oa.example/WebServer/Service/DBHelperOra.asmx");
					transport.call("http://tempuri.org/Move_GetDate",
							envelope);
					// 获取返回的数据
					Object result = envelope.getResponse();
					String responseStr = String.valueOf(result);
					if (responseStr != null
							&& !"anyType{}".equalsIgnoreCase(responseStr)) {
						JSONObject jsonResponse = new JSONObject(responseStr);
						JSONArray jsonArray = jsonResponse.getJSONArray("root");
						if (jsonArray.length() > 0) {
							JSONObject jsonN = jsonArray.getJSONObject(0);
							// The eleven fields are stored in a fixed order that updateUI reads by
							// index, and updateUI does not use index 0. getString throws if any
							// key is missing; control then jumps to the catch, which shows the
							// failure toast instead of updating the view.
							detailItems = new String[] {
							jsonN.getString("NBBM").toString(),
							jsonN.getString("QJXM").toString(),
							jsonN.getString("QJBM").toString(),
							jsonN.getString("QJZW").toString(),
							jsonN.getString("QJLB").toString(),
							jsonN.getString("QJKSSJ").toString(),
							jsonN.getString("QJJSSJ").toString(),
							jsonN.getString("WJBT").toString(),
							jsonN.getString("SHYJ").toString(),
							jsonN.getString("LDYJ").toString(),
							jsonN.getString("BZXX").toString() };
							// Posting runs updateUI and then the read-mark and status chain. With
							// an empty root array none of that happens, and the buttons stay as
							// they were.
							cwjHandler.post(mUpdateResults);
						 }
					}
					pd.dismiss();
				} catch (Exception ex) {// 网络出现问题
					System.out.println(ex);
					ex.printStackTrace();
					// View work must happen on the main thread, so the toast and dialog dismissal
					// are posted through cwjHandler.
					cwjHandler.post(showToast);
				}
			};
		}.start();
	}

	private void updateUI() {
		// 获取明细各项
		txtQJXM = (TextView) findViewById(R.id.txtQJXM);
		txtQJBM = (TextView) findViewById(R.id.txtQJBM);
		txtQJZW = (TextView) findViewById(R.id.txtQJZW);
		txtQJLB = (TextView) findViewById(R.id.txtQJLB);
		txtQJKSSJ = (TextView) findViewById(R.id.txtQJKSSJ);
		txtQJJSSJ = (TextView) findViewById(R.id.txtQJJSSJ);
		txtWJBT = (TextView) findViewById(R.id.txtWJBT);
		txtSHYJ = (TextView) findViewById(R.id.txtSHYJ);
		txtLDYJ = (TextView) findViewById(R.id.txtLDYJ);
		txtBZXX = (TextView) findViewById(R.id.txtBZXX);
		txtQJXM.setText(detailItems[1]);
		txtQJBM.setText(detailItems[2]);
		txtQJZW.setText(detailItems[3]);
		txtQJLB.setText(detailItems[4]);
		txtQJKSSJ.setText(detailItems[5]);
		txtQJJSSJ.setText(detailItems[6]);
		txtWJBT.setText(detailItems[7]);
		// Puts every 时间 on a new line, so opinion text such as "OK时间X" shows "OK" and "时间X" on two
		// lines.
		txtSHYJ.setText(detailItems[8].replace("时间", "\r\n时间"));
		txtLDYJ.setText(detailItems[9].replace("时间", "\r\n时间"));
		txtBZXX.setText(detailItems[10]);
	};

	/**
	 * Failure path of GetBDetailAction; it calls the showToast method of the same name.
	 */
	final Runnable showToast = new Runnable() {
		public void run() {
			showToast("处理失败，请稍候再试或联系管理员！");
			pd.dismiss();
		}
	};

	// 拼装 {"root":[item]} 形式的查询条件
	private static String wrapRoot(JSONObject item) throws JSONException {
		return new JSONObject().put("root", new JSONArray().put(item))
				.toString();
	}

	// 显示提示信息
	void showToast(CharSequence msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

}
