/*
 * Shows the policy-and-regulation screen as three tab pages, with a cursor image under the three
 * header labels that slides to follow the selected page. onCreate checks the login value first. It
 * then reads the document extras and sets up, in turn, the title, the cursor position, the three
 * page Intents and the header and back click handlers. Last, it starts a background SOAP request
 * that stores the ANYC value in a field. onPageSelected animates the cursor using offset and bmpW,
 * which InitImageView computes once.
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
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import belviRel.services.LoginServices;

public class ZhengCeFaGui_FrameActivity extends TabPageActivity {
	
	private TextView t1, t2, t3;
	private ImageView cursor;// 动画图片
	private int offset = 0;// 动画图片偏移量
	private int currIndex = 0;// 当前页卡编号
	private int bmpW;// 动画图片宽度
	/**
	 * Page Intents are built in InitViewPager; they stay null until it runs, and the getters
	 * return them as they are.
	 */
	private Intent msgIntent = null;
	private Intent msgShowIntent = null;
	private Intent gwglIntent = null;
	String uno = null;
	String dbfl = "all";
	String BMMC = "";//表名称
	String NBBM = "";
	String WJBT = "";
	/**
	 * Filled by the worker thread in InitControllStatus. It stays empty until a non-empty reply
	 * arrives and becomes "0000" when the reply has no row or no ANYC key.
	 */
	String ANYC="";

	/** Called when the activity is first created. */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Continues only when the login value is non-null, non-empty and not the fixed sentinel
		// string; otherwise it opens LoginActivity and finishes this screen.
		if (LoginServices.GetNBBM() != null && !"".equals(LoginServices.GetNBBM()) && !"00000-000-0000-0000-000".equals(LoginServices.GetNBBM())) {
		setContentView(R.layout.msg_frame);
		Intent intent = getIntent();
		uno = intent.getStringExtra("uno");
		NBBM = intent.getStringExtra("NBBM");
		WJBT = intent.getStringExtra("WJBT");
		BMMC = intent.getStringExtra("BMMC");
		dbfl=intent.getStringExtra("dbfl");
		
		// Each of these looks views up by id, so they must come after setContentView.
		InitTitle();
		InitImageView();// 初始化动画
		InitViewPager();// 初始化页卡
		InitTextView();
		addControllListener();
		InitControllStatus();
		} else {
			Intent intent = new Intent(ZhengCeFaGui_FrameActivity.this,
					LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * Runs the "0111" request on its own thread, keeping network work off the main thread; the
	 * result reaches the UI thread through myHandler.
	 */
	private void InitControllStatus(){
		
		new Thread() {
			@Override
			public void run() {
				String ret = "";
				try {
					SoapObject rpc = new SoapObject("http://tempuri.org/",
							"Move_GetDate");
					rpc.addProperty("Code", "0111");
					rpc.addProperty("Info", buildInfo(NBBM));
					rpc.addProperty("SNum", "YOUR_SNUM_KEY");
					rpc.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(rpc);
					envelope.bodyOut = rpc;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					HttpTransportSE ht = new HttpTransportSE("https://oa.example/WebServer/Service/DBHelperOra.asmx");
					ht.call("http://tempuri.org/Move_GetDate",envelope);
					Object o = envelope.getResponse();
					ret=String.valueOf(o);
					
					// ksoap2 renders an empty reply as "anyType{}", so such a reply leaves ANYC
					// unchanged and sends no message; exceptions are only logged.
					if(null != envelope.getResponse() && !"anyType{}".equalsIgnoreCase(ret)){
						JSONObject jsonObject=new JSONObject(ret);
						JSONArray items=jsonObject.getJSONArray("root");
						if(items.length()>0){
							JSONObject item=items.getJSONObject(0);
							if(item.has("ANYC"))
								ANYC=item.getString("ANYC");
							else
								ANYC="0000";
						}
						else{
							ANYC="0000";
						}
						myHandler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					Log.e("moa", "Move_GetDate request failed", e);
				}
			}
		}.start();
	}
	
	/**
	 * Wraps one id as {"root":[{"jlnm":id}]}; a null id becomes the text "null" through
	 * String.valueOf.
	 */
	private static String buildInfo(String jlnm) throws JSONException {
		JSONObject item = new JSONObject();
		item.put("jlnm", String.valueOf(jlnm));
		return new JSONObject().put("root", new JSONArray().put(item)).toString();
	}

	//UI更新
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 0 is sent only after ANYC is stored; here it is just logged.
			switch (msg.what) {
			case 0: //初始化权限
				Log.i("moa",ANYC);
				break;
			}
			super.handleMessage(msg);
		}

	};
	
	private void addControllListener() {
		ImageView img = (ImageView) findViewById(R.id.imgBack);
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}	
	
	private void InitTitle() {
		TextView txtTitle = (TextView) findViewById(R.id.dispTitle);
		txtTitle.setText("政策法规");
	}

	/**
	 * Page order is fixed here: 0 is the info page, 1 the main text and 2 the attachments,
	 * matching the header indices set in InitTextView.
	 */
	private void InitViewPager() {
		msgIntent = new Intent(this, ZhengCeFaGui_InfoActivity.class);
		msgIntent.putExtra("uno", uno);
		msgIntent.putExtra("dbfl", dbfl);
		msgIntent.putExtra("BMMC", BMMC);
		msgIntent.putExtra("WJBT", WJBT);
		msgIntent.putExtra("NBBM", NBBM);
		// This copy is made before InitControllStatus starts, so the extra carries ANYC's initial
		// empty value.
		msgIntent.putExtra("ANYC", ANYC);
		msgShowIntent = new Intent(this, MainTextActivity.class);
		msgShowIntent.putExtra("NBBM", NBBM);
		msgShowIntent.putExtra("BMMC", BMMC);
		gwglIntent = new Intent(this, AttachmentActivity.class);
		gwglIntent.putExtra("NBBM", NBBM);
		gwglIntent.putExtra("BMMC", BMMC);
		addTabPage(new TabPage("MsgmgActivity", msgIntent));
		addTabPage(new TabPage("MsgShowActivity", msgShowIntent));
		addTabPage(new TabPage("gwglIntent", gwglIntent));

		initTabPage();
	}

	/**
	 * 初始化动画，这个就是页卡滑动时，下面的横线也滚动的效果，在这里需要计算一些数据
	 */
	private void InitImageView() {
		cursor = (ImageView) findViewById(R.id.cursor);
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.a)
				.getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Centres the cursor within the first third of the screen; e.g. screenW 720 and bmpW 60
		// give (240 - 60) / 2 = 90.
		offset = (screenW / 3 - bmpW) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);// 设置动画初始位置
	}

	/**
	 * 页卡切换
	 */
	public void switchActivity(int index) {
		setPage(index);
	}

	@Override
	protected void onPageSelected(int index) {
		super.onPageSelected(index);
		Animation animation = null;
		// one is the width of a third of the screen (2 * offset + bmpW); with offset 90 and bmpW
		// 60, one = 240 and two = 480.
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量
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
		// Recorded after the animation is chosen, so the next selection starts from this page.
		currIndex = index;
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(300);
		cursor.startAnimation(animation);
	}

	public Intent getMsgIntent() {
		return msgIntent;
	}

	public Intent getMsgShowIntent() {
		return msgShowIntent;
	}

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
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			setPage(index);
		}
	};
	
	/**
	 * Passes ANYC as fetched so far, which is still empty if the background reply has not arrived.
	 */
	public void btnmainright(View view){
		Intent intent = new Intent(this, MainTopRightDialog.class);
		intent.putExtra("ANYC", ANYC);
		startActivity(intent);
	}
}
