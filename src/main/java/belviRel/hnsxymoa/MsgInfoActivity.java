/*
 * Shows one pending document and drives its handling and submission. After the login check,
 * background SOAP calls run in a fixed chain. The detail fetch fills sa and posts updateUI and
 * setReadMark to the main thread. The read-mark reply sends message 2 so getStatus loads ANYC, and
 * getStatus sends message 0 so initButton picks the button bar. Results from the handling screen
 * and the two submit screens return through onActivityResult, which restarts the chain with
 * IniDoc. NBBM, BMMC, DXNM, ANYC, sa and isDealOver are shared between the worker threads and the
 * main-thread callbacks.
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

/**待办文件详细内容
 */
public class MsgInfoActivity extends Activity {
	Context context;
	Spinner s1;
	ProgressDialog pd;
	ArrayAdapter<String> adapter;
	View convertView;
	ArrayList<String> data;
	/**
	 * Holds fifteen strings from the detail row in the order NBBM, FWZ, FWN, FWH, WJBT, YGBM,
	 * YGSJ, YGRM, LXDH, SHYJ, HQYJ, HGYJ, LDHQ, LDQF, BZXX; updateUI reads indexes 1 to 14.
	 */
	String[] sa;
	TextView txtFWWH;
	TextView txtWJBT;
	TextView txtYGBM;
	TextView txtTJSJ;
	TextView txtYGRM;
	TextView txtLXDH;
	TextView txtSHYJ;
	TextView txtHQYJ;
	TextView txtHGYJ;
	TextView txtLDHQ;
	TextView txtLDQF;
	TextView txtBZXX;
	Button BtnOperation;//操作按钮
	Button BtnOperation_submit;//提交按钮
	/**
	 * Keeps "all" unless the launch intent carries a dbfl extra.
	 */
	String dbfl="all";//当前表的类别
	String uno=null; //跳转时传过来的值
	String NBBM="";
	String DXNM="";
	String WJBT="";
	/**
	 * Written by getStatus on a worker thread and read by initButton on the main thread; only
	 * "0011" and "1100" show a button, and any other value hides the bar.
	 */
	String ANYC="0000";
	String BMMC="";//表名
	
	Intent intent ;
	
