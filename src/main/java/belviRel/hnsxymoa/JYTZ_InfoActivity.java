/*
 * Shows the details of one meeting notice and lets the user act on it. The record is named by the
 * table name and record key passed in the intent, and the data comes from a SOAP web service.
 * Calls run in a chain: GetBDetailAction loads the detail on a worker thread, then updateUI fills
 * the views on the main thread. Next, setReadMark posts the read flag, which triggers getStatus to
 * fetch the status code ANYC, and initButton shows the matching action button. Results from the
 * deal and submit screens come back through onActivityResult, which reloads the whole chain with
 * IniDoc.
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
 * 正文查询模块--意见通知
 */
public class JYTZ_InfoActivity extends Activity {
    /**
     * Record key taken from the intent extra "NBBM"; every request sends it Base64-encoded as
     * "jlnm", and it is forwarded to the deal and submit screens.
     */
    String NBBM = "";// 内部码
    String WJBT = "";// 文件标题
    /**
     * Set only by getStatus: "0011" means the record can be handled, "1100" means it can be
     * submitted, "0000" means neither; the initial empty value falls through to hiding the button
     * bar.
     */
    String ANYC = "";// 按钮异常编码
    Intent intent;// 请求intent
    TextView txtWJBM;// 文件编码
    TextView txtWJBT;// 文件标题
    /**
     * Stays null until the first successful detail load; updateUI reads indexes 1 to 10, and index
     * 0 is never shown.
     */
    String[] detailFields;// 正文详情(数组中的数据依次为内部码、业务编号、会议类型、会议名称、会议日期、学分日期、主持单位、意见、会议内容、处理情况、备注信息)
    /**
     * Table name from the intent extra "BMMC"; it is sent Base64-encoded as "TableName" in all
     * three requests.
     */
    String BMMC = "";//表名称
    /**
     * Only read from the intent and forwarded to Submit_One_Activity, never sent in a request
     * here.
     */
    String DXNM = "";//对象内码

    private static final String[] mStrings = {"同意通过", "返回修改", "否决废弃"};
    ArrayAdapter<String> adapter;
    Spinner spinner;
    /*
    * 控件
     */

    // 阅办按钮
    Button BtnOperation;
    Context context;
    // 上报
    Button BtnOperation_submit;
    View convertView;
    /**
     * Created in onCreate and dismissed in one of three places: by initButton after the status
     * arrives, by the showToast runnable on failure, or in GetBDetailAction when no detail was
     * parsed.
     */
    ProgressDialog pd;
    TextView txtHYLX;// 会议类型
    TextView txtHYRQ;// 会议日期
    TextView txtXFRQ;// 学分日期
    TextView txtJSDW;// 主持单位
    TextView txtWJNR;// 文件内容
    TextView txtBLQK;// 处理情况
    TextView txtBZXX;// 备注信息
    TextView txtHGYJ;// 意见
    ArrayList<String> data;
    /**
     * Keeps "all" unless the launching intent carries a "dbfl" extra.
     */
    String dbfl = "all";
    String uno = null;
    /**
     * Set true after a successful deal so that the next status check opens the submit chooser at
     * once if the status is "1100"; cleared after the second submit step returns.
     */
    private boolean isDealOver = false;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on the UI thread.
     */
    final Handler cwjHandler = new Handler();

    // 由于一些操作都由异步操作，再耗时的处理完成后，需要在主线程中的handler中调用
    // 填充界面后设置已读标志

    final Runnable mUpdateResults = new Runnable() {
        // Views are filled before the read flag is sent, so the status query and the button setup
        // only start once the detail is on screen.
        public void run() {
            // 更新界面并设置阅读标志
            updateUI();
            setReadMark();
        }

    };

