/*
 * Shows one record fetched from a SOAP web service and offers the follow-up action allowed for it.
 * onCreate checks for a logged-in user and calls IniDoc, which reads the record keys from the
 * launching Intent and starts a worker thread that requests the details. That result is posted to
 * the main thread, where updateUI fills the text views and setReadMark sends an update call. The
 * update always ends by sending message 2, which runs getStatus; its reply sets ANYC and sends
 * message 0, and initButton then shows the deal button, the submit button or neither. Each return
 * from a launched screen reloads the record through IniDoc and so reruns the same chain.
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

public class QJGL_Activity extends Activity{

	private static final String[] mStrings = {"同意通过", "返回修改", "否决废弃"};
	Context context;
	Intent intent;
	ArrayAdapter<String> adapter;
	View convertView;
	ArrayList<String> data;
	ProgressDialog pd;
	TextView txtBMMC,txtXM,txtSQBH,txtQZSJ,txtQJSY,txtSPYJ,txtBZXX,txtTBRQ;
	String[] details;
	Button BtnOperation,BtnOperation_submit;
	Spinner s1;
	/**
	 * Default category; IniDoc replaces it when the launching Intent carries a dbfl extra.
	 */
	String dbfl = "all";
	String uno = null;
	
	//传递参数
	String NBBM = "";
	String WJBT="";
	/**
	 * Four-character state written by getStatus and read by initButton: "0011" shows the deal
	 * button, "1100" the submit button, and anything else hides the button bar, including the
	 * initial empty string.
	 */
	String ANYC="";
	String BMMC="";
	String  DXNM="";
	/**
	 * Set after a successful deal result so that the next initButton with state "1100" opens the
	 * submit screen at once; cleared after the second submit step returns.
	 */
	private boolean isDealOver=false;

	/**
	 * Created when the activity is constructed, so it runs posted Runnables on the main thread;
	 * worker threads use it to touch views.
	 */
	final Handler cwjHandler = new Handler();

	/**
	 * Runs updateUI before setReadMark, so the read-mark request and the status check it triggers
	 * start only after the details are on screen.
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateUI();
			setReadMark();
		}
	};
	/**
	 * Also bound to the main thread. Message 0 refreshes the buttons and message 2 starts the
	 * status request, so a 2 is always followed later by a 0.
	 */
	Handler myHandler = new Handler() {
		//接收message并且更新UI组件
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 0:// 初始化按钮
				// Logs the third character of the state, e.g. "0011" gives "1"; the length check
				// keeps substring from throwing on the initial empty state.
				if (ANYC.length() > 2) {
					Log.i("-----",ANYC.substring(2, 3));
				}
				initButton();
				break;
			case 2:
				// 获取状态
				getStatus();
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 在UI中显示失败提示
	final Runnable showToast = new Runnable() {
		public void run() {
			showToast("处理失败，请稍候再试或联系管理员！");
			pd.dismiss();
		}
	};
	private void setReadMark() {
		Thread t = new Thread() {
			public void run() {

				try {
					// Web Service
					SoapObject Request = new SoapObject("http://tempuri.org/", "Move_Update");
					Request.addProperty("Code", "0105");
					Request.addProperty("Info", 
							"{\"root\":" + "[{\"TableName\":\""+BMMC+"\",\"jlnm\":\""+ NBBM + "\"}]"+"}");
					Request.addProperty("SNum", LoginActivity.SNum);
					Request.addProperty("ipdz", LoginActivity.IP);
					Request.addProperty("yhnm", LoginServices.GetNBBM());

					// 110 is the ksoap2 version constant for SOAP 1.1, and dotNet is set for the
					// .asmx endpoint; the same envelope setup is used by all three requests.
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							110);
					envelope.setOutputSoapObject(Request);
					envelope.bodyOut = Request;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

					// 指定WebService的URL
					HttpTransportSE ts = new HttpTransportSE("https://oa.school.example/WebServer/Service/DBHelperOra.asmx");

					ts.call("http://tempuri.org/Move_Update", envelope);

					Object retObj = envelope.getResponse();
					String response = String.valueOf(retObj);
					Log.i("moa", "moa----------------进入了更新状态线程" + response);

					System.out.println(response);
					// ksoap2 renders an empty result as "anyType{}", so both null and that text
					// count as no reply.
					boolean result = (envelope.getResponse() != null)
							& !("anyType{}".equalsIgnoreCase(response));
					if (result) {
						JSONArray array = new JSONObject(response)
								.getJSONArray("root");
						if (array.length() > 0) {
							array.getJSONObject(0).has(
									"Result");
						}
					}
					// Success and failure both send message 2, so the status check runs even when
					// marking fails.
					myHandler.sendEmptyMessage(2);
				} catch (Exception ex) {
					myHandler.sendEmptyMessage(2);

				}
			}
		};
		t.start();
	}
	// 获取状态
	private void getStatus() {
		Thread t = new Thread() {
			public void run() {

				try {
					// Web Service
					SoapObject Request = new SoapObject("http://tempuri.org/", "Move_GetDate");
					Request.addProperty("Code", "0111");

					
					Request.addProperty("Info", 
							"{\"root\":" + "[{\"TableName\":\""+BMMC+"\",\"jlnm\":\""+ NBBM + "\",\"wdms\":\"2\"}]"+"}");
					Request.addProperty("SNum", LoginActivity.SNum);
					Request.addProperty("ipdz", LoginActivity.IP);
					Request.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							110);
					envelope.setOutputSoapObject(Request);
					envelope.bodyOut = Request;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

					// 指定WebService的URL
					HttpTransportSE ts = new HttpTransportSE("https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
					ts.call("http://tempuri.org/Move_GetDate", envelope);

					Object retObj = envelope.getResponse();
					String response = String.valueOf(retObj);
					
					boolean result = (envelope.getResponse() != null)
							& !("anyType{}".equalsIgnoreCase(response));
					if (result) {
						System.out.println("!!@@!!@@" + response);
						JSONArray array = new JSONObject(response).getJSONArray("root");
						if (array.length() > 0) {
						JSONObject objPerson = array.getJSONObject(0);
						    // CLA wins over TJ: CLA "0" with TJ "0" gives "0011", and CLA "1" with
						    // TJ "0" gives "1100". An empty root array gives "0000", while an
						    // empty reply or a missing field (getString throws) leaves ANYC
						    // unchanged.
						    if(objPerson.getString("CLA").toString().equals("0")){
						    	ANYC="0011";
						    }else if(objPerson.getString("TJ").toString().equals("0")){
						    	ANYC="1100";
						    }else{
						    	ANYC="0000";
						    }
						   }else{
							   ANYC="0000";
						   }
					}
					// Message 0 is sent on every path, so initButton runs and closes the progress
					// dialog even after a failed status request.
					myHandler.sendEmptyMessage(0);
				} catch (Exception ex) {
					myHandler.sendEmptyMessage(0);

				}
			}
		};
		t.start();
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {

		// Request codes are layout ids. Result 20 is treated as success and 21 as failure from the
		// launched screen.
		case R.layout.doc_deal:// 处理公文
			if(resultCode == 20)
			{
				// Marking the deal done before reloading lets initButton open Submit_One
				// automatically if the refreshed state is "1100".
				isDealOver=true;
				showToast("处理成功！");
				IniDoc();
		    } else if (resultCode == 21) {
				showToast("处理失败，请稍候再试或联系管理员！");
			}
			break;
		case R.layout.submit_one://提交发文信息
			
			if(resultCode == 20)
			{
				Log.i("moa", "-----------submitone:"+ publicClassAsService.strChoicedStateNbbm);
				Intent intent = new Intent();
				// HJNM comes from the shared static publicClassAsService.strChoicedStateNbbm, not
				// from the returned Intent data.
				intent.putExtra("HJNM", publicClassAsService.strChoicedStateNbbm);
				intent.putExtra("BMMC", BMMC);
				intent.putExtra("NBBM", NBBM);
				intent.setClass(QJGL_Activity.this, Submit_Two_Activity.class);
				startActivityForResult(intent, R.layout.submit_two);
				}
			break;
		case R.layout.submit_two:
		   //返回选择后的提示信息
			switch (resultCode) {
			case 20:
				showToast("操作成功！");
				break;
			case 21:
				showToast("提交失败！");
			break;
		}
			// Any return from the second step, including a result other than 20 or 21, clears
			// isDealOver and reloads, so the submit screen is not reopened automatically.
			isDealOver=false;
			IniDoc();
		break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void initButton(){
		if(ANYC.equalsIgnoreCase("0011"))
		{
			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			// 0 is View.VISIBLE and 8 is View.GONE.
			rlayout.setVisibility(0);
			BtnOperation.setVisibility(0);
			BtnOperation_submit.setVisibility(8);
			BtnOperation.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("NBBM", NBBM);
					intent.putExtra("BMMC", BMMC);
					intent.setClass(QJGL_Activity.this, DocDealActivity.class);
					startActivityForResult(intent, R.layout.doc_deal);
				}});	
		}
		else if(ANYC.equalsIgnoreCase("1100"))
		{
			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(0);
			BtnOperation.setVisibility(8);
			BtnOperation_submit.setVisibility(0);
			BtnOperation_submit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("NBBM", NBBM);
					intent.putExtra("BMMC", BMMC);
					intent.putExtra("DXNM", DXNM);
					intent.setClass(QJGL_Activity.this, Submit_One_Activity.class);
					startActivityForResult(intent, R.layout.submit_one);
			}	
				});
			// Opens the same screen the submit button would, without a click, only while
			// isDealOver is set.
			if (isDealOver) {
				Intent intent = new Intent();
				intent.putExtra("NBBM", NBBM);
				intent.putExtra("BMMC", BMMC);
				intent.putExtra("DXNM", DXNM);
				intent.setClass(QJGL_Activity.this, Submit_One_Activity.class);
				startActivityForResult(intent, R.layout.submit_one);
			}
		}
		else{
			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(8);
		}	
		// Ends the progress dialog shown in onCreate once the buttons reflect the fetched state.
		if (pd != null)
			pd.dismiss();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// A null, empty or placeholder user id counts as not logged in: the login screen is
		// started and this activity finishes without loading anything.
		if (LoginServices.GetNBBM() != null&&!"".equals(LoginServices.GetNBBM())&&!"00000-000-0000-0000-000".equals(LoginServices.GetNBBM())) {
			setContentView(R.layout.qjgl_layout);
			BtnOperation=(Button)findViewById(R.id.BtnOperation);
			BtnOperation_submit=(Button)findViewById(R.id.BtnOperation_submit);
			// Cancelable dialog shown before the chain of requests; it is dismissed after the
			// detail request and again in initButton.
			pd = ProgressDialog.show(QJGL_Activity.this, "请稍候", "正在连接服务器...", true, true);
			IniDoc();
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			this.finish();
		}
	}
	
	//初始化文档收文内容
	private void IniDoc(){
		// Reads the same launching Intent each time, so a reload after dealing or submitting
		// fetches the same record by NBBM and BMMC again.
		intent = this.getIntent();
		uno = intent.getStringExtra("uno");

		NBBM = intent.getStringExtra("NBBM");
		DXNM = intent.getStringExtra("DXNM");
		BMMC = intent.getStringExtra("BMMC");
		Log.i("moa", "ZYDH:---------------"+DXNM+","+NBBM+","+BMMC+",,"+uno);
		
		if (intent.hasExtra("dbfl"))
			dbfl = intent.getStringExtra("dbfl");
		setTitle(BMMC);
		GetBDetailAction();
	}
	private void setTitle(String TableName)
	{
		
	}
	private void GetBDetailAction() {
		Thread t = new Thread() {
			public void run() {
				Looper.prepare();
				try {
					SoapObject Request = new SoapObject("http://tempuri.org/", "Move_GetDate");
					// Code 0201 asks for the record details; the Info JSON names the table BMMC
					// and the record id NBBM.
					Request.addProperty("Code", "0201");
				

					Request.addProperty("Info", 
							"{\"root\":" + "[{\"TableName\":\""+BMMC+"\",\"jlnm\":\""+ NBBM + "\"}]"+"}");
					Request.addProperty("SNum", LoginActivity.SNum);
					Request.addProperty("ipdz", LoginActivity.IP);
					Request.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							110);
					envelope.setOutputSoapObject(Request);
					envelope.bodyOut = Request;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

					// 指定WebService的URL
					HttpTransportSE ts = new HttpTransportSE("https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
					ts.call("http://tempuri.org/Move_GetDate", envelope);

					Object retObj = envelope.getResponse();
					String response = String.valueOf(retObj);
					
					Log.i("moa", "mark!-!_!_!_!_!_!_" + response);
					boolean result = (response != null)
							& !("anyType{}".equalsIgnoreCase(response));
					if (result) {
						JSONArray array = new JSONObject(response)
								.getJSONArray("root");
						// Only the first row is used; details keeps ten strings in the order
						// S_NBBM, ZD01 to ZD09, which updateUI reads by index. An empty array
						// posts nothing, so no read mark or status request follows and the buttons
						// stay as they were.
						if (array.length() > 0) {
							JSONObject objPerson = array.getJSONObject(0);
							details = new String[] { objPerson.getString("S_NBBM").toString(),
									objPerson.getString("ZD01").toString(),
									objPerson.getString("ZD02").toString(),
									objPerson.getString("ZD03").toString(),
									objPerson.getString("ZD04").toString(),
									objPerson.getString("ZD05").toString(),
									objPerson.getString("ZD06").toString(),
									objPerson.getString("ZD07").toString(),
									objPerson.getString("ZD08").toString(),
									objPerson.getString("ZD09").toString()

							};
							cwjHandler.post(mUpdateResults);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					cwjHandler.post(showToast);
					// On failure the status request still runs, so the buttons get set even
					// without details.
					myHandler.sendEmptyMessage(2);
				}
				pd.dismiss();// 明细请求结束即关闭进度框（dismiss 可在任意线程调用）
			}
		};
		t.start();
	}
	private void updateUI() 
	
	{
		
		txtSQBH = (TextView) findViewById(R.id.txtSQBH);
		txtTBRQ= (TextView) findViewById(R.id.txtTBRQ);
		txtBMMC= (TextView) findViewById(R.id.txtBMMC);
		txtXM= (TextView) findViewById(R.id.txtXM);
		txtQZSJ = (TextView) findViewById(R.id.txtQZSJ);
		txtQJSY= (TextView) findViewById(R.id.txtQJSY);
		txtSPYJ= (TextView) findViewById(R.id.txtSPYJ);
		txtBZXX= (TextView) findViewById(R.id.txtBZXX);
		// Indexes 5, 6 and 2 hold the start, end and fill-in times; slashes become dashes so the
		// text matches the parse pattern.
		String str5=details[5].replaceAll("/","-");
		String str6=details[6].replaceAll("/","-");
		String str2=details[2].replaceAll("/","-");
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date1=null;
		Date date2=null;
		Date date3=null;
		// 解析失败时显示原始日期文本
		String ksrq= str5,jsrq= str6,tbrq= str2;
		// All three parses happen before any formatting, so a single failure keeps all three texts
		// in their dash-replaced form. On success the reformat pads single-digit fields to two
		// digits.
		try {
			date1 = sdf.parse(str6);
			date2 = sdf.parse(str5);
			date3 = sdf.parse(str2);
			ksrq=sdf.format(date2);
			jsrq=sdf.format(date1);
			tbrq=sdf.format(date3);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		txtSQBH.setText(details[1]);
		txtTBRQ.setText(tbrq);
		txtBMMC.setText(details[3]);
		txtXM.setText(details[4]);
		// Shows the period as start, then 至, then end.
		txtQZSJ.setText(ksrq+"至"+jsrq);
		txtQJSY.setText(details[7]);
		txtSPYJ.setText(details[8]);
		txtBZXX.setText(details[9]);
	}

	void showToast(CharSequence msg) {
		Toast toast = Toast.makeText(this, msg,Toast.LENGTH_SHORT);
		toast.show();
	}

}
