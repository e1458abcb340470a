/*
 * Lets a logged-in user pick recipients. It loads a group list from a SOAP service, shows the
 * groups in a spinner, and for the chosen group loads its members into a candidate list; tapping
 * moves people between the candidate list and the selected list. Network calls run on worker
 * threads and return through myHandler, whose message codes update the UI and finish the activity.
 * The required order is onCreate, then getRelativeGroup, then message 0 runs initView, then a
 * spinner selection runs getSubPerson, then message 1. On submit, the selected ids and names are
 * joined into comma-separated strings, placed in static fields of publicClassAsService, and the
 * activity finishes with result 20.
 */
package belviRel.hnsxymoa;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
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

public class Email_Submit_Activity extends Activity {

    /**
     * Set to "1" by getSelectUserStr; message 3 turns "1" into result 20 and anything else into
     * 21.
     */
    private String resultStr = "0";

    /**
     * These three flags are read only by validateSubmit and initRadioGroup. With the starting
     * values, sfyj is not "是", so validateSubmit returns true.
     */
    private String lcfs = "同时";                    // 同时 顺序
    private String fsdx = "否";                      // 是 否
    private String sfyj = "否";                      // 是 否

    /**
     * Both come from Intent extras in onCreate; NBBM is Base64-encoded into the JLNM field of the
     * group request.
     */
    private String BMMC = "";
    private String NBBM = "";

    /**
     * Index into diaryList_relativeGroup, set by the spinner listener just before getSubPerson
     * reads it on its worker thread.
     */
    private int selectedGroup_position; //选择的部门位置

    private RadioButton RadioButtonNoSend, radioButtonSendMsg, radioButtonSimultaneously, radioButtonSuccessively;

    private LinearLayout layout;

    private Adapter_SelectedPerson adapterSelectedPerson;
    private Adapter_SubPerson adapterSubPerson;

    //数组定义

    ArrayList<String[]> diaryList_relativeGroup = new ArrayList<String[]>();
    /**
     * Person rows are {YHNM, YHXM, YHBM}, Base64-decoded. A row sits in either the candidate list
     * or the selected list, and taps move it between them.
     */
    ArrayList<String[]> diaryList_subPerson = new ArrayList<String[]>();
    ArrayList<String[]> diaryList_SelectPerson = new ArrayList<String[]>();
    String[] strRelativeGroup, strSubPerson, strRelativeUser;
    /**
     * Collects every raw group row so the two-level ordering in getRelativeGroup can scan them
     * after the add loop.
     */
    ArrayList<String[]> exchange = new ArrayList<String[]>();

    private String[] stringSpinner;

    Spinner s1;
    ArrayAdapter<String> adapter;
    ProgressDialog pd;

