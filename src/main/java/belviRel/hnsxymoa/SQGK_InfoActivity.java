/*
 * Shows one record's details, fetched from a SOAP web service, and offers the approve or submit
 * action that fits its status. Calls run in a fixed chain: onCreate checks login, IniDoc reads the
 * intent extras, GetBDetailAction fetches the record on a worker thread and posts mUpdateResults
 * to fill the views, setReadMark marks it read, and message 2 starts getStatus. getStatus sets
 * ANYC, and message 0 runs initButton, which shows the matching button. Results from the launched
 * activities can restart the chain through IniDoc. Worker threads and the UI thread share the
 * extras fields, details and ANYC.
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

public class SQGK_InfoActivity extends Activity {
	
	Button BtnOperation;
	Button BtnOperation_submit;

	Spinner s1;
	/**
	 * Nineteen decoded strings written by the worker in GetBDetailAction and read by updateUI;
	 * index 0 is never displayed and index 12 is always empty.
	 */
	String[] details;
	Intent intent;
	Context context;
	ProgressDialog pd;
	ArrayAdapter<String> adapter;
	ArrayList<String> data; //数据列表
	TextView txtSQDW,txtSQSJ,txtFZR,txtLXDH,txtJBQK,txtLXBM,txtRZQK,txtWJYJ,txtBGR,txtYJSJ;
	TextView txtHYLX,txtSHSJ,txtBMYJ,txtDZSH,txtZCPS,txtLDPS,txtBZXX;
	
	/**
	 * Keeps "all" unless the launching intent carries a dbfl extra.
	 */
	String dbfl="all";
	String uno = null;
	String NBBM="";
	String WJBT="";
	/**
	 * Status code written by getStatus: "0011" shows the deal button, "1100" the submit button,
	 * anything else, including the initial empty string, hides the top bar.
	 */
	String ANYC="";
	String BMMC="";
	String DXNM="";
	/**
	 * Set after a successful deal result so that initButton opens the submit screen on its own
	 * once the reloaded status is "1100".
	 */
	private boolean isDealOver=false;
	private static final String[] mStrings = {"同意通过", "返回修改", "否决废弃"};
	 
	 View convertView;

	 /** Called when the activity is first created. */
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			//设置视图内容
			context=this;
			// The user code from LoginServices must be non-empty and differ from the fixed
			// placeholder value; otherwise the login screen opens and this activity finishes.
			if(!"".equals(LoginServices.GetNBBM())&&LoginServices.GetNBBM()!=null&&!"00000-000-0000-0000-000".equals(LoginServices.GetNBBM())){//登录状态
				setContentView(R.layout.huiyiyiti); 
				BtnOperation=(Button)findViewById(R.id.BtnOperation);
				BtnOperation_submit=(Button)findViewById(R.id.BtnOperation_submit);
				// The dialog is cancelable and is dismissed by GetBDetailAction, initButton or the
				// showToast runnable, whichever runs.
				pd = ProgressDialog.show(this, "请稍候", "正在连接服务器...", true, true);	
				IniDoc();
			}else{//未登录，跳转到登录页面
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		}
		/**
		 * Called again after the deal and submit screens return, so each call re-reads the same
		 * extras and refetches the record and its status.
		 */
		private void IniDoc() {
			intent=this.getIntent();
			uno=intent.getStringExtra("uno");
			NBBM=intent.getStringExtra("NBBM");
			DXNM=intent.getStringExtra("DXNM");
			BMMC=intent.getStringExtra("BMMC");//获取传递过来的参数：内部编码、对象内码和表名称等
			Log.i("moa", "ZYDH:---------------"+DXNM+","+uno);
			if(intent.hasExtra("dbfl")){
				dbfl=intent.getStringExtra("dbfl");
			}
			setTitle(BMMC);	
			//获取会议资料内容
			GetBDetailAction();
		}	 
		private void setTitle(String TableName){
		}
		/**
		 * Created while the activity is constructed on the UI thread, so runnables posted from
		 * worker threads run on the UI thread.
		 */
		final Handler cwjHandler = new Handler();
		final Runnable mUpdateResults = new Runnable() {
			public void run() {
				updateUI();		
				setReadMark();
			}
		};
		/**
		 * Sends the read mark for this record on a new thread; whatever the reply or error,
		 * message 2 follows, so getStatus always runs next.
		 */
		private void setReadMark() {
					new Thread() {
						public void run() {
							//已阅读标记
							try {
								SoapObject soapObject;
								soapObject = new SoapObject("http://tempuri.org/", "Move_Update");
								soapObject.addProperty("Code", "0105");
								soapObject
										.addProperty(
												"Info",
												"{\"root\":[{\"TableName\":\"" + Base64.encode(BMMC)+ "\",\"jlnm\":\"" + Base64.encode(NBBM) + "\"}]}");
								soapObject.addProperty("SNum", LoginActivity.SNum);
								soapObject.addProperty("ipdz", LoginActivity.IP);
								soapObject.addProperty("yhnm", LoginServices
										.GetNBBM());

								SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
										110);
								envelope.setOutputSoapObject(soapObject);//将 soapObject 对象作为远程调用要执行的 SOAP 对象
								envelope.bodyOut = soapObject;	//将 soapObject 对象作为“最外面的”可序列化对象
								envelope.dotNet = true;

								envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";//用于发送 SOAP 调用的编码样式
								HttpTransportSE ht = new HttpTransportSE(
										"https://oa.school.example/WebServer/Service/DBHelperOra.asmx");	//创建传送器
								ht.call("http://tempuri.org/Move_Update",
										envelope);	//调用
								Object result = envelope.getResponse();  	//在这里获得服务器返回的参数
								String jsonResult=String.valueOf(result);
								Log.i("moa","moa----------------进入了更新状态线程"+jsonResult);
								// An empty ksoap2 reply prints as "anyType{}", so such a reply is
								// not parsed as JSON.
								if (	envelope.getResponse()!=null	&& (!"anyType{}".equalsIgnoreCase(jsonResult))	) {
									JSONArray jArray=new JSONObject(jsonResult).getJSONArray("root");
									if(jArray.length()>0){
										jArray.getJSONObject(0).has("Result");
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
		 * Asks the service for this record's state with the extra wdms field and turns the reply
		 * into ANYC, then always sends message 0.
		 */
		private void getStatus(){
			new Thread() {
				public void run() {
					//返回当前状态
					try {
						SoapObject soapObject;
						soapObject = new SoapObject("http://tempuri.org/", "Move_GetDate");
						soapObject.addProperty("Code", "0111");
						soapObject.addProperty("Info","{\"root\":[{\"TableName\":\"" + Base64.encode(BMMC)+ "\",\"jlnm\":\"" + Base64.encode(NBBM) + "\",\"wdms\":\""+Base64.encode("2")+"\"}]}");
								
						soapObject.addProperty("SNum", LoginActivity.SNum);
						soapObject.addProperty("ipdz", LoginActivity.IP);
						soapObject.addProperty("yhnm", LoginServices.GetNBBM());

						SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
								110);
						envelope.setOutputSoapObject(soapObject);
						envelope.bodyOut = soapObject;
						envelope.dotNet = true;

						envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
						HttpTransportSE ht = new HttpTransportSE("https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
						ht.call("http://tempuri.org/Move_GetDate",envelope);
						Object result = envelope.getResponse();
						String jsonResult=String.valueOf(result);
						if (	envelope.getResponse()!=null	&& (!"anyType{}".equalsIgnoreCase(jsonResult))	) {
							System.out.println("!!@@!!@@"+jsonResult);
							JSONArray jArray=new JSONObject(jsonResult).getJSONArray("root");
							if(jArray.length()>0){
								JSONObject jobj=jArray.getJSONObject(0);
								// CLA is checked before TJ. If CLA decodes to "0", ANYC becomes
								// "0011" whatever TJ is. If only TJ decodes to "0", it becomes
								// "1100". Otherwise, or when root is empty, it becomes "0000".
								if(Base64.decode(jobj.getString("CLA")
								.toString()).equals("0")){
									ANYC="0011";	//待批阅
								}
								else	if  (    	Base64.decode(jobj.getString("TJ")
								.toString()).equals("0")){
									ANYC="1100";	//待上报
								}
								else ANYC="0000";
							}
							
						
							else ANYC="0000";
						}
						// On a null reply or an exception ANYC keeps its previous value, so
						// initButton repeats the last decision, or hides the bar on the first
						// load.
						myHandler.sendEmptyMessage(0);
					} catch (Exception e) {
						myHandler.sendEmptyMessage(0);
					}
				}
			}.start();
	
		}
		/**
		 * Bound to the UI thread because it is created with the activity, so initButton can touch
		 * views here.
		 */
		Handler myHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 0:
						Log.i("-----", ANYC);
						initButton();
						break;
					case 2: //更新状态		
						getStatus();
						break;
					default:
						break;
				}
				super.handleMessage(msg);
			}
		};
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			switch(requestCode){
			// Layout resource ids are reused as request codes; result code 20 means success and 21
			// failure.
			case R.layout.doc_deal:
	        	if(resultCode==20){
	        		isDealOver=true;
	              	showToast("处理成功！");
	              	// Reloads so that the new status is fetched; with isDealOver set, a "1100"
	              	// status leads straight to the submit screen.
	              	IniDoc();
	        	}else if(resultCode==21){
	              	showToast("处理失败，请稍候再试或联系管理员！");
	        	}
	        	break;
			case R.layout.submit_one:
	        	 // A successful first submit step goes on to the second step, passing the state
	        	 // code chosen there through the shared publicClassAsService field.
	        	 if(resultCode==20){
	        		 Log.i("moa","-----------submitone:"+publicClassAsService.strChoicedStateNbbm);
	        		 Intent intent=new Intent();
	        		 intent.putExtra("HJNM", publicClassAsService.strChoicedStateNbbm);
	        		 intent.putExtra("BMMC", BMMC);
	        		 intent.putExtra("NBBM", NBBM);
	        		 intent.setClass(this, Submit_Two_Activity.class);
	        		 startActivityForResult(intent,R.layout.submit_two);
	        	 }
	        		 break;
			case R.layout.submit_two:
				switch(resultCode){
					case 20:
						showToast("操作成功！");break;
					case 21:
						showToast("提交失败！");break;
					default:
				}
				// Any result from the second step, even cancel, clears the flag and reloads, so
				// the submit screen does not reopen on its own.
				isDealOver=false;
				IniDoc();
				break;
			default:
			}
			super.onActivityResult(requestCode, resultCode, data);
		}		
		/**
		 * Runs on the UI thread after getStatus. Each branch sets the visibility of both buttons
		 * and the top bar, and a new click listener replaces the old one on each reload.
		 */
		protected void initButton(){
			if(ANYC.equalsIgnoreCase("0011")){
				 RelativeLayout rlayout=(RelativeLayout)findViewById(R.id.layout_topmen);
				 rlayout.setVisibility(View.VISIBLE);	
				BtnOperation.setVisibility(View.VISIBLE);
				BtnOperation_submit.setVisibility(View.GONE);
				BtnOperation.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						Intent intent=new Intent();
						intent.putExtra("NBBM", NBBM);
						intent.putExtra("BMMC", BMMC);
						intent.setClass(SQGK_InfoActivity.this, DocDealActivity.class);
						startActivityForResult(intent,R.layout.doc_deal);
					}
				});
			}
			else{
				if(ANYC.equalsIgnoreCase("1100")){
					 RelativeLayout rlayout=(RelativeLayout)findViewById(R.id.layout_topmen);
					 rlayout.setVisibility(View.VISIBLE);	
					 BtnOperation.setVisibility(View.GONE);
					 BtnOperation_submit.setVisibility(View.VISIBLE);
					 BtnOperation_submit.setOnClickListener(new View.OnClickListener() {
							public void onClick(View arg0) {//提交
								 Intent intent=new Intent();
								 intent.putExtra("NBBM", NBBM);
								 intent.putExtra("BMMC", BMMC);
								 intent.putExtra("DXNM", DXNM);
								 intent.setClass(SQGK_InfoActivity.this,Submit_One_Activity.class);
								 startActivityForResult(intent,R.layout.submit_one);
							}
						});
					 // Repeats the submit button's action without a tap, right after a successful
					 // deal.
					 if(isDealOver){
						 Intent intent=new Intent();
						 intent.putExtra("NBBM", NBBM);
						 intent.putExtra("BMMC", BMMC);
						 intent.putExtra("DXNM", DXNM);
						 intent.setClass(SQGK_InfoActivity.this,Submit_One_Activity.class);
						 startActivityForResult(intent,R.layout.submit_one);
					 }
				}
				else {
					 RelativeLayout rlayout=(RelativeLayout)findViewById(R.id.layout_topmen);
					 rlayout.setVisibility(View.GONE);
				}
			}
			// Dismisses the progress dialog at the end of the status chain, whichever button
			// branch ran.
			if (this.pd != null)
				pd.dismiss();
		}
		/**
		 * Fetches the record with service code 0201 on a new thread and copies each Base64 field
		 * into details before posting the update to the UI thread.
		 */
		private void GetBDetailAction() {		//获取会议资料内容
			new Thread() {
				public void run() {
					// Prepares a Looper so that a Handler can be created on this worker thread; no
					// loop is run.
					Looper.prepare(); // 调用Looper.prepare()方法以能在线程内创建Handler对象.
					try {
						SoapObject soapObject;
						soapObject = new SoapObject("http://tempuri.org/", "Move_GetDate");//此处写要访问的方法
						soapObject.addProperty("Code", "0201");		//从服务接口清单查找代码
						soapObject.addProperty("Info", "{\"root\":[{\"TableName\":\"" + Base64.encode(BMMC)+ "\",\"jlnm\":\"" + Base64.encode(NBBM) + "\"}]}");		//利用BASE64编码的表名和内部编码匹配信息
						soapObject.addProperty("SNum", LoginActivity.SNum);
						soapObject.addProperty("ipdz", LoginActivity.IP);
						soapObject.addProperty("yhnm", LoginServices.GetNBBM());

						SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);// 生成调用WebService方法的SOAP请求信息，并只当SOAP相关版本
						envelope.setOutputSoapObject(soapObject);
						envelope.bodyOut = soapObject;
						envelope.dotNet = true;

						envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
						HttpTransportSE ht = new HttpTransportSE(
								"https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
						ht.call("http://tempuri.org/Move_GetDate",
								envelope);
						Object result = envelope.getResponse();  	//在这里获得服务器返回的参数
						String jsonResult=String.valueOf(result);
						Log.i("moa","mark!-!_!_!_!_!_!_"+jsonResult);
						// String.valueOf turns a null reply into the text "null", which passes
						// this check and then fails in JSON parsing, ending in the failure toast.
						if (jsonResult!=null&&	!"anyType{}".equalsIgnoreCase(jsonResult) ) {

							JSONArray jArray=new JSONObject(jsonResult).getJSONArray("root");
							if(jArray.length()>0){
								JSONObject jobj=jArray.getJSONObject(0);
									// The order here fixes the indexes that updateUI reads, so a
									// field added or moved must be matched there.
									details=new String[]{Base64.decode(jobj.getString("S_NBBM").toString())
											,Base64.decode(jobj.getString("SQDW").toString())
											,Base64.decode(jobj.getString("SQSJ").toString())
											,Base64.decode(jobj.getString("FZRM").toString())
											,Base64.decode(jobj.getString("LXDH").toString())
											,Base64.decode(jobj.getString("YTNR").toString())
											,Base64.decode(jobj.getString("LXBM").toString())
											,Base64.decode(jobj.getString("BGRM").toString())
											,Base64.decode(jobj.getString("YJSJ").toString())
											,Base64.decode(jobj.getString("HYLX").toString())
											,Base64.decode(jobj.getString("SHSJ").toString())
											,Base64.decode(jobj.getString("SHYJ").toString())
											,""
											,Base64.decode(jobj.getString("LDPS").toString())
											,Base64.decode(jobj.getString("APQK").toString())
											,Base64.decode(jobj.getString("ZCPS").toString())
											,Base64.decode(jobj.getString("BZXX").toString())
											,Base64.decode(jobj.getString("RZQK").toString())
											,Base64.decode(jobj.getString("WJYJ").toString())										
									};
									// Only a non-empty root reaches this post, so the read mark
									// and status check run only after a record has loaded.
									cwjHandler.post(mUpdateResults);//在主线程更新界面
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Any parse, network or decode failure shows the failure toast on the UI
						// thread instead of filling the views.
						cwjHandler.post(showToast);
					}
					// Runs on every path, so the dialog also closes when the root array is empty,
					// a case that leaves the views blank and sends no further requests.
					pd.dismiss();// 明细请求结束即关闭进度框（dismiss 可在任意线程调用）
				}
			}.start();
		}
		/**
		 * Must run on the UI thread after details is filled; each view gets a fixed index of
		 * details.
		 */
		private void updateUI(){
			   txtSQDW = (TextView) findViewById(R.id.txtSQDW);
			   txtSQSJ = (TextView) findViewById(R.id.txtSQSJ);
			   txtFZR  = (TextView) findViewById(R.id.txtFZR);
			   txtLXDH = (TextView) findViewById(R.id.txtLXDH);
			   txtJBQK = (TextView) findViewById(R.id.txtJBQK);
			   txtLXBM = (TextView) findViewById(R.id.txtLXBM);
			   txtRZQK = (TextView) findViewById(R.id.txtRZQK);
			   txtWJYJ = (TextView) findViewById(R.id.txtWJYJ);
			   txtBGR = (TextView) findViewById(R.id.txtBGR);
			   txtYJSJ = (TextView) findViewById(R.id.txtYJSJ);		
			   txtHYLX= (TextView) findViewById(R.id.txtHYLX);
			   txtSHSJ= (TextView) findViewById(R.id.txtSHSJ);
			   txtBMYJ= (TextView) findViewById(R.id.txtBMYJ);
			   txtDZSH= (TextView) findViewById(R.id.txtDZSH);
			   txtZCPS= (TextView) findViewById(R.id.txtZCPS);
			   txtLDPS= (TextView) findViewById(R.id.txtLDPS);
			   txtBZXX= (TextView) findViewById(R.id.txtBZXX);
			   // Slashes become dashes and parse reads only the leading year-month-day, so a value
			   // with a trailing time is shown as a zero-padded date alone; if parsing fails, the
			   // dashed text is shown as it is.
			   String str1=details[2].replaceAll("/", "-");
			   SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			   try {
			        Date d1= sdf.parse(str1);
			        str1=sdf.format(d1);
			   } catch (ParseException e) {
			        e.printStackTrace();
			   }
			   txtSQDW.setText(details[1]); 
			   txtSQSJ.setText(str1);
			   txtFZR.setText(details[3]);
			   txtLXDH.setText(details[4]);
			   txtJBQK.setText(details[5]);
			   txtLXBM.setText(details[6]);
			   txtBGR.setText(details[7]);
			   txtYJSJ.setText(details[8]); 
			   txtHYLX.setText(details[9]);
			   txtSHSJ.setText(details[10]);
			   // Multi-line opinion fields arrive with HTML line breaks, which become newlines for
			   // the TextView.
			   txtBMYJ.setText(details[11].replaceAll("<br/>", "\n"));
			   txtLDPS.setText(details[13].replaceAll("<br/>", "\n"));
			   txtDZSH.setText(details[14].replaceAll("<br/>", "\n"));
			   txtZCPS.setText(details[15].replaceAll("<br/>", "\n"));
			   txtBZXX.setText(details[16]);
			   txtRZQK.setText(details[17]);
			   txtWJYJ.setText(details[18]);
		}
		
		//弹出框
		void showToast(CharSequence msg){
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
		/**
		 * Posted from worker threads on failure: shows the error toast and closes the progress
		 * dialog from the UI thread.
		 */
		final Runnable showToast = new Runnable() {
	        public void run() {
	        	showToast("处理失败，请稍候再试或联系管理员！");
	        	pd.dismiss();
	        }
	    };	
}
