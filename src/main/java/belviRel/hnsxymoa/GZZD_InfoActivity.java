/*
 * Loads one record's details from a SOAP web service and shows them, then marks the record as
 * read, fetches its status code and shows the action buttons that fit that code. The calls chain
 * across worker threads and two main-thread Handlers: GetBDetailAction posts mUpdateResults, which
 * runs updateUI and then setReadMark. setReadMark sends message 2 to start getStatus, and
 * getStatus sends message 0 to run initButton. The shared fields NBBM, BMMC and DXNM are set by
 * IniDoc before any request is built, ANYC carries the status from getStatus to initButton, and pd
 * is dismissed at the end of the chain or where it fails. Results from the deal and submit screens
 * come back through onActivityResult, which may reload the whole chain.
 */
package belviRel.hnsxymoa;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import belviRel.services.LoginServices;
import belviRel.util.publicClassAsService;

public class GZZD_InfoActivity extends Activity {
    /**
     * Stays "all" unless the launching intent carries a "dbfl" extra.
     */
    String dbfl = "all";                    //电子文件类别
    String uno = null;                      // 流程编号
    String NBBM = "";                       // 内部编号---查询内容使用
    String DXNM = "";                       // 对象内码
    String WJBT = "";
    /**
     * Status code written by getStatus and read by initButton. "0011" shows the deal button,
     * "1100" shows the submit button, and any other value hides the top menu.
     */
    String ANYC = "0000";
    String BMMC="";

    Intent intent;
    TextView txtWJBT;

    Spinner s1;
    Context context;
    View convertView;
    Button BtnOperation;
    Button BtnOperation_submit;

    /**
     * Set to true after the deal screen reports success. It makes the next initButton pass open
     * the submit screen by itself when the status is "1100", and it is reset after the second
     * submit screen returns.
     */
    private boolean isDealOver=false;

    /**
     * Created in onCreate and dismissed by initButton, by the no-data path of GetBDetailAction or
     * by the showToast runnable.
     */
    ProgressDialog pd;

    ArrayAdapter<String> adapter;
    ArrayList<String> data;
    private static final String[] mStrings = { "同意通过", "返回修改",
            "否决废弃" };

    // ---------------数据载入显示--------------------------------------
    String[] detail;
    TextView txtWJWH;               //文件号
    TextView txtWJLB;               
    TextView txtSXRQ;
    TextView txtZTC;
    TextView txtDBNR;
    TextView txtBZXX;

    /**
     * Created while the activity is being built on the main thread, so runnables posted to it from
     * worker threads run on the UI thread.
     */
    final Handler cwjHandler = new Handler();

    // Create runnable for posting
    final Runnable mUpdateResults = new Runnable() {
        // The read mark is sent only after the details are on screen, so the status lookup chain
        // starts only when a detail record exists.
        public void run() {

            updateUI();
            setReadMark();

        }
    };

