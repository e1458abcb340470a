/*
 * Shows one record's details, fetched over SOAP from a web service, and then offers the action
 * that fits the record's status. onCreate calls IniDoc, which starts GetBDetailAction on a worker
 * thread. Its result goes through cwjHandler to updateUI and setReadMark, and the read-mark reply
 * sends message 2 to myHandler. That message starts getStatus, whose reply sends message 0, and
 * initButton then shows or hides the buttons from ANYC. The threads and the UI share the fields
 * NBBM, BMMC, DXNM, ANYC, detail, isDealOver and pd, and results from the deal and submit screens
 * re-enter through onActivityResult.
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
import android.view.View.OnClickListener;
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

/**
 * 详细信息
 */
public class XZXX_InfoActivity extends Activity {

	private static final String[] mStrings = { "同意通过", "返回修改", "否决废弃" };

	// 控件声明
	TextView txtXJBH, txtYHXM, txtLYSJ, txtLXDH, txtEMAIL, txtLXDZ, txtWJBT,
			txtWJNR, txtNBYJ, txtLDYJ, txtHFFS, txtHFSJ, txtHFDX, txtHFR,
			txtHFNR, txtBMYJ, txtBZXX;

	Spinner s1;
	Button BtnOperation;
	Button BtnOperation_submit;
	Context context;
	ProgressDialog pd;
	View convertView;
	/**
	 * Holds 18 Base64-decoded values in the fixed order built in GetBDetailAction; updateUI reads
	 * them by index 1 to 17, so changing that order changes which view shows which value.
	 */
	String[] detail;
	/**
	 * Keeps the default "all" unless the launching intent carries a "dbfl" extra.
	 */
	String dbfl = "all";
	String uno = null;
	String NBBM = "";
	String WJBT = "";
	/**
	 * Status code written by getStatus: "0011" shows the deal button, "1100" shows the submit
	 * button, and any other value hides the top bar; it starts empty, so it hides the bar until a
	 * status arrives.
	 */
	String ANYC = "";
	String BMMC = "";	
	String DXNM="";
	Intent intent;
	ArrayList<String> data;
	ArrayAdapter<String> adapter;
	
	/**
	 * Set after a successful deal so that the next initButton in state "1100" opens the submit
	 * screen by itself; cleared when the second submit step returns.
	 */
	private boolean isDealOver = false;

