/*
 * Shows the details of one record from a SOAP web service and, depending on a second status query,
 * offers either a process button or a submit button. onCreate checks the login identifier, shows a
 * progress dialog and calls IniDoc, which reads the intent extras and starts GetBDetailAction on a
 * worker thread. That thread Base64-decodes the reply into recordFields and posts mUpdateResults
 * to the UI thread, which fills the views and calls setReadMark. setReadMark sends message 2, so
 * myHandler runs getStatus; getStatus sets ANYC and sends message 0, so initButton lays out the
 * buttons. Child activities report back through onActivityResult, which may call IniDoc to run the
 * whole chain again.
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

import it.sauronsoftware.base64.Base64;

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

public class DAGL_Activity extends Activity {

	Context context;
	View convertView;
	ProgressDialog pd;
	TextView txtTM;
	TextView txtND;
	TextView txtDALB;
	TextView txtQZH;
	TextView txtMLH;
	TextView txtDAH;
	TextView txtZTC;
	TextView txtQX;
	TextView txtMJ;
	TextView txtFS;
	TextView txtYS;
	TextView txtGDRQ;
	TextView txtCFWZ;
	TextView txtZY;
	TextView txtBZXX;
	Intent intent;
	private static final String[] mStrings = { "同意通过", "返回修改", "否决废弃" };
	Spinner spinner;
	ArrayAdapter<String> adapter;
	ArrayList<String> data;
	Button BtnOperation;
	Button BtnOperation_submit;
	/**
	 * Stays "all" unless the launching intent carries a "dbfl" extra.
	 */
	String dbfl = "all";
	/**
	 * Filled with 16 decoded strings by GetBDetailAction and read by fixed index in updateUI, so
	 * the two orders must match.
	 */
	String[] recordFields;
	String uno = null;
	String NBBM = "";
	String WJBT = "";
	/**
	 * Set by getStatus to "0011", "1100" or "0000", and read by initButton; any other value,
	 * including the initial empty string, hides the button bar.
	 */
	String ANYC = "";
	String BMMC = "";
	String DXNM = "";
	/**
	 * True after DocDealActivity returns 20, so that the next "1100" status opens
	 * Submit_One_Activity without a tap; the submit_two result resets it.
	 */
	private boolean isDealOver = false;

	/**
	 * Sends Move_Update with code "0105" and the Base64-encoded table name and record key on a
	 * worker thread. The reply is parsed but changes no state, and both success and exception send
	 * message 2, so the status check always follows.
	 */
	private void setReadMark() {
		new Thread() {
			@Override
			public void run() {

				try {
					SoapObject HttpSoapObject = new SoapObject(
							"http://tempuri.org/", "Move_Update");
					HttpSoapObject.addProperty("Code", "0105");
					HttpSoapObject
							.addProperty(
									"Info",
									"{\"root\":[{\"TableName\":\""
											+ Base64.encode(BMMC)
											+ "\",\"jlnm\":\""
											+ Base64.encode(NBBM)
											+ "\"}]}");
					// SNum and IP are static fields on LoginActivity, so login must have filled
					// them before this runs.
					HttpSoapObject.addProperty("SNum", LoginActivity.SNum);
					HttpSoapObject.addProperty("ipdz", LoginActivity.IP);
					HttpSoapObject.addProperty("yhnm", LoginServices.GetNBBM());

					SoapSerializationEnvelope HttpSoapSerializationEnvelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					HttpSoapSerializationEnvelope.setOutputSoapObject(HttpSoapObject);
					HttpSoapSerializationEnvelope.bodyOut = HttpSoapObject;
					// dotNet makes ksoap2 build the request in the form an .asmx service expects.
					HttpSoapSerializationEnvelope.dotNet = true;
					HttpSoapSerializationEnvelope.encodingStyle = SoapEnvelope.ENC;
					HttpTransportSE ht = new HttpTransportSE(
							"https://oa.example/WebServer/Service/DBHelperOra.asmx");
					ht.call("http://tempuri.org/Move_Update",
							HttpSoapSerializationEnvelope);
					// 得到返回结果
					Object response = HttpSoapSerializationEnvelope
							.getResponse();
					String result = String.valueOf(response);
					
					Log.i("moa", "moa----------------进入了更新状态线程" + result);
					// "anyType{}" is the text an empty SOAP reply turns into, so parsing is
					// skipped for it.
					if (HttpSoapSerializationEnvelope.getResponse() != null
							& !"anyType{}".equalsIgnoreCase(result)) {
						JSONObject jsonobject = new JSONObject(result);
						// 拿到JsonArray对象
						JSONArray jsonarray = jsonobject.getJSONArray("root");
						// 拿到其中一个jsonobject
						if (jsonarray.length() > 0) {
							JSONObject jsonObj = jsonarray.getJSONObject(0);
							jsonObj.has("Result");
						}
					}
					myHandler.sendEmptyMessage(2);

				} catch (Exception ex) {
					myHandler.sendEmptyMessage(2);
				}
			}
		}.start();
	}

	/**
	 * Created during field initialisation on the main thread, so runnables posted here from
	 * workers run on the UI thread.
	 */
	final Handler cwjHandler = new Handler();
	/**
	 * Fills the views first, then marks the record as read, which starts the status and button
	 * chain.
	 */
	final Runnable mUpdateResults = new Runnable() {// 为了更新界面
		public void run() {
			updateUI();// 更新界面
			setReadMark();// 设置阅读标记
		}
	};

	/**
	 * Queries status with code "0111" and wdms "2". If CLA decodes to "0", ANYC becomes "0011";
	 * otherwise if TJ decodes to "0", it becomes "1100"; otherwise it becomes "0000". Example: CLA
	 * "1" and TJ "0" give "1100". An empty root array gives "0000". An empty reply or an exception
	 * leaves ANYC unchanged.
	 */
	private void getStatus() {
		new Thread() {
			@Override
			public void run() {

				try {
					SoapObject HttpSoapObject = new SoapObject(
							"http://tempuri.org/", "Move_GetDate");
					HttpSoapObject.addProperty("Code", "0111");
					HttpSoapObject
							.addProperty(
									"Info",
									"{\"root\":[{\"TableName\":\""
											+ Base64.encode(BMMC)
											+ "\",\"jlnm\":\""
											+ Base64.encode(NBBM)
											+ "\",\"wdms\":\""
											+ Base64.encode("2") + "\"}]}");
					HttpSoapObject.addProperty("SNum", LoginActivity.SNum);
					HttpSoapObject.addProperty("ipdz", LoginActivity.IP);
					HttpSoapObject.addProperty("yhnm", LoginServices.GetNBBM());

					SoapSerializationEnvelope HttpSoapSerializationEnvelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					HttpSoapSerializationEnvelope
							.setOutputSoapObject(HttpSoapObject);
					HttpSoapSerializationEnvelope.bodyOut = HttpSoapObject;
					HttpSoapSerializationEnvelope.dotNet = true;
					HttpSoapSerializationEnvelope.encodingStyle = SoapEnvelope.ENC;
					HttpTransportSE ht = new HttpTransportSE(
							"https://oa.example/WebServer/Service/DBHelperOra.asmx");
					ht.call("http://tempuri.org/Move_GetDate",
							HttpSoapSerializationEnvelope);
					// 得到返回结果
					Object response = HttpSoapSerializationEnvelope
							.getResponse();
					String result = String.valueOf(response);
					if (HttpSoapSerializationEnvelope.getResponse() != null
							& !"anyType{}".equalsIgnoreCase(result)) {
						System.out.println("!!@@!!@@" + result);
						JSONObject jsonobject = new JSONObject(result);
						// 拿到JsonArray对象
						JSONArray jsonarray = jsonobject.getJSONArray("root");
						// 拿到其中一个jsonobject
						if (jsonarray.length() > 0) {
							JSONObject jsonObj = jsonarray.getJSONObject(0);
							// A missing CLA or TJ key throws JSONException, which the catch below
							// handles by still sending message 0.
							if (Base64.decode(jsonObj.getString("CLA")
									.toString()).equals("0"))
								ANYC = "0011";
							else if (Base64.decode(
									jsonObj.getString("TJ").toString()).equals(
									"0"))
								ANYC = "1100";// 可提交
							else
								ANYC = "0000";
						} else
							ANYC = "0000";
					}
					// Message 0 is sent on every path, so initButton always runs and dismisses the
					// progress dialog.
					myHandler.sendEmptyMessage(0);// 更新按钮

				} catch (Exception ex) {
					myHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	/**
	 * Posted from the detail thread when it fails, so the toast and the dialog dismissal happen on
	 * the UI thread.
	 */
	final Runnable showToast = new Runnable() {
		public void run() {
			showToast("处理失败，请稍候再试或联系管理员！");
			pd.dismiss();
		}
	};

	/**
	 * Runs on the main thread and sequences the chain: 2 starts getStatus and 0 runs initButton.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				getStatus();
				break;
			case 0:
				// The length check keeps substring(2, 3) from throwing while ANYC is still empty
				// or shorter than three characters.
				if (ANYC.length() >= 3)
					Log.i("-----", ANYC.substring(2, 3));
				initButton();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case R.layout.doc_deal:
			if (resultCode == 20) {
				isDealOver = true;
				showToast("处理成功！");
				IniDoc();
			} else if (resultCode == 21) {
				showToast("处理失败，请稍候再试或联系管理员！");
			}
			break;
		
		case R.layout.submit_one:
			if (resultCode == 20) {
				// strChoicedStateNbbm is a static field that Submit_One_Activity is expected to
				// have set before it returns 20.
				Log.i("moa",
						"-----------submitone:"
								+ publicClassAsService.strChoicedStateNbbm);
				Intent intent = new Intent();
				intent.putExtra("HJNM",
						publicClassAsService.strChoicedStateNbbm);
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
			}
			// Cleared before reloading, so the automatic Submit_One launch in initButton does not
			// repeat.
			isDealOver = false;
			IniDoc();
			break;

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * "0011" shows only the process button, "1100" shows only the submit button, and any other
	 * value hides the whole top bar. Each call sets a fresh click listener carrying the current
	 * NBBM, BMMC and DXNM.
	 */
	protected void initButton() {
		if (ANYC.equalsIgnoreCase("0011")) {
			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);
			BtnOperation.setVisibility(View.VISIBLE);
			BtnOperation_submit.setVisibility(View.GONE);

			BtnOperation.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("NBBM", NBBM);
					intent.putExtra("BMMC", BMMC);
					intent.setClass(DAGL_Activity.this, DocDealActivity.class);
					startActivityForResult(intent, R.layout.doc_deal);
				}
			});
		} else if (ANYC.equalsIgnoreCase("1100")) {
			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);
			BtnOperation.setVisibility(View.GONE);
			BtnOperation_submit.setVisibility(View.VISIBLE);
			BtnOperation_submit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("NBBM", NBBM);
					intent.putExtra("BMMC", BMMC);
					intent.putExtra("DXNM", DXNM);
					intent.setClass(DAGL_Activity.this, Submit_One_Activity.class);
					startActivityForResult(intent, R.layout.submit_one);
				}
			});
			// After a successful deal, a "1100" status goes straight into the submit flow.
			if (isDealOver) {
				Intent intent = new Intent();
				intent.putExtra("NBBM", NBBM);
				intent.putExtra("BMMC", BMMC);
				intent.putExtra("DXNM", DXNM);
				intent.setClass(this, Submit_One_Activity.class);
				startActivityForResult(intent, R.layout.submit_one);
			}
		} else {
			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.GONE);
		}
		// pd is set only when the login check in onCreate passes, so this guard keeps the call
		// from failing when it is null.
		if (pd != null)
			pd.dismiss();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Continues only with a non-empty user identifier that differs from the fixed value
		// compared here. Otherwise it opens LoginActivity and finishes, so no view or network work
		// starts.
		if (!"".equals(LoginServices.GetNBBM())
				&& LoginServices.GetNBBM() != null
				&& !"00000-000-0000-0000-000".equals(LoginServices.GetNBBM())) {
			setContentView(R.layout.dagl_layout);
			BtnOperation = (Button) findViewById(R.id.BtnOperation);
			BtnOperation_submit = (Button) findViewById(R.id.BtnOperation_submit);
			// The dialog is cancelable. It is dismissed at the end of the detail thread and again
			// in initButton.
			pd = ProgressDialog.show(this, "请稍候", "正在连接服务器...", true, true);
			IniDoc();
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			this.finish();
		}
	}

	/**
	 * Reads the extras from the launching intent every time, so a reload after a child activity
	 * fetches the same record again.
	 */
	private void IniDoc() {
		intent = this.getIntent();
		uno = intent.getStringExtra("uno");
		NBBM = intent.getStringExtra("NBBM");
		DXNM = intent.getStringExtra("DXNM");
		BMMC = intent.getStringExtra("BMMC");
		Log.i("moa", "ZYDH:---------------" + DXNM + "," + uno);
		if (intent.hasExtra("dbfl"))
			dbfl = intent.getStringExtra("dbfl");
		setTitle(BMMC);
		GetBDetailAction();
	}

	private void setTitle(String TableName) {

	}

	/**
	 * Fetches the record with code "0201". Each of the 16 fields is Base64-decoded in a fixed
	 * order, and a missing key or bad JSON goes to the catch, which posts the failure toast.
	 * Looper.prepare lets this worker thread own a Looper.
	 */
	private void GetBDetailAction() {
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					SoapObject HttpSoapObject = new SoapObject(
							"http://tempuri.org/", "Move_GetDate");
					HttpSoapObject.addProperty("Code", "0201");
					HttpSoapObject
							.addProperty(
									"Info",
									"{\"root\":[{\"TableName\":\""
											+ Base64.encode(BMMC)
											+ "\",\"jlnm\":\""
											+ Base64.encode(NBBM)
											+ "\"}]}");
					HttpSoapObject.addProperty("SNum", LoginActivity.SNum);
					HttpSoapObject.addProperty("ipdz", LoginActivity.IP);
					HttpSoapObject.addProperty("yhnm", LoginServices.GetNBBM());

					SoapSerializationEnvelope HttpSoapSerializationEnvelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					HttpSoapSerializationEnvelope
							.setOutputSoapObject(HttpSoapObject);
					HttpSoapSerializationEnvelope.bodyOut = HttpSoapObject;
					HttpSoapSerializationEnvelope.dotNet = true;
					HttpSoapSerializationEnvelope.encodingStyle = SoapEnvelope.ENC;
					HttpTransportSE ht = new HttpTransportSE(
							"https://oa.example/WebServer/Service/DBHelperOra.asmx");
					ht.call("http://tempuri.org/Move_GetDate",
							HttpSoapSerializationEnvelope);
					// 得到返回结果
					Object response = HttpSoapSerializationEnvelope
							.getResponse();
					String result = String.valueOf(response);
					
					Log.i("moa","mark!-!_!_!_!_!_!_"+result);
					if (result != null & !"anyType{}".equalsIgnoreCase(result)) {
						JSONObject jsonobject = new JSONObject(result);
						// 拿到JsonArray对象
						JSONArray jsonarray = jsonobject.getJSONArray("root");
						// 拿到其中一个jsonobject
						if (jsonarray.length() > 0) {
							JSONObject jsonObj = jsonarray.getJSONObject(0);
							recordFields = new String[] {
									Base64.decode(jsonObj.getString("S_NBBM")
											.toString()),// 0
									Base64.decode(jsonObj.getString("ZD01")
											.toString()),// 1题名
									Base64.decode(jsonObj.getString("ZD02")
											.toString()),// 2年度
									Base64.decode(jsonObj.getString("ZD03")
											.toString()),// 3档案类别
									Base64.decode(jsonObj.getString("ZD04")
											.toString()),// 4全宗号
									Base64.decode(jsonObj.getString("ZD05")
											.toString()),// 5目录号
									Base64.decode(jsonObj.getString("ZD06")
											.toString()),// 6档号
									Base64.decode(jsonObj.getString("ZD07")
											.toString()),// 7组织机构
									Base64.decode(jsonObj.getString("ZD08")
											.toString()),// 8期限
									Base64.decode(jsonObj.getString("ZD09")
											.toString()),// 9密级
									Base64.decode(jsonObj.getString("ZD10")
											.toString()),// 分数
									Base64.decode(jsonObj.getString("ZD11")
											.toString()),// 页数
									Base64.decode(jsonObj.getString("ZD12")
											.toString()),// 12归档日期
									Base64.decode(jsonObj.getString("ZD13")
											.toString()),// 13存放位置
									Base64.decode(jsonObj.getString("ZD41")
											.toString()),// 摘要
									Base64.decode(jsonObj.getString("ZD36")
											.toString())};// 备注
							
							// Only a non-empty root array leads to the UI update and the rest of
							// the chain. An empty one leaves the screen and the buttons untouched.
							cwjHandler.post(mUpdateResults);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					cwjHandler.post(showToast);
				}
				// Runs after success, empty reply or failure alike, so the dialog never stays up
				// waiting on this fetch.
				pd.dismiss();
			}
		}.start();
	}

	// 在我们获取了网络数据后，我们直接对界面上的各个控件进行更新。
	private void updateUI() {
		// 以下为取回的值得界面。
		txtTM = (TextView) findViewById(R.id.txtTM);
		// Views are looked up again on every call. This must run on the UI thread, which is why it
		// is reached only through cwjHandler.
		txtND = (TextView) findViewById(R.id.txtND);
		txtDALB = (TextView) findViewById(R.id.txtDALB);
		txtQZH = (TextView) findViewById(R.id.txtQZH);
		txtMLH = (TextView) findViewById(R.id.txtMLH);
		txtDAH = (TextView) findViewById(R.id.txtDAH);
		txtZTC = (TextView) findViewById(R.id.txtZTC);
		txtQX = (TextView) findViewById(R.id.txtQX);
		txtMJ = (TextView) findViewById(R.id.txtMJ);
		txtFS = (TextView) findViewById(R.id.txtFS);
		txtYS = (TextView) findViewById(R.id.txtYS);
		txtGDRQ = (TextView) findViewById(R.id.txtGDRQ);
		txtCFWZ = (TextView) findViewById(R.id.txtCFWZ);
		txtZY = (TextView) findViewById(R.id.txtZY);
		txtBZXX = (TextView) findViewById(R.id.txtBZXX);

		// 归档日期转换
		 String resString = recordFields[12].replaceAll("/", "-");   
		    // Slashes in the filing date become dashes, and the value is parsed and formatted back
		    // as yyyy-MM-dd. The parse reads only a leading date, so a trailing time part is
		    // dropped and single-digit months and days are zero-padded. If parsing fails, the
		    // dash-replaced text is shown as is.
		    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		    try {
		        Date date = sdf.parse(resString);   
		        resString = sdf.format(date);
		    } catch (ParseException e) {
		         
		        e.printStackTrace();
		    }
		// 题名
		txtTM.setText(recordFields[1]);
		// 年度
		txtND.setText(recordFields[2]);
		// 档案类别
		txtDALB.setText(recordFields[3]);
		// 全宗号
		txtQZH.setText(recordFields[4]);
		// 目录号
		txtMLH.setText(recordFields[5]);
		// 档号
		txtDAH.setText(recordFields[6]);
		// 组织机构
		txtZTC.setText(recordFields[7]);
		// 期限
		txtQX.setText(recordFields[8]);
		// 密级
		txtMJ.setText(recordFields[9]);
		// 分数
		txtFS.setText(recordFields[10]);
		// 页数
		txtYS.setText(recordFields[11]);
		// 归档日期
		txtGDRQ.setText(resString);
		// 位置
		txtCFWZ.setText(recordFields[13]);
		// 摘要
		txtZY.setText(recordFields[14]);
		// 备注信息
		txtBZXX.setText(recordFields[15]);
	}

	/**
	 * Shows a short toast, so it must be called on the UI thread; worker threads reach it through
	 * the showToast runnable.
	 */
	void showToast(CharSequence msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

}
