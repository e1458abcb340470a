/*
 * Shows one record's detail screen and lets the user handle or submit it, through a chain of calls
 * to one SOAP web service. onCreate checks the login and then calls IniDoc, which reads the intent
 * extras. GetBDetailAction fetches the record on a worker thread and posts mUpdateResults to fill
 * the views. That runnable calls setReadMark, whose worker sends message 2 to myHandler, which
 * runs getStatus. getStatus sets ANYC and sends message 0, and initButton then shows the action
 * bar. onActivityResult reloads through IniDoc after the screens launched from the buttons return.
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
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import belviRel.services.LoginServices;
import belviRel.util.publicClassAsService;

public class JKSQ_Activity extends Activity {
	private static final String[] mStrings = {"同意通过", "返回修改", "否决废弃"};
	/**
	 * dbfl defaults to "all" and is replaced only when the intent carries a dbfl extra.
	 */
	String dbfl = "all",uno=null;		//获取栏目标识
	/**
	 * NBBM, BMMC and DXNM come from intent extras, and ANYC holds the four-character button state
	 * set by getStatus.
	 */
	String NBBM="",WJBT="",ANYC="",BMMC="",DXNM="";
	/**
	 * Set true only after DocDealActivity returns success, so that the next initButton with state
	 * "1100" opens the submit screen without a click.
	 */
	private boolean isDealOver=false;
	Intent intent;
	TextView txtJKBH,txtJKRQ,txtJKBM,txtJKR,txtJKYY,txtSPYJ,txtBZXX;
	Button BtnOperation,BtnOperation_submit;	
	ProgressDialog pd;
	//存储刷新后数据
	String[] sa; ArrayList<String> data;View convertView;
	Spinner s1;ArrayAdapter<String> adapter; 
	Context context;
	/**
	 * Created while the activity is built on the main thread, so runnables posted to it from
	 * worker threads run on the UI thread.
	 */
	final Handler cwjHandler = new Handler();
	
    @Override  
    public void onCreate(Bundle savedInstanceState){  
        super.onCreate(savedInstanceState);  
        context=this;
        // The login is accepted only if the stored id is non-null, non-empty and not equal to the
        // fixed string checked here; otherwise the user is sent to LoginActivity and this screen
        // closes.
        if (LoginServices.GetNBBM() != null && !"".equals(LoginServices.GetNBBM()) && !"00000-000-0000-0000-000".equals(LoginServices.GetNBBM())) {  
            setContentView(R.layout.jksq_layout);
            BtnOperation = (Button) findViewById(R.id.BtnOperation); 
            BtnOperation_submit = (Button) findViewById(R.id.BtnOperation_submit); 
			
			//启动加载进度对话框
			pd = ProgressDialog.show(this, "请稍候", "正在连接服务器...", true, true);
			IniDoc();
        } else {  
            Intent intent = new Intent(this, LoginActivity.class);  
            startActivity(intent);  
            finish();  
        }  
    }  
  
    /**
     * Called from onCreate and again after a sub-screen returns, so every call restarts the whole
     * fetch, mark and status chain.
     */
    private void IniDoc()
	{
		intent = getIntent();
		uno = intent.getStringExtra("uno");
		NBBM = intent.getStringExtra("NBBM");		//获取传递的值
		DXNM = intent.getStringExtra("DXNM");
		BMMC = intent.getStringExtra("BMMC");
		Log.i("moa", "ZYDH:---------------"+DXNM+","+NBBM+","+BMMC+",,"+uno);
		
		if(intent.hasExtra("dbfl"))
		{
			dbfl = intent.getStringExtra("dbfl");
		}
		this.setTitle(BMMC);
		GetBDetailAction();
	}
	private void setTitle(String string) 
	{
	}
	/**
	 * Wraps one item in {"root":[item]}; buildInfo("T","42",null) gives
	 * {"root":[{"TableName":"T","jlnm":"42"}]}, and a null tableName or jlnm becomes the text
	 * "null" through String.valueOf.
	 */
	private static String buildInfo(String tableName, String jlnm, String wdms) throws JSONException
	{
		JSONObject item = new JSONObject();
		item.put("TableName", String.valueOf(tableName));
		item.put("jlnm", String.valueOf(jlnm));
		// wdms is added only when given, which only getStatus does.
		if (wdms != null)
			item.put("wdms", wdms);
		return new JSONObject().put("root", new JSONArray().put(item)).toString();
	}
	private void GetBDetailAction() {
		new Thread() 
		{
			@Override
			public void run() 
			{				
				Looper.prepare();
				try {// 创建WebService对象
					String NAMESPACE = "http://tempuri.org/";
					String METHOD_NAME_DS = "Move_GetDate";
					SoapObject soapObject = new SoapObject(NAMESPACE,
							METHOD_NAME_DS);
					// Code "0201" with BMMC as table name and NBBM as record id selects the detail
					// row; the session fields SNum, IP and user id go with every request in this
					// class.
					soapObject.addProperty("Code", "0201");
					soapObject.addProperty(
							"Info", buildInfo(BMMC, NBBM, null));
					soapObject.addProperty("SNum", LoginActivity.SNum);
					soapObject.addProperty("ipdz", LoginActivity.IP);
					soapObject.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope se1 = new SoapSerializationEnvelope(
							110);
					se1.setOutputSoapObject(soapObject);
					se1.bodyOut = soapObject;
					se1.dotNet = true;// dotnet型服务必备
					se1.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					HttpTransportSE ht1 = new HttpTransportSE("https://oa.university.example/WebServer/Service/DBHelperOra.asmx");
					ht1.call(NAMESPACE + "Move_GetDate", se1);
					Object result;
					result = se1.getResponse();
					Log.i("moa",  "mark!-!_!_!_!_!_!_"+String.valueOf(result));
					// An empty .NET response comes back as the text "anyType{}", so it is treated
					// like null and skipped.
					if ((result != null)&(!"anyType{}".equalsIgnoreCase(String.valueOf(result)))) 
					{
						JSONObject jsonObject = new JSONObject(String.valueOf(result));
						JSONArray jsonArray = jsonObject.getJSONArray("root");
						if (jsonArray.length() > 0)
						{
							JSONObject items = jsonArray.getJSONObject(0);
							
									// getString throws if any of the nine keys is missing, which
									// lands in the catch and shows the failure toast.
									sa=new String[]
									{
										items.getString("S_NBBM").toString(),items.getString("ZD01").toString(), items.getString("ZD02").toString(), items.getString("ZD03").toString(),
										items.getString("ZD04").toString(), items.getString("ZD05").toString(), items.getString("ZD06").toString(), items.getString("ZD07").toString(), items.getString("ZD08").toString(),
									};
							// Only a parsed record reaches updateUI and setReadMark, so the status
							// chain runs from here or from the catch.
							cwjHandler.post(mUpdateResults);
						}
					}
					if (sa == null) pd.dismiss();
	
					
				} catch (Exception ex) {
					ex.printStackTrace();
					// On failure the toast runnable dismisses the dialog, and message 2 still runs
					// getStatus so the buttons reflect the server state.
					cwjHandler.post(showToast);
					myHandler.sendEmptyMessage(2);
				}
			}

		}.start();
	}
	final Runnable mUpdateResults = new Runnable() {
		// updateUI must run before setReadMark because it runs on the UI thread and touches views,
		// while setReadMark only starts a worker.
		public void run() {
			updateUI();
			setReadMark();
		}
	};


	private void updateUI() {
		txtJKBH=(TextView)this.findViewById(R.id.txtJKBH);
		txtJKRQ=(TextView)this.findViewById(R.id.txtJKRQ);
		txtJKBM=(TextView)this.findViewById(R.id.txtJKBM);
		txtJKR=(TextView)this.findViewById(R.id.txtJKR);
		txtJKYY=(TextView)this.findViewById(R.id.txtJKYY);
		txtSPYJ=(TextView)this.findViewById(R.id.txtSPYJ);
		txtBZXX=(TextView)this.findViewById(R.id.txtBZXX);
		// Slashes become dashes so the value fits the yyyy-MM-dd HH:mm:ss pattern, and
		// reformatting pads single-digit parts to two digits; if parsing fails, the dash-converted
		// text is shown unchanged.
		String datetime=sa[2].replaceAll("/", "-");
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date d = fmt.parse(datetime);//将字符串转换为date类型
			datetime=fmt.format(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}		
		
		txtJKBH.setText(sa[1]);
		txtJKRQ.setText(datetime);
		txtJKBM.setText(sa[3]);
		txtJKR.setText(sa[4]);
		txtJKYY.setText(sa[6]);
		txtSPYJ.setText(sa[7]);
		txtBZXX.setText(sa[8]);
	}
	//保存状态到服务端
	private void setReadMark() {
		new Thread() 
		{
			@Override
			public void run() 
			{									
				try {// 创建WebService对象
					String NAMESPACE = "http://tempuri.org/";
					String METHOD_NAME = "Move_Update";
					SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
					// Code "0105" on Move_Update marks the record on the server; the reply is
					// parsed but nothing is taken from it.
					request.addProperty("Code", "0105"); // 传入code
					request.addProperty("Info", buildInfo(BMMC, NBBM, null));
					request.addProperty("SNum", LoginActivity.SNum);
					request.addProperty("ipdz", LoginActivity.IP);
					request.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							110);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					HttpTransportSE transport = new HttpTransportSE(
							"https://oa.university.example/WebServer/Service/DBHelperOra.asmx");
					transport.call(NAMESPACE + METHOD_NAME, envelope);
					Object result = envelope.getResponse();
					Log.i("moa", "moa----------------进入了更新状态线程"+String.valueOf(result));
					System.out.println(String.valueOf(result));
					if (((envelope.getResponse() != null)&(!"anyType{}".equalsIgnoreCase(String.valueOf(result)))))
					{
						JSONObject jsonObject = new JSONObject(String.valueOf(result));
						JSONArray jsonArray = jsonObject.getJSONArray("root");
						if (jsonArray.length() > 0)
							{
							JSONObject items = jsonArray.getJSONObject(0);
							if(items.has("Result"))
							{
								
							}
						}
					}
					// Sends message 2 on success and in the catch, so getStatus runs even when
					// marking fails.
					myHandler.sendEmptyMessage(2);
				} 
				catch (Exception ex) 
				{
					myHandler.sendEmptyMessage(2);
				}
			}
		}.start();
	}
	//更新按钮变量 ANYC
	private void getStatus() {
		new Thread() 
		{
			@Override
			public void run() 
			{
				try
				{// 创建WebService对象
					String NAMESPACE = "http://tempuri.org/";
					String METHOD_NAME = "Move_GetDate";
					SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);										
					// Code "0111" with wdms "2" asks for the CLA and TJ flags that decide which
					// button to show.
					request.addProperty("Code", "0111");
					request.addProperty(
							"Info", buildInfo(BMMC, NBBM, "2"));
					request.addProperty("SNum", LoginActivity.SNum);
					request.addProperty("ipdz", LoginActivity.IP);
					request.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					HttpTransportSE transport = new HttpTransportSE("https://oa.university.example/WebServer/Service/DBHelperOra.asmx");
					transport.call(NAMESPACE + METHOD_NAME, envelope);
					Object result = envelope.getResponse();
					if ((envelope.getResponse() != null)&(!"anyType{}".equalsIgnoreCase(String.valueOf(result))))
					{
						System.out.println("!!@@!!@@"+String.valueOf(result));
						JSONObject jsonObject = new JSONObject(String.valueOf(result));
						JSONArray jsonArray = jsonObject.getJSONArray("root");
						if (jsonArray.length() > 0)
						{
							JSONObject items = jsonArray.getJSONObject(0);
							String cla=items.getString("CLA").toString();
							// CLA "0" takes priority and gives "0011", the handle button;
							// otherwise TJ "0" gives "1100", the submit button; anything else, or
							// an empty root array, gives "0000", which hides the bar.
							if(cla.toString().equals("0"))
							{
								//可退回
								ANYC="0011";
							}							
							else if(items.getString("TJ").toString().equals("0"))
							{
								//可提交
								ANYC="1100";
							}
							else
							{
								//不可退回
								ANYC="0000";
							}
						}
						else
						{
							//不可退回
							ANYC="0000";
						}
					}
					// A null or "anyType{}" reply leaves ANYC at its previous value, which starts
					// as "" and hides the bar.
					myHandler.sendEmptyMessage(0);
				} 
				catch (Exception ex) 
				{
					myHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}
	/**
	 * Bound to the main thread's looper, so the worker threads' messages run here on the UI
	 * thread.
	 */
	Handler myHandler = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			case 0:
				// Guards substring(2, 3), which would throw on the initial empty ANYC.
				if (ANYC.length() > 2)
					Log.i("-----", ANYC.substring(2, 3));
				initButton();
				break;
			case 2:
				
				getStatus(); 	
				break;
			}
			super.handleMessage(msg);
		}
	};

	
	final Runnable showToast = new Runnable()
	{
		public void run()
		{
			showToast("处理失败，请稍候再试或联系管理员！");
			pd.dismiss();
		}
	};
	void showToast(CharSequence msg)
	{
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

    /**
     * Request codes are layout resource ids, and result code 20 means success and 21 failure for
     * every screen launched here.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch(requestCode)
		{
		case R.layout.submit_one:
			// A successful first submit step goes straight to the second step, passing the choice
			// kept in publicClassAsService as HJNM.
			if(resultCode==20)//提交成功
			{
				Log.i("moa", "-----------submitone:"+publicClassAsService.strChoicedStateNbbm);
				Intent intent = new Intent(); 
				intent.putExtra("HJNM", publicClassAsService.strChoicedStateNbbm);				
				intent.putExtra("BMMC", BMMC);
				intent.putExtra("NBBM", NBBM);		//传递的值  
				intent.setClass(JKSQ_Activity.this,Submit_Two_Activity.class);
				startActivityForResult(intent,R.layout.submit_two);
			}
			break;
		case R.layout.submit_two:
			switch(resultCode)
			{
			case 20:
				showToast("操作成功！");
				break;
			case 21:
				//失败处理！
				showToast("提交失败！");
				break;
			}
			// After the second step, whatever the result, the flag is cleared and the record is
			// reloaded so the buttons match the new server state.
			isDealOver=false;
			IniDoc();
			break;
		case R.layout.doc_deal:
			if(resultCode==20)
			{
				// Setting the flag before IniDoc makes the reload's initButton open the submit
				// screen automatically if the status becomes "1100".
				isDealOver=true;
				showToast("处理成功！");
				IniDoc();
			}
			else if(resultCode==21)
			{
				showToast("处理失败，请稍候再试或联系管理员！");
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);		
	}
    
    //按钮初始化，根据ANYC显示处理按钮或提交按钮
 	protected void initButton() 
 	{
 		// Only the exact values "0011" and "1100" show the bar, each with one of the two buttons.
 		if(ANYC.equalsIgnoreCase("0011"))
 		{
 			RelativeLayout rlayout = (RelativeLayout)findViewById(R.id.layout_topmen);
 			rlayout.setVisibility(View.VISIBLE);
 			BtnOperation.setVisibility(View.VISIBLE);
 			BtnOperation_submit.setVisibility(View.GONE);
 			
 			// A new listener replaces the old one on each reload, so repeated initButton calls do
 			// not stack handlers.
 			BtnOperation.setOnClickListener(new View.OnClickListener() {
 				
 				@Override
 				public void onClick(View v) {
 					Intent intent = new Intent();  
 					intent.putExtra("NBBM", NBBM); 
 					intent.putExtra("BMMC", BMMC);	
 					intent.setClass(JKSQ_Activity.this, DocDealActivity.class);
 					startActivityForResult(intent, R.layout.doc_deal);
 				}
 			});
 		}
 		else if(ANYC.equalsIgnoreCase("1100"))
 		{
 			RelativeLayout rlayout = (RelativeLayout)findViewById(R.id.layout_topmen);
 			rlayout.setVisibility(View.VISIBLE);
 			BtnOperation.setVisibility(View.GONE);
 			BtnOperation_submit.setVisibility(View.VISIBLE);
 			
 			BtnOperation_submit.setOnClickListener(new View.OnClickListener() {
 				
 				@Override
 				public void onClick(View v) {
 					Intent intent = new Intent();  
 					intent.putExtra("NBBM", NBBM); 
 					intent.putExtra("BMMC", BMMC);
 					intent.putExtra("DXNM", DXNM);
 					//先选择对象、环节
 					intent.setClass(JKSQ_Activity.this, Submit_One_Activity.class);
 					startActivityForResult(intent, R.layout.submit_one);
 				}
 			});
 			// With isDealOver still true, each reload that returns "1100" reopens this screen
 			// until the submit-two result clears the flag.
 			if(isDealOver)
 			{
 				Intent intent = new Intent();
 				intent.putExtra("NBBM", NBBM); 
				intent.putExtra("BMMC", BMMC);
				intent.putExtra("DXNM", DXNM);
				//先选择对象、环节
				intent.setClass(JKSQ_Activity.this, Submit_One_Activity.class);
				startActivityForResult(intent, R.layout.submit_one);
 			}
 		}
 		else
 		{
 			RelativeLayout rlayout = (RelativeLayout)findViewById(R.id.layout_topmen);
 			rlayout.setVisibility(View.GONE);
 		}
 		// This is the normal end of the load chain, so the dialog from onCreate closes here.
 		if(pd!=null)
 		pd.dismiss();
 	}  
  
    
}