    // handler中处理，在创建button前就拿到了异常编码
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // 获取状态失败时异常编码可能仍为空
                    if (ANYC.length() > 2) {
                        Log.i("-----",ANYC.substring(2,3));
                    }
                    initButton();
                    break;
                case 2:
                    // 设置阅读标志后获取异常状态
                    getStatus();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    // 由于一些界面操作不能在子线程中进行，放到handler中处理
    final Runnable showToast = new Runnable() {
        // Posted only from the catch block of GetBDetailAction, because a Toast and a dialog
        // dismiss must happen on the UI thread.
        public void run() {
            showToast("处理失败，请稍候再试或联系管理员！");
            pd.dismiss();
        }
    };

    // 设置阅读标志
    private void setReadMark() {
        // Sends service code "0105" through Move_Update to mark the record as read. It sends
        // message 2 whether the call succeeds, returns nothing, or throws, so the status check
        // always follows.
        new Thread() {
            public void run() {
                try {
                    SoapObject request = new SoapObject("http://tempuri.org/", "Move_Update");
                    request.addProperty("Code", "0105");
                    // The service expects a JSON wrapper {"root":[{...}]} whose values are Base64
                    // strings; the same shape is used by the other two calls.
                    request.addProperty("Info", "{\"root\":[{\"TableName\":\"" + Base64.encode(BMMC) + "\",\"jlnm\":\"" + Base64.encode(NBBM) + "\"}]}");
                    request.addProperty("SNum", LoginActivity.SNum);
                    request.addProperty("ipdz", LoginActivity.IP);//IP地址
                    request.addProperty("yhnm", LoginServices.GetNBBM());

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER11);
                    envelope.setOutputSoapObject(request);
                    envelope.bodyOut = request;
                    // dotNet plus an explicit bodyOut makes ksoap2 serialize the request in the
                    // style an ASP.NET .asmx service expects.
                    envelope.dotNet = true;
                    envelope.encodingStyle = SoapEnvelope.ENC;
                    HttpTransportSE ht = new HttpTransportSE("https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
                    ht.call("http://tempuri.org/Move_Update", envelope);
                    Object result = envelope.getResponse();
                    String retStr = String.valueOf(result);
                    Log.i("moa", "moa----------------进入了更新状态线程" + retStr);
                    if (envelope.getResponse() != null & !("anyType{}".equalsIgnoreCase(retStr))) {
                        JSONArray jsonObjs = (new JSONObject(retStr)).getJSONArray("root");
                        if (jsonObjs.length() > 0) {
                            if(jsonObjs.getJSONObject(0).has("Result")) {

                            }
                        }
                    }
                    // 用空消息来操作获取状态
                    myHandler.sendEmptyMessage(2);

                } catch (Exception e) {
                    // 用空消息来操作获取状态
                    myHandler.sendEmptyMessage(2);
                }
            }
        }.start();
    }

