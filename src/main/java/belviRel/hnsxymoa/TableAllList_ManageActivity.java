/*
 * An Android screen that shows records fetched from a SOAP web service as a pull-down, paged list.
 * onCreate first sends the user to LoginActivity unless LoginServices reports a user id. Otherwise
 * it reads the table and filter choices from the launching Intent, builds the list and calls
 * getDiaryList. getDiaryList uses a worker thread to request one page, decodes each row into a
 * String array in bg_diaryList_txl, then posts a message. myHandler, on the UI thread, appends
 * that page to diaryList_txl, which MyAdapter draws. onRefresh resets paging and reloads page one,
 * onMore advances pageIndex and routes through WHAT_DID_REFRESH, and a row tap opens
 * ZYDH_FrameActivity with values taken from that row.
 */
package belviRel.hnsxymoa;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import belviRel.services.LoginServices;
import belviRel.util.PullDownView;

/**
 * Paged list of the records of one table (or of all handled items).
 */
public class TableAllList_ManageActivity extends Activity implements
		PullDownView.OnPullDownListener, GestureDetector.OnGestureListener,
		AdapterView.OnItemClickListener {

	// ---------------------------------------------------
	// Swipe thresholds
	private static final int SWIPE_MIN_DISTANCE = 350;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 400;
	// ---------------------------------------------------

	ProgressDialog pd;
	TextView showp;
	ListView lvDiary;

	/**
	 * Read by MyAdapter and OpenActivity. It is only modified on the UI thread, through myHandler
	 * or the Runnable posted by onRefresh, so the adapter never sees it change while it draws.
	 */
	ArrayList<String[]> diaryList_txl = new ArrayList<String[]>();// rows shown in the list
	/**
	 * Filled by the worker thread in getDiaryList and cleared at the start of each load. Rows have
	 * 8 or 9 slots: slot 1 is the title, slot 2 the time text, slot 4 an id, slot 5 BMMC or
	 * TableName, and slot 7 the bracketed label.
	 */
	ArrayList<String[]> bg_diaryList_txl = new ArrayList<String[]>();// rows of the page being loaded
	/**
	 * Taken from the Intent's "uno" extra and only forwarded to the detail screen.
	 */
	String uno = null;
	/**
	 * When TableName is "all", it selects the title in setTitle, and it is always forwarded to the
	 * detail screen. The "all" request itself sends the fixed value "02", not this field.
	 */
	String dbfl = "all";
	/**
	 * The value "1" switches onCreate to the daibanshiyi layout, which skips setTitle and the
	 * back-button wiring.
	 */
	String cllx = "0";
	/**
	 * Chooses the request Code, how each returned row is decoded, and the title text. "all" and
	 * "GRBG_GRBG_GRSC" have their own branches, and any other value is sent to the server as a
	 * table name.
	 */
	String TableName = "all";
	/**
	 * Set back to true whenever a page load throws.
	 */
	private boolean again = true;
	// -----------------------------------------------

	private MyAdapter ba = null;
	/**
	 * The activity itself, used by myHandler to show Toasts from the UI thread.
	 */
	private Context context = this;
	/**
	 * Message codes for myHandler. Its switch acts on WHAT_DID_LOAD_DATA and WHAT_DID_REFRESH,
	 * plus the literal codes 98 and 99 sent by the loaders.
	 */
	private final static int WHAT_DID_LOAD_DATA = 0;
	private final static int WHAT_DID_REFRESH = 1;
	private final static int WHAT_DID_MORE = 2;
	private final static int COUNTLIST = 3;
	private final static int TOASTSHOW = 4;
	private final static int NONEWS = 5;
	private final static int UPDATE_SUCCESS = 6;
	private final static int UPDATE_FAIL = 7;
	private final static int NO_DATA = 8;

	private PullDownView mPullDownView;
	private ListView mListView;
	private GestureDetector gestureDetector;

	/**
	 * Set by getDiaryList_count from the server's count and reset to 0 by onRefresh. It feeds the
	 * pageCount computation in myHandler.
	 */
	private int countall = 0;// total number of records
	/**
	 * Sent Base64-encoded as "myhs" in every page request, so each page asks for 20 rows.
	 */
	private static int PAGESIZE = 20;
	/**
	 * One-based page number, sent Base64-encoded as "dqys". onMore increments it and onRefresh
	 * resets it to 1.
	 */
	private int pageIndex = 1;
	private int pageIndex1 = 1;
	/**
	 * Ceiling of countall / PAGESIZE, computed in the WHAT_DID_REFRESH case.
	 */
	int pageCount = 1;

	// Handles results posted by the loader threads
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the UI thread, so it is the only place the loader threads' results touch the
			// views and diaryList_txl.
			switch (msg.what) {
			case WHAT_DID_LOAD_DATA:
				// Appends exactly one page. This works because getDiaryList clears
				// bg_diaryList_txl before each request, so rows from earlier pages are never
				// copied twice.
				diaryList_txl.addAll(bg_diaryList_txl);
				ba.notifyDataSetChanged();
				// Tells PullDownView the fetch-more step has finished, so its footer stops waiting
				// and it can ask for more again.
				mPullDownView.notifyDidMore();
				pd.dismiss();
				break;
			case WHAT_DID_REFRESH:
				// Rounds the page count up. For example, countall 45 gives 45 % 20 = 5, so
				// pageCount = 2 + 1 = 3, while countall 40 gives exactly 2.
				if (countall % PAGESIZE == 0) {
					pageCount = countall / PAGESIZE;
				} else {
					pageCount = countall / PAGESIZE + 1;
				}
				// Loads the page at the current pageIndex. After onMore this is the next page, and
				// its rows are appended below the existing ones.
				getDiaryList();
				break;
			// Sent when a loader thread throws (network, JSON or parse failure). It closes the
			// progress dialog and shows a fixed message.
			case 99:
				pd.dismiss();
				Toast.makeText(context, "\u51fa\u73b0\u4e86\u5f02\u5e38,\u8bf7\u7a0d\u5019\u518d\u8bd5\u6216\u8054\u7cfb\u7ba1\u7406\u5458\uff01",
						Toast.LENGTH_SHORT).show();
				break;
			// Sent when the reply is empty or its "root" array has no rows, or when the count
			// reply has none of the expected keys.
			case 98:
				pd.dismiss();
				Toast.makeText(context, "\u6ca1\u6709\u6570\u636e\uff01", Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The user must be logged in: GetNBBM has to return a non-empty, non-null value that
		// differs from the fixed literal. Otherwise the login screen starts instead.
		if (!(!"".equals(LoginServices.GetNBBM()) && LoginServices.GetNBBM() != null
				&& !"00000-000-0000-0000-000".equals(LoginServices.GetNBBM()))) {// not logged in
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			// Finishing means Back from the login screen does not return to this list.
			finish();
		} else {
			Intent intent = getIntent();
			uno = intent.getStringExtra("uno");
			// Each extra is optional. A missing one keeps the field default, so a bare Intent
			// lists "all" with dbfl "all" and cllx "0".
			if (intent.hasExtra("dbfl")) {
				dbfl = intent.getStringExtra("dbfl");
			}
			if (intent.hasExtra("cllx")) {
				cllx = intent.getStringExtra("cllx");
			}
			if (intent.hasExtra("TableName")) {
				TableName = intent.getStringExtra("TableName");
			}
			Log.i("TableName", "TableName1------------" + TableName);

			// setTitle and the back-button view ids are looked up only in the general_list branch,
			// because they are only used with that layout.
			if ("1".equals(cllx)) {
				setContentView(R.layout.daibanshiyi);
			} else {
				setContentView(R.layout.general_list);
				setTitle();

				// Tapping the header area closes this screen.
				LinearLayout img = (LinearLayout) findViewById(R.id.one);
				img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				// The refresh image in the shared header is hidden here, since refreshing happens
				// by pulling the list down.
				ImageView fanhui = (ImageView) findViewById(R.id.imgRefresh);
				fanhui.setVisibility(View.GONE);
			}

			// Indeterminate and cancelable. myHandler dismisses it on a loaded page (0), no data
			// (98) or an error (99).
			pd = ProgressDialog.show(this, "\u8bf7\u7a0d\u5019", "\u6b63\u5728\u8fde\u63a5\u670d\u52a1\u5668...", true, true);

			// The activity is its own gesture listener. The detector is fed every touch in
			// dispatchTouchEvent.
			gestureDetector = new GestureDetector(this);

			ba = new MyAdapter(context);
			mPullDownView = (PullDownView) findViewById(R.id.news_list);

			// This activity receives onRefresh and onMore from the pull-down view.
			mPullDownView.setOnPullDownListener(TableAllList_ManageActivity.this);

			// The ListView belongs to PullDownView. Dividers are removed and this activity handles
			// taps.
			mListView = mPullDownView.getListView();
			mListView.setDivider(null);
			mListView.setOnItemClickListener(this);
			mListView.setAdapter(ba);
			// Marks the fetch-more step as finished before any load, then turns on automatic
			// fetching, which reaches this activity through onMore.
			mPullDownView.notifyDidMore();
			mPullDownView.enableAutoFetchMore(true, 1);

			// The first load runs at pageIndex 1 without a count request, so countall stays 0
			// until getDiaryList_count runs.
			getDiaryList();
		}
	}

	/**
	 * Picks a fixed title. When TableName is "all", dbfl decides it; otherwise the table name is
	 * matched case-insensitively.
	 */
	private void setTitle() {
		TextView txtTitle = (TextView) findViewById(R.id.dispTitle);
		if (TableName.equalsIgnoreCase("all")) {
			// dbfl codes "01" to "06" each have a title, and any other code gets a fallback text.
			if (dbfl.equalsIgnoreCase("01"))
				txtTitle.setText("\u5f85\u529e\u5f85\u9605");
			else if (dbfl.equalsIgnoreCase("02"))
				txtTitle.setText("\u5df2\u529e\u5df2\u9605");
			else if (dbfl.equalsIgnoreCase("03"))
				txtTitle.setText("\u5f85\u9605\u4e8b\u5b9c");
			else if (dbfl.equalsIgnoreCase("04"))
				txtTitle.setText("\u5f85\u5904\u7406\u4e8b\u5b9c");
			else if (dbfl.equalsIgnoreCase("05"))
				txtTitle.setText("\u6211\u7684\u6536\u85cf");
			else if (dbfl.equalsIgnoreCase("06"))
				txtTitle.setText("\u5916\u51fa\u62a5\u5907");
			else
				txtTitle.setText("\u5c1a\u672a\u5f00\u901a");
		} else {
			// A table name that matches none of these branches leaves the layout's own title text
			// unchanged.
			if (TableName.equalsIgnoreCase("HNSXY_ZHBG_SWGL"))
				txtTitle.setText("\u6536\u6587\u7ba1\u7406");
			else if (TableName.equalsIgnoreCase("HNSXY_ZHBG_XZFW"))
				txtTitle.setText("\u5b66\u6821\u53d1\u6587");
			else if (TableName.equalsIgnoreCase("HNSXY_ZHBG_HYJY"))
				txtTitle.setText("\u4f1a\u8bae\u7eaa\u8981");
			else if (TableName.equalsIgnoreCase("HNSXY_ZHBG_QSBG"))
				txtTitle.setText("\u8bf7\u793a\u62a5\u544a");
			else if (TableName.equalsIgnoreCase("HNSXY_ZHBG_YTGL"))
				txtTitle.setText("\u8bae\u9898\u7ba1\u7406");
			else if (TableName.equalsIgnoreCase("HNSXY_ZHBG_HYSQ"))
				txtTitle.setText("\u4f1a\u8bae\u7533\u8bf7");
			else if (TableName.equalsIgnoreCase("HNSXY_ZHBG_ZHYB"))
				txtTitle.setText("\u5468\u4f1a\u8bae\u8868");
			else if (TableName.equalsIgnoreCase("HNSXY_ZHBG_YJTZ"))
				txtTitle.setText("\u8bae\u51b3\u901a\u77e5");
			else if (TableName.equalsIgnoreCase("HNSXY_ZHBG_SJXX"))
				txtTitle.setText("\u4e66\u8bb0\u4fe1\u7bb1");
			else if (TableName.equalsIgnoreCase("HNSXY_ZHBG_XZXX"))
				txtTitle.setText("\u6821\u957f\u4fe1\u7bb1");
			else if (TableName.equalsIgnoreCase("HNSXY_ZHBG_GGTZ"))
				txtTitle.setText("\u516c\u544a\u901a\u77e5");
			else if (TableName.equalsIgnoreCase("HNSXY_ZHBG_GZDB"))
				txtTitle.setText("\u5de5\u4f5c\u7763\u529e");
			else if (TableName.equalsIgnoreCase("HNSXY_ZHBG_HTSP"))
				txtTitle.setText("\u5408\u540c\u5ba1\u6279");
			else if (TableName.equalsIgnoreCase("HNSXY_ZHBG_ZZGL"))
				txtTitle.setText("\u7ae0\u8bc1\u7ba1\u7406");
			else if (TableName.equalsIgnoreCase("HNSXY_ZHBG_XFGL"))
				txtTitle.setText("\u4fe1\u8bbf\u7ba1\u7406");
			else if (TableName.equalsIgnoreCase("HNSXY_ZHBG_ZBGL"))
				txtTitle.setText("\u503c\u73ed\u7ba1\u7406");
			else if (TableName.equalsIgnoreCase("HNSXY_ZHBG_ZLBS"))
				txtTitle.setText("\u8d44\u6599\u62a5\u9001");
			else if (TableName.equalsIgnoreCase("HNSXY_ZHBG_XXBS"))
				txtTitle.setText("\u4fe1\u606f\u62a5\u9001");
			else if (TableName.equalsIgnoreCase("HNSXY_ZHBG_XXJB"))
				txtTitle.setText("\u4fe1\u606f\u7b80\u62a5");
			else if (TableName.equalsIgnoreCase("HNSXY_ZHBG_SBCG"))
				txtTitle.setText("\u8bbe\u5907\u7533\u8d2d");
			else if (TableName.equalsIgnoreCase("HNSXY_GGZY_HYZL"))
				txtTitle.setText("\u4f1a\u8bae\u8d44\u6599");
		}
	}

	/**
	 * Opens the detail screen of a list entry.
	 * 
	 * @param position
	 *            index into diaryList_txl
	 */
	private void OpenActivity(int position) {
		// The position must be a valid index into diaryList_txl. The row supplies the title (slot
		// 1), NBBM (slot 4), BMMC (slot 5) and HJMC (slot 3). For table rows slot 3 is "" and slot
		// 5 is TableName.
		Intent intent = new Intent(this, ZYDH_FrameActivity.class);
		intent.putExtra("WJBT", diaryList_txl.get(position)[1]);
		intent.putExtra("uno", uno);
		intent.putExtra("dbfl", dbfl);
		// DXNM is always this fixed text, whatever row is opened.
		intent.putExtra("DXNM", "\u5173\u8054");
		intent.putExtra("NBBM", diaryList_txl.get(position)[4]);
		intent.putExtra("BMMC", diaryList_txl.get(position)[5]);
		intent.putExtra("HJMC", diaryList_txl.get(position)[3]);
		startActivity(intent);
	}

	/**
	 * Loads the current page of records in the background.
	 */
	public void getDiaryList() {
		// Cleared on the calling thread before the worker starts, so the handler's addAll copies
		// only the new page.
		bg_diaryList_txl.clear();
		// The SOAP call blocks until the server answers, so it runs on a separate thread. Every
		// outcome is reported to myHandler rather than touching views here.
		new Thread() {
			public void run() {
				try {
					// Every page request calls Move_GetDate. Only Code and the JSON in Info differ
					// between tables.
					SoapObject rpc = new SoapObject("http://tempuri.org/",
							"Move_GetDate");
					Log.i("ew", "ew------------" + cllx);
					// The request has three shapes. GRBG_GRBG_GRSC sends Code 0209 with page and
					// size. "all" sends Code 0102 with page, size and dbfl "02". Any other name
					// sends Code 0205 with the table name, page and size. Each value is
					// Base64-encoded inside a one-element "root" array, so page 2 sends dqys as
					// Base64 of "2" and myhs as Base64 of "20".
					if (TableName.equals("GRBG_GRBG_GRSC")) {
						rpc.addProperty("Code", "0209");
						rpc.addProperty(
								"Info",
								"{\"root\":[{\"dqys\":\""
										+ it.sauronsoftware.base64.Base64
												.encode(String
														.valueOf(pageIndex))
										+ "\",\"myhs\":\""
										+ it.sauronsoftware.base64.Base64
												.encode(String
														.valueOf(PAGESIZE))
										+ "\"}]}");
					} else if (TableName.equals("all")) {
						rpc.addProperty("Code", "0102");
						rpc.addProperty(
								"Info",
								"{\"root\":[{\"dqys\":\""
										+ it.sauronsoftware.base64.Base64
												.encode(String
														.valueOf(pageIndex))
										+ "\",\"myhs\":\""
										+ it.sauronsoftware.base64.Base64
												.encode(String
														.valueOf(PAGESIZE))
										+ "\",\"dbfl\":\""
										+ it.sauronsoftware.base64.Base64
												.encode("02") + "\"}]}");
					} else {
						rpc.addProperty("Code", "0205");
						rpc.addProperty(
								"Info",
								"{\"root\":[{\"TableName\":\""
										+ it.sauronsoftware.base64.Base64
												.encode(TableName)
										+ "\",\"dqys\":\""
										+ it.sauronsoftware.base64.Base64
												.encode(String
														.valueOf(pageIndex))
										+ "\",\"myhs\":\""
										+ it.sauronsoftware.base64.Base64
												.encode(String
														.valueOf(PAGESIZE))
										+ "\"}]}");
					}
					// Session values kept in LoginActivity's static fields, plus the user id, go
					// with every request.
					rpc.addProperty("SNum", LoginActivity.SNum);
					rpc.addProperty("ipdz", LoginActivity.IP);
					rpc.addProperty("yhnm", LoginServices.GetNBBM());

					// SOAP 1.1 envelope. dotNet = true makes ksoap2 use the parameter style that
					// .NET asmx services expect.
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(rpc);
					envelope.bodyOut = rpc;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

					Log.i("EEEEEEEEEE", "EEEEEE------------" + rpc);
					HttpTransportSE ht = new HttpTransportSE(
							"https://oa.college.example/WebServer/Service/DBHelperOra.asmx");
					// The SOAPAction must match the namespace plus method name set on the
					// SoapObject above.
					ht.call("http://tempuri.org/Move_GetDate", envelope);
					Object result = envelope.getResponse();

					// String.valueOf turns a null response into the text "null", so nullness is
					// checked separately through hasResponse.
					String resStr = String.valueOf(result);
					int hasResponse = 0;
					if (envelope.getResponse() != null) {
						hasResponse = 1;
					}
					int notEmpty = 1;
					// "anyType{}" is how an empty response prints, so it counts as no data.
					if (!(("anyType{}").equalsIgnoreCase(resStr))) {
						notEmpty = 1;
					} else {
						notEmpty = 0;
					}
					// Both flags must be 1 to parse. Either being 0 sends 98, the no-data message.
					if ((hasResponse & notEmpty) != 0) {
						// A reply that is not JSON or lacks "root" throws JSONException, which the
						// catch reports as 99.
						JSONObject jsonobject_all = new JSONObject(resStr);
						JSONArray jsonArray = jsonobject_all
								.getJSONArray("root");
						Log.i("EEEEEEEEEE", "EEEEEE------\u8fd4\u56de\u503c\uff01\uff01\uff01\uff01"
								+ resStr);
						// An empty "root" array is reported as no data instead of an empty page.
						if (jsonArray.length() > 0) {
							JSONObject jsonobject_temp;
							for (int i = 0; i < jsonArray.length(); i++) {
								jsonobject_temp = jsonArray.getJSONObject(i);
								// The table name decides which key holds the title. In the table
								// branches every other slot is filled the same way. Each value is
								// Base64-decoded, and a missing key throws, so the whole page is
								// dropped with message 99.
								if (TableName.equals("GRBG_GRBG_GRSC")) {
									// Personal rows leave slots 0 and 6 empty, fill slot 4 from
									// JLNM, slot 5 from BMMC, and put BMMS in both slot 3 and slot
									// 7, the label the adapter shows.
									String[] sa = new String[] {
											"",
											it.sauronsoftware.base64.Base64
													.decode(jsonobject_temp
															.getString(
																	"WJBT")
															.toString()),
											it.sauronsoftware.base64.Base64
													.decode(jsonobject_temp
															.getString(
																	"DJSJ")
															.toString()),
											it.sauronsoftware.base64.Base64
													.decode(jsonobject_temp
															.getString(
																	"BMMS")
															.toString()),
											it.sauronsoftware.base64.Base64
													.decode(jsonobject_temp
															.getString(
																	"JLNM")
															.toString()),
											it.sauronsoftware.base64.Base64
													.decode(jsonobject_temp
															.getString(
																	"BMMC")
															.toString()),
											"",
											it.sauronsoftware.base64.Base64
													.decode(jsonobject_temp
															.getString(
																	"BMMS")
															.toString()) };
									bg_diaryList_txl.add(sa);
								} else if (TableName.equals("HNSXY_ZHBG_HYSQ")) {
									// Table rows hold 9 slots: S_NBBM in slots 0 and 4, the title
									// in slot 1, S_DJSJ in slot 2, TableName in slot 5, S_WDBJ in
									// slot 7 as the shown label, and "" in slots 3, 6 and 8. Only
									// the slot 1 key differs per branch.
									String[] sa = new String[] {
											it.sauronsoftware.base64.Base64
													.decode(jsonobject_temp
															.getString(
																	"S_NBBM")
															.toString()),
											it.sauronsoftware.base64.Base64
													.decode(jsonobject_temp
															.getString(
																	"HYNR")
															.toString()),
											it.sauronsoftware.base64.Base64
													.decode(jsonobject_temp
															.getString(
																	"S_DJSJ")
															.toString()),
											"",
											it.sauronsoftware.base64.Base64
													.decode(jsonobject_temp
															.getString(
																	"S_NBBM")
															.toString()),
											TableName,
											"",
											it.sauronsoftware.base64.Base64
													.decode(jsonobject_temp
															.getString(
																	"S_WDBJ")
															.toString()),
											"" };
									bg_diaryList_txl.add(sa);
								} else if (TableName.equals("HNSXY_ZHBG_YTGL")) {
									String[] sa = new String[] {
											it.sauronsoftware.base64.Base64
													.decode(jsonobject_temp
															.getString(
																	"S_NBBM")
															.toString()),
											it.sauronsoftware.base64.Base64
													.decode(jsonobject_temp
															.getString(
																	"YTNR")
															.toString()),
											it.sauronsoftware.base64.Base64
													.decode(jsonobject_temp
															.getString(
																	"S_DJSJ")
															.toString()),
											"",
											it.sauronsoftware.base64.Base64
													.decode(jsonobject_temp
															.getString(
																	"S_NBBM")
															.toString()),
											TableName,
											"",
											it.sauronsoftware.base64.Base64
													.decode(jsonobject_temp
															.getString(
																	"S_WDBJ")
															.toString()),
											"" };
									bg_diaryList_txl.add(sa);
								} else if (TableName.equals("HNSXY_ZHBG_YJTZ")) {
									String[] sa = new String[] {
											it.sauronsoftware.base64.Base64
													.decode(jsonobject_temp
															.getString(
																	"S_NBBM")
															.toString()),
											it.sauronsoftware.base64.Base64
													.decode(jsonobject_temp
															.getString(
																	"HYMC")
															.toString()),
											it.sauronsoftware.base64.Base64
													.decode(jsonobject_temp
															.getString(
																	"S_DJSJ")
															.toString()),
											"",
											it.sauronsoftware.base64.Base64
													.decode(jsonobject_temp
															.getString(
																	"S_NBBM")
															.toString()),
											TableName,
											"",
											it.sauronsoftware.base64.Base64
													.decode(jsonobject_temp
															.getString(
																	"S_WDBJ")
															.toString()),
											"" };
									bg_diaryList_txl.add(sa);
								} else if (TableName.equals("HNSXY_ZHBG_GGTZ")) {
									String[] sa = new String[] {
											it.sauronsoftware.base64.Base64
													.decode(jsonobject_temp
															.getString(
																	"S_NBBM")
															.toString()),
											it.sauronsoftware.base64.Base64
													.decode(jsonobject_temp
															.getString(
																	"TZBT")
															.toString()),
											it.sauronsoftware.base64.Base64
													.decode(jsonobject_temp
															.getString(
																	"S_DJSJ")
															.toString()),
											"",
											it.sauronsoftware.base64.Base64
													.decode(jsonobject_temp
															.getString(
																	"S_NBBM")
															.toString()),
											TableName,
											"",
											it.sauronsoftware.base64.Base64
													.decode(jsonobject_temp
															.getString(
																	"S_WDBJ")
															.toString()),
											"" };
									bg_diaryList_txl.add(sa);
								} else if (TableName.equals("HNSXY_ZHBG_GZDB")) {
									String[] sa = new String[] {
											it.sauronsoftware.base64.Base64
													.decode(jsonobject_temp
															.getString(
																	"S_NBBM")
															.toString()),
											it.sauronsoftware.base64.Base64
													.decode(jsonobject_temp
															.getString(
																	"DBSX")
															.toString()),
											it.sauronsoftware.base64.Base64
													.decode(jsonobject_temp
															.getString(
																	"S_DJSJ")
															.toString()),
											"",
											it.sauronsoftware.base64.Base64
													.decode(jsonobject_temp
															.getString(
																	"S_NBBM")
															.toString()),
											TableName,
											"",
											it.sauronsoftware.base64.Base64
													.decode(jsonobject_temp
															.getString(
																	"S_WDBJ")
															.toString()),
											"" };
									bg_diaryList_txl.add(sa);
								} else if (TableName.equals("HNSXY_ZHBG_HTSP")) {
									String[] sa = new String[] {
											it.sauronsoftware.base64.Base64
													.decode(jsonobject_temp
															.getString(
																	"S_NBBM")
															.toString()),
											it.sauronsoftware.base64.Base64
													.decode(jsonobject_temp
															.getString(
																	"HTMC")
															.toString()),
											it.sauronsoftware.base64.Base64
													.decode(jsonobject_temp
															.getString(
																	"S_DJSJ")
															.toString()),
											"",
											it.sauronsoftware.base64.Base64
													.decode(jsonobject_temp
															.getString(
																	"S_NBBM")
															.toString()),
											TableName,
											"",
											it.sauronsoftware.base64.Base64
													.decode(jsonobject_temp
															.getString(
																	"S_WDBJ")
															.toString()),
											"" };
									bg_diaryList_txl.add(sa);
								} else if (TableName.equals("HNSXY_ZHBG_ZZGL")) {
									String[] sa = new String[] {
											it.sauronsoftware.base64.Base64
													.decode(jsonobject_temp
															.getString(
																	"S_NBBM")
															.toString()),
											it.sauronsoftware.base64.Base64
													.decode(jsonobject_temp
															.getString(
																	"SQSY")
															.toString()),
											it.sauronsoftware.base64.Base64
													.decode(jsonobject_temp
															.getString(
																	"S_DJSJ")
															.toString()),
											"",
											it.sauronsoftware.base64.Base64
													.decode(jsonobject_temp
															.getString(
																	"S_NBBM")
															.toString()),
											TableName,
											"",
											it.sauronsoftware.base64.Base64
													.decode(jsonobject_temp
															.getString(
																	"S_WDBJ")
															.toString()),
											"" };
									bg_diaryList_txl.add(sa);
								} else if (TableName.equals("HNSXY_ZHBG_XFGL")) {
									String[] sa = new String[] {
											it.sauronsoftware.base64.Base64
													.decode(jsonobject_temp
															.getString(
																	"S_NBBM")
															.toString()),
											it.sauronsoftware.base64.Base64
													.decode(jsonobject_temp
															.getString(
																	"WTZY")
															.toString()),
											it.sauronsoftware.base64.Base64
													.decode(jsonobject_temp
															.getString(
																	"S_DJSJ")
															.toString()),
											"",
											it.sauronsoftware.base64.Base64
													.decode(jsonobject_temp
															.getString(
																	"S_NBBM")
															.toString()),
											TableName,
											"",
											it.sauronsoftware.base64.Base64
													.decode(jsonobject_temp
															.getString(
																	"S_WDBJ")
															.toString()),
											"" };
									bg_diaryList_txl.add(sa);
								} else if (TableName.equals("HNSXY_ZHBG_ZLBS")) {
									String[] sa = new String[] {
											it.sauronsoftware.base64.Base64
													.decode(jsonobject_temp
															.getString(
																	"S_NBBM")
															.toString()),
											it.sauronsoftware.base64.Base64
													.decode(jsonobject_temp
															.getString(
																	"BBMC")
															.toString()),
											it.sauronsoftware.base64.Base64
													.decode(jsonobject_temp
															.getString(
																	"S_DJSJ")
															.toString()),
											"",
											it.sauronsoftware.base64.Base64
													.decode(jsonobject_temp
															.getString(
																	"S_NBBM")
															.toString()),
											TableName,
											"",
											it.sauronsoftware.base64.Base64
													.decode(jsonobject_temp
															.getString(
																	"S_WDBJ")
															.toString()),
											"" };
									bg_diaryList_txl.add(sa);
								} else if (TableName.equals("HNSXY_ZHBG_SJXX")
										|| TableName.equals("HNSXY_ZHBG_XZXX")) {
									String[] sa = new String[] {
											it.sauronsoftware.base64.Base64
													.decode(jsonobject_temp
															.getString(
																	"S_NBBM")
															.toString()),
											it.sauronsoftware.base64.Base64
													.decode(jsonobject_temp
															.getString(
																	"LXBT")
															.toString()),
											it.sauronsoftware.base64.Base64
													.decode(jsonobject_temp
															.getString(
																	"S_DJSJ")
															.toString()),
											"",
											it.sauronsoftware.base64.Base64
													.decode(jsonobject_temp
															.getString(
																	"S_NBBM")
															.toString()),
											TableName,
											"",
											it.sauronsoftware.base64.Base64
													.decode(jsonobject_temp
															.getString(
																	"S_WDBJ")
															.toString()),
											"" };
									bg_diaryList_txl.add(sa);
								} else {
									// Tables without a branch of their own, including "all", take
									// the title from WJBT.
									String[] sa = new String[] {
											it.sauronsoftware.base64.Base64
													.decode(jsonobject_temp
															.getString(
																	"S_NBBM")
															.toString()),
											it.sauronsoftware.base64.Base64
													.decode(jsonobject_temp
															.getString(
																	"WJBT")
															.toString()),
											it.sauronsoftware.base64.Base64
													.decode(jsonobject_temp
															.getString(
																	"S_DJSJ")
															.toString()),
											"",
											it.sauronsoftware.base64.Base64
													.decode(jsonobject_temp
															.getString(
																	"S_NBBM")
															.toString()),
											TableName,
											"",
											it.sauronsoftware.base64.Base64
													.decode(jsonobject_temp
															.getString(
																	"S_WDBJ")
															.toString()),
											"" };
									bg_diaryList_txl.add(sa);
								}
							}
							// Sent once, after the whole page has been decoded, so the handler
							// never copies a half-filled page.
							myHandler.sendEmptyMessage(WHAT_DID_LOAD_DATA);
						} else {
							myHandler.sendEmptyMessage(98);
						}
					} else {
						myHandler.sendEmptyMessage(98);
					}
				} catch (Exception e) {
					again = true;
					// Any failure, from network to decoding, ends in message 99 and no rows are
					// added.
					myHandler.sendEmptyMessage(99);
					System.out.println("\u5931\u8d25\uff01");
					System.out.println(e);
					e.printStackTrace();
				}

			}
		}.start();
	}

	/**
	 * Queries the total number of records of the current table.
	 */
	public void getDiaryList_count() {
		// Asks the server for the record count of TableName. On success it goes through
		// WHAT_DID_REFRESH, which computes pageCount and then loads the page at pageIndex.
		new Thread() {
			public void run() {
				try {
					SoapObject rpc = new SoapObject("http://tempuri.org/",
							"Move_GetDate");
					// Code 0204 carries only the Base64-encoded table name, with no page or size.
					rpc.addProperty("Code", "0204");
					rpc.addProperty(
							"Info",
							"{\"root\":[{\"TableName\":\""
									+ it.sauronsoftware.base64.Base64
											.encode(TableName) + "\"}]}");
					rpc.addProperty("SNum", LoginActivity.SNum);
					rpc.addProperty("ipdz", LoginActivity.IP);
					rpc.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(rpc);
					envelope.bodyOut = rpc;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					HttpTransportSE ht = new HttpTransportSE(
							"https://oa.college.example/WebServer/Service/DBHelperOra.asmx");
					Log.i("ew", "ew------------" + rpc);
					ht.call("http://tempuri.org/Move_GetDate", envelope);
					Object result = envelope.getResponse();
					String resStr = String.valueOf(result);
					if ((resStr != null)
							&& !(("anyType{}").equalsIgnoreCase(resStr))) {
						JSONObject jsonobject_all = new JSONObject(resStr);
						JSONArray jsonArray = jsonobject_all
								.getJSONArray("root");
						if (jsonArray.length() > 0) {
							JSONObject jsonobject_temp = jsonArray
									.getJSONObject(0);
							// The count may arrive under one of three keys, tried in this order.
							// The value is Base64-decoded and parsed as an int, and a non-numeric
							// value throws and is reported as 99.
							if (jsonobject_temp.has("ROWCOUNT")) {
								countall = Integer
										.parseInt(it.sauronsoftware.base64.Base64
												.decode(jsonobject_temp
														.getString("ROWCOUNT")));
								myHandler.sendEmptyMessage(WHAT_DID_REFRESH);
							} else if (jsonobject_temp.has("RCOUNT")) {
								countall = Integer
										.parseInt(it.sauronsoftware.base64.Base64
												.decode(jsonobject_temp
														.getString("RCOUNT")));
								myHandler.sendEmptyMessage(WHAT_DID_REFRESH);
							} else if (jsonobject_temp.has("COUNT(*)")) {
								countall = Integer
										.parseInt(it.sauronsoftware.base64.Base64
												.decode(jsonobject_temp
														.getString("COUNT(*)")));
								myHandler.sendEmptyMessage(WHAT_DID_REFRESH);
							} else {
								// A reply row with none of the three count keys is treated as no
								// data.
								myHandler.sendEmptyMessage(98);
							}
						} else {
							myHandler.sendEmptyMessage(98);
						}
					} else {
						myHandler.sendEmptyMessage(98);
					}
				} catch (Exception e) {
					myHandler.sendEmptyMessage(99);
					System.out.println("\u5931\u8d25\uff01");
					System.out.println(e);
					e.printStackTrace();
				}
			}
		}.start();

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// If the detector reports the event as handled, the event is changed to ACTION_CANCEL
		// before normal dispatch, so child views see a cancel. The listener methods below decide
		// that result.
		if (gestureDetector.onTouchEvent(ev)) {
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning false from onDown means this listener does not claim the gesture.
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("maintab", "maintab_MainActivity------onDestroy");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("maintab", "maintab_MainActivity------onResume");
	}

	/**
	 * No swipe action is taken: every fling is left unclaimed, whatever its distance or speed.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Adapter showing the rows of diaryList_txl.
	 */
	class MyAdapter extends BaseAdapter {
		/**
		 * The context passed in is used only for the Toast in getView.
		 */
		private Context context = null;

		public MyAdapter(Context context) {
			this.context = context;
		}

		public MyAdapter(Context context, int nu) {
			this.context = context;
		}

		public void refresh() {
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Follows diaryList_txl directly, so the list grows as myHandler appends pages.
			return diaryList_txl.size();
		}

		@Override
		public Object getItem(int position) {
			return diaryList_txl.get(position - 1);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		public void more() {
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Inflates list_item_2line only when the ListView has no recycled row to reuse.
			if (convertView == null) {
				LayoutInflater factory = getLayoutInflater();
				convertView = factory.inflate(R.layout.list_item_2line, null);
			}
			// Guards against a position the list no longer has; it shows a short Toast and returns
			// the view without filling it.
			if (diaryList_txl.size() > position) {
				TextView tvNewsContent = (TextView) convertView
						.findViewById(R.id.newscontent);
				// Slot 1 is the title, slot 7 the bracketed label, and slot 2 the time text.
				tvNewsContent.setText(diaryList_txl.get(position)[1]);
				TextView tvHJMC = (TextView) convertView.findViewById(R.id.HJMC);
				String HJMC = diaryList_txl.get(position)[7];
				tvHJMC.setText("[" + HJMC + "]");
				tvHJMC.setTextColor(getResources().getColor(R.color.text));
				TextView tvDJSJ = (TextView) convertView
						.findViewById(R.id.DJSJ);
				String DJSJ = diaryList_txl.get(position)[2];
				// Keeps only the text before the first space, so "x y" shows "x". Text with no
				// space is shown whole.
				int djsjSpace = DJSJ.indexOf(" ");
				tvDJSJ.setText(djsjSpace >= 0 ? DJSJ.substring(0, djsjSpace) : DJSJ);
			} else {
				Toast.makeText(context, "\u64cd\u4f5c\u8fc7\u4e8e\u9891\u7e41\uff01", Toast.LENGTH_SHORT).show();
			}
			return convertView;
		}
	}

	@Override
	public void onRefresh() {
		// Waits two seconds on a worker thread, then posts the reset to the UI thread, because it
		// changes diaryList_txl and the adapter.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				myHandler.post(new Runnable() {
					@Override
					public void run() {
						// Closes the pull-down header before the data is cleared.
						mPullDownView.RefreshComplete();
						// Resets paging to page 1 and empties both lists. The visible list is
						// cleared and notified first, so the old rows disappear before the new
						// page arrives.
						countall = 0;
						pageIndex = 1;
						pageCount = 1;
						diaryList_txl.clear();
						ba.notifyDataSetChanged();
						bg_diaryList_txl.clear();
						getDiaryList();
					}
				});
			}
		}).start();

	}

	@Override
	public void onMore() {
		// Waits two seconds off the UI thread, then moves to the next page. For example, after the
		// first page pageIndex goes from 1 to 2, and WHAT_DID_REFRESH makes getDiaryList request
		// dqys as Base64 of "2", appending those rows.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				pageIndex = pageIndex + 1;
				mPullDownView.notifyDidMore();
				// The WHAT_DID_REFRESH case recomputes pageCount and starts the load. It does not
				// read the page carried in msg.obj, but uses pageIndex.
				Message msg = myHandler.obtainMessage(WHAT_DID_REFRESH);
				msg.obj = pageIndex;
				msg.sendToTarget();
			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

		// One is subtracted from the clicked list position before indexing diaryList_txl, so
		// position 1 opens row 0.
		OpenActivity(arg2 - 1);

	}

}
