package belviRel.hnsxymoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Office mail: inbox, read, reply, forward, compose, recipients, sent box. */
public class MailTest extends AppTestSupport {
    static Activity tap(Activity grid, int tile) {
        AdapterView<?> tiles = grid.findViewById(R.id.func_selector);
        tiles.performItemClick(null, tile, 0);
        return startNext();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Signs in and opens the inbox (unread mail) from the home grid's mail tile; its list once the rows are in. */
    static ListView inbox(String user) {
        return loaded((Email_ManageActivity) tap(child(login(user, "123456"), Func_selector.class), 3));
    }

    static ListView loaded(Email_ManageActivity box) {
        waitUntil("the mailbox", () -> !box.diaryList_txl.isEmpty());
        return box.findViewById(R.id.news_list);
    }

    /** Signs in and opens the read mail from the inbox's menu (已阅邮件). */
    static ListView readBox(String user) {
        tap(child(login(user, "123456"), Func_selector.class), 3).findViewById(R.id.san).performClick();
        startNext().findViewById(R.id.btnMenu2).performClick();
        return loaded((Email_ManageActivity) startNext());
    }

    static String titles(Email_ManageActivity box) {
        return box.diaryList_txl.stream().map(mail -> mail[1]).collect(Collectors.toList()).toString();
    }

    /** Row i of a mail list as the list shows it (the pull-down list has one header). */
    static TextView row(ListView list, int i, int id) {
        int at = list.getHeaderViewsCount() + i;
        return list.getAdapter().getView(at, null, list).findViewById(id);
    }

    /** Taps row i of a mail list and returns the frame it opens, once its mail page shows the mail. */
    static Email_FrameActivity open(ListView list, int i) {
        list.performItemClick(null, list.getHeaderViewsCount() + i, 0);
        Email_FrameActivity frame = (Email_FrameActivity) startNext();
        waitUntil("the mail", () -> !text(page(frame), R.id.tv_emfile).isEmpty()); // set with the rest once the worker's message is handled
        return frame;
    }

    static Email_InfoActivity page(Email_FrameActivity frame) {
        return (Email_InfoActivity) frame.getTabActivity(0);
    }

    /** The frame's menu button, then one of the menu's two buttons. */
    static Activity menu(Activity frame, int button) {
        frame.findViewById(R.id.imgRefresh).performClick();
        startNext().findViewById(button).performClick();
        return startNext();
    }

    /** The 会议管理 tab's 办公邮件 tile: a new mail. */
    static Emal_Transmit compose(MainActivity main) {
        return (Emal_Transmit) tap(ListsTest.tab(main, 4, Func_HyglActivity.class), 1);
    }

    /** 选择 → the recipient picker: group, then the person; its OK result goes back to the mail. */
    static void pick(Emal_Transmit mail, int group, String name) {
        mail.findViewById(R.id.BtnXZ).performClick();
        IntentForResult asked = shadowOf(mail).getNextStartedActivityForResult();
        Email_Submit_Activity picker = (Email_Submit_Activity) startNext();
        Spinner groups = picker.findViewById(R.id.spinner);
        waitUntil("the groups", () -> groups.getCount() > group);
        groups.setSelection(group);
        waitUntil(name, () -> picker.diaryList_subPerson.stream().anyMatch(p -> p[1].equals(name)));
        int at = 0;
        while (!picker.diaryList_subPerson.get(at)[1].equals(name)) {
            at++;
        }
        ((ListView) picker.findViewById(R.id.list_subperson)).performItemClick(null, at, 0);
        picker.exitbutton0(null);
        waitUntil("the picker to close", picker::isFinishing);
        shadowOf(mail).receiveResult(asked.intent, shadowOf(picker).getResultCode(), null);
    }

    static void send(Emal_Transmit mail) {
        mail.findViewById(R.id.BtnOperation).performClick();
        waitUntil("the mail sent", () -> "发送成功！".equals(lastToast()));
    }

    @Test
    public void newMailArrivesUnreadAndReadsAsReadOnceOpened() {
        Emal_Transmit mail = compose(login("zhangsan", "123456"));
        pick(mail, 5, "李四"); // 全体教职工, the last group the server sends
        ((EditText) mail.findViewById(R.id.edit_emtitle)).setText("周五聚餐");
        ((EditText) mail.findViewById(R.id.edit_emcontent)).setText("晚上六点。");
        send(mail);

        ListView list = inbox("lisi");
        assertEquals("周五聚餐", row(list, 0, R.id.newscontent).getText().toString());
        TextView state = row(list, 0, R.id.HJMC);
        assertEquals("未读     发件人： 张三", state.getText().toString());
        assertEquals(list.getResources().getColor(R.color.red), state.getCurrentTextColor());
        assertEquals("晚上六点。", text(page(open(list, 0)), R.id.tv_emcontent));
        assertEquals("已读     发件人： 张三", row(readBox("lisi"), 0, R.id.HJMC).getText().toString());
    }

    @Test
    public void newMailWithoutRecipientAsksForOne() {
        Emal_Transmit mail = compose(login("zhangsan", "123456"));
        assertEquals("内部办公邮件", text(mail, R.id.TxtTitle));
        assertEquals("张三", text(mail, R.id.tv_fromuser));
        mail.findViewById(R.id.BtnOperation).performClick();
        assertEquals("请输入收件人或邮件主题！", lastToast());
    }

    @Test
    public void replyGoesToTheSender() {
        httpsOnly();
        Email_ReplyActivity reply = (Email_ReplyActivity) menu(open(inbox("zhangsan"), 0), R.id.btnMenu1);
        assertEquals("赵六", text(reply, R.id.tv_touser));
        assertEquals("答复：请准备调研汇报材料", text(reply, R.id.edit_emtitle));
        reply.findViewById(R.id.BtnOperation).performClick();
        waitUntil("the reply", () -> "回复成功！".equals(lastToast()));
        assertTrue(startNext() instanceof Email_ManageActivity);
        assertEquals("答复：请准备调研汇报材料", row(inbox("zhaoliu"), 0, R.id.newscontent).getText().toString());
    }

    @Test
    public void forwardCarriesTheAttachmentToThePickedRecipient() {
        Email_FrameActivity frame = open(inbox("zhangsan"), 1);
        assertEquals("该邮件有1个附件", text(page(frame), R.id.tv_emfile));
        Emal_Transmit mail = (Emal_Transmit) menu(frame, R.id.btnMenu2);
        assertEquals("内部办公邮件（转发）", text(mail, R.id.TxtTitle));
        pick(mail, 2, "王五");
        assertEquals("王五", text(mail, R.id.tv_touser));
        send(mail);

        frame = open(inbox("wangwu"), 0);
        assertEquals("关于召开周例会的通知", text(page(frame), R.id.tv_emtitle));
        frame.findViewById(R.id.text2).performClick();
        ListView files = frame.getTabActivity(1).findViewById(R.id.attachListView);
        waitUntil("the attachment", () -> files.getAdapter().getCount() == 1);
        assertTrue(row(files, 0, R.id.attachment_name).getText().toString().startsWith("会议议程.pdf"));
    }

    /** Only the sent box's own menu starts it: opened here directly after sign-in. */
    @Test
    public void sentBoxListsWhatWasSentAndOpensIt() {
        httpsOnly();
        login("zhangsan", "123456");
        Email_SendActivity sent = Robolectric.buildActivity(Email_SendActivity.class).setup().get();
        ListView list = sent.findViewById(R.id.news_list);
        waitUntil("the sent mails", () -> list.getAdapter() != null);
        assertEquals("材料已收到", row(list, 0, R.id.newscontent).getText().toString());
        assertEquals("李四", text(page(open(list, 0)), R.id.tv_touser));
    }

    /** The menu of a mailbox list switches mailboxes (it opened reply/forward with no mail); each box lists only its own mails. */
    @Test
    public void listMenusOpenTheMailboxesTheyName() {
        Email_ManageActivity inbox = (Email_ManageActivity) tap(child(login("zhangsan", "123456"), Func_selector.class), 3);
        loaded(inbox);
        assertEquals("[请准备调研汇报材料, 关于召开周例会的通知]", titles(inbox));
        inbox.findViewById(R.id.san).performClick();
        Activity menu = startNext();
        assertEquals("已阅邮件", text(menu, R.id.btnMenu2));
        menu.findViewById(R.id.btnMenu2).performClick();
        Email_ManageActivity read = (Email_ManageActivity) startNext();
        assertEquals("已读邮件", text(read, R.id.dispTitle));
        loaded(read);
        assertEquals("[期末考试安排征求意见]", titles(read));

        Email_SendActivity sent = Robolectric.buildActivity(Email_SendActivity.class).setup().get();
        sent.findViewById(R.id.san).performClick();
        startNext().findViewById(R.id.btnMenu1).performClick();
        assertEquals("未读邮件", text(startNext(), R.id.dispTitle));
        sent.findViewById(R.id.san).performClick();
        startNext().findViewById(R.id.btnMenu2).performClick();
        assertTrue(startNext() instanceof Email_SendActivity);
    }
}
