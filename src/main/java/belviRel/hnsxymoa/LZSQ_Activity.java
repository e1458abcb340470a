/*
 * Shows one application record and runs its approval steps through SOAP calls to one web service.
 * onCreate sends users with no login key to LoginActivity; otherwise IniDoc reads the record keys
 * from the launching Intent and starts a chain. GetBDetailAction loads the fields, mUpdateResults
 * fills the views and calls setReadMark, whose end sends message 2 to run getStatus, which sets
 * ANYC and sends message 0 to run initButton. Each call runs on its own thread and returns to the
 * main thread through cwjHandler or myHandler. onActivityResult reloads the record after the deal
 * and submit screens, so the chain runs again.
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

public class LZSQ_Activity extends Activity {
	/**
	 * Replaced by the "dbfl" extra when the Intent has one; otherwise it stays "all".
	 */
	String dbfl = "all";
	Context context; // 获得上下文
	String uno = null; // 当前公文代号
	String NBBM = "";
	String WJBT = "";
	/**
	 * Status code set by getStatus and read by initButton: "0011" shows the deal button, "1100"
	 * the submit button, and any other value hides the top menu.
	 */
	String ANYC = "";
	String BMMC = "";
	String DXNM = "";
	/**
	 * Set when the deal screen returns 20. While it is true, a "1100" status makes initButton open
	 * the first submit screen without a tap. Cleared after the second submit screen returns.
	 */
	private boolean isDealOver = false;
	/**
	 * Shown in onCreate; closed by initButton at the end of the chain, or by the failure paths.
	 */
	ProgressDialog pd; // 正在加载
	/**
	 * Built with no Looper argument while the activity is constructed on the main thread, so
	 * runnables posted here from worker threads run on the UI thread.
	 */
	final Handler cwjHandler = new Handler();
	/**
	 * Record fields in response order, S_NBBM then ZD01 to ZD07. updateUI reads indices 1 to 7.
	 */
	String[] detail;
	Button BtnOperation;
	Button BtnOperation_submit;
	View convertView;
	ArrayAdapter<String> adapter;

	TextView txtSQBH;
	TextView txtTBRQ;
	TextView txtBMMC;
	TextView txtXM;
	TextView txtQJSY;
	TextView txtSPYJ;
	TextView txtBZXX;

	Intent intent;

	Spinner s1;

	ArrayList<String> data;

	/**
	 * Runs after a record is parsed. setReadMark starts only after the views are filled, and the
	 * status step follows it.
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateUI();
			setReadMark();
		}
	};

	// 辅助更新UI
	Handler myHandler = new Handler() {
		// Message 0 means ANYC is ready for initButton. Message 2 means the read-mark call ended
		// and the status should be fetched.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The length check stops substring(2, 3) from throwing while ANYC is still empty
				// or short.
				if (ANYC.length() > 2)
					Log.i("-----", ANYC.substring(2, 3));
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
	 * Posted from the detail loader's catch block. It also closes the progress dialog so the
	 * screen does not stay blocked.
	 */
	final Runnable showToast = new Runnable() {
		public void run() {
			showToast("处理失败，请稍候再试或联系管理员！");
			pd.dismiss();
		}
	};

	/**
	 * Sends code 0105 to Move_Update with the table name and record key. Its reply does not change
	 * what happens next: message 2 is sent both on success and when the call throws, so getStatus
	 * always follows.
	 */
	private void setReadMark() {
		new Thread() {
			public void run() {
				try {
					SoapObject rpc = new SoapObject("http://tempuri.org/",
							"Move_Update");
					rpc.addProperty("Code", "0105");
					String soapJson = "{\"root\":[{\"TableName\":\"" + BMMC
							+ "\",\"jlnm\":\"" + NBBM + "\"}]}";
					rpc.addProperty("Info", soapJson);
					rpc.addProperty("SNum", LoginActivity.SNum);
					rpc.addProperty("ipdz", LoginActivity.IP);
					rpc.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(rpc);
					envelope.bodyOut = rpc;
					// dotNet makes ksoap2 qualify the parameters with the namespace, as an ASMX
					// service expects.
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					String uri = "http://tempuri.org/Move_Update";
					HttpTransportSE httpTrans = new HttpTransportSE(
							"https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
					httpTrans.call(uri, envelope);
					Object result = envelope.getResponse();
					String temp = String.valueOf(result);
					Log.i("moa", "moa----------------进入了更新状态线程" + temp);
					System.out.println(temp);
					// A null response, or the ksoap2 text "anyType{}" for an empty element, counts
					// as no data.
					boolean flag = (envelope.getResponse() != null)
							& (!"anyType{}".equalsIgnoreCase(temp));
					if (flag) {
						String strJson = String.valueOf(result);
						JSONObject json = new JSONObject(strJson);
						JSONArray jArray = json.getJSONArray("root");
						if (jArray.length() > 0)
							jArray.getJSONObject(0).has("Result");
					}
					myHandler.sendEmptyMessage(2);
				} catch (Exception ex) {
					myHandler.sendEmptyMessage(2);
				}

			}
		}.start();
	}

	/**
	 * Sends code 0111 with wdms 2 and maps the reply to ANYC. CLA "0" gives "0011"; CLA "1" with
	 * TJ "0" gives "1100"; any other TJ gives "0000"; an empty root array gives "0000". An empty
	 * reply, or an exception such as a missing CLA key, leaves ANYC unchanged. Message 0 is sent
	 * in every case.
	 */
	private void getStatus() {
		new Thread() {
			public void run() {
				try {
					SoapObject rpc = new SoapObject("http://tempuri.org/",
							"Move_GetDate");
					rpc.addProperty("Code", "0111");
					String soapJson = "{\"root\":[{\"TableName\":\"" + BMMC
							+ "\",\"jlnm\":\"" + NBBM + "\",\"wdms\":\"2\"}]}";
					rpc.addProperty("Info", soapJson);
					rpc.addProperty("SNum", LoginActivity.SNum);
					rpc.addProperty("ipdz", LoginActivity.IP);
					rpc.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(rpc);
					envelope.bodyOut = rpc;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					String uri = "http://tempuri.org/Move_GetDate";
					HttpTransportSE httpTrans = new HttpTransportSE(
							"https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
					httpTrans.call(uri, envelope);
					Object result = envelope.getResponse();
					String temp = String.valueOf(result);
					boolean flag = (envelope.getResponse() != null)
							& (!"anyType{}".equalsIgnoreCase(temp));
					if (flag) {
						String strJson = String.valueOf(result);
						System.out.println("!!@@!!@@" + strJson);
						JSONObject json = new JSONObject(strJson);
						JSONArray jArray = json.getJSONArray("root");
						String CLA = "";
						String TJ = "";
						if (jArray.length() > 0) {
							JSONObject jso = jArray.getJSONObject(0);
							CLA = jso.getString("CLA").toString();
							if (CLA.equals("0"))
								ANYC = "0011";
							else {
								TJ = jso.getString("TJ").toString();
								if (TJ.equals("0"))
									ANYC = "1100";
								else
									ANYC = "0000";
							}
						} else
							ANYC = "0000";
						myHandler.sendEmptyMessage(0);
					} else
						myHandler.sendEmptyMessage(0);
				} catch (Exception e) {
					myHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes are layout ids. Result 20 is handled as success and 21 as failure.
		switch (requestCode) {
		case R.layout.doc_deal:
			if (resultCode == 20) {
				isDealOver = true;
				showToast("处理成功！");
				// The reload runs the whole chain again. With isDealOver set, a new "1100" status
				// opens the first submit screen automatically.
				IniDoc();
			} else if (resultCode == 21) {
				showToast("处理失败，请稍候再试或联系管理员！");
			}
			break;
		case R.layout.submit_one:
			if (resultCode == 20) {
				Log.i("moa", "-----------submitone:"
						+ publicClassAsService.strChoicedStateNbbm);
				Intent intent = new Intent();
				// The state chosen on the first submit screen is read from the static
				// publicClassAsService.strChoicedStateNbbm and passed on as HJNM.
				intent.putExtra("HJNM",
						publicClassAsService.strChoicedStateNbbm);
				intent.putExtra("BMMC", BMMC);
				intent.putExtra("NBBM", NBBM);
				intent.setClass(LZSQ_Activity.this, Submit_Two_Activity.class);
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
			// Clears the flag before the reload so the refreshed status does not reopen the submit
			// screen.
			isDealOver = false;
			this.IniDoc();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private static final String[] mStrings = new String[] { "同意通过", "返回修改", "否决废弃" };

	// 控件初始化

	protected void initButton() {
		// With "0011", only the deal button is shown, and it opens DocDealActivity.
		if (ANYC.equalsIgnoreCase("0011")) {
			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);
			BtnOperation.setVisibility(View.VISIBLE);
			BtnOperation_submit.setVisibility(View.GONE);
			BtnOperation.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("NBBM", NBBM);
					intent.putExtra("BMMC", BMMC);
					intent.setClass(LZSQ_Activity.this, DocDealActivity.class);
					startActivityForResult(intent, R.layout.doc_deal);
				}
			});
		} else if (ANYC.equalsIgnoreCase("1100")) {
			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);
			BtnOperation.setVisibility(View.GONE);
			BtnOperation_submit.setVisibility(View.VISIBLE);
			BtnOperation_submit
					.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra("NBBM", NBBM);
							intent.putExtra("BMMC", BMMC);
							intent.putExtra("DXNM", DXNM);
							intent.setClass(LZSQ_Activity.this,
									Submit_One_Activity.class);
							startActivityForResult(intent, R.layout.submit_one);
						}
					});
			// Right after a successful deal, the submit screen opens at once, skipping the tap.
			if (isDealOver) {
				Intent intent = new Intent();
				intent.putExtra("NBBM", NBBM);
				intent.putExtra("BMMC", BMMC);
				intent.putExtra("DXNM", DXNM);
				intent.setClass(LZSQ_Activity.this, Submit_One_Activity.class);
				startActivityForResult(intent, R.layout.submit_one);
			}
		} else {
			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.GONE);
		}
		// Ends the loading that onCreate started, whichever branch ran above.
		if (pd != null)
			pd.dismiss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An empty or null user key, or the fixed default key shown here, counts as not logged in.
		// "".equals is checked first, so a null key cannot throw.
		if ("".equals(LoginServices.GetNBBM())
				|| LoginServices.GetNBBM() == null
				|| "00000-000-0000-0000-000".equals(LoginServices.GetNBBM())) {
			Intent intent = new Intent(LZSQ_Activity.this, LoginActivity.class);
			startActivity(intent);
			this.finish();
		} else {
			context = this;
			setContentView(R.layout.lzsq_layout);
			BtnOperation = (Button) findViewById(R.id.BtnOperation);
			BtnOperation_submit = (Button) findViewById(R.id.BtnOperation_submit);
			// The dialog is indeterminate and cancelable, and it stays up until the chain ends or
			// fails.
			pd = ProgressDialog.show(LZSQ_Activity.this, "请稍候",
					"正在连接服务器...", true, true);
			IniDoc(); // 初始化公文
		}
	}

	// 设置标题，公文编号，公文内容等
	private void IniDoc() {
		// 取出带过来的公文编号和公文夹名称
		intent = this.getIntent();
		// The keys are read again from the same Intent on each reload, so every pass queries the
		// same record.
		uno = intent.getStringExtra("uno");
		NBBM = intent.getStringExtra("NBBM");
		DXNM = intent.getStringExtra("DXNM");
		BMMC = intent.getStringExtra("BMMC");
		Log.i("moa", "ZYDH:---------------" + DXNM + "," + NBBM + "," + BMMC
				+ ",," + uno);
		if (intent.hasExtra("dbfl"))
			dbfl = intent.getStringExtra("dbfl");
		// The call resolves to the private String overload below, whose body is empty, so the
		// window title does not change.
		setTitle(BMMC);
		GetBDetailAction();
	}

	private void setTitle(String TableName) {
	}

	private void GetBDetailAction() {
		new Thread() {
			public void run() {
				Looper.prepare();
				try {
					SoapObject rpc = new SoapObject("http://tempuri.org/",
							"Move_GetDate");
					rpc.addProperty("Code", "0201");
					String soapJson = "{\"root\":[{\"TableName\":\"" + BMMC
							+ "\",\"jlnm\":\"" + NBBM + "\"}]}";
					rpc.addProperty("Info", soapJson);
					rpc.addProperty("SNum", LoginActivity.SNum);
					rpc.addProperty("ipdz", LoginActivity.IP);
					rpc.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(rpc);
					envelope.bodyOut = rpc;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					String uri = "http://tempuri.org/Move_GetDate";
					HttpTransportSE httpTrans = new HttpTransportSE(
							"https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
					httpTrans.call(uri, envelope);
					Object result = envelope.getResponse();
					String temp = String.valueOf(result);
					Log.i("moa", "mark!-!_!_!_!_!_!_" + temp);
					boolean flag = (temp != null)
							& (!"anyType{}".equalsIgnoreCase(temp));
					if (flag) {
						String strJson = String.valueOf(result);
						JSONObject json = new JSONObject(strJson);
						JSONArray jArray = json.getJSONArray("root");
						if (jArray.length() > 0) {
							JSONObject jso = jArray.getJSONObject(0);
							// getString throws when a key is absent; that sends control to the
							// catch and the failure toast.
							String S_NBBM = jso.getString("S_NBBM").toString();
							String ZD01 = jso.getString("ZD01").toString();
							String ZD02 = jso.getString("ZD02").toString();
							String ZD03 = jso.getString("ZD03").toString();
							String ZD04 = jso.getString("ZD04").toString();
							String ZD05 = jso.getString("ZD05").toString();
							String ZD06 = jso.getString("ZD06").toString();
							String ZD07 = jso.getString("ZD07").toString();
							String[] detail = { S_NBBM, ZD01, ZD02, ZD03, ZD04,
									ZD05, ZD06, ZD07 };
							// Stored in the field before posting, so mUpdateResults reads it on
							// the main thread.
							LZSQ_Activity.this.detail = detail;
							cwjHandler.post(mUpdateResults);
						}
					}
					// Closes the dialog only while no record has ever been stored. When a record
					// exists, initButton closes it at the end of the chain.
					if (detail == null) pd.dismiss();
				} catch (Exception ex) {
					ex.printStackTrace();
					cwjHandler.post(showToast);
				}
			}
		}.start();
	}

	private void updateUI() {
		txtSQBH = (TextView) findViewById(R.id.txtSQBH);
		txtTBRQ = (TextView) findViewById(R.id.txtTBRQ);
		txtBMMC = (TextView) findViewById(R.id.txtBMMC);
		txtXM = (TextView) findViewById(R.id.txtXM);
		txtQJSY = (TextView) findViewById(R.id.txtZZSQ);
		txtSPYJ = (TextView) findViewById(R.id.txtSPYJ);
		txtBZXX = (TextView) findViewById(R.id.txtBZXX);
		// Slash-separated dates become dash-separated, then parsing and reformatting zero-pad
		// single-digit fields to the full pattern.
		String TBRQ = detail[2].replaceAll("/", "-");
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		try {
			Date d = simpleDateFormat.parse(TBRQ);
			TBRQ = simpleDateFormat.format(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// detail[0] (S_NBBM) is not shown; fields 1 to 7 map to the seven views in order.
		txtSQBH.setText(detail[1]);
		txtTBRQ.setText(TBRQ);
		txtBMMC.setText(detail[3]);
		txtXM.setText(detail[4]);
		txtQJSY.setText(detail[5]);
		txtSPYJ.setText(detail[6]);
		txtBZXX.setText(detail[7]);
	}

	void showToast(CharSequence msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
