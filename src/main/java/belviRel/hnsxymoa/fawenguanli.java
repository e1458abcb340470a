/*
 * Shows one outgoing document's detail record and, based on the current user's relation to it,
 * offers either a deal button or a submit button. Loading runs as a chain: a worker thread fetches
 * the record into detailValues, the main thread fills the text views and starts a second call that
 * marks it read, that call's completion starts a third call that sets ANYC, and message 0 then
 * chooses the buttons and closes the progress dialog. Results from the deal and submit screens
 * return through onActivityResult, which re-runs the whole chain.
 */
package belviRel.hnsxymoa;

import android.annotation.SuppressLint;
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

public class fawenguanli extends Activity {
	Spinner s1;

	ArrayAdapter<String> adapter;
	private static final String mStrings[] = { "同意通过", "返回修改", "否决废弃" };

	Button BtnOperation,BtnOperation_submit;
	View convertView;
	ProgressDialog pd;
	ArrayList<String> data;
	String dbfl = "all";
	String uno = null;// 公文的序列号

	String NBBM = "";// 公文的序列号
	String WJBT="";
	String ANYC="";
	String BMMC="";
	Context context;
	Intent intent;
	/**
	 * Read from the launching intent and forwarded only to Submit_One_Activity, never to the
	 * detail or status calls.
	 */
	String DXNM="";//独一无二的序列号
	/**
	 * Set when a deal returns success, so the next pass through initButton can open the submit
	 * step without a tap; cleared after the second submit screen returns.
	 */
	private boolean isDealOver =false;

