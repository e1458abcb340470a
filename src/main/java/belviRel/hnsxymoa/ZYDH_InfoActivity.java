/*
 * Shows one contract record in Chinese field labels and lets the user act on it, using one chain
 * of steps. After the login check, IniDoc reads the record keys from the launching Intent and
 * GetBDetailAction fetches the record on a worker thread. The record's Base64 fields are decoded
 * into contractFields, and updateUI shows them on the main thread. Then setReadMark sends an
 * update call, getStatus fetches the status code ANYC, and initButton picks which action button to
 * show. Each result from a deal or submit screen reruns the whole chain through IniDoc.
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import belviRel.services.LoginServices;
import belviRel.util.publicClassAsService;

public class ZYDH_InfoActivity extends Activity{
	private static final String[] mStrings = { "同意通过","返回修改","否决废弃" };
	Context context;
	Spinner typeSpinner;
	Button BtnOperation;
	Button BtnOperation_submit;
	View convertView;
	TextView txtHTMC;//合同名称
	TextView txtHTBH;//合同编号
	TextView txtHTJE;//合同金额 
	TextView txtFZR;//负责人
	TextView txtJBR;//经办人
	TextView txtLXDH;//联系电话
	TextView txtDWSHYJ;//单位审核意见
	TextView txtXGBMYJ;//相关部门意见
	TextView txtFLGWYJ;//法律顾问意见
	TextView txtXZYJ;//校长意见
	TextView txtBZXX;//备注信息
	TextView txtWJBT;//文件标题
	ArrayAdapter<String> adapter;
	String dbfl="all";//待办分类  
	String uno=null;
	String NBBM="";
	Intent intent;
	ArrayList<String> data;
	String WJBT="";
	String ANYC="";
	String BMMC="";
	String DXNM="";
	String[] contractFields;
	ProgressDialog pd;
	/**
	 * Set only when the deal screen returns 20. While true, initButton opens the first submit
	 * screen by itself once the status is "1100". The second submit screen's return clears it.
	 */
	private boolean isDealOver=false;
	/**
	 * Built during field setup on the main thread, so runnables posted here from the worker
	 * threads run on the UI thread.
	 */
	final Handler cwjHandler = new Handler();
    /**
     * Read mark and status run only after the fields are shown, so a failed or empty detail fetch
     * never reaches the button setup.
     */
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            updateUI();
            setReadMark();
        }
    };
	 /**
	  * Gets the two messages that link the worker threads: 2 after setReadMark, 0 after getStatus.
	  * Each thread sends its message on success and on any exception, so the chain always moves
	  * on.
	  */
	 Handler myHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// ANYC 在状态查询失败时可能为空串
					if(ANYC.length()>2)
						Log.i("-----", ANYC.substring(2,3));
					initButton();
					break;
				case 2:
					getStatus();
				}
				super.handleMessage(msg);
			}
		};
	/**
	 * Posted when the detail fetch throws. It also closes the progress dialog, which the success
	 * path closes on its own.
	 */
	final Runnable showToast = new Runnable() {
        public void run() {
            showToast("处理失败，请稍候再试或联系管理员！");
            pd.dismiss();
        }
    };
		/**************setReadMark************************************/
		private void setReadMark() {
			// The reply is parsed but nothing is done with a Result key. The call matters only for
			// its side effect on the server.
			new Thread() {
				public void run() {
					try{
					SoapObject request_cwj2 = new SoapObject( "http://tempuri.org/", "Move_Update");
					request_cwj2.addProperty("Code", "0105");
					// The table name and record key are Base64-encoded inside a hand-built JSON
					// string. Code 0105 picks the operation on the shared Move_Update endpoint.
					request_cwj2.addProperty("Info", "{\"root\":[{\"TableName\":\""+ Base64.encode(BMMC)
					+ "\",\"jlnm\":\""+ Base64.encode(NBBM)
					+ "\"}]}");
						request_cwj2.addProperty("SNum", LoginActivity.SNum);
						request_cwj2.addProperty("ipdz", LoginActivity.IP);
						request_cwj2.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope2 = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
						envelope2.setOutputSoapObject(request_cwj2);
					envelope2.bodyOut = request_cwj2;
					envelope2.dotNet = true;
					envelope2.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					HttpTransportSE transport = new HttpTransportSE("https://oa.example/WebServer/Service/DBHelperOra.asmx");
						transport.call("http://tempuri.org/Move_Update", envelope2);	
						Object res = envelope2.getResponse();
						String responseText=String.valueOf(res);
						Log.i("moa", "moa----------------进入了更新状态线程"+responseText);
					// isNull is true when a response exists, and isEmpty is true when it is not
					// the "anyType{}" placeholder. Parsing goes ahead only if both hold.
					boolean isNull = envelope2.getResponse() != null;
					boolean isEmpty = "anyType{}".equalsIgnoreCase(String.valueOf(responseText)) == false;
					if (isNull & isEmpty) {
					JSONObject jsono = new JSONObject(responseText);
						JSONArray jsona = jsono.getJSONArray("root");
						if (jsona.length() > 0) {
						JSONObject dd = jsona.getJSONObject(0);
						if(dd.has("Result"))
						{	
							}				}
					}
						// Starts the status query (case 2) whatever the reply contained.
						myHandler.sendEmptyMessage(2);
					}
					catch (Exception e) {
							myHandler.sendEmptyMessage(2);
					}
				}
			}.start();
		}
		/************getStatus************************************/
		private void getStatus() {
			new Thread() {
				public void run() {
					try{
					SoapObject request_cwj2 = new SoapObject( "http://tempuri.org/", "Move_GetDate");
						request_cwj2.addProperty("Code", "0111");
					// Same table and key as the detail query, plus wdms set to the encoded "2",
					// under code 0111.
					request_cwj2.addProperty("Info","{\"root\":[{\"TableName\":\""+Base64.encode(BMMC)+"\",\"jlnm\":\""+Base64.encode(NBBM)+"\",\"wdms\":\""+Base64.encode("2")+"\"}]}");
						request_cwj2.addProperty("SNum", LoginActivity.SNum);
						request_cwj2.addProperty("ipdz", LoginActivity.IP);
						request_cwj2.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope2 = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
						envelope2.setOutputSoapObject(request_cwj2);
					envelope2.bodyOut = request_cwj2;
					envelope2.dotNet = true;
					envelope2.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					HttpTransportSE transport = new HttpTransportSE("https://oa.example/WebServer/Service/DBHelperOra.asmx");
						transport.call("http://tempuri.org/Move_GetDate", envelope2);	
					Object res = envelope2.getResponse();
						String responseText=String.valueOf(res);
						boolean isNull = envelope2.getResponse() != null;
					boolean isEmpty = "anyType{}".equalsIgnoreCase(String.valueOf(responseText)) == false;
					if (isNull & isEmpty) {
					 System.out.println("!!@@!!@@"+responseText);
				       	JSONObject jsono = new JSONObject(responseText);
						JSONArray jsona = jsono.getJSONArray("root");
						if (jsona.length() > 0) {
						JSONObject dd = jsona.getJSONObject(0);
							// If CLA decodes to "0", ANYC becomes "0011" (deal button). Otherwise,
							// if TJ decodes to "0", it becomes "1100" (submit button). Any other
							// case, or an empty root, gives "0000". If the reply is empty or the
							// call throws, ANYC keeps its earlier value, which starts as "".
							String CLA=  Base64.decode(dd.getString("CLA").toString());
							if(CLA.equals("0"))
							ANYC="0011";
							else if(Base64.decode(dd.getString("TJ").toString()).equals("0"))
							ANYC="1100";
							else
							ANYC="0000";
						}
						else
						   ANYC="0000";
						
					}
						// Message 0 makes initButton run on the main thread with the new ANYC.
						myHandler.sendEmptyMessage(0);
					}
					catch (Exception e) {
							myHandler.sendEmptyMessage(0);
					}
				}
			}.start();
		}
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			switch(requestCode)
			{
			// Request codes are the layout ids of the screens that were started, so each case
			// matches the screen that returned.
			case R.layout.doc_deal:
				// After a successful deal, the record is reloaded. Because isDealOver is now true,
				// the next "1100" status opens the submit flow by itself.
				if(resultCode==20){//办文操作后完成
					isDealOver=true;
					showToast("处理成功！");
					IniDoc();
				}
				else if(resultCode==21){
					showToast("处理失败，请稍候再试或联系管理员！");
				}
				break;
				// A successful first submit step leads straight to the second step. The chosen
				// state key from the shared publicClassAsService is passed on as HJNM.
				case R.layout.submit_one:
				if(resultCode==20){//办文操作后完成
					Log.i("moa","-----------submitone:"+publicClassAsService.strChoicedStateNbbm);
					Intent intent = new Intent();
					intent.putExtra("HJNM", publicClassAsService.strChoicedStateNbbm);
					intent.putExtra("BMMC", BMMC);
					intent.putExtra("NBBM", NBBM);
					intent.setClass(this, Submit_Two_Activity.class);
					startActivityForResult(intent, R.layout.submit_two);
				}
				break;
			case R.layout.submit_two:
				switch(resultCode)
				{
				case 20://处理成功；
					showToast("操作成功！");
					break;
				case 21://处理失败；
					showToast("提交失败！");
					break;
				}
				// Whatever the second step's result, auto-submit is turned off and the record is
				// reloaded, so the buttons match the server's new status.
				isDealOver=false;
				IniDoc();
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
		protected void initButton() {
				// ANYC "0011" shows only the deal button, "1100" shows only the submit button, and
				// any other value, including "" and "0000", hides the whole top menu.
				if (ANYC.equalsIgnoreCase("0011")) {
					RelativeLayout rlayout = (RelativeLayout) this.findViewById(R.id.layout_topmen);
					rlayout.setVisibility(View.VISIBLE);
					BtnOperation.setVisibility(View.VISIBLE);	
					BtnOperation_submit.setVisibility(View.GONE);
					BtnOperation.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra("NBBM", NBBM);
							intent.putExtra("BMMC", BMMC);
							intent.setClass(ZYDH_InfoActivity.this, DocDealActivity.class);
							startActivityForResult(intent, R.layout.doc_deal);
						}
					});
				} 		
				else if (ANYC.equalsIgnoreCase("1100")) {
					RelativeLayout rlayout = (RelativeLayout) this.findViewById(R.id.layout_topmen);
					rlayout.setVisibility(View.VISIBLE);
					BtnOperation.setVisibility(View.GONE);
					BtnOperation_submit.setVisibility(View.VISIBLE);
					BtnOperation_submit.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra("NBBM", NBBM);
							intent.putExtra("BMMC", BMMC);
							intent.putExtra("DXNM", DXNM);
							intent.setClass(ZYDH_InfoActivity.this, Submit_One_Activity.class);
							startActivityForResult(intent, R.layout.submit_one);
						}
					});
					//如果办文完成，提交
					if(isDealOver)
					{
						// Same launch as the submit button. This makes a finished deal go straight
						// into the submit flow without a second tap.
						Intent intent = new Intent();
						intent.putExtra("NBBM", NBBM);
						intent.putExtra("BMMC", BMMC);
						intent.putExtra("DXNM", DXNM);
						intent.setClass(this, Submit_One_Activity.class);
						startActivityForResult(intent, R.layout.submit_one);
					}
				}
				else {
					RelativeLayout rlayout = (RelativeLayout) this.findViewById(R.id.layout_topmen);
					rlayout.setVisibility(View.GONE);
				}
			// Also closes the progress dialog, which may already have been closed on the
			// detail-fetch path.
			if(pd!=null)
					pd.dismiss();
		}
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			context=this;
		// A login id that is empty, null or equal to the all-zero placeholder sends the user back
		// to login, and this screen closes without loading anything.
		if("".equals(LoginServices.GetNBBM())||LoginServices.GetNBBM()==null||"00000-000-0000-0000-000".equals(LoginServices.GetNBBM())){
			Intent intent = new Intent(this, LoginActivity.class);
		    startActivity(intent);
		    finish();
		}else{
			setContentView(R.layout.zhongyaodianhua);
			BtnOperation=(Button) findViewById(R.id.BtnOperation);	
			BtnOperation_submit=(Button) findViewById(R.id.BtnOperation_submit);
			// The dialog stays open until the detail fetch succeeds, fails, or initButton runs.
			// Its last argument lets the user cancel it.
			pd = ProgressDialog.show(this, "请稍候","正在连接服务器...", true, true);	
			IniDoc();
		}
		}
		/**
		 * Reads the keys again from the same launching Intent each time, so a reload after a
		 * result fetches the same record again.
		 */
		private void IniDoc(){
			intent = getIntent();
			uno=intent.getStringExtra("uno");
			NBBM=intent.getStringExtra("NBBM");
			DXNM=intent.getStringExtra("DXNM");
			BMMC=intent.getStringExtra("BMMC"); 
			Log.i("moa", "ZYDH:---------------"+DXNM+","+uno);
			// dbfl keeps its default "all" unless the caller supplies one.
			if(intent.hasExtra("dbfl"))
				dbfl=intent.getStringExtra("dbfl");		
			setTitle(BMMC);
			GetBDetailAction();
		}
		
		private void setTitle(String TableName){
		}
		
		/**
		 * Fetches the contract detail with code 0201 on a worker thread. It fills contractFields
		 * before posting to the UI thread, so updateUI never reads it while it is null.
		 */
		private void GetBDetailAction() {
			new Thread() {
				public void run() {
					// Gives this worker thread its own Looper. UI work still goes through
					// cwjHandler, which belongs to the main thread.
					Looper.prepare();
					try {
						SoapObject request5 = new SoapObject("http://tempuri.org/","Move_GetDate");
						 request5.addProperty("Code", "0201");
						 request5.addProperty("Info", "{\"root\":[{\"TableName\":\""+ Base64.encode(BMMC)
								+ "\",\"jlnm\":\""+Base64.encode(NBBM) + "\"}]}");
							request5.addProperty("SNum", LoginActivity.SNum);
							request5.addProperty("ipdz", LoginActivity.IP);
							request5.addProperty("yhnm", LoginServices.GetNBBM());
							SoapSerializationEnvelope envelope5 = new SoapSerializationEnvelope(
									SoapEnvelope.VER11);
								envelope5.setOutputSoapObject(request5);
							envelope5.bodyOut = request5;
							envelope5.dotNet = true;
							envelope5.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
							HttpTransportSE transport5 = new HttpTransportSE("https://oa.example/WebServer/Service/DBHelperOra.asmx");
								transport5.call("http://tempuri.org/Move_GetDate",envelope5);
								Object res = envelope5.getResponse();
							String result5 = String.valueOf(res);
							Log.i("moa","mark!-!_!_!_!_!_!_"+result5) ;
							boolean isNull = (result5) != null;
							boolean isEmpty ="anyType{}".equalsIgnoreCase(result5) == false;
							// Here res has already been turned into a string, so result5 is "null"
							// rather than null when there is no response. A missing response then
							// fails in the JSON parse and lands in the catch.
							if (isNull & isEmpty) {
							JSONObject jsono = new JSONObject(result5);
								JSONArray jsona = jsono.getJSONArray("root");
								// With an empty root, nothing is posted, so the read mark, status
								// query and buttons are skipped, and only the dialog is closed.
								if (jsona.length() > 0) {
								JSONObject dd = jsona.getJSONObject(0);
								contractFields = new String[] {
										Base64.decode(dd.getString("S_NBBM").toString()),//0 内部编号
										Base64.decode(dd.getString("HTBH").toString()),//1 合同编号
										Base64.decode(dd.getString("WJBT").toString()),//2 合同名称
										Base64.decode(dd.getString("HTJE").toString()),//3 合同金额 
										Base64.decode(dd.getString("FZR").toString()),//4 负责人
										Base64.decode(dd.getString("JBR").toString()),//5 经办人
										Base64.decode(dd.getString("LXDH").toString()),//6 联系电话
										Base64.decode(dd.getString("SHYJ").toString()),//7 单位审核意见
										Base64.decode(dd.getString("HQYJ").toString()),//8 相关部门意见
										Base64.decode(dd.getString("LDYJ").toString()),//9 法律顾问意见
										"",//10 未使用
										Base64.decode(dd.getString("XZYJ").toString()),//11 校长意见
										Base64.decode(dd.getString("BZXX").toString())//12 备注信息
								};
								// Posts after contractFields is fully built, so the UI thread sees
								// a complete array.
								cwjHandler.post(mUpdateResults);									
							}
						}
						pd.dismiss();
						} catch (Exception e) {
							 System.out.println(e);
							e.printStackTrace();
							// Any parse failure, a missing JSON key or a transport error shows the
							// failure toast instead of the record.
							cwjHandler.post(showToast);
						}
				}
			}.start();
		}
		private void updateUI() {
		    txtHTMC = (TextView) findViewById(R.id.txtHTMC);//合同名称
			txtHTBH = (TextView) findViewById(R.id.txtHTBH);//合同编号
			txtHTJE = (TextView) findViewById(R.id.txtHTJE);//合同金额 
			txtFZR = (TextView) findViewById(R.id.txtFZR);//负责人
			txtJBR = (TextView) findViewById(R.id.txtJBR);//经办人
			txtLXDH = (TextView) findViewById(R.id.txtLXDH);//联系电话
			txtDWSHYJ = (TextView) findViewById(R.id.txtDWSHYJ);//单位审核意见
			txtXGBMYJ = (TextView) findViewById(R.id.txtXGBMYJ);//相关部门意见
			txtFLGWYJ = (TextView) findViewById(R.id.txtFLGWYJ);//法律顾问意见
			txtXZYJ = (TextView) findViewById(R.id.txtXZYJ);//校长意见
			txtBZXX = (TextView) findViewById(R.id.txtBZXX);//备注信息
			txtHTBH.setText(contractFields[1]);//合同编号
			txtHTMC.setText(contractFields[2]); //合同名称
			txtHTJE.setText(contractFields[3]);//合同金额 
			txtFZR.setText(contractFields[4]);//负责人
			txtJBR.setText(contractFields[5]);//经办人
			txtLXDH.setText(contractFields[6]);//联系电话
			// Puts a line break before each "时间", so the time inside each opinion starts on its
			// own line.
			txtDWSHYJ.setText(contractFields[7].replace("时间","\r\n时间"));//单位审核意见
			txtXGBMYJ.setText(contractFields[8].replace("时间","\r\n时间"));//相关部门意见
			txtFLGWYJ.setText(contractFields[9].replace("时间","\r\n时间"));//法律顾问意见
			txtXZYJ.setText(contractFields[11].replace("时间","\r\n时间"));//校长意见
			txtBZXX.setText(contractFields[12]);//备注信息
		}
		/**
		 * Uses the stored Activity context. Callers run on the main thread, either through
		 * handlers or through onActivityResult.
		 */
		void showToast(final CharSequence msg) {
			 Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
		}
