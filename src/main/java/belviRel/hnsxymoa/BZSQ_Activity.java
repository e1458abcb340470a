/*
 * Shows one document record fetched from a SOAP web service and offers the next workflow step for
 * it. onCreate checks the login, shows a progress dialog and calls IniDoc, which reads the record
 * keys from the Intent and starts GetBDetailAction on a worker thread. That thread posts its
 * result to the UI thread, where updateUI fills the views. setReadMark and then getStatus follow,
 * chained by myHandler messages 2 and 0. getStatus sets ANYC, which initButton reads to show the
 * deal button, the submit button or neither, and each result from a launched activity reloads the
 * record and reruns this chain.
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
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import belviRel.services.LoginServices;
import belviRel.util.publicClassAsService;

public class BZSQ_Activity extends Activity {
	/**
	 * Default category; it is replaced only when the launching Intent carries a "dbfl" extra.
	 */
	String dbfl = "all";
	Intent intent;// 接收上一Activity传递进来的数据
	String uno = null;// 接收登录Uno
	ArrayAdapter<String> adapter;
	Spinner spinner;
	/**
	 * NBBM, BMMC and DXNM are refilled from the launching Intent on every IniDoc call and go into
	 * each request's Info JSON and into the Intents for the follow-on screens.
	 */
	String NBBM = "";// 内部编码
	String WJBT = "";
	/**
	 * Permission code set by getStatus: "0011" shows the deal button, "1100" the submit button,
	 * and anything else hides the top menu; it stays empty until a status response sets it.
	 */
	String ANYC = "";
	String BMMC = "";
	String DXNM = "";
	TextView txtBZBH;
	TextView txtBZRQ;
	TextView txtBZBM;
	TextView txtBZR;
	TextView txtXMMC;
	TextView txtPJSL;
	TextView txtJE;
	TextView txtBZXX;

	Button BtnOperation;
	Button BtnOperation_submit;

	/**
	 * Nine fields from the first element of the detail response, in the order S_NBBM, ZD01 to
	 * ZD08; updateUI reads indexes 1 to 8.
	 */
	String[] detailValues;// 原始数据
	ProgressDialog pd;
	Context context;

	View convertView;

	ArrayList<String> data;
	/**
	 * Set after the deal screen returns success, so that initButton opens Submit_One_Activity by
	 * itself once the reload reports "1100"; cleared after the second submit step returns.
	 */
	private boolean isDealOver = false;

	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it from
	 * worker threads run on the UI thread.
	 */
	final Handler cwjHandler = new Handler();

	private static final String[] mStrings = { "同意通过", "返回修改", "否决废弃" };

	/**
	 * Sends update code 0105 for the record named by BMMC and NBBM, then sends message 2 whether
	 * the call succeeds or throws, so the status query always follows.
	 */
	private void setReadMark() {
		new Thread() {
			public void run() {
				try {
					String method = "Move_Update";

					SoapObject soapObject = new SoapObject("http://tempuri.org/", method);
					soapObject.addProperty("Code", "0105");
					soapObject.addProperty("Info", "{\"root\":[{\"TableName\":\"" + BMMC + "\",\"jlnm\":\"" + NBBM + "\"}]}");
					soapObject.addProperty("SNum", LoginActivity.SNum);
					soapObject.addProperty("ipdz", LoginActivity.IP);
					soapObject.addProperty("yhnm", LoginServices.GetNBBM());
					// 生成调用WebService方法的SOAP请求信息,并指定SOAP的版本
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.setOutputSoapObject(soapObject);
					envelope.bodyOut = soapObject;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

					HttpTransportSE ht = new HttpTransportSE("https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
					ht.call("http://tempuri.org/Move_Update", envelope);
					Object result = envelope.getResponse();
					String xml = String.valueOf(result);
					Log.i("moa", "moa----------------进入了更新状态线程" + xml);
					System.out.println(xml);
					if (envelope.getResponse() != null && !"anyType{}".equalsIgnoreCase(xml)) {
						JSONObject json_xml = new JSONObject(xml);
						JSONArray jsonArray = json_xml.getJSONArray("root");
						if (jsonArray.length() > 0) {
							jsonArray.getJSONObject(0).has("Result");
						}
					}
					myHandler.sendEmptyMessage(2);
				} catch (Exception e) {
					myHandler.sendEmptyMessage(2);
				}
			}
		}.start();
	}

	/**
	 * Queries the record status with code 0111 and wdms "2" on a worker thread, stores the outcome
	 * in ANYC and then sends message 0 so that initButton applies it.
	 */
	private void getStatus() {
		new Thread() {
			public void run() {
				try {
					String method = "Move_GetDate";

					SoapObject soapObject = new SoapObject("http://tempuri.org/", method);
					soapObject.addProperty("Code", "0111");
					soapObject.addProperty("Info", "{\"root\":[{\"TableName\":\"" + BMMC + "\",\"jlnm\":\"" + NBBM + "\",\"wdms\":\"2\"}]}");
					soapObject.addProperty("SNum", LoginActivity.SNum);
					soapObject.addProperty("ipdz", LoginActivity.IP);
					soapObject.addProperty("yhnm", LoginServices.GetNBBM());
					// 生成调用WebService方法的SOAP请求信息,并指定SOAP的版本
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.setOutputSoapObject(soapObject);
					envelope.bodyOut = soapObject;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

					HttpTransportSE ht = new HttpTransportSE("https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
					ht.call("http://tempuri.org/Move_GetDate", envelope);
					Object result = envelope.getResponse();
					String xml = String.valueOf(result);
					// When the response is null or the empty "anyType{}" text, ANYC keeps its
					// previous value.
					if (envelope.getResponse() != null && !"anyType{}".equalsIgnoreCase(xml)) {
						System.out.println("!!@@!!@@" + xml);
						JSONObject json_xml = new JSONObject(xml);
						JSONArray jsonArray = json_xml.getJSONArray("root");
						if (jsonArray.length() > 0) {
							JSONObject obj = jsonArray.getJSONObject(0);
							// CLA "0" gives "0011"; otherwise TJ "0" gives "1100"; otherwise
							// "0000". For example, CLA "1" with TJ "0" gives "1100", and an empty
							// root array also gives "0000".
							if (obj.getString("CLA").toString().equals("0")) {
								ANYC = "0011";
							} else {
								if (obj.getString("TJ").toString().equals("0")) {
									ANYC = "1100";
								} else {
									ANYC = "0000";
								}
							}
						} else {
							ANYC = "0000";
						}
					}
					myHandler.sendEmptyMessage(0);
				} catch (Exception e) {
					// Message 0 is sent on failure too, so initButton still runs and dismisses the
					// progress dialog.
					myHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	/**
	 * Handles messages on the main thread: message 2, sent after the read mark, starts getStatus,
	 * and message 0, sent after the status query, applies ANYC to the buttons.
	 */
	Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The length check keeps substring(2, 3) from throwing while ANYC is still empty.
				if (ANYC.length() > 2) {
					Log.i("-----", ANYC.substring(2, 3));
				}
				initButton();// 设置操作权限按钮样式
				break;
			case 2:
				getStatus();
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Posted by GetBDetailAction only after detailValues is filled; it draws the views first and
	 * then starts the read-mark call, which leads on to the status query.
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateUI();
			// 设置当前为已读过状态
			setReadMark();
		}
	};

	/**
	 * Posted when the detail fetch throws, including on JSON errors or a missing key.
	 */
	final Runnable showToast = new Runnable() {
		public void run() {
			showToast("处理失败，请稍候再试或联系管理员！");
			pd.dismiss();
		}
	};

	/**
	 * Request codes are layout ids used as keys for the three child screens; result code 20 means
	 * success and 21 failure.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case R.layout.doc_deal:
			if (resultCode == 20) {// 处理成功
				isDealOver = true;
				showToast("处理成功！");
				// Reloading reruns fetch, read mark, status and initButton, where isDealOver may
				// open the submit step.
				IniDoc();
			} else if (resultCode == 21) {// 处理失败
				showToast("处理失败，请稍候再试或联系管理员！");
			}
			break;
		case R.layout.submit_one:
			if (resultCode == 20) {// 回传数据
				Log.i("moa", "-----------submitone:" + publicClassAsService.strChoicedStateNbbm);
				Intent intent = new Intent();
				// The value comes from the shared static field
				// publicClassAsService.strChoicedStateNbbm rather than from the returned Intent,
				// and is forwarded as HJNM.
				intent.putExtra("HJNM", publicClassAsService.strChoicedStateNbbm);
				intent.putExtra("BMMC", BMMC);
				intent.putExtra("NBBM", NBBM);
				intent.setClass(this, Submit_Two_Activity.class);
				startActivityForResult(intent, R.layout.submit_two);
			}

			break;
		case R.layout.submit_two:
			switch (resultCode) {
			case 20:
				showToast("操作成功！");
				break;
			case 21:
				showToast("提交失败！");
				break;
			default:
				break;
			}
			// Any outcome of the second submit step, including other result codes, clears
			// isDealOver and reloads, so the submit screen does not reopen by itself.
			isDealOver = false;
			IniDoc();
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs on the main thread from myHandler; each call sets fresh click listeners, replacing
	 * earlier ones.
	 */
	protected void initButton() {

		if (ANYC.equalsIgnoreCase("0011")) {
			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(RelativeLayout.VISIBLE);
			BtnOperation.setVisibility(Button.VISIBLE);
			BtnOperation_submit.setVisibility(Button.GONE);
			BtnOperation.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("NBBM", NBBM);
					intent.putExtra("BMMC", BMMC);
					intent.setClass(BZSQ_Activity.this, DocDealActivity.class);
					startActivityForResult(intent, R.layout.doc_deal);
				}
			});
		} else if (ANYC.equalsIgnoreCase("1100")) {// 提交处理
			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(RelativeLayout.VISIBLE);

			BtnOperation.setVisibility(Button.GONE);
			BtnOperation_submit.setVisibility(Button.VISIBLE);
			BtnOperation_submit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("NBBM", NBBM);
					intent.putExtra("BMMC", BMMC);
					intent.putExtra("DXNM", DXNM);
					intent.setClass(BZSQ_Activity.this, Submit_One_Activity.class);
					startActivityForResult(intent, R.layout.submit_one);
				}
			});
			if (isDealOver) { //直接跳到提交一界面
				Intent intent = new Intent();
				intent.putExtra("NBBM", NBBM);
				intent.putExtra("BMMC", BMMC);
				intent.putExtra("DXNM", DXNM);
				intent.setClass(this, Submit_One_Activity.class);
				startActivityForResult(intent, R.layout.submit_one);
			}
		} else {
			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(RelativeLayout.GONE);
		}
		if (pd != null) {
			pd.dismiss();
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		// Continues only when the login id is non-null, non-empty and not the fixed placeholder
		// id; otherwise it opens LoginActivity and finishes this activity.
		if (LoginServices.GetNBBM() != null && !"".equals(LoginServices.GetNBBM()) && !"00000-000-0000-0000-000".equals(LoginServices.GetNBBM())) {
			setContentView(R.layout.bzsq_layout);
			BtnOperation = (Button) findViewById(R.id.BtnOperation);
			BtnOperation_submit = (Button) findViewById(R.id.BtnOperation_submit);
			// A cancelable, indeterminate dialog, dismissed after the detail fetch or in
			// initButton.
			pd = ProgressDialog.show(BZSQ_Activity.this, "请稍候", "正在连接服务器...", true, true);
			IniDoc();
		} else {
			Intent intent = new Intent(BZSQ_Activity.this, LoginActivity.class);
			startActivity(intent);
			BZSQ_Activity.this.finish();
		}
	}

	/**
	 * @Function: initialize the doc
	 */
	private void IniDoc() {
		// Reads getIntent each time, so reloads after a child activity reuse the same record keys.
		intent = this.getIntent();

		uno = intent.getStringExtra("uno");
		NBBM = intent.getStringExtra("NBBM");// 获取主页面传送的参数
		DXNM = intent.getStringExtra("DXNM");
		BMMC = intent.getStringExtra("BMMC");
		Log.i("moa", "ZYDH:---------------" + DXNM + "," + NBBM + "," + BMMC + ",," + uno);
		// 若存在则提取出来
		if (intent.hasExtra("dbfl")) {
			dbfl = intent.getStringExtra("dbfl");
		}
		setTitle(BMMC);
		GetBDetailAction();
	}

	private void setTitle(String TableName) {
	}

	/**
	 * @Function: get detail information from the WebService
	 * 
	 */
	private void GetBDetailAction() {
		new Thread() {
			@SuppressWarnings("deprecation")
			public void run() {
				Looper.prepare();
				try {
					String method = "Move_GetDate";

					SoapObject soapObject = new SoapObject("http://tempuri.org/", method);
					// Code 0201 requests the detail row of the record named by BMMC and NBBM.
					soapObject.addProperty("Code", "0201");
					soapObject.addProperty("Info", "{\"root\":[{\"TableName\":\"" + BMMC + "\",\"jlnm\":\"" + NBBM + "\"}]}");
					soapObject.addProperty("SNum", LoginActivity.SNum);
					soapObject.addProperty("ipdz", LoginActivity.IP);
					soapObject.addProperty("yhnm", LoginServices.GetNBBM());
					// 生成调用WebService方法的SOAP请求信息,并指定SOAP的版本
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.setOutputSoapObject(soapObject);
					envelope.bodyOut = soapObject;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

					HttpTransportSE ht = new HttpTransportSE("https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
					ht.call("http://tempuri.org/Move_GetDate", envelope);
					Object result = envelope.getResponse();
					String xml = String.valueOf(result);
					Log.i("moa", "mark!-!_!_!_!_!_!_" + xml);
					if (xml != null && !"anyType{}".equalsIgnoreCase(xml)) {
						JSONObject json_xml = new JSONObject(xml);
						JSONArray jsonArray = json_xml.getJSONArray("root");
						if (jsonArray.length() > 0) {
							JSONObject obj = jsonArray.getJSONObject(0);
							// getString throws if any of the nine keys is missing; that lands in
							// the catch, which posts showToast.
							detailValues = new String[] { obj.getString("S_NBBM").toString(), obj.getString("ZD01").toString(), obj.getString("ZD02").toString(),
									obj.getString("ZD03").toString(), obj.getString("ZD04").toString(), obj.getString("ZD05").toString(),
									obj.getString("ZD06").toString(), obj.getString("ZD07").toString(), obj.getString("ZD08").toString() };
							// Posted to cwjHandler because views may only be touched on the main
							// thread.
							cwjHandler.post(mUpdateResults);
						}
					}
					// When the root array is empty, no update is posted, so only the dialog closes
					// and the read-mark and status chain does not start.
					pd.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					cwjHandler.post(showToast);
				}
			}
		}.start();
	}

	/**
	 * @Function: 更新当前页面样式
	 */
	private void updateUI() {
		txtBZBH = (TextView) findViewById(R.id.txtBZBH);
		txtBZRQ = (TextView) findViewById(R.id.txtBZRQ);
		txtBZBM = (TextView) findViewById(R.id.txtBZBM);
		txtBZR = (TextView) findViewById(R.id.txtBZR);
		txtXMMC = (TextView) findViewById(R.id.txtXMMC);// 项目名称
		txtPJSL = (TextView) findViewById(R.id.txtPJSL);// 票据数量
		txtJE = (TextView) findViewById(R.id.txtJE);// 金额
		txtBZXX = (TextView) findViewById(R.id.txtBZXX);

		// 日期的格式化
		String str1 = detailValues[2].replaceAll("/", "-");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date date1 = sdf.parse(str1);
			str1 = sdf.format(date1);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Index 0 holds S_NBBM and is not displayed.
		txtBZBH.setText(detailValues[1]);
		txtBZRQ.setText(str1);
		txtBZBM.setText(detailValues[3]);
		txtBZR.setText(detailValues[4]);
		txtXMMC.setText(detailValues[5]);
		txtPJSL.setText(detailValues[6]);
		txtJE.setText(detailValues[7]);
		txtBZXX.setText(detailValues[8]);

	}

	/**
	 * Shows a short toast on this activity; callers run on the main thread.
	 */
	void showToast(CharSequence msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

}
