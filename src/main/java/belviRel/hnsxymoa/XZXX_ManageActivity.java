/*
 * Shows a server-side list of office records one page at a time, fetched over SOAP from an ASMX
 * service. After the login check, onCreate calls getDiaryList_count. Its worker thread stores the
 * record total in countall and posts message 1. The handler turns that into pageCount and calls
 * getDiaryList, whose thread posts the parsed rows as message 0; the handler copies them into
 * diaryList_txl for MyAdapter to draw. The arrow images and horizontal flings change pageIndex and
 * call getDiaryList again, and tapping a row opens a screen chosen by that row's table column.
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
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import belviRel.services.LoginServices;

public class XZXX_ManageActivity extends Activity implements GestureDetector.OnGestureListener  {
	/**
	 * Progress dialog of the load in flight; each page change and refresh replaces it, and handler
	 * messages 0, 98 and 99 dismiss whichever one is current.
	 */
	ProgressDialog pd;
	
	ImageView gofirst,goprevious,gonext,golast;
	/**
	 * Rows of the current page only, each a String[7] in the order NBBM, WJBT, DJSJ, HJMC, JLNM,
	 * BMMC, DXNM as filled in getDiaryList; MyAdapter and OpenActivity index into this array.
	 */
	ArrayList<String[]> diaryList_txl = new ArrayList<String[]>();
	String uno = null;
	/**
	 * Sent to the server as dbfl in both requests and stays "all" unless the launching Intent
	 * supplies one; with TableName "all", setTitle picks the title from it.
	 */
	String dbfl = "all";
	/**
	 * Table to list, or "all" for the combined view; in the combined view requests omit TableName
	 * and rows show their HJMC in brackets.
	 */
	String TableName = "all";
	ListView lvDiary;
	private MyAdapter ba = null;
	private Context context = this; 
	/**
	 * Must agree with the literal "20" sent as PRows in getDiaryList, since pageCount is computed
	 * from this value.
	 */
	private final static int PAGESIZE=20;  //每页记录的数量
	/**
	 * Written by the counting thread before it posts message 1, and read in the handler after
	 * that.
	 */
	private int countall=0; //记录的总数量
	/**
	 * Sent as PNum; the buttons and flings clamp it to the range 1 to pageCount.
	 */
	private int pageIndex=1; //当前是第几页 起始为1 
	int pageCount=1; // 一共有多少页
	TextView showp=null;
	
	/**
	 * Receives the worker threads' results on the main thread, where views may be touched: 0
	 * carries a page of rows, 1 means countall is ready, 98 means no data and 99 an exception.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				diaryList_txl.clear();
				// msg.obj is the ArrayList<String[]> built by getDiaryList; its rows are copied
				// into the existing list that the adapter reads.
				diaryList_txl.addAll((ArrayList<String[]>) msg.obj);
				ba.refresh();
				ListView lvDiary = (ListView) findViewById(R.id.news_list);
				lvDiary.setAdapter(ba);
				// Shows the page counter as current/total, for example 2/3.
				showp.setText(pageIndex + "/" + pageCount);
				
				// The click listener is set again on each loaded page; position indexes
				// diaryList_txl directly.
				lvDiary.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
					      OpenActivity(position);
					}

				});
				pd.dismiss();
				break;
			case 1:
				// pageCount is the ceiling of countall / PAGESIZE. For example, 45 records give 45
				// % 20 = 5, so 2 + 1 = 3 pages; 40 records give exactly 2 pages; 0 records still give
				// 1 page. Loading the page only after this keeps pageIndex bounds checks in step
				// with the new total.
				if(countall%PAGESIZE==0)
					pageCount = Math.max(1, countall/PAGESIZE);
				else
					pageCount = countall/PAGESIZE+1;
				
				getDiaryList();
				break;
			case 98:
				pd.dismiss();
				Toast.makeText(context,"没有数据！", Toast.LENGTH_SHORT).show();  
				break;
			case 99:
				pd.dismiss();
				Toast.makeText(context,"出现了异常,请稍候再试或联系管理员！", Toast.LENGTH_SHORT).show();  
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sends the user to LoginActivity when the login code from LoginServices is empty, null or
		// one fixed constant; otherwise sets up the list and starts loading.
		if("".equals(LoginServices.GetNBBM()) || LoginServices.GetNBBM() == null || "00000-000-0000-0000-000".equals(LoginServices.GetNBBM())) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();  //这个finish()方法必须要，从登录返回后，会直接退出，否则还会运行此Activity  
		}else {

			Intent intent = getIntent();
			// dbfl and TableName keep their "all" defaults when the extra is absent.
			uno = intent.getStringExtra("uno");
			if(intent.hasExtra("dbfl"))
				dbfl=intent.getStringExtra("dbfl");
			if(intent.hasExtra("TableName"))
				TableName=intent.getStringExtra("TableName");
			
			// The adapter must exist before any load starts, because getDiaryList and the handler
			// both call ba.refresh().
			ba = new MyAdapter(context);
			setContentView(R.layout.general_list);
			
			setTitle();
	
			Log.i("TableName","TableName1------------"+TableName);
			
			ImageView img = (ImageView) findViewById(R.id.imgBack);
			img.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			ImageView imgb = (ImageView) findViewById(R.id.imgRefresh);
			imgb.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Refresh starts over: paging state and rows are reset, then the total is
					// fetched again so pageCount matches the server's current count before page 1
					// is loaded.
					pd = ProgressDialog.show(XZXX_ManageActivity.this, "请稍候", "正在刷新...", true, true);
					countall=0; //记录的总数量
					pageIndex=1; //当前是第几页 起始为1 
					pageCount=1; // 一共有多少页
					diaryList_txl.clear();
					ba.refresh();
					getDiaryList_count();
				}
			});
			
			pd = ProgressDialog.show(XZXX_ManageActivity.this, "请稍候", "正在连接服务器...", true, true);
			
			gofirst = (ImageView) findViewById(R.id.gofirst);
			goprevious = (ImageView) findViewById(R.id.goprevious);
			gonext = (ImageView) findViewById(R.id.gonext);
			golast = (ImageView) findViewById(R.id.golast);
			showp = (TextView) findViewById(R.id.pageInfo);
			Log.i("moa","moa:"+gofirst.getWidth());
			// First and last jump straight to page 1 or pageCount and reload without a bound
			// check.
			gofirst.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					pageIndex=1;
					pd = ProgressDialog.show(XZXX_ManageActivity.this, "请稍候", "正在刷新...", true, true);
					try {
						getDiaryList();
					} catch (Exception e) {
					}
				}
			});
			
			goprevious.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Steps back one page; below 1 it is set back to 1 with a toast and nothing is
					// loaded.
					pageIndex=pageIndex-1;
					if(pageIndex<1){
						pageIndex=1;
						Toast.makeText(context,"已经是最后一条记录了！",Toast.LENGTH_SHORT).show();
					}
					else{
						pd = ProgressDialog.show(XZXX_ManageActivity.this, "请稍候", "正在刷新...", true, true);
						try {
							getDiaryList();
						} catch (Exception e) {
						}
					}
				}
			});
			
			gonext.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Steps forward; past pageCount it is put back to pageCount with a toast and
					// no request is sent. With 3 pages, pressing next on page 3 keeps it at 3.
					pageIndex=pageIndex+1;

					if(pageIndex>pageCount){
						pageIndex=pageCount;
						Toast.makeText(context,"已经是最后一条记录了！",Toast.LENGTH_SHORT).show();
					}
					else{
						pd = ProgressDialog.show(XZXX_ManageActivity.this, "请稍候", "正在刷新...", true, true);
						try {
							getDiaryList();
						} catch (Exception e) {
						}
					}
				}
			});
			
			golast.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					pageIndex=pageCount;
					pd = ProgressDialog.show(XZXX_ManageActivity.this, "请稍候", "正在刷新...", true, true);
					try {
						getDiaryList();
					} catch (Exception e) {
					}
				}
			});

			// The activity itself is the gesture listener; touches reach the detector through
			// dispatchTouchEvent.
			gestureDetector = new GestureDetector(this);  
		    new View.OnTouchListener() {  
		        public boolean onTouch(View v, MotionEvent event) {  
		            return gestureDetector.onTouchEvent(event);  
		        }  
		    };  
			// Starts the count request, whose result triggers the first page load through handler
			// message 1.
			getDiaryList_count();
		}
	}
	
    /**
     * Chooses the header text: in the combined view by dbfl code 01 to 04, otherwise by table
     * name, with "尚未开通" for anything not listed.
     */
    private void setTitle(){
    	TextView txtTitle = (TextView) findViewById(R.id.dispTitle); 
    	if(TableName.equalsIgnoreCase("all")){
            if(dbfl.equalsIgnoreCase("01"))
            	txtTitle.setText("待办待阅");
            else if(dbfl.equalsIgnoreCase("02"))
            	txtTitle.setText("已办已阅");
            else if(dbfl.equalsIgnoreCase("03"))
            	txtTitle.setText("待阅事宜");
            else if(dbfl.equalsIgnoreCase("04"))
            	txtTitle.setText("待处理事宜");
            else
            	txtTitle.setText("尚未开通");
    	}else {
    		if(TableName.equalsIgnoreCase("ZHBG_XZFW_JBXX"))//发文管理
    			txtTitle.setText("发文管理");
    		else if(TableName.equalsIgnoreCase("ZHBG_BMFW_JBXX"))
    			txtTitle.setText("部门发文");
    		else if(TableName.equalsIgnoreCase("ZHBG_SWGL_JBXX"))
    			txtTitle.setText("收文管理");
    		else if(TableName.equalsIgnoreCase("ZHBG_BMSW_JBXX"))//部门收文
    			txtTitle.setText("部门收文");
    		else if(TableName.equalsIgnoreCase("ZHBG_QSBG_JBXX"))//呈文管理
    			txtTitle.setText("呈文文件");
    		else if(TableName.equalsIgnoreCase("ZHBG_HYS_JBXX"))//会议室
    			txtTitle.setText("会议申请");
    		
    		else if(TableName.equalsIgnoreCase("ZHBG_ZHYB_JBXX"))
    			txtTitle.setText("每周会议");
    		else if(TableName.equalsIgnoreCase("ZHBG_HYYT_JBXX"))//会议议题
    			txtTitle.setText("会议议题");  			
    		else if(TableName.equalsIgnoreCase("ZHBG_DWHYJY_JBXX"))//党委常委会纪要
    			txtTitle.setText("党委常委会纪要");
    		else if(TableName.equalsIgnoreCase("ZHBG_XWHYJY_JBXX"))
    			txtTitle.setText("会议纪要");
    		else if(TableName.equalsIgnoreCase("ZHBG_HYJY_JBXX"))//其他会议纪要
    			txtTitle.setText("其他会议纪要");
    		
    		else if(TableName.equalsIgnoreCase("ZHBG_YJTZ_JBXX"))//决议
    			txtTitle.setText("议决通知");
    		else if(TableName.equalsIgnoreCase("ZHBG_XZXX_JBXX"))//单位信箱
    			txtTitle.setText("单位信箱");
    		else if(TableName.equalsIgnoreCase("ZHBG_XZXX_JBXX"))//书记信箱
    			txtTitle.setText("书记信箱");

    		
    		else if(TableName.equalsIgnoreCase("GGZY_GZZD_JBXX"))//规章制度
    			txtTitle.setText("规章制度");
    		else if(TableName.equalsIgnoreCase("GGZY_BGZL_JBXX"))//单位文件
    			txtTitle.setText("单位文件");  			
    		else if(TableName.equalsIgnoreCase("GGZY_BSZN_JBXX"))//办事指南
    			txtTitle.setText("办事指南");
       		else if(TableName.equalsIgnoreCase("ZHBG_DZQK_JBXX"))//电子期刊
    			txtTitle.setText("电子期刊");
    		else if(TableName.equalsIgnoreCase("GGZY_PXZL_JBXX"))//培训资料
    			txtTitle.setText("培训资料");
    		else
    			txtTitle.setText("尚未开通");
    	}


    }
    private void OpenActivity(int position) {
    	
    	// Column 5 (BMMC) is the value compared with table names here to pick the next screen.
    	String tn = diaryList_txl.get(position)[5];
    	Intent intent;
    	if(tn.equalsIgnoreCase("ZHBG_SWGL_JBXX"))
    		intent= new Intent(this, ShouwenFrameActivity.class);
    	else if(tn.equalsIgnoreCase("ZHBG_BMSW_JBXX"))
    		intent= new Intent(this, ShouwenFrameActivity.class);
    	else {
    		Toast.makeText(getApplicationContext(),  "该子模块尚未开通", Toast.LENGTH_SHORT).show();
    		intent = new Intent(this, TodoList_ManageActivity.class);
    	}
        intent.putExtra("uno", uno);
        intent.putExtra("dbfl", dbfl);
        intent.putExtra("DXNM", diaryList_txl.get(position)[6]);
        intent.putExtra("WJBT", diaryList_txl.get(position)[1]);
        // The NBBM extra is filled from column 4, which getDiaryList reads from the JLNM field.
        intent.putExtra("NBBM", diaryList_txl.get(position)[4]);
        intent.putExtra("BMMC", diaryList_txl.get(position)[5]);

        startActivity(intent);
    }
    
    /**
     * Loads page pageIndex on a new thread. The list is cleared and redrawn first so the old page
     * is not shown while the request runs. Callers show pd before calling, and every outcome posts
     * 0, 98 or 99, which dismisses it.
     */
    public void getDiaryList() {
		diaryList_txl.clear();
		ba.refresh();
		new Thread() {
			  public void run() {
			    try {
			    		SoapObject paramsName = new SoapObject("http://tempuri.org/",  "Move_GetDate");
			            // Code 0102 asks for one page: PNum is the page number and PRows the page
			            // size. A named table also sends TableName and orders by djsj descending.
			            if("all".equalsIgnoreCase(TableName)){
				            paramsName.addProperty("Code", "0102");
				            paramsName.addProperty("Info", "{\"root\":[{\"dbfl\":\""+ dbfl + "\",\"PNum\":\""+ pageIndex + "\",\"PRows\":\"20\"}]}");
				            }
				            else{
				            paramsName.addProperty("Code", "0102");
				            paramsName.addProperty("Info", "{\"root\":[{" +
				            		"\"dbfl\":\""+ dbfl + "\"," +
				            		"\"TableName\":\""+ TableName + "\"," +
				            		"\"PNum\":\""+ pageIndex + "\"," +
				            		"\"PRows\":\"20\"," +
				            		"\"OrderBy\":\" djsj desc\"}]}");
				            }

			            paramsName.addProperty("SNum", "YOUR_SERVICE_NUMBER");
			            paramsName.addProperty("yhnm", LoginServices.GetNBBM());
			            // dotNet = true makes ksoap2
			            // serialize in the style ASMX services expect.
			            final SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			            soapEnvelope.setOutputSoapObject(paramsName);
			            soapEnvelope.bodyOut = paramsName;
			            soapEnvelope.dotNet = true;
			            soapEnvelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
			            
			            Log.i("EEEEEEEEEE","EEEEEE------------"+paramsName);
						// Blocking network call, which is why this runs off the main thread.
						new HttpTransportSE("https://oa.school.example/WebServer/Service/DBHelperOra.asmx").call(
			            			"http://tempuri.org/Move_GetDate", soapEnvelope);
						
						final Object result = soapEnvelope.getResponse();
		                
		                String strTmp=String.valueOf(result);
		                // "anyType{}" is the text an empty ksoap2 response turns into; it is
		                // handled like a null response, as no data.
		                if("anyType{}".equalsIgnoreCase(strTmp)|(soapEnvelope.getResponse()==null)){
		                	myHandler.sendEmptyMessage(98);//没有数据
		                }
		                else {
		                	ArrayList<String[]> rows = new ArrayList<String[]>();
		                    // Expects {"root":[{...}]}; each object must carry all seven keys,
		                    // since getString throws on a missing one and the whole page then ends
		                    // in message 99.
		                    JSONObject data_jsonObj  = new JSONObject(strTmp);
		                	JSONArray data = data_jsonObj.getJSONArray("root");
		                	
		                	Log.i("EEEEEEEEEE","EEEEEE------------array"+data.length());
		                	if(data.length()>0){
		            			for (int i=0;i<data.length();i++){
		            				final JSONObject item = data.getJSONObject(i);
		            				final String[] s = new String[]{
		            						item.getString("NBBM").toString(),
		            						item.getString("WJBT").toString(),
		            						item.getString("DJSJ").toString(),
		            						item.getString("HJMC").toString(),
		            						item.getString("JLNM").toString(),
		            						item.getString("BMMC").toString(),
		            						item.getString("DXNM").toString()};
		            				rows.add(s);
		            			}
		            			// Rows go to the main thread as the message object instead of
		            			// being added here, so the handler fills diaryList_txl on the main
		            			// thread.
		            			myHandler.obtainMessage(0, rows).sendToTarget();
		            		}
		                	else
		                		myHandler.sendEmptyMessage(98);
		                }
			    }
			    catch (Exception e) {
			    	myHandler.sendEmptyMessage(99);//出现了异常
			        System.out.println("失败！");
			        System.out.println(e);
			        e.printStackTrace();
			    }
			  }
		}.start();   
	}
	
    /**
     * Fetches the record total with Code 0101 on a new thread and posts message 1 on success; the
     * handler then computes pageCount and loads the page.
     */
    public void getDiaryList_count() {
		
		new Thread() {
			  public void run() {
			    try {
			    		SoapObject paramsName = new SoapObject("http://tempuri.org/",  "Move_GetDate");
			            // A named table is counted with the same dbfl and TableName as its pages.
			            if("all".equalsIgnoreCase(TableName)){
				            paramsName.addProperty("Code", "0101");
				            paramsName.addProperty("Info", "{\"root\":[{\"dbfl\":\""+ dbfl +"\"}]}");
			            }
			            else{
				            paramsName.addProperty("Code", "0101");
				            paramsName.addProperty("Info", "{\"root\":[{\"dbfl\":\""+ dbfl +"\",\"TableName\":\""+ TableName +"\"}]}");
			            }
			            
			            paramsName.addProperty("SNum", "YOUR_SERVICE_NUMBER");
			            paramsName.addProperty("yhnm", LoginServices.GetNBBM());
			            final SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			            soapEnvelope.setOutputSoapObject(paramsName);
			            soapEnvelope.bodyOut = paramsName;
			            soapEnvelope.dotNet = true;
			            soapEnvelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
		
			            
						new HttpTransportSE("https://oa.school.example/WebServer/Service/DBHelperOra.asmx").call(
			            			"http://tempuri.org/Move_GetDate", soapEnvelope);
						
						final Object result = soapEnvelope.getResponse();
		                
		                Log.i("ew","ew------------"+result);
		                String strTmp=String.valueOf(result);
		                // A null response becomes the text "null" through String.valueOf, which
		                // fails JSON parsing and ends in message 99.
		                if(strTmp==null||"anyType{}".equalsIgnoreCase(strTmp)){
		                	myHandler.sendEmptyMessage(98);//没有数据
		                }
		                else {
		                	
		                    final JSONObject data_jsonObj  = new JSONObject(strTmp);
		                	final JSONArray data = data_jsonObj.getJSONArray("root");
		                	if(data.length()>0){
		            			final JSONObject item = data.getJSONObject(0);
		                		// The total may arrive under ROWCOUNT, RCOUNT or COUNT(*); the
		                		// first key found wins, and with none of them the result is
		                		// reported as no data. A non-numeric value throws in parseInt and
		                		// gives message 99.
		                		if(item.has("ROWCOUNT")){
		            				countall = Integer.parseInt(item.getString("ROWCOUNT"));
		                			myHandler.sendEmptyMessage(1);
								}
								else{
									if(item.has("RCOUNT")){
										countall = Integer.parseInt(item.getString("RCOUNT"));
			                			myHandler.sendEmptyMessage(1);
									}
									else{
										if(item.has("COUNT(*)")){
											countall = Integer.parseInt(item.getString("COUNT(*)"));
				                			myHandler.sendEmptyMessage(1);
										}
										else{
											myHandler.sendEmptyMessage(98);//没有数据
										}
									}
								}
		            		}
		                	else
		                		myHandler.sendEmptyMessage(98);
		                }
			    }
			    catch (Exception e) {
			    	myHandler.sendEmptyMessage(99);//出现了异常
			        System.out.println("失败！");
			        System.out.println(e);
			        e.printStackTrace();
			    }
			  }
		}.start();   
	}
	
	//下面是手势翻页的程序
	private GestureDetector gestureDetector;  
    
    /**
     * Fling thresholds in pixels and pixels per second: at least 150 px horizontal travel, at most
     * 250 px vertical drift, and at least 200 px/s horizontal speed.
     */
    private static final int SWIPE_MIN_DISTANCE = 150;
    private static final int SWIPE_MAX_OFF_PATH = 250;  
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
  
    
    @Override  
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Every touch goes to the gesture detector before normal dispatch; if the detector reports
        // it handled, the event is turned into a cancel so the list does not also act on it.
        if (gestureDetector.onTouchEvent(ev)) {  
            ev.setAction(MotionEvent.ACTION_CANCEL);  
        }
        return super.dispatchTouchEvent(ev);
    }

	public boolean onDown(MotionEvent e) {
		return false;
	}
	@Override  
    protected void onDestroy() {  
        super.onDestroy();  
        Log.d("maintab", "maintab_MainActivity------onDestroy");  
    }  
  
    @Override  
    protected void onResume() {   
        super.onResume();  
        Log.d("maintab", "maintab_MainActivity------onResume");  
    }
    
    

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {  
        try {
        	// A fling that drifts more than 250 px vertically turns no page.
        	if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
        		return false;
        	
            // right to left swipe
            if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            	// A left swipe turns to the next page, clamped like the next button. Example:
            	// moving from x=400 to x=200 at 800 px/s covers 200 px > 150 with 800 > 200, so
            	// the next page loads.
            	pageIndex=pageIndex+1;
            	
    			if(pageIndex>pageCount){
    				pageIndex=pageCount;
    				Toast.makeText(context,"已经是最后一页了！",Toast.LENGTH_SHORT).show();
    			}
    			else{
    				pd = ProgressDialog.show(XZXX_ManageActivity.this, "请稍候", "正在刷新...", true, true);
    				try {
    					getDiaryList();
    				} catch (Exception e) {
    				}
    			}
            } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            	
            	// A right swipe turns to the previous page, clamped at 1.
            	pageIndex=pageIndex-1;
            	
    			if(pageIndex<1){
    				pageIndex=1;
    				Toast.makeText(context,"已经是第一页了！",Toast.LENGTH_SHORT).show();
    			}
    			else{
    				pd = ProgressDialog.show(XZXX_ManageActivity.this, "请稍候", "正在刷新...", true, true);
    				try {
    					getDiaryList();
    				} catch (Exception e) {
    				}
    			}
            } else {
            	return false;
            }
        } catch (Exception e) {  
            // Errors while paging are logged and not rethrown, so touch dispatch goes on.
            Log.i("moa","moa:"+"错误出现了："+e.toString());
        }    
        // Returns false even after turning a page, so dispatchTouchEvent does not turn the fling's
        // event into a cancel.
        return false;
	}

	public void onLongPress(MotionEvent e) {

	}
	
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	/**
	 * Reads diaryList_txl directly and keeps no copy, so refresh() must follow changes to that
	 * list for the ListView to redraw.
	 */
	class MyAdapter extends BaseAdapter {
		private Context context;   // 接收外部传入的context
		public MyAdapter(Context context){
			this.context=context;
	    }
		public MyAdapter(Context context, int i) {
			this.context=context;
		}

		public void more() {
		}

		public void refresh() {
			notifyDataSetChanged();
		}
		public int getCount() {
			return diaryList_txl.size();   // ListView的条目数
		}
		public Object getItem(int position) {
			return diaryList_txl.get(position - 1);
		}
		public long getItemId(int position) {
			return 0;
		}
		
		/**
		 * Reuses convertView when the list passes one in, otherwise inflates list_item_2line; the
		 * row then shows column 1 as title, column 3 as HJMC and column 2 as date.
		 */
		public View getView(int position, View convertView, ViewGroup parent) { // 这个方法会针对每一行调用一次，position：当前的行数，convertView：可复用的行视图，parent：当前的listView控件
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.list_item_2line, null);
			}
			if (diaryList_txl.size() > position) { // 这行是防止频繁操作时的溢出
				TextView NEWSCONTENT = (TextView) convertView
						.findViewById(R.id.newscontent);
				NEWSCONTENT.setText(diaryList_txl.get(position)[1]);
				
				TextView HJMC = (TextView) convertView
						.findViewById(R.id.HJMC);
				String hjmc = diaryList_txl.get(position)[3];
				// HJMC is shown in brackets only in the combined view and left blank for a named
				// table.
				if("all".equalsIgnoreCase(TableName))
					HJMC.setText("[" + hjmc + "]");
				else
					HJMC.setText("");
				
				TextView DJSJ = (TextView) convertView
				.findViewById(R.id.DJSJ);
				String djsj = diaryList_txl.get(position)[2];
				// Shows only the text before the first space of DJSJ, or all of it if it has no
				// space.
				int djsjSpace = djsj.indexOf(" ");
				DJSJ.setText(djsjSpace >= 0 ? djsj.substring(0, djsjSpace) : djsj);
			}else{
				// A position past the current rows leaves the row view as it is and shows a toast.
				Toast.makeText(context, "操作过于频繁！", Toast.LENGTH_SHORT).show();  				
			}
			return convertView;
		}
	}
}
