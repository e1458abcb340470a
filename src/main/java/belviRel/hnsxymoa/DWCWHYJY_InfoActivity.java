/*
 * Displays the detail of one document record and drives its handling steps through a chain of SOAP
 * calls to a web service. onCreate sends the user to LoginActivity unless a user code is present;
 * otherwise IniDoc reads the record keys from the launching Intent and starts a background fetch.
 * The fetch result is posted to the main thread, which fills the text views and starts a read-mark
 * update, and that update's completion triggers a status query. The ANYC code from that query
 * decides, in initButton, whether the processing button, the submit button or neither is shown.
 * Results from DocDealActivity and the two submit screens return through onActivityResult, which
 * reloads the record to run the chain again.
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

public class DWCWHYJY_InfoActivity extends Activity {
    
	ProgressDialog pd;//进度对话框
	String dbfl="all";//接收到的待办分类
	String uno=null;//电子公文ID
	String NBBM="";//获取电子公文内部编码
	String DXNM="";
	String WJBT="";//获取收文通知标题
	/**
	 * Four-character code from the status query; initButton acts only on "0011" (processing) and
	 * "1100" (submit), and any other value hides the top bar.
	 */
	String ANYC="0000";//按钮状态码
	String BMMC="";//获取电子公文部门名称
	TextView txtWJBT;//主题
	String[] detailValues;//文件项目
	TextView txtFWWH;
	TextView txtYGBM;
	TextView txtYGSJ;
	TextView txtYGRM;
	TextView txtLXDH;
	TextView txtSHYJ;
	TextView txtHGYJ;
	TextView txtLDQF;
	TextView txtBZXX;
	
	ArrayAdapter<String> adapter;
	Context context;
	ArrayList<String> data;
	private static final String[] mStrings={"同意通过", "返回修改", "否决废弃"};
	
	View convertView;
	
	Button BtnOperation;//业务处理按钮
	Button BtnOperation_submit;//提交按钮
	/**
	 * Set after a successful processing result so that, when the reloaded status reaches "1100",
	 * initButton opens the first submit screen without a tap; cleared after the second submit
	 * screen returns.
	 */
	private boolean isDealOver=false;
	
	/**
	 * Created while the activity is constructed on the main thread, so Runnables posted here from
	 * worker threads run on the UI thread.
	 */
	final Handler cwjHandler = new Handler();
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateUI();
			setReadMark();
		}
	};
	
	Intent intent;
	
	/**
	 * Receives completion signals from worker threads: 0 after the status query leads to
	 * initButton, and 2 after the read-mark update leads to getStatus.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				initButton();
				break;
			case 2:
				getStatus();
				break;
			}
			super.handleMessage(msg);
		}
	};
	Spinner s1;//声明一个下拉列表的项目

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes are layout ids; result code 20 means success and 21 means failure for each
		// screen started here.
		switch (requestCode) {
		case R.layout.doc_deal:
			if (resultCode == 20) {
				showToast("处理成功！");
				isDealOver=true;
				// Hides the action bar at once so the processing button cannot be pressed again
				// while the record reloads.
				RelativeLayout rlayout=(RelativeLayout) findViewById(R.id.layout_topmen);
				rlayout.setVisibility(View.GONE);
				// Reloading reruns fetch, read mark and status query, so the buttons reflect the
				// new state.
				IniDoc();
			}
			else if(resultCode == 21){
				showToast("处理失败，请稍候再试或联系管理员！");
			}
			break;
		case R.layout.submit_one:
			if (resultCode==20) {
				Log.i("moa", "-----------submitone:" + publicClassAsService.strChoicedStateNbbm);
				Intent intent = new Intent();
				// The chosen state comes from a static field of publicClassAsService rather than
				// from the returned Intent.
				intent.putExtra("choicedstateNbbm", publicClassAsService.strChoicedStateNbbm);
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
			}
			// Cleared whatever the outcome so the reload does not reopen the first submit screen.
			isDealOver=false;
			//重新加载公文
			IniDoc();
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
		
		
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		//首先，判断是否已经登陆过，如果没有登陆过，应先登陆；
		if ("".equals(LoginServices.GetNBBM())||LoginServices.GetNBBM()==null||
				"00000-000-0000-0000-000".equals(LoginServices.GetNBBM())) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			// Finishing keeps this screen off the back stack, so returning from login does not
			// show an empty detail view.
			finish();
		}
		else {
		setContentView(R.layout.dangweichangweihuiyijiyao);

		BtnOperation =(Button) findViewById(R.id.BtnOperation);
		BtnOperation_submit =(Button) findViewById(R.id.BtnOperation_submit);
		
		//等待对话框图
		pd = ProgressDialog.show(this, "请稍候", "正在连接服务器...", true, true);

		IniDoc();
	}
	}

	//初始化文档内容，UI
	private void IniDoc() {
		// Extras are reread on every call, so a reload after processing uses the same record keys
		// as the first load.
		intent = getIntent();//返回启动这个Activity的Intent
		uno = intent.getStringExtra("uno");// 待办公文ID
		NBBM = intent.getStringExtra("NBBM");
		DXNM = intent.getStringExtra("DXNM");
		BMMC = intent.getStringExtra("BMMC");
		// dbfl keeps its default "all" when the extra is absent.
		if (intent.hasExtra("dbfl")) {
			dbfl = intent.getStringExtra("dbfl");// dbfl,表示待办类型
        }
		
		txtWJBT=(TextView) findViewById(R.id.txtWJBT);
		WJBT= intent.getStringExtra("WJBT");
		setTitle(BMMC);
		//请求后台数据
		GetBDetailAction();
	}

	//初始化按钮： 
	protected void initButton() {

		//处理按钮
		if (ANYC.equalsIgnoreCase("0011")) {
			RelativeLayout rlayout=(RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);
			
			BtnOperation.setVisibility(View.VISIBLE);
			BtnOperation_submit.setVisibility(View.GONE);
			BtnOperation.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 打开业务处理
					Intent intent = new Intent();
					intent.putExtra("NBBM", NBBM);
					intent.putExtra("BMMC", BMMC);
					intent.setClass(DWCWHYJY_InfoActivity.this, DocDealActivity.class);
						startActivityForResult(intent, R.layout.doc_deal);
				}
			});
		}
		//提交按钮
		else if (ANYC.equalsIgnoreCase("1100")) {
			//显示顶部菜单栏
			RelativeLayout rlayout=(RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);
			
			BtnOperation.setVisibility(View.GONE);
			BtnOperation_submit.setVisibility(View.VISIBLE);
			BtnOperation_submit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 提交处理结果
					Intent intent = new Intent();
					intent.putExtra("NBBM", NBBM);
					intent.putExtra("BMMC", BMMC);
					intent.putExtra("DXNM", DXNM);
					intent.setClass(DWCWHYJY_InfoActivity.this, Submit_One_Activity.class);
						startActivityForResult(intent, R.layout.submit_one);
				}
			});
			//如果已经处理完毕
			if (isDealOver) {
				Intent intent = new Intent();
				
				intent.putExtra("NBBM", NBBM);
				intent.putExtra("BMMC", BMMC);
				intent.putExtra("DXNM", DXNM);
				intent.setClass(this, Submit_One_Activity.class);
					startActivityForResult(intent, R.layout.submit_one);
			}
			
		}
		//隐藏顶部菜单栏
		else{
			RelativeLayout rlayout=(RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.GONE);
		}
		
		// Closes the wait dialog once the buttons are settled, which ends the visible loading
		// sequence.
		if (pd!=null) {
			pd.dismiss();
		}
		
	}

	//设置专属标题
	private void setTitle(String TableName) {
		// Shows a fixed heading text in TxtTitle.
		TextView title=(TextView) findViewById(R.id.TxtTitle);
		title.setText("示例公司党委常委会纪要");
	}

	//请求MOA公文详情
	private void GetBDetailAction() {
		new Thread() {
			public void run() {
				Looper.prepare();
				try {

					String serviceUrl = "https://oa.school.example/WebServer/Service/DBHelperOra.asmx";
					String NameSpace = "http://tempuri.org/";
					String MethodName = "Move_GetDate";
					// 指定WebService的命名空间和调用的方法名
					SoapObject request = new SoapObject(NameSpace, MethodName);
					// Code "0201" asks Move_GetDate for the record detail; the table name and
					// record key are quoted with JSONObject.quote so they form valid JSON strings.
					request.addProperty("Code", "0201");
					request.addProperty("Info",
							"{\"root\":[{"
									+"\"TableName\":"+JSONObject.quote(BMMC)+","
									+"\"jlnm\":"+JSONObject.quote(NBBM)
									+"}]}");
					request.addProperty("SNum", "YOUR_SNUM_KEY");
					request.addProperty("yhnm", LoginServices.GetNBBM());

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); // 生成调用WebService方法的SOAP请求信息，并指定SOAP的版本
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.encodingStyle = SoapEnvelope.ENC;

					// 发送请求
					HttpTransportSE ht = new HttpTransportSE(serviceUrl);
					ht.call(NameSpace+MethodName, envelope);
					Object soapResponse = envelope.getResponse();

					String soapResponse2 = String.valueOf(soapResponse);
					
					//soap为空的时候，字段类型是"anyType{}"
					if (soapResponse2 != null&&!"anyType{}".equalsIgnoreCase(soapResponse2)) {
						JSONObject o = new JSONObject(soapResponse2);
						JSONArray ja = o.getJSONArray("root");
						// Only the first element of root is used; with an empty array detailValues
						// stays unset and no UI update or read mark happens.
						if (ja.length() > 0) {
							JSONObject subo=ja.getJSONObject(0);
							// Order fixes the indices that updateUI reads: 1 to 3 form the file
							// number, 4 is the title, 6 the time, and 12 is the last.
							detailValues=new String[]{
									subo.getString("NBBM").toString(),
									subo.getString("FWZ").toString(),
									subo.getString("FWN").toString(),
									subo.getString("FWH").toString(),
									subo.getString("WJBT").toString(),
									subo.getString("YGBM").toString(),
									subo.getString("YGSJ").toString(),
									subo.getString("YGRM").toString(),
									subo.getString("LXDH").toString(),
									subo.getString("SHYJ").toString(),
									subo.getString("HGYJ").toString(),
									subo.getString("LDQF").toString(),
									subo.getString("BZXX").toString(),
									};
							cwjHandler.post(mUpdateResults);
						}
					}
				} catch (Exception e) {
					System.out.println(e);
					e.printStackTrace();
					// Any network, SOAP or JSON failure, including a missing key in the response,
					// ends up here and shows the failure toast on the UI thread.
					cwjHandler.post(showToast);
				}
				pd.dismiss();
			}
		}.start();
	}
	
	//接着前面，更新UI界面
	private void updateUI() {
		txtFWWH=(TextView) findViewById(R.id.txtFWWH);
		txtWJBT=(TextView) findViewById(R.id.txtWJBT);
		txtYGBM=(TextView) findViewById(R.id.txtYGBM);
		txtYGSJ=(TextView) findViewById(R.id.txtYGSJ);
		txtYGRM=(TextView) findViewById(R.id.txtYGRM);
		txtLXDH=(TextView) findViewById(R.id.txtLXDH);
		txtSHYJ=(TextView) findViewById(R.id.txtSHYJ);
		txtHGYJ=(TextView) findViewById(R.id.txtHGYJ);
		txtLDQF=(TextView) findViewById(R.id.txtLDQF);
		txtBZXX=(TextView) findViewById(R.id.txtBZXX);
		
		// Elements 1, 2 and 3 are joined with no separator into one line of text.
		txtFWWH.setText(detailValues[1]+detailValues[2]+detailValues[3]);
		txtWJBT.setText(detailValues[4]);
		txtYGBM.setText(detailValues[5]);
		// Slashes become dashes so the text can match the pattern; for example "yyyy/M/d H:mm:ss"
		// is parsed and reformatted as "yyyy-MM-dd HH:mm:ss".
		String timeStr= detailValues[6].replaceAll("/", "-");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
		Date d;
		try {
			d = sdf.parse(timeStr);
			timeStr = sdf.format(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}   
		// Shows only the first ten characters, the date part; when parsing fails the dash-replaced
		// raw text is shown, cut to ten characters if long enough.
		txtYGSJ.setText(timeStr.length() >= 10 ? timeStr.substring(0, 10) : timeStr);
		txtYGRM.setText(detailValues[7]);
		txtLXDH.setText(detailValues[8]);
		txtSHYJ.setText(detailValues[9]);
		// Puts each "时间" label on a new line so several opinion entries read one per line.
		txtHGYJ.setText(detailValues[10].replace("时间", "\r\n时间"));
		txtLDQF.setText(detailValues[11].replace("时间", "\r\n时间"));
		txtBZXX.setText(detailValues[12]);
	}

	//获取状态后相关数据
	private void getStatus() {
		new Thread() {
			public void run() {
				try {

					String serviceUrl = "https://oa.school.example/WebServer/Service/DBHelperOra.asmx";
					String NameSpace = "http://tempuri.org/";
					String MethodName = "Move_GetDate";
					// 指定WebService的命名空间和调用的方法名
					SoapObject request = new SoapObject(NameSpace, MethodName);
					// Code "0111" asks for the record's status, sent with the record key only.
					request.addProperty("Code", "0111");
					request.addProperty("Info",
							"{\"root\":[{"
									+"\"jlnm\":"+JSONObject.quote(NBBM)
									+"}]}");
					request.addProperty("SNum", "YOUR_SNUM_KEY");
					request.addProperty("yhnm", LoginServices.GetNBBM());

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); // 生成调用WebService方法的SOAP请求信息，并指定SOAP的版本
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.encodingStyle = SoapEnvelope.ENC;
					Log.i("moa", "-----------submitone:" + envelope);
					// 发送请求
					HttpTransportSE ht = new HttpTransportSE(serviceUrl);
					ht.call(NameSpace + MethodName, envelope);
					Object soapResponse = envelope.getResponse();

					String soapResponse2 = String.valueOf(soapResponse);
					
					//soap为空的时候，字段类型是"anyType{}"
					if (envelope.getResponse() != null
							&& !"anyType{}".equalsIgnoreCase(soapResponse2)) {

						JSONObject o = new JSONObject(soapResponse2);
						JSONArray ja = o.getJSONArray("root");
						if (ja.length() > 0) {
							JSONObject subo=ja.getJSONObject(0);
							
							// A missing ANYC field or an empty root array resets the code to
							// "0000", which hides the top bar.
							if (subo.has("ANYC")) {
								ANYC = subo.getString("ANYC");
							}
							else {
								ANYC = "0000";
							}
							
						} else {
							ANYC = "0000";
						}
						Log.i("moa", "-----------submitone:" + ANYC);
						
					}
					// Sent on success and on failure, so initButton always runs and closes the
					// dialog; after an exception ANYC keeps its earlier value.
					myHandler.sendEmptyMessage(0);

				} catch (Exception e) {
					myHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}
	
	//设置当前公文、当前用户的阅读标记
		private void setReadMark() {
			new Thread() {
				public void run() {
					try {

						String serviceUrl = "https://oa.school.example/WebServer/Service/DBHelperOra.asmx";
						String NameSpace = "http://tempuri.org/";
						String MethodName = "Move_Update";
						// 指定WebService的命名空间和调用的方法名
						SoapObject request = new SoapObject(NameSpace, MethodName);
						// Code "0105" through Move_Update marks the record as read for the
						// logged-in user.
						request.addProperty("Code", "0105");
						request.addProperty("Info",
								"{\"root\":[{"
										+"\"TableName\":"+JSONObject.quote(BMMC)+","
										+"\"jlnm\":"+JSONObject.quote(NBBM)
										+"}]}");
						request.addProperty("SNum", "YOUR_SNUM_KEY");
						request.addProperty("yhnm", LoginServices.GetNBBM());

						SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); // 生成调用WebService方法的SOAP请求信息，并指定SOAP的版本
						envelope.setOutputSoapObject(request);
						envelope.bodyOut = request;
						envelope.dotNet = true;
						envelope.encodingStyle = SoapEnvelope.ENC;

						// 发送请求
						HttpTransportSE ht = new HttpTransportSE(serviceUrl);
						ht.call(NameSpace + MethodName, envelope);
						Object soapResponse = envelope.getResponse();

						String soapResponse2 = String.valueOf(soapResponse);
						
						Log.i("moa", "moa----------------进入了更新状态线程"+soapResponse2);
						
						//soap为空的时候，字段类型是"anyType{}"
						if (envelope.getResponse() != null
								&& !"anyType{}".equalsIgnoreCase(soapResponse2)) {

							JSONObject o = new JSONObject(soapResponse2);
							JSONArray ja = o.getJSONArray("root");
							if (ja.length() > 0) {
								ja.getJSONObject(0).has("Result");
							}
							
							
						}
						// Sent whether or not the update worked, so the status query always
						// follows the read mark.
						myHandler.sendEmptyMessage(2);

					} catch (Exception e) {
						myHandler.sendEmptyMessage(2);
					}
				}
			}.start();
		}

	void showToast(CharSequence msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	// 处理失败提示
	final Runnable showToast = new Runnable() {
		public void run() {
			showToast("处理失败，请稍候再试或联系管理员！");
			pd.dismiss();
		}
	};

}
