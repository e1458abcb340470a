/*
 * Shows one record's details and, based on its workflow status, offers either a handling or a
 * submit action. onCreate checks the login, then IniDoc reads the Intent extras. GetBDetailAction
 * fetches the fields on a worker thread and posts mUpdateResults, which fills the views and starts
 * setReadMark. setReadMark always ends by sending message 2, so getStatus runs next. getStatus
 * sets ANYC and sends message 0, which makes initButton show the matching button and close the
 * progress dialog. Results from the deal and submit screens re-run IniDoc, restarting the chain.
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
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import belviRel.services.LoginServices;
import belviRel.util.publicClassAsService;

/**
 * All four server calls send the same SOAP envelope, which differs only in the Code value and the
 * Info JSON. The server's reply is read as a JSON string whose "root" array holds the rows.
 */
public class YCSQ_Activity extends Activity {

	TextView txtSQBM; // 申请部门
	TextView txtSQR; // 申请人
	TextView txtYCSJ;
	TextView txtCLAP;
	TextView txtMDD;// 目的地
	TextView txtSFHC;
	TextView txtRS; // 人数
	TextView txtYJLC; // 预计里程
	TextView txtYCYQ;
	TextView txtSHYJ;// 审批意见
	String[] detailFields; // 单据的详细字段列表
	String dbfl = "all";
	String uno = null;
	String NBBM = "";// 内部编码
	View convertView;
	Button BtnOperation;
	Button BtnOperation_submit;
	String WJBT = "";
	String ANYC = "";// 案卷状态及权限
	String BMMC = "";// 部门名称，用于传值
	String DXNM = "";
	Intent intent;
	/**
	 * Set only by a successful handling result. It lets initButton open the submit screen on its
	 * own once the refreshed status is "1100".
	 */
	private boolean isDealOver = false;// 是否处理完毕
	ProgressDialog pd; // 进度条变量
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it from
	 * worker threads run on the UI thread.
	 */
	final Handler cwjHandler = new Handler();
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateUI(); // 更新界面
			setReadMark();// 设置已读状态
		}
	};

	/**
	 * 生成请求的 Info 参数
	 **/
	private static String buildInfo(String tableName, String jlnm, String wdms)
			throws JSONException {
		// Produces {"root":[{"TableName":…,"jlnm":…,"wdms":…}]}, leaving wdms out when it is null.
		// A null tableName becomes the text "null" through String.valueOf, so the key is always
		// present.
		JSONObject item = new JSONObject();
		item.put("TableName", String.valueOf(tableName));
		item.put("jlnm", String.valueOf(jlnm));
		if (wdms != null)
			item.put("wdms", wdms);
		JSONObject root = new JSONObject();
		root.put("root", new JSONArray().put(item));
		return root.toString();
	}

	/**
	 * 控制设置已读状态
	 **/
	private void setReadMark() {

		// 设置为已读
		new Thread() {
			public void run() {
				try {
					SoapObject request = new SoapObject("http://tempuri.org/",
							"Move_Update");

					request.addProperty("Code", "0105");
					// Code "0105" with no wdms. The reply is parsed but its content does not
					// affect what happens next.
					request.addProperty("Info", buildInfo(BMMC, NBBM, null));
					request.addProperty("SNum", LoginActivity.SNum);
					request.addProperty("ipdz", LoginActivity.IP);

					request.addProperty("yhnm", LoginServices.GetNBBM());

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);

					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

					// 调用 .NET 接口
					HttpTransportSE ht = new HttpTransportSE(
							"https://oa.school.example/WebServer/Service/DBHelperOra.asmx");

					String soapaction = "http://tempuri.org/" + "Move_Update";

					String msg = null;
					ht.call(soapaction, envelope); // 调用web接口

					Object resultObject = envelope.getResponse();
					msg = String.valueOf(resultObject); // 获取返回的json数据

					Log.i("moa", "moa----------------进入了更新状态线程" + msg);
					System.out.println(msg);

					// The non-short-circuit & evaluates both sides. A null response becomes the
					// string "null", which new JSONObject rejects, so the catch branch runs.
					if (!msg
							.equalsIgnoreCase("anyType{}")
							& envelope.getResponse() != null) {
						JSONObject jsonobj = new JSONObject(msg);
						JSONArray jsonData = jsonobj.getJSONArray("root");
						if (jsonData.length() > 0) {
							JSONObject jsonmsg = jsonData.getJSONObject(0);
							jsonmsg.has("Result");
						}
					}
					// Both the success and the failure paths send message 2. The status lookup
					// therefore runs even if marking the record fails.
					myHandler.sendEmptyMessage(2);//在初始化一遍 状态
				} catch (Exception e) {
					myHandler.sendEmptyMessage(2);//在初始化一遍 状态
				}
			}
		}.start();

	}

	/**
	 * 获取流程状态
	 **/
	private void getStatus() {

		new Thread() {
			public void run() {
				try {
					SoapObject request = new SoapObject("http://tempuri.org/",
							"Move_GetDate");

					request.addProperty("Code", "0111");
					// Code "0111" with wdms "2". The first row's CLA and TJ fields decide ANYC.
					request.addProperty("Info", buildInfo(BMMC, NBBM, "2"));

					request.addProperty("SNum", LoginActivity.SNum);
					request.addProperty("ipdz", LoginActivity.IP);

					request.addProperty("yhnm", LoginServices.GetNBBM());

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);

					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

					// 调用 .NET 接口
					HttpTransportSE ht = new HttpTransportSE(
							"https://oa.school.example/WebServer/Service/DBHelperOra.asmx");

					String soapaction = "http://tempuri.org/" + "Move_GetDate";

					String msg = null;
					ht.call(soapaction, envelope); // 调用web接口

					Object resultObject = envelope.getResponse();
					msg = String.valueOf(resultObject); // 获取返回的json数据

					if (!msg
							.equalsIgnoreCase("anyType{}")
							& envelope.getResponse() != null) {
						System.out.println("!!@@!!@@" + msg);
						JSONObject jsonobj = new JSONObject(msg);
						JSONArray jsonData = jsonobj.getJSONArray("root");
						if (jsonData.length() > 0) {
							JSONObject jsonmsg = jsonData.getJSONObject(0);
							/**判断状态**/
							if(jsonmsg.getString("CLA").toString().equals("0")){
								ANYC = "0011";//待办
							}else{
								if(jsonmsg.getString("TJ").toString().equals("0")){
									ANYC = "1100";//已办
								}else{
									ANYC = "0000";//其他
								}
							}
						}else{
							ANYC = "0000";//其他
						}
					}
					// Sent on both paths, so initButton always runs. If the call fails, it uses
					// whatever ANYC already held, initially "".
					myHandler.sendEmptyMessage(0);

				} catch (Exception e) {
					myHandler.sendEmptyMessage(0);

				}
			}
		}.start();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 接收处理流程返回值
		switch (requestCode) {
		case R.layout.doc_deal: // 处理流程
			if (resultCode == 20) {
				isDealOver = true;
				showToast("处理成功！");
				// Reloading with isDealOver set means that, if the new status is "1100",
				// initButton opens Submit_One_Activity without a click.
				IniDoc(); // 重新刷新界面

			} else if (resultCode == 21) {
				showToast("处理失败，请稍候再试或联系管理员！");
			}
			break;
		case R.layout.submit_one:
			if (resultCode == 20) {
				Log.i("moa", "-----------submitone:"
						+ publicClassAsService.strChoicedStateNbbm);
				Intent intent = new Intent();
				// The chosen next-step value comes from the static field
				// publicClassAsService.strChoicedStateNbbm rather than from the returned Intent.
				intent.putExtra("HJNM",
						publicClassAsService.strChoicedStateNbbm);
				intent.putExtra("BMMC", BMMC);
				intent.putExtra("NBBM", NBBM);
				intent.setClass(YCSQ_Activity.this, Submit_Two_Activity.class);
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
			// Any return from the second submit step, including a cancel, clears the flag and
			// reloads. This stops initButton from reopening the submit screen.
			isDealOver = false; // 重置处理结果
			IniDoc(); // 重新刷新界面

			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void initButton() {
		// setVisibility(0) is View.VISIBLE and 8 is View.GONE. Each call adds a new click listener
		// in place of the previous one, so repeated refreshes do not stack listeners.
		if (ANYC.equalsIgnoreCase("0011")) {
			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(0);
			BtnOperation.setVisibility(0); //设置显示处理按钮
			BtnOperation_submit.setVisibility(8);//设置隐藏提交按钮

			BtnOperation.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.putExtra("NBBM", NBBM);
					intent.putExtra("BMMC", BMMC);
					intent.setClass(YCSQ_Activity.this,
							DocDealActivity.class);
					startActivityForResult(intent, R.layout.doc_deal);
				}
			});
	} else if (ANYC.equalsIgnoreCase("1100")) {
			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(0);
			BtnOperation.setVisibility(8); //设置隐藏处理按钮
			BtnOperation_submit.setVisibility(0);//显示提交按钮
			BtnOperation_submit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.putExtra("NBBM", NBBM);
					intent.putExtra("BMMC", BMMC);
					intent.putExtra("DXNM", DXNM);
					intent.setClass(YCSQ_Activity.this, Submit_One_Activity.class);
					startActivityForResult(intent, R.layout.submit_one);
				}
			});
			/******自反提交*********/
			if (isDealOver) {
				Intent intent = new Intent();
				intent.putExtra("NBBM", NBBM);
				intent.putExtra("BMMC", BMMC);
				intent.putExtra("DXNM", DXNM);
				intent.setClass(YCSQ_Activity.this, Submit_One_Activity.class);
				startActivityForResult(intent, R.layout.submit_one);
			}
		} else {
			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(8);
		}

		// 关闭进度条
		if(pd!=null)
		pd.dismiss();
		
	}

	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Message 0 comes from getStatus and message 2 from setReadMark. Handling happens on
			// the main thread, so initButton can safely touch views here.
			switch (msg.what) {
			case 0: // 初始化按钮处理
				// Logs the third character of the status code. The length check avoids substring
				// failing on the initial "" value.
				if (ANYC.length() > 2)
					Log.i("-----", ANYC.substring(2, 3));
				initButton();
				break;
			case 2: // 重新获取状态
				getStatus();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	Context context;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any of the three values (empty, null, or the fixed placeholder id) sends the user to
		// LoginActivity and finishes this screen. In that case no views or dialog are created.
		if ("".equals(LoginServices.GetNBBM()) || LoginServices.GetNBBM() == null
				|| "00000-000-0000-0000-000".equals(LoginServices.GetNBBM())) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			// 显示窗口
			context = this;
			setContentView(R.layout.ycsq_layout);
			BtnOperation = (Button) findViewById(R.id.BtnOperation);
			BtnOperation_submit = (Button) findViewById(R.id.BtnOperation_submit);
			// 进度条
			pd = ProgressDialog.show(this, "请稍候", "正在连接服务器...",
					true, true);
			
			// 初始化数据
			IniDoc();
		}
	}

	private void IniDoc() {
		// Every refresh re-reads the same launching Intent, so NBBM, BMMC and DXNM always match
		// the record this screen was opened for.
		intent = getIntent();
		uno = intent.getStringExtra("uno");
		NBBM = intent.getStringExtra("NBBM");
		DXNM = intent.getStringExtra("DXNM");
		BMMC = intent.getStringExtra("BMMC");

		Log.i("moa", "ZYDH:---------------" + DXNM + "," + NBBM + ","+ BMMC + ",," + uno);
		// dbfl keeps its default "all" unless the extra is present.
		if (intent.hasExtra("dbfl"))
			dbfl = intent.getStringExtra("dbfl"); // 数据来源是待办或已办

		setTitle(BMMC);

		GetBDetailAction(); // 读取表单字段
	}

	private void setTitle(String TableName) {
	}

	// 用于读取表单字段
	private void GetBDetailAction() {
		new Thread() {
			public void run() {
				// Prepares a Looper for this worker thread.
				Looper.prepare();
				try {

					SoapObject request = new SoapObject("http://tempuri.org/",
							"Move_GetDate");

					// Code "0201" requests the record's field values.
					request.addProperty("Code", "0201");
					request.addProperty("Info", buildInfo(BMMC, NBBM, null));
					request.addProperty("SNum", LoginActivity.SNum);
					request.addProperty("ipdz", LoginActivity.IP);

					request.addProperty("yhnm", LoginServices.GetNBBM());

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);

					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

					// 调用 .NET 接口
					HttpTransportSE ht = new HttpTransportSE(
							"https://oa.school.example/WebServer/Service/DBHelperOra.asmx");

					String soapaction = "http://tempuri.org/" + "Move_GetDate";

					String msg = null;
					ht.call(soapaction, envelope); // 调用web接口

					Object resultObject = envelope.getResponse();
					msg = String.valueOf(resultObject); // 获取返回的json数据

					Log.i("moa", "mark!-!_!_!_!_!_!_" + msg);
					// String.valueOf never returns null, so a null response reaches new
					// JSONObject("null"). That throws and leads to the failure runnable.
					if (msg != null
							& !msg.equalsIgnoreCase("anyType{}")) {
						JSONObject jsonobj = new JSONObject(msg);
						JSONArray jsonData = jsonobj.getJSONArray("root");
						// With an empty root array nothing is posted. The read-mark and status
						// steps then never run, and only the progress dialog is closed.
						if (jsonData.length() > 0) {
							JSONObject jsonmsg = jsonData.getJSONObject(0);
							// Positions are fixed. updateUI reads indexes 1 to 11 and never shows
							// index 0, so adding or moving a field requires matching changes
							// there.
							detailFields = new String[] {

									// 展示表单的部分字段
									jsonmsg.getString("S_NBBM").toString(),// 内部编码
									jsonmsg.getString("ZD01").toString(), // 申请部门
									jsonmsg.getString("ZD02").toString(), // 申请人
									jsonmsg.getString("ZD03").toString(), // 时间从
									jsonmsg.getString("ZD04").toString(), // 时间至
									jsonmsg.getString("ZD05").toString(),
									jsonmsg.getString("ZD06").toString(),// 目的地
									jsonmsg.getString("ZD07").toString(),
									jsonmsg.getString("ZD08").toString(), // 人数
									jsonmsg.getString("ZD09").toString(), // 预计里程
									jsonmsg.getString("ZD10").toString(),
									jsonmsg.getString("ZD11").toString() // 审批意见
							};
							// Posted to the UI thread because updateUI and setReadMark's caller
							// touch views and the activity's fields.
							cwjHandler.post(mUpdateResults); // 更新界面
						}
					}
					pd.dismiss();

				} catch (Exception ex) {
					ex.printStackTrace();
					cwjHandler.post(showToast); // 提示失败并关闭进度条
				}
			}
		}.start();
	}

	// 用于初始化界面信息
	private void updateUI() {
		// Views are looked up again on every refresh. This is harmless because the layout is set
		// once in onCreate.
		txtSQBM = (TextView) findViewById(R.id.txtSQBM);
		txtSQR = (TextView) findViewById(R.id.txtSQR);
		txtYCSJ = (TextView) findViewById(R.id.txtYCSJ);
		txtCLAP = (TextView) findViewById(R.id.txtCLAP);
		txtMDD= (TextView) findViewById(R.id.txtMDD);
		txtSFHC = (TextView) findViewById(R.id.txtSFHC);
		txtRS = (TextView) findViewById(R.id.txtRS);
		txtYJLC = (TextView) findViewById(R.id.txtYJLC);
		txtYCYQ = (TextView) findViewById(R.id.txtYCYQ);
		txtSHYJ = (TextView) findViewById(R.id.txtSHYJ);

		txtSQBM.setText(detailFields[1]);
		txtSQR.setText(detailFields[2]);
		// Indexes 3 and 4 are joined into one range; for example, "08:00" and "17:00" become
		// "08:00至17:00".
		txtYCSJ.setText(detailFields[3]+"至"+detailFields[4]);
		txtCLAP.setText(detailFields[5]);
		txtMDD.setText(detailFields[6]);
		txtSFHC.setText(detailFields[7]);
		txtRS.setText(detailFields[8]);
		txtYJLC.setText(detailFields[9]);
		txtYCYQ.setText(detailFields[10]);
		txtSHYJ.setText(detailFields[11]);

	}

	// 消息弹出框函数
	void showToast(CharSequence msg) {
		// Must run on a thread with a Looper. Callers here call it from onActivityResult or from
		// runnables posted to cwjHandler.
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	// 显示处理失败提示并关闭进度条
	final Runnable showToast = new Runnable() {
		// Posted to cwjHandler from GetBDetailAction's catch block, so both the toast and the
		// dismiss happen on the UI thread.
		public void run() {
			showToast("处理失败，请稍候再试或联系管理员！");
			pd.dismiss();// 关闭进度条
		}
	};

	private static final String[] mStrings = { "同意通过", "返回修改", "否决废弃" };

	ArrayAdapter<String> adapter;

	Spinner s1;
	ArrayList<String> data;
}
