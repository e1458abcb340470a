/*
 * Hosts a three-tab screen for one document, picked by the BMMC module code and the NBBM record id
 * passed in the launching Intent. The code selects the title and the first tab's activity. The
 * other two tabs show MainTextActivity and AttachmentActivity, and an ImageView cursor slides
 * under the three headers as pages change. A background SOAP call fetches the ANYC value for the
 * record. A Handler on the creating thread is notified when that value arrives, and btnmainright
 * later forwards it to MainTopRightDialog.
 */
package belviRel.hnsxymoa;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.sauronsoftware.base64.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import belviRel.services.LoginServices;

/**
 * Fields from uno to HJMC are filled from the launching Intent's extras in onCreate, except ANYC,
 * which only the background fetch in InitControllStatus sets.
 */
public class ZYDH_FrameActivity extends TabPageActivity {
	/**
	 * 消息
	 */
	private Intent msgIntent = null;

	private Intent msgShowIntent = null;

	private TextView t1, t2, t3;

	private Intent gwglIntent = null;
	// Status
	String uno = null;
	String BMMC = "";
	String NBBM = "";
	String WJBT = "";
	String DXNM = "";
	String ANYC = "";
	String HJMC = "";

	/**
	 * Left margin that centres the cursor bitmap inside one third of the screen width; set in
	 * InitImageView and used for every cursor animation.
	 */
	private int offset = 0;
	/**
	 * Index of the tab the cursor currently sits under (0 to 2), updated after each page change so
	 * the next animation knows its start point.
	 */
	private int currIndex = 0;
	private int bmpW;

