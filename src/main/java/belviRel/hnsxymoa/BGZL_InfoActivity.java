/*
 * Shows the details of one office document record that the previous screen names, and, depending
 * on a status code, offers a processing action or a submit action. Loading runs as a chain. IniDoc
 * starts a background SOAP fetch of the detail row, and the main-thread handler then fills the
 * text views and starts a read-mark request. That request's completion message starts a status
 * query, whose own completion message sets up the buttons and closes the progress dialog. Worker
 * threads hand results back only through cwjHandler and myHandler, and they share NBBM, BMMC,
 * detailFields and ANYC with the UI thread.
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

public class BGZL_InfoActivity extends Activity  {
	String uno=null;
	String NBBM="";  //主表中的内部编码，该值来自前一页面的传值
	String DXNM="";// 对象内码，来自于前一页面
	String WJBT="";
	/**
	 * Status code that picks the action bar in initButton: "0011" shows the processing button,
	 * "1100" shows the submit button, and any other value hides the bar. getStatus writes it on a
	 * worker thread before it sends message 0.
	 */
	String ANYC="0000";
	String BMMC ="";//表名称，用于向服务器传递参数，来自于前一页面的传值
	/**
	 * Set after a successful processing result and cleared after the second submit step. While it
	 * is true, a "1100" status makes initButton open the first submit step on its own.
	 */
	private boolean isDealOver = false;
	Intent intent;
	ProgressDialog pd;
	TextView txtWJBT,txtWJBM,txtSXRQ,txtLYDW,txtWJLB,txtWJNR,txtBZXX;
	Button BtnOperation,BtnOperation_submit;
	/**
	 * Eight values from the detail response, in the order NBBM, WJBM, SXRQ, LYDW, WJLB, WJBT,
	 * WJNR, BZXX. updateUI reads indexes 1 to 7, so index 0 is fetched but never shown.
	 */
	String[] detailFields;

	Context context;
	View convertView;
	ArrayList<String>  data;
	ArrayAdapter<String> adapter;
	Spinner s1;
	/**
	 * Stays "all" unless the starting intent carries a "dbfl" extra.
	 */
	String dbfl="all";
	private static final String[] mStrings = {"同意通过","返回修改","否决废弃"};

	/**
	 * Built while the activity is constructed on the main thread, so runnables that worker threads
	 * post here run on the UI thread.
	 */
	final Handler cwjHandler = new Handler();
	/**
	 * Second link of the loading chain. The views must be filled from detailFields before the
	 * read-mark request starts the status and button steps.
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateUI();
			setReadMark();
		}
	};

	/**
	 * Message 2 (sent after the read mark) starts the status query, and message 0 (sent after the
	 * status query) sets up the buttons. Any other value is ignored.
	 */
	Handler myHandler = new Handler(){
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
	 * Posted from the catch block of the detail fetch, so both the toast and the dialog dismissal
	 * happen on the UI thread.
	 */
	final Runnable showToast = new Runnable() {
		public void run() {
			showToast("处理失败，请稍候再试或联系管理员！");
			pd.dismiss();
		}
	};

	/**
	 * Sends update code 0105 with the table name and record code. The reply's content does not
	 * affect the flow, because message 2 is sent whether the call succeeds or throws.
	 */
	private void setReadMark(){
		new Thread() {
			public void run() {
				try {
					SoapObject Request = new SoapObject("http://tempuri.org/", "Move_Update");
					Request.addProperty("Code", "0105");
					Request.addProperty("Info", "{\"root\":[{\"TableName\":\"" + BMMC+ "\",\"jlnm\":\"" + NBBM + "\"}]}");
					Request.addProperty("SNum", "<SNUM_PLACEHOLDER>");
					Request.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.setOutputSoapObject(Request);
					envelope.bodyOut = Request;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					HttpTransportSE aht = new HttpTransportSE(
							"https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
					aht.call("http://tempuri.org/Move_Update", envelope);

					// get the response
					Object response = envelope.getResponse();
					// String.valueOf turns a null response into the text "null", so the null test
					// on the next line reads the envelope directly.
					String responses = String.valueOf(response);
					Log.i("moa","moa----------------进入了更新状态线程" + responses);
					if (envelope.getResponse() != null
							& (!"anyType{}".equalsIgnoreCase(responses)))
					{
						JSONObject mjson = new JSONObject(responses);
						JSONArray data = mjson.getJSONArray("root");
						if (data.length() > 0) {

							JSONObject obj = data.getJSONObject(0);
							if(obj.has("Result")){
							}
						}
					}
					myHandler.sendEmptyMessage(2);
				} catch (Exception ex) {
					// A failed call still advances to the status step, so the page does not stall.
					myHandler.sendEmptyMessage(2);
				}
			}
		}.start();


	}
	/**
	 * Third link of the chain: it asks with code 0111 for the record's status and always ends by
	 * sending message 0 so that initButton runs. Every branch below stores "0000" in ANYC.
	 */
	private void getStatus(){
		new Thread() {
			public void run() {
				try {
					SoapObject Request = new SoapObject("http://tempuri.org/", "Move_GetDate");
					Request.addProperty("Code", "0111");
					Request.addProperty("Info", "{\"root\":[{\"jlnm\":\"" + NBBM + "\"}]}");
					Request.addProperty("SNum", "<SNUM_PLACEHOLDER>");
					Request.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.setOutputSoapObject(Request);
					envelope.bodyOut = Request;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					HttpTransportSE aht = new HttpTransportSE(
							"https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
					aht.call("http://tempuri.org/Move_GetDate", envelope);

					// get the response
					Object response = envelope.getResponse();
					String responses = String.valueOf(response);
					if (envelope.getResponse() != null
							& (!"anyType{}".equalsIgnoreCase(responses)))
					{
						JSONObject mjson = new JSONObject(responses);
						JSONArray data = mjson.getJSONArray("root");
						if (data.length() > 0) {

							JSONObject obj = data.getJSONObject(0);
							if(obj.has("ANYC")){
								ANYC="0000";
							}else{
								ANYC="0000";
							}
						}else{
							ANYC="0000";
						}
					}
					myHandler.sendEmptyMessage(0);
				} catch (Exception ex) {
					// Failures still send message 0 so that initButton runs and closes the
					// progress dialog.
					myHandler.sendEmptyMessage(0);
				}
			}
		}.start();


	}
	/**
	 * The request codes are layout ids, which tie each result to the screen that was launched:
	 * doc_deal is processing, and submit_one and submit_two are the two submit steps. Result 20
	 * means success and 21 means failure.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
			case R.layout.doc_deal:
				if(resultCode==20){
					showToast("处理成功！");
					isDealOver=true;
					// Hides the action bar so the finished action can't be pressed again while
					// IniDoc reloads the record.
					RelativeLayout rlayout = (RelativeLayout)findViewById(R.id.layout_topmen);
					rlayout.setVisibility(View.GONE);
					IniDoc();
				}
				else if(resultCode==21){
					showToast("处理失败，请稍候再试或联系管理员！");
				}
				break;
			case R.layout.submit_one:
				if(resultCode==20){
					Log.i("moa","-----------submitone:"+publicClassAsService.strChoicedStateNbbm);
					Intent intent = new Intent();
					// The chosen state code comes from a static field that the first submit screen
					// set, not from the returned intent.
					intent.putExtra("choicedstateNbbm",publicClassAsService.strChoicedStateNbbm);
					intent.putExtra("BMMC", BMMC);
					intent.putExtra("NBBM",NBBM);
					intent.setClass(BGZL_InfoActivity.this,Submit_Two_Activity.class);
					startActivityForResult(intent,R.layout.submit_two);
				}
				break;
			case R.layout.submit_two:
				switch (resultCode){
					case 20:
						showToast("操作成功！");
						break;
					case 21:
						showToast("提交失败！");
						break;
				}
				// Cleared before the reload so that the "1100" branch in initButton doesn't reopen
				// the submit flow on its own.
				isDealOver=false;
				IniDoc();
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Calling "".equals first avoids an exception when GetNBBM returns null. The
		// all-zero-style id is treated as not logged in, like null or empty.
		if( "".equals(LoginServices.GetNBBM())|| LoginServices.GetNBBM()==null
				||"00000-000-0000-0000-000".equals(LoginServices.GetNBBM())){
			Intent intent = new Intent(this,LoginActivity.class);
			startActivity(intent);
			finish();
		}else{
			context=BGZL_InfoActivity.this;
			setContentView(R.layout.bangongziliao);
			BtnOperation=(Button)findViewById(R.id.BtnOperation);
			BtnOperation_submit=(Button)findViewById(R.id.BtnOperation_submit);
			// The dialog must exist before IniDoc, because IniDoc calls pd.show() and the worker
			// threads and initButton later dismiss it.
			pd = ProgressDialog.show(BGZL_InfoActivity.this, "请稍候","正在连接服务器...", true,true);
			IniDoc();
		}

	}

	/**
	 * Re-reads every key from the intent that started the activity, so reloads after
	 * onActivityResult query the same record again.
	 */
	private void IniDoc(){
		intent =this.getIntent();
		uno=intent.getStringExtra("uno");
		NBBM= intent.getStringExtra("NBBM");
		DXNM=intent.getStringExtra("DXNM");
		BMMC= intent.getStringExtra("BMMC");
		if (intent.hasExtra("dbfl")) {
			dbfl=intent.getStringExtra("dbfl") ;
		}
		txtWJBT=(TextView)findViewById(R.id.txtWJBT);
		WJBT=intent.getStringExtra("WJBT");
		setTitle(BMMC);
		GetBDetailAction();
		pd.show();
	}
	/**
	 * Last link of the chain, run on the UI thread through message 0. A new click listener is set
	 * on each reload, and it replaces the one before.
	 */
	protected void initButton(){
		if(ANYC.equalsIgnoreCase("0011")){
			RelativeLayout rlayout = (RelativeLayout)findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);
			BtnOperation.setVisibility(View.VISIBLE);
			BtnOperation_submit.setVisibility(View.GONE);
			BtnOperation.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("NBBM",NBBM);
					intent.putExtra("BMMC", BMMC);
					intent.setClass(BGZL_InfoActivity.this,DocDealActivity.class);
					startActivityForResult(intent,R.layout.doc_deal);
				}
			});
		}
		else if(ANYC.equalsIgnoreCase("1100")){
			RelativeLayout rlayout = (RelativeLayout)findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);
			BtnOperation.setVisibility(View.GONE);
			BtnOperation_submit.setVisibility(View.VISIBLE);
			BtnOperation_submit.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("NBBM",NBBM);
					intent.putExtra("BMMC", BMMC);
					intent.putExtra("DXNM", DXNM);
					intent.setClass(BGZL_InfoActivity.this,Submit_One_Activity.class);
					startActivityForResult(intent,R.layout.submit_one);
				}
			});
			// After a successful processing result, the first submit step opens right away,
			// without a click, when the status allows submitting.
			if(isDealOver){
				Intent intent = new Intent();
				intent.putExtra("NBBM",NBBM);
				intent.putExtra("BMMC", BMMC);
				intent.putExtra("DXNM", DXNM);
				intent.setClass(BGZL_InfoActivity.this,Submit_One_Activity.class);
				startActivityForResult(intent,R.layout.submit_one);
			}
		}
		else{
			RelativeLayout rlayout = (RelativeLayout)findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.GONE);
		}
		// Closes the dialog that IniDoc showed, which ends the loading chain.
		if(pd!=null){
			pd.dismiss();
		}
	}
	private void setTitle(String TableName){

		TextView title = (TextView) findViewById(R.id.TxtTitle);
		title.setText("单位文件管理 ");
	}
	private void GetBDetailAction(){

		new Thread() {
			public void run() {
				// Gives this worker thread its own Looper, which Android requires before a thread
				// creates handlers of its own.
				Looper.prepare();
				try {
					SoapObject Request = new SoapObject("http://tempuri.org/", "Move_GetDate");
					Request.addProperty("Code", "0201");
					Request.addProperty("Info", "{\"root\":[{\"TableName\":\"" + BMMC+ "\",\"jlnm\":\"" + NBBM + "\"}]}");
					Request.addProperty("SNum", "<SNUM_PLACEHOLDER>");
					Request.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.setOutputSoapObject(Request);
					envelope.bodyOut = Request;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					HttpTransportSE aht = new HttpTransportSE(
							"https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
					aht.call("http://tempuri.org/Move_GetDate", envelope);

					// get the response
					Object response = envelope.getResponse();
					String responses = String.valueOf(response);
					// This test is always true on its left side, because String.valueOf never
					// returns null. A null response becomes "null", fails JSON parsing and reaches
					// the catch block, which posts the failure toast.
					if (	responses!=null
							&(!"anyType{}".equalsIgnoreCase(responses)))
					{
						JSONObject mjson = new JSONObject(responses);
						JSONArray data = mjson.getJSONArray("root");
						// An empty root array posts nothing, so the views stay blank and the
						// read-mark, status and button steps never run. The dialog is still closed
						// below.
						if (data.length() > 0) {

							JSONObject obj = data.getJSONObject(0);
							detailFields=new String[]
									{
											obj.getString("NBBM").toString(),
											obj.getString("WJBM").toString(),
											obj.getString("SXRQ").toString(),
											obj.getString("LYDW").toString(),
											obj.getString("WJLB").toString(),
											obj.getString("WJBT").toString(),
											obj.getString("WJNR").toString(),
											obj.getString("BZXX").toString()
									};
							// Posted only after detailFields has been assigned, so updateUI never
							// reads the array before it is filled.
							cwjHandler.post(mUpdateResults);
						}
					}
				} catch (Exception ex) {
					System.out.println(ex);
					ex.printStackTrace();
					cwjHandler.post(showToast);
				}
				pd.dismiss();
			}
		}.start();


	}
	//用获取的文件详情更新页面
	private void updateUI(){

		txtWJBM=(TextView)findViewById(R.id.txtWJBM);
		txtSXRQ=(TextView)findViewById(R.id.txtSXRQ);
		txtLYDW=(TextView)findViewById(R.id.txtLYDW);
		txtWJLB=(TextView)findViewById(R.id.txtWJLB);
		txtWJBT=(TextView)findViewById(R.id.txtWJBT);
		txtWJNR=(TextView)findViewById(R.id.txtWJNR);
		txtBZXX=(TextView)findViewById(R.id.txtBZXX);
		// Index 0 (NBBM) is skipped. Each remaining view takes the value at its position in
		// detailFields.
		txtWJBM.setText(detailFields[1]);
		txtSXRQ.setText(detailFields[2]);
		txtLYDW.setText(detailFields[3]);
		txtWJLB.setText(detailFields[4]);
		txtWJBT.setText(detailFields[5]);
		txtWJNR.setText(detailFields[6]);
		txtBZXX.setText(detailFields[7]);

	}
	void showToast(CharSequence msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
