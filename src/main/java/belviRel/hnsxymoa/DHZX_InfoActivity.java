/*
 * Shows the fields of one consultation record and the approval action its status allows. Opening
 * starts a chain of worker threads, each making one SOAP call to the same web service.
 * GetBDetailAction loads the record, and the UI thread fills the views. setReadMark then posts a
 * read mark, getStatus fetches the ANYC status, and initButton on the UI thread picks which button
 * to show. Results from DocDealActivity and the two Submit activities restart the chain through
 * IniDoc, so the screen follows the server's new state.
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import belviRel.services.LoginServices;
import belviRel.util.publicClassAsService;

public class DHZX_InfoActivity extends Activity {
	String dbfl = "all";
	String uno = null;
	String NBBM = "";// 内部编码
	String WJBT = "";
	String ANYC = "";
	String BMMC = "";
	String DXNM = "";
	TextView txtJLBH ;
    TextView txtZXRY ;
    TextView txtZXRM ;
    TextView txtLXDH ;
    TextView txtWTLX ;
    TextView txtYWLB ;
    TextView txtSLSJ ;
    TextView txtFYNR ;
    TextView txtNBYJ ;
    TextView txtPSYJ ;
    TextView txtCLJG ;
    TextView txtBZXX ;
	/**
	 * Set only when DocDealActivity returns 20, and cleared after the second submit step returns.
	 * While it is true, a 1100 status makes initButton open Submit_One_Activity without a click.
	 */
	private boolean isDealOver = false;
	Button BtnOperation;
	Button BtnOperation_submit;
	ProgressDialog pd;
	Context context;
	Intent intent;
	View convertView;
	ArrayList<String> data;
	/**
	 * Holds thirteen record fields in the order GetBDetailAction fills them: index 0 is NBBM, 1 is
	 * JLBH, and so on up to 12, BZXX. updateUI reads them by position, so both places must keep
	 * the same order.
	 */
	String[] detailValues;
	ArrayAdapter<String> adapter;
	Spinner spinner;
	private static final String[] mStrings = { "同意通过", "返回修改", "否决废弃" };

	/**
	 * Created during field setup on the main thread, so Runnables posted here from worker threads
	 * run where views may be touched.
	 */
	final Handler cwjHandler = new Handler();
	/**
	 * Runs after the details arrive. It fills the views first, then starts the read-mark call that
	 * leads on to the status check and the button setup.
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateUI();
			setReadMark();
		}
	};
	final Runnable showToast = new Runnable() {
		public void run() {
			showToast("处理失败，请稍候再试或联系管理员！");
			pd.dismiss();
		}
	};

	/**
	 * Bound to the main looper. Worker threads send what=2 to start the status query and what=0 to
	 * set up buttons, so the status check always follows the read mark and the buttons always
	 * follow the status.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Log.i("-----", ANYC);
				initButton();
				break;
			case 1:
				break;
			case 2:
				getStatus();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Sends code 0105 with the table name and record key to Move_Update on a worker thread.
	 * Message 2 is sent whether the call succeeds or throws, so the status check runs whatever the
	 * reply.
	 */
	private void setReadMark() {
		new Thread() {
			public void run() {

				try {
					SoapObject request = new SoapObject("http://tempuri.org/",
							"Move_Update");

					request.addProperty("Code", "0105");
					// With BMMC T and NBBM K, Info becomes
					// {"root":[{"TableName":"T","jlnm":"K"}]}.
					request.addProperty("Info", "{\"root\":[{\"TableName\":\""
							+ BMMC + "\",\"jlnm\":\"" + NBBM + "\"}]}");
					request.addProperty("SNum", "YOUR_SNUM");
					// yhnm is the logged-in user id, the same value onCreate checks before
					// loading.
					request.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.encodingStyle = SoapEnvelope.ENC;
					HttpTransportSE ht = new HttpTransportSE(
							"https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
					// 调用
					ht.call("http://tempuri.org/Move_Update",
							envelope);

					Object result = envelope.getResponse();
					String aa = String.valueOf(result);
					Log.i("moa", "moa----------------进入了更新状态线程" + aa);

					// Parsing is skipped when there is no response object or the body is the empty
					// anyType{} marker.
					if ((envelope.getResponse() != null)
							& !"anyType{}".equalsIgnoreCase(aa)) {
						JSONObject objData = new JSONObject(aa);
						JSONArray jsonArray = objData.getJSONArray("root");
						if (jsonArray.length() > 0) {
							JSONObject objsub = jsonArray.getJSONObject(0);
							if (objsub.has("Result")) {
							}
						}
					}
					myHandler.sendEmptyMessage(2);
				} catch (Exception ex) {
					myHandler.sendEmptyMessage(2);
				}
			}
		}.start();

	}

	/**
	 * Asks Move_GetDate with code 0111 for the record's status and stores it in ANYC. An empty
	 * root array, or a first row without ANYC, sets 0000, which initButton treats as no action. A
	 * null or anyType{} reply leaves ANYC unchanged, and message 0 is sent even after an
	 * exception.
	 */
	private void getStatus() {
		new Thread() {
			public void run() {
				try {
					SoapObject request = new SoapObject(
							"http://tempuri.org/", "Move_GetDate");

					request.addProperty("Code", "0111");
					request.addProperty("Info", "{\"root\":[{\"jlnm\":\""
							+ NBBM + "\"}]}");
					request.addProperty("SNum", "YOUR_SNUM");
					request.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.encodingStyle = SoapEnvelope.ENC;
					HttpTransportSE ht = new HttpTransportSE(
							"https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
					// 调用
					ht.call("http://tempuri.org/Move_GetDate",
							envelope);
					Object result = envelope.getResponse();
					String aa = String.valueOf(result);
					if ((envelope.getResponse() != null)
							& !"anyType{}".equalsIgnoreCase(aa)) {
						String status = aa;
						JSONObject objData = new JSONObject(status);
						JSONArray jsonArray = objData.getJSONArray("root");
						if (jsonArray.length() > 0) {
							JSONObject objsub1 = jsonArray.getJSONObject(0);
							if (objsub1.has("ANYC")) {
								ANYC = objsub1.getString("ANYC");
							} else {
								ANYC = "0000";
							}
						} else {
							ANYC = "0000";
						}
					}
					myHandler.sendEmptyMessage(0);
				} catch (Exception ex) {
					myHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	/**
	 * Request codes are layout ids used as distinct numbers. From the child activities, 20 means
	 * success and 21 means failure.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case R.layout.doc_deal:
			if (resultCode == 20) {
				isDealOver = true;
				showToast("处理成功！");
				// Reloads the record. If the new status is 1100, isDealOver makes initButton open
				// the submit step at once.
				IniDoc();
			} else if (resultCode == 21) {
				showToast("处理失败，请稍候再试或联系管理员！");
			}
			break;
		case R.layout.submit_one:
			if (resultCode == 20) {

				Log.i("moa", "-----------submitone:"
						+ publicClassAsService.strChoicedStateNbbm);

				// The chosen state key is read from the static field on publicClassAsService, not
				// from the result intent, and is passed on to step two.
				Intent intent = new Intent();
				intent.putExtra("choicedstateNbbm",
						publicClassAsService.strChoicedStateNbbm);
				intent.putExtra("BMMC", BMMC);
				intent.putExtra("NBBM", NBBM);
				intent.setClass(DHZX_InfoActivity.this,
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
			}
			// Any result from step two, cancel included, clears the auto-submit flag and reloads
			// the record.
			isDealOver = false;
			IniDoc();
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs on the UI thread through myHandler once getStatus has finished. Status 0011 shows the
	 * deal button, 1100 shows the submit button, and any other value hides the top bar; the
	 * comparison ignores case. setOnClickListener replaces the earlier listener, so reloads do not
	 * stack handlers.
	 */
	protected void initButton() {
		Log.i("moa", "-----------submitone:" + ANYC);
		if (ANYC.equalsIgnoreCase("0011")) {
			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(RelativeLayout.VISIBLE);
			BtnOperation.setVisibility(View.VISIBLE);
			BtnOperation_submit.setVisibility(View.GONE);
			BtnOperation.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("NBBM", NBBM);
					intent.putExtra("BMMC", BMMC);
					intent.setClass(DHZX_InfoActivity.this,
							DocDealActivity.class);
					startActivityForResult(intent, R.layout.doc_deal);
				}
			});
		} else if (ANYC.equalsIgnoreCase("1100")) {
			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(RelativeLayout.VISIBLE);
			BtnOperation.setVisibility(View.GONE);
			BtnOperation_submit.setVisibility(View.VISIBLE);
			// 电话资讯发起选择环节信息编号
			BtnOperation_submit.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					Intent intent = new Intent();

					intent.putExtra("NBBM", NBBM);
					intent.putExtra("BMMC", BMMC);
					intent.putExtra("DXNM", DXNM);
					intent.setClass(DHZX_InfoActivity.this,
							Submit_One_Activity.class);
					startActivityForResult(intent, R.layout.submit_one);
				}
			});
			// After a successful deal, this goes straight into the submit step without waiting for
			// a click.
			if (isDealOver) {
				Intent intent = new Intent();

				intent.putExtra("NBBM", NBBM);
				intent.putExtra("BMMC", BMMC);
				intent.putExtra("DXNM", DXNM);

				intent.setClass(DHZX_InfoActivity.this,
						Submit_One_Activity.class);
				startActivityForResult(intent, R.layout.submit_one);
			}

		} else {
			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(RelativeLayout.GONE);
		}
		// Closes the progress dialog at the end of the load chain.
		if (pd != null) {
			pd.dismiss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Sends the user to LoginActivity and finishes when the stored user id is empty, null or
		// the fixed value checked here. In that branch no layout is set and nothing loads.
		if ("".equals(LoginServices.GetNBBM())
				|| LoginServices.GetNBBM() == null
				|| "00000-000-0000-0000-000".equals(LoginServices.GetNBBM())) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			setContentView(R.layout.dianhuaizixun);

			BtnOperation = (Button) findViewById(R.id.BtnOperation);
			BtnOperation_submit = (Button) findViewById(R.id.BtnOperation_submit);

			// The dialog is indeterminate and cancelable. It is dismissed by the detail thread, by
			// the failure Runnable or by initButton.
			pd = ProgressDialog.show(this, "请稍候", "正在连接服务器...", true, true);
			IniDoc();
		}
	}

	/**
	 * Rereads the launching intent on every call, so reloads after child activities fetch the same
	 * record. dbfl keeps its default, all, unless the intent carries it.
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

	private void setTitle(String BMMC2) {
	}

	/**
	 * Loads the record fields with code 0201 on a worker thread. getString throws if any of the
	 * thirteen keys is missing, which lands in the catch and posts the failure toast. When the
	 * reply is anyType{} or root is empty, only the dialog is dismissed and no buttons appear.
	 */
	private void GetBDetailAction() {
		new Thread() {
			public void run() {
				Looper.prepare();
				try {

					SoapObject request = new SoapObject(
							"http://tempuri.org/", "Move_GetDate");

					request.addProperty("Code", "0201");
					request.addProperty("Info", "{\"root\":[{\"TableName\":\""
							+ BMMC + "\",\"jlnm\":\"" + NBBM + "\"}]}");
					request.addProperty("SNum", "YOUR_SNUM");
					request.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.encodingStyle = SoapEnvelope.ENC;
					HttpTransportSE ht = new HttpTransportSE(
							"https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
					// 调用
					ht.call("http://tempuri.org/Move_GetDate",
							envelope);
					Object result = envelope.getResponse();
					String aa = String.valueOf(result);

					Log.i("moa", "moa:---------------" + aa);
					// String.valueOf never returns null. A null response becomes the text null,
					// which the JSON parse rejects, sending control to the catch block.
					if ((aa != null) & !"anyType{}".equalsIgnoreCase(aa)) {

						JSONObject objData = new JSONObject(aa);

						JSONArray jsonArray = objData.getJSONArray("root");
						if (jsonArray.length() > 0) {
							JSONObject obj = jsonArray.getJSONObject(0);
							detailValues = new String[] {
									obj.getString("NBBM").toString(),
									obj.getString("JLBH").toString(),
									obj.getString("ZXRY").toString(),
									obj.getString("ZXRM").toString(),
									obj.getString("LXDH").toString(),
									obj.getString("WTLX").toString(),
									obj.getString("YWLB").toString(),
									obj.getString("SLSJ").toString(),
									obj.getString("FYNR").toString(),
									obj.getString("NBYJ").toString(),
									obj.getString("PSYJ").toString(),
									obj.getString("CLJG").toString(),
									obj.getString("BZXX").toString()
							};
							// detailValues is fully assigned before this post, so updateUI reads a
							// complete array.
							cwjHandler.post(mUpdateResults);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					cwjHandler.post(showToast);
				}
				// Reached after both the success and the failure path. Dialog dismissal is handed
				// over to the dialog's own thread.
				pd.dismiss();
			}
		}.start();
	}

	/**
	 * Looks the views up again on each call and writes indexes 1 to 12; index 0, the record key,
	 * is not shown.
	 */
	private void updateUI() {
		// -------------------------------资讯基本信息-------------------------
		txtJLBH = (TextView) findViewById(R.id.txtJLBH);
        txtZXRY = (TextView) findViewById(R.id.txtZXRY);
        txtZXRM = (TextView) findViewById(R.id.txtZXRM);
        txtLXDH = (TextView) findViewById(R.id.txtLXDH);
        txtWTLX = (TextView) findViewById(R.id.txtWTLX);
        txtYWLB = (TextView) findViewById(R.id.txtYWLB);
        txtSLSJ = (TextView) findViewById(R.id.txtSLSJ);
        txtFYNR = (TextView) findViewById(R.id.txtFYNR);
        txtNBYJ = (TextView) findViewById(R.id.txtNBYJ);
        txtPSYJ = (TextView) findViewById(R.id.txtPSYJ);
        txtCLJG = (TextView) findViewById(R.id.txtCLJG);
        txtBZXX = (TextView) findViewById(R.id.txtBZXX);
        
        txtJLBH.setText(detailValues[1]);
        txtZXRY.setText(detailValues[2]);
        txtZXRM.setText(detailValues[3]);
        txtLXDH.setText(detailValues[4]);
        txtWTLX.setText(detailValues[5]);
        txtYWLB.setText(detailValues[6]);
        int slsjSpace = detailValues[7].indexOf(" ");
        // Shows only the text before the first space: a value "A B" shows as "A", and a value with
        // no space is shown whole.
        txtSLSJ.setText(slsjSpace >= 0 ? detailValues[7].substring(0, slsjSpace) : detailValues[7]);
        txtFYNR.setText(detailValues[8]);
        // Moves each " 时间" label onto its own line, so "ok 时间x" shows "ok" and then "时间x" on the
        // next line.
        txtNBYJ.setText(detailValues[9].replace(" 时间", "\r\n时间"));
        txtPSYJ.setText(detailValues[10].replace(" 时间", "\r\n时间"));
        txtCLJG.setText(detailValues[11]);
        txtBZXX.setText(detailValues[12]);
		
	}

	/**
	 * Called only on the UI thread: from onActivityResult and from the failure Runnable posted to
	 * cwjHandler.
	 */
	void showToast(CharSequence msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}


}
