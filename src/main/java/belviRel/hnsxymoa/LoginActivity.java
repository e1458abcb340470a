/*
 * Signs the user in. The typed or saved user name and password are sent Base64-encoded with Code
 * 0001 on a worker thread, and the reply's YHNM, YHXM and SNum are kept. myHandler then stores the
 * login in LoginServices, saves the remember and auto-login choices through SharedPrefsUtil, and
 * opens MainActivity. The static IP and SNum fields are read by the other screens when they build
 * requests, so those screens send whatever this activity last set.
 */
package belviRel.hnsxymoa;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import it.sauronsoftware.base64.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import belviRel.services.LoginServices;
import belviRel.util.SharedPrefsUtil;

/**
 * 登录：用户名和密码交服务器验证，成功后保存登录状态并进入主界面。
 */
public class LoginActivity extends Activity {
	/** 本机IP地址，各界面作为ipdz发送 */
	public static String IP = "";
	/** 登录后服务器给出的SNum，各界面随请求发送 */
	public static String SNum = "";

	EditText etLoginUsername;
	EditText etPwd;
	CheckBox cbRemember;
	CheckBox cbAutoLoad;
	Button bnLogin;
	/**
	 * Shown at the start of each login attempt and dismissed when any handler message arrives.
	 */
	ProgressDialog pd = null;

	/**
	 * YHM and MM come from the fields or from saved preferences before login(); YHNM and YHXM are
	 * filled from the reply.
	 */
	String YHM = "";
	String MM = "";
	String YHNM = "";
	String YHXM = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		etLoginUsername = (EditText) findViewById(R.id.etLoginUsername);
		etPwd = (EditText) findViewById(R.id.etPwd);
		cbRemember = (CheckBox) findViewById(R.id.cbRemember);
		cbAutoLoad = (CheckBox) findViewById(R.id.cbAutoLoad);
		bnLogin = (Button) findViewById(R.id.bnLogin);
		// Looked up once per onCreate; the other screens send it as ipdz.
		IP = getLocalIpAddress();

		// 记住的用户名和自动登录
		cbRemember.setChecked(SharedPrefsUtil.getValue(this, "remember", false));
		cbAutoLoad.setChecked(SharedPrefsUtil.getValue(this, "autoLoad", false));
		// The saved user name is filled in only when "remember" was ticked at the last successful
		// login.
		if (cbRemember.isChecked()) {
			etLoginUsername.setText(SharedPrefsUtil.getValue(this, "YHM", ""));
		}
		bnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				YHM = etLoginUsername.getText().toString().trim();
				// The user name is trimmed but the password is sent exactly as typed.
				MM = etPwd.getText().toString();
				login();
			}
		});
		// Auto-login sends the saved credentials at once. MM is saved only when auto-login was
		// ticked (see the handler), so otherwise the saved password is empty.
		if (cbAutoLoad.isChecked()) {
			YHM = SharedPrefsUtil.getValue(this, "YHM", "");
			MM = SharedPrefsUtil.getValue(this, "MM", "");
			login();
		}
	}

	private void login() {
		pd = ProgressDialog.show(LoginActivity.this, "登录", "正在登录，请稍候……");
		new Thread() {
			public void run() {
				try {
					SoapObject object = new SoapObject("http://tempuri.org/", "Move_GetDate");
					object.addProperty("Code", "0001");
					String strInfo = "{\"root\":[{\"YHM\":\"" + Base64.encode(YHM) + "\",\"MM\":\""
							+ Base64.encode(MM) + "\"}]}";
					object.addProperty("Info", strInfo);
					// Sends whatever SNum an earlier login in this process left; it is empty on
					// first launch.
					object.addProperty("SNum", SNum);
					object.addProperty("ipdz", IP);
					// Empty because the user key is not known until this reply arrives.
					object.addProperty("yhnm", "");

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.setOutputSoapObject(object);
					envelope.bodyOut = object;
					envelope.dotNet = true;
					envelope.encodingStyle = SoapEnvelope.ENC;

					HttpTransportSE httpTransport = new HttpTransportSE(
							"https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
					httpTransport.call("http://tempuri.org/Move_GetDate", envelope);

					String retStr = String.valueOf(envelope.getResponse());
					if (envelope.getResponse() != null && !"anyType{}".equalsIgnoreCase(retStr)) {
						JSONArray arr = new JSONObject(retStr).getJSONArray("root");
						// Success needs at least one row; an empty array, a null reply or
						// anyType{} all fall through to 2 (wrong name or password).
						if (arr.length() > 0) {
							JSONObject obj = arr.getJSONObject(0);
							YHNM = Base64.decode(obj.getString("YHNM"));
							YHXM = Base64.decode(obj.getString("YHXM"));
							SNum = Base64.decode(obj.getString("SNum"));
							myHandler.sendEmptyMessage(1);
							// Returning here keeps message 2 from being sent as well.
							return;
						}
					}
					myHandler.sendEmptyMessage(2);
				} catch (Exception e) {
					e.printStackTrace();
					// Network or parsing exceptions give the generic error toast instead of the
					// wrong-credentials message.
					myHandler.sendEmptyMessage(99);
				}
			}
		}.start();
	}

	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Dismissed before the switch, so the progress dialog closes for every outcome.
			if (pd != null) {
				pd.dismiss();
			}
			switch (msg.what) {
			case 1:
				LoginServices.SetLogin(YHNM, YHXM);
				// Both preference keys receive the same user key, YHNM.
				SharedPrefsUtil.putValue(LoginActivity.this, "CommunityID", YHNM);
				SharedPrefsUtil.putValue(LoginActivity.this, "OPID", YHNM);
				SharedPrefsUtil.putValue(LoginActivity.this, "remember", cbRemember.isChecked());
				SharedPrefsUtil.putValue(LoginActivity.this, "autoLoad", cbAutoLoad.isChecked());
				// YHM is kept when either box is ticked, since auto-login needs it; MM is kept
				// only for auto-login. E.g. remember ticked and auto-login not: YHM is saved and
				// MM is saved as empty.
				SharedPrefsUtil.putValue(LoginActivity.this, "YHM", cbRemember.isChecked() || cbAutoLoad.isChecked() ? YHM : "");
				SharedPrefsUtil.putValue(LoginActivity.this, "MM", cbAutoLoad.isChecked() ? MM : "");
				Intent intent = new Intent(LoginActivity.this, MainActivity.class);
				intent.putExtra("uno", YHNM);
				startActivity(intent);
				// finish removes the login screen, so Back from the main screen does not return to
				// it.
				LoginActivity.this.finish();
				break;
			case 2:
				Toast.makeText(LoginActivity.this, "用户名或密码错误！", Toast.LENGTH_SHORT).show();
				break;
			case 99:
				Toast.makeText(LoginActivity.this, "出现了异常,请稍候再试或联系管理员！", Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/** 本机的第一个非回环IPv4地址 */
	private String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				for (Enumeration<InetAddress> addrs = en.nextElement().getInetAddresses(); addrs.hasMoreElements();) {
					InetAddress addr = addrs.nextElement();
					// A 4-byte raw address selects IPv4 (IPv6 addresses are 16 bytes); the first
					// match in interface order wins.
					if (!addr.isLoopbackAddress() && addr.getAddress().length == 4) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			// A null interface enumeration or any other failure ends here and the method returns
			// the empty string.
			e.printStackTrace();
		}
		return "";
	}
}
