/*
 * Shows one document's summary fields and, once the server reports its workflow state, offers the
 * matching action. A chain of background SOAP calls drives it. GetBDetailAction loads the fields
 * and posts updateUI plus setReadMark to the main thread. setReadMark then triggers getStatus,
 * which sets ANYC, and initButton shows the deal or submit button from ANYC. Activity results from
 * the deal and submit screens call IniDoc, which restarts the whole chain. The worker threads and
 * the UI share the details, ANYC, NBBM and BMMC fields.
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

public class MZBB_Activity extends Activity {
	Button BtnOperation, BtnOperation_submit;
	ArrayAdapter<String> adapter;
	Context context;
	View convertView;
	ArrayList<String> data;
	Spinner s1;

	/**
	 * Stays "all" unless the launching intent carries a "dbfl" extra.
	 */
	String dbfl = "all";
	String uno = null;
	String NBBM = "";
	String WJBT = "";
	String ANYC = "";
	String BMMC = "";
	String DXNM = "";

	TextView txtBBLX, txtBBZC, txtBBMC, txtBBXX;
	/**
	 * Six strings from the first "root" row, in this order: S_NBBM, then ZD01 to ZD05; updateUI
	 * reads them by index.
	 */
	String[] details;

	Intent intent;

	ProgressDialog progressDialog;
	/**
	 * Set after a successful deal result, so the next status reload opens the first submit screen
	 * by itself; cleared after the second submit screen returns.
	 */
	private boolean isDealOver = false;

	/**
	 * Built while the activity is constructed on the main thread, so runnables posted to it run on
	 * the UI thread and may touch views.
	 */
	final android.os.Handler cwjHandler = new android.os.Handler();
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateUI();
			setReadMark();
		};
	};

	/**
	 * Message 2 starts the status query and message 0 applies its result to the buttons, so the
	 * two network steps run one after the other.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:

				// Logs the third status character only when ANYC is long enough, so an empty or
				// short status cannot throw.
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
	 * Failure path of the detail load: shows the error and closes the loading dialog from the main
	 * thread.
	 */
	final Runnable showToast = new Runnable() {
		public void run() {
			showToast("处理失败，请稍候再试或联系管理员！");
			progressDialog.dismiss();
		}
	};

	private static final String[] mStrings = { "同意通过", "返回修改", "否决废弃" };

	/**
	 * Reports the document as read with request code 0105 and the same table/record pair; the
	 * reply is parsed but does not change any state.
	 */
	private void setReadMark() {
		final Thread thread = new Thread() {
			@Override
			public void run() {
				try {

					SoapObject request = new SoapObject("http://tempuri.org/",
							"Move_Update");
					request.addProperty("Code", "0105");
					request.addProperty(
							"Info",
							rootInfo(new JSONObject()
									.put("TableName", String.valueOf(BMMC))
									.put("jlnm", String.valueOf(NBBM))));
					request.addProperty("SNum", LoginActivity.SNum);
					request.addProperty("ipdz", LoginActivity.IP);
					request.addProperty("yhnm", LoginServices.GetNBBM());

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.encodingStyle = SoapEnvelope.ENC;

					//调用因为涉及到网络连接必须放入线程中处理
					HttpTransportSE transport = new HttpTransportSE(
							"https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
					transport.call("http://tempuri.org/Move_Update",
							envelope);
					Object result = envelope.getResponse();

					String x = String.valueOf(result);
					Log.i("moa", "moa----------------进入了更新状态线程" + x);
					// 服务器无传输
					boolean inputStream = (envelope.getResponse() != null);

					// 服务器无返回
					boolean isFind = inputStream & !"anyType{}".equalsIgnoreCase(x);
					System.out.println(x);
					if (isFind) {
						JSONObject obj = new JSONObject(x);
						JSONArray array = obj.getJSONArray("root");
						if (array.length() > 0) {
							JSONObject person = array.getJSONObject(0);
							person.has("Result");
						}
					}

					// Sent on success and on any exception, so the status lookup always follows
					// the read mark.
					myHandler.sendEmptyMessage(2);
				} catch (Exception e) {
					myHandler.sendEmptyMessage(2);
				}
			}
		};
		thread.start();
	}

	
	// 改变状态
	private void getStatus() {
		// Asks for the document's state with code 0111 and wdms "2". A first row with CLA "0"
		// gives "0011" (deal). Otherwise TJ "0" gives "1100" (submit), else "0000". An empty row
		// array also gives "0000".
		final Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					SoapObject request = new SoapObject("http://tempuri.org/",
							"Move_GetDate");

					request.addProperty("Code", "0111");
					request.addProperty(
							"Info",
							rootInfo(new JSONObject()
									.put("TableName", String.valueOf(BMMC))
									.put("jlnm", String.valueOf(NBBM))
									.put("wdms", "2")));
					request.addProperty("SNum", LoginActivity.SNum);
					request.addProperty("ipdz", LoginActivity.IP);
					request.addProperty("yhnm", LoginServices.GetNBBM());

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.encodingStyle = SoapEnvelope.ENC;

					HttpTransportSE transport = new HttpTransportSE("https://oa.school.example/WebServer/Service/DBHelperOra.asmx");

					transport.call("http://tempuri.org/Move_GetDate", envelope);
					Object result = envelope.getResponse();

					String x = String.valueOf(result);
					boolean inputStream = (envelope.getResponse() != null);
					// Treats a null response or the empty-object text "anyType{}" as no answer;
					// ANYC then keeps its previous value.
					boolean isFind = inputStream & !"anyType{}".equalsIgnoreCase(x);
					if (isFind) {
						System.out.println("!!@@!!@@" + x);
						JSONObject obj = new JSONObject(x);
						JSONArray array = obj.getJSONArray("root");
						if (array.length() > 0) {
							JSONObject person = array.getJSONObject(0);
							if (person.getString("CLA").toString().equals("0")) {
								ANYC = "0011";
							} else {
								if (person.getString("TJ").toString()
										.equals("0")) {
									ANYC = "1100";
								} else {
									ANYC = "0000";
								}
							}
						} else {
							ANYC = "0000";
						}
					}
					// Always ends in initButton, including after an exception, so the loading
					// dialog gets dismissed.
					myHandler.sendEmptyMessage(0);

				} catch (Exception e) {
					myHandler.sendEmptyMessage(0);
				}
			};
		};
		thread.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes are layout ids, matching the values passed to startActivityForResult in
		// this class.
		switch (requestCode) {
		case R.layout.doc_deal:
			// Result 20 marks the deal as done and reloads, so a status that changes to "1100"
			// opens the submit flow at once.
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
				Log.i("moa", "-----------submitone:"
						+ publicClassAsService.strChoicedStateNbbm);
				// The next screen receives the state id chosen on the first submit screen, read
				// from a static field of publicClassAsService.
				Intent intent = new Intent();
				intent.putExtra("HJNM", publicClassAsService.strChoicedStateNbbm);
				intent.putExtra("BMMC", BMMC);
				intent.putExtra("NBBM", NBBM);
				intent.setClass(MZBB_Activity.this, Submit_Two_Activity.class);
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
			// After the second screen, on any result, the automatic reopen is switched off and the
			// document is reloaded.
			isDealOver = false;
			IniDoc();
			break;

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Only "0011" and "1100" show the top bar; any other status hides it. A button is shown when
	 * its case matches and its listener is set each time.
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
					Intent intent = new Intent();
					intent.putExtra("NBBM", NBBM);
					intent.putExtra("BMMC", BMMC);
					intent.setClass(MZBB_Activity.this, DocDealActivity.class);
					MZBB_Activity.this.startActivityForResult(intent,
							R.layout.doc_deal);
				}
			});

		} else {
			if (ANYC.equalsIgnoreCase("1100")) {
				RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
				rlayout.setVisibility(View.VISIBLE);
				BtnOperation.setVisibility(View.GONE);
				BtnOperation_submit.setVisibility(View.VISIBLE);

				BtnOperation_submit
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.putExtra("NBBM", NBBM);
								intent.putExtra("BMMC", BMMC);
								intent.putExtra("DXNM", DXNM);
								intent.setClass(MZBB_Activity.this, Submit_One_Activity.class);
								MZBB_Activity.this.startActivityForResult(intent, R.layout.submit_one);
							}
						});

				// 提交或者回退的时候重新进来
				if (isDealOver) {
					// Reached on a reload after a successful deal, opening the submit screen
					// without a tap.
					Intent intent = new Intent();
					intent.putExtra("NBBM", NBBM);
					intent.putExtra("BMMC", BMMC);
					intent.putExtra("DXNM", DXNM);
					intent.setClass(this, Submit_One_Activity.class);
					this.startActivityForResult(intent, R.layout.submit_one);
				}
			} else {

				RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
				rlayout.setVisibility(View.GONE);
			}
		}
		// Null until onCreate has run; once set, this is where the normal flow closes the loading
		// dialog.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 没有nbbm编号时让用户重新登陆
		if (LoginServices.GetNBBM() == null || "".equals(LoginServices.GetNBBM())
				|| "00000-000-0000-0000-000".equals(LoginServices.GetNBBM())) {
			// 然后跳转到重新登陆Activity上
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			this.finish();
		} else {
			context = this;
			setContentView(R.layout.mzbb_layout);
			BtnOperation = (Button) findViewById(R.id.BtnOperation);
			BtnOperation_submit = (Button) findViewById(R.id.BtnOperation_submit);
			// Cancelable dialog that stays up through the whole network chain.
			progressDialog = ProgressDialog.show(MZBB_Activity.this, "请稍候",
					"正在连接服务器...", true, true);

			IniDoc();
		}
	}

	/**
	 * Rereads the document keys from the launching intent on every call, so each reload queries
	 * the same record.
	 */
	private void IniDoc() {
		intent = getIntent();
		uno = intent.getStringExtra("uno");
		NBBM = intent.getStringExtra("NBBM");
		DXNM = intent.getStringExtra("DXNM");
		BMMC = intent.getStringExtra("BMMC");
		Log.i("moa", "ZYDH:---------------" + DXNM + "," + NBBM + "," + BMMC
				+ ",," + uno);
		if (intent.hasExtra("dbfl")) {
			dbfl = intent.getStringExtra("dbfl");
		}
		setTitle(BMMC);
		GetBDetailAction();
	}

	/**
	 * A private String overload with an empty body; the call in IniDoc resolves here and the
	 * window title is left as it was.
	 */
	private void setTitle(String TableName) {
	}

	/**
	 * Wraps one object as {"root":[item]}; for example TableName "T" and jlnm "5" become
	 * {"root":[{"TableName":"T","jlnm":"5"}]}.
	 */
	private static String rootInfo(JSONObject item) throws JSONException {
		return new JSONObject().put("root", new JSONArray().put(item))
				.toString();
	}

	// 获取bbxx详情
	private void GetBDetailAction() {
		// Fetches the detail row with code 0201 on a worker thread, since network calls may not
		// run on the main thread.
		final Thread thread = new Thread() {
			public void run() {
				// Gives this worker thread a Looper.
				Looper.prepare();
				try {
					SoapObject request = new SoapObject("http://tempuri.org/",
							"Move_GetDate");
					request.addProperty("Code", "0201");
					request.addProperty(
							"Info",
							rootInfo(new JSONObject()
									.put("TableName", String.valueOf(BMMC))
									.put("jlnm", String.valueOf(NBBM))));
					request.addProperty("SNum", LoginActivity.SNum);
					request.addProperty("ipdz", LoginActivity.IP);
					request.addProperty("yhnm", LoginServices.GetNBBM());

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.encodingStyle = SoapEnvelope.ENC;

					HttpTransportSE transport = new HttpTransportSE("https://oa.school.example/WebServer/Service/DBHelperOra.asmx");

					transport.call("http://tempuri.org/Move_GetDate", envelope);
					Object result = envelope.getResponse();

					String x = String.valueOf(result);
					boolean inputStream = (x != null);

					boolean isFind = inputStream & !"anyType{}".equalsIgnoreCase(x);

					if (isFind) {
						JSONObject obj = new JSONObject(x);
						JSONArray array = obj.getJSONArray("root");
						if (array.length() > 0) {
							JSONObject person = array.getJSONObject(0);
							// getString throws if any of the six keys is missing, which leads to
							// the error toast below.
							details = new String[] { person.getString("S_NBBM").toString(),

									person.getString("ZD01").toString(),
									person.getString("ZD02").toString(),
									person.getString("ZD03").toString(),
									person.getString("ZD04").toString(),
									person.getString("ZD05").toString(), };

							// Views can only be updated from the main thread, so the UI update and
							// the read mark go through cwjHandler.
							cwjHandler.post(mUpdateResults);
						}
					}
					// With no detail row, updateUI never runs, so the dialog is closed here
					// instead.
					if (details == null) progressDialog.dismiss();

				} catch (Exception e) {
					e.printStackTrace();
					// On failure the user sees the error, but message 2 still starts the status
					// lookup.
					cwjHandler.post(showToast);
					myHandler.sendEmptyMessage(2);
				}
			}
		};
		thread.start();

	}

	// 更新文件信息
	private void updateUI() {
		// Field mapping: type from ZD01, ZD04 followed by ZD02 in one view, name from ZD03, extra
		// info from ZD05.
		txtBBLX = (TextView) findViewById(R.id.txtBBLX);
		txtBBZC = (TextView) findViewById(R.id.txtBBZC);
		txtBBMC = (TextView) findViewById(R.id.txtBBMC);
		txtBBXX = (TextView) findViewById(R.id.txtBZXX);

		txtBBLX.setText(details[1]);
		txtBBZC.setText(details[4] + details[2]);
		txtBBMC.setText(details[3]);
		txtBBXX.setText(details[5]);
	}

	/**
	 * Uses this activity as the context, so it must be called on the main thread.
	 */
	void showToast(CharSequence msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

}
