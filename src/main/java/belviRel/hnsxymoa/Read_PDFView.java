/*
 * Opens the PDF named by the WJBT extra from the moa folder on external storage, shows it with
 * PDFView, and keeps a current/total page counter. Loading starts in onCreate at the default page.
 * loadComplete hides the loading text and fills in the counter, and onPageChanged updates it. The
 * gesture, pull-down and item-click callbacks do nothing or return false.
 */
package belviRel.hnsxymoa;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.File;

import belviRel.util.PullDownView;

public class Read_PDFView extends Activity implements OnPageChangeListener,OnLoadCompleteListener,
						PullDownView.OnPullDownListener, GestureDetector.OnGestureListener,AdapterView.OnItemClickListener{
	public static final String TAG = MainActivity.class.getSimpleName();

	PDFView pdf;
	TextView pageInfo,Loading;
	/**
	 * Passed as the default page and then replaced by each page change.
	 */
	int pageNumber = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pdfview);
		pdf = (PDFView) findViewById(R.id.pdfView);
		pageInfo = (TextView) findViewById(R.id.pageInfo);
		Loading = (TextView) findViewById(R.id.loading);
		String filename = getIntent().getStringExtra("WJBT");
		System.out.println("文件路劲="+Environment.getExternalStorageDirectory()+"/moa/"+filename);
		// The path is built by string concatenation, so a missing WJBT extra yields a file named
		// "null".
		File file = new File(Environment.getExternalStorageDirectory()+"/moa/"+filename);
		try {
			// Only an exception thrown while starting the load switches the loading text to the
			// failure message.
			pdf.fromFile(file)
			.onLoad(this)
			.defaultPage(pageNumber)
			.onPageChange(this)
			.load();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG,"------error happened------");
			Loading.setText("文件加载失败");
		}
		// The R.id.one layout works as a back button. The refresh icon is hidden on this screen.
		LinearLayout img = (LinearLayout)findViewById(R.id.one);
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageView logout = (ImageView)findViewById(R.id.imgRefresh);
		logout.setVisibility(View.GONE);
		System.out.println("ok1");
	}

	@Override
	public void onPageChanged(int page, int pageCount) {
		System.out.println("ok3");
		pageNumber = page;
		// File.separator is "/" on Android, so page 3 of 12 shows as "3/12".
		pageInfo.setText(String.valueOf(pageNumber)+ File.separator + pageCount);
	}

	@Override
	public void loadComplete(int nbPages) {
		System.out.println("ok2");
		Loading.setVisibility(View.GONE);
		// pageNumber is still the default 1 here unless a page change arrived first.
		pageInfo.setText(String.valueOf(pageNumber)+ File.separator + nbPages);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	@Override
	public void onRefresh() {
	}
	@Override
	public void onMore() {
	}


}