    // 获取异常状态
    private void getStatus() {
        // Asks service code "0111" for the record's state and turns the reply into ANYC, then
        // always sends message 0 so initButton runs and the progress dialog closes even on error.
        new Thread() {
            public void run() {
                try {
                    SoapObject request = new SoapObject("http://tempuri.org/", "Move_GetDate");
                    request.addProperty("Code", "0111");
                    // The extra "wdms" value is Base64-encoded like the others; it is the only
                    // difference from the read-flag request body.
                    request.addProperty("Info", "{\"root\":[{\"TableName\":\"" + Base64.encode(BMMC) + "\",\"jlnm\":\"" + Base64.encode(NBBM) + "\",\"wdms\":\""+Base64.encode("2")+"\"}]}");
                    request.addProperty("SNum", LoginActivity.SNum);
                    request.addProperty("ipdz", LoginActivity.IP);//IP地址
                    request.addProperty("yhnm", LoginServices.GetNBBM());

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER11);

                    envelope.setOutputSoapObject(request);
                    envelope.bodyOut = request;
                    envelope.dotNet = true;
                    envelope.encodingStyle = SoapEnvelope.ENC;
                    HttpTransportSE ht = new HttpTransportSE("https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
                    ht.call("http://tempuri.org/Move_GetDate", envelope);

                    Object result = envelope.getResponse();
                    String retStr = String.valueOf(result);
                    if (envelope.getResponse() != null & !("anyType{}".equalsIgnoreCase(retStr))) {
                        System.out.println("!!@@!!@@"+retStr);
                        JSONArray jsonObjs = (new JSONObject(retStr)).getJSONArray("root");
                        if (jsonObjs.length() > 0) {
                            JSONObject jsonObj = jsonObjs.getJSONObject(0);
                            // The CLA field is checked first: if it decodes to "0", ANYC becomes
                            // "0011" (handle). Otherwise, if TJ decodes to "0", ANYC becomes
                            // "1100" (submit). Any other reply gives "0000".
                            if (Base64.decode(jsonObj.getString("CLA").toString()).equals("0")) {
                                ANYC = "0011";
                            } else if (Base64.decode(jsonObj.getString("TJ").toString()).equals("0")) {
                                ANYC = "1100";
                            } else {
                                ANYC = "0000";
                            }
                        } else {
                            // An empty "root" array also means no action is allowed.
                            ANYC = "0000";
                        }
                    }
                    // If the reply was empty or "anyType{}", ANYC keeps its previous value, so a
                    // reload after dealing can reuse the old code.
                    myHandler.sendEmptyMessage(0);
                } catch (Exception ex) {
                    myHandler.sendEmptyMessage(0);
                }
            }
        }.start();
    }


