/*
 * Drives the deal and submit flows end to end, from a signed-in user's record page through the
 * sub-screens it starts for a result: DocDeal, Submit_One and Submit_Two. Each sub-screen is built
 * by next() from the pending started-for-result intent. Its result is handed back with back()
 * before the record screen is expected to start the following one. Buttons are pressed by their
 * visible text through a recursive search. Assertions cover toasts, dialogs, the refusal result
 * code and the to-do badge counts after a submit. Calls must run in order: next() removes the
 * intent it builds from, so a later next() only sees screens started afterwards.
 */
package belviRel.hnsxymoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Deal and submit from a record screen: DocDeal, Submit_One, Submit_Two. */
public class DocSubmitTest extends AppTestSupport {
    /**
     * Record id that the choicedstateNbbm test passes as both NBBM and DXNM when it starts
     * MsgFrameActivity directly.
     */
    static final String XZFW = "d4000000-0000-4000-8000-000000000003";

    /**
     * The record page (page 0) of the frame that zhangsan's to-do list opens for its n-th item (newest first: 1 is the
     * XZFW notice to deal with, record 03; 4 the QSBG request already dealt with, record 06).
     */
    static Activity todo(int n) {
        // login() returns the MainActivity tab host; its Func_selector child holds the grid whose
        // tile 0 opens the to-do list.
        Func_selector home = child(login("zhangsan", "123456"), Func_selector.class);
        ((AdapterView<?>) home.findViewById(R.id.func_selector)).performItemClick(null, 0, 0);
        ListView list = startNext().findViewById(R.id.news_list);
        // Counts data rows only, so the wait needs more than n of them: for n = 4 at least 5 rows,
        // making the 0-based row n exist.
        waitUntil("the to-do list", () -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() > n);
        // ListView positions count the header rows first, so the header count is added to reach
        // data row n.
        list.performItemClick(null, list.getHeaderViewsCount() + n, 0);
        // The started frame is a TabPageActivity; its page 0 is the record screen whose action bar
        // the tests use.
        return ((TabPageActivity) startNext()).getTabActivity(0);
    }

    /** Waits until the record screen shows the given button of its action bar only. */
    static <T extends Activity> T bar(T screen, int button) {
        // The action bar has two buttons; whichever one is not asked for must be GONE. Any id
        // other than BtnOperation makes BtnOperation the one that must be hidden.
        int other = button == R.id.BtnOperation ? R.id.BtnOperation_submit : R.id.BtnOperation;
        waitUntil("the action bar", () -> screen.findViewById(other).getVisibility() == View.GONE
                && screen.findViewById(button).getVisibility() == View.VISIBLE);
        return screen;
    }

