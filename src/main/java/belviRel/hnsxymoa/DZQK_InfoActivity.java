/*
 * Shows one document's details fetched from a SOAP web service and runs a chain of follow-up calls
 * that depend on its processing status. After the login check, IniDoc reads the record keys from
 * the launching intent, and a worker thread fetches the detail fields into sa. The main-thread
 * handlers then fill the text views and start a call that marks the record. When that call ends,
 * whether it succeeded or not, a status query stores ANYC, and initButton uses that value to
 * choose which action button is shown. Results from the deal and submit screens come back through
 * onActivityResult, which reloads the document and can chain into the next submit screen.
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
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import belviRel.services.LoginServices;
import belviRel.util.publicClassAsService;

public class DZQK_InfoActivity extends Activity {
	Intent intent;
	TextView txtWJBT, txtQKH, txtZKH, txtBSDW, txtFBRQ, txtBZXX;
	Button BtnOperation, BtnOperation_submit;
	private static final String[] mStrings = { "同意通过", "返回修改", "否决废弃" };
	ArrayAdapter<String> adapter;
	ArrayList<String> data;
	Spinner s1;
	/**
	 * Detail fields from the first root entry, in the order NBBM, WJBT, QKH, ZKH, BSDW, FBRQ,
	 * BZXX; the fetch thread writes them before posting mUpdateResults, and updateUI reads them by
	 * index.
	 */
	String[] sa;
	ProgressDialog pd;
	String dbfl = "all";
	String uno = null;
	/**
	 * ANYC starts as "0000", which matches neither branch in initButton, so the action bar stays
	 * hidden until a matching status arrives.
	 */
	String NBBM = "", DXNM = "", WJBT = "", ANYC = "0000", BMMC = "";
	View convertView;
	/**
	 * Set after a successful deal result so that the next "1100" status opens the first submit
	 * screen without a click; cleared after the second submit screen returns.
	 */
	private boolean isDealOver = false;

	Context context;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		// Continues only when the logged-in user key is non-null, non-empty and differs from a
		// fixed value; otherwise the login screen is opened and this activity finishes.
		if (LoginServices.GetNBBM() != null
				&& !"".equals(LoginServices.GetNBBM())
				&& !"00000-000-0000-0000-000".equals(LoginServices.GetNBBM())) {
			setContentView(R.layout.dianzikanwu);
			BtnOperation = (Button) findViewById(R.id.BtnOperation);
			BtnOperation_submit = (Button) findViewById(R.id.BtnOperation_submit);
			// The dialog can be cancelled and stays up until the detail fetch thread, the failure
			// runnable or initButton dismisses it.
			pd = ProgressDialog.show(this, "请稍候", "正在连接服务器...", true, true);
			IniDoc();
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}

	private void IniDoc() {
		intent = getIntent();
		uno = intent.getStringExtra("uno");
		NBBM = intent.getStringExtra("NBBM");
		DXNM = intent.getStringExtra("DXNM");
		BMMC = intent.getStringExtra("BMMC");
		// dbfl keeps its default of "all" unless the caller passes one.
		if (intent.hasExtra("dbfl")) {
			dbfl = intent.getStringExtra("dbfl");
		}

		txtWJBT = (TextView) findViewById(R.id.txtWJBT);
		WJBT = intent.getStringExtra("WJBT");

		// setTitle shows WJBT rather than its argument, so WJBT must be read before this call.
		setTitle(BMMC);// 函数中修改布局
		GetBDetailAction();
	}

	/**
	 * Both handlers are created with the activity on the main thread, so runnables posted to
	 * cwjHandler and messages sent to myHandler run there and can touch views.
	 */
	final Handler cwjHandler = new Handler();
	/**
	 * Runs only after the detail fetch succeeds; filling the views first and then starting the
	 * mark call gives the order detail, mark, status, buttons.
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateUI();
			setReadMark();
		}
	};

	/**
	 * Sends BMMC and NBBM as a one-entry root array under code 0105. The reply is parsed, but
	 * nothing is taken from it. Message 2 is sent whether the call succeeds or throws, so the
	 * status query always follows.
	 */
	private void setReadMark() {
		final Thread t = new Thread() {
			public void run() {
				try {
					String namespace = "http://tempuri.org/";
					String methodName = "Move_Update";
					String endPoint = "https://oa.example/WebServer/Service/DBHelperOra.asmx";
					String soapAction = "http://tempuri.org/Move_Update";
					SoapObject rpc = new SoapObject(namespace, methodName);
					rpc.addProperty("Code", "0105");
					// JSONObject.quote escapes each value into a JSON string literal, and
					// String.valueOf turns a missing extra into the text null instead of throwing.
					rpc.addProperty("Info", "{\"root\":[" + "{\"TableName\":"
							+ JSONObject.quote(String.valueOf(BMMC)) + ","
							+ "\"jlnm\":"
							+ JSONObject.quote(String.valueOf(NBBM)) + "}]}");
					rpc.addProperty("SNum",
							"00000000-0000-0000-0000-000000000000");
					rpc.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapSerializationEnvelope.VER11);
					// set the outgoing message to be the rpc
					envelope.setOutputSoapObject(rpc);
					envelope.bodyOut = rpc;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					HttpTransportSE ht = new HttpTransportSE(endPoint);

					ht.call(soapAction, envelope);
					Object response = envelope.getResponse();
					String ret = String.valueOf(response);
					Log.i("moa", "moa----------------进入了更新状态线程" + ret);
					if (((envelope.getResponse() != null) & (!"anyType{}"
							.equalsIgnoreCase(ret))) != false) {
						JSONObject jo = new JSONObject(ret);
						JSONArray ja = jo.getJSONArray("root");
						if (ja.length() > 0) {
							JSONObject objtemp = ja.getJSONObject(0);
							if (objtemp.has("Result")) {
							}
						}
					}
					myHandler.sendEmptyMessage(2);
				} catch (Exception e) {
					myHandler.sendEmptyMessage(2);
				}
			}
		};
		t.start();
	}

	/*
	 * 获取表单处理状态
	 */
	private void getStatus() {
		// Queries the status for NBBM under code 0111. A root entry without ANYC, or an empty root
		// array, resets ANYC to "0000", while a null or anyType{} reply leaves the previous ANYC
		// in place. Message 0 is sent in every case, including exceptions, so initButton always
		// runs and dismisses the progress dialog.
		final Thread t = new Thread() {
			public void run() {
				try {
					String namespace = "http://tempuri.org/";
					String methodName = "Move_GetDate";
					String endPoint = "https://oa.example/WebServer/Service/DBHelperOra.asmx";
					String soapAction = "http://tempuri.org/Move_GetDate";
					SoapObject rpc = new SoapObject(namespace, methodName);
					rpc.addProperty("Code", "0111");
					rpc.addProperty("Info", "{\"root\":[{\"jlnm\":"
							+ JSONObject.quote(String.valueOf(NBBM)) + "}]}");
					rpc.addProperty("SNum",
							"00000000-0000-0000-0000-000000000000");
					rpc.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapSerializationEnvelope.VER11);
					// set the outgoing message to be the rpc
					envelope.setOutputSoapObject(rpc);
					envelope.bodyOut = rpc;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					HttpTransportSE ht = new HttpTransportSE(endPoint);

					ht.call(soapAction, envelope);
					Object response = envelope.getResponse();
					String ret = String.valueOf(response);
					if (((envelope.getResponse() != null) & (!"anyType{}"
							.equalsIgnoreCase(ret))) != false) {
						JSONObject jo = new JSONObject(ret);
						JSONArray ja = jo.getJSONArray("root");
						if (ja.length() > 0) {
							JSONObject objtemp = ja.getJSONObject(0);
							if (objtemp.has("ANYC")) {

								ANYC = objtemp.getString("ANYC");
							} else {
								ANYC = "0000";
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
		};
		t.start();
	}

	/**
	 * Message 2 comes from setReadMark and starts getStatus; message 0 comes from getStatus and
	 * applies the status to the buttons.
	 */
	Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0: {
				initButton();
			}
				break;
			case 2:
				getStatus();

				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}

	};

	/**
	 * Posted when the detail fetch throws, so the failure is reported and the progress dialog
	 * closed on the main thread.
	 */
	final Runnable showToast = new Runnable() {
		public void run() {
			showToast("处理失败，请稍候再试或联系管理员！");
			pd.dismiss();
		}
	};

	/**
	 * 
	 * 初始化 按钮
	 */
	protected void initButton() {

		// Status "0011" shows only the deal button, which opens DocDealActivity with NBBM and
		// BMMC. The layout id serves as the request code so that onActivityResult can tell the
		// screens apart.
		if (ANYC.equalsIgnoreCase("0011")) {

			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);

			BtnOperation.setVisibility(View.VISIBLE);
			BtnOperation_submit.setVisibility(View.GONE);
			BtnOperation.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.putExtra("NBBM", NBBM);
					intent.putExtra("BMMC", BMMC);
					intent.setClass(context, DocDealActivity.class);
					startActivityForResult(intent, R.layout.doc_deal);
				}
			});

		} else {
			// Status "1100" shows only the submit button, which opens Submit_One_Activity with
			// NBBM, BMMC and DXNM.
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

						intent.setClass(context, Submit_One_Activity.class);
						startActivityForResult(intent, R.layout.submit_one);

					}
				});

				// After a successful deal, the reload lands here and opens the first submit screen
				// at once instead of waiting for a click.
				if (isDealOver) {
					Intent intent = new Intent();
					intent.putExtra("NBBM", NBBM);
					intent.putExtra("BMMC", BMMC);
					intent.putExtra("DXNM", DXNM);

					intent.setClass(context, Submit_One_Activity.class);
					startActivityForResult(intent, R.layout.submit_one);

				}
			} else {
				// Any other status, including the initial "0000", hides the whole action bar.
				RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
				rlayout.setVisibility(View.GONE);

			}
		}
		if (pd != null) {
			pd.dismiss();
		}

	}

	private void setTitle(String TableName) {
		TextView txtTitle = (TextView) findViewById(R.id.TxtTitle);
		txtTitle.setText(WJBT);

	}

	private void GetBDetailAction() {
		final Thread t = new Thread() {
			public void run() {
				Looper.prepare();
				try {
					String namespace = "http://tempuri.org/";
					String methodName = "Move_GetDate";
					String endPoint = "https://oa.example/WebServer/Service/DBHelperOra.asmx";
					String soapAction = "http://tempuri.org/Move_GetDate";
					// 指定WebService的命名空间和调用的方法名
					SoapObject rpc = new SoapObject(namespace, methodName);
					rpc.addProperty("Code", "0201");
					rpc.addProperty("Info", "{\"root\":[" + "{\"TableName\":"
							+ JSONObject.quote(String.valueOf(BMMC)) + ","
							+ "\"jlnm\":"
							+ JSONObject.quote(String.valueOf(NBBM)) + "}]}");
					rpc.addProperty("SNum",
							"00000000-0000-0000-0000-000000000000");
					rpc.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapSerializationEnvelope.VER11);
					envelope.setOutputSoapObject(rpc);
					envelope.bodyOut = rpc;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					HttpTransportSE ht = new HttpTransportSE(endPoint);

					ht.call(soapAction, envelope);
					Object response = envelope.getResponse();
					String ret = String.valueOf(response);

					// A reply equal to anyType{} in any letter case, or an empty root array,
					// leaves the views unchanged and posts nothing, so the mark and status steps
					// do not run.
					if (((ret != null) & (!"anyType{}"
							.equalsIgnoreCase(ret))) != false) {
						JSONObject jo = new JSONObject(ret);
						JSONArray ja = jo.getJSONArray("root");
						int ilen = ja.length();
						if (ilen > 0) {
							JSONObject objtemp = ja.getJSONObject(0);
							// getString throws if any of the seven keys is missing; that falls
							// into the catch, which posts the failure toast.
							String[] list = { objtemp.getString("NBBM")
									.toString(), objtemp.getString("WJBT")
									.toString(), objtemp.getString("QKH")
									.toString(), objtemp.getString("ZKH")
									.toString(), objtemp.getString("BSDW")
									.toString(), objtemp.getString("FBRQ")
									.toString(), objtemp.getString("BZXX")
									.toString() };
							sa = list;
							cwjHandler.post(mUpdateResults);
						}
					}
				} catch (Exception e) {
					System.out.println(e);
					e.printStackTrace();
					cwjHandler.post(showToast);
				}
				pd.dismiss();
			}
		};
		t.start();
	}

	private void updateUI() {

		txtWJBT = (TextView) findViewById(R.id.txtWJBT);
		txtQKH = (TextView) findViewById(R.id.txtQKH);
		txtZKH = (TextView) findViewById(R.id.txtZKH);
		txtBSDW = (TextView) findViewById(R.id.txtBSDW);
		txtFBRQ = (TextView) findViewById(R.id.txtFBRQ);
		txtBZXX = (TextView) findViewById(R.id.txtBZXX);
		txtWJBT.setText(sa[1]);
		txtQKH.setText(sa[2]);
		txtZKH.setText(sa[3]);
		txtBSDW.setText(sa[4]);

		// Slashes become dashes so the pattern can parse the value. Reformatting pads single-digit
		// parts, for example month 3 becomes 03, so the first 10 characters hold the full
		// year-month-day. If parsing fails, the dashed text is kept and still cut to 10
		// characters.
		String fbrq = sa[5].replaceAll("/", "-");
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date dt;
		try {
			dt = f.parse(fbrq);
			fbrq = f.format(dt);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		txtFBRQ.setText(fbrq.length() > 10 ? fbrq.substring(0, 10) : fbrq);

		txtBZXX.setText(sa[6]);
	}

	/**
	 * Request codes are the layout ids used when each screen was started; result code 20 is
	 * treated as success and 21 as failure.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {// 重写onActivityResult方法
		switch (requestCode) {
		case R.layout.doc_deal:
			if (resultCode == 20) {
				showToast("处理成功！");
				// Hiding the bar and calling IniDoc reruns the whole fetch, mark and status chain;
				// if the new status is "1100", initButton opens the first submit screen.
				isDealOver = true;
				
				RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
				rlayout.setVisibility(View.GONE);
				IniDoc();

			} else if (resultCode == 21) {
				showToast("处理失败，请稍候再试或联系管理员！");
			}
			break;
		case R.layout.submit_one:
			if (resultCode == 20) {
				// The second submit screen receives the choice read from the static field
				// publicClassAsService.strChoicedStateNbbm, together with the record keys.
				Log.i("moa", "-----------submitone:"
						+ publicClassAsService.strChoicedStateNbbm);
				Intent intent = new Intent();
				intent.putExtra("choicedstateNbbm",
						publicClassAsService.strChoicedStateNbbm);
				intent.putExtra("BMMC", BMMC);
				intent.putExtra("NBBM", NBBM);
				intent.setClass(this, Submit_Two_Activity.class);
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
			// Any result from the second submit screen, including cancellation, clears the
			// auto-open flag and reloads the document so the buttons follow the new status.
			isDealOver = false;
			IniDoc();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Shows a short toast on this activity; every caller here runs on the main thread.
	 */
	void showToast(CharSequence str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}
}
