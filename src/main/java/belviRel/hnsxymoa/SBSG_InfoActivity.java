/*
 * Shows one equipment purchase approval record and lets the user act on it, using three SOAP calls
 * to one web service that run in order, each on its own worker thread. IniDoc reads the record
 * keys from the launching intent, and GetBDetailAction fetches the record into details.
 * mUpdateResults then fills the views and calls setReadMark, whose finish sends message 2, which
 * starts getStatus. getStatus sets ANYC and sends message 0, and initButton shows the deal button
 * or the submit button from that code. onActivityResult chains the deal screen and the two submit
 * screens, then reloads the record through IniDoc.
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import belviRel.services.LoginServices;
import belviRel.util.publicClassAsService;

public class SBSG_InfoActivity extends Activity {

    private static final String[] mStrings = {"同意通过", "返回修改", "否决废弃"};

    Context context;
    /**
     * Stays "all" unless the launching intent carries a "dbfl" extra.
     */
    String dbfl = "all";
    String uno = null;
    ProgressDialog progressDialog;
    View convertView = null;
    ArrayList<String> data;
    ArrayAdapter<String> adapter;
    Spinner s1;

    Intent intent;
    String NBBM = "";// 内部编码
    String DXNM = "";
    String WJBT = "";
    String TZBT = "";
    /**
     * Four-character action code written by getStatus and read by initButton: "0011" shows the
     * deal button, "1100" the submit button, and anything else hides the top bar.
     */
    String ANYC = "0000";
    String BMMC = "";

    Button BtnOperation;
    Button BtnOperation_submit;

    // 审批单
    TextView tvsgbm, tvzcgly, tvlxdh, tvtbrq,
            tvsbmc1, tvckxh1, tvckjg1, tvsl1, tvhj1, tvtlsb1,
            tvsbmc2, tvckxh2, tvckjg2, tvsl2, tvhj2, tvtlsb2,
            tvsbmc3, tvckxh3, tvckjg3, tvsl3, tvhj3, tvtlsb3,
            tvsbmc4, tvckxh4, tvckjg4, tvsl4, tvhj4, tvtlsb4,
            tvsbmc5, tvckxh5, tvckjg5, tvsl5, tvhj5, tvtlsb5,
            tvsbmc6, tvckxh6, tvckjg6, tvsl6, tvhj6, tvtlsb6,
            tvhjje, tvsgly, tvsbsyr, tvsbcfdd, tvsgbmzccglfzryj, tvxgbmhq, tvsgbmfgxldshyj, tvwzsbglkshyj, tvfgfczyj, tvwzglcczshyj, tvfgxldspyj, tvcgssqk;
    /**
     * Holds 53 entries: index 0 is blank and indexes 1 to 52 hold Base64 text in the order
     * updateUI reads them. It is filled on the detail worker thread and read only on the main
     * thread, after the post of mUpdateResults.
     */
    String[] details;
    /**
     * Set by a successful deal result and cleared after the second submit screen returns. While it
     * is true and the status is "1100", initButton opens the first submit screen by itself.
     */
    private boolean isDealOver;

    /**
     * Created during field setup on the main thread, so runnables posted from worker threads run
     * on the UI thread.
     */
    final Handler cwjHandler = new Handler();
    /**
     * Runs on the main thread once details is filled: it fills the views first, then starts the
     * read-mark call, which leads on to the status check.
     */
    final Runnable mUpdateResults = new Runnable() {
        @Override
        public void run() {
            updateUI();
            setReadMark();
        }
    };
    /**
     * Lets worker threads hand control back to the UI thread: what 2 comes from setReadMark and
     * starts the status query, and what 0 comes from getStatus and applies the button state.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    getStatus();
                    break;
                case 0:
                    initButton();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Sends request code "0105" for this record on a background thread. Nothing in the reply
     * changes state: it is parsed only to check its shape.
     */
    private void setReadMark() {
        new Thread() {
            @Override
            public void run() {
                try {

                    String nameSpace = "http://tempuri.org/";
                    String str_GetCount = "Move_Update"; // 调用的方法名称
                    SoapObject request = new SoapObject(nameSpace, str_GetCount);
                    request.addProperty("Code", "0105");
                    // The table name and record key are Base64-encoded into a one-element "root"
                    // array, the same shape the other two requests use.
                    request.addProperty("Info", "{\"root\":[{\"TableName\":\""
                            + Base64.encode(BMMC) + "\",\"jlnm\":\""
                            + Base64.encode(NBBM) + "\"}]}");
                    // Session number, client IP and the logged-in user key come from shared static
                    // state set at login.
                    request.addProperty("SNum", LoginActivity.SNum);
                    request.addProperty("ipdz", LoginActivity.IP);
                    request.addProperty("yhnm", LoginServices.GetNBBM());

                    // 生成调用WebService方法的SOAP请求信息。且指定SOAP的版本
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER11);

                    envelope.setOutputSoapObject(request);
                    envelope.bodyOut = request;
                    // Each of the three SOAP calls in this class sets these envelope flags the
                    // same way.
                    envelope.dotNet = true;
                    envelope.encodingStyle = SoapEnvelope.ENC;

                    HttpTransportSE ht = new HttpTransportSE(
                            "https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
                    ht.call("http://tempuri.org/Move_Update", envelope);

                    Object result = envelope.getResponse();

                    String SetResult = String.valueOf(result);

                    Log.i("moa", "moa----------------进入了更新状态线程" + SetResult);

                    // A reply that prints as "anyType{}" is treated as empty and not parsed.
                    if (envelope.getResponse() != null
                            && !"anyType{}".equalsIgnoreCase(SetResult)) {
                        JSONObject mroot_SetDate = null;
                        mroot_SetDate = new JSONObject(SetResult);
                        JSONArray m_Date_SetDate = mroot_SetDate
                                .getJSONArray("root");
                        if (m_Date_SetDate.length() > 0) {
                            if (m_Date_SetDate.getJSONObject(0)
                                    .has("Result")) {

                            }

                        }
                    }
                    // Both the success path and the catch block send message 2, so the status
                    // query runs even when this call fails or its reply is malformed.
                    myHandler.sendEmptyMessage(2);
                } catch (Exception e) {
                    myHandler.sendEmptyMessage(2);
                }

            }
        }.start();
    }

    /**
     * Request codes are layout ids: submit_one leads to submit_two, while submit_two and doc_deal
     * end with a reload of the record.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case R.layout.submit_one:
                // Result 20 from the first submit screen opens the second, passing the state key
                // that the first screen left in publicClassAsService.
                if (resultCode == 20) {
                    Log.i("moa", "-----------submitone:" + publicClassAsService.strChoicedStateNbbm);

                    Intent intent = new Intent();
                    intent.putExtra("HJNM",
                            publicClassAsService.strChoicedStateNbbm);
                    intent.putExtra("BMMC", BMMC);
                    intent.putExtra("NBBM", NBBM);
                    intent.setClass(this, Submit_Two_Activity.class);
                    // Its result comes back through the submit_two case below.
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
                // Whatever submit_two returns, even a code other than 20 or 21, the auto-submit
                // flag is cleared and the record is fetched again, so the buttons reflect the new
                // status.
                isDealOver = false;
                IniDoc();
                break;
            case R.layout.doc_deal:
                // After a successful deal the flag is set before reloading. If the refreshed
                // status comes back as "1100", initButton opens the first submit screen with no
                // tap.
                if (resultCode == 20) {
                    isDealOver = true;
                    showToast("处理成功！");
                    IniDoc();
                } else if (resultCode == 21) {

                    showToast("处理失败，请稍候再试或联系管理员！");
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A blank user key, a null one or the fixed placeholder key counts as not logged in: the
        // login screen opens and this activity closes before any layout or network call.
        if ("".equals(LoginServices.GetNBBM())
                || LoginServices.GetNBBM() == null
                || "00000-000-0000-0000-000".equals(LoginServices.GetNBBM())) {
            Intent intent = new Intent(this, LoginActivity.class);
            this.startActivity(intent);
            finish();
        } else {

            context = this;

            setContentView(R.layout.shebeishenggou);

            BtnOperation = (Button) findViewById(R.id.BtnOperation);
            BtnOperation_submit = (Button) findViewById(R.id.BtnOperation_submit);
            // The dialog is indeterminate and cancelable. IniDoc shows it again on every reload,
            // and either the detail thread or initButton dismisses it.
            progressDialog = ProgressDialog.show(SBSG_InfoActivity.this,
                    "请稍候", "正在连接服务器...", true, true);

            IniDoc();
        }
    }

    /**
     * Called from onCreate and after each return from the deal or submit flow. getIntent returns
     * the launching intent each time, so every reload queries the same record.
     */
    private void IniDoc() {
        // 获取前面传过来的参数值，包括文件编码
        intent = getIntent();
        uno = intent.getStringExtra("uno");
        NBBM = intent.getStringExtra("NBBM");
        DXNM = intent.getStringExtra("DXNM");
        BMMC = intent.getStringExtra("BMMC");
        // The field keeps its previous value when the extra is absent.
        if (intent.hasExtra("dbfl")) {
            dbfl = intent.getStringExtra("dbfl");
        }
        setTitle(BMMC);

        progressDialog.show();
        GetBDetailAction();
    }

    /**
     * Runs on the main thread via message 0, after getStatus has set ANYC or left it unchanged on
     * an empty reply or an error.
     */
    protected void initButton() {
        // For example, a status reply whose CLA decodes to "0" gives "0011": only the deal button
        // is shown, and a tap opens DocDealActivity for a doc_deal result.
        if (ANYC.equalsIgnoreCase("0011")) {
            RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
            rlayout.setVisibility(View.VISIBLE);
            BtnOperation.setVisibility(View.VISIBLE);
            BtnOperation_submit.setVisibility(View.GONE);

            // A new listener replaces the old one on each reload, so a button never ends up with
            // two click handlers.
            BtnOperation.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    Intent intent = new Intent();
                    intent.putExtra("NBBM", NBBM);
                    intent.putExtra("BMMC", BMMC);
                    intent.setClass(SBSG_InfoActivity.this,
                            DocDealActivity.class);
                    SBSG_InfoActivity.this.startActivityForResult(intent, R.layout.doc_deal);
                }
            });
        } else if (ANYC.equalsIgnoreCase("1100")) {

            RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
            rlayout.setVisibility(View.VISIBLE);
            BtnOperation.setVisibility(View.GONE);
            BtnOperation_submit.setVisibility(View.VISIBLE);

            BtnOperation_submit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("NBBM", NBBM);
                    intent.putExtra("BMMC", BMMC);
                    intent.putExtra("DXNM", DXNM);
                    intent.setClass(SBSG_InfoActivity.this,
                            Submit_One_Activity.class);
                    SBSG_InfoActivity.this.startActivityForResult(intent, R.layout.submit_one);
                }
            });
            // Reached only after a successful deal, so a record dealt with and now ready to submit
            // goes straight into the submit flow.
            if (isDealOver) {
                Intent intent = new Intent();
                intent.putExtra("NBBM", NBBM);
                intent.putExtra("BMMC", BMMC);
                intent.putExtra("DXNM", DXNM);
                intent.setClass(SBSG_InfoActivity.this,
                        Submit_One_Activity.class);
                SBSG_InfoActivity.this.startActivityForResult(intent, R.layout.submit_one);
            }
        } else {
            RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
            rlayout.setVisibility(View.GONE);
        }
        // Closes the loading dialog at the end of the reload chain.
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    private void setTitle(String TableName) {
    }

    /**
     * Fetches the full record with request code "0201" on a background thread. On success it
     * stores the fields and posts the UI update, which carries the chain on to setReadMark and
     * getStatus.
     */
    private void GetBDetailAction() {
        new Thread() {
            @Override
            public void run() {
                // Gives the worker thread its own Looper, which some calls made on it may need.
                Looper.prepare();

                try {

                    String nameSpace = "http://tempuri.org/";
                    String str_GetDate = "Move_GetDate"; // 调用的方法名称
                    SoapObject request = new SoapObject(nameSpace, str_GetDate);
                    request.addProperty("Code", "0201");
                    request.addProperty("Info", "{\"root\":[{\"TableName\":\""
                            + Base64.encode(BMMC) + "\",\"jlnm\":\""
                            + Base64.encode(NBBM) + "\"}]}");
                    request.addProperty("SNum", LoginActivity.SNum);
                    request.addProperty("ipdz", LoginActivity.IP);
                    request.addProperty("yhnm", LoginServices.GetNBBM());

                    // 生成调用WebService方法的SOAP请求信息。且指定SOAP的版本
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER11);

                    envelope.setOutputSoapObject(request);
                    envelope.bodyOut = request;
                    envelope.dotNet = true;
                    envelope.encodingStyle = SoapEnvelope.ENC;

                    HttpTransportSE ht = new HttpTransportSE(
                            "https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
                    ht.call("http://tempuri.org/Move_GetDate", envelope);

                    Object result = envelope.getResponse();

                    String SetResult = String.valueOf(result);

                    // An empty reply or an empty root array posts nothing, so the views, the read
                    // mark and the status query are all skipped for this load.
                    if (SetResult != null
                            && !"anyType{}".equalsIgnoreCase(SetResult)) {
                        JSONObject mroot_SetDate = null;
                        mroot_SetDate = new JSONObject(SetResult);
                        JSONArray m_Date_SetDate = mroot_SetDate
                                .getJSONArray("root");
                        if (m_Date_SetDate.length() > 0) {
                            JSONObject jsonobject = m_Date_SetDate
                                    .getJSONObject(0);
                            // Every key must be present: getString throws on a missing key, and
                            // the whole record then falls to the catch block with no field shown.
                            // Row n of the six equipment rows takes six entries starting at index
                            // 6n-1, so row 3 uses indexes 17 to 22.
                            details = new String[]{
                                    "",
                                    jsonobject.getString("NGDW").toString(),
                                    jsonobject.getString("NGRM").toString(),
                                    jsonobject.getString("LXDH").toString(),
                                    jsonobject.getString("NGRQ").toString(),
                                    jsonobject.getString("SBMC1").toString(),
                                    jsonobject.getString("SBLX1").toString(),
                                    jsonobject.getString("SBJE1").toString(),
                                    jsonobject.getString("SBSL1").toString(),
                                    jsonobject.getString("SBZJ1").toString(),
                                    jsonobject.getString("SBTL1").toString(),
                                    jsonobject.getString("SBMC2").toString(),
                                    jsonobject.getString("SBLX2").toString(),
                                    jsonobject.getString("SBJE2").toString(),
                                    jsonobject.getString("SBSL2").toString(),
                                    jsonobject.getString("SBZJ2").toString(),
                                    jsonobject.getString("SBTL2").toString(),
                                    jsonobject.getString("SBMC3").toString(),
                                    jsonobject.getString("SBLX3").toString(),
                                    jsonobject.getString("SBJE3").toString(),
                                    jsonobject.getString("SBSL3").toString(),
                                    jsonobject.getString("SBZJ3").toString(),
                                    jsonobject.getString("SBTL3").toString(),
                                    jsonobject.getString("SBMC4").toString(),
                                    jsonobject.getString("SBLX4").toString(),
                                    jsonobject.getString("SBJE4").toString(),
                                    jsonobject.getString("SBSL4").toString(),
                                    jsonobject.getString("SBZJ4").toString(),
                                    jsonobject.getString("SBTL4").toString(),
                                    jsonobject.getString("SBMC5").toString(),
                                    jsonobject.getString("SBLX5").toString(),
                                    jsonobject.getString("SBJE5").toString(),
                                    jsonobject.getString("SBSL5").toString(),
                                    jsonobject.getString("SBZJ5").toString(),
                                    jsonobject.getString("SBTL5").toString(),
                                    jsonobject.getString("SBMC6").toString(),
                                    jsonobject.getString("SBLX6").toString(),
                                    jsonobject.getString("SBJE6").toString(),
                                    jsonobject.getString("SBSL6").toString(),
                                    jsonobject.getString("SBZJ6").toString(),
                                    jsonobject.getString("SBTL6").toString(),
                                    jsonobject.getString("HJJE").toString(),
                                    jsonobject.getString("WJBT").toString(),
                                    jsonobject.getString("CFDD").toString(),
                                    jsonobject.getString("SBDD").toString(),
                                    jsonobject.getString("SHYJ").toString(),
                                    jsonobject.getString("HQYJ").toString(),
                                    jsonobject.getString("FGYJ").toString(),
                                    jsonobject.getString("WZSHYJ").toString(),
                                    jsonobject.getString("WZLDYJ").toString(),
                                    jsonobject.getString("ZCSHYJ").toString(),
                                    jsonobject.getString("ZCLDYJ").toString(),
                                    jsonobject.getString("CLYJ").toString(),
                                    jsonobject.getString("BZXX").toString()
                            };
                            // The view update must run on the UI thread, so it is posted to the
                            // main-thread handler and not called here.
                            cwjHandler.post(mUpdateResults);
                        }
                    }
                } catch (Exception e) {
                    System.out.println(e);
                    e.printStackTrace();
                    // Network, SOAP or JSON failures show the failure toast on the UI thread. The
                    // later dismiss also runs, so the dialog closes on both paths.
                    cwjHandler.post(showToast);
                }
                progressDialog.dismiss();// 明细请求结束即关闭进度框（dismiss 可在任意线程调用）

            }
        }.start();
    }

    /**
     * Runs on the UI thread after details has been filled. It looks the views up again on each
     * call, then decodes every Base64 entry into its view.
     */
    private void updateUI() {
        tvsgbm = (TextView) findViewById(R.id.txtsgbm);
        tvzcgly = (TextView) findViewById(R.id.txtzcgly);
        tvlxdh = (TextView) findViewById(R.id.txtlxdh);
        tvtbrq = (TextView) findViewById(R.id.txttbrq);

        tvsbmc1 = (TextView) findViewById(R.id.txtsbmc1);
        tvckxh1 = (TextView) findViewById(R.id.txtxhjs1);
        tvckjg1 = (TextView) findViewById(R.id.txtckjg1);
        tvsl1 = (TextView) findViewById(R.id.txtsl1);
        tvhj1 = (TextView) findViewById(R.id.txthj1);
        tvtlsb1 = (TextView) findViewById(R.id.txttjs1);

        tvsbmc2 = (TextView) findViewById(R.id.txtsbmc2);
        tvckxh2 = (TextView) findViewById(R.id.txtxhjs2);
        tvckjg2 = (TextView) findViewById(R.id.txtckjg2);
        tvsl2 = (TextView) findViewById(R.id.txtsl2);
        tvhj2 = (TextView) findViewById(R.id.txthj2);
        tvtlsb2 = (TextView) findViewById(R.id.txttjs2);

        tvsbmc3 = (TextView) findViewById(R.id.txtsbmc3);
        tvckxh3 = (TextView) findViewById(R.id.txtxhjs3);
        tvckjg3 = (TextView) findViewById(R.id.txtckjg3);
        tvsl3 = (TextView) findViewById(R.id.txtsl3);
        tvhj3 = (TextView) findViewById(R.id.txthj3);
        tvtlsb3 = (TextView) findViewById(R.id.txttjs3);

        tvsbmc4 = (TextView) findViewById(R.id.txtsbmc4);
        tvckxh4 = (TextView) findViewById(R.id.txtxhjs4);
        tvckjg4 = (TextView) findViewById(R.id.txtckjg4);
        tvsl4 = (TextView) findViewById(R.id.txtsl4);
        tvhj4 = (TextView) findViewById(R.id.txthj4);
        tvtlsb4 = (TextView) findViewById(R.id.txttjs4);

        tvsbmc5 = (TextView) findViewById(R.id.txtsbmc5);
        tvckxh5 = (TextView) findViewById(R.id.txtxhjs5);
        tvckjg5 = (TextView) findViewById(R.id.txtckjg5);
        tvsl5 = (TextView) findViewById(R.id.txtsl5);
        tvhj5 = (TextView) findViewById(R.id.txthj5);
        tvtlsb5 = (TextView) findViewById(R.id.txttjs5);

        tvsbmc6 = (TextView) findViewById(R.id.txtsbmc6);
        tvckxh6 = (TextView) findViewById(R.id.txtxhjs6);
        tvckjg6 = (TextView) findViewById(R.id.txtckjg6);
        tvsl6 = (TextView) findViewById(R.id.txtsl6);
        tvhj6 = (TextView) findViewById(R.id.txthj6);
        tvtlsb6 = (TextView) findViewById(R.id.txttjs6);

        tvhjje = (TextView) findViewById(R.id.txtthjzje);
        tvsgly = (TextView) findViewById(R.id.txttsgly);
        tvsbsyr = (TextView) findViewById(R.id.txttsbsyr);
        tvsbcfdd = (TextView) findViewById(R.id.txttsbcfdd);
        tvsgbmzccglfzryj = (TextView) findViewById(R.id.txttsgbmfzryj);
        tvxgbmhq = (TextView) findViewById(R.id.txtxgbmhq);
        tvsgbmfgxldshyj = (TextView) findViewById(R.id.txtsgbmfgxldshyj);
        tvwzsbglkshyj = (TextView) findViewById(R.id.txtwzsbglkshqk);
        tvfgfczyj = (TextView) findViewById(R.id.txtfgfczyj);
        tvwzglcczshyj = (TextView) findViewById(R.id.txtzcglcczshyj);
        tvfgxldspyj = (TextView) findViewById(R.id.txtfgxldspyj);
        tvcgssqk = (TextView) findViewById(R.id.txtcgssqk);

        // Index 0 of details is never shown, so the fields start at index 1.
        tvsgbm.setText(Base64.decode(details[1]));
        tvzcgly.setText(Base64.decode(details[2]));
        tvlxdh.setText(Base64.decode(details[3]));
        tvtbrq.setText(Base64.decode(details[4]));

        tvsbmc1.setText(Base64.decode(details[5]));
        tvckxh1.setText(Base64.decode(details[6]));
        tvckjg1.setText(Base64.decode(details[7]));
        tvsl1.setText(Base64.decode(details[8]));
        tvhj1.setText(Base64.decode(details[9]));
        tvtlsb1.setText(Base64.decode(details[10]));

        tvsbmc2.setText(Base64.decode(details[11]));
        tvckxh2.setText(Base64.decode(details[12]));
        tvckjg2.setText(Base64.decode(details[13]));
        tvsl2.setText(Base64.decode(details[14]));
        tvhj2.setText(Base64.decode(details[15]));
        tvtlsb2.setText(Base64.decode(details[16]));

        tvsbmc3.setText(Base64.decode(details[17]));
        tvckxh3.setText(Base64.decode(details[18]));
        tvckjg3.setText(Base64.decode(details[19]));
        tvsl3.setText(Base64.decode(details[20]));
        tvhj3.setText(Base64.decode(details[21]));
        tvtlsb3.setText(Base64.decode(details[22]));

        tvsbmc4.setText(Base64.decode(details[23]));
        tvckxh4.setText(Base64.decode(details[24]));
        tvckjg4.setText(Base64.decode(details[25]));
        tvsl4.setText(Base64.decode(details[26]));
        tvhj4.setText(Base64.decode(details[27]));
        tvtlsb4.setText(Base64.decode(details[28]));

        tvsbmc5.setText(Base64.decode(details[29]));
        tvckxh5.setText(Base64.decode(details[30]));
        tvckjg5.setText(Base64.decode(details[31]));
        tvsl5.setText(Base64.decode(details[32]));
        tvhj5.setText(Base64.decode(details[33]));
        tvtlsb5.setText(Base64.decode(details[34]));

        tvsbmc6.setText(Base64.decode(details[35]));
        tvckxh6.setText(Base64.decode(details[36]));
        tvckjg6.setText(Base64.decode(details[37]));
        tvsl6.setText(Base64.decode(details[38]));
        tvhj6.setText(Base64.decode(details[39]));
        // Entries 41 to 52 follow the sixth row: the total, then the people, place and opinion
        // fields shown below.
        tvtlsb6.setText(Base64.decode(details[40]));

        tvhjje.setText(Base64.decode(details[41]));
        tvsgly.setText(Base64.decode(details[42]));
        tvsbsyr.setText(Base64.decode(details[43]));
        tvsbcfdd.setText(Base64.decode(details[44]));
        tvsgbmzccglfzryj.setText(Base64.decode(details[45]));
        tvxgbmhq.setText(Base64.decode(details[46]));
        tvsgbmfgxldshyj.setText(Base64.decode(details[47]));
        tvwzsbglkshyj.setText(Base64.decode(details[48]));
        tvfgfczyj.setText(Base64.decode(details[49]));
        tvwzglcczshyj.setText(Base64.decode(details[50]));
        tvfgxldspyj.setText(Base64.decode(details[51]));
        tvcgssqk.setText(Base64.decode(details[52]));
    }

    /**
     * Queries the record's processing state with request code "0111", then always sends message 0
     * so that initButton runs, even on failure.
     */
    private void getStatus() {
        new Thread() {
            @Override
            public void run() {
                try {

                    String nameSpace = "http://tempuri.org/";
                    String str_GetDate = "Move_GetDate"; // 调用的方法名称
                    SoapObject request = new SoapObject(nameSpace, str_GetDate);
                    request.addProperty("Code", "0111");
                    // Same Info shape as the other requests, plus a "wdms" entry holding the
                    // Base64 form of "2".
                    request.addProperty("Info", "{\"root\":[{\"TableName\":\""
                            + Base64.encode(BMMC) + "\",\"jlnm\":\""
                            + Base64.encode(NBBM) + "\",\"wdms\":\""
                            + Base64.encode("2") + "\"}]}");
                    request.addProperty("SNum", LoginActivity.SNum);
                    request.addProperty("ipdz", LoginActivity.IP);
                    request.addProperty("yhnm", LoginServices.GetNBBM());

                    // 生成调用WebService方法的SOAP请求信息。且指定SOAP的版本
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER11);

                    envelope.setOutputSoapObject(request);
                    envelope.bodyOut = request;
                    envelope.dotNet = true;
                    envelope.encodingStyle = SoapEnvelope.ENC;

                    HttpTransportSE ht = new HttpTransportSE(
                            "https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
                    ht.call("http://tempuri.org/Move_GetDate", envelope);
                    Object result = envelope.getResponse();

                    String SetResult = String.valueOf(result);

                    // When the reply is empty, ANYC keeps its previous value, so after a reload
                    // the buttons follow the last known state.
                    if (envelope.getResponse() != null
                            && !"anyType{}".equalsIgnoreCase(SetResult)) {
                        System.out.println("!!@@!!@@"+SetResult);
                        JSONObject mroot = null;
                        mroot = new JSONObject(SetResult);
                        JSONArray m_Date = mroot.getJSONArray("root");
                        if (m_Date.length() > 0) {
                            JSONObject jsonobject = m_Date.getJSONObject(0);
                            // CLA takes priority: if it decodes to "0" the deal button wins and TJ
                            // is not read.
                            if ((Base64.decode(jsonobject.getString("CLA")
                                    .toString())).equals("0")) {
                                ANYC = "0011";
                            } else {
                                // Reached only when CLA is not "0". For example, CLA "1" with TJ
                                // "0" gives "1100", and TJ "1" gives "0000".
                                if ((Base64.decode(jsonobject.getString("TJ")
                                        .toString())).equals("0")) {
                                    ANYC = "1100";
                                } else {
                                    ANYC = "0000";
                                }
                            }
                        } else {
                            // A reply with no rows resets the code, so the top bar is hidden.
                            ANYC = "0000";
                        }
                    }
                    // Sent on the success path and from the catch block, so the button state and
                    // the dialog dismiss in initButton always follow the status query.
                    myHandler.sendEmptyMessage(0);

                } catch (Exception e) {
                    myHandler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    /**
     * Posted from the detail thread's catch block, so both the toast and the dismiss run on the UI
     * thread.
     */
    final Runnable showToast = new Runnable() {
        public void run() {
            showToast("处理失败，请稍候再试或联系管理员！");
            progressDialog.dismiss();
        }
    };

    /**
     * Needs to be called on the main thread, as it is from onActivityResult and from the showToast
     * runnable.
     */
    void showToast(CharSequence str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }
}
