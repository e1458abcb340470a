/*
 * Shows the details of one record chosen by the NBBM and BMMC intent extras and offers the next
 * workflow step for it. Loading runs as a chain of background SOAP calls. The detail query fills
 * sa and posts mUpdateResults to the UI thread, which draws the fields and starts the read-mark
 * update. That update always sends message 2, which runs the status query, and the status query
 * always sends message 0, which lets initButton pick the visible button from ANYC. The buttons
 * open DocDealActivity or Submit_One_Activity, and onActivityResult chains on to
 * Submit_Two_Activity and reloads the record through IniDoc.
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

public class ZHY_InfoActivity extends Activity {
	
	private static final String[] mStrings = { "同意通过", "返回修改", "否决废弃" };	
	TextView txtXN;
	TextView txtXQ;
	TextView txtZC;
	TextView txtQCSJ;
	TextView txtSHYJ;
	TextView txtLDYJ;
	TextView txtBZXX;
	Spinner s1;
	ArrayAdapter<String> adapter;
	/**
	 * Decoded detail values in server field order: S_NBBM, XN, XQ, ZC, KSSJ, JSSJ, XBSH, LDCY,
	 * BZXX. updateUI reads indexes 1 to 8.
	 */
	String[] sa;
	Context context;
	Button BtnOperation,BtnOperation_submit;
	/**
	 * Defaults to all and is replaced only when the launching intent carries a dbfl extra.
	 */
	String dbfl = "all";
	View convertView;
	Intent intent;
	/**
	 * ANYC holds the status code set by getStatus: 0011 shows the deal button, 1100 shows the
	 * submit button, and anything else hides the top bar. It starts empty, so the bar stays hidden
	 * until a status query succeeds.
	 */
	String uno = null,NBBM="",WJBT = "", ANYC = "",BMMC = "",DXNM = "";
	ProgressDialog pd;
	ArrayList<String> data;
	/**
	 * Set after DocDealActivity returns 20 and cleared after Submit_Two_Activity returns. While it
	 * is set, a 1100 status opens Submit_One_Activity without a tap.
	 */
	private boolean isDealOver = false;

	/**
	 * Created with the activity on the main thread, so runnables posted here from worker threads
	 * run on the UI thread.
	 */
	final Handler cwjHandler = new Handler();
	/**
	 * Draws the fields first, then starts the read-mark call, which leads on to the status query
	 * and the button setup.
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateUI();
			setReadMark();
		}
	};

	/**
	 * Sends Move_Update with code 0105 and the Base64-encoded BMMC and NBBM. The reply is parsed
	 * but changes no state. Message 2 is sent on success and on any exception, so the status query
	 * runs even when marking fails.
	 */
	private void setReadMark() {
		new Thread() {
			@Override
			public void run() {
				try {
					SoapObject service = new SoapObject(
							"http://tempuri.org/", "Move_Update");
					service.addProperty("Code", "0105");
					service.addProperty("Info", "{\"root\":[{\"TableName\":\""
							+ Base64.encode(BMMC) + "\"," + "\"jlnm\":\""
							+ Base64.encode(NBBM) + "\"}" + "]}");
					service.addProperty("SNum", LoginActivity.SNum);
					service.addProperty("ipdz", LoginActivity.IP);
					service.addProperty("yhnm", LoginServices.GetNBBM());

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(service);
					envelope.bodyOut = service;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

					HttpTransportSE ht = new HttpTransportSE(
							"https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
					ht.call("http://tempuri.org/Move_Update", envelope);

					Object res = envelope.getResponse();
					String result = String.valueOf(res);

					Log.i("moa",
							"moa----------------进入了更新状态线程" + result);

					if (envelope.getResponse() != null
							& !(String.valueOf(result)
									.equalsIgnoreCase("anyType{}"))) {
						JSONObject json = new JSONObject(result);
						JSONArray jsonArray = json.getJSONArray("root");
						if (jsonArray.length() > 0) {
							JSONObject jsonObject = jsonArray.getJSONObject(0);
							if (jsonObject.has("Result")) {

							}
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
	 * 获取状态信息
	 */
	private void getStatus() {
		// Queries Move_GetDate with code 0111 for the current record, with wdms set to Base64 of
		// 2.
		new Thread() {
			public void run() {
				try {

					SoapObject service = new SoapObject(
							"http://tempuri.org/", "Move_GetDate");
					service.addProperty("Code", "0111");
					service.addProperty("Info", "{\"root\":[{\"TableName\":\""
							+ Base64.encode(BMMC) + "\"," + "\"jlnm\":\""
							+ Base64.encode(NBBM) + "\"," + "\"wdms\":\""
							+ Base64.encode("2") + "\"}]}");

					service.addProperty("SNum", LoginActivity.SNum);
					service.addProperty("ipdz", LoginActivity.IP);
					service.addProperty("yhnm", LoginServices.GetNBBM());

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(service);
					envelope.bodyOut = service;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

					HttpTransportSE ht = new HttpTransportSE(
							"https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
					ht.call("http://tempuri.org/Move_GetDate", envelope);
					Object res = envelope.getResponse();
					String result = String.valueOf(res);

					// On a null or anyType{} reply ANYC keeps its earlier value. Message 0 is
					// still sent, so initButton runs and dismisses the dialog.
					if (envelope.getResponse() != null
							& !(String.valueOf(result)
									.equalsIgnoreCase("anyType{}"))) {
						System.out.println("!!@@!!@@" + result);
						JSONObject json = new JSONObject(result);

						JSONArray jsonArray = json.getJSONArray("root");
						if (jsonArray.length() > 0) {
							JSONObject jsonObject = jsonArray.getJSONObject(0);
							// CLA equal to 0 is checked first, so it gives 0011 whatever TJ holds.
							// Otherwise TJ equal to 0 gives 1100, and anything else gives 0000. An
							// empty root array also gives 0000.
							if ((Base64.decode(jsonObject.getString("CLA")
									.toString())).equals("0")) {
								ANYC = "0011";
							} else if ((Base64.decode(jsonObject
									.getString("TJ").toString()))
									.equals("0")) {
								ANYC = "1100";
							} else {
								ANYC = "0000";
							}
						} else {
							ANYC = "0000";
						}
						myHandler.sendEmptyMessage(0);
					} else {
						myHandler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					// The error toast goes through the UI handler, and message 0 still follows, so
					// initButton runs with the previous ANYC.
					cwjHandler.post(showToast);
					myHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	/**
	 * 初始化操作按钮
	 */
	protected void initButton()
	{

		if(ANYC.equalsIgnoreCase("0011"))
		{
			RelativeLayout rlayout = (RelativeLayout)findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);
			BtnOperation.setVisibility(View.VISIBLE);
			BtnOperation_submit.setVisibility(View.GONE);
			
			BtnOperation.setOnClickListener(new OnClickListener() {
	
				public void onClick(View v) {
	
					Intent intent1 = new Intent();
	
					intent1.putExtra("NBBM", NBBM);
					intent1.putExtra("BMMC", BMMC);
					intent1.setClass(ZHY_InfoActivity.this, DocDealActivity.class);
					// The layout resource IDs double as request codes, so onActivityResult can
					// tell which child screen returned.
					ZHY_InfoActivity.this.startActivityForResult(intent1,
							R.layout.doc_deal);
				}
	
			});
	
		}
		else if(ANYC.equalsIgnoreCase("1100"))
		{
			RelativeLayout rlayout = (RelativeLayout)findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);
			BtnOperation.setVisibility(View.GONE);
			BtnOperation_submit.setVisibility(View.VISIBLE);
			BtnOperation_submit.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("NBBM", NBBM);
					intent.putExtra("BMMC", BMMC);
					intent.putExtra("DXNM", DXNM);
					intent.setClass(ZHY_InfoActivity.this, Submit_One_Activity.class);
					ZHY_InfoActivity.this.startActivityForResult(intent,R.layout.submit_one);
				}
			});
			// Reached on the reload after a successful deal, so the submit step opens straight
			// away.
			if(isDealOver){					
				Intent intent=new Intent();
				intent.putExtra("NBBM", NBBM);
				intent.putExtra("BMMC", BMMC);
				intent.putExtra("DXNM", DXNM);
				intent.setClass(ZHY_InfoActivity.this, Submit_One_Activity.class);
				ZHY_InfoActivity.this.startActivityForResult(intent,R.layout.submit_one);
			}
		}
		else
		{
			RelativeLayout rlayout = (RelativeLayout)findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.GONE);
		}
		// Ends the loading cycle, whichever branch ran.
		if(pd != null) pd.dismiss();
	}

	/**
	 * Posted from worker threads on failure. It also dismisses pd, which onCreate creates before
	 * any worker starts.
	 */
	final Runnable showToast = new Runnable() {

		public void run() {

			showToast("处理失败，请稍候再试或联系管理员！");
			pd.dismiss();
		}
	};

	/**
	 * 此类主要用于处理一些更新UI的操作
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {

				// 状态获取失败时ANYC可能仍为空串
				if (ANYC.length() >= 3) {
					Log.i("-----", ANYC.substring(2, 3));
				}
				initButton();
				break;
			}
			// Sent by setReadMark once marking finishes or fails.
			case 2:
				getStatus();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case R.layout.doc_deal:
			switch (resultCode) {
			// 20 and 21 are the success and failure result codes used by the child screens.
			case 20:
				this.isDealOver = true;				
				showToast("处理成功！");
				// Reloads the record so the status query runs again. With isDealOver now set, a
				// 1100 status opens the submit flow automatically.
				IniDoc();
				break;
			case 21:
				showToast("处理失败，请稍候再试或联系管理员！");
				break;
			default:
				break;
			}
			break;
		case R.layout.submit_one:
			if (resultCode == 20) {
				Log.i("moa","-----------submitone:"+publicClassAsService.strChoicedStateNbbm);
				Intent intent1 = new Intent();
				// HJNM is taken from the shared static field
				// publicClassAsService.strChoicedStateNbbm, not from the returned data intent.
				intent1.putExtra("HJNM", publicClassAsService.strChoicedStateNbbm);
				intent1.putExtra("BMMC", BMMC);
				intent1.putExtra("NBBM", NBBM);
				intent1.setClass(this, Submit_Two_Activity.class);
				startActivityForResult(intent1, R.layout.submit_two);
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
			// Any result from the second step, including a cancel, clears isDealOver before the
			// reload, so the automatic submit does not open again.
			this.isDealOver = false;
			IniDoc();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;		
		// 处于登陆状态？		
		if ("".equals(LoginServices.GetNBBM())
				|| LoginServices.GetNBBM() == null
				|| "00000-000-0000-0000-000".equals(LoginServices.GetNBBM())) {
			
			// 没有处于登陆状态，跳转到登陆页面
			Intent intent = new Intent(this, LoginActivity.class);
			// finish plus return stops onCreate here, so no layout or network work starts without
			// a login.
			startActivity(intent);			
			finish();
			return;
		} else {
			setContentView(R.layout.zhouhuiyi);			
			BtnOperation = (Button) findViewById(R.id.BtnOperation);
			BtnOperation_submit = (Button) findViewById(R.id.BtnOperation_submit);			
			// Indeterminate and cancelable. IniDoc shows it again on reloads, and initButton, the
			// detail thread or showToast dismisses it.
			pd = ProgressDialog.show(this,"请稍候","正在连接服务器...",true,true);
			IniDoc();
		}
	}
	/**
	 * 初始化信息
	 */
	private void IniDoc() {
		// Re-reads the extras from the same launching intent each time, so every reload queries
		// the same record.
		intent = getIntent();
		uno = intent.getStringExtra("uno");
		NBBM = intent.getStringExtra("NBBM");
		DXNM = intent.getStringExtra("DXNM");
		BMMC = intent.getStringExtra("BMMC");		
		Log.i("moa","ZYDH:---------------"+ DXNM+","+uno);
		if (intent.hasExtra("dbfl")) {
			dbfl = intent.getStringExtra("dbfl");
		}
		setTitle(BMMC);			
		GetBDetailAction();
        // Shows the dialog again on reloads, after an earlier cycle has dismissed it.
        if (!pd.isShowing()) pd.show();		
	}
	
	private void setTitle(String TableName)
	{
	}
	
	void showToast(CharSequence text) {
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * 获取详细信息
	 */
	private void GetBDetailAction() {
		new Thread() {
			public void run() {
				Looper.prepare();
				try {					

					SoapObject service = new SoapObject(
							"http://tempuri.org/", "Move_GetDate");
					// Code 0201 asks for the record detail. Request values are Base64-encoded, and
					// each reply field is decoded the same way.
					service.addProperty("Code", "0201");
					service.addProperty("Info", "{\"root\":[{\"TableName\":\""
							+ Base64.encode(BMMC) + "\"," + "\"jlnm\":\""
							+ Base64.encode(NBBM) + "\"}" + "]}");

					service.addProperty("SNum", LoginActivity.SNum);
					service.addProperty("ipdz", LoginActivity.IP);
					service.addProperty("yhnm", LoginServices.GetNBBM());

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(service);
					envelope.bodyOut = service;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

					HttpTransportSE ht = new HttpTransportSE(
							"https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
					ht.call("http://tempuri.org/Move_GetDate", envelope);
					Object res = envelope.getResponse();
					String result = String.valueOf(res);

					Log.i("moa", "mark!-!_!_!_!_!_!_" + result);
					// res passes through String.valueOf, so a null reply becomes the text null.
					// That text fails JSON parsing and lands in the catch, which shows the error
					// toast.
					if (result != null
							& !(String.valueOf(result)
									.equalsIgnoreCase("anyType{}"))) {

						JSONObject json = new JSONObject(result);
						JSONArray jsonArray = json.getJSONArray("root");
						if (jsonArray.length() > 0) {
							JSONObject jsonObject = jsonArray.getJSONObject(0);
							sa = new String[] {
									Base64.decode(jsonObject.getString("S_NBBM")
											.toString()),
									Base64.decode(jsonObject.getString("XN")
											.toString()),
									Base64.decode(jsonObject.getString("XQ")
											.toString()),
									Base64.decode(jsonObject.getString("ZC")
											.toString()),
									Base64.decode(jsonObject.getString("KSSJ")
											.toString()),
									Base64.decode(jsonObject.getString("JSSJ")
											.toString()),
									Base64.decode(jsonObject.getString("XBSH")
											.toString()),
									Base64.decode(jsonObject.getString("LDCY")
											.toString()),
									Base64.decode(jsonObject.getString("BZXX")
											.toString()) };
							// Only a non-empty root array starts the UI update. Otherwise the
							// chain stops here with just the dialog dismissed.
							cwjHandler.post(mUpdateResults);
						}
					}
					pd.dismiss();

				} catch (Exception e) {
					e.printStackTrace();
					cwjHandler.post(showToast);
				}
			}
		}.start();
	}

	private void updateUI() {

		txtXN = (TextView) findViewById(R.id.txtXN);
		txtXQ = (TextView) findViewById(R.id.txtXQ);
		txtZC = (TextView) findViewById(R.id.txtZC);
		txtQCSJ = (TextView) findViewById(R.id.txtQCSJ);
		txtSHYJ = (TextView) findViewById(R.id.txtSHYJ);
		txtLDYJ = (TextView) findViewById(R.id.txtLDYJ);
		txtBZXX = (TextView) findViewById(R.id.txtBZXX);
		

		
		// sa[4] and sa[5] are the start and end values. Slashes become dashes so the yyyy-MM-dd
		// pattern matches. parse reads only the leading date, so formatting it back drops any
		// trailing time text and pads single-digit parts: a month of 3 becomes 03.
		String str1 = sa[4].replaceAll("/", "-");
		String str2 = sa[5].replaceAll("/", "-");

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date1, date2;
		try {
			date1 = sdf.parse(str1);
			date2 = sdf.parse(str2);
			str1 = sdf.format(date1);
			str2 = sdf.format(date2);

		} catch (ParseException e) {
			
			// On a parse failure the dashed strings are shown unchanged.
			e.printStackTrace();
		}
		txtXN.setText(sa[1]);
		txtXQ.setText(sa[2]);
		txtZC.setText(sa[3]);
		txtQCSJ.setText((str1 + " 至 " + str2));
		// These two fields arrive with <br/> tags, which become newlines for the TextView.
		txtSHYJ.setText(sa[6].replaceAll("<br/>", "\n"));
		txtLDYJ.setText(sa[7].replaceAll("<br/>", "\n"));
		txtBZXX.setText(sa[8]);
	}
}
