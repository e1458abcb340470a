/*
 * Shows the details of one record fetched from a SOAP web service and offers a deal or submit
 * action depending on its workflow status. onCreate checks the login and calls IniDoc. A worker
 * thread then loads the record, and the main thread fills the views. Next, setReadMark and
 * getStatus run on worker threads, and their messages to myHandler chain to initButton. Each web
 * call sends Code, a JSON Info string with Base64-encoded values, SNum, ipdz and yhnm. Results
 * from DocDealActivity and the two submit screens come back through onActivityResult and trigger a
 * full reload via IniDoc.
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

public class XFGL_InfoActivity extends Activity {

	/**
	 * Launching intent, re-read by every IniDoc call, so each reload uses the same extras.
	 */
	Intent intent;
	
	TextView txtDJBH;// 登记编号
	TextView txtXFXM;
	TextView txtLXSJ;
	TextView txtLYLX;
	TextView txtLXDH;
	TextView txtLXDZ;
	TextView txtLXXX;
	TextView txtWTZY;
	TextView txtNBYJ;
	TextView txtPSYJ;
	TextView txtCLJG;// 处理结果
	TextView txtBZXX;
	
	Button BtnOperation;
	Button BtnOperation_submit;
	
	Spinner s1;
	
	View convertView;
	
	Context context;
	
	ProgressDialog pd;
	
	/**
	 * Stays "all" unless the launching intent carries a dbfl extra.
	 */
	String dbfl = "all"; //文档分类
	
	ArrayAdapter<String> adapter;
	ArrayList<String> data;
	
	String uno = null;
	/**
	 * Filled from the intent extra in IniDoc and sent Base64-encoded as jlnm in every request.
	 */
	String NBBM = "";//信访内部编码
	String WJBT = "";
	String ANYC = "";//按钮状态：0011--待处理、1100--可提交、其他--无任务
	/**
	 * Sent Base64-encoded as TableName and forwarded to the deal and submit screens.
	 */
	String BMMC = "";//表名称
	/**
	 * Passed on only to Submit_One_Activity.
	 */
	String DXNM = "";
	
	private static final String[] mStrings={"同意通过","返回修改","否决废弃"};
	
	/**
	 * Filled by GetBDetailAction in a fixed order: 0 S_NBBM, 1 always "", 2 DJBH, 3 SLRM, 4 SLSJ,
	 * 5 LYLX, 6 DWMC, 7 LXRM, 8 LXDH, 9 WTZY, 10 NBYJ, 11 PSYJ, 12 CLJG, 13 BZXX; updateUI reads
	 * it by these indexes.
	 */
	String detailItems[];
	private boolean isDealOver = false;//标志处理操作是否完成
    
	//在主线程中取出数据，更新到页面中去
    final Handler cwjHandler = new Handler();
	
	/**
	 * Posted through cwjHandler, which was created on the main thread, so updateUI can touch
	 * views; the read-mark call starts only after the views are filled.
	 */
	final Runnable mUpdateResults=new Runnable(){
		public void run() {
			updateUI();
			setReadMark();
		}
	};
	
	//设置已查阅标识（读取一条信访记录后调用）
	private void setReadMark() {
	// Runs the Move_Update call (code 0105) off the main thread with Info shaped as
	// {"root":[{"TableName":<Base64 BMMC>,"jlnm":<Base64 NBBM>}]}.
	new Thread(){
			public void run() {
				try {
					String methodName = "Move_Update";
					String namespace = "http://tempuri.org/";
					String Code = "0105",Info,SNum = LoginActivity.SNum,
							ipdz = LoginActivity.IP,yhnm = LoginServices.GetNBBM();
					
					Info = "{\"root\":[" +
							"{\"TableName\":\""+Base64.encode(BMMC)+"\"," +
							"\"jlnm\":\""+Base64.encode(NBBM)+"\"}]}";
					//生成调用WebService方法的SOAP请求信息,并指定SOAP的版本
					SoapObject request = new SoapObject(namespace, methodName);
					request.addProperty("Code", Code);
			        request.addProperty("Info", Info);
			        request.addProperty("SNum", SNum);
			        request.addProperty("ipdz", ipdz);
			        request.addProperty("yhnm", yhnm);
			        
			        //生成调用WebService方法的SOAP请求信息
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);  
					envelope.bodyOut = request;  
					envelope.dotNet = true;  
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/"; 
					
					HttpTransportSE transport = new HttpTransportSE("https://oa.example/WebServer/Service/DBHelperOra.asmx");  
					transport.call("http://tempuri.org/Move_Update", envelope);
					
					Object retObj = envelope.getResponse();
					String mark = String.valueOf(retObj);
					Log.i("moa","moa----------------进入了更新状态线程"+mark);
		    		boolean b1= (envelope.getResponse()!=null );
		 			boolean b2= ("anyType{}".equalsIgnoreCase(mark)==false);
		 			
		 			// Parsing is skipped when the service returns nothing or the empty anyType{}
		 			// text.
		 			if(b1 & b2){
		 				JSONObject jsonObject =new JSONObject(mark);        	
						JSONArray jsonArray=jsonObject.getJSONArray("root");
						if(jsonArray.length()>0){
							jsonArray.getJSONObject(0).has("Result");
						}
					}
			 		// Message 2 is sent on success and, at the catch below, on failure, so the
			 		// status lookup always follows.
			 		myHandler.sendEmptyMessage(2);
				}
		 		catch (Exception e) {
					myHandler.sendEmptyMessage(2);
				}
			}
		}.start();
	}
	
	//Handler负责处理读取数据信息
	Handler myHandler = new Handler() {
		// Both messages come from worker threads: 2 starts the status lookup, and 0 applies the
		// resulting ANYC to the buttons on the main thread.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				getStatus();
				break;
			case 0:
				// The length check keeps substring(2, 3) from throwing when ANYC is still "" or
				// short.
				if (ANYC.length() > 2)
					Log.i("-----", ANYC.substring(2, 3));
				initButton();
				break;
			default:
				break;
			}	
			super.handleMessage(msg);
		}
	};
	
	//获取相关信息
	private void getStatus(){
		// Asks Move_GetDate with code 0111 and an extra wdms of "2" for the record's workflow
		// flags, then always reports back with message 0.
		new Thread(){
			public void run(){
				try {
					String methodName = "Move_GetDate";
					String namespace = "http://tempuri.org/";
					String Code = "0111",Info,SNum = LoginActivity.SNum,
							ipdz = LoginActivity.IP,yhnm = LoginServices.GetNBBM();

					Info = "{\"root\":[" +
							"{\"TableName\":\""+Base64.encode(BMMC)+"\"," +
							"\"jlnm\":\""+Base64.encode(NBBM)+"\"," +
							"\"wdms\":\""+Base64.encode("2")+"\"}]}";
					//生成调用WebService方法的SOAP请求信息,并指定SOAP的版本
					SoapObject request = new SoapObject(namespace, methodName);
					request.addProperty("Code", Code);
			        request.addProperty("Info", Info);
			        request.addProperty("SNum", SNum);
			        request.addProperty("ipdz", ipdz);
			        request.addProperty("yhnm", yhnm);
			        
			        //生成调用WebService方法的SOAP请求信息
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);  
					envelope.bodyOut = request;  
					envelope.dotNet = true;  
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/"; 
					
					HttpTransportSE transport = new HttpTransportSE("https://oa.example/WebServer/Service/DBHelperOra.asmx");  
					transport.call("http://tempuri.org/Move_GetDate", envelope);
					
					Object retObj = envelope.getResponse();
					String mark = String.valueOf(retObj);
					
		    		boolean b1= (envelope.getResponse()!=null );
		 			boolean b2= ("anyType{}".equalsIgnoreCase(mark)==false);
		 			// An empty or anyType{} reply leaves ANYC as it was; for example, on a first
		 			// load it stays "", and initButton hides the menu.
		 			if(b1 & b2){
		 				System.out.println("!!@@!!@@"+mark);
		 				JSONObject jsonObject =new JSONObject(mark);        	
						JSONArray jsonArray=jsonObject.getJSONArray("root");
						if(jsonArray.length()>0){
							jsonObject=jsonArray.getJSONObject(0);
							// CLA is tested first: CLA "0" gives "0011" even if TJ is also "0";
							// CLA "1" with TJ "0" gives "1100"; anything else, or an empty root
							// array, gives "0000".
							if(Base64.decode(jsonObject.getString("CLA").toString()).equals("0"))
								ANYC  = "0011";
							else if(Base64.decode(jsonObject.getString("TJ").toString()).equals("0"))
								ANYC  = "1100";
							else
								ANYC  = "0000";
						}
						else
							ANYC  = "0000";
		 			}
		 			myHandler.sendEmptyMessage(0);
				}
		 		catch (Exception e) {
					myHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}
	
	
	/**
	 * Request codes are layout ids passed to startActivityForResult; result code 20 means success
	 * and 21 means failure.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case R.layout.doc_deal:
			// isDealOver is set before the reload, so the chain can open Submit_One_Activity
			// automatically if initButton then sees status "1100".
			if(resultCode == 20){
				isDealOver = true;
				showToast("处理成功！");
				IniDoc();
			}
			else if(resultCode == 21)
				showToast("处理失败，请稍候再试或联系管理员！");
			break;
		case R.layout.submit_one:
			if(resultCode == 20){
				// Forwards the shared static strChoicedStateNbbm as HJNM to the second submit
				// step, along with the record keys.
				Log.i("moa","-----------submitone:"+publicClassAsService.strChoicedStateNbbm);
				Intent intent = new Intent();
				intent.putExtra("HJNM",publicClassAsService.strChoicedStateNbbm);
				intent.putExtra("BMMC",BMMC);
				intent.putExtra("NBBM",NBBM);
				intent.setClass(XFGL_InfoActivity.this, Submit_Two_Activity.class);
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
			// Cleared whatever the result, so the reload after submitting does not reopen the
			// submit screen.
			isDealOver = false;
			IniDoc();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * Called from myHandler after getStatus; each call replaces the click listener on the visible
	 * button.
	 */
	protected void initButton(){

		if(ANYC.equalsIgnoreCase("0011")){
			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);
			BtnOperation.setVisibility(View.VISIBLE);
			BtnOperation_submit.setVisibility(View.GONE);
			BtnOperation.setOnClickListener(new View.OnClickListener() {
							
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("NBBM",NBBM);
					intent.putExtra("BMMC", BMMC);
					intent.setClass(XFGL_InfoActivity.this, DocDealActivity.class);
					startActivityForResult(intent, R.layout.doc_deal);
				}
			});
		}
		else if(ANYC.equalsIgnoreCase("1100")){
			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);
			BtnOperation.setVisibility(View.GONE);
			BtnOperation_submit.setVisibility(View.VISIBLE);
			BtnOperation_submit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("NBBM",NBBM);
					intent.putExtra("BMMC",BMMC);
					intent.putExtra("DXNM",DXNM);
					intent.setClass(XFGL_InfoActivity.this, Submit_One_Activity.class);
					startActivityForResult(intent, R.layout.submit_one);
				}
			});
			
			// A deal just finished and the record is now submittable, so the submit screen opens
			// without a click.
			if(isDealOver){
				Intent intent = new Intent();
				intent.putExtra("NBBM",NBBM);
				intent.putExtra("BMMC",BMMC);
				intent.putExtra("DXNM",DXNM);
				intent.setClass(XFGL_InfoActivity.this, Submit_One_Activity.class);
				startActivityForResult(intent, R.layout.submit_one);
			}
		}
		else{
			// Any other ANYC, including "0000" or an unchanged "", hides the whole action bar.
			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.GONE);
		}
		
		// Closes the connection dialog once the buttons reflect the status.
		if(pd != null)
		pd.dismiss();
		
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;
		// Continues only when the logged-in user id is non-null, non-empty and different from the
		// fixed id string compared here.
		if (LoginServices.GetNBBM() != null && !"".equals(LoginServices.GetNBBM()) && !"00000-000-0000-0000-000".equals(LoginServices.GetNBBM())) {
			setContentView(R.layout.xinfangguanli);
			BtnOperation = (Button)findViewById(R.id.BtnOperation);
			BtnOperation_submit = (Button)findViewById(R.id.BtnOperation_submit);
			// Indeterminate and cancelable; it is dismissed by the loader, the failure runnable or
			// initButton.
			pd=ProgressDialog.show(this,"请稍候","正在连接服务器...",true, true);
            IniDoc();
		} 
		
		else {
            // 跳转到登录页面
			Intent intent = new Intent(this, LoginActivity.class);
            // finish() follows the redirect, so Back from the login screen does not return here.
            startActivity(intent);
            finish();
        }
	}
	
    //初始化，获取相关数据
	private void IniDoc() {
		// Also called after deal and submit results, re-reading the same extras before reloading
		// the record.
		intent = this.getIntent();
		uno = intent.getStringExtra("uno");
		NBBM = intent.getStringExtra("NBBM");
		DXNM = intent.getStringExtra("DXNM");
		
		BMMC = intent.getStringExtra("BMMC");
		Log.i("moa", "ZYDH:---------------"+DXNM+","+uno);
		if(intent.hasExtra("dbfl"))
			dbfl = intent.getStringExtra("dbfl");
		setTitle(BMMC);
		
		GetBDetailAction();
		
	}


	private void setTitle(String tableName) {
	}

	
	
	//进行更新操作，读取指定的信访记录,并更新相关内容
	private void GetBDetailAction() {
		// Loads the record with Move_GetDate code 0201 on a worker thread; with an empty root
		// array nothing is posted, so the read mark, status lookup and button setup do not run.
		new Thread() {
			public void run() {
				Looper.prepare();
				try {
					String methodName = "Move_GetDate";
					String namespace = "http://tempuri.org/";
					String Code = "0201",Info,SNum = LoginActivity.SNum;
					String	ipdz = LoginActivity.IP;
					String	yhnm = LoginServices.GetNBBM();

					Info = "{\"root\":[" +
							"{\"TableName\":\""+Base64.encode(BMMC)+"\"," +
							"\"jlnm\":\""+Base64.encode(NBBM)+"\"}]}";
					//生成调用WebService方法的SOAP请求信息,并指定SOAP的版本
					SoapObject request = new SoapObject(namespace, methodName);
					request.addProperty("Code", Code);
			        request.addProperty("Info", Info);
			        request.addProperty("SNum", SNum);
			        request.addProperty("ipdz", ipdz);
			        request.addProperty("yhnm", yhnm);
			        
			        //生成调用WebService方法的SOAP请求信息
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);  
					envelope.bodyOut = request;  
					envelope.dotNet = true;  
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/"; 
					
					HttpTransportSE transport = new HttpTransportSE("https://oa.example/WebServer/Service/DBHelperOra.asmx");  
					transport.call("http://tempuri.org/Move_GetDate", envelope);
					// 获取返回的结果
					Object retObj = envelope.getResponse();
					String mark = String.valueOf(retObj);
					Log.i("moa","mark!-!_!_!_!_!_!_" + mark);
		    		boolean b1= (mark!=null );
		 			boolean b2= ("anyType{}".equalsIgnoreCase(mark)==false);
		 			if(b1 & b2){
		 				JSONObject jsonObject =new JSONObject(mark);        	
						JSONArray jsonArray=jsonObject.getJSONArray("root");
						if(jsonArray.length()>0){
							jsonObject=jsonArray.getJSONObject(0);
							// getString throws for any missing key, which sends control to the
							// failure toast instead of a partial display.
							detailItems= new String[]{
									Base64.decode(jsonObject.getString("S_NBBM").toString()),
									"",
									Base64.decode(jsonObject.getString("DJBH").toString()),
									Base64.decode(jsonObject.getString("SLRM").toString()),
									Base64.decode(jsonObject.getString("SLSJ").toString()),
									Base64.decode(jsonObject.getString("LYLX").toString()),
									Base64.decode(jsonObject.getString("DWMC").toString()),
									Base64.decode(jsonObject.getString("LXRM").toString()),
									Base64.decode(jsonObject.getString("LXDH").toString()),
									
									Base64.decode(jsonObject.getString("WTZY").toString()),
									Base64.decode(jsonObject.getString("NBYJ").toString()),
									Base64.decode(jsonObject.getString("PSYJ").toString()),
									Base64.decode(jsonObject.getString("CLJG").toString()),
									Base64.decode(jsonObject.getString("BZXX").toString())
							};
							// View updates must happen on the main thread, so the work is posted
							// to cwjHandler.
							cwjHandler.post(mUpdateResults);
						}
		 			}
		 			pd.dismiss();
					
				} catch (Exception e) {
					e.printStackTrace();	
					// Any exception, from network, JSON or Base64, shows the failure toast and
					// closes the dialog on the main thread.
					cwjHandler.post(showToast);
				}
			}
		}.start();
	}

	
	
	//更新相关信息
	private void updateUI() {

		// Views are looked up again on every reload and then filled from detailItems indexes 2 to
		// 13.
		txtDJBH = (TextView) findViewById(R.id.txtDJBH);
		txtLYLX = (TextView) findViewById(R.id.txtXFXM);
		txtXFXM = (TextView) findViewById(R.id.txtLXSJ);
		txtLXSJ = (TextView) findViewById(R.id.txtLYLX);

		txtLXDH = (TextView) findViewById(R.id.txtDWMC);
		txtLXDZ = (TextView) findViewById(R.id.txtLXRM);
		txtLXXX = (TextView) findViewById(R.id.txtLXDH);
		txtWTZY = (TextView) findViewById(R.id.txtWTZY);

		txtNBYJ = (TextView) findViewById(R.id.txtNBYJ);
		txtPSYJ = (TextView) findViewById(R.id.txtPSYJ);
		txtCLJG = (TextView) findViewById(R.id.txtCLJG);
		txtBZXX = (TextView) findViewById(R.id.txtBZXX);
		
		String tempLY = detailItems[5].replaceAll("/", "-");
		String tempLX = detailItems[11].replaceAll("/", "-");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
			Date LYSJ = sdf.parse(tempLY);
			Date LXSJ = sdf.parse(tempLX);
			tempLY = sdf.format(LYSJ);
			tempLX = sdf.format(LXSJ);
		} catch (ParseException e) {
			e.printStackTrace();
		}
        
		txtDJBH.setText(detailItems[2]);// 登记编号
		txtLYLX.setText(detailItems[3]);
		txtXFXM.setText(detailItems[4]);
		txtLXSJ.setText(detailItems[5]);// 来源类型

		txtLXDH.setText(detailItems[6]);
		txtLXDZ.setText(detailItems[7]);
		txtLXXX.setText(detailItems[8]);
		txtWTZY.setText(detailItems[9]);// 问题摘要

		// The three comment fields turn <br/> into line breaks, for example "a<br/>b" shows as two
		// lines.
		txtNBYJ.setText(detailItems[10].replaceAll("<br/>", "\n"));// 内部意见
		txtPSYJ.setText(detailItems[11].replaceAll("<br/>", "\n"));// 批示意见
		txtCLJG.setText(detailItems[12].replaceAll("<br/>", "\n"));// 处理结果
		txtBZXX.setText(detailItems[13]);// 备注信息

	}

	
	/**
	 * Short toast helper used by onActivityResult and the failure runnable.
	 */
	void showToast(CharSequence text) {// 简化Toast
		Toast t = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		t.show();
	}

	//显示处理失败提示
	final Runnable showToast=new Runnable(){
		// Posted from the loader thread when it fails, so both the toast and the dialog dismissal
		// happen on the main thread.
		public void run() {
			showToast("处理失败，请稍候再试或联系管理员！");
			pd.dismiss();
		}
	};
}
