/*
 * Shows one record fetched from a SOAP service as read-only text and offers the next workflow
 * action on it. After a login check, IniDoc reads the record keys from the launching intent and
 * starts a chain of background calls. The detail fetch fills the text views, a read mark is then
 * sent, and a status fetch sets ANYC, which initButton turns into a visible action button. Each
 * step hands back to the main thread through a Handler before the next thread starts. The deal
 * screen and the two submit screens report back through onActivityResult, which shows a toast and
 * reloads the whole chain when the flow moves on.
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

public class BMFW_InfoActivity extends Activity {
	private static final String[] mStrings = { "同意通过", "返回修改","否决废弃" };
	Intent intent;
	TextView txtFWWH;
	TextView txtWJBT;
	TextView txtYGRM;
	TextView txtNGDW;
	TextView txtLXDH;
	TextView txtNGSJ;
	TextView txtSHYJ;
	TextView txtHQYJ;
	TextView txtHGYJ;
	TextView txtLDQF;
	TextView txtFGSH;
	TextView txtBZXX;
	Button BtnOperation;
	Button BtnOperation_submit;
	Spinner s1;
	ArrayAdapter<String> adapter;
	Context context;
	ArrayList<String> data;
	View convertView;
	ProgressDialog pd ;
	String[] details;
	/**
	 * Defaults to "all" and is replaced only when the intent carries a dbfl extra.
	 */
	String dbfl="all";
	String uno=null;
	String NBBM="";
	String WJBT="";
	/**
	 * Four-character status set by getStatus: "0011" shows the deal button, "1100" the submit
	 * button, and anything else hides the top bar. It starts empty and is not reset between
	 * reloads.
	 */
	String ANYC="";
	String BMMC="";
	String DXNM="";
	/**
	 * Set when the deal screen returns code 20 and cleared after the second submit screen returns;
	 * while it is set, a "1100" status makes initButton open the first submit screen without a
	 * tap.
	 */
	private boolean isDealOver=false;
	/**
	 * Built during construction on the main thread, so runnables posted here from worker threads
	 * run on the UI thread.
	 */
	final Handler cwjHandler = new Handler();
	  /**
	   * Runs once the details have been decoded: it fills the views first, then starts the
	   * read-mark call that leads on to the status fetch.
	   */
	  final Runnable mUpdateResults = new Runnable() {
	        public void run() {
	        	updateUI();
	        	setReadMark();
	        }
	    };
	    /**
	     * Also bound to the main thread. Message 2 comes from setReadMark on success or failure
	     * and starts getStatus; message 0 comes from getStatus in every case and refreshes the
	     * buttons.
	     */
	    Handler myHandler = new Handler() {
	        public void handleMessage(Message msg) {  
	           switch(msg.what){
	           case 0:
	        	   // ANYC stays empty when the status request failed
	        	   if (ANYC.length() > 2) {
	        		   Log.i("-----", ANYC.substring(2, 3));
	        	   }
	        	   initButton();
	        	   break;
	           case 2:
	        	   getStatus();
	        	   break;
	        	}//end switch
	           super.handleMessage(msg);
	        }
	 };
	    /**
	     * Sends code 0105 through Move_Update with the Base64 table name and record key. The reply
	     * is parsed but its Result is not used, and message 2 is sent whether the call succeeds or
	     * throws, so the status fetch always follows.
	     */
	    private void setReadMark() {
	        new Thread() {
				@Override
				public void run() {
					try {
						SoapObject rpc = new SoapObject("http://tempuri.org/",
								"Move_Update");
						rpc.addProperty("Code", "0105");
						rpc.addProperty("Info", "{\"root\":" + "[" + "{"
								+ "\"TableName\":\"" + Base64.encode(BMMC) + "\","
								+ "\"jlnm\":\"" + Base64.encode(NBBM)
								+ "\"" + "}" + "]" + "}");
						rpc.addProperty("SNum", LoginActivity.SNum);
						rpc.addProperty("ipdz", LoginActivity.IP);
						rpc.addProperty("yhnm", LoginServices.GetNBBM());
						final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
								SoapEnvelope.VER11);
						envelope.setOutputSoapObject(rpc);
						System.out.println(rpc + "0105");
						envelope.bodyOut = rpc;
						envelope.dotNet = true;
						envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

						HttpTransportSE mt = new HttpTransportSE(
								"https://oa.example/WebServer/Service/DBHelperOra.asmx");
						mt.call("http://tempuri.org/Move_Update", envelope);
						Object retObj = null;
						retObj = envelope.getResponse();
						final String address = String.valueOf(retObj);
						Log.i("moa", "moa---------------" + "0105" + address);
						// A reply that ksoap2 renders as "anyType{}" is empty and is skipped; the
						// single & evaluates both tests.
						if ((envelope.getResponse() != null)
								& (!("anyType{}".equalsIgnoreCase(address)))) {

							JSONObject obj = new JSONObject(address);
							JSONArray rows = obj.getJSONArray("root");
							if (rows.length() > 0) {
								JSONObject order = rows.getJSONObject(0);
								order.has("Result");
							}
						}
						myHandler.sendEmptyMessage(2);
					} catch (Exception e) {
						myHandler.sendEmptyMessage(2);
					}
				}
			}.start();
		}//end of setReadMark
	    /**
	     * Asks code 0111 for the record's workflow state, adding wdms encoded from "2", and maps
	     * the first row to ANYC. If the call throws, the reply is empty or a field is missing,
	     * ANYC keeps its previous value, and message 0 is still sent.
	     */
	    private void getStatus() {
			new Thread() {
				@Override
				public void run() {
					try {
						SoapObject rpc = new SoapObject("http://tempuri.org/",
								"Move_GetDate");
						rpc.addProperty("Code", "0111");
						rpc.addProperty("Info", "{\"root\":" + "[" + "{"
								+ "\"TableName\":\"" + Base64.encode(BMMC) + "\","
								+ "\"jlnm\":\"" + Base64.encode(NBBM)
								+ "\"," + "\"wdms\":\"" + Base64.encode("2")
								+ "\"" + "}" + "]" + "}");
						rpc.addProperty("SNum", LoginActivity.SNum);
						rpc.addProperty("ipdz", LoginActivity.IP);
						rpc.addProperty("yhnm", LoginServices.GetNBBM());
						final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
								SoapEnvelope.VER11);
						envelope.setOutputSoapObject(rpc);
						envelope.bodyOut = rpc;
						envelope.dotNet = true;
						envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

						HttpTransportSE mt = new HttpTransportSE(
								"https://oa.example/WebServer/Service/DBHelperOra.asmx");
						mt.call("http://tempuri.org/Move_GetDate", envelope);
						Object retObj = null;
						retObj = envelope.getResponse();
						final String address = String.valueOf(retObj);
						if ((envelope.getResponse() != null)
								& (!("anyType{}".equalsIgnoreCase(address)))) {
							System.out.println("!!@@!!@@" + address);

							JSONObject obj = new JSONObject(address);
							JSONArray rows = obj.getJSONArray("root");
							if (rows.length() > 0) {
								JSONObject order = rows.getJSONObject(0);
								// CLA is tested first, so a row where both CLA and TJ decode to
								// "0" yields "0011". An empty root array gives "0000".
								if (Base64.decode(order.getString("CLA").toString()).equals("0")) {
									ANYC = "0011";
								} else if (Base64.decode(order.getString("TJ").toString()).equals(
										"0")) {
									ANYC = "1100";
								} else
									ANYC = "0000";
							} else {
								ANYC = "0000";
							}
						}
						myHandler.sendEmptyMessage(0);
					} catch (Exception e) {
						myHandler.sendEmptyMessage(0);
					}
				}
			}.start();
		}//end of getStatus
	    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request codes are layout resource ids, matched against the screens started in
		// initButton and in the submit_one branch below.
		switch (requestCode) {
		case R.layout.doc_deal://节点操作返回
			// After a successful deal the chain reloads; if the new status is "1100", initButton
			// then opens the first submit screen by itself because isDealOver is set.
			if (resultCode == 20) {
				isDealOver=true;
				showToast("处理成功！");
				IniDoc();
			} else {
				// Any other result code, such as a cancel, reloads nothing and shows no toast.
				if (resultCode == 21) {
					showToast("处理失败，请稍候再试或联系管理员！");
				}
			}
			break;
		case R.layout.submit_one:
			// Success on the first submit screen chains into the second, passing the choice left
			// in publicClassAsService.strChoicedStateNbbm as HJNM together with the record keys.
			if (resultCode == 20) {
				// 返回结果
				Log.i("moa", "-----------submitone:" + publicClassAsService.strChoicedStateNbbm);
				Intent intent = new Intent();
				intent.putExtra("HJNM", publicClassAsService.strChoicedStateNbbm);
				intent.putExtra("BMMC", this.BMMC);
				intent.putExtra("NBBM", this.NBBM);
				intent.setClass(BMFW_InfoActivity.this, Submit_Two_Activity.class);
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
			default:
				break;
			}
			// Every result from the second screen, a cancel included, ends the flow: the flag is
			// cleared so the reload only refreshes the view and buttons.
			isDealOver=false;
			IniDoc();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	/**
	 * Called on the main thread after each status fetch; it shows at most one of the two buttons
	 * and closes the progress dialog.
	 */
	protected void initButton() {
		if (ANYC.equalsIgnoreCase("0011")) {
			RelativeLayout rlayout=(RelativeLayout)findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);
			this.BtnOperation.setVisibility(View.VISIBLE);
			this.BtnOperation_submit.setVisibility(View.GONE);
			// setOnClickListener replaces any earlier listener, so repeated reloads do not stack
			// handlers.
			this.BtnOperation.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("NBBM", NBBM);
					intent.putExtra("BMMC", BMMC);
					intent.setClass(BMFW_InfoActivity.this,
							DocDealActivity.class);
					startActivityForResult(intent, R.layout.doc_deal);
					
				}
			});			
		} else if (ANYC.equalsIgnoreCase("1100")) {
			RelativeLayout rlayout=(RelativeLayout)findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);
			this.BtnOperation.setVisibility(View.GONE);
			this.BtnOperation_submit.setVisibility(View.VISIBLE);
			this.BtnOperation_submit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();

					intent.putExtra("NBBM", NBBM);
					intent.putExtra("BMMC", BMMC);
					intent.putExtra("DXNM", DXNM);
					intent.setClass(BMFW_InfoActivity.this,
							Submit_One_Activity.class);
					startActivityForResult(intent, R.layout.submit_one);
				}
			});
			
			// Continues straight into submission after a completed deal, with the same extras the
			// button would send.
			if(isDealOver){
				Intent intent = new Intent();
				intent.putExtra("NBBM", NBBM);
				intent.putExtra("BMMC", BMMC);
				intent.putExtra("DXNM", DXNM);
				intent.setClass(BMFW_InfoActivity.this,
						Submit_One_Activity.class);
				startActivityForResult(intent, R.layout.submit_one);
			}
		} else {
			RelativeLayout rlayout=(RelativeLayout)findViewById(R.id.layout_topmen);			
			rlayout.setVisibility(View.GONE);
		}
		if (pd != null) {
			pd.dismiss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		this.context = BMFW_InfoActivity.this;
		// An empty user id, a null one or the fixed placeholder id sends the user to LoginActivity
		// and closes this screen before any layout is set.
		if ("".equals(LoginServices.GetNBBM())
				|| LoginServices.GetNBBM() == null
				|| "00000-000-0000-0000-000".equals(LoginServices.GetNBBM())) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			setContentView(R.layout.bumenfawen);
			this.BtnOperation = (Button) findViewById(R.id.BtnOperation);
			this.BtnOperation_submit = (Button) findViewById(R.id.BtnOperation_submit);
			// Indeterminate and cancelable; it is dismissed by the detail thread, by the
			// load-error runnable and by initButton.
			pd = ProgressDialog.show(BMFW_InfoActivity.this, "请稍候", "正在连接服务器...", true, true);
			IniDoc();
		}
	   
	}
	
	private void IniDoc(){
		// Reads the keys from the same launching intent each time, so a reload after a result
		// repeats the whole chain for the same record.
		intent = getIntent();
		this.uno = intent.getStringExtra("uno");
		this.NBBM = intent.getStringExtra("NBBM");
		this.DXNM = intent.getStringExtra("DXNM");
		this.BMMC = intent.getStringExtra("BMMC");
		Log.i("moa", "ZYDH:---------------"+DXNM+"," +this.uno);
		if (intent.hasExtra("dbfl")) {
			dbfl = intent.getStringExtra("dbfl");
		}
		// A String argument resolves to the private overload below, not to
		// Activity.setTitle(CharSequence), so the window title is left as it is.
		this.setTitle(BMMC);
		GetBDetailAction();
	}

	private void setTitle(String TableName){
		
	}
	
	/**
	 * Fetches the record with code 0201 on a worker thread and decodes fifteen Base64 fields from
	 * the first row into details, in the order of the inline comment. It posts mUpdateResults only
	 * after a row is decoded, so an empty or anyType reply starts neither the read mark nor the
	 * status fetch.
	 */
	private void GetBDetailAction() {
		new Thread() {
			@Override
			public void run() {
				// Gives this worker thread its own Looper; results still go to the UI through
				// cwjHandler, which belongs to the main thread.
				Looper.prepare();
				try {
					SoapObject rpc = new SoapObject("http://tempuri.org/",
							"Move_GetDate");
					rpc.addProperty("Code", "0201");
					rpc.addProperty("Info", "{\"root\":" + "[" + "{"
							+ "\"TableName\":\"" + Base64.encode(BMMC) + "\","
							+ "\"jlnm\":\"" + Base64.encode(NBBM)
							+ "\"" + "}" + "]" + "}");
					rpc.addProperty("SNum", LoginActivity.SNum);
					rpc.addProperty("ipdz", LoginActivity.IP);
					rpc.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(rpc);
					envelope.bodyOut = rpc;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

					HttpTransportSE mt = new HttpTransportSE(
							"https://oa.example/WebServer/Service/DBHelperOra.asmx");
					mt.call("http://tempuri.org/Move_GetDate", envelope);
					Object retObj = null;
					retObj = envelope.getResponse();
					String address = String.valueOf(retObj);
					Log.i("moa", "mark!-!_!_!_!_!_!_" + address);
					if ((address != null)
							& (!("anyType{}".equalsIgnoreCase(address)))) {

						JSONObject obj = new JSONObject(address);
						JSONArray rows = obj.getJSONArray("root");
						if (rows.length() > 0) {
							JSONObject order = rows.getJSONObject(0);
							details = new String[] {
									// S_NBBM,FWZ,FWN,FWH,WJBT,NGDW,NGRM,LXDH,NGSJ,SHYJ,
									// HQYJ,BGSH,FGPS,QFPS,BZXX
									Base64.decode(order.getString("S_NBBM").toString()),
									Base64.decode(order.getString("FWZ").toString()),
									Base64.decode(order.getString("FWN").toString()),
									Base64.decode(order.getString("FWH").toString()),
									Base64.decode(order.getString("WJBT").toString()),
									Base64.decode(order.getString("NGDW").toString()),
									Base64.decode(order.getString("NGRM").toString()),
									Base64.decode(order.getString("LXDH").toString()),
									Base64.decode(order.getString("NGSJ").toString()),
									Base64.decode(order.getString("SHYJ").toString()),
									Base64.decode(order.getString("HQYJ").toString()),
									Base64.decode(order.getString("BGSH").toString()),
									Base64.decode(order.getString("FGPS").toString()),
									Base64.decode(order.getString("QFPS").toString()),
									Base64.decode(order.getString("BZXX").toString()) };
							cwjHandler.post(mUpdateResults);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// On any failure, including a missing field, the dialog is closed and a toast
					// is shown on the main thread; the status chain does not start.
					cwjHandler.post(new Runnable() {
						public void run() {
							if (pd != null) {
								pd.dismiss();
							}
							showToast("加载失败，请稍候再试或联系管理员！");
						}
					});
				}
				// Runs on both paths, so the dialog closes when the detail call ends, usually
				// before the read-mark and status calls finish.
				pd.dismiss();
			}

		}.start();
	}

	
	/**
	 * Looks the views up again on each call and reads details by index; index 0 is not shown.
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
		txtLDQF = (TextView) findViewById(R.id.txtLDQF);
		txtFGSH = (TextView) findViewById(R.id.txtFGSH);
		txtBZXX = (TextView) findViewById(R.id.txtBZXX);
		// NGSJ is normalised by turning slashes into dashes and reparsing. A prefix such as 7-3-5
		// becomes 7-03-05, and any trailing time text is dropped because parse stops after the
		// pattern. If parsing fails, the dashed text is shown unchanged.
		String tempDiyNgsj = details[8].replaceAll("/", "-");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date date = sdf.parse(tempDiyNgsj);
			tempDiyNgsj = sdf.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The number is built from indices 1 to 3 followed by 号; for parts "A", "2" and "15" the
		// text is A215号.
		txtFWWH.setText(details[1] + details[2] +details[3] + "号");
		txtWJBT.setText(details[4]);
		txtYGRM.setText(details[5]);
		txtNGDW.setText(details[6]);
		txtLXDH.setText(details[7]);
		txtNGSJ.setText(tempDiyNgsj);
		// In the five opinion texts each <br/> becomes a line break; BZXX at index 14 is shown as
		// received.
		txtSHYJ.setText(details[9].replaceAll("<br/>", "\n"));
		txtHQYJ.setText(details[10].replaceAll("<br/>", "\n"));
		txtHGYJ.setText(details[11].replaceAll("<br/>", "\n"));
		txtLDQF.setText(details[12].replaceAll("<br/>", "\n"));
		txtFGSH.setText(details[13].replaceAll("<br/>", "\n"));
		txtBZXX.setText(details[14]);
	}

	/**
	 * Every caller runs on the main thread: onActivityResult, and the error runnable posted to
	 * cwjHandler.
	 */
	void showToast(CharSequence msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

}