	// 设置标记
	private void setReadMark() {
		// The request runs off the UI thread; when it ends, well or with an exception, it sends
		// message 2 so the status lookup always follows.
		new Thread() {
			public void run() {
				try {
					SoapObject request = new SoapObject("http://tempuri.org/",
							"Move_Update");
					request.addProperty("Code", "0105");
					// The table name and record id are Base64-encoded inside a JSON "root" array,
					// the same shape the other two requests use.
					request.addProperty("Info", "{\"root\":[{\"TableName\":\""
							+ Base64.encode(BMMC) + "\",\"jlnm\":\""
							+ Base64.encode(NBBM) + "\"" + "}]}");
					request.addProperty("SNum", LoginActivity.SNum);
					request.addProperty("ipdz", LoginActivity.IP);
					request.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					HttpTransportSE ht=new HttpTransportSE("https://service.example/WebServer/Service/DBHelperOra.asmx");
					ht.call("http://tempuri.org/Move_Update", envelope);
					Object object = envelope.getResponse();
					String responseText = String.valueOf(object);
					Log.i("moa","moa----------------进入了更新状态线程"+responseText); 
					// Parsing is skipped when the service returned nothing or the literal
					// "anyType{}" text.
					if (envelope.getResponse() != null
							&& !"anyType{}".equalsIgnoreCase(responseText)) {
						JSONObject obj_resp = new JSONObject(responseText);
						JSONArray array = obj_resp.getJSONArray("root");
						if (array.length() > 0) {
							JSONObject obj = array.getJSONObject(0);
							obj.has("Result");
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
	 * Asks the service (code 0111) for the record's state flags and turns them into ANYC, then
	 * sends message 0 so initButton runs on the UI thread.
	 */
	private void getStatus() {
		new Thread() {
			public void run() {
				try {
					SoapObject request = new SoapObject("http://tempuri.org/",
							"Move_GetDate");
					request.addProperty("Code", "0111");
					request.addProperty("Info", "{\"root\":[{\"TableName\":\""
							+ Base64.encode(BMMC) + "\",\"jlnm\":\""
							+ Base64.encode(NBBM) + "\"," + "\"wdms\":\""
							+ Base64.encode("2") + "\"" + "}]}");
					request.addProperty("SNum", LoginActivity.SNum);
					request.addProperty("ipdz", LoginActivity.IP);
					request.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					HttpTransportSE ht=new HttpTransportSE("https://service.example/WebServer/Service/DBHelperOra.asmx");
					ht.call("http://tempuri.org/Move_GetDate", envelope);
					Object object = envelope.getResponse();
					String responseText = String.valueOf(object);
					if (envelope.getResponse() != null
							&& !"anyType{}".equalsIgnoreCase(responseText)) {
						System.out.println("!!@@!!@@" + responseText);
						JSONObject obj_resp = new JSONObject(responseText);
						JSONArray array = obj_resp.getJSONArray("root");
						if (array.length() > 0) {
							JSONObject obj = array.getJSONObject(0);
							// CLA is checked first: CLA "0" gives "0011"; otherwise TJ "0" gives
							// "1100"; anything else, or an empty array, gives "0000". For example,
							// CLA "1" and TJ "0" give "1100". On an empty response ANYC keeps its
							// previous value.
							if (Base64.decode(obj.getString("CLA").toString()).equals(
									"0")) {
								ANYC = "0011";
							} else if (Base64.decode(obj.getString("TJ").toString())
									.equals("0")) {
								ANYC = "1100";
							} else {
								ANYC = "0000";
							}
						} else {
							ANYC = "0000";
						}
					}
					// Sent on both paths, so initButton always runs and the progress dialog is
					// dismissed even when the lookup fails.
					myHandler.sendEmptyMessage(0);

				} catch (Exception e) {
					myHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		// The request code is the layout id that was passed to startActivityForResult.
		switch (requestCode) {
		case R.layout.doc_deal:
			// Result code 20 is treated as success and 21 as failure.
			if (resultCode == 20) {
				isDealOver = true;
				showToast("处理成功！");
				// Reloading re-runs the whole fetch, read-mark and status chain; with isDealOver
				// set, initButton then opens the submit screen if the status has become "1100".
				IniDoc();
			}else if (resultCode == 21) {
				showToast("处理失败，请稍候再试或联系管理员！");
			}
			break;
		case R.layout.submit_one:
			if (resultCode == 20) {
				Log.i("moa","-----------submitone:"+publicClassAsService.strChoicedStateNbbm);
				Intent i = new Intent();
				// Forwards the state id that the first submit step leaves in the static
				// publicClassAsService field.
				i.putExtra("HJNM", publicClassAsService.strChoicedStateNbbm);
				i.putExtra("BMMC", BMMC);
				i.putExtra("NBBM", NBBM);
				i.setClass(XZXX_InfoActivity.this, Submit_Two_Activity.class);
				startActivityForResult(i, R.layout.submit_two);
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
			// Reloads whatever the result was, with isDealOver cleared so the submit screen does
			// not reopen by itself.
			isDealOver = false;
			IniDoc();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Built on the main thread while the activity is created, so handleMessage runs on the UI
	 * thread and may touch views.
	 */
	Handler myHandler = new Handler() {
		// 重写消息处理函数
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Logs the third character of ANYC when it is longer than two characters, so
				// "0011" logs "1".
				Log.i("-----", ANYC.length() > 2 ? ANYC.substring(2, 3) : ANYC);
				initButton();
				break;

			case 2:
				getStatus();
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Sets up the top bar from ANYC; each branch first looks the bar up again by its id.
	 */
	protected void initButton() {
		if (ANYC.equalsIgnoreCase("0011")) {
			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);
			BtnOperation.setVisibility(View.VISIBLE);
			BtnOperation_submit.setVisibility(View.GONE);
			BtnOperation.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.putExtra("NBBM", NBBM);
					i.putExtra("BMMC", BMMC);
					i.setClass(XZXX_InfoActivity.this, DocDealActivity.class);
					startActivityForResult(i, R.layout.doc_deal);
				}
			});

		} else if (ANYC.equalsIgnoreCase("1100")) {
			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);
			BtnOperation.setVisibility(View.GONE);
			BtnOperation_submit.setVisibility(View.VISIBLE);
			BtnOperation_submit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.putExtra("NBBM", NBBM);
					i.putExtra("BMMC", BMMC);
					i.putExtra("DXNM", DXNM);
					
					i.setClass(XZXX_InfoActivity.this, Submit_One_Activity.class);
					startActivityForResult(i, R.layout.submit_one);
				}
			});
			// After a successful deal this goes straight to the first submit step without waiting
			// for a tap.
			if(isDealOver){
				Intent i = new Intent();
				i.putExtra("NBBM", NBBM);
				i.putExtra("BMMC", BMMC);
				i.putExtra("DXNM", DXNM);
				i.setClass(XZXX_InfoActivity.this, Submit_One_Activity.class);
				startActivityForResult(i, R.layout.submit_one);
			}
		} else {
			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.GONE);
		}
		// pd is assigned only when onCreate passes the login check.
		if (pd != null)
			pd.dismiss();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Sends the user to the login screen when the stored user id is empty, null or the
		// placeholder "00000-000-0000-0000-000".
		if ("".equals(LoginServices.GetNBBM())  || LoginServices.GetNBBM() == null || "00000-000-0000-0000-000".equals(LoginServices.GetNBBM())) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			setContentView(R.layout.xiaozhangxixiang);
			BtnOperation = (Button) findViewById(R.id.BtnOperation);
			BtnOperation_submit = (Button) findViewById(R.id.BtnOperation_submit);
			// The dialog can be cancelled and has no set end; the failure runnable, initButton and
			// the end of GetBDetailAction's try block dismiss it.
			pd = ProgressDialog.show(XZXX_InfoActivity.this, "请稍候", "正在连接服务器...",
					true, true);
			IniDoc();
		}
	}

	/**
	 * Reads the record keys from the launching intent again on each call, so each reload fetches
	 * the same record.
	 */
	private void IniDoc() {
		intent = this.getIntent();
		uno = intent.getStringExtra("uno");
		NBBM = intent.getStringExtra("NBBM");
		DXNM=intent.getStringExtra("DXNM");
		BMMC = intent.getStringExtra("BMMC");
		Log.i("moa","ZYDH:---------------"+DXNM+","+uno);
		if (intent.hasExtra("dbfl")) {
			dbfl = intent.getStringExtra("dbfl");
		}
		setTitle(BMMC);		
		GetBDetailAction();	
	}
	
	/**
	 * Calls with a String argument resolve to this empty overload rather than
	 * Activity.setTitle(CharSequence), so the window title is left unchanged.
	 */
	private void setTitle(String TableName) {
	}
	
	private void GetBDetailAction() {
		new Thread() {
			public void run() {
				Looper.prepare();
				try {
					SoapObject request = new SoapObject("http://tempuri.org/",
							"Move_GetDate");
					request.addProperty("Code", "0201");
					request.addProperty("Info", "{\"root\":[{\"TableName\":\""
							+ Base64.encode(BMMC) + "\",\"jlnm\":\""
							+ Base64.encode(NBBM) + "\"" + "}]}");
					request.addProperty("SNum", LoginActivity.SNum);
					request.addProperty("ipdz", LoginActivity.IP);
					request.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					HttpTransportSE ht=new HttpTransportSE("https://service.example/WebServer/Service/DBHelperOra.asmx");
					ht.call("http://tempuri.org/Move_GetDate", envelope);
					Object object = envelope.getResponse();
					String responseText = String.valueOf(object);
					 Log.i("moa", "mark!-!_!_!_!_!_!_" + responseText);
					// String.valueOf turns a null response into the text "null"; JSON parsing then
					// throws and the catch block shows the failure toast.
					if (responseText != null
							&& !"anyType{}".equalsIgnoreCase(responseText)) {
						JSONObject obj_resp = new JSONObject(responseText);
						JSONArray array = obj_resp.getJSONArray("root");
						if (array.length() > 0) {
							JSONObject obj = array.getJSONObject(0);
							// The order of these fields fixes the indexes that updateUI uses.
							detail = new String[] {
									Base64.decode(obj.getString("S_NBBM").toString()),
									Base64.decode(obj.getString("XJBH").toString()),
									Base64.decode(obj.getString("XM").toString()),
									Base64.decode(obj.getString("LXSJ").toString()),
									Base64.decode(obj.getString("LXDH").toString()),
									Base64.decode(obj.getString("LXYX").toString()),
									Base64.decode(obj.getString("LXDZ").toString()),
									Base64.decode(obj.getString("LXBT").toString()),
									Base64.decode(obj.getString("LXNR").toString()),
									Base64.decode(obj.getString("NBYJ").toString()),
									Base64.decode(obj.getString("LDPS").toString()),
									Base64.decode(obj.getString("DFFS").toString()),
									Base64.decode(obj.getString("DFSJ").toString()),
									Base64.decode(obj.getString("DFDX").toString()),
									Base64.decode(obj.getString("DFR").toString()),
									Base64.decode(obj.getString("LXDF").toString()),
									Base64.decode(obj.getString("BMYJ").toString()),
									Base64.decode(obj.getString("BZXX").toString())};
							// Posted only when at least one row came back; with no rows the UI is
							// not updated and no read-mark or status call is made.
							cwjHandler.post(mUpdateResults);
						}
					}
					pd.dismiss();
				} catch (Exception e) {
					// 显示异常信息
					System.out.println(e);
					e.printStackTrace();
					// Any failure, including a missing JSON key or a Base64 decode error, ends
					// here and shows the failure toast on the UI thread.
					cwjHandler.post(showToast);
				}
			}
		}.start();
	}

	/**
	 * Bound to the main thread's looper, so posted runnables run where views can be changed.
	 */
	final Handler cwjHandler = new Handler();

	// 更新界面显示的内容 UI
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			// The views are filled before the read-mark call, and that call's reply then starts
			// the status lookup.
			updateUI();
			setReadMark();
		}
	};

	/**
	 * Looks up the views on each call and fills them from detail; it must run on the UI thread
	 * after detail is set.
	 */
	private void updateUI() {
		txtXJBH = (TextView) findViewById(R.id.txtXJBH);
		txtYHXM = (TextView) findViewById(R.id.txtYHXM);
		txtLYSJ = (TextView) findViewById(R.id.txtLYSJ);
		txtLXDH = (TextView) findViewById(R.id.txtLXDH);
		txtEMAIL = (TextView) findViewById(R.id.txtEMAIL);
		txtLXDZ = (TextView) findViewById(R.id.txtLXDZ);
		txtWJBT = (TextView) findViewById(R.id.txtWJBT);
		txtWJNR = (TextView) findViewById(R.id.txtWJNR);
		txtNBYJ = (TextView) findViewById(R.id.txtNBYJ);
		txtLDYJ = (TextView) findViewById(R.id.txtLDYJ);
		txtHFFS = (TextView) findViewById(R.id.txtHFFS);
		txtHFSJ = (TextView) findViewById(R.id.txtHFSJ);
		txtHFDX = (TextView) findViewById(R.id.txtHFDX);
		txtHFR = (TextView) findViewById(R.id.txtHFR);
		txtHFNR = (TextView) findViewById(R.id.txtHFNR);
		txtBMYJ = (TextView) findViewById(R.id.txtBMYJ);
		txtBZXX = (TextView) findViewById(R.id.txtBZXX);

		txtXJBH.setText(detail[1]);
		
		txtYHXM.setText(detail[2]);
		// Replaces slashes with dashes so that the yyyy-MM-dd parser can read server dates, then
		// formats them again to zero-padded dates. If either parse fails, both strings keep their
		// dash-replaced text, because both format calls come after both parses.
		String str = detail[3].replaceAll("/", "-");
		String str1 =detail[12].replaceAll("/", "-");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		Date date;
		Date date1;
		try {
			date = sdf.parse(str);
			date1 = sdf1.parse(str1);
			str = sdf.format(date);
			str1  = sdf1.format(date1);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// Keeps at most the first 10 characters (the date part); Math.min stops substring from
		// failing on shorter values.
		txtLYSJ.setText(str.substring(0, Math.min(10, str.length())));
		txtLXDH.setText(detail[4]);
		txtEMAIL.setText(detail[5]);
		txtLXDZ.setText(detail[6]);
		txtWJBT.setText(detail[7]);
		txtWJNR.setText(detail[8]);
		// Puts a line break before each 时间 marker so that each opinion entry shows its time on its
		// own line.
		txtNBYJ.setText(detail[9].replace("时间", "\r\n时间"));
		txtLDYJ.setText(detail[10].replace("时间", "\r\n时间"));
		txtHFFS.setText(detail[11]);
		txtHFSJ.setText(str1.substring(0, Math.min(10, str1.length())));
		txtHFDX.setText(detail[13]);
		txtHFR.setText(detail[14]);
		txtHFNR.setText(detail[15]);
		txtBMYJ.setText(detail[16].replace("时间", "\r\n时间"));
		txtBZXX.setText(detail[17]);
	}

	void showToast(CharSequence msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}// 显示Toast

	/**
	 * Posted from the worker thread after a failure, so the toast and the dialog dismissal run on
	 * the UI thread.
	 */
	final Runnable showToast = new Runnable() {
		public void run() {
			showToast("处理失败，请稍候再试或联系管理员！");
			pd.dismiss();
		}
	};
}
