/*
 * Shows one document's details, marks it read, then fetches its workflow state to decide which
 * action button to show. Each call to the SOAP service runs on its own worker thread, and the work
 * is chained: GetBDetailAction posts mUpdateResults, which fills the views and starts setReadMark.
 * That sends message 2 to run getStatus, which sets ANYC and sends message 0 to run initButton.
 * NBBM, BMMC and DXNM come from the launching intent and go into every request and every child
 * activity. onActivityResult reruns the whole chain after a deal or a second-step submit.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import belviRel.services.LoginServices;
import belviRel.util.publicClassAsService;

public class MYBB_Activity extends Activity {

	Button BtnOperation;
	Button BtnOperation_submit;
	// 表单数据
	TextView txtBBLX, txtBBZC, txtBBMC, txtBBXX;
	ArrayAdapter<String> adapter;
	// Intent
	Intent intent;
	/**
	 * ANYC holds the four-character state code chosen in getStatus. It starts empty, so initButton
	 * hides the action bar until a status reply arrives.
	 */
	String dbfl = "all", uno = null, NBBM = "", WJBT = "", ANYC = "",
			BMMC = "", DXNM = "";
	Context context;
	ArrayList<String> data;
	/**
	 * Holds S_NBBM and ZD01 to ZD05 in that order; updateUI reads indexes 1 to 5 by position.
	 */
	String[] detailFields; // 详情字段内容

	View convertView;

	/**
	 * Set only after DocDealActivity reports success, so the next initButton in the submit state
	 * opens Submit_One_Activity by itself; cleared once the second submit step returns.
	 */
	private boolean isDealOver = false;
	private static final String[] mStrings = new String[] { "同意通过", "返回修改",
			"否决废弃" };

	Spinner s1;

	ProgressDialog pd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A blank, null or fixed sentinel user id sends the user to LoginActivity, and this screen
		// finishes without loading anything.
		if ("".equals(LoginServices.GetNBBM())
				|| LoginServices.GetNBBM() == null
				|| "00000-000-0000-0000-000".equals(LoginServices.GetNBBM())) {
			Intent intent = new Intent(this, LoginActivity.class);

			startActivity(intent);
			this.finish();
		} else {

			context = this;

			setContentView(R.layout.mybb_layout);

			BtnOperation = (Button) findViewById(R.id.BtnOperation);
			BtnOperation_submit = (Button) findViewById(R.id.BtnOperation_submit);
			// The dialog is dismissed in initButton, in the showToast runnable, or when no detail
			// row was found.
			pd = ProgressDialog.show(this, "请稍候", "正在连接服务器...", true, true);

			IniDoc();
		}
	}

	// 更新数据
	final Handler cwjHandler = new Handler();

	/**
	 * Posted through cwjHandler, which is created on the UI thread, so the views can be touched
	 * here; marking the document read starts only after the details have been shown.
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateUI();
			// 设置已读标记
			setReadMark();

		}
	};

	/**
	 * Message 2 follows the read mark and fetches the status; message 0 follows the status and
	 * builds the buttons. Both are sent on success and on failure, so the chain always reaches
	 * initButton.
	 */
	Handler myHandler = new Handler() {
		// 重写消息处理函数
		public void handleMessage(Message msg) {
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

	/**
	 * Used when loading the details throws, which includes a null response, because String.valueOf
	 * turns it into the text "null" and the JSON parser rejects that.
	 */
	final Runnable showToast = new Runnable() {
		public void run() {
			showToast("处理失败，请稍候再试或联系管理员！");
			pd.dismiss();
		}
	};

	// 设置已读
	private void setReadMark() {
		new Thread() {
			public void run() {
				try {

					SoapObject request = new SoapObject(
							"http://tempuri.org/", "Move_Update");

					request.addProperty("Code", "0105");
					// The request body is a JSON string with one row holding the table name and
					// record id, built by concatenation, so the values go in unescaped.
					request.addProperty("Info",
							"{\"root\":[{\"TableName\":\"" + BMMC
									+ "\"," + "\"jlnm\":\"" + NBBM + "\"}]}");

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
							"https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
					ht.call("http://tempuri.org/Move_Update", envelope);

					Object result = envelope.getResponse();

					String XRZT = String.valueOf(result);
					Log.i("moa", "moa----------------进入了更新状态线程" + XRZT);

					System.out.println(XRZT);
					if ((envelope.getResponse() != null)
							& !"anyType{}".equalsIgnoreCase(XRZT)) {

						JSONObject JSONObjectMainTableErr = new JSONObject(XRZT);

						JSONArray jsonArrayMainTableResult = JSONObjectMainTableErr
								.getJSONArray("root");
						JSONObject JSONObjectResult = null;
						if (jsonArrayMainTableResult.length() > 0) {
							JSONObjectResult = jsonArrayMainTableResult
									.getJSONObject(0);

							// The Result flag is read but not used, so the outcome of marking the
							// document read does not change what happens next.
							JSONObjectResult.has("Result");
						}
					}
					myHandler.sendEmptyMessage(2);
				} catch (Exception e) {
					myHandler.sendEmptyMessage(2);
				}

			}
		}.start();
	}

	private void getStatus() {
		new Thread() {
			public void run() {
				try {
					SoapObject request = new SoapObject(
							"http://tempuri.org/", "Move_GetDate");
					request.addProperty("Code", "0111");
					// The extra wdms field set to "2" is part of the status request; the other
					// fields match the detail and read-mark calls.
					request.addProperty("Info",
							"{\"root\":[{\"TableName\":\"" + BMMC
									+ "\",\"jlnm\":\"" + NBBM
									+ "\",\"wdms\":\"2\"}]}");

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
							"https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
					ht.call("http://tempuri.org/Move_GetDate", envelope);

					Object result = envelope.getResponse();
					String StatusText = String.valueOf(result);
					// An empty response ("anyType{}") skips parsing, so ANYC keeps its previous
					// value rather than being reset.
					if (envelope.getResponse() != null & !"anyType{}".equalsIgnoreCase(StatusText)) {
						System.out.println("!!@@!!@@" + StatusText);
						JSONObject JSONObjectMainTableErr = new JSONObject(
								StatusText);

						JSONArray jsonArrayMainTableResult = JSONObjectMainTableErr
								.getJSONArray("root");
						JSONObject JSONObjectResult = null;
						if (jsonArrayMainTableResult.length() > 0) {
							JSONObjectResult = jsonArrayMainTableResult
									.getJSONObject(0);

							// CLA equal to "0" takes priority and gives the deal state "0011".
							// Otherwise TJ equal to "0" gives the submit state "1100", and
							// anything else, or an empty root array, gives "0000". For example,
							// CLA "1" and TJ "0" give "1100".
							if (JSONObjectResult.getString("CLA").toString()
									.equals("0")) {
								ANYC = "0011";
							} else if (JSONObjectResult.getString("TJ")
									.toString().equals("0")) {
								ANYC = "1100";
							} else
								ANYC = "0000";
						} else {
							ANYC = "0000";
						}

					}
					myHandler.sendEmptyMessage(0);
				} catch (Exception e) {
					myHandler.sendEmptyMessage(0);

				}
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request codes are the layout ids of the screens launched, so each case matches the
		// screen that returned. Result 20 means success and 21 means failure.
		switch (requestCode) {
		case R.layout.submit_one:
			switch (resultCode) {
			case 20:

				Log.i("moa","-----------submitone:"+publicClassAsService.strChoicedStateNbbm);
				Intent intent0 = new Intent();
				// The step chosen in the first submit screen is read from a static shared field,
				// not from the returned intent, and passed on as HJNM.
				intent0.putExtra("HJNM", publicClassAsService.strChoicedStateNbbm);
				intent0.putExtra("BMMC", BMMC);
				intent0.putExtra("NBBM", NBBM);
				intent0.setClass(MYBB_Activity.this,
						Submit_Two_Activity.class);
				startActivityForResult(intent0, R.layout.submit_two);

				break;
			}
			break;
		case R.layout.submit_two:
			switch (resultCode) {
			case 20:
				this.showToast("操作成功！");

				break;
			case 21:
				this.showToast("提交失败！");
				break;
			}
			// Whatever the second step returns, the flag is cleared and the document is reloaded,
			// so the buttons reflect the new server state.
			isDealOver=false;
			this.IniDoc();
			break;
		case R.layout.doc_deal:
			switch (resultCode) {
			case 20:
				// After a successful deal, the reload runs the whole chain again. If the new
				// status is "1100", initButton opens the first submit screen without a click.
				isDealOver=true;
				this.showToast("处理成功！");
				this.IniDoc();
				break;
			case 21:
				this.showToast("处理失败，请稍候再试或联系管理员！");
				break;
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void initButton() {
		// "0011" shows only the deal button, "1100" shows only the submit button, and any other
		// code hides the whole top bar.
		if (ANYC.equalsIgnoreCase("0011")) {
			RelativeLayout rlayout = (RelativeLayout) this
					.findViewById(R.id.layout_topmen);
			rlayout.setVisibility(LinearLayout.VISIBLE);
			BtnOperation.setVisibility(LinearLayout.VISIBLE);
			BtnOperation_submit.setVisibility(LinearLayout.GONE);
			BtnOperation.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("NBBM", NBBM);
					intent.putExtra("BMMC", BMMC);

					intent.setClass(MYBB_Activity.this,
							DocDealActivity.class);
					startActivityForResult(intent, R.layout.doc_deal);

				}
			});
		} else if (ANYC.equalsIgnoreCase("1100")) {
			RelativeLayout rlayout = (RelativeLayout) this
					.findViewById(R.id.layout_topmen);
			rlayout.setVisibility(LinearLayout.VISIBLE);
			BtnOperation.setVisibility(LinearLayout.GONE);
			BtnOperation_submit.setVisibility(LinearLayout.VISIBLE);
			BtnOperation_submit.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.putExtra("NBBM", NBBM);
					intent.putExtra("BMMC", BMMC);
					intent.putExtra("DXNM", DXNM);
					intent.setClass(MYBB_Activity.this,
							Submit_One_Activity.class);
					startActivityForResult(intent, R.layout.submit_one);
				}
			});

			// isDealOver stays true until the second submit step returns, so every reload in the
			// submit state reopens this screen until then.
			if (isDealOver) {
				// 处理完成后直接进入提交
				Intent intent0 = new Intent();
				intent0.putExtra("NBBM", NBBM);
				intent0.putExtra("BMMC", BMMC);
				intent0.putExtra("DXNM", DXNM);
				intent0.setClass(MYBB_Activity.this,
						Submit_One_Activity.class);
				startActivityForResult(intent0, R.layout.submit_one);

			}
		} else {
			RelativeLayout rlayout = (RelativeLayout) this
					.findViewById(R.id.layout_topmen);
			rlayout.setVisibility(LinearLayout.GONE);
		}
		if (pd != null) {
			pd.dismiss();
		}
	}

	void showToast(CharSequence msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	private void IniDoc() {

		// Reads the extras from the intent that started this activity each time. A reload after a
		// child screen therefore reuses the same document ids; dbfl keeps its default "all" unless
		// the extra is present.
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

	private void setTitle(String TableName) {

	}

	private void GetBDetailAction() {
		new Thread() {
			public void run() {

				Looper.prepare();

				try {
					SoapObject request = new SoapObject(
							"http://tempuri.org/", "Move_GetDate");
					request.addProperty("Code", "0201");
					request.addProperty("Info",
							"{\"root\":[{\"TableName\":\"" + BMMC
									+ "\",\"jlnm\":\"" + NBBM + "\"}]}");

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
							"https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
					ht.call("http://tempuri.org/Move_GetDate", envelope);

					Object result = envelope.getResponse();

					String strResult = String.valueOf(result);
					Log.i("moa", "mark!-!_!_!_!_!_!_" + strResult);

					// The null test never fails because String.valueOf returns text, so the
					// "anyType{}" comparison is the check that skips parsing.
					if ((strResult != null) & (!"anyType{}".equalsIgnoreCase(strResult))) {

						JSONObject JSONObjectMainTableErr = new JSONObject(
								strResult);

						JSONArray jsonArrayMainTableResult = JSONObjectMainTableErr
								.getJSONArray("root");
						JSONObject JSONObjectResult = null;
						if (jsonArrayMainTableResult.length() > 0) {
							JSONObjectResult = jsonArrayMainTableResult
									.getJSONObject(0);

							// getString throws if any of the six keys is missing, which ends in
							// the failure toast and leaves detailFields unset.
							detailFields = new String[] {
									// 编号
									JSONObjectResult.getString("S_NBBM")
											.toString(),
									JSONObjectResult.getString("ZD01")
											.toString(),
									JSONObjectResult.getString("ZD02")
											.toString(),
									JSONObjectResult.getString("ZD03")
											.toString(),
									JSONObjectResult.getString("ZD04")
											.toString(),
									JSONObjectResult.getString("ZD05")
											.toString() };
							// Posting only when a row was parsed means an empty result never fills
							// the views, marks the document read or fetches the status.
							cwjHandler.post(mUpdateResults);
						}
					}
					// With no detail row the chain stops here, so the progress dialog must be
					// closed now; nothing else would close it.
					if (detailFields == null) pd.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					cwjHandler.post(showToast);
				}

			}
		}.start();
	}

	private void updateUI() {
		txtBBLX = (TextView) findViewById(R.id.txtBBLX);
		txtBBZC = (TextView) findViewById(R.id.txtBBZC);
		txtBBMC = (TextView) findViewById(R.id.txtBBMC);
		txtBBXX = (TextView) findViewById(R.id.txtBZXX);
		txtBBLX.setText(detailFields[1]);
		// The second line joins ZD04 and ZD02 with no separator, e.g. "12" and "pages" become
		// "12pages".
		txtBBZC.setText(new StringBuilder(String.valueOf(detailFields[4]))
				.append(detailFields[2]).toString());
		txtBBMC.setText(detailFields[3]);
		txtBBXX.setText(detailFields[5]);

	}

}