    /** Builds the screen of the given type once the given one has started it for a result. */
    static Activity next(Activity from, Class<?> type) {
        // Peeking does not remove the intent, and the class check keeps an earlier start of a
        // different screen from ending the wait.
        waitUntil(type.getSimpleName(), () -> shadowOf(from).peekNextStartedActivityForResult() != null
                && type.getName().equals(shadowOf(from).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
        // This call removes the intent, so each started screen is built only once.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
    }

    /** Hands the finished sub-screen's result back to the screen that started it. */
    static void back(Activity to, Activity sub) {
        // The result code and data are only final once the sub-screen has finished.
        assertTrue(sub.isFinishing());
        // Robolectric matches sub's starting intent to its request code and calls the record
        // screen's onActivityResult with sub's result code and data.
        shadowOf(to).receiveResult(sub.getIntent(), shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
    }

    /**
     * Walks the whole view tree and clicks every Button whose text equals text exactly, not just
     * the first. Views that are neither Buttons nor groups are skipped.
     */
    static void tap(View root, String text) {
        if (root instanceof Button && text.equals(((Button) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                tap(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    static void ok(Activity a) {
        // Searches from the decor view so that buttons anywhere in the window are found.
        tap(a.getWindow().getDecorView(), "确定");
    }

    /** Submit_One: picks the step by name and confirms. */
    static void chooseStep(Activity one, String step) {
        RadioGroup group = one.findViewById(R.id.radioGroup);
        // The radio buttons are added only after the screen's steps load, so an empty group means
        // the load has not come back yet.
        waitUntil("the next steps", () -> group.getChildCount() > 0);
        for (int i = 0; i < group.getChildCount(); i++) {
            // Trimmed, since the button text may carry surrounding spaces. If no button matches,
            // nothing is checked and ok() still runs.
            if (((TextView) group.getChildAt(i)).getText().toString().trim().equals(step)) {
                group.getChildAt(i).performClick();
            }
        }
        ok(one);
    }

    /**
     * Submit_Two once its calls are in, with 清空 tapped: once the groups are in, its 0126 by step puts the step's
     * users in the chosen list, and only then are the groups shown.
     */
    static ListView people(Activity two) {
        ListView from = two.findViewById(R.id.list_subperson);
        waitUntil("the group's people", () -> from.getAdapter() != null);
        // The adapter appears before the by-step call fills the chosen list; settle() lets that
        // call land, so 清空 empties the list for good instead of having it refilled afterwards.
        settle();
        tap(two.getWindow().getDecorView(), "清空");
        return from;
    }

    /** Submit_Two: moves the named person into the chosen list. */
    static void choosePerson(Activity two, String name) {
        ListView from = people(two);
        // Builds each row view from the adapter and clicks the first whose person_name equals
        // name. Clicking moves that person into the chosen list.
        for (int i = 0; i < from.getAdapter().getCount(); i++) {
            View row = from.getAdapter().getView(i, null, from);
            if (((TextView) row.findViewById(R.id.person_name)).getText().toString().equals(name)) {
                from.performItemClick(row, i, 0);
                return;
            }
        }
        throw new AssertionError(name + " is not offered");
    }

    static String todoCount(String user) {
        // Signs in afresh for the given user, so each call reads that user's own badge.
        Func_selector home = child(login(user, "123456"), Func_selector.class);
        home.getDiaryList_count(); // asked again once the tiles exist, as every resume does
        // badge1 stays null until the count call returns and the tile exists.
        waitUntil("the to-do badge", () -> home.badge1 != null);
        return home.badge1.getText().toString();
    }

    static void submitted(Activity record, Activity two) {
        ok(two);
        waitUntil("the submit", two::isFinishing);
        // The result must be handed back before the toast check, because the record screen shows
        // 操作成功！ when it receives that result.
        back(record, two);
        assertEquals("操作成功！", lastToast());
    }

    @Test
    public void dealStoresTheCannedOpinionAndOpensSubmitOne() {
        // Item 1 has to be dealt with, so only the deal button (BtnOperation) is shown.
        Activity doc = bar(todo(1), R.id.BtnOperation);
        doc.findViewById(R.id.BtnOperation).performClick();
        Activity deal = next(doc, DocDealActivity.class);
        Spinner canned = deal.findViewById(R.id.spinner2);
        waitUntil("the canned opinions", () -> canned.getAdapter() != null);
        // Position 1 picks the first entry after position 0; choosing it copies that opinion into
        // txtCLYJ.
        canned.setSelection(1);
        waitUntil("the opinion in the box", () -> ((TextView) deal.findViewById(R.id.txtCLYJ)).length() > 0);
        ok(deal);
        waitUntil("the deal", deal::isFinishing);
        back(doc, deal);
        assertEquals("处理成功！", lastToast());
        TextView opinions = doc.findViewById(R.id.txtSHYJ);
        // After the deal, the record page shows the stored opinion and then starts Submit_One by
        // itself, which the last next() waits for.
        waitUntil("the stored opinion", () -> opinions.getText().toString().startsWith("同意，请相关部门尽快落实。"));
        next(doc, Submit_One_Activity.class);
    }

    @Test
    public void submitHandsTheRecordOnToTheChosenUser() {
        // With only https calls answered, the whole submit below must still succeed.
        httpsOnly();
        // Item 4 is already dealt with, so only the submit button is shown.
        Activity doc = bar(todo(4), R.id.BtnOperation_submit);
        doc.findViewById(R.id.BtnOperation_submit).performClick();
        Activity one = next(doc, Submit_One_Activity.class);
        chooseStep(one, "部门办理");
        back(doc, one);
        Activity two = next(doc, Submit_Two_Activity.class);
        ListView chosen = two.findViewById(R.id.list_SelectPerson);
        // On opening, Submit_Two fills the chosen list with the step's 3 users; people() later
        // clears them so that only 李四 is submitted.
        waitUntil("the step's users, chosen", () -> chosen.getAdapter() != null && chosen.getAdapter().getCount() == 3);
        choosePerson(two, "李四");
        submitted(doc, two);
        // Each count signs in again as that user after the submit has moved the record on.
        assertEquals("4", todoCount("zhangsan"));
        assertEquals("3", todoCount("lisi"));
    }

    /**
     * MsgInfo, one of the 16 screens that hand Submit_Two the step as "choicedstateNbbm", in MsgFrame as the public
     * information list (AllList) opens it: no list offers its table, ZHBG_XZFW_JBXX.
     */
    @Test
    public void aChoicedstateNbbmScreenSubmitsAfterTheDeal() {
        login("zhangsan", "123456");
        Intent it = new Intent(RuntimeEnvironment.getApplication(), MsgFrameActivity.class).putExtra("dbfl", "02")
                .putExtra("NBBM", XZFW).putExtra("DXNM", XZFW).putExtra("BMMC", "ZHBG_XZFW_JBXX").putExtra("WJBT", "");
        // Started straight from extras, as the public information list would, and not from a to-do
        // item; page 0 is the MsgInfo record.
        Activity doc = bar(Robolectric.buildActivity(MsgFrameActivity.class, it).setup().get().getTabActivity(0), R.id.BtnOperation);
        doc.findViewById(R.id.BtnOperation).performClick();
        Activity deal = next(doc, DocDealActivity.class);
        // Confirms the deal with no canned opinion picked.
        ok(deal);
        waitUntil("the deal", deal::isFinishing);
        back(doc, deal);
        Activity one = next(doc, Submit_One_Activity.class);
        // After the result comes back, the record screen starts Submit_One; the step chosen there
        // is handed to Submit_Two as choicedstateNbbm.
        chooseStep(one, "领导审批");
        back(doc, one);
        Activity two = next(doc, Submit_Two_Activity.class);
        choosePerson(two, "赵六");
        submitted(doc, two);
    }

    @Test
    public void anEmptyChoiceIsRefused() {
        Activity doc = bar(todo(4), R.id.BtnOperation_submit);
        doc.findViewById(R.id.BtnOperation_submit).performClick();
        Activity one = next(doc, Submit_One_Activity.class);
        RadioGroup steps = one.findViewById(R.id.radioGroup);
        waitUntil("the next steps", () -> steps.getChildCount() > 0);
        // The first step is not picked in advance, and its text colour is black.
        assertEquals(Color.BLACK, ((TextView) steps.getChildAt(0)).getCurrentTextColor());
        // Nothing is checked yet, so confirming is refused with a toast and the screen stays open.
        ok(one);
        assertEquals("请选择环节！", lastToast());
        chooseStep(one, "部门办理");
        back(doc, one);
        Activity two = next(doc, Submit_Two_Activity.class);
        // people() has emptied the chosen list, so confirming names no person.
        people(two);
        ok(two);
        assertEquals("请选择人员！", lastToast());
    }

    /** Record 02 holds no task of zhangsan's, so the stand-in refuses its submit. */
    @Test
    public void aRefusedSubmitIsNotShownAsDone() {
        login("zhangsan", "123456");
        Intent it = new Intent(RuntimeEnvironment.getApplication(), Submit_Two_Activity.class).putExtra("BMMC", "HNSXY_ZHBG_SWGL")
                .putExtra("NBBM", RecordScreensTest.ID + "02").putExtra("HJNM", "c3000000-0000-4000-8000-000000000004");
        Activity two = Robolectric.buildActivity(Submit_Two_Activity.class, it).setup().get();
        choosePerson(two, "李四");
        ok(two);
        waitUntil("the submit", two::isFinishing);
        // On a refused submit the screen still finishes, but with result code 21.
        assertEquals(21, shadowOf(two).getResultCode());
        // The progress dialog must be dismissed even though the call failed.
        assertFalse(((Submit_Two_Activity) two).pd.isShowing());
        assertEquals("提交失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void noStepToChooseSaysSoAndStopsLoading() {
        login("zhangsan", "123456");
        // Record 02 offers zhangsan no next step, so the step list comes back empty.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), Submit_One_Activity.class)
                .putExtra("NBBM", RecordScreensTest.ID + "02").putExtra("BMMC", "HNSXY_ZHBG_SWGL").putExtra("DXNM", "关联");
        Robolectric.buildActivity(Submit_One_Activity.class, it).setup();
        waitUntil("the toast", () -> "没有可选择的环节！".equals(lastToast()));
        // The loading dialog must be closed once the empty answer is toasted.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
