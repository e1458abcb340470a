/*
 * Loads one office-supplies record from the server and drives its approval buttons. onCreate
 * checks the login id, then IniDoc reads the record keys from the launching intent, and
 * GetBDetailAction fetches the record on a worker thread. When the record is shown, setReadMark
 * and then getStatus run on their own threads and pass control back through myHandler (message 2,
 * then message 0). initButton then lays out the deal or submit button from ANYC, which those
 * worker threads write and the main thread reads. onActivityResult reloads the record after the
 * deal and submit screens return, so the whole chain runs again.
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

/**
 * 办公用品信息界面
 * **/
public class BGYP_InfoActivity extends Activity {
	
	/**
	 * Shown in onCreate and again by each IniDoc; dismissed by the detail thread, by the failure
	 * runnable and at the end of initButton.
	 */
	ProgressDialog pd;
	private static final String[] mStrings = {
		"同意通过","返回修改","否决废弃"};  
	ArrayAdapter<String> adapter;  
	
	/**
	 * At most one of these is visible at a time: BtnOperation opens DocDealActivity, and
	 * BtnOperation_submit opens Submit_One_Activity.
	 */
	Button BtnOperation,BtnOperation_submit;//处理文档或提交审批
	
	Intent intent;
	Spinner spinner;//操作选项可选列表
	ArrayList<String> data;
	Context context;
	/**
	 * Replaced only when the intent carries a "dbfl" extra, so otherwise it keeps "all".
	 */
	String dbfl = "all";//待办分类
	//用于查询数据的参数
	String uno = null;
	/**
	 * NBBM and BMMC are re-read from the intent on each IniDoc and go, Base64-encoded, into the
	 * Info JSON of every request.
	 */
	String NBBM = "";//记录内码
	String WJBT = "";//文件标题
	/**
	 * Status code set by getStatus: "0011", "1100" or "0000". The initial empty string takes
	 * initButton's last branch, the same as "0000".
	 */
	String ANYC = "";//按钮状态
	String BMMC = "";//表名
	/**
	 * Forwarded only to Submit_One_Activity.
	 */
	String DXNM = "";
	
