/*
 * Shows the detail of one policy document and, when the user's rights allow it, shows a button
 * that opens DocDealActivity to process the document. onCreate checks the login value, opens a
 * progress dialog and calls IniDoc, which reads the extras and starts GetBDetailAction. That
 * worker fetches the detail with code "0201", stores the first row in sa and posts mUpdateResults
 * to fill the views and call setReadMark. The "0105" update then sends message 2, which starts
 * getStatus; its "0111" reply sets ANYC, and message 0 shows or hides the top layout. A result of
 * 20 from DocDealActivity runs the whole chain again.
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
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import belviRel.services.LoginServices;

public class ZhengCeFaGui_InfoActivity extends Activity {
	private static final String[] mStrings = { "同意通过", "返回修改",
			"否决废弃" };

	ProgressDialog pd;
	Spinner s1;
	Button BtnOperation;
	ArrayAdapter<String> adapter;
	TextView txtWJWH, txtWJLB, txtSXRQ, txtZTT, txtWJBT, txtWJNR, txtBZXX;
	Intent intent;
	/**
	 * Detail fields in fixed order: NBBM, DWMC, QCSJ, WJBT, LXR, LXDH, WJNR, BZXX. The worker
	 * thread writes them and updateUI reads them on the main thread.
	 */
	String[] sa;
	Context context;
	View convertView;
	
	ArrayList<String> data;
	String dbfl = "all";
	String uno = null;
	String NBBM = "";

	String WJBT = "";
	/**
	 * Starts as "0000", so the status check has a third character to read even without a reply.
	 */
	String ANYC = "0000";
	String BMMC = "";

	/**
	 * Created with the activity on the main thread, so runnables posted to it from worker threads
	 * run there and may touch views.
	 */
	final Handler cwjHandler = new Handler();

	// Create runnable for posting
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateUI();
			setReadMark();
		}
	};

	// 修改阅读状态
	private void setReadMark() {
		new Thread() {
			@Override
			public void run() {
				try {
					SoapObject rpc = new SoapObject("http://tempuri.org/",
							"Move_Update");
					rpc.addProperty("Code", "0105");
					rpc.addProperty("Info", buildInfo(BMMC, NBBM));
					rpc.addProperty("SNum", "YOUR_SNUM_KEY");
					rpc.addProperty("yhnm", LoginServices.GetNBBM());
					// 110 is the value of ksoap2's SoapEnvelope.VER11, the SOAP 1.1 version that
					// the frame activity names directly.
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							110);
					envelope.setOutputSoapObject(rpc);
					envelope.bodyOut = rpc;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					HttpTransportSE ht = new HttpTransportSE("https://oa.example/WebServer/Service/DBHelperOra.asmx"
							);
					ht.call("http://tempuri.org/Move_Update", envelope);
					Object o = envelope.getResponse();
					String ret=String.valueOf(o);
					Log.i("moa","moa----------------进入了更新状态线程"+ret);
					if(null != envelope.getResponse() && !"anyType{}".equalsIgnoreCase(ret)){
						JSONObject jsonObject=new JSONObject(ret);
						JSONArray items=jsonObject.getJSONArray("root");
						if(items.length()>0){
							JSONObject item=items.getJSONObject(0);
							if(item.has("Result"))
								;
						}
					}
					myHandler.sendEmptyMessage(2);
					
				} catch (Exception e) {
					myHandler.sendEmptyMessage(2);
				}
			}
		}.start();
	}
	
	private static String buildInfo(String jlnm) throws JSONException {
		JSONObject item = new JSONObject();
		item.put("jlnm", String.valueOf(jlnm));
		return new JSONObject().put("root", new JSONArray().put(item)).toString();
	}

	/**
	 * Builds {"root":[{"TableName":...,"jlnm":...}]}; the one-argument form leaves TableName out.
	 */
	private static String buildInfo(String tableName, String jlnm) throws JSONException {
		JSONObject item = new JSONObject();
		item.put("TableName", String.valueOf(tableName));
		item.put("jlnm", String.valueOf(jlnm));
		return new JSONObject().put("root", new JSONArray().put(item)).toString();
	}

	// 获取状态
	private void getStatus() {
		new Thread() {
			@Override
			public void run() {
				String ret = "";
				try {
					SoapObject rpc = new SoapObject("http://tempuri.org/",
							"Move_GetDate");
					rpc.addProperty("Code", "0111");
					rpc.addProperty("Info", buildInfo(NBBM));
					rpc.addProperty("SNum", "YOUR_SNUM_KEY");
					rpc.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							110);
					envelope.setOutputSoapObject(rpc);
					envelope.bodyOut = rpc;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					HttpTransportSE ht = new HttpTransportSE("https://oa.example/WebServer/Service/DBHelperOra.asmx"
							);
					ht.call("http://tempuri.org/Move_GetDate", envelope);
					Object o = envelope.getResponse();
					ret = String.valueOf(o);
					// An empty reply leaves ANYC as it was; message 0 is sent even on exception,
					// so the layout is always decided from the current ANYC.
					if (null != envelope.getResponse() && !"anyType{}".equalsIgnoreCase(ret)) {
						JSONObject jsonObject = new JSONObject(ret);
						JSONArray items = jsonObject.getJSONArray("root");
						if (items.length() > 0) {
							JSONObject item = items.getJSONObject(0);
							if (item.has("ANYC"))
								ANYC = item.getString("ANYC");
							else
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
	}
	// UI更新
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Log.i("moa", ANYC);
				// Only the third character counts, so ANYC needs at least three characters; "0010"
				// gives "1" and shows the layout, while the default "0000" gives "0" and hides it.
				if (ANYC.substring(2, 3).equalsIgnoreCase("1")) {
					((RelativeLayout) findViewById(R.id.layout_topmen))
							.setVisibility(View.VISIBLE);
					BtnOperation.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final Intent intent = new Intent();
							intent.putExtra("NBBM", NBBM);
							intent.putExtra("BMMC", BMMC);
							intent.setClass(ZhengCeFaGui_InfoActivity.this,
									DocDealActivity.class);
							// The layout id doubles as the request code that onActivityResult
							// matches.
							ZhengCeFaGui_InfoActivity.this.startActivityForResult(intent, R.layout.doc_deal);
						}
					});
				} else {
					((RelativeLayout) findViewById(R.id.layout_topmen))
							.setVisibility(View.GONE);
				}
				break;
			case 2:
				getStatus();
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Posted from the worker's catch block, so the toast and the dialog dismissal run on the main
	 * thread.
	 */
	final Runnable showToast = new Runnable() {
		public void run() {
			showToast("处理失败，请稍候再试或联系管理员！");
			pd.dismiss();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case R.layout.doc_deal:
			// 20 and 21 are the result codes expected from DocDealActivity. On 20, IniDoc reloads
			// the detail, which repeats the read mark and status check.
			if (resultCode == 20) {
				showToast("处理成功！");
				IniDoc();
			} else if (resultCode == 21) {
				showToast("处理失败，请稍候再试或联系管理员！");
			}
			break;
		default:
	  }
	super.onActivityResult(requestCode, resultCode, data);		
}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (LoginServices.GetNBBM() != null && !"".equals(LoginServices.GetNBBM()) && !"00000-000-0000-0000-000".equals(LoginServices.GetNBBM())) {
		context = this;
		setContentView(R.layout.zhengcegagui);
		BtnOperation = (Button)findViewById(R.id.BtnOperation);
		// The worker dismisses the dialog when the request ends without error, and showToast
		// dismisses it if the request throws.
		pd = ProgressDialog.show(this, "请稍候", "正在连接服务器...", true, true);
		IniDoc();
		} else {
			Intent intent = new Intent(ZhengCeFaGui_InfoActivity.this,
					LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}
	

	// 文档详细界面初始化
	private void IniDoc() {
		// Re-reads the launch extras on every call, including the reload after a successful deal;
		// dbfl keeps its last value when that extra is absent.
		intent = getIntent();
		uno = intent.getStringExtra("uno");
		NBBM = intent.getStringExtra("NBBM");
		BMMC = intent.getStringExtra("BMMC");
		if (intent.hasExtra("dbfl")) {
			dbfl = intent.getStringExtra("dbfl");
		}
		txtSXRQ = (TextView) findViewById(R.id.txtWJBT);
		WJBT = intent.getStringExtra("WJBT");
		// The title shows the WJBT extra straight away; updateUI later overwrites it with sa[3]
		// from the server.
		txtSXRQ.setText(WJBT);
		GetBDetailAction();

	}

	private void setTitle(String TableName) {
	}

	// 获取详细信息
	private void GetBDetailAction()
	{
		new Thread() {
			public void run() {
				Looper.prepare();
				try {
					SoapObject rpc = new SoapObject("http://tempuri.org/",
							"Move_GetDate");
					rpc.addProperty("Code", "0201");
					rpc.addProperty("Info", buildInfo(BMMC, NBBM));
					rpc.addProperty("SNum", "YOUR_SNUM_KEY");
					rpc.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							110);
					envelope.setOutputSoapObject(rpc);
					envelope.bodyOut = rpc;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					HttpTransportSE ht = new HttpTransportSE("https://oa.example/WebServer/Service/DBHelperOra.asmx"
							);
					ht.call("http://tempuri.org/Move_GetDate", envelope);
					Object o = envelope.getResponse();
					String ret = String.valueOf(o);
					Log.i("moa", "moa:---------------" + ret);
					// ret is never null here: a null response becomes "null" through
					// String.valueOf, which then fails JSON parsing and ends in the catch block.
					if (null != ret && !"anyType{}".equalsIgnoreCase(ret)) {
						JSONObject jsonObject = new JSONObject(ret);
						JSONArray items = jsonObject.getJSONArray("root");
						// With an empty root array nothing is posted, so the views stay unchanged
						// and neither the read mark nor the status check runs.
						if (items.length() > 0) {
							JSONObject infoItem = items.getJSONObject(0);
							sa = new String[] { infoItem.getString("NBBM"), infoItem.getString("DWMC"), infoItem.getString("QCSJ"), infoItem.getString("WJBT"),
									infoItem.getString("LXR"), infoItem.getString("LXDH"), infoItem.getString("WJNR"), infoItem.getString("BZXX") };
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

	// Update the results
	private void updateUI() {
		// Each view is chosen by its id whatever its field is called; sa[0] is not displayed, and
		// indices 1 to 7 go out in sa's order.
		txtWJWH = (TextView) findViewById(R.id.txtDWMC);
		txtWJLB = (TextView) findViewById(R.id.txtQCSJ);
		txtSXRQ = (TextView) findViewById(R.id.txtWJBT);
		txtZTT = (TextView) findViewById(R.id.txtLXR);
		txtWJBT = (TextView) findViewById(R.id.txtLXDH);
		txtBZXX = (TextView) findViewById(R.id.txtBZXX);
		txtWJNR = (TextView) findViewById(R.id.txtWJNR);
		txtWJWH.setText(sa[1]);
		txtWJLB.setText(sa[2]);
		txtSXRQ.setText(sa[3]);
		txtZTT.setText(sa[4]);
		txtWJBT.setText(sa[5]);
		txtWJNR.setText(sa[6]);
		txtBZXX.setText(sa[7]);
	}

	void showToast(CharSequence msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
