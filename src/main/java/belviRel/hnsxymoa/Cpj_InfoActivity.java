/*
 * Loads one document record from a SOAP web service, shows its fields and offers the approval step
 * that fits its status. onCreate, once a login id exists, calls IniDoc, which reads the record
 * keys from the launching Intent and starts GetBDetailAction. That background call fills
 * detailValues and posts mUpdateResults, which fills the text views and then calls setReadMark.
 * setReadMark sends message 2 after its call, on success or on exception, which runs getStatus;
 * getStatus sets ANYC and sends message 0, which runs initButton. Results from the deal screen and
 * the two submit screens return to onActivityResult, which calls IniDoc again so the whole chain
 * reruns.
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
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import belviRel.services.LoginServices;
import belviRel.util.publicClassAsService;

public class Cpj_InfoActivity extends Activity {
	// 信息 ADAPTER
	/* 数据适配器 */
	ArrayAdapter<String> adapter;
	Spinner spinner;
	Context context;
	View convertView;
	Intent intent;
	ProgressDialog pd;
	// 页面控件
	String dbfl = "all";
	/**
	 * NBBM goes into each request as jlnm and BMMC as TableName, both Base64-encoded. ANYC is
	 * written by getStatus and read by initButton; it starts empty, and initButton treats that
	 * like "0000" and hides the button bar.
	 */
	String uno = null, NBBM = "", WJBT = "", ANYC = "", BMMC = "", DXNM = "";
	TextView txtWJBT, txtWTZY, txtCWDW, txtLXDH, txtNGRM, txtNGSJ, txtSHYJ,
			txtHQYJ, txtPSYJ, txtCBJG, txtBZXX;
	/**
	 * Holds 13 decoded fields in the order of the comment inside GetBDetailAction; entries 8 and 9
	 * both come from HQYJ, and updateUI uses neither entry 0 nor entry 9.
	 */
	String detailValues[];
	ArrayList<String> data;
	// 操作按钮区按钮
	Button BtnOperation;
	Button BtnOperation_submit;

	/**
	 * 是否处理过--处理过后，状态为提交时直接进入提交第一步
	 */
	private boolean isDealOver = false;
	private static final String[] mStrings = { "同意通过", "返回修改", "否决废弃", };

	/**
	 * Sends Move_Update with code "0105", the encoded table name and record key, the session
	 * values from LoginActivity and the user id. Whatever the reply, it then sends message 2 so
	 * the status lookup comes next; the parsed Result flag does not change that.
	 */
	private void setReadMark() // 设置阅读标志
	{
		new Thread() {
			@Override
			public void run() {
				try {

					String methodName = "Move_Update";
					SoapObject boundSoapObject = new SoapObject("http://tempuri.org/",
							methodName);
					boundSoapObject.addProperty("Code", "0105");

					String strRootJson = "{\"root\":[{\"TableName\":\""
							+ Base64.encode(BMMC) + "\",\"jlnm\":\""
							+ Base64.encode(NBBM) + "\"}]}";
					boundSoapObject.addProperty("Info", strRootJson);
					boundSoapObject.addProperty("SNum", LoginActivity.SNum);
					boundSoapObject.addProperty("ipdz", LoginActivity.IP);
					boundSoapObject
							.addProperty("yhnm", LoginServices.GetNBBM());

					SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					soapEnvelope.setOutputSoapObject(boundSoapObject);

					soapEnvelope.bodyOut = boundSoapObject;
					soapEnvelope.dotNet = true;
					soapEnvelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

					HttpTransportSE httpTransportSE = new HttpTransportSE(
							"https://oa.school.example/WebServer/Service/DBHelperOra.asmx");

					httpTransportSE.call("http://tempuri.org/" + methodName,
							soapEnvelope);

					Object response = soapEnvelope.getResponse();

					String jsonResponseValues = String.valueOf(response);
					Log.i("moa", "moa----------------进入了更新状态线程"
							+ jsonResponseValues);

					// Both a null response and the text "anyType{}" count as no value.
					boolean isHasValue = soapEnvelope.getResponse() != null
							&& !"anyType{}".equalsIgnoreCase(jsonResponseValues);
					if (isHasValue) {
						JSONArray rootArray = new JSONObject(
								jsonResponseValues).getJSONArray("root");
						int rootLength = rootArray.length();
						JSONObject rootRecord = null;
						if (rootLength > 0) {
							rootRecord = rootArray.getJSONObject(0);
							isHasValue = rootRecord.has("Result");
						}
					}
					// 通知获取流程状态
					myHandler.sendEmptyMessage(2);
				} catch (Exception e) {
					// 出错时仍获取流程状态
					myHandler.sendEmptyMessage(2);
				}
			}
		}.start();

	}

	// 获取流程状态
	private void getStatus() {

		// Uses the same request shape as the detail load, with code "0111" and an extra wdms
		// field, and ends by sending message 0 so initButton runs.
		new Thread() {
			@Override
			public void run() {
				try {
					String methodName = "Move_GetDate";
					SoapObject boundSoapObject = new SoapObject("http://tempuri.org/",
							methodName);
					boundSoapObject.addProperty("Code", "0111");

					String strRootJson = "{\"root\":[{\"TableName\":\""
							+ Base64.encode(BMMC) + "\",\"jlnm\":\""
							+ Base64.encode(NBBM) + "\",\"wdms\":\""
							+ Base64.encode("2") + "\"}]}";
					boundSoapObject.addProperty("Info", strRootJson);
					boundSoapObject.addProperty("SNum", LoginActivity.SNum);
					boundSoapObject.addProperty("ipdz", LoginActivity.IP);
					boundSoapObject
							.addProperty("yhnm", LoginServices.GetNBBM());

					SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					soapEnvelope.setOutputSoapObject(boundSoapObject);

					soapEnvelope.bodyOut = boundSoapObject;
					soapEnvelope.dotNet = true;
					soapEnvelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

					HttpTransportSE httpTransportSE = new HttpTransportSE(
							"https://oa.school.example/WebServer/Service/DBHelperOra.asmx");

					httpTransportSE.call("http://tempuri.org/" + methodName,
							soapEnvelope);

					Object response = soapEnvelope.getResponse();

					String jsonResponseValues = String.valueOf(response);
					boolean isHasValue = soapEnvelope.getResponse() != null
							&& !"anyType{}".equalsIgnoreCase(jsonResponseValues);
					if (isHasValue) {
						System.out.println("!!@@!!@@" + jsonResponseValues);
						JSONArray rootArray = new JSONObject(
								jsonResponseValues).getJSONArray("root");
						int rootLength = rootArray.length();
						JSONObject rootRecord = null;
						if (rootLength > 0) {
							rootRecord = rootArray.getJSONObject(0);

							// If CLA decodes to "0", ANYC becomes "0011" (deal button); otherwise
							// if TJ decodes to "0", it becomes "1100" (submit button); otherwise
							// "0000". An empty root array also gives "0000", but an empty response
							// leaves ANYC at its previous value.
							if (Base64.decode(rootRecord.getString("CLA")
									.toString()).equals("0")) {
								// 待处理
								ANYC = "0011";
							} else if (Base64.decode(rootRecord.getString("TJ")
									.toString()).equals("0")) {
								// 待提交
								ANYC = "1100";
							} else {
								ANYC = "0000";
							}
						} else {
							ANYC = "0000";
						}
					}
					// 根据状态设置按钮
					myHandler.sendEmptyMessage(0);

				} catch (Exception e) {
					// Message 0 is still sent so initButton runs with the old ANYC and the
					// progress dialog is dismissed.
					myHandler.sendEmptyMessage(0);
				}

			}

		}.start();
	}

	// 选择操作后的动作
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Layout ids serve as request codes. This code treats result 20 as success and 21 as
		// failure.
		switch (requestCode) {

		case R.layout.doc_deal: {
			if (resultCode == 20) {
				// With isDealOver set, the reload opens Submit_One at once when getStatus reports
				// "1100", so the user goes from dealing straight into submitting.
				isDealOver = true;

				showToast("处理成功！");

				IniDoc();
			} else if (resultCode == 21) {
				showToast("处理失败，请稍候再试或联系管理员！");
			}
		}
			break;
		case R.layout.submit_one: {
			if (resultCode == 20) {
				Log.i("moa", "-----------submitone:"
						+ publicClassAsService.strChoicedStateNbbm);
				Intent intent = new Intent();
				// HJNM is read from the shared static field, not from the returned data Intent.
				intent.putExtra("HJNM",
						publicClassAsService.strChoicedStateNbbm);
				intent.putExtra("BMMC", BMMC);
				intent.putExtra("NBBM", NBBM);
				intent.setClass(this, Submit_Two_Activity.class);
				startActivityForResult(intent, R.layout.submit_two);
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
			// Every result from step two, including one matching neither case, clears isDealOver
			// and reloads, so the next "1100" status does not open Submit_One by itself.
			isDealOver = false;
			IniDoc();
		}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*
	 * 根据状态设置相应按钮
	 */

	protected void initButton() {
		/* 判断按钮显示 */

		if (ANYC.equalsIgnoreCase("0011")) {

			// For "0011" only the deal button shows; its click opens DocDealActivity with the
			// record keys.
			RelativeLayout rlayout = (RelativeLayout) this
					.findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);

			BtnOperation.setVisibility(View.VISIBLE);
			BtnOperation_submit.setVisibility(View.GONE);

			BtnOperation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("NBBM", NBBM);
					intent.putExtra("BMMC", BMMC);
					intent.setClass(Cpj_InfoActivity.this, DocDealActivity.class);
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
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("NBBM", NBBM);
					intent.putExtra("BMMC", BMMC);
					intent.putExtra("DXNM", DXNM);
					intent.setClass(Cpj_InfoActivity.this, Submit_One_Activity.class);
					startActivityForResult(intent, R.layout.submit_one);
				}
			});

			// Runs on each "1100" load while isDealOver is true, so submit step one starts without
			// a click.
			if (isDealOver) {
				Intent intent = new Intent();
				intent.putExtra("NBBM", NBBM);
				intent.putExtra("BMMC", BMMC);
				intent.putExtra("DXNM", DXNM);
				intent.setClass(this, Submit_One_Activity.class);
				startActivityForResult(intent, R.layout.submit_one);
			}
		} else {

			// Any other code, including empty and "0000", hides the whole button bar.
			RelativeLayout rlayout = (RelativeLayout) this
					.findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.GONE);

		}
		// Dismissing here ends the loading chain that onCreate started.
		if (pd != null)
			pd.dismiss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Only when a user id is present does the screen load. Otherwise LoginActivity opens and
		// this activity finishes, so no request is made.
		if (!"".equals(LoginServices.GetNBBM())
				&& LoginServices.GetNBBM() != null
				&& !"00000-000-0000-0000-000".equals(LoginServices.GetNBBM())
				) {
			setContentView(R.layout.chengpijian);
			BtnOperation = (Button) this.findViewById(R.id.BtnOperation);
			BtnOperation_submit = (Button) this
					.findViewById(R.id.BtnOperation_submit);

			// The last argument makes the dialog cancelable by the user.
			pd = ProgressDialog.show(this, "请稍候", "正在连接服务器...", true, true);
			IniDoc();
		} else {
			Intent intent1 = new Intent(this, LoginActivity.class);
			startActivity(intent1);
			finish();
		}
	}

	// 初始化
	private void IniDoc() {
		// The extras are read again on each call, so a reload after a child result uses the same
		// record keys. uno is only logged, and dbfl stays "all" unless the Intent supplies it.
		intent = getIntent();
		uno = intent.getStringExtra("uno");
		NBBM = intent.getStringExtra("NBBM");
		DXNM = intent.getStringExtra("DXNM");
		BMMC = intent.getStringExtra("BMMC");
		Log.i("moa", "ZYDH:---------------" + DXNM + "," + uno);
		if (intent.hasExtra("dbfl")) {
			dbfl = intent.getStringExtra("dbfl");
		}
		/* 设置标题 */
		setTitle(BMMC);
		GetBDetailAction();

	}

	/**
	 * A String argument matches this private overload rather than Activity.setTitle(CharSequence),
	 * so the call in IniDoc leaves the window title unchanged.
	 */
	private void setTitle(String TableName) // 设置标题
	{

	}

	// 加载详细数据
	private void GetBDetailAction() {

		// Requests the record detail with code "0201". On success it posts the UI update; on
		// exception it posts the failure toast. The dialog is dismissed from this thread in both
		// cases.
		new Thread() {

			@Override
			public void run() {

				Looper.prepare();

				try {

					String methodName = "Move_GetDate";
					SoapObject boundSoapObject = new SoapObject("http://tempuri.org/",
							methodName);
					boundSoapObject.addProperty("Code", "0201");

					String strRootJson = "{\"root\":[{\"TableName\":\""
							+ Base64.encode(BMMC) + "\",\"jlnm\":\""
							+ Base64.encode(NBBM) + "\"}]}";
					boundSoapObject.addProperty("Info", strRootJson);
					boundSoapObject.addProperty("SNum", LoginActivity.SNum);
					boundSoapObject.addProperty("ipdz", LoginActivity.IP);
					boundSoapObject
							.addProperty("yhnm", LoginServices.GetNBBM());

					SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					soapEnvelope.setOutputSoapObject(boundSoapObject);

					soapEnvelope.bodyOut = boundSoapObject;
					soapEnvelope.dotNet = true;
					soapEnvelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

					HttpTransportSE httpTransportSE = new HttpTransportSE(
							"https://oa.school.example/WebServer/Service/DBHelperOra.asmx");

					httpTransportSE.call("http://tempuri.org/" + methodName,
							soapEnvelope);

					Object response = soapEnvelope.getResponse();

					String jsonResponseValues = String.valueOf(response);
					Log.i("moa", "mark!-!_!_!_!_!_!_" + jsonResponseValues);
					// A null response becomes the text "null" here, so JSON parsing throws and the
					// catch shows the failure toast.
					boolean isHasValue = jsonResponseValues != null
							&& !"anyType{}".equalsIgnoreCase(jsonResponseValues);

					if (isHasValue) {
						JSONArray rootArray = new JSONObject(
								jsonResponseValues).getJSONArray("root");
						int rootLength = rootArray.length();
						JSONObject rootRecord = null;
						// With an empty root array, neither the UI update nor the read mark nor
						// the status lookup runs; only the dialog is dismissed.
						if (rootLength > 0) {
							rootRecord = rootArray.getJSONObject(0);
							// S_NBBM,WJBT,WTZY,CWDW,LXDH,NGRM,NGSJ,SHYJ,HQYJ,HQYJ,PSYJ,CBJG,BZXX
							detailValues = new String[] {
									Base64.decode(rootRecord
											.getString("S_NBBM").toString()),
									Base64.decode(rootRecord.getString("WJBT")
											.toString()),
									Base64.decode(rootRecord.getString("WTZY")
											.toString()),
									Base64.decode(rootRecord.getString("CWDW")
											.toString()),
									Base64.decode(rootRecord.getString("LXDH")
											.toString()),
									Base64.decode(rootRecord.getString("NGRM")
											.toString()),
									Base64.decode(rootRecord.getString("NGSJ")
											.toString()),
									Base64.decode(rootRecord.getString("SHYJ")
											.toString()),
									Base64.decode(rootRecord.getString("HQYJ")
											.toString()),
									Base64.decode(rootRecord.getString("HQYJ")
											.toString()),
									Base64.decode(rootRecord.getString("PSYJ")
											.toString()),
									Base64.decode(rootRecord.getString("CBJG")
											.toString()),
									Base64.decode(rootRecord.getString("BZXX")
											.toString()) };

							// cwjHandler was created with the activity on the main thread, so
							// updateUI can touch views.
							cwjHandler.post(mUpdateResults);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					cwjHandler.post(showToast);
				}
				pd.dismiss();

			}

		}.start();
	}

	// 信息-设置信息
	private void updateUI() {

		// S_NBBM,WJBT,WTZY,CWDW,LXDH,NGRM,NGSJ,SHYJ,HQYJ,HQYJ,PSYJ,CBJG,BZXX

		txtWJBT = (TextView) findViewById(R.id.txtWJBT);
		txtWTZY = (TextView) findViewById(R.id.txtWTZY);
		txtCWDW = (TextView) findViewById(R.id.txtCWDW);
		txtLXDH = (TextView) findViewById(R.id.txtLXDH);
		txtNGRM = (TextView) findViewById(R.id.txtNGRM);
		txtNGSJ = (TextView) findViewById(R.id.txtNGSJ);
		txtSHYJ = (TextView) findViewById(R.id.txtSHYJ);
		txtHQYJ = (TextView) findViewById(R.id.txtHQYJ);
		txtPSYJ = (TextView) findViewById(R.id.txtPSYJ);
		txtCBJG = (TextView) findViewById(R.id.txtCBJG);
		txtBZXX = (TextView) findViewById(R.id.txtBZXX);

		// Slashes become dashes so the yyyy-MM-dd pattern can parse the text. parse reads only the
		// leading date, so any trailing text such as a time is dropped when it is formatted again.
		// If parsing fails, the dash-replaced text is shown instead.
		String str1 = detailValues[6].replaceAll("/", "-");
		// 将日期规范为 yyyy-MM-dd
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date date1 = sdf.parse(str1);
			str1 = sdf.format(date1);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		txtWJBT.setText(detailValues[1]);
		txtWTZY.setText(detailValues[2]);
		txtCWDW.setText(detailValues[3]);
		txtLXDH.setText(detailValues[4]);
		txtNGRM.setText(detailValues[5]);
		txtNGSJ.setText(str1);
		// The opinion fields hold "<br/>" markers, which become line breaks for the TextView.
		txtSHYJ.setText(detailValues[7].replaceAll("<br/>", "\n"));
		txtHQYJ.setText(detailValues[8].replaceAll("<br/>", "\n"));
		txtPSYJ.setText(detailValues[10].replaceAll("<br/>", "\n"));
		txtCBJG.setText(detailValues[11].replaceAll("<br/>", "\n"));
		txtBZXX.setText(detailValues[12]);

	}

	/**
	 * Runs mUpdateResults and the failure toast on the main thread for the detail-loading thread.
	 */
	final Handler cwjHandler = new Handler();
	/**
	 * Fills the views first, then starts the read-mark call, which in turn triggers the status
	 * lookup.
	 */
	final Runnable mUpdateResults = new Runnable() {
		@Override
		public void run() {
			updateUI();
			setReadMark();// 设置阅读标志
		}
	};

	/**
	 * Turns worker-thread results into main-thread steps: message 2 starts getStatus and message 0
	 * applies the status to the buttons.
	 */
	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				// Logs the third character of ANYC; the length check avoids an exception on the
				// empty starting value.
				if (ANYC.length() > 2) {
					Log.i("-----", ANYC.substring(2, 3));
				}
				initButton();

			}
				break;
			case 2: {
				getStatus();
			}
				break;

			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Posted when loading the detail fails. It shows the failure message and closes the progress
	 * dialog.
	 */
	final Runnable showToast = new Runnable() {
		@Override
		public void run() {
			showToast("处理失败，请稍候再试或联系管理员！");
			pd.dismiss();
		}
	};

	/**
	 * Shows a short toast with this activity as its context.
	 */
	void showToast(CharSequence msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
