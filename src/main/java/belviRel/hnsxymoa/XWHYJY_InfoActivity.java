/*
 * Shows one document record fetched from a SOAP web service and offers the handling or submitting
 * step that the record's status allows. Loading runs as a chain of worker threads that hand back
 * to the main thread. IniDoc reads the Intent extras and GetBDetailAction fetches the record into
 * sa. mUpdateResults then fills the views and calls setReadMark, whose finish triggers getStatus
 * through myHandler message 2; getStatus sets ANYC and sends message 0 so initButton picks the
 * buttons. NBBM, BMMC, ANYC and isDealOver are shared by these steps and their threads, and
 * onActivityResult reruns the whole chain when the deal or submit screens report back.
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

public class XWHYJY_InfoActivity extends Activity {
	ArrayAdapter<String> adapter;

	private static final String[] mStrings = { "同意通过", "返回修改", "否决废弃" };
	ArrayList<String> data;

	/**
	 * Keeps this default unless the launching Intent carries a dbfl extra.
	 */
	String dbfl = "all";
	/**
	 * 用户唯一标识
	 */
	String uno = null;
	String NBBM = "";
	String DXNM = "";
	String WJBT = "";
	/**
	 * Status code from the service that initButton switches on; only 0011 and 1100 show buttons,
	 * so the default 0000 hides the top bar.
	 */
	String ANYC = "0000";

	Intent intent;
	/**
	 * Set after the deal screen reports success, so the next initButton that sees status 1100
	 * opens the first submit screen without a tap; cleared once the second submit screen returns.
	 */
	private boolean isDealOver = false;
	Context context;
	// 文档详细信息
	String[] sa;
	String BMMC = "";
	View convertView;
	// 表单控件
	TextView txtFWWH, txtWJBT, txtYGBM, txtYGSJ, txtYGRM, txtLXDH, txtSHYJ,
			txtLDQF, txtBZXX, txtHGYJ;
	Button BtnOperation;
	Button BtnOperation_submit;

	ProgressDialog pd;

	/**
	 * Created with the Activity on the main thread, so runnables posted to it from worker threads
	 * run where views may be touched.
	 */
	final Handler cwjHandler = new Handler();

	/**
	 * Runs on the main thread once sa is filled; setReadMark goes last so the read mark and status
	 * lookup start only after the fields are shown.
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateUI();
			pd.dismiss();
			setReadMark();
		}
	};

	Spinner s1;

	/**
	 * Message 2 arrives when the read-mark call finishes and starts the status lookup; message 0
	 * arrives when that lookup finishes and lays out the buttons; other values do nothing.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				initButton();
				break;
			case 2:
				getStatus();
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Posted when loading the record throws, which includes a reply lacking one of the expected
	 * keys.
	 */
	final Runnable showToast = new Runnable() {
		public void run() {
			showToast("处理失败，请稍候再试或联系管理员！");
			pd.dismiss();
		}
	};

	/**
	 * Sends code 0105 with table name BMMC and record id NBBM, then sends message 2 whether the
	 * call succeeds, returns nothing or throws an Exception, so the status lookup follows in each
	 * of these cases.
	 */
	private void setReadMark() {

		new Thread() {
			public void run() {

				try {
					SoapObject request = new SoapObject("http://tempuri.org/", // NameSpace
							"Move_Update");
					request.addProperty("Code", "0105");
					request.addProperty("Info",
							"{\"root\":[{\"TableName\":\"" + BMMC
									+ "\",\"jlnm\":\"" + NBBM + "\"" + "}]}");

					request.addProperty("SNum",
							"SNUM_PLACEHOLDER");
					request.addProperty("yhnm",
							LoginServices.GetNBBM());

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);

					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;

					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

					HttpTransportSE androidHttpTransport = new HttpTransportSE(
							"https://oa.school.example/WebServer/Service/DBHelperOra.asmx");

					try {

						androidHttpTransport
								.call("http://tempuri.org/Move_Update",
										envelope);
						Object result = envelope.getResponse();
						String strResults = String.valueOf(result);
						JSONArray arrayServices = null;

						Log.i("moa", "moa----------------进入了更新状态线程"
								+ strResults);

						// A reply printed as anyType{} is the empty SOAP result and is not parsed
						// as JSON.
						if (envelope.getResponse() != null
								& !"anyType{}".equalsIgnoreCase(strResults)) {

							JSONObject main = new JSONObject(strResults);
							JSONObject result_ = null;
							arrayServices = main.getJSONArray("root");

							if (arrayServices.length() > 0) {
								result_ = arrayServices
										.getJSONObject(0);
								result_.has("Result");
							}
						}
						myHandler.sendEmptyMessage(2);
					} catch (Exception e) {
						myHandler.sendEmptyMessage(2);
					}
				} catch (Exception e) {
					myHandler.sendEmptyMessage(2);
				}
			}
		}.start();
	}

	/**
	 * Asks for code 0111 on record NBBM and stores the first root entry's ANYC, or 0000 when that
	 * key or the whole entry is missing.
	 */
	private void getStatus() {

		new Thread() {
			public void run() {

				try {
					SoapObject request = new SoapObject("http://tempuri.org/", // NameSpace
							"Move_GetDate");
					request.addProperty("Code", "0111");
					request.addProperty("Info",
							"{\"root\":[{" + "\"jlnm\":\"" + NBBM + "\"" + "}]}");

					request.addProperty("SNum",
							"SNUM_PLACEHOLDER");
					request.addProperty("yhnm",
							LoginServices.GetNBBM());

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);

					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;

					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

					Log.i("moa", "-----------submitone:" + envelope);

					HttpTransportSE androidHttpTransport = new HttpTransportSE(
							"https://oa.school.example/WebServer/Service/DBHelperOra.asmx");

					try {
						androidHttpTransport
								.call("http://tempuri.org/Move_GetDate",
										envelope);
						Object result = envelope.getResponse();
						String strResults = String.valueOf(result);
						JSONArray array = null;

						// When the reply is anyType{} or the call throws, ANYC keeps its earlier
						// value and initButton uses that.
						if (envelope.getResponse() != null
								& !"anyType{}".equalsIgnoreCase(strResults)) {

							JSONObject main = new JSONObject(strResults);
							JSONObject result_ = null;
							array = main.getJSONArray("root");

							if (array.length() > 0) {
								result_ = array.getJSONObject(0);
								if (result_.has("ANYC")) {
									ANYC = result_.getString("ANYC");
								} else {
									ANYC = "0000";
								}
							} else {
								ANYC = "0000";
							}
							Log.i("moa", "-----------submitone:" + ANYC);
						}
						// Message 0 goes out on every Exception path too, so initButton still runs
						// and dismisses the progress dialog after a failure.
						myHandler.sendEmptyMessage(0);
					} catch (Exception e) {
						myHandler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					myHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	/**
	 * Request codes are layout ids (doc_deal, submit_one, submit_two); result 20 means success and
	 * 21 failure for the screens that report them.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Check which request we're responding to
		switch (requestCode) {
		case R.layout.doc_deal:
			if (resultCode == 20) {
				// Request code is activity doc_deal, and it was successful,
				showToast("处理成功！");
				// The reload reruns fetch, read mark and status; if the new status is 1100,
				// initButton then opens the first submit screen at once because of this flag.
				isDealOver = true;
				RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
				rlayout.setVisibility(View.GONE);
				IniDoc();
			} else if (resultCode == 21) {
				showToast("处理失败，请稍候再试或联系管理员！");
			}
			break;
		case R.layout.submit_one:
			// Only a successful first submit step moves on; the state chosen there is read from
			// the static field publicClassAsService.strChoicedStateNbbm and passed to the second
			// step.
			if (resultCode == 20) {
				Log.i("moa",
						"-----------submitone:"
								+ publicClassAsService.strChoicedStateNbbm);
				Intent iSubmitTwo = new Intent();
				iSubmitTwo.putExtra("choicedstateNbbm",
						publicClassAsService.strChoicedStateNbbm);
				iSubmitTwo.putExtra("BMMC", BMMC);
				iSubmitTwo.putExtra("NBBM", NBBM);
				iSubmitTwo.setClass(this, Submit_Two_Activity.class);
				startActivityForResult(iSubmitTwo, R.layout.submit_two);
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
			// Any outcome of the second step clears the flag and reloads, so the buttons follow
			// the record's new status.
			isDealOver = false;
			IniDoc();
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Proceeds only when the logged-in user id is non-empty, non-null and differs from one
		// fixed value; otherwise it opens the login screen and closes this one.
		if ((!"".equals(LoginServices.GetNBBM()))
				&& (LoginServices.GetNBBM() != null)
				&& (!"00000-000-0000-0000-000".equals(LoginServices.GetNBBM()))) {
			this.context = this;
			setContentView(R.layout.xiaowuhuiyijiyao);
			BtnOperation = (Button) findViewById(R.id.BtnOperation);
			BtnOperation_submit = (Button) findViewById(R.id.BtnOperation_submit);
			// Cancelable, indeterminate dialog that stays up until the record load or the status
			// chain dismisses it.
			pd = ProgressDialog.show(this, "请稍候", "正在连接服务器...", true, true);
			// 初始化文件内容--
			IniDoc();

		} else {
			Intent oLogin = new Intent(this, LoginActivity.class);
			startActivity(oLogin);
			this.finish();
		}

	}

	/**
	 * 调用WebService获取文档内容并进行布局
	 */
	private void IniDoc() {

		// Reads the same Intent on every reload, so the same record is fetched; getStringExtra
		// gives null for a missing extra, which then enters the request JSON as the text null.
		intent = getIntent();

		uno = intent.getStringExtra("uno");
		NBBM = intent.getStringExtra("NBBM");// 文档编号
		DXNM = intent.getStringExtra("DXNM");
		BMMC = intent.getStringExtra("BMMC");
		if (intent.hasExtra("dbfl")) {
			dbfl = intent.getStringExtra("dbfl");
		}
		txtWJBT = (TextView) findViewById(R.id.txtWJBT);

		WJBT = intent.getStringExtra("WJBT");

		// 设置工作表标题

		this.setTitle(BMMC);

		// 获取该文档信息
		GetBDetailAction();
	}

	// 按钮初始化
	protected void initButton() {
		// Status 0011 offers only the deal button, which opens DocDealActivity for result
		// doc_deal.
		if (ANYC.equalsIgnoreCase("0011")) {
			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);

			BtnOperation.setVisibility(View.VISIBLE);
			BtnOperation_submit.setVisibility(View.GONE);
			BtnOperation.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent iDocDeal = new Intent();

					iDocDeal.putExtra("NBBM", NBBM);
					iDocDeal.putExtra("BMMC", BMMC);
					iDocDeal.setClass(XWHYJY_InfoActivity.this,
							DocDealActivity.class);

					XWHYJY_InfoActivity.this.startActivityForResult(iDocDeal,
							R.layout.doc_deal);
				}
			});
		} else if (ANYC.equalsIgnoreCase("1100")) {
			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);

			BtnOperation.setVisibility(View.GONE);
			BtnOperation_submit.setVisibility(View.VISIBLE);
			BtnOperation_submit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent iDocSubmit = new Intent();

					iDocSubmit.putExtra("NBBM", NBBM);
					iDocSubmit.putExtra("BMMC", BMMC);
					iDocSubmit.putExtra("DXNM", DXNM);
					iDocSubmit.setClass(XWHYJY_InfoActivity.this,
							Submit_One_Activity.class);

					XWHYJY_InfoActivity.this.startActivityForResult(iDocSubmit,
							R.layout.submit_one);
				}
			});
			// After a successful deal step this launches the first submit screen directly, the
			// same as tapping the submit button.
			if (isDealOver) {

				Intent iDocSubmit = new Intent();

				iDocSubmit.putExtra("NBBM", NBBM);
				iDocSubmit.putExtra("BMMC", BMMC);
				iDocSubmit.putExtra("DXNM", DXNM);
				iDocSubmit.setClass(XWHYJY_InfoActivity.this,
						Submit_One_Activity.class);

				XWHYJY_InfoActivity.this.startActivityForResult(iDocSubmit,
						R.layout.submit_one);
			}
		} else {
			// Any other status hides the whole button bar.
			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.GONE);

		}

		// Ends the progress dialog shown in onCreate once the buttons are settled.
		if (pd != null) {
			pd.dismiss();
		}
	}

	// 设置Title的内容
	private void setTitle(String TableName) {
		// Writes a fixed heading into the TxtTitle view; the TableName argument does not change
		// it.
		TextView txtTitle = (TextView) findViewById(R.id.TxtTitle);
		txtTitle.setText("星河集团会议纪要");
	}

	/**
	 * 调用WebService获取文档详细信息
	 */
	private void GetBDetailAction() {
		// Code 0201 returns the record; the first root entry's thirteen fields go into sa as NBBM,
		// FWZ, FWN, FWH, WJBT, YGBM, YGSJ, YGRM, LXDH, SHYJ, HGYJ, LDQF, BZXX, and updateUI reads
		// them by these positions.
		new Thread() {
			public void run() {
				Looper.prepare();

				try {
					SoapObject request = new SoapObject("http://tempuri.org/", // NameSpace
							"Move_GetDate");
					request.addProperty("Code", "0201");
					request.addProperty("Info",
							"{\"root\":[{\"TableName\":\"" + BMMC
									+ "\",\"jlnm\":\"" + NBBM + "\"" + "}]}");

					request.addProperty("SNum",
							"SNUM_PLACEHOLDER");
					request.addProperty("yhnm",
							LoginServices.GetNBBM());

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);

					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;

					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

					HttpTransportSE androidHttpTransport = new HttpTransportSE(
							"https://oa.school.example/WebServer/Service/DBHelperOra.asmx");

					try {
						androidHttpTransport
								.call("http://tempuri.org/Move_GetDate",
										envelope);
						Object result = envelope.getResponse();
						String strResults = String.valueOf(result);

						JSONArray array = null;
						if (strResults != null
								& !"anyType{}".equalsIgnoreCase(strResults)) {

							JSONObject main = new JSONObject(strResults);
							JSONObject arr = null;
							array = main.getJSONArray("root");
							// An empty root array leaves the views unchanged and skips the read
							// mark and status steps, so no buttons are set up.
							if (array.length() > 0) {
								arr = array.getJSONObject(0);
								sa = new String[] { arr.getString("NBBM")
										.toString(), arr.getString("FWZ")
										.toString(), arr.getString("FWN")
										.toString(),
										arr.getString("FWH").toString(),
										arr.getString("WJBT").toString(),
										arr.getString("YGBM").toString(),
										arr.getString("YGSJ").toString(),
										arr.getString("YGRM").toString(),
										arr.getString("LXDH").toString(),
										arr.getString("SHYJ").toString(),
										arr.getString("HGYJ").toString(),
										arr.getString("LDQF").toString(),
										arr.getString("BZXX").toString() };
								cwjHandler.post(mUpdateResults);

							}
						}
						pd.dismiss();

					} catch (Exception e) {
						System.out.println(e);
						e.printStackTrace();
						// Any exception posts the failure toast and stops the chain, so status and
						// buttons are not refreshed.
						cwjHandler.post(showToast);
					}

				} catch (Exception e) {
					System.out.println(e);
					e.printStackTrace();
					cwjHandler.post(showToast);
				}
			}

		}.start();

	}

	/**
	 * 获取文档内容并显示出来
	 * 
	 */
	private void updateUI() {
		txtFWWH = (TextView) findViewById(R.id.txtFWWH);
		txtWJBT = (TextView) findViewById(R.id.txtWJBT);
		txtYGBM = (TextView) findViewById(R.id.txtYGBM);
		txtYGSJ = (TextView) findViewById(R.id.txtYGSJ);
		txtYGRM = (TextView) findViewById(R.id.txtYGRM);
		txtLXDH = (TextView) findViewById(R.id.txtLXDH);
		txtSHYJ = (TextView) findViewById(R.id.txtSHYJ);
		txtHGYJ = (TextView) findViewById(R.id.txtHGYJ);
		txtLDQF = (TextView) findViewById(R.id.txtLDQF);
		txtBZXX = (TextView) findViewById(R.id.txtBZXX);

		// Indexes 1 to 3 are joined with no separator into one text.
		txtFWWH.setText(sa[1] + sa[2] + sa[3]);
		txtWJBT.setText(sa[4]);
		txtYGBM.setText(sa[5]);
		// Slashes become dashes so the yyyy-MM-dd HH:mm:ss pattern can parse it; reformatting then
		// pads single digits, so a month 3 and day 5 become 03 and 05.
		String dateStr = sa[6].replaceAll("/", "-");
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date strtodate;
		try {
			strtodate = formatter.parse(dateStr);
			dateStr = formatter.format(strtodate);
		} catch (ParseException e) {
			// On a parse failure dateStr stays the dashed text unchanged.
			e.printStackTrace();
		}

		// The first ten characters of the formatted value are exactly year-month-day; a shorter
		// unparsed text is shown whole.
		txtYGSJ.setText(dateStr.length() >= 10 ? dateStr.substring(0, 10) : dateStr);
		txtYGRM.setText(sa[7]);
		txtLXDH.setText(sa[8]);
		txtSHYJ.setText(sa[9]);
		// Puts each occurrence of the text 时间 on a new line inside the opinion text.
		txtHGYJ.setText(sa[10].replace("时间", "\r\n时间"));
		txtLDQF.setText(sa[11].replace("时间", "\r\n时间"));
		txtBZXX.setText(sa[12]);

	}

	void showToast(CharSequence msg) {
		// Duration 0 is Toast.LENGTH_SHORT.
		Toast.makeText(this, msg, 0).show();
	}

}
