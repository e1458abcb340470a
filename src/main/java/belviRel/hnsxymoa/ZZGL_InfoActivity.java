/*
 * Shows one record's detail form and then the action buttons that suit its status, loading
 * everything from a SOAP web service. The keys it works on come from the launching Intent: BMMC is
 * sent as the table name and NBBM as the record id. Each call runs on a background thread and
 * hands off to the main thread in a fixed order. First the detail call (0201) runs and updateUI
 * fills the text views. Then the read-mark call (0105) runs, then the status call (0111) sets
 * ANYC, and finally initButton shows the buttons and closes the progress dialog. Results from the
 * deal and submit screens restart this chain through IniDoc.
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import belviRel.services.LoginServices;
import belviRel.util.publicClassAsService;

public class ZZGL_InfoActivity extends Activity {
	Context context;
	ProgressDialog pd;
	/**
	 * Default filter, replaced only when the launching Intent carries a "dbfl" extra.
	 */
	String dbfl = "all";
	String uno = null;
	Intent i;
	 String [] details;
	Button BtnOperation;
	Button BtnOperation_submit;
	TextView txtYZMC;
	TextView txtSQSY;// 申请事由
	TextView txtSQDW;// 申请单位
	TextView txtLXR;
	TextView txtLXDH;// 联系电话
	TextView txtSHYJ;
	TextView txtHGYJ;
	TextView txtLDYJ;
	TextView txtBZXX;

	/**
	 * ANYC holds the status code that getStatus sets: "0011" shows the deal button, "1100" shows
	 * the submit button, and anything else hides the button bar.
	 */
	String NBBM = "", WJBT = "", ANYC = "", BMMC = "", DXNM = "";
	View convertView;
	ArrayList<String> data;
	ArrayAdapter<String> adapter;
	Spinner s1;
	/**
	 * Set after a successful deal result, so that the next initButton with status "1100" opens the
	 * first submit screen by itself. It is reset after the second submit screen returns.
	 */
	private boolean isDealOver = false;
	/**
	 * Created while the activity is being constructed, so it is bound to the main thread's Looper
	 * and posted runnables can touch views.
	 */
	final Handler cwjHandler = new Handler();
	/**
	 * Posted once the details have been parsed. It fills the form, then starts the read-mark call,
	 * which leads on to the status call.
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateUI();
			setReadMark();
		}
	};
	/**
	 * Posted when the detail call throws. It also closes the progress dialog, because initButton
	 * is never reached on that path.
	 */
	final Runnable showToast = new Runnable() {
		public void run() {
			showToast("处理失败，请稍候再试或联系管理员！");
			pd.dismiss();
		}
	};

	/**
	 * Sends update code 0105 for the current table and record. Whatever the outcome (a reply, an
	 * empty reply or an exception), it sends message 2, so the status check always follows.
	 */
	private void setReadMark() {
		new Thread() {
			public void run() {
				try {
					SoapObject request = new SoapObject("http://tempuri.org/", "Move_Update");
					request.addProperty("Code", "0105");
					// The server expects a JSON body whose values are Base64-encoded, for example
					// {"root":[{"TableName":"<b64 BMMC>","jlnm":"<b64 NBBM>"}]}.
					request.addProperty("Info", "{\"root\":[{\"TableName\":\""
							+ Base64.encode(BMMC)
							+ "\",\"jlnm\":\""
							+ Base64.encode(NBBM)
							+ "\"}]}");
					request.addProperty("SNum", LoginActivity.SNum);
					request.addProperty("ipdz", LoginActivity.IP);
					request.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					System.out.println("" + request + "0105");
					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					HttpTransportSE transport = new HttpTransportSE(
							"https://portal.example/WebServer/Service/DBHelperOra.asmx");
					transport.call("http://tempuri.org/Move_Update", envelope);

					Object tempObject1 = envelope.getResponse();
					String temp1 = String.valueOf(tempObject1);
					Log.i("moa", "moa---------------0105" + temp1);

					// The ksoap2 library turns an empty .NET result into the text "anyType{}", so
					// that text is treated the same as no response.
					if (envelope.getResponse() != null
							&& !"anyType{}".equalsIgnoreCase(temp1)) {
						JSONObject jsonObject = new JSONObject(temp1);
						JSONArray jsonArray = jsonObject.getJSONArray("root");
						if (jsonArray.length() > 0) {
							JSONObject resultInfo = jsonArray.getJSONObject(0);
							if (resultInfo.has("Result")) {

							}

						}
						myHandler.sendEmptyMessage(2);
					} else {
						myHandler.sendEmptyMessage(2);
					}
				} catch (Exception ex) {
					myHandler.sendEmptyMessage(2);
				}
			}

		}.start();
	}

	/**
	 * Created on the main thread. Message 2 (from setReadMark) starts the status call, and message
	 * 0 (from getStatus) applies the buttons, so UI work happens only here.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// ANYC stays empty when the status request failed
				if (ANYC.length() > 2) {
					Log.i("-----", ANYC.substring(2, 3));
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
	 * Sends query code 0111 with an extra "wdms" value of Base64 "2". It maps the first row's
	 * flags to ANYC and then always sends message 0.
	 */
	private void getStatus() {
		new Thread() {
			public void run() {
				try {
					SoapObject request = new SoapObject("http://tempuri.org/", "Move_GetDate");
					request.addProperty("Code", "0111");
					request.addProperty("Info", "{\"root\":[{\"TableName\":\""
									+ Base64.encode(BMMC)
									+ "\",\"jlnm\":\""
									+ Base64.encode(NBBM)
									+ "\",\"wdms\":\""
									+ Base64.encode("2")
									+ "\"}]}");
					request.addProperty("SNum", LoginActivity.SNum);
					request.addProperty("ipdz", LoginActivity.IP);
					request.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					HttpTransportSE transport = new HttpTransportSE(
							"https://portal.example/WebServer/Service/DBHelperOra.asmx");
					transport.call("http://tempuri.org/Move_GetDate",
							envelope);
					Object tempObject1 = envelope.getResponse();
					String temp1 = String.valueOf(tempObject1);
					if (envelope.getResponse() != null
							&& !"anyType{}".equalsIgnoreCase(temp1)) {
						System.out.println("!!@@!!@@" + temp1);
						JSONObject jsonObject = new JSONObject(temp1);
						JSONArray jsonArray = jsonObject.getJSONArray("root");
						if (jsonArray.length() > 0) {
							JSONObject resultInfo = jsonArray.getJSONObject(0);
							// CLA is tested first and wins. If CLA decodes to "0", the status is
							// "0011". Otherwise, if TJ decodes to "0", it is "1100". Otherwise, or
							// when root has no rows, it is "0000". On an empty reply or an
							// exception, ANYC keeps its earlier value.
							if (Base64.decode(resultInfo.getString("CLA").toString()).equals("0")) {
								ANYC = "0011";
							} else if (Base64.decode(
									resultInfo.getString("TJ")
											.toString()).equals("0")) {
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
				} catch (Exception ex) {
					myHandler.sendEmptyMessage(0);
				}
			}

		}.start();
	}

	/**
	 * The request codes are layout resource ids, so each child screen has a unique code. Result
	 * code 20 means success and 21 means failure.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		Intent iTemp = null;
		switch (requestCode) {
		case R.layout.doc_deal:
			if (resultCode == 20) {
				isDealOver = true;
				showToast("处理成功！");
				// Reloads the whole chain. With isDealOver now true, a "1100" status opens the
				// first submit screen without a tap.
				IniDoc();
			} else if (resultCode == 21) {
				showToast("处理失败，请稍候再试或联系管理员！");
			}
			break;
		case R.layout.submit_one:
			if (resultCode == 20) {
				Log.i("moa", "-----------submitone:"+publicClassAsService.strChoicedStateNbbm);
				iTemp = new Intent();
				// The step chosen on the first submit screen is read from a static field on
				// publicClassAsService, not from the returned Intent.
				iTemp.putExtra("HJNM", publicClassAsService.strChoicedStateNbbm);
				iTemp.putExtra("BMMC", BMMC);
				iTemp.putExtra("NBBM", NBBM);
				iTemp.setClass(this, Submit_Two_Activity.class);
				startActivityForResult(iTemp, R.layout.submit_two);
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
			// Any result from the second submit screen clears the automatic follow-up and
			// refreshes the record.
			isDealOver = false;
			IniDoc();
			break;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Runs on the main thread after getStatus. The two buttons share one bar, and only one of them
	 * is shown for a given status.
	 */
	protected void initButton() {
		if (ANYC.equalsIgnoreCase("0011")) {
			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);
			BtnOperation.setVisibility(View.VISIBLE);
			BtnOperation_submit.setVisibility(View.GONE);
			BtnOperation.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					Intent iTemp = new Intent();
					iTemp.putExtra("NBBM", NBBM); iTemp.putExtra("BMMC", BMMC);
					iTemp.setClass(ZZGL_InfoActivity.this,DocDealActivity.class);
					startActivityForResult(iTemp, R.layout.doc_deal);
				}
			});

		} else if (ANYC.equalsIgnoreCase("1100")) {
			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);
			BtnOperation.setVisibility(View.GONE);
			BtnOperation_submit.setVisibility(View.VISIBLE);
			BtnOperation_submit
					.setOnClickListener(new Button.OnClickListener() {
						public void onClick(View v) {
							Intent iTmp = new Intent();
							iTmp.putExtra("NBBM", NBBM);
							iTmp.putExtra("BMMC", BMMC);
							iTmp.putExtra("DXNM", DXNM);
							iTmp.setClass(ZZGL_InfoActivity.this,Submit_One_Activity.class);
							startActivityForResult(iTmp, R.layout.submit_one);
						}
					});
			// This is where the deal-then-submit flow continues on its own after a successful
			// deal.
			if (isDealOver) {
				Intent iTemp = new Intent();
				iTemp.putExtra("NBBM", NBBM);
				iTemp.putExtra("BMMC", BMMC);
				iTemp.putExtra("DXNM", DXNM);
				iTemp.setClass(ZZGL_InfoActivity.this, Submit_One_Activity.class);
				startActivityForResult(iTemp, R.layout.submit_one);
			}
		} else {
			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.GONE);
		}
		// The progress dialog is closed here, at the end of the normal chain.
		if (pd != null) {
			pd.dismiss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Any user id that is null, empty or equal to this fixed value sends the user to the login
		// screen and closes this one.
		if (LoginServices.GetNBBM() != null
				&& !"".equals(LoginServices.GetNBBM())
				&& !"00000-000-0000-0000-000".equals(LoginServices.GetNBBM())) {
			setContentView(R.layout.zhangzhengguanli);
			BtnOperation = (Button) findViewById(R.id.BtnOperation);
			BtnOperation_submit = (Button) findViewById(R.id.BtnOperation_submit);
			// Shown before the first load. IniDoc relies on pd not being null.
			pd = ProgressDialog.show(ZZGL_InfoActivity.this, "请稍候", "正在连接服务器...", true, true);
			IniDoc();

		} else {
			Intent iInfo = new Intent(this, LoginActivity.class);
			startActivity(iInfo);
			finish();
		}
	}

	/**
	 * Re-reads the keys from the original Intent each time, so a refresh after a child screen
	 * queries the same record.
	 */
	private void IniDoc() {
		i = getIntent();
		uno = i.getStringExtra("uno");
		NBBM = i.getStringExtra("NBBM");
		DXNM = i.getStringExtra("DXNM");
		BMMC = i.getStringExtra("BMMC");
		Log.i("moa", "ZYDH:---------------" + DXNM + "," + uno);
		if (i.hasExtra("dbfl")) {
			dbfl = i.getStringExtra("dbfl");
		}
		setTitle(BMMC);
		// On a refresh the dialog was already dismissed by initButton, so it is shown again.
		if (!pd.isShowing()) {
			pd.show();
		}
		GetBDetailAction();
	}

	private void setTitle(String tableName) {
	}

	/* 获取表单详细信息 */
	private void GetBDetailAction() {
		new Thread() {
			public void run() {
				// Prepares a Looper on this worker thread. The network result still reaches the
				// views only through cwjHandler.
				Looper.prepare();
				try {
					SoapObject request = new SoapObject("http://tempuri.org/", "Move_GetDate");
					request.addProperty("Code", "0201");
					request.addProperty("Info", "{\"root\":[{\"TableName\":\""
							+ Base64.encode(BMMC)
							+ "\",\"jlnm\":\""
							+ Base64.encode(NBBM) + "\"}]}");
					request.addProperty("SNum", LoginActivity.SNum);
					request.addProperty("ipdz", LoginActivity.IP);
					request.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					HttpTransportSE transport = new HttpTransportSE(
							"https://portal.example/WebServer/Service/DBHelperOra.asmx");
					transport.call("http://tempuri.org/Move_GetDate",
							envelope);
					Object tempObject1 = envelope.getResponse();
					String temp1 = String.valueOf(tempObject1);
					Log.i("moa", "mark!-!_!_!_!_!_!_" + temp1);
					// If root has no rows, nothing is posted, so the form stays empty and neither
					// the read mark nor the status call runs.
					if (temp1 != null
							&& !"anyType{}".equalsIgnoreCase(temp1)) {
						JSONObject jsonObject = new JSONObject(temp1);
						JSONArray jsonArray = jsonObject.getJSONArray("root");
						if (jsonArray.length() > 0) {
							JSONObject resultInfo = jsonArray.getJSONObject(0);

							String S_NBBM = Base64.decode(resultInfo.getString( "S_NBBM")
									.toString());
							String SQSY = Base64.decode(resultInfo.getString( "SQSY")
									.toString());
							String YZMC = Base64.decode(resultInfo.getString( "YZMC")
									.toString());
							String SQDW = Base64.decode(resultInfo.getString( "SQDW")
									.toString());
							String JBR = Base64.decode(resultInfo.getString( "JBR").toString());
							String LXDH = Base64.decode(resultInfo.getString( "LXDH")
									.toString());
							String SHYJ = Base64.decode(resultInfo.getString( "SHYJ")
									.toString());
							String LDSH = Base64.decode(resultInfo.getString( "LDSH")
									.toString());
							String DZBL = Base64.decode(resultInfo.getString( "DZBL")
									.toString());
							String BZXX = Base64.decode(resultInfo.getString( "BZXX")
									.toString());
							// The fields are kept in a fixed order that updateUI reads by index.
							// S_NBBM at index 0 is not shown.
							details=new String[] {S_NBBM, SQSY, YZMC, SQDW,JBR,LXDH,SHYJ,LDSH,DZBL,BZXX};
							cwjHandler.post(mUpdateResults);
						}

					}
					// Dismissed here once the reply has been parsed, even though initButton
					// dismisses it again later.
					pd.dismiss();
				} catch (Exception ex) {
					ex.printStackTrace();
					// A malformed reply, a missing key or a network error all end up in the same
					// failure toast.
					cwjHandler.post(showToast);
				}
			}

		}.start();

	}

	/**
	 * Views are looked up on each call, and details must already be set by the detail call. The
	 * three opinion fields turn "<br/>" into line breaks so that multi-line server text shows as
	 * separate lines.
	 */
	private void updateUI() {
		txtYZMC = (TextView) findViewById(R.id.txtYZMC);
		txtSQSY = (TextView) findViewById(R.id.txtSQSY);
		txtSQDW = (TextView) findViewById(R.id.txtSQDW);
		txtLXR = (TextView) findViewById(R.id.txtLXR);
		txtLXDH = (TextView) findViewById(R.id.txtLXDH);
		txtSHYJ = (TextView) findViewById(R.id.txtSHYJ);
		txtHGYJ = (TextView) findViewById(R.id.txtHGYJ);
		txtLDYJ = (TextView) findViewById(R.id.txtLDYJ);
		txtBZXX = (TextView) findViewById(R.id.txtBZXX);
		txtSQSY.setText(details[1]);
		txtYZMC.setText(details[2]); 
		txtSQDW.setText(details[3]); 
		txtLXR.setText(details[4]); 
		txtLXDH.setText(details[5]); 
		txtSHYJ.setText(details[6].replaceAll("<br/>", "\n"));		
		txtHGYJ.setText(details[7].replaceAll("<br/>", "\n"));		
		txtLDYJ.setText(details[8].replaceAll("<br/>", "\n"));
		txtBZXX.setText(details[9]);		
	}

	void showToast(CharSequence msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Three fixed option labels kept as a static array.
	 */
	private final static String[] mStrings = { "同意通过", "返回修改", "否决废弃" };

}
