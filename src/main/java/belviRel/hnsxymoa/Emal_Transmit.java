/*
 * Lets a logged-in user forward an internal mail to a new recipient. On creation it checks the
 * login identifier, binds the form, and fills it from the "sa" string array, or with just the
 * user's name when that extra is absent. It then starts a background SOAP call (code 0104) keyed
 * by a fresh UUID. BtnXZ opens the recipient picker, and the chosen name comes back through a
 * shared static field. BtnOperation sends the mail on a worker thread (code 0105). Worker threads
 * report only through myHandler, which closes the progress dialog the button opened.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import it.sauronsoftware.base64.Base64;

import java.util.ArrayList;

import org.apache.commons.id.Hex;
import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import belviRel.services.LoginServices;
import belviRel.util.SharedPrefsUtil;
import belviRel.util.publicClassAsService;

/**
 * 转发邮件Activity_Transmit
 */
public class Emal_Transmit extends Activity {
	/**
	 * uno and OPID are read from shared preferences in IniDoc, and ID from the launching intent's
	 * "ID" extra.
	 */
	String uno = null;
	String OPID = null;
	String ID = "";
	/**
	 * NBBM is a random UUID string set once by getNbbm. It is sent as YJNM by SaveOrUpdate and by
	 * FjOrUpdate.
	 */
	String NBBM = null;
	/**
	 * YJNM is taken from sa[0] in updateUI, so it is only set when the activity was opened with an
	 * "sa" extra.
	 */
	String YJNM = null;

	TextView tv_touser;
	TextView tv_fromuser;
	EditText tv_emtitle;
	TextView tv_emtime;
	TextView tv_emfile;
	EditText tv_emcontent;
	TextView TxtTitle;

	Context context;
	Intent intent;
	View convertView;

	String[] sa;
	/**
	 * fj receives the NBBM and FJMC values from the first row of FjOrUpdate's reply.
	 */
	String[] fj;
	String fromuser;
	String touser;
	String emtitle;
	String emcontent;
	String emfile;
	String fromopid;
	String emtime;
	ArrayList<String> data;
	Spinner s1;
	ArrayAdapter<String> adapter;
	/**
	 * pd is created by each button click and dismissed by myHandler, the showToast runnable or
	 * onActivityResult, so those paths assume a click has already created it.
	 */
	ProgressDialog pd;