	private ImageView cursor;
	private final String LOGTAG = "MsgFrameActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The user is sent to LoginActivity and this screen finishes when the stored NBBM is
		// empty, null or the all-zero placeholder; none of the setup below runs in that case.
		if ("".equals(LoginServices.GetNBBM())||LoginServices.GetNBBM()==null||"00000-000-0000-0000-000".equals(LoginServices.GetNBBM())) {
			Intent intent = new Intent(this, LoginActivity.class);
			this.startActivity(intent);
			this.finish();
		} else {
			setContentView(R.layout.msg_frame);
			Intent intent = this.getIntent();
			uno = intent.getStringExtra("uno");
			NBBM = intent.getStringExtra("NBBM");
			WJBT = intent.getStringExtra("WJBT");
			BMMC = intent.getStringExtra("BMMC");
			DXNM = intent.getStringExtra("DXNM");
			HJMC = intent.getStringExtra("HJMC");

 
			// Order matters: InitImageView sets offset and bmpW before any page-change animation
			// reads them, and InitViewPager copies ANYC into msgIntent before InitControllStatus
			// starts the fetch, so that tab receives ANYC's initial empty value.
			InitTitle();
			InitImageView();
			InitViewPager();
			InitTextView();
			addControllListener();
			InitControllStatus();

		}
	}

	private void InitControllStatus() {
		// The SOAP request runs off the main thread; its result comes back only through the ANYC
		// field and a message to myHandler.
		new Thread() {
			@Override
			public void run() {
				try {
					SoapObject foreign = new SoapObject(
							"http://tempuri.org/", "Move_GetDate");
					foreign.addProperty("Code", "0111");
					foreign
							.addProperty("Info", "{\"root\":" + "[{\"jlnm\":\""
									+ Base64.encode(NBBM) + "\"}]}");
					foreign.addProperty("SNum", LoginActivity.SNum);
					foreign.addProperty("ipdz", LoginActivity.IP);
					foreign.addProperty("yhnm", LoginServices
							.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(foreign);
					envelope.bodyOut = foreign;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					HttpTransportSE httpSE = new HttpTransportSE(
							"https://oa-server.example/WebServer/Service/DBHelperOra.asmx"
							);
					httpSE.call("http://tempuri.org/Move_GetDate", envelope);
					Object sResultPv = envelope.getResponse();
					String sResult =String.valueOf(sResultPv);
					// The | binds tighter than ?:, so res is true only when the response is
					// neither the empty "anyType{}" body nor null.
					boolean res = sResult.equalsIgnoreCase(
							"anyType{}")
							| envelope.getResponse() == null ? false : true;
					if (res) {
						JSONObject jb = new JSONObject(sResult);
						JSONArray ja = jb.getJSONArray("root");
						int cnt = ja.length();
						// Only the first element of "root" is read; an empty array or a missing
						// ANYC key both give "0000".
						if (cnt > 0) {
							JSONObject obj = ja.getJSONObject(0);
							if (obj.has("ANYC")) {
								ANYC = ( Base64.decode(obj.getString("ANYC")));
							} else {

								ANYC = "0000";

							}
						} else {

							ANYC = "0000";

						}
						// Posts to myHandler so follow-up work runs on the handler's thread
						// instead of this worker thread.
						myHandler.sendEmptyMessage(0);
					}

				} catch (Exception ex) {
					// Any network, SOAP or JSON failure is only logged; ANYC then keeps its
					// previous value and no message is sent.
					Log.e(LOGTAG, "Failed to fetch ANYC status", ex);
				}
			}

		}.start();
	}

	private void addControllListener() {

		// 事件
		LinearLayout img = (LinearLayout) this.findViewById(R.id.one);
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		LinearLayout imgProgressRecord = (LinearLayout) this
				.findViewById(R.id.san);
		imgProgressRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ZYDH_FrameActivity.this,
						ProgressRecords.class);
				intent.putExtra("jlnm", NBBM);
				startActivity(intent);
			}
		});

	}

	/**
	 * 初始化标题
	 */
	private void InitTitle() {
		TextView title = (TextView) this.findViewById(R.id.dispTitle);

		// Maps the BMMC module code, ignoring case, to a Chinese heading; an unknown code leaves
		// the layout's default title text.
		if (BMMC.equalsIgnoreCase("HNSXY_ZHBG_SWGL")) {
			title.setText("收文管理");
		} else if (BMMC.equalsIgnoreCase("HNSXY_ZHBG_XZFW")) {
			title.setText("学校发文");
		} else if (BMMC.equalsIgnoreCase("HNSXY_ZHBG_HYJY")) {
			title.setText("会议纪要");

		} else if (BMMC.equalsIgnoreCase("HNSXY_ZHBG_QSBG")) {

			title.setText("请示报告");
		} else if (BMMC.equalsIgnoreCase("HNSXY_ZHBG_YTGL")) {

			title.setText("议题管理");
		} else if (BMMC.equalsIgnoreCase("HNSXY_ZHBG_HYSQ")) {
			title.setText("会议申请");
		} else if (BMMC.equalsIgnoreCase("HNSXY_ZHBG_ZHYB")) {
			title.setText("周会议表");
		} else if (BMMC.equalsIgnoreCase("HNSXY_ZHBG_YJTZ")) {
			title.setText("议决通知");
		} else if (BMMC.equalsIgnoreCase("HNSXY_ZHBG_SJXX")) {
			title.setText("书记信箱");
		} else if (BMMC.equalsIgnoreCase("HNSXY_ZHBG_XZXX")) {
			title.setText("校长信箱");
		} 

		else if (BMMC.equalsIgnoreCase("HNSXY_ZHBG_GGTZ")) {
			title.setText("公告通知");
		} else if (BMMC.equalsIgnoreCase("HNSXY_ZHBG_GZDB")) {
			title.setText("工作督办");
		} else if (BMMC.equalsIgnoreCase("HNSXY_ZHBG_HTSP")) {
			title.setText("合同审批");
		} else if (BMMC.equalsIgnoreCase("HNSXY_ZHBG_ZZGL")) {
			title.setText("章证管理");
		} else if (BMMC.equalsIgnoreCase("HNSXY_ZHBG_XFGL")) {
			title.setText("信访管理");
		} else if (BMMC.equalsIgnoreCase("HNSXY_ZHBG_ZBGL")) {
			title.setText("值班管理");
		} else if (BMMC.equalsIgnoreCase("HNSXY_ZHBG_ZLBS")) {
			title.setText("资料报送");
		} else if (BMMC.equalsIgnoreCase("HNSXY_ZHBG_XXBS")) {
			title.setText("信息报送");
		} else if (BMMC.equalsIgnoreCase("HNSXY_ZHBG_XXJB")) {
			title.setText("信息简报");
		} else if (BMMC.equalsIgnoreCase("HNSXY_ZHBG_SBCG")) {
			title.setText("设备申购");
		} else if (BMMC.equalsIgnoreCase("HNSXY_ZHBG_JDGL")) {
			title.setText("接待管理");
		} else if (BMMC.equalsIgnoreCase("HNSXY_GGZY_HYZL")) {
			title.setText("会议资料");
		}
	}

	/**
	 * 初始化view
	 */
	private void InitViewPager() {

	
		// Uses the same module codes as InitTitle to choose the list activity for the first tab.
		if (BMMC.equalsIgnoreCase("HNSXY_ZHBG_SWGL")) {
			msgIntent = new Intent(this, Shouwen_InfoActivity.class);
		} else if (BMMC.equalsIgnoreCase("HNSXY_ZHBG_XZFW")) {
			msgIntent = new Intent(this, fawenguanli.class);
		} else if (BMMC.equalsIgnoreCase("HNSXY_ZHBG_HYJY")) {
			msgIntent = new Intent(this, HYJY_InfoActivity.class);
		} else if (BMMC.equalsIgnoreCase("HNSXY_ZHBG_QSBG")) {
			msgIntent = new Intent(this, Cpj_InfoActivity.class);
		} else if (BMMC.equalsIgnoreCase("HNSXY_ZHBG_YTGL")) {
			msgIntent = new Intent(this, SQGK_InfoActivity.class);
		} else if (BMMC.equalsIgnoreCase("HNSXY_ZHBG_HYSQ")) {
			msgIntent = new Intent(this, HYS_InfoActivity.class);
		} else if (BMMC.equalsIgnoreCase("HNSXY_ZHBG_ZHYB")) {
			msgIntent = new Intent(this, ZHY_InfoActivity.class);
		} else if (BMMC.equalsIgnoreCase("HNSXY_ZHBG_YJTZ")) {
			msgIntent = new Intent(this, JYTZ_InfoActivity.class);
		} else if (BMMC.equalsIgnoreCase("HNSXY_ZHBG_SJXX")) {
			msgIntent = new Intent(this, SJXX_InfoActivity.class);
		} else if (BMMC.equalsIgnoreCase("HNSXY_ZHBG_XZXX")) {
			msgIntent = new Intent(this, XZXX_InfoActivity.class);
		} 

		else if (BMMC.equalsIgnoreCase("HNSXY_ZHBG_GGTZ")) {
			msgIntent = new Intent(this, GGTZ_InfoActivity.class);
		} else if (BMMC.equalsIgnoreCase("HNSXY_ZHBG_GZDB")) {
			msgIntent = new Intent(this, GongZuoDuBan_InfoActivity.class);
		} else if (BMMC.equalsIgnoreCase("HNSXY_ZHBG_HTSP")) {
			msgIntent = new Intent(this, ZYDH_InfoActivity.class);
		} else if (BMMC.equalsIgnoreCase("HNSXY_ZHBG_ZZGL")) {
			msgIntent = new Intent(this, ZZGL_InfoActivity.class);
		} else if (BMMC.equalsIgnoreCase("HNSXY_ZHBG_XFGL")) {
			msgIntent = new Intent(this, XFGL_InfoActivity.class);
		} else if (BMMC.equalsIgnoreCase("HNSXY_ZHBG_ZBGL")) {
			msgIntent = new Intent(this, BGYP_InfoActivity.class);
		} else if (BMMC.equalsIgnoreCase("HNSXY_ZHBG_ZLBS")) {
			msgIntent = new Intent(this, ZiLiaoShangBao_InfoActivity.class);
		} else if (BMMC.equalsIgnoreCase("HNSXY_ZHBG_XXBS")) {
			msgIntent = new Intent(this, XXBS_InfoActivity.class);
		} else if (BMMC.equalsIgnoreCase("HNSXY_ZHBG_XXJB")) {
			msgIntent = new Intent(this, XXJB_InfoActivity.class);
		} else if (BMMC.equalsIgnoreCase("HNSXY_ZHBG_SBCG")) {
			msgIntent = new Intent(this, SBSG_InfoActivity.class);
		} else if (BMMC.equalsIgnoreCase("HNSXY_ZHBG_JDGL")) {
			msgIntent = new Intent(this, JDGL_InfoActivity.class);
		} else if (BMMC.equalsIgnoreCase("HNSXY_GGZY_HYZL")) {
			msgIntent = new Intent(this, TSGL_InfoActivity.class);
		}

		// Only the first tab gets the full set of extras; the text and attachment tabs get just
		// NBBM and BMMC, plus WJBT for the text tab.
		msgIntent.putExtra("uno", uno);
		msgIntent.putExtra("BMMC", BMMC);
		msgIntent.putExtra("WJBT", WJBT);
		msgIntent.putExtra("NBBM", NBBM);
		msgIntent.putExtra("ANYC", ANYC);

		msgIntent.putExtra("DXNM", DXNM);
		msgIntent.putExtra("HJMC", HJMC);
 
		
		msgShowIntent = new Intent(this, MainTextActivity.class);

		msgShowIntent.putExtra("NBBM", NBBM);
		msgShowIntent.putExtra("BMMC", BMMC);
		msgShowIntent.putExtra("WJBT", WJBT);

		gwglIntent = new Intent(this, AttachmentActivity.class);
		gwglIntent.putExtra("NBBM", NBBM);
		gwglIntent.putExtra("BMMC", BMMC);

		// Tabs are added in the order 0, 1, 2, which must match the header indexes given to
		// MyOnClickListener and the cursor positions used in onPageSelected.
		addTabPage(new TabPage("MsgmgActivity", msgIntent));
		addTabPage(new TabPage("MsgShowActivity", msgShowIntent));
		addTabPage(new TabPage("gwglIntent", gwglIntent));
		initTabPage();

	}

	/**
	 * 初始化滚动条
	 */
	private void InitImageView() {
		cursor = (ImageView) findViewById(R.id.cursor);

		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.a)
				.getWidth();// 获取图片宽度

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度

		// Centres the cursor in the first third: for a 1080-pixel screen and a 120-pixel bitmap,
		// offset = (360 - 120) / 2 = 120.
		offset = (screenW / 3 - bmpW) / 2;

		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);// 设置动画初始位置

	}

	/**
	 * Lets other code change the tab programmatically, using the same setPage path as a header
	 * tap.
	 */
	public void switchActivity(int index) {
		setPage(index);
	}

	@Override
	protected void onPageSelected(int index) {
		super.onPageSelected(index);
		Animation animation = null;
		// One tab step equals two margins plus the bitmap width: with offset 120 and bmpW 120, one
		// = 360 (a third of 1080) and two = 720.
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量
		// Each case animates the cursor horizontally from the x position of the previous tab
		// (currIndex) to that of the new one.
		switch (index) {

		case 0:
			if (currIndex == 1) {
				animation = new TranslateAnimation(one, 0, 0, 0);
			} else if (currIndex == 2) {
				animation = new TranslateAnimation(two, 0, 0, 0);
			}
		
			break;
		case 1:
			if (currIndex == 0) {
				animation = new TranslateAnimation(offset, one, 0, 0);
			} else if (currIndex == 2) {
				animation = new TranslateAnimation(two, one, 0, 0);
			}

			break;
		case 2:
			if (currIndex == 0) {
				animation = new TranslateAnimation(offset, two, 0, 0);
			} else if (currIndex == 1) {
				animation = new TranslateAnimation(one, two, 0, 0);
			}
			break;
		
		}
		// Updated before the animation starts so the next page change begins from the new tab.
		currIndex = index;

		// Without fill-after the cursor would snap back to its matrix position once the 300 ms
		// animation ends.
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(300);
		cursor.startAnimation(animation);

	}

	/**
	 * Both getters return null until InitViewPager has run.
	 */
	public Intent getMsgIntent() {
		return msgIntent;
	}

	public Intent getMsgShowIntent() {
		return msgShowIntent;
	}

	/**
	 * 初始化头标
	 */
	private void InitTextView() {
		t1 = (TextView) findViewById(R.id.text1);
		t2 = (TextView) findViewById(R.id.text2);
		t3 = (TextView) findViewById(R.id.text3);

		t1.setOnClickListener(new MyOnClickListener(0));
		t2.setOnClickListener(new MyOnClickListener(1));
		t3.setOnClickListener(new MyOnClickListener(2));

	}

	/**
	 * 头标点击监听
	 * 
	 */
	public class MyOnClickListener implements View.OnClickListener {
		/**
		 * Tab index this header selects, fixed when the listener is created in InitTextView.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			setPage(index);
		}
	}

	/**
	 * Hands the current ANYC to MainTopRightDialog; before the background fetch succeeds this is
	 * still the initial empty string.
	 */
	public void btnmainright(View v) {
		Intent intent = new Intent(this, MainTopRightDialog.class);

		
		intent.putExtra("ANYC",ANYC);
		startActivity(intent);

	}

	/**
	 * Created with the no-argument Handler constructor while the activity is being constructed, so
	 * messages run on that thread's Looper; only message 0, sent after a successful fetch, is
	 * handled, and it just logs ANYC.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0:
				Log.i("moa", ANYC);
				break;
		
		
			}
			super.handleMessage(msg);
		}
	};
	
	

}