	// 发文实体变量
	TextView txtFWWH, txtWJBT, txtYGRM, txtNGDW, txtLXDH, txtNGSJ, txtSHYJ,
			txtHQYJ, txtHGYJ, txtLDQF, txtFGSH, txtBZXX;
	/**
	 * Fifteen decoded values in the order built in GetBDetailAction; updateUI reads them by
	 * position, so both must change together.
	 */
	String[] detailValues;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// The login id must be non-empty and must differ from the fixed pattern, or the user is
		// sent to LoginActivity and this screen closes.
		if (!"".equals(LoginServices.GetNBBM())
				&& LoginServices.GetNBBM() != null
				&& !"00000-000-0000-0000-000".equals(LoginServices.GetNBBM())) {
		
			setContentView(R.layout.fawenguanli);
			BtnOperation = (Button) (this.findViewById(R.id.BtnOperation));
			    BtnOperation_submit = (Button) (this.findViewById(R.id.BtnOperation_submit));
			// Cancelable by the user; otherwise it is dismissed at the end of the chain in
			// initButton, or by the showToast runnable on failure.
			pd = ProgressDialog.show(this, "请稍候", "正在连接服务器...", true, true);
			IniDoc();
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Also called after a returned deal or submit, so every field and the buttons are rebuilt from
	 * fresh server data.
	 */
	private void IniDoc() {
		intent = getIntent();
		uno = intent.getStringExtra("uno");
		NBBM = intent.getStringExtra("NBBM");
		DXNM=intent.getStringExtra("DXNM");
		BMMC = intent.getStringExtra("BMMC");
		Log.i("moa", "ZYDH:---------------" + DXNM + "," + uno);
		if (intent.hasExtra("dbfl")) {
			dbfl = intent.getStringExtra("dbfl");
		}
		setTitle(BMMC);
		GetBDetailAction();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each request code is the layout id of the screen started, so the code names which step
		// is returning.
		switch (requestCode) {
		case R.layout.doc_deal:
			// As handled here, 20 means success and 21 means failure; any other code is ignored.
			if (resultCode == 20) {
				isDealOver = true;
				showToast("处理成功！");
				IniDoc();
			} else if (resultCode == 21) {
				showToast("处理失败，请稍候再试或联系管理员！");
			}
			break;
		case R.layout.submit_one:
			if (resultCode == 20) {
				// The chosen item comes from the static publicClassAsService.strChoicedStateNbbm
				// as it stands when this result arrives, and is passed on as HJNM.
				Log.i("moa", "-----------submitone:"+publicClassAsService.strChoicedStateNbbm);
				Intent intent = new Intent();
				intent.putExtra("HJNM", publicClassAsService.strChoicedStateNbbm);
				intent.putExtra("BMMC", BMMC);
				intent.putExtra("NBBM", NBBM);
				intent.setClass(this, Submit_Two_Activity.class); 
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
			// Reset whatever the outcome, so the reload below does not reopen the first submit
			// screen.
			isDealOver =false;
			IniDoc();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Created while the activity is constructed on the main thread, so posted runnables run there
	 * and may touch views.
	 */
	final Handler cwjHandler = new Handler();

	// 更新数据的执行动作
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			// updateUI has to run before setReadMark, because the read-mark call is what leads on
			// to getStatus and the button setup.
			updateUI();
			setReadMark();
		}
	};

	/**
	 * 详细信息页面底部菜单添加处理事件，根据文档状态显示处理或提交按钮
	 */
	protected void initButton() {
		// 隐藏其他的Button
		if (ANYC.equalsIgnoreCase("0011")) {// 拟稿人
			// Only the deal button is shown; its result returns under R.layout.doc_deal.
			RelativeLayout rlayout = (RelativeLayout) this
					.findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);
			BtnOperation.setVisibility(View.VISIBLE);
			BtnOperation_submit.setVisibility(View.GONE);
			BtnOperation.setOnClickListener(new View.OnClickListener() {
				    public void onClick(View v) {
				    	Intent intent = new Intent();
						intent.putExtra("NBBM",NBBM);
						intent.putExtra("BMMC",BMMC); 
						intent.setClass(fawenguanli.this, DocDealActivity.class);
						startActivityForResult(intent,R.layout.doc_deal);
				    }
				});

		}else if (ANYC.equalsIgnoreCase("1100")) {// 公文管理员
			RelativeLayout rlayout = (RelativeLayout) this
					.findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);
			BtnOperation.setVisibility(View.GONE);
			BtnOperation_submit.setVisibility(View.VISIBLE);
			BtnOperation_submit.setOnClickListener(new View.OnClickListener() {
				    public void onClick(View v) {
				    	Intent intent = new Intent();
						intent.putExtra("NBBM",NBBM);
						intent.putExtra("BMMC",BMMC); 
						intent.putExtra("DXNM", DXNM);
						intent.setClass(fawenguanli.this, Submit_One_Activity.class);
						startActivityForResult(intent,R.layout.submit_one);
				    }
				});
			// After a successful deal has reloaded the document and the status is still 1100, the
			// first submit screen opens by itself, as though the submit button had been tapped.
			if(isDealOver){
				Intent intent = new Intent();
				intent.putExtra("NBBM",NBBM);
				intent.putExtra("BMMC",BMMC); 
				intent.putExtra("DXNM", DXNM);
				intent.setClass(this, Submit_One_Activity.class);
				startActivityForResult(intent,R.layout.submit_one);
			}
		}else{	
			// For 0000 or any other value, including the initial empty string, the whole button
			// bar is hidden.
			RelativeLayout rlayout = (RelativeLayout) this.findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.GONE);
		}
		
