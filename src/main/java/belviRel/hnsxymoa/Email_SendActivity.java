/*
 * Shows the signed-in user's sent mail as a paged list, loaded from a SOAP web service. onCreate
 * checks the login id, wires the paging buttons and swipe detection, then calls getDiaryList_count
 * on a worker thread. Its result reaches myHandler as message 1, which sets pageCount and calls
 * getDiaryList. The rows from getDiaryList come back as message 0 and are copied into
 * diaryList_txl, which MyAdapter reads to draw each row. pageIndex, pageCount, countall and the
 * progress dialog pd are shared by the buttons, the swipe handler, both worker threads and the
 * handler, and every fetch path shows pd before it starts so that the handler can dismiss it.
 */
package belviRel.hnsxymoa;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import belviRel.util.SharedPrefsUtil;

public class Email_SendActivity extends Activity implements OnGestureListener
{
	ProgressDialog pd;

	/**
	 * Each entry holds five decoded strings in the order ID, emtitle, emtime, fromuser, ifread, as
	 * filled by getDiaryList. The list is cleared and refilled only on the main thread, by
	 * getDiaryList's caller and by the handler.
	 */
	ArrayList<String[]> diaryList_txl = new ArrayList<String[]>();
	String uno = null; // 当前用户UNO
	String OPID = null; // 身份标识

	/**
	 * Forwarded unchanged to Email_FrameActivity as the "dbfl" extra.
	 */
	String dbfl = "all";

	String TableName = "all";

	String mailId = null;

	private MyAdapter ba = null;

	ImageView gofirst, goprevious, gonext, golast;
	private Context context = this;
	private static final int ITEM_MODIFY = Menu.FIRST;// 修改
	private static final int ITEM_DELETE = Menu.FIRST + 1;// 删除
	/**
	 * Rows per page, used both for the paged request offsets and for deriving pageCount from
	 * countall.
	 */
	private static final int PAGESIZE = 20;

	/**
	 * Total row count returned by getDiaryList_count. It is written on the worker thread before
	 * message 1 is sent, so the handler sees it set.
	 */
	private int countall = 0;
	private int pageIndex = 1;
	TextView showp;
	ListView lvDiary;

