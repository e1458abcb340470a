/*
 * Shows one work-arrangement record fetched from a SOAP web service and offers the follow-up
 * action the server allows for it. After the login check, IniDoc reads the record keys from the
 * launching intent, and GetBDetailAction fetches the record on a background thread. Its result is
 * posted to the main thread, which fills the text views and then starts setReadMark. setReadMark's
 * completion triggers getStatus through myHandler, and getStatus's completion triggers initButton,
 * so these steps run in that order and share the fields NBBM, BMMC and ANYC. Child screens report
 * back through onActivityResult, which reruns the same chain.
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
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import belviRel.services.LoginServices;
import belviRel.util.publicClassAsService;

public class gongzuoanpaiActivity extends Activity {
	private static final String[] mStrings = {"同意通过", "返回修改", "否决废弃"};
	TextView txtRWBH, txtJHWC, txtWJBT, txtRWMS, txtZXQK, txtBZXX;
	ProgressDialog progressDialog;
	Button BtnOperation,BtnOperation_submit;
	ArrayAdapter<String> adapter;
	ArrayList<String> data;
	Spinner s1;
	Intent intent;
	Context context;
	View convertView;
	String dbfl = "all";
	String uno = null;
	String NBBM = "";
	String WJBT = "";
	/**
	 * Button mode chosen by getStatus: "0011" shows the deal button, "1100" shows the submit
	 * button, and any other value hides the button bar.
	 */
	String ANYC = "";
	String BMMC = "";
	String DXNM="";
	/**
	 * Set after a successful deal result so the next initButton opens the submit screen
	 * automatically when the status allows submitting; cleared after the second submit step
	 * returns.
	 */
	private boolean isDealOver = false;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Only a user with a non-empty login key other than one fixed value may view this screen;
		// otherwise the login screen replaces it.
		if (LoginServices.GetNBBM() != null && !"".equals(LoginServices.GetNBBM()) && !"00000-000-0000-0000-000".equals(LoginServices.GetNBBM())) {
			setContentView(R.layout.gongzuoanpai);
			BtnOperation = (Button) findViewById(R.id.BtnOperation);
			BtnOperation_submit = (Button) findViewById(R.id.BtnOperation_submit);
			///进度条
			progressDialog = ProgressDialog.show(gongzuoanpaiActivity.this,
					"请稍候", "正在连接服务器...", true, true);
			
			// The progress dialog shown above is closed later, either by initButton or by the
			// fetch thread, once the load chain ends.
			IniDoc();
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}

	
	@Override
	protected void onActivityResult(int requestCode,
			final int resultCode, Intent data) {
		 // Layout resource IDs double as request codes, matching the startActivityForResult calls
		 // below; result code 20 means success and 21 means failure.
		 switch (requestCode) {
		case R.layout.doc_deal:
			if (resultCode == 20) {
				isDealOver = true;
				showToast("处理成功！");
				// Reloading reruns fetch, read mark and status lookup; with isDealOver set,
				// initButton then opens the submit screen directly if the new status is "1100".
				IniDoc();
				
			}else if(resultCode == 21){
				showToast("处理失败，请稍候再试或联系管理员！");
			}
			break;
		case R.layout.submit_one:
			if (resultCode == 20) {

				Log.i("moa","-----------submitone:"+ publicClassAsService.strChoicedStateNbbm);
				Intent intent = new Intent();
				// HJNM is read from the shared static field, not from the returned data intent.
				intent.putExtra("HJNM", publicClassAsService.strChoicedStateNbbm);
				intent.putExtra("BMMC", BMMC);
				intent.putExtra("NBBM", NBBM);
				intent.setClass(this, Submit_Two_Activity.class);
				startActivityForResult(intent, R.layout.submit_two);
				
				}
			break;
		case R.layout.submit_two:
			
			switch(resultCode){
			case 20:
				
				showToast("操作成功！");
				break;	
			
			case 21:
				
				showToast("提交失败！");
				break;
			default:break;
			}
			// Cleared for any result code so a later reload does not reopen the submit screen.
			isDealOver=false;
			IniDoc();
			
			break;
		default:break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs on the main thread as the last step of the load chain, so ANYC already holds whatever
	 * getStatus left in it.
	 */
	protected void initButton() {

		if (ANYC.equalsIgnoreCase("0011")) {
			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);
			BtnOperation.setVisibility(View.VISIBLE);
			BtnOperation_submit.setVisibility(View.GONE);
			
			BtnOperation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//处理文件按钮
					Intent intent = new Intent();
					intent.putExtra("NBBM",NBBM);
					intent.putExtra("BMMC", BMMC);
					intent.setClass(gongzuoanpaiActivity.this, DocDealActivity.class);
					startActivityForResult(intent, R.layout.doc_deal);
										
				}
			});
		} else if (ANYC.equalsIgnoreCase("1100")) {
			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);
			BtnOperation.setVisibility(View.GONE);
			BtnOperation_submit.setVisibility(View.VISIBLE);
			
			BtnOperation_submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//提交按钮
					Intent intent = new Intent();
					intent.putExtra("NBBM",NBBM);
					intent.putExtra("BMMC", BMMC);
					intent.putExtra("DXNM", DXNM);
					intent.setClass(gongzuoanpaiActivity.this, Submit_One_Activity.class);
					startActivityForResult(intent, R.layout.submit_one);
				}
			});
			
			// Opens the first submit step without a tap right after a successful deal.
			if(isDealOver){
				Intent intent = new Intent();
				intent.putExtra("NBBM",NBBM);
				intent.putExtra("BMMC", BMMC);
				intent.putExtra("DXNM", DXNM);
				intent.setClass(gongzuoanpaiActivity.this, Submit_One_Activity.class);
				startActivityForResult(intent, R.layout.submit_one);
			}
		} else {
			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.GONE);
		}
		// Closes the progress shown since onCreate; reached after every status lookup, including
		// failed ones.
		if(progressDialog != null){
			progressDialog.dismiss();
		}
	}

	

	/**
	 * Rereads the keys from the launching intent on each call, so reloads after child screens
	 * query the same record.
	 */
	private void IniDoc() {
		intent = this.getIntent();
		uno = intent.getStringExtra("uno");
		NBBM = intent.getStringExtra("NBBM");
		DXNM = intent.getStringExtra("DXNM");

		BMMC= intent.getStringExtra("BMMC");
		Log.i("moa","ZYDH:---------------"+DXNM +","+uno);
		if (intent.hasExtra("dbfl"))
			dbfl = intent.getStringExtra("dbfl");
		setTitle(BMMC);
		// 设置文档内容
		GetBDetailAction();
	}

	/**
	 * Created on the main thread along with the activity, so posted runnables run on the UI
	 * thread, where views may be touched.
	 */
	final Handler cwjHandler = new Handler();
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateUI();
			// The read mark is sent only after the details are shown, and its completion begins
			// the status lookup.
			setReadMark();
		}
	};

	
	private void setTitle(String TableName) {

	}

	private void GetBDetailAction() {
		new Thread() {
			public void run() {
				Looper.prepare();
				try {
					String NAMESPACE = "http://tempuri.org/";
					String METHOD_NAME = "Move_GetDate";

					SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
					// Code 0201 asks Move_GetDate for the record's details; Info is the JSON built
					// by buildRootInfo with no wdms entry.
					request.addProperty("Code", "0201");
					request.addProperty("Info", buildRootInfo(BMMC, NBBM, null));
					request.addProperty("SNum", LoginActivity.SNum);
					request.addProperty("ipdz", LoginActivity.IP);
					request.addProperty("yhnm", LoginServices.GetNBBM());

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

					HttpTransportSE ht = new HttpTransportSE(
							"https://oa.example/WebServer/Service/DBHelperOra.asmx");

					ht.call("http://tempuri.org/Move_GetDate", envelope);

					Object result = envelope.getResponse();
					String retStr = String.valueOf(result);
					Log.i("moa", "mark!-!_!_!_!_!_!_" + retStr);
					// The service reports an empty result as the text anyType{}. Such a reply, or
					// an empty root array, leaves the screen unfilled, and the read mark and
					// status steps never run.
					if (retStr != null
							& !"anyType{}".equalsIgnoreCase(retStr)) {
						JSONObject jsonObject = new JSONObject(retStr);
						JSONArray jsonArray = jsonObject.getJSONArray("root");
						if (jsonArray.length() > 0) {
							JSONObject json = jsonArray.getJSONObject(0);
							docDetails = new String[] {
									json.getString("S_NBBM").toString(),
									json.getString("ZD01").toString(),
									json.getString("ZD02").toString(),
									json.getString("ZD03").toString(),
									json.getString("ZD04").toString(),
									json.getString("ZD05").toString(),
									json.getString("ZD06").toString() };
							// 通知更新界面
							// 公文详情
							cwjHandler.post(mUpdateResults);
						}

					}
					progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, including a network error or a missing JSON key, shows the
					// failure toast and closes the dialog on the UI thread.
					cwjHandler.post(showToast);
				}
			};
		}.start();
	}

	String[] docDetails;

	private void updateUI() {
		txtRWBH = (TextView) findViewById(R.id.txtRWBH);

		txtJHWC = (TextView) findViewById(R.id.txtJHWC);
		txtWJBT = (TextView) findViewById(R.id.txtRWBT);
		txtRWMS = (TextView) findViewById(R.id.txtRWMS);
		txtZXQK = (TextView) findViewById(R.id.txtZXQK);
		txtBZXX = (TextView) findViewById(R.id.txtBZXX);

		// Slashes become dashes so the text fits the pattern. A successful parse and format pads a
		// one-digit month, day or hour to two digits, so the first ten characters are the
		// year-month-day part. On a parse failure the dash-replaced text is shown instead, cut to
		// ten characters when longer.
		String str1 = docDetails[2].replaceAll("/", "-");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date date1 = sdf.parse(str1);
			str1 = sdf.format(date1);
		} catch (ParseException e) {
			e.printStackTrace();
		}


		txtRWBH.setText(docDetails[1]);
		txtJHWC.setText(str1.length() >= 10 ? str1.substring(0, 10) : str1);
		
		txtWJBT.setText(docDetails[3]);
		txtRWMS.setText(docDetails[4]);
		// Puts a line break before each occurrence of the marker text, so each part that starts
		// with it begins on a new line.
		txtZXQK.setText(docDetails[5].replace(" 时间","\r\n时间"));
		txtBZXX.setText(docDetails[6]);
	}
	
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) { // 定义一个Handler，用于处理后台线程与UI间通讯
			// Message 2 comes from setReadMark and starts getStatus; message 0 comes from
			// getStatus and sets up the buttons.
			switch (msg.what) {

			case 0:
				Log.i("-----", ANYC);
				initButton();
				break;
			
			case 2:
				getStatus();
				break;

			}
			super.handleMessage(msg);
		}

	};
	final Runnable showToast = new Runnable() {
		public void run() {
			showToast("处理失败，请稍候再试或联系管理员！");
			progressDialog.dismiss();
		}
	};

	private void getStatus() {
		new Thread() {
			public void run() {
				try {
					String NAMESPACE = "http://tempuri.org/";
					String METHOD_NAME = "Move_GetDate";
					SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
					request.addProperty("Code", "0111");
					// Code 0111 with wdms "2" returns the CLA and TJ flags read below.
					request.addProperty("Info", buildRootInfo(BMMC, NBBM, "2"));
					request.addProperty("SNum", LoginActivity.SNum);
					request.addProperty("ipdz", LoginActivity.IP);
					request.addProperty("yhnm", LoginServices.GetNBBM());

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

					HttpTransportSE ht = new HttpTransportSE(
							"https://oa.example/WebServer/Service/DBHelperOra.asmx");
					ht.call("http://tempuri.org/Move_GetDate", envelope);
					Object result = envelope.getResponse();
					String retStr = String.valueOf(result);
					if (envelope.getResponse() != null
							& !"anyType{}".equalsIgnoreCase(retStr)) {
						System.out.println("!!@@!!@@"+retStr);
						JSONObject jsonObject = new JSONObject(retStr);
						JSONArray jsonArray = jsonObject.getJSONArray("root");
						if (jsonArray.length() > 0) {
							JSONObject json = jsonArray.getJSONObject(0);
							// A CLA of "0" takes precedence and gives the deal mode "0011".
							// Otherwise a TJ of "0" gives the submit mode "1100", and anything
							// else hides the buttons. For example, CLA "1" with TJ "0" yields
							// "1100".
							if (json.getString("CLA").toString().equals("0"))
								ANYC = "0011";
							else if (json.getString("TJ").toString()
									.equals("0"))
								ANYC = "1100";
							else
								ANYC = "0000";
						} else {
							ANYC = "0000";
						}
						
					}
					// Message 0 is sent on success and failure alike, so initButton runs and
					// closes the dialog either way; after a failure or an anyType{} reply, ANYC
					// keeps its previous value.
					myHandler.sendEmptyMessage(0);
				} catch (Exception e) {
					myHandler.sendEmptyMessage(0);
				}
			};
		}.start();
	}

	private void setReadMark() {

		new Thread() {
			public void run() {
				try {
					String NAMESPACE = "http://tempuri.org/";
					String METHOD_NAME = "Move_Update";
					SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
					// Code 0105 sent through Move_Update marks the record; nothing in the reply
					// changes what happens next.
					request.addProperty("Code", "0105");
					request.addProperty("Info", buildRootInfo(BMMC, NBBM, null));
					request.addProperty("SNum", LoginActivity.SNum);
					request.addProperty("ipdz", LoginActivity.IP);
					request.addProperty("yhnm", LoginServices.GetNBBM());

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

					HttpTransportSE ht = new HttpTransportSE(
							"https://oa.example/WebServer/Service/DBHelperOra.asmx");
					ht.call("http://tempuri.org/Move_Update", envelope);
					Object result = envelope.getResponse();
					String retStr = String.valueOf(result);
					Log.i("moa", "moa----------------进入了更新状态线程" + retStr);
					if (envelope.getResponse() != null
							& !"anyType{}".equalsIgnoreCase(retStr)) {
						JSONObject jsonObject = new JSONObject(retStr);
						JSONArray jsonArray = jsonObject.getJSONArray("root");
						if (jsonArray.length() > 0) {
							JSONObject json = jsonArray.getJSONObject(0);
							if (json.has("Result")) {

							}
						}

					}
					// The status lookup follows whether or not the update succeeded.
					myHandler.sendEmptyMessage(2);

				} catch (Exception e) {
					myHandler.sendEmptyMessage(2);
				}
			};
		}.start();

	}
	void showToast(CharSequence msg) {  
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();  
      }  

	/**
	 * Builds the Info argument shared by all three requests: an object whose root array holds one
	 * object with TableName and jlnm, plus wdms when given. A null tableName or jlnm is sent as
	 * the text null because of String.valueOf.
	 */
	private static String buildRootInfo(String tableName, String jlnm, String wdms)
			throws JSONException {
		JSONObject item = new JSONObject();
		item.put("TableName", String.valueOf(tableName));
		item.put("jlnm", String.valueOf(jlnm));
		if (wdms != null) {
			item.put("wdms", wdms);
		}
		JSONObject root = new JSONObject();
		root.put("root", new JSONArray().put(item));
		return root.toString();
	}

}
