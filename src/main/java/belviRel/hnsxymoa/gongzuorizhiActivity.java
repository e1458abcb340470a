/*
 * Shows one work-log record and drives its approval buttons through a chain of SOAP calls to the
 * same ASMX service. onCreate sends a user who is not logged in to LoginActivity. Otherwise IniDoc
 * reads the record keys from the launch intent, and GetBDetailAction fetches the record (code
 * 0201) on a background thread. The result is posted to the UI thread, which fills the views and
 * then runs setReadMark (code 0105); its completion message starts getStatus (code 0111).
 * getStatus stores a four-character code in ANYC, message 0 makes initButton pick the visible
 * button, and results from child screens rerun the chain.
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
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import belviRel.services.LoginServices;
import belviRel.util.publicClassAsService;

public class gongzuorizhiActivity extends Activity{
	private static final String[] mStrings = {"同意通过", "返回修改", "否决废弃"};
	Context context;
	/**
	 * Defaults to "all" and is replaced only when the launch intent carries a dbfl extra.
	 */
	String dbfl="all";
	String uno=null;
	/**
	 * NBBM, BMMC and DXNM come from the launch intent and are reused by every request and child
	 * screen. ANYC holds the status code that getStatus writes and initButton reads.
	 */
	String NBBM="",WJBT="",ANYC="",BMMC="",DXNM="";
	ArrayAdapter<String> adapter;
	ArrayList<String> data;
	TextView txtGZRQ,txtGZNR;
    Button BtnOperation,BtnOperation_submit;
    String[] sa;
    Spinner s1;
    View convertView ;
	Intent intent;
	/**
	 * Set when the deal screen returns success and cleared after the second submit screen returns.
	 * While it is set, the next initButton in state 1100 opens the first submit screen by itself.
	 */
	private boolean isDealOver=false;
	/**
	 * Created while the activity is constructed on the main thread, so posted runnables run there;
	 * background threads use it to reach the views.
	 */
	final Handler cwjHandler = new Handler();
	/**
	 * The read mark is sent only after the views are filled, and its reply starts the status
	 * lookup.
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateUI();
			setReadMark();  
		}
	};
	/**
	 * Message 0 comes from getStatus and message 2 from setReadMark. Both are sent on success and
	 * on exception, so the chain still reaches initButton when a call fails.
	 */
	Handler myHandler = new Handler() {
		 public void handleMessage(Message msg) {   
	      switch (msg.what) {   
	      case 0:
				// The length check keeps substring(2,3) from throwing while ANYC is still empty.
				if (ANYC.length() > 2)
					Log.i("-----", ANYC.substring(2,3));
	    		  initButton();            
	           break;   
	      case 1:             
	          break;            
	      case 2:
	    	  getStatus();           
	          break;            
	      }   
	      super.handleMessage(msg);   
	     }   
	};  
	ProgressDialog pd;
	/**
	 * Posted when loading the record throws. It also closes the progress dialog, which the success
	 * path would otherwise have closed.
	 */
	final Runnable showToast =new Runnable(){
		public void run() {
			showToast("处理失败，请稍候再试或联系管理员！");
			pd.dismiss();
		}
	};
	/**
	 * Sends the record's table name and id with code 0105. The reply is parsed, but its Result
	 * field changes nothing, and message 2 is sent either way.
	 */
	private void setReadMark()
	{	new Thread() {
		public void run() {
			String url = "https://oa.school.example/WebServer/Service/DBHelperOra.asmx";
			String namespace = "http://tempuri.org/";

			SoapObject request = new SoapObject(namespace, "Move_Update");
			request.addProperty("Code", "0105");
			request.addProperty("Info", "{\"root\":[{\"TableName\":\""
					+ BMMC + "\",\"jlnm\":\"" + NBBM
					+ "\"}]}");
			// Session number, client IP and the logged-in user's id accompany every request to
			// this service.
			request.addProperty("SNum", LoginActivity.SNum);
			request.addProperty("ipdz", LoginActivity.IP);
			request.addProperty("yhnm", LoginServices.GetNBBM());
			SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			soapEnvelope.setOutputSoapObject(request);
			soapEnvelope.bodyOut = request;
			// dotNet and the SOAP 1.1 encoding style suit the ASMX service; the SOAPAction is the
			// namespace plus the method name.
			soapEnvelope.dotNet = true;
			soapEnvelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

			HttpTransportSE transport = new HttpTransportSE(url);
			try {
				transport.call(namespace + "Move_Update", soapEnvelope);
				Object result = soapEnvelope.getResponse();
				String infoList = null;
				infoList = String.valueOf(result);
				Log.i("moa","moa----------------进入了更新状态线程"+infoList);
				System.out.println(infoList);
				if (soapEnvelope.getResponse() != null
						&& !"anyType{}".equalsIgnoreCase(infoList)) {
					JSONObject jbResult = new JSONObject(infoList);			
					JSONArray jaRoot = jbResult.getJSONArray("root");
					if(jaRoot.length()>0){
						JSONObject firstRow=jaRoot.getJSONObject(0);
						if(firstRow.has("Result")){
						}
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
	 * Asks for the record's workflow flags with code 0111 and wdms 2, then maps them to ANYC: an
	 * empty root gives 0000, CLA "0" gives 0011, otherwise TJ "0" gives 1100, and anything else
	 * gives 0000. A null or anyType{} reply leaves ANYC as it was.
	 */
	private void getStatus() {
		new Thread(){
	   		public void run(){
	   	 String url="https://oa.school.example/WebServer/Service/DBHelperOra.asmx";
	   		String namespace="http://tempuri.org/";
	   		SoapObject request=new SoapObject(namespace,"Move_GetDate");
	   		request.addProperty("Code","0111");
	   		request.addProperty("Info","{\"root\":[{\"TableName\":\""+BMMC+"\",\"jlnm\":\""+NBBM+"\",\"wdms\":\"2\"}]}");
	    	request.addProperty("SNum", LoginActivity.SNum);
	    	request.addProperty("ipdz", LoginActivity.IP);
	    	request.addProperty("yhnm",LoginServices.GetNBBM());
	   		SoapSerializationEnvelope soapEnvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
	            soapEnvelope.setOutputSoapObject(request);
	    		soapEnvelope.bodyOut=request;
	    		soapEnvelope.dotNet=true;
	            soapEnvelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
	           
	   		HttpTransportSE transport = new HttpTransportSE(url);
	   		try{
			transport.call(namespace + "Move_GetDate", soapEnvelope);
			Object result = soapEnvelope.getResponse();
			String infoList=null;
			infoList=String.valueOf(result);
			if(soapEnvelope.getResponse() != null && !"anyType{}".equalsIgnoreCase(infoList))
			{
				System.out.println("!!@@!!@@"+infoList);
	JSONObject jbResult = new JSONObject(infoList);
	JSONArray jaRoot = jbResult.getJSONArray("root");
	if(jaRoot.length()==0)
		ANYC="0000";else{
	         JSONObject firstRow=jaRoot.getJSONObject(0);
	        	 // CLA is checked first, so a row with CLA "0" and TJ "0" yields 0011, not 1100.
	        	 if(firstRow.getString("CLA").toString().equals("0"))
		        		ANYC="0011";
				else{
		        	 if(firstRow.getString("TJ").toString().equals("0"))
			        		ANYC="1100";
					else{ 		
						ANYC="0000";	
								}			
				}
	         }
			}
			myHandler.sendEmptyMessage(0);
			} catch (Exception e) {
				myHandler.sendEmptyMessage(0);
				} 		
	      }
	      }.start();
	}
	/**
	 * Request codes are layout ids. Throughout, result 20 means success and 21 means failure.
	 */
	@Override   
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case R.layout.submit_one:
			// Success on the first submit screen opens the second, passing the state chosen there
			// through the static strChoicedStateNbbm.
			if (resultCode == 20) {
				Log.i("moa", "-----------submitone:"+publicClassAsService.strChoicedStateNbbm);
				Intent intent = new Intent();
				intent.putExtra("HJNM", publicClassAsService.strChoicedStateNbbm);
				intent.putExtra("BMMC", BMMC);
				intent.putExtra("NBBM", NBBM);
				intent.setClass(gongzuorizhiActivity.this, Submit_Two_Activity.class);
				gongzuorizhiActivity.this.startActivityForResult(intent, R.layout.submit_two);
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
			// Whatever the second screen returns, the flag is cleared before reloading, so the
			// refreshed status does not reopen the submit screen.
			this.isDealOver=false;
			IniDoc();
			break;
		case R.layout.doc_deal:
			// After a successful deal, the flag makes the reload open the first submit screen as
			// soon as the status comes back as 1100.
			if (resultCode == 20) {
				this.isDealOver=true;
				showToast("处理成功！");
				IniDoc();
			}		
			else if (resultCode == 21) 
				showToast("处理失败，请稍候再试或联系管理员！");	
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);  
	} 
/**
 * Visibility 0 is VISIBLE and 8 is GONE. State 0011 shows only the deal button, 1100 shows only
 * the submit button, and any other code hides the whole top bar.
 */
protected void initButton() 
	{ if(ANYC.equalsIgnoreCase("0011")){
    			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
    			rlayout.setVisibility(0);
    			BtnOperation.setVisibility(0); 
    			BtnOperation_submit.setVisibility(8);
    			BtnOperation.setOnClickListener(new Button.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					Intent intent = new Intent();
    					intent.putExtra("NBBM", NBBM);
    					intent.putExtra("BMMC", BMMC);
    					intent.setClass(gongzuorizhiActivity.this, DocDealActivity.class);
    					gongzuorizhiActivity.this.startActivityForResult(intent, R.layout.doc_deal);
    				}
    			});
    		}else if(ANYC.equalsIgnoreCase("1100")){
	    			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
	    			rlayout.setVisibility(0);
	    			BtnOperation.setVisibility(8);
	    			
	    			BtnOperation_submit.setVisibility(0);
	    			BtnOperation_submit.setOnClickListener(new Button.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
	    					intent.putExtra("NBBM", NBBM);
	    					intent.putExtra("BMMC", BMMC);
	    					intent.putExtra("DXNM", DXNM);
	    					intent.setClass(gongzuorizhiActivity.this, Submit_One_Activity.class);
	    					gongzuorizhiActivity.this.startActivityForResult(intent, R.layout.submit_one);
								}
					});
	    			// Opens the submit screen without a click when a deal has just succeeded.
	    			if(this.isDealOver){
	    			Intent intent = new Intent();
						intent.putExtra("NBBM", NBBM);
						intent.putExtra("BMMC", BMMC);
						intent.putExtra("DXNM", DXNM);
						intent.setClass(gongzuorizhiActivity.this, Submit_One_Activity.class);
						gongzuorizhiActivity.this.startActivityForResult(intent, R.layout.submit_one);}
    		}else{
    			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
    			rlayout.setVisibility(8);
    		}
    		 // Closes the dialog shown in onCreate once the loading chain has reached the UI
    		 // thread.
    		 if(pd!=null)
    		  pd.dismiss();
}
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // An empty, null or fixed default user id counts as logged out. The activity then finishes
	    // without building its views.
	    if("".equals(LoginServices.GetNBBM())||LoginServices.GetNBBM()==null||"00000-000-0000-0000-000".equals(LoginServices.GetNBBM())){
	    Intent intent =new Intent(this,LoginActivity.class);
	    startActivity(intent);
	    this.finish();
	    }
	    else{
	    context = this;
	    setContentView(R.layout.gongzuorizhi);
	    BtnOperation = (Button) this.findViewById(R.id.BtnOperation);
	    BtnOperation_submit = (Button) this.findViewById(R.id.BtnOperation_submit);
	    // The dialog is dismissed after the record loads, on a load failure, or in initButton. The
	    // last argument lets the user cancel it.
	    pd = ProgressDialog.show(this, "请稍候", "正在连接服务器...", true, true);
	    IniDoc();
	    }
	    }	
	/**
	 * Rereads the keys from the original launch intent each time, so reloads after child screens
	 * refer to the same record.
	 */
	private void IniDoc(){
	      intent=getIntent();
	      uno=intent.getStringExtra("uno");
	   	 NBBM=intent.getStringExtra("NBBM");
	   	 DXNM= intent.getStringExtra("DXNM");
	   	 BMMC=intent.getStringExtra("BMMC");
	   	 Log.i("moa", "ZYDH:---------------"+DXNM+","+NBBM+","+BMMC+",,"+uno);
	   	 if(intent.hasExtra("dbfl"))dbfl=intent.getStringExtra("dbfl");	
	   	 setTitle(BMMC);	    
	   	 GetBDetailAction();		
	}
	private void setTitle(String tmptitle){
	   }
		/**
		 * Fetches the record with code 0201 and keeps the first row's S_NBBM, ZD01 and ZD02 in sa.
		 * An empty root or an anyType{} reply leaves sa unset and posts nothing, so the read mark
		 * and status are never requested.
		 */
		private void GetBDetailAction() {
     	  new Thread(){
      		public void run(){
      			 Looper.prepare();
      	        try{   	
      	    String url="https://oa.school.example/WebServer/Service/DBHelperOra.asmx";
      	    String namespace="http://tempuri.org/";
      	    
      	    SoapObject request=new SoapObject(namespace,"Move_GetDate");
      	
      	    request.addProperty("Code","0201");
      	 
      	    request.addProperty("Info","{\"root\":[{\"TableName\":\""+BMMC+"\",\"jlnm\":\""+NBBM+"\"}]}");
      	 
      	 request.addProperty("SNum", LoginActivity.SNum);
          request.addProperty("ipdz", LoginActivity.IP);
           request.addProperty("yhnm",LoginServices.GetNBBM());
      	    SoapSerializationEnvelope soapEnvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
      	    soapEnvelope.setOutputSoapObject(request);
      	 	soapEnvelope.bodyOut=request;
      	 	soapEnvelope.dotNet=true;
      	         soapEnvelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
      	 
      	    HttpTransportSE transport = new HttpTransportSE(url);
     			transport.call(namespace + "Move_GetDate", soapEnvelope);
     			Object result = soapEnvelope.getResponse();
     			String resultString=null;
     			resultString=String.valueOf(result);
     			Log.i("moa", "mark!-!_!_!_!_!_!_"+resultString);
     			if(resultString != null && !"anyType{}".equalsIgnoreCase(resultString))
     			{
     	   			JSONObject jbResult = new JSONObject(resultString);
     	   			JSONArray jaRoot = jbResult.getJSONArray("root");
     	   			if(jaRoot.length()>0){
     	   				JSONObject firstRow=jaRoot.getJSONObject(0);
     	   				sa=new String[]{	firstRow.getString("S_NBBM").toString(),
	   			   							firstRow.getString("ZD01").toString(),
	   			   							firstRow.getString("ZD02").toString()};
     	   			   cwjHandler.post(mUpdateResults);
     	   				}		     	   			
     	   		
     	   			}	        	                            
     			// Runs on the background thread after any call that does not throw, even if no row
     			// came back.
     			pd.dismiss();
      	        }catch (Exception e) {           
      	            e.printStackTrace();
      	            cwjHandler.post(showToast);
      	        }
      	  }
      }.start();
      }
	/**
	 * sa[1] is the date and sa[2] the content. Slashes become dashes so the date can be parsed and
	 * reformatted with zero padding; if parsing fails, the dashed text is shown as is.
	 */
	private void updateUI() {
		txtGZRQ = (TextView)this.findViewById(R.id.txtGZRQ);txtGZNR = (TextView)this.findViewById(R.id.txtGZNR);
		String temp=sa[1].replaceAll("/", "-");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
		Date d1;
		try {
			d1 = sdf.parse(temp);
		    temp=sdf.format(d1);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	    txtGZNR.setText(sa[2]);
	    // Only the first ten characters, the year-month-day part, are displayed; shorter text is
	    // shown whole.
	    txtGZRQ.setText(temp.length() >= 10 ? temp.substring(0, 10) : temp);
	   
	}

	void showToast(CharSequence msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
