/*
 * Opens record frames and checks their pages, which switch by tab clicks or swipes. openTodoItem
 * signs in, waits for five to-do rows, taps the fourth and returns the ZYDH frame it starts. One
 * test walks the record, main text and attachment pages, then opens the attachment in the PDF
 * viewer. Another opens the progress list and the top-right menu. A third builds the petition
 * frame from its extras alone, swipes through its pages and opens progress from there.
 */
package belviRel.hnsxymoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.app.ComponentCaller;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The record frames: pages, main text, attachments and PDF, progress, the top-right menu. */
public class FramesTest extends AppTestSupport {
	/** zhangsan's fourth to-do item (收文 SWGL), opened from the to-do list. */
	static ZYDH_FrameActivity openTodoItem() {
		// Waiting for exactly 5 rows makes the tapped row the fourth of a fully loaded list.
		Activity todo = ListsTest.loaded(ListsTest.tile(child(login("zhangsan", "123456"), Func_selector.class), 0), 5);
		ListView list = ListsTest.list(todo);
		// Header rows come first in ListView positions, so data row 3 (the fourth) sits after
		// them.
		list.performItemClick(null, list.getHeaderViewsCount() + 3, 0);
		return (ZYDH_FrameActivity) startNext();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void todoItemShowsTheRecordThenItsMainTextThenItsAttachmentInThePdfView() {
		ZYDH_FrameActivity frame = openTodoItem();
		Shouwen_InfoActivity record = (Shouwen_InfoActivity) frame.getTabActivity(0);
		// The record's fields load asynchronously; the title is the sign that they have arrived.
		waitUntil("the record", () -> text(record.getWindow().getDecorView(), R.id.txtWJBT).contains("安全生产"));
		// a page's result comes back to the frame under the page's mEmbeddedID, as Android sends it
		ReflectionHelpers.callInstanceMethod(frame, "dispatchActivityResult",
				from(String.class, ReflectionHelpers.getField(record, "mEmbeddedID")), from(int.class, R.layout.submit_two),
				from(int.class, 21), from(Intent.class, null), from(ComponentCaller.class, null), from(String.class, ""));
		// Handing the frame result code 21 for the submit_two request makes it show the failure
		// toast.
		assertEquals("提交失败！", lastToast());
		frame.findViewById(R.id.text1).performClick(); // the current tab again: no page change
		frame.findViewById(R.id.text2).performClick();
		// text2 shows page 1 and hides page 0 by setting the decor views' visibility, as the next
		// two checks show.
		MainTextActivity main = (MainTextActivity) frame.getTabActivity(1);
		assertEquals(View.VISIBLE, main.getWindow().getDecorView().getVisibility());
		assertEquals(View.GONE, record.getWindow().getDecorView().getVisibility());
		// The main text arrives as an image, drawn once its download is done.
		waitUntil("the main text image", () -> main.imgMaitext.getDrawable() != null);
		frame.findViewById(R.id.text3).performClick();
		ListView list = ((AttachmentActivity) frame.getTabActivity(2)).attachListView;
		// Record 06 carries a single attachment, so exactly one row is expected.
		waitUntil("the attachment list", () -> list.getCount() == 1);
		assertEquals("通知.pdf", text(list.getAdapter().getView(0, null, list), R.id.newscontent));
		list.performItemClick(null, 0, 0);
		// The viewer is started only after the attachment has been downloaded, so the wait watches
		// for the pending start.
		waitUntil("the download", () -> shadowOf(RuntimeEnvironment.getApplication())
				.peekNextStartedActivity() != null);
		Read_PDFView pdf = (Read_PDFView) startNext();
		// The viewer opens on the first of the document's two pages.
		assertEquals("1/2", pdf.pageInfo.getText().toString());
	}

	@Test
	public void progressListsTheStepsAndTheMenuTintsTheRecordsAction() {
		ZYDH_FrameActivity frame = openTodoItem();
		// R.id.san opens the progress screen.
		frame.findViewById(R.id.san).performClick();
		ProgressRecords progress = (ProgressRecords) startNext();
		ListView list = (ListView) progress.findViewById(R.id.progress_list);
		waitUntil("the steps", () -> list.getCount() == 2);
		// Rows 0 and 1 are the two steps in list order.
		View registered = list.getAdapter().getView(0, null, list), review = list.getAdapter().getView(1, null, list);
		// Each row's three fields are joined with single spaces, so an empty field leaves a double
		// space or a trailing one: 部门审核, an empty did field and 张三 give "部门审核  张三".
		assertEquals("登记 李四 ", text(registered, R.id.progress_name) + " " + text(registered, R.id.progress_did)
				+ " " + text(registered, R.id.progress_todo));
		assertEquals("部门审核  张三", text(review, R.id.progress_name) + " " + text(review, R.id.progress_did)
				+ " " + text(review, R.id.progress_todo));
		// The menu's tint depends on ANYC, which arrives with the record, so the menu is opened
		// only once ANYC is 0011.
		waitUntil("the record's state", () -> "0011".equals(frame.ANYC));
		frame.findViewById(R.id.imgRefresh).performClick();
		Activity menu = startNext();
		// In the menu, only the action matching the record's state is tinted: btnZJ gets a
		// ColorDrawable background and btnTJ none.
		assertEquals(null, menu.findViewById(R.id.btnTJ).getBackground());
		assertTrue(menu.findViewById(R.id.btnZJ).getBackground() instanceof ColorDrawable);
	}

	@Test
	public void petitionFrameStartedByItsExtrasAloneSwipesToItsPages() {
		login("zhangsan", "123456");
		// Only BMMC and NBBM are given, and no list intent, to show the frame needs no other
		// extras.
		XFGLFrameActivity frame = Robolectric.buildActivity(XFGLFrameActivity.class, new Intent(
				RuntimeEnvironment.getApplication(), XFGLFrameActivity.class).putExtra("BMMC", "HNSXY_ZHBG_XFGL")
				.putExtra("NBBM", "d4000000-0000-4000-8000-000000000019")).setup().get();
		assertTrue(frame.getTabActivity(0) instanceof XFGL_InfoActivity);
		// Each pass sends a right-to-left drag (x 400 to 250 to 100, y fixed) as one gesture, and
		// each drag moves one page on, so two passes go from page 0 to page 2.
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < 2; i++) {
			frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
			frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 250, 300, 0));
			frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 300, 0));
		}
		assertEquals(View.VISIBLE, frame.getTabActivity(2).getWindow().getDecorView().getVisibility());
		// In this frame imgRefresh opens progress and not the menu.
		frame.findViewById(R.id.imgRefresh).performClick();
		assertTrue(startNext() instanceof ProgressRecords);
	}
}
