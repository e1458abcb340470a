/*
 * Shows one record's details in an activity and offers the next workflow step on it, using a SOAP
 * web service and background threads. Startup loads the record by the NBBM and BMMC intent extras.
 * A successful load fills the text views, then marks the record read, then queries its status,
 * then sets up the action buttons. Each step runs on its own thread and hands off to the next
 * through the two Handlers. The shared status code ANYC decides which button appears. Results from
 * the deal and submit screens reload the record and start the chain again.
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
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import belviRel.services.LoginServices;
import belviRel.util.publicClassAsService;

public class YHSQ_InfoActivity extends Activity {

	Context context;
	Intent intent;
	/**
	 * Decoded record fields, ordered S_NBBM, ZD02, ZD03, ZD01, ZD04, ZD05, ZD41, ZD42, ZD36;
	 * updateUI reads them by index.
	 */
	String[] sa;
	ProgressDialog pd;
	View convertView;
	ArrayList<String> data;
	/**
	 * Kept as "all" unless the intent carries a dbfl extra.
	 */
	String dbfl = "all";
	TextView txtDWMC;
	TextView txtQCSJ;
	TextView txtWJBT;
	TextView txtLXRM;
	TextView txtLXDH;
	TextView txtBMYJ;
	TextView txtCLJG;
	TextView txtBZXX;
	Button BtnOperation;
	Button BtnOperation_submit;
	String uno = null;
	String NBBM = "";
	String WJBT="";
	/**
	 * Four-character status set by getStatus and read by initButton: "0011" offers dealing, "1100"
	 * offers submitting, anything else hides the action bar.
	 */
	String ANYC = "";
	String BMMC = "";
	String DXNM="";
	/**
	 * Set after a successful deal result and cleared after the second submit step; while true, a
	 * "1100" status opens the first submit screen without a tap.
	 */
	private boolean isDealOver = false;

	/**
	 * Created while the activity is constructed, so it is bound to the main looper and its posted
	 * runnables may touch views.
	 */
	final Handler cwjHandler = new Handler();
	/**
	 * Runs only after GetBDetailAction has filled sa, so updateUI can index it; it then starts the
	 * read-mark, status and button chain.
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateUI();
			setReadMark();
		}
	};

	/**
	 * Message 2 follows the read mark and starts the status query; message 0 follows the status
	 * query and builds the buttons.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The length check keeps substring(2,3) from throwing while ANYC is still empty.
				if (ANYC.length() > 2) {
					Log.i("-----",ANYC.substring(2,3));
				}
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
	 * Sends update code 0105 with the record's table and id, both Base64-encoded in a JSON "root"
	 * array, plus the session number, IP and user id.
	 */
	private void setReadMark() {
		new Thread() {
			@Override
			public void run() {
				try {
					SoapObject request = new SoapObject(
							"http://tempuri.org/", "Move_Update");
					request.addProperty("Code", "0105");
					request.addProperty("Info",
							"{\"root\":[{"
									+ "\"TableName\":\""+Base64.encode(BMMC)
									+ "\",\"jlnm\":\""
									+ Base64.encode(NBBM) +  "\"}]}");
					request.addProperty("SNum",
							LoginActivity.SNum);
					request.addProperty("ipdz", LoginActivity.IP);
					request.addProperty("yhnm", LoginServices.GetNBBM());

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapSerializationEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					HttpTransportSE transport = new HttpTransportSE(
							"https://office.example/WebServer/Service/DBHelperOra.asmx");

					transport.call("http://tempuri.org/Move_Update",
							envelope);

					Object result = envelope.getResponse();
					String str = String.valueOf(result);
					Log.i("moa", "moa----------------进入了更新状态线程" + str);
					
					boolean bool = envelope.getResponse() != null;
					bool &= !("anyType{}".equalsIgnoreCase(str));
					if (bool) {
						JSONObject alljson = new JSONObject(str);
						JSONArray jsonArray = alljson.getJSONArray("root");
						if (jsonArray.length() > 0) {

							JSONObject childJson = jsonArray.getJSONObject(0);
							childJson.has("Result");
						}
					}
					// Both the success and the failure path send message 2, so the status check
					// runs even when marking fails.
					myHandler.sendEmptyMessage(2);
				} catch (Exception e) {
					myHandler.sendEmptyMessage(2);
				}
			}

		}.start();
	}
	
	/**
	 * Queries code 0111 for the record and maps the reply to ANYC.
	 */
	private void getStatus() {
		new Thread() {
			@Override
			public void run() {
				try {
					SoapObject request = new SoapObject(
							"http://tempuri.org/", "Move_GetDate");
					request.addProperty("Code", "0111");
					// Same table and id payload as the read mark, plus a "wdms" field holding
					// Base64 of "2".
					request.addProperty("Info",
							"{\"root\":[{"
									+ "\"TableName\":\""+Base64.encode(BMMC)
									+ "\",\"jlnm\":\""
									+ Base64.encode(NBBM) + "\",\"wdms\":\""
									+ Base64.encode("2")+ "\"}]}");
					request.addProperty("SNum",
							LoginActivity.SNum);
					request.addProperty("ipdz", LoginActivity.IP);
					
					request.addProperty("yhnm", LoginServices.GetNBBM());

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapSerializationEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					HttpTransportSE transport = new HttpTransportSE(
							"https://office.example/WebServer/Service/DBHelperOra.asmx");

					transport.call("http://tempuri.org/Move_GetDate",
							envelope);

					Object result = envelope.getResponse();
					String str = String.valueOf(result);

					// For a null or "anyType{}" reply ANYC keeps its previous value.
					boolean bool = envelope.getResponse() != null;
					bool &= !("anyType{}".equalsIgnoreCase(str));
					if (bool) {
						System.out.println("!!@@!!@@"+str);
						JSONObject alljson = new JSONObject(str);
						JSONArray jsonArray = alljson.getJSONArray("root");
						if (jsonArray.length() > 0) {

							JSONObject childJson = jsonArray.getJSONObject(0);

							// CLA is checked before TJ. If CLA decodes to "0" the result is
							// "0011", whatever TJ holds. Otherwise a TJ of "0" gives "1100". An
							// empty root array gives "0000".
							if ((Base64.decode(childJson.getString(
											"CLA").toString())).equals("0")) {
								ANYC = "0011";
							} else if ((Base64.decode(childJson.getString(
									"TJ").toString())).equals("0")) {
								ANYC = "1100";
							} else {
								ANYC = "0000";
							}

						} else {
							ANYC = "0000";
						}
					}
					// Message 0 is sent on every path, including exceptions, so initButton always
					// runs and dismisses the progress dialog.
					myHandler.sendEmptyMessage(0);
				} catch (Exception e) {
					myHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	/**
	 * Request codes are layout ids, matching the values passed to startActivityForResult. Result
	 * 20 means success and 21 means failure.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case R.layout.doc_deal:

			if (resultCode == 20) {
				isDealOver = true;
				showToast("处理成功！");
				// The reload repeats the status query; if it now returns "1100", isDealOver makes
				// initButton open the first submit screen at once.
				IniDoc();
			} else if (resultCode == 21) {
				showToast("处理失败，请稍候再试或联系管理员！");
			}
			break;
		case R.layout.submit_one:
			if (resultCode == 20) {
				Log.i("moa", "-----------submitone:"+publicClassAsService.strChoicedStateNbbm);
				Intent intent = new Intent();
				
				// The choice made on the first submit screen reaches this activity through the
				// static publicClassAsService field, not through the result intent.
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
			}
			// Any result from the second submit step clears the auto-submit flag and reloads, so
			// the buttons match the new status.
			isDealOver = false;
			IniDoc();
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Each branch sets the top layout's visibility and attaches a listener to the button it shows.
	 * Listeners are attached again on every reload.
	 */
	protected void initButton() {
		if (ANYC.equalsIgnoreCase("0011")) {
			RelativeLayout rlayout = (RelativeLayout) this
					.findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);

			BtnOperation.setVisibility(View.VISIBLE);
			BtnOperation_submit.setVisibility(View.GONE);

			BtnOperation.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.putExtra("NBBM", NBBM);
					intent.putExtra("BMMC", BMMC);
					intent.setClass(YHSQ_InfoActivity.this,
							DocDealActivity.class);
					startActivityForResult(intent, R.layout.doc_deal);
				}
			});
		} else if (ANYC.equalsIgnoreCase("1100")) {
			RelativeLayout rlayout = (RelativeLayout) this
					.findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);
			BtnOperation.setVisibility(View.GONE);
			BtnOperation_submit.setVisibility(View.VISIBLE);
			BtnOperation_submit.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.putExtra("NBBM", NBBM);
					intent.putExtra("BMMC", BMMC);
					intent.putExtra("DXNM", DXNM);
					intent.setClass(YHSQ_InfoActivity.this,
							Submit_One_Activity.class);
					startActivityForResult(intent, R.layout.submit_one);
				}
			});
			// After a completed deal, the first submit screen opens directly, skipping a tap on
			// the submit button.
			if (isDealOver) {
				Intent intent = new Intent();
				intent.putExtra("NBBM", NBBM);
				intent.putExtra("BMMC", BMMC);
				intent.putExtra("DXNM", DXNM);
				intent.setClass(this, Submit_One_Activity.class);
				startActivityForResult(intent, R.layout.submit_one);
			}
		} else {
			RelativeLayout rlayout = (RelativeLayout) this
					.findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.GONE);
		}

		// pd is null when onCreate redirected to login.
		if (pd != null) {
			pd.dismiss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Without a usable user id (null, empty or one fixed sentinel value), it goes to
		// LoginActivity and finishes this activity.
		if (LoginServices.GetNBBM() != null
				&& !"".equals(LoginServices.GetNBBM()) && !"00000-000-0000-0000-000".equals(LoginServices.GetNBBM())) {
			setContentView(R.layout.yonghushengqing);
			BtnOperation = (Button) this.findViewById(R.id.BtnOperation);
			BtnOperation_submit = (Button) this
					.findViewById(R.id.BtnOperation_submit);

			// This dialog stays up until a load, status or error path dismisses it; the user can
			// also cancel it.
			pd = ProgressDialog.show(this, "请稍候", "正在连接服务器...", true, true);
			IniDoc();
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			this.startActivity(intent);
			finish();
		}
	}

	/**
	 * Rereads the extras on every call, so reloads after child activities fetch the same record.
	 */
	private void IniDoc() {

		// 初始化消单据数据明细
		intent = getIntent();

		uno = intent.getStringExtra("uno");
		NBBM = intent.getStringExtra("NBBM");
		DXNM = intent.getStringExtra("DXNM");
		BMMC= intent.getStringExtra("BMMC");
		Log.i("moa", "ZYDH:---------------"+DXNM+","+uno);
		if (intent.hasExtra("dbfl")) {
			dbfl = intent.getStringExtra("dbfl");
		}

		setTitle(BMMC);
		GetBDetailAction();
	}

	private void setTitle(String TableName) {
	}

	private static final String[] mStrings = { "同意通过", "返回修改", "否决废弃" };
	ArrayAdapter<String> adapter;
	Spinner s1;

	/**
	 * Fetches the record with code 0201. Looper.prepare lets the worker thread host a Handler.
	 */
	private void GetBDetailAction() {
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					SoapObject request = new SoapObject(
							"http://tempuri.org/", "Move_GetDate");
					request.addProperty("Code", "0201");
					request.addProperty("Info",
							"{\"root\":[{"
									+ "\"TableName\":\""+Base64.encode(BMMC)
									+ "\",\"jlnm\":\""
									+ Base64.encode(NBBM) + "\"}]}");
					request.addProperty("SNum",
							LoginActivity.SNum);
					request.addProperty("ipdz", LoginActivity.IP);
					request.addProperty("yhnm", LoginServices.GetNBBM());

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapSerializationEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					HttpTransportSE transport = new HttpTransportSE(
							"https://office.example/WebServer/Service/DBHelperOra.asmx");

					transport.call("http://tempuri.org/Move_GetDate",
							envelope);

					Object result = envelope.getResponse();
					String str = String.valueOf(result);
					Log.i("moa", "mark!-!_!_!_!_!_!_" + str);
					// str is never null, since String.valueOf gives "null" for a null response. A
					// null reply therefore reaches the JSON parse, throws, and shows the failure
					// toast.
					boolean bool = str != null;
					bool &= !("anyType{}".equalsIgnoreCase(str));

					if (bool) {
						JSONObject alljson = new JSONObject(str);
						JSONArray jsonArray = alljson.getJSONArray("root");
						if (jsonArray.length() > 0) {
							JSONObject childJson = jsonArray.getJSONObject(0);

							// Each field is Base64-decoded. A missing key throws, and the failure
							// toast is shown.
							sa = new String[] {
									Base64.decode(childJson.getString("S_NBBM").toString()),
									Base64.decode(childJson.getString("ZD02").toString()),
									Base64.decode(childJson.getString("ZD03").toString()),
									Base64.decode(childJson.getString("ZD01").toString()),
									Base64.decode(childJson.getString("ZD04").toString()),
									Base64.decode(childJson.getString("ZD05").toString()),
									Base64.decode(childJson.getString("ZD41").toString()),
									Base64.decode(childJson.getString("ZD42").toString()),
									Base64.decode(childJson.getString("ZD36").toString())

							};

							// UI work is posted to the main thread, not done here.
							cwjHandler.post(mUpdateResults);
						}
					}
					// Also reached when the reply is empty or has no rows; then the UI is left
					// unfilled and no status chain starts.
					pd.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, whether network, JSON or decoding, posts the failure toast,
					// which also dismisses the dialog.
					cwjHandler.post(showToast);
				}
			}

		}.start();
	}

	/**
	 * Looks up the views on each call, then fills them from sa.
	 */
	private void updateUI() {
		txtDWMC = ((TextView) findViewById(R.id.txtDWMC));
		txtQCSJ = ((TextView) findViewById(R.id.txtQCSJ));
		txtWJBT = ((TextView) findViewById(R.id.txtWJBT));
		txtLXRM = ((TextView) findViewById(R.id.txtLXRM));
		txtLXDH = ((TextView) findViewById(R.id.txtLXDH));
		txtBMYJ = ((TextView) findViewById(R.id.txtBMYJ));
		txtCLJG = ((TextView) findViewById(R.id.txtCLJG));
		txtBZXX = ((TextView) findViewById(R.id.txtBZXX));
		// Slashes become dashes, and the value is parsed and formatted again with yyyy-MM-dd. A
		// month written as 3 becomes 03. Any text after the date, such as a time, is dropped,
		// because parse reads only a leading date. If parsing fails, the dashed text is shown
		// unchanged.
		String str1 = sa[2].replaceAll("/", "-");
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try
		{
		   Date date1 = format.parse(str1);
		   str1 = format.format(date1);
		}
		catch (ParseException e)
		{
		   e.printStackTrace();
		 }
		txtDWMC.setText(sa[1]);
		txtQCSJ.setText(str1);
		txtWJBT.setText(sa[3]);
		txtLXRM.setText(sa[4]);
		txtLXDH.setText(sa[5]);
		// The ZD41 and ZD42 fields carry "<br/>" markers, which become real line breaks here.
		txtBMYJ.setText(sa[6].replaceAll(
				"<br/>", "\n"));
		txtCLJG.setText(sa[7].replaceAll(
				"<br/>", "\n"));
		txtBZXX.setText(sa[8]);

	}


	/**
	 * Posted from the loader thread on failure, so the toast and the dismiss run on the main
	 * thread.
	 */
	final Runnable showToast = new Runnable() {
		public void run() {
			showToast("处理失败，请稍候再试或联系管理员！");
			pd.dismiss();
		}
	};

	/**
	 * Must run on the main thread, as in onActivityResult and the posted runnable.
	 */
	void showToast(CharSequence msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