	TextView txtXN,txtXQ,txtYGBM,txtYGSJ,txtYGRM,txtLXDH,txtSHYJ,txtBZXX;
	View convertView;
	//文档是否已处理完毕
	private boolean isDealOver = false;
	//获取填报信息
	final Handler cwjHandler = new Handler();
	/**
	 * Decoded response values in this order: S_NBBM, XN, XQ, BMMC, TBSJ, FZRM, LXDH, SHYJ, BZXX.
	 * updateUI displays indexes 1 to 8.
	 */
	String[] detailFields;
	/**
	 * Posted to cwjHandler, so it runs on the main thread. setReadMark starts only after updateUI
	 * has filled the views, so a record is marked read only after its details were parsed.
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateUI();
			setReadMark();
		}
	};
	/**
	 * Posted when the detail request throws, so the toast and the dismiss happen on the main
	 * thread.
	 */
	final Runnable showToast = new Runnable() {
		public void run() {
			showToast("处理失败，请稍候再试或联系管理员！");
			pd.dismiss();
		}
	};
	//系统事件处理==设置已阅状态
	private void setReadMark()
	{		
		 // Message 2 is sent whether the call succeeds or throws, so the status check always
		 // follows the read mark.
		 new Thread(){
			 public void run(){
				 try 
		    	  {
		    		  final String method = "Move_Update";
		    		  SoapObject rpc = new SoapObject("http://tempuri.org/",method); 
		    		  rpc.addProperty("Code","0105");
		    		  rpc.addProperty("Info","{\"root\":[{\"TableName\":\"" + Base64.encode(BMMC) + "\",\"jlnm\":\"" + Base64.encode(NBBM) + "\"}]}");
		    		  rpc.addProperty("SNum",LoginActivity.SNum);
		    		  rpc.addProperty("ipdz",LoginActivity.IP);
		    		  rpc.addProperty("yhnm",LoginServices.GetNBBM());
		           		
		              SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	                  envelope.setOutputSoapObject(rpc);
	                  envelope.bodyOut = rpc;
	                  // The dotNet flag makes ksoap2 shape the request for a .NET ASMX service.
	                  envelope.dotNet = true;
	                  envelope.encodingStyle = SoapEnvelope.ENC;
	                  HttpTransportSE transport = new HttpTransportSE("https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
	                  transport.call("http://tempuri.org/"+method, envelope); 
	                  Object object = envelope.getResponse();             
	                  String mark = String.valueOf(object);
	                  Log.i("moa", "moa----------------进入了更新状态线程" + mark);
	              	
	                  // ksoap2 renders an empty result as "anyType{}", so that value is not parsed
	                  // as JSON.
	                  if(envelope.getResponse() != null  & !("anyType{}".equalsIgnoreCase(mark))){                   	
                    	JSONObject jsnobj = new JSONObject(mark);
                		JSONArray jsa = jsnobj.getJSONArray("root");
                		if(jsa.length() > 0){
                			JSONObject obj = jsa.getJSONObject(0);
                			obj.has("Result");
                		}
	                  }
	                  myHandler.sendEmptyMessage(2);
		    	  }catch(Exception e){
		    		  myHandler.sendEmptyMessage(2);
		    	  }
			 }
		 }.start();			
	 }
	
	//系统事件处理
	  private void getStatus()
	  {
		  // Asks the server for this user's state on the record and maps it to the ANYC code that
		  // initButton reads.
		  new Thread(){
			 public void run(){			    	 
			    	  try 
			    	  {
			    		  final String method = "Move_GetDate";
			    		  SoapObject rpc = new SoapObject("http://tempuri.org/",method); 
			    		  rpc.addProperty("Code","0111");
			    		  // Unlike the other requests, this one adds a wdms field set to Base64 of
			    		  // "2".
			    		  rpc.addProperty("Info","{\"root\":[{\"TableName\":\"" + Base64.encode(BMMC) + "\",\"jlnm\":\"" + Base64.encode(NBBM) + "\",\"wdms\":\"" + Base64.encode("2") + "\"}]}");
			    		  rpc.addProperty("SNum",LoginActivity.SNum);
			    		  rpc.addProperty("ipdz",LoginActivity.IP);
			    		  rpc.addProperty("yhnm",LoginServices.GetNBBM());
			           		
			              SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		                  envelope.setOutputSoapObject(rpc);
		                  envelope.bodyOut = rpc;
		                  envelope.dotNet = true;
		                  envelope.encodingStyle = SoapEnvelope.ENC;
		                  HttpTransportSE transport = new HttpTransportSE("https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
		                  transport.call("http://tempuri.org/"+method, envelope); 
		                  Object object = envelope.getResponse();             
		                  String mark = String.valueOf(object);
		              	
		                  // If the response is empty, ANYC keeps its earlier value; on a first
		                  // load that is "", which hides the button bar.
		                  if(envelope.getResponse() != null  & !("anyType{}".equalsIgnoreCase(mark))){
		                    	
		                    	System.out.println("!!@@!!@@" + mark);
		                    	JSONObject jsnobj = new JSONObject(mark);
		                		JSONArray jsa = jsnobj.getJSONArray("root");
		                		if(jsa.length() > 0){
		                			JSONObject obj = jsa.getJSONObject(0);
		                			// With CLA "0" the result is "0011" (deal button). With CLA
		                			// "1" and TJ "0" it is "1100" (submit button). With CLA "1"
		                			// and TJ "1" it is "0000" (bar hidden).
		                			if(Base64.decode(obj.getString("CLA").toString()).equals("0")){
		                				ANYC =  "0011";
		                			}else{
		                				if(Base64.decode(obj.getString("TJ").toString()).equals("0")){
			                				ANYC =  "1100";
		                				}else{
		                					ANYC =  "0000";
		                				}
		                			}
		                		}else{
		                			ANYC =  "0000";
		                		}
		                  }
		                  // Sent on success and on failure alike, so initButton always runs and
		                  // dismisses the progress dialog.
		                  myHandler.sendEmptyMessage(0);//完成后，开始进行页面的显示设计
			    	  }catch(Exception e){
			    		  myHandler.sendEmptyMessage(0);
			    	  }
			 }
		 }.start();			
	  }
	
	  //系统事件处理
	  Handler myHandler = new Handler(){
		  // Runs on the thread that created the activity. Message 2 starts getStatus, and message
		  // 0 lays out the buttons.
		  public void handleMessage(Message msg)
		  {
			  switch (msg.what){
			  case 0:
				  // The length check keeps substring from throwing when ANYC is still empty.
				  if(ANYC.length() > 2)
					  Log.i("-----",ANYC.substring(2, 3));
				  initButton();
				  break;
			  case 2:
				  getStatus();
				  break;
			  }
			  super.handleMessage(msg);
		  }
	};	
	
	//文件处理==处理文档、填写附加信息、提交审批
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request codes are the layout ids used when each screen was started.
		switch(requestCode){
		case R.layout.doc_deal:
			// 20 means success and 21 means failure; any other code is ignored without a toast.
			if(resultCode == 20){
				// Setting this before the reload makes initButton open the submit screen by itself
				// if the new status is "1100".
				isDealOver = true;
				showToast("处理成功！");
				IniDoc();
			}else{
				if(resultCode == 21){
					showToast("处理失败，请稍候再试或联系管理员！");
				}
			}
			break;
		case R.layout.submit_one:
			if(resultCode == 20){
				// The chosen node id comes from a static field, not from the returned intent, and
				// is passed on as HJNM.
				Log.i("moa", "-----------submitone:"+publicClassAsService.strChoicedStateNbbm);
				Intent intent = new Intent();
        		intent.putExtra("HJNM", publicClassAsService.strChoicedStateNbbm);
        		intent.putExtra("BMMC", BMMC);
	      		intent.putExtra("NBBM", NBBM);
	     		intent.setClass(this, Submit_Two_Activity.class);
	     		startActivityForResult(intent, R.layout.submit_two);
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
		// Every submit_two return clears the flag and reloads, so the submit screen does not open
		// by itself again.
		isDealOver = false;
		IniDoc();
		break;
	}	    
	super.onActivityResult(requestCode, resultCode, data);	
	}



	//界面按钮显示处理==根据处理状态（ANYC：0011/1100/0000）安排按钮
	protected void initButton(){
		// Each branch matches one of the codes set in getStatus; the branches are described in
		// their own comments.
		if(ANYC.equalsIgnoreCase("0011"))//人员未进行处理，只显示处理按钮
		{
			RelativeLayout rlayout = (RelativeLayout)this.findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);
			BtnOperation.setVisibility(View.VISIBLE);
			BtnOperation_submit.setVisibility(View.GONE);
			BtnOperation.setOnClickListener(new View.OnClickListener(){
				  @Override
				  public void onClick(View v) {
					  Intent intent = new Intent();
			      	  intent.putExtra("NBBM", NBBM);
			    	  intent.putExtra("BMMC", BMMC);
			    	  intent.setClass(BGYP_InfoActivity.this, DocDealActivity.class);
			    	  BGYP_InfoActivity.this.startActivityForResult(intent, R.layout.doc_deal);
				  }	
	    	});
		}else 
		{
			if(ANYC.equalsIgnoreCase("1100"))//人员已进行处理，并可以提交下一节点
			{
				RelativeLayout rlayout = (RelativeLayout)this.findViewById(R.id.layout_topmen);
				rlayout.setVisibility(View.VISIBLE);
				BtnOperation.setVisibility(View.GONE);
				BtnOperation_submit.setVisibility(View.VISIBLE);
				BtnOperation_submit.setOnClickListener(new View.OnClickListener(){
					  @Override
					  public void onClick(View v) {
						    Intent intent = new Intent();
			  		        intent.putExtra("NBBM", NBBM);
			  		        intent.putExtra("BMMC", BMMC);
			  		        intent.putExtra("DXNM", DXNM);
			  		        intent.setClass(BGYP_InfoActivity.this, Submit_One_Activity.class);
					    	BGYP_InfoActivity.this.startActivityForResult(intent, R.layout.submit_one);    
					  }	
		    	});
				
				// Set only after a successful deal, so a user who just dealt the record goes
				// straight on to submission.
				if(isDealOver){
					Intent intent = new Intent();
		  		    intent.putExtra("NBBM", NBBM);
		  		    intent.putExtra("BMMC", BMMC);
		  		    intent.putExtra("DXNM", DXNM);
		  		    intent.setClass(BGYP_InfoActivity.this, Submit_One_Activity.class);
				    BGYP_InfoActivity.this.startActivityForResult(intent, R.layout.submit_one);
				}				
			}else//根据后台判断,人员未进行文档处理，也不能进行提交 
			{
				  // Any code other than "0011" or "1100", including "", hides the whole top bar.
				  RelativeLayout rlayout = (RelativeLayout)this.findViewById(R.id.layout_topmen);
				  rlayout.setVisibility(View.GONE);				  
			}
		}
		// The null check covers a call before onCreate has created the dialog.
		if(pd != null)
		pd.dismiss();
	}
	
    //主函数
	@Override
	public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	context = this; 
	// Without a user id other than null, empty or this fixed string, the user is sent to
	// LoginActivity and this activity closes without loading anything.
	if(LoginServices.GetNBBM()==null || LoginServices.GetNBBM().equals("") || LoginServices.GetNBBM().equals("00000-000-0000-0000-000")){
		Intent intent = new Intent(this,LoginActivity.class);
		startActivity(intent);
		finish();
			
	}else{    	
    	setContentView(R.layout.bangongyongping);
    	BtnOperation = (Button)this.findViewById(R.id.BtnOperation);
    	BtnOperation_submit = (Button)this.findViewById(R.id.BtnOperation_submit);
		// The dialog is indeterminate and cancelable.
		pd = ProgressDialog.show(
        		this, 
        		"请稍候", 
        		"正在连接服务器...", 
        		true, 
        		true); 
        IniDoc();//访问服务器获取文档详细信息
    }
	}		
	
