/*
 * Small dialog-style screen that highlights action labels according to the ANYC status string
 * passed in the intent. Each of the characters at positions 0, 1 and 3 controls one label, and a
 * "1" turns that label blue. A tap on the inner layout only shows a hint, while any touch event
 * that reaches the activity closes it.
 */
package belviRel.hnsxymoa;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class MainTopRightDialog extends Activity {

	private LinearLayout layout;
	
	String ANYC="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_top_right_dialog);

		layout = (LinearLayout) findViewById(R.id.main_dialog_layout);

		// 点击窗口内部时提示如何关闭窗口
		layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "提示：点击窗口外部关闭窗口！",
						Toast.LENGTH_SHORT).show();
			}
		});
		
		
		ANYC=this.getIntent().getStringExtra("ANYC");
		

		
		//按ANYC标记按钮背景色
		TextView tvTJ=(TextView)findViewById(R.id.btnTJ);
		// The length check comes first, so a shorter string leaves the label unhighlighted rather
		// than throwing; an intent without the extra gives null here.
		if(ANYC.length()>0 && ANYC.substring(0,1).equalsIgnoreCase("1")){
			tvTJ.setBackgroundColor(getResources().getColor(R.color.blue));
		}
		
		TextView tvYJ=(TextView)findViewById(R.id.btnYJ);
		if(ANYC.length()>1 && ANYC.substring(1,2).equalsIgnoreCase("1")){
			tvYJ.setBackgroundColor(getResources().getColor(R.color.blue));
		}
		
		TextView tvZJ=(TextView)findViewById(R.id.btnZJ);
		// Position 2 of the status is not read by this screen.
		if(ANYC.length()>3 && ANYC.substring(3,4).equalsIgnoreCase("1")){
			tvZJ.setBackgroundColor(getResources().getColor(R.color.blue));
		}
		
	}

	// 点击窗口外部时即使关闭对话框
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns true to consume the event after closing.
		finish();
		return true;
	}

}