    /**
     * Bridges the worker threads back to the UI thread. what 2 runs the status lookup after the
     * read mark, and what 0 sets up the buttons once ANYC is known.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:

                initButton();

                break;
            case 2:

                getStatus();

                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Marks the record as read, then always moves on to the status lookup, even when the call
     * throws or the reply is null or "anyType{}".
     */
    private void setReadMark() {
        new Thread() {
            public void run() {
                try {
                    String methodName = "Move_Update";
                    SoapObject request = new SoapObject(
                            "http://tempuri.org/", methodName);
                    request.addProperty("Code", "0105");
                    // Sends {"root":[{"TableName":BMMC,"jlnm":NBBM}]} as the Info text.
                    request.addProperty("Info", buildInfo("TableName", BMMC, "jlnm", NBBM));
                    request.addProperty("SNum",
                            "00000000-0000-0000-0000-000000000000");
                    request.addProperty("yhnm",LoginServices.GetNBBM());

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER11);
                    envelope.setOutputSoapObject(request);
                    envelope.bodyOut = request;
                    envelope.dotNet = true;
                    envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
                    HttpTransportSE httpSE = new HttpTransportSE(
                            "https://oa.example/WebServer/Service/DBHelperOra.asmx");

                    // 参数1:名称空间+方法名
                    httpSE.call("http://tempuri.org/" + methodName, envelope);

                    Object object = envelope.getResponse();

                    Log.i("moa", "moa----------------进入了更新状态线程"
                            + String.valueOf(object));
                    // The non-short-circuit & still evaluates both sides. A null response becomes
                    // the text "null", which passes the first test, fails the second and skips
                    // parsing.
                    if (!"anyType{}".equalsIgnoreCase(String.valueOf(object))
                            & (envelope.getResponse() != null)) {
                        JSONObject JsonObjectRoot = new JSONObject(
                                String.valueOf(object));
                        JSONArray JsonArrayRoot = JsonObjectRoot
                                .getJSONArray("root");

                        if (JsonArrayRoot.length() > 0) {

                            JSONObject JsonCode = JsonArrayRoot
                                    .getJSONObject(0);
                            JsonCode.has("Result");

                        }
                    }
                    // Message 2 is sent on both the normal and the exception path, so the status
                    // lookup runs whatever this call returns.
                    myHandler.sendEmptyMessage(2);
                } catch (Exception ex) {
                    myHandler.sendEmptyMessage(2);

                }

            }

        }.start();
    }

    /**
     * Posted from the detail-loading thread on any exception. It reports the failure and closes
     * the progress dialog on the UI thread.
     */
    final Runnable showToast = new Runnable() {
        public void run() {
            showToast("处理失败，请稍候再试或联系管理员！");
            pd.dismiss();
        }
    };

    /**
     * Reads ANYC from the first "root" entry. A missing key or an empty array resets it to "0000",
     * so a stale code from an earlier load never survives. Like setReadMark, an exception still
     * sends message 0, and so does an empty reply.
     */
    private void getStatus() {
        new Thread() {
            public void run() {
                try {
                    String methodName = "Move_GetDate";
                    SoapObject request = new SoapObject(
                            "http://tempuri.org/", methodName);
                    request.addProperty("Code", "0111");
                    // Only the record key is sent here: {"root":[{"jlnm":NBBM}]}.
                    request.addProperty("Info", buildInfo("jlnm", NBBM));
                    request.addProperty("SNum",
                            "00000000-0000-0000-0000-000000000000");
                    request.addProperty("yhnm",LoginServices.GetNBBM());

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER11);
                    envelope.setOutputSoapObject(request);
                    envelope.bodyOut = request;
                    envelope.dotNet = true;
                    envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
                    HttpTransportSE httpSE = new HttpTransportSE(
                            "https://oa.example/WebServer/Service/DBHelperOra.asmx");

                    // 参数1:名称空间+方法名
                    httpSE.call("http://tempuri.org/" + methodName, envelope);

                    Object object = envelope.getResponse();

                    // When the reply is null or "anyType{}" (the text ksoap2 gives for an empty
                    // result), ANYC is left untouched and keeps its previous value.
                    if (!"anyType{}".equalsIgnoreCase(String.valueOf(object))
                            & (envelope.getResponse() != null)) {
                        JSONObject JsonObjectRoot = new JSONObject(
                                String.valueOf(object));
                        JSONArray JsonArrayRoot = JsonObjectRoot
                                .getJSONArray("root");

                        if (JsonArrayRoot.length() > 0) {

                            JSONObject JsonCode = JsonArrayRoot
                                    .getJSONObject(0);
                            if (JsonCode.has("ANYC")) {
                                ANYC = JsonCode.getString("ANYC");

                            } else {
                                ANYC = "0000";
                            }

                        } else {
                            ANYC = "0000";
                        }

                    }
                    // Message 0 always follows, so initButton runs and dismisses the dialog even
                    // after a failed lookup.
                    myHandler.sendEmptyMessage(0);
                } catch (Exception ex) {
                    myHandler.sendEmptyMessage(0);

                }

            }

        }.start();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request codes are the layout resource ids of the screens started with
        // startActivityForResult.
        switch (requestCode) {
        case R.layout.doc_deal:
            // Result code 20 means success and 21 means failure. Any other code from the deal
            // screen is ignored.
            if (resultCode==20) {
                showToast("处理成功！");
                isDealOver=true; //处理成功为真
                // The top menu is hidden before reloading so the old buttons are not usable while
                // the new status is fetched.
                RelativeLayout rlayout = (RelativeLayout)findViewById(R.id.layout_topmen);
                rlayout.setVisibility(View.GONE);
                
                IniDoc();
                
            } else if (resultCode==21) {
                showToast("处理失败，请稍候再试或联系管理员！");
            }
            break;
        case R.layout.submit_one:
            // A successful first submit step goes straight to the second step, passing the state
            // chosen there through the shared static field.
            if (resultCode==20) {
            	Log.i("moa", "-----------submitone:"+publicClassAsService.strChoicedStateNbbm);
            	Intent intent=new Intent();
            	intent.putExtra("choicedstateNbbm", publicClassAsService.strChoicedStateNbbm);
            	intent.putExtra("BMMC", BMMC);
                intent.putExtra("NBBM", NBBM);
                intent.setClass(this, Submit_Two_Activity.class);
                startActivityForResult(intent, R.layout.submit_two);
                
            } 
            break;
        case R.layout.submit_two:
        	switch (resultCode) {
			case 20:
				showToast("操作成功！");
				break;
			case 21:
				showToast("提交失败！");
				break;
			default:
				break;
			}
            // Whatever the second step returns, the auto-open flag is cleared and the record is
            // reloaded to show its new status.
            isDealOver=false;
            
            IniDoc();
            break;
        default:
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only a user whose NBBM is non-null, non-empty and unequal to the literal compared below
        // gets the detail screen. Anyone else is sent to the login screen.
        super.onCreate(savedInstanceState);
        // 登陆验证
        if(LoginServices.GetNBBM()!=null&&!"".equals(LoginServices.GetNBBM())&&!"00000-000-0000-0000-000".equals(LoginServices.GetNBBM())){
            // 设置当前窗口为指定的视图
            context = this;
            setContentView(R.layout.gongzuozhidu);
            BtnOperation=(Button)findViewById(R.id.BtnOperation);
            BtnOperation_submit=(Button)findViewById(R.id.BtnOperation_submit);
            // The dialog must exist before IniDoc, whose loading chain dismisses it.
            pd = ProgressDialog.show(this, "请稍候", "正在连接服务器...", true, true);
                IniDoc();
        }else{
            // finish() removes this activity, so going back from the login screen does not return
            // here.
            Intent intent=new Intent(this,LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void IniDoc() {
        // Each reload rereads the same launching intent, so the record keys stay the same across
        // reloads.
        intent = getIntent();

        uno = intent.getStringExtra("uno");// uno
        NBBM = intent.getStringExtra("NBBM");// NBBM
        DXNM = intent.getStringExtra("DXNM");// DXNM
        BMMC = intent.getStringExtra("BMMC");// BMMC

        if (intent.hasExtra("dbfl")) {
            dbfl = intent.getStringExtra("dbfl");// dbfl
        }

        txtWJBT = (TextView) findViewById(R.id.txtWJBT);
        WJBT = intent.getStringExtra("WJBT");
   
        setTitle(BMMC);
        // Starts the asynchronous chain. IniDoc returns at once, and the views are filled in later
        // on the UI thread.
        GetBDetailAction();
	}
    protected void initButton(){
         // The codes are compared without regard to case. For example, "0011" shows only
         // BtnOperation, which opens the deal screen.
         if(ANYC.equalsIgnoreCase("0011")){//待办状态
                RelativeLayout rlayout = (RelativeLayout)findViewById(R.id.layout_topmen);
                rlayout.setVisibility(View.VISIBLE);
                BtnOperation.setVisibility(View.VISIBLE);
                BtnOperation_submit.setVisibility(View.GONE);
                BtnOperation.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent();
                        intent.putExtra("NBBM", NBBM);
                        intent.putExtra("BMMC", BMMC);
                        intent.setClass(GZZD_InfoActivity.this, DocDealActivity.class);
                        startActivityForResult(intent, R.layout.doc_deal);
                    }
                });
            }else if(ANYC.equalsIgnoreCase("1100")){//已阅状态
            	RelativeLayout rlayout = (RelativeLayout)findViewById(R.id.layout_topmen);
                rlayout.setVisibility(View.VISIBLE);
                BtnOperation.setVisibility(View.GONE);
                BtnOperation_submit.setVisibility(View.VISIBLE);
                // A new listener replaces any earlier one each time initButton runs, so repeated
                // reloads do not stack handlers.
                BtnOperation_submit.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent();
                        intent.putExtra("NBBM", NBBM);
                        intent.putExtra("BMMC", BMMC);
                        intent.putExtra("DXNM", DXNM);
                        intent.setClass(GZZD_InfoActivity.this, Submit_One_Activity.class);
                        startActivityForResult(intent, R.layout.submit_one);
                    }
                });
                // Set only after a successful deal. For example, a deal that returns 20 moves the
                // status to "1100" on reload, and the submit flow then opens without a tap.
                if(isDealOver){
                	Intent intent=new Intent();
                    intent.putExtra("NBBM", NBBM);
                    intent.putExtra("BMMC", BMMC);
                    intent.putExtra("DXNM", DXNM);
                    intent.setClass(GZZD_InfoActivity.this, Submit_One_Activity.class);
                    startActivityForResult(intent, R.layout.submit_one);
                }
            }else{

                RelativeLayout rlayout = (RelativeLayout)findViewById(R.id.layout_topmen);
                rlayout.setVisibility(View.GONE);
                }
        	// The end of the normal loading chain. On reloads the dialog is already dismissed.
        	if(pd!=null)
        		pd.dismiss();
    }
    private void setTitle(String TableName) {
        TextView tvTitle=(TextView)findViewById(R.id.TxtTitle);
        // The TableName argument is not used, and the title is always this fixed text.
        tvTitle.setText("示例单位督办通知单");
	}
	private void GetBDetailAction() {

        new Thread() {
            public void run() {
                Looper.prepare();
                try {
                    String methodName = "Move_GetDate";
                    SoapObject request = new SoapObject(
                            "http://tempuri.org/", methodName);
                    // Code "0201" fetches the detail row for the record, using the same Info shape
                    // as the read mark.
                    request.addProperty("Code", "0201");
                    request.addProperty("Info", buildInfo("TableName", BMMC, "jlnm", NBBM));
                    request.addProperty("SNum",
                            "00000000-0000-0000-0000-000000000000");
                    request.addProperty("yhnm",LoginServices.GetNBBM());

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER11);
                    envelope.setOutputSoapObject(request);
                    envelope.bodyOut = request;
                    envelope.dotNet = true;
                    envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
                    HttpTransportSE httpSE = new HttpTransportSE(
                            "https://oa.example/WebServer/Service/DBHelperOra.asmx");

                    // 参数1:名称空间+方法名
                    httpSE.call("http://tempuri.org/" + methodName, envelope);

                    Object object = envelope.getResponse();

                    // String.valueOf never returns null, so the second test always passes. A null
                    // response becomes "null", fails JSON parsing and ends in the catch block with
                    // the failure toast.
                    if (!"anyType{}".equalsIgnoreCase(String.valueOf(object))
                            & (String.valueOf(object) != null)) {

                        JSONObject JsonObjectRoot = new JSONObject(
                                String.valueOf(object));
                        JSONArray JsonArrayRoot = JsonObjectRoot
                                .getJSONArray("root");

                        if (JsonArrayRoot.length() > 0) {

                            JSONObject Json = JsonArrayRoot.getJSONObject(0);

                            // Fixed order that updateUI relies on: 0 NBBM, 1 WJWH, 2 WJLB, 3 SXRQ,
                            // 4 ZTC, 5 WJBT, 6 WJNR, 7 BZXX. A missing key throws and shows the
                            // failure toast.
                            detail = new String[] {
                                    Json.getString("NBBM").toString(),
                                    Json.getString("WJWH").toString(),
                                    Json.getString("WJLB").toString(),
                                    Json.getString("SXRQ").toString(),
                                    Json.getString("ZTC").toString(),
                                    Json.getString("WJBT").toString(),
                                    Json.getString("WJNR").toString(),
                                    Json.getString("BZXX").toString() };

                            cwjHandler.post(mUpdateResults);
                            // Returning here leaves the dialog open; initButton dismisses it at
                            // the end of the chain.
                            return;
                        }
                    }
                    // With an empty result or an empty root array, the dialog is closed but no
                    // detail, read mark or status request follows, so no buttons appear.
                    cwjHandler.post(new Runnable() { public void run() { pd.dismiss(); } });

                } catch (Exception ex) {
                    System.out.println(ex);
                    ex.printStackTrace();
                    cwjHandler.post(showToast);
                }

            }
        }.start();
    }

    private void updateUI() {
        txtWJWH = (TextView) this.findViewById(R.id.txtWJWH);
        txtWJLB = (TextView) this.findViewById(R.id.txtWJLB);
        txtSXRQ = (TextView) this.findViewById(R.id.txtSXRQ);
        txtZTC = (TextView) this.findViewById(R.id.txtZTC);
        txtWJBT = (TextView) this.findViewById(R.id.txtWJBT);
        txtDBNR = (TextView) this.findViewById(R.id.txtDBNR);
        txtBZXX = (TextView) this.findViewById(R.id.txtBZXX);

        // Index 0 (NBBM) is not shown. Index 6, the WJNR content, goes into the txtDBNR view.
        txtWJWH.setText(detail[1]);
        txtWJLB.setText(detail[2]);
        txtSXRQ.setText(detail[3]);
        txtZTC.setText(detail[4]);
        txtWJBT.setText(detail[5]);
        txtDBNR.setText(detail[6]);
        txtBZXX.setText(detail[7]);

    }

    void showToast(CharSequence msg) {
        Toast.makeText(GZZD_InfoActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    private static String buildInfo(String... keyValues) throws JSONException {
        JSONObject item = new JSONObject();
        // Reads arguments as key/value pairs. A trailing key with no value is skipped, and a null
        // value is stored as the text "null", since String.valueOf of a null reference returns
        // "null".
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            item.put(keyValues[i], String.valueOf(keyValues[i + 1]));
        }
        // Wraps the single object in a one-element "root" array. For example, ("jlnm","7") gives
        // {"root":[{"jlnm":"7"}]}.
        return new JSONObject().put("root", new JSONArray().put(item)).toString();
    }
}
