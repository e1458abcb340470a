/*
 * Loads one submitted record from a SOAP web service, shows its details and offers either a
 * handling action or a submit action, depending on the record's status. onCreate checks the login
 * and shows a progress dialog. IniDoc then starts GetBDetailAction, a worker thread that
 * Base64-decodes the first "root" row into detailFields and posts mUpdateResults to the main
 * thread. That runnable fills the views and starts GetHJSX and setReadMark. setReadMark posts
 * message 2, which runs getStatus; getStatus sets ANYC and posts message 0, and initButton then
 * picks the visible buttons. Results returned from the launched activities rerun IniDoc, so the
 * whole chain repeats.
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

public class ZiLiaoShangBao_InfoActivity extends Activity {

	Button BtnOperation;
	Button BtnOperation_submit;
	ProgressDialog pd;

	ArrayAdapter<String> adapter;
	TextView txtWJBT, txtSQDW, txtTJSJ, txtLXRM, txtLXDH, txtSHYJ,txtBZXX;
	/**
	 * detailFields holds eight decoded values in the order S_NBBM, BBMC, NSDW, BSSJ, BSR, LXDH,
	 * DWYJ, BZXX, and updateUI reads indices 1 to 7; approvalInfo holds HJNM, YJLX and MRYJ from
	 * GetHJSX.
	 */
	String[] detailFields, approvalInfo;
	Spinner spinner = null;
	ArrayList<String> data;
	Context context;
	Intent intent;
	View convertView;

	/**
	 * Default filter value, replaced in IniDoc whenever the intent carries a "dbfl" extra.
	 */
	String dbfl = "all";

	String uno = null;
	String NBBM = "";
	String WJBT = "";
	/**
	 * Status code written by getStatus: "0011", "1100" or "0000"; initButton chooses the button
	 * layout from it, and it keeps its previous value when getStatus gets an empty response or
	 * fails.
	 */
	String ANYC = "";
	String BMMC = "";
	String DXNM = "";
	String HJMC = "";

	private static final String[] mStrings = { "同意通过", "返回修改", "否决废弃" };

	/**
	 * Set true after DocDealActivity returns 20, so that the next initButton that sees "1100"
	 * opens Submit_One_Activity automatically; it is reset to false after the second submit step
	 * returns.
	 */
	private boolean isDealOver = false;

	/**
	 * Created during field initialisation on the main thread, so runnables posted to it from
	 * worker threads run where views may be touched.
	 */
	final Handler cwjHandler = new Handler();
	/**
	 * Reads the extras again, adding HJMC, which IniDoc does not read; updateUI must run first
	 * because it needs the detailFields that the worker has just filled, and setReadMark starts
	 * the status chain.
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			intent = getIntent();
			uno = intent.getStringExtra("uno");
			NBBM = intent.getStringExtra("NBBM");
			DXNM = intent.getStringExtra("DXNM");
			BMMC = intent.getStringExtra("BMMC");
			HJMC = intent.getStringExtra("HJMC");
			System.out.println("----111"+HJMC);
			updateUI();
			GetHJSX();
			setReadMark();

		}
	};

	/**
	 * Fetches the first row for code 0123, keyed by the Base64 of HJMC, into approvalInfo on its
	 * own thread, and runs alongside setReadMark.
	 */
	private void GetHJSX() {
		new Thread() { // 新建线程

			public void run() {
				try {
					SoapObject detail = new SoapObject(
							"http://tempuri.org/", "Move_GetDate");
					System.out.println("0123"+"HJMC---"+HJMC);
					detail.addProperty("Code", "0123");
					// Each value is Base64-encoded before being placed inside the JSON string, and
					// the same pattern is used by every request here.
					detail.addProperty("Info",
							"{\"root\":[{\"xzhj\":\""
									+ Base64.encode(HJMC)
									+ "\"}]}");
					detail.addProperty("SNum", LoginActivity.SNum);
					detail.addProperty("ipdz", LoginActivity.IP);
					detail.addProperty("yhnm", LoginServices.GetNBBM());

					// 获得序列化的Envelope
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							110);
					envelope.setOutputSoapObject(detail);
					envelope.bodyOut = detail;
					// dotNet makes ksoap2 serialise parameters in the form an .asmx service
					// expects.
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

					HttpTransportSE transSE = new HttpTransportSE(
							"https://oa.example/WebServer/Service/DBHelperOra.asmx");
					transSE.call("http://tempuri.org/Move_GetDate",
							envelope);

					// 获取返回数据
					Object result = envelope.getResponse();
					String strResult = String.valueOf(result);
					Log.i("moa", "moa---------------" + strResult);

					// The non-short-circuit & evaluates both sides; ksoap2 renders an empty
					// response element as "anyType{}", which is treated as no data.
					if (envelope.getResponse() != null
							& !("anyType{}".equalsIgnoreCase(strResult))) {
						// 把返回的json字符串转换为数组
						JSONObject jsonobject = new JSONObject(strResult);
						JSONArray jsonArray = jsonobject
								.getJSONArray("root");
						if (jsonArray.length() > 0) {
							JSONObject jsonresp;

							jsonresp = jsonArray.getJSONObject(0);

							// These three values are stored as received, without the Base64
							// decoding applied in the other methods.
							approvalInfo = new String[] {
									jsonresp.getString("HJNM").toString(),
									jsonresp.getString("YJLX").toString(),
									jsonresp.getString("MRYJ").toString() };

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Message 4 matches no case in myHandler's switch.
					myHandler.sendEmptyMessage(4);
				}
			}
		}.start();
	}

	private void setReadMark() {
		new Thread() { // 新建线程

			public void run() {
				try {
					SoapObject detail = new SoapObject(
							"http://tempuri.org/", "Move_Update");
					detail.addProperty("Code", "0105");
					
					// Marks the record, identified by table name BMMC and record id NBBM, through
					// Move_Update with code 0105.
					detail.addProperty("Info",
							"{\"root\":[{\"TableName\":\""
									+ Base64.encode(BMMC)
									+ "\",\"jlnm\":\""
									+ Base64.encode(NBBM)
									+ "\"}]}");

					detail.addProperty("SNum", LoginActivity.SNum);
					detail.addProperty("ipdz", LoginActivity.IP);
					detail.addProperty("yhnm", LoginServices.GetNBBM());

					// 获得序列化的Envelope
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							110);
					envelope.setOutputSoapObject(detail);
					envelope.bodyOut = detail;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

					HttpTransportSE transSE = new HttpTransportSE(
							"https://oa.example/WebServer/Service/DBHelperOra.asmx");
					transSE.call("http://tempuri.org/Move_Update",
							envelope);

					// 获取返回数据
					Object result = envelope.getResponse();
					String strResult = String.valueOf(result);
					Log.i("moa", "moa----------------进入了更新状态线程" + strResult);

					if (envelope.getResponse() != null
							& !("anyType{}".equalsIgnoreCase(strResult))) {
						// 把返回的json字符串转换为数组
						JSONObject jsonobject = new JSONObject(strResult);
						JSONArray jsonArray = jsonobject
								.getJSONArray("root");
						if (jsonArray.length() > 0) {
							JSONObject jsonresp;
							jsonresp = jsonArray.getJSONObject(0);
							jsonresp.has("Result");

						}
					}
					// Message 2 is sent on success and again in the catch below, so getStatus runs
					// whether or not the marking call worked.
					myHandler.sendEmptyMessage(2);
				} catch (Exception e) {
					myHandler.sendEmptyMessage(2);

				}
			}
		}.start();
	}

	private void getStatus() {
		new Thread() { // 新建线程

			public void run() {
				try {
					SoapObject detail = new SoapObject(
							"http://tempuri.org/", "Move_GetDate");
					// Status query: code 0111 with the same table and record keys plus wdms set to
					// the Base64 of "2".
					detail.addProperty("Code", "0111");

					detail.addProperty("Info",
							"{\"root\":[{\"TableName\":\""
									+ Base64.encode(BMMC)
									+ "\",\"jlnm\":\""
									+ Base64.encode(NBBM)
									+ "\",\"wdms\":\""
									+ Base64.encode("2") + "\"}]}");

					detail.addProperty("SNum", LoginActivity.SNum);
					detail.addProperty("ipdz", LoginActivity.IP);
					detail.addProperty("yhnm", LoginServices.GetNBBM());

					// 获得序列化的Envelope
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							110);
					envelope.setOutputSoapObject(detail);
					envelope.bodyOut = detail;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

					HttpTransportSE transSE = new HttpTransportSE(
							"https://oa.example/WebServer/Service/DBHelperOra.asmx");
					transSE.call("http://tempuri.org/Move_GetDate",
							envelope);

					// 获取返回数据
					Object result = envelope.getResponse();
					String strResult = String.valueOf(result);

					if (envelope.getResponse() != null
							& !("anyType{}".equalsIgnoreCase(strResult))) {
						// 把返回的json字符串转换为数组
						System.out.println("!!@@!!@@" + strResult);
						JSONObject jsonobject = new JSONObject(strResult);
						JSONArray jsonArray = jsonobject
								.getJSONArray("root");
						if (jsonArray.length() > 0) {
							JSONObject jsonresp;
							String strresp;

							jsonresp = jsonArray.getJSONObject(0);
							// A decoded CLA of "0" gives "0011"; otherwise a decoded TJ of "0"
							// gives "1100"; anything else, or an empty root array, gives "0000".
							strresp = Base64.decode(jsonresp.getString("CLA") .toString());

							if (strresp.equals("0")) {
								ANYC = "0011";
							} else {
								strresp = Base64.decode(jsonresp
										.getString("TJ").toString());
								if (strresp.equals("0")) {
									ANYC = "1100";
								} else
									ANYC = "0000";
							}

						} else
							ANYC = "0000";

					}
					// Sent from both paths, so initButton runs and dismisses the dialog even after
					// a failed status call.
					myHandler.sendEmptyMessage(0);

				} catch (Exception e) {

					myHandler.sendEmptyMessage(0);

				}
			}
		}.start();
	}

	/**
	 * Bound to the main thread's looper because it is created during Activity construction, so
	 * handleMessage can update views.
	 */
	Handler myHandler = new Handler() {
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		 // Layout resource ids double as request codes, one for each child activity.
		 switch (requestCode) {
			// 第1个activity （对应‘提交’）
			case R.layout.submit_one:
				// Result 20 from the first submit step means a state was chosen; its id, read from
				// publicClassAsService, is forwarded as HJNM to the second step.
				if (resultCode == 20) {
					Log.i("moa", "-----------submitone:" + publicClassAsService.strChoicedStateNbbm);
					Intent intent = new Intent();
					intent.putExtra("HJNM", publicClassAsService.strChoicedStateNbbm);
					intent.putExtra("BMMC",  BMMC);
					intent.putExtra("NBBM", NBBM);
					intent.setClass(this,Submit_Two_Activity.class);
					startActivityForResult(intent, R.layout.submit_two);

				}
				break;
			// 第2个activity（对应Submit_Two_Activity）
			case R.layout.submit_two:
				switch (resultCode) {
				case 20:
					showToast("操作成功！");
					break;
				case 21:
					showToast("提交失败！");
					break;
				}
				// Whatever the second step's result, the record is reloaded so the buttons reflect
				// the new status.
				isDealOver = false;
				IniDoc();
				break;
//		登记处理
			case R.layout.doc_deal:
					if (resultCode == 20) {
						// Set before IniDoc, so that the reload's initButton continues straight to
						// submitting if the status is now "1100".
						isDealOver = true;
						showToast("处理成功！");
						IniDoc();
					} else if (resultCode == 21){
						showToast("处理失败，请稍候再试或联系管理员！");
					}
					break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void initButton() {
		if (ANYC.equalsIgnoreCase("0011")) {
			// 如果待处理
			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);
			BtnOperation.setVisibility(View.VISIBLE);
			BtnOperation_submit.setVisibility(View.GONE);
			// setOnClickListener replaces any earlier listener, so repeated initButton calls don't
			// stack handlers.
			BtnOperation.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.putExtra("NBBM", NBBM);
					intent.putExtra("BMMC", BMMC);
					intent.setClass(ZiLiaoShangBao_InfoActivity.this,
							DocDealActivity.class);
					startActivityForResult(intent, R.layout.doc_deal);
				}
			});
		} 
		else if(ANYC.equalsIgnoreCase("1100")){
			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);
			BtnOperation.setVisibility(View.GONE);
			BtnOperation_submit.setVisibility(View.VISIBLE);
			BtnOperation_submit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.putExtra("NBBM", NBBM);
					intent.putExtra("BMMC", BMMC);
					intent.putExtra("DXNM", DXNM);
					intent.setClass(ZiLiaoShangBao_InfoActivity.this,
							Submit_One_Activity.class);
					startActivityForResult(intent, R.layout.submit_one);
				}
			});
			if (isDealOver) {
					Intent intent = new Intent();
					intent.putExtra("NBBM", NBBM);
					intent.putExtra("BMMC", BMMC);
					intent.putExtra("DXNM", DXNM);
					intent.setClass(ZiLiaoShangBao_InfoActivity.this,
							Submit_One_Activity.class);
					startActivityForResult(intent, R.layout.submit_one);
			}
		} else { // ANYC = 0000
			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.GONE);
		}

		// initButton is the end of the load chain, so the progress dialog is closed here.
		if (pd != null) {
			pd.dismiss();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// "".equals(null) is false, so the null check after it is still reached; without a usable
		// user id the login screen opens and this activity finishes before any layout is set.
		if ("".equals(LoginServices.GetNBBM())
				|| LoginServices.GetNBBM() == null
				|| "00000-000-0000-0000-000".equals(LoginServices.GetNBBM())) {
			Intent intent = new Intent(ZiLiaoShangBao_InfoActivity.this,
					LoginActivity.class);
			startActivity(intent);
			finish();
		} else {

			setContentView(R.layout.ziliaoshangbao);
			// 返回 和下一步

			BtnOperation = (Button) findViewById(R.id.BtnOperation);
			BtnOperation_submit = (Button) findViewById(R.id.BtnOperation_submit);

			// Indeterminate and cancelable; it is dismissed by GetBDetailAction, initButton or the
			// showToast runnable.
			pd = ProgressDialog.show(ZiLiaoShangBao_InfoActivity.this,
					"请稍候", "正在连接服务器...", true, true);

			this.IniDoc();
		}

	}

	/**
	 * Reads the record keys from the launching intent on every call, so a reload after a child
	 * activity queries the same record.
	 */
	private void IniDoc() {
		intent = getIntent();
		uno = intent.getStringExtra("uno");
		NBBM = intent.getStringExtra("NBBM");
		DXNM = intent.getStringExtra("DXNM");
		BMMC = intent.getStringExtra("BMMC");
		Log.i("moa", "ZYDH:---------------" + DXNM + "," + uno);
		if (intent.hasExtra("dbfl")) {
			dbfl = intent.getStringExtra("dbfl");
		}

		// Resolves to the private setTitle(String) below, whose body is empty, so the window title
		// is not changed.
		setTitle(BMMC);
		GetBDetailAction();
	}

	private void setTitle(String TableName) {

	}

	private void GetBDetailAction() {
		new Thread() { // 新建线程
			public void run() {
				// 消息队列创建
				Looper.prepare();
				try {
					SoapObject detail = new SoapObject(
							"http://tempuri.org/", "Move_GetDate");
					detail.addProperty("Code", "0201");

					detail.addProperty("Info",
							"{\"root\":[{\"TableName\":\""
									+ Base64.encode(BMMC)
									+ "\",\"jlnm\":\""
									+ Base64.encode(NBBM)
									+ "\"}]}");

					detail.addProperty("SNum", LoginActivity.SNum);
					detail.addProperty("ipdz", LoginActivity.IP);
					detail.addProperty("yhnm", LoginServices.GetNBBM());

					// 获得序列化的Envelope
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							110);
					envelope.setOutputSoapObject(detail);
					envelope.bodyOut = detail;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

					HttpTransportSE transSE = new HttpTransportSE(
							"https://oa.example/WebServer/Service/DBHelperOra.asmx");

					transSE.call("http://tempuri.org/Move_GetDate",
							envelope);

					// 获取返回数据
					Object result = envelope.getResponse();
					String strResult = String.valueOf(result);
					Log.i("moa", "mark!-!_!_!_!_!_!_" + strResult);
					// String.valueOf(null) yields "null", never null; JSONObject rejects that
					// text, so a null response goes to the catch and the error toast.
					if (strResult != null
							& !("anyType{}".equalsIgnoreCase(strResult))) {
						// 把返回的json字符串转换为数组
						JSONObject jsonobject = new JSONObject(strResult);
						JSONArray jsonArray = jsonobject
								.getJSONArray("root");
						if (jsonArray.length() > 0) {
							JSONObject jsonresp;

							jsonresp = jsonArray.getJSONObject(0);
							// getString throws if any of the eight keys is missing, which also
							// leads to the error toast.
							detailFields = new String[] {
									Base64.decode(jsonresp.getString(
											"S_NBBM").toString()),
									Base64.decode(jsonresp.getString(
											"BBMC").toString()),
									Base64.decode(jsonresp.getString(
											"NSDW").toString()),
									Base64.decode(jsonresp.getString(
											"BSSJ").toString()),
									Base64.decode(jsonresp.getString("BSR")
											.toString()),
									Base64.decode(jsonresp.getString(
											"LXDH").toString()),
									Base64.decode(jsonresp.getString(
											"DWYJ").toString()),
									Base64.decode(jsonresp.getString(
											"BZXX").toString()) };

							// Views cannot be touched from this worker thread, so the update is
							// posted to the main-thread handler.
							cwjHandler.post(mUpdateResults);

						}
					}
					pd.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					cwjHandler.post(showToast);
				}

			}
		}.start(); // 开始线程
	}

	private void updateUI() {

		// 得到控件对象
		txtWJBT = (TextView) findViewById(R.id.txtWJBT);
		txtSQDW = (TextView) findViewById(R.id.txtSQDW);
		txtTJSJ = (TextView) findViewById(R.id.txtTJSJ);
		txtLXRM = (TextView) findViewById(R.id.txtLXRM);
		txtLXDH = (TextView) findViewById(R.id.txtLXDH);
		txtSHYJ = (TextView) findViewById(R.id.txtSHYJ);
		txtBZXX= (TextView) findViewById(R.id.txtBZXX);
		// 为字段赋值
		txtWJBT.setText(detailFields[1]);
		txtSQDW.setText(detailFields[2]);
		// 格式化呈报时间
		String jddate = detailFields[3].replaceAll("/", "-");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date date = sdf.parse(jddate);
			jddate = sdf.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// If parsing failed, jddate is still the dash-replaced raw text, cut to its first 10
		// characters.
		txtTJSJ.setText(jddate.length() > 10 ? jddate.substring(0, 10) : jddate);
		txtLXRM.setText(detailFields[4]);
		txtLXDH.setText(detailFields[5]);
		// Starts a new line before each "时间" marker in the approval opinion text.
		txtSHYJ.setText(detailFields[6].replace("时间", "\r\n时间"));
		txtBZXX.setText(detailFields[7]);

	}

	void showToast(CharSequence str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	// 错误处理
	final Runnable showToast = new Runnable() {
		public void run() {
			showToast("处理失败，请稍候再试或联系管理员！");
			pd.dismiss();
		}
	};

}
