/*
 * Shows the details of one record and drives its approval workflow through a SOAP web service. The
 * record is named by the NBBM, BMMC and DXNM intent extras. onCreate checks the login, then IniDoc
 * starts GetBDetailAction, which fetches the details on a background thread and, on success, posts
 * updateUI and setReadMark to the main thread. setReadMark ends by sending message 2, which runs
 * getStatus; getStatus sets the ANYC state code and sends message 0, which makes initButton show
 * the deal button, the submit button or neither. Results from the deal and submit screens come
 * back in onActivityResult, which reloads the record and so restarts the chain.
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
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import belviRel.services.LoginServices;
import belviRel.util.publicClassAsService;

public class QSBG_InfoActivity extends Activity {
	
	private static final String[] mStrings = { "同意通过","返回修改","否决废弃" };

	Button BtnOperation;
	Button BtnOperation_submit;
	
	ProgressDialog pd; //用于显示正在加载
	TextView txtWJBT;
	TextView txtSQBH;
	TextView txtSQDW;
	TextView txtFZR;
	TextView txtSQRQ;
	TextView txtQSNR;
	TextView txtPSYJ;
	Spinner s1;
	ArrayAdapter<String> adapter;
	ArrayList<String> data;
	View convertView;
	Context context;
	Intent intent;
	String[] detail;
	String dbfl = "all";
	String uno=null;
	/**
	 * NBBM and BMMC are embedded in every request's Info JSON. ANYC is written by the getStatus
	 * thread and read by initButton on the main thread, after message 0.
	 */
	String NBBM = "",WJBT="",ANYC="",BMMC="",DXNM="";
	
	/**
	 * Set after a successful deal. While it is true, a status of "1100" makes initButton open the
	 * submit screen without a tap. The submit_two result clears it.
	 */
	private boolean isDealOver = false;//是否办理成功
	/**
	 * Created while the activity is being constructed on the main thread, so runnables posted to
	 * it run on the UI thread.
	 */
	final Handler cwjHandler = new Handler();
	/**
	 * Posted only after detail has been filled. updateUI reads detail, and setReadMark starts the
	 * request chain that ends in initButton.
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateUI(); 
			setReadMark();
		}
	};

	//获得按钮状态的处理
	Handler myHandler = new Handler() {
		// Message 2 comes from setReadMark and starts getStatus. Message 0 comes from getStatus
		// and applies ANYC to the buttons.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 区分不同的按钮类型，分别设置按钮
				Log.i("-----",ANYC.length() > 2 ? ANYC.substring(2, 3) : ANYC);
				initButton();// 重新加载按钮
				break;
			case 2:
				getStatus();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Posted when the detail request throws. It also closes the progress dialog.
	 */
	final Runnable showToast = new Runnable() {
		public void run() {
			showToast("处理失败，请稍候再试或联系管理员！");
			pd.dismiss();
		}
	};

	/**
	 * Sends Code 0105 to Move_Update with the table name and record id. Message 2 is sent whether
	 * the call succeeds, returns nothing or throws, so the status lookup always follows.
	 */
	private void setReadMark() {
		new Thread() {
			public void run() {
	        	
				try {
					SoapObject request = new SoapObject("http://tempuri.org/", "Move_Update");
		            request.addProperty("Code", "0105");
		            request.addProperty("Info", "{\"root\":[{\"TableName\":\"" + BMMC + "\",\"jlnm\":\"" + NBBM + "\"}]}");
					request.addProperty("SNum", LoginActivity.SNum);
					request.addProperty("ipdz", LoginActivity.IP);
					request.addProperty("yhnm", LoginServices.GetNBBM());
					   
		            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		            envelope.setOutputSoapObject(request);		        

		            envelope.bodyOut = request;
		            envelope.dotNet = true;
		            envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
		            HttpTransportSE ht = new HttpTransportSE("https://oa.example/WebServer/Service/DBHelperOra.asmx");
		            ht.call("http://tempuri.org/Move_Update",envelope);
		            Object r = envelope.getResponse();
		            String s = String.valueOf(r);
		            Log.i("moa", "moa----------------进入了更新状态线程" + s);
		            System.out.println(s);
		            // The single & evaluates both sides. A null response or the literal text
		            // anyType{} counts as no result.
		            boolean res = (envelope.getResponse()!=null)&(!"anyType{}".equalsIgnoreCase(s));
		            if (res) {
		                JSONObject obj = new JSONObject(s);
		                JSONArray arry = obj.getJSONArray("root");
		                if (arry.length() > 0) {
		                    arry.getJSONObject(0).has("Result");
		                }
		            }
		            myHandler.sendEmptyMessage(2);
				} catch (Exception e) {
					myHandler.sendEmptyMessage(2);
				}
			}
		}.start();
	}

	// 从服务器获取相应的状态-重多键获取
	 private void getStatus() {
		  // Queries Code 0111 with wdms 2 and turns the first row into ANYC. If CLA is "0", ANYC
		  // becomes "0011"; otherwise, if TJ is "0", it becomes "1100"; otherwise it is "0000". An
		  // empty root also gives "0000". On an empty response or an exception, ANYC keeps its
		  // previous value.
		  new Thread() {
		   public void run() {
		    try {
		     SoapObject request = new SoapObject("http://tempuri.org/",
		       "Move_GetDate");
		     request.addProperty("Code", "0111");
		     request.addProperty("Info", "{\"root\":[{\"TableName\":\"" + BMMC + "\",\"jlnm\":\"" + NBBM + "\",\"wdms\":\"2\"}]}");
		     request.addProperty("SNum", LoginActivity.SNum);
					request.addProperty("ipdz", LoginActivity.IP);
					request.addProperty("yhnm", LoginServices.GetNBBM());
					   
		     SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		     envelope.setOutputSoapObject(request);

		     envelope.bodyOut = request;
		     // 设置envelope.dotNet
		     envelope.dotNet = true;
		     envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
		     HttpTransportSE ht = new HttpTransportSE("https://oa.example/WebServer/Service/DBHelperOra.asmx");
		     ht.call("http://tempuri.org/Move_GetDate", envelope);
		     Object r = envelope.getResponse();
		     String s = String.valueOf(r);

		     boolean res = (envelope.getResponse() != null)
		       & (!"anyType{}".equalsIgnoreCase(s));
		     if (res) {

		      System.out.println("!!@@!!@@" + s);
		      JSONObject obj = new JSONObject(s);
		      JSONArray arry = obj.getJSONArray("root");
		      if (arry.length() > 0) {
		       JSONObject obj1 = arry.getJSONObject(0);
		       // CLA is tested first. A row with CLA "0" and TJ "0" therefore yields "0011", not
		       // "1100".
		       if(obj1.getString("CLA").toString().equals("0"))
		       {
		        ANYC="0011";//待审核
		       }
		       else if(obj1.getString("TJ").toString().equals("0"))
		       {
		        ANYC="1100";//待提交
		       }
		       else
		       {
		        ANYC="0000";
		       }
		      }
		      else
		      {
		       ANYC="0000";
		      }
		     } 
		     // Sent on both the success and the exception path, so initButton always runs and
		     // closes the progress dialog.
		     myHandler.sendEmptyMessage(0);
		    } catch (Exception e) {
		     myHandler.sendEmptyMessage(0);
		    }
		   }
		  }.start();
		 }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Request codes are the layout ids passed to startActivityForResult. Result 20 means
		// success and 21 means failure.
		switch (requestCode) {
			
			case R.layout.doc_deal://办理公文
				if (resultCode == 20) {//办理成功
					// Marking the deal as over lets the reload open the submit screen on its own
					// if the new status is "1100".
					isDealOver = true;
					showToast("处理成功！");
					IniDoc();//加载信息
				} else if (resultCode == 21) {//办理失败
					showToast("处理失败，请稍候再试或联系管理员！");
				}
				break;
			// Step one of submitting. On success, step two opens with the choice stored in the
			// shared static publicClassAsService.strChoicedStateNbbm.
			case R.layout.submit_one:
				if (resultCode == 20) {
					Log.i("moa","-----------submitone:" + publicClassAsService.strChoicedStateNbbm);
					Intent it = new Intent();
					it.putExtra("HJNM", publicClassAsService.strChoicedStateNbbm);
					it.putExtra("BMMC", BMMC);
					it.putExtra("NBBM", NBBM);
					it.setClass(this, Submit_Two_Activity.class);
					startActivityForResult(it, R.layout.submit_two);
				}
				break;
			case R.layout.submit_two:
				switch(resultCode) {
					case 20:
						showToast("操作成功！");
						break;
					case 21:
						showToast("提交失败！");
						break;
				}
				// Any step-two result clears the flag, so the reload that follows does not reopen
				// the submit screen.
				isDealOver = false;
				IniDoc();
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	protected void initButton() {// 初始化按钮的状态
		// "0011" shows only the deal button, which opens DocDealActivity. "1100" shows only the
		// submit button. Any other code hides the whole top bar.
		if (ANYC.equalsIgnoreCase("0011")) {
			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);
			BtnOperation.setVisibility(View.VISIBLE);
			BtnOperation_submit.setVisibility(View.GONE);
			BtnOperation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.putExtra("NBBM", NBBM);
					i.putExtra("BMMC", BMMC);
					i.setClass(QSBG_InfoActivity.this, DocDealActivity.class);
					startActivityForResult(i, R.layout.doc_deal);
				}
			});
		} else if (ANYC.equalsIgnoreCase("1100")) {
			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);
			BtnOperation.setVisibility(View.GONE);
			BtnOperation_submit.setVisibility(View.VISIBLE);
			BtnOperation_submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.putExtra("NBBM", NBBM);
					i.putExtra("BMMC", BMMC);
					i.putExtra("DXNM", DXNM);
					i.setClass(QSBG_InfoActivity.this, Submit_One_Activity.class);
					startActivityForResult(i, R.layout.submit_one);
				}
			});
			// Opens step one of submitting right after a successful deal, without a tap.
			if(isDealOver) {
				Intent i = new Intent();
				i.putExtra("NBBM", NBBM);
				i.putExtra("BMMC", BMMC);
				i.putExtra("DXNM", DXNM);
				i.setClass(this, Submit_One_Activity.class);
				startActivityForResult(i, R.layout.submit_one);
			}
		} else {
			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.GONE);
		}
		if (pd != null)
			pd.dismiss();
	}
	
	private void setTitle(String TableName) {		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sends the user to LoginActivity when the login id is empty, null or the fixed
		// placeholder id. Putting "".equals first keeps a null id from throwing.
		if("".equals(LoginServices.GetNBBM())||LoginServices.GetNBBM()==null||"00000-000-0000-0000-000".equals(LoginServices.GetNBBM()))
		{
			Intent it=new Intent(this,LoginActivity.class);
			startActivity(it);
			finish();
		}
		else
		{
			context = this;
			setContentView(R.layout.qingshibaogao);
			BtnOperation = (Button) findViewById(R.id.BtnOperation);
			BtnOperation_submit = (Button) findViewById(R.id.BtnOperation_submit);
			// The dialog can be cancelled. It is dismissed by the detail thread, by initButton and
			// by the failure toast runnable.
			pd = ProgressDialog.show(this, "请稍候", "正在连接服务器...", true, true);
			IniDoc();
		}
		
	}
	
	/// <summary>
	///初始化窗体
	/// </summary>
	private void IniDoc() {
		
		// Reads the extras again on every call, so reloads after onActivityResult fetch the same
		// record.
		intent = getIntent();
		uno = intent.getStringExtra("uno");
		NBBM = intent.getStringExtra("NBBM");
		DXNM=intent.getStringExtra("DXNM");
		BMMC = intent.getStringExtra("BMMC");

		Log.i("moa","ZYDH:---------------" + DXNM+","+NBBM + "," + BMMC+",,"+ uno);
		if (intent.hasExtra("dbfl")) {
			dbfl = intent.getStringExtra("dbfl");
		}

		setTitle(BMMC);

		GetBDetailAction();
	}

	// 获取主题资料明细
	private void GetBDetailAction() {
		// Fetches the record with Code 0201. Only a non-empty root fills detail and posts the UI
		// update.
		new Thread() {
			public void run() {
				Looper.prepare();
				try {
					SoapObject request = new SoapObject(
						"http://tempuri.org/",
							"Move_GetDate");
					request.addProperty("Code", "0201");
					request.addProperty("Info", "{\"root\":[{\"TableName\":\"" + BMMC + "\",\"jlnm\":\"" + NBBM + "\"}]}");
				 	request.addProperty("SNum", LoginActivity.SNum);
					request.addProperty("ipdz", LoginActivity.IP);
					request.addProperty("yhnm", LoginServices.GetNBBM());
					   
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
								SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);

					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					HttpTransportSE ht = new HttpTransportSE("https://oa.example/WebServer/Service/DBHelperOra.asmx");
					ht.call("http://tempuri.org/Move_GetDate", envelope);//获得信息
					Object r = envelope.getResponse();
					String s = String.valueOf(r);
					Log.i("moa", "mark!-!_!_!_!_!_!_" + s);
					// String.valueOf turns a null response into the text "null". That text fails
					// JSON parsing, lands in the catch and shows the failure toast.
					boolean res = ((s != null) & (!"anyType{}".equalsIgnoreCase(s)));
							
					if (res) {
						JSONObject obj = new JSONObject(s);
						JSONArray arry = obj.getJSONArray("root");
						if (arry.length() > 0) {
							JSONObject obj1 = arry.getJSONObject(0);
							// updateUI depends on this order: index 0 is S_NBBM, and indexes 1 to
							// 7 are ZD01 to ZD07.
							detail = new String[] {
								obj1.getString("S_NBBM").toString(),
								obj1.getString("ZD01").toString(),
								obj1.getString("ZD02").toString(),
								obj1.getString("ZD03").toString(),
								obj1.getString("ZD04").toString(),
								obj1.getString("ZD05").toString(),
								obj1.getString("ZD06").toString(),
								obj1.getString("ZD07").toString(),
							};				
							cwjHandler.post(mUpdateResults);
						}
					} 
				} catch (Exception e) {
					e.printStackTrace();
					cwjHandler.post(showToast);
				}
				// Runs after success, an empty result or an exception alike.
				pd.dismiss();// 明细请求结束即关闭进度框（dismiss 可在任意线程调用）
			}
		}.start();
	}

	private void updateUI() {

		txtWJBT = (TextView) findViewById(R.id.txtWJBT);
		txtSQBH = (TextView) findViewById(R.id.txtSQBH);
		txtSQRQ = (TextView) findViewById(R.id.txtSQRQ);
		txtSQDW = (TextView) findViewById(R.id.txtSQDW);
		txtFZR = (TextView) findViewById(R.id.txtFZR);
		txtQSNR = (TextView) findViewById(R.id.txtQSNR);
		txtPSYJ = (TextView) findViewById(R.id.txtSPYJ);

		/**开始时间处理============================================*/
		String sqrq = detail[2].replaceAll("/", "-") ;	//时间格式化
		// Slashes become dashes first. Parsing and formatting again then pads short fields, so a
		// single-digit month or hour becomes two digits. If parsing fails, the dashed text is
		// shown unchanged.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date _sqrq = formatter.parse(sqrq);
			sqrq = formatter.format(_sqrq);		
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		txtWJBT.setText(detail[3]);
		txtSQBH.setText(detail[1]);
		txtSQRQ.setText(sqrq);
		txtSQDW.setText(detail[4]);
		txtFZR.setText(detail[5]);
		txtQSNR.setText(detail[6]);
		// Puts a line break before each "时间", so each timestamp in the opinion text starts its own
		// line.
		txtPSYJ.setText(detail[7].replace("时间", "\r\n时间"));
	}
	void showToast(CharSequence msg) {
		// Called only from main-thread code: the posted runnables and onActivityResult.
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

	}// 显示信息

}
