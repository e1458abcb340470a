/*
 * Shows one submitted information record and drives its handling buttons through a chain of SOAP
 * calls to one web service. After a login check, worker threads fetch the record's Base64-encoded
 * fields. Then, on the UI thread, the fields are displayed and a node-options lookup and a
 * read-mark update start; the read-mark update always leads to a status query. The status query
 * reduces the record's state to the code string ANYC, and initButton turns that code into a handle
 * button, a submit button or no button bar. Results from the handling screen and the two submit
 * screens come back through onActivityResult, which reloads the whole chain.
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

/**
 * 信息报送显示文件实例
 */
public class XXBS_InfoActivity extends Activity {

	Context context;

	/**
	 * Defaults to "all" and is replaced only when the launching intent carries a "dbfl" extra.
	 */
	String dbfl = "all";
	// 文件内部编码
	String uno = null;
	// 文件内部编码NBBM
	String NBBM = "";
	String WJBT="";
	/**
	 * Set by getStatus to "0011" when CLA is "0", "1100" when TJ is "0", otherwise "0000";
	 * initButton reads it to decide which button to show.
	 */
	String ANYC="";// 防止重复提交处理,声明处理到哪一环节
	String BMMC="";
	String DXNM="";// 获取选定对象的内部编码
	String HJMC="";//回退节点名称
	/**
	 * Holds the launching intent; IniDoc and mUpdateResults both reread their extras from it.
	 */
	Intent intent;

	TextView txtWJBT;
	TextView txtSQDW;
	TextView txtLXR;
	TextView txtLXDH;
	TextView txtBZXX;
	TextView txtNR;
    TextView txtSHYJ;
    
	View convertView;
	Button BtnOperation;
	Button BtnOperation_submit;
    //下拉选择框
    Spinner spinner;
    ArrayAdapter<String> adapter;
    ArrayList<String> data;
    /**
     * Filled on the detail worker thread with eight decoded values in a fixed order; updateUI
     * reads indexes 1 to 7, and index 0 is not displayed.
     */
    String[] detailFields;
    
    /**
     * Shown in onCreate, then dismissed after a successful detail load, by showToast on failure,
     * and again at the end of initButton.
     */
    ProgressDialog pd;
    
    //回退节点数组
    String [] handlingOptions;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		context = this;

