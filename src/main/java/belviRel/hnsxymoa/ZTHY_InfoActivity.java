/*
 * Shows one record's details for the signed-in user and offers the next workflow step for it.
 * Opening runs a chain that ends in the action bar. First a worker thread fetches the detail
 * fields over SOAP and posts updateUI and setReadMark to the UI thread. The read mark then sends
 * message 2, which fetches the status code into ANYC, and message 0, which sets up the buttons
 * from it. Results from the deal and submit screens restart the same chain through IniDoc.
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
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import belviRel.services.LoginServices;
import belviRel.util.publicClassAsService;

@SuppressWarnings("deprecation")
public class ZTHY_InfoActivity extends Activity {

	ProgressDialog pd;
	Context context;
	Intent intent;
	
	Button BtnOperation;//批示
	Button BtnOperation_submit;
	
	/**
	 * Defaults to "all" and is replaced only when the launching intent carries a "dbfl" extra.
	 */
	String dbfl="all";
	String uno=null;
	String NBBM="", WJBT="", ANYC="", BMMC="", DXNM="";	//参数值 Extera passing to other act		
	/**
	 * Filled by GetBDetailAction with 11 entries: index 0 is NBBM, then YGBM, YGRM, LXRM, LXDH,
	 * WJBT, SHYJ, HQYJ, LDHQ, HGYJ, BZXX. updateUI reads indexes 1 to 10 by position, so both
	 * places must keep this order.
	 */
	String[] detailValues;//获取多条内容，切记顺序 Some return multi-items

	private static final String[] mStrings = {"同意通过", "返回修改", "否决废弃" };
	Spinner spinner;
	ArrayAdapter<String> adapter;
	ArrayList<String> data;
	View convertView;
	
	/**
	 * Set after a successful deal result so the next initButton opens the submit screen by itself
	 * when ANYC is "1100". It is cleared when the second submit screen returns.
	 */
	private boolean isDealOver=false;//是否已经处理完毕

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A stored user code that is empty, null or equal to this fixed value counts as not signed
		// in, so the login screen opens and this screen closes before any layout or network work.
		if ("".equals(LoginServices.GetNBBM()) || LoginServices.GetNBBM() == null|| "00000-000-0000-0000-000".equals(LoginServices.GetNBBM())) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			context = this;
			setContentView(R.layout.zhuantiyiti);
			
			BtnOperation=(Button)findViewById(R.id.BtnOperation);
			BtnOperation_submit=(Button)findViewById(R.id.BtnOperation_submit);
			
			// The dialog is dismissed by initButton at the end of the chain, by GetBDetailAction,
			// or by the failure runnable.
			pd = ProgressDialog.show(this, "请稍候", "正在连接服务器...", true,true);
			IniDoc();
		}
	}

	private void IniDoc() {
		// Runs on first open and again after each handled result, so every pass re-reads the
		// extras and refetches everything.
		intent = getIntent();		
		uno=intent.getStringExtra("uno");		
		NBBM=intent.getStringExtra("NBBM");
		DXNM=intent.getStringExtra("DXNM");
		BMMC=intent.getStringExtra("BMMC");
		Log.i("moa","ZYDH:---------------"+DXNM+","+NBBM + "," + BMMC+",,"+uno);
		
		if (intent.hasExtra("dbfl")){
			dbfl = intent.getStringExtra("dbfl");
			
		}
		setTitle(BMMC);	
		GetBDetailAction();
	}
	private void setTitle(String TableName)
	{
	}

	/**
	 * Wraps one object as the service's "Info" payload, for example {"jlnm":"5"} becomes
	 * {"root":[{"jlnm":"5"}]}.
	 */
	private static String rootInfo(JSONObject item) throws JSONException {
		return new JSONObject().put("root", new JSONArray().put(item)).toString();
	}
	/**
	 * Posted on cwjHandler when the detail fetch throws. It shows the failure text and ends the
	 * wait dialog.
	 */
	final Runnable showToast = new Runnable() {
		public void run() {
			showToast("处理失败，请稍候再试或联系管理员！");
			pd.dismiss();
		}
	};
	/**
	 * Filling the views comes before setReadMark, so the read mark is sent only after a detail row
	 * was parsed.
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateUI();
			setReadMark();
		}
	};
	/**
	 * Created while the activity is constructed on the UI thread, so runnables posted from worker
	 * threads run there and may touch views.
	 */
	final Handler cwjHandler = new Handler();

	void showToast(CharSequence msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Message 2 starts the status request and message 0 builds the buttons. The workers send them
	 * in that order, so initButton always sees the ANYC left by getStatus.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Logs the third character of the status code only when the code is long enough to
				// have one.
				if (ANYC.length() > 2) {
					Log.i("-----", ANYC.substring(2, 3));
				}
				initButton();
				break;
			case 2:
				getStatus();
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void getStatus() {
		new Thread() {
			@Override
			public void run() {
				String retStr = "";
				try {
					SoapObject soapObj = new SoapObject(
							"http://tempuri.org/", "Move_GetDate");
					// Request code "0111" asks the service for the record's status, keyed by NBBM
					// as "jlnm".
					soapObj.addProperty("Code", "0111"); 
					soapObj.addProperty("Info", rootInfo(new JSONObject().put("jlnm", String.valueOf(NBBM))));
					soapObj.addProperty("SNum", "YOUR_SNUM");
					soapObj.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(soapObj);
					envelope.bodyOut = soapObj;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					String myURL = "https://oa.campus.example/WebServer/Service/DBHelperOra.asmx";
					HttpTransportSE transport = new HttpTransportSE(myURL);

					transport.call("http://tempuri.org/Move_GetDate",
							envelope);
					Object result = envelope.getResponse();
					retStr = String.valueOf(result);					
					// A reply of "anyType{}" leaves ANYC at its previous value. A parsed reply
					// sets ANYC to the row's value, or to "0000" if the row or field is missing,
					// and "0000" hides the action bar.
					if ("anyType{}".equalsIgnoreCase(retStr) == false	& envelope.getResponse() != null) {
						JSONObject jsonObject = new JSONObject(retStr);
						JSONArray JArray = jsonObject.getJSONArray("root");
						if (JArray.length() > 0) {
							JSONObject json = JArray.getJSONObject(0);
							if(json.has("ANYC"))
							{
								ANYC = json.getString("ANYC");
							}
							else
							{
								ANYC = "0000";
							}
						}
						else
						{
							ANYC = "0000";
						}
					}
					// Message 0 is sent on both success and exception, so the buttons and dialog
					// are always settled.
					myHandler.sendEmptyMessage(0);
					
				} catch (Exception e) {
					//deal with error
					myHandler.sendEmptyMessage(0);
				}
			}
		}.start();

	}


	private void setReadMark() {

		new Thread() {

			@Override
			public void run() {

				String retStr = "";
				try {
					SoapObject soapObj = new SoapObject(
							"http://tempuri.org/", "Move_Update");
					// Request code "0105" sends the table name and record key to mark the record
					// as read. The reply is parsed but changes no state.
					soapObj.addProperty("Code", "0105");
					soapObj.addProperty("Info",	rootInfo(new JSONObject().put("TableName", String.valueOf(BMMC)).put("jlnm", String.valueOf(NBBM))));
					soapObj.addProperty("SNum", "YOUR_SNUM");
					soapObj.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(soapObj);
					envelope.bodyOut = soapObj;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					String myURL = "https://oa.campus.example/WebServer/Service/DBHelperOra.asmx";
					HttpTransportSE transport = new HttpTransportSE(myURL);

					transport.call("http://tempuri.org/Move_Update",
							envelope);
					Object result = envelope.getResponse();
					retStr = String.valueOf(result);
					Log.i("moa","moa----------------进入了更新状态线程"+retStr);
					if ("anyType{}".equalsIgnoreCase(retStr) == false	& envelope.getResponse() != null) {
						JSONObject jsonObject = new JSONObject(retStr);
						JSONArray JArray = jsonObject.getJSONArray("root");
						if (JArray.length() > 0) {
							JSONObject json = JArray.getJSONObject(0);
							if(json.has("Result"))//有处理
							{
							}
						}
					}
					// Message 2 goes out whether the update succeeds or throws, so the status
					// lookup always follows.
					myHandler.sendEmptyMessage(2);
					
				} catch (Exception e) {
					//deal with error
					myHandler.sendEmptyMessage(2);
				}

			}
		}.start();

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes are the layout IDs of the screens started. Result 20 means success and 21
		// means failure.
		switch (requestCode) {// 通过requestCode判断是那个方法返回的。
		case R.layout.doc_deal://通用审批
			// After a successful deal the flag is set before reloading, so the reload can move
			// straight into the submit screens.
			if(resultCode==20){
				isDealOver=true;
				showToast("处理成功！");
				IniDoc();
			}
			else if(resultCode==21){showToast("处理失败，请稍候再试或联系管理员！");}			

			break;
		case R.layout.submit_one:
			if(resultCode==20){
				// The chosen state comes from a static field in publicClassAsService, read here
				// and forwarded to the second submit screen.
				Log.i("moa","-----------submitone:"+publicClassAsService.strChoicedStateNbbm); 	
				Intent intent = new Intent();
				intent.putExtra("choicedstateNbbm", publicClassAsService.strChoicedStateNbbm);				
				intent.putExtra("BMMC", BMMC);
				intent.putExtra("NBBM", NBBM);
				intent.setClass(this,Submit_Two_Activity.class);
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
			 // Any return from the second submit screen, including a result other than 20 or 21,
			 // clears the flag. Without this the reload would open the first submit screen again.
			 isDealOver=false;
			 IniDoc();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void initButton() {
		// "0011" shows only the deal button, which opens DocDealActivity. "1100" shows only the
		// submit button, which opens Submit_One_Activity. Any other code hides the whole action
		// bar.
		if(ANYC.equalsIgnoreCase("0011"))//处理
		{
			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);
			BtnOperation.setVisibility(View.VISIBLE);
			BtnOperation_submit.setVisibility(View.GONE);
			BtnOperation.setOnClickListener(new View.OnClickListener() {			
				public void onClick(View v) {				
					Intent intent = new Intent();
					intent.putExtra("NBBM", NBBM);	
					intent.putExtra("BMMC", BMMC);					
					intent.setClass(ZTHY_InfoActivity.this,DocDealActivity.class);// 处理
					startActivityForResult(intent,R.layout.doc_deal);					
				}
			});
		}
		else if(ANYC.equalsIgnoreCase("1100"))//提交办理的显示。
		{
			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);
			BtnOperation.setVisibility(View.GONE);
			BtnOperation_submit.setVisibility(View.VISIBLE);
			BtnOperation_submit.setOnClickListener(new View.OnClickListener() {			
				public void onClick(View v) {				
				Intent intent = new Intent();
				intent.putExtra("NBBM", NBBM);		
				intent.putExtra("BMMC", BMMC);
				intent.putExtra("DXNM", DXNM);
				intent.setClass(ZTHY_InfoActivity.this,Submit_One_Activity.class);// 处理
				startActivityForResult(intent,R.layout.submit_one);	
				}
			});
			
				
			// Starts the same screen as the submit button without a tap, but only in the pass that
			// follows a successful deal.
			if (isDealOver)// 批示后需要进入选择页面
			{
				Intent intent = new Intent();
				intent.putExtra("NBBM", NBBM);	
				intent.putExtra("BMMC", BMMC);
				intent.putExtra("DXNM", DXNM);
				intent.setClass(ZTHY_InfoActivity.this,Submit_One_Activity.class);// 处理
				startActivityForResult(intent,R.layout.submit_one);
			}	
		}
		else//其他：隐藏操作栏
		{
			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.GONE);
		}
		if (pd != null) pd.dismiss();
	}


	private void GetBDetailAction() {
		new Thread() {			
			@Override
			public void run() {	
				// Gives this worker thread a Looper before the network work begins.
				Looper.prepare();
				String retStr = "";
				try {
					SoapObject soapObj = new SoapObject(
							"http://tempuri.org/", "Move_GetDate");
					// Request code "0201" fetches the record's detail row by table name (BMMC) and
					// key (NBBM).
					soapObj.addProperty("Code", "0201");	
					soapObj.addProperty("Info",	rootInfo(new JSONObject().put("TableName", String.valueOf(BMMC)).put("jlnm", String.valueOf(NBBM))));
					soapObj.addProperty("SNum", "YOUR_SNUM");
					soapObj.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(soapObj);
					envelope.bodyOut = soapObj;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					String myURL = "https://oa.campus.example/WebServer/Service/DBHelperOra.asmx";
					HttpTransportSE transport = new HttpTransportSE(myURL);

					transport.call(
							"http://tempuri.org/Move_GetDate", envelope);
					Object result = envelope.getResponse();
					retStr = String.valueOf(result);
					Log.i("moa","moa:---------------"+retStr);
					if (retStr != null	& "anyType{}".equalsIgnoreCase(retStr) == false) {
						JSONObject jsonObject = new JSONObject(retStr);
						JSONArray JArray = jsonObject.getJSONArray("root");
						if (JArray.length() > 0) {
							JSONObject json = JArray.getJSONObject(0);
							// getString throws if any of the 11 fields is missing. That goes to
							// the catch path, so the views stay unfilled and the read mark is
							// skipped.
							detailValues= new String[] {
									json.getString("NBBM").toString(),
									json.getString("YGBM").toString(),
									json.getString("YGRM").toString(),
									json.getString("LXRM").toString(),
									json.getString("LXDH").toString(),
									json.getString("WJBT").toString(),
									json.getString("SHYJ").toString(),
									json.getString("HQYJ").toString(),
									json.getString("LDHQ").toString(),
									json.getString("HGYJ").toString(),
									json.getString("BZXX").toString(),
							};
							// Only a non-empty "root" array posts the update, so an empty reply
							// leaves the views as they are and no read mark or status lookup is
							// sent.
							cwjHandler.post(mUpdateResults);							
						}
					}					
					pd.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					// On failure the toast is shown and message 2 still starts the status lookup,
					// so the action bar is set even when the details failed to load.
					cwjHandler.post(showToast);
					myHandler.sendEmptyMessage(2);
				}
			}
		}.start();
	}

	TextView txtYGBM;
	TextView txtYGRM;
	TextView txtLXRM;
	TextView txtLXDH;
	TextView txtWJBT;
	TextView txtSHYJ;
	TextView txtHQYJ;
	TextView txtLDHQ;
	TextView txtHGYJ;
	TextView txtBZXX;	

	private void updateUI() {
		txtYGBM = (TextView) findViewById(R.id.txtYGBM);
		txtYGRM = (TextView) findViewById(R.id.txtYGRM);
		txtLXRM = (TextView) findViewById(R.id.txtLXRM);
		txtLXDH = (TextView) findViewById(R.id.txtLXDH);
		txtWJBT=(TextView) findViewById(R.id.txtWJBT);
		txtSHYJ=(TextView) findViewById(R.id.txtSHYJ);
		txtHQYJ=(TextView) findViewById(R.id.txtHQYJ);
		txtLDHQ=(TextView) findViewById(R.id.txtLDHQ);
		txtHGYJ=(TextView) findViewById(R.id.txtHGYJ);
		txtBZXX=(TextView) findViewById(R.id.txtBZXX);
		
		// Index 0, the record key, is not displayed. Display starts at index 1.
		txtYGBM.setText(detailValues[1]);
		txtYGRM.setText(detailValues[2]);
		txtLXRM.setText(detailValues[3]);
		txtLXDH.setText(detailValues[4]);
		txtWJBT.setText(detailValues[5]);
		// Each " 时间" becomes a line break before "时间", so "同意 时间X" shows as "同意" on one line and
		// "时间X" on the next.
		txtSHYJ.setText(detailValues[6].replace(" 时间","\r\n时间"));//在时间前换行
		txtHQYJ.setText(detailValues[7].replace(" 时间","\r\n时间"));
		txtLDHQ.setText(detailValues[8].replace(" 时间","\r\n时间"));
		txtHGYJ.setText(detailValues[9].replace(" 时间","\r\n时间"));
		txtBZXX.setText(detailValues[10]);		
	}	
}
