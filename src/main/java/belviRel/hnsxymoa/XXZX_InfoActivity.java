/*
 * Shows one record fetched from a SOAP web service and, depending on the record's workflow status,
 * offers a deal or a submit action. onCreate sends a user without a valid login id to
 * LoginActivity; otherwise IniDoc copies the record keys from the launching Intent, and a worker
 * thread fetches the record. The record is then rendered by updateUI on the main thread, after
 * which setReadMark and getStatus run one after the other. Worker threads report back through
 * myHandler: message 2 starts the status query and message 0 runs initButton, which picks the
 * visible button from the ANYC code. Results from the deal and submit screens return through
 * onActivityResult, which reloads the record.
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

public class XXZX_InfoActivity extends Activity {
	
	Button BtnOperation;
	Button BtnOperation_submit;
	Spinner spinner;
	ProgressDialog pd;
	/**
	 * Starts as "all" and is replaced only when the launching Intent carries a dbfl extra.
	 */
	String dbfl = "all";
	String uno = null;
	/**
	 * Record key, sent Base64-encoded as jlnm in every request and forwarded to each child screen.
	 */
	String NBBM = "";
	String WJBT = "";
	/**
	 * Four-character status set by getStatus: "0011" shows the deal button, "1100" shows the
	 * submit button, and any other value hides the top bar.
	 */
	String ANYC = "";
	String BMMC = "";
	String DXNM = "";
	
	Context context;
	
	ArrayAdapter<String> adapter;
	ArrayList<String> data;
	View convertView;
	Intent intent;
	/**
	 * Holds the 19 decoded columns of the 0201 response. GetBDetailAction fixes their order and
	 * updateUI reads them by position.
	 */
	String[] details;
	
	TextView txtXFXM,txtSYLB,txtXB,txtRQ,txtNL,txtSFZH,txtGZDW,txtHFFS,txtLXDH,txtDZYX,txtYZBM,txtTXDZ,txtXFBT,txtWJZY,txtNBYJ,txtPSYJ,txtCLJG,txtBZXX;
	
	/**
	 * Set after a successful deal so that the next initButton in the "1100" state opens
	 * Submit_One_Activity without a click. It is cleared once the second submit screen returns.
	 */
	private boolean isDealOver = false;
	
	private static final String[] mStrings = {"同意通过", "返回修改", "否决废弃"};

	/**
	 * Created together with the activity on the main thread, so runnables posted to it run on the
	 * UI thread.
	 */
	final Handler cwjHandler = new Handler();

	// Create runnable for posting
	final Runnable mUpdateResults = new Runnable() {
	    public void run() {
	        updateUI();
	        setReadMark();
	    }
	};

	/**
	 * Receives worker-thread results on the main thread: 0 means ANYC is ready for initButton, and
	 * 2 means the read mark has finished and the status should be queried.
	 */
	Handler myHandler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case 0:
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

    /**
     * Sends request code 0105 with the table name and record key to mark the record as read. The
     * response is parsed, but it does not change what happens next.
     */
    private void setReadMark() {
		new Thread(){
			public void run(){
				try {
					SoapObject request = new SoapObject("http://tempuri.org/",
							"Move_Update");
					request.addProperty("Code", "0105");
					request.addProperty("Info", "{\"root\":[{\"TableName\":\""+Base64.encode(BMMC)+"\",\"jlnm\":\"" + Base64.encode(NBBM) + "\"}]}");
					request.addProperty("SNum", LoginActivity.SNum);
					request.addProperty("ipdz", LoginActivity.IP);
					request.addProperty("yhnm", LoginServices.GetNBBM());

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

					HttpTransportSE transport = new HttpTransportSE(
							"https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
					transport.call(
							"http://tempuri.org/Move_Update",
							envelope);
					Object response = envelope.getResponse();
					String str = String.valueOf(response);
					Log.i("moa", "moa----------------进入了更新状态线程" + str);

					// String.valueOf turns a null response into "null", so str is never null and k
					// carries the null check. i becomes 1 only when the response exists and is not
					// "anyType{}".
					int k = (envelope.getResponse() != null) ? 1 : 0;
					int l = 0;
					if (str != null) {

						if (!"anyType{}".equalsIgnoreCase(str)) {

							l = 1;
						}
					}
					int i = k & l;
					if (i != 0) {
						JSONObject rootObject = new JSONObject(str);
						JSONArray rootArray = rootObject
								.getJSONArray("root");
						if (rootArray.length() > 0) {
							JSONObject firstItem = rootArray
									.getJSONObject(0);

							firstItem.has("Result");

						}
					}
					// Sent both on success and from the catch, so a failed read-mark call still
					// leads to the status query.
					myHandler.sendEmptyMessage(2);
				} catch (Exception e) {

					myHandler.sendEmptyMessage(2);
				}
			}
		}.start();
	}

	/**
	 * Queries request code 0111 with wdms set to Base64 "2", then reduces the CLA and TJ columns
	 * of the first row to an ANYC code. Every path ends with message 0.
	 */
	private void getStatus(){
		new Thread(){
			public void run(){
				try {
					SoapObject request = new SoapObject("http://tempuri.org/",
							"Move_GetDate");
					request.addProperty("Code", "0111");
					request.addProperty("Info",
							"{\"root\":[{\"TableName\":\""+Base64.encode(BMMC)+"\",\"jlnm\":\""
									+ Base64.encode(NBBM) + "\",\"wdms\":\""
									+ Base64.encode("2") + "\"}]}");
					request.addProperty("SNum", LoginActivity.SNum);
					request.addProperty("ipdz", LoginActivity.IP);
					request.addProperty("yhnm", LoginServices.GetNBBM());

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

					HttpTransportSE transport = new HttpTransportSE(
							"https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
					transport.call(
							"http://tempuri.org/Move_GetDate",
							envelope);
					Object response = envelope
							.getResponse();
					String str = String.valueOf(response);
					int k = (envelope.getResponse() != null) ? 1 : 0;
					int l = 0;
					if (str != null) {
						if (!"anyType{}".equalsIgnoreCase(str)) {

							l = 1;
						}
					}
					int i = k & l;
					if (i != 0) {
						System.out.println("!!@@!!@@" + str);
						JSONObject rootObject = new JSONObject(str);
						JSONArray rootArray = rootObject
								.getJSONArray("root");
						if (rootArray.length() > 0) {
							JSONObject firstItem = rootArray
									.getJSONObject(0);

							// CLA is checked before TJ, so a row where both decode to "0" yields
							// "0011" and shows the deal button.
							if (Base64.decode(
									firstItem.getString("CLA").toString())
									.equals("0")) {
								ANYC = "0011";
							} else if (Base64.decode(
									firstItem.getString("TJ").toString())
									.equals("0")) {

								ANYC = "1100";
							} else {

								ANYC = "0000";
							}
						}else{
							ANYC = "0000";
						}
						myHandler.sendEmptyMessage(0);
					} else {
						ANYC = "0000";
						myHandler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					ANYC = "0000";
					myHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes reuse layout ids: the deal screen, the first submit screen and the second
		// submit screen.
		switch (requestCode) {
			case R.layout.doc_deal:
				// Child screens return 20 for success and 21 for failure. Any other code here is
				// ignored silently.
				if(resultCode == 20){
					isDealOver = true;
					showToast("处理成功！");
					// Reloads the record and status. If the status comes back as "1100",
					// initButton then opens the first submit screen because isDealOver is now
					// true.
					IniDoc();
				}else if(resultCode == 21){
					showToast("处理失败，请稍候再试或联系管理员！");
				}

				break;
			case R.layout.submit_one:
				if(resultCode == 20 ){
					Log.i("moa", "-----------submitone:" + publicClassAsService.strChoicedStateNbbm);
					// Chains the first submit screen into the second one, passing the state chosen
					// there (read from publicClassAsService) as HJNM.
					Intent intent = new Intent();
					intent.putExtra("HJNM", publicClassAsService.strChoicedStateNbbm);
					intent.putExtra("BMMC", BMMC);
					intent.putExtra("NBBM",NBBM);
					intent.setClass(this, Submit_Two_Activity.class);
					startActivityForResult(intent, R.layout.submit_two);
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
				// Runs for every result code, including a cancel, so the automatic submit is not
				// repeated and the record is refreshed.
				isDealOver = false;
				IniDoc();
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sets up the top bar for ANYC: exactly one of the two buttons is shown, or the whole bar is
	 * hidden. It also ends the loading dialog.
	 */
	protected void initButton(){
		if(ANYC.equalsIgnoreCase("0011")) {
			RelativeLayout rlayout=(RelativeLayout)findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);
			BtnOperation.setVisibility(View.VISIBLE);
			BtnOperation_submit.setVisibility(View.GONE);

			BtnOperation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("NBBM", NBBM);
					intent.putExtra("BMMC", BMMC);
					intent.setClass(XXZX_InfoActivity.this, DocDealActivity.class);
					startActivityForResult(intent, R.layout.doc_deal);
				}
			});

		}else if (ANYC.equalsIgnoreCase("1100")){
			RelativeLayout rlayout=(RelativeLayout)findViewById(R.id.layout_topmen);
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
					intent.setClass(XXZX_InfoActivity.this, Submit_One_Activity.class);
					startActivityForResult(intent, R.layout.submit_one);
				}
			});

			// Opens the first submit screen straight away when a deal has just succeeded, instead
			// of waiting for a click.
			if(isDealOver){
				Intent intent = new Intent();
				intent.putExtra("NBBM", NBBM);
				intent.putExtra("BMMC", BMMC);
				intent.putExtra("DXNM", DXNM);
				intent.setClass(this, Submit_One_Activity.class);
				startActivityForResult(intent, R.layout.submit_one);
			}

		}else{
			RelativeLayout rlayout=(RelativeLayout)findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.GONE);
		}
		// pd is null when onCreate took the login branch; otherwise this closes the dialog opened
		// in onCreate.
		if (pd != null)
			pd.dismiss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
        // An empty id, a null id or the listed placeholder id all count as not logged in. The
        // activity then finishes without setting a layout.
        if ("".equals(LoginServices.GetNBBM())
                || LoginServices.GetNBBM() == null
                || "00000-000-0000-0000-000".equals(LoginServices.GetNBBM())) {
            Intent intent = new Intent(XXZX_InfoActivity.this,
                    LoginActivity.class);
            XXZX_InfoActivity.this.startActivity(intent);
			finish();
        }else{
        	setContentView(R.layout.xinxizixun);
			BtnOperation=(Button)findViewById(R.id.BtnOperation);
			BtnOperation_submit=(Button) findViewById(R.id.BtnOperation_submit);

        	// A cancelable dialog that stays open until initButton, GetBDetailAction or the
        	// showToast runnable dismisses it.
        	pd = ProgressDialog.show(XXZX_InfoActivity.this, "请稍候", "正在连接服务器...", true, true);
        	
			IniDoc();
        }
	}
	
	private void IniDoc(){
		intent = getIntent();
		// Each reload rereads the same Intent extras, so NBBM, BMMC and DXNM never change during
		// the activity's life.
		uno = intent.getStringExtra("uno");
		NBBM = intent.getStringExtra("NBBM");
		DXNM = intent.getStringExtra("DXNM");
		BMMC = intent.getStringExtra("BMMC");
		Log.i("moa", "ZYDH:---------------"+DXNM +","+uno);
		if(intent.hasExtra("dbfl"))
			dbfl = intent.getStringExtra("dbfl");
		// The title method has an empty body, so this call has no visible effect.
		setTitle(BMMC);
		
		GetBDetailAction();
	}
	
	private void setTitle(String TableName){
		
	}
	
	private void GetBDetailAction(){
		new Thread() {
			@Override
			public void run() {
				// Gives this worker thread a Looper, which Android requires before a Handler or
				// Toast can be created on the thread.
				Looper.prepare();
				try {
					SoapObject request = new SoapObject("http://tempuri.org/",
							"Move_GetDate");
					request.addProperty("Code", "0201");
					request.addProperty("Info", "{\"root\":[{\"TableName\":\""+Base64.encode(BMMC)+"\",\"jlnm\":\"" + Base64.encode(NBBM) + "\"}]}");
					request.addProperty("SNum", LoginActivity.SNum);
					request.addProperty("ipdz", LoginActivity.IP);
					request.addProperty("yhnm", LoginServices.GetNBBM());

					// 110 is the value of SoapEnvelope.VER11, the same version the other two
					// requests use.
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							110);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.encodingStyle="http://schemas.xmlsoap.org/soap/encoding/";
					HttpTransportSE ht = new HttpTransportSE(
							"https://oa.school.example/WebServer/Service/DBHelperOra.asmx");

					ht.call("http://tempuri.org/Move_GetDate", envelope);

					Object response = envelope.getResponse();
					String responseText = String.valueOf(response);

					Log.i("moa", "mark!-!_!_!_!_!_!_" + responseText);
					if (responseText != null
							&& !"anyType{}".equalsIgnoreCase(responseText)) {
						JSONObject jsb = new JSONObject(responseText);
						JSONArray jsonarray = jsb.getJSONArray("root");
						if(jsonarray.length() > 0){
							JSONObject obj = jsonarray.getJSONObject(0);
							// The index order here must match updateUI: for example, index 3
							// (ZD05) is shown as a date and index 13 (ZD01) fills txtXFBT. Index 0
							// is never displayed.
							details = new String[]{
									Base64.decode(obj.getString("S_NBBM")),
									Base64.decode(obj.getString("ZD13")),
									Base64.decode(obj.getString("ZD02")),
									Base64.decode(obj.getString("ZD05")),
									Base64.decode(obj.getString("ZD03")),
									Base64.decode(obj.getString("ZD04")),
									Base64.decode(obj.getString("ZD06")),
									Base64.decode(obj.getString("ZD07")),
									Base64.decode(obj.getString("ZD08")),
									Base64.decode(obj.getString("ZD09")),
									Base64.decode(obj.getString("ZD10")),
									Base64.decode(obj.getString("ZD11")),
									Base64.decode(obj.getString("ZD12")),
									Base64.decode(obj.getString("ZD01")),
									Base64.decode(obj.getString("ZD41")),
									Base64.decode(obj.getString("ZD42")),
									Base64.decode(obj.getString("ZD43")),
									Base64.decode(obj.getString("ZD44")),
									Base64.decode(obj.getString("ZD36"))
							};
							// Posted only when a row exists. With an empty root array the views
							// stay unfilled and the status chain does not start.
							cwjHandler.post(mUpdateResults);
						}
					}
					// Runs whether or not a row was found. An exception skips this call, and the
					// posted showToast runnable dismisses the dialog instead.
					pd.dismiss();

				} catch (Exception e) {
					e.printStackTrace();
					cwjHandler.post(showToast);
				}
			}

		}.start();
	}

    private void updateUI() {
		txtSYLB = (TextView)findViewById(R.id.txtSYLB);
		txtXFXM = (TextView)findViewById(R.id.txtXFXM);
		txtRQ = (TextView)findViewById(R.id.txtRQ);
		txtXB = (TextView)findViewById(R.id.txtXB);
		txtNL = (TextView)findViewById(R.id.txtNL);
		txtSFZH = (TextView)findViewById(R.id.txtSFZH);
		txtGZDW = (TextView)findViewById(R.id.txtGZDW);
		txtHFFS = (TextView)findViewById(R.id.txtHFFS);
		txtLXDH = (TextView)findViewById(R.id.txtLXDH);
		txtDZYX = (TextView)findViewById(R.id.txtDZYX);
		txtYZBM = (TextView)findViewById(R.id.txtYZBM);
		txtTXDZ = (TextView)findViewById(R.id.txtTXDZ);
		txtXFBT = (TextView)findViewById(R.id.txtXFBT);
		txtWJZY = (TextView)findViewById(R.id.txtWJZY);
		txtNBYJ = (TextView)findViewById(R.id.txtNBYJ);
		txtPSYJ = (TextView) findViewById(R.id.txtPSYJ);
		txtCLJG = (TextView)findViewById(R.id.txtCLJG);
		txtBZXX = (TextView)findViewById(R.id.txtBZXX);

        // Slashes become dashes, and a successful parse reformats the value, so a single-digit
        // month or day becomes zero-padded. If parsing fails, the dashed text is shown as it is.
        String str1 = details[3].replaceAll("/", "-");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date1;
		try {
			date1 = sdf.parse(str1);
			str1 = sdf.format(date1);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		txtSYLB.setText(details[1]);
		txtXFXM.setText(details[2]);
		txtRQ.setText(str1);
		txtXB.setText(details[4]);
		txtNL.setText(details[5]);
		txtSFZH.setText(details[6]);
		txtGZDW.setText(details[7]);
		txtHFFS.setText(details[8]);
		txtLXDH.setText(details[9]);
		txtDZYX.setText(details[10]);
		txtYZBM.setText(details[11]);
		txtTXDZ.setText(details[12]);
		txtXFBT.setText(details[13]);
		txtWJZY.setText(details[14]);
		// The three opinion fields replace each literal <br/> with a newline so a TextView shows
		// the breaks.
		txtNBYJ.setText(details[15].replaceAll("<br/>","\n"));
		txtPSYJ.setText(details[16].replaceAll("<br/>","\n"));
		txtCLJG.setText(details[17].replaceAll("<br/>","\n"));
		txtBZXX.setText(details[18]);
    }
	
	void showToast(CharSequence msg)
	{
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Posted from the detail thread when any step fails. It shows the failure message and closes
	 * the loading dialog on the main thread.
	 */
	final Runnable showToast = new Runnable() {
		public void run() {
			showToast("处理失败，请稍候再试或联系管理员！");

			pd.dismiss();
		}
	};
}
