/*
 * Shows one petition record as three tab pages (details, main text, attachments), with a cursor
 * image that slides under the tapped header. It also fetches the record's ANYC status over SOAP on
 * a background thread. onCreate first checks the login code, then copies the intent extras into
 * fields that InitViewPager passes on to each child page. The details tab gets ANYC as it stands
 * when InitViewPager runs, which is before the fetch starts. The fetched value is read later by
 * btnmainright.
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
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import belviRel.services.LoginServices;

/*
 * 信访管理
 * */
public class XFGLFrameActivity extends TabPageActivity {

	private ImageView cursor;// 动画图片
	private TextView tabTitle1, tabTitle2, tabTitle3;// 页卡头标

	private int bmpW;// 动画图片宽度

	private Intent msgIntent = null;// 消息界面
	private Intent msgShowIntent = null;// 消息浏览界面

	private Intent gwglIntent = null;
	
	String uno = null, BMMC = "", NBBM = "", WJBT = "", ANYC = "", DXNM = "";

	private int offset = 0;// 动画图片偏移量
	private int currIndex = 0;// 当前页卡编号

	private final String LOGTAG = "MsgFrameActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Continues only when the login code is non-null, non-empty and differs from the fixed
		// sentinel. Otherwise it opens LoginActivity and finishes this activity, so Back does not
		// return to an empty screen.
		if (LoginServices.GetNBBM() != null && !"".equals(LoginServices.GetNBBM())
				&& !"00000-000-0000-0000-000".equals(LoginServices.GetNBBM())) {
			setContentView(R.layout.msg_frame);
			Intent intent = getIntent();
			uno = intent.getStringExtra("uno");
			NBBM = intent.getStringExtra("NBBM");
			WJBT = intent.getStringExtra("WJBT");
			BMMC = intent.getStringExtra("BMMC");
			DXNM = intent.getStringExtra("DXNM");
			// Views and tabs are built before InitControllStatus starts its request, so its result
			// can only update ANYC afterwards.
			InitTitle();
			InitImageView();
			InitViewPager();
			InitTextView();
			addControllListener();
			InitControllStatus();
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * 查询记录的ANYC状态
	 */
	private void InitControllStatus() {
		// The SOAP call runs off the main thread, because Android rejects network access on the UI
		// thread. The result is reported back through myHandler.
		new Thread() {
			@Override
			public void run() {
				String methodName = "Move_GetDate"; // 调用哪个方法
				try {
					SoapObject soapObject = new SoapObject(
							"http://tempuri.org/", methodName);
					soapObject.addProperty("Code", "0111");
					// Builds Info as {"root":[{"jlnm":NBBM}]}. String.valueOf turns a null NBBM
					// into the text "null".
					JSONObject query = new JSONObject();
					query.put("jlnm", String.valueOf(NBBM));
					soapObject.addProperty("Info", new JSONObject().put("root",
							new JSONArray().put(query)).toString());
					soapObject.addProperty("SNum",
									"YOUR_SNUM");
					soapObject.addProperty("yhnm",LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(soapObject);
					envelope.bodyOut = soapObject;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					HttpTransportSE ht = new HttpTransportSE("https://oa.example/WebServer/Service/DBHelperOra.asmx");
					ht.call("http://tempuri.org/" + methodName, envelope);
					Object result = envelope.getResponse();
					String jsonStr = String.valueOf(result);
					// A null response, or ksoap2's "anyType{}" for an empty .NET reply, leaves
					// flag false. In that case ANYC is left as it was and no message is sent.
					boolean flag = false;
					if (envelope.getResponse() != null
							&& !"anyType{}".equalsIgnoreCase(jsonStr)) {
						flag = true;
					}
					if (flag) { // 连接成功返回值
						// Only the first row is read. An empty root array, or a row without ANYC,
						// sets ANYC to "0000".
						JSONArray jr = new JSONObject(jsonStr).getJSONArray("root");
						if(jr.length()>0){
							JSONObject jo=jr.getJSONObject(0);
							if(jo.has("ANYC"))
								ANYC=jo.getString("ANYC");
							else
								ANYC="0000";
						}else{
							ANYC="0000";
						}
						myHandler.sendEmptyMessage(0);
					}
				} catch (Exception ex) {// 连接失败
					// Any transport or JSON parsing failure ends up here. It is only logged, and
					// ANYC keeps its previous value.
					Log.e(LOGTAG, "Move_GetDate request failed", ex);
				}
			}
		}.start();
	}
	
	/**
	 * 添加监听事件
	 */
	private void addControllListener() {
		ImageView img = (ImageView) findViewById(R.id.imgBack);
		img.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				XFGLFrameActivity.this.finish();
			}
		});
		// The refresh icon opens ProgressRecords for this record, keyed by NBBM as jlnm.
		ImageView imgProgressRecord = (ImageView) findViewById(R.id.imgRefresh);
		imgProgressRecord.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(XFGLFrameActivity.this, ProgressRecords.class);
				intent.putExtra("jlnm", NBBM);
				startActivity(intent);
			}
		});

	}

	/**
	 * 标题初始化
	 */
	private void InitTitle() {
		TextView textTile = (TextView) this.findViewById(R.id.dispTitle);
		textTile.setText("信访管理");
	}

	/**
	 * 初始化页卡
	 */
	private void InitViewPager() {
		msgIntent = new Intent(this, XFGL_InfoActivity.class);
		msgIntent.putExtra("uno", uno);
		msgIntent.putExtra("BMMC", BMMC);
		msgIntent.putExtra("WJBT", WJBT);
		msgIntent.putExtra("NBBM", NBBM);
		msgIntent.putExtra("ANYC", ANYC);
		msgIntent.putExtra("DXNM", DXNM);
		msgShowIntent = new Intent(this, MainTextActivity.class);
		msgShowIntent.putExtra("NBBM", NBBM);
		msgShowIntent.putExtra("BMMC", BMMC);
		gwglIntent = new Intent(this, AttachmentActivity.class);
		gwglIntent.putExtra("NBBM", NBBM);
		gwglIntent.putExtra("BMMC", BMMC);
		// The order added gives the page indices 0, 1 and 2 that onPageSelected and
		// MyOnClickListener rely on.
		addTabPage(new TabPage("MsgmgActivity", msgIntent));
		addTabPage(new TabPage("MsgShowActivity", msgShowIntent));
		addTabPage(new TabPage("gwglIntent", gwglIntent));
		initTabPage();
	}

	/**
	 * 初始化动画图片
	 */
	private void InitImageView() {
		cursor = (ImageView) findViewById(R.id.cursor);
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.a)
				.getWidth();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;

		// Centres the cursor inside one third of the screen. For example, with a width of 720 and
		// bmpW of 120, offset is (240 - 120) / 2 = 60.
		offset = (screenW / 3 - bmpW) / 2;

		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);
	}

	// 切换到指定页卡
	public void switchActivity(int t) {
		setPage(t);
	}

	// 点击页卡时触发动画效果
	protected void onPageSelected(int arg0) {
		super.onPageSelected(arg0);
		Animation animation = null;
		// one is the distance from one tab's cursor position to the next. With the numbers above
		// it is 60 * 2 + 120 = 240, and two is 480.
		int one = offset * 2 + bmpW;
		int two = one * 2;
		// The start x comes from currIndex, and the target x comes from the newly selected page.
		// Moving from page 0 starts at offset, because that is where the image matrix placed the
		// cursor.
		switch (arg0) {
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
		// Updated before the animation starts, so the next selection computes its start from this
		// page.
		currIndex = arg0;
		// setFillAfter keeps the cursor at its end position, because the image matrix itself is
		// never moved.
		animation.setFillAfter(true);
		animation.setDuration(300);
		cursor.startAnimation(animation);

	}

	public Intent getMsgIntent() {
		return msgIntent;
	}

	public Intent getMsgShowIntent() {
		return msgShowIntent;
	}


	/**
	 * 初始化Textview
	 */
	private void InitTextView() {
		tabTitle1 = (TextView) findViewById(R.id.text1);
		tabTitle2 = (TextView) findViewById(R.id.text2);
		tabTitle3 = (TextView) findViewById(R.id.text3);
		tabTitle1.setOnClickListener(new MyOnClickListener(0));
		tabTitle2.setOnClickListener(new MyOnClickListener(1));
		tabTitle3.setOnClickListener(new MyOnClickListener(2));
	}
		
	
	/**
	 * Created on the UI thread, so handleMessage runs there. what 0 means the fetch has set ANYC,
	 * and the handler only logs it.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Log.i("moa", ANYC);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 头标点击监听
	 */
	public class MyOnClickListener implements View.OnClickListener {
		/**
		 * Page index that this header switches to when clicked.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			XFGLFrameActivity.this.setPage(index);
		}
	}
	
	/**
	 * Public and taking a View, as a layout onClick handler needs. It passes the current ANYC,
	 * which stays "" until the background fetch sets it.
	 */
	public void btnmainright(View v){
		Intent intent = new Intent(this, MainTopRightDialog.class);
		intent.putExtra("ANYC", ANYC);
		startActivity(intent);
	}
}
