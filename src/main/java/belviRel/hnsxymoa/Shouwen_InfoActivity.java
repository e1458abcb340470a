/*
 * Shows one incoming document's details and, depending on its workflow state, offers either a
 * processing button or a submit button that leads on to the next steps. Loading runs as a chain.
 * IniDoc reads the intent extras, and a worker thread fetches the detail record into sa. The main
 * thread then draws it and starts a worker that sends a mark-read update. That worker's message
 * triggers a status query, which sets ANYC, and ANYC's message finally drives initButton. NBBM,
 * BMMC, DXNM, sa, ANYC and isDealOver are shared between the main thread and these workers. Child
 * activities report back through onActivityResult, which restarts the chain.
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

import it.sauronsoftware.base64.Base64;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import belviRel.services.LoginServices;
import belviRel.util.publicClassAsService;

/**
 * 收文详情
 */
public class Shouwen_InfoActivity extends Activity {
    /**
     * Kept as "all" unless the starting intent carries a "dbfl" extra, which IniDoc copies in.
     */
    String dbfl = "all";
    Context context;
    View convertView;
    private static final String[] mStrings = { "同意通过", "返回修改", "否决废弃" };

    ArrayAdapter<String> adapter;
    ArrayList<String> data;
    Spinner s1;
    Intent intent;
    String uno = null;
    String NBBM = "";
    String WJBT = "";
    String BMMC = "";
    String DXNM = "";
    String HJMC="";//环节名称
    /**
     * Seventeen decoded detail values in the order GetBDetailAction builds them; index 0 and the
     * empty index 7 are never displayed, while updateUI reads indexes 1 to 16 except 7.
     */
    String[] sa;
    String[] sx;
    ProgressDialog pd;
    Button BtnOperation, BtnOperation_submit;
    TextView txtND, txtSWLB, txtWJBH, txtLWJG, txtLWWH, txtSWRQ, txtSBRQ,
            txtWJFS, txtWJYS, txtJHCD, txtWJBT, txtNBYJ, txtLDPS, txtYBJG,
            txtBZXX;
    /**
     * Set when DocDealActivity returns success, so the next initButton run with ANYC "1100" opens
     * the submit screen by itself; reset after the second submit step returns.
     */
    private boolean isDealOver = false;

