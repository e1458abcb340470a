/*
 * Shows one request record fetched from a SOAP web service and offers the follow-up action the
 * server allows for it. onCreate sends users without a login id to LoginActivity; otherwise IniDoc
 * reads the record keys from the launching intent and starts a chain of worker threads: a detail
 * load (code 0201), then updateUI and a read-mark update (0105), then a status query (0111) that
 * sets ANYC, and finally initButton on the main thread. Worker threads hand control back through
 * cwjHandler and myHandler, and they share state through the fields NBBM, BMMC, sa and ANYC.
 * Results from DocDealActivity and the two submit screens rerun IniDoc to refresh the screen.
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

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import belviRel.services.LoginServices;
import belviRel.util.publicClassAsService;

public class ZZSQ_Activity extends Activity {
	/**
	 * Used only when the launching intent has no "dbfl" extra; IniDoc overwrites it otherwise.
	 */
	String dbfl = "all";
	Intent intent;
	String uno=null;
	String NBBM="";
	String WJBT="";
	String ANYC="";
	String BMMC="";
	String DXNM="";
	/**
	 * Set after a successful deal result and cleared after the second submit step; while it is
	 * true, initButton in the "1100" state opens Submit_One_Activity at once instead of waiting
	 * for a click.
	 */
	private boolean isDealOver=false;
	Context context;
	String[] sa;
    Spinner s1;
	ArrayAdapter<String> adapter;
    View convertView; 
	TextView txtSQBH;
	TextView txtTBRQ;
	TextView txtBMMC;
	TextView txtXM;
	TextView txtQZSJ;
	TextView txtQJSY;
	TextView txtSPYJ;

	TextView txtBZXX;

	 Button BtnOperation;
	 Button BtnOperation_submit;

	ProgressDialog pd;
	ArrayList<String> data;
    private static final String[] mStrings = { "同意通过","返回修改","否决废弃" };

	/**
	 * Created during construction, so it posts to the main thread; worker threads use it to run UI
	 * work.
	 */
	final Handler cwjHandler = new Handler();
	/**
	 * Runs on the main thread after the detail load fills sa, so the read-mark call starts only
	 * once the views are filled, and its completion in turn starts the status query.
	 */
	final Runnable mUpdateResults = new Runnable() {
		     public void run() {
		    	 updateUI();
		    	 setReadMark();
		     }
		    };
		    
	/**
	 * Message 2 comes from setReadMark and starts getStatus; message 0 comes from getStatus once
	 * ANYC is set and applies it through initButton. Both are sent on success and on exception, so
	 * the chain continues even when a call throws.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 0:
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

	/**
	 * Posted when the detail load throws; it also closes the progress dialog, which that failed
	 * path leaves open.
	 */
	final Runnable showToast = new Runnable() {
		public void run() {
			showToast("处理失败，请稍候再试或联系管理员！");
			pd.dismiss();
		}
	};

	/**
	 * Calls the service with code 0105 for the current record; the parsed reply is not used, and
	 * message 2 is sent either way, so the status query always follows.
	 */
	private void setReadMark() {
		new Thread() {
		 @Override
		 public void run() {
		 try { 
		 SoapObject rpc; 
		 rpc = new SoapObject ("http://tempuri.org/", "Move_Update"); 
		 rpc.addProperty("Code", "0105");//对应webservice中的元素名称
		 rpc.addProperty("Info", "{\"root\":[{\"TableName\":\""+BMMC+"\",\"jlnm\":\""
				 +NBBM+"\"}]}");//对应webservice中的元素名称 
		 rpc.addProperty("SNum", LoginActivity.SNum);
		 rpc.addProperty("ipdz", LoginActivity.IP);
		 rpc.addProperty("yhnm", LoginServices.GetNBBM());
		 SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); 
		 envelope.setOutputSoapObject(rpc); 
		 envelope.bodyOut = rpc; 
		 envelope.dotNet = true; 
		 envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/"; 
		 HttpTransportSE transport = new HttpTransportSE("https://oa.example/WebServer/Service/DBHelperOra.asmx"); 
		 transport.call("http://tempuri.org/Move_Update", envelope); 
		 Object res = envelope.getResponse();
		 String mark=String.valueOf(res);
		 Log.i("moa", "moa----------------进入了更新状态线程"+mark);
		 
		 System.out.println(mark);
		 JSONObject jp;
		 // The checks are combined with a non-short-circuit &, so both always run; a reply that
		 // prints as "anyType{}" is treated as empty.
		 boolean _b1=envelope.getResponse()!=null;
		 boolean _b2 = !"anyType{}".equalsIgnoreCase(mark);
		 boolean b= _b1&_b2;
		 if (b) {
		 jp = new JSONObject(mark);
		 JSONArray jr = jp.getJSONArray("root");
		 if (jr.length() > 0) {
		 jp = jr.getJSONObject(0);	
		 if (jp.has("Result")) {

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
	 * Asks the service (code 0111, wdms 2) for the record's state and maps it to ANYC: "0011" when
	 * CLA is "0", otherwise "1100" when TJ is "0", otherwise "0000". An empty reply or an empty
	 * root array also gives "0000"; an exception leaves ANYC unchanged, but message 0 is still
	 * sent.
	 */
	private void getStatus() {
		new Thread() {
		 @Override
		 public void run() {
		 try { 
		 SoapObject rpc; 
		 rpc = new SoapObject ("http://tempuri.org/", "Move_GetDate"); 
		 rpc.addProperty("Code", "0111");//对应webservice中的元素名称
		 rpc.addProperty("Info", "{\"root\":[{\"TableName\":\""+BMMC+"\",\"jlnm\":\""
				 +NBBM+"\",\"wdms\":\"2\"}]}");//对应webservice中的元素名称 
		 rpc.addProperty("SNum", LoginActivity.SNum);
		 rpc.addProperty("ipdz", LoginActivity.IP);
		 rpc.addProperty("yhnm", LoginServices.GetNBBM());
		 SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); 
		 envelope.setOutputSoapObject(rpc); 
		 envelope.bodyOut = rpc; 
		 envelope.dotNet = true; 
		 envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/"; 
		 HttpTransportSE transport = new HttpTransportSE("https://oa.example/WebServer/Service/DBHelperOra.asmx"); 
		 transport.call("http://tempuri.org/Move_GetDate", envelope); 
		 Object res = envelope.getResponse();
		 String mark=String.valueOf(res);
		 JSONObject jp;
		 boolean _b1=envelope.getResponse()!=null;
		 boolean _b2 = !"anyType{}".equalsIgnoreCase(mark);
		 boolean b= _b1&_b2;
		 if (b) {
		 System.out.println("!!@@!!@@"+mark);
		 jp = new JSONObject(mark);
		 JSONArray jr = jp.getJSONArray("root");
		 if (jr.length() > 0) {
		 jp = jr.getJSONObject(0);	
		 // CLA is tested first, so a reply where both CLA and TJ are "0" gives "0011" and shows
		 // the deal button, not the submit button.
		 if (jp.getString("CLA").toString().equals("0")){
			 ANYC="0011";
		 }else if(jp.getString("TJ").toString().equals("0")){
			 ANYC="1100";
		 }else{
			 ANYC="0000";
		 }
		 } else {
			 ANYC="0000";
		 }
		 } else {
			 ANYC="0000";
		 }
		 myHandler.sendEmptyMessage(0);
		 } catch (Exception e) {
		 myHandler.sendEmptyMessage(0);
		 }
		 }
		 }.start();
	}
	
	/**
	 * Request codes are layout ids; for the deal and submit screens, result 20 means success and
	 * 21 means failure.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		case R.layout.doc_deal:
			if (resultCode == 20) {
				// With this flag set, the reload's initButton opens the first submit step by
				// itself if the status is now "1100".
				isDealOver=true;
				showToast("处理成功！");
				IniDoc();
			}
			if (resultCode == 21) {
				showToast("处理失败，请稍候再试或联系管理员！");
			}
			break;
			
		case R.layout.submit_one:
			if (resultCode == 20) {
				
				Log.i("moa", "-----------submitone:"+publicClassAsService.strChoicedStateNbbm);
				// The state chosen in Submit_One_Activity is read from the shared
				// publicClassAsService field and passed to the second step as HJNM, together with
				// the same record keys.
				Intent intent = new Intent();
				intent.putExtra("HJNM", publicClassAsService.strChoicedStateNbbm);
				intent.putExtra("BMMC", BMMC);
				intent.putExtra("NBBM", NBBM);
				intent.setClass(ZZSQ_Activity.this, Submit_Two_Activity.class);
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
			// Cleared on any result from the second step, including codes other than 20 and 21, so
			// the reload does not reopen the submit flow.
			isDealOver=false;
			IniDoc();
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs on the main thread through message 0 and maps ANYC to the top bar: "0011" shows only
	 * the deal button, "1100" shows only the submit button, and any other value hides the whole
	 * bar. It also closes the progress dialog, which ends the loading chain. Each run sets new
	 * click listeners, replacing any earlier ones.
	 */
	@SuppressWarnings("deprecation")
	protected void initButton() {
		
		if (ANYC.equalsIgnoreCase("0011")) { // 初始显示办理按钮
			RelativeLayout rlayout = (RelativeLayout)findViewById(R.id.layout_topmen);
			 rlayout.setVisibility(RelativeLayout.VISIBLE);
			BtnOperation.setVisibility(View.VISIBLE);
			BtnOperation_submit.setVisibility(View.GONE);
			BtnOperation.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
				 	intent.putExtra("NBBM", NBBM);
				 	intent.putExtra("BMMC", BMMC);
					intent.setClass(ZZSQ_Activity.this, DocDealActivity.class);
					startActivityForResult(intent, R.layout.doc_deal);
				}
			});
		}  else if (ANYC.equalsIgnoreCase("1100")) { // 初始显示提交
			RelativeLayout rlayout = (RelativeLayout)findViewById(R.id.layout_topmen);
			 rlayout.setVisibility(RelativeLayout.VISIBLE);
			BtnOperation.setVisibility(View.GONE);
			BtnOperation_submit.setVisibility(View.VISIBLE);
			BtnOperation_submit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					 Intent intent = new Intent();
					 	intent.putExtra("NBBM", NBBM);
					 	intent.putExtra("BMMC", BMMC);
					 	intent.putExtra("DXNM", DXNM);
						intent.setClass(ZZSQ_Activity.this, Submit_One_Activity.class);
						startActivityForResult(intent, R.layout.submit_one);
				}
			});
			if(isDealOver){
				 Intent intent = new Intent();
				 	intent.putExtra("NBBM", NBBM);
				 	intent.putExtra("BMMC", BMMC);
				 	intent.putExtra("DXNM", DXNM);
					intent.setClass(ZZSQ_Activity.this, Submit_One_Activity.class);
					startActivityForResult(intent, R.layout.submit_one);
			}
		} else { // 隐藏所有层
			RelativeLayout rlayout = (RelativeLayout)findViewById(R.id.layout_topmen);
			 rlayout.setVisibility(RelativeLayout.GONE);
		}
		if (pd != null) {
			pd.dismiss();
			}
		 
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        context=this;
		// An empty, null or fixed placeholder login id sends the user to LoginActivity and closes
		// this screen, so no service call runs without a user id; calling "".equals first is
		// harmless on null because it just returns false.
		if ("".equals(LoginServices.GetNBBM())
				|| LoginServices.GetNBBM() == null || "00000-000-0000-0000-000".equals(LoginServices.GetNBBM())) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {

			setContentView(R.layout.zzsq_layout);

			BtnOperation = (Button) findViewById(R.id.BtnOperation);
			BtnOperation_submit = (Button) findViewById(R.id.BtnOperation_submit);
			// The dialog is cancelable by the user and stays open until the detail load ends, the
			// failure toast runs or initButton runs.
			pd = ProgressDialog.show(ZZSQ_Activity.this, "请稍候", "正在连接服务器...",
					true, true);
			IniDoc();
		}
	}

	/**
	 * Rereads the record keys from the same launching intent each time, so a reload after a
	 * sub-screen queries the same record again.
	 */
	private void IniDoc() {
		
		intent = getIntent();
		uno=intent.getStringExtra("uno");
		NBBM =intent.getStringExtra("NBBM");
		DXNM =intent.getStringExtra("DXNM");
		BMMC=intent.getStringExtra("BMMC");
		Log.i("moa", "ZYDH:---------------"+DXNM+","+NBBM+","+BMMC+",,"+uno);
		if(intent.hasExtra("dbfl"))
			dbfl=intent.getStringExtra("dbfl");
		setTitle(BMMC);
		
			GetBDetailAction();
		
	}
    private void setTitle(String TableName)
    {
    }
	/**
	 * Loads the record's fields (code 0201) into sa in the order S_NBBM, ZD01 to ZD09, then posts
	 * mUpdateResults; sa must be filled before updateUI reads it. An empty reply or root array
	 * skips the UI update and the rest of the chain, and only the dialog is dismissed.
	 */
	private void GetBDetailAction(){
			new Thread(){
				@Override
				public void run() {
					Looper.prepare();
					try {				
	
				SoapObject rpc; 
				rpc = new SoapObject ("http://tempuri.org/", "Move_GetDate"); 
				rpc.addProperty("Code", "0201");//对应webservice中的元素名称
				rpc.addProperty("Info", "{\"root\":[{\"TableName\":\""+BMMC+"\",\"jlnm\":\""
						 +NBBM+"\"}]}");//对应webservice中的元素名称 
				rpc.addProperty("SNum", LoginActivity.SNum);
				rpc.addProperty("ipdz", LoginActivity.IP);
				rpc.addProperty("yhnm", LoginServices.GetNBBM());
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); 
				envelope.setOutputSoapObject(rpc); 
				envelope.bodyOut = rpc; 
				envelope.dotNet = true; 
				envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/"; 
				HttpTransportSE transport = new HttpTransportSE("https://oa.example/WebServer/Service/DBHelperOra.asmx"); 
				transport.call("http://tempuri.org/Move_GetDate", envelope); 
				Object res = envelope.getResponse();
				 String mark=String.valueOf(res);
				 JSONObject jp;
				Log.i("moa", "mark!-!_!_!_!_!_!_"+mark);
				boolean _b1=mark!=null;
				boolean _b2 = !"anyType{}".equalsIgnoreCase(mark);

				boolean b= _b1&_b2;
				 if (b) {
				 jp = new JSONObject(mark);
				 	JSONArray jr = jp.getJSONArray("root");
				 if (jr.length() > 0) {
				 jp = jr.getJSONObject(0);
				 sa=new String[]{jp.getString("S_NBBM").toString(),
						 jp.getString("ZD01").toString(),
						 jp.getString("ZD02").toString(),
						 jp.getString("ZD03").toString(),
						 jp.getString("ZD04").toString(),
						 jp.getString("ZD05").toString(),
						 jp.getString("ZD06").toString(),
						 jp.getString("ZD07").toString(),
						 jp.getString("ZD08").toString(),
						 jp.getString("ZD09").toString()};

				 cwjHandler.post(mUpdateResults);
				 }
				 }
				 pd.dismiss();
				 } catch (Exception e) {

				 	e.printStackTrace();
				 	cwjHandler.post(showToast);
				 }
			}
			}.start();
	}
	/**
	 * Maps sa to the views: index 1 goes to txtSQBH, 2 to the fill date, 3 and 4 to txtBMMC and
	 * txtXM, 5 and 6 to the period joined with "至", and 7 to 9 to the remaining text views; index
	 * 0 is not shown.
	 */
	private void updateUI(){
		
		txtSQBH = (TextView) findViewById(R.id.txtSQBH);
		txtTBRQ = (TextView) findViewById(R.id.txtTBRQ);
		txtBMMC = (TextView) findViewById(R.id.txtBMMC);
		txtXM = (TextView) findViewById(R.id.txtXM);
		txtQZSJ = (TextView) findViewById(R.id.txtQZSJ);
		// txtQJSY is bound to the view with id txtZZSQ and shows sa[7].
		txtQJSY = (TextView) findViewById(R.id.txtZZSQ);
		txtSPYJ = (TextView) findViewById(R.id.txtSPYJ);
		txtBZXX = (TextView) findViewById(R.id.txtBZXX);
		// Slashes become dashes so the value matches the pattern, and parsing then formatting
		// again pads single-digit fields to two digits. All three parses run before any
		// formatting, so if one fails, none of the three is reformatted and the dash-replaced
		// strings are shown as they are.
		String startDate = sa[5].replaceAll("/","-");
		String endDate = sa[6].replaceAll("/","-");
		String TBRQ = sa[2].replaceAll("/","-");
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		java.util.Date dt2 = null;
		java.util.Date dt3 = null;
		java.util.Date dt4=null;
		try {
			dt2 = format.parse(endDate);
			dt3 = format.parse(startDate);
			dt4= format.parse(TBRQ);
			startDate=format.format(dt3);
			endDate=format.format(dt2);
			TBRQ=format.format(dt4);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		txtSQBH.setText(sa[1]);
		txtTBRQ.setText(TBRQ);
		txtBMMC.setText(sa[3]);
		txtXM.setText(sa[4]);
		txtQZSJ.setText(startDate + "至" + endDate);
		txtQJSY.setText(sa[7]);
		txtSPYJ.setText(sa[8]);
		txtBZXX.setText(sa[9]);
		
	}
	/**
	 * Shows a short toast on this activity; worker threads reach it only through posted runnables.
	 */
	void showToast(CharSequence msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
    
}
