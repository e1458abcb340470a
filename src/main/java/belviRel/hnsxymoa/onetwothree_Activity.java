/*
 * Shows one record fetched from a SOAP web service and moves it through its processing steps.
 * onCreate sends users with no login identity to LoginActivity. Otherwise IniDoc reads the record
 * keys from the launching intent, and GetBDetailAction fetches and Base64-decodes the record on a
 * worker thread. The steps then run in a fixed order: mUpdateResults fills the text views and
 * calls setReadMark; its completion message starts getStatus; that completion message runs
 * initButton, which picks the action button from the status code ANYC. onActivityResult handles
 * the deal and submit screens and reloads through IniDoc, which restarts the whole chain.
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

import it.sauronsoftware.base64.Base64;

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

public class onetwothree_Activity extends Activity
{

	/**
	 * Defaults to "all" and is replaced only when the launching intent carries a "dbfl" extra.
	 */
	String dbfl = "all";
	Intent intent;
	Spinner s1;

	private static final String[] mStrings = { "同意通过", "返回修改", "否决废弃" };
	ArrayAdapter<String> adapter;
	View convertView;
	ArrayList<String> data;
	Button BtnOperation;
	Button BtnOperation_submit;
	Context context;
	TextView txtJLBH, txtZXY, txtZXR, txtLXDH, txtYWLB, txtSLSJ;
	TextView txtWTLX, txtFYNR, txtNBYJ, txtPSYJ, txtCLJG, txtBZXX;

	String uno = null;
	/**
	 * NBBM and BMMC are the record key and table name sent Base64-encoded in every request. ANYC
	 * holds the status code that getStatus sets and initButton reads; it starts empty. DXNM is
	 * only passed on to the submit screen.
	 */
	String NBBM = "", WJBT = "", ANYC = "", BMMC = "", DXNM = "";
	/**
	 * Holds thirteen decoded fields in the order GetBDetailAction builds them; updateUI reads them
	 * by position, so both must change together.
	 */
	String[] detailValues;
	/**
	 * Created in onCreate and dismissed by GetBDetailAction, the error runnable and initButton, so
	 * dismiss can be called more than once per load.
	 */
	ProgressDialog pd;
	/**
	 * Set true after the deal screen returns success, so that initButton opens the submit screen
	 * by itself; cleared once the second submit screen returns.
	 */
	private boolean isDealOver = false;

	// 将待阅设置为已阅

	private void setReadMark()
	{
		// The SOAP call blocks, so it runs on a worker thread and reaches the UI only by messaging
		// myHandler.
		new Thread()
		{
			public void run()
			{
				try
				{
					String URL = "https://oa.example/WebServer/Service/DBHelperOra.asmx";
					SoapObject request = new SoapObject("http://tempuri.org/", "Move_Update");
					request.addProperty("Code", "0105");
					// Info is a JSON string with one root row; the table name and record key are
					// Base64-encoded before being placed in it.
					request.addProperty("Info", "{\"root\":[{\"TableName\":\"" + Base64.encode(BMMC) + "\",\"jlnm\":\"" + Base64.encode(NBBM) + "\"}]}");
					request.addProperty("SNum", LoginActivity.SNum);
					request.addProperty("ipdz", LoginActivity.IP);
					request.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					        SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					HttpTransportSE transport = new HttpTransportSE(URL);
					transport.call("http://tempuri.org/Move_Update", envelope);
					Object retObj = envelope.getResponse();
					String RetStr = String.valueOf(retObj);
					Log.i("moa", "moa----------------进入了更新状态线程" + RetStr);
					// The text "anyType{}" counts as no data and skips parsing.
					boolean mark = "anyType{}".equalsIgnoreCase(RetStr) ? false : true;
					if (envelope.getResponse() != null & mark)
					{
						JSONObject tmpObject = new JSONObject(RetStr);
						JSONArray tmpArray = tmpObject.getJSONArray("root");
						if (tmpArray.length() > 0)
						{
							JSONObject firstRow = tmpArray.getJSONObject(0);
							if (firstRow.has("Result"))
							{
							}
						}

					}
					// Message 2 is sent after success and after any exception alike, so getStatus
					// runs whether or not marking as read worked.
					myHandler.sendEmptyMessage(2);
				}
				catch (Exception e)
				{
					myHandler.sendEmptyMessage(2);
				}
			}
		}.start();
	}

	private void getStatus()
	{
		new Thread()
		{

			public void run()
			{
				try
				{
					String URL = "https://oa.example/WebServer/Service/DBHelperOra.asmx";
					SoapObject request = new SoapObject("http://tempuri.org/", "Move_GetDate");
					// Code "0111" with wdms "2" asks for the record's state; the first returned
					// row decides ANYC.
					request.addProperty("Code", "0111");
					request.addProperty("Info", "{\"root\":[{\"TableName\":\"" + Base64.encode(BMMC) + "\",\"jlnm\":\"" + Base64.encode(NBBM)
					        + "\",\"wdms\":\"" + Base64.encode("2") + "\"}]}");
					request.addProperty("SNum", LoginActivity.SNum);
					request.addProperty("ipdz", LoginActivity.IP);
					request.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					        SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

					HttpTransportSE transport = new HttpTransportSE(URL);
					transport.call("http://tempuri.org/Move_GetDate", envelope);
					Object retObj = envelope.getResponse();
					String RetStr = String.valueOf(retObj);

					boolean mark = "anyType{}".equalsIgnoreCase(RetStr) ? false : true;

					if (envelope.getResponse() != null & mark)
					{
						System.out.println("!!@@!!@@" + RetStr);
						JSONObject tmpObject = new JSONObject(RetStr);
						JSONArray tmpArray = tmpObject.getJSONArray("root");
						if (tmpArray.length() > 0)
						{
							tmpObject = tmpArray.getJSONObject(0);
							// CLA "0" gives "0011" (deal button); otherwise TJ "0" gives "1100"
							// (submit button); anything else gives "0000". For example, CLA "1"
							// and TJ "0" yields "1100".
							if (Base64.decode(tmpObject.getString("CLA").toString()).equals("0"))
							{
								ANYC = "0011";
							}
							else
							{
								if (Base64.decode(tmpObject.getString("TJ").toString()).equals("0"))
								{
									ANYC = "1100";
								}
								else
								{
									ANYC = "0000";
								}
							}
						}
						else
						{
							// An empty root array also gives "0000", while a no-data reply leaves
							// ANYC unchanged, which is "" on the first load.
							ANYC = "0000";
						}

					}
					// Message 0 follows even after an exception, so initButton still runs and
					// dismisses the progress dialog.
					myHandler.sendEmptyMessage(0);
				}
				catch (Exception e)
				{
					myHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs on the UI
	 * thread and may touch views.
	 */
	Handler myHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0:
					// Logs the third character of the status code, for example "1" for "0011";
					// shorter codes are skipped.
					if (ANYC.length() > 2)
						Log.i("-----", ANYC.substring(2, 3));
					initButton();
					break;
				case 2:
					getStatus();

					break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			// Request codes are layout ids, matching the values passed to startActivityForResult
			// in initButton and in the submit_one branch.
			case R.layout.doc_deal:
				if (resultCode == 20)
				{
					// 设置为处理完成
					isDealOver = true;
					showToast("处理成功！");
					// Reloading reruns the whole chain; with isDealOver true, a new status of
					// "1100" makes initButton open the submit screen directly.
					IniDoc();
				}
				else if (resultCode == 21)
				{
					showToast("处理失败，请稍候再试或联系管理员！");

				}
				break;
			case R.layout.submit_one:
				if (resultCode == 20)
				{
					Log.i("moa", "-----------submitone:"
					        + publicClassAsService.strChoicedStateNbbm);
					// Success on the first submit screen leads straight to the second, passing the
					// choice stored in the shared publicClassAsService field as HJNM.
					Intent intent = new Intent();
					intent.putExtra("HJNM", publicClassAsService.strChoicedStateNbbm);
					intent.putExtra("BMMC", BMMC);
					intent.putExtra("NBBM", NBBM);
					intent.setClass(onetwothree_Activity.this, Submit_Two_Activity.class);
					startActivityForResult(intent, R.layout.submit_two);
				}
				break;
			case R.layout.submit_two:
				switch (resultCode)
				{
					case 20:
						showToast("操作成功！");
						break;

					case 21:
						showToast("提交失败！");
						break;
				}
				// Any result from the second submit screen, including cancel, ends the
				// deal-then-submit flow and reloads the record.
				isDealOver = false;
				IniDoc();
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void initButton()
	{
		// "0011" shows only the deal button, which opens DocDealActivity for this record.
		if (ANYC.equalsIgnoreCase("0011"))
		{
			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);
			BtnOperation.setVisibility(View.VISIBLE);
			BtnOperation_submit.setVisibility(View.GONE);
			// The listener is set again on every reload and replaces the previous one.
			BtnOperation.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent();
					intent.putExtra("NBBM", NBBM);
					intent.putExtra("BMMC", BMMC);
					intent.setClass(onetwothree_Activity.this, DocDealActivity.class);
					startActivityForResult(intent, R.layout.doc_deal);
				}
			});
		}
		else if (ANYC.equalsIgnoreCase("1100"))
		{
			// "1100" shows only the submit button, which opens the first submit screen.
			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);
			BtnOperation.setVisibility(View.GONE);
			BtnOperation_submit.setVisibility(View.VISIBLE);
			BtnOperation_submit.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent();
					intent.putExtra("NBBM", NBBM);
					intent.putExtra("BMMC", BMMC);
					intent.putExtra("DXNM", DXNM);
					intent.setClass(onetwothree_Activity.this, Submit_One_Activity.class);
					startActivityForResult(intent, R.layout.submit_one);
				}
			});

			// True only after a successful deal, so the submit screen opens without waiting for a
			// click.
			if (this.isDealOver)
			{
				// 处理完成后直接进入提交页面
				Intent intent = new Intent();
				intent.putExtra("NBBM", NBBM);
				intent.putExtra("BMMC", BMMC);
				intent.putExtra("DXNM", DXNM);
				intent.setClass(onetwothree_Activity.this, Submit_One_Activity.class);
				startActivityForResult(intent, R.layout.submit_one);
			}
		}
		else
		{
			// Any other code, including "0000" and the initial "", hides the whole top action bar.
			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.GONE);
		}
		if (pd != null)
			pd.dismiss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.context = this;
		// The LoginServices identity must be non-empty and must differ from the fixed string
		// checked here; otherwise the login screen opens and this activity finishes without
		// setting a layout.
		if ("".equals(LoginServices.GetNBBM()) || LoginServices.GetNBBM() == null
		        || "00000-000-0000-0000-000".equals(LoginServices.GetNBBM()))
		{
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
		else
		{
			setContentView(R.layout.onetwothree_layout);
			BtnOperation = (Button) findViewById(R.id.BtnOperation);
			BtnOperation_submit = (Button) findViewById(R.id.BtnOperation_submit);
			// Shows a cancelable, indeterminate dialog that stays up until the detail fetch or
			// initButton dismisses it.
			pd = ProgressDialog.show(onetwothree_Activity.this, "请稍候", "正在连接服务器...", true, true);
			IniDoc();
		}
	}

	private void IniDoc()
	{
		// Rereads the same launching intent each time, so a reload after a deal or submit queries
		// the same record.
		intent = getIntent();
		uno = intent.getStringExtra("uno");
		NBBM = intent.getStringExtra("NBBM");
		DXNM = intent.getStringExtra("DXNM");
		BMMC = intent.getStringExtra("BMMC");
		Log.i("moa", "ZYDH:---------------" + DXNM + "," + uno);
		if (intent.hasExtra("dbfl"))
		{
			dbfl = intent.getStringExtra("dbfl");
		}

		setTitle(BMMC);

		GetBDetailAction();
	}

	private void setTitle(String TableName)
	{
	}

	private void GetBDetailAction()
	{
		new Thread()
		{
			public void run()
			{
				Looper.prepare();
				try
				{
					String URL = "https://oa.example/WebServer/Service/DBHelperOra.asmx";
					SoapObject request = new SoapObject("http://tempuri.org/", "Move_GetDate");
					// Code "0201" returns the record's detail row for the given table and key.
					request.addProperty("Code", "0201");
					request.addProperty("Info", "{\"root\":[{\"TableName\":\"" + Base64.encode(BMMC) + "\",\"jlnm\":\"" + Base64.encode(NBBM)
					        + "\"}]}");
					request.addProperty("SNum", LoginActivity.SNum);
					request.addProperty("ipdz", LoginActivity.IP);
					request.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					        SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

					HttpTransportSE transport = new HttpTransportSE(URL);
					transport.call("http://tempuri.org/Move_GetDate", envelope);
					Object retObj = envelope.getResponse();

					String RetStr = String.valueOf(retObj);

					Log.i("moa", "mark!-!_!_!_!_!_!_" + RetStr);
					boolean mark = (RetStr == null || "anyType{}"
					        .equalsIgnoreCase(RetStr)) ? false : true;
					if (mark)
					{

						JSONObject tmpObject = new JSONObject(RetStr);
						JSONArray tmpArray = tmpObject.getJSONArray("root");
						if (tmpArray.length() > 0)
						{
							tmpObject = tmpArray.getJSONObject(0);
							// Each field arrives Base64-encoded and is decoded here; a missing key
							// makes getString throw, which lands in the catch and shows the
							// failure toast.
							detailValues = new String[] {
							        Base64.decode(tmpObject.getString("S_NBBM")
							                .toString()),
							        Base64.decode(tmpObject.getString("ZD02").toString()),
							        Base64.decode(tmpObject.getString("ZD03").toString()),
							        Base64.decode(tmpObject.getString("ZD05").toString()),
							        Base64.decode(tmpObject.getString("ZD06").toString()),
							        Base64.decode(tmpObject.getString("ZD01").toString()),
							        Base64.decode(tmpObject.getString("ZD41").toString()),
							        Base64.decode(tmpObject.getString("ZD07").toString()),
							        Base64.decode(tmpObject.getString("ZD04").toString()),
							        Base64.decode(tmpObject.getString("ZD42").toString()),
							        Base64.decode(tmpObject.getString("ZD43").toString()),
							        Base64.decode(tmpObject.getString("ZD44").toString()),
							        Base64.decode(tmpObject.getString("ZD36").toString()) };

							// UI work is posted to cwjHandler, which was created on the main
							// thread; the read mark and status check start only from there.
							cwjHandler.post(mUpdateResults);
						}
					}
					// The dialog is dismissed whether or not a row came back.
					pd.dismiss();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// Any failure in the request, parsing or decoding ends the chain here, so no
					// read mark, status check or button setup follows.
					cwjHandler.post(showToast);
				}
			}
		}.start();
	}

	final Handler cwjHandler = new Handler();
	/**
	 * The order matters: the read mark is set only after the fields are shown, and its completion
	 * starts the status check.
	 */
	final Runnable mUpdateResults = new Runnable()
	{

		@Override
		public void run()
		{
			updateUI();

			// 在显示内容之后，要调用一次后台web方法，设置当前已阅为已阅
			setReadMark();

		}
	};

	private void updateUI()
	{
		txtJLBH = (TextView) findViewById(R.id.txtJLBH);
		txtZXY = (TextView) findViewById(R.id.txtZXY);
		txtZXR = (TextView) findViewById(R.id.txtZXR);
		txtLXDH = (TextView) findViewById(R.id.txtLXDH);
		txtYWLB = (TextView) findViewById(R.id.txtYWLB);
		txtSLSJ = (TextView) findViewById(R.id.txtSLSJ);
		txtWTLX = (TextView) findViewById(R.id.txtWTLX);
		txtFYNR = (TextView) findViewById(R.id.txtFYNR);
		txtNBYJ = (TextView) findViewById(R.id.txtNBYJ);
		txtPSYJ = (TextView) findViewById(R.id.txtPSYJ);
		txtCLJG = (TextView) findViewById(R.id.txtCLJG);
		txtBZXX = (TextView) findViewById(R.id.txtBZXX);
		// Field 8 is ZD04. Slashes become dashes so the yyyy-MM-dd pattern can parse it, and
		// reformatting zero-pads month and day, so a one-digit month gains a leading zero. Parse
		// stops after the date, so any trailing time text is dropped when the value is
		// reformatted.
		String dateString = detailValues[8].replaceAll("/", "-");

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date expire_date = null;
		try
		{
			expire_date = sdf.parse(dateString);

			dateString = sdf.format(expire_date);
		}
		catch (ParseException e)
		{

			// If parsing fails, the dash-replaced text is shown unchanged.
			e.printStackTrace();
		}

		// Index 0, the S_NBBM key, is not displayed.
		txtJLBH.setText(detailValues[1]);
		txtZXY.setText(detailValues[2]);
		txtZXR.setText(detailValues[3]);
		txtLXDH.setText(detailValues[4]);
		txtYWLB.setText(detailValues[7]);
		txtSLSJ.setText(dateString);

		txtWTLX.setText(detailValues[5]);
		txtFYNR.setText(detailValues[6]);
		// The three opinion fields carry <br/> tags, which become line breaks.
		txtNBYJ.setText((detailValues[9].replaceAll("<br/>", "\n")));

		txtPSYJ.setText(detailValues[10].replaceAll("<br/>", "\n"));
		txtCLJG.setText(detailValues[11].replaceAll("<br/>", "\n"));
		txtBZXX.setText(detailValues[12]);
	}

	void showToast(CharSequence msg)
	{
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Posted from the detail thread's catch, so the toast and the dismiss run on the main thread.
	 */
	final Runnable showToast = new Runnable()
	{
		public void run()
		{
			showToast("处理失败，请稍候再试或联系管理员！");
			pd.dismiss();
		}
	};

}
