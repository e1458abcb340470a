/*
 * Shows the details of one record, chosen by the BMMC and NBBM extras of the launching intent, and
 * then offers the next workflow step for it. Three SOAP calls to the same Move_* web service run
 * on worker threads in a fixed chain. First the detail query fills detailValues and posts
 * mUpdateResults to the main thread, which renders the fields and starts the read-mark request.
 * That request sends message 2, whose handler runs the status query. The status query stores a
 * code in ANYC and sends message 0, which lets initButton show the deal button, the submit button
 * or neither. Results from the child activities opened by those buttons rerun the whole chain
 * through IniDoc.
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

public class JDGL_InfoActivity extends Activity {
	private static final String[] mStrings = { "同意通过", "返回修改", "否决废弃" };
	ProgressDialog pd;
	Button BtnOperation;
	Button BtnOperation_submit;
	Context context;
	Intent intent;
	String dbfl = "all";// 信息类型标识
	String uno = null;
	String[] detailValues;
	String NBBM = "";
	String WJBT = "";
	/**
	 * Operation code set by getStatus: "0011" shows the deal button, "1100" shows the submit
	 * button, and anything else hides the top bar. It stays "" until a status reply sets it, so
	 * initButton hides the bar in that case.
	 */
	String ANYC = "";
	String BMMC = "";
	String DXNM = "";
	Spinner s1;
	ArrayAdapter<String> adapter;
	TextView txtYYR;
	TextView txtJDLD;
	TextView txtLXR;
	TextView txtJDFZ;
	TextView txtLXDH;
	TextView txtYYLD;
	TextView txtNRZY;
	TextView txtNBYJ;
	TextView txtPSYJ;
	TextView txtCLJG;
	TextView txtBZXX;
	TextView txtLXDH1;
	ArrayList<String> data;
	View convertView;
	/**
	 * Set when the deal activity returns 20, so that the next initButton in the "1100" branch
	 * opens the submit chooser without a tap. Cleared after any submit_two result.
	 */
	private boolean isDealOver = false;
	/**
	 * Built while the activity is constructed on the main thread, so runnables posted here from
	 * worker threads run where views may be touched.
	 */
	final Handler cwjHandler = new Handler();
	// 详情加载完成后更新界面并设置已读标记
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			// updateUI runs before setReadMark, so the read mark and the status query chained
			// after it start only once detailValues is on screen.
			updateUI();
			setReadMark();
		}
	};

	/**
	 * Sends request code 0105 on a new thread, with the table name and record key each
	 * Base64-encoded inside a root JSON array. Whatever the outcome, including an exception, it
	 * then sends message 2, so the status query always follows.
	 */
	private void setReadMark() {
		new Thread() {
			public void run() {
				try {

					SoapObject rpc = new SoapObject("http://tempuri.org/",
							"Move_Update");

					rpc.addProperty("Code", "0105");
					rpc.addProperty("Info", "{\"root\":[{\"TableName\":\"" + Base64.encode(BMMC)
							+ "\",\"jlnm\":\"" + Base64.encode(NBBM) + "\"}]}");
					rpc.addProperty("SNum", LoginActivity.SNum);
					rpc.addProperty("ipdz", LoginActivity.IP);
					rpc.addProperty("yhnm", LoginServices.GetNBBM());

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(rpc);
					envelope.bodyOut = rpc;
					envelope.dotNet = true;
					envelope.encodingStyle = SoapSerializationEnvelope.ENC;

					HttpTransportSE ht = new HttpTransportSE(
							"https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
					ht.call("http://tempuri.org/Move_Update", envelope);
					Object result = envelope.getResponse();
					String rs = String.valueOf(result);
					boolean resultb = false;
					Log.i("moa", "moa----------------进入了更新状态线程" + rs);

					// A null response or the literal "anyType{}" counts as no data, and JSON
					// parsing is skipped.
					if (envelope.getResponse() != null
							&& !"anyType{}".equalsIgnoreCase(rs)) {
						resultb = true;

					}
					if (resultb) {
						JSONObject jsonObject = new JSONObject(rs);
						JSONArray jsonArray = jsonObject.getJSONArray("root");
						if (jsonArray.length() > 0) {
							JSONObject jsonObj = jsonArray.getJSONObject(0);

							jsonObj.has("Result");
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
	 * Queries code 0111 with an extra wdms field of Base64 "2" and maps the first row to ANYC.
	 * Message 0 is sent even after an exception, so initButton always runs and the progress dialog
	 * is dismissed.
	 */
	private void getStatus() {
		new Thread() {
			public void run() {
				try {
					SoapObject rpc = new SoapObject("http://tempuri.org/",
							"Move_GetDate");
					rpc.addProperty("Code", "0111");
					rpc.addProperty("Info", "{\"root\":[{\"TableName\":\"" + Base64.encode(BMMC)
							+ "\",\"jlnm\":\"" + Base64.encode(NBBM)
							+ "\",\"wdms\":\"" + Base64.encode("2") + "\"}]}");
					rpc.addProperty("SNum", LoginActivity.SNum);
					rpc.addProperty("ipdz", LoginActivity.IP);
					rpc.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(rpc);
					envelope.bodyOut = rpc;
					envelope.dotNet = true;
					envelope.encodingStyle = SoapSerializationEnvelope.ENC;

					HttpTransportSE ht = new HttpTransportSE(
							"https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
					ht.call("http://tempuri.org/Move_GetDate", envelope);
					Object result = envelope.getResponse();
					String rs = String.valueOf(result);

					boolean resultb = false;

					if (envelope.getResponse() != null
							&& !"anyType{}".equalsIgnoreCase(rs)) {
						resultb = true;
					}
					if (resultb) {
						System.out.println("!!@@!!@@" + rs);
						JSONObject jsonObject = new JSONObject(rs);
						JSONArray jsonArray = jsonObject.getJSONArray("root");
						if (jsonArray.length() > 0) {
							JSONObject jsonObj = jsonArray.getJSONObject(0);
							String CLA = Base64.decode(jsonObj.getString("CLA")
									.toString());
							// CLA "0" gives "0011". Otherwise TJ decides: for example, CLA "1"
							// with TJ "0" gives "1100", and CLA "1" with TJ "1" gives "0000". An
							// empty root array also gives "0000", while an empty or "anyType{}"
							// reply leaves ANYC unchanged.
							if (CLA.equals("0")) {
								ANYC = "0011";
							} else {
								String TJ = Base64.decode(jsonObj.getString("TJ")
										.toString());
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
	 * Created without a Looper argument during construction, so it is bound to the main thread and
	 * initButton runs there.
	 */
	Handler myHandler = new Handler() {
		// 重写消息处理函数
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0:// 初始化操作按钮

				// Only logs the third character, so "1100" logs "0". The length guard keeps
				// substring from throwing on the initial empty ANYC.
				if (ANYC.length() > 2) {
					Log.i("-----", ANYC.substring(2, 3));
				}
				initButton();

				break;
			case 2:// 查询办理状态
				getStatus();

				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes are layout ids, used as tags to tell the three child activities apart.
		switch (requestCode) {
		case R.layout.doc_deal:
			switch (resultCode) {
			case 20: // 处理结束返回
				// After a successful deal the record is reloaded; if the status query then returns
				// "1100", initButton opens the submit chooser straight away.
				isDealOver = true;
				showToast("处理成功！");
				IniDoc();
				break;
			case 21: // 处理中断返回
				showToast("处理失败，请稍候再试或联系管理员！");
				break;
			}
			break;
		case R.layout.submit_one:
			switch (resultCode) {
			case 20: // 选择会送者结束返回
				// The chosen value is read from the static
				// publicClassAsService.strChoicedStateNbbm, not from the returned intent, and is
				// passed on to the second submit step.
				Log.i("moa", "-----------submitone:"
						+ publicClassAsService.strChoicedStateNbbm);
				Intent intent = new Intent();
				intent.putExtra("HJNM",
						publicClassAsService.strChoicedStateNbbm);
				intent.putExtra("BMMC", BMMC);// 表名（信息分类）

				intent.putExtra("NBBM", NBBM);// 表中主键（流程文件编号）
				intent.setClass(JDGL_InfoActivity.this, Submit_Two_Activity.class);
				startActivityForResult(intent, R.layout.submit_two);
				break;
			}
			break;
		case R.layout.submit_two:
			switch (resultCode) {
			case 20: // 提交结束返回
				showToast("操作成功！");
				break;
			case 21: // 提交中断返回
				showToast("提交失败！");
				break;
			}
			// Any submit_two result, including codes other than 20 or 21, clears isDealOver and
			// reloads the record so the buttons match the new state.
			isDealOver = false;
			IniDoc();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	protected void initButton() {
		// Changes views, so it must run on the main thread; it is reached only through message 0.
		// Every branch ends by dismissing the progress dialog shown in onCreate.
		if (ANYC.equalsIgnoreCase("0011")) {// 办理

			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);

			rlayout.setVisibility(RelativeLayout.VISIBLE);

			BtnOperation
					.setVisibility(Button.VISIBLE);
			BtnOperation_submit.setVisibility(Button.GONE);
			BtnOperation.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("NBBM", NBBM);
					intent.putExtra("BMMC", BMMC);
					intent.setClass(JDGL_InfoActivity.this,
							DocDealActivity.class);
					startActivityForResult(intent, R.layout.doc_deal);
				}
			});
		} else if (ANYC.equalsIgnoreCase("1100")) {// 提交

			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(RelativeLayout.VISIBLE);
			
			BtnOperation.setVisibility(Button.GONE);
			BtnOperation_submit
					.setVisibility(Button.VISIBLE);
			BtnOperation_submit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 选择送会人及部门
					Intent intent = new Intent();
					intent.putExtra("NBBM", NBBM);
					intent.putExtra("BMMC", BMMC);
					intent.putExtra("DXNM",DXNM);
					intent.setClass(JDGL_InfoActivity.this,
							Submit_One_Activity.class);
					startActivityForResult(intent, R.layout.submit_one);
				}
			});
			// Opens the same chooser the submit button would, right after a successful deal, so
			// the user goes straight on to submitting.
			if (isDealOver) {
				Intent intent = new Intent();
				intent.putExtra("NBBM", NBBM);
				intent.putExtra("BMMC", BMMC);
				intent.putExtra("DXNM",DXNM);
				intent.setClass(JDGL_InfoActivity.this,
						Submit_One_Activity.class);
				startActivityForResult(intent, R.layout.submit_one);
			}

		} else {
			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(RelativeLayout.GONE);
		}

		// pd exists only if onCreate passed the login check.
		if(pd!=null)
		{
			pd.dismiss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Continues only when GetNBBM() returns a non-null, non-empty value other than the fixed
		// string checked here; otherwise it opens LoginActivity and finishes.
		if (!"".equals(LoginServices.GetNBBM()) && LoginServices.GetNBBM() != null
				&& !"00000-000-0000-0000-000".equals(LoginServices.GetNBBM())) {
			// 加载布局
			setContentView(R.layout.jiedaiguanli);

			// 加载按钮
			BtnOperation = (Button) findViewById(R.id.BtnOperation);// 处理
			BtnOperation_submit = (Button) findViewById(R.id.BtnOperation_submit);// 提交
			// The dialog can be cancelled. It is dismissed by initButton, by the failure runnable,
			// or by the detail thread when no row is stored.
			pd = ProgressDialog.show(JDGL_InfoActivity.this, "请稍候",
					"正在连接服务器...", true, true);
			IniDoc();

		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}

	private void IniDoc() {
		// Reads the extras again from the launching intent on every call, so reloads after a child
		// activity query the same record. dbfl keeps its previous value, or "all", when that extra
		// is absent.
		intent = getIntent();

		uno = intent.getStringExtra("uno");
		NBBM = intent.getStringExtra("NBBM");
		DXNM=intent.getStringExtra("DXNM");
		BMMC = intent.getStringExtra("BMMC");
		Log.i("moa", "ZYDH:---------------" + DXNM+","+uno);
		if (intent.hasExtra("dbfl")) {
			dbfl = intent.getStringExtra("dbfl");
		}
		setTitle(BMMC);
		GetBDetailAction();
	}

	private void setTitle(String TableName) {
	}

	/**
	 * Queries code 0201 and Base64-decodes thirteen fields of the first row into detailValues, in
	 * a fixed order that updateUI reads by index.
	 */
	private void GetBDetailAction() {
		new Thread() {
			public void run() {
				Looper.prepare();
				try {
					SoapObject rpc = new SoapObject("http://tempuri.org/",
							"Move_GetDate");
					rpc.addProperty("Code", "0201");
					rpc.addProperty("Info", "{\"root\":[{\"TableName\":\"" + Base64.encode(BMMC)
							+ "\",\"jlnm\":\"" + Base64.encode(NBBM)
							+ "\"}]}");
					rpc.addProperty("SNum", LoginActivity.SNum);
					rpc.addProperty("ipdz", LoginActivity.IP);
					rpc.addProperty("yhnm", LoginServices.GetNBBM());

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(rpc);
					envelope.bodyOut = rpc;
					envelope.dotNet = true;
					envelope.encodingStyle = SoapSerializationEnvelope.ENC;

					HttpTransportSE ht = new HttpTransportSE(
							"https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
					ht.call("http://tempuri.org/Move_GetDate", envelope);
					Object result = envelope.getResponse();
					String rs = String.valueOf(result);

					boolean resultb = false;
					Log.i("moa", "mark!-!_!_!_!_!_!_" + rs);
					if (rs != null
							&& !"anyType{}".equalsIgnoreCase(rs)) {
						resultb = true;
					}
					if (resultb) {
						// A missing field makes getString throw, which lands in the catch. The
						// toast runnable is then posted, and message 0 still runs initButton.
						JSONObject jsonObject = new JSONObject(rs);
						JSONArray jsonArray = jsonObject.getJSONArray("root");
						if (jsonArray.length() > 0) {

							JSONObject jsonObj = jsonArray.getJSONObject(0);
							detailValues = new String[] {
									Base64.decode(jsonObj.getString("S_NBBM").toString()),
									Base64.decode(jsonObj.getString("SHRQ").toString()),
									Base64.decode(jsonObj.getString("SHRM").toString()),
									Base64.decode(jsonObj.getString("LFDW").toString()),
									Base64.decode(jsonObj.getString("LFXM").toString()),
									Base64.decode(jsonObj.getString("ZW").toString()),
									Base64.decode(jsonObj.getString("LFRS").toString()),
									Base64.decode(jsonObj.getString("LFSJ").toString()),
									Base64.decode(jsonObj.getString("WJBT")
											.toString()),
									Base64.decode(jsonObj.getString("SHYJ")
											.toString()),
									Base64.decode(jsonObj.getString("LDYJ")
											.toString()),
									Base64.decode(jsonObj.getString("BMYJ")
											.toString()),
									Base64.decode(jsonObj.getString("BZXX")
											.toString())};
							// Only a parsed row triggers the UI update, and with it the read-mark
							// and status chain.
							cwjHandler.post(mUpdateResults);
						}
					}
					// When no row has been stored, nothing else on this path closes the dialog, so
					// it is dismissed here.
					if (detailValues == null) pd.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					cwjHandler.post(showToast);
					myHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	// 更新UI数据
	private void updateUI() {
		// Expects detailValues already filled and runs on the main thread through mUpdateResults.
		txtYYR = (TextView) findViewById(R.id.txtYYR);
		txtJDLD = (TextView) findViewById(R.id.txtJDLD);
		txtLXR = (TextView) findViewById(R.id.txtLXR);
		txtJDFZ = (TextView) findViewById(R.id.txtJDFZ);
		txtLXDH = (TextView) findViewById(R.id.txtLXDH);
		txtYYLD = (TextView) findViewById(R.id.txtYYLD);
		txtNRZY = (TextView) findViewById(R.id.txtNRZY);
		txtNBYJ = (TextView) findViewById(R.id.txtNBYJ);
		txtPSYJ = (TextView) findViewById(R.id.txtPSYJ);
		txtCLJG = (TextView) findViewById(R.id.txtCLJG);
		txtBZXX = (TextView) findViewById(R.id.txtBZXX);
		txtLXDH1 = (TextView) findViewById(R.id.txtLXDH1);

		// Indexes 1 and 7 are dates. Slashes become dashes and each value is reparsed with
		// yyyy-MM-dd, so trailing time text is dropped and single-digit months or days come back
		// zero-padded. If either parse fails, both values keep their dash-substituted text,
		// because formatting happens only after both parses succeed.
		String str1 = detailValues[1].replaceAll("/", "-");
		String str2 = detailValues[7].replaceAll("/", "-");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date d1 = sdf.parse(str1);
			Date d2 = sdf.parse(str2);

			str1 = sdf.format(d1);
			str2 = sdf.format(d2);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		txtYYR.setText(str1);
		txtJDLD.setText(detailValues[2]);
		txtLXR.setText(detailValues[3]);
		txtJDFZ.setText(detailValues[4]);
		// Views are filled by position, not by matching names: txtLXDH1 takes index 5 and txtLXDH
		// takes index 6.
		txtLXDH1.setText(detailValues[5]);
		txtLXDH.setText(detailValues[6]);
		txtYYLD.setText(str2);
		txtNRZY.setText(detailValues[8]);
		// <br/> markers in these three fields become line breaks so the text wraps as intended.
		txtNBYJ.setText(detailValues[9].replaceAll("<br/>", "\n"));
		txtPSYJ.setText(detailValues[10].replaceAll("<br/>", "\n"));
		txtCLJG.setText(detailValues[11].replaceAll("<br/>", "\n"));
		txtBZXX.setText(detailValues[12]);

	}

	/** 弹出文字提示 */
	void showToast(CharSequence msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Posted by the detail thread's catch, so the toast and the dialog dismissal happen on the
	 * main thread.
	 */
	final Runnable showToast = new Runnable() {
		public void run() {
			showToast("处理失败，请稍候再试或联系管理员！");
			pd.dismiss();
		}
	};

}
