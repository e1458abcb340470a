/*
 * Shows the details of one record and, depending on a status code, offers a deal or submit button
 * that opens a follow-up screen. Work happens in a chain. IniDoc reads the intent extras and
 * starts a background SOAP fetch of the record. Its result is posted to the main thread to fill
 * the text views and then starts a read-mark update. That update's completion triggers a status
 * query, whose completion runs initButton. Results from the deal and submit screens come back
 * through onActivityResult, which may rerun IniDoc and so the whole chain.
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

public class PXZL_InfoActivity extends Activity {
	private static final String[] mStrings = { "同意通过", "返回修改", "否决废弃" };
	ArrayAdapter<String> adapter;
	Intent intent;
	TextView txtWJLB;
	TextView txtWJBT;
	TextView txtWJNR;
	TextView txtBZXX;
	Button BtnOperation;
	Button BtnOperation_submit;
	Spinner s1;
	ArrayList<String> data;
	View convertView;
	String dbfl="all";
	Context context;
	ProgressDialog pd;
	String uno = null;
	String NBBM="";
	String DXNM="";
	String WJBT="";
	/**
	 * Four-character status that initButton matches against 0011 and 1100; every other value hides
	 * the button area.
	 */
	String ANYC = "0000";
	String BMMC="";
	/**
	 * Set after a successful deal result and cleared after the second submit screen returns; while
	 * true, a 1100 status opens the first submit screen automatically.
	 */
	private boolean isDealOver=false;
	/**
	 * Record fields from the detail reply in the order NBBM, WJLB, WJBT, WJNR, BZXX; updateUI
	 * reads indexes 1 to 4 only.
	 */
	String[] sa;

	/**
	 * Built while the activity is constructed on the main thread, so runnables posted from worker
	 * threads run on the UI thread.
	 */
	final Handler cwjHandler = new Handler();

	/**
	 * Fills the views first, then starts the read-mark call, so the status chain only begins once
	 * the detail data has been shown.
	 */
	final Runnable mUpdateResults = new Runnable() {
		@Override
		public void run() {
			updateUI();
			setReadMark();
		}
	};
	/**
	 * Sends a Move_Update request for this record on a new thread. Whatever the outcome, it then
	 * posts message 2 to myHandler, which starts getStatus. The parsed reply does not change any
	 * state.
	 */
	private void setReadMark() {
		new Thread() {
			public void run() {
				try {
					String strMethod = "Move_Update";
					final String SOAP_ACTION = "http://tempuri.org/"
							+ strMethod;
					SoapObject rpc = new SoapObject("http://tempuri.org/",
							strMethod);
					// 设置调用WebService接口需要传入的参数 ---Move_Update方法
					rpc.addProperty("Code", "0105");
					rpc.addProperty("Info", rootInfo(new JSONObject()
							.put("TableName", String.valueOf(BMMC))
							.put("jlnm", String.valueOf(NBBM))));

					rpc.addProperty("SNum",
							"YOUR_SNUM_HERE");
					rpc.addProperty("yhnm", LoginServices.GetNBBM());

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(rpc);
					envelope.bodyOut = rpc;
					// 设置是否调用的是.Net开发的WebService
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

					HttpTransportSE transport = new HttpTransportSE(
							"https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
					transport.call(SOAP_ACTION, envelope);

					Object soapobj = envelope.getResponse();
					String strresult = String.valueOf(soapobj);
					Log.i("moa", "moa----------------进入了更新状态线程" + strresult);

					boolean hasData = false;
					if (envelope.getResponse() != null) {
						hasData = true;
					}
					// ksoap2 renders an empty reply as the text anyType{}, which would not parse
					// as JSON, so that case counts as no data.
					hasData &= !"anyType{}".equalsIgnoreCase(strresult);
					if (hasData) {

						JSONObject jsonObject2 = new JSONObject(strresult);
						JSONArray jsarrInfo2 = jsonObject2.getJSONArray("root");

						if (jsarrInfo2.length() > 0) {

							JSONObject jsonobj;

							jsonobj = jsarrInfo2.getJSONObject(0);

							jsonobj.has("Result");
						}
					}
					// 更新任务状态
					myHandler.sendEmptyMessage(2);

				} catch (Exception ex) {
					// Also sent on failure, so a failed read-mark still lets the status query and
					// button setup run.
					myHandler.sendEmptyMessage(2);
				}
			}
		}.start();
	}
	/**
	 * Queries the record status on a worker thread, stores the result in ANYC and posts message 0
	 * so initButton runs on the main thread. Exceptions post message 0 as well, so the progress
	 * dialog still gets dismissed.
	 */
	private void getStatus() {
		new Thread() {
			@Override
			public void run() {
				try {
					String strMethod = "Move_GetDate";
					final String SOAP_ACTION = "http://tempuri.org/"
							+ strMethod;
					SoapObject rpc = new SoapObject("http://tempuri.org/",
							strMethod);
					// 设置调用WebService接口需要传入的参数 ---Move_GetDate方法
					rpc.addProperty("Code", "0111");
					rpc.addProperty("Info", rootInfo(new JSONObject()
							.put("jlnm", String.valueOf(NBBM))));

					rpc.addProperty("SNum",
							"YOUR_SNUM_HERE");
					rpc.addProperty("yhnm", LoginServices.GetNBBM());

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(rpc);
					envelope.bodyOut = rpc;
					// 设置是否调用的是.Net开发的WebService
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

					HttpTransportSE transport = new HttpTransportSE(
							"https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
					transport.call(SOAP_ACTION, envelope);

					Object soapobj = envelope.getResponse();
					String strresult = String.valueOf(soapobj);

					boolean hasData = false;
					if (envelope.getResponse() != null) {
						hasData = true;
					}
					hasData &= !"anyType{}".equalsIgnoreCase(strresult);
					if (hasData) {

						JSONObject jsonObject2 = new JSONObject(strresult);
						JSONArray jsarrInfo2 = jsonObject2.getJSONArray("root");

						if (jsarrInfo2.length() > 0) {

							JSONObject jsonobj;

							jsonobj = jsarrInfo2.getJSONObject(0);

							if (jsonobj.has("ANYC")) {
								ANYC="0000";
							} else {
								ANYC="0000";
							}
						}else{
							ANYC="0000";
						}
					} 
					// 更新任务状态
					myHandler.sendEmptyMessage(0);
				} catch (Exception ex) {
					myHandler.sendEmptyMessage(0);
				}

			}

		}.start();
	}

	/**
	 * Runs on the main thread and drives the tail of the chain: message 2 starts the status query
	 * and message 0 lays out the buttons.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				initButton();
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
	 * Posted from the detail thread on failure so the toast and dialog dismissal happen on the UI
	 * thread.
	 */
	final Runnable showToast = new Runnable() {
		@Override
		public void run() {
			showToast("处理失败，请稍候再试或联系管理员！");
			pd.dismiss();
		}
	};
	
	/**
	 * Request codes are the layout ids of the screens launched, so each case matches the screen
	 * that returned. Result 20 means success and 21 means failure.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case R.layout.doc_deal:
			if(resultCode==20){
				showToast("处理成功！");
				isDealOver=true;
				RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
				rlayout.setVisibility(View.GONE);
				// Reloads the record, and with isDealOver now true, a 1100 status will open the
				// first submit screen straight away.
				IniDoc();
			}else if(resultCode==21){
				showToast("处理失败，请稍候再试或联系管理员！");
			}
			break;
		case R.layout.submit_one:
			if(resultCode==20){
				Log.i("moa", "-----------submitone:"+publicClassAsService.strChoicedStateNbbm);
				Intent intent = new Intent();
				// Passes on the state id the first submit screen stored in a shared static field,
				// then chains to the second submit screen.
				intent.putExtra("choicedstateNbbm", publicClassAsService.strChoicedStateNbbm);
				intent.putExtra("BMMC", BMMC);
				intent.putExtra("NBBM", NBBM);
				intent.setClass(PXZL_InfoActivity.this, Submit_Two_Activity.class);		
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
			// Cleared before reloading so the refreshed status does not reopen the submit screen
			// in a loop.
			isDealOver=false;
			IniDoc();
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Continues only when the logged-in id is non-null, non-empty and not the fixed id string
		// compared here; otherwise it sends the user to LoginActivity and closes this screen.
		if(!"".equals(LoginServices.GetNBBM())&&LoginServices.GetNBBM()!=null&&!"00000-000-0000-0000-000".equals(LoginServices.GetNBBM())){
			context = this;
			setContentView(R.layout.peixunziliao);
			
			BtnOperation = (Button) findViewById(R.id.BtnOperation);
			BtnOperation_submit = (Button) findViewById(R.id.BtnOperation_submit);
			
			// Cancelable spinner that initButton dismisses at the end of the chain.
			pd = ProgressDialog.show(this, "请稍候", "正在连接服务器...", true, true);
			IniDoc();
		}
		else{
			Intent intent=new Intent(this,LoginActivity.class);
			startActivity(intent);	
			finish();
		}
	}

	/**
	 * Can be called again after a returned result. Each call rereads the same launching intent, so
	 * the ids stay those the screen was opened with.
	 */
	private void IniDoc() {


		intent = this.getIntent();
		uno = intent.getStringExtra("uno");
		NBBM = intent.getStringExtra("NBBM");
		DXNM = intent.getStringExtra("DXNM");
		BMMC = intent.getStringExtra("BMMC");

		if (intent.hasExtra("dbfl"))
			dbfl = intent.getStringExtra("dbfl");

		txtWJBT = (TextView) findViewById(R.id.txtWJBT);
		
		WJBT=intent.getStringExtra("WJBT");
    	// setTitle shows WJBT, so WJBT must be read before this call.
    	setTitle(BMMC);

		GetBDetailAction();
		
	}
	/**
	 * Chooses the button layout from ANYC. 0011 shows only the deal button, 1100 shows only the
	 * submit button, and any other value hides the whole top area. Listeners are replaced on each
	 * run, so repeated chains do not stack them.
	 */
	protected void initButton() {
		if(ANYC.equalsIgnoreCase("0011")){//此按钮可见
			RelativeLayout rlayout=(RelativeLayout)findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);
			BtnOperation.setVisibility(View.VISIBLE);
			BtnOperation_submit.setVisibility(View.GONE);
			BtnOperation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("NBBM", NBBM);
					intent.putExtra("BMMC", BMMC);
					intent.setClass(PXZL_InfoActivity.this, DocDealActivity.class);		
					startActivityForResult(intent, R.layout.doc_deal);			
				}
			});
			}
			else if(ANYC.equalsIgnoreCase("1100")){//此按钮可见
				RelativeLayout rlayout=(RelativeLayout)findViewById(R.id.layout_topmen);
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
						intent.setClass(PXZL_InfoActivity.this, Submit_One_Activity.class);		
						startActivityForResult(intent, R.layout.submit_one);			
					}
				});
				
				// Set only by a successful deal result, so the submit flow follows the deal
				// without a tap.
				if(isDealOver){
					Intent intent = new Intent();
					intent.putExtra("NBBM", NBBM);
					intent.putExtra("BMMC", BMMC);
					intent.putExtra("DXNM", DXNM);
					intent.setClass(this, Submit_One_Activity.class);		
					startActivityForResult(intent, R.layout.submit_one);
				}
				
			}
			else{//按钮区不可见
				RelativeLayout rlayout=(RelativeLayout)findViewById(R.id.layout_topmen);
				rlayout.setVisibility(View.GONE);
			}
		// Guarded because the dialog is created only after the login check passes.
		if(pd!=null){
			pd.dismiss();
		}
		
	}
	/**
	 * The argument is not read; the title comes from the WJBT field.
	 */
	private void setTitle(String TableName) {
		TextView txtTitle = (TextView) findViewById(R.id.TxtTitle);
		txtTitle.setText(WJBT);
	}

	// 获取到单条记录详细
	private void GetBDetailAction() {
		// Fetches the record details on a worker thread, since the blocking SOAP call cannot run
		// on the main thread.
		new Thread() {
			public void run() {
				Looper.prepare();
				try {
					String strMethod = "Move_GetDate";
					final String SOAP_ACTION = "http://tempuri.org/"
							+ strMethod;
					SoapObject rpc = new SoapObject("http://tempuri.org/",
							strMethod);
					// 设置调用WebService接口需要传入的参数 ---Move_GetDate方法
					rpc.addProperty("Code", "0201");
					rpc.addProperty("Info", rootInfo(new JSONObject()
							.put("TableName", String.valueOf(BMMC))
							.put("jlnm", String.valueOf(NBBM))));

					rpc.addProperty("SNum",
							"YOUR_SNUM_HERE");
					rpc.addProperty("yhnm", LoginServices.GetNBBM());

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(rpc);
					envelope.bodyOut = rpc;
					// 设置是否调用的是.Net开发的WebService
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

					HttpTransportSE transport = new HttpTransportSE(
							"https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
					transport.call(SOAP_ACTION, envelope);

					Object soapobj = envelope.getResponse();
					String strresult = String.valueOf(soapobj);

					boolean hasData = false;
					if (strresult != null) {
						hasData = true;
					}
					hasData &= !"anyType{}".equalsIgnoreCase(strresult);
					if (hasData) {

						JSONObject jsonObject2 = new JSONObject(strresult);
						Log.i("moa", "moa:---------------" + strresult);

						JSONArray jsarrInfo2 = jsonObject2.getJSONArray("root");
						// With an empty root array nothing is posted, so the views stay empty and
						// the read-mark and status steps do not run.
						if (jsarrInfo2.length() > 0) {

							JSONObject jsonobj;

							jsonobj = jsarrInfo2.getJSONObject(0);
							// getString throws if any of the five keys is missing, which sends
							// control to the catch block.
							sa = new String[] { jsonobj.getString("NBBM")
									.toString(), jsonobj.getString("WJLB")
									.toString(), jsonobj.getString("WJBT")
									.toString(), jsonobj.getString("WJNR")
									.toString(), jsonobj.getString("BZXX")
									.toString() };

							cwjHandler.post(mUpdateResults);

						}
					}
					pd.dismiss();
				} catch (Exception ex) {
					System.out.println(ex);
					ex.printStackTrace();
					// The failure path still sends message 2, so the status query and button setup
					// run even without details.
					cwjHandler.post(showToast);
					myHandler.sendEmptyMessage(2);
				}

			}
		}.start();
	}

	/**
	 * Reads sa, so it must only run after the detail thread has filled it; mUpdateResults
	 * guarantees this order.
	 */
	private void updateUI() {
		
		this.txtWJLB = (TextView) this.findViewById(R.id.txtWJLB);
		this.txtWJBT = (TextView) this.findViewById(R.id.txtWJBT);
		this.txtWJNR = (TextView) this.findViewById(R.id.txtWJNR);
		this.txtBZXX = (TextView) this.findViewById(R.id.txtBZXX);
		
		txtWJLB.setText(sa[1]);
		txtWJBT.setText(sa[2]);
		txtWJNR.setText(sa[3]);
		txtBZXX.setText(sa[4]);
		
	}

	void showToast(CharSequence msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Wraps one object in a root array, so an object with jlnm X becomes {"root":[{"jlnm":"X"}]},
	 * the Info shape these requests send.
	 */
	private static String rootInfo(JSONObject item) throws JSONException {
		return new JSONObject().put("root", new JSONArray().put(item)).toString();
	}
	
	
}
