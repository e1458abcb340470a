/*
 * Shows one form record fetched from a SOAP web service and, depending on a status code the
 * service returns, offers the user an action button that leads into a deal or submit flow. Loading
 * is a chain of background threads handed back to the main thread. The detail request fills
 * details and posts mUpdateResults, which draws the fields and starts setReadMark. That call sends
 * message 2 so getStatus runs, and getStatus sends message 0 so initButton applies ANYC. NBBM,
 * BMMC and DXNM from the launching intent are shared by every request and child activity, and
 * child results come back through onActivityResult, where most outcomes restart the chain through
 * IniDoc.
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

public class WCBB_InfoActivity extends Activity {
 
    private static final String[] mStrings={ "同意通过", "返回修改", "否决废弃"};
    ArrayAdapter<String> adapter;
    View convertView;
	Context context;
	ArrayList<String> data;
	/**
	 * Defaults to "all" and is replaced only when the launching intent carries a "dbfl" extra.
	 */
	String dbfl="all";
	Button BtnOperation,BtnOperation_submit;
	String uno=null;
	String NBBM="";
	String DXNM="";
	String WJBT="";
	String TZBT="";
	/**
	 * Status code set by getStatus: "0011" shows the deal button, "1100" the submit button, and
	 * any other value, including this default, hides the top menu.
	 */
	String ANYC="0000";
	String BMMC="";
	/**
	 * Set after DocDealActivity reports success, so the next initButton that sees "1100" opens
	 * Submit_One_Activity without a click; cleared when the second submit step returns.
	 */
	private  boolean isDealOver=false;
	ProgressDialog pd;
	TextView   txtSQBM,txtTBSJ,txtYHXM,txtZW,txtJB,txtQZSJ,txtWCDD,txtWJBT,txtLDYJ,txtBZXX;	
	
	Spinner spinner;    
	 
    /**
     * Twelve values from the first row of the detail reply, in the order listed in
     * GetBDetailAction; written on a worker thread and read by updateUI on the main thread.
     */
    String[] details;
    Intent intent;
    /**
     * Built with no looper argument, so posted runnables run on the thread that constructs the
     * activity, the main thread, which lets worker threads reach the views through it.
     */
    final Handler cwjHandler = new Handler();   

    /**
     * Runs on the main thread once details is filled; drawing comes first so the read mark and
     * status chain start only after the record is on screen.
     */
    final Runnable mUpdateResults = new Runnable() {
            public void run() {
            	updateUI();
            	setReadMark();
            }
    };  
	
    
    /**
     * Message 2 comes from setReadMark and starts getStatus; message 0 comes from getStatus and
     * applies ANYC in initButton; other values are ignored.
     */
    Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {   
		     switch (msg.what) {    
		     case 0:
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
     * Posted from the detail request's catch block; it also closes the progress dialog, which the
     * failing thread never reached.
     */
    final Runnable showToast = new Runnable() {
            public void run() {
            	showToast("处理失败，请稍候再试或联系管理员！");
            	pd.dismiss();
            }
    };
	
	/**
	 * Sends an update request (code 0105) naming table BMMC and record NBBM for the current user.
	 * The reply is parsed but nothing from it is kept, and both success and any exception send
	 * message 2, so getStatus runs whatever happens.
	 */
	private void setReadMark()
	{
    	new Thread() { 			
			public void run() { 
				 try {	
					 String namespace = "http://tempuri.org/";
					     	// 方法名
					     	String methodName = "Move_Update";
					     	// 调用方法
					     	SoapObject request = new SoapObject(namespace, methodName);
					     	// 设置需调用WebService接口需要传入的参数
					     	request.addProperty("Code", "0105");
					     	String strInfo="";
					     	// Example: BMMC "T1" and NBBM "42" give
					     	// {"root":[{"TableName":"T1","jlnm":"42"}]}.
					     	strInfo="{\"root\":[{\"TableName\":\"" + BMMC + "\",\"jlnm\":\"" + NBBM + "\"}]}";
	                request.addProperty("Info",strInfo);					     	
					     	request.addProperty("SNum", "YOUR-SERVICE-SNUM");
					     	request.addProperty("yhnm",LoginServices.GetNBBM());
					     	// 生成调用WebService方法的SOAP请求信息
					     	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);					     	
					     	envelope.setOutputSoapObject(request);
					     	envelope.bodyOut = request;
					     	envelope.dotNet = true;
					     	envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					     	// All three requests go to this same endpoint and differ only in
					     	// method name, Code and Info.
					     	HttpTransportSE transport = new HttpTransportSE("https://oa.campus.example/WebServer/Service/DBHelperOra.asmx");
					     	// 调用WebService					     	
					     	transport.call(namespace + methodName, envelope);
					     	// 获取返回的数据
					     	Object object = envelope.getResponse();
					     	String result=String.valueOf(object);
					     	Log.i("moa", "moa----------------进入了更新状态线程"+result);
					     	// An empty reply arrives as the text "anyType{}" and is skipped rather
					     	// than parsed as JSON.
					     	if (envelope.getResponse()!=null & !"anyType{}".equalsIgnoreCase(result)) {							    		
					     		JSONObject jsonobject=new JSONObject(result);		
					     		JSONArray jsonArray =jsonobject.getJSONArray("root");					     		
					     		JSONObject object1;
					     	    if (jsonArray.length()>0){
					     	    	  object1=(JSONObject)jsonArray.get(0);			     	    	  
					     	    	  if (object1.has("Result"))
					                {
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
	 * Asks (code 0111) for the status of record NBBM and stores the first row's ANYC, or "0000"
	 * when that field is missing or the row list is empty. If the reply is null or "anyType{}", or
	 * the call throws, ANYC keeps its previous value. Every path sends message 0, so initButton
	 * always runs next.
	 */
	private void getStatus()
	{
   	new Thread() { 			
			public void run() { 
				 try {					     	
					     	String namespace = "http://tempuri.org/";
					     	// 方法名
					     	String methodName = "Move_GetDate";
					     	// 调用方法
					     	SoapObject request = new SoapObject(namespace, methodName);
					     	// 设置需调用WebService接口需要传入的参数
					     	
					     	request.addProperty("Code", "0111");
					     	String strInfo="{\"root\":[{\"jlnm\":\"" + NBBM + "\"}]}";
					        request.addProperty("Info",strInfo);
					     	request.addProperty("SNum", "YOUR-SERVICE-SNUM");
					     	request.addProperty("yhnm",LoginServices.GetNBBM());
					     	// 生成调用WebService方法的SOAP请求信息
					     	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);					     	
					     	envelope.setOutputSoapObject(request);
					     	envelope.bodyOut = request;
					     	envelope.dotNet = true;
					     	envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					     	HttpTransportSE transport = new HttpTransportSE("https://oa.campus.example/WebServer/Service/DBHelperOra.asmx");
					     	// 调用WebService					     	
					     	transport.call(namespace + methodName, envelope);
					     	// 获取返回的数据
					     	Object object = envelope.getResponse();
					     	String result=String.valueOf(object);
					     	if (envelope.getResponse()!=null & !"anyType{}".equalsIgnoreCase(result)) {							    		
					     		JSONObject jsonobject=new JSONObject(result);		
					     		JSONArray jsonArray =jsonobject.getJSONArray("root");					     		
					     		JSONObject object1;
					     	    if (jsonArray.length()>0){
					     	    	  object1=(JSONObject)jsonArray.get(0);			     	    	  
					     	    	  if (object1.has("ANYC"))
					                {
					     	    		  ANYC= object1.getString("ANYC");
					                }									     	    	  
					     	    		else
					                {
					     	    		ANYC="0000";
					                }									     	    	  
					     	      }
					     	     else
					     	     {
					     	    	ANYC="0000";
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
	 * Request codes are layout ids chosen when each child activity was started; for these
	 * children, result 20 means success and 21 failure.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode)
		{
		// After a successful deal the top menu is hidden at once and the record reloaded; with
		// isDealOver set, a reloaded status of "1100" opens the first submit step automatically.
		case  R.layout.doc_deal:
			if (resultCode==20)
			{
				 showToast("处理成功！");
				  isDealOver=true;
                  RelativeLayout rlayout=(RelativeLayout)this.findViewById(R.id.layout_topmen);
                  rlayout.setVisibility(View.GONE);					     	    			
				  IniDoc();
			}
			else
				if (resultCode==21)
				{
				  showToast("处理失败，请稍候再试或联系管理员！");
				}
			break;
		case R.layout.submit_one:
			if (resultCode==20)
			{
				Log.i("moa", "-----------submitone:"+publicClassAsService.strChoicedStateNbbm);
				Intent intent = new Intent();
				// The chosen state reaches the second step through the static field
				// publicClassAsService.strChoicedStateNbbm, not through the returned intent.
				intent.putExtra("choicedstateNbbm",publicClassAsService.strChoicedStateNbbm);
				intent.putExtra("BMMC", BMMC);
				intent.putExtra("NBBM",NBBM);								
				intent.setClass(this, Submit_Two_Activity.class);    
                this.startActivityForResult(intent, R.layout.submit_two);  
			}	
			break;
		// Any result from the second step, including a cancel, clears isDealOver and reloads so
		// the buttons follow the new status; only 20 and 21 show a toast.
		case  R.layout.submit_two:
			switch(resultCode)
			{
			case 20:
				showToast("操作成功！");
				break;
			case 21:
				showToast("提交失败！");	
			    break;
			}
			isDealOver=false;
			IniDoc();
			break;
		}		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override 
    public void onCreate(Bundle savedInstanceState) { 
            super.onCreate(savedInstanceState); 
            // A user id that is empty, null or the all-zero placeholder sends the user to
            // LoginActivity, and this activity finishes without building its layout.
            if ("".equals(LoginServices.GetNBBM()) || LoginServices.GetNBBM()==null || "00000-000-0000-0000-000".equals(LoginServices.GetNBBM())) 
        	{
            	Intent intent= new Intent(WCBB_InfoActivity.this,LoginActivity.class);// 跳转到登陆页面
                startActivity(intent);  
                finish();
        	}
            else
            {            
	            context=this;
	    	    setContentView(R.layout.ziliaobaobei);
	    	    BtnOperation=(Button)this.findViewById(R.id.BtnOperation);
	    	    BtnOperation_submit=(Button)this.findViewById(R.id.BtnOperation_submit);
	    	    // The dialog is cancelable and is closed by whichever step ends the chain: the
	    	    // detail request, showToast or initButton.
	    	    pd = ProgressDialog.show(this, "请稍候", "正在连接服务器...", true, true);
	    	    IniDoc();
            }       	
            
            }		
	
	/**
	 * Rereads the launching intent on every call, so reloads after child activities use the same
	 * record, then starts the detail request that begins the loading chain.
	 */
	private void IniDoc()
	{
		intent=this.getIntent();
		uno=intent.getStringExtra("uno");
		NBBM=intent.getStringExtra("NBBM");
		DXNM=intent.getStringExtra("DXNM");
		BMMC=intent.getStringExtra("BMMC");
		if (intent.hasExtra("dbfl"))
		    dbfl=intent.getStringExtra("dbfl");
		txtWJBT=(TextView)this.findViewById(R.id.txtWJBT);
		WJBT=intent.getStringExtra("WJBT");
		setTitle(BMMC);
		GetBDetailAction();		
	}
	
	
	/**
	 * Runs on the main thread through message 0; each call sets new click listeners, replacing any
	 * from an earlier load.
	 */
	protected void  initButton()
	{
		if (ANYC.equalsIgnoreCase("0011"))
		{
		  RelativeLayout rlayout=(RelativeLayout)this.findViewById(R.id.layout_topmen);
		  rlayout.setVisibility(View.VISIBLE);
		  BtnOperation.setVisibility(View.VISIBLE); 
		  BtnOperation_submit.setVisibility(View.GONE);
		  BtnOperation.setOnClickListener(new View.OnClickListener(){
		    	   public void  onClick(View v)
		    	   {
		    		   Intent intent = new Intent();
		    	       intent.putExtra("NBBM",NBBM);
		    		   intent.putExtra("BMMC", BMMC);
		    		   intent.setClass(WCBB_InfoActivity.this, DocDealActivity.class);
		    		   WCBB_InfoActivity.this.startActivityForResult(intent, R.layout.doc_deal);
		    	   }
		    });
		}
		else
		if (ANYC.equalsIgnoreCase("1100"))
		{
		  RelativeLayout rlayout=(RelativeLayout)this.findViewById(R.id.layout_topmen);
		  rlayout.setVisibility(View.VISIBLE);
		  BtnOperation.setVisibility(View.GONE);
		  BtnOperation_submit.setVisibility(View.VISIBLE);
		  BtnOperation_submit.setOnClickListener(new View.OnClickListener(){
		    	   public void  onClick(View v)
		    	   {
		    		   Intent intent = new Intent();
			    	   intent.putExtra("NBBM",NBBM);
			    	   intent.putExtra("BMMC", BMMC);
			    	   intent.putExtra("DXNM",DXNM);
			    	   intent.setClass(WCBB_InfoActivity.this, Submit_One_Activity.class);
		    		   WCBB_InfoActivity.this.startActivityForResult(intent, R.layout.submit_one);
		    	   }
		    });
		  // Set only after a successful deal, so the first submit step follows it directly instead
		  // of waiting for a click.
		  if (isDealOver)
		  {
			 Intent intent = new Intent();
			 intent.putExtra("NBBM",NBBM);
			 intent.putExtra("BMMC", BMMC);
			 intent.putExtra("DXNM",DXNM);
			 intent.setClass(this, Submit_One_Activity.class);
			 this.startActivityForResult(intent, R.layout.submit_one);
		  }
		}   		
		else
		{
			 RelativeLayout rlayout=(RelativeLayout)this.findViewById(R.id.layout_topmen);
		     rlayout.setVisibility(View.GONE);
		}
		// Closes the dialog shown in onCreate if earlier steps left it open.
		if (pd!=null)
		    pd.dismiss();
	}

	/**
	 * The heading text is fixed; TableName does not affect what is shown.
	 */
	private void setTitle(String TableName)
	{
		  TextView title=(TextView)findViewById(R.id.TxtTitle);   
		  title.setText("示例单位领导干部外出报备表");
		
	}
	/**
	 * Requests the record (code 0201) for table BMMC and record NBBM on a worker thread, copies
	 * the first row into details and posts mUpdateResults to draw it.
	 */
	private void GetBDetailAction()
	{
    	new Thread() { 
			public void run() { 
				Looper.prepare();
				 try {
					     	String namespace = "http://tempuri.org/";
					     	// 方法名
					     	String methodName = "Move_GetDate";
					     	// 调用方法
					     	SoapObject request = new SoapObject(namespace, methodName);
					     	// 设置需调用WebService接口需要传入的参数
					     	request.addProperty("Code", "0201");
					     	String strInfo="";
					     	strInfo="{\"root\":[{\"TableName\":\"" + BMMC + "\",\"jlnm\":\"" + NBBM + "\"}]}";					     		
					     	request.addProperty("Info",strInfo);
					     	request.addProperty("SNum", "YOUR-SERVICE-SNUM");
					     	request.addProperty("yhnm",LoginServices.GetNBBM());
					     	// 生成调用WebService方法的SOAP请求信息
					     	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					     	envelope.setOutputSoapObject(request);
					     	envelope.bodyOut = request;
					     	envelope.dotNet = true;
					     	envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					     	HttpTransportSE transport = new HttpTransportSE("https://oa.campus.example/WebServer/Service/DBHelperOra.asmx");
					     	// 调用WebService
					     	
					     	transport.call(namespace + methodName, envelope);
					     	// 获取返回的数据
					     	Object object = envelope.getResponse();
					     	String result=String.valueOf(object);
					     	// String.valueOf turns a null reply into the text "null", which fails
					     	// JSON parsing and ends in the catch block rather than this branch.
					     	if (result!=null && !"anyType{}".equalsIgnoreCase(result)) {
					     		JSONObject jsonobject=new JSONObject(result);						     			
					     		JSONArray jsonArray =jsonobject.getJSONArray("root");					     		
					     		JSONObject object1;
			     	    		// With an empty row list, details stays unfilled and
			     	    		// mUpdateResults is never posted, so neither the read mark nor the
			     	    		// status request runs; only the dialog is closed.
			     	    		if (jsonArray.length()>0)
			     	    		{   
					     	    	object1=(JSONObject)jsonArray.get(0);
					     	         // getString throws for any missing key, which sends the whole
					     	         // load to the catch block and the failure toast.
					     	         details = new String[] {
									object1.getString("NBBM").toString(), //0
									object1.getString("SQBM").toString(),  //1
									object1.getString("TBSJ").toString(), //2 
									object1.getString("YHXM").toString(),  //3
									object1.getString("ZW").toString(),  //4
									object1.getString("JB").toString(), //5
									object1.getString("QJKSSJ").toString(),  //6
									object1.getString("QJJSSJ").toString(),  //7   
					     			object1.getString("WCDD").toString(),  //8
						     		object1.getString("WJBT").toString(),  //9
						     		object1.getString("LDYJ").toString(),  //10
						     		object1.getString("BZXX").toString()  //11
				     		};
					     	cwjHandler.post(mUpdateResults); 					     		    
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

	
	/**
	 * Looks the views up on every call and copies details 1 to 11 into them; details[0], the
	 * record id, is not shown.
	 */
	private void updateUI()
	{
	    txtSQBM=(TextView)findViewById(R.id.txtSQBM);     //部门
	    txtTBSJ=(TextView)findViewById(R.id.txtTBSJ);     //填表时间
	    txtYHXM=(TextView)findViewById(R.id.txtYHXM);
	    txtZW=(TextView)findViewById(R.id.txtZW);         //职务
	    txtJB=(TextView)findViewById(R.id.txtJB);         //级别
	    txtQZSJ=(TextView)findViewById(R.id.txtQZSJ);       //请假时间
	    txtWCDD=(TextView)findViewById(R.id.txtWCDD); 
	    txtWJBT=(TextView)findViewById(R.id.txtWJBT);
	    txtLDYJ=(TextView)findViewById(R.id.txtLDYJ);
	    txtBZXX=(TextView)findViewById(R.id.txtBZXX);     //备注
	    txtSQBM.setText(details[1]);
	    txtTBSJ.setText(details[2]);
	    txtYHXM.setText(details[3]);
	    txtZW.setText(details[4]);
	    txtJB.setText(details[5]);
	    // Start and end times joined as "start 至 end".
	    txtQZSJ.setText(details[6]+" 至 "+details[7]);
	    txtWCDD.setText(details[8]);
	    txtWJBT.setText(details[9]);
	    // Each "时间" in the leader opinion starts a new line, so "同意时间X" becomes "同意" followed by
	    // "时间X" on the next line.
	    txtLDYJ.setText((details[10].replace("时间", "\r\n时间")));
	    txtBZXX.setText(details[11]);
	}

	void showToast(CharSequence msg) { 
		// Duration 0 is the value of Toast.LENGTH_SHORT.
		Toast toast = Toast.makeText(this, msg, 0);
		toast.show();
		
	 }  
	 
}
