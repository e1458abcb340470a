/*
 * Shows the details of one mail item on screen. On creation it checks for a logged-in user, then
 * reads the item key "NBBM" from the launching intent and calls the "Move_Mail" SOAP service on a
 * background thread. The nine Base64-decoded fields are stored in details, and the handler's
 * message 0 hands them to updateUI on the main thread. On an exception or an empty reply, the
 * showToast runnable reports failure instead. Both paths dismiss the progress dialog pd that
 * onCreate opened.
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
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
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
import belviRel.util.SharedPrefsUtil;

public class Email_InfoActivity extends Activity {

	ArrayAdapter<String> adapter;
	ArrayList<String> data;
	Spinner spinner;

	Context context;
	ProgressDialog pd;

	Intent intent;

	// 返回的详细信息
	String[] details;

	// 分别是邮件标题、内容、发送人、接收人、发送时间、附件
	TextView tv_emtitle, tv_emcontent, tv_fromuser, tv_touser, tv_emtime,
			tv_emfile;
	String emtitle,emcontent,fromuser,touser,emtime,emfile,fromopid;

	View convertView;

	String uno = null;
	String OPID = null;
	String NBBM = "";

	// 在主线程里面处理从子线程发送过来的消息
	Handler myHandler = new Handler() {
		// Message 0 is sent only after details has been filled, so updateUI can index it without
		// null checks.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				updateUI();

				// 关闭进度条
				pd.dismiss();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The request code is the doc_deal layout id. Result 20 means the item was handled and
		// reloads the mail details, and result 21 only reports failure.
		switch (requestCode) {
		case R.layout.doc_deal:
			if (resultCode == 20) {
				showToast("处理成功！");
				IniDoc();
			} else if (resultCode == 21) {
				showToast("处理失败，请稍候再试或联系管理员！");
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null, empty or fixed default key from LoginServices means no user is logged in, so the
		// activity goes to LoginActivity and closes without loading anything.
		if (LoginServices.GetNBBM() == null
				|| "".equals(LoginServices.GetNBBM())
				|| "00000-000-0000-0000-000".equals(LoginServices.GetNBBM())) {// 说明全局用户没有赋值
			Intent intent = new Intent(Email_InfoActivity.this,
					LoginActivity.class);
			startActivity(
					intent);
			finish();
			// 跳到登录
		} else {
			context = this;
			setContentView(R.layout.email);

			// The dialog is indeterminate and cancelable, and it stays up until the handler or the
			// failure runnable dismisses it.
			pd = ProgressDialog.show(this, "请稍候", "正在连接服务器...", true, true);

			/*
			 * 加载控件并读取邮件详情
			 */
			IniDoc();
		}
	}

	/**
	 * Reads the mail key from the intent and binds the text views before the request starts,
	 * because updateUI writes into these views.
	 */
	private void IniDoc() {

		intent = getIntent();

		uno = SharedPrefsUtil.getValue(this, "CommunityID", "");
		OPID = SharedPrefsUtil.getValue(this, "OPID", "");
		NBBM = intent.getStringExtra("NBBM");

		// 分别是接收人、发送人、邮件标题、时间、是否有附件、内容
		tv_touser = (TextView) findViewById(R.id.tv_touser);
		tv_fromuser = (TextView) findViewById(R.id.tv_fromuser);
		tv_emtitle = (TextView) findViewById(R.id.tv_emtitle);
		tv_emtime = (TextView) findViewById(R.id.tv_emtime);
		tv_emfile = (TextView) findViewById(R.id.tv_emfile);
		tv_emcontent = (TextView) findViewById(R.id.tv_emcontent);

		GetBDetailAction();
	}

	private void GetBDetailAction() {
		new Thread() {
			public void run() {
				// Looper.prepare lets this worker thread create loopers if the SOAP or Toast code
				// needs one, although results reach the UI only through myHandler.
				Looper.prepare();
				// 加载邮件信息
				try {
					SoapObject request = new SoapObject("http://tempuri.org/",
							"Move_Mail");
					request.addProperty("Code", "0103");
					// 添加参数
					String Info = "{\"root\":[{\"NBBM\":\"" + Base64.encode(NBBM)
							+ "\"}]}";

					request.addProperty("Info", Info);
					request.addProperty("SNum", LoginActivity.SNum);
					request.addProperty("yhnm", LoginServices.GetNBBM());
					request.addProperty("ipdz", LoginActivity.IP);

					// 导入参数
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					// 参数.net有用
					envelope.dotNet = true;
					// 编码设置
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

					HttpTransportSE HT = new HttpTransportSE("https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
					HT.call("http://tempuri.org/Move_Mail", envelope);

					Object re = envelope.getResponse();
					// 返回的结果
					String result = String.valueOf(re);
					Log.i("moa", "moa:---------------" + result);
					// ksoap2 turns an empty SOAP response into the text anyType{}, so that text is
					// treated like no data.
					if ((result != null)
							& !("anyType{}".equalsIgnoreCase(result))) {
						// 解析json中的数据
						JSONObject json = new JSONObject(result);// 解析json
						JSONArray array = json.getJSONArray("root");// 获取json中的数据
						// Only the first record is used, and each of its nine fields is
						// Base64-decoded into a fixed slot of details.
						if (array.length() > 0) {
							JSONObject NBBM = array.getJSONObject(0);// 获取第一条记录
							details = new String[] {
									Base64.decode(NBBM.getString("YJNM").toString()),// 邮件编号
									Base64.decode(NBBM.getString("YJBT").toString()),// 邮件标题
									Base64.decode(NBBM.getString("YJNR").toString()),// 邮件内容
									Base64.decode(NBBM.getString("FSNM").toString()),// 发送编号
									Base64.decode(NBBM.getString("FSXM").toString()),// 发送人
									Base64.decode(NBBM.getString("JSNM").toString()),// 接受编号
									Base64.decode(NBBM.getString("JSXM").toString()),// 接受人
									Base64.decode(NBBM.getString("FSSJ").toString()),// 发送时间
									Base64.decode(NBBM.getString("FJZT").toString())// 附件数量
							};
							myHandler.sendEmptyMessage(0);
							// Returning here skips the failure toast below, which runs after an
							// exception, an empty reply or an empty root array.
							return;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				myHandler.post(showToast);
			}
		}.start();
	}
	
	/**
	 * Runs on the main thread and reads details by slot: 1 title, 2 content, 3 sender number, 4
	 * sender, 6 receiver, 7 time, 8 attachment count.
	 */
	private void updateUI(){
		//分别是标题、发送人、接收人、时间、附件
		fromuser = details[4];
		touser = details[6];
		Log.i("moa", "moa:------正文内容-----" + details[2]);
		emtitle = details[1];
		emtime = details[7];		
		emcontent = details[2];
		emfile = details[8];
		fromopid = details[3];
		
		// 设置到控件上
		tv_touser.setText(touser);
		tv_fromuser.setText(fromuser);
		tv_emtitle.setText(emtitle);
		tv_emtime.setText(Html.fromHtml(emtime));
		// A count of "0" shows that there are no attachments, and any other value such as "3" is
		// shown inside the sentence as the number of attachments.
		tv_emfile.setText(emfile.equals("0") ? "该邮件没有附件" : "该邮件有"+ emfile +"个附件"); 
		String emcontent1 = emcontent.replace("\n", "1121");
		String emcontent2 = emcontent.replace("\r", "aabcc");
		// Html.fromHtml collapses plain newlines, so each newline becomes <br /> to keep the line
		// breaks of the body.
		emcontent = emcontent.replace("\n", "<br />");		
		Log.i("moa", "moa:------正文内容11-----" + emcontent);   
		Log.i("moa", "moa:------正文内容11-----" + emcontent1);
		Log.i("moa", "moa:------正文内容11-----" + emcontent2);
		tv_emcontent.setText(Html.fromHtml(emcontent));//单独设置内容，换行已转为<br />
	}

	void showToast(CharSequence msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Posted to the main thread by the worker, so the Toast and the dialog dismiss run on the UI
	 * thread.
	 */
	final Runnable showToast = new Runnable() {
		public void run() {
			showToast("处理失败，请稍候再试或联系管理员！");
			// 关闭进度条
			pd.dismiss();
		}
	};
}
