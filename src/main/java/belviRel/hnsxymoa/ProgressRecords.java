/*
 * Lists the processing steps of one record in a list view shown as a dialog. Touches outside the
 * dialog area close it. onCreate checks the login and starts getDataList. That runs a SOAP query
 * on a worker thread, Base64-decodes each returned row into a five-slot array, and hands the batch
 * to myHandler. myHandler appends the rows to diaryList on the main thread and refreshes
 * MyAdapter, which renders four slots of each row.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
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

public class ProgressRecords extends Activity {
	private LinearLayout layout;
	private MyAdapter myAdapter;
	/**
	 * Rows as {empty, HJBM, HJMC, YCLYH, WCLYH}, all decoded. It is changed only on the main
	 * thread: cleared in getDataList and filled in myHandler.
	 */
	private ArrayList<String[]> diaryList = new ArrayList<String[]>();
	private ProgressDialog pd;
	private String jlnm = "";// 办文主记录内码
	private String[] sa;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!"".equals(LoginServices.GetNBBM())&&LoginServices.GetNBBM()!=null&&!"00000-000-0000-0000-000".equals(LoginServices.GetNBBM())){
			setContentView(R.layout.progress_records);

			jlnm = getIntent().getStringExtra("jlnm");

			layout = (LinearLayout) findViewById(R.id.main_dialog_layout);
			// A clickable layout consumes touches inside the dialog, so they never reach
			// onTouchEvent and do not close the screen.
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(getApplicationContext(), "提示：点击窗口外部关闭窗口！",
							Toast.LENGTH_SHORT).show();
				}
			});

			myAdapter = new MyAdapter(getApplicationContext());
			ListView listView = (ListView) findViewById(R.id.progress_list);
			listView.setAdapter(myAdapter);
			getDataList();
		}else{
			Intent intent=new Intent(this,LoginActivity.class);
			startActivity(intent);	
			finish();
		}
	}

	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 刷新
				// The rows come from the worker thread and are appended here, so the list is never
				// changed off the main thread.
				if (msg.obj != null)
					diaryList.addAll((ArrayList<String[]>) msg.obj);
				myAdapter.refresh();
				if (pd != null)
					pd.dismiss();
				break;
			case 1:// 加载失败
				if (pd != null)
					pd.dismiss();
				Toast.makeText(getApplicationContext(), "加载失败，请稍后重试！",
						Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void getDataList() {
		// Cleared before the query so a reload replaces the old rows rather than appending to
		// them.
		diaryList.clear();
		pd = ProgressDialog.show(this, "请稍候", "正在加载...", true, true);
		new Thread() {
			public void run() {
				Looper.prepare();
				// The batch is built in a local list and handed over only when the whole parse
				// succeeds, so a failure part-way adds no rows.
				ArrayList<String[]> rows = new ArrayList<String[]>();
				try {
					String strMethod = "Move_GetDate";
					final String SOAP_ACTION = "http://tempuri.org/"
							+ strMethod;
					SoapObject rpc = new SoapObject("http://tempuri.org/",
							strMethod);
					// 设置调用WebService接口需要传入的参数 ---Move_GetDate方法
					rpc.addProperty("Code", "0133");// 办理进度Code
					String encodeStr = it.sauronsoftware.base64.Base64
							.encode(jlnm);
					// The JSON is built by hand. Base64 output uses only letters, digits, plus,
					// slash and equals, so no character needs escaping inside the quotes.
					rpc.addProperty("Info", "{\"root\":[{\"jlnm\":\""
							+ encodeStr + "\"}]}");
					rpc.addProperty("SNum", LoginActivity.SNum
							);
					rpc.addProperty("ipdz", LoginActivity.IP);
					rpc.addProperty("yhnm", LoginServices.GetNBBM());

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(rpc);
					envelope.bodyOut = rpc;
					// 设置是否调用的是.Net开发的WebService
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

					HttpTransportSE transport = new HttpTransportSE(
							"https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
					transport.call(SOAP_ACTION, envelope);

					Object soapobj = envelope.getResponse();
					String strresult = String.valueOf(soapobj);

					
					Log.i("moa", "moa:---------------" + strresult);
					boolean flage = false;
					if (strresult != null) {
						flage = true;
					}
					flage &= !"anyType{}".equalsIgnoreCase(strresult);
					if (flage) {

						JSONObject jsonObject2 = new JSONObject(strresult);
						JSONArray jsarrInfo2 = jsonObject2
								.getJSONArray("root");

						if (jsarrInfo2.length() > 0) {
							JSONObject jsonobj;
							for (int i = 0; i < jsarrInfo2.length(); i++) {
								jsonobj = jsarrInfo2.getJSONObject(i);
								// Slot 0 is left empty. Slots 1 to 4 hold the decoded HJBM, HJMC,
								// YCLYH and WCLYH fields, and each row gets its own array.
								sa = new String[] {
										"",
										it.sauronsoftware.base64.Base64
												.decode(jsonobj.getString("HJBM")
														.toString()),
										it.sauronsoftware.base64.Base64
												.decode(jsonobj.getString("HJMC")
														.toString()),
										it.sauronsoftware.base64.Base64
												.decode(jsonobj.getString(
														"YCLYH").toString()),
										it.sauronsoftware.base64.Base64
												.decode(jsonobj.getString(
														"WCLYH").toString()) };
								rows.add(sa);
							}

						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					myHandler.sendEmptyMessage(1);
					// Returning here skips the success message, so only the failure toast shows.
					return;
				}
				myHandler.obtainMessage(0, rows).sendToTarget();
			}
		}.start();
	}
	
	/**
	 * Called only for touches no view consumed, meaning those outside the dialog layout.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	class MyAdapter extends BaseAdapter {
		private Context context;

		public MyAdapter(Context context) {
			this.context = context;

		}

		public MyAdapter(Context context, int res) {
			this.context = context;
		}

		public void refresh() {
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return diaryList.size();
		}

		@Override
		public Object getItem(int position) {
			return diaryList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void more() {

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.list_item_1line_progress_records, null);
			}

			// Guards against a position past the list's end and shows a warning instead of reading
			// the row.
			if (diaryList.size() > position) {
				TextView progress_no = (TextView) convertView.findViewById(R.id.progress_no);
				// The number and name come from slots 1 and 2. The done column shows slot 4 and
				// the to-do column shows slot 3.
				progress_no.setText(diaryList.get(position)[1]);
				
				TextView progress_name = (TextView) convertView.findViewById(R.id.progress_name);
				progress_name.setText(diaryList.get(position)[2]);
				
				TextView progress_did = (TextView) convertView.findViewById(R.id.progress_did);
				progress_did.setText(diaryList.get(position)[4]);
				
				TextView progress_todo = (TextView) convertView.findViewById(R.id.progress_todo);
				progress_todo.setText(diaryList.get(position)[3]);
				
            } else {
				Toast.makeText(context, "操作过于频繁！", Toast.LENGTH_SHORT).show();
			}
			return convertView;
		}
	}


}
