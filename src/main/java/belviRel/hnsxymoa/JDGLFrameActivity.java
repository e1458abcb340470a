/*
 * Shows a three-tab screen for one record, whose identifiers come from the launching intent; each
 * tab hosts its own activity (info, main text, attachments). onCreate sends the user to login when
 * no login code is set. Otherwise it builds the title, cursor, tabs and listeners, then starts a
 * background SOAP request that fills ANYC and posts message 0 to myHandler. Tab labels and
 * switchActivity both go through setPage, and onPageSelected slides the cursor image toward the
 * chosen third of the screen. btnmainright forwards the current ANYC to a dialog.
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

public class JDGLFrameActivity extends TabPageActivity {

	/**
	 * Underline image that marks the selected tab; its start position is set by InitImageView and
	 * it is moved by onPageSelected.
	 */
	private ImageView cursor;
	
	private TextView t1, t2, t3;
	private int bmpW;
	
	private Intent msgIntent = null;
	private Intent msgShowIntent = null;
	private Intent gwglIntent = null;
	
	/**
	 * These four values are read from the launching intent in onCreate and passed on to the tab
	 * intents.
	 */
	String uno = null;
	String BMMC = "";
	String NBBM = ""; //内部编码
	String WJBT = ""; //文件标题
	/**
	 * Empty until the background request succeeds; it is then the server's ANYC value or "0000".
	 */
	String ANYC = "";
	/**
	 * Horizontal inset that centres the cursor within the first third of the screen; InitImageView
	 * computes it.
	 */
	private int offset = 0;
	private int currIndex = 0;
	
	private final String LOGTAG = "MsgFrameActivity";

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The user counts as not logged in when the login code is empty, null or equal to the
		// hard-coded value checked here; the screen is then replaced by LoginActivity and nothing
		// else is set up.
		if("".equals(LoginServices.GetNBBM())||LoginServices.GetNBBM()==null||"00000-000-0000-0000-000".equals(LoginServices.GetNBBM()))
		{
			Intent intent = new Intent(JDGLFrameActivity.this, LoginActivity.class);  
            startActivity(intent); 
            this.finish();
		}
		else
		{

			setContentView(R.layout.msg_frame);
			
			Intent intent = this.getIntent();
			uno   = intent.getStringExtra("uno");
			NBBM   = intent.getStringExtra("NBBM");
			WJBT   = intent.getStringExtra("WJBT");
			BMMC   = intent.getStringExtra("BMMC");
			
			InitTitle();
			InitImageView();	//对当前组件状态进行初始化设置
			 
			// Must run after InitImageView and InitTitle, because the layout must be set before
			// the views are looked up.
			InitViewPager();

			InitTextView();
			
			addControllListener();		//注册控件事件
			
			// Runs last, so the request starts only after the tabs exist.
			InitControllStatus();
		}
		
			
	}
	
	private void InitControllStatus() {
		new Thread() {
			@Override
			public void run() {	
				try {
					String resultStr = "";
					SoapObject gvRequest = new SoapObject("http://tempuri.org/", "Move_GetDate");
					gvRequest.addProperty("Code", "0111");
					// The request body is a JSON string built by concatenation, with the record's
					// NBBM as jlnm.
					gvRequest.addProperty("Info",
							"{\"root\":[{\"jlnm\":\""+NBBM+"\"}]}");
					gvRequest.addProperty("SNum", "YOUR_SNUM");
					gvRequest.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.setOutputSoapObject(gvRequest);  
					envelope.bodyOut = gvRequest;
					envelope.dotNet=true;  
					envelope.encodingStyle="http://schemas.xmlsoap.org/soap/encoding/";
					HttpTransportSE httpTransport = new HttpTransportSE("https://oa.customer.example/WebServer/Service/DBHelperOra.asmx");
					httpTransport.call("http://tempuri.org/Move_GetDate", envelope);
					Object  result  = envelope.getResponse();
			        resultStr = String.valueOf(result);
					
					// A result counts only when it is not the literal "anyType{}" and the response
					// is non-null.
					if ((!"anyType{}".equalsIgnoreCase(resultStr)) & (envelope.getResponse() != null)){	
			        	  JSONObject jObj = new JSONObject(resultStr);
			        	  JSONArray rootJsons = jObj.getJSONArray("root");
			        	  int rootsize = rootJsons.length();
			        	  // Only the first root element is read; an empty array or a missing ANYC
			        	  // key both give "0000".
			        	  if(rootsize>0)
			        	  {
			        		  JSONObject rootObj = rootJsons.getJSONObject(0);
			        		  if(rootObj.has("ANYC"))
			        		  {
			        			  ANYC = rootObj.getString("ANYC");
			        		  }
			        		  else
				        	  {
			        			  ANYC = "0000";
				        	  }
			        	  }
			        	  else
			        	  {
			        		  ANYC = "0000";
			        	  }
			        	  
			        	  // The message is posted only after a successful parse; on a network or
			        	  // JSON exception it is only logged and the handler never runs.
			        	  myHandler.sendEmptyMessage(0);
			          }
								
				} catch (Exception ex) {
					Log.e(LOGTAG, "Move_GetDate request failed", ex);


					
				}
				
				
			}
			
		}.start();	
			
		
	}
	
	/**
	 * Runs on the thread that created this Handler; for message 0 it only logs the fetched ANYC.
	 */
	Handler myHandler = new Handler() {
   		@Override
   		public void handleMessage(Message msg) {
   		
   		switch (msg.what) {

   			case 0:
   				
   				Log.i("moa",ANYC);
   				
   				break;
   		}
   		super.handleMessage(msg);
   		}

   		};
	
	private void addControllListener() {
		ImageView img = (ImageView)findViewById(R.id.imgBack);
		img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				JDGLFrameActivity.this.finish();
			}
		});
		
		
		
	}

	private void InitTitle() {
		TextView t = (TextView) findViewById(R.id.dispTitle);
		t.setText("接待管理");		
	}

	private void InitViewPager() {
		
		msgIntent = new Intent(this, JDGL_InfoActivity.class);
		msgIntent.putExtra("uno", uno);
		msgIntent.putExtra("BMMC", BMMC);
		msgIntent.putExtra("WJBT", WJBT);
		msgIntent.putExtra("NBBM", NBBM);
		// ANYC still holds its initial value here, because the fetch in InitControllStatus starts
		// after this method.
		msgIntent.putExtra("ANYC", ANYC);
		
		
		msgShowIntent = new Intent(this, MainTextActivity.class);
		msgShowIntent.putExtra("NBBM", NBBM);
		msgShowIntent.putExtra("BMMC", BMMC);   
		
		gwglIntent = new Intent(this, AttachmentActivity.class);
		gwglIntent.putExtra("NBBM", NBBM);
		gwglIntent.putExtra("BMMC", BMMC);
		
		// Pages are added in the order that matches the indices 0, 1 and 2 used by the tab labels
		// and by onPageSelected.
		addTabPage(new TabPage("MsgmgActivity", msgIntent));
		addTabPage(new TabPage("MsgShowActivity", msgShowIntent));
		addTabPage(new TabPage("gwglIntent", gwglIntent)); 
		
		 
		initTabPage();
		

	}

	private void InitImageView() {
		cursor = (ImageView) findViewById(R.id.cursor);
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.a).getWidth();// 获取图片宽度  		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Example: with a 1080 px screen and a 60 px image, offset = (360 - 60) / 2 = 150.
		offset = (screenW / 3 - bmpW) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);// 设置动画初始位置
	}
	

	
	public void switchActivity(int index) {
		setPage(index);
	}
	
	
	@Override
	protected void onPageSelected(int n) {
		super.onPageSelected(n);
		
		// Using the example numbers above, one = 150 * 2 + 60 = 360 and two = 720.
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量
		Animation animation = null;
		// The start and end x positions are chosen from the pair of old and new tab indices.
		switch (n) {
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
		// The new index is stored so that the next selection starts from this tab.
		currIndex = n;
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(300);
		cursor.startAnimation(animation);
		
	}
	
	public Intent getMsgIntent()
	{
		return msgIntent;
	}
	
	public Intent getMsgShowIntent()
	{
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
	 * Holds a fixed tab index so that each label opens its own page.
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
	 * Opens MainTopRightDialog with ANYC as it is when tapped, which is "" if the fetch has not
	 * finished.
	 */
	public void btnmainright(View view) {
		
		Intent intent = new Intent(this, MainTopRightDialog.class);
		intent.putExtra("ANYC", ANYC);
		startActivity(intent);
	}

}