	//提交所需
	Submit_One_Activity submit_one_activity=new Submit_One_Activity();
	//标记文件是否已处理（处理后自动进入提交）
	private boolean isDealOver=false;
	//在主线程更新界面
	final Handler cwjHandler = new Handler(); 
	/**
	 * Posted only after a detail row has been parsed, so the views change on the main thread and
	 * the read mark is set only after a successful load.
	 */
	final Runnable mUpdateResults = new Runnable() { 
        public void run() { 
        	   updateUI();
        	   setReadMark();//设置已读标记
        } 
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/*
		 * 检查是否有登陆记录
		 * */
		if(LoginServices.GetNBBM() != null&&!"".equals(LoginServices.GetNBBM())&&!"00000-000-0000-0000-000".equals(LoginServices.GetNBBM()))
		{
			context = this;
			setContentView(R.layout.fawenguanli);
			
			BtnOperation=(Button) findViewById(R.id.BtnOperation);
			BtnOperation_submit=(Button) findViewById(R.id.BtnOperation_submit);
			// The dialog can be cancelled and stays up until initButton, the detail thread or the
			// error toast dismisses it.
			pd = ProgressDialog.show(this, "请稍候", "正在连接服务器...", true, true);
			IniDoc();
		}else
		{
			Intent intent=new Intent(MsgInfoActivity.this,LoginActivity.class);
			startActivity(intent);
			finish();
		}
		
	}
	/**
	 * 设置文件的读取标记
	 */
	private void setReadMark()
	{
		//设置WebService调用所需变量
		String WebServiceUrl = "https://oa.example/WebServer/Service/DBHelperOra.asmx";
		String soapAction = "http://tempuri.org/Move_Update";
		String methodName = "Move_Update";
		//开启子线程进行WebService调用
		new Thread(){
			public void run(){
				try {
					SoapObject rpc = new SoapObject("http://tempuri.org/", methodName);
					rpc.addProperty("Code", "0105");
					// Info is JSON text built by joining strings, so BMMC and NBBM are inserted as
					// they are; table T and key 7 give {"root":[{"TableName":"T","jlnm":"7"}]}.
					rpc.addProperty("Info", "{\"root\":[{\"TableName\":\""+BMMC+"\",\"jlnm\":\""+NBBM+"\"}]}");
					rpc.addProperty("SNum", "SNUM_PLACEHOLDER");
                    rpc.addProperty("yhnm", LoginServices.GetNBBM());
                    // SOAP 1.1 with dotNet set, the form ksoap2 uses for ASMX services; the same
                    // envelope setup is repeated in the other two calls.
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    envelope.setOutputSoapObject(rpc);
                    envelope.bodyOut = rpc;
                    envelope.dotNet = true;
                    envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
                    HttpTransportSE transport = new HttpTransportSE(WebServiceUrl);
                    transport.call(soapAction, envelope);
                    Object response = envelope.getResponse();
                    String backValue=String.valueOf(response);
                    Log.i("moa", "moa----------------进入了更新状态线程"+backValue);
                        // ksoap2 turns an empty result into the text anyType{}, so that text is
                        // not parsed as JSON.
                        boolean notEmpty = !"anyType{}".equalsIgnoreCase(backValue);
                        boolean hasResponse = envelope.getResponse()!= null;
                        boolean isValid = notEmpty&hasResponse;   
                  		if(isValid)
                   		{
                       		JSONObject root=new JSONObject(backValue);
                       		JSONArray arr = root.getJSONArray("root");
                       		if(arr.length() > 0){
                       			JSONObject  row =arr.getJSONObject(0);
	                       		if(row.has("Result"))
	                       		{
	                       			//没有执行
	                       		}
                       		}
                       	}
                       	// The reply is only logged and checked, so message 2 is sent whether the
                       	// mark succeeds or fails and the status fetch always follows.
                       	myHandler.sendEmptyMessage(2);
				} catch (Exception e) {
					myHandler.sendEmptyMessage(2);//出错时仍获取文件状态
				}
			}
		}.start();
	}
	/**
	 * 获得文件状态
	 */
	private void getStatus()
	{
		//设置WebService调用所需变量
				String WebServiceUrl = "https://oa.example/WebServer/Service/DBHelperOra.asmx";
				String soapAction = "http://tempuri.org/Move_GetDate";
				String methodName = "Move_GetDate";
				//开启子线程进行WebService调用
				new Thread(){
					public void run(){
						try {
							SoapObject rpc = new SoapObject("http://tempuri.org/", methodName);
							rpc.addProperty("Code", "0111");
							// Sends only the record key; the table name is not part of this
							// request.
							rpc.addProperty("Info", "{\"root\":[{\"jlnm\":\""+NBBM+"\"}]}");
							rpc.addProperty("SNum", "SNUM_PLACEHOLDER");
	                        rpc.addProperty("yhnm", LoginServices.GetNBBM());
	                        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	                        envelope.setOutputSoapObject(rpc);
	                        envelope.bodyOut = rpc;
	                        envelope.dotNet = true;
	                        envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
	                        HttpTransportSE transport = new HttpTransportSE(WebServiceUrl);
	                        transport.call(soapAction, envelope);
	                        Object response = envelope.getResponse();
	                        String backValue=String.valueOf(response);
	                        Log.i("moa", "----------"+backValue);
	                        boolean notEmpty = !"anyType{}".equalsIgnoreCase(backValue);
	                        boolean hasResponse = envelope.getResponse()!= null;
	                        boolean isValid = notEmpty&hasResponse;   
	                    	// On an empty reply the JSON step is skipped and ANYC keeps its
	                    	// earlier value; an empty root array or a row without ANYC resets it
	                    	// to "0000".
	                    	if(isValid)
	                   		{	
	                       		JSONObject root=new JSONObject(backValue);
	                       		JSONArray arr = root.getJSONArray("root");
	                       		if(arr.length() > 0){
	                       			JSONObject  row =arr.getJSONObject(0);
		                       		if(row.has("ANYC")){
		                       			ANYC=row.getString("ANYC");
		                       		}else{
		                       			ANYC="0000";
		                       		}
	                       			
	                       		}else{
	                       			ANYC="0000";	
	                       		}
	                       		
	                       	}
	                       	//启动handler进行界面处理
	                       	myHandler.sendEmptyMessage(0);
	                    }catch (Exception e) {
	                    	// Any network or JSON exception still sends message 0, so initButton
	                    	// runs and the progress dialog closes.
	                    	myHandler.sendEmptyMessage(0);//发生异常仍然初始化父窗口按钮
	                    } 
					}
				}.start();
	}
	
	
	@Override
	//处理动态加载activity的返回值
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
	     // Request codes are the layout ids given to startActivityForResult; here result 20 is
	     // handled as success and 21 as failure.
	     switch( requestCode ) { 
	     case R.layout.doc_deal:
	    		 if(resultCode==20){
	    			 showToast("处理成功！");	 
	    			 isDealOver=true;//标记文件已被处理过，需要进行更新
	    			 //更新子界面的操作按钮，避免提交
	    			 RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
	    			 rlayout.setVisibility(View.GONE);
	    			 // Rerunning IniDoc fetches the status again; if it comes back "1100",
	    			 // initButton sees isDealOver and opens the first submit screen without a tap.
	    			 IniDoc();
	    		 }
	    		 if(resultCode==21){
	    			 showToast("处理失败，请稍候再试或联系管理员！");
	    		 }	    		 
	    	 break;
	     case R.layout.submit_one://第一次调用完成，传递数据，跳转到第二个子窗口
	    	 if(resultCode==20){
	    		// strChoicedStateNbbm is a static value read after the first submit screen returns
	    		// and passed on with the table and record keys.
	    		Log.i("moa", "-----------submitone:"+publicClassAsService.strChoicedStateNbbm);
	    		Intent intent=new Intent();
	    		intent.putExtra("choicedstateNbbm", publicClassAsService.strChoicedStateNbbm);
	    		intent.putExtra("BMMC", BMMC);
	    		intent.putExtra("NBBM", NBBM);
	    		intent.setClass(MsgInfoActivity.this,Submit_Two_Activity.class);
				startActivityForResult(intent,R.layout.submit_two);
	    	 }
	    	 break;
	     case R.layout.submit_two://调用完成,并不传出数据
	    	 switch(resultCode){
	    	 case 20:
	    		 showToast("操作成功！");
	    		 break;
	    	 case 21:
	    		 showToast("提交失败！");
	    		 break;
	    	 default:
	    		 break;
	    	 }	    	
	    	 //更新子界面的操作按钮，避免提交
			 isDealOver=false;
			 IniDoc();
			 break;
	     default: 
	    	 break;
	     }
	    super.onActivityResult( requestCode, resultCode, data );
	}

	

	//使用Handler处理多线程更新界面
	Handler myHandler = new Handler() {
		// Runs on the main thread; message 2 starts the status fetch, message 0 builds the
		// buttons, and other codes are ignored.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				//初始化操作按钮
				initButton();
				break;
			case 2:
				//获取文件状态
				getStatus();
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Can run several times on one screen; each call sets the bar's visibility again, replaces the
	 * click listener, and ends by dismissing the progress dialog.
	 */
	protected void initButton(){

		if(ANYC.equalsIgnoreCase("0011")){					
			//本人处理
			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);
			BtnOperation.setVisibility(View.VISIBLE);
			BtnOperation_submit.setVisibility(View.GONE);	
			BtnOperation.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v){
					
					Intent intent=new Intent();
					intent.putExtra("NBBM", NBBM);
					intent.putExtra("BMMC", BMMC);
					intent.setClass(MsgInfoActivity.this,DocDealActivity.class);
					startActivityForResult(intent,R.layout.doc_deal);
					
				}
			});
		}else if(ANYC.equalsIgnoreCase("1100")){
			//已处理
			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);
			BtnOperation.setVisibility(View.GONE);
			BtnOperation_submit.setVisibility(View.VISIBLE);
			
			BtnOperation_submit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v){
					Intent intent=new Intent();
					intent.putExtra("NBBM", NBBM);
					intent.putExtra("BMMC", BMMC);
					intent.putExtra("DXNM", DXNM);
					// Unlike the handling screen, the submit screen also receives DXNM.
					intent.setClass(MsgInfoActivity.this,Submit_One_Activity.class);
					startActivityForResult(intent,R.layout.submit_one);
				}
			});		
			// Stays true from a successful handling until the second submit screen returns, so a
			// status of "1100" in that window opens the first submit step at once.
			if(isDealOver){
				//处理操作完成后，直接进入提交
				Intent intent=new Intent();
				intent.putExtra("NBBM", NBBM);
				intent.putExtra("BMMC", BMMC);
				intent.putExtra("DXNM", DXNM);
				intent.setClass(MsgInfoActivity.this,Submit_One_Activity.class);
				startActivityForResult(intent,R.layout.submit_one);
			}
		}else{
			// Any other code, including the fallback "0000", hides the whole button bar.
			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.GONE);		
		}
		if (pd != null) {
        	pd.dismiss();
        }		
	}
	/**
	 * Reads the launch intent again on each call, so a refresh after a child screen reuses the
	 * same NBBM, BMMC and DXNM.
	 */
	private void IniDoc(){
		//获得传入的参数
		intent = getIntent();
		uno = intent.getStringExtra("uno");
		NBBM = intent.getStringExtra("NBBM");
		DXNM=intent.getStringExtra("DXNM");
		BMMC=intent.getStringExtra("BMMC");
		if(intent.hasExtra("dbfl")){
			dbfl = intent.getStringExtra("dbfl");
		}
		txtWJBT=(TextView) findViewById(R.id.txtWJBT);
		WJBT=intent.getStringExtra("WJBT");
		txtWJBT.setText(WJBT);
		// BMMC must not be null here, because setTitle calls equalsIgnoreCase on it.
		setTitle(BMMC);
		//设置从表查看
		GetBDetailAction();
	}
	/**
	 * 设置标题
	 * @param TableName
	 */
	private void setTitle(String TableName){
		TextView txtTitle = (TextView) findViewById(R.id.TxtTitle);
		// Only this table name gets a titled form; every other name shows the not-yet-available
		// text.
		if(TableName.equalsIgnoreCase("ZHBG_XZFW_JBXX")){
			txtTitle.setText("示例单位发文处理签");
		}else{
			txtTitle.setText("尚未开通");
		}
	}
	/*
	 * 得到从表
	 */
	     
	private void GetBDetailAction(){
		//设置WebService调用所需变量
		String WebServiceUrl = "https://oa.example/WebServer/Service/DBHelperOra.asmx";
		String soapAction = "http://tempuri.org/Move_GetDate";
		String methodName = "Move_GetDate";
		//开启子线程进行WebService调用
		new Thread(){
			public void run(){
				Looper.prepare(); 
				try {
					SoapObject rpc = new SoapObject("http://tempuri.org/", methodName);
					rpc.addProperty("Code", "0201");
					rpc.addProperty("Info", "{\"root\":[{\"TableName\":\""+BMMC+"\",\"jlnm\":\""+NBBM+"\"}]}");
					rpc.addProperty("SNum", "SNUM_PLACEHOLDER");
                    rpc.addProperty("yhnm", LoginServices.GetNBBM());
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    envelope.setOutputSoapObject(rpc);
                    envelope.bodyOut = rpc;
                    envelope.dotNet = true;
                    envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
                    HttpTransportSE transport = new HttpTransportSE(WebServiceUrl);
                    transport.call(soapAction, envelope);
                    Object response = envelope.getResponse();
                    String backValue=String.valueOf(response);
                    Log.i("moa", "moa:---------------"+backValue);
                    boolean notEmpty = !"anyType{}".equalsIgnoreCase(backValue);
                    boolean hasResponse = backValue!= null;
                    boolean isValid = notEmpty&hasResponse;   
                	if(isValid)
               		{
                		JSONObject root=new JSONObject(backValue);
                		JSONArray arr = root.getJSONArray("root");
                		// With an empty root array nothing is posted, so updateUI, the read mark
                		// and the status chain do not run for this load.
                		if(arr.length() > 0){
                			JSONObject  row =arr.getJSONObject(0);
                			// These locals shadow the fields of the same names, so the reply does
                			// not change them; a missing key makes getString throw, which leads to
                			// the error toast.
                			String NBBM=row.getString("NBBM").toString();
                			String FWZ=row.getString("FWZ").toString();
                			String FWN=row.getString("FWN").toString();
                			String FWH=row.getString("FWH").toString();
                			String WJBT=row.getString("WJBT").toString();
                			String YGBM=row.getString("YGBM").toString();
                			String YGSJ=row.getString("YGSJ").toString();
                			String YGRM=row.getString("YGRM").toString();
                			String LXDH=row.getString("LXDH").toString();
                			String SHYJ=row.getString("SHYJ").toString();
                			String HQYJ=row.getString("HQYJ").toString();
                			String HGYJ=row.getString("HGYJ").toString();
                			String LDHQ=row.getString("LDHQ").toString();
                			String LDQF=row.getString("LDQF").toString();
                			String BZXX=row.getString("BZXX").toString();
                			sa=new String[]{NBBM,FWZ,FWN,FWH,WJBT,YGBM,YGSJ,YGRM,LXDH,SHYJ,HQYJ,HGYJ,LDHQ,LDQF,BZXX};
                			
                			//在主线程更新界面
                			cwjHandler.post(mUpdateResults); 
                		}
                	}           
                	pd.dismiss();
               }catch (Exception e) {
                   System.out.println(e);
                   e.printStackTrace();
                   // The failure path posts the toast runnable to the main thread, which shows the
                   // message and closes the dialog.
                   cwjHandler.post(showToast);
               } 

				 
			}
		}.start();	
		
		
	}
	
	/**
	 * 
	 *处理文件后更新界面数据
	 */
	private void updateUI()
	{
		
		txtFWWH = (TextView)findViewById(R.id.txtFWWH);
		txtWJBT = (TextView)findViewById(R.id.txtWJBT);
		txtYGBM = (TextView)findViewById(R.id.txtYGBM);
		txtTJSJ = (TextView)findViewById(R.id.txtTJSJ);
		txtYGRM = (TextView)findViewById(R.id.txtYGRM);
		txtLXDH = (TextView)findViewById(R.id.txtLXDH);
		txtSHYJ = (TextView)findViewById(R.id.txtSHYJ);
		txtHQYJ = (TextView)findViewById(R.id.txtHQYJ);
		txtHGYJ = (TextView)findViewById(R.id.txtHGYJ);
		txtLDHQ = (TextView)findViewById(R.id.txtLDHQ);
		txtLDQF = (TextView)findViewById(R.id.txtLDQF);
		txtBZXX = (TextView)findViewById(R.id.txtBZXX);
		
		
		
		// Builds the document number; FWZ X, FWN 12 and FWH 3 give X〔12〕3号.
		txtFWWH.setText(sa[1]+"〔"+sa[2]+"〕" + sa[3]+"号");
		txtWJBT.setText(sa[4]);
		txtYGBM.setText(sa[5]);
		// Slashes become dashes so the fixed pattern can parse the text; reformatting zero-pads
		// the fields, and on a parse error the dashed text is kept.
		String ygsj=sa[6].replaceAll("/", "-");
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
	    try  
	    {  
	        Date date = sdf.parse(ygsj);  
	          ygsj=sdf.format(date);
	    }catch (ParseException e)  
	    {  
	        e.printStackTrace();  
	    }
		// Shows the first ten characters, which after a successful parse is the yyyy-MM-dd part;
		// shorter text is shown whole.
		txtTJSJ.setText(ygsj.length() >= 10 ? ygsj.substring(0, 10) : ygsj);
		txtYGRM.setText(sa[7]);
		txtLXDH.setText(sa[8]);
		// A line break is put before each 时间 in the opinion texts, so every 时间 entry starts a new
		// line.
		txtSHYJ.setText(sa[9].replace("时间", "\r\n时间"));
		txtHQYJ.setText(sa[10].replace("时间", "\r\n时间"));
		txtHGYJ.setText(sa[11].replace("时间", "\r\n时间"));
		txtLDHQ.setText(sa[12].replace("时间", "\r\n时间"));
		txtLDQF.setText(sa[13].replace("时间", "\r\n时间"));
		txtBZXX.setText(sa[14]);
	}
	
	//显示提示信息
		final Runnable showToast = new Runnable() { 
	        public void run() { 
	        	  showToast("处理失败，请稍候再试或联系管理员！");
	        	  pd.dismiss();
	        } 
	    };
		void showToast(CharSequence msg) { 
			// Duration 0 is the value of Toast.LENGTH_SHORT.
			Toast.makeText(this, msg, 0).show();
		}

}
