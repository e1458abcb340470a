/*
 * Shows the detail of one record fetched from a SOAP web service, then decides which action
 * buttons the current user gets. onCreate checks the login and calls IniDoc, which reads the
 * record keys from the launch intent and starts GetBDetailAction on a worker thread. A good reply
 * fills sa and posts mUpdateResults to the UI thread, which calls updateUI and then setReadMark.
 * setReadMark sends message 2, so myHandler starts getStatus, whose message 0 runs initButton to
 * show buttons by ANYC and close the progress dialog. Results from the deal and submit screens
 * reload the record through IniDoc, restarting the chain.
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

public class BSZN_InfoActivity extends Activity {
	
	TextView txtWJBT,txtWJLB,txtZTC,txtWJNR,txtBZXX;
	String dbfl = "all";
	String uno = null;
	/**
	 * ANYC is the permission code that initButton reads: "0011" shows the handle button, "1100"
	 * shows the submit button, and any other value, such as the starting "0000", hides the top
	 * bar.
	 */
	String NBBM = "",DXNM="",WJBT="",ANYC="0000",BMMC="";
	/**
	 * sa holds six fields of the first returned row in this order: NBBM, WJLB, ZTC, WJBT, WJNR,
	 * BZXX; updateUI shows indexes 1 to 5.
	 */
	String[] sa;
	Intent intent;
	ProgressDialog pd;
	Context context;
	View convertView;
	ArrayList<String> data;

	/**
	 * Set true after DocDealActivity returns 20, so the next initButton in the "1100" case opens
	 * Submit_One_Activity without a tap; cleared after the submit_two result.
	 */
	private boolean isDealOver=false;//处理完成标记
	/**
	 * Built during construction on the main thread, so runnables posted here from worker threads
	 * run on the UI thread.
	 */
	final Handler cwjHandler = new Handler(); // 用于处理后续方法

	final Runnable mUpdateResults = new Runnable() { // 用于处理更新界面
		public void run() {
			updateUI();
			setReadMark();																					
		}
	};

	/* 一、创建按钮 */
	Button BtnOperation,BtnOperation_submit;

	
	/*二、初始化ArrayAdapter*/
	ArrayAdapter<String> adapter;

		
	Spinner s1;
	//数据数组
	private static final String[] mStrings = { "同意通过","返回修改","否决废弃"};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 启动时，先从记录中，检查是否已经登陆了，
		// 如果没有登陆，就先去进入登陆页面
		context = this;
		// The detail screen loads only for a non-empty user id that differs from the fixed
		// placeholder id; otherwise the login screen opens.
		if (LoginServices.GetNBBM() != null
				&& !"".equals(LoginServices.GetNBBM())
				&& !"00000-000-0000-0000-000".equals(LoginServices.GetNBBM())) {
		
			setContentView(R.layout.banshizhina);
			
			/*三、将按钮连接到资源文件 */
			BtnOperation = (Button) findViewById(R.id.BtnOperation);
			BtnOperation_submit = (Button) findViewById(R.id.BtnOperation_submit);

			// The dialog stays up until initButton, the end of GetBDetailAction or the showToast
			// runnable dismisses it.
			pd = ProgressDialog.show(this, "请稍候", "正在连接服务器...", true,
					true);

			IniDoc();

		} else {
			Intent intent = new Intent(BSZN_InfoActivity.this,
					LoginActivity.class);
			startActivity(intent);

			// Finishing here keeps Back from returning to this screen without a login.
			BSZN_InfoActivity.this.finish();

		}

	}
	
	//当文档阅读完成后，设定其已经阅读的标记
	private void setReadMark(){
		new Thread() {

			public void run() {
				try {

					SoapObject request = new SoapObject("http://tempuri.org/", "Move_Update");
					request.addProperty("Code", "0105");
					// JSONObject.quote escapes quotes in the values, and String.valueOf turns a
					// null into "null"; BMMC "T1" and NBBM "42" give
					// {"root":[{"TableName":"T1","jlnm":"42"}]}.
					String REQ="{\"root\":[{\"TableName\":"+JSONObject.quote(String.valueOf(BMMC))+",\"jlnm\":"+JSONObject.quote(String.valueOf(NBBM))+"}]}";
					request.addProperty("Info", REQ);
					request.addProperty("SNum",
							"YOUR_SNUM_KEY");
					request.addProperty("yhnm", LoginServices.GetNBBM());

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					// The dotNet flag makes ksoap2 write parameters in the form an ASMX service
					// expects.
					envelope.dotNet = true;

					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

					HttpTransportSE ht = new HttpTransportSE(
							"https://server.example/WebServer/Service/DBHelperOra.asmx");

					ht.call("http://tempuri.org/Move_Update", envelope);
					Object result = envelope.getResponse();

					String r = String.valueOf(result);
					Log.i("moa", "moa----------------进入了更新状态线程" + r);
					// ksoap2 renders an empty response as "anyType{}".
					if ((envelope.getResponse() != null)
							& (!"anyType{}".equalsIgnoreCase(r))) {
						JSONObject jsonObject = new JSONObject(r);
						JSONArray jsonArray = jsonObject.getJSONArray("root");
						if (jsonArray.length() > 0){
							JSONObject jo=jsonArray.getJSONObject(0);
							if (jo.has("Result")) {
							}
						}
					}
					// Message 2 is sent whatever the reply holds, so the status check
					// follows any answer.
					myHandler.sendEmptyMessage(2);
							
						
						

				} catch (Exception e) {
					// A failed call still sends message 2, so getStatus and initButton run and the
					// dialog closes.
					myHandler.sendEmptyMessage(2);

				}
			}
		}.start();
		
	}
	/*取得当前用户相对于本数据的操作权限*/
	private void getStatus(){
		new Thread() {

			public void run() {
				try {

					SoapObject request = new SoapObject("http://tempuri.org/", "Move_GetDate");
					request.addProperty("Code", "0111");
					String REQ="{\"root\":[{\"jlnm\":"+JSONObject.quote(String.valueOf(NBBM))+"}]}";
					request.addProperty("Info", REQ);
					request.addProperty("SNum",
							"YOUR_SNUM_KEY");
					request.addProperty("yhnm", LoginServices.GetNBBM());

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					envelope.dotNet = true;

					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

					HttpTransportSE ht = new HttpTransportSE(
							"https://server.example/WebServer/Service/DBHelperOra.asmx");

					ht.call("http://tempuri.org/Move_GetDate", envelope);
					Object result = envelope.getResponse();

					String r = String.valueOf(result);
					if ((envelope.getResponse() != null)
							& (!"anyType{}".equalsIgnoreCase(r))) {
						JSONObject jsonObject = new JSONObject(r);
						JSONArray jsonArray = jsonObject.getJSONArray("root");
						if (jsonArray.length() > 0){
							JSONObject jo=jsonArray.getJSONObject(0);
							if (jo.has("ANYC")) {
								ANYC="0000";
							} else {
								ANYC="0000";
							}
						} else {
							ANYC="0000";
						}
					}
					// Message 0 runs initButton on the UI thread whether or not the reply parsed.
					myHandler.sendEmptyMessage(0);
							
						
						

				} catch (Exception e) {
					// As in setReadMark, an exception still moves the chain on to initButton.
					myHandler.sendEmptyMessage(0);

				}
			}
		}.start();
	}
	
	/**
	 * Created on the main thread, so getStatus and initButton are started on the UI thread even
	 * when the message comes from a worker thread.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 0:
				initButton();
				break;
			case 2:
				getStatus();//取得权限信息在一同显示
				break;
			

			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Posted when the detail request or its parsing throws; it also closes the progress dialog,
	 * because initButton will not run in that case.
	 */
	final Runnable showToast = new Runnable() {
		public void run() {
			showToast("处理失败，请稍候再试或联系管理员！");
			pd.dismiss();
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Layout ids serve as request codes, one for each screen started for a result.
		switch (requestCode) {
        case R.layout.doc_deal:
            // Result 20 means success and 21 means failure for both the deal and the submit
            // screens.
            if (resultCode == 20){// 处理成功
            	showToast("处理成功！");
            	isDealOver=true;
            	// The bar is hidden before the reload so old buttons stay hidden until initButton
            	// checks the permission again.
            	RelativeLayout rlayout= (RelativeLayout)findViewById(R.id.layout_topmen);
				rlayout.setVisibility(View.GONE);//先隐藏
				IniDoc();//重新加载文档
            }else if(resultCode == 21){
            	showToast("处理失败，请稍候再试或联系管理员！");
            }

            break;

        // Success on the first submit step leads to the second, which gets the state id that the
        // first step left in publicClassAsService.
        case R.layout.submit_one:
        	if (resultCode == 20){
        		Log.i("moa","-----------submitone:"+publicClassAsService.strChoicedStateNbbm);
        		Intent intent= new Intent();	
        		intent.putExtra("choicedstateNbbm", publicClassAsService.strChoicedStateNbbm);
				intent.putExtra("BMMC", BMMC);//表名称
				intent.putExtra("NBBM", NBBM);//NBBM
        		intent.setClass(BSZN_InfoActivity.this, Submit_Two_Activity.class);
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
        	// Cleared before the reload so initButton does not open Submit_One_Activity again on
        	// its own.
        	isDealOver=false;
    		IniDoc();
        	break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/*初始化页面*/
	private void IniDoc(){
		// The same launch intent is read again on every reload, so the reload always refers to the
		// record this screen was opened for.
		intent = getIntent();
		uno = intent.getStringExtra("uno");
		NBBM = intent.getStringExtra("NBBM");
		DXNM = intent.getStringExtra("DXNM");
		BMMC=intent.getStringExtra("BMMC");
		if (intent.hasExtra("dbfl")) {
			dbfl = intent.getStringExtra("dbfl");
		}

		txtWJBT = (TextView) findViewById(R.id.txtWJBT);
		WJBT = intent.getStringExtra("WJBT");
		// setTitle ignores its argument and shows WJBT from the intent.
		setTitle(BMMC);
		GetBDetailAction();//获得数据信息明细

	}
	/*初始化按钮*/
	protected void initButton() {
		
        if(ANYC.equalsIgnoreCase("0011")){//判断按钮的权限
        	RelativeLayout rlayout= (RelativeLayout)findViewById(R.id.layout_topmen);
        	rlayout.setVisibility(View.VISIBLE);
        	BtnOperation.setVisibility(View.VISIBLE);
        	BtnOperation_submit.setVisibility(View.GONE);
        	
        	
        	// The listener is set again on each initButton call and replaces the old one, so
        	// repeated reloads do not stack click handlers.
        	BtnOperation.setOnClickListener(new Button.OnClickListener() {
				   public void onClick(View v) {
					 Intent intent=new Intent();
					 intent.putExtra("NBBM", NBBM);
					 intent.putExtra("BMMC", BMMC);
					 intent.setClass(BSZN_InfoActivity.this, DocDealActivity.class);
					 startActivityForResult(intent,R.layout.doc_deal);
				   }
				  });
        	
        }else if(ANYC.equalsIgnoreCase("1100")){//判断按钮的权限
        	RelativeLayout rlayout= (RelativeLayout)findViewById(R.id.layout_topmen);
        	rlayout.setVisibility(View.VISIBLE);
        	
        	BtnOperation.setVisibility(View.GONE);
        	BtnOperation_submit.setVisibility(View.VISIBLE);
        	
        	BtnOperation_submit.setOnClickListener(new Button.OnClickListener() {
				   public void onClick(View v) {
					 Intent intent=new Intent();
					 intent.putExtra("NBBM", NBBM);
					 intent.putExtra("BMMC", BMMC);
					 intent.putExtra("DXNM", DXNM);
					 intent.setClass(BSZN_InfoActivity.this, Submit_One_Activity.class);
					 startActivityForResult(intent,R.layout.submit_one);
				   }
				  });
        	// After a successful deal, the "1100" case opens the submit flow at once.
        	if(isDealOver) {
        		Intent intent=new Intent();
				intent.putExtra("NBBM", NBBM);
				intent.putExtra("BMMC", BMMC);
				intent.putExtra("DXNM", DXNM);
				intent.setClass(BSZN_InfoActivity.this, Submit_One_Activity.class);
				startActivityForResult(intent,R.layout.submit_one);
        	}
        }else{
        	
        	RelativeLayout rlayout= (RelativeLayout)findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.GONE);//隐藏
        }
        // pd is null only if onCreate took the login branch.
        if(pd!=null) {
        	pd.dismiss();
        	}
        
		
	}
	
	private void setTitle(String TableName){
		TextView txtTitle =(TextView)findViewById(R.id.TxtTitle); 
		txtTitle.setText(WJBT);
	}
	
	private void GetBDetailAction() {

		new Thread() {

			public void run() {
				// Looper.prepare gives this worker thread a message queue; Looper.loop is never
				// called, so the thread still ends after run.
				Looper.prepare();
				
				try {

					SoapObject request = new SoapObject("http://tempuri.org/", "Move_GetDate");
					request.addProperty("Code", "0201");
					String REQ="{\"root\":[{\"TableName\":"+JSONObject.quote(String.valueOf(BMMC))+",\"jlnm\":"+JSONObject.quote(String.valueOf(NBBM))+"}]}";
					request.addProperty("Info", REQ);
					request.addProperty("SNum",
							"YOUR_SNUM_KEY");
					request.addProperty("yhnm", LoginServices.GetNBBM());

					
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					envelope.dotNet = true;

					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

					HttpTransportSE ht = new HttpTransportSE(
							"https://server.example/WebServer/Service/DBHelperOra.asmx");

					ht.call("http://tempuri.org/Move_GetDate", envelope);
					Object result = envelope.getResponse();

					String r = String.valueOf(result);
					if ((r != null)
							& (!"anyType{}".equalsIgnoreCase(r))) {
						JSONObject jsonObject = new JSONObject(r);
						JSONArray jsonArray = jsonObject.getJSONArray("root");
					 	// An empty root posts nothing, so setReadMark, getStatus and initButton
					 	// never run and only the pd.dismiss below closes the dialog.
					 	if (jsonArray.length() > 0){
					 		JSONObject jo=jsonArray.getJSONObject(0);
					 		//拼接到sa
					 		sa = new String[] {jo.getString("NBBM").toString(),jo.getString("WJLB").toString(),jo.getString("ZTC").toString(),
					 				jo.getString("WJBT").toString(),jo.getString("WJNR").toString(),jo.getString("BZXX").toString()};
					 		// Only this post starts the read-mark, permission and button chain.
					 		cwjHandler.post(mUpdateResults); // 用于处理更新列表
						}
					}
					pd.dismiss();

				} catch (Exception e) {
					System.out.println(e);
					e.printStackTrace();
					cwjHandler.post(showToast);
				}
			}
		}.start();

	}
	/*把明细列表更新到界面*/
	private void updateUI() {
		// Runs only from mUpdateResults, after sa has been filled with six entries.
		txtWJLB = (TextView) findViewById(R.id.txtWJLB);
		txtZTC = (TextView) findViewById(R.id.txtZTC);
		txtWJBT = (TextView) findViewById(R.id.txtWJBT);
		txtWJNR = (TextView) findViewById(R.id.txtWJNR);
		txtBZXX = (TextView) findViewById(R.id.txtBZXX);
		txtWJLB.setText(sa[1]);
		txtZTC.setText(sa[2]);
		txtWJBT.setText(sa[3]);
        txtWJNR.setText(sa[4]);
        txtBZXX.setText(sa[5]);
		
	}
	
	/**
	 * Call this only on the UI thread; worker threads reach it through the showToast runnable.
	 */
	void showToast(CharSequence s){
		Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
	}
}
