/*
 * Shows a two-item popup menu for an email and opens the next email screen from it. Labels, the
 * current type, the email details array sa and the record code NBBM all come from intent extras.
 * Whether NBBM is present picks reply and forward screens or the other email screens, and both
 * items pass NBBM and sa on before closing the popup. Any touch that the popup's views do not take
 * closes it.
 */
package belviRel.hnsxymoa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import belviRel.services.LoginServices;

public class EmailMenuDialog extends Activity {
	private LinearLayout layout;
	String NBBM;
	/**
	 * sa starts as an empty array, so the value passed on is non-null when the caller sends no
	 * "sa" extra.
	 */
	String ID="",sa[]=new String[0];
	boolean autoload=false;
	String personid="";
 
	/**
	 * Each default is kept when the caller leaves out that extra; framename2 then shows the fixed
	 * "无" label.
	 */
	String framename1="",framename2="无",currentType="";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(LoginServices.GetNBBM()!=null&&!LoginServices.GetNBBM().equals("")&&!LoginServices.GetNBBM().equals("00000-000-0000-0000-000")){
			setContentView(R.layout.email_menu_dialog);
			layout = (LinearLayout) findViewById(R.id.main_dialog_layout);
			// A tap on the menu body only shows a hint; closing happens through onTouchEvent.
			layout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Toast.makeText(EmailMenuDialog.this.getApplicationContext(), "提示：点击窗口外部关闭窗口！",Toast.LENGTH_SHORT).show();											
				}});
			Intent intent = getIntent();	
			if(intent.hasExtra("framename1")) framename1 = intent.getStringExtra("framename1");
			if(intent.hasExtra("framename2")) framename2 = intent.getStringExtra("framename2");
			if(intent.hasExtra("currentType")) currentType = intent.getStringExtra("currentType");
			if(intent.hasExtra("sa")) sa = intent.getStringArrayExtra("sa");
			if(intent.hasExtra("NBBM")) NBBM = intent.getStringExtra("NBBM");
			TextView tvMenu1=(TextView)findViewById(R.id.btnMenu1);tvMenu1.setText(framename1);
			TextView tvMenu2=(TextView)findViewById(R.id.btnMenu2);tvMenu2.setText(framename2);
        	tvMenu1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Non-null NBBM opens the reply screen, otherwise the management screen;
					// CLEAR_TOP closes any activities above an existing copy of the target in the
					// task.
					Intent intent =new Intent(EmailMenuDialog.this,NBBM!=null?Email_ReplyActivity.class:Email_ManageActivity.class);
				    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    intent.putExtra("NBBM", NBBM);
				    intent.putExtra("sa", sa);
					startActivity(intent);
					finish();
				}
			});
        	tvMenu2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Checked in order: NBBM set gives the forward screen, else currentType
					// "issend" gives the send screen, else the management screen.
					Intent intent =new Intent(EmailMenuDialog.this,NBBM!=null?Emal_Transmit.class:currentType.equals("issend")?Email_SendActivity.class:Email_ManageActivity.class);
					// dbfl "1" is sent only from the second item, never from the first.
					intent.putExtra("dbfl", "1");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("NBBM", NBBM);
				    intent.putExtra("sa", sa);
					startActivity(intent);
					 finish();
				}
			});
		}
		else{
			Intent intent=new Intent(this,LoginActivity.class);
			startActivity(intent);
			finish();}
		

	};
		
   /**
    * Receives touches that no view consumed and returns true to mark them handled after closing
    * the popup.
    */
   @Override 
    public boolean onTouchEvent(MotionEvent event) {    	 
	    finish();      	 
	    return true;
    }	
}
