/*
 * Shows one document record as a three-tab screen, or sends the user to the login screen when no
 * login code is set. Extras from the launching intent pick the title and the first tab's activity,
 * and are forwarded to the tab activities. A cursor image under three text labels slides between
 * screen thirds as pages change, and tapping a label selects its page. A background SOAP request
 * fetches an ANYC code for the record, which btnmainright later passes to a dialog.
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

public class MsgFrameActivity extends TabPageActivity{
	
	/**
	 * Back the tab pages at indexes 0, 1 and 2; the first two are exposed through the getters
	 * below.
	 */
	private Intent msgIntent=null,msgShowIntent=null, gwglIntent=null;
	String uno = null;
	/**
	 * The default is overwritten in onCreate by the "dbfl" extra, which is null when the extra is
	 * absent.
	 */
	String dbfl = "all";	
	String BMMC = "";
	String NBBM = "";
	String DXNM = "";
	String WJBT = "";
	/**
	 * Stays "" until the request in InitControllStatus replaces it; it is written on that worker
	 * thread and read on the UI thread.
	 */
	String ANYC = "";
	
	private ImageView cursor;
	private TextView t1, t2, t3;
	/**
	 * Width of the cursor bitmap in pixels, used together with offset to compute the slide
	 * distances.
	 */
	private int bmpW;
	/**
	 * Left margin that centres the cursor inside the first third of the screen.
	 */
	private int offset = 0;
	/**
	 * Index of the page where the cursor currently sits; it starts at page 0.
	 */
	private int currIndex = 0;
	private final String LOGTAG = "MsgFrameActivity";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_frame);
        
        //检测是否已经登录
        if("".equals(LoginServices.GetNBBM()) || 
        		LoginServices.GetNBBM() == null || 
        		"00000-000-0000-0000-000".equals(LoginServices.GetNBBM())){
        	// Finishing right after starting the login activity means none of the tab setup in the
        	// else branch runs.
        	Intent in = new Intent(MsgFrameActivity.this,LoginActivity.class);
    		startActivity(in);
    		MsgFrameActivity.this.finish();
        }else{
        	Intent intent=getIntent();
    		uno = intent.getStringExtra("uno");
    		NBBM = intent.getStringExtra("NBBM");
    		DXNM = intent.getStringExtra("DXNM");
    		WJBT = intent.getStringExtra("WJBT");
    		BMMC = intent.getStringExtra("BMMC");
    		dbfl = intent.getStringExtra("dbfl");
    		// InitImageView fills cursor, bmpW and offset, which onPageSelected reads;
    		// InitControllStatus runs last, so the request starts only after the UI is built.
    		InitTitle();
    		InitImageView();    
    		InitViewPager(); 
    		InitTextView();
    		addControllListener();
    		InitControllStatus();
        }
	}
	
	private void InitTitle(){
		 TextView title = (TextView) this.findViewById(R.id.dispTitle);	
		 // Only nine table codes get a title; any other BMMC keeps the layout's own title text.
		 if(BMMC.equalsIgnoreCase("ZHBG_XZFW_JBXX")){
			 title.setText("发文管理");
		 }else if(BMMC.equalsIgnoreCase("ZHBG_BMFW_JBXX")){
			 title.setText("部门发文");
		 }else if(BMMC.equalsIgnoreCase("ZHBG_QSBG_JBXX")){
			 title.setText("请示报告");
		 }else if(BMMC.equalsIgnoreCase("ZHBG_HYJY_JBXX")){
			 title.setText("会议纪要");
		 }else if(BMMC.equalsIgnoreCase("GGZY_GZZD_JBXX")){
			 title.setText("规章制度");
		 }else if(BMMC.equalsIgnoreCase("GGZY_BSZN_JBXX")){
			 title.setText("办事指南");
		 }else if(BMMC.equalsIgnoreCase("GGZY_BGZL_JBXX")){
			 title.setText("单位文件");
		 }else if(BMMC.equalsIgnoreCase("ZHBG_DZQK_JBXX")){
			 title.setText("电子期刊");
		 }else if(BMMC.equalsIgnoreCase("GGZY_PXZL_JBXX")){
			 title.setText("培训资料");
		 }
	}
	private void InitViewPager() {
		// Each of the nine table codes maps to its own list activity for the first tab.
		if(BMMC.equalsIgnoreCase("ZHBG_XZFW_JBXX")){msgIntent=new Intent(this,MsgInfoActivity.class);}
		else if(BMMC.equalsIgnoreCase("ZHBG_BMFW_JBXX")){msgIntent=new Intent(this,BMFW_InfoActivity.class);}
		else if(BMMC.equalsIgnoreCase("ZHBG_QSBG_JBXX")){msgIntent=new Intent(this,Cpj_InfoActivity.class);}
		else if(BMMC.equalsIgnoreCase("ZHBG_HYJY_JBXX")){msgIntent=new Intent(this,HYJY_InfoActivity.class);}
		else if(BMMC.equalsIgnoreCase("GGZY_GZZD_JBXX")){msgIntent=new Intent(this,GuiZhangZhiDu_InfoActivity.class);}
		else if(BMMC.equalsIgnoreCase("GGZY_BGZL_JBXX")){msgIntent=new Intent(this,BGZL_InfoActivity.class);}
		else if(BMMC.equalsIgnoreCase("GGZY_BSZN_JBXX")){msgIntent=new Intent(this,BSZN_InfoActivity.class);}
		else if(BMMC.equalsIgnoreCase("ZHBG_DZQK_JBXX")){msgIntent=new Intent(this,DZQK_InfoActivity.class);}
		else if(BMMC.equalsIgnoreCase("GGZY_PXZL_JBXX")){msgIntent=new Intent(this,PXZL_InfoActivity.class);}
		
		msgIntent.putExtra("uno", uno);
		msgIntent.putExtra("dbfl",dbfl);
		msgIntent.putExtra("BMMC", BMMC);
		msgIntent.putExtra("WJBT",WJBT);
		msgIntent.putExtra("NBBM", NBBM);
		msgIntent.putExtra("DXNM", DXNM);
		msgIntent.putExtra("ANYC", ANYC);
		
		// The second and third tabs receive only NBBM and BMMC.
		msgShowIntent=new Intent(this,MainTextActivity.class);
		msgShowIntent.putExtra("NBBM", NBBM);
		msgShowIntent.putExtra("BMMC", BMMC);
		
		gwglIntent = new Intent(this,AttachmentActivity.class);
		gwglIntent.putExtra("NBBM", NBBM);
		gwglIntent.putExtra("BMMC", BMMC);
		
		// Pages are added in label order, so page indexes 0 to 2 match the indexes given to
		// MyOnClickListener for text1 to text3.
		addTabPage(new TabPage("MsgmgActivity", msgIntent));
		addTabPage(new TabPage("MsgShowActivity", msgShowIntent));
		addTabPage(new TabPage("gwglIntent", gwglIntent));
		initTabPage();
		
	}
	private void InitImageView() {
		cursor = (ImageView) findViewById(R.id.cursor);
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.a)
				.getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// For example, with a 720-pixel-wide screen and a 60-pixel bitmap, offset = (240 - 60) / 2
		// = 90.
		offset = (screenW / 3 - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);
	}
	
	public void switchActivity(int viewId) {

		setPage(viewId);
	}
	
	//图片移动
	@Override
    protected void onPageSelected(int arg0) {
		
		super.onPageSelected(arg0);
	    Animation animation = null;		
		
		// One slot is offset + bmpW + offset wide; with the numbers above, one = 240 and two =
		// 480, which are the x positions of pages 1 and 2.
		int one = offset * 2 + bmpW;
		int two = one * 2;

		// Each animation starts from the x position of the page in currIndex and ends at the
		// position of the newly selected page.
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
		// Updated before the animation starts so the next selection knows where the cursor is now.
		currIndex = arg0;		
		
		// setFillAfter keeps the cursor at its end position once the 300 ms animation finishes.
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
	
	private void InitTextView() {
		t1 = (TextView) findViewById(R.id.text1);
		t2 = (TextView) findViewById(R.id.text2);
		t3 = (TextView) findViewById(R.id.text3);
		t1.setOnClickListener(new MyOnClickListener(0));
		t2.setOnClickListener(new MyOnClickListener(1));
		t3.setOnClickListener(new MyOnClickListener(2));
	}
	/**
	 * Each instance is bound to one fixed page index, which it selects when its label is tapped.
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

	}
	
	public void btnmainright(View v) {
		Intent it = new Intent(MsgFrameActivity.this, MainTopRightDialog.class);
		// Passes whatever ANYC holds at tap time, which is "" if the background request has not
		// finished yet.
		it.putExtra("ANYC", ANYC);
		startActivity(it);
	}
	
	//加载画面，控制按钮状态
	private void InitControllStatus(){
		Thread noticeThread=new Thread() {
			@Override
			public void run() {
				try {
					// Calls Move_GetDate with Code "0111", an Info JSON of the form
					// {"root":[{"jlnm":NBBM}]} and the logged-in user's code as yhnm.
					SoapObject request = new SoapObject(
							"http://tempuri.org/", "Move_GetDate");		
					request.addProperty("Code", "0111");
					JSONObject infoItem = new JSONObject();
					infoItem.put("jlnm", String.valueOf(NBBM));
					JSONArray infoRoot = new JSONArray();
					infoRoot.put(infoItem);
					JSONObject info = new JSONObject();
					info.put("root", infoRoot);
					request.addProperty("Info", info.toString());
					request.addProperty("SNum", "YOUR_SNUM");
					request.addProperty("yhnm",LoginServices.GetNBBM());
					
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					// Setting dotNet makes ksoap2 serialize parameters the way an ASP.NET service
					// expects.
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					HttpTransportSE httpTransport = new HttpTransportSE(
							"https://oa.example/WebServer/Service/DBHelperOra.asmx"); // WSDL文档中的URL

					httpTransport.call(
							"http://tempuri.org/Move_GetDate", envelope); // 调用
					Object result = envelope.getResponse(); // 结果处理

					String str = String.valueOf(result);
					boolean flg = false;
					Log.i("按扭", "按扭-----------:" + str);
					// The reply counts only when it is non-null and is not "anyType{}", the text
					// ksoap2 gives for an empty response.
					flg = (envelope.getResponse() != null)
							& !("anyType{}".equalsIgnoreCase(str));
					if (flg) {
						
						// The reply is parsed as JSON with a "root" array; ANYC comes from its
						// first element, or falls back to "0000" when that key is absent or the
						// array is empty.
						JSONObject jsonobjtemp = new JSONObject(str);
						JSONArray JA = jsonobjtemp.getJSONArray("root");
						if(JA.length()>0){
							JSONObject jo = JA.getJSONObject(0);
							if(jo.has("ANYC")){
								ANYC = jo.getString("ANYC");
							}else{
								ANYC = "0000";
							}						
						}else{
							ANYC = "0000";
						}
						// Posts message 0 to myHandler so its handling runs on the UI thread.
						myHandler.sendEmptyMessage(0);
					}
										
				} catch (Exception ce) {
					// Any network or JSON failure is only logged, and ANYC keeps its previous
					// value.
					Log.e(LOGTAG, "Move_GetDate request failed", ce);
				}
			}
		};
		noticeThread.start();
	}
		
	//消息处理机制
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 0 only logs the new ANYC value; other message codes are ignored.
			switch (msg.what) {
			case 0:  
				Log.i("moa",ANYC);
				break;
			}

			super.handleMessage(msg);
		}
	};
	
	private void addControllListener() {	
		LinearLayout img = (LinearLayout)findViewById(R.id.one);
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The layout element with id "one" closes this screen.
                MsgFrameActivity.this.finish();
			}
		});
		
		LinearLayout imgProgressRecord = (LinearLayout)findViewById(R.id.san);
		imgProgressRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it=new Intent(MsgFrameActivity.this,ProgressRecords.class);
				// Opens the progress records for this record, passing NBBM under the key "jlnm".
				it.putExtra("jlnm", NBBM);
				MsgFrameActivity.this.startActivity(it);
			}
		});					
		
	}
}
