/*
 * Shows one record, chosen by the NBBM and BMMC intent extras, and offers the next workflow step
 * for it. After the login check in onCreate, IniDoc starts a chain of three SOAP calls, each on
 * its own worker thread and each handing its result to the UI thread. Code 0201 loads the fields
 * into sa, and mUpdateResults shows them and starts code 0105, which marks the record read and
 * sends message 2. Message 2 starts code 0111, which reads the ANYC state and sends message 0, so
 * initButton can show the deal or submit button. Results from the deal and submit screens return
 * through onActivityResult, which reloads the record.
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

public class XJHY_InfoActivity extends Activity {
	// 显示详细信息

	TextView txtSQRQ;
	TextView txtSQDW;
	TextView txtFZR;
	TextView txtSQR;
	TextView txtLXDH;
	TextView txtWJBT;
	TextView txtZTC;
	TextView txtYTLX;
	TextView txtSQSJ; // 申请时间
	TextView txtBGR; // 经办人
	TextView txtYJSJ; // 指派时间
	TextView txtSHYJ;
	TextView txtHQYJ; // 会签
	TextView txtLDYJ;
	TextView txtHYLX;
	TextView txtAPSJ;
	TextView txtBZXX;
	Button BtnOperation;
	Button BtnOperation_submit;
	Context context;
	String[] sa;
	Intent intent;
	ProgressDialog pd;
	ArrayList<String> data;
	ArrayAdapter<String> adapter;
	View convertView;
	Spinner s1;
	/**
	 * Set from the dbfl extra by IniDoc when that extra is present; otherwise it keeps "all".
	 */
	String dbfl = "all";
	String uno = null;
	String NBBM = "";
	String WJBT = "";
	/**
	 * State code from the 0111 call. It starts empty, so initButton hides the action bar until the
	 * server returns a value. When a reply has no usable body, the previous value stays.
	 */
	String ANYC = "";
	String BMMC = "";
	String DXNM = "";

	/**
	 * Sends code 0105 with the table name and record id to mark the record as read. It runs only
	 * after a successful detail load, since mUpdateResults calls it.
	 */
	private void setReadMark() {
		new Thread() {
			public void run() {
				try {
					SoapObject soapObject = new SoapObject(
							"http://tempuri.org/",// 命名空间
							"Move_Update");// 调用的方法名称
					// 第一个参数string
					soapObject.addProperty(
							"Code",
							"0105");
					// 第二个参数string
					soapObject
							.addProperty(
									"Info",
									"{\"root\":[{\"TableName\":\""
											+ BMMC
											+ "\",\"jlnm\":\""
											+ NBBM
											+ "\"}]}");
					// 第三个参数string
					soapObject.addProperty("SNum",
							"YOUR_SERVICE_KEY");
					// The id of the logged-in user goes with every call in this class.
					soapObject.addProperty("yhnm",
							LoginServices.GetNBBM());
					// 设置SOAP头版本
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(soapObject);
					envelope.bodyOut = soapObject;
					envelope.dotNet = true;

					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					HttpTransportSE transport = new HttpTransportSE(
							"https://oa.example/WebServer/Service/DBHelperOra.asmx");
					transport.call("http://tempuri.org/Move_Update",
							envelope);

					Object result = envelope.getResponse();
					String str = String.valueOf(result);
					Log.i("moa", "moa----------------进入了更新状态线程" + str);
					if (envelope.getResponse() != null & (!"anyType{}".equalsIgnoreCase(str))) {
						JSONObject responseJson = new JSONObject(str);
						JSONArray rows = responseJson.getJSONArray("root");

						if (rows.length() > 0) {
							JSONObject obj = rows.getJSONObject(0);
							obj.has("Result");
						}
					}
					// Message 2 is sent on success and on any exception alike, so the status fetch
					// always follows the read mark.
					myHandler.sendEmptyMessage(2);

				} catch (Exception e) {
					myHandler.sendEmptyMessage(2);
				}
			}
		}.start();
	}

	/**
	 * Posted to cwjHandler when the detail load throws, so the toast and the dialog dismissal run
	 * on the UI thread.
	 */
	final Runnable showToast = new Runnable() {
		@Override
		public void run() {
			showToast("处理失败，请稍候再试或联系管理员！");
			pd.dismiss();
		}
	};

	/**
	 * Fetches the record state with code 0111. If root is empty or its first row lacks ANYC, ANYC
	 * becomes "0000", which initButton treats as neither deal nor submit and so hides the action
	 * bar.
	 */
	private void getStatus() {
		new Thread() {
			public void run() {
				try {
					SoapObject soapObject = new SoapObject(
							"http://tempuri.org/",// 命名空间
							"Move_GetDate");// 调用的方法名称
					// 第一个参数string
					soapObject.addProperty(
							"Code",
							"0111");
					// 第二个参数string
					soapObject
							.addProperty("Info", "{\"root\":[{\"jlnm\":\""
									+ NBBM + "\"}]}");
					// 第三个参数string
					soapObject.addProperty("SNum",
							"YOUR_SERVICE_KEY");
					soapObject.addProperty("yhnm",
							LoginServices.GetNBBM());
					// 设置SOAP头版本
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(soapObject);
					envelope.bodyOut = soapObject;
					envelope.dotNet = true;

					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					HttpTransportSE transport = new HttpTransportSE(
							"https://oa.example/WebServer/Service/DBHelperOra.asmx");
					transport.call(
							"http://tempuri.org/Move_GetDate",
							envelope);

					Object result = envelope.getResponse();
					String str = String.valueOf(result);
					if (!(envelope.getResponse() == null | "anyType{}".equalsIgnoreCase(str))) {

						JSONObject responseJson = new JSONObject(str);
						JSONArray rows = responseJson.getJSONArray("root");

						if (rows.length() > 0) {
							JSONObject p = rows.getJSONObject(0);
							if (p.has("ANYC")) {
								ANYC = p.getString("ANYC");
							} else {
								ANYC = "0000";
							}
						} else {
							ANYC = "0000";
						}
					}
					// Message 0 is sent whatever the outcome, so initButton always runs and
					// dismisses the progress dialog.
					myHandler.sendEmptyMessage(0);

				} catch (Exception e) {
					myHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	/**
	 * Created during field setup on the main thread, so its messages run on the UI thread. That
	 * lets the worker threads safely trigger view changes.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (ANYC.length() > 2) {
					// Logs only the third character of the state, for example "1" for "0011".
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
	 * Request codes are layout ids. Result code 20 means success and 21 means failure.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case R.layout.doc_deal: {
			if (resultCode == 20) {
				// Set before the reload, so that if the new state is "1100", initButton opens the
				// submit screen without a tap.
				isDealOver = true;
				showToast("处理成功！");
				IniDoc();
			} else if (resultCode == 21) {
				showToast("处理失败，请稍候再试或联系管理员！");
			}
			break;
		}
		case R.layout.submit_one: {
			if (resultCode == 20) {
				Log.i("moa",
						"-----------submitone:"
								+ publicClassAsService.strChoicedStateNbbm);
				// After the first submit step succeeds, the second step starts with the state id
				// chosen in the first step plus this record's ids.
				Intent i = new Intent();
				i.putExtra("choicedstateNbbm",
						publicClassAsService.strChoicedStateNbbm);
				i.putExtra("BMMC", BMMC);
				i.putExtra("NBBM", NBBM);
				i.setClass(XJHY_InfoActivity.this, Submit_Two_Activity.class);
				startActivityForResult(i, R.layout.submit_two);
			}
		}
			break;
		case R.layout.submit_two: {
			switch (resultCode) {
			case 20:
				showToast("操作成功！");
				break;
			case 21:
				showToast("提交失败！");
				break;
			}
			// Cleared so the reload after submitting does not open the submit screen again.
			isDealOver = false;
			IniDoc();
		}
			break;
		default:
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Chooses the actions from ANYC. "0011" shows only the deal button, "1100" shows only the
	 * submit button, and any other value hides the whole top bar. Both comparisons ignore case.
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

					Intent i = new Intent();
					i.putExtra("NBBM", NBBM);
					i.putExtra("BMMC", BMMC);
					i.setClass(XJHY_InfoActivity.this, DocDealActivity.class);
					XJHY_InfoActivity.this.startActivityForResult(i,
							R.layout.doc_deal);
				}

			});
		} else if (ANYC.equalsIgnoreCase("1100")) {
			// 拥有提交权限

			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);
			BtnOperation.setVisibility(View.GONE);
			BtnOperation_submit.setVisibility(View.VISIBLE);

			BtnOperation_submit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent i = new Intent();
					i.putExtra("NBBM", NBBM);
					i.putExtra("BMMC", BMMC);
					i.putExtra("DXNM", DXNM);
					i.setClass(XJHY_InfoActivity.this, Submit_One_Activity.class);
					XJHY_InfoActivity.this.startActivityForResult(i,
							R.layout.submit_one);
				}
			});
			// 如果分发以后，直接弹提交界面

			if (isDealOver) {
				// Starts the same submit flow the button would, when the state becomes "1100"
				// right after a successful deal.
				Intent i = new Intent();
				i.putExtra("NBBM", NBBM);
				i.putExtra("BMMC", BMMC);
				i.putExtra("DXNM", DXNM);
				i.setClass(XJHY_InfoActivity.this, Submit_One_Activity.class);
				XJHY_InfoActivity.this.startActivityForResult(i,
						R.layout.submit_one);
			}
		} else {

			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.GONE);
		}

		// Dismissed here because this is the last step of the load chain.
		if (pd != null) {
			pd.dismiss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An empty id, a null id, or the fixed all-placeholder id counts as not logged in. The
		// activity then opens the login screen and finishes without building its views.
		if ("".equals(LoginServices.GetNBBM())
				|| LoginServices.GetNBBM() == null
				|| "00000-000-0000-0000-000".equals(LoginServices.GetNBBM())) {
			Intent it = new Intent(this, LoginActivity.class);
			startActivity(it);
			finish();
		} else {
			context = this;
			setContentView(R.layout.xiaojihuiyi);

			BtnOperation = (Button) findViewById(R.id.BtnOperation);
			BtnOperation_submit = (Button) findViewById(R.id.BtnOperation_submit);

			// Cancelable, and dismissed once the detail load has answered. Dismissing an already
			// dismissed dialog has no effect.
			pd = ProgressDialog.show(this, "请稍候", "正在连接服务器...", true, true);
			// Starts the load chain that ends in initButton.
			IniDoc();
		}
	}

	/**
	 * Reads the ids again from the launching intent and reloads the record. onActivityResult
	 * relies on this to refresh the screen after a deal or a submit.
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
	 * A String overload. A call with a String argument, like the one in IniDoc, resolves here
	 * instead of to Activity.setTitle(CharSequence), so the window title is not changed.
	 */
	private void setTitle(String TableName) {
	}

	private void GetBDetailAction() {

		new Thread() {

			public void run() {

				// Gives this worker thread a Looper.
				Looper.prepare();
				try {
					SoapObject soapObject = new SoapObject(
							"http://tempuri.org/",// 命名空间
							"Move_GetDate");// 调用的方法名称
					// 第一个参数string
					soapObject.addProperty(
							"Code",
							"0201");
					// 第二个参数string
					soapObject.addProperty("Info",
							"{\"root\":[{\"TableName\":\"" + BMMC
									+ "\",\"jlnm\":\""
									+ NBBM + "\"}]}");
					// 第三个参数string
					soapObject.addProperty("SNum",
							"YOUR_SERVICE_KEY");
					soapObject.addProperty("yhnm",
							LoginServices.GetNBBM());
					// 设置SOAP头版本
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(soapObject);
					envelope.bodyOut = soapObject;
					envelope.dotNet = true;

					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					HttpTransportSE transport = new HttpTransportSE(
							"https://oa.example/WebServer/Service/DBHelperOra.asmx");
					transport.call("http://tempuri.org/Move_GetDate",
							envelope);

					Object result = envelope.getResponse();
					String str = String.valueOf(result);
					Log.i("moa", "moa:---------------" + str);
					if (str != null & (!"anyType{}".equalsIgnoreCase(str))) {

						JSONObject responseJson = new JSONObject(str);
						JSONArray rows = responseJson.getJSONArray("root");

						if (rows.length() > 0) {
							JSONObject obj = rows.getJSONObject(0);

							// The order matters, because updateUI reads fields by index: 0 is
							// NBBM, which is not shown, 1 is SQRQ, and so on up to 17 for BZXX. A
							// missing key makes getString throw, and the catch below then posts
							// the failure toast.
							sa = new String[] {
									obj.getString("NBBM").toString(),
									obj.getString("SQRQ").toString(),
									obj.getString("SQDW").toString(),
									obj.getString("FZR").toString(),
									obj.getString("SQR").toString(),
									obj.getString("LXDH").toString(),
									obj.getString("WJBT").toString(),
									obj.getString("ZTC").toString(),
									obj.getString("YTLX").toString(),
									obj.getString("SQSJ").toString(),
									obj.getString("BGR").toString(),
									obj.getString("YJSJ").toString(),
									obj.getString("SHYJ").toString(),
									obj.getString("HQYJ").toString(),
									obj.getString("LDYJ").toString(),
									obj.getString("HYLX").toString(),
									obj.getString("APSJ").toString(),
									obj.getString("BZXX").toString() };
							// Posted so that the views are updated on the UI thread. When root is
							// empty nothing is posted, so the read mark, status fetch and buttons
							// do not follow.
							cwjHandler.post(mUpdateResults); // 这个更新是根据上面返回的结果更新记录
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

	/**
	 * True only between a successful deal result and the next submit_two result.
	 */
	private boolean isDealOver = false;
	final Handler cwjHandler = new Handler();
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateUI();
			setReadMark(); // 将信息变为已读
		}
	};

	/**
	 * Looks up the views on every call, then fills them from sa by fixed index.
	 */
	private void updateUI() {

		txtSQRQ = (TextView) findViewById(R.id.txtSQRQ);
		txtSQDW = (TextView) findViewById(R.id.txtSQDW);
		txtFZR = (TextView) findViewById(R.id.txtFZR);
		txtSQR = (TextView) findViewById(R.id.txtSQR);
		txtLXDH = (TextView) findViewById(R.id.txtLXDH);
		txtWJBT = (TextView) findViewById(R.id.txtWJBT);
		txtZTC = (TextView) findViewById(R.id.txtZTC);
		txtYTLX = (TextView) findViewById(R.id.txtYTLX);
		txtSQSJ = (TextView) findViewById(R.id.txtSQSJ);
		txtBGR = (TextView) findViewById(R.id.txtBGR);
		txtYJSJ = (TextView) findViewById(R.id.txtYJSJ);
		txtSHYJ = (TextView) findViewById(R.id.txtSHYJ);
		txtHQYJ = (TextView) findViewById(R.id.txtHQYJ);
		txtLDYJ = (TextView) findViewById(R.id.txtLDYJ);
		txtHYLX = (TextView) findViewById(R.id.txtHYLX);
		txtAPSJ = (TextView) findViewById(R.id.txtAPSJ);
		txtBZXX = (TextView) findViewById(R.id.txtBZXX);

		// Changing slashes to dashes and doing a parse/format round trip pads single-digit parts,
		// so "/1/" becomes "-01-". Then the first 10 characters are exactly the date. If parsing
		// fails, the text with dashes is cut as it is, or shown whole if shorter than 10 characters.
		String dateTime = sa[1].replaceAll("/", "-");
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date date = dateFormat.parse(dateTime);
			dateTime = dateFormat.format(date);
		} catch (ParseException e) {

			e.printStackTrace();
		}
		txtSQRQ.setText(dateTime.length() >= 10 ? dateTime.substring(0, 10) : dateTime);

		txtSQDW.setText(sa[2]);
		txtFZR.setText(sa[3]);
		txtSQR.setText(sa[4]);
		txtLXDH.setText(sa[5]);
		txtWJBT.setText(sa[6]);
		txtZTC.setText(sa[7]);
		txtYTLX.setText(sa[8]);
		txtSQSJ.setText(sa[9]);
		txtBGR.setText(sa[10]);
		txtYJSJ.setText(sa[11]);
		// Puts the time part of each opinion text on its own line by swapping the space before
		// "时间" for a line break.
		txtSHYJ.setText(sa[12].replace(" 时间", "\r\n时间"));
		txtHQYJ.setText(sa[13].replace(" 时间", "\r\n时间"));
		txtLDYJ.setText(sa[14].replace(" 时间", "\r\n时间"));
		txtHYLX.setText(sa[15]);
		txtAPSJ.setText(sa[16]);
		txtBZXX.setText(sa[17]);

	}

	/**
	 * 
	 * 与用户交互
	 * 
	 */
	void showToast(CharSequence msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Three decision labels for the deal step.
	 */
	private static final String[] mStrings = { "同意通过", "返回修改", "否决废弃" };
}
