/*
 * Lets the user choose the people who receive the next step of a record, by moving entries between
 * a list of candidates and a list of selected people, and then submits the choice over SOAP.
 * Creating the activity starts two worker threads: one loads the groups and, through handler
 * message 0, then loads the preset selected people (message 2), which builds the spinner and lists
 * in initView; the other loads the rule and SMS flags and sets the radio buttons (message 4).
 * Picking a group in the spinner loads that group's members (message 1). The two inner adapters
 * read the activity's shared ArrayLists directly. Submitting posts message 3, which sets result 20
 * or 21 and finishes the activity.
 */
package belviRel.hnsxymoa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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

public class Submit_Two_Activity extends Activity{
	private LinearLayout layout;
    private Adapter_SubPerson adapterSubPerson;
    private Adapter_SelectedPerson adapterSelectedPerson;
    /**
     * Spinner of group names; its labels are the name column of diaryList_relativeGroup, in the
     * same order, so a spinner position is also an index into that list.
     */
    Spinner s1;
    ProgressDialog pd;
    private RadioButton radioButtonSimultaneously,radioButtonSuccessively;//同时，依次
    private RadioButton radioButtonSendMsg,RadioButtonNoSend;//发送短信，否
    /**
     * Result of the last submit; the handler treats "1" as success and any other value as failure.
     */
    private String resultStr="0";
	String[] strRelativeUser;//关系人员
	String[] strSubPerson,strRelativeGroup;
    private String choicedstateNbbm="";
	/**
	 * Rule, SMS and sfyj flags start with these defaults and are overwritten by the server values
	 * in getStreamTypeAndSms.
	 */
	private String lcfs="同时";
	private String fsdx="否";
	private String sfyj="否";
	/**
	 * Index into diaryList_relativeGroup; it stays 0 until the spinner reports a selection, so the
	 * first person load uses the first group.
	 */
	private int selectedGroup_position;
	private String[] stringSpinner;
	ArrayAdapter<String> adapter;
	private String BMMC="";
	private String NBBM="";
	private String fznm = "";
	
	/**
	 * Group rows are {FZNM, FZMC, FZBM, FJNM} after decoding: an id, a display name, a numeric
	 * sort code and the parent id, which is empty for top-level groups.
	 */
	ArrayList<String[]>  diaryList_relativeGroup =  new ArrayList<String[]>();
	/**
	 * Candidate rows are {YHNM, YHXM, YHBM} and selected rows are {YHNM, YHXM, ZHBM, YHBM}; rows
	 * move between the two lists, which works because only index 0 (id) and index 1 (name) are
	 * read after loading.
	 */
	ArrayList<String[]>  diaryList_subPerson =  new ArrayList<String[]>();
	ArrayList<String[]>  diaryList_SelectPerson =  new ArrayList<String[]>();
	/**
	 * Holds every group row received and serves as the workspace for the hierarchical sort in
	 * getRelativeGroup.
	 */
	ArrayList<String[]>  exchange =  new ArrayList<String[]>();