    /**
     * Created during field initialisation on the main thread, so posts from worker threads run
     * their Runnables on the UI thread.
     */
    final Handler cwjHandler = new Handler();
    /**
     * Runs on the UI thread once the detail record is in sa; drawing comes first, then setReadMark
     * starts the status chain.
     */
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            updateUI();// 更新UI
            setReadMark();
        }
    };


    /* 按钮事件Handler */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 comes from getStatus once ANYC is settled; message 2 comes from
            // setReadMark whether its call succeeded or not.
            switch (msg.what) {
                case 0:
                    // The length check keeps substring(2, 3) from throwing while ANYC is still ""
                    // because the status call failed; the log shows ANYC's third character.
                    if (ANYC.length() > 2)
                        Log.i("-----", ANYC.substring(2, 3));
                    initButton();
                    break;
                case 2:
                    getStatus();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Posted by the detail worker when its request or parsing throws; it closes the progress
     * dialog as well, so the screen is not left blocked.
     */
    final Runnable showToast = new Runnable() {
        public void run() {
            showToast("处理失败，请稍候再试或联系管理员！");
            pd.dismiss();
        }
    };

    //更改一下标志，标志为已读
    private void setReadMark() {
        // The update runs off the main thread because network calls are not allowed on the UI
        // thread.
        new Thread() {
            @Override
            public void run() {
                try {

                    SoapObject request = new SoapObject("http://tempuri.org/",
                            "Move_Update");
                    request.addProperty("Code", "0105");
                    // The table name and record id are Base64-encoded separately and then placed
                    // inside a JSON envelope sent as one string property.
                    request.addProperty("Info", "{\"root\":[{\"TableName\":\""
                            + Base64.encode(BMMC) + "\",\"jlnm\":\""
                            + Base64.encode(NBBM) + "\"}]}");
                    request.addProperty("SNum", belviRel.hnsxymoa.LoginActivity.SNum);
                    request.addProperty("ipdz", belviRel.hnsxymoa.LoginActivity.IP);
                    request.addProperty("yhnm", LoginServices.GetNBBM());

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER11);
                    envelope.setOutputSoapObject(request);
                    envelope.bodyOut = request;
                    envelope.dotNet = true;

                    envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

                    HttpTransportSE httpTransport = new HttpTransportSE(
                            "https://oa.example/WebServer/Service/DBHelperOra.asmx");
                    httpTransport.call("http://tempuri.org/Move_Update",
                            envelope);

                    Object result = envelope.getResponse();

                    String ri = String.valueOf(result);
                    // 处理返回joson
                    if (envelope.getResponse() != null
                            & !"anyType{}".equalsIgnoreCase(ri) & true) {
                        JSONObject obj = new JSONObject(ri);
                        JSONArray arry = obj.getJSONArray("root");
                        if (arry != null && arry.length() > 0) {
                            JSONObject obj1 = arry.getJSONObject(0);
                            if (obj1.has("Result")) {

                            }
                        }
                    }
                    // The status query always follows, because the reply only gets parsed and the
                    // catch block also sends message 2.
                    myHandler.sendEmptyMessage(2);
                } catch (Exception e) {

                    myHandler.sendEmptyMessage(2);
                }
            }
        }.start();
    }

    /**
     * A four-character permission code set by getStatus: "0011" shows the processing button,
     * "1100" the submit button, and "0000" or any other value hides the top bar.
     */
    String ANYC = "";//按钮权限

    //获取状态，决定显示哪个按钮
    private void getStatus() {
        // Uses the same SOAP method as the detail request, but with code 0111 and an extra wdms
        // field; the outcome is written to ANYC before message 0 is sent.
        new Thread() {
            @Override
            public void run() {
                try {

                    SoapObject request = new SoapObject("http://tempuri.org/",
                            "Move_GetDate");
                    request.addProperty("Code", "0111");
                    // wdms is Base64-encoded like the other values, so the server receives every
                    // field in the same encoded form.
                    request.addProperty("Info", "{\"root\":[{\"TableName\":\""
                            + Base64.encode(BMMC) + "\",\"jlnm\":\""
                            + Base64.encode(NBBM) + "\",\"wdms\":\"" + Base64.encode("2") + "\"}]}");
                    request.addProperty("SNum", belviRel.hnsxymoa.LoginActivity.SNum);
                    request.addProperty("ipdz", belviRel.hnsxymoa.LoginActivity.IP);
                    request.addProperty("yhnm", LoginServices.GetNBBM());

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER11);
                    envelope.setOutputSoapObject(request);
                    envelope.bodyOut = request;
                    envelope.dotNet = true;

                    envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

                    HttpTransportSE httpTransport = new HttpTransportSE(
                            "https://oa.example/WebServer/Service/DBHelperOra.asmx");
                    httpTransport.call("http://tempuri.org/Move_GetDate",
                            envelope);

                    Object result = envelope.getResponse();

                    String ri = String.valueOf(result);
                    // 处理返回joson
                    if (envelope.getResponse() != null
                            & !"anyType{}".equalsIgnoreCase(ri) & true) {
                        JSONObject obj = new JSONObject(ri);
                        JSONArray arry = obj.getJSONArray("root");
                        if (arry != null && arry.length() > 0) {
                            JSONObject obj1 = arry.getJSONObject(0);
                            // CLA is checked first. If CLA decodes to "0", ANYC becomes "0011"
                            // whatever TJ holds. Otherwise TJ equal to "0" gives "1100", and any
                            // other TJ gives "0000".
                            if (Base64.decode(obj1.getString("CLA").toString()).equals("0")) {
                                ANYC = "0011";
                            } else {
                                if (Base64.decode(obj1.getString("TJ").toString()).equals("0")) {
                                    ANYC = "1100";
                                } else {
                                    ANYC = "0000";
                                }

                            }
                        } else {
                            // An empty root array hides the buttons. An "anyType{}" reply skips
                            // this block entirely and leaves ANYC at its previous value.
                            ANYC = "0000";
                        }
                    }
                    // Sent on success and in the catch block alike, so initButton always runs and
                    // dismisses the progress dialog.
                    myHandler.sendEmptyMessage(0);
                } catch (Exception e) {

                    myHandler.sendEmptyMessage(0);
                }
            }
        }.start();
    }


    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        // The request codes are layout resource ids, matching those passed to
        // startActivityForResult in initButton and below.
        switch (reqCode) {
            case R.layout.doc_deal:
                // Child activities use 20 for success and 21 for failure; any other code is
                // ignored for this request.
                if (resultCode == 20) {
                    isDealOver = true;
                    showToast("处理成功！");
                    // Reloading repeats the whole chain. If the status now comes back as "1100",
                    // initButton sees isDealOver and opens Submit_One_Activity on its own.
                    IniDoc();
                } else if (resultCode == 21) {
                    showToast("处理失败，请稍候再试或联系管理员！");
                }
                break;
            case R.layout.submit_one:
                // On success the first submit step hands over to the second step. The chosen state
                // id is read from a static field on publicClassAsService, not from the result
                // intent.
                if (resultCode == 20) {
                    Log.i("moa", "-----------submitone:"
                            + publicClassAsService.strChoicedStateNbbm);
                    Intent intent = new Intent();
                    // HJNM carries the value the first submit screen left in
                    // publicClassAsService.strChoicedStateNbbm.
                    intent.putExtra("HJNM",
                            publicClassAsService.strChoicedStateNbbm);

                    intent.putExtra("BMMC", BMMC);
                    intent.putExtra("NBBM", NBBM);
                    intent.setClass(Shouwen_InfoActivity.this,
                            Submit_Two_Activity.class);
                    // 打开Activity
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
                }
                // Any result from the second step, including codes other than 20 and 21, clears
                // the pending flag and reloads, so the submit screen is not opened again by
                // itself.
                isDealOver = false;
                IniDoc();
                break;

        }
        super.onActivityResult(reqCode, resultCode, data);
    }


    /**
     * 初始化收文处理按钮
     */
    protected void initButton() {
        // The three branches match the codes getStatus writes. equalsIgnoreCase makes no
        // difference here, because the codes are digits only.
        if (ANYC.equalsIgnoreCase("0011")) {
            RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
            rlayout.setVisibility(View.VISIBLE);
            BtnOperation.setVisibility(View.VISIBLE);
            BtnOperation_submit.setVisibility(View.GONE);
            // A new listener replaces any earlier one each time the chain reruns, so a click opens
            // DocDealActivity only once.
            BtnOperation.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent();
                    intent.putExtra("NBBM", NBBM);
                    intent.putExtra("BMMC", BMMC);
                    if (sa[2].equals("")) {

                    }

                    intent.setClass(Shouwen_InfoActivity.this,
                            DocDealActivity.class);
                    startActivityForResult(intent, R.layout.doc_deal);
                }
            });

        } else if (ANYC.equalsIgnoreCase("1100")) {
            RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
            rlayout.setVisibility(View.VISIBLE);
            BtnOperation.setVisibility(View.GONE);
            BtnOperation_submit.setVisibility(View.VISIBLE);
            BtnOperation_submit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent();
                    intent.putExtra("NBBM", NBBM);
                    intent.putExtra("BMMC", BMMC);
                    intent.putExtra("DXNM", DXNM);
                    intent.setClass(Shouwen_InfoActivity.this,
                            Submit_One_Activity.class);
                    startActivityForResult(intent, R.layout.submit_one);
                }
            });
            // Reached after a successful DocDealActivity result and reload. The submit screen
            // opens without a click, carrying the same three extras as the button.
            if (isDealOver) {
                Intent intentAdd = new Intent();
                intentAdd.putExtra("NBBM", NBBM);
                intentAdd.putExtra("BMMC", BMMC);
                intentAdd.putExtra("DXNM", DXNM);
                intentAdd.setClass(Shouwen_InfoActivity.this,
                        Submit_One_Activity.class);
                startActivityForResult(intentAdd, R.layout.submit_one);
            }
        } else {
            // Covers "0000", an empty ANYC after a failed status call, and any unexpected code.
            RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
            rlayout.setVisibility(View.GONE);
        }
        // The dialog exists only if onCreate went through the logged-in path; dismiss is called
        // again after reloads even though the dialog is already closed.
        if (pd != null) {
            pd.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // 判断是否登陆了
        if (!"".equals(LoginServices.GetNBBM())
                && LoginServices.GetNBBM() != null
                && !"00000-000-0000-0000-000".equals(LoginServices.GetNBBM())) {
            // The order of the check matters. "".equals(...) is null-safe, so a null id reaches
            // the explicit null test and the redirect branch without throwing.
            setContentView(R.layout.shouwenguanli);
            BtnOperation = (Button) findViewById(R.id.BtnOperation);
            BtnOperation_submit = (Button) findViewById(R.id.BtnOperation_submit);
            // The dialog is cancelable, and it is closed by the detail worker, the failure toast
            // or initButton, whichever runs.
            pd = ProgressDialog.show(this, "请稍候", "正在连接服务器...",
                    true, true);
            IniDoc();
        } else {
            // Without a usable login id the user goes to LoginActivity, and this screen finishes
            // so Back does not return to it.
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void IniDoc() {
        // Re-reads the same starting intent every time, so a reload after a child activity uses
        // the original extras.
        intent = getIntent();
        uno = intent.getStringExtra("uno");
        NBBM = intent.getStringExtra("NBBM");
        DXNM = intent.getStringExtra("DXNM");
        BMMC = intent.getStringExtra("BMMC");
        HJMC = intent.getStringExtra("HJMC");
        
        Log.i("moa", "ZYDH:---------------" + DXNM + "," + uno);
        // Without the extra, dbfl keeps its previous value instead of becoming null.
        if (intent.hasExtra("dbfl"))
            dbfl = intent.getStringExtra("dbfl");

        // Because BMMC is a String, this call resolves to the private setTitle(String) overload
        // below rather than Activity's setTitle(CharSequence), and that overload's body is empty.
        setTitle(BMMC);
        GetBDetailAction();
    }

    private void setTitle(String TableName) {

    }

    /**
     * The worker fills sa and hands drawing to the UI thread through cwjHandler. Any exception,
     * including a missing JSON key, leads to the failure toast instead.
     */
    private void GetBDetailAction() {
        new Thread() {
            @Override
            public void run() {
                // Each call starts a fresh thread, so preparing a Looper here never hits the
                // one-Looper-per-thread exception.
                Looper.prepare();
                try {

                    SoapObject request = new SoapObject("http://tempuri.org/",
                            "Move_GetDate");
                    request.addProperty("Code", "0201");
                    // The table name BMMC and record id NBBM identify the document; code 0201
                    // selects the detail query.
                    request.addProperty("Info", "{\"root\":[{\"TableName\":\""
                            + Base64.encode(BMMC) + "\",\"jlnm\":\""
                            + Base64.encode(NBBM) + "\"}]}");
                    request.addProperty("SNum", belviRel.hnsxymoa.LoginActivity.SNum);
                    request.addProperty("ipdz", belviRel.hnsxymoa.LoginActivity.IP);
                    request.addProperty("yhnm", LoginServices.GetNBBM());

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER11);
                    envelope.setOutputSoapObject(request);
                    envelope.bodyOut = request;
                    envelope.dotNet = true;

                    envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

                    HttpTransportSE httpTransport = new HttpTransportSE(
                            "https://oa.example/WebServer/Service/DBHelperOra.asmx");
                    httpTransport.call("http://tempuri.org/Move_GetDate",
                            envelope);

                    Object result = envelope.getResponse();

                    // String.valueOf turns a null response into the text "null". That text fails
                    // JSON parsing and ends up in the catch block, so the null test below is never
                    // the deciding check.
                    String ri = String.valueOf(result);
                    Log.i("moa", "0201-----" + ri);
                    // 处理返回joson
                    if (ri != null & !"anyType{}".equalsIgnoreCase(ri) & true) {
                        JSONObject obj = new JSONObject(ri);
                        JSONArray arry = obj.getJSONArray("root");

                        if (arry != null && arry.length() > 0) {

                            JSONObject obj1 = arry.getJSONObject(0);
                            // getString throws if any listed key is absent, so one missing field
                            // discards the whole record and shows the failure toast.
                            sa = new String[]{
                                    Base64.decode(obj1.getString("S_NBBM").toString()),
                                    Base64.decode(obj1.getString("LWND").toString()),
                                    Base64.decode(obj1.getString("LWLX").toString()),
                                    Base64.decode(obj1.getString("WJBM").toString()),
                                    Base64.decode(obj1.getString("LWDW").toString()),
                                    Base64.decode(obj1.getString("LWZH").toString()),
                                    Base64.decode(obj1.getString("SWRQ").toString()),
                                    "",
                                    Base64.decode(obj1.getString("JZRQ").toString()),
                                    Base64.decode(obj1.getString("WJFS").toString()),
                                    Base64.decode(obj1.getString("WJYS").toString()),
                                    Base64.decode(obj1.getString("HJCD").toString()),
                                    Base64.decode(obj1.getString("WJBT").toString()),
                                    Base64.decode(obj1.getString("SWNB").toString()),
                                    Base64.decode(obj1.getString("SWPY").toString()),
                                    Base64.decode(obj1.getString("SWCB").toString()),
                                    Base64.decode(obj1.getString("BZXX").toString())};
                            // UI work is posted only when a record was parsed. An empty root array
                            // or an "anyType{}" reply ends silently, with just the dialog closed.
                            cwjHandler.post(mUpdateResults);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // After the toast is posted, execution still reaches the dismiss below.
                    cwjHandler.post(showToast);
                }
                pd.dismiss();// 明细请求结束即关闭进度框（dismiss 可在任意线程调用）
            }
        }.start();
    }

    /**
     * 在Handler中调用,根据sa刷新UI.
     */
    private void updateUI() {
        txtND = (TextView) findViewById(R.id.txtND);
        txtSWLB = (TextView) findViewById(R.id.txtSWLB);
        txtWJBH = (TextView) findViewById(R.id.txtWJBH);
        txtLWJG = (TextView) findViewById(R.id.txtLWJG);
        txtLWWH = (TextView) findViewById(R.id.txtLWWH);
        txtSWRQ = (TextView) findViewById(R.id.txtSWRQ);
        txtSBRQ = (TextView) findViewById(R.id.txtSBRQ);
        txtWJFS = (TextView) findViewById(R.id.txtWJFS);
        txtWJYS = (TextView) findViewById(R.id.txtWJYS);
        txtJHCD = (TextView) findViewById(R.id.txtJHCD);
        txtWJBT = (TextView) findViewById(R.id.txtWJBT);
        txtNBYJ = (TextView) findViewById(R.id.txtNBYJ);
        txtLDPS = (TextView) findViewById(R.id.txtLDPS);
        txtYBJG = (TextView) findViewById(R.id.txtYBJG);
        txtBZXX = (TextView) findViewById(R.id.txtBZXX);
        // The received and deadline dates may use slashes; turning them into dashes lets them
        // match the yyyy-MM-dd pattern.
        String s1 = sa[6].replaceAll("/", "-");
        String s2 = sa[8].replaceAll("/", "-");
        
        // parse reads from the start of the text and ignores anything after the date, so a
        // trailing time part is dropped. Formatting again pads a one-digit month or day with a
        // leading zero.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date d1;
        Date d2;
        // The two dates are reformatted only after both parse. If the second fails, both fields
        // show the slash-replaced text unchanged.
        try {
            d1 = sdf.parse(s1);
            d2 = sdf.parse(s2);
            s1 = sdf.format(d1);
            s2 = sdf.format(d2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Each view shows the sa index built in GetBDetailAction: year, category, file number,
        // sender, sender's reference, then the dates at 6 and 8.
        txtND.setText(sa[1]);
        txtSWLB.setText(sa[2]);
        txtWJBH.setText(sa[3]);
        txtLWJG.setText(sa[4]);
        txtLWWH.setText(sa[5]);
        txtSWRQ.setText(s1);
        txtSBRQ.setText(s2);
        txtWJFS.setText(sa[9]);
        txtWJYS.setText(sa[10]);
        txtJHCD.setText(sa[11]);
        txtWJBT.setText(sa[12]);
        // The opinion and result fields arrive with HTML line breaks, which are turned into
        // newlines because TextView.setText shows plain text.
        txtNBYJ.setText(sa[13].replaceAll("<br/>", "\n"));
        txtLDPS.setText(sa[14].replaceAll("<br/>", "\n"));
        txtYBJG.setText(sa[15].replaceAll("<br/>", "\n"));
        txtBZXX.setText(sa[16]);
    }


    /**
     * Uses the activity as context, so it must run on the UI thread, as it does from showToast,
     * onActivityResult and the handlers.
     */
    void showToast(CharSequence msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

}
