/*
 * Shows one document's details from a SOAP service and, depending on its status code, offers
 * either a deal action or a submit action. onCreate checks the login id, then IniDoc reads the
 * document keys from the launching Intent and GetBDetailAction fetches the details on a worker
 * thread. The parsed result is posted back to the main thread, which fills the text views and
 * starts setReadMark. That call chains through myHandler to getStatus, which stores ANYC, and then
 * to initButton, which picks the visible buttons and closes the progress dialog. Results from the
 * deal and submit screens re-run IniDoc, so the whole chain repeats with fresh status.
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
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import belviRel.services.LoginServices;
import belviRel.util.publicClassAsService;

/**
 * NBBM, BMMC, DXNM and WJBT are shared between the UI thread and the worker threads. They are set
 * in IniDoc before any request thread starts, and they are read by the request bodies and by the
 * Intents built for the child screens.
 */
public class DZYX_InfoActivity extends Activity {
	// 定义界面元素
	TextView txtND, txtFBDW, txtZKH, txtQKH, txtBZXX, txtWJBT;
	
	/**
	 * dbfl keeps "all" unless the launching Intent carries a dbfl extra.
	 */
	String dbfl = "all", uno = null;
	Spinner s1;
	Intent intent;
	ArrayAdapter<String> adapter;
	Context context;
	ArrayList<String> data;
	String[] items;
	View convertView;
	ProgressDialog pd;
	Button BtnOperation, BtnOperation_submit;
	/**
	 * ANYC starts as "0000", which initButton treats as read-only with no buttons; getStatus
	 * resets it to that value when the reply lacks an ANYC entry.
	 */
	String NBBM = "", DXNM = "", WJBT = "",ANYC="0000",BMMC="";
	// 已阅已处理判断,若为true则已处理了该文件,否则为已阅读了该文件
	private boolean isDealOver = false;

	// UI更新线程
	final Handler cwjHandler = new Handler();

	// UI更新线程
	final Runnable mUpdateResults = new Runnable() {
		// Runs on the main thread through cwjHandler. The read mark is sent only after the details
		// were parsed, so a failed detail fetch never marks the document as read.
		public void run() {
			updateUI();
			setReadMark();
		}
	};