    /**
     * Created while the activity is built on the main thread, so handleMessage runs on the UI
     * thread and can touch views and adapters that the worker threads must not.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:// 刷新部门
                    if (pd != null) {
                        pd.dismiss();
                    }
                    initView();
                    break;
                case 1:// 子目录
                    // Swaps in the list built by the worker, then drops anyone already selected,
                    // matched on id column 0. It walks backward so a removal never shifts an index
                    // still to be visited. Example: candidates [A,B,C] with B selected; i=2 keeps
                    // C, i=1 removes B, i=0 keeps A, giving [A,C].
                    diaryList_subPerson = (ArrayList<String[]>) msg.obj;
                    for (int i = diaryList_subPerson.size() - 1; i >= 0; i--) {
                        for (String[] sel : diaryList_SelectPerson) {
                            if (sel[0].equals(diaryList_subPerson.get(i)[0])) {
                                diaryList_subPerson.remove(i);
                                break;
                            }
                        }
                    }
                    adapterSubPerson.refresh();
                    break;
                // Sent only from getSubPerson's catch block; the candidate list is emptied instead
                // of keeping the previous group's members.
                case 99:
                    diaryList_subPerson = new ArrayList<String[]>();
                    adapterSubPerson.refresh();
                    Toast.makeText(getApplicationContext(), "获取人员失败！", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    adapterSelectedPerson.refresh();
                    break;
                case 3:
                    // pd here is the dialog opened by exitbutton0 just before getSelectUserStr
                    // sends this message.
                    if (resultStr.equalsIgnoreCase("1")) {
                        setResult(20);
                    } else {
                        setResult(21);
                    }
                    pd.dismiss();
                    finish();
                    break;
                case 4:
                    initRadioGroup();
                    break;
                case 5:
                    // Cancel path from exitbutton1; the caller gets result 1 and no recipient
                    // strings are written.
                    setResult(1);
                    pd.dismiss();
                    finish();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An empty, null or fixed-value session id sends the user to LoginActivity. This activity
        // finishes without ever setting its layout.
        if ("".equals(LoginServices.GetNBBM()) || LoginServices.GetNBBM() == null
                || "00000-000-0000-0000-000".equals(LoginServices.GetNBBM())) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            setContentView(R.layout.submit_two);
            BMMC = getIntent().getStringExtra("BMMC");
            NBBM = getIntent().getStringExtra("NBBM");
            // The adapters must exist before any handler message arrives, because cases 1, 2 and
            // 99 call refresh on them; they read the activity's lists directly.
            adapterSelectedPerson = new Adapter_SelectedPerson(getApplicationContext());
            adapterSubPerson = new Adapter_SubPerson(getApplicationContext());

            // Cancelable progress dialog; message 0 dismisses it once the group fetch ends,
            // whether it succeeds or fails.
            pd = ProgressDialog.show(this, "请稍候", "正在刷新...", true, true);
            getRelativeGroup();// 获取分组
        }
    }

    private void getRelativeGroup() {
        diaryList_relativeGroup.clear();
        // The SOAP call is blocking, so it runs off the UI thread and reports back only through
        // myHandler.
        new Thread() {
            public void run() {
                try {
                    // Calls Move_GetDate with Code "0124". Info is a JSON string whose values are
                    // Base64-encoded, and SNum, ipdz and yhnm carry the session values.
                    SoapObject request = new SoapObject(
                            "http://tempuri.org/", "Move_GetDate");

                    request.addProperty("Code", "0124");

                    String sendData = "{\"root\":[{\"QZFL\":\"" + Base64.encode("单位")
                            + "\",\"JLNM\":\"" + Base64.encode(NBBM) + "\"}]}";

                    request.addProperty("Info", sendData);
                    request.addProperty("SNum", LoginActivity.SNum);
                    request.addProperty("ipdz", LoginActivity.IP);
                    request.addProperty("yhnm", LoginServices.GetNBBM());

                    // dotNet = true makes ksoap2 serialize the parameters the way an ASP.NET .asmx
                    // service expects.
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER11);
                    envelope.setOutputSoapObject(request);
                    envelope.bodyOut = request;
                    envelope.dotNet = true;
                    envelope.encodingStyle = SoapEnvelope.ENC;

                    HttpTransportSE httpTransport = new HttpTransportSE(
                            "https://oa.school.example/WebServer/Service/DBHelperOra.asmx");

                    httpTransport.call("http://tempuri.org/Move_GetDate", envelope);

                    String resStr = String.valueOf(envelope.getResponse());
                    Log.i("moa", "moa---------------" + resStr);

                    // String.valueOf turns a null response into "null", so the null check is done
                    // on getResponse itself. An empty result or "anyType{}" skips parsing, and the
                    // spinner is built from an empty list.
                    if ((envelope.getResponse() != null)
                            & !("anyType{}".equalsIgnoreCase(resStr))) {
                        JSONObject jsonresult = new JSONObject(resStr);

                        JSONArray array = jsonresult.getJSONArray("root");

                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                // Group row layout: index 0 FZNM (id), 1 FZMC (label), 2 FZBM
                                // (numeric sort code), 3 FJNM (parent id, empty at the top level).
                                // Each value is trimmed and then Base64-decoded.
                                strRelativeGroup = new String[] {
                                        Base64.decode(obj.getString("FZNM").toString().trim()),
                                        Base64.decode(obj.getString("FZMC").toString().trim()),
                                        Base64.decode(obj.getString("FZBM").toString().trim()),
                                        Base64.decode(obj.getString("FJNM").toString().trim())
                                };
                                diaryList_relativeGroup.add(strRelativeGroup);
                                exchange.add(strRelativeGroup);
                            }

                            //排序后
                            ArrayList<String[]> first = new ArrayList<String[]>();//第一层
                            for (int i = 0; i < exchange.size(); i++) {
                                // A row with an empty parent id is a top-level group.
                                if (exchange.get(i)[3].equals("")) {
                                    first.add(exchange.get(i));
                                }
                            }

                            // Exchange sort of the top-level rows by FZBM, ascending. parseInt
                            // throws on a non-numeric code, which ends in the catch block.
                            // Example: codes 3,1,2 become 1,2,3.
                            for (int i = 0; i < first.size(); i++) {
                                for (int j = i + 1; j < first.size(); j++) {
                                    int s1 = Integer.parseInt(first.get(i)[2]);
                                    int s2 = Integer.parseInt(first.get(j)[2]);
                                    if (s1 > s2) {
                                        String[] sa = first.get(i);
                                        first.set(i, first.get(j));
                                        first.set(j, sa);
                                    }
                                }
                            }

                            // For each top-level group, in sorted order, it collects the rows
                            // whose parent id equals that group's id, sorts them by FZBM, and
                            // appends them. Example: P1 (code 1) with children coded 7 and 2, and
                            // P2 (code 2) with child 5, give tol = [c2, c7, c5].
                            ArrayList<String[]> tol = new ArrayList<String[]>();
                            for (int i = 0; i < first.size(); i++) {
                                ArrayList<String[]> sec = new ArrayList<String[]>();
                                for (int k = 0; k < exchange.size(); k++) {
                                    if (exchange.get(k)[3].equals(first.get(i)[0])) {
                                        sec.add(exchange.get(k));
                                    }
                                }
                                for (int a = 0; a < sec.size() - 1; a++) {
                                    for (int b = a + 1; b < sec.size(); b++) {
                                        String str1 = sec.get(a)[2];
                                        String str2 = sec.get(b)[2];
                                        int s1 = Integer.parseInt(str1);
                                        int s2 = Integer.parseInt(str2);
                                        if (s1 > s2) {
                                            String[] sa = sec.get(a);
                                            sec.set(a, sec.get(b));
                                            sec.set(b, sa);
                                        }
                                    }
                                }
                                tol.addAll(sec);
                            }

                            // Rebuilt from tol only, keeping rows that have a parent. The spinner
                            // therefore lists only second-level groups, ordered by parent and then
                            // by code; top-level rows and rows nested deeper are not shown.
                            diaryList_relativeGroup.clear();
                            for (int i = 0; i < tol.size(); i++) {
                                if (!tol.get(i)[3].equals("")) {
                                    diaryList_relativeGroup.add(tol.get(i));
                                    System.out.println("-----------"+tol.get(i)[2]+"   "+tol.get(i)[1]);
                                }
                            }
                        }
                    }
                    // Message 0 is sent on the success, empty and exception paths alike, so the
                    // dialog always closes. initView then uses whatever diaryList_relativeGroup
                    // holds at that point.
                    myHandler.sendEmptyMessage(0);
                } catch (Exception e) {
                    resultStr = "0";
                    myHandler.sendEmptyMessage(0);
                    System.out.println("moa---------失败！");
                    System.out.println("moa--------------" + e);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Fetches the members of the group at selectedGroup_position and always replies, with message
     * 1 or 99.
     */
    private void getSubPerson() {
        new Thread() {
            public void run() {
                ArrayList<String[]> diaryList_subPerson = new ArrayList<String[]>();// 子线程填新列表，由界面线程换上
                try {
                    SoapObject request = new SoapObject(
                            "http://tempuri.org/", "Move_GetDate");

                    request.addProperty("Code", "0126");

                    // Code "0126" with YHFL and fznm; fznm is the Base64 of the selected group's
                    // FZNM (column 0).
                    String sendData = "{\"root\":[{\"YHFL\":\""
                            + Base64.encode("分组")
                            + "\",\"fznm\":\""
                            + Base64.encode(diaryList_relativeGroup
                            .get(selectedGroup_position)[0]) + "\"}]}";

                    request.addProperty("Info", sendData);
                    request.addProperty("SNum", LoginActivity.SNum);
                    request.addProperty("ipdz", LoginActivity.IP);
                    request.addProperty("yhnm", LoginServices.GetNBBM());

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER11);
                    envelope.setOutputSoapObject(request);
                    envelope.bodyOut = request;
                    envelope.dotNet = true;
                    envelope.encodingStyle = SoapEnvelope.ENC;

                    HttpTransportSE httpTransport = new HttpTransportSE(
                            "https://oa.school.example/WebServer/Service/DBHelperOra.asmx");

                    httpTransport.call("http://tempuri.org/Move_GetDate", envelope);

                    String resStr = String.valueOf(envelope.getResponse());
                    Log.i("moa", "moa-------------" + resStr);

                    // A null, empty or zero-length result still sends message 1 with an empty
                    // list, which clears the candidate list.
                    if ((envelope.getResponse() != null)
                            & !("anyType{}".equalsIgnoreCase(resStr))) {
                        JSONObject jsonresult = new JSONObject(resStr);

                        JSONArray array = jsonresult.getJSONArray("root");

                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                // Person row layout: 0 YHNM (id used for matching), 1 YHXM
                                // (displayed name), 2 YHBM (numeric sort code).
                                strSubPerson = new String[] {
                                        Base64.decode(obj.getString("YHNM").toString().trim()),
                                        Base64.decode(obj.getString("YHXM").toString().trim()),
                                        Base64.decode(obj.getString("YHBM").toString().trim())
                                        };
                                diaryList_subPerson.add(strSubPerson);
                            }
                            // Same exchange sort as the groups, by YHBM ascending; a non-numeric
                            // code throws and leads to message 99.
                            for (int i = 0; i < diaryList_subPerson.size() - 1; i++) {
                                for (int j = i + 1; j < diaryList_subPerson.size(); j++) {
                                    String str1 = diaryList_subPerson.get(i)[2];
                                    String str2 = diaryList_subPerson.get(j)[2];
                                    int s1 = Integer.parseInt(str1);
                                    int s2 = Integer.parseInt(str2);
                                    if (s1 > s2) {
                                        String[] sa = diaryList_subPerson.get(i);
                                        diaryList_subPerson.set(i,
                                                diaryList_subPerson.get(j));
                                        diaryList_subPerson.set(j, sa);
                                    }
                                }
                            }
                            myHandler.obtainMessage(1, diaryList_subPerson).sendToTarget();
                        } else {
                            System.out.println("moa---------失败！");
                            myHandler.obtainMessage(1, diaryList_subPerson).sendToTarget();
                        }
                    } else {
                        myHandler.obtainMessage(1, diaryList_subPerson).sendToTarget();
                    }
                } catch (Exception e) {
                    System.out.println("moa---------失败！");
                    System.out.println("moa--------------" + e);
                    e.printStackTrace();
                    myHandler.sendEmptyMessage(99);
                }
            }
        }.start();
    }

    /**
     * Spinner labels come from column 1 in the same order as diaryList_relativeGroup, so a spinner
     * position is also an index into that list.
     */
    protected void initView(){

        stringSpinner = new String[diaryList_relativeGroup.size()];
        for (int i = 0; i < diaryList_relativeGroup.size(); i++) {
            stringSpinner[i] = diaryList_relativeGroup.get(i)[1];
        }

        adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, stringSpinner);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s1 = (Spinner) findViewById(R.id.spinner);
        s1.setAdapter(adapter);

        // Spinner normally reports its initial selection after the adapter is set, which loads the
        // first group's members without a tap. An empty group list gives no selection and so no
        // fetch.
        s1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                Log.i("moa", "---------------item-------" + position);
                selectedGroup_position = position;
                getSubPerson();// 获取子下属
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ListView list_subperson = (ListView) findViewById(R.id.list_subperson);
        list_subperson.setAdapter(adapterSubPerson);
        list_subperson.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                // The row moves from candidates to selected. Both adapters are refreshed because
                // each reads its list directly.
                diaryList_SelectPerson.add(diaryList_subPerson.get(position));
                diaryList_subPerson.remove(position);
                adapterSubPerson.refresh();
                adapterSelectedPerson.refresh();
            }
        });

        ListView list_SelectPerson = (ListView) findViewById(R.id.list_SelectPerson);
        list_SelectPerson.setAdapter(adapterSelectedPerson);
        list_SelectPerson.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                // The row goes back to the end of the candidate list, so the YHBM order from the
                // fetch is not restored.
                diaryList_subPerson.add(diaryList_SelectPerson.get(position));
                diaryList_SelectPerson.remove(position);
                adapterSubPerson.refresh();
                adapterSelectedPerson.refresh();
            }
        });

    }

    /**
     * Copies every candidate in order and clears the source only after the loop, so the indices
     * stay valid while copying.
     */
    public void selectedAll(View v){
        for (int i = 0; i < diaryList_subPerson.size(); i++) {
            diaryList_SelectPerson.add(diaryList_subPerson.get(i));
        }
        diaryList_subPerson.clear();
        adapterSubPerson.refresh();
        adapterSelectedPerson.refresh();
    }

    /**
     * Mirror of selectedAll: every selected row returns to the end of the candidate list.
     */
    public void deleteAll(View v){
        for (int i = 0; i < diaryList_SelectPerson.size(); i++) {
            diaryList_subPerson.add(diaryList_SelectPerson.get(i));
        }
        diaryList_SelectPerson.clear();
        adapterSubPerson.refresh();
        adapterSelectedPerson.refresh();
    }

    /**
     * Routed through the handler so cancel follows the same finish path as submit, with result 1.
     */
    public void exitbutton1(View v){
        myHandler.sendEmptyMessage(5);
    }

    public void exitbutton0(View v){
        // An empty selection gets a toast and no submit. validateSubmit refuses more than one
        // target when lcfs is "同时" and sfyj is "是".
        if (diaryList_SelectPerson.size() > 0) {
            // 验证提交的合法性
            if (!validateSubmit()) {
                Toast.makeText(getApplicationContext(), "移交环节只能选择一个目标用户！",
                        Toast.LENGTH_SHORT).show();
            } else {

                pd = ProgressDialog.show(this, "请稍候", "正在刷新...", true, true);
                // Runs on the UI thread; the dialog shown above closes when message 3 is handled.
                getSelectUserStr();
            }
        } else {
            Toast.makeText(getApplicationContext(), "请选择人员！", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Returns false only when all three hold: lcfs is "同时", sfyj is "是", and two or more people
     * are selected. Example: with those flags and 2 selected, false; with 1 selected, true.
     */
    private boolean validateSubmit() {

        if ((!lcfs.equalsIgnoreCase("同时")) || (!sfyj.equalsIgnoreCase("是"))
                || (diaryList_SelectPerson.size() <= 1)) {
            return true;
        }

        return false;
    }
    /**
     * 获取已选用户结果字符串
     */
    private void getSelectUserStr() {
        // Joins ids and names in selection order. Example: rows {"u1","A"} and {"u2","B"} give
        // rynm "u1,u2" and ryxm "A,B".
        String rynm = "", ryxm = "";
        for (int i = 0; i < diaryList_SelectPerson.size(); i++) {
            if (rynm == "") {
                rynm = diaryList_SelectPerson.get(i)[0];
                ryxm = diaryList_SelectPerson.get(i)[1];
            } else {
                rynm += "," + diaryList_SelectPerson.get(i)[0];
                ryxm += "," + diaryList_SelectPerson.get(i)[1];
            }
        }
        // The result goes out through static fields, not the result Intent; the caller reads them
        // after receiving result 20.
        publicClassAsService.rynm = rynm;
        publicClassAsService.ryxm = ryxm;
        resultStr = "1";
        myHandler.sendEmptyMessage(3);
    }

    /**
     * Sets the radio buttons from lcfs and fsdx; it runs on message 4.
     */
    protected void initRadioGroup() {
        radioButtonSimultaneously = (RadioButton) findViewById(R.id.radioButtonSimultaneously);
        radioButtonSuccessively = (RadioButton) findViewById(R.id.radioButtonSuccessively);
        radioButtonSendMsg = (RadioButton) findViewById(R.id.radioButtonSendMsg);
        RadioButtonNoSend = (RadioButton) findViewById(R.id.RadioButtonNoSend);

        if (lcfs.equalsIgnoreCase("同时")) {
            radioButtonSimultaneously.setChecked(true);
        } else {
            radioButtonSuccessively.setChecked(true);
        }
        if (fsdx.equalsIgnoreCase("是")) {
            radioButtonSendMsg.setChecked(true);
        } else {
            RadioButtonNoSend.setChecked(true);
        }
    }

    /**
     * ListView adapter over diaryList_SelectPerson that shows column 1 (the name). The res
     * parameter of the second constructor is ignored, and every item id is 0.
     */
    class Adapter_SelectedPerson extends BaseAdapter {
        private Context context;

        public Adapter_SelectedPerson(Context context) {
            super();
            this.context = context;
        }

        public Adapter_SelectedPerson(Context context, int res) {
            super();
            this.context = context;
        }

        public void refresh() {
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return diaryList_SelectPerson.size();
        }

        @Override
        public Object getItem(int position) {
            return diaryList_SelectPerson.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public void more() {

        }

        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled convertView is reused. A new row is inflated with no parent, so the row
            // layout's root layout parameters are not applied from the ListView.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.list_item_1line_1obj_fordelete, null);
            }
            // If the list shrank before the ListView caught up, it shows a toast instead of
            // throwing and returns the view without filling it.
            if (diaryList_SelectPerson.size() > position) {
                TextView tvContent = (TextView) convertView
                        .findViewById(R.id.person_name);
                tvContent.setText(diaryList_SelectPerson.get(position)[1]);
            } else {
                Toast.makeText(context, "操作过于频繁！", Toast.LENGTH_SHORT).show();
            }
            return convertView;
        }
    }

    /**
     * Same design as Adapter_SelectedPerson, but over the candidate list and with the selection
     * row layout.
     */
    class Adapter_SubPerson extends BaseAdapter {
        private Context context;

        public Adapter_SubPerson(Context context) {
            super();
            this.context = context;
        }

        public Adapter_SubPerson(Context context, int res) {
            super();
            this.context = context;
        }

        public void refresh() {
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return diaryList_subPerson.size();
        }

        @Override
        public Object getItem(int position) {
            return diaryList_subPerson.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public void more() {

        }

        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.list_item_1line_1obj_forselect, null);
            }
            // Same guard as the selected-person adapter, for a position past the current end of
            // the candidate list.
            if (diaryList_subPerson.size() > position) {
                TextView tvContent = (TextView) convertView
                        .findViewById(R.id.person_name);
                tvContent.setText(diaryList_subPerson.get(position)[1]);
            } else {
                Toast.makeText(context, "操作过于频繁！", Toast.LENGTH_SHORT).show();
            }
            return convertView;
        }
    }
}
