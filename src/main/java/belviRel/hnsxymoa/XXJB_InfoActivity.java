/*
 * Displays one information bulletin record loaded from a SOAP web service, then asks the service
 * for the record's status and shows either a handle button or a submit button. Control runs as a
 * chain: onCreate checks the login and calls IniDoc, and GetBDetailAction fetches the record on a
 * worker thread and posts mUpdateResults. That runnable fills the text views and calls
 * setReadMark, which sends message 2 so getStatus runs; getStatus sends message 0 so initButton
 * lays out the buttons. Worker threads write NBBM, BMMC, sa and ANYC, and the main thread later
 * reads them through the two handlers. Results from the handling and submit screens rerun IniDoc,
 * which refreshes the whole chain.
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import belviRel.services.LoginServices;
import belviRel.util.publicClassAsService;

public class XXJB_InfoActivity extends Activity {
	TextView txtWJBT;

	TextView txtWJBM;

	TextView txtSQDW;

	TextView txtSQXM;

	TextView txtBJXM;

	TextView txtHJCD;

	TextView txtXXLB;

	TextView txtSHYJ;

	TextView txtHGYJ;

	TextView txtLDYJ;

	TextView txtBZXX;

	Button BtnOperation;
	Button BtnOperation_submit;
	private static final String[] mStrings = { "同意通过", "返回修改", "否决废弃" };

	Spinner s1;

	ArrayAdapter<String> adapter;

	Context context;

	View convertView;

	ArrayList<String> data;

	String dbfl = "all";

	String uno = null;

	/**
	 * 文件内网编号
	 */
	String NBBM = "";

	String WJBT = "";

	// "0011": 可处理, "1100": 可提交, 其他: 隐藏操作栏
	String ANYC = "";

	String BMMC = "";

	String DXNM = "";

	ProgressDialog pd;

	/**
	 * Twelve decoded detail values filled by GetBDetailAction; index 0 holds S_NBBM, and indices 1
	 * to 11 feed the text views in updateUI in that order.
	 */
	String[] sa;

	Intent intent;

	/**
	 * Set after a successful handling result so that, when the refreshed status allows submitting,
	 * initButton opens the first submit screen without a click; cleared once the second submit
	 * screen returns.
	 */
	private boolean isDealOver = false;

	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it from
	 * a worker thread run on the UI thread, where views may be touched.
	 */
	final Handler cwjHandler = new Handler();

	/**
	 * Runs on the main thread after a successful detail fetch; it fills the views first, then
	 * starts the read-mark call, which in turn leads to the status query.
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateUI();
			setReadMark();
		}
	};

	/**
	 * Main-thread dispatcher for the worker threads: message 2 comes from setReadMark and starts
	 * getStatus, and message 0 comes from getStatus and applies ANYC to the buttons. Other codes
	 * are ignored.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				getStatus();
				break;

			case 0:

				// With "0011" this logs the third character, "1"; shorter values such as the
				// initial empty string skip the log.
				if (ANYC.length() > 2) {
					Log.i("-----", ANYC.substring(2, 3));
				}
				initButton();

				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Failure path of GetBDetailAction: shown on the UI thread, and it also closes the progress
	 * dialog, because the exception skips the dismiss on the success path.
	 */
	final Runnable showToast = new Runnable() {
		public void run() {
			showToast("处理失败，请稍候再试或联系管理员！");
			pd.dismiss();
		}
	};

	/**
	 * Sends request code "0105" to Move_Update for the current record (table BMMC, record NBBM).
	 * Whatever the outcome (empty reply, parsed reply or exception), message 2 is sent, so the
	 * status query always follows.
	 */
	private void setReadMark() {

		new Thread() {
			@Override
			public void run() {

				String strXML = "";
				try {

					SoapObject rpc = new SoapObject(
							"http://tempuri.org/",
							"Move_Update");
					rpc.addProperty("Code", "0105");

					// Each value is Base64 encoded before it is spliced into the hand-built JSON;
					// Base64 output has no quotes or backslashes, so the string stays well formed
					// whatever the record text contains.
					strXML = "{" + "\"root\":[" + "{" + "\"TableName\":\""
							+ Base64.encode(BMMC) + "\"," + "\"jlnm\":\""
							+ Base64.encode(NBBM) + "\"" + "}]" + "}";

					rpc.addProperty("Info", strXML);
					rpc.addProperty("SNum", LoginActivity.SNum);
					rpc.addProperty("ipdz", LoginActivity.IP);

					rpc.addProperty("yhnm", LoginServices.GetNBBM());

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(rpc);
					envelope.bodyOut = rpc;
					// dotNet makes ksoap2 format the request the way an ASP.NET .asmx service
					// expects.
					envelope.dotNet = true;
					envelope.encodingStyle = SoapSerializationEnvelope.ENC;

					HttpTransportSE ht = new HttpTransportSE(
							"https://oa.school.example/WebServer/Service/DBHelperOra.asmx");

					// The SOAPAction is the namespace followed by the method name, matching the
					// SoapObject built above.
					ht.call("http://tempuri.org/"
							+ "Move_Update", envelope);

					Object temp = envelope.getResponse();
					String strResult = String.valueOf(temp);

					Log.i("moa", "moa----------------进入了更新状态线程"
							+ strResult);

					// A null response, or the "anyType{}" text ksoap2 gives for an empty result,
					// is treated as nothing to parse, and the code moves straight on to the status
					// query.
					if (!(envelope.getResponse() != null & !("anyType{}"
							.equalsIgnoreCase(strResult)))) {
						myHandler.sendEmptyMessage(2);
					} else {
						JSONObject jResult = new JSONObject(strResult);
						JSONArray jArRe = jResult.getJSONArray("root");
						if (jArRe.length() > 0) {
							JSONObject jo = jArRe.getJSONObject(0);
							if (jo.has("Result")) {

							}

						}

						myHandler.sendEmptyMessage(2);

					}
				} catch (Exception e) {

					myHandler.sendEmptyMessage(2);
				}

			}
		}.start();

	}

	/**
	 * Asks Move_GetDate with code "0111" for the record's state and maps it to ANYC before sending
	 * message 0. An exception, including a missing CLA or TJ key, leaves ANYC at its previous
	 * value, which is the empty string on the first load.
	 */
	private void getStatus() {
		new Thread() {
			@Override
			public void run() {

				String strXML = "";
				try {

					SoapObject rpc = new SoapObject(
							"http://tempuri.org/",
							"Move_GetDate");
					rpc.addProperty("Code", "0111");

					// Same payload as setReadMark, plus a "wdms" field holding the Base64 of "2".
					strXML = "{" + "\"root\":[" + "{" + "\"TableName\":\""
							+ Base64.encode(BMMC) + "\"," + "\"jlnm\":\""
							+ Base64.encode(NBBM) + "\"," + "\"wdms\":\""
							+ Base64.encode("2") + "\"" + "}]" + "}";

					rpc.addProperty("Info", strXML);
					rpc.addProperty("SNum", LoginActivity.SNum);
					rpc.addProperty("ipdz", LoginActivity.IP);

					rpc.addProperty("yhnm", LoginServices.GetNBBM());

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(rpc);
					envelope.bodyOut = rpc;
					envelope.dotNet = true;
					envelope.encodingStyle = SoapSerializationEnvelope.ENC;

					HttpTransportSE ht = new HttpTransportSE(
							"https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
					ht.call("http://tempuri.org/"
							+ "Move_GetDate", envelope);
					Object temp = envelope.getResponse();
					String strResult = String.valueOf(temp);

					// A null or empty response also leaves ANYC unchanged.
					if (!(envelope.getResponse() != null & !("anyType{}"
							.equalsIgnoreCase(strResult)))) {
						myHandler.sendEmptyMessage(0);
					} else {

						System.out.println("!!@@!!@@" + strResult);
						JSONObject jResult = new JSONObject(strResult);
						JSONArray jArRe = jResult.getJSONArray("root");

						if (jArRe.length() > 0) {
							JSONObject jo = jArRe.getJSONObject(0);

							String cla = Base64.decode(jo.getString("CLA")
									.toString());

							// CLA takes precedence over TJ: CLA "0" gives "0011" (handle); CLA "1"
							// with TJ "0" gives "1100" (submit); any other pair gives "0000",
							// which hides the bar.
							if (cla.equals("0")) {
								ANYC = "0011";
							} else if (Base64.decode(
									jo.getString("TJ").toString()).equals("0")) {
								ANYC = "1100";
							} else {
								ANYC = "0000";
							}
						} else {
							ANYC = "0000";
						}

						myHandler.sendEmptyMessage(0);

					}
				} catch (Exception e) {

					myHandler.sendEmptyMessage(0);

				}
			}
		}.start();

	}

	/**
	 * Request codes are layout ids; for each child screen, result code 20 means success and 21
	 * means failure.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case R.layout.doc_deal:
			if (resultCode == 20) {
				isDealOver = true;
				showToast("处理成功！");
				// isDealOver is set before the reload so that, if the new status is "1100",
				// initButton opens the submit flow automatically.
				IniDoc();
			} else if (resultCode == 21) {
				showToast("处理失败，请稍候再试或联系管理员！");
			}
			break;
		case R.layout.submit_one:
			if (resultCode == 20) {
				Log.i("moa", "-----------submitone:"
						+ publicClassAsService.strChoicedStateNbbm);
				// Chains to the second submit step and passes, as HJNM, the choice the first step
				// stored in publicClassAsService.
				Intent intent = new Intent();
				intent.putExtra("HJNM",
						publicClassAsService.strChoicedStateNbbm);
				intent.putExtra("BMMC", BMMC);
				intent.putExtra("NBBM", NBBM);
				intent.setClass(XXJB_InfoActivity.this,
						Submit_Two_Activity.class);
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
			// Any result from the second step, including a cancel, ends the automatic submit chain
			// and reloads the record.
			isDealOver = false;
			IniDoc();
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs on the main thread from message 0 and closes the progress dialog. "0011" shows only the
	 * handle button, "1100" shows only the submit button, and anything else hides the whole top
	 * bar. Listeners are set again on every call, replacing earlier ones.
	 */
	protected void initButton() {
		if (ANYC.equalsIgnoreCase("0011")) {

			RelativeLayout rlayout = (RelativeLayout) this
					.findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);

			BtnOperation.setVisibility(View.VISIBLE);
			BtnOperation_submit.setVisibility(View.GONE);

			BtnOperation.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("NBBM", NBBM);
					intent.putExtra("BMMC", BMMC);
					intent.setClass(XXJB_InfoActivity.this,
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

			BtnOperation_submit.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("NBBM", NBBM);
					intent.putExtra("BMMC", BMMC);
					intent.putExtra("DXNM", DXNM);
					intent.setClass(XXJB_InfoActivity.this,
							Submit_One_Activity.class);
					startActivityForResult(intent, R.layout.submit_one);

				}

			});
			// Reached only after a successful handling result: it opens the first submit step at
			// once instead of waiting for a click.
			if (isDealOver) {
				Intent intent = new Intent();
				intent.putExtra("NBBM", NBBM);
				intent.putExtra("BMMC", BMMC);
				intent.putExtra("DXNM", DXNM);
				intent.setClass(XXJB_InfoActivity.this,
						Submit_One_Activity.class);
				startActivityForResult(intent, R.layout.submit_one);
			}
		} else {

			RelativeLayout rlayout = (RelativeLayout) this
					.findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.GONE);

		}
		if (pd != null)
			pd.dismiss();

	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;

		// An empty or null user id, or this fixed dashed id, sends the user to LoginActivity and
		// closes this screen, so no layout or request is set up.
		if ("".equals(LoginServices.GetNBBM())
				|| LoginServices.GetNBBM() == null
				|| "00000-000-0000-0000-000".equals(LoginServices.GetNBBM())) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			setContentView(R.layout.xinxijianbao);

			BtnOperation = (Button) findViewById(R.id.BtnOperation);
			BtnOperation_submit = (Button) findViewById(R.id.BtnOperation_submit);

			// Indeterminate and cancelable; dismissed by initButton, by GetBDetailAction once a
			// request completes, or by the showToast runnable on failure.
			pd = ProgressDialog.show(XXJB_InfoActivity.this, "请稍候",
					"正在连接服务器...", true, true);

			IniDoc();
		}
	}

	/**
	 * Rereads the launching intent's extras each time, so a reload after a child screen queries
	 * the same record again.
	 */
	private void IniDoc() {
		intent = this.getIntent();
		uno = intent.getStringExtra("uno");
		NBBM = intent.getStringExtra("NBBM");
		DXNM = intent.getStringExtra("DXNM");
		BMMC = intent.getStringExtra("BMMC");

		Log.i("moa", "ZYDH:---------------" + DXNM + "," + uno);
		if (intent.hasExtra("dbfl")) {
			dbfl = intent.getStringExtra("dbfl");
		}

		setTitle(BMMC);

		GetBDetailAction();

	}

	private void setTitle(String TableName) {

	}

	/**
	 * Fetches the record with code "0201" on a worker thread. On a non-empty reply with at least
	 * one row, it decodes twelve fields into sa and posts mUpdateResults. An empty reply or an
	 * empty root only dismisses the dialog, and the buttons stay unset because the chain stops
	 * here.
	 */
	private void GetBDetailAction() {
		new Thread() {
			public void run() {
				Looper.prepare();
				String strXML = "";
				try {
					SoapObject rpc = new SoapObject(
							"http://tempuri.org/",
							"Move_GetDate");
					rpc.addProperty("Code", "0201");

					strXML = "{" + "\"root\":[" + "{" + "\"TableName\":\""
							+ Base64.encode(BMMC) + "\"," + "\"jlnm\":\""
							+ Base64.encode(NBBM) + "\"" + "}]" + "}";

					rpc.addProperty("Info", strXML);
					rpc.addProperty("SNum", LoginActivity.SNum);
					rpc.addProperty("ipdz", LoginActivity.IP);

					rpc.addProperty("yhnm", LoginServices.GetNBBM());

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(rpc);
					envelope.bodyOut = rpc;
					envelope.dotNet = true;
					envelope.encodingStyle = SoapSerializationEnvelope.ENC;

					HttpTransportSE ht = new HttpTransportSE(
							"https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
					ht.call("http://tempuri.org/"
							+ "Move_GetDate", envelope);
					Object temp = envelope.getResponse();
					String strResult = String.valueOf(temp);

					Log.i("moa", "mark!-!_!_!_!_!_!_" + strResult);
					if (!(strResult != null & !("anyType{}"
							.equalsIgnoreCase(strResult)))) {
					} else {
						JSONObject jResult = new JSONObject(strResult);
						JSONArray jArRe = jResult.getJSONArray("root");
						if (jArRe.length() > 0) {
							JSONObject jo = jArRe.getJSONObject(0);

							// A missing key throws, so a reply that lacks any of these twelve
							// fields ends in the failure toast instead of a partial display.
							sa = new String[] {
									Base64.decode(jo.getString("S_NBBM")
											.toString()),// 内网编码
									Base64.decode(jo.getString("WJBT")
											.toString()),// 标题
									Base64.decode(jo.getString("XXBH")
											.toString()),// 信息编号
									Base64.decode(jo.getString("NGDW")
											.toString()),// 提供单位
									Base64.decode(jo.getString("NGR")
											.toString()),// 提供人/拟稿人
									Base64.decode(jo.getString("BJR")
											.toString()),// 编辑人
									Base64.decode(jo.getString("HJCD")
											.toString()),
									Base64.decode(jo.getString("XXLB").toString()),
									Base64.decode(jo.getString("CSYJ").toString()),//处室意见
									Base64.decode(jo.getString("SHYJ").toString()),//审核
									Base64.decode(jo.getString("QFYJ").toString()),//签发
									Base64.decode(jo.getString("BZXX").toString())//备注信息
							};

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
		txtWJBT = (TextView) findViewById(R.id.txtWJBT);

		txtWJBM = (TextView) findViewById(R.id.txtWJBM);

		txtSQDW = (TextView) findViewById(R.id.txtSQDW);

		txtSQXM = (TextView) findViewById(R.id.txtSQXM);

		txtBJXM = (TextView) findViewById(R.id.txtBJXM);

		txtHJCD = (TextView) findViewById(R.id.txtHJCD);

		txtXXLB = (TextView) findViewById(R.id.txtXXLB);

		txtSHYJ = (TextView) findViewById(R.id.txtSHYJ);

		txtHGYJ = (TextView) findViewById(R.id.txtHGYJ);

		txtLDYJ = (TextView) findViewById(R.id.txtLDYJ);

		txtBZXX = (TextView) findViewById(R.id.txtBZXX);

		// Index 0 (the S_NBBM value) is not shown. Fields map by position, so CSYJ fills txtSHYJ,
		// SHYJ fills txtHGYJ and QFYJ fills txtLDYJ.
		txtWJBT.setText(sa[1]);
		txtWJBM.setText(sa[2]);
		txtSQDW.setText(sa[3]);
		txtSQXM.setText(sa[4]);
		txtBJXM.setText(sa[5]);
		txtHJCD.setText(sa[6]);
		txtXXLB.setText(sa[7]);
		// Inserts a line break before each "时间" so the time part of an opinion starts on its own
		// line; for example, "同意时间X" becomes "同意", a line break, then "时间X".
		txtSHYJ.setText(sa[8].replace("时间", "\r\n时间"));
		txtHGYJ.setText(sa[9].replace("时间", "\r\n时间"));
		txtLDYJ.setText(sa[10].replace("时间", "\r\n时间"));
		txtBZXX.setText(sa[11]);

	}

	/**
	 * Called only on the main thread: directly from onActivityResult, and through the showToast
	 * runnable that GetBDetailAction posts.
	 */
	void showToast(CharSequence msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

}
