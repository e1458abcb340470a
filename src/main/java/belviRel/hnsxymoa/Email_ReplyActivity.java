/*
 * Shows a reply form prefilled from a string array passed in the launching intent, then sends the
 * edited title and body to a SOAP web service on a background thread. onCreate first checks the
 * login code from LoginServices and sends the user to LoginActivity when it is null, empty or one
 * fixed code; otherwise IniDoc reads the intent and preferences and fills the views through
 * updateUI. The send button opens a progress dialog, copies the edit fields into shared fields and
 * starts SaveOrUpdate, whose worker thread reports to myHandler with message 1 on success or 2 on
 * failure, and the handler dismisses the dialog.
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

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import belviRel.services.LoginServices;
import belviRel.util.SharedPrefsUtil;

public class Email_ReplyActivity extends Activity {
	String uno = null;
	String OPID = null;
	String ID = "";
	/**
	 * Filled from the intent's array by updateUI; emtitle and emcontent are overwritten from the
	 * edit fields when the send button is pressed.
	 */
	String fromuser, touser, emtitle, emcontent, emtime, emfile;
	String fromopid;
	ProgressDialog pd;
	TextView tv_touser, tv_fromuser, tv_emtime, tv_emfile;
	EditText tv_emtitle, tv_emcontent;
	Context context;

	Spinner s1;
	ArrayAdapter<String> adapter;
	ArrayList<String> data;
	View convertView;
	Intent intent;
	/**
	 * Message fields from the "sa" extra; updateUI reads indexes 1 to 4 and 6 to 8, so the array
	 * needs at least nine entries or an ArrayIndexOutOfBoundsException is thrown.
	 */
	String[] sa;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// The request code is the layout id; result 20 reloads the form through IniDoc, 21 only
		// shows an error toast, and any other code is ignored.
		case R.layout.doc_deal:
			if (resultCode == 20) {
				showToast("处理成功！");
				IniDoc();
			} else if (resultCode == 21) {
				showToast("处理失败，请稍候再试或联系管理员！");
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (LoginServices.GetNBBM() == null || "".equals(LoginServices.GetNBBM())
				|| "00000-000-0000-0000-000".equals(LoginServices.GetNBBM())) {
			// Without a usable login code no layout is inflated and IniDoc never runs.
			Intent intent = new Intent(Email_ReplyActivity.this,
					LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			context = this;
			// The layout must be set before IniDoc, which looks up the views by id.
			setContentView(R.layout.email_reply);
			IniDoc();
			addControllListener();
		}
	}

	private void addControllListener() {
		// 返回按钮
		LinearLayout img = (LinearLayout) this.findViewById(R.id.one);
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 刷新按钮
		ImageView imgRefresh = (ImageView) this.findViewById(R.id.imgRefresh);
		imgRefresh.setVisibility(View.GONE);

		// 操作按钮
		Button BtnOperation = (Button) findViewById(R.id.BtnOperation);
		BtnOperation.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				pd = ProgressDialog.show(Email_ReplyActivity.this, "请稍候",
						"正在连接服务器...", true, true);
				// Read here because the worker thread builds the request from these fields, not
				// from the views.
				emtitle = tv_emtitle.getEditableText().toString();
				emcontent = tv_emcontent.getEditableText().toString();
				// An empty body becomes a single space before Base64 encoding, so YJNR is never
				// sent empty.
				if (emcontent.equals("")) {
					emcontent = " ";
				}
				SaveOrUpdate();
			}
		});
	}

	/**
	 * 初始化页面
	 */
	private void IniDoc() {
		intent = getIntent();
		uno = SharedPrefsUtil.getValue(Email_ReplyActivity.this, "CommunityID",
				"");
		OPID = SharedPrefsUtil.getValue(Email_ReplyActivity.this, "OPID", "");

		ID = intent.getStringExtra("ID");
		// 各个控件
		tv_touser = (TextView) findViewById(R.id.tv_touser);
		tv_fromuser = (TextView) findViewById(R.id.tv_fromuser);
		tv_emtitle = (EditText) findViewById(R.id.edit_emtitle);
		tv_emtime = (TextView) findViewById(R.id.tv_emtime);
		tv_emfile = (TextView) findViewById(R.id.edit_emfile);
		tv_emcontent = (EditText) findViewById(R.id.edit_emcontent);
		sa = intent.getStringArrayExtra("sa");
		updateUI();
	}

	private void updateUI() {
		// Roles are swapped for a reply: the original sender (index 4) goes into the recipient
		// view and the original recipient (index 6) into the sender view; the body view stays
		// empty.
		fromuser = sa[4];
		touser = sa[6];
		emtitle = sa[1];
		emtime = sa[7];
		emcontent = sa[2];
		emfile = sa[8];
		fromopid = sa[3];
		tv_touser.setText(fromuser);
		tv_fromuser.setText(touser);
		// The title is prefixed with the reply marker, so an original title "Hi" shows as "答复：Hi".
		tv_emtitle.setText("答复：" + emtitle);
		tv_emfile.setText(emfile);
	}

	/**
	 * 保存/修改
	 */
	private void SaveOrUpdate() {
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					// 待附加参数
					SoapObject soapObject = new SoapObject(
							"http://tempuri.org/", "Move_Mail");

					soapObject.addProperty("Code", "0105");
					// One root entry carrying the reply target's id, title and body, each
					// Base64-encoded so quotes in user text cannot break the JSON; for example
					// "Hi" is sent as "SGk=".
					soapObject.addProperty("Info",
							"{\"root\":[{\"JSNM\":\"" + Base64.encode(fromopid)
									+ "\",\"YJBT\":\"" + Base64.encode(emtitle)
									+ "\",\"YJNR\":\""
									+ Base64.encode(emcontent) + "\"}]}");
					soapObject.addProperty("SNum", LoginActivity.SNum);
					soapObject.addProperty("yhnm", LoginServices.GetNBBM());
					soapObject.addProperty("ipdz", LoginActivity.IP);
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapSerializationEnvelope.VER11);
					envelope.setOutputSoapObject(soapObject);
					envelope.bodyOut = soapObject;
					// Makes ksoap2 write properties in the form ASP.NET services expect.
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					HttpTransportSE httpTransportSE = new HttpTransportSE(
							"https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
					httpTransportSE.call(
							"http://tempuri.org/Move_Mail", envelope);
					Object result = null;
					result = envelope.getResponse();
					String str = String.valueOf(result);

					Log.i("email", "---------" + soapObject.getProperty("Info"));
					Log.i("email", "---------" + str);
					// An empty SOAP response turns into the text anyType{} and counts as failure.
					if ( str == null || "anyType{}".equals(str)) {
						Email_ReplyActivity.this.myHandler.sendEmptyMessage(2);
				        return;
					}
					JSONObject obj = new JSONObject(str);

					JSONArray rootobj = obj.getJSONArray("root");
					// Only the first root entry is read; an empty array counts as failure.
					if (rootobj.length() > 0) {
						obj = rootobj.getJSONObject(0);
					} else {
						Email_ReplyActivity.this.myHandler.sendEmptyMessage(2);
						return;
					}
					if (obj.has("Result")) {

						// Result is Base64-encoded; only a decoded value of exactly "1" is
						// success, and any other value or a missing Result sends 2.
						String strRet = Base64.decode(obj.getString("Result"));
						if (strRet.equals("1"))
							Email_ReplyActivity.this.myHandler
									.sendEmptyMessage(1);
						else
							Email_ReplyActivity.this.myHandler
									.sendEmptyMessage(2);

					} else
						Email_ReplyActivity.this.myHandler.sendEmptyMessage(2);
				} catch (Exception e) {
					// Network, SOAP and JSON errors all end in message 2, so the dialog is
					// dismissed on the UI thread.
					e.printStackTrace();
					Email_ReplyActivity.this.myHandler.sendEmptyMessage(2);
				}
			}
		}.start();

	}

	/**
	 * Created with the activity on the UI thread, so messages from the worker thread are handled
	 * there.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // 刷新界面
				updateUI();
				pd.dismiss();
				break;
			case 1: // 成功
				pd.dismiss();
				showToast("回复成功！");
				Intent intent = new Intent(Email_ReplyActivity.this,
						Email_ManageActivity.class);
				// Returns to an existing Email_ManageActivity by clearing the activities above it,
				// then closes this screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;
			case 2: // 失败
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

	void showToast(CharSequence texts) {
		Toast.makeText(this, texts, Toast.LENGTH_SHORT).show();
	}
}
