/*
 * Lets the user pick one workflow step for a record and returns that choice to the caller.
 * onCreate reads the record's codes from the launching Intent, shows a progress dialog and starts
 * getRelativeState. That method queries a SOAP service on a background thread and fills arrayList
 * with decoded code/name pairs. The thread reports back through myHandler with a message code; on
 * success initDoc builds one radio button per pair, and the checked-change listener records the
 * pick. exitbutton0 finishes with result code 20 only after a pick has been made.
 */
package belviRel.hnsxymoa;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Toast;

import it.sauronsoftware.base64.Base64;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import belviRel.services.LoginServices;
import belviRel.util.publicClassAsService;

@SuppressLint("ResourceAsColor")
public class Submit_One_Activity extends Activity {

	String NBBM; // 编码
	private LinearLayout layout;
	ProgressDialog pd;
	String CLJG = "";
	String CLYJ = "";
	String BMMC = "";
	String DXNM = "";
	String resultStr = "0";
	private RadioGroup radioGroup;// 选择环节

	List<String[]> arrayList = new ArrayList<String[]>();
	String[] stateItem;
	private String currentState = "";
	public String choicedStateName = "";
	public String choicedStateNbbm = "";
	/**
	 * Becomes true on the first pick and is never reset; exitbutton0 checks it before returning a
	 * result.
	 */
	private boolean flag_select = false;
	/**
	 * Maps the checked button back to its arrayList entry by using the button id as the list
	 * index, which works because initDoc assigns ids 0 to n-1 in list order. For example, checking
	 * the second button gives checkedId 1, so the step code and name come from arrayList.get(1).
	 * The code is also copied to a static field so other screens can read it after this activity
	 * finishes.
	 */
	private OnCheckedChangeListener listen = new OnCheckedChangeListener() {

		public void onCheckedChanged(RadioGroup group, int checkedId) {
			choicedStateNbbm = arrayList.get(checkedId)[0];
			choicedStateName = arrayList.get(checkedId)[1];
			flag_select = true;
			publicClassAsService.strChoicedStateNbbm = choicedStateNbbm;
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.submit_one);
		Intent intent = getIntent();
		NBBM = intent.getStringExtra("NBBM");
		BMMC = intent.getStringExtra("BMMC");
		DXNM = intent.getStringExtra("DXNM");
		// The dialog can be cancelled by the user; otherwise it stays up until myHandler receives
		// one of its three messages.
		pd = ProgressDialog.show(this, "请稍候", "正在连接服务器...", true, true);
		getRelativeState();
	}

