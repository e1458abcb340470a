/*
 * Lets a signed-in user record a decision and an opinion on one document and send them to a SOAP
 * web service. onCreate reads the record code (NBBM) from the intent and starts a background fetch
 * of suggested opinion texts into diaryList_relativeGroup. It also fills spinner1 with three fixed
 * outcomes. Both worker threads report back only by posting message 0 to myHandler, which runs on
 * the UI thread and either closes the screen or rebuilds spinner2 from the fetched list.
 * exitbutton0 gathers the outcome and opinion into CLJG and CLYJ, then doDispose submits them and
 * stores the reply flag in resultStr for the handler to read.
 */
package belviRel.hnsxymoa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import it.sauronsoftware.base64.Base64;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import belviRel.services.LoginServices;

public class DocDealActivity extends  Activity{
	/**
	 * CLJG holds the chosen outcome label and CLYJ the opinion text sent by doDispose; resultStr
	 * is "1" only after the service reports success and is reset to "0" on any other reply or
	 * failure.
	 */
	String CLJG="",CLYJ="",BMMC="",NBBM,resultStr="0";
	/**
	 * Each element is a one-element array holding a decoded opinion text; worker threads add to it
	 * and initView reads it, both inside synchronized blocks on the list itself.
	 */
	ArrayList<String[]> diaryList_relativeGroup = new ArrayList<String[]>();
	String[] strRelativeGroup;
	Spinner s1,s2,stype_spinner;
	ArrayAdapter<String> adapter,adapter1;
	private String[] stringSpinner;
	private String choicedstateNbbm="";
	private LinearLayout layout;
	/**
	 * The selected label is sent unchanged as the cljg field, so the service receives these exact
	 * texts.
	 */
	private static final String[] mStrings = { "同意通过", "返回修改","否决废弃"};
	private static final String[] mStrings1 = { "同意通过2", "返回修改2","否决废弃2"};
	private int selectedGroup_position;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null account code, an empty one or this one fixed code all count as not signed in and
		// send the user to the login screen instead.
		if(LoginServices.GetNBBM()!=null&&!"".equals(LoginServices.GetNBBM())&&!"00000-000-0000-0000-000".equals(LoginServices.GetNBBM())){
			setContentView(R.layout.doc_deal);
			NBBM=getIntent().getStringExtra("NBBM");
			BMMC=getIntent().getStringExtra("BMMC");
			// The fetch runs on its own thread, so spinner2 is built later, when myHandler gets
			// message 0, not here.
			getRelativeGroup();
	        adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,mStrings);
	        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        s1 = (Spinner) findViewById(R.id.spinner1);
	        s1.setAdapter(adapter);
	        Log.i("moa", "moa------------" + mStrings);
	        Log.i("moa", "bb------------" + strRelativeGroup);
	        Log.i("moa", "moa------------" + diaryList_relativeGroup);
		}
		else{///如果无法获得帐号，就重新登录
			Intent intent=new Intent(this,LoginActivity.class);
			startActivity(intent);
			finish();}
	}
	
	/**
	 * Created as a field while the activity is being constructed on the main thread, so
	 * handleMessage runs on the UI thread and may touch views posted from the worker threads.
	 */
	Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
          switch (msg.what) {
          case 0:
              // Only a success reply closes the screen, with result code 20 for the caller; on "0"
              // the spinner is rebuilt and the user stays to retry.
              if("1".equalsIgnoreCase(resultStr)){
                  setResult(20) ;
                  finish();
              }
      		initView();
              break;
          }
          super.handleMessage(msg);
        }
    };
	
	//处理文件web
	private void doDispose(){
		// The SOAP call blocks, so it runs off the UI thread and reports back only through
		// myHandler.
		new Thread(){
			public void run(){
			    SoapObject request;
                try {
                    request = new SoapObject("http://tempuri.org/", "Move_Update");
                    request.addProperty("Code", "0106");
                    // Each value is Base64-encoded before being placed in the JSON text, so quotes
                    // or other characters in a user's opinion cannot break the hand-built string.
                    request.addProperty("Info","{\"root\":[{\"jlnm\":\""+Base64.encode(NBBM)
                                +"\",\"cljg\":\""+Base64.encode(CLJG)
                                +"\",\"clyj\":\""+Base64.encode(CLYJ)
                                +"\",\"fsdx\":\""+Base64.encode("否")+"\"}]}");
                    // Session number and IP come from static fields of LoginActivity, and yhnm
                    // from the login service, so a login must have filled them first.
                    request.addProperty("SNum", LoginActivity.SNum);
                    request.addProperty("ipdz", LoginActivity.IP);
                    request.addProperty("yhnm",LoginServices.GetNBBM());
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    envelope.setOutputSoapObject(request);
                    envelope.bodyOut = request;
                    envelope.dotNet=true;
                    envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/"; 
                    HttpTransportSE ht = new HttpTransportSE("https://oa.example/WebServer/Service/DBHelperOra.asmx");
                    ht.call("http://tempuri.org/Move_Update", envelope);
               
                    // String.valueOf turns a null response into the text "null", which is why the
                    // next line also checks getResponse() against null itself.
                    String result=String.valueOf(envelope.getResponse());
                    // The non-short-circuit & evaluates both tests; the reply counts only when it
                    // is neither the empty "anyType{}" body nor null.
                    boolean state2=(!"anyType{}".equalsIgnoreCase(String.valueOf(result)) & envelope.getResponse() != null);
                    Log.i("moa", "moa--------处理文件-------" + result);
                    if(state2){
                        JSONObject json_02 = new JSONObject(result);
                        JSONArray jsonArray_02 = json_02.getJSONArray("root");
                        if(jsonArray_02.length()>0){
                            JSONObject jsonM_02=jsonArray_02.getJSONObject(0);
                            if (jsonM_02.has("Result")){
                                 // The Result field is itself Base64 text; decoding it yields the
                                 // "1" the handler looks for.
                                 resultStr = Base64.decode(jsonM_02.getString("Result"));
                            }
                            else{
                                resultStr="0";
                            }
                        }
                        else{
                            resultStr="0";
                        }
                        // When the reply is empty, no message is posted and the screen stays as it
                        // is.
                        myHandler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                	resultStr="0";
              		myHandler.sendEmptyMessage(0);
                   System.out.println("moa---------失败！");
                   System.out.println("moa--------------"+e);
                    e.printStackTrace();
                }
            }
        }.start();	
		
	}

	
	

	//退回到上一页面
	public void exitbutton1(View v)
	{
		finish();
	}
    
	public void exitbutton0(View v){
		EditText edtCLYJ = (EditText) findViewById(R.id.txtCLYJ);
		// s1 is only assigned in the signed-in branch of onCreate, which this button handler
		// therefore relies on.
		CLJG= s1.getSelectedItem().toString();
		CLYJ=edtCLYJ.getEditableText().toString();
		// An empty opinion falls back to the outcome plus a full stop, for example "返回修改" becomes
		// "返回修改。".
		if ("".equalsIgnoreCase(CLYJ)) CLYJ=CLJG+"。";
		doDispose();
	}
	
	//获取相关群组
	private void getRelativeGroup(){
		// The list is cleared on the calling thread before the worker starts, so a repeated call
		// starts from an empty list.
		diaryList_relativeGroup.clear();
     new Thread(){
         public void run(){
            try {
				 SoapObject request = new SoapObject("http://tempuri.org/", "Move_GetDate");
				 request.addProperty("Code", "0131");
				 // Asks for opinion texts of the fixed YJFL category for this record, with both
				 // values Base64-encoded like the other requests.
				 request.addProperty("Info","{\"root\":[{\"JLNM\":\""+Base64.encode(NBBM)+"\",\"YJFL\":\""+Base64.encode("个人")+"\"}]}");
				 request.addProperty("SNum", LoginActivity.SNum);
				 request.addProperty("ipdz", LoginActivity.IP);
				 request.addProperty("yhnm",LoginServices.GetNBBM());
				 SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				 envelope.setOutputSoapObject(request);
				 envelope.bodyOut = request;
				 envelope.dotNet = true;
				 envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
				 HttpTransportSE ht = new HttpTransportSE("https://oa.example/WebServer/Service/DBHelperOra.asmx");
				 ht.call("http://tempuri.org/Move_GetDate", envelope);

				 String result=String.valueOf(envelope.getResponse());
				 Log.i("moa", "moa---------------" + request);
				 Log.i("moa", "moa---------------" + result);
				 boolean state=!"anyType{}".equalsIgnoreCase(String.valueOf(result)) & envelope.getResponse() != null;
				 if(state){
					 JSONObject json = new JSONObject(result);
					 JSONArray jsonArray = json.getJSONArray("root");
					 // A blank first entry makes spinner2 start on an empty choice. Its selection
					 // leaves the opinion box as it is.
					 String[] blankEntry = {""};
					 synchronized (diaryList_relativeGroup) { diaryList_relativeGroup.add(blankEntry); }
					 if(jsonArray.length()>0){
						for(int i=0; i<jsonArray.length(); i++){
							JSONObject jsonM=jsonArray.getJSONObject(i);
							// Each entry's CLYJ value is trimmed and Base64-decoded; a reply with
							// two entries leaves the list as blank plus two texts, three items in
							// all.
							strRelativeGroup=new String[]{Base64.decode(jsonM.getString("CLYJ").toString().trim())};
	                        synchronized (diaryList_relativeGroup) { diaryList_relativeGroup.add(strRelativeGroup); }
						}
						Log.i("moa", "---------------BB-------" + strRelativeGroup);
					}
				 	// Posted even when root is empty, so spinner2 then shows just the blank entry.
				 	myHandler.sendEmptyMessage(0);
				 }
            }
			catch (Exception e) {
				resultStr="0";
				myHandler.sendEmptyMessage(0);
              System.out.println("moa---------失败！");
              System.out.println("moa--------------"+e);
               e.printStackTrace();
            }
        }	
     }.start();
    }
	
	
	
	
	private void initView(){
		synchronized (diaryList_relativeGroup) {
		// Copies the first string of each array into a plain array under the lock; for a list of
		// blank, "A", "B" the spinner shows "", "A", "B".
		stringSpinner =new String[diaryList_relativeGroup.size()];
        for (int i=0;i< diaryList_relativeGroup.size();i++)
        	stringSpinner[i]=diaryList_relativeGroup.get(i)[0];
		}

        adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,stringSpinner);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s2 = (Spinner) findViewById(R.id.spinner2);
        s2.setAdapter(adapter1);
        s2.setOnItemSelectedListener(new OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
		        Log.i("moa", "---------------3-------" + adapter1);
				// Picking a non-blank group entry replaces whatever was typed in the opinion box.
				String ss = s2.getSelectedItem().toString();
				EditText CLYJ = (EditText) findViewById(R.id.txtCLYJ);
				if (ss.length() > 0) CLYJ.setText(ss);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
        	
        });
	}
	
}
