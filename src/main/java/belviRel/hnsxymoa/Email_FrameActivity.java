/*
 * Shows one email as two swipeable pages, body and attachments, with a cursor image sliding under
 * the tab titles. onCreate checks the login, then sets up title, cursor, pages, tab labels and
 * buttons in that order. The two page intents carry uno plus NBBM for the body page and uno plus
 * YJNM for the attachment page. The right-hand icon reads the details array held by the body page
 * and opens EmailMenuDialog with reply and forward choices.
 */
package belviRel.hnsxymoa;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import belviRel.services.LoginServices;

public class Email_FrameActivity extends TabPageActivity {
	private TextView t1, t2,t3;
	private Intent msgIntent = null;
	private Intent msgShowIntent = null;
	private Intent gwglIntent = null;

	String uno = null;
	String dbfl = "all";
	String NBBM="",YJNM = "";

	private ImageView cursor;// 动画图片

	private int bmpW;// 动画图片宽度

	/**
	 * Left margin that centres the cursor image inside the first tab's slot; set by InitImageView
	 * and used by onPageSelected.
	 */
	private int offset = 0;// 动画图片偏移量

	/**
	 * Index of the page shown before the current change, so onPageSelected knows where the cursor
	 * animation starts.
	 */
	private int currIndex = 0;// 当前页卡编号

	private final String LOGTAG = "MsgFrameActivity";

	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				super.handleMessage(msg);
				return;
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(LoginServices.GetNBBM()!=null&&!"".equals(LoginServices.GetNBBM())&&!"00000-000-0000-0000-000".equals(LoginServices.GetNBBM())){
			setContentView(R.layout.twotabs_frame);
			Intent intent=getIntent();
			NBBM=intent.getStringExtra("NBBM");
			YJNM=intent.getStringExtra("YJNM");
			// InitImageView runs before the pages are created, so offset and bmpW are already set
			// when a page-change callback animates the cursor.
			InitTitle();// 标题
			InitImageView();// 初始化滑动图片
			InitViewPager();// 初始化多页ViewPager
			InitTextView();// 初始化切换页标题
			addControllListener();
		}
		else{
			Intent intent=new Intent(this,LoginActivity.class);
			startActivity(intent);
			finish();}
	}

	private void addControllListener() {
		LinearLayout img = (LinearLayout) findViewById(R.id.one);
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back area only closes this frame, with no result set.
				Email_FrameActivity.this.finish();
			}
		});
		ImageView imgMenu1 = (ImageView) findViewById(R.id.imgRefresh);
	    imgMenu1.setImageResource(R.drawable.wendang); 
	    imgMenu1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					btnmainright(v);
				}
			});
	}

	/**
	 * 初始化标题
	 */
	private void InitTitle() {
		TextView dispTitle = (TextView) findViewById(R.id.dispTitle);
		dispTitle.setText("办公邮件");
	}

	/**
	 * 初始化多页ViewPager
	 */
	private void InitViewPager() {

		msgIntent = new Intent(Email_FrameActivity.this, Email_InfoActivity.class);
		msgIntent.putExtra("uno", uno);
		msgIntent.putExtra("NBBM",NBBM);
		
		 msgShowIntent = new Intent(Email_FrameActivity.this,Email_AttachmentActivity.class);
		 msgShowIntent.putExtra("uno", uno);
		 msgShowIntent.putExtra("YJNM", YJNM);

		// Page order fixes tab indices: 0 is the body page that btnmainright reads, 1 is the
		// attachment page.
		addTabPage(new TabPage("MsgmgActivity", msgIntent));

		addTabPage(new TabPage("MsgShowActivity", msgShowIntent));

		initTabPage();
	}

	/**
	 * 初始化动画
	 */
	private void InitImageView() {
		cursor = (ImageView) findViewById(R.id.cursor);
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.a).getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Centres the cursor in half the screen: with a 720-pixel screen and a 60-pixel image,
		// offset is (360 - 60) / 2 = 150.
		offset = (screenW / 2 - bmpW) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);// 设置动画初始位置
	}

	public void switchActivity(int position) {
		this.setPage(position);
	}

	@Override
	protected void onPageSelected(int index) {

		super.onPageSelected(index);
		Animation animation = null;
		// one is the width of one tab slot; in the 720/60 example it is 150 * 2 + 60 = 360, and
		// two is 720.
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量
		switch (index) {
		case 0:
			if (currIndex == 1) {
				// 1->0
				animation = new TranslateAnimation(one, 0, 0, 0);
			} else if (currIndex == 2) {
				// 2->0
				animation = new TranslateAnimation(two, 0, 0, 0);
			}
			break;
		case 1:
			if (currIndex == 0) {
				// 0->1
				animation = new TranslateAnimation(offset, one, 0, 0);
			} else if (currIndex == 2) {
				// 2->1
				animation = new TranslateAnimation(two, one, 0, 0);
			}
			break;
		case 2:
			if (currIndex == 0) {
				// 0->2
				animation = new TranslateAnimation(offset, two, 0, 0);
			} else if (currIndex == 1) {
				// 1->2
				animation = new TranslateAnimation(one, two, 0, 0);
			}
			break;
		}
		// Updated after the animation is chosen, so the next change animates from this page.
		currIndex = index;
		// Without fill-after the cursor would jump back to its start once the 300 ms animation
		// ends.
		animation.setFillAfter(true);// true:图片停在动画结束位置
		animation.setDuration(300);
		cursor.startAnimation(animation);
	}

	/**
	 * 消息管理页面定义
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
		
		t1.setOnClickListener(new MyOnClickListener(0));
		t2.setOnClickListener(new MyOnClickListener(1));
		
		t1.setText("邮件主体");
		t2.setText("邮件附件");
	}

	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}
		@Override
		public void onClick(View v) {
			// The tab titles only switch pages; the cursor moves in onPageSelected.
			Email_FrameActivity.this.setPage(index);
		}

	}

	// 右侧功能菜单

	public void btnmainright(View v) {
		Intent intent = new Intent(Email_FrameActivity.this,EmailMenuDialog.class);
		//得到主题邮件的信息
		Email_InfoActivity mailPage=(Email_InfoActivity)this.getTabActivity(0);
		String sa[]=mailPage.details;
		if (sa == null) {
			return;
		}
		

		intent.putExtra("framename1", "回复");
		intent.putExtra("framename2", "转发");	
		// "issend" sends the dialog's second item to the send screen only when no NBBM is passed;
		// with NBBM it opens the forward screen.
		intent.putExtra("currentType", "issend");
		intent.putExtra("NBBM", NBBM);
		intent.putExtra("sa", sa);
		startActivity(intent);		
	}

}