	int pageCount = 1;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// If the login id is null, empty or the fixed placeholder value, the user is sent to
		// LoginActivity and this screen finishes without building any views.
		if (LoginServices.GetNBBM() == null || "".equals(LoginServices.GetNBBM())
				|| "00000-000-0000-0000-000".equals(LoginServices.GetNBBM()))
		{
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
		else
		{
			getIntent();
			uno = SharedPrefsUtil.getValue(this, "CommunityID", "");
			OPID = SharedPrefsUtil.getValue(this, "OPID", "");

			ba = new MyAdapter(context);

			setContentView(R.layout.email_list);
			setTitle();

			LinearLayout img = (LinearLayout) findViewById(R.id.one);
			img.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					Email_SendActivity.this.finish();
				}
			});

			LinearLayout imgb = (LinearLayout) findViewById(R.id.san);
			imgb.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Opens the inbox/outbox chooser, telling it the outbox ("issend") is the
					// current type.
					Intent intent = new Intent(Email_SendActivity.this, EmailMenuDialog.class);
					intent.putExtra("framename1", "收件箱");
					intent.putExtra("framename2", "发件箱");
					intent.putExtra("currentType", "issend");
					startActivity(intent);
				}
			});

			// This dialog stays up through the count request and is dismissed only once the first
			// page arrives (message 0) or an error or empty result comes back (98/99).
			pd = ProgressDialog.show(this, "请稍候", "正在连接服务器...", true, true);

			gofirst = (ImageView) findViewById(R.id.gofirst); goprevious = (ImageView) findViewById(R.id.goprevious); gonext = (ImageView) findViewById(R.id.gonext); golast = (ImageView) findViewById(R.id.golast);
			Log.i("moa", "moa:" + gofirst.getWidth());

			// 首页按钮
			gofirst.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					// Jumps to page 1 and reloads, even if page 1 is already shown.
					pageIndex = 1;
					pd = ProgressDialog.show(Email_SendActivity.this, "请稍候", "正在刷新...", true, true);
					try
					{
						getDiaryList();
					}
					catch (Exception e)
					{
					}
				}
			});

			// 向前按钮
			goprevious.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					// Steps back one page. At page 1 it clamps instead, shows a toast and makes no
					// request, so no progress dialog is opened.
					pageIndex = pageIndex - 1;
					if (pageIndex < 1)
					{
						pageIndex = 1;
						Toast.makeText(context, "已经是最后一条记录了！", Toast.LENGTH_SHORT).show();
					}
					else
					{
						pd = ProgressDialog.show(Email_SendActivity.this, "请稍候", "正在刷新...", true, true);
						try
						{
							getDiaryList();
						}
						catch (Exception e)
						{
						}
					}
				}
			});

			// 向后按钮
			gonext.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					// Steps forward but never past pageCount. With pageCount 3 and pageIndex 3,
					// this becomes 4, is clamped back to 3, and only a toast is shown.
					pageIndex = pageIndex + 1;
					if (pageIndex > pageCount)
					{
						pageIndex = pageCount;
						Toast.makeText(context, "已经是最后一条记录了！", Toast.LENGTH_SHORT).show();
					}
					else
					{
						pd = ProgressDialog.show(Email_SendActivity.this, "请稍候", "正在刷新...", true, true);
						try
						{
							getDiaryList();
						}
						catch (Exception e)
						{
						}
					}
				}
			});

			// 尾页按钮
			golast.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					// pageCount is 1 until message 1 has been handled, so this loads page 1 before
					// the count is known.
					pageIndex = pageCount;
					pd = ProgressDialog.show(Email_SendActivity.this, "请稍候", "正在刷新...", true, true);
					try
					{
						getDiaryList();
					}
					catch (Exception e)
					{
					}

				}
			});

			// 滑动手势检测
			this.gestureDetector = new GestureDetector(this);
			new View.OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					return gestureDetector.onTouchEvent(event);
				}
			};
			// 获取数据库数据
			getDiaryList_count();
		}
	}

	private void setTitle()
	{
		TextView title = (TextView) this.findViewById(R.id.dispTitle);
		title.setText("发件箱");
	}

	private void OpenActivity(int position)
	{
		// Row element 0 (the mail ID) is passed as both NBBM and YJNM.
		String colorValue = this.diaryList_txl.get(position)[3];
		Intent intent = new Intent(this, Email_FrameActivity.class);
		intent.putExtra("dbfl", dbfl);
		intent.putExtra("NBBM", diaryList_txl.get(position)[0]);
		intent.putExtra("YJNM", diaryList_txl.get(position)[0]);
		startActivity(intent);
	}

	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo)
	{
		menu.setHeaderTitle("请选择操作");
		// The single menu entry uses ITEM_MODIFY as its id, and onContextItemSelected matches on
		// that id.
		menu.add(0, ITEM_MODIFY, 0, "删除");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The mail id is read from the pressed row's view tagged "txtID". Nothing happens if that
		// text is empty.
		mailId = ((TextView) info.targetView.findViewWithTag("txtID")).getText().toString();
		Log.i("moa", mailId);
		if (!TextUtils.isEmpty(mailId))
		{
			switch (item.getItemId())
			{
			case ITEM_MODIFY:
				Toast.makeText(this, mailId, Toast.LENGTH_SHORT).show();
				break;
			}
		}

		// Returning false leaves the menu event open to further handling by the framework.
		return false;
	}

	/**
	 * Runs on the main thread and receives results from both worker threads. 99 means an
	 * exception, 98 means no data, 0 carries a page of rows in msg.obj, and 1 means countall has
	 * been set.
	 */
	Handler myHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{

			switch (msg.what)
			{
			case 99:
				pd.dismiss();
				Toast.makeText(context, "出现了异常,请稍候再试或联系管理员！", Toast.LENGTH_SHORT).show();
				break;

			case 98:
				pd.dismiss();
				Toast.makeText(context, "没有数据！", Toast.LENGTH_SHORT).show();
				break;

			case 0:
				diaryList_txl.clear();
				// The rows are copied in rather than keeping the worker's list, so the adapter
				// keeps reading the same diaryList_txl instance.
				diaryList_txl.addAll((ArrayList<String[]>) msg.obj);
				ba.refresh();
				ListView lvDiary = (ListView) Email_SendActivity.this.findViewById(R.id.news_list);
				// The adapter, click listener and context-menu registration are reapplied on every
				// page load. Doing this more than once has the same effect as doing it once.
				lvDiary.setAdapter(Email_SendActivity.this.ba);
				lvDiary.setOnItemClickListener(new OnItemClickListener()
				{
					public void onItemClick(AdapterView<?> parent, View v, int position, long id)
					{
						OpenActivity(position);
					}
				});
				registerForContextMenu(lvDiary);
				pd.dismiss();
				break;

			case 1:
				// pageCount is the ceiling of countall / PAGESIZE, with a minimum of 1. For
				// example, 45 rows gives 45 % 20 = 5, so 45 / 20 + 1 = 3 pages, 40 rows gives
				// exactly 2, and 0 rows gives max(1, 0) = 1.
				if (countall % PAGESIZE == 0)
				{
					pageCount = Math.max(1, countall / PAGESIZE);
				}
				else
				{
					pageCount = countall / PAGESIZE + 1;
				}
				getDiaryList();
				break;
			}
			super.handleMessage(msg);
		}
	};

	public void getDiaryList()
	{
		// The list is emptied and redrawn before the request, so old rows disappear while the new
		// page loads.
		diaryList_txl.clear();
		ba.refresh();
		new Thread()
		{
			public void run()
			{
				try
				{
					String methodName = "Move_GetDate";
					SoapObject request = new SoapObject("http://tempuri.org/", methodName);
					request.addProperty("Code", "2102");
					String encodedEmtype = Base64.encode("emtype");
					String blank = "";
					String encodedAll = Base64.encode("all");
					// The Info JSON is built by string concatenation with Base64-encoded values.
					// startIndex is the row offset (pageIndex - 1) * PAGESIZE, and PAGESIZE is
					// sent as endIndex. For page 3 that gives offset 40 and 20.
					request.addProperty("Info",
							"{\"root\":[{\"strWhere\":\"" + blank + "\",\"" + encodedEmtype + "\":\"" + blank + "\"," + "\"ifread\":\"" + encodedAll
									+ "\",\"startIndex\":\"" + Base64.encode(String.valueOf((pageIndex - 1) * PAGESIZE)) + "\","
									+ "\"endIndex\":\"" + Base64.encode(String.valueOf(PAGESIZE)) + "\"}]}");
					// Session values are taken from static fields on LoginActivity and from
					// LoginServices when the thread runs, so they must already be set by login.
					request.addProperty("SNum", LoginActivity.SNum);
					request.addProperty("yhnm", LoginServices.GetNBBM());
					request.addProperty("ipdz", LoginActivity.IP);
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					// The dotNet flag and SOAP 1.1 envelope must match the .asmx service's
					// expectations, or its parameters are not bound.
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					HttpTransportSE httptransport = new HttpTransportSE("https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
					httptransport.call("http://tempuri.org/Move_GetDate", envelope);
					Object response = envelope.getResponse();

					String str = String.valueOf(response);

					// Both a null response and the literal "anyType{}" (how ksoap2 renders an
					// empty result) count as no data. Only when both flags are 1 is the text
					// parsed as JSON.
					int flagSNum = envelope.getResponse() == null ? 0 : 1;
					int flagStr = (str.equalsIgnoreCase("anyType{}") ? 0 : 1);

					if ((flagSNum & flagStr) != 0)
					{
						JSONObject jse = new JSONObject(str);

						// Rows are expected under the "T1" array. A missing key throws and is
						// reported as message 99, not 98.
						JSONArray arrs = jse.getJSONArray("T1");
						if (arrs.length() > 0)
						{
							ArrayList<String[]> rows = new ArrayList<String[]>();
							for (int i = 0; i < arrs.length(); i++)
							{
								JSONObject obj = arrs.getJSONObject(i);
								// Every field is Base64-decoded. The array order here is the index
								// contract used by OpenActivity and MyAdapter.getView.
								String[] strtmp = { Base64.decode(obj.getString("ID").toString()),
										Base64.decode(obj.getString("emtitle").toString()),
										Base64.decode(obj.getString("emtime").toString()),
										Base64.decode(obj.getString("fromuser").toString()),
										Base64.decode(obj.getString("ifread").toString()) };
								rows.add(strtmp);
							}

							myHandler.obtainMessage(0, rows).sendToTarget();
						}
						else
						{
							myHandler.sendEmptyMessage(98);
						}
					}
					else
					{
						myHandler.sendEmptyMessage(98);
					}
				}
				catch (Exception e)
				{
					// Any failure in the request, JSON parsing or decoding ends up here and only
					// triggers the error toast. pd is dismissed by the handler.
					myHandler.sendEmptyMessage(99);
					System.out.println("失败！");
					System.out.println(e);
					e.printStackTrace();
				}

			}
		}.start();
	}

	public void getDiaryList_count()
	{
		new Thread()
		{
			public void run()
			{
				try
				{
					String methodName = "Move_GetDate";
					SoapObject request = new SoapObject("http://tempuri.org/", methodName);
					// Code 2101 requests a count rather than rows. Only the "issend" type filter
					// is sent, with no paging fields.
					request.addProperty("Code", "2101");
					String blank = "";
					String encodedAll = Base64.encode("all");
					request.addProperty("Info", "{\"root\":[{\"strWhere\":\"" + blank + "\",\"emtype\":\""
							+ Base64.encode("issend") + "\"," + "\"ifread\":\"" + encodedAll + "\" }]}");
					request.addProperty("SNum", LoginActivity.SNum);
					request.addProperty("yhnm", LoginServices.GetNBBM());
					request.addProperty("ipdz", LoginActivity.IP);
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					HttpTransportSE httptransport = new HttpTransportSE("https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
					httptransport.call("http://tempuri.org/Move_GetDate", envelope);
					Object response = envelope.getResponse();
					String str = String.valueOf(response);

					if (response != null && !"anyType{}".equalsIgnoreCase(str))
					{

						// The response must be a plain integer. Any other text throws
						// NumberFormatException and is reported as message 99.
						countall = Integer.parseInt(str);
						myHandler.sendEmptyMessage(1);
					}
					else
					{
						myHandler.sendEmptyMessage(98);
					}
				}
				catch (Exception e)
				{
					myHandler.sendEmptyMessage(99);
					System.out.println("失败！");
					System.out.println(e);
					e.printStackTrace();
				}

			}
		}.start();
	}

	/**
	 * Reads diaryList_txl directly, so refresh() must follow any change to that list for the
	 * ListView to match it.
	 */
	class MyAdapter extends BaseAdapter
	{
		private Context context;

		public MyAdapter(Context context)
		{
			this.context = context;
		}

		public MyAdapter(Context context, int res)
		{
			this.context = context;
		}

		public void refresh()
		{
			this.notifyDataSetChanged();
		}

		public int getCount()
		{
			return diaryList_txl.size();
		}

		public Object getItem(int position)
		{
			return diaryList_txl.get(position);
		}

		public long getItemId(int position)
		{
			return 0;
		}

		public void more()
		{

		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				// On first inflation the layout's own bullet drawable is stored in the view's tag,
				// so a recycled row can be restored to it.
				convertView = getLayoutInflater().inflate(R.layout.list_item_3line, null);
				ImageView bullet = (ImageView) convertView.findViewById(R.id.bulletImg);
				bullet.setTag(bullet.getDrawable());
			}
			// Guards against a position beyond the list, which can happen if the list was cleared
			// between layout passes. In that case the view is returned without being filled in.
			if (diaryList_txl.size() > position)
			{
				ImageView imga = (ImageView) convertView.findViewById(R.id.bulletImg);
				// Element 4 (ifread) equal to "1" selects file_icon. Any other value restores the
				// default drawable saved in the tag.
				if (diaryList_txl.get(position)[4].equals("1"))
				{
					imga.setImageResource(R.drawable.file_icon);

				}
				else
				{
					imga.setImageDrawable((Drawable) imga.getTag());
				}

				TextView tvContent = (TextView) convertView.findViewById(R.id.newscontent);
				tvContent.setText(diaryList_txl.get(position)[1]);

				TextView tvHJMC = (TextView) convertView.findViewById(R.id.HJMC);
				String HJMC = diaryList_txl.get(position)[3];
				tvHJMC.setText("来自：" + HJMC);

				TextView tvDJSJ = (TextView) convertView.findViewById(R.id.DJSJ);
				String DJSJ = "时间：" + diaryList_txl.get(position)[2];
				tvDJSJ.setText(DJSJ);
			}
			else
			{
				Toast.makeText(context, "操作过于频繁！", Toast.LENGTH_SHORT).show();
			}

			return convertView;
		}

	}

	// 滑动事件
	private static final int SWIPE_MIN_DISTANCE = 150;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	private GestureDetector gestureDetector;

	@Override
	public boolean onDown(MotionEvent e)
	{
		// 不处理按下事件
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		try
		{
			// A swipe that drifts more than 250 px vertically is treated as a scroll, not a page
			// turn.
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
			{
				return false;
			}

			// 左滑：下一页
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
			{
				pageIndex = pageIndex + 1;
				if (pageIndex > pageCount)
				{
					pageIndex = pageCount;
					Toast.makeText(context, "已经是最后一页了！", Toast.LENGTH_SHORT).show();
				}
				else
				{
					pd = ProgressDialog.show(Email_SendActivity.this, "请稍候", "正在刷新...", true, true);
					try
					{
						getDiaryList();
					}
					catch (Exception e)
					{
					}
				}

			}
			// 右滑：上一页
			else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
			{
				// Mirrors the previous-page button: it clamps at page 1 with a toast and no
				// request.
				pageIndex = pageIndex - 1;
				if (pageIndex < 1)
				{
					pageIndex = 1;
					Toast.makeText(context, "已经是第一页了！", Toast.LENGTH_SHORT).show();
				}
				else
				{
					pd = ProgressDialog.show(Email_SendActivity.this, "请稍候", "正在刷新...", true, true);
					try
					{
						getDiaryList();
					}
					catch (Exception e)
					{
					}
				}

			}
		}
		catch (Exception e)
		{
			Log.i("moa", "moa:错误出现了：" + e.toString());
		}
		// Always returns false, so the fling never reports the event as handled.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
		// 可用于长按
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		// 可用于滚动
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{
		// 可用重按
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		// 可用于单击
		return false;

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Every touch is passed to the gesture detector before the child views. If the detector
		// reports it handled, the event is turned into a cancel so child views drop their pending
		// press.
		if (gestureDetector.onTouchEvent(ev))
		{
			// 如果捕捉到滑动动作，则屏蔽子控件的事件分配
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Log.d("maintab", "maintab_MainActivity------onDestroy");

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Log.d("maintab", "maintab_MainActivity------onResume");
	}

}
