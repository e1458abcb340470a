/*
 * Shows one record's details fetched from a SOAP web service, marks the record as read, then looks
 * up its status to decide which action button to offer. The calls run on worker threads in a fixed
 * chain: GetBDetailAction fills detail and posts mUpdateResults to the UI thread. That runs
 * updateUI and then setReadMark, whose message 2 triggers getStatus, whose message 0 triggers
 * initButton. The chain shares the fields NBBM, BMMC, DXNM, ANYC, detail and isDealOver. Results
 * from the deal and submit screens restart the chain through IniDoc.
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

public class HYJY_InfoActivity extends Activity {
	
	Button BtnOperation;
	Button BtnOperation_submit;
	Spinner s1;
	ArrayAdapter<String> adapter;
	Context context;
	View convertView;
	ProgressDialog pd;

	TextView txtFWWH;
	TextView txtWJBT;
	TextView txtLXDH;
	TextView txtNGSJ;
	TextView txtSHYJ;
	TextView txtHQYJ;
	TextView txtHGYJ;
	TextView txtNGDW;
	TextView txtYGRM;
	TextView txtBZXX;
	/**
	 * Defaults to "all"; IniDoc replaces it only when the launching intent carries a "dbfl" extra,
	 * so a missing extra keeps the earlier value.
	 */
	String dbfl = "all";
	String uno = null;
	String NBBM = "";
	String WJBT = "";
	/**
	 * Set by getStatus: "0011" makes initButton show the deal button, "1100" the submit button,
	 * anything else hides the top bar. It starts empty, so the bar stays hidden until a status
	 * arrives.
	 */
	String ANYC = "";
	String BMMC = "";
	String DXNM = "";
	/**
	 * Fourteen Base64-decoded fields, filled by GetBDetailAction in the order of its array
	 * literal. updateUI reads them purely by index, so reordering that literal changes which view
	 * shows which field.
	 */
	String[] detail;
	
	/**
	 * Set true after DocDealActivity returns 20. If the reloaded status is then "1100", initButton
	 * opens Submit_One_Activity without a click. The submit_two branch resets it so later reloads
	 * don't reopen that screen.
	 */
	private boolean isDealOver = false;
	
	ArrayList<String> data;
	private static final String[] mStrings = {
		"同意通过", "返回修改", "否决废弃"
	};
	/**
	 * Request codes are layout ids, and result code 20 means success and 21 failure. For example,
	 * doc_deal returns 20, so isDealOver becomes true and IniDoc reloads; the status then comes
	 * back "1100", and initButton opens the first submit step.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch(requestCode){
		case R.layout.doc_deal:
			if(resultCode==20){
				//处理成功
				isDealOver= true;
				showToast("处理成功！");
				IniDoc();
				
			}else if(resultCode==21){
				//处理失败
				showToast("处理失败，请稍候再试或联系管理员！");
			}
			break;
		// On success, chains to the second submit step and passes the static
		// publicClassAsService.strChoicedStateNbbm as HJNM; any other result code does nothing
		// here.
		case R.layout.submit_one:
			if(resultCode==20){
				//处理成功
				Log.i("moa", "-----------submitone:"+publicClassAsService.strChoicedStateNbbm);
				Intent intent = new Intent();
				intent.putExtra("HJNM", publicClassAsService.strChoicedStateNbbm);
				intent.putExtra("BMMC", BMMC);
				intent.putExtra("NBBM", NBBM);
				
				intent.setClass(HYJY_InfoActivity.this, Submit_Two_Activity.class);
				
				startActivityForResult(intent, R.layout.submit_two);
				
			}
			break;
		// Any result code, including a cancel, reloads the record; only 20 and 21 show a toast.
		case R.layout.submit_two:
			switch(resultCode){
			case 20:
				showToast("操作成功！");
				break;
			case 21:
				showToast("提交失败！");
				break;
			}
			isDealOver = false;
			IniDoc();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Created when the activity is constructed on the main thread, so runnables that worker
	 * threads post here run on the UI thread.
	 */
	final Handler cwjHandler = new Handler();

	/**
	 * Posted only after detail is filled. The view update must come first, because setReadMark
	 * starts the status chain that ends in initButton.
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			
			updateUI();
			setReadMark();
		}
	};
	/**
	 * Routes the chain's steps back onto the UI thread: message 2 comes from setReadMark and
	 * starts getStatus, and message 0 comes from getStatus and runs initButton.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) { 
			case 0:
				// substring(2, 3) needs at least three characters, and ANYC can still be empty
				// when no status has been parsed.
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
	 * Posted by GetBDetailAction when any exception escapes its request or parsing; it also closes
	 * the progress dialog opened in onCreate.
	 */
	final Runnable showToast = new Runnable() {
		public void run() {
			showToast("处理失败，请稍候再试或联系管理员！");
			pd.dismiss();
		}
	};
	/**
	 * Runs on each status refresh and replaces the click listeners each time. Its final dismiss
	 * ends the wait that onCreate began.
	 */
	protected void initButton() {		
		if(ANYC.equalsIgnoreCase("0011")){
			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);
			BtnOperation.setVisibility(View.VISIBLE);
			BtnOperation_submit.setVisibility(View.GONE);
			
			BtnOperation.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("NBBM", NBBM);
					intent.putExtra("BMMC", BMMC);
					intent.setClass(HYJY_InfoActivity.this, DocDealActivity.class);
					
					startActivityForResult(intent, R.layout.doc_deal);
				}
			});
		} else if (ANYC.equalsIgnoreCase("1100")) {//提交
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
					
					intent.setClass(HYJY_InfoActivity.this, Submit_One_Activity.class);
					startActivityForResult(intent, R.layout.submit_one);
				}
			});
			// A successful deal moves straight into submitting once the status allows it.
			if(isDealOver){
				Intent intent = new Intent();
				intent.putExtra("NBBM", NBBM);
				intent.putExtra("BMMC", BMMC);
				intent.putExtra("DXNM", DXNM);
				
				intent.setClass(HYJY_InfoActivity.this, Submit_One_Activity.class);
				startActivityForResult(intent, R.layout.submit_one);
			}
		} else{
			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.GONE);
		}
		// pd is assigned only on onCreate's logged-in path.
		if (pd != null) {
			pd.dismiss(); // 结束
		}
	}

	/**
	 * With no usable login id, the activity opens LoginActivity and finishes without inflating its
	 * layout, so none of the views or the dialog are set.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		if (LoginServices.GetNBBM() == null || "".equals(LoginServices.GetNBBM())
				|| "00000-000-0000-0000-000".equals(LoginServices.GetNBBM())) { // 无用户登录
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		} 
		else {
			setContentView(R.layout.huiyijiyao);
			BtnOperation = (Button) findViewById(R.id.BtnOperation);
			BtnOperation_submit = (Button) findViewById(R.id.BtnOperation_submit);
			// The dialog is cancelable and stays up until initButton or one of the failure
			// runnables dismisses it.
			pd = ProgressDialog.show(this, "请稍候", "正在连接服务器...", true, true);
			
			IniDoc();
			
			
		}
	}

	Intent intent;

	/**
	 * Called at creation and again after each returning screen, so the record is re-read and the
	 * whole chain repeats. It reads the same launch intent each time.
	 */
	private void IniDoc() {
		intent = getIntent();
		uno = intent.getStringExtra("uno");
		NBBM = intent.getStringExtra("NBBM");//选择条目的内部唯一标识
		DXNM = intent.getStringExtra("DXNM");
		BMMC = intent.getStringExtra("BMMC");//表名
		Log.i("moa", "ZYDH:---------------"+DXNM+","+uno);
		if (intent.hasExtra("dbfl")) {
			dbfl = intent.getStringExtra("dbfl");
		}
		setTitle(BMMC);

		GetBDetailAction();
	}

	/**
	 * Sends code 0105 to Move_Update with the Base64-encoded table name and record id. Whether the
	 * call succeeds or throws, it sends message 2, so the status lookup always follows.
	 */
	private void setReadMark() {
		new Thread() {
			public void run() {

				try {

					SoapObject rpc = new SoapObject(
							"http://tempuri.org/", "Move_Update");
					rpc.addProperty("Code", "0105");
					String strInfo = "{\"root\":[{\"TableName\":\""
							+ Base64.encode(BMMC) + "\",\"jlnm\":\""
							+ Base64.encode(NBBM) + "\"}]}";
					rpc.addProperty("Info", strInfo);
					rpc.addProperty("SNum", LoginActivity.SNum);
					rpc.addProperty("ipdz", LoginActivity.IP);
					rpc.addProperty("yhnm",
							LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(rpc);
					System.out.println(rpc + "0105");
					envelope.bodyOut = rpc;
					envelope.dotNet = true;

					envelope.encodingStyle = SoapSerializationEnvelope.ENC;

					HttpTransportSE httpTransport = new HttpTransportSE(
							"https://oa.example/WebServer/Service/DBHelperOra.asmx");
					httpTransport.call("http://tempuri.org/Move_Update", envelope);
					Object result = envelope.getResponse();
					Log.i("moa", "moa---------------0105"
							+ String.valueOf(result));
					if ((envelope.getResponse() != null & !"anyType{}"
							.equalsIgnoreCase(String.valueOf(result)))) {

						JSONObject jobj = new JSONObject(String.valueOf(result));
						JSONArray rows;
						rows = jobj.getJSONArray("root");
						if (rows.length() > 0) {
							JSONObject obj = rows.getJSONObject(0);
							if (obj.has("Result")) {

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
	 * Requests code 0201 for the record. There are three exits: full success posts mUpdateResults;
	 * an empty, "anyType{}" or rowless response only closes the dialog, so no status lookup runs;
	 * an exception posts the failure toast. A missing key makes getString throw, which also lands
	 * in the catch.
	 */
	private void GetBDetailAction() {
		new Thread() {
			public void run() {
				// Gives this worker thread a Looper.
				Looper.prepare();
				try {

					SoapObject rpc = new SoapObject(
							"http://tempuri.org/", "Move_GetDate");
					rpc.addProperty("Code", "0201");
					String strInfo = "{\"root\":["
							+ "{\"TableName\":\"" + Base64.encode(BMMC) + "\","
							+ "\"jlnm\":\"" + Base64.encode(NBBM) + "\""
							+ "}]}";
					rpc.addProperty("Info", strInfo);
					rpc.addProperty("SNum", LoginActivity.SNum);
					rpc.addProperty("ipdz", LoginActivity.IP);
					rpc.addProperty("yhnm",
							LoginServices.GetNBBM());

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(rpc);
					envelope.bodyOut = rpc;
					envelope.dotNet = true;

					envelope.encodingStyle = SoapSerializationEnvelope.ENC;

					HttpTransportSE httpTransport = new HttpTransportSE(
							"https://oa.example/WebServer/Service/DBHelperOra.asmx");
					httpTransport.call("http://tempuri.org/Move_GetDate", envelope);
					Object result = envelope.getResponse();
					Log.i("moa", "mark!-!_!_!_!_!_!_"
							+ String.valueOf(result));
					if ((String.valueOf(result) != null & !"anyType{}"
							.equalsIgnoreCase(String.valueOf(result)))) {

						JSONObject jobj = new JSONObject(String.valueOf(result));
						JSONArray rows;
						rows = jobj.getJSONArray("root");
						if (rows.length() > 0) {
							JSONObject obj = rows.getJSONObject(0);
							// 解码返回的详情字段
							detail  = new String[]{
									Base64.decode(obj.getString("S_NBBM").toString()), 
									Base64.decode(obj.getString("FWZ").toString()), 
									Base64.decode(obj.getString("FWN").toString()), 
									Base64.decode(obj.getString("FWH").toString()), 
									Base64.decode(obj.getString("WJBT").toString()), 
									Base64.decode(obj.getString("NGDW").toString()), 
									Base64.decode(obj.getString("NGRM").toString()), 
									Base64.decode(obj.getString("LXDH").toString()), 
									Base64.decode(obj.getString("NGSJ").toString()), 
									Base64.decode(obj.getString("DZSH").toString()), 
									Base64.decode(obj.getString("DWHQ").toString()), 
									Base64.decode(obj.getString("LDQF").toString()), 
									Base64.decode(obj.getString("LDQF").toString()), 
									Base64.decode(obj.getString("BZXX").toString()) 
								};
							cwjHandler.post(mUpdateResults);
							// Returning skips the dismiss below, so the dialog stays up until
							// initButton closes it at the end of the chain.
							return;

						}

					}
					cwjHandler.post(new Runnable() { public void run() { pd.dismiss(); } });

				} catch (Exception e) {
					e.printStackTrace();
					cwjHandler.post(showToast);
				}

			}
		}.start();
	}
	/**
	 * Views are looked up on each call, so this must run on the UI thread after setContentView.
	 */
	private void updateUI() {
		txtFWWH = (TextView) findViewById(R.id.txtFWWH);
		txtWJBT = (TextView) findViewById(R.id.txtWJBT);
		txtYGRM = (TextView) findViewById(R.id.txtYGRM);
		txtNGDW = (TextView) findViewById(R.id.txtNGDW);
		txtLXDH = (TextView) findViewById(R.id.txtLXDH);
		txtNGSJ = (TextView) findViewById(R.id.txtNGSJ);
		txtSHYJ = (TextView) findViewById(R.id.txtSHYJ);
		txtHQYJ = (TextView) findViewById(R.id.txtHQYJ);
		txtHGYJ = (TextView) findViewById(R.id.txtHGYJ);
		txtBZXX = (TextView) findViewById(R.id.txtBZXX);

		// Slashes become dashes, then the value is parsed as yyyy-MM-dd and re-formatted. parse
		// ignores trailing text such as a time, so "yyyy/M/d h:mm" becomes zero-padded
		// "yyyy-MM-dd". If parsing fails, the dashed text is shown unchanged.
		String str1=detail[8].replaceAll("/", "-");  
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");  
        Date date1 = null;
		try {
			date1 = sdf.parse(str1);
			str1=sdf.format(date1);
		} catch (ParseException e) {
			e.printStackTrace();
		}  
		
		
		
		
		
		// The document number is the three parts from indexes 1 to 3 joined, followed by "号".
		txtFWWH.setText(detail[1]+detail[2]+detail[3]+"号");
		txtWJBT.setText(detail[4]);
		txtYGRM.setText(detail[5]);
		txtNGDW.setText(detail[6]);
		txtLXDH.setText(detail[7]);
		txtNGSJ.setText(str1);
		// The opinion fields use "<br/>" as a line break, which the plain TextView would show
		// literally.
		txtSHYJ.setText(detail[9].replaceAll("<br/>", "\n"));
		txtHQYJ.setText(detail[10].replaceAll("<br/>", "\n"));
		txtHGYJ.setText(detail[11].replaceAll("<br/>", "\n"));
		txtBZXX.setText(detail[13]);
		
	}
	
		
	private void setTitle(String title) {
		
	}
	void showToast(CharSequence msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Requests code 0111 with wdms set to "2". A decoded CLA of "0" gives "0011"; otherwise a TJ
	 * of "0" gives "1100"; anything else, or an empty root, gives "0000". A null or "anyType{}"
	 * response, or an exception, leaves ANYC at its previous value.
	 */
	private void getStatus() {
		new Thread() {
			public void run() {

				try {

					SoapObject rpc = new SoapObject(
							"http://tempuri.org/", "Move_GetDate");
					rpc.addProperty("Code", "0111");
					String Info = "{\"root\":[{\"TableName\":\""
							+ Base64.encode(BMMC) + "\",\"jlnm\":\""
							+ Base64.encode(NBBM) + "\",\"wdms\":\""
							+ Base64.encode("2") + "\"}]}";
					rpc.addProperty("Info", Info);
					rpc.addProperty("SNum", LoginActivity.SNum);
					rpc.addProperty("ipdz", LoginActivity.IP);
					rpc.addProperty("yhnm",
							LoginServices.GetNBBM());

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(rpc);
					envelope.bodyOut = rpc;
					envelope.dotNet = true;

					envelope.encodingStyle = SoapSerializationEnvelope.ENC;

					HttpTransportSE httpTransport = new HttpTransportSE(
							"https://oa.example/WebServer/Service/DBHelperOra.asmx");
					httpTransport.call("http://tempuri.org/Move_GetDate", envelope);
					Object result = envelope.getResponse();

					if ((envelope.getResponse() != null & !"anyType{}"
							.equalsIgnoreCase(String.valueOf(result)))) {

						System.out.println("!!@@!!@@"+result);
						JSONObject jobj = new JSONObject(String.valueOf(result));
						JSONArray rows;
						rows = jobj.getJSONArray("root");
						if (rows.length() > 0) {

							JSONObject obj = rows.getJSONObject(0);
							if (Base64.decode(obj.getString("CLA").toString())
									.equals("0")) {
								ANYC = "0011";

							} else if (Base64.decode(
									obj.getString("TJ").toString()).equals("0")) {
								ANYC = "1100";
							} else {

								ANYC = "0000";
							}

						} else {

							ANYC = "0000";
						}
					}
					// Sent on both paths, so initButton always runs and closes the progress
					// dialog.
					myHandler.sendEmptyMessage(0);

				} catch (Exception e) {

					myHandler.sendEmptyMessage(0);
				}

			}
		}.start();
	}
}
