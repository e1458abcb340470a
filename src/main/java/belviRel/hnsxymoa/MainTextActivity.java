/*
 * Shows a record's body text, which the server returns as an image. The record is identified by
 * the NBBM and BMMC extras. getMainText sends Code 0203 on a worker thread and decodes the first
 * row's ZWNR into a bitmap. myHandler then shows the image or a failure toast on the main thread.
 * bitmap is written by the worker before message 0 is sent and read only when that message
 * arrives.
 */
package belviRel.hnsxymoa;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import it.sauronsoftware.base64.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import belviRel.services.LoginServices;

/**
 * 记录的正文页：正文以图片形式从服务器取得（Code 0203）。
 */
public class MainTextActivity extends Activity {
	String NBBM = "";
	String BMMC = "";
	ImageView imgMaitext;
	/**
	 * Shared between the worker thread, which sets it, and the handler, which displays it.
	 */
	Bitmap bitmap;

	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				imgMaitext.setImageBitmap(bitmap);
				break;
			case 1:
				Toast.makeText(MainTextActivity.this, "正文读取失败，请稍后重试", Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintext);
		NBBM = getIntent().getStringExtra("NBBM");
		BMMC = getIntent().getStringExtra("BMMC");
		imgMaitext = (ImageView) findViewById(R.id.imgMaitext);
		getMainText();
	}

	// 读取正文
	private void getMainText() {
		new Thread() {
			public void run() {
				try {
					SoapObject request = new SoapObject("http://tempuri.org/", "Move_GetDate");
					request.addProperty("Code", "0203");
					request.addProperty("Info", "{\"root\":[{\"TableName\":\"" + Base64.encode(BMMC)
							+ "\",\"jlnm\":\"" + Base64.encode(NBBM) + "\"}]}");
					request.addProperty("SNum", LoginActivity.SNum);
					request.addProperty("ipdz", LoginActivity.IP);
					request.addProperty("yhnm", LoginServices.GetNBBM());

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.encodingStyle = SoapEnvelope.ENC;

					HttpTransportSE ht = new HttpTransportSE(
							"https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
					ht.call("http://tempuri.org/Move_GetDate", envelope);

					String result = String.valueOf(envelope.getResponse());
					Log.i("moa", "moa:------正文-----" + result);
					// An empty or anyType{} reply sends no message, so the screen shows neither an
					// image nor an error.
					if (envelope.getResponse() != null && !"anyType{}".equalsIgnoreCase(result)) {
						JSONArray array = new JSONObject(result).getJSONArray("root");
						if (array.length() > 0) {
							// ZWNR is Base64-decoded to text and passed through OpenAttach.base;
							// the bytes it returns are decoded as an image.
							byte[] data = OpenAttach.base(Base64.decode(array.getJSONObject(0).getString("ZWNR")));
							// decodeByteArray returns null for bytes it cannot read as an image;
							// message 0 is still sent and the view is then cleared.
							bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
							myHandler.sendEmptyMessage(0);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception in the request, parsing or decoding shows the retry toast.
					myHandler.sendEmptyMessage(1);
				}
			}
		}.start();
	}
}