	/**
	 * Created in a field initializer, so it is bound to the main thread's looper. What 2 starts
	 * the status query, and what 0 applies its result to the buttons.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				initButton();
				break;
			case 2:// 获取公文状态（显示相关按钮信息）
				getStatus();
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 更新文件阅读状态
	private void setReadMark() {
		// Worker thread for Move_Update with code 0105, keyed by BMMC and NBBM. Whatever the
		// reply, and even on an exception, it ends by sending message 2, so the status query
		// always follows.
		new Thread() {
			public void run() {
				try {
					SoapObject rpc = new SoapObject(
							"http://tempuri.org/", "Move_Update");
					rpc.addProperty("Code", "0105");
					rpc.addProperty("Info", "{\"root\":[{\"TableName\":\""
							+ BMMC
							+ "\",\"jlnm\":\"" + NBBM + "\"}]}");
					rpc.addProperty("SNum", "YOUR_SERVICE_SNUM");
					rpc.addProperty("yhnm", LoginServices.GetNBBM());

					// 110 is ksoap2's SOAP 1.1 version value; dotNet is set for a .NET-style
					// service, and the same envelope setup is repeated in every request here.
					SoapSerializationEnvelope ev = new SoapSerializationEnvelope(
							110);

					ev.setOutputSoapObject(rpc);
					ev.bodyOut = rpc;
					ev.dotNet = true;

					ev.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

					HttpTransportSE ht = new HttpTransportSE(
							"https://oa-server.example/WebServer/Service/DBHelperOra.asmx");
					ht.call("http://tempuri.org/Move_Update", ev);

					Object ob = ev.getResponse();

					String result = String.valueOf(ob);
					Log.i("moa", "moa----------------进入了更新状态线程"+result);

					// ksoap2 renders an empty element as "anyType{}", so such a reply is skipped
					// rather than parsed as JSON.
					if ((ev.getResponse() != null)
							& (!"anyType{}".equalsIgnoreCase(result))) {
						JSONObject jsObj = new JSONObject(result);
						JSONArray ja = jsObj.getJSONArray("root");
						if (ja.length() > 0) {
							ja.getJSONObject(0).has("Result");
						}
					}
					// 通知获取公文状态信息
					myHandler.sendEmptyMessage(2);

				} catch (Exception ex) {
					// 通知获取公文状态信息
					myHandler.sendEmptyMessage(2);
				}

			}
		}.start();
	}
	
	// 获取公文状态信息
	private void getStatus() {
		// Queries Move_GetDate with code 0111 for NBBM and stores the reply's ANYC. On an
		// "anyType{}" reply or an exception, ANYC keeps its previous value. Message 0 is sent
		// either way, so initButton always runs and dismisses the dialog.
		new Thread() {
			public void run() {
				try {
					SoapObject rpc = new SoapObject(
							"http://tempuri.org/", "Move_GetDate");
					rpc.addProperty("Code", "0111");
					rpc.addProperty("Info", "{\"root\":[{\"jlnm\":\"" + NBBM
							+ "\"}]}");
					rpc.addProperty("SNum", "YOUR_SERVICE_SNUM");
					rpc.addProperty("yhnm", LoginServices.GetNBBM());

					SoapSerializationEnvelope ev = new SoapSerializationEnvelope(
							110);

					ev.setOutputSoapObject(rpc);
					ev.bodyOut = rpc;
					ev.dotNet = true;

					ev.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

					HttpTransportSE ht = new HttpTransportSE(
							"https://oa-server.example/WebServer/Service/DBHelperOra.asmx");
					ht.call("http://tempuri.org/Move_GetDate", ev);

					Object ob = ev.getResponse();

					String result = String.valueOf(ob);

					if ((ev.getResponse() != null)
							& (!"anyType{}".equalsIgnoreCase(result))) {
						JSONObject jsObj = new JSONObject(result);
						JSONArray ja = jsObj.getJSONArray("root");
						if (ja.length() > 0) {
							JSONObject jo = ja.getJSONObject(0);
							// Example: the reply {"root":[{"ANYC":"1100"}]} sets ANYC to "1100",
							// and initButton then shows the submit button. A root array whose
							// first entry lacks the key, or an empty root array, resets ANYC to
							// "0000".
							if (jo.has("ANYC")) {
								ANYC = jo.getString("ANYC");
							} else {
								ANYC = "0000";
							}
						}else {
							ANYC = "0000";
						}
					}
					// 通知初始化UI控件
					myHandler.sendEmptyMessage(0);
				} catch (Exception ex) {
					// 通知初始化UI控件
					myHandler.sendEmptyMessage(0);
				}

			}
		}.start();
	}

	// 接收响应结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Request codes are layout resource ids. Result code 20 means success and 21 means
		// failure, as the toasts show.
		switch (requestCode) {
		case R.layout.doc_deal:
			if (resultCode == 20) {
				showToast("处理成功！");
				// With the flag set, the next initButton opens the submit screen directly if the
				// refreshed status is "1100".
				isDealOver = true;
				RelativeLayout rlayout = (RelativeLayout) this
						.findViewById(R.id.layout_topmen);
				rlayout.setVisibility(View.GONE);
				IniDoc();
			} else if (resultCode == 21) {
				showToast("处理失败，请稍候再试或联系管理员！");
			}
			break;
		case R.layout.submit_one:
			if (resultCode == 20) {
				Log.i("moa", "-----------submitone:"+publicClassAsService.strChoicedStateNbbm);
				//提交成功，跳转到第二个页面（submit_two,选择提交的节点）
				Intent i = new Intent();
				i.putExtra("choicedstateNbbm", publicClassAsService.strChoicedStateNbbm);
				i.putExtra("BMMC", BMMC);
				i.putExtra("NBBM", NBBM);
				i.setClass(this,Submit_Two_Activity.class);
				//开启submit_two
				startActivityForResult(i, R.layout.submit_two);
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
			// Whatever the outcome, the flag is cleared so the reload does not reopen the submit
			// screen, and IniDoc refreshes the details and the buttons.
			isDealOver = false;
			IniDoc();
			break;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		//引入判断 ，如果成员代码为空,即未曾登录系统
		if(!"".equals(LoginServices.GetNBBM()) && LoginServices.GetNBBM()!=null && !"00000-000-0000-0000-000".equals(LoginServices.GetNBBM()) ){
			setContentView(R.layout.dianziyixun);

			BtnOperation = (Button) this.findViewById(R.id.BtnOperation);
			BtnOperation_submit = (Button) this.findViewById(R.id.BtnOperation_submit);

			// The dialog is cancelable and stays open until initButton or a failure path dismisses
			// it.
			pd = ProgressDialog.show(this, "请稍候", "正在连接服务器...", true, true);
			
			
			// 处理公文
			IniDoc();
		}else{
			//跳转到登录界面->退出此页面
			Intent intent = new Intent(this, LoginActivity.class);				
			startActivity(intent);
			
			//结束此Activity
			finish();
		}

	}

	// 初始化公文信息
	private void IniDoc() {
		// The same launching Intent is read on every call, so reloads after the child screens
		// reuse the original NBBM, BMMC and DXNM.
		intent = getIntent();
		uno = intent.getStringExtra("uno");
		NBBM = intent.getStringExtra("NBBM");
		DXNM = intent.getStringExtra("DXNM");
		//获取部门名称
		BMMC = intent.getStringExtra("BMMC");
		if (intent.hasExtra("dbfl")) {
			dbfl = intent.getStringExtra("dbfl");
		}
		
		// 初始化控件
		txtWJBT = (TextView) this.findViewById(R.id.txtWJBT);
		
		// 文件标题
		WJBT = intent.getStringExtra("WJBT");
		// The title view receives WJBT, which is read just above.
		setTitle(BMMC);

		// 获取公文详细信息，随后更新阅读状态并获取公文处理状态（显示/隐藏文件操作按钮）
		GetBDetailAction();
		// On reloads from onActivityResult, this reopens the dialog that initButton dismissed
		// earlier.
		pd.show();
	}
	
	// 初始化按钮控件
	protected void initButton() {
		// Only the codes "0011" and "1100" (case ignored) show an action button; any other value
		// hides the whole action bar.
		if (ANYC.equalsIgnoreCase("0011")) {
			// 处理
			RelativeLayout rlayout = (RelativeLayout) this
					.findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);
			BtnOperation.setVisibility(View.VISIBLE);
			BtnOperation_submit.setVisibility(View.GONE);
			// 处理按钮处理（跳转到申报意见界面进行处理）
			BtnOperation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.putExtra("NBBM", NBBM);
					intent.putExtra("BMMC", BMMC);
					intent.setClass(DZYX_InfoActivity.this,
							DocDealActivity.class);
					startActivityForResult(intent, R.layout.doc_deal);
				}
			});
		} else if (ANYC.equalsIgnoreCase("1100")) {
			// 提交
			RelativeLayout rlayout = (RelativeLayout) this
					.findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);
			BtnOperation.setVisibility(View.GONE);
			BtnOperation_submit.setVisibility(View.VISIBLE);
			// 提交按钮处理（跳转到状态选择界面进行后续流转）
			BtnOperation_submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					Intent intent = new Intent();
					intent.putExtra("NBBM", NBBM);
					intent.putExtra("BMMC", BMMC);
					intent.putExtra("DXNM", DXNM);
					intent.setClass(DZYX_InfoActivity.this,
							Submit_One_Activity.class);
					startActivityForResult(intent, R.layout.submit_one);
				}
			});
			
			//此种情况在处理完成和退出Doc_DealActivity返回后再次加载的有效！
			if(isDealOver){
				// 处理完成后直接跳转到提交页面，进行下一步操作
				Intent intent = new Intent();
				intent.putExtra("NBBM", NBBM);
				intent.putExtra("BMMC", BMMC);
				intent.putExtra("DXNM", DXNM);
				intent.setClass(this, Submit_One_Activity.class);
				startActivityForResult(intent, R.layout.submit_one);
			}

		} else {
			// 阅读状态，无操作按钮
			RelativeLayout rlayout = (RelativeLayout) this
					.findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.GONE);
		}

		// Last step of the load chain; it closes the dialog opened by onCreate or IniDoc.
		if (pd != null) {
			pd.dismiss();
		}

	}
	
	
	private void setTitle(String TableName) {
		TextView txtTitle = (TextView) findViewById(R.id.TxtTitle);
		txtTitle.setText(WJBT);
	}

	// 公文处理详细信息查询（新链接服务）
	
	private void GetBDetailAction() {
		// 通过SOAP调用WebService
		new Thread() {
			public void run() {
				// 使thread具有handler功能
				Looper.prepare();
				try {
					SoapObject rpc = new SoapObject(
							"http://tempuri.org/", "Move_GetDate");
					// 接口编号
					rpc.addProperty("Code", "0201");
					// WebService方法参数
					rpc.addProperty("Info", "{\"root\":[{\"TableName\":\""
							+ BMMC
							+ "\",\"jlnm\":\"" + NBBM + "\"}]}");
					// 验证码
					rpc.addProperty("SNum", "YOUR_SERVICE_SNUM");
					// 用户代码,以成员代码为准
					rpc.addProperty("yhnm", LoginServices.GetNBBM());

					SoapSerializationEnvelope ev = new SoapSerializationEnvelope(
							110);

					ev.setOutputSoapObject(rpc);
					ev.bodyOut = rpc;
					ev.dotNet = true;

					ev.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

					HttpTransportSE ht = new HttpTransportSE(
							"https://oa-server.example/WebServer/Service/DBHelperOra.asmx");
					ht.call("http://tempuri.org/Move_GetDate", ev);

					Object ob = ev.getResponse(); // 返回查询的信息

					String result = String.valueOf(ob);

					if ((result != null)
							& (!"anyType{}".equalsIgnoreCase(result))) {
						JSONObject jsObj = new JSONObject(result);
						JSONArray ja = jsObj.getJSONArray("root");
						if (ja.length() > 0) {
							JSONObject jo = ja.getJSONObject(0);

							// The array order fixes the indexes that updateUI reads: 1 FBDW, 2 ND,
							// 3 WJBT, 4 ZKH, 5 QKH and 6 BZXX. Index 0, NBBM, is not displayed.
							// getString throws on a missing key, which sends control to the catch
							// block.
							items = new String[] { jo.getString("NBBM")
									.toString(), jo.getString("FBDW").toString(),
									jo.getString("ND").toString(),
									jo.getString("WJBT").toString(),
									jo.getString("ZKH").toString(),
									jo.getString("QKH").toString(),
									jo.getString("BZXX").toString() };
							
							// The return skips the dismiss below, so the dialog stays open until
							// the status chain reaches initButton.
							cwjHandler.post(mUpdateResults);
							return;
						}
					}
					// A reply that is "anyType{}" or has an empty root array only closes the
					// dialog; no read mark, status query or button update follows.
					cwjHandler.post(new Runnable() { public void run() { pd.dismiss(); } });
				} catch (Exception ex) {
					System.out.println(ex);
					ex.printStackTrace();
					// On failure, the error toast and the dismissal run on the main thread, and
					// the status query still runs, so buttons can appear without details.
					cwjHandler.post(showToast);
					// 通知获取公文状态信息
					myHandler.sendEmptyMessage(2);
				}
			}
		}.start();
	}

	// UI更新
	private void updateUI() {
		// Runs on the main thread, only after GetBDetailAction has filled items.
		txtFBDW = (TextView) this.findViewById(R.id.txtFBDW);
		txtND = (TextView) this.findViewById(R.id.txtND);
		txtWJBT = (TextView) this.findViewById(R.id.txtWJBT);
		txtZKH = (TextView) this.findViewById(R.id.txtZKH);
		txtQKH = (TextView) this.findViewById(R.id.txtQKH);
		txtBZXX = (TextView) this.findViewById(R.id.txtBZXX);
		// 更新信息
		txtFBDW.setText(items[1]);
		txtND.setText(items[2]);
		txtWJBT.setText(items[3]);
		txtZKH.setText(items[4]);
		txtQKH.setText(items[5]);
		txtBZXX.setText(items[6]);
	}

	/**
	 * Posted from the worker thread's catch block so that the Toast and the dialog dismissal
	 * happen on the main thread.
	 */
	final Runnable showToast = new Runnable() {
		public void run() {
			showToast("处理失败，请稍候再试或联系管理员！");
			pd.dismiss();
		}
	};

	void showToast(CharSequence msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	private static final String[] mStrings = { "同意通过", "返回修改", "否决废弃" };

}