	/**
	 * The HJNM extra takes priority over the choicedstateNbbm extra. Both loaders start before any
	 * view is bound; the progress dialog stays up until the group load reports back through
	 * message 0.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.submit_two);
		choicedstateNbbm=this.getIntent().hasExtra("HJNM")?this.getIntent().getStringExtra("HJNM"):this.getIntent().getStringExtra("choicedstateNbbm");
		
		BMMC = this.getIntent().getStringExtra("BMMC");
		NBBM = this.getIntent().getStringExtra("NBBM");
		Log.i("moa", "choicedstateNbbm------------"+choicedstateNbbm);
		Log.i("moa", "choicedstateNbbm------------"+NBBM);
		adapterSelectedPerson = new Adapter_SelectedPerson(getApplicationContext());
		adapterSubPerson = new Adapter_SubPerson(getApplicationContext());
		pd = ProgressDialog.show(this, "请稍候", "正在刷新...",true,true);
		
		getRelativeGroup();//去获得关系组数据，载入后再取环节人员
		
		getStreamTypeAndSms();//获得传递规则和发送短信
	}
	/**
	 * Created on the main thread, so each case runs there. Worker threads only build local data
	 * and post it here, and every change to the adapter-backed lists is made in this handler or in
	 * click handlers.
	 */
	Handler myHandler= new Handler(){
        public void handleMessage(Message msg) {   
             switch (msg.what) {   
             case 0:
            	 if(pd!=null)
					pd.dismiss();
            	 getRelativeUser();
                 break; 
             //case 1 is yonghu
             case 1:
            	 diaryList_subPerson = (ArrayList<String[]>) msg.obj;
            	 // Walks backwards so that removing index i does not shift entries that are still
            	 // to be checked; a candidate whose id matches an already selected person is
            	 // dropped, so nobody shows in both lists.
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
             case 99:
            	 diaryList_subPerson = new ArrayList<String[]>();
            	 adapterSubPerson.refresh();
            	 Toast.makeText(getApplicationContext(), "获取人员失败！", Toast.LENGTH_SHORT).show();
            	 break;
             case 2:
            	 // Added rather than assigned, keeping any rows already present; initView runs
            	 // only here, so the views are bound only after both the group and the
            	 // preset-person loads have finished, even if either failed.
            	 diaryList_SelectPerson.addAll((ArrayList<String[]>) msg.obj);
            	 adapterSelectedPerson.refresh();
            	 initView();
            	 break;
             case 3:
            	 // Result code 20 signals success to the caller and 21 signals failure.
            	 if(resultStr.equalsIgnoreCase("1")){
           		 setResult(20);
           		 }
           		 else
           		 {
           		 	setResult(21);
           		 }
           		 pd.dismiss();
           		 finish();
           		 new AlertDialog.Builder(Submit_Two_Activity.this)
		   		 .setIcon(getResources().getDrawable(R.drawable.login_error_icon))
		   		 .setTitle("提示").setMessage(resultStr.equalsIgnoreCase("1")?"提交成功":"提交失败").create().show();
            	 break;
            case 4:
            	initRadioGroup();
            	break;
             }   
             super.handleMessage(msg);   
        }
	};
	