    /**
     * 从操作页面返回的信息
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes are the layout resource ids of the screens started with
        // startActivityForResult, so each case matches one child screen.
        switch (requestCode) {
            case R.layout.doc_deal:
                // Result 20 is success and 21 is failure; any other code, such as a back press,
                // only falls through to the super call.
                if (resultCode == 20) {
                    // 阅办
                    isDealOver = true;
                    showToast("处理成功！");
                    //恢复当前页面
                    IniDoc();
                } else if (resultCode == 21) {
                    showToast("处理失败，请稍候再试或联系管理员！");
                }
                break;
            //返回时选择要报送的人
            case R.layout.submit_one:
                if (resultCode == 20) {
                    // The first submit step leaves the chosen state key in a static field of
                    // publicClassAsService, and it is forwarded here as "HJNM" to the second step.
                    Log.i("moa","-----------submitone:"+publicClassAsService.strChoicedStateNbbm);
                    Intent intent = new Intent();
                    intent.putExtra("HJNM", publicClassAsService.strChoicedStateNbbm);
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
                // After the second submit step, with any result, the flag is cleared and the
                // record is reloaded so the buttons match the new server status.
                isDealOver = false;
                IniDoc();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 初始化button
    protected void initButton() {
        // Runs on the main thread from message 0. "0011" shows only the handle button, "1100"
        // shows only the submit button, and any other code hides the whole top bar. Listeners are
        // set again on every call, replacing the earlier ones.
        if (ANYC.equalsIgnoreCase("0011")) {// 阅办
            // 按钮
            RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
            rlayout.setVisibility(View.VISIBLE);
            BtnOperation.setVisibility(View.VISIBLE);
            BtnOperation_submit.setVisibility(View.GONE);

            BtnOperation.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("NBBM", NBBM);
                    intent.putExtra("BMMC", BMMC);
                    intent.setClass(JYTZ_InfoActivity.this, DocDealActivity.class);
                    startActivityForResult(intent, R.layout.doc_deal);
                }
            });
        } else if (ANYC.equalsIgnoreCase("1100")) {//上报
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
                    intent.setClass(JYTZ_InfoActivity.this, Submit_One_Activity.class);
                    startActivityForResult(intent, R.layout.submit_one);
                }
            });
            // When a deal just succeeded, this skips the extra tap and starts the submit flow
            // right away.
            if (isDealOver) {
                //直接进行报送至某人操作
                Intent intent = new Intent();
                intent.putExtra("NBBM", NBBM);
                intent.putExtra("BMMC", BMMC);
                intent.putExtra("DXNM", DXNM);
                intent.setClass(this, Submit_One_Activity.class);
                startActivityForResult(intent, R.layout.submit_one);
            }
        } else {
            //处理不了
            RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.layout_topmen);
            rlayout.setVisibility(View.GONE);

        }
        // The dialog is dismissed here on every path, because this is the last step of the load
        // chain.
        if (pd != null) {
            pd.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //定义全局变量
        context = this;
        // Without a valid user key, the requests below cannot be built, so the user is sent to
        // login and this screen closes without a layout.
        if (LoginServices.GetNBBM() == null || "".equals(LoginServices.GetNBBM()) || "00000-000-0000-0000-000".equals(LoginServices.GetNBBM())) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();

        } else {
            setContentView(R.layout.yijuetongzhi);
            BtnOperation = (Button) findViewById(R.id.BtnOperation);
            BtnOperation_submit = (Button) findViewById(R.id.BtnOperation_submit);
            //生成进度条
            pd = ProgressDialog.show(JYTZ_InfoActivity.this, "请稍候",
                    "正在连接服务器...", true, true);
            // The progress dialog is shown before the first load and stays up until initButton or
            // an error path dismisses it.
            IniDoc();
        }
    }

    private void IniDoc() {
        // 获取页面跳转传过来的参数
        intent = this.getIntent();
        // Extras are re-read on every reload, but getIntent still returns the launch intent, so a
        // reload always targets the same record.
        uno = intent.getStringExtra("uno");
        NBBM = intent.getStringExtra("NBBM");
        DXNM = intent.getStringExtra("DXNM");
        BMMC=intent.getStringExtra("BMMC");
        Log.i("moa", "ZYDH:---------------" + DXNM + "," + uno);
        // The "dbfl" extra is optional; when it is missing, the previous value stays.
        if (intent.hasExtra("dbfl")) {
            dbfl = intent.getStringExtra("dbfl");
        }
        setTitle(BMMC);
        // 初始化正文内容
        GetBDetailAction();
    }

    private void setTitle(String WJBT) {

    }

    private void GetBDetailAction() {
        // Runs the detail request off the UI thread because the SOAP call blocks; the results go
        // back through cwjHandler.
        new Thread() {

            public void run() {
                // Gives this worker thread a Looper so that code needing one can be created here;
                // loop() is never called, so nothing is dispatched on it.
                Looper.prepare();
                try {
                    SoapObject request = new SoapObject("http://tempuri.org/", "Move_GetDate");
                    request.addProperty("Code", "0201");
                    // Service code "0201" returns the full notice detail for the table and key.
                    request.addProperty("Info", "{\"root\":[{\"TableName\":\"" + Base64.encode(BMMC) + "\",\"jlnm\":\"" + Base64.encode(NBBM) + "\"}]}");
                    request.addProperty("SNum", LoginActivity.SNum);
                    request.addProperty("ipdz", LoginActivity.IP);//IP地址
                    request.addProperty("yhnm", LoginServices.GetNBBM());

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

                    envelope.setOutputSoapObject(request);
                    envelope.bodyOut = request;
                    envelope.dotNet = true;
                    envelope.encodingStyle = SoapEnvelope.ENC;
                    HttpTransportSE ht = new HttpTransportSE("https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
                    ht.call("http://tempuri.org/Move_GetDate", envelope);

                    Object result = envelope.getResponse();
                    String retStr = String.valueOf(result);
                    Log.i("moa", "mark!-!_!_!_!_!_!_" + retStr);
                    if (retStr != null & !("anyType{}".equalsIgnoreCase(retStr))) {
                        JSONArray jsonObjs = (new JSONObject(retStr)).getJSONArray("root");
                        if (jsonObjs.length() > 0) {
                            JSONObject jsonObj = jsonObjs.getJSONObject(0);
                            // 正文详情(数组中的数据依次为内部码、业务编号、会议类型、会议名称、会议日期、学分日期、主持单位、意见、会议内容、处理情况、备注信息)
                            detailFields = new String[]{
                                    Base64.decode(jsonObj.getString("S_NBBM").toString()),
                                    Base64.decode(jsonObj.getString("YJBH").toString()),
                                    Base64.decode(jsonObj.getString("HYLX").toString()),
                                    Base64.decode(jsonObj.getString("HYMC").toString()),
                                    Base64.decode(jsonObj.getString("HYRQ").toString()),
                                    Base64.decode(jsonObj.getString("XFRQ").toString()),
                                    Base64.decode(jsonObj.getString("JSDW").toString()),
                                    Base64.decode(jsonObj.getString("HGYJ").toString()),
                                    Base64.decode(jsonObj.getString("XXNR").toString()),
                                    Base64.decode(jsonObj.getString("BLQK").toString()),
                                    Base64.decode(jsonObj.getString("BZXX").toString())
                            };
                            // The view update is posted only when at least one row was parsed;
                            // with an empty "root", the array keeps its old value.
                            cwjHandler.post(mUpdateResults);
                        }
                    }
                    // With no detail, nothing else in the chain runs, so this closes the dialog
                    // that would otherwise stay open.
                    if (detailFields == null) pd.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any network, JSON or missing-field error ends the chain here with a failure
                    // toast instead of the read flag and status steps.
                    cwjHandler.post(showToast);
                }
            }
        }.start();
    }

    /**
     * 填充UI
     */
    private void updateUI() {
        // 初始化显示的控件
        txtWJBM = (TextView) findViewById(R.id.txtWJBM);// 文件编码
        txtHYLX = (TextView) findViewById(R.id.txtHYLX);// 会议类型
        txtWJBT = (TextView) findViewById(R.id.txtWJBT);// 文件标题
        txtHYRQ = (TextView) findViewById(R.id.txtHYRQ);// 会议日期
        txtXFRQ = (TextView) findViewById(R.id.txtXFRQ);// 学分日期
        txtJSDW = (TextView) findViewById(R.id.txtJSDW);// 主持单位
        txtWJNR = (TextView) findViewById(R.id.txtWJNR);// 文件内容
        txtBLQK = (TextView) findViewById(R.id.txtBLQK);// 处理情况
        txtHGYJ = (TextView) findViewById(R.id.txtHGYJ);// 意见
        txtBZXX = (TextView) findViewById(R.id.txtBZXX);// 备注信息
        // 正文详情(数组中的数据依次为内部码、业务编号、会议类型、会议名称、会议日期、学分日期、主持单位、意见、会议内容、处理情况、备注信息)
        String d = detailFields[4].replaceAll("/", "-");
        String p = detailFields[5].replaceAll("/", "-");
        // 会议日期和学分日期统一转为yyyy-MM-dd格式
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Parsing then formatting pads single-digit months and days to two digits. Both formats
        // run only after both parses succeed; if either date fails, both fields show their
        // dash-replaced text unchanged.
        try {
            Date date1 = sdf.parse(d);
            Date date2 = sdf.parse(p);
            d = sdf.format(date1);
            p = sdf.format(date2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Each display slot takes the array index matching its field: business number at 1 goes to
        // the code view, and meeting name at 3 goes to the title view.
        txtWJBM.setText(detailFields[1]);
        txtHYLX.setText(detailFields[2]);
        txtWJBT.setText(detailFields[3]);
        txtHYRQ.setText(d);
        txtXFRQ.setText(p);
        txtJSDW.setText(detailFields[6]);
        txtWJNR.setText(detailFields[8]);
        // The server marks line breaks with <br/>, and for the status and opinion fields these
        // become real newlines in the TextView.
        txtBLQK.setText(detailFields[9].replaceAll("<br/>", "\n"));
        txtHGYJ.setText(detailFields[7].replaceAll("<br/>", "\n"));
        txtBZXX.setText(detailFields[10]);
    }

    void showToast(CharSequence message) {
        // Uses the activity as context and must run on the UI thread; callers on worker threads
        // reach it through posted runnables.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
