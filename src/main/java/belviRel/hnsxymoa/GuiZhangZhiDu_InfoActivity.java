/*
 * Shows one rule or regulation document and drives its approval workflow against a SOAP web
 * service. Each of the three SOAP calls runs on its own worker thread and posts back to the main
 * thread: a detail fetch fills the text views, then a read-mark update runs, then a status fetch
 * sets ANYC. That status decides which action button initButton shows. Results from the deal and
 * submit screens reload the document, so the fetch, mark and status chain runs again after each
 * step.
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
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import belviRel.services.LoginServices;
import belviRel.util.publicClassAsService;

public class GuiZhangZhiDu_InfoActivity extends Activity {
	Intent intent;
	/**
	 * Stays "all" unless the launching intent carries a "dbfl" extra.
	 */
	String dbfl = "all";
	String uno = null;
	String NBBM = "";
	String DXNM = "";
	String WJBT = "";
	/**
	 * Workflow status code from the status call; "0011" shows the deal button, "1100" shows the
	 * submit button, and any other value, including this default, hides the button bar.
	 */
	String ANYC = "0000";
	String BMMC = "";
	TextView txtWJBM, txtWJLB, txtSXRQ, txtWJBT, txtLDYJ, txtBZXX;
	/**
	 * Set after a successful deal so the next initButton opens the submit screen without a click;
	 * cleared after the second submit screen returns.
	 */
	private boolean isDealOver = false;
	ProgressDialog pd;
	ArrayAdapter<String> adapter;
	Spinner s1;
	private static final String[] mStrings = { "同意通过", "返回修改",
			"否决废弃", };
	Button BtnOperation;
	Button BtnOperation_submit;
	String[] stateItems;
	/**
	 * Created during construction on the main thread, so runnables posted to it from worker
	 * threads run on the UI thread.
	 */
	final Handler cwjHandler = new Handler();
	View convertView;
	Context context;
	ArrayList<String> data;

	/**
	 * Builds the payload shape the service expects, for example {"jlnm":"x"} becomes
	 * {"root":[{"jlnm":"x"}]}.
	 */
	private static String wrapRoot(JSONObject item) throws JSONException {
		JSONObject root = new JSONObject();
		root.put("root", new JSONArray().put(item));
		return root.toString();
	}

	/**
	 * Runs after the details are shown and reports the record (BMMC as table, NBBM as record id)
	 * for the logged-in user.
	 */
	private void setReadMark() {

		new Thread() {
			@Override
			public void run() {
				try {
					String webMethod;
					String namespace = "http://tempuri.org/";
					String url = "https://oa.school.example/WebServer/Service/DBHelperOra.asmx";
					SoapObject request = null;
					webMethod = "Move_Update";
					request = new SoapObject(namespace, webMethod);
					request.addProperty("Code", "0105");
					request.addProperty("Info",
							wrapRoot(new JSONObject()
									.put("TableName", String.valueOf(BMMC))
									.put("jlnm", String.valueOf(NBBM))));
					request.addProperty("SNum", "YOUR_SERVICE_NUMBER");
					request.addProperty("yhnm",
							LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					HttpTransportSE transport = new HttpTransportSE(url);
					transport.call(namespace + webMethod, envelope);
					Object result = envelope.getResponse();
					String str = null;
					str = String.valueOf(result);
					Log.i("moa", "moa----------------进入了更新状态线程" + str);
					boolean isNull = "anyType{}".equalsIgnoreCase(str);
					boolean noSoap = envelope.getResponse() != null & isNull == false;
					// A null or "anyType{}" response skips parsing but still falls through to the
					// status step.
					if (noSoap) {
						JSONObject json = new JSONObject(str);
						JSONArray jsonArray = json.getJSONArray("root");
						if (jsonArray.length() > 0) {
							JSONObject jo2 = jsonArray.getJSONObject(0);
							jo2.has("Result");
						}
					}
					// Message 2 is sent on success and in the catch, so the status fetch and
					// button setup follow even when this update fails.
					myHandler.sendEmptyMessage(2);

				} catch (Exception e) {
						myHandler.sendEmptyMessage(2);
					
				}
			}
		}.start();
	}

	/**
	 * Fetches the workflow status of record NBBM and stores it in ANYC before asking the UI thread
	 * to rebuild the buttons.
	 */
	private void getStatus() {

		new Thread() {
			@Override
			public void run() {
				try {
					String webMethod;
					String namespace = "http://tempuri.org/";
					String url = "https://oa.school.example/WebServer/Service/DBHelperOra.asmx";
					SoapObject request = null;
					webMethod = "Move_GetDate";
					request = new SoapObject(namespace, webMethod);
					request.addProperty("Code", "0111");
					request.addProperty("Info", wrapRoot(new JSONObject().put("jlnm", String.valueOf(NBBM))));
					request.addProperty("SNum", "YOUR_SERVICE_NUMBER");
					request.addProperty("yhnm",LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope( SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					HttpTransportSE transport = new HttpTransportSE(url);
					transport.call(namespace + webMethod, envelope);
					Object result = envelope.getResponse();
					String str = null;
					str = String.valueOf(result);
					boolean isNull = "anyType{}".equalsIgnoreCase(str);
					boolean noSoap = envelope.getResponse() != null
							& isNull == false;
					// When the response is empty, ANYC keeps whatever value it held before,
					// including a status from an earlier load.
					if (noSoap) {
						JSONObject json = new JSONObject(str);
						JSONArray jsonArray = json.getJSONArray("root");
						if (jsonArray.length() > 0) {
							JSONObject jo = jsonArray.getJSONObject(0);
							if (jo.has("ANYC")) {
								ANYC = jo.getString("ANYC");
							}else
								ANYC="0000";
						}else
							ANYC="0000";
					}
					// Message 0 is sent after success and after any exception, so initButton
					// always runs and dismisses the progress dialog.
					myHandler.sendEmptyMessage(0);
				} catch (Exception e) {
					myHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {// 回调函数
		// Layout ids double as request codes, matching the codes passed to startActivityForResult
		// in this class.
		switch (requestCode) {
		case R.layout.doc_deal:
			// Result 20 means success; the top bar is hidden until the reload decides again which
			// button to show.
			if (resultCode == 20) {
				showToast("处理成功！");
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
				Log.i("moa", "-----------submitone:"
						+ publicClassAsService.strChoicedStateNbbm);
				// Chains straight into the second submit step, passing the state id the first step
				// left in publicClassAsService.
				Intent intent1 = new Intent();
				intent1.putExtra("choicedstateNbbm",
						publicClassAsService.strChoicedStateNbbm);
				intent1.putExtra("BMMC", BMMC);
				intent1.putExtra("NBBM", NBBM);
				intent1.setClass(GuiZhangZhiDu_InfoActivity.this,
						Submit_Two_Activity.class);
				startActivityForResult(intent1, R.layout.submit_two);
			}
			break;
		case R.layout.submit_two:
			// return value:20 succes 21 error
			switch (resultCode) {
			case 20:
				showToast("操作成功！");

				break;
			case 21:
				showToast("提交失败！");
				break;
			}
			// Whatever the outcome, the pending flag is cleared and the document reloaded so
			// buttons reflect the new status.
			isDealOver = false;
			IniDoc();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Without a usable user id (empty, null or the fixed dash-separated value) the screen
		// hands off to login and closes itself.
		if ("".equals(LoginServices.GetNBBM())
				|| LoginServices.GetNBBM() == null
				|| "00000-000-0000-0000-000".equals(LoginServices.GetNBBM())) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			setContentView(R.layout.guizhangzhidu);
			BtnOperation = (Button) this.findViewById(R.id.BtnOperation);
			BtnOperation_submit = (Button) this
					.findViewById(R.id.BtnOperation_submit);
			// The dialog stays up until initButton, the empty-response path or the failure
			// runnable dismisses it.
			pd = ProgressDialog.show(this, "请稍候", "正在连接服务器...", true, true);
			IniDoc();
		}
	}

	/**
	 * Rereads the launching intent on every call, so a reload after a result uses the same record
	 * ids, then restarts the fetch chain.
	 */
	private void IniDoc() {
		intent = getIntent();
		uno = intent.getStringExtra("uno");
		NBBM = intent.getStringExtra("NBBM");
		DXNM = intent.getStringExtra("DXNM");
		BMMC = intent.getStringExtra("BMMC");
		if (intent.hasExtra("dbfl") == true) {
			dbfl = intent.getStringExtra("dbfl");
		}
		txtWJBT = (TextView) findViewById(R.id.txtWJBT);
		WJBT = intent.getStringExtra("WJBT");
		setTitle(BMMC);
		GetBDetailAction();// 发送请求到服务器,收取数据
	}

	/**
	 * Runs on the UI thread via myHandler after the status fetch; click listeners are set again on
	 * each reload.
	 */
	protected void initButton() {
		// 当前表格状态为可编辑状态时，显示处理按钮，并在处理完后再显示出提交按钮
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
					intent.setClass(GuiZhangZhiDu_InfoActivity.this,
							DocDealActivity.class);
					startActivityForResult(intent, R.layout.doc_deal);
				}
			});
		}else if (ANYC.equalsIgnoreCase("1100")) {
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
					intent.setClass(GuiZhangZhiDu_InfoActivity.this,
							Submit_One_Activity.class);
					startActivityForResult(intent, R.layout.submit_one);
				}
			});
			// After a completed deal the status is expected to move to "1100", and then the submit
			// screen opens at once instead of waiting for a click.
			if (isDealOver) {
				Intent intent = new Intent();
				intent.putExtra("NBBM", NBBM);
				intent.putExtra("BMMC", BMMC);
				intent.putExtra("DXNM", DXNM);
				intent.setClass(GuiZhangZhiDu_InfoActivity.this,
						Submit_One_Activity.class);
				startActivityForResult(intent, R.layout.submit_one);
			}
		} else {
			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.GONE);
		}
		if (pd != null)
			pd.dismiss();
	}

	private void setTitle(String TableName) {
		TextView TxtTitle = (TextView) this.findViewById(R.id.TxtTitle);
		TxtTitle.setText("单位文件管理 ");
	}

	

	void showToast(CharSequence msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateUI();
			setReadMark();
		}
	};

	/**
	 * Fetches the document fields; on success the main thread shows them and starts the read-mark
	 * call, which leads on to the status fetch.
	 */
	private void GetBDetailAction() {

		new Thread() {
			public void run() {
				// Gives this worker thread its own Looper, which Android requires before a Handler
				// or Toast can be created on it.
				Looper.prepare();
				try {
					String webMethod;
					String namespace = "http://tempuri.org/";
					String url = "https://oa.school.example/WebServer/Service/DBHelperOra.asmx";
					SoapObject request = null;
					webMethod = "Move_GetDate";
					request = new SoapObject(namespace, webMethod);
					request.addProperty("Code", "0201");
					request.addProperty("Info",
							wrapRoot(new JSONObject()
									.put("TableName", String.valueOf(BMMC))
									.put("jlnm", String.valueOf(NBBM))));
					request.addProperty("SNum", "YOUR_SERVICE_NUMBER");
					request.addProperty("yhnm",
							LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					HttpTransportSE transport = new HttpTransportSE(url);
					transport.call(namespace + webMethod, envelope);
					Object result = envelope.getResponse();
					String str = null;
					str = String.valueOf(result);
					// String.valueOf turns a null response into the text "null", which makes the
					// JSON parse throw and ends in the failure runnable.
					boolean isNull = str != null;
					boolean noSoap = "anyType{}".equalsIgnoreCase(str) == false
							& isNull == true;

					if (noSoap) {
						JSONObject json = new JSONObject(str);
						JSONArray jsonArray = json.getJSONArray("root");
						if (jsonArray.length() > 0) {
							JSONObject jo = jsonArray.getJSONObject(0);
							// Positions matter: updateUI reads indexes 1 to 6, and a missing key
							// makes getString throw into the catch.
							stateItems = new String[] { jo.getString("NBBM")
									.toString(), jo.getString("WJBM")
									.toString(), jo.getString("WJLB")
									.toString(), jo.getString("SXRQ")
									.toString(), jo.getString("WJBT")
									.toString(), jo.getString("LDYJ")
									.toString(), jo.getString("BZXX")
									.toString()

							};
							cwjHandler.post(mUpdateResults);
							// Returns early so the plain dismiss below only runs when the response
							// held no rows.
							return;
						}
					}
					// An empty result only closes the dialog; the screen stays blank and no status
					// check follows.
					cwjHandler.post(new Runnable() { public void run() { pd.dismiss(); } });

				} catch (Exception e) {
					System.out.println(e);
					e.printStackTrace();
					cwjHandler.post(showToast);
				}

			}
		}.start();

	}

	private void updateUI() {
		txtWJBM = (TextView) findViewById(R.id.txtWJBM);
		txtWJLB = (TextView) findViewById(R.id.txtWJLB);
		txtSXRQ = (TextView) findViewById(R.id.txtSXRQ);
		txtWJBT = (TextView) findViewById(R.id.txtWJBT);
		txtLDYJ = (TextView) findViewById(R.id.txtLDYJ);
		txtBZXX = (TextView) findViewById(R.id.txtBZXX);

		txtWJBM.setText(stateItems[1]);
		txtWJLB.setText(stateItems[2]);

		// Slashes become dashes so a slash-separated timestamp fits the pattern; reformatting
		// writes month and day with two digits, so the first ten characters are exactly the date.
		String dt = stateItems[3].replaceAll("/", "-");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date date;
			date = sdf.parse(dt);
			dt = sdf.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		txtSXRQ.setText(dt.length() >= 10 ? dt.substring(0, 10) : dt);
		txtWJBT.setText(stateItems[4]);
		txtLDYJ.setText(stateItems[5]);

		txtBZXX.setText(stateItems[6]);

	}

	/**
	 * Created during construction on the main thread, so both steps run on the UI thread: 2 starts
	 * the status fetch, and 0 builds the buttons.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				initButton();
				break;
			case 2:
				getStatus();//根据流程ID，获取当前的表单流程状态
			} 
		}
	};
	/**
	 * Posted when the detail fetch throws; it also closes the progress dialog opened in onCreate.
	 */
	final Runnable showToast = new Runnable() {
		public void run() {
			showToast("处理失败，请稍候再试或联系管理员！");
			pd.dismiss();
		}
	};
}
