/*
 * Shows the detail sheet of one department incoming document and drives its handling steps.
 * onCreate sends unlogged users to login; otherwise IniDoc reads the record keys from the
 * launching intent and GetBDetailAction fetches the fields on a worker thread. The fields are
 * posted back to the main thread for display, which starts a chain: setReadMark, then getStatus,
 * then initButton, with each step triggered from the previous one's background thread through
 * myHandler. The status code stored in ANYC decides which action button shows. onActivityResult
 * chains the handling, first-submit and second-submit screens, and each finished round reloads the
 * record.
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

public class BMShouwen_InfoActivity extends Activity {
	/**
	 * Detail fields are looked up again in updateUI on each display, so these references are
	 * refreshed every reload.
	 */
	TextView txtLWND, txtLWLX, txtWJBM, txtLWDW, txtFWRQ, txtSWRQ, txtLWZH,
			txtWJBT, txtSWNB, txtSWPY, txtSWCB, txtBZXX;
	Intent intent;
	String dbfl = "all";
	String uno = null;
	/**
	 * NBBM and BMMC identify the record and its table in every service request; ANYC holds the
	 * status code returned by getStatus and read by initButton.
	 */
	String NBBM = "", WJBT = "", ANYC = "", BMMC = "", DXNM = "";
	View convertView;
	String[] detailValues;
	Button BtnOperation,BtnOperation_submit;
	Context context;
	Spinner s1;
	private static final String[] mStrings = { "同意通过", "返回修改", "否决废弃" };
	ArrayAdapter<String> adapter;
	ArrayList<String> data;
	ProgressDialog pd;
	/**
	 * Set after a successful handling result so that the next initButton pass opens the first
	 * submit screen without a button press.
	 */
	private boolean isDealOver = false;
	/**
	 * Created with the activity on the main thread, so runnables posted from worker threads run on
	 * the UI thread.
	 */
	final Handler cwjHandler = new Handler();
	/**
	 * Runs once the detail fetch has filled detailValues: the fields are shown first, then the
	 * read-mark request starts the status chain.
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateUI();
			setReadMark();
		}
	};

	/**
	 * Receives the worker threads' signals on the main thread: 2 follows the read-mark request and
	 * starts the status query, 0 follows the status query and sets up the buttons.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				initButton();
				break;

			case 2:
				getStatus();
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Sends the update request for the current record on a background thread; its answer is parsed
	 * but not acted on.
	 */
	private void setReadMark() {
		new Thread() {
			public void run() {
				try {
					SoapObject ar = new SoapObject("http://tempuri.org/", "Move_Update");
					ar.addProperty("Code", "0105");
					ar.addProperty("Info", "{\"root\":[{\"TableName\":\"" + BMMC + "\",\"jlnm\":\"" + NBBM + "\"}]}");
					ar.addProperty("SNum", "YOUR_SERVICE_KEY");
					ar.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope se = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					se.setOutputSoapObject(ar);
					se.bodyOut = ar;
					se.dotNet = true;
					se.encodingStyle = SoapEnvelope.ENC;
					HttpTransportSE ht = new HttpTransportSE("https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
					ht.call("http://tempuri.org/Move_Update", se);
					Object ro = se.getResponse();
					String str = String.valueOf(ro);
					Log.i("moa", "moa----------------进入了更新状态线程"+str);
					boolean IsNotNull = se.getResponse() == null ? false : "anyType{}".equalsIgnoreCase(str) ? false : true;
					if (IsNotNull) {
						JSONObject jsonObject = new JSONObject(str);
						JSONArray jsonarr = jsonObject.getJSONArray("root");
						if (jsonarr.length() > 0) {

							if (jsonarr.getJSONObject(0).has("Result")) {
								// 结果不作处理

							}
						}
					}
					// Message 2 goes out on success and on any exception, so the status query runs
					// however this request ends.
					myHandler.sendEmptyMessage(2);
				} catch (Exception e) {
					myHandler.sendEmptyMessage(2);
				}
			}
		}.start();
	}

	/**
	 * Queries the record's status and stores it in ANYC; "0000" is used when the response has no
	 * rows or no ANYC key.
	 */
	private void getStatus() {
		new Thread() {
			public void run() {
				try {
					SoapObject ar = new SoapObject("http://tempuri.org/", "Move_GetDate");
					ar.addProperty("Code", "0111");
					ar.addProperty("Info", "{\"root\":[{\"jlnm\":\"" + NBBM + "\"}]}");
					ar.addProperty("SNum", "YOUR_SERVICE_KEY");
					ar.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope se = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					se.setOutputSoapObject(ar);
					se.bodyOut = ar;
					se.dotNet = true;
					se.encodingStyle = SoapEnvelope.ENC;
					HttpTransportSE ht = new HttpTransportSE("https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
					ht.call("http://tempuri.org/Move_GetDate", se);
					Object ro = se.getResponse();
					String str = String.valueOf(ro);
					// When the response is null or the empty "anyType{}" text, ANYC keeps its
					// previous value, which starts as the empty string.
					boolean IsNotNull = se.getResponse() == null ? false : "anyType{}".equalsIgnoreCase(str) ? false : true;
					if (IsNotNull) {
						JSONObject jsonObject = new JSONObject(str);
						JSONArray jsonarr = jsonObject.getJSONArray("root");
						if (jsonarr.length() > 0) {
							JSONObject json = jsonarr.getJSONObject(0);
							if (json.has("ANYC")) {
								ANYC = json.getString("ANYC");
							} else {
								ANYC = "0000";
							}
						} else {
							ANYC = "0000";
						}
					}
					// Message 0 goes out on both paths, so the buttons are set up and the progress
					// dialog closed even when the query fails.
					myHandler.sendEmptyMessage(0);
				} catch (Exception e) {
					myHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	/**
	 * Posted when the detail fetch throws; it also closes the progress dialog opened in onCreate.
	 */
	final Runnable showToast = new Runnable() {
		public void run() {
			showToast("处理失败，请稍候再试或联系管理员！");
			pd.dismiss();
		}
	};

	/**
	 * Runs on the main thread via message 0. "0011" shows the handling button, "1100" shows the
	 * submit button, and any other code, including an empty one, hides the top bar.
	 */
	protected void initButton() {

		if (ANYC.equalsIgnoreCase("0011")) {
			RelativeLayout rlayout=(RelativeLayout) findViewById(R.id.layout_topmen);
			// 0 is View.VISIBLE; the 8 in the last branch is View.GONE.
			rlayout.setVisibility(0);
			BtnOperation.setVisibility(View.VISIBLE);
			BtnOperation_submit.setVisibility(View.GONE);
			BtnOperation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("NBBM", NBBM);
					intent.putExtra("BMMC", BMMC);
					intent.setClass(BMShouwen_InfoActivity.this, DocDealActivity.class);
					// Layout ids double as request codes, and onActivityResult switches on those
					// same ids.
					startActivityForResult(intent, R.layout.doc_deal);
				}
			});
		} else if (ANYC.equalsIgnoreCase("1100")) {
			RelativeLayout rlayout=(RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(0);
			BtnOperation.setVisibility(View.GONE);
			BtnOperation_submit.setVisibility(View.VISIBLE);
			// 提交下一步
			BtnOperation_submit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				    Intent intent = new Intent();
				    intent.putExtra("NBBM", NBBM);
				    intent.putExtra("BMMC", BMMC);
			        intent.putExtra("DXNM", DXNM);
				    intent.setClass(BMShouwen_InfoActivity.this,
				           Submit_One_Activity.class);
				    startActivityForResult(intent, R.layout.submit_one);	
				}
				});
			// After a successful handling round, the first submit screen opens without waiting for
			// a button press.
			if (isDealOver) {
				Intent intent = new Intent();
				intent.putExtra("NBBM", NBBM);
				intent.putExtra("BMMC", BMMC);
				intent.putExtra("DXNM", DXNM);
				intent.setClass(this,
						Submit_One_Activity.class);
				startActivityForResult(intent, R.layout.submit_one);
			}
			
			
		} else {
			RelativeLayout rlayout=(RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(8);
			
		}

		// pd is null when onCreate redirected to login.
		if (pd != null) {
			pd.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case R.layout.doc_deal:
			// Result 20 marks handling as done and reloads the record; the reload passes through
			// initButton again, where a "1100" status then opens the submit screen.
			if (resultCode == 20) {
				isDealOver = true;
				showToast("处理成功！");
				IniDoc();
			} else if (resultCode == 21) {
				showToast("处理失败，请稍候再试或联系管理员！");
			}
			break;
		case R.layout.submit_one:
			// The second submit screen receives the state id kept in the shared
			// publicClassAsService field, which the first screen's code is expected to set.
			if(resultCode==20){
				Log.i("moa", "-----------submitone:"+publicClassAsService.strChoicedStateNbbm);
				Intent intent = new Intent();
				intent.putExtra("choicedstateNbbm", publicClassAsService.strChoicedStateNbbm);
				intent.putExtra("BMMC", BMMC);
				intent.putExtra("NBBM", NBBM);
				intent.setClass(BMShouwen_InfoActivity.this, Submit_Two_Activity.class);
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
			// Every return from the second screen clears the flag and reloads, whatever the result
			// code.
			isDealOver=false;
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
		context = this;
		// GetNBBM is compared with the empty string, null and a fixed sentinel id; any match sends
		// the user to LoginActivity and ends this screen.
		if ("".equals(LoginServices.GetNBBM()) || LoginServices.GetNBBM() == null || "00000-000-0000-0000-000".equals(LoginServices.GetNBBM())) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			setContentView(R.layout.bumenshouwen);
			BtnOperation = (Button) findViewById(R.id.BtnOperation);
			BtnOperation_submit=(Button) findViewById(R.id.BtnOperation_submit);
			// The dialog is indeterminate and cancelable; initButton or the failure toast closes
			// it.
			pd = ProgressDialog.show(this, "请稍候", "正在连接服务器...", true, true);
			IniDoc();
		}
	}

	/**
	 *  初始化数据
	 */
	private void IniDoc() {
		// Reads the keys from the launching intent again on each reload; dbfl keeps "all" unless
		// the intent carries it.
		intent = getIntent();
		uno = intent.getStringExtra("uno");
		NBBM = intent.getStringExtra("NBBM");
		BMMC = intent.getStringExtra("BMMC");
		DXNM = intent.getStringExtra("DXNM");
		if (intent.hasExtra("dbfl")) {
			dbfl = intent.getStringExtra("dbfl");
		}

		txtWJBT = (TextView) findViewById(R.id.txtWJBT);
		WJBT = intent.getStringExtra("WJBT");
		Log.i("moa", "moa:------------------" + BMMC + WJBT + DXNM);

		txtWJBT.setText(WJBT);
		setTitle(BMMC);
		Log.i("moa", "moa:------------------进入初始化页面了");
		GetBDetailAction();
	}

	/**
	 * Writes a fixed heading into TxtTitle.
	 */
	private void setTitle(String TableName) {
		TextView TxtTitle = (TextView) this.findViewById(R.id.TxtTitle);
		TxtTitle.setText("示例集团部门收文处理笺 ");
	}

	/**
	 * Fetches the record's fields on a worker thread and stores them in detailValues in this
	 * order: NBBM, LWND, LWLX, WJBM, LWDW, FWRQ, SWRQ, LWZH, WJBT, SWNB, SWPY, SWCB, BZXX.
	 */
	private void GetBDetailAction() {
		new Thread() {
			public void run() {
				Looper.prepare();
				try {
					SoapObject ar = new SoapObject("http://tempuri.org/", "Move_GetDate");
					ar.addProperty("Code", "0201");
					ar.addProperty("Info", "{\"root\":[{\"TableName\":\"" + BMMC + "\",\"jlnm\":\"" + NBBM + "\"}]}");
					ar.addProperty("SNum", "YOUR_SERVICE_KEY");
					ar.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope se = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					se.setOutputSoapObject(ar);
					se.bodyOut = ar;
					se.dotNet = true;
					se.encodingStyle = SoapEnvelope.ENC;
					Log.i("moa", "moa:---------------" + ar);
					HttpTransportSE ht = new HttpTransportSE("https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
					ht.call("http://tempuri.org/Move_GetDate", se);
					Object ro = se.getResponse();
					String rostr = String.valueOf(ro);
					// String.valueOf turns a null response into the text "null", which passes this
					// test and then fails JSON parsing in the catch below.
					boolean IsNotNull = rostr != null ? "anyType{}".equalsIgnoreCase(rostr) ? false : true : false;
					if (IsNotNull) {
						JSONObject jsonObject = new JSONObject(rostr);
						JSONArray jsonarr = jsonObject.getJSONArray("root");
						if (jsonarr.length() > 0) {
							JSONObject json = jsonarr.getJSONObject(0);
							// getString throws when any of the thirteen keys is missing, so one
							// absent field sends the whole fetch to the failure toast.
							detailValues = new String[] { json.getString("NBBM").toString(),
									json.getString("LWND").toString(), json.getString("LWLX").toString(),
									json.getString("WJBM").toString(), json.getString("LWDW").toString(),
									json.getString("FWRQ").toString(), json.getString("SWRQ").toString(),
									json.getString("LWZH").toString(), json.getString("WJBT").toString(),
									json.getString("SWNB").toString(), json.getString("SWPY").toString(),
									json.getString("SWCB").toString(), json.getString("BZXX").toString() };
							// The display runs only when at least one row came back; an empty root
							// array posts nothing.
							cwjHandler.post(mUpdateResults);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					cwjHandler.post(showToast);
				}
			}
		}.start();
	}

	/**
	 * Fills the views from detailValues by index; index 0 is not shown.
	 */
	private void updateUI() {
		txtLWND = (TextView) findViewById(R.id.txtLWND);
		txtLWLX = (TextView) findViewById(R.id.txtLWLX);
		txtWJBM = (TextView) findViewById(R.id.txtWJBM);
		txtLWDW = (TextView) findViewById(R.id.txtLWDW);
		txtFWRQ = (TextView) findViewById(R.id.txtFWRQ);
		txtSWRQ = (TextView) findViewById(R.id.txtSWRQ);
		txtLWZH = (TextView) findViewById(R.id.txtLWZH);
		txtWJBT = (TextView) findViewById(R.id.txtWJBT);
		txtSWNB = (TextView) findViewById(R.id.txtSWNB);
		txtSWPY = (TextView) findViewById(R.id.txtSWPY);
		txtSWCB = (TextView) findViewById(R.id.txtSWCB);
		txtBZXX = (TextView) findViewById(R.id.txtBZXX);

		txtLWND.setText(detailValues[1]);
		txtLWLX.setText(detailValues[2]);
		txtWJBM.setText(detailValues[3]);
		txtLWDW.setText(detailValues[4]);

		// Slashes become dashes so the two dates match the dash pattern. Parsing and reformatting
		// turns single-digit parts into two digits, and the first 10 characters keep only the
		// date; if either parse fails, the dashed text is kept as is.
		String str1 = detailValues[5].replaceAll("/", "-");
		String str2 = detailValues[6].replaceAll("/", "-");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date date = sdf.parse(str1);
			str1 = sdf.format(date);
			Date date2 = sdf.parse(str2);
			str2 = sdf.format(date2);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		txtFWRQ.setText(str1.length() > 10 ? str1.substring(0, 10) : str1);
		txtSWRQ.setText(str2.length() > 10 ? str2.substring(0, 10) : str2);

		txtLWZH.setText(detailValues[7]);
		txtWJBT.setText(detailValues[8]);
		// Each "时间" gets a line break before it, so each timed entry in these opinion fields
		// starts on its own line.
		txtSWNB.setText(detailValues[9].replace("时间", "\r\n时间"));
		txtSWPY.setText(detailValues[10].replace("时间", "\r\n时间"));

		txtSWCB.setText(detailValues[11].replace("时间", "\r\n时间"));
		txtBZXX.setText(detailValues[12]);
	}

	void showToast(CharSequence msg) {

		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