	/**
	 * Loads the groups on a worker thread and always posts message 0 afterwards, on success or
	 * failure, so the chain that loads people and builds the views goes on.
	 */
	private void getRelativeGroup() {
		diaryList_relativeGroup.clear();
	    new Thread(){
			@Override
			public void run() {
				try{
					// 获得关系人员--分组
					SoapObject soapObject = new SoapObject ("http://tempuri.org/", "Move_GetDate");
					// The Info property is a JSON string whose values are each Base64-encoded; the
					// server's answer is also a JSON string with Base64 values under "root".
					soapObject.addProperty("Code","0124");
				
					soapObject.addProperty("Info", "{\"root\":[{"
					 		+"\"QZFL\":\"" + Base64.encode("环节") + "\","
					 		+"\"JLNM\":\"" + Base64.encode(NBBM) + "\","
					 		+"\"XZHJ\":\"" + Base64.encode(choicedstateNbbm)+ "\""
						 	+"}]}");
					soapObject.addProperty("SNum",LoginActivity.SNum);
					soapObject.addProperty("ipdz",LoginActivity.IP);
					soapObject.addProperty("yhnm", LoginServices.GetNBBM());

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope (
							SoapEnvelope.VER11);
					System.out.println("0124----"+soapObject);
					envelope.setOutputSoapObject(soapObject);
					envelope.bodyOut = soapObject;
					envelope.dotNet = true;
					envelope.encodingStyle = SoapEnvelope.ENC;
					HttpTransportSE httpTransport = new HttpTransportSE(
							"https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
					httpTransport.call("http://tempuri.org/Move_GetDate", envelope);
					String resStr=String.valueOf(envelope.getResponse());
					Log.i("moa", "moa---分组"+resStr);
					// Parsing is skipped when the response is null or the literal "anyType{}",
					// which the code treats as an empty answer; the lists then stay empty.
					if (envelope.getResponse() != null & !"anyType{}".equalsIgnoreCase(resStr)) {
						JSONObject jsonresult = new JSONObject(resStr);
						JSONArray array = jsonresult.getJSONArray("root");
							if (array.length() > 0) {
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = array.getJSONObject(i);
									// Column order matters: index 0 id, 1 name, 2 sort code, 3
									// parent id, and every later step reads them by these indices.
									strRelativeGroup=new String[] {
											Base64.decode(obj.getString("FZNM").toString().trim()),//注意顺序
											Base64.decode(obj.getString("FZMC").toString().trim()),
											Base64.decode(obj.getString("FZBM").toString().trim()),
											Base64.decode(obj.getString("FJNM").toString().trim()) };
									diaryList_relativeGroup.add(strRelativeGroup);
									
									// The rows go into both lists; if a sort code below is not
									// numeric, Integer.parseInt throws, the catch posts message 0,
									// and diaryList_relativeGroup keeps these unsorted rows.
									exchange.add(strRelativeGroup);
									fznm=strRelativeGroup[0];
									
								}
								//String[]---将分组的一级部门压入
								ArrayList<String[]>  middle =  new ArrayList<String[]>();
								
								// Collects rows with an empty parent id as the top-level groups
								// that drive the ordering below.
								for(int i=0;i<exchange.size()-1;i++){//取出没有上级的分组
									if(exchange.get(i)[3].equals("")){
										middle.add(exchange.get(i));
									}
								}
								
								// Exchange sort of the top-level groups by ascending numeric code;
								// for example codes "3" then "1" are swapped so "1" comes first.
								for(int i=0;i<middle.size()-1;i++){
									for(int j=i+1;j<middle.size();j++){
										int s1 = Integer.parseInt(middle.get(i)[2]);
										int s2 = Integer.parseInt(middle.get(j)[2]);
										if(s1 >s2){//s1大于s2的话，交换value
											String [] s = middle.get(i);
											middle.set(i, middle.get(j));
											middle.set(j, s);
										}
									}
								}
								
								// For each top-level group t, every pair i<j is checked: when both
								// rows have t as parent they are put in ascending code order, and
								// when only the later row has t as parent it is swapped ahead of
								// the earlier row.
								for(int t=0;t<middle.size()-1;t++){
									for(int i=0;i<exchange.size()-1;i++){
										for(int j=i+1;j<exchange.size();j++){
											if(exchange.get(i)[3].equals(middle.get(t)[0])){
												if(exchange.get(j)[3].equals(middle.get(t)[0])){
													int s1 = Integer.parseInt(exchange.get(i)[2]);
													int s2 = Integer.parseInt(exchange.get(j)[2]);
													if(s1 >s2){//s1大于s2的话，交换value
														String [] s = exchange.get(i);
														exchange.set(i, exchange.get(j));
														exchange.set(j, s);
													}
												}
												
											}
											else{
												if(exchange.get(j)[3].equals(middle.get(t)[0])){
													String [] s = exchange.get(i);
													exchange.set(i, exchange.get(j));
													exchange.set(j, s);
												}
											}
										}
									}
								}
								
								// Rebuilt from the sorted rows but keeping only those with a
								// parent, so top-level groups never appear in the spinner.
								diaryList_relativeGroup.clear();
								for(int i=0;i<exchange.size();i++){//只保留有上级的分组
									if(!exchange.get(i)[3].equals("")){
										diaryList_relativeGroup.add(exchange.get(i));
									}
								}
							}
					}
					myHandler.sendEmptyMessage(0);
				}catch(Exception e){
					// Resets the submit result and still posts message 0, so the progress dialog
					// closes and the person load starts.
					resultStr="0";
					myHandler.sendEmptyMessage(0);
					System.out.println("moa---------失败！");
					System.out.println("moa--------------"+e);
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Loads the people already assigned for the selected group. It runs from message 0, so the
	 * group list is loaded by then; the field list is cleared here on the main thread before the
	 * worker starts.
	 */
	private void getRelativeUser() {
		diaryList_SelectPerson.clear();
		new Thread(){
			@Override
			public void run() {
				ArrayList<String[]>  diaryList_SelectPerson =  new ArrayList<String[]>();// 子线程填新列表，由界面线程加入
				try{
					// 获得关系人员--个人
					//上级内码为空时传分组内码，否则传上级内码
					String fjnm;
					
					// Sends the group's parent id, or its own id when the parent is empty. With no
					// groups, get throws IndexOutOfBoundsException, and the catch still posts an
					// empty list so initView runs.
					if(diaryList_relativeGroup.get(selectedGroup_position)[3].equals("")){
						fjnm=diaryList_relativeGroup.get(selectedGroup_position)[0];
					}
					else
					{
						fjnm=diaryList_relativeGroup.get(selectedGroup_position)[3];
					}
					System.out.println("0126---1"+fjnm+"-- --"+diaryList_relativeGroup.get(selectedGroup_position)[0]+"-- --"+diaryList_relativeGroup.get(selectedGroup_position)[3]);
					SoapObject soapObject = new SoapObject ("http://tempuri.org/", "Move_GetDate");
					soapObject.addProperty("Code","0126");
					// Same request shape as the candidate query below, but with YHFL set to "环节"
					// and the resolved parent id as FZNM.
					soapObject.addProperty("Info", "{\"root\":[{"
					 		+"\"YHFL\":\"" + Base64.encode("环节") + "\","
					 		+"\"FZNM\":\"" + Base64.encode(fjnm) + "\","
					 		+"\"JLNM\":\"" + Base64.encode(NBBM) + "\","
					 		+"\"XZHJ\":\"" + Base64.encode(choicedstateNbbm)+ "\""
						 	+"}]}");
					soapObject.addProperty("SNum",LoginActivity.SNum);
					soapObject.addProperty("ipdz",LoginActivity.IP);
					soapObject.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope (
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(soapObject);
					envelope.bodyOut = soapObject;
					envelope.dotNet = true;
					envelope.encodingStyle = SoapEnvelope.ENC;
					HttpTransportSE httpTransport = new HttpTransportSE(
							"https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
					httpTransport.call("http://tempuri.org/Move_GetDate", envelope);
					String resStr=String.valueOf(envelope.getResponse());
					Log.i("moa", "moa-----分组列表"+resStr);
					if (envelope.getResponse() != null & !"anyType{}".equalsIgnoreCase(resStr)) {
						JSONObject jsonresult = new JSONObject(resStr);
						JSONArray array = jsonresult.getJSONArray("root");
							if (array.length() > 0) {
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = array.getJSONObject(i);
									strRelativeUser=new String[] {
											Base64.decode(obj.getString("YHNM").toString().trim()),//注意顺序
											Base64.decode(obj.getString("YHXM").toString().trim()),
											Base64.decode(obj.getString("ZHBM").toString().trim()),
											Base64.decode(obj.getString("YHBM").toString().trim())};
									diaryList_SelectPerson.add(strRelativeUser);
								}
								// Exchange sort by ascending numeric YHBM (index 3); a non-numeric
								// value throws and the catch posts the partly built list.
								for(int i=0;i<diaryList_SelectPerson.size()-1;i++)
								{
									for(int j=i+1;j<diaryList_SelectPerson.size();j++)
									{
										String s_1 = diaryList_SelectPerson.get(i)[3];
										String s_2 = diaryList_SelectPerson.get(j)[3];
										int s1 = Integer.parseInt(s_1);
										int s2 = Integer.parseInt(s_2);
										if(s1>s2){
											String [] s = diaryList_SelectPerson.get(i);
											diaryList_SelectPerson.set(i, diaryList_SelectPerson.get(j));
											diaryList_SelectPerson.set(j, s);
										}
									}
								}
							}
						// Message 2 is posted on every path, including an empty answer and an
						// exception, so the views are always built.
						myHandler.obtainMessage(2, diaryList_SelectPerson).sendToTarget();
					}
					else{
						System.out.println("------到这里-------");
						myHandler.obtainMessage(2, diaryList_SelectPerson).sendToTarget();
					}
					
				}catch(Exception e){
					System.out.println("moa---------失败！");
					System.out.println("moa--------------"+e);
					e.printStackTrace();
					myHandler.obtainMessage(2, diaryList_SelectPerson).sendToTarget();
				}
			}
		}.start();
	}
	/**
	 * Reloads the candidates for the group at selectedGroup_position. The list is cleared and the
	 * adapter refreshed first, so an old group's members do not stay visible while the request
	 * runs.
	 */
	private void getSubPerson(){
		diaryList_subPerson.clear();
		adapterSubPerson.refresh();
		new Thread(){
			@Override
			public void run() {
				ArrayList<String[]>  diaryList_subPerson =  new ArrayList<String[]>();// 子线程填新列表，由界面线程换上
				try{
					// 获得关系人员--个人
					String fjnm;
					
					if(diaryList_relativeGroup.get(selectedGroup_position)[3].equals("")){
						fjnm=diaryList_relativeGroup.get(selectedGroup_position)[0];
					}
					else
					{
						fjnm=diaryList_relativeGroup.get(selectedGroup_position)[3];
					}
					System.out.println("0126---2   "+fjnm+"-- --"+diaryList_relativeGroup.get(selectedGroup_position)[0]+"-- --"+diaryList_relativeGroup.get(selectedGroup_position)[3]);
					SoapObject soapObject = new SoapObject ("http://tempuri.org/", "Move_GetDate");
					soapObject.addProperty("Code","0126");
					// Asks with YHFL "分组" and the group's own id, unlike getRelativeUser, which
					// may send the parent id.
					soapObject.addProperty("Info","{\"root\":[{"
					 		+"\"YHFL\":\"" + Base64.encode("分组") + "\","
					 		+"\"FZNM\":\"" + Base64.encode(diaryList_relativeGroup.get(selectedGroup_position)[0]) + "\","
					 		+"\"JLNM\":\"" + Base64.encode(NBBM) + "\","
					 		+"\"XZHJ\":\"" + Base64.encode(choicedstateNbbm)+ "\""
						 	+"}]}");
					soapObject.addProperty("SNum",LoginActivity.SNum);
					soapObject.addProperty("ipdz",LoginActivity.IP);
					soapObject.addProperty("yhnm", LoginServices.GetNBBM());
					System.out.println("0126------!!!"+soapObject);
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope (
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(soapObject);
					envelope.bodyOut = soapObject;
					envelope.dotNet = true;
					envelope.encodingStyle = SoapEnvelope.ENC;
					HttpTransportSE httpTransport = new HttpTransportSE(
							"https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
					httpTransport.call("http://tempuri.org/Move_GetDate", envelope);
					String resStr=String.valueOf(envelope.getResponse());
					Log.i("moa", "moa------个人"+resStr);
					if (envelope.getResponse() != null & !"anyType{}".equalsIgnoreCase(resStr)) {
						JSONObject jsonresult = new JSONObject(resStr);
						JSONArray array = jsonresult.getJSONArray("root");
							if (array.length() > 0) {
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = array.getJSONObject(i);
									// Candidate rows have three columns; index 2 (YHBM) is the
									// sort key used just below.
									strSubPerson=new String[] {
											Base64.decode(obj.getString("YHNM").toString().trim()),//注意顺序
											Base64.decode(obj.getString("YHXM").toString().trim()),
											Base64.decode(obj.getString("YHBM").toString().trim())};
									diaryList_subPerson.add(strSubPerson);
								}
								// Exchange sort by ascending numeric YHBM; for example codes
								// "20","5","9" end as "5","9","20".
								for(int i=0;i<diaryList_subPerson.size()-1;i++)
								{
									for(int j=i+1;j<diaryList_subPerson.size();j++)
									{
										String s_1 = diaryList_subPerson.get(i)[2];
										String s_2 = diaryList_subPerson.get(j)[2];
										int s1 = Integer.parseInt(s_1);
										int s2 = Integer.parseInt(s_2);
										if(s1>s2)
										{
											String [] s = diaryList_subPerson.get(i);
											diaryList_subPerson.set(i, diaryList_subPerson.get(j));
											diaryList_subPerson.set(j, s);
										}
									}
								}
								// The handler replaces the field list with this one and removes
								// anyone already selected.
								myHandler.obtainMessage(1, diaryList_subPerson).sendToTarget();
							}else{
								System.out.println("moa---0126失败！");
								myHandler.obtainMessage(1, diaryList_subPerson).sendToTarget();
							}
					}
					else{
						myHandler.obtainMessage(1, diaryList_subPerson).sendToTarget();
					}
				}catch(Exception e){
					System.out.println("moa---------失败！");
					System.out.println("moa--------------"+e);
					e.printStackTrace();
					// On failure message 99 empties the candidate list and shows a toast, instead
					// of keeping stale members.
					myHandler.sendEmptyMessage(99);
				}
			}
		}.start();
	}
	
	/**
	 * Reads the rule (LCFS), SMS (FSDX) and sfyj flags from the first returned row into the
	 * fields, then posts message 4 so initRadioGroup shows them.
	 */
	private void getStreamTypeAndSms() {
		new Thread(){
			@Override
			public void run() {
				try{
					// 获得传递规则和发送短信
					SoapObject soapObject = new SoapObject ("http://tempuri.org/", "Move_GetDate");
					soapObject.addProperty("Code","0123");
					soapObject.addProperty("Info", "{\"root\":[{"
							+"\"hjnm\":\""+Base64.encode(choicedstateNbbm)+"\""
							+"}]}");
					soapObject.addProperty("SNum",LoginActivity.SNum);
					soapObject.addProperty("ipdz",LoginActivity.IP);
					soapObject.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope (
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(soapObject);
					envelope.bodyOut = soapObject;
					envelope.dotNet = true;
					envelope.encodingStyle = SoapEnvelope.ENC;
					HttpTransportSE httpTransport = new HttpTransportSE(
							"https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
					httpTransport.call("http://tempuri.org/Move_GetDate", envelope);
					Object result=envelope.getResponse();
					String resStr=String.valueOf(result);
					Log.i("moa", "moa---------------"+resStr);
					if (envelope.getResponse() != null & !"anyType{}".equalsIgnoreCase(resStr)) {
						JSONObject jsonresult = new JSONObject(resStr);
						JSONArray array = jsonresult.getJSONArray("root");
							if (array.length() > 0) {
								JSONObject obj = array.getJSONObject(0);
								lcfs=Base64.decode(obj.getString("LCFS").toString().trim());
								fsdx=Base64.decode(obj.getString("FSDX").toString().trim());
								sfyj=Base64.decode(obj.getString("SFYJ").toString().trim());
							}
						// Message 4 is posted only from this branch or from the catch, so the
						// radio buttons are set up only after this request has finished.
						myHandler.sendEmptyMessage(4);
					}
				}catch(Exception e){
					System.out.println("moa---------失败！");
					System.out.println("moa--------------"+e);
					e.printStackTrace();
					myHandler.sendEmptyMessage(4);
				}
			}
		}.start();
	}
	
	/**
	 * Binds the spinner and both lists. The spinner's labels are copied from the group names, and
	 * the two list adapters read the shared ArrayLists live.
	 */
	protected void initView() {
		stringSpinner = new String[diaryList_relativeGroup.size()];
		for(int i=0;i<diaryList_relativeGroup.size();i++){
			stringSpinner[i] = diaryList_relativeGroup.get(i)[1];
		}
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, stringSpinner); 
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			s1 = (Spinner)findViewById(R.id.spinner); 
			s1.setAdapter(adapter); 
			// Each selection stores the index and reloads the candidates; the spinner's first
			// selection after its adapter is set also fires this, which loads the first group's
			// members.
			s1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { 
				@Override 
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, 
				long arg3) { 
						Log.i("moa", "---------------item-------"+arg2);
						selectedGroup_position=arg2;
						getSubPerson();//获得该分组的人员
				} 
				@Override 
				public void onNothingSelected(AdapterView<?> arg0) { 
				} 
			});
			ListView list_subperson=(ListView)findViewById(R.id.list_subperson);
			list_subperson.setAdapter(adapterSubPerson);
			list_subperson.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					// Tapping a candidate moves that row to the selected list; both adapters must
					// be refreshed because both counts change.
					diaryList_SelectPerson.add(diaryList_subPerson.get(position));
					diaryList_subPerson.remove(position);
					adapterSubPerson.refresh();
					adapterSelectedPerson.refresh();
				}
			});
			
			ListView list_SelectPerson=(ListView)findViewById(R.id.list_SelectPerson);
			list_SelectPerson.setAdapter(adapterSelectedPerson);
			list_SelectPerson.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					// Tapping a selected person moves the row back to the candidates, the reverse
					// of the handler above.
					diaryList_subPerson.add(diaryList_SelectPerson.get(position));
					diaryList_SelectPerson.remove(position);
					adapterSubPerson.refresh();
					adapterSelectedPerson.refresh();
				}
			});
	}
	
	/**
	 * Moves every candidate to the selected list, in their current order, and empties the
	 * candidates.
	 */
	public void selectedAll(View v){//全选
		for(int i=0;i<diaryList_subPerson.size();i++)
		{
			diaryList_SelectPerson.add(diaryList_subPerson.get(i));
		}
		diaryList_subPerson.clear();
		adapterSubPerson.refresh();
		adapterSelectedPerson.refresh();
	}
	
	/**
	 * Moves every selected person back to the candidates and empties the selected list.
	 */
	public void deleteAll(View v){//清空
		for(int i=0;i<diaryList_SelectPerson.size();i++)
		{
			diaryList_subPerson.add(diaryList_SelectPerson.get(i));
		}
		diaryList_SelectPerson.clear();
		adapterSubPerson.refresh();
		adapterSelectedPerson.refresh();
	}
	
	public void exitbutton1(View v){
		this.finish(); 
	}
	
	/**
	 * Submits only when at least one person is selected and validateSubmit passes; the new
	 * progress dialog is dismissed by message 3.
	 */
	public void exitbutton0(View v){//提交
		if(diaryList_SelectPerson.size()>0){
			if(!validateSubmit())
			{
				Toast.makeText(getApplicationContext(), "移交环节只能选择一个目标用户！", Toast.LENGTH_SHORT).show();
				return;
			}
			pd = ProgressDialog.show(this, "请稍候", "正在刷新...",true,true);
			updateSubmitData();
		}else{
			Toast.makeText(getApplicationContext(), "请选择人员！", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Rejects the submit only when the rule is "同时", sfyj is "是" and more than one person is
	 * selected; for example two people under those flags gives false, and one person gives true.
	 */
	private boolean validateSubmit(){//移交环节只能选一个
		if(lcfs.equalsIgnoreCase("同时")&&sfyj.equalsIgnoreCase("是")&&diaryList_SelectPerson.size()>1)
			return false;
		else
			return true;
	}
	
	/**
	 * Reads the radio buttons back into lcfs and fsdx; any state other than the two checked
	 * buttons maps to "依次" and "是". The buttons must already be bound by initRadioGroup.
	 */
	private void getRadioButtonstateK(){//获得传递规则和发送短信的状态
		if(radioButtonSimultaneously.isChecked()){//传递规则
			lcfs="同时";
		}else{
		lcfs="依次";
		}
		if(RadioButtonNoSend.isChecked()){//发送短信
			fsdx="否";
		}else{
			fsdx="是";
		}
	}
	
	/**
	 * Joins the selected ids with commas in list order; for ids "a","b" it returns "a,b", and an
	 * empty list gives an empty string.
	 */
	private String getSelectUserStr(){
		String tempStr = "";
		for(int i=0;i<diaryList_SelectPerson.size();i++){
			// Reference comparison against the same literal that initialised tempStr, so it is
			// true only on the first pass.
			if(tempStr == "")
				tempStr = diaryList_SelectPerson.get(i)[0];
			else tempStr = tempStr+","+diaryList_SelectPerson.get(i)[0];
		}
		return tempStr;
	}
	
	/**
	 * Sends the record id, step id and joined user ids, decodes the "Result" field into resultStr,
	 * and always ends by posting message 3.
	 */
	private void updateSubmitData() {
		new Thread(){
			@Override
			public void run() {
				try{
					// 保存流程数据
					SoapObject soapObject = new SoapObject ("http://tempuri.org/", "Move_Update");
					System.out.println(choicedstateNbbm);
					soapObject.addProperty("Code","0101");
					soapObject.addProperty("Info","{\"root\":[{"
							+"\"jlnm\":\""+Base64.encode(NBBM)+"\","
							+"\"xzhj\":\""+Base64.encode(choicedstateNbbm)+"\","
							+"\"xzyh\":\""+Base64.encode(getSelectUserStr())+"\","//选中的用户
							+"\"fsdx\":\""+Base64.encode("否")+"\""//是否发送短信，固定为否
							+"}]}");
					soapObject.addProperty("SNum",LoginActivity.SNum);
					soapObject.addProperty("ipdz",LoginActivity.IP);
					soapObject.addProperty("yhnm", LoginServices.GetNBBM());
					Log.i("moa", "moa--------提交数据-------"+soapObject);
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope (
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(soapObject);
					envelope.bodyOut = soapObject;
					envelope.dotNet = true;
					envelope.encodingStyle = SoapEnvelope.ENC;
					HttpTransportSE httpTransport = new HttpTransportSE(
							"https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
					httpTransport.call("http://tempuri.org/Move_Update", envelope);
					Object result=envelope.getResponse();
					String resStr=String.valueOf(result);
					Log.i("moa", "moa--------处理文件-------"+resStr);
					// On a null or "anyType{}" response none of the branches below run and
					// resultStr keeps its previous value.
					if (envelope.getResponse() != null & !"anyType{}".equalsIgnoreCase(resStr)) {
						JSONObject jsonresult = new JSONObject(resStr);
						JSONArray array = jsonresult.getJSONArray("root");
							if (array.length() > 0) {
								JSONObject obj = array.getJSONObject(0);
								if(obj.has("Result")){
									resultStr=Base64.decode(obj.getString("Result"));
								}else{
									resultStr="0";
								}
							}else{
								resultStr="0";
							}
					}
				}catch(Exception e){
					resultStr="0";
					System.out.println("moa---------失败！");
					System.out.println("moa--------------"+e);
					e.printStackTrace();
				}finally{
					 // In finally, so the dialog is closed and the activity finishes even after an
					 // exception.
					 myHandler.sendEmptyMessage(3);  
				}
			}
		}.start();
	}

	/**
	 * Adapter for the candidate list; its count and rows come straight from diaryList_subPerson,
	 * so refresh must follow every change to that list.
	 */
	class Adapter_SubPerson extends BaseAdapter{
		private Context context;
		public Adapter_SubPerson(Context context){
			this.context = context;
		}
		public Adapter_SubPerson(Context context, int res){
			this.context = context;
		}
		
		public void refresh(){
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return diaryList_subPerson.size();
		}

		@Override
		public Object getItem(int position) {
			return diaryList_subPerson.get(position-1);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void more(){
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){	
				convertView = getLayoutInflater().inflate(R.layout.list_item_1line_1obj_forselect, null);	
			}
			// Guards against a position beyond the current list size; the view is then returned
			// without new text and a toast is shown.
			if(diaryList_subPerson.size()>position){
				TextView tvContent = (TextView) convertView.findViewById(R.id.person_name);
				tvContent.setText(diaryList_subPerson.get(position)[1]);
			}
			else{
				Toast.makeText(context, "操作过于频繁！", 0).show();
			}
			return convertView;
		}
	}
	
	/**
	 * Adapter for the selected list, built the same way as Adapter_SubPerson but over
	 * diaryList_SelectPerson and with a different row layout.
	 */
	class Adapter_SelectedPerson extends BaseAdapter{
		private Context context;
		public Adapter_SelectedPerson(Context context){
			this.context = context;
		}
		public Adapter_SelectedPerson(Context context, int res){
			this.context = context;
		}
		
		public void refresh(){
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return diaryList_SelectPerson.size();
		}

		@Override
		public Object getItem(int position) {
			return diaryList_SelectPerson.get(position-1);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void more(){
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){	
				convertView = getLayoutInflater().inflate(R.layout.list_item_1line_1obj_fordelete, null);	
			}
			// Same size guard as the candidate adapter: an out-of-range position leaves the reused
			// view's text unchanged.
			if(diaryList_SelectPerson.size()>position){
				TextView tvContent = (TextView) convertView.findViewById(R.id.person_name);
				tvContent.setText(diaryList_SelectPerson.get(position)[1]);
			}
			else{
				Toast.makeText(context, "操作过于频繁！", 0).show();
			}
			return convertView;
		}
	}
	
	/**
	 * Binds the four radio buttons and checks them from the fields loaded by getStreamTypeAndSms;
	 * it runs from message 4, after that request.
	 */
	protected void initRadioGroup(){//状态恢复
		radioButtonSimultaneously = (RadioButton)findViewById(R.id.radioButtonSimultaneously);
		radioButtonSuccessively  = (RadioButton)findViewById(R.id.radioButtonSuccessively);
		radioButtonSendMsg=(RadioButton)findViewById(R.id.radioButtonSendMsg);
		RadioButtonNoSend=(RadioButton)findViewById(R.id.RadioButtonNoSend);
			// Any rule value other than "同时" checks the successive button, and any SMS value other
			// than "是" checks the no-send button.
			if(lcfs.equalsIgnoreCase("同时")){//传递规则
				radioButtonSimultaneously.setChecked(true);
			}else{
				radioButtonSuccessively.setChecked(true);
			}
			if(fsdx.equalsIgnoreCase("是")){//发送短信
				radioButtonSendMsg.setChecked(true);
			}else{
				RadioButtonNoSend.setChecked(true);
			}
	}
}