	//文件处理==数据完整性检查、获取文档信息
	private void IniDoc(){
		// Reading the keys again on each call lets reloads after the deal or submit screens reuse
		// the original launch values.
		intent = getIntent();
		  uno = intent.getStringExtra("uno");
		  NBBM = intent.getStringExtra("NBBM");
		  DXNM = intent.getStringExtra("DXNM");
		  BMMC = intent.getStringExtra("BMMC");
		  Log.i("moa", "ZYDH:---------------"+DXNM+","+uno);
		  if(intent.hasExtra("dbfl")){
			  dbfl = intent.getStringExtra("dbfl");
		  }
		  // setTitle has an empty body, so this call changes nothing.
		  setTitle(BMMC);//处理表名，并显示表名
		  //访问服务器，获取文档详细信息
		  GetBDetailAction();	
		  // Shows the dialog again on reloads, after the worker thread has been started.
		  pd.show();
	}
 
	//文件处理==标题显示
	private void setTitle(String TableName){}
	
	//文件处理==访问服务器获取文档详细信息
	private void GetBDetailAction()
	{
	     new Thread(){
	     public void run(){
		     // Prepares a Looper on the worker thread before any code on it runs.
		     Looper.prepare();		    	
		     try 
		     {
		    	 	final String method = "Move_GetDate";
		    		SoapObject rpc = new SoapObject("http://tempuri.org/",method); 
		    		rpc.addProperty("Code","0201");
			    	rpc.addProperty("Info","{\"root\":[{\"TableName\":\"" + Base64.encode(BMMC) + "\",\"jlnm\":\"" + Base64.encode(NBBM) + "\"}]}");
			    	rpc.addProperty("SNum",LoginActivity.SNum);
			    	rpc.addProperty("ipdz",LoginActivity.IP);
			    	rpc.addProperty("yhnm",LoginServices.GetNBBM());
		           		
		           SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	               envelope.setOutputSoapObject(rpc);
	               envelope.bodyOut = rpc;
	               envelope.dotNet = true;
	               envelope.encodingStyle = SoapEnvelope.ENC;
	               HttpTransportSE transport = new HttpTransportSE("https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
	               transport.call("http://tempuri.org/"+method, envelope); 
	               Object object = envelope.getResponse();             
	               String mark = String.valueOf(object);
	               Log.i("moa","mark!-!_!_!_!_!_!_" + mark); 
	               if(mark != null & !("anyType{}".equalsIgnoreCase(mark))){   
	            	JSONObject jsnobj = new JSONObject(mark);
	         		JSONArray jsa = jsnobj.getJSONArray("root");
	         		// With an empty root, nothing is shown and neither the read mark nor the
	         		// status check runs; only the dialog is dismissed.
	         		if(jsa.length() > 0){
	         			JSONObject obj = jsa.getJSONObject(0);
	         			detailFields = new String[]{
	         					 Base64.decode(obj.getString("S_NBBM").toString()),
	         					 Base64.decode(obj.getString("XN").toString()),
           					     Base64.decode(obj.getString("XQ").toString()),
           					     Base64.decode(obj.getString("BMMC").toString()),
		            	         Base64.decode(obj.getString("TBSJ").toString()),	            	         
		            	         Base64.decode(obj.getString("FZRM").toString()),
		            	         Base64.decode(obj.getString("LXDH").toString()),
		            	         Base64.decode(obj.getString("SHYJ").toString()),
		            	         Base64.decode(obj.getString("BZXX").toString())		            	          
	          					};
	         		    // Hands the decoded fields to the main thread, because views may only be
	         		    // changed there.
	         		    cwjHandler.post(mUpdateResults);//数据整理完毕后，开始进行页面显示	      	         		    
	            	}
	               }
	              }catch(Exception e) {
	            	  cwjHandler.post(showToast);
	            	  System.out.println(e);
	            	  e.printStackTrace();	            	 
	          }
	              // Runs after both success and failure, from the worker thread.
	              pd.dismiss();
	     }
		}.start();
	}

	private  void updateUI() {
		txtXN = (TextView) findViewById(R.id.txtXN);
		txtXQ = (TextView) findViewById(R.id.txtXQ);
		txtYGBM = (TextView) findViewById(R.id.txtBMMC);
		txtYGSJ = (TextView) findViewById(R.id.txtTBSJ);
		txtYGRM = (TextView) findViewById(R.id.txtFZRM);
		txtLXDH = (TextView) findViewById(R.id.txtLXDH);
		txtSHYJ = (TextView) findViewById(R.id.txtSHYJ);
		txtBZXX = (TextView) findViewById(R.id.txtBZXX);
		
		//格式化时间==从字符串至/分割变为-分割字符串
		String dateTime = detailFields[4];
		String str = dateTime.replaceAll("/", "-");
		String strResult = str;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");  
        Date date;  
        try {
            date = sdf.parse(str.toString());  
            strResult = sdf.format(date);  
        } catch (ParseException e) {  
            e.printStackTrace();  
        }
		
		txtXN.setText(detailFields[1]);
		txtXQ.setText(detailFields[2]);
		txtYGBM.setText(detailFields[3]);
		txtYGSJ.setText(strResult);
		txtYGRM.setText(detailFields[5]);
		txtLXDH.setText(detailFields[6]);
		// The server marks line breaks in this field as "<br/>", and they become real newlines for
		// the TextView.
		txtSHYJ.setText(detailFields[7].replace("<br/>", "\n"));
		txtBZXX.setText(detailFields[8]);
	}	
 	
	//Toast
	void showToast(CharSequence msg){  Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();}
  
}
