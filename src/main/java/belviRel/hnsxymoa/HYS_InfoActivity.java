/*
 * Shows one meeting record and runs its processing and submission steps through a SOAP web
 * service. After the login check in onCreate, IniDoc reads the record keys from the launching
 * intent. GetBDetailAction then fetches the details on a worker thread, Base64-decodes them into
 * details and posts mUpdateResults to the UI thread. That runnable fills the views and calls
 * setReadMark, whose myHandler message 2 starts getStatus, whose message 0 runs initButton to
 * choose the action button from ANYC. Returns from the deal and submit screens arrive in
 * onActivityResult, which may set isDealOver and re-run the whole chain from IniDoc.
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
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import belviRel.services.LoginServices;
import belviRel.util.publicClassAsService;

public class HYS_InfoActivity extends Activity {

	/**
	 * Starts as "all" and is replaced only when the launching intent carries a "dbfl" extra.
	 */
	String dbfl="all";
	String uno=null;
	/**
	 * Shown in onCreate and dismissed by initButton, by the detail thread, or by the showToast
	 * runnable, whichever runs.
	 */
	ProgressDialog pd;

	/**
	 * Holds nineteen decoded fields in the fixed order built in GetBDetailAction; updateUI reads
	 * them by index, so both lists must change together (1 = HYRQ, 2 = KSSJ, 3 = JSSJ, 4 = HYNR,
	 * and so on).
	 */
	String[] details;

	TextView txtHYSJ, txtHYDD, txtBYDD, txtHYNR, txtCGYQ, txtZCR, txtYJRS,
			txtYHLD, txtCXR, txtZBDW,txtLXR,txtLXDH,
			txtSHYJ, txtFGYJ, txtBGYJ, txtBZXX;

	Context context;
	
	// 处理会议用到的变量
	Intent intent;
	View convertView;

	String NBBM = "";
	String WJBT = "";
	/**
	 * Button code set by getStatus: "0011" shows the deal button, "1100" shows the submit button,
	 * and "0000" or any other value, including the initial "", hides the top bar in initButton.
	 */
	String ANYC = "";
	String BMMC = "";
	String DXNM = "";
	
	Button BtnOperation;
	Button BtnOperation_submit;

	ArrayAdapter<String> adapter;
	ArrayList<String> data;
	Spinner s1;
	// 创建数据
	private static final String[] mStrings = {"同意通过", "返回修改", "否决废弃"};

	// 设置已读标记
	private void setReadMark() {
		// Runs off the UI thread because it makes a network call; on success or on any exception
		// it still sends message 2, so the status query always follows.
		new Thread() {
			@Override
			public void run() {
				try {
					SoapObject request = new SoapObject("http://tempuri.org/",
							"Move_Update");
					// 传递参数
					request.addProperty("Code", "0105");
					// Same payload shape as the other requests: a root array with the table name
					// and the record key, each Base64-encoded.
					request.addProperty("Info", "{\"root\":[{\"TableName\":\""
							+Base64.encode(BMMC) + "\",\"jlnm\":\"" + Base64.encode(NBBM)
							+ "\"}]}");
					request.addProperty("SNum", LoginActivity.SNum);
					request.addProperty("ipdz", LoginActivity.IP);
					request.addProperty("yhnm", LoginServices.GetNBBM());
					// 构建传入数据
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							110);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					String strURL = "https://oa.school.example/WebServer/Service/DBHelperOra.asmx";
					HttpTransportSE httpTransport = new HttpTransportSE(strURL);
					httpTransport.call("http://tempuri.org/Move_Update",
							envelope);

					Object o = envelope.getResponse();
					String strResult = String.valueOf(o);
					Log.i("moa", "moa----------------进入了更新状态线程"
							+ strResult);
					// ksoap2 stringifies an empty response as "anyType{}", so that text is treated
					// as no data rather than parsed as JSON.
					boolean bln = (envelope.getResponse() != null)
							& (!"anyType{}".equalsIgnoreCase(strResult));
					if (bln) {

						JSONObject mydatas = new JSONObject(strResult);
						// 获取其中的JSON数组中内容
						JSONArray docs = mydatas.getJSONArray("root");
						if (docs.length() > 0) {
							JSONObject tmp = docs.getJSONObject(0);
							tmp.has("Result");
						}
					}
					// myHandler was built on the main thread when the activity was constructed, so
					// this message is handled on the UI thread.
					myHandler.sendEmptyMessage(2);
				} catch (Exception e) {
					myHandler.sendEmptyMessage(2);
				}
			}
		}.start();
	}
	
	// 查询会议的处理状态,决定显示哪个操作按钮
	private void getStatus(){
		new Thread() {
			@Override
			public void run() {
				try{
					SoapObject request = new SoapObject(
							"http://tempuri.org/", "Move_GetDate");
					// 传递参数 
					request.addProperty("Code", "0111");
					// Compared with the read-mark request, this one adds a wdms value of "2",
					// Base64-encoded like the other fields.
					request.addProperty("Info", "{\"root\":[{\"TableName\":\""
							+ Base64.encode(BMMC) + "\",\"jlnm\":\"" + Base64.encode(NBBM) + "\",\"wdms\":\""+Base64.encode("2")+"\"}]}");
					request.addProperty("SNum", LoginActivity.SNum);
					request.addProperty("ipdz", LoginActivity.IP);
					request.addProperty("yhnm", LoginServices.GetNBBM());
					// 构建传入数据
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							110);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					String strURL = "https://oa.school.example/WebServer/Service/DBHelperOra.asmx";
					HttpTransportSE httpTransport = new HttpTransportSE(strURL);
					httpTransport
							.call("http://tempuri.org/Move_GetDate", envelope);

					Object o = envelope.getResponse();
					String strResult = String.valueOf(o);
					boolean bln = (envelope.getResponse() != null)
							& (!"anyType{}".equalsIgnoreCase(strResult));
					if (bln) {
						System.out.println("!!@@!!@@" + strResult);
						JSONObject mydatas = new JSONObject(strResult);
						// 获取其中的JSON数组中内容
						JSONArray docs = mydatas.getJSONArray("root");
						// Decision: if the decoded CLA is "0", the result is "0011"; otherwise a
						// decoded TJ of "0" gives "1100", and anything else gives "0000". An empty
						// root array also gives "0000". If the response is empty, ANYC keeps its
						// previous value.
						if (docs.length() > 0) {
							JSONObject tmp = docs.getJSONObject(0);
							if (Base64.decode(tmp.getString("CLA").toString()).equals("0")) {
								ANYC="0011";					                // 显示处理按钮
							} else {
								if(Base64.decode(tmp.getString("TJ").toString()).equals("0")){
									ANYC="1100";			               // 显示提交按钮
								}else {
									ANYC="0000";               // 不显示操作按钮
								}
							}
						}else {
							ANYC="0000";
						}
					}
					// Sent on both paths so initButton runs and dismisses the dialog even when the
					// query fails; after an exception ANYC is left unchanged.
					myHandler.sendEmptyMessage(0);
				} catch (Exception e) {
					myHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}
	
	
	// 0: 刷新操作按钮, 2: 查询处理状态
	Handler myHandler = new Handler()
	{
		public void handleMessage(Message msg){
			switch(msg.what){
			     case 0:
			    	 // The substring(2, 3) call needs at least three characters, and ANYC is ""
			    	 // until getStatus sets it.
			    	 if (ANYC.length() >= 3) {
			    		 Log.i("-----", ANYC.substring(2, 3));
			    	 }
			    	 initButton();
			    	 break;
			     case 2:
			    	 getStatus();
			    	 break;
			}
			super.handleMessage(msg);
		}
	};

	
	 // 会议处理后不同的按钮显示
	protected void initButton(){
		if(ANYC.equalsIgnoreCase("0011")){
			RelativeLayout rlayout= (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);
			BtnOperation.setVisibility(View.VISIBLE);
			BtnOperation_submit.setVisibility(View.GONE);
			// A new listener is set each time initButton runs and replaces the earlier one on the
			// same button.
			BtnOperation.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("NBBM", NBBM);
					intent.putExtra("BMMC", BMMC);
					intent.setClass(HYS_InfoActivity.this, DocDealActivity.class);
					// The layout id doubles as the request code; onActivityResult switches on the
					// same ids.
					startActivityForResult(intent, R.layout.doc_deal);

				}
			});
		}else if(ANYC.equalsIgnoreCase("1100")){
			RelativeLayout rlayout= (RelativeLayout) findViewById(R.id.layout_topmen);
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
					intent.setClass(HYS_InfoActivity.this, Submit_One_Activity.class);
					startActivityForResult(intent, R.layout.submit_one);

				}
			});
			// After a successful deal, IniDoc has re-fetched the record; if the status now calls
			// for submission, the submit screen opens without a tap. The flag is cleared only when
			// the submit_two result arrives.
			if(isDealOver){//处理成功
				Intent intent_one = new Intent();
				intent_one.putExtra("NBBM", NBBM);
				intent_one.putExtra("BMMC", BMMC);
				intent_one.putExtra("DXNM", DXNM);
				intent_one.setClass(HYS_InfoActivity.this, Submit_One_Activity.class);
				startActivityForResult(intent_one, R.layout.submit_one);
			}
		}else{
			
			RelativeLayout rlayout= (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.GONE);
		}
		if(pd!=null) pd.dismiss();
	}
		
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		context = this;

		// A null, empty or all-placeholder user id sends the user to LoginActivity and closes this
		// screen before any layout or request is made.
		if ("".equals(LoginServices.GetNBBM())
				|| LoginServices.GetNBBM() == null
				|| "00000-000-0000-0000-000".equals(LoginServices.GetNBBM())) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			setContentView(R.layout.huiyiguanli);
			BtnOperation=(Button) findViewById(R.id.BtnOperation);    //处理
			BtnOperation_submit=(Button) findViewById(R.id.BtnOperation_submit);   //提交
			
			// The final true makes the dialog cancelable, so the user can close it before the
			// requests finish.
			pd = ProgressDialog.show(this, "请稍候", "正在连接服务器...", true, true);
			IniDoc();
		}
	}
	
	/**
	 * Called from onCreate and again after a deal or submit result; each call re-reads the intent
	 * and restarts the detail → read mark → status → button chain.
	 */
	private void IniDoc() {
		intent = getIntent();
		uno = intent.getStringExtra("uno");
		NBBM = intent.getStringExtra("NBBM");
		DXNM=intent.getStringExtra("DXNM");
		BMMC = intent.getStringExtra("BMMC");
		Log.i("moa", "ZYDH:---------------"+DXNM+","+uno);
		if(intent.hasExtra("dbfl")){
			dbfl=intent.getStringExtra("dbfl");
		}
		setTitle(BMMC);
		
		GetBDetailAction();
	}

	private void setTitle(String TableName) {
	}
	
	// 获取会议详情
	private void GetBDetailAction() {
		new Thread() {
			@Override
			public void run() {
				// Prepares a looper on this worker thread; UI work still goes through cwjHandler,
				// which is bound to the main looper.
				Looper.prepare();
				try {
					SoapObject request = new SoapObject(
							"http://tempuri.org/", "Move_GetDate");
					// 传递参数
					request.addProperty("Code", "0201");
					request.addProperty("Info", "{\"root\":[{\"TableName\":\""
							+ Base64.encode(BMMC) + "\",\"jlnm\":\"" + Base64.encode(NBBM) + "\"}]}");
					request.addProperty("SNum", LoginActivity.SNum);
					request.addProperty("ipdz", LoginActivity.IP);
					request.addProperty("yhnm", LoginServices.GetNBBM());
					// 构建传入数据
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							110);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					String strURL = "https://oa.school.example/WebServer/Service/DBHelperOra.asmx";
					HttpTransportSE httpTransport = new HttpTransportSE(strURL);
					httpTransport
							.call("http://tempuri.org/Move_GetDate", envelope);

					Object o = envelope.getResponse();
					String strResult = String.valueOf(o);
					Log.i("moa", "mark!-!_!_!_!_!_!_" + strResult);
					// If the response is empty or the root array has no rows, nothing is posted:
					// only the dialog is dismissed, and the read mark and status query never run.
					boolean bln = (strResult != null)
							& (!"anyType{}".equalsIgnoreCase(strResult));
					if (bln) {
						JSONObject mydatas = new JSONObject(strResult);
						// 获取其中的JSON数组中内容
						JSONArray docs = mydatas.getJSONArray("root");
						if (docs.length() > 0) {
							JSONObject tmp = docs.getJSONObject(0);
							// Any missing key throws JSONException, which drops to the catch and
							// posts the failure toast instead of updating the views.
							details = new String[] {
									Base64.decode(tmp.getString("S_NBBM").toString()),
									Base64.decode(tmp.getString("HYRQ").toString()),
									Base64.decode(tmp.getString("KSSJ").toString()),
									Base64.decode(tmp.getString("JSSJ").toString()),
									Base64.decode(tmp.getString("HYNR").toString()),
									Base64.decode(tmp.getString("HYDD").toString()),
									Base64.decode(tmp.getString("BYDD").toString()),
									Base64.decode(tmp.getString("CGYQ").toString()),
									Base64.decode(tmp.getString("ZCR").toString()),
									Base64.decode(tmp.getString("YJRS").toString()),
									Base64.decode(tmp.getString("YHLD").toString()),
									Base64.decode(tmp.getString("CXR").toString()),
									Base64.decode(tmp.getString("CBDW").toString()),
									Base64.decode(tmp.getString("LXR").toString()),
									Base64.decode(tmp.getString("LXDH").toString()),
									Base64.decode(tmp.getString("ZBSH").toString()),
									Base64.decode(tmp.getString("BMSH").toString()),
									Base64.decode(tmp.getString("APQK").toString()),
									Base64.decode(tmp.getString("BZXX").toString())};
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

	/**
	 * Created during construction on the main thread, so runnables posted from the worker run on
	 * the UI thread.
	 */
	final Handler cwjHandler = new Handler();
	/**
	 * updateUI runs before setReadMark, so the views are filled before the read-mark, status and
	 * button chain starts.
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateUI();
			setReadMark();
		}
	};

	private void updateUI() {
		
		txtHYSJ = (TextView) findViewById(R.id.txtHYSJ);
		txtHYDD = (TextView) findViewById(R.id.txtHYDD);
		txtBYDD = (TextView) findViewById(R.id.txtBYDD);
		txtHYNR = (TextView) findViewById(R.id.txtHYNR);
		txtCGYQ = (TextView) findViewById(R.id.txtCGYQ);
		txtZCR = (TextView) findViewById(R.id.txtZCR);
		txtYJRS = (TextView) findViewById(R.id.txtYJRS);
		txtYHLD = (TextView) findViewById(R.id.txtYHLD);
		txtCXR = (TextView) findViewById(R.id.txtCXR);
		txtZBDW = (TextView) findViewById(R.id.txtZBDW);
		txtLXR=(TextView) findViewById(R.id.txtLXR);
		txtLXDH=(TextView) findViewById(R.id.txtLXDH);
		txtSHYJ = (TextView) findViewById(R.id.txtSHYJ);
		txtFGYJ = (TextView) findViewById(R.id.txtFGYJ);
		txtBGYJ = (TextView) findViewById(R.id.txtBGYJ);
		txtBZXX = (TextView) findViewById(R.id.txtBZXX);
		
		// Slashes become dashes so that the "yyyy-MM-dd" patterns can parse values sent as
		// "yyyy/M/d"; a successful parse and format also pads single-digit months and days to two
		// digits.
		String hysj=details[1].replaceAll("/", "-");
		String stime=details[2].replaceAll("/", "-");
		String etime=details[3].replaceAll("/", "-");
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf2=new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date d1 = null;
		Date d2=null;
		Date d3=null;
		// All three values are parsed in one try block: if a later parse fails, the earlier values
		// stay reformatted and the rest keep their dash-replaced raw text.
		try {
			d1 = sdf.parse(hysj);
		    d2=sdf2.parse(stime);
		    d3=sdf2.parse(etime);
		    
			hysj=sdf.format(d1);
			stime=sdf2.format(d2);
			etime=sdf2.format(d3);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// For a normalized "yyyy-MM-dd HH:mm" string, substring(10, 16) yields " HH:mm" with its
		// leading space, so only the clock times follow the date; shorter strings are shown whole.
		txtHYSJ.setText(hysj+" "+(stime.length()>=16?stime.substring(10,16):stime)+" 至"+(etime.length()>=16?etime.substring(10,16):etime));
		txtHYDD.setText(details[5]);
		txtBYDD.setText(details[6]);
		txtHYNR.setText(details[4]);
		txtCGYQ.setText(details[7]);
		txtZCR.setText(details[8]);
		txtYJRS.setText(details[9]);
		txtYHLD.setText(details[10]);
		txtCXR.setText(details[11]);
		txtZBDW.setText(details[12]);
		txtLXR.setText(details[13]);
		txtLXDH.setText(details[14]);
		txtSHYJ.setText(details[15]);
		// The two opinion fields carry "<br/>" separators, which become line breaks for the
		// TextView.
		txtFGYJ.setText(details[16].replaceAll("<br/>", "\n"));
		txtBGYJ.setText(details[17].replaceAll("<br/>", "\n"));
		txtBZXX.setText(details[18]);
		
	}
	
	

	/**
	 * Posted from the detail thread's catch block so that the toast and the dialog dismissal
	 * happen on the UI thread.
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
	
	/**
	 * Set when the deal screen returns success, and cleared after the second submit step returns;
	 * initButton reads it to open the submit screen automatically.
	 */
	private boolean isDealOver=false;		//　对会议室是否处理完成的标记
	
	// 会议处理后的返回结果,提交会签文件等
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		switch(requestCode) {
		     case R.layout.doc_deal:
		    	 // Result code 20 from the deal screen means success and 21 means failure; only
		    	 // success refreshes the record.
		    	 if(resultCode==20){          //处理成功
		    		 isDealOver = true;
		    		 showToast("处理成功！");
		    		 IniDoc();
		    	 }else if(resultCode==21){    //处理失败  
		    		showToast("处理失败，请稍候再试或联系管理员！");
		    	 }
		    	 break;
		    	 
		     case R.layout.submit_one:
		    	 // On success, the chosen state key is read from the static publicClassAsService
		    	 // field at this moment and passed to the second submit step as HJNM.
		    	 if(resultCode==20){
		    		 
		    		 Log.i("moa", "-----------submitone:"+publicClassAsService.strChoicedStateNbbm);
		    		 Intent intent_two=new Intent();
		    		 intent_two.putExtra("HJNM",publicClassAsService.strChoicedStateNbbm);
		    		 intent_two.putExtra("BMMC", BMMC);
		    		 intent_two.putExtra("NBBM", NBBM);
		    		 intent_two.setClass(this, Submit_Two_Activity.class);
		    		 startActivityForResult(intent_two, R.layout.submit_two);
		    		 
		    	 }
		    	 break;
		     case R.layout.submit_two:
				  switch(resultCode){
				      case 20:
				    	showToast("操作成功！"); 
				    	break;
				      case 21:
				    	 showToast("提交失败！");
				    	 break;
				  }
				  // Runs for any result from the second step, including codes other than 20 and
				  // 21, so the flag resets and the record and buttons are refreshed.
				  isDealOver = false;
				  IniDoc();
				  break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