		if(pd!=null){
			pd.dismiss();
		}
		
	}

	/**
	 * Posted when fetching or parsing the detail record throws; it reports the failure and closes
	 * the wait dialog.
	 */
	final Runnable showToast = new Runnable() {
		public void run() {
			showToast("处理失败，请稍候再试或联系管理员！");
			pd.dismiss();
		}
	};

	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 2 comes from setReadMark and starts getStatus; message 0 comes from
			// getStatus and runs initButton on this thread.
			case 2:
				getStatus();
				break;
			case 0:
				if (ANYC.length() > 2) {
					Log.i("-----", ANYC.substring(2, 3));
				}
				initButton();
				
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 获取设置根据用户权限，获取文档当前状态值
	private void getStatus() {
		final Thread getUpdateThread = new Thread() {
			public void run() {
				try {
					SoapObject request = new SoapObject(
							"http://tempuri.org/", "Move_GetDate");
					request.addProperty("Code", "0111");

					request.addProperty(
									"Info",
									"{\"root\":[{\"TableName\":\""
											+ Base64.encode(BMMC)
											+ "\",\"jlnm\":\""
											+ Base64.encode(NBBM)
											+ "\",\"wdms\":\""
											+ Base64.encode("2") + "\"}]}");

					request.addProperty("SNum", LoginActivity.SNum);
					request.addProperty("ipdz", LoginActivity.IP);
					request.addProperty("yhnm", LoginServices.GetNBBM());

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					HttpTransportSE transport = new HttpTransportSE("https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
					transport.call("http://tempuri.org/Move_GetDate", envelope);
					Object response = envelope.getResponse();
					String result = String.valueOf(response);
					// The reply counts only when it is non-null and is not the text ksoap gives
					// for an empty element.
					boolean flag = ((!(envelope.getResponse() == null)) & (!("anyType{}"
							.equalsIgnoreCase(result))));
					if (flag) {
						System.out.println("!!@@!!@@"+result);
						JSONObject jsonrReturn = new JSONObject(result);
						JSONArray root = jsonrReturn.getJSONArray("root");
						if (root.length() > 0) {
							JSONObject jsonr = root.getJSONObject(0);
							String o1 = Base64.decode(jsonr.getString("CLA")
									.toString());
							// Worked case: CLA "0" gives 0011 whatever TJ holds; CLA "1" with TJ
							// "0" gives 1100; CLA "1" with TJ "1" gives 0000.
							if (o1.equals("0")) {
								ANYC = "0011";
							} else {
								String o2 = Base64.decode(jsonr.getString("TJ")
										.toString());
								if (o2.equals("0")) {
									ANYC = "1100";
								} else {
									ANYC = "0000";
								}
							}

						} else {
							ANYC = "0000";
						}
					}
					// When the reply is empty, ANYC keeps its previous value, so a reload can keep
					// the last role.
					myHandler.sendEmptyMessage(0);
				} catch (Exception e) {
					// Any network or parse error falls back to 0000, which hides the buttons, and
					// still sends message 0 so the dialog is dismissed.
					ANYC = "0000";
					myHandler.sendEmptyMessage(0);
				}
			}
		};
		getUpdateThread.start();
	}

	/**
	 * 将公文标记为已读，然后获取文档当前状态
	 */
	private void setReadMark() {
		final Thread thread = new Thread() {
			public void run() {
				try {
					SoapObject request = new SoapObject(
							"http://tempuri.org/", "Move_Update");
					request.addProperty("Code", "0105");

					request.addProperty("Info",
							"{\"root\":[{\"TableName\":\""
									+ Base64.encode(BMMC) + "\",\"jlnm\":\""
									+ Base64.encode(NBBM)
									+ "\"}]}");

					request.addProperty("SNum", LoginActivity.SNum);
					request.addProperty("ipdz", LoginActivity.IP);
					request.addProperty("yhnm", LoginServices.GetNBBM());

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					System.out.println(request+"0105");
					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					HttpTransportSE transport = new HttpTransportSE("https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
					transport.call("http://tempuri.org/Move_Update", envelope);
					Object response = envelope.getResponse();
					String result = String.valueOf(response);
					Log.i("moa", "moa---------------0105"+result);
					boolean flag = ((!(envelope.getResponse() == null)) & (!("anyType{}"
							.equalsIgnoreCase(result))));
					if (flag) {
						JSONObject jsonrReturn = new JSONObject(result);
						JSONArray root = jsonrReturn.getJSONArray("root");
						if (root.length() > 0) {
							JSONObject jsonr = root.getJSONObject(0);
							// The return value of has is discarded, so the server's Result is not
							// checked; both the success and error paths send message 2.
							jsonr.has("Result");
						}
					}
					myHandler.sendEmptyMessage(2);
				} catch (Exception e) {
					myHandler.sendEmptyMessage(2);
				}
			}
		};
		thread.start();
	}

	/**
	 * Takes String, so it is a closer match than Activity's setTitle(CharSequence), and the call
	 * in IniDoc binds here and leaves the title unchanged.
	 */
	private void setTitle(String TableName) {

	}

	private void GetBDetailAction() {
		final Thread thread = new Thread() {
			public void run() {
				// Prepares a Looper for this worker thread before any work that may need one, such
				// as building a Toast.
				Looper.prepare();
				try {

					SoapObject request = new SoapObject(
							"http://tempuri.org/", "Move_GetDate");
					request.addProperty("Code", "0201");
					
						request.addProperty(
								"Info",
								"{\"root\":[{\"TableName\":\""
										+ Base64.encode(BMMC)
										+ "\",\"jlnm\":\""
										+ Base64.encode(NBBM)
										+ "\"}]}");
				
				
					request.addProperty("SNum", LoginActivity.SNum);
					request.addProperty("ipdz", LoginActivity.IP);
					request.addProperty("yhnm", LoginServices.GetNBBM());

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					HttpTransportSE transport = new HttpTransportSE("https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
					transport.call("http://tempuri.org/Move_GetDate", envelope);
					Object response = envelope.getResponse();
					String result = String.valueOf(response);
					
					Log.i("moa", "mark!-!_!_!_!_!_!_"+result);
					// result comes from String.valueOf, so a null reply arrives as the text "null"
					// and then fails JSON parsing, which routes to showToast.
					boolean flag = ((!"anyType{}".equalsIgnoreCase(result)) & (result != null));
					if (flag) {
						JSONObject jsonrReturn = new JSONObject(result);
						JSONArray root = jsonrReturn.getJSONArray("root");
						if (root.length() > 0) {
							JSONObject jsonr = root.getJSONObject(0);
							
								// A missing key makes getString throw, and the catch then shows
								// the failure toast instead of partial data.
								detailValues = new String[] {
									Base64.decode(jsonr.getString("S_NBBM")
											.toString()),
									Base64.decode(jsonr.getString("FWZ")
											.toString()),
									Base64.decode(jsonr.getString("FWN")
											.toString()),
									Base64.decode(jsonr.getString("FWH")
											.toString()),
									Base64.decode(jsonr.getString("WJBT")
											.toString()),
									Base64.decode(jsonr.getString("NGDW")
											.toString()),
									Base64.decode(jsonr.getString("NGRM")
											.toString()),
									Base64.decode(jsonr.getString("LXDH")
											.toString()),							
									Base64.decode(jsonr.getString("NGSJ")
											.toString()),
									Base64.decode(jsonr.getString("SHYJ")
											.toString()),
									Base64.decode(jsonr.getString("HQYJ")
											.toString()),
									Base64.decode(jsonr.getString("BGSH")
											.toString()),
									Base64.decode(jsonr.getString("FGPS")
											.toString()),
									Base64.decode(jsonr.getString("QFPS")
											.toString()),
									Base64.decode(jsonr.getString("BZXX")
											.toString())
							};
								// Posted only when root has at least one entry; an empty root just
								// dismisses the dialog, and neither the read mark nor the button
								// setup runs.
								cwjHandler.post(mUpdateResults);
							}
					}
					pd.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					// Covers transport, JSON and decoding failures alike.
					cwjHandler.post(showToast);
				}
			}
		};
		thread.start();
	}
	@SuppressLint("ShowToast") 
	void showToast(CharSequence msg) { 
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show(); 
	} 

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
		
		// Slashes become dashes, then parse-and-format pads the month and day to two digits and
		// drops any text after the date; an unparseable value is shown in its dashed form.
		String yjfb=detailValues[8].replaceAll("/", "-");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date d1=sdf.parse(yjfb);
			yjfb=sdf.format(d1);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The document number joins values 1, 2 and 3 with a trailing 号, for example "X", "2",
		// "15" becomes X215号.
		txtFWWH.setText(detailValues[1] + detailValues[2] + detailValues[3]
				+ "号");
		txtWJBT.setText(detailValues[4] );
		txtYGRM.setText(detailValues[5] );
		txtNGDW.setText(detailValues[6] );
		txtLXDH.setText(detailValues[7] );
		txtNGSJ.setText(yjfb);
		// The opinion fields arrive with HTML line breaks, which become newlines for the TextView.
		txtSHYJ.setText(detailValues[9].replaceAll("<br/>", "\n"));
		txtHQYJ.setText(detailValues[10].replaceAll("<br/>", "\n"));
		txtHGYJ.setText(detailValues[11].replaceAll("<br/>", "\n"));
		txtLDQF.setText(detailValues[12].replaceAll("<br/>", "\n"));
		txtFGSH.setText(detailValues[13].replaceAll("<br/>", "\n"));
		txtBZXX.setText(detailValues[14] );
	}
}
