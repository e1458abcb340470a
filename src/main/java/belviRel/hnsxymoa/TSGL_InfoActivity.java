/*
 * Shows one record picked by the NBBM and BMMC extras, then offers a process or submit action
 * based on the record's state. Each server call is a SOAP request to the same service, made on its
 * own thread, and its Info argument is a one-row JSON root array with Base64-encoded values. The
 * calls run as a chain. The detail fetch posts mUpdateResults to the UI thread, which fills the
 * views and starts the read mark. That step sends message 2 to start the state query, and the
 * query sends message 0 to set up the buttons. Results from the deal and submit screens return to
 * onActivityResult and start the chain again through IniDoc.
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

public class TSGL_InfoActivity extends Activity {
	private final static String[] mStrings = { "同意通过", "返回修改", "否决废弃" };
	Context context;
	Intent intent;
	String dbfl = "all";
	/**
	 * ANYC holds the state code that getStatus sets: "0011" shows the process button, "1100" shows
	 * the submit button, and any other value, including the initial empty string, hides the top
	 * menu.
	 */
	String uno = null, NBBM = "", WJBT = "", ANYC = "", BMMC = "", DXNM = "";
	Button BtnOperation, BtnOperation_submit;
	ProgressDialog pd;
	/**
	 * Holds the six decoded detail fields in the order S_NBBM, WJBM, NGRQ, WJBT, WJNR, BZXX; the
	 * worker thread writes it and updateUI reads it only after the post to the UI thread.
	 */
	String[] sa;
	/**
	 * Set after a successful deal so that the next initButton in state "1100" opens the submit
	 * screen without a click; returning from the second submit screen clears it.
	 */
	private boolean isDealOver = false;
	View convertView;
	TextView txtWJBT, txtDJSJ, txtNR, txtWJBM, txtBZXX;
	Spinner s1;
	ArrayAdapter<String> adapter;
	ArrayList<String> data;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted here from
	 * worker threads run on the UI thread.
	 */
	final Handler cwjHandler = new Handler();
	// 更新UI并设置已读标记
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateUI();
			setReadMark();
		}
	};
	/**
	 * Also bound to the main thread; message 2 starts the state query after the read mark, and
	 * message 0 applies its result to the buttons.
	 */
	Handler myHandler = new Handler() {
		// 重写消息处理函数
		public void handleMessage(Message msg) {
			// 判断消息码
			switch (msg.what) {
			case 0:
				Log.i("-----", ANYC);
				initButton();
				break;
			case 2:
				getStatus();
				break;
			default:
				break;
			}
			// 调用父类方法
			super.handleMessage(msg);
		}
	};
	/**
	 * Posted when the detail fetch throws, and it closes the progress dialog because the chain
	 * that would normally reach initButton never starts.
	 */
	final Runnable showToast = new Runnable() {
		public void run() {
			showToast("处理失败，请稍候再试或联系管理员！");
			pd.dismiss();
		}
	};

	/**
	 * Sends update code 0105 for this record; success and any exception both send message 2, so
	 * the state query runs even when marking fails.
	 */
	private void setReadMark() {
		new Thread() {
			public void run() {

				try {
					// 建立请求
					SoapObject request = new SoapObject(
							"http://tempuri.org/", "Move_Update");
					request.addProperty("Code", "0105");
					// With BMMC "T" the table part is Base64 "VA==", which gives
					// {"root":[{"TableName":"VA==","jlnm":...}]}.
					request.addProperty(
							"Info",
							"{\"root\":[{\"TableName\":\""
									+ Base64.encode(BMMC) + "\",\"jlnm\":\""
									+ Base64.encode(NBBM) + "\"}]}");
					request.addProperty("SNum", LoginActivity.SNum);
					request.addProperty("ipdz", LoginActivity.IP);
					request.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;// 设置请求体
					envelope.dotNet = true;// 是.net开发的服务时要这样写
					envelope.encodingStyle = SoapEnvelope.ENC;

					HttpTransportSE transport = new HttpTransportSE(
							"https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
					transport.call("http://tempuri.org/Move_Update", envelope);
					Object object = envelope.getResponse();

					String result = String.valueOf(object);
					Log.i("moa", "moa----------------进入了更新状态线程"+result);
					int flagResult = 0;
					// A reply counts only when it is present and is not the text anyType{} that an
					// empty ksoap2 response prints as.
					boolean tagExist = (envelope.getResponse() != null);
					boolean tagState = !("anyType{}".equalsIgnoreCase(result));
					flagResult = (tagExist & tagState) ? 1 : 0;

					if (flagResult != 0) {
						JSONObject responseJson = new JSONObject(
								String.valueOf(result));
						JSONArray detailJson = responseJson
								.getJSONArray("root");
						if (detailJson.length() > 0) {
							JSONObject firstRow = detailJson.getJSONObject(0);
							firstRow.has("Result");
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
	 * Query code 0111 uses the same Info shape plus wdms, which is Base64 of "2" ("Mg=="), and
	 * turns the first returned row into ANYC.
	 */
	private void getStatus() {
		new Thread() {
			public void run() {
				try {
					// 建立请求
					SoapObject request = new SoapObject(
							"http://tempuri.org/", "Move_GetDate");
					request.addProperty("Code", "0111");
					request.addProperty(
							"Info",
							"{\"root\":[{\"TableName\":\""
									+ Base64.encode(BMMC) + "\",\"jlnm\":\""
									+ Base64.encode(NBBM) + "\",\"wdms\":\""
									+ Base64.encode("2") + "\"}]}");
					request.addProperty("SNum", LoginActivity.SNum);
					request.addProperty("ipdz", LoginActivity.IP);
					request.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;// 设置请求体
					envelope.dotNet = true;// 是.net开发的服务时要这样写
					envelope.encodingStyle = SoapEnvelope.ENC;

					HttpTransportSE transport = new HttpTransportSE(
							"https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
					transport.call("http://tempuri.org/Move_GetDate", envelope);
					Object object = envelope.getResponse();

					String result = String.valueOf(object);
					int flagResult = 0;
					boolean tagExist = (envelope.getResponse() != null);
					boolean tagState = !("anyType{}".equalsIgnoreCase(result));
					flagResult = (tagExist & tagState) ? 1 : 0;

					// On an empty reply ANYC keeps its earlier value, which is the initial empty
					// string on the first load.
					if (flagResult != 0) {
						System.out.println("!!@@!!@@" + result);
						JSONObject responseJson = new JSONObject(
								String.valueOf(result));
						JSONArray detailJson = responseJson
								.getJSONArray("root");
						if (detailJson.length() > 0) {
							JSONObject firstRow = detailJson.getJSONObject(0);
							// CLA is checked before TJ: CLA "MA==" decodes to "0" and gives "0011"
							// even if TJ is also "0"; otherwise TJ "MA==" gives "1100"; any other
							// row, or no rows, gives "0000".
							if (Base64.decode(
									firstRow.getString("CLA").toString())
									.equals("0")) {
								ANYC = "0011";
							} else if (Base64.decode(
									firstRow.getString("TJ").toString())
									.equals("0")) {
								ANYC = "1100";
							} else {
								ANYC = "0000";
							}
						} else {
							ANYC = "0000";
						}
					}
					// Sent on success and on any exception, so initButton still runs and closes
					// the progress dialog.
					myHandler.sendEmptyMessage(0);
				} catch (Exception e) {
					myHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request codes are layout ids; result 20 means success and 21 means failure.
		switch (requestCode) {
		case R.layout.doc_deal:
			// A successful deal reloads the record, and the flag makes initButton open the first
			// submit screen on its own if the new state is "1100".
			if (resultCode == 20) {
				isDealOver = true;
				showToast("处理成功！");
				IniDoc();
			} else if (resultCode == 21) {
				showToast("处理失败，请稍候再试或联系管理员！");
			}
			break;
		case R.layout.submit_one:
			// HJNM is taken from the shared static publicClassAsService.strChoicedStateNbbm at
			// this moment, not from the returned intent.
			if (resultCode == 20) {
				Log.i("moa", "-----------submitone:" + publicClassAsService.strChoicedStateNbbm);
				Intent intent = new Intent();
				intent.putExtra("HJNM", publicClassAsService.strChoicedStateNbbm);
				intent.putExtra("BMMC", BMMC);
				intent.putExtra("NBBM", NBBM);
				intent.setClass(TSGL_InfoActivity.this,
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
			// Every result from the second submit screen, including unknown codes, clears the flag
			// and reloads, so the buttons follow the server state again.
			isDealOver = false;
			IniDoc();
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Each call sets the listeners again, which replaces the earlier ones, so repeated reloads do
	 * not stack click handlers.
	 */
	protected void initButton() {
		if (ANYC.equalsIgnoreCase("0011")) {
			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);
			BtnOperation.setVisibility(View.VISIBLE);
			BtnOperation_submit.setVisibility(View.GONE);
			// 处理
			BtnOperation.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("NBBM", NBBM);
					intent.putExtra("BMMC", BMMC);
					intent.setClass(TSGL_InfoActivity.this,
							DocDealActivity.class);
					startActivityForResult(intent, R.layout.doc_deal);
				}
			});
		} else if (ANYC.equalsIgnoreCase("1100")) {
			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);
			BtnOperation.setVisibility(View.GONE);
			BtnOperation_submit.setVisibility(View.VISIBLE);
			// 阅读完毕，提交
			BtnOperation_submit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("NBBM", NBBM);
					intent.putExtra("BMMC", BMMC);
					intent.putExtra("DXNM", DXNM);
					intent.setClass(TSGL_InfoActivity.this,
							Submit_One_Activity.class);
					startActivityForResult(intent, R.layout.submit_one);
				}
			});
			// Only reached after a successful deal; a plain reload in state "1100" waits for the
			// submit button.
			if (isDealOver) {
				Intent intent = new Intent();
				intent.putExtra("NBBM", NBBM);
				intent.putExtra("BMMC", BMMC);
				intent.putExtra("DXNM", DXNM);
				intent.setClass(TSGL_InfoActivity.this,
						Submit_One_Activity.class);
				startActivityForResult(intent, R.layout.submit_one);
			}
		} else {
			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.GONE);
		}
		// pd is null only when onCreate took the login branch.
		if (pd != null)
			pd.dismiss();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Shows the record only for a logged-in user id that is neither empty nor equal to the
		// fixed string checked here; otherwise it opens the login screen and closes this one.
		if (!"".equals(LoginServices.GetNBBM())
				&& LoginServices.GetNBBM() != null&&!"00000-000-0000-0000-000".equals(LoginServices.GetNBBM())) {
			setContentView(R.layout.tushuziliao);
			BtnOperation = (Button) findViewById(R.id.BtnOperation);
			BtnOperation_submit = (Button) findViewById(R.id.BtnOperation_submit);
			// The dialog can be cancelled; initButton and the failure runnable also close it.
			pd = ProgressDialog.show(this, "请稍候", "正在连接服务器...", true, true);
			IniDoc();
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Reads the launching intent again on every call, so a reload after a deal or submit fetches
	 * the same record.
	 */
	private void IniDoc() {
		intent = getIntent();
		uno = intent.getStringExtra("uno");
		NBBM = intent.getStringExtra("NBBM");
		DXNM = intent.getStringExtra("DXNM");
		BMMC = intent.getStringExtra("BMMC");
		Log.i("moa", "ZYDH:---------------" + DXNM + "," + uno);
		if (intent.hasExtra("dbfl"))
			dbfl = intent.getStringExtra("dbfl");
		setTitle(BMMC);

		GetBDetailAction();
	}

	private void setTitle(String TableName) {

	}

	/**
	 * Detail query code 0201 returns one row of Base64 fields; only the first row is used.
	 */
	private void GetBDetailAction() {
		new Thread() {
			public void run() {
				Looper.prepare();
				try {

					// 建立请求
					SoapObject request = new SoapObject(
							"http://tempuri.org/", "Move_GetDate");
					request.addProperty("Code", "0201");
					request.addProperty(
							"Info",
							"{\"root\":[{\"TableName\":\""
									+ Base64.encode(BMMC) + "\",\"jlnm\":\""
									+ Base64.encode(NBBM) + "\"}]}");
					request.addProperty("SNum", LoginActivity.SNum);
					request.addProperty("ipdz", LoginActivity.IP);
					request.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;// 设置请求体
					envelope.dotNet = true;// 是.net开发的服务时要这样写
					envelope.encodingStyle = SoapEnvelope.ENC;

					HttpTransportSE transport = new HttpTransportSE(
							"https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
					transport.call("http://tempuri.org/Move_GetDate", envelope);
					Object object = envelope.getResponse();

					String result = String.valueOf(object);
					Log.i("moa", "mark!-!_!_!_!_!_!_" + result);
					int flagResult = 0;
					boolean tagExist = (result != null);
					boolean tagState = !("anyType{}".equalsIgnoreCase(result));
					flagResult = (tagExist & tagState) ? 1 : 0;

					if (flagResult != 0) {
						JSONObject reader = new JSONObject(
								String.valueOf(result));
						JSONArray rows = reader.getJSONArray("root");
						// If there are no rows, nothing is posted, so the views stay empty and no
						// read mark or state query runs; only the dialog is closed.
						if (rows.length() > 0) {
							JSONObject record = rows
									.getJSONObject(0);
							// 文件详情赋值
							sa = new String[] {
									Base64.decode(record
											.getString("S_NBBM").toString()),
									Base64.decode(record
											.getString("WJBM").toString()),
									Base64.decode(record
											.getString("NGRQ").toString()),
									Base64.decode(record
											.getString("WJBT").toString()),
									Base64.decode(record
											.getString("WJNR").toString()),
									Base64.decode(record
											.getString("BZXX").toString()) };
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

		txtWJBM = (TextView) findViewById(R.id.txtWJBM);
		txtWJBT = (TextView) findViewById(R.id.txtWJBT);
		txtDJSJ = (TextView) findViewById(R.id.txtDJRQ);
		txtNR = (TextView) findViewById(R.id.txtNR);
		txtBZXX=(TextView) findViewById(R.id.txtBZXX);
		// Slashes become dashes and then the value is parsed and formatted again, so a
		// single-digit month or day comes out zero-padded and any text after the date is dropped;
		// if parsing fails, the dashed text is shown as it is.
		String str1 = sa[2].replaceAll("/", "-");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date1;
		try {
			date1 = sdf.parse(str1);
			str1 = sdf.format(date1);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		txtWJBM.setText(sa[1]);
		txtDJSJ.setText(str1);
		txtWJBT.setText(sa[3]);
		txtNR.setText(sa[4]);
		txtBZXX.setText(sa[5]);
	}

	void showToast(CharSequence msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

}