	/**
	 * The handler is created on the main thread, so worker threads use it to reach the UI. Message
	 * 0 refills the form, 1 shows success and closes the activity, and 2 shows failure and keeps
	 * the form open.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			//启动线程更新UI
			case 0:
				updateUI();
				pd.dismiss();
				break;
			case 1:
				pd.dismiss();
				showToast("发送成功！");
				finish();
				break;
			case 2:
				pd.dismiss();
				showToast("操作失败！");
				break;
			}
			super.handleMessage(msg);
		}
	};

	final Runnable showToast = new Runnable() {
		public void run() {
			showToast("处理失败，请稍候再试或联系管理员！");
			pd.dismiss();
		}
	};

	/**
	 * For the picker (request code R.layout.email_submit), result 20 means a recipient was chosen.
	 * The name is read from the static publicClassAsService.ryxm, not from the returned intent.
	 * Every result code dismisses the dialog that BtnXZ opened.
	 */
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		switch (requestCode) {
		case R.layout.doc_deal:
			if (resultCode == 20) {
				showToast("处理成功！");
				IniDoc();
			} else {
				if (resultCode == 21) {
					showToast("处理失败，请稍候再试或联系管理员！");
				}
			}
			break;
		case R.layout.email_submit:
			if (resultCode == 20) {
				tv_touser.setText(publicClassAsService.ryxm);
				pd.dismiss();
			} else {
				if (resultCode == 21) {
					showToast("处理失败，请稍候再试或联系管理员！");
					pd.dismiss();
				}
				else{
					pd.dismiss();
				}
			}
			break;
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An empty, null or fixed placeholder identifier sends the user to LoginActivity and
		// closes this activity, so nothing else in onCreate runs.
		if ("".equals(LoginServices.GetNBBM()) || LoginServices.GetNBBM() == null
				|| "00000-000-0000-0000-000".equals(LoginServices.GetNBBM())) {
			Intent intent = new Intent(Emal_Transmit.this,
					LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
		setContentView(R.layout.email_reply);
		context = this;
		// IniDoc must run first because it binds the views that the listeners and updateUI use.
		// getNbbm sets NBBM before any send can read it.
		IniDoc();
		getNbbm();
		addControllListener();
	}
	}

	private void addControllListener() {
		// 返回
		LinearLayout img = (LinearLayout) findViewById(R.id.one);
		img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		ImageView imgRefresh = (ImageView) findViewById(R.id.imgRefresh);
		// 8 is View.GONE, so the refresh icon is hidden on this screen.
		imgRefresh.setVisibility(8);

		Button BtnOperation = (Button) findViewById(R.id.BtnOperation);
		BtnOperation.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pd = ProgressDialog.show(Emal_Transmit.this, "请稍候", "正在连接服务器...",
						true, true);
				emtitle = tv_emtitle.getEditableText().toString();
				emcontent = tv_emcontent.getEditableText().toString();
				// An empty body is sent as a single space, so YJNR is never the encoding of an
				// empty string.
				if(emcontent.equals("")){
					emcontent = " ";
				}
				// Sending goes ahead only when the recipient text is not empty. Otherwise a prompt
				// is shown and the dialog just opened is closed again.
				if (tv_touser.getText().toString() != null
						&& tv_emtitle.getEditableText().toString() != null
						&& !tv_touser.getText().toString().equals("")) {
					SaveOrUpdate();
				}  
				
				else {
					showToast("请输入收件人或邮件主题！");
					pd.dismiss();
				}

			}
		});

		Button BtnXZ = (Button) findViewById(R.id.BtnXZ);
		BtnXZ.setVisibility(View.VISIBLE);
		BtnXZ.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				pd = ProgressDialog.show(Emal_Transmit.this, "请稍候", "正在连接服务器...",
						true, true);

				// The picker gets empty HJNM, BMMC and NBBM extras. The request code routes its
				// result to the email_submit branch of onActivityResult.
				Intent intent = new Intent();
				intent.putExtra("HJNM", "");
				intent.putExtra("BMMC", "");
				intent.putExtra("NBBM", "");
				intent.setClass(Emal_Transmit.this, Email_Submit_Activity.class);
				startActivityForResult(intent, R.layout.email_submit);
			}
		});
	}

	private void IniDoc() {// 初始化数据
		intent = getIntent();
		uno = SharedPrefsUtil.getValue(this, "CommunityID", "");
		OPID = SharedPrefsUtil.getValue(this, "OPID", "");
		ID = intent.getStringExtra("ID");   //标识

		tv_touser = (TextView) findViewById(R.id.tv_touser);
		tv_fromuser = (TextView) findViewById(R.id.tv_fromuser);
		 tv_emtitle = (EditText) findViewById(R.id.edit_emtitle);
		tv_emtime = (TextView) findViewById(R.id.tv_emtime);
		tv_emfile = (TextView) findViewById(R.id.edit_emfile);
		tv_emcontent = (EditText) findViewById(R.id.edit_emcontent);
		TxtTitle = (TextView) findViewById(R.id.TxtTitle);

		// When "sa" is present the form is filled from the forwarded mail. Otherwise only the
		// sender line is set, to the logged-in user's name.
		if (intent.hasExtra("sa")) {
			sa = intent.getStringArrayExtra("sa");
			updateUI();
		} else {
			fromuser = LoginServices.GetYHXM();
			tv_fromuser.setText(fromuser);
			TxtTitle.setText("内部办公邮件");
			
		}
	}

	/**
	 * sa must hold at least nine entries: 0 mail id, 1 title, 2 body, 3 sender id, 4 sender name,
	 * 6 recipient, 7 time, 8 attachment. Index 5 is not read, and a shorter array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private void updateUI() {
		YJNM = sa[0];
		fromuser = sa[4];
		touser = sa[6];
		emtitle = sa[1];
		emtime = sa[7];
		emcontent = sa[2];
		emfile = sa[8];
		fromopid = sa[3];
		emcontent = sa[2];
		
		// The recipient view is reset to a space, and the sender line shows sa[6]. Title and body
		// stay editable, prefilled with the original values.
		tv_touser.setText(" ");
		tv_fromuser.setText(touser);
		tv_emtitle.setText(emtitle);
		TxtTitle.setText("内部办公邮件（转发）");
		tv_emfile.setText(emfile);
		tv_emcontent.setText(emcontent);
		
	}

	private void SaveOrUpdate() {
		// The network call runs off the main thread, and its outcome reaches the UI only through
		// messages 1 or 2.
		final Thread th = new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					String info = "";
					String METHOD_NAME = "Move_Mail";
					SoapObject request = new SoapObject("http://tempuri.org/",
							METHOD_NAME);
					request.addProperty("Code", "0105");
					// Builds {"root":[{...}]} with one object. Every value is Base64-encoded: the
					// picked recipient's id and name, NBBM as YJNM, the title, and the body.
					info = "{\"root\":[" + "{" + "\"JSNM\":\""
					+ Base64.encode(publicClassAsService.rynm) + "\"," + "\"JSYH\":\""
					+ Base64.encode(publicClassAsService.ryxm) + "\"," + "\"YJNM\":\""
					+ Base64.encode(NBBM) + "\"," + "\"YJBT\":\""
					+ Base64.encode(emtitle) + "\"," + "\"YJNR\":\""
					+ Base64.encode(emcontent) + "\""
							+ "}]}";

					request.addProperty("Info", info);
					request.addProperty("SNum", LoginActivity.SNum);
					request.addProperty("ipdz", LoginActivity.IP);
					request.addProperty("yhnm", LoginServices.GetNBBM());

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapSerializationEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;

					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					HttpTransportSE ht = new HttpTransportSE(
							"https://oa.example/WebServer/Service/DBHelperOra.asmx");
					ht.call("http://tempuri.org/" + METHOD_NAME, envelope);
					Object obj = envelope.getResponse();
					
					String dstvalue = String.valueOf(obj);
					
					Log.i("email", "---------" + request);// 增加记录
					Log.i("email", "---------" + dstvalue);// 增加记录

					// "anyType{}" is how ksoap2 renders an empty response, so it counts as failure
					// along with any parse exception.
					if (dstvalue != null && !"anyType{}".equals(dstvalue)) {

						JSONObject result = new JSONObject(dstvalue);			
						JSONArray rows = result.getJSONArray("root");

						if (rows.length() > 0) {
							JSONObject v = rows.getJSONObject(0);
							// Success requires the first row's Result to decode to "1". A missing
							// key, an empty root or any other value sends message 2.
							if (v.has("Result")) {
								if (Base64.decode(v.getString("Result")).equals(
								"1")) {
									myHandler.sendEmptyMessage(1);
								} else {
									myHandler.sendEmptyMessage(2);
								}
							} else {
								myHandler.sendEmptyMessage(2);
							}
						} else {
							myHandler.sendEmptyMessage(2);
						}

					} else {
						myHandler.sendEmptyMessage(2);
					}

				} catch (Exception e) {
					e.printStackTrace();
					myHandler.sendEmptyMessage(2);
				}
			};
		};
		th.start();
	}

	private void FjOrUpdate() {
		final Thread th = new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				try {

					String info = "";
					String METHOD_NAME = "Move_Mail";
					SoapObject request = new SoapObject("http://tempuri.org/",
							METHOD_NAME);

					request.addProperty("Code", "0104");
					// NBBM carries the encoded YJNM and YJNM carries the encoded NBBM.
					info = "{\"root\":[" + "{" + "\"NBBM\":\""
							+ Base64.encode(YJNM) + "\","
							+ "\"YJNM\":\"" + Base64.encode(NBBM)
						
							+ "\"" + "}]}";

					request.addProperty("Info", info);
					request.addProperty("SNum", LoginActivity.SNum);
					request.addProperty("ipdz", LoginActivity.IP);
					request.addProperty("yhnm", LoginServices.GetNBBM());

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapSerializationEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;

					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					HttpTransportSE ht = new HttpTransportSE(
							"https://oa.example/WebServer/Service/DBHelperOra.asmx");
					ht.call("http://tempuri.org/" + METHOD_NAME, envelope);
					Object obj = envelope.getResponse();
					String dstvalue = String.valueOf(obj);
					Log.i("moa", "moa:------增加附件---------" + request);// 增加记录
					Log.i("moa", "moa:--------增加结果------" + dstvalue);// 增加记录

					// Failures here only print a stack trace and send no handler message, so the
					// form is unaffected and fj stays unset.
					if (dstvalue != null & !"anyType{}".equalsIgnoreCase(dstvalue)) {

						// 把RES 转换成JSONObject
						JSONObject result = new JSONObject(dstvalue);
						// 解析service 返回的"root"对应的JSONArray
						JSONArray rows = result.getJSONArray("root");
						String[] temp;
						if (rows.length() > 0) {
							JSONObject v = rows.getJSONObject(0);
							temp = new String[] { v.getString("NBBM").toString(),
									v.getString("FJMC").toString(),
							};
							fj = temp;

						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};

		};
		th.start();

	}

	void showToast(CharSequence text) {
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		toast.show();
	}

	private void getNbbm() {
		// A new random UUID is drawn on each onCreate, and the attachment request starts
		// immediately with it.
		java.util.UUID uuid = java.util.UUID.randomUUID();
		NBBM = uuid.toString();
		System.out.println("===="+NBBM);
		FjOrUpdate();

	}
	
	/**
	 * Returns the 16 raw bytes of a random commons-id UUID as 32 hex characters.
	 */
	public String getCode(){
		return new String(Hex.encodeHex(
				org.apache.commons.id.uuid.UUID.randomUUID().getRawBytes()));
	}
	

}
