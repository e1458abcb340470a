/*
 * Shows one record's detail screen: it fetches the record over SOAP, fills the text views, marks
 * the record as read, then looks up its status to decide which action buttons to show. The calls
 * run as a chain: IniDoc starts GetBDetailAction on a worker thread. On success that posts
 * mUpdateResults to the main thread, which runs updateUI and then setReadMark. setReadMark always
 * sends message 2, which starts getStatus. getStatus sets ANYC and always sends message 0, which
 * runs initButton. Results from the deal and submit screens come back through onActivityResult,
 * which restarts the chain with IniDoc.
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

public class SJXX_InfoActivity extends Activity {

	/**
	 * Eighteen decoded detail values, filled by GetBDetailAction in the order of the JSON keys it
	 * reads; updateUI shows indices 1 to 17, and index 0 (S_NBBM) is not displayed.
	 */
	String[] sa;
	Spinner s1;
	TextView txtXJBH, txtYHXM, txtLYSJ, txtLXDH, txtEMAIL, txtLXDZ, txtWJBT,
			txtWJNR, txtNBYJ, txtLDYJ, txtHFFS, txtHFSJ, txtHFDX, txtHFR,
			txtHFNR, txtBMYJ, txtBZXX;
	String dbfl = "all";
	String uno = null;
	String NBBM = "";
	String WJBT = "";
	Context context;
	ProgressDialog pd;
	ArrayAdapter<String> adapter;
	ArrayList<String> data;
	private static final String[] mStrings = { "同意通过", "返回修改", "否决废弃" };
	Intent intent;
	View convertView;
	Button BtnOperation, BtnOperation_submit;
	/**
	 * ANYC holds a status code that getStatus sets to "0011", "1100" or "0000" and initButton
	 * reads; BMMC, NBBM and DXNM come from the launching intent and are sent to the server and to
	 * the follow-up screens.
	 */
	String ANYC = "", BMMC = "", DXNM = "";
	/**
	 * Set when the deal screen returns 20. While it is true and the status is "1100", initButton
	 * opens the submit step by itself. It is cleared after the second submit screen returns.
	 */
	private boolean isDealOver = false;
    /**
     * 取得一个Handler对象，用来post线程。<br>
     */
	final Handler cwjHandler = new Handler();

    /**
     * 显示数据。<br>
     */
    final Runnable mUpdateResults = new Runnable() {
            // Runs updateUI before the read-mark request, so the detail is on screen before the
            // status chain begins.
            public void run() {
                updateUI();
                setReadMark();
            }
    };
    /**
     * Also bound to the main thread, so initButton and getStatus are started from the UI thread
     * even though worker threads send the messages.
     */
    Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// ANYC is still empty when the status request failed before setting it
				if (ANYC.length() >= 3)
					Log.i("-----", ANYC.substring(2, 3));
				initButton();
				break;

			case (2):
				getStatus();
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Sends request code 0105 to Move_Update with the Base64-encoded table name and record id. Its
	 * reply does not affect the screen, and message 2 is sent on success and on any exception
	 * alike, so the status lookup always follows.
	 */
	private void setReadMark(){
		new Thread() {
			public void run() {
				try {
					
					SoapObject rpc = new SoapObject("http://tempuri.org/",
					  "Move_Update");
					
					rpc.addProperty("Code", "0105");
	                rpc.addProperty("Info", "{\"root\":[{\"TableName\":\"" + Base64.encode(BMMC)
					  + "\",\"jlnm\":\"" + Base64.encode(NBBM) + "\"}]}");
	                rpc.addProperty("SNum", LoginActivity.SNum);
	                rpc.addProperty("ipdz", LoginActivity.IP);
	                rpc.addProperty("yhnm", LoginServices.GetNBBM());

	                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
	                        SoapEnvelope.VER11);
	                envelope.setOutputSoapObject(rpc);
					envelope.bodyOut = rpc;
	                envelope.dotNet = true;
					envelope.encodingStyle="http://schemas.xmlsoap.org/soap/encoding/";
					HttpTransportSE ht = new HttpTransportSE(
					  "https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
	                ht.call("http://tempuri.org/Move_Update", envelope);
	                Object result=null;
	                result = envelope.getResponse();
					  String strResult = String.valueOf(result);
					  Log.i("moa", "moa----------------进入了更新状态线程"+strResult);
	                boolean hasData = true;
	                if (strResult.equalsIgnoreCase("anyType{}"))
	                    hasData = false;
	                if ((envelope.getResponse() != null) & hasData) {
	                	JSONArray ja = new JSONObject(strResult)
						  .getJSONArray("root");
	                    if (ja.length() > 0) {
	                        JSONObject JO = ja.getJSONObject(0);
	                        JO.has("Result");

	                    }
	                }
	                myHandler.sendEmptyMessage(2);
				} catch (Exception e) {
					myHandler.sendEmptyMessage(2);
				}
			};

		}.start();

	};
	/**
	 * Asks Move_GetDate (code 0111, wdms "2") for the record's state and maps it to ANYC. A CLA
	 * value of "0" gives "0011". Otherwise a TJ value of "0" gives "1100". Any other values, or an
	 * empty root array, give "0000".
	 */
	private void getStatus() {
		new Thread() {
			public void run() {
				try {
					
					SoapObject rpc = new SoapObject("http://tempuri.org/",
					  "Move_GetDate");
					
					rpc.addProperty("Code", "0111");
	                rpc
  					  .addProperty("Info", "{\"root\":[{\"TableName\":\""
  					  + Base64.encode(BMMC)
  					  + "\",\"jlnm\":\""
  					  + Base64.encode(NBBM)
	                            + "\",\"wdms\":\"" + Base64.encode("2") + "\"}]}");
	                rpc.addProperty("SNum", LoginActivity.SNum);
	                rpc.addProperty("ipdz", LoginActivity.IP);
	                rpc.addProperty("yhnm", LoginServices.GetNBBM());

	                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
	                        SoapEnvelope.VER11);
	                envelope.setOutputSoapObject(rpc);
					envelope.bodyOut = rpc;
	                envelope.dotNet = true;
					envelope.encodingStyle="http://schemas.xmlsoap.org/soap/encoding/";
					HttpTransportSE ht = new HttpTransportSE(
					  "https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
	                ht.call("http://tempuri.org/Move_GetDate", envelope);
	                Object result=null;
						result = envelope.getResponse();
	                String strResult = String.valueOf(result);
	                boolean hasData = true;
	                // The SOAP layer returns "anyType{}" for an empty result; in that case, and on
	                // any exception, ANYC keeps its previous value and initButton still runs
	                // through message 0.
	                if (strResult.equalsIgnoreCase("anyType{}"))
	                    hasData = false;
	                if ((envelope.getResponse() != null) & hasData) {
	                	System.out.println("!!@@!!@@"+strResult);
	                	JSONArray ja = new JSONObject(strResult)
						  .getJSONArray("root");
	                    if (ja.length() > 0) {
	                        JSONObject JO = ja.getJSONObject(0);
	                        
	                        if (Base64.decode(JO.getString("CLA").toString()).equals("0"))
	                            ANYC = "0011";
	                        else if (Base64.decode(JO.getString("TJ").toString()).equals("0"))
	                            ANYC = "1100";
	                        else
	                            ANYC = "0000";
	                        
	                    }
	                    else
	                        ANYC = "0000";
	                }
	                myHandler.sendEmptyMessage(0);
			} catch (Exception e) {
					myHandler.sendEmptyMessage(0);
				}
			};

		}.start();

	};

	/**
	 * Layout ids serve as request codes, so each case matches the screen started with that id.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case (R.layout.doc_deal):
			// Code 20 is success and 21 is failure. On success the record is reloaded, and
			// isDealOver is set so that a "1100" status leads straight into the submit step.
			if (resultCode == 20) {
				this.isDealOver = true;
				showToast("处理成功！");
				IniDoc();
			}
			else if(resultCode == 21)
				showToast("处理失败，请稍候再试或联系管理员！");
			break;

			case (R.layout.submit_one):
				// The state id picked on the first submit screen comes back through the shared
				// publicClassAsService field rather than the result intent. It is passed on to the
				// second screen as HJNM.
				if (resultCode == 20) {
					Log.i("moa","-----------submitone:"+publicClassAsService.strChoicedStateNbbm);
					Intent i = new Intent();
					i.putExtra("HJNM",publicClassAsService.strChoicedStateNbbm);
					i.putExtra("BMMC", BMMC);
					i.putExtra("NBBM", NBBM);
					i.setClass(SJXX_InfoActivity.this, Submit_Two_Activity.class);
					startActivityForResult(i, R.layout.submit_two);
				}
				break;
			case (R.layout.submit_two):
					switch(resultCode)
					{
						case 20:
							showToast("操作成功！");
							break;
						case 21:
							showToast("提交失败！");
							break;
					}
					// Any result from the second submit screen, including codes other than 20 and
					// 21, clears the flag and reloads the record.
					isDealOver = false;
					IniDoc();
					break;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Posted by GetBDetailAction when the detail request throws; it also closes the progress
	 * dialog.
	 */
	final Runnable showToast = new Runnable() {
		public void run() {
			showToast("处理失败，请稍候再试或联系管理员！");
			pd.dismiss();
		}
	};

	/**
	 * Applies ANYC. "0011" shows the top bar with only the deal button. "1100" shows it with only
	 * the submit button. Any other value hides the bar. The listeners are set again on each call,
	 * replacing the earlier ones.
	 */
	protected void initButton() {
		if (ANYC.equalsIgnoreCase("0011")) {
			RelativeLayout rlayout = (RelativeLayout) this
					.findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);
			BtnOperation.setVisibility(View.VISIBLE);
			BtnOperation_submit.setVisibility(View.GONE);
			BtnOperation.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent i = new Intent();
					i.putExtra("NBBM", NBBM);
					i.putExtra("BMMC", BMMC);
					i.setClass(SJXX_InfoActivity.this, DocDealActivity.class);
					startActivityForResult(i, R.layout.doc_deal);

				}

			});
		} else if (ANYC.equalsIgnoreCase("1100")) {

			RelativeLayout rlayout = (RelativeLayout) this
					.findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);
			BtnOperation.setVisibility(View.GONE);
			BtnOperation_submit.setVisibility(View.VISIBLE);
			BtnOperation_submit.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent i = new Intent();
					i.putExtra("NBBM", NBBM);
					i.putExtra("BMMC", BMMC);
					i.putExtra("DXNM", DXNM);
					i.setClass(SJXX_InfoActivity.this, Submit_One_Activity.class);
					startActivityForResult(i, R.layout.submit_one);

				}

			});
			if(isDealOver)
			{
				Intent i = new Intent();
				i.putExtra("NBBM", NBBM);
				i.putExtra("BMMC", BMMC);
				i.putExtra("DXNM", DXNM);
				i.setClass(SJXX_InfoActivity.this, Submit_One_Activity.class);
				startActivityForResult(i, R.layout.submit_one);
			}
			
		} else {
			RelativeLayout rlayout = (RelativeLayout) this
					.findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.GONE);
		}
		// Closes the dialog that IniDoc showed again for this load.
		if (pd != null)
			pd.dismiss();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		// A missing or empty user id, or the fixed placeholder id, sends the user to the login
		// screen and closes this one.
		if (LoginServices.GetNBBM() != null
				&& !LoginServices.GetNBBM().equals("")
				&& !LoginServices.GetNBBM().equals("00000-000-0000-0000-000")) {
			setContentView(R.layout.shujixixiang);
			BtnOperation = (Button) this.findViewById(R.id.BtnOperation);
			BtnOperation_submit = (Button) this
					.findViewById(R.id.BtnOperation_submit);
			pd = ProgressDialog.show(SJXX_InfoActivity.this, "请稍候",
					"正在连接服务器...", true, true);
			IniDoc();
		} else {
			Intent Loginintent = new Intent(SJXX_InfoActivity.this,
					LoginActivity.class);
			startActivity(Loginintent);
			finish();
		}
	}

	/**
	 * Reads the record's identifiers from the launching intent on every call, so a reload after a
	 * sub-screen uses the same record. It then starts the detail request and shows the progress
	 * dialog.
	 */
	private void IniDoc() {
		intent = getIntent();
		uno = intent.getStringExtra("uno");
		NBBM = intent.getStringExtra("NBBM");
		DXNM = intent.getStringExtra("DXNM");
		BMMC = intent.getStringExtra("BMMC");
		Log.i("moa", "ZYDH:---------------" + DXNM + "," + uno);
		if (intent.hasExtra("dbfl")) {
			dbfl = intent.getStringExtra("dbfl");
		}
		setTitle(BMMC);
		GetBDetailAction();

		pd.show();
	}

	private void setTitle(String TableName) {
	}

    /**
     * Runs request code 0201 against Move_GetDate on a worker thread and decodes each field of the
     * first root element from Base64 into sa. If the root array is empty, nothing is posted, so
     * the view is not filled and the read-mark and status chain does not start.
     */
    private void GetBDetailAction() {
        new Thread() {
            public void run() {
				Looper.prepare();
				try {
					
					SoapObject rpc = new SoapObject("http://tempuri.org/",
							  "Move_GetDate");
					
					rpc.addProperty("Code", "0201");
	                rpc.addProperty("Info", "{\"root\":[{\"TableName\":\"" + Base64.encode(BMMC)
					  + "\",\"jlnm\":\"" + Base64.encode(NBBM) + "\"}]}");
	                rpc.addProperty("SNum", LoginActivity.SNum);
	                rpc.addProperty("ipdz", LoginActivity.IP);
	                rpc.addProperty("yhnm", LoginServices.GetNBBM());
	                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
	                        SoapEnvelope.VER11);
	                envelope.setOutputSoapObject(rpc);
					envelope.bodyOut = rpc;
	                envelope.dotNet = true;
					envelope.encodingStyle="http://schemas.xmlsoap.org/soap/encoding/";
					HttpTransportSE ht = new HttpTransportSE(
					  "https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
	                ht.call("http://tempuri.org/Move_GetDate", envelope);
					Object result = envelope.getResponse();
	                String ResponseStr = String.valueOf(result);
					Log.i("moa", "mark!-!_!_!_!_!_!_"+ResponseStr);
	
	                boolean hasData = true;
	                // String.valueOf turns a null response into the text "null", which fails JSON
	                // parsing and ends in the failure toast.
	                if (ResponseStr == null)
	                    hasData = false;
	                else if (ResponseStr.equalsIgnoreCase("anyType{}"))
	                    hasData = false;
	                if (hasData) {
	                    JSONArray ja = new JSONObject(ResponseStr)
						  .getJSONArray("root");
	                    if (ja.length() > 0) {
	                        JSONObject JO = ja.getJSONObject(0);
	                        sa = new String[] {
								Base64.decode(JO.getString("S_NBBM")
							      .toString()),
								Base64.decode(JO.getString("XJBH")
							      .toString()),
								Base64.decode(JO.getString("XM")
							      .toString()),
								Base64.decode(JO.getString("LXSJ")
							      .toString()),
								Base64.decode(JO.getString("LXDH")
							      .toString()),
								Base64.decode(JO.getString("LXYX")
							      .toString()),
								Base64.decode(JO.getString("LXDZ")
							      .toString()),
								Base64.decode(JO.getString("LXBT")
							      .toString()),
								Base64.decode(JO.getString("LXNR")
							      .toString()),
								Base64.decode(JO.getString("NBYJ")
							      .toString()),
								Base64.decode(JO.getString("LDPS")
							      .toString()),
								Base64.decode(JO.getString("DFFS")
							      .toString()),
								Base64.decode(JO.getString("DFSJ")
							      .toString()),
								Base64.decode(JO.getString("DFDX")
							      .toString()),
								Base64.decode(JO.getString("DFR")
							      .toString()),
								Base64.decode(JO.getString("LXDF")
							      .toString()),
								Base64.decode(JO.getString("BMYJ")
							      .toString()),
								Base64.decode(JO.getString("BZXX")
							      .toString()) };
                        // sa is fully assigned before the post, so updateUI on the main thread
                        // sees all eighteen values.
                        cwjHandler.post(mUpdateResults);
                    }
                }
			} catch (Exception e) {
                System.out.println(e);
                e.printStackTrace();
                cwjHandler.post(showToast);
            }
            pd.dismiss();// 明细请求结束即关闭进度框（dismiss 可在任意线程调用）

            };
        }.start();
    }

    /**
     * Looks up the views each time, then copies sa into them. Slashes in the two date fields
     * become dashes, and each date is parsed and reformatted so that a value like "yyyy/M/d hh:mm"
     * is shown as "yyyy-MM-dd". Text after the date is ignored by the parse.
     */
    private void updateUI() {

		txtXJBH = (TextView) findViewById(R.id.txtXJBH);
		txtYHXM = (TextView) findViewById(R.id.txtYHXM);
		txtLYSJ = (TextView) findViewById(R.id.txtLYSJ);
		txtLXDH = (TextView) findViewById(R.id.txtLXDH);
		txtEMAIL = (TextView) findViewById(R.id.txtEMAIL);
		txtLXDZ = (TextView) findViewById(R.id.txtLXDZ);
		txtWJBT = (TextView) findViewById(R.id.txtWJBT);
		txtWJNR = (TextView) findViewById(R.id.txtWJNR);
		txtNBYJ = (TextView) findViewById(R.id.txtNBYJ);
		txtLDYJ = (TextView) findViewById(R.id.txtLDYJ);
		txtHFFS = (TextView) findViewById(R.id.txtHFFS);
		txtHFSJ = (TextView) findViewById(R.id.txtHFSJ);
		txtHFDX = (TextView) findViewById(R.id.txtHFDX);
		txtHFR = (TextView) findViewById(R.id.txtHFR);
		txtHFNR = (TextView) findViewById(R.id.txtHFNR);
		txtBMYJ = (TextView) findViewById(R.id.txtBMYJ);
		txtBZXX = (TextView) findViewById(R.id.txtBZXX);
		txtXJBH.setText(sa[1]);
		txtYHXM.setText(sa[2]);
		String lysjText = sa[3].replaceAll("/", "-");
		String hfsjText = sa[12].replaceAll("/", "-");
		// 建立时间类
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");

		// 将字符串转成时间格式
		Date date, date1;
		// Both dates are normalized in one try, so if the first fails to parse, neither is
		// reformatted and both keep their dash-replaced raw text.
		try {
			date = sdf.parse(lysjText);
			date1 = sdf1.parse(hfsjText);
			lysjText = sdf.format(date);
			hfsjText = sdf1.format(date1);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Keeps the first ten characters, the length of "yyyy-MM-dd", and shows shorter text as it
		// is.
		txtLYSJ.setText(lysjText.length() >= 10 ? lysjText.substring(0, 10) : lysjText);
		txtLXDH.setText(sa[4]);
		txtEMAIL.setText(sa[5]);
		txtLXDZ.setText(sa[6]);
		txtWJBT.setText(sa[7]);
		txtWJNR.setText(sa[8]);
		// Starts a new line before each occurrence of the word 时间 in the opinion text.
		txtNBYJ.setText(sa[9].replace("时间", "\r\n时间"));
		txtLDYJ.setText(sa[10].replace("时间", "\r\n时间"));
		txtHFFS.setText(sa[11]);
		txtHFSJ.setText(hfsjText.length() >= 10 ? hfsjText.substring(0, 10) : hfsjText);
		txtHFDX.setText(sa[13]);
		txtHFR.setText(sa[14]);
		txtHFNR.setText(sa[15]);
		txtBMYJ.setText(sa[16].replace("时间", "\r\n时间"));
		txtBZXX.setText(sa[17]);

	}

	void showToast(CharSequence msg) {
		Toast.makeText(SJXX_InfoActivity.this, msg, Toast.LENGTH_SHORT).show();
	}

}
