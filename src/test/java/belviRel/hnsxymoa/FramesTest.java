package belviRel.hnsxymoa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The frames' pages, started with the extras ZYDH_FrameActivity gives them (its page 1 needs #7's layouts). */
public class FramesTest extends AppTestSupport {
	static final String SWGL = "d4000000-0000-4000-8000-000000000001";

	static <T extends Activity> T page(Class<T> type, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void recordsMainTextThenItsAttachmentInThePdfView() {
		login("zhangsan", "123456");
		MainTextActivity main = page(MainTextActivity.class, "NBBM", SWGL, "BMMC", "HNSXY_ZHBG_SWGL", "WJBT", "通知");
		waitUntil("the main text image", () -> main.imgMaitext.getDrawable() != null);
		ListView list = page(AttachmentActivity.class, "NBBM", SWGL, "BMMC", "HNSXY_ZHBG_SWGL").attachListView;
		waitUntil("the attachment list", () -> list.getCount() == 1);
		assertEquals("通知.pdf", text(list.getAdapter().getView(0, null, list), R.id.newscontent));
		list.performItemClick(null, 0, 0);
		waitUntil("the download", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Read_PDFView pdf = (Read_PDFView) startNext();
		assertEquals("1/2", pdf.pageInfo.getText().toString());
	}

	@Test
	public void progressListsTheStandInsSteps() {
		login("zhangsan", "123456");
		ListView list = (ListView) page(ProgressRecords.class, "jlnm", SWGL).findViewById(R.id.progress_list);
		waitUntil("the steps", () -> list.getCount() == 2);
		View registered = list.getAdapter().getView(0, null, list), review = list.getAdapter().getView(1, null, list);
		assertEquals("登记 李四 ", text(registered, R.id.progress_name) + " " + text(registered, R.id.progress_did)
				+ " " + text(registered, R.id.progress_todo));
		assertEquals("部门审核  张三", text(review, R.id.progress_name) + " " + text(review, R.id.progress_did)
				+ " " + text(review, R.id.progress_todo));
	}
}
