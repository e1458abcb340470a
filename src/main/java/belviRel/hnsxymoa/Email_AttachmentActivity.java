/*
 * Shows the name and size of each attachment of one mail, given by the YJNM extra, as single-line
 * rows. onCreate first checks the user key in LoginServices and sends the user to LoginActivity
 * when it is empty, null or the all-zero literal. Otherwise GetAttachment sends a Move_Mail
 * request with Code 0106 on a worker thread and hands the finished row list to myHandler, which
 * adds it to data on the main thread.
 */
package belviRel.hnsxymoa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import it.sauronsoftware.base64.Base64;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import belviRel.services.LoginServices;

/**
 * 邮件附件：列出邮件(YJNM)的附件名称和大小。
 */
public class Email_AttachmentActivity extends Activity {
	String YJNM = "";
	/**
	 * Backing list of adapter; it is changed only inside the handler, on the main thread.
	 */
	ArrayList<String> data = new ArrayList<String>();
	ArrayAdapter<String> adapter;

	Handler myHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The worker's list is merged here rather than on the worker thread so the
				// adapter's data changes only on the UI thread.
				data.addAll((ArrayList<String>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any of three values counts as not logged in: empty, null, or the literal
		// 00000-000-0000-0000-000.
		if ("".equals(LoginServices.GetNBBM()) || LoginServices.GetNBBM() == null
				|| "00000-000-0000-0000-000".equals(LoginServices.GetNBBM())) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			// finish keeps Back from returning to this screen without a login.
			finish();
		} else {
			setContentView(R.layout.attachment);
			YJNM = getIntent().getStringExtra("YJNM");
			adapter = new ArrayAdapter<String>(this, R.layout.list_attachment_1line, R.id.attachment_name, data);
			((ListView) findViewById(R.id.attachListView)).setAdapter(adapter);
			GetAttachment();
		}
	}

	private void GetAttachment() {
		new Thread() {
			public void run() {
				try {
					SoapObject request = new SoapObject("http://tempuri.org/", "Move_Mail");
					request.addProperty("Code", "0106");
					request.addProperty("Info", "{\"root\":[{\"YJNM\":\"" + Base64.encode(YJNM) + "\"}]}");
					request.addProperty("SNum", LoginActivity.SNum);
					request.addProperty("yhnm", LoginServices.GetNBBM());
					request.addProperty("ipdz", LoginActivity.IP);

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

					HttpTransportSE HT = new HttpTransportSE("https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
					HT.call("http://tempuri.org/Move_Mail", envelope);

					String result = String.valueOf(envelope.getResponse());
					Log.i("moa", "moa:------邮件附件-----" + result);
					if ((envelope.getResponse() != null) & !("anyType{}".equalsIgnoreCase(result))) {
						JSONArray array = new JSONObject(result).getJSONArray("root");
						ArrayList<String> fj = new ArrayList<String>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							// Row format is the name followed by the size in full-width
							// parentheses, e.g. "a.doc" and "12KB" give "a.doc（12KB）".
							fj.add(Base64.decode(obj.getString("FJMC")) + "（" + Base64.decode(obj.getString("FJDX")) + "）");
						}
						myHandler.obtainMessage(0, fj).sendToTarget();
					}
				} catch (Exception e) {
					// Failures are only logged: the list stays empty and no message is shown.
					e.printStackTrace();
				}
			}
		}.start();
	}
}
