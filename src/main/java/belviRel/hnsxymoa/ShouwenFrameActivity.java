/*
 * Shows one received document in two tab pages after a login check, and loads a status code for it
 * in the background. onCreate first checks the code from LoginServices. If it is null, empty or
 * one fixed value, it sends the user to LoginActivity. Otherwise it reads the document keys from
 * the starting Intent and builds the title, cursor, tab pages, header clicks and controls in a
 * fixed order. BMMC picks both the title and the activity in the first tab. ANYC is shared between
 * the worker thread started by InitControllStatus and the UI, which hands its current value on in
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
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import belviRel.services.LoginServices;

/**
 * 
 * 显示收文相关的页面
 */
public class ShouwenFrameActivity extends TabPageActivity{
	private Intent msgIntent = null;
	private Intent msgShowIntent = null;
	@SuppressWarnings("unused")
	private Intent gwglIntent=null;
	
	String uno=null;
	String BMMC="";
    String NBBM="";//内部编码
    String DXNM="";
    String WJBT="";
    String ANYC="";
    
    
    
     
	private TextView t1, t2;// 页卡头标
	private ImageView cursor;// 动画图片
	private int offset = 0;// 动画图片偏移量
	private int currIndex = 0;// 当前页卡编号
	private int bmpW;// 动画图片宽度
	private final String LOGTAG = ShouwenFrameActivity.class.getSimpleName();

