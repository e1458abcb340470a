/*
 * Shows one record's details fetched from a SOAP web service, then marks it as read and shows a
 * deal or submit button depending on its processing status. After the login check, onCreate calls
 * IniDoc, which reads the record keys from the launching Intent and starts GetBDetailAction on a
 * worker thread. The detail result is posted through cwjHandler to mUpdateResults, which fills the
 * views and starts setReadMark. That thread always sends message 2, which runs getStatus, and
 * getStatus always sends message 0, which runs initButton; the ANYC string carries the status
 * between those two threads. onActivityResult restarts the whole chain after the deal or submit
 * screens return.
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
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import belviRel.services.LoginServices;
import belviRel.util.publicClassAsService;

public class MJBB_Activity extends Activity {

	/**
	 * Defaults to "all" and is replaced only when the Intent carries a "dbfl" extra.
	 */
	String dbfl = "all";
	String uno = null;// intent传递过来的uno标识
	private static final String[] mStrings ={"同意通过","返回修改","否决废弃"};
	/**
	 * Record key sent as "jlnm" in every request; IniDoc fills it from the Intent's "NBBM" extra.
	 */
	String NBBM="";
	String WJBT="";
	/**
	 * Four-character status code written by getStatus and read by initButton: "0011" shows the
	 * deal button, "1100" shows the submit button, anything else hides the button bar.
	 */
	String ANYC="";
	/**
	 * Table name sent as "TableName" in every request; it is also passed to the deal and submit
	 * screens.
	 */
	String BMMC="";
	String DXNM="";
	/**
	 * Set after a successful deal so that the next initButton opens the submit screen at once if
	 * the status has become "1100"; reset after the second submit step returns.
	 */
	private boolean isDealOver = false;
	Spinner s1;
	ArrayAdapter<String> adapter;
    TextView  txtBBLX;
    TextView  txtBBZC;
    TextView  txtBBMC;
    TextView  txtBBXX;
	ProgressDialog pd;
	View convertView;
	ArrayList<String> data;// 数据源 要绑定的数据
	Context context;
	Intent intent;
	/**
	 * Fields parsed from the detail response, in the order S_NBBM, ZD01, ZD02, ZD03, ZD04, ZD05;
	 * updateUI reads indexes 1 to 5.
	 */
	String[] sa;
	Button BtnOperation;
	Button BtnOperation_submit;
	/**
	 * Created with the activity on the main thread, so the Runnables posted to it from worker
	 * threads run on the UI thread.
	 */
	final Handler cwjHandler = new Handler();	
	/**
	 * Runs after detail data arrives: fills the views, closes the progress dialog, then starts the
	 * read-mark request, which leads to the status check.
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateUI();
			pd.dismiss();
			setReadMark();
		}
	};
	/**
	 * Brings worker-thread results back to the UI thread: what 0 lays out the buttons from ANYC,
	 * and what 2 starts the status query.
	 */
	Handler myHandler = new Handler() {
	    public void handleMessage(Message msg) {   
	         switch (msg.what) {   
		         case 0: 
		        	 Log.i("-----",ANYC);
		        	 initButton();
		        	 break;   
		         case 2:   
		           getStatus();
		           break;
	         }   
	         super.handleMessage(msg);   
	      }   
	 };

	 /**
	  * Sends update code "0105" for this record and ignores what the response contains. It sends
	  * message 2 on success and on any exception, so the status check always follows.
	  */
	 private void setReadMark() {
		new Thread() {
			public void run() {
				try {
					//设置已阅状态
		            SoapObject request = new SoapObject("http://tempuri.org/", "Move_Update");
					request.addProperty("Code", "0105");
					String ajson = buildInfo("TableName", BMMC, "jlnm", NBBM);
					request.addProperty("Info",ajson);
					request.addProperty("SNum", LoginActivity.SNum);
					request.addProperty("ipdz", LoginActivity.IP);
					request.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
				    envelope.dotNet = true;
				    envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
				    HttpTransportSE httpTransportSE = new HttpTransportSE("https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
				    //call执行方法
				    httpTransportSE.call("http://tempuri.org/Move_Update", envelope);
				    //封装返回的结果序列化
				    Object object = envelope.getResponse();
					String strObject = String.valueOf(object);
					Log.i("moa","moa----------------进入了更新状态线程"+strObject);
					boolean connected = envelope.getResponse() != null;
					connected &= !"anyType{}".equalsIgnoreCase(strObject);
					System.out.println(strObject);
					if(connected){
						JSONObject jsonObject = new JSONObject(strObject);   //创建JSONObject对象将资源转化为JSONObject对象
						JSONArray jsonArray = jsonObject.getJSONArray("root");  //获取其中的"root"数组	
						if(jsonArray.length()>0){
							JSONObject json = jsonArray.getJSONObject(0);
							json.has("Result");
						}
					}
					myHandler.sendEmptyMessage(2);
				} catch(Exception e) {
					myHandler.sendEmptyMessage(2);
				}
            }
        }.start();	        	
	}

	 /**
	  * Queries code "0111" with "wdms" set to "2" and sets ANYC from the first row: CLA equal to
	  * "0" gives "0011", otherwise TJ equal to "0" gives "1100", otherwise "0000". An empty root
	  * array also gives "0000". On a null or empty response or on any exception, ANYC keeps its
	  * previous value, and message 0 is still sent.
	  */
	 private void getStatus() {
			new Thread() {
				public void run() {
					try {
						//获取处理状态
			            SoapObject request = new SoapObject("http://tempuri.org/", "Move_GetDate");
						request.addProperty("Code", "0111");
						String ajson = buildInfo("TableName", BMMC, "jlnm", NBBM, "wdms", "2");
						request.addProperty("Info",ajson);
						request.addProperty("SNum", LoginActivity.SNum);
						request.addProperty("ipdz", LoginActivity.IP);
						request.addProperty("yhnm", LoginServices.GetNBBM());
						SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
						envelope.setOutputSoapObject(request);
						envelope.bodyOut = request;
					    envelope.dotNet = true;
					    envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					    HttpTransportSE httpTransportSE = new HttpTransportSE("https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
					    //call执行方法
					    httpTransportSE.call("http://tempuri.org/Move_GetDate", envelope);
					    //封装返回的结果序列化
					    Object object = envelope.getResponse();
						String strObject = String.valueOf(object);
						boolean connected = true;
						connected &= envelope.getResponse() != null;
						connected &= !"anyType{}".equalsIgnoreCase(strObject);
						if(connected){
							System.out.println("!!@@!!@@"+strObject);   
							JSONObject jsonObject = new JSONObject(strObject);   //创建JSONObject对象将资源转化为JSONObject对象
							JSONArray jsonArray = jsonObject.getJSONArray("root");  //获取其中的"root"数组	
							if(jsonArray.length()>0){
								JSONObject json = jsonArray.getJSONObject(0);
								if(json.getString("CLA").toString().equals("0")){
									ANYC = "0011";
								}else if(json.getString("TJ").toString().equals("0")){
									ANYC = "1100";
								}else{
									ANYC = "0000";
								}
			                	myHandler.sendEmptyMessage(0);
							}else{
								ANYC = "0000";
			                	myHandler.sendEmptyMessage(0);
				            }
						}else{
							myHandler.sendEmptyMessage(0);
						}
					} catch(Exception e) {
						myHandler.sendEmptyMessage(0);
					}
				}
			}.start();	        	
	 }

	/**
	 * 单据处理返回状态
	 */
	final Runnable showToast = new Runnable() {
		// Posted by GetBDetailAction when detail loading fails or returns no rows; it closes the
		// progress dialog so the screen does not stay blocked.
		public void run() {
			showToast("处理失败，请稍候再试或联系管理员！");
			pd.dismiss();
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Layout IDs serve as request codes so each returning screen can be told apart; result
		// code 20 means success and 21 means failure.
		switch (requestCode) {
		case R.layout.doc_deal:
			if (resultCode == 20) {
				isDealOver = true;
				showToast("处理成功！");
				// Reloading restarts the detail, read-mark and status chain, so initButton runs
				// again with isDealOver set.
				IniDoc();
			} else if (resultCode == 21) {
				showToast("处理失败，请稍候再试或联系管理员！");
			}
			break;
		case R.layout.submit_one:
			if (resultCode == 20) {
				// The state chosen on the first submit screen is read from a shared static field,
				// not from the returned Intent.
				Log.i("moa","-----------submitone:"+publicClassAsService.strChoicedStateNbbm);
				Intent intent = new Intent();
				intent.putExtra("HJNM", publicClassAsService.strChoicedStateNbbm);
				intent.putExtra("BMMC", BMMC);
				intent.putExtra("NBBM", NBBM);
				intent.setClass(MJBB_Activity.this, Submit_Two_Activity.class);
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
			// Any result from the second submit step, even one other than 20 or 21, clears the
			// flag and reloads the record.
			isDealOver = false;
			IniDoc();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Runs on the UI thread by way of myHandler. Each branch sets the visibility of the top bar
	 * and of both buttons, so a status change on reload replaces the previous layout.
	 */
	protected void initButton() {
		if(ANYC.equalsIgnoreCase("0011")){
			//显示处理按钮
			 RelativeLayout rlayout=(RelativeLayout)this.findViewById(R.id.layout_topmen);    
			 rlayout.setVisibility(View.VISIBLE);
			 BtnOperation.setVisibility(View.VISIBLE);
			 BtnOperation_submit.setVisibility(View.GONE);
			 BtnOperation.setOnClickListener(new View.OnClickListener() {
	             @Override
	             public void onClick(View v) {
	            		Intent intent = new Intent();
	            		intent.putExtra("NBBM", NBBM);
	            		intent.putExtra("BMMC", BMMC);
	    				intent.setClass(MJBB_Activity.this, DocDealActivity.class);
	    				startActivityForResult(intent, R.layout.doc_deal);
	            	}
	         });
		}else if(ANYC.equalsIgnoreCase("1100")){
			 //显示提交按钮
			 RelativeLayout rlayout=(RelativeLayout)this.findViewById(R.id.layout_topmen);    
			 rlayout.setVisibility(View.VISIBLE);
			 BtnOperation.setVisibility(View.GONE);
			 BtnOperation_submit.setVisibility(View.VISIBLE);
			 BtnOperation_submit.setOnClickListener(new View.OnClickListener() {
	             @Override
	             public void onClick(View v) {
	            		Intent intent = new Intent();
	            		intent.putExtra("NBBM", NBBM);
	            		intent.putExtra("BMMC", BMMC);
	            		intent.putExtra("DXNM",DXNM);
	    				intent.setClass(MJBB_Activity.this, Submit_One_Activity.class);
	    				startActivityForResult(intent, R.layout.submit_one);
	            	}
	         });
			 // After a successful deal, the submit flow opens without a button tap, with the same
			 // extras the submit button sends.
			 if(isDealOver){
				Intent intent = new Intent();
				intent.putExtra("NBBM", NBBM);
				intent.putExtra("BMMC", BMMC);
				intent.putExtra("DXNM",DXNM);
				intent.setClass(this, Submit_One_Activity.class);
				startActivityForResult(intent, R.layout.submit_one);
			 }
		}else{
			 RelativeLayout rlayout=(RelativeLayout)this.findViewById(R.id.layout_topmen);    
			 rlayout.setVisibility(View.GONE);
		}
		 // Closes the dialog shown in onCreate; the null check covers a run in which the dialog
		 // was never created.
		 if(pd != null)
     	   pd.dismiss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 判断是否登录
		if (!"".equals(LoginServices.GetNBBM()) && LoginServices.GetNBBM() != null && !"00000-000-0000-0000-000".equals(LoginServices.GetNBBM())) {
			context = this;
			setContentView(R.layout.mjbb_layout);
			BtnOperation = (Button)findViewById(R.id.BtnOperation);		
			BtnOperation_submit = (Button)findViewById(R.id.BtnOperation_submit);						
			// The dialog is cancelable and is closed by whichever of mUpdateResults, showToast or
			// initButton runs first.
			pd = ProgressDialog.show(this, "请稍候", "正在连接服务器...", true, true);
			IniDoc();
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}

	private void IniDoc() {
		// Re-reads the launching Intent on each reload, so the record keys always come from the
		// original extras.
		intent = getIntent();
		uno = intent.getStringExtra("uno");
		NBBM = intent.getStringExtra("NBBM");
		DXNM = intent.getStringExtra("DXNM");
		BMMC = intent.getStringExtra("BMMC");
		Log.i("moa", "ZYDH:---------------"+DXNM+","+NBBM+","+BMMC+",,"+uno);
        if (intent.hasExtra("dbfl")){
			dbfl = intent.getStringExtra("dbfl");
        }
		setTitle(BMMC);
		GetBDetailAction(); //获取服务器数据
	}
	
	/**
	 * 设置标题栏内容
	 */
	private void setTitle(String TableName) {
	}

	/**
	 * 获取后台服务器数据
	 */
	private void GetBDetailAction() {
		// Requests code "0201" and needs at least one row in "root", because only the first row is
		// read. A missing key in that row throws JSONException, which the catch below reports with
		// the failure toast.
		new Thread() {
			public void run() {
				Looper.prepare();
				try {
		            SoapObject request = new SoapObject("http://tempuri.org/", "Move_GetDate");
					request.addProperty("Code", "0201");
					String ajson = buildInfo("TableName", BMMC, "jlnm", NBBM);
					request.addProperty("Info",ajson);
					request.addProperty("SNum", LoginActivity.SNum);
					request.addProperty("ipdz", LoginActivity.IP);
					request.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
				    envelope.dotNet = true;
				    envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
				    HttpTransportSE httpTransportSE = new HttpTransportSE("https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
				    //call执行方法
				    httpTransportSE.call("http://tempuri.org/Move_GetDate", envelope);
				    //封装返回的结果序列化
				    Object object = envelope.getResponse();
					String strObject = String.valueOf(object);
			        Log.i("moa","mark!-!_!_!_!_!_!_"+strObject);
					boolean connected = true;
					connected &= strObject != null;
					connected &= !"anyType{}".equalsIgnoreCase(strObject);
					if(connected){
						JSONObject jsonObject = new JSONObject(strObject);   //创建JSONObject对象将资源转化为JSONObject对象
						JSONArray jsonArray = jsonObject.getJSONArray("root");  //获取其中的"root"数组	
						if(jsonArray.length()>0){
							JSONObject json = jsonArray.getJSONObject(0);
							sa = new String[]{json.getString("S_NBBM").toString(),
									          json.getString("ZD01").toString(),
									          json.getString("ZD02").toString(),
									          json.getString("ZD03").toString(),
									          json.getString("ZD04").toString(),
									          json.getString("ZD05").toString()
							};
			            	cwjHandler.post(mUpdateResults);
						} else {
							cwjHandler.post(showToast);
						}
					} else {
						cwjHandler.post(showToast);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					cwjHandler.post(showToast);
				} 
			}
		}.start();
	}

	/**
	 * Shows the second field as the second label's text followed by the fourth; for example, ZD04
	 * "A" and ZD02 "B" give "AB".
	 */
	private void updateUI() {
		txtBBLX = (TextView)findViewById(R.id.txtBBLX);
		txtBBZC = (TextView)findViewById(R.id.txtBBZC);
		txtBBMC = (TextView)findViewById(R.id.txtBBMC);
		txtBBXX = (TextView)findViewById(R.id.txtBZXX);		
		txtBBLX.setText(sa[1]);
		txtBBZC.setText(sa[4] + sa[2]);
		txtBBMC.setText(sa[3]);
		txtBBXX.setText(sa[5]);
	}

	void showToast(CharSequence msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Builds the Info argument as {"root":[{key:value,...}]} from alternating key and value
	 * arguments. The loop stops when no value follows a key, so with three arguments the third is
	 * dropped. A null value becomes the text "null" through String.valueOf; for example, a null
	 * NBBM gives "jlnm":"null".
	 */
	private static String buildInfo(String... pairs) throws JSONException {
		JSONObject item = new JSONObject();
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			item.put(pairs[i], String.valueOf(pairs[i + 1]));
		}
		JSONObject root = new JSONObject();
		root.put("root", new JSONArray().put(item));
		return root.toString();
	}

}
