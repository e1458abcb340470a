/*
 * Shows the details of one record fetched over SOAP and offers edit or submit actions based on its
 * processing state. onCreate checks the login, then IniDoc reads the record keys from the Intent
 * and starts GetBDetailAction on a worker thread. When data arrives, mUpdateResults fills the
 * views on the UI thread and starts GetHJSX and setReadMark. setReadMark chains through myHandler
 * to getStatus, which sets the ANYC flag that initButton turns into visible buttons. Results from
 * DocDealActivity, Submit_One_Activity and Submit_Two_Activity come back through onActivityResult,
 * which may reload the record and so restart the chain.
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

public class GGTZ_InfoActivity extends Activity {

	Spinner s1;;
	ArrayAdapter<String> adapter;
	/**
	 * Option labels ("approve", "return for changes", "reject"); this class never attaches them to
	 * s1 or adapter.
	 */
	private static final String[] mStrings = { "同意通过", "返回修改", "否决废弃" };

	ProgressDialog pd;

	Intent intent;
	/**
	 * Default category; IniDoc replaces it only when the Intent carries a "dbfl" extra.
	 */
	String dbfl = "all";
	Button BtnOperation;

	Button BtnOperation_submit;

	String uno = null;// 传递过来的uno值
	String NBBM = "";// 传递过来的NBBM值
	String WJBT = "";// 文件标题
	/**
	 * Four-character state code set by getStatus: "0011" shows the edit button, "1100" shows the
	 * submit button, and anything else, including the initial "", hides the top bar.
	 */
	String ANYC = "";// 按钮标识
	String BMMC = "";// 表名称
	String DXNM = "";// 待回复对象的内码
	String HJMC = "";
	TextView txtTZBT;
	TextView txtQCDW;
	TextView txtQCSJ;
	TextView txtLXR;
	TextView txtLXDH;
	TextView txtLDSH;
	TextView txtBZXX;
	TextView txtFGSH;
	/**
	 * Nine Base64-decoded detail fields filled by GetBDetailAction in the order S_NBBM, TZBT,
	 * SQDW, SQSJ, LXR, LXDH, BMSH, BZXX, LDSH; updateUI reads indexes 1 to 8.
	 */
	String[] sa;
	String[] sx;
	Context context;
	/**
	 * Set when DocDealActivity reports success, so the next status check that yields "1100" opens
	 * Submit_One_Activity without a click; reset after Submit_Two_Activity returns.
	 */
	private boolean isDealOver = false;
	View convertView;
	ArrayList<String> data;

	// 线程返回消息通知
	final Handler cwjHandler = new Handler();
	// 详细信息加载完成后更新界面
	final Runnable mUpdateResults = new Runnable() {
		// Runs only after sa holds a full row; it re-reads the extras, adding HJMC, which IniDoc
		// does not read, before filling the views and starting the two follow-up requests.
		public void run() {
			intent = getIntent();
			uno = intent.getStringExtra("uno");
			NBBM = intent.getStringExtra("NBBM");
			DXNM = intent.getStringExtra("DXNM");
			BMMC = intent.getStringExtra("BMMC");
			HJMC = intent.getStringExtra("HJMC");
			
			System.out.println("----111" + HJMC);
			updateUI();
			GetHJSX();
			setReadMark();
		}
	};

	/**
	 * Main-thread relay for worker threads: 2 means the read mark was sent, so the status is
	 * fetched next; 0 means the status is known, so the buttons are drawn. Other codes fall
	 * through with no action.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 状态获取完成
				// Logs only the third character of ANYC when it is longer than two characters, for
				// example "1" for "0011", and otherwise the whole value.
				Log.i("-----", ANYC.length() > 2 ? ANYC.substring(2, 3) : ANYC);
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
	 * Sends the Base64-encoded HJMC under code "0123" and keeps HJNM, YJLX and MRYJ from the first
	 * row in sx, without decoding them.
	 */
	private void GetHJSX() {
		new Thread() {// 开启一个新的线程获取环节属性
			public void run() {
				try {
					SoapObject rpc = new SoapObject("http://tempuri.org/",
							"Move_GetDate");// 调用的方法名称

					System.out.println("0123HJMC---" + HJMC);
					rpc.addProperty("Code", "0123");
					// The JSON text is built by hand, and each value is Base64-encoded so that no
					// quote or other character in it can break the JSON.
					rpc.addProperty("Info", "{\"root\":[{\"xzhj\":\""
							+ Base64.encode(HJMC) + "\"}]}");
					rpc.addProperty("SNum", LoginActivity.SNum);
					rpc.addProperty("ipdz", LoginActivity.IP);
					rpc.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(rpc);
					envelope.bodyOut = rpc;
					envelope.dotNet = true;

					envelope.encodingStyle = SoapEnvelope.ENC;
					HttpTransportSE ht = new HttpTransportSE(
							"https://oa.campus.example/WebServer/Service/DBHelperOra.asmx");

					// 调用
					ht.call("http://tempuri.org/Move_GetDate",
							envelope); // 调用
					Object result = envelope.getResponse();

					String res = String.valueOf(result);
					Log.i("moa", "moa---------------" + res);
					// A response of "anyType{}" is how an empty result prints, so it is treated as
					// no data rather than handed to the JSON parser.
					if (envelope.getResponse() != null
							& !"anyType{}".equalsIgnoreCase(res)) {
						// 判断返回是否有数据
						JSONObject msgObj = new JSONObject(res);
						JSONArray jsonArray = msgObj.getJSONArray("root");
						if (jsonArray.length() > 0) {
							JSONObject myjObject = jsonArray.getJSONObject(0);
							sx = new String[] {
									myjObject.getString("HJNM").toString(),
									myjObject.getString("YJLX").toString(),
									myjObject.getString("MRYJ").toString() };
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					myHandler.sendEmptyMessage(4);
				}
			}
		}.start();
	}

	/**
	 * Marks the record as read on the server under code "0105" with the table name and record key.
	 * It always sends message 2, even when the call throws, so getStatus runs whether or not the
	 * mark succeeded.
	 */
	private void setReadMark() {
		new Thread() {
			public void run() {// 设置阅读标记
				try {
					SoapObject rpc = new SoapObject("http://tempuri.org/",
							"Move_Update");// 调用的方法名称
					rpc.addProperty("Code", "0105");
					rpc.addProperty("Info", "{\"root\":[{\"TableName\":\""
							+ Base64.encode(BMMC) + "\",\"jlnm\":\""
							+ Base64.encode(NBBM) + "\"}]}");
					rpc.addProperty("SNum", LoginActivity.SNum);
					rpc.addProperty("ipdz", LoginActivity.IP);
					rpc.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(rpc);
					envelope.bodyOut = rpc;
					envelope.dotNet = true;

					envelope.encodingStyle = SoapEnvelope.ENC;
					HttpTransportSE ht = new HttpTransportSE(
							"https://oa.campus.example/WebServer/Service/DBHelperOra.asmx");

					// 调用
					ht.call("http://tempuri.org/Move_Update",
							envelope); // 调用
					Object result = envelope.getResponse();

					String res = String.valueOf(result);
					Log.i("moa", "moa----------------进入了更新状态线程" + res);
					if (envelope.getResponse() != null
							& !"anyType{}".equalsIgnoreCase(res)) {
						// 判断返回是否有数据
						JSONObject msgObj = new JSONObject(res);
						JSONArray jsonArray = msgObj.getJSONArray("root");
						if (jsonArray.length() > 0) {
							JSONObject myjObject = jsonArray.getJSONObject(0);
							@SuppressWarnings("unused")
							String hasResult = "";
							// The Result flag is read but never acted on; the outcome of the mark
							// does not change what happens next.
							if (myjObject.has("Result"))
								hasResult = "1";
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
	 * Asks under code "0111" for the record's state and maps it to ANYC. It always sends message 0
	 * afterwards, so initButton runs and the progress dialog closes even on failure.
	 */
	private void getStatus() {
		new Thread() {
			public void run() {// 获取当前文件的办理状态

				try {
					SoapObject rpc = new SoapObject("http://tempuri.org/",
							"Move_GetDate");// 调用的方法名称
					rpc.addProperty("Code", "0111");
					rpc.addProperty("Info", "{\"root\":[{\"TableName\":\""
							+ Base64.encode(BMMC) + "\",\"jlnm\":\""
							+ Base64.encode(NBBM) + "\",\"wdms\":\""
							+ Base64.encode("2") + "\"}]}");
					rpc.addProperty("SNum", LoginActivity.SNum);
					rpc.addProperty("ipdz", LoginActivity.IP);
					rpc.addProperty("yhnm", LoginServices.GetNBBM());

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(rpc);
					envelope.bodyOut = rpc;
					envelope.dotNet = true;

					envelope.encodingStyle = SoapEnvelope.ENC;
					HttpTransportSE ht = new HttpTransportSE(
							"https://oa.campus.example/WebServer/Service/DBHelperOra.asmx");

					// 进入调用
					ht.call("http://tempuri.org/Move_GetDate",
							envelope);
					Object result = envelope.getResponse();

					String res = String.valueOf(result);
					if (envelope.getResponse() != null
							& !"anyType{}".equalsIgnoreCase(res)) {
						// 判断返回是否有数据
						System.out.println("!!@@!!@@" + res);
						JSONObject msgObj = new JSONObject(res);
						JSONArray jsonArray = msgObj.getJSONArray("root");
						if (jsonArray.length() > 0) {
							JSONObject myjObject = jsonArray.getJSONObject(0);
							String CLA = Base64.decode(myjObject.getString(
									"CLA").toString());
							// Decision order: CLA equal to "0" gives "0011" without reading TJ.
							// Otherwise TJ equal to "0" gives "1100", and any other TJ gives
							// "0000". An empty root array also gives "0000", while a null or
							// "anyType{}" reply leaves ANYC as it was.
							if (CLA.equals("0")) {
								ANYC = "0011";

							} else {
								String TJ = Base64.decode(myjObject.getString(
										"TJ").toString());
								if (TJ.equals("0")) {
									ANYC = "1100";
								} else {
									ANYC = "0000";
								}
							}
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

	/**
	 * Request codes are layout ids, so each case matches the screen that was started. Result code
	 * 20 means success and 21 means failure.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		switch (requestCode) {
		case R.layout.doc_deal:

			if (resultCode == 20) {
				isDealOver = true;
				showToast("处理成功！");
				// Reloading re-runs the whole chain; because isDealOver is now true, a new state
				// of "1100" opens the submit screen by itself.
				IniDoc();
			}
			if (resultCode == 21) {
				showToast("处理失败，请稍候再试或联系管理员！");
			}
			break;
		// Step one of submission; on success it starts step two with the choice stored in the
		// shared publicClassAsService field plus this record's keys.
		case R.layout.submit_one:
			if (resultCode == 20) {
				
				Log.i("moa", "-----------submitone:"+publicClassAsService.strChoicedStateNbbm);
				Intent intent1=new Intent();
				intent1.putExtra("HJNM", publicClassAsService.strChoicedStateNbbm);
				intent1.putExtra("BMMC", this.BMMC);
				intent1.putExtra("NBBM", this.NBBM);
				intent1.setClass(this, Submit_Two_Activity.class);
				startActivityForResult(intent1, R.layout.submit_two);
				
			}
			
			break;
		case R.layout.submit_two:
			switch (resultCode) {
			case 20: {// 提交成功
				showToast("操作成功！");
				break;
			}
			case 21: {// 提交失败
				showToast("提交失败！");
				break;
			}
			}
			// Any result from step two, including a cancel, clears the auto-submit flag and
			// reloads the record, so the buttons match the new server state.
			isDealOver = false;
			IniDoc();
			break;

		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Must run on the UI thread after getStatus has set ANYC; the buttons come from onCreate, so
	 * it cannot run before setContentView.
	 */
	protected void initButton() {
		if (ANYC.equalsIgnoreCase("0011")) {
			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);

			// 编辑办理
			BtnOperation.setVisibility(View.VISIBLE);
			BtnOperation_submit.setVisibility(View.GONE);
			BtnOperation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("NBBM", NBBM);
					intent.putExtra("BMMC", BMMC);

					intent.setClass(GGTZ_InfoActivity.this, DocDealActivity.class);
					startActivityForResult(intent, R.layout.doc_deal);
				}
			});

		} else {
			if (ANYC.equalsIgnoreCase("1100")) {
				RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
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
						
						intent.setClass(GGTZ_InfoActivity.this, Submit_One_Activity.class);
						startActivityForResult(intent, R.layout.submit_one);
					}
				});

				// Opens the same screen as the submit button would, right after a successful edit,
				// so the user goes straight from editing to submitting.
				if (isDealOver) {
					Intent intent = new Intent();
					intent.putExtra("NBBM", NBBM);
					intent.putExtra("BMMC", BMMC);
					intent.putExtra("DXNM", DXNM);
					intent.setClass(GGTZ_InfoActivity.this, Submit_One_Activity.class);
					startActivityForResult(intent, R.layout.submit_one);
				}
			} else {
				RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
				rlayout.setVisibility(View.GONE);
			}
		}
		// The dialog is dismissed here, at the end of the chain, and not when the details finish
		// loading.
		if (pd != null)
			pd.dismiss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		// An empty, null or all-placeholder login id sends the user to LoginActivity and closes
		// this screen before any layout or network work.
		if ("".equals(LoginServices.GetNBBM())|| LoginServices.GetNBBM() == null
				|| "00000-000-0000-0000-000".equals(LoginServices.GetNBBM())) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			setContentView(R.layout.gonggaotongzhi);

			BtnOperation = (Button) findViewById(R.id.BtnOperation);

			BtnOperation_submit = (Button) findViewById(R.id.BtnOperation_submit);

			// The dialog is cancelable and stays up until initButton, the empty-data branch or the
			// error runnable closes it.
			pd = ProgressDialog.show(this, "请稍候", "正在连接服务器...", true, true);

			IniDoc();

		}
	}

	/**
	 * Also used to reload after a child screen returns, so it must not rebuild the views; it only
	 * re-reads the keys and starts a new fetch.
	 */
	private void IniDoc() {
		intent = getIntent();
		uno = intent.getStringExtra("uno");// 传递过来的uno值
		NBBM = intent.getStringExtra("NBBM");
		DXNM = intent.getStringExtra("DXNM");
		BMMC = intent.getStringExtra("BMMC");
		Log.i("moa", "ZYDH:---------------" + DXNM+","+uno);
		if (intent.hasExtra("dbfl")) {
			dbfl = intent.getStringExtra("dbfl");
		}

		setTitle(BMMC);

		GetBDetailAction();

	}

	/**
	 * Empty private overload; a String argument binds here rather than to
	 * Activity.setTitle(CharSequence), so the call in IniDoc leaves the window title unchanged.
	 */
	private void setTitle(String TableName) {
	}

	private void GetBDetailAction() {
		new Thread() {
			// 开启一个新的线程访问Webservice加载详细信息
			public void run() {
				// Gives the worker thread a Looper; results still reach the UI only through
				// cwjHandler.post.
				Looper.prepare();// 为该线程准备Looper
				try {
					SoapObject rpc = new SoapObject("http://tempuri.org/",
							"Move_GetDate");// 调用的方法名称
					rpc.addProperty("Code", "0201");
					rpc.addProperty("Info", "{\"root\":[{\"TableName\":\""
							+ Base64.encode(BMMC)
							+ "\",\"jlnm\":\""
							+ Base64.encode(NBBM) + "\"}]}");
					rpc.addProperty("SNum", LoginActivity.SNum);
					rpc.addProperty("ipdz", LoginActivity.IP);
					rpc.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(rpc);
					envelope.bodyOut = rpc;
					envelope.dotNet = true;

					envelope.encodingStyle = SoapEnvelope.ENC;
					HttpTransportSE ht = new HttpTransportSE(
							"https://oa.campus.example/WebServer/Service/DBHelperOra.asmx");

					// 调用
					ht.call("http://tempuri.org/Move_GetDate",
							envelope); // 调用
					Object result = envelope.getResponse();

					String res = String.valueOf(result);
					Log.i("moa", "mark!-!_!_!_!_!_!_" + res);
					// Detail request under code "0201". Only the first row is used, and the return
					// after posting mUpdateResults keeps the dismiss-only runnable below from
					// running on success.
					if (res != null
							& !"anyType{}".equalsIgnoreCase(res)) {
						// 判断返回是否有数据
						JSONObject msgObj = new JSONObject(res);
						JSONArray jsonArray = msgObj.getJSONArray("root");
						if (jsonArray.length() > 0) {
							JSONObject myjObject = jsonArray.getJSONObject(0);
							sa = new String[] {
									Base64.decode(myjObject.getString(
											"S_NBBM").toString()),
									Base64.decode(myjObject.getString("TZBT")
											.toString()),
									Base64.decode(myjObject.getString("SQDW")
											.toString()),
									Base64.decode(myjObject.getString("SQSJ")
											.toString()),
									Base64.decode(myjObject.getString("LXR")
											.toString()),
									Base64.decode(myjObject.getString("LXDH")
											.toString()),
									Base64.decode(myjObject.getString("BMSH")
											.toString()),
									Base64.decode(myjObject.getString("BZXX")
											.toString()),
									Base64.decode(myjObject.getString("LDSH")
											.toString()) };

							cwjHandler.post(mUpdateResults);
							return;
						}
					}
					// With no row, the dialog is closed and the screen stays empty; no status
					// check or buttons follow.
					cwjHandler.post(new Runnable() { public void run() { pd.dismiss(); } });

				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, including a missing JSON field or bad Base64, shows the error
					// toast and closes the dialog on the UI thread.
					cwjHandler.post(showToast);
				}
			}
		}.start();
	}

	private void updateUI() {

		txtTZBT = (TextView) findViewById(R.id.txtTZBT);
		txtQCDW = (TextView) findViewById(R.id.txtQCDW);
		txtQCSJ = (TextView) findViewById(R.id.txtQCSJ);
		txtLXR = (TextView) findViewById(R.id.txtLXR);
		txtLXDH = (TextView) findViewById(R.id.txtLXDH);

		txtLDSH = (TextView) findViewById(R.id.txtLDSH);
		txtBZXX = (TextView) findViewById(R.id.txtBZXX);
		txtFGSH = (TextView) findViewById(R.id.txtFGSH);

		// Slashes become dashes so the text fits "yyyy-MM-dd". Parsing reads only the leading
		// date, so a trailing time is dropped, and reformatting pads a single-digit month or day
		// to two digits. If parsing fails, the dash-replaced text is shown as is.
		String str1 = sa[3].replaceAll("/", "-");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date1;
		try {
			date1 = sdf.parse(str1);

			str1 = sdf.format(date1);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		txtTZBT.setText(sa[1]);
		txtQCDW.setText(sa[2]);
		txtQCSJ.setText(str1);
		txtLXR.setText(sa[4]);
		txtLXDH.setText(sa[5]);

		// The server marks line breaks as "<br/>", which TextView would show as literal text, so
		// they become newline characters.
		txtLDSH.setText(sa[6].replaceAll("<br/>", "\n"));
		txtBZXX.setText(sa[7]);
		txtFGSH.setText(sa[8].replaceAll("<br/>", "\n"));
	}

	void showToast(CharSequence msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	// 线程中返回错误消息
	final Runnable showToast = new Runnable() {
		public void run() {
			showToast("处理失败，请稍候再试或联系管理员！");
			pd.dismiss();
		}
	};
}