	/**
	 * Created while the activity is constructed on the UI thread, so handleMessage runs there and
	 * may touch views and dialogs. Message 0 means steps were loaded, 98 means the service
	 * returned no steps, and 99 means the call or parsing threw; each closes the progress dialog.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (pd != null) {
					pd.dismiss();
				}
				initDoc();
				break;
			case 98:
				System.out.println("error1");
				if (pd != null) {
					pd.dismiss();
				}
				Toast.makeText(getApplicationContext(), "没有可选择的环节！",
						Toast.LENGTH_SHORT).show();
				break;
			case 99:
				System.out.println("error2");
				if (pd != null) {
					pd.dismiss();
				}
				Toast.makeText(getApplicationContext(), "获取环节失败，请检查网络！",
						Toast.LENGTH_SHORT).show();
				break;

			}

			super.handleMessage(msg);
		}
	};

	private void getCurrentStates() {
		Thread thread = new Thread() {
			public void run() {
				Looper.prepare();
				JSONObject obj;
				try {
					// ------------------------对方提供webservice地址以及要调用的方法名
					//
					// 这里由于已对两个平台的所有文字都使用Base64加密的，所以两个平台交互通信传送进去或获取到的文字都要加密或者解密
					SoapObject request = new SoapObject(
							"http://tempuri.org/", "Move_GetDate");
					request.addProperty("Code", "0120");
					request.addProperty("Info",
							"{\"root\":[" + "{\"dxnm\":\""
									+ Base64.encode(DXNM) + "\"," + "\"jlnm\":\""
									+ Base64.encode(NBBM) + "\"" + "}]" + "}");
					request.addProperty("SNum", LoginActivity.SNum);
					request.addProperty("ipdz", LoginActivity.IP);
					request.addProperty("yhnm", LoginServices.GetNBBM());

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.encodingStyle = SoapSerializationEnvelope.ENC;
					HttpTransportSE ht = new HttpTransportSE(
							"https://oa.example/WebServer/Service/DBHelperOra.asmx");
					// 正式开始服务器交互数据
					ht.call("http://tempuri.org/Move_GetDate", envelope);
					// 获取对方服务器返回的json数据
					Object response = envelope.getResponse();
					// 将服务器返回的数据转为String类型
					String res = String.valueOf(response);
					boolean result = (res != null)
							&& (!("anyType{}").equalsIgnoreCase(res));
					if (result) {
						JSONArray jArray = new JSONObject(res)
								.getJSONArray("root");
						if (jArray.length() > 0) {
							for (int i = 0; i < 1; i++) {
								obj = jArray.getJSONObject(i);
								currentState = Base64.decode(obj.getString(
										"HJMC").toString());
							}
						}
					}
				} catch (Exception e) {
					System.out.println(e);
					e.printStackTrace();

				}
			};
		};
		thread.start();
	}

	/**
	 * Sends request code 0121 with the type code (as HJFL) and the record code Base64-encoded
	 * inside a JSON string, because the service exchanges all text in Base64. Each element of the
	 * returned root array becomes a two-element array of decoded HJNM and decoded HJMC. One
	 * message is sent per call: 0 after at least one item is added, 98 for an empty or anyType{}
	 * response, 99 on any exception.
	 */
	private void getRelativeState() {
		Thread thread = new Thread() {
			public void run() {
				Looper.prepare();
				JSONObject obj;
				try {
					SoapObject request = new SoapObject(
							"http://tempuri.org/", "Move_GetDate");
					request.addProperty("Code", "0121");
					request.addProperty("Info",
							"{\"root\":[" + "{\"HJFL\":\""
									+ Base64.encode(DXNM) + "\"," + "\"jlnm\":\""
									+ Base64.encode(NBBM) + "\"" + "}]" + "}");
					request.addProperty("SNum", LoginActivity.SNum);
					request.addProperty("ipdz", LoginActivity.IP);
					request.addProperty("yhnm", LoginServices.GetNBBM());

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					Log.i("moa", "moa:---------------" + request.toString());
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.encodingStyle = SoapSerializationEnvelope.ENC;
					HttpTransportSE ht = new HttpTransportSE(
							"https://oa.example/WebServer/Service/DBHelperOra.asmx");
					ht.call("http://tempuri.org/Move_GetDate", envelope);
					Object response = envelope.getResponse();
					String res = String.valueOf(response);
					System.out.println(res);
					// ksoap2 renders an empty response as anyType{}; that string is treated as no
					// data and yields message 98 rather than a JSON parse error.
					boolean result = (res != null)
							&& (!("anyType{}").equalsIgnoreCase(res));
					if (result) {
						System.out.println(res);
						JSONArray jArray = new JSONObject(res)
								.getJSONArray("root");

						if (jArray.length() > 0) {
							for (int i = 0; i < jArray.length(); i++) {
								obj = jArray.getJSONObject(i);
								stateItem = new String[] {
										Base64.decode(obj.getString("HJNM")
												.toString()),
										Base64.decode(obj.getString("HJMC")
												.toString()) };
								arrayList.add(stateItem);
							}
							// Sent only after the loop has filled arrayList, so initDoc on the UI
							// thread sees the complete list.
							myHandler.sendEmptyMessage(0);
						} else {
							myHandler.sendEmptyMessage(98);
						}
					} else {
						myHandler.sendEmptyMessage(98);
					}
				} catch (Exception e) {
					System.out.println(e);
					e.printStackTrace();
					myHandler.sendEmptyMessage(99);
				}
			};
		};
		thread.start();
	}

	/**
	 * Runs when myHandler receives message 0. Buttons are appended after any children already in
	 * the group, and their ids equal list indices, which the listener relies on.
	 */
	protected void initDoc() {
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		for (int i = 0; i < arrayList.size(); i++) {
			RadioButton rb = new RadioButton(getApplicationContext()); // 创建一个RadioButton
			rb.setId(i);
			rb.setTextColor(getResources().getColor(R.color.black));
			rb.setText("         " + arrayList.get(i)[1]); // android的RadioButton没有自带的解决方式，可以先加个空格
			rb.setGravity(Gravity.CENTER_VERTICAL);
			radioGroup.addView(rb, radioGroup.getChildCount());
		}
		radioGroup.setOnCheckedChangeListener(listen);
	}

	/**
	 * Cancel action: finishes without calling setResult, so the caller gets the default cancelled
	 * result.
	 */
	public void exitbutton1(View v) {
		finish();
	}

	/**
	 * Confirm action: without a selection it only shows a prompt and stays open. With one, it
	 * returns result code 20 and no data Intent; the chosen code is available from
	 * publicClassAsService.strChoicedStateNbbm.
	 */
	public void exitbutton0(View v) {
		if (flag_select) {

			setResult(20);
			finish();
		} else {
			Toast.makeText(getApplicationContext(), "请选择环节！", Toast.LENGTH_SHORT)
					.show();
		}

	}

}