	public void onCreate(Bundle paramBundle)
	{
		
		super.onCreate(paramBundle);
		// When the check fails, no layout is set and none of the Init steps run, because finish()
		// ends the screen right after LoginActivity is started.
		if(LoginServices.GetNBBM()==null||"".equals(LoginServices.GetNBBM())||"00000-000-0000-0000-000".equals(LoginServices.GetNBBM())){
			Intent loginIntent = new Intent(ShouwenFrameActivity.this,LoginActivity.class);
			startActivity(loginIntent);
			finish();
    	}else{
    	
	    	setContentView(R.layout.shouwen_frame);
	    	//从上一个页面获取相关的信息
	    	Intent intent=this.getIntent();
	    	this.uno=intent.getStringExtra("uno");
			Log.i("moa", "uno--------------"+uno);
			this.NBBM=intent.getStringExtra("NBBM");
			Log.i("moa", "NBBM--------------"+NBBM);
			this.DXNM=intent.getStringExtra("DXNM");
			Log.i("moa", "DXNM--------------"+DXNM);
			this.WJBT=intent.getStringExtra("WJBT");
			Log.i("moa", "WJBT--------------"+WJBT);
			this.BMMC=intent.getStringExtra("BMMC");
			Log.i("moa", "BMMC--------------"+BMMC);
			InitTitle();
			// InitImageView runs before InitViewPager so that offset and bmpW already hold their
			// values when tab pages are added and onPageSelected can run.
			InitImageView();
			InitViewPager();
			InitTextView();
	    	addControllListener();
	    	InitControllStatus();
    	}
	}
	/**
	 * The handler is made while the activity is built, so handleMessage runs on the UI thread.
	 * Message 0 is sent only after the worker has stored ANYC, and here it is just logged.
	 */
	Handler myHandler = new Handler(){
    	@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what)
			{
				case 0:
					Log.i("moa", ANYC);
			}
    		super.handleMessage(msg);
    	}
    };
		//加载控制区状态
		private void InitControllStatus()
		{
			Thread mythread = new Thread(){
				public void run()
				{
					try {
						String Code = "0111";
						String SNum = "YOUR_SNUM";
						String out = null;
						String NameSpace = "http://tempuri.org/";
						String MethodName = "Move_GetDate";

						SoapObject request = new SoapObject(NameSpace,
								MethodName);
						request.addProperty("Code", Code);
						// Sends a JSON root array with one object whose jlnm is NBBM. quote
						// escapes and wraps the value, so NBBM "ab" gives
						// {"root":[{"jlnm":"ab"}]}, and a null NBBM becomes the text "null".
						request.addProperty("Info", "{\"root\":[{\"jlnm\":"+JSONObject.quote(String.valueOf(NBBM))+"}]}");
						request.addProperty("SNum", SNum);
						request.addProperty("yhnm", LoginServices.GetNBBM());
						SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
								SoapEnvelope.VER11);
						envelope.setOutputSoapObject(request);
						envelope.bodyOut = request;
						// dotNet makes ksoap2 build the request in the form an ASMX service
						// expects.
						envelope.dotNet = true;
						envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
						HttpTransportSE ht = new HttpTransportSE(
								"https://oa.example/WebServer/Service/DBHelperOra.asmx");
						ht.call(NameSpace + MethodName,
								envelope);
						Object result = envelope.getResponse();
						out = String.valueOf(result);
						// ksoap2 renders an empty response as "anyType{}". In that case ANYC keeps
						// its old value and no message is sent.
						if (!"anyType{}".equalsIgnoreCase(out) && envelope.getResponse() != null) {
							JSONArray rootArray = new JSONObject(out)
									.getJSONArray("root");
							// An empty root array, or a first entry with no ANYC key, both give
							// "0000", so the handler always sees a set value.
							if (rootArray.length() > 0) {
								JSONObject root = rootArray.getJSONObject(0);
								if (root.has("ANYC")) {
									ANYC = root.getString("ANYC");
								} else {
									ANYC = "0000";
								}
							} else {
								ANYC = "0000";
							}
							myHandler.sendEmptyMessage(0);
						}
					} catch (Exception e) {
						Log.e(LOGTAG, "Move_GetDate failed", e);
					}
				}

			};
			mythread.start();
		}
		
		
		private void addControllListener() {
			
			 //返回到收文列表页面
			LinearLayout img = (LinearLayout) findViewById(R.id.one);
			// The "one" area closes this screen, which returns to the received-document list below
			// it.
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			
			LinearLayout imgProgressRecord = (LinearLayout) findViewById(R.id.san);
			imgProgressRecord.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 跳转到进度记录页面
					 Intent intent = new Intent(ShouwenFrameActivity.this, ProgressRecords.class);
					// Progress records get NBBM under the key jlnm, the same key that Info uses
					// for the SOAP query.
					intent.putExtra("jlnm", NBBM);
					ShouwenFrameActivity.this.startActivity(intent);
				}
			});
		}
	
	
	/**
	 * 
	 * 初始化标题
	 */
	private void InitTitle() {
		TextView title=(TextView)findViewById(R.id.dispTitle);
		// Any other BMMC value leaves the title text from the layout.
		if(BMMC.equalsIgnoreCase("ZHBG_SWGL_JBXX")){
			title.setText("收文管理");
		}else if(BMMC.equalsIgnoreCase("ZHBG_BMSW_JBXX"))
		{
			title.setText("部门收文");
		}
	}

	// 初始化界面视图
	private void InitViewPager() {
		if(BMMC.equalsIgnoreCase("ZHBG_SWGL_JBXX")){
			msgIntent = new Intent(this, Shouwen_InfoActivity.class);
		}else if(BMMC.equalsIgnoreCase("ZHBG_BMSW_JBXX"))
		{
			msgIntent = new Intent(this, BMShouwen_InfoActivity.class);
		}
		msgIntent.putExtra("uno", this.uno);
		msgIntent.putExtra("BMMC", this.BMMC);
		msgIntent.putExtra("WJBT", this.WJBT);
		msgIntent.putExtra("NBBM", this.NBBM);
		msgIntent.putExtra("DXNM", this.DXNM);
		// ANYC here still holds its starting empty string, because InitControllStatus is only
		// called after InitViewPager.
		msgIntent.putExtra("ANYC", this.ANYC);
		
		msgShowIntent = new Intent(this, AttachmentActivity.class);
		msgShowIntent.putExtra("NBBM", NBBM);
		msgShowIntent.putExtra("BMMC", BMMC);
		
		
		addTabPage(new TabPage("MsgmgActivity", msgIntent));
		addTabPage(new TabPage("MsgShowActivity", msgShowIntent));
		initTabPage();
	}

	/**
	 * 
	 * 初始化动画图片
	 */
	private void InitImageView() {
		cursor = (ImageView) findViewById(R.id.cursor);
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.a)
				.getWidth();// 获取图片宽度

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Centers the cursor within the first half of the screen. For example, screenW 720 and
		// bmpW 100 give (360 - 100) / 2 = 130.
		offset = (screenW / 2 - bmpW) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);// 设置动画初始位置
	}

	public void switchActivity(int id) {
		this.setPage(id);
	}

	/**
	 * 
	 * 头标点击监听
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			setPage(index);
		}

	};

	protected void onPageSelected(int i)
	{
		super.onPageSelected(i);
		Animation animation = null;
		// one is the step from one tab's cursor position to the next. With the numbers above, it
		// is 130 * 2 + 100 = 360, half the screen, and two is 720 for a third position.
		int one = offset * 2 + bmpW;
		int two = one * 2;
		switch (i) {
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
		// currIndex is stored before the animation starts so the next switch starts from this tab.
		// setFillAfter keeps the cursor at the end point after 300 ms.
		currIndex = i;
		animation.setFillAfter(true);
		animation.setDuration(300);
		cursor.startAnimation(animation);
	};
	public Intent getMsgIntent() {
		return msgIntent;
	}

	public Intent getMsgShowIntent() {
		return msgShowIntent;
	}



	private void InitTextView() {
		t1 = (TextView) findViewById(R.id.text1);
		t2 = (TextView) findViewById(R.id.text2);
		t1.setOnClickListener(new MyOnClickListener(0));
		t2.setOnClickListener(new MyOnClickListener(1));
	}
	
	/**
	 * Opens MainTopRightDialog with the latest ANYC from the worker, or the empty string if no
	 * response has come yet.
	 */
	public void btnmainright(View view)
	{
		Intent itLogin = new Intent(ShouwenFrameActivity.this,MainTopRightDialog.class);
		itLogin.putExtra("ANYC", ANYC);
		startActivity(itLogin);
	}
}
