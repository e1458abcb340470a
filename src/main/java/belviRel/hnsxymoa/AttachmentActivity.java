/*
 * Lists the attachments of one record and, when one is tapped, downloads it and opens Read_PDFView
 * with its name. The record comes from the NBBM and BMMC intent extras. getAttachList and
 * downAttach each send one request through call on a new thread and report to myHandler with 0
 * (list ready), 1 (file written) or 99 (failure). attachList and FJMC are filled on the worker
 * thread and are read by the handler only after the message arrives.
 */
package belviRel.hnsxymoa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import it.sauronsoftware.base64.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import belviRel.services.LoginServices;

/**
 * 记录的附件页：列出附件（Code 0206），点击附件下载（Code 0207）到 sdcard/moa/ 并用Read_PDFView打开。
 */
public class AttachmentActivity extends Activity {
	/**
	 * Record identifiers from the intent; they are sent Base64-encoded as jlnm and TableName.
	 */
	String NBBM = "";
	String BMMC = "";
	/**
	 * Name of the last downloaded attachment; it is used both as the file name on disk and as the
	 * WJBT extra.
	 */
	String FJMC = "";
	ListView attachListView;
	/**
	 * Each map holds the decoded FJNM, FJMC and FJDX values of one row; the adapter shows only
	 * FJMC and FJDX.
	 */
	ArrayList<HashMap<String, String>> attachList = new ArrayList<HashMap<String, String>>();

	/**
	 * Created while the activity is constructed on the main thread, so this Handler runs there.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 附件列表
				// A new adapter is built over attachList each time the list message arrives.
				attachListView.setAdapter(new SimpleAdapter(AttachmentActivity.this, attachList,
						R.layout.attlist_item, new String[] { "FJMC", "FJDX" },
						new int[] { R.id.newscontent, R.id.DJSJ }));
				break;
			case 1:// 下载完成
				Intent intent = new Intent(AttachmentActivity.this, Read_PDFView.class);
				intent.putExtra("WJBT", FJMC);
				startActivity(intent);
				break;
			case 99:
				Toast.makeText(AttachmentActivity.this, "附件下载失败！", Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attachment);
		NBBM = getIntent().getStringExtra("NBBM");
		BMMC = getIntent().getStringExtra("BMMC");
		attachListView = (ListView) findViewById(R.id.attachListView);
		attachListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list has no header rows, so the tapped position indexes attachList directly;
				// FJNM is the key sent with Code 0207.
				downAttach(attachList.get(position).get("FJNM"));
			}
		});
		getAttachList();
	}

	// 调用服务，返回json结果
	private String call(String Code, String Info) throws Exception {
		SoapObject request = new SoapObject("http://tempuri.org/", "Move_GetDate");
		request.addProperty("Code", Code);
		request.addProperty("Info", Info);
		request.addProperty("SNum", LoginActivity.SNum);
		request.addProperty("ipdz", LoginActivity.IP);
		request.addProperty("yhnm", LoginServices.GetNBBM());

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.encodingStyle = SoapEnvelope.ENC;

		HttpTransportSE ht = new HttpTransportSE("https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
		ht.call("http://tempuri.org/Move_GetDate", envelope);
		// A null response becomes the text "null", which the callers' JSON parsing rejects,
		// sending them to their 99 error path.
		String result = String.valueOf(envelope.getResponse());
		Log.i("moa", "moa:------附件-----" + result);
		return result;
	}

	// 读取附件列表
	private void getAttachList() {
		new Thread() {
			public void run() {
				try {
					String result = call("0206", "{\"root\":[{\"TableName\":\"" + Base64.encode(BMMC)
							+ "\",\"jlnm\":\"" + Base64.encode(NBBM) + "\"}]}");
					// anyType{} means no attachments: no message is sent, so the list stays empty
					// and no error is shown.
					if (!"anyType{}".equalsIgnoreCase(result)) {
						JSONArray array = new JSONObject(result).getJSONArray("root");
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("FJNM", Base64.decode(obj.getString("FJNM")));
							map.put("FJMC", Base64.decode(obj.getString("FJMC")));
							map.put("FJDX", Base64.decode(obj.getString("FJDX")));
							attachList.add(map);
						}
						// Sent once, after every row has been added.
						myHandler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
					myHandler.sendEmptyMessage(99);
				}
			}
		}.start();
	}

	// 下载附件到 sdcard/moa/附件名
	private void downAttach(final String fjnm) {
		new Thread() {
			public void run() {
				try {
					String result = call("0207", "{\"root\":[{\"fjnm\":\"" + Base64.encode(fjnm) + "\"}]}");
					// Only the first row of the reply is used.
					JSONObject obj = new JSONObject(result).getJSONArray("root").getJSONObject(0);
					FJMC = Base64.decode(obj.getString("FJMC"));
					// Saved under the shared external storage root, not the app's own directory,
					// and an existing file with the same name is overwritten.
					File dir = new File(Environment.getExternalStorageDirectory() + "/moa/");
					dir.mkdirs();
					FileOutputStream out = new FileOutputStream(new File(dir, FJMC));
					try {
						// The decoded FJNR text is passed through OpenAttach.base, and the bytes
						// it returns are what gets written.
						out.write(OpenAttach.base(Base64.decode(obj.getString("FJNR"))));
					} finally {
						// Closes the file even when the write throws; the exception still reaches
						// the catch and sends 99.
						out.close();
					}
					myHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					myHandler.sendEmptyMessage(99);
				}
			}
		}.start();
	}
}
