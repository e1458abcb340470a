/*
 * Displays one record fetched from a SOAP web service and lets the user act on it. Loading runs as
 * a chain. GetBDetailAction fetches the record and Base64-decodes it on a worker thread. The UI
 * thread then fills the text views and starts setReadMark, whose completion message triggers
 * getStatus, whose message calls initButton to pick which action button to show. NBBM, BMMC and
 * DXNM come from the launching Intent and identify the record in every request, and ANYC carries
 * the state code from getStatus to initButton. Results from the deal screen and the two submit
 * screens return through onActivityResult, which reloads the whole chain.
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

public class GongZuoDuBan_InfoActivity extends Activity{
	
	TextView txtWJBT, txtCBDW, txtCBJB, txtBJRQ, txtLXR, txtLXDH, txtDBNR
			, txtNBYJ, txtBLQK, txtBZXX;
    
	/**
	 * 接收从列表传送过来的数据
	 */
	Intent intent;
	View convertView;
	String dbfl = "all";
	Context context = null;
	ArrayAdapter<String> adapter;
	ArrayList<String> data;
	/**
	 * Record identifiers copied from the launching Intent by IniDoc and Base64-encoded into each
	 * request's Info JSON; ANYC holds the state code written by getStatus and read by initButton.
	 */
	String uno = null
	,NBBM="",WJBT="",ANYC="",BMMC="",DXNM="";
  	/**
  	 * Set when the deal screen returns 20, so the next initButton in state 1100 opens the first
  	 * submit step by itself; cleared when the second submit screen returns.
  	 */
  	private boolean isDealOver = false;
	/**
	 * Eleven decoded fields in the order S_NBBM, DBSX, CBDW, ZRR, WCSJ, LXR, LXDH, DBNR, DBJL,
	 * BLJG, BZXX; written by the worker thread and read by updateUI only after the post to
	 * cwjHandler.
	 */
	String[] sa;
	Button BtnOperation,BtnOperation_submit;
	Spinner s1;
	private final static String[] mStrings = { "同意通过", "返回修改", "否决废弃" };
	/**
	 * Shown by onCreate and again by each IniDoc; dismissed by initButton, by the showToast
	 * runnable, or when the detail reply holds no record.
	 */
	ProgressDialog pd;
	/**
	 * Created during construction on the main thread, so runnables posted from worker threads run
	 * on the UI thread.
	 */
	final Handler cwjHandler = new Handler();
	/**
	 * Runs once the record is decoded: fills the views first, then starts the read-mark request
	 * that continues the chain.
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateUI();
			setReadMark();
		}
	};
 
	/**
	 * Sends code 0105 to Move_Update for this record. The reply is parsed but changes nothing;
	 * message 2 is sent on success or on an exception, so getStatus still follows.
	 */
	private void setReadMark() {
 		new Thread() {  
			public void run() {
				try {
					String methodName = "Move_Update";  
					SoapObject rpc = new SoapObject("http://tempuri.org/",methodName);
					rpc.addProperty("Code", "0105");
					// Info is a JSON string with one row under root whose values are
					// Base64-encoded, the same shape the other requests use.
					String tem = "{\"root\":[{\"TableName\":\""+ Base64.encode(BMMC) + "\",\"jlnm\":\"" + Base64.encode(NBBM)+ "\"}]}";
					rpc.addProperty("Info",tem);
					rpc.addProperty("SNum", LoginActivity.SNum);
					rpc.addProperty("ipdz", LoginActivity.IP);
					rpc.addProperty("yhnm",LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(rpc);
					envelope.bodyOut = rpc;
					envelope.dotNet = true;
					envelope.encodingStyle = SoapEnvelope.ENC;
					HttpTransportSE ht = new HttpTransportSE(
							"https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
					ht.call("http://tempuri.org/"+methodName, envelope);
					Object result = envelope.getResponse();
					String mark = String.valueOf(result);
 					Log.i("moa", "moa----------------进入了更新状态线程"+mark);
 					if (envelope.getResponse() != null
							& !"anyType{}".equalsIgnoreCase(mark)) {
						JSONObject json = new JSONObject(mark);
						JSONArray jsons = json.getJSONArray("root");
						if (jsons.length() > 0) {
							JSONObject json_data = jsons.getJSONObject(0);
							if (json_data.has("Result")) {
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
	 * Calls Move_GetDate with code 0111 and wdms "2", then maps the first row to ANYC: CLA
	 * decoding to "0" gives 0011, otherwise TJ "0" gives 1100, otherwise 0000, and an empty root
	 * gives 0000. CLA is tested first, so a row with both at "0" yields 0011. On an anyType{}
	 * reply, or if a key is missing and getString throws, ANYC keeps its earlier value. Message 0
	 * then runs initButton on the UI thread.
	 */
	private void getStatus() {
 			new Thread() {  
				public void run() {
					try {
						String methodName = "Move_GetDate";  
						SoapObject rpc = new SoapObject("http://tempuri.org/",methodName);
						rpc.addProperty("Code", "0111");
						String tem = "{\"root\":[{\"TableName\":\""+ Base64.encode(BMMC) + "\",\"jlnm\":\"" + Base64.encode(NBBM)+ "\",\"wdms\":\""+ Base64.encode("2") + "\"}]}";
						rpc.addProperty("Info",tem);
						rpc.addProperty("SNum", LoginActivity.SNum);
						rpc.addProperty("ipdz", LoginActivity.IP);
						rpc.addProperty("yhnm",LoginServices.GetNBBM());
						SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
								SoapEnvelope.VER11);
						envelope.setOutputSoapObject(rpc);
						envelope.bodyOut = rpc;
						envelope.dotNet = true;
						envelope.encodingStyle = SoapEnvelope.ENC;
						HttpTransportSE ht = new HttpTransportSE(
								"https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
						ht.call("http://tempuri.org/"+methodName, envelope);
						Object result = envelope.getResponse();
						String mark = String.valueOf(result);
						
						if (envelope.getResponse() != null
								& !"anyType{}".equalsIgnoreCase(mark)) {
							System.out.println("!!@@!!@@"+mark);
							JSONObject json = new JSONObject(mark);
							JSONArray jsons = json.getJSONArray("root");
							if (jsons.length() > 0) {
								JSONObject json_data = jsons.getJSONObject(0);
								if(Base64.decode(json_data.getString("CLA").toString()).equals("0")){
 										ANYC="0011";
 								}else if(Base64.decode(json_data.getString("TJ").toString()).equals("0")){
									ANYC="1100";
								}else{
									ANYC="0000";
								}
								
							}
							else{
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
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes are the layout ids passed to startActivityForResult; child screens answer
		// 20 for success and 21 for failure.
		switch (requestCode) {
		case R.layout.doc_deal:
			// 当处理界面提交返回的时候
	   	if (resultCode == 20) {
				isDealOver = true;
				showToast("处理成功！");
				IniDoc();
			} else if (resultCode == 21) {
				showToast("处理失败，请稍候再试或联系管理员！");
			}
			break;
		case R.layout.submit_one:
			// 如果文档处理成功
			if (resultCode == 20) {
				Log.i("moa", "-----------submitone:"
						+ publicClassAsService.strChoicedStateNbbm);
				Intent intent = new Intent();
				intent.putExtra("HJNM",publicClassAsService.strChoicedStateNbbm);
				intent.putExtra("BMMC", BMMC);
				intent.putExtra("NBBM", NBBM);
				intent.setClass(this, Submit_Two_Activity.class);
				this.startActivityForResult(intent, R.layout.submit_two);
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
			// Any result, cancel included, clears isDealOver and reloads so the buttons match the
			// record's new state.
			isDealOver = false;
			IniDoc();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Runs on the UI thread after getStatus. State 0011 shows only the deal button, 1100 shows
	 * only the submit button, and any other code hides the whole top bar; the progress dialog is
	 * dismissed in every case.
	 */
	protected void initButton() {
		if(ANYC.equalsIgnoreCase("0011")){
			RelativeLayout rlayout=(RelativeLayout)findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);
			BtnOperation.setVisibility(View.VISIBLE);
			BtnOperation_submit.setVisibility(View.GONE);
 			BtnOperation.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					// 把文档编号传送过去
					intent.putExtra("NBBM", NBBM);
					intent.putExtra("BMMC", BMMC);
 					intent.setClass(GongZuoDuBan_InfoActivity.this,
							DocDealActivity.class);
					startActivityForResult(intent, R.layout.doc_deal);
				}
			});
		} else if(ANYC.equalsIgnoreCase("1100")){
			RelativeLayout rlayout=(RelativeLayout)findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);
			BtnOperation.setVisibility(View.GONE);
			BtnOperation_submit.setVisibility(View.VISIBLE);
			BtnOperation_submit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
 					intent.putExtra("NBBM", NBBM);
					intent.putExtra("BMMC", BMMC);
					intent.putExtra("DXNM", DXNM);
	 				intent.setClass(GongZuoDuBan_InfoActivity.this,
							Submit_One_Activity.class);
					startActivityForResult(intent, R.layout.submit_one);
				}
			});
			
			// Right after a successful deal, the reload reaches here in state 1100 and opens the
			// first submit step without waiting for a tap.
			if(isDealOver){
				Intent intent = new Intent();
		 		// 把文档编号传送过去
				intent.putExtra("NBBM", NBBM);
				intent.putExtra("BMMC", BMMC);
				intent.putExtra("DXNM", DXNM);
 				intent.setClass(this, Submit_One_Activity.class);
				this.startActivityForResult(intent, R.layout.submit_one);				
			}
		}else{
			  
			RelativeLayout rlayout=(RelativeLayout)findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.GONE);
		}
		if (pd != null) {
			pd.dismiss();
		}
	}
	/**
	 * Posted when the detail request throws, for example when a reply key is missing; it reports
	 * failure and closes the progress dialog.
	 */
	final Runnable showToast = new Runnable() {
		public void run() {
			showToast("处理失败，请稍候再试或联系管理员！");
			pd.dismiss();
		}
	};
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Without a usable user id (empty, null or the fixed placeholder string) the login screen
		// opens and this activity finishes before any layout or request.
		if ("".equals(LoginServices.GetNBBM())
				|| LoginServices.GetNBBM() == null
				|| "00000-000-0000-0000-000".equals(LoginServices.GetNBBM())) {
			Intent intent = new Intent(GongZuoDuBan_InfoActivity.this,
					LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			setContentView(R.layout.gongzuoduban);
			BtnOperation=(Button) findViewById(R.id.BtnOperation);
			BtnOperation_submit=(Button) findViewById(R.id.BtnOperation_submit);
			pd = ProgressDialog.show(this, "请稍候", "正在连接服务器...", true, true);
			IniDoc();
		}
	}

	/**
	 * 初始化加载数据，
	 * */
	private void IniDoc() {
		// Reads the same Intent on every reload, so the identifiers stay the same for this
		// activity instance; dbfl stays "all" unless the extra is present.
		intent = getIntent();
		uno = intent.getStringExtra("uno");
		NBBM = intent.getStringExtra("NBBM");
		DXNM = intent.getStringExtra("DXNM");
        BMMC = intent.getStringExtra("BMMC");
		Log.i("moa", "ZYDH:---------------"+DXNM+","+uno);
		if (intent.hasExtra("dbfl"))
			dbfl = intent.getStringExtra("dbfl");
		// The String argument selects the empty private overload below rather than
		// Activity.setTitle(CharSequence), so the window title is unchanged.
		setTitle(BMMC);
		GetBDetailAction();
		// Shows the dialog again on reloads triggered from onActivityResult.
		pd.show();
	}

	private void setTitle(String TableName) {
     }

	/**
	 * Message 2 means the read mark is done and starts getStatus; message 0 means the state is
	 * known and builds the buttons.
	 */
	final Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				 Log.i("-----", ANYC);
				initButton();
				break;
		 	case 2:
				// 已读标记更新后获取处理状态
				getStatus();
				break;
			 
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Fetches the record with code 0201 on a worker thread. After posting mUpdateResults it
	 * returns at once. On an anyType{} reply or an empty root it only dismisses the dialog, so the
	 * read mark, status and buttons are not loaded.
	 */
	private void GetBDetailAction() {
		new Thread() {  
			public void run() {
				Looper.prepare();
				try {
					String methodName = "Move_GetDate";  
					SoapObject rpc = new SoapObject("http://tempuri.org/",methodName);
					rpc.addProperty("Code", "0201");
					String tem = "{\"root\":[{\"TableName\":\""+ Base64.encode(BMMC) + "\",\"jlnm\":\"" + Base64.encode(NBBM)+"\"}]}";
					rpc.addProperty("Info",tem);
					rpc.addProperty("SNum", LoginActivity.SNum);
					rpc.addProperty("ipdz", LoginActivity.IP);
					rpc.addProperty("yhnm",LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(rpc);
					envelope.bodyOut = rpc;
					envelope.dotNet = true;
					envelope.encodingStyle = SoapEnvelope.ENC;
					HttpTransportSE ht = new HttpTransportSE(
							"https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
					ht.call("http://tempuri.org/"+methodName, envelope);
					Object result = envelope.getResponse();
					String mark = String.valueOf(result);
					Log.i("moa", "mark!-!_!_!_!_!_!_" + mark);
					if (mark != null
							& !"anyType{}".equalsIgnoreCase(mark)) {
						JSONObject json = new JSONObject(mark);
						JSONArray jsons = json.getJSONArray("root");
						if (jsons.length() > 0) {
							JSONObject json_data = jsons.getJSONObject(0);
							
							 sa = new String[]{
								 
									Base64.decode(json_data.getString("S_NBBM").toString()),
									Base64.decode(json_data.getString("DBSX").toString()),
									Base64.decode(json_data.getString("CBDW").toString()),
									Base64.decode(json_data.getString("ZRR").toString()),
									Base64.decode(json_data.getString("WCSJ").toString()),
									Base64.decode(json_data.getString("LXR").toString()),
									Base64.decode(json_data.getString("LXDH").toString()),
									Base64.decode(json_data.getString("DBNR").toString()),
									Base64.decode(json_data.getString("DBJL").toString()),
									Base64.decode(json_data.getString("BLJG").toString()),
									Base64.decode(json_data.getString("BZXX").toString()),
							
									};
							cwjHandler.post(mUpdateResults); 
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
	 * Fills the views from sa by index: sa[1] to sa[10] go to the ten text views in order, and
	 * sa[0] is not displayed.
	 */
	private void updateUI() {
		txtWJBT=(TextView)findViewById(R.id.txtWJBT);
		txtCBDW=(TextView)findViewById(R.id.txtCBDW);
		txtCBJB=(TextView)findViewById(R.id.txtCBJB);
		txtBJRQ=(TextView)findViewById(R.id.txtBJRQ);
		txtLXR=(TextView)findViewById(R.id.txtLXR);
		txtLXDH=(TextView)findViewById(R.id.txtLXDH);
		txtDBNR=(TextView)findViewById(R.id.txtDBNR);
		txtNBYJ=(TextView)findViewById(R.id.txtDBJL);
		txtBLQK=(TextView)findViewById(R.id.txtBLQK);
		txtBZXX=(TextView)findViewById(R.id.txtBZXX);

		// Slashes become dashes and the value is parsed and reformatted, so text like yyyy/M/d
		// shows as zero-padded yyyy-MM-dd, and trailing time text after the date is dropped. If
		// parsing fails, the dash-replaced text is shown as is.
		String tem = sa[4].replaceAll("/", "-");
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			 
			Date date = sdf.parse(tem);
			tem = sdf.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		
		txtWJBT.setText(sa[1]);
		txtCBDW.setText(sa[2]);
		txtCBJB.setText(sa[3]);
		txtBJRQ.setText(tem);
		txtLXR.setText(sa[5]);
		txtLXDH.setText(sa[6]);
		txtDBNR.setText(sa[7]);
		// The server sends line breaks as <br/> tags; they are turned into newlines for the
		// TextView.
		txtNBYJ.setText(sa[8].replaceAll("<br/>", "\n"));
		txtBLQK.setText(sa[9].replaceAll("<br/>", "\n"));
		txtBZXX.setText(sa[10]);
		
		
	}

 
	/**
	 * Must be called on the UI thread; here it is reached only from onActivityResult and from
	 * runnables posted to cwjHandler.
	 */
	void showToast(CharSequence msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

}