		// An empty or null user code, or the fixed code compared here, counts as not logged in.
		// The user is sent to LoginActivity and this screen is finished, so Back does not return
		// to it.
		if("".equals(LoginServices.GetNBBM())||LoginServices.GetNBBM()==null||"00000-000-0000-0000-000".equals(LoginServices.GetNBBM())){

			// 如果用户未登录或登录过期，就推出登录页面
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();

		}else{

			// 加载xml文件
			setContentView(R.layout.xinxibaosong);

			BtnOperation = (Button) findViewById(R.id.BtnOperation);
			BtnOperation_submit= (Button) findViewById(R.id.BtnOperation_submit);
			// 提示等待
			pd = ProgressDialog.show(this, "请稍候", "正在连接服务器...", true, true);

			// IniDoc is also called from onActivityResult to reload the record, but only this path
			// creates the progress dialog.
			IniDoc();
		}

	}
	/**
	 * 初始化节点信息
	 */
	private void IniDoc() {


		intent = getIntent();
		uno = intent.getStringExtra("uno");// 关联主文档
		NBBM = intent.getStringExtra("NBBM");
		DXNM = intent.getStringExtra("DXNM");//获取选定信息的内部编码
		BMMC= intent.getStringExtra("BMMC");//获取数据库表名称
		Log.i("moa", "ZYDH:"+ "---------------"+DXNM+","+uno);

		// dbfl is only overwritten when the extra exists, so it keeps its previous value
		// otherwise.
		if (intent.hasExtra("dbfl"))
			dbfl = intent.getStringExtra("dbfl");


		// 初始化标题
		setTitle(BMMC);

		// 得到正文信息
		GetBDetailAction();

	}

	// 设置标题（暂不处理）
	private void setTitle(String NBBM) {
	}

	/**
	 *加载正文信息操作
	 */
	private void GetBDetailAction() {
		// SOAP calls are blocking network I/O, so each request in this class runs on its own new
		// Thread and hands results back through a Handler created on the UI thread.
		new Thread() {
			@SuppressWarnings("deprecation")
			public void run() {
				Looper.prepare();
				try {

					String strMethodName = "Move_GetDate";
					String strNamespace = "http://tempuri.org/";
					SoapObject rpc = new SoapObject(strNamespace, strMethodName);
					rpc.addProperty("Code", "0201");
					// Info is a hand-built JSON string of the form
					// {"root":[{"TableName":...,"jlnm":...}]} with both values Base64-encoded;
					// setReadMark sends the same shape, and getStatus adds a "wdms" key.
					rpc.addProperty("Info" ,"{\"root\":[{\"TableName\":\"" + Base64.encode(BMMC) + "\"," +
							"\"jlnm\":\""+ Base64.encode(NBBM) + "\"" +
							"}]}" );
					rpc.addProperty("SNum", LoginActivity.SNum);
					rpc.addProperty("ipdz", LoginActivity.IP);
					rpc.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope senv = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					senv.setOutputSoapObject(rpc);
					senv.bodyOut = rpc;
					senv.dotNet = true;
					senv.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					String url = "https://oa.school.example/WebServer/Service/DBHelperOra.asmx";
					HttpTransportSE ht = new HttpTransportSE(url);
					ht.call(strNamespace + strMethodName, senv);
					Object result = senv.getResponse();

					String strRet = String.valueOf(result);
					Log.i("moa", "mark!-!_!_!_!_!_!_" + strRet);
					// An empty SOAP reply turns into the string "anyType{}" here and is treated as
					// a failure.
					if (strRet != null
							& !"anyType{}".equalsIgnoreCase(strRet)) {
						// 验证成功
						JSONObject json = new JSONObject(strRet);
						JSONArray jsondetails = json.getJSONArray("root");

						if (jsondetails.length() > 0) {
							JSONObject jb = (JSONObject) jsondetails.opt(0);
							// Only the first row of root is used, and every field is
							// Base64-decoded. A missing key makes getString throw, which reaches
							// the catch and shows the failure toast.
							detailFields = new String[] {
									Base64.decode(jb.getString("S_NBBM").toString()),// 0发文内部编码
									Base64.decode(jb.getString("WJBT").toString()),//1文件标题
									Base64.decode(jb.getString("BSDW").toString()),//2发起申请单位
									Base64.decode(jb.getString("LXR").toString()),//3联系人
									Base64.decode(jb.getString("LXDH").toString()),//4联系电话
									Base64.decode(jb.getString("SHYJ").toString()),//5审核意见
									Base64.decode(jb.getString("BZXX").toString()),//6备注信息
									Base64.decode(jb.getString("ZWNR").toString())//7报送正文内容
							};

							// 在主线程中刷新界面
							cwjHandler.post(mUpdateResults);
							pd.dismiss();

							return;
						} else {
							// An empty root array counts as a failure; showToast also closes the
							// progress dialog.
							cwjHandler.post(showToast);
							return;
						}

					} else {

						// 验证失败
						cwjHandler.post(showToast);
						return;

					}
				} catch (Exception e) {
					e.printStackTrace();
					cwjHandler.post(showToast);
					return;

				}
			}
		}.start();
	}
	/**
	 *初始化数据库文件标题等
	 */
	final Handler cwjHandler = new Handler();

	// Create runnable for posting
	final Runnable mUpdateResults = new Runnable() {
		// Runs on the UI thread via cwjHandler.post, after detailFields has been filled. It
		// rereads the extras, adding HJMC, which IniDoc does not read, then fills the views and
		// starts two more requests.
		public void run() {

			intent = getIntent();
			uno = intent.getStringExtra("uno");
			NBBM = intent.getStringExtra("NBBM");
			DXNM = intent.getStringExtra("DXNM");
			BMMC= intent.getStringExtra("BMMC");
			HJMC= intent.getStringExtra("HJMC");
			System.out.println("----111"+HJMC);
			updateUI();
			GetHJSX();
            //更新收件状态为已读
			setReadMark();
		}
	};

	/**
	 * 获取审批结果线程，主要是用于获取节点的审批增减
	 */
	private void GetHJSX() {
		// Looks up options for the node named by HJMC (code 0123) and stores HJNM, YJLX and MRYJ
		// from the first row in handlingOptions without Base64-decoding them. Nothing is posted
		// back on success or on an empty reply.
		new Thread() {
			@SuppressWarnings("deprecation")
			public void run() {
				try {

					String strMethodName = "Move_GetDate";
					String strNamespace = "http://tempuri.org/";
					SoapObject rpc = new SoapObject(strNamespace, strMethodName);
					System.out.println("0123HJMC---"+HJMC);
					rpc.addProperty("Code", "0123");
					rpc.addProperty("Info" ,"{\"root\":[{\"xzhj\":\"" + Base64.encode(HJMC) + "\"" +
							"}]}" );

					rpc.addProperty("SNum", LoginActivity.SNum);
					rpc.addProperty("ipdz", LoginActivity.IP);
					rpc.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope senv = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					senv.setOutputSoapObject(rpc);
					senv.bodyOut = rpc;
					senv.dotNet = true;
					senv.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					String url = "https://oa.school.example/WebServer/Service/DBHelperOra.asmx";
					HttpTransportSE ht = new HttpTransportSE(url);
					ht.call(strNamespace + strMethodName, senv);
					Object result = senv.getResponse();

					String strRet = String.valueOf(result);
					Log.i("moa", "moa" + "---------------" + strRet);
					if (senv.getResponse() != null
							& !"anyType{}".equalsIgnoreCase(strRet)) {
						// 验证成功
						JSONObject json = new JSONObject(strRet);
						JSONArray rows = json.getJSONArray("root");

						if (rows.length() > 0) {
							JSONObject jb = (JSONObject) rows.opt(0);

							handlingOptions = new String[]{
									jb.getString("HJNM").toString(),
									jb.getString("YJLX").toString(),
									jb.getString("MRYJ").toString() };

						} else {

							return;
						}

					} else {
					}

				} catch (Exception e) {
					e.printStackTrace();
					myHandler.sendEmptyMessage(4);
					return;

				}
			}
		}.start();
	}
	/**
	 * 更新是否阅读的线程
	 */
	private void setReadMark() {
		// Marks the record as read (Move_Update, code 0105). On success, on an empty reply and on
		// an exception alike it sends message 2, so getStatus always runs next and the buttons are
		// always initialised.
		new Thread() {
			@SuppressWarnings("deprecation")
			public void run() {
				try {

					String strMethodName = "Move_Update";
					String strNamespace = "http://tempuri.org/";
					SoapObject rpc = new SoapObject(strNamespace, strMethodName);
					rpc.addProperty("Code", "0105");
					rpc.addProperty("Info", "{\"root\":[{\"TableName\":\"" + Base64.encode(BMMC) + "\","
							+ "\"jlnm\":\"" + Base64.encode(NBBM) + "\""
							+ "}]}");
					rpc.addProperty("SNum", LoginActivity.SNum);
					rpc.addProperty("ipdz", LoginActivity.IP);
					rpc.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope senv = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					senv.setOutputSoapObject(rpc);
					senv.bodyOut = rpc;
					senv.dotNet = true;
					senv.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					String url = "https://oa.school.example/WebServer/Service/DBHelperOra.asmx";
					HttpTransportSE ht = new HttpTransportSE(url);
					ht.call(strNamespace + strMethodName, senv);
					Object result = senv.getResponse();

					String strRet = String.valueOf(result);
					Log.i("moa", "moa" + "----------------"+"进入了更新状态线程"+strRet);
					if (senv.getResponse() != null
							& !"anyType{}".equalsIgnoreCase(strRet)) {
						// 验证成功
						JSONObject json = new JSONObject(strRet);
						JSONArray rows = json.getJSONArray("root");

						if (rows.length() > 0) {
							JSONObject jb = (JSONObject) rows.opt(0);
							//处理是否更新成功..

							if(!jb.has("Result")){
								//成功则不做任何处理

							}

						}
						myHandler.sendEmptyMessage(2);

					} else {
						myHandler.sendEmptyMessage(2);
					}

				} catch (Exception e) {
					myHandler.sendEmptyMessage(2);
					return;
				}
			}
		}.start();
	}	
	
	
	/**
	 * Created as a field on the UI thread, so handleMessage runs there: message 0 builds the
	 * buttons from ANYC, and message 2 starts the status query.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 初始化按钮
				// Logs the third character of the state code, for example "1" for "0011".
				if (ANYC.length() > 2) {
					Log.i("-----",ANYC.substring(2, 3));
				}
				
				initButton();// 初始化按钮
				break;
			case 2:// 更改状态
				getStatus();
				break;
			
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Posted by worker threads on failure; shows the error toast and closes the progress dialog on
	 * the UI thread.
	 */
	final Runnable showToast = new Runnable() {
		public void run() {
			showToast("处理失败，请稍候再试或联系管理员！");
			pd.dismiss();
		}
	};
	
	/**
	 * 获取当前文件的办理状态
	 */
	private void getStatus() {
		// Asks the server for the record's handling state (code 0111) and maps it to ANYC. Every
		// path sends message 0 so initButton runs.
		new Thread() {
			@SuppressWarnings("deprecation")
			public void run() {
				try {

					String strMethodName = "Move_GetDate";
					String strNamespace = "http://tempuri.org/";
					SoapObject rpc = new SoapObject(strNamespace, strMethodName);
					rpc.addProperty("Code", "0111");
					// Besides the table and record codes, sends the constant "2" as wdms, also
					// Base64-encoded.
					rpc.addProperty("Info", "{\"root\":[{\"TableName\":\""
							+ Base64.encode(BMMC) + "\","
							+ "\"jlnm\":\"" + Base64.encode(NBBM) + "\","
							+ "\"wdms\":\"" + Base64.encode("2") + "\""
							+ "}]}");
					rpc.addProperty("SNum", LoginActivity.SNum);
					rpc.addProperty("ipdz", LoginActivity.IP);
					rpc.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope senv = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					senv.setOutputSoapObject(rpc);
					senv.bodyOut = rpc;
					senv.dotNet = true;
					senv.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					String url = "https://oa.school.example/WebServer/Service/DBHelperOra.asmx";
					HttpTransportSE ht = new HttpTransportSE(url);
					ht.call(strNamespace + strMethodName, senv);
					Object result = senv.getResponse();

					String strRet = String.valueOf(result);

					if (senv.getResponse() != null
							& !"anyType{}".equalsIgnoreCase(strRet)) {
						// 验证成功
						System.out.println("!!@@!!@@"+strRet);

						JSONObject json = new JSONObject(strRet);
						JSONArray jsonInfo = json.getJSONArray("root");
						if (jsonInfo.length() > 0) {
							JSONObject jb = (JSONObject) jsonInfo.opt(0);

							// CLA is checked before TJ, so a row where both decode to "0" gives
							// "0011", the handle state, not the submit state.
							if(Base64.decode(jb.getString("CLA").toString()).equals("0")){
								ANYC="0011";


							} else if(Base64.decode(jb.getString("TJ").toString()).equals("0")){
								ANYC="1100";

							} else{
								ANYC="0000";
							}

						} else {
							// An empty root array or an empty reply both fall back to "0000",
							// which hides the button bar.
							ANYC="0000";

						}
						myHandler.sendEmptyMessage(0);
					} else {
						ANYC="0000";
						myHandler.sendEmptyMessage(0);
					}

				} catch (Exception e) {

					// On an exception ANYC keeps its current value (initially "", which initButton
					// treats like "0000"), but the buttons are still refreshed.
					myHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}
	//根据操作返回的数据，进行页面跳转操作
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {//添加一个回调方法

		// Request codes are the layout resource ids of the child screens, so each case matches the
		// screen that was started with that id.
		switch (requestCode) {
			case R.layout.doc_deal://本页面的操作，比如会签，待阅，办结跳转回来后的返回值操作
				// Result 20 from DocDealActivity sets isDealOver and reloads the record; if the
				// reloaded state is "1100", initButton then opens Submit_One_Activity by itself.
				if (resultCode == 20) {// 回阅后退出
					isDealOver = true;
					showToast("处理成功！");
					IniDoc();
				}
				if (resultCode == 21) {
					// 不同意后退出
					showToast("处理失败，请稍候再试或联系管理员！");
				}
				break;
			case R.layout.submit_one:
				if (resultCode == 20) {
					//传递给下一页匹配权限的内部编码值
					Log.i("moa", "-----------submitone:" + publicClassAsService.strChoicedStateNbbm);
					// Result 20 from the first submit step leads straight to the second step,
					// passing the node code that the first step left in
					// publicClassAsService.strChoicedStateNbbm.
					Intent it = new Intent();
					it.putExtra("HJNM", publicClassAsService.strChoicedStateNbbm);//传递到提交节点页的回退节点名称
					it.putExtra("BMMC", BMMC);//传递表名参数到提交节点页
					it.putExtra("NBBM", NBBM);//传递内部编码参数到提交节点页
					it.setClass(this, Submit_Two_Activity.class);
					startActivityForResult(it, R.layout.submit_two);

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
				// Whatever the second step returns, the flag is cleared so the reload does not
				// reopen the submit flow, and the record is reloaded to show its new state.
				isDealOver = false;
				IniDoc();
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * True only between a successful handling result and the end of the submit flow.
	 */
	private boolean isDealOver = false;

	/**
	 * Chooses the button bar from ANYC: "0011" shows only BtnOperation, "1100" shows only
	 * BtnOperation_submit, and any other value hides layout_topmen. Each call attaches a new
	 * listener, replacing the one set earlier.
	 */
	protected void initButton() {// 初始化按钮Operation_button

		if (ANYC.equalsIgnoreCase("0011")) {

			// 待办件，显示办理按钮
			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);

			BtnOperation.setVisibility(View.VISIBLE);
			BtnOperation_submit.setVisibility(View.GONE);
			//点击打开会签等页面跳转并设置跳转回来的返回值
			BtnOperation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//提交参数NBBM到办理页面
					Intent it = new Intent();
					it.putExtra("NBBM", NBBM);
					it.putExtra("BMMC", BMMC);
					it.setClass(XXBS_InfoActivity.this, DocDealActivity.class);
					startActivityForResult(it, R.layout.doc_deal);
				}
			});


		}else if(ANYC.equalsIgnoreCase("1100")){
			// 处理状态，显示提交按钮
			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);

			rlayout.setVisibility(View.VISIBLE);
			BtnOperation.setVisibility(View.GONE);
			BtnOperation_submit.setVisibility(View.VISIBLE);
			BtnOperation_submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent submitIntent = new Intent();
					submitIntent.putExtra("NBBM", NBBM);
					submitIntent.putExtra("BMMC", BMMC);
					submitIntent.putExtra("DXNM", DXNM);
					submitIntent.setClass(XXBS_InfoActivity.this, Submit_One_Activity.class);
					startActivityForResult(submitIntent, R.layout.submit_one);

				}
			});
			// After a successful handling step the submit screen opens without a click, with the
			// same extras the button's listener sends.
			if (isDealOver) {
				// 办理完成后直接进入提交页面
				Intent submitIntent = new Intent();
				submitIntent.putExtra("NBBM", NBBM);
				submitIntent.putExtra("BMMC", BMMC);
				submitIntent.putExtra("DXNM", DXNM);
				submitIntent.setClass(this, Submit_One_Activity.class);
				startActivityForResult(submitIntent, R.layout.submit_one);

			}
		} else {

			// 其他状态，隐藏操作栏
			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);

			rlayout.setVisibility(View.GONE);

		}
		// Closes the progress dialog at the end of the load chain, including when the status query
		// failed.
		if (pd != null) {
			pd.dismiss();

		}
	}

	/**
	 * 初始化布局控件
	 */
	private void updateUI() {
		// Expects detailFields to hold eight entries; it is called only from mUpdateResults, which
		// is posted after the array is set.
		txtWJBT = (TextView) findViewById(R.id.txtWJBT);
		txtSQDW =(TextView) findViewById(R.id.txtSQDW);
		txtLXR =(TextView) findViewById(R.id.txtLXRM);
		txtLXDH =(TextView) findViewById(R.id.txtLXDH);
		txtNR =(TextView)findViewById(R.id.txtNR);
		txtBZXX= (TextView)findViewById(R.id.txtBZXX);
		txtSHYJ =(TextView)findViewById(R.id.txtSHYJ);

		// 正文信息
		txtWJBT.setText(detailFields[1]);
		txtSQDW.setText(detailFields[2]);
		txtLXR.setText(detailFields[3]);
		txtLXDH.setText(detailFields[4]);
		// The audit opinion arrives with <br/> separators, which are turned into line breaks for
		// the TextView.
		txtSHYJ.setText(detailFields[5].replaceAll("<br/>","\n"));
		txtBZXX.setText(detailFields[6]);
		txtNR.setText(detailFields[7]);



	}

	/**
	 * Simple function for throwing a toast message
	 * 
	 * @param msg
	 *            The message
	 */
	void showToast(CharSequence msg) {
		// Uses the activity as context, so it works from the Runnables and listeners as long as
		// they run on the UI thread.
		Toast.makeText(XXBS_InfoActivity.this, msg, Toast.LENGTH_SHORT).show();
	}
	/**
	 * 办理意见选项数组
	 */
	private static final String[] mStrings = {
			"同意通过","返回修改","否决废弃"
	};
}
