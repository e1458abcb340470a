/*
 * Checks the document lists that grid tiles and tabs open: their titles, rows, colours, paging,
 * pull-to-refresh and the Intents their rows send. tile() and open() tap by position; row() builds
 * a data row view from the unwrapped adapter; assertOpens() compares the started Intent's class
 * and record extras. moreRecords() restarts the server on a larger seed, giving the paging tests a
 * first page of 20 rows and more to load. Each test signs in anew, because the server starts fresh
 * for every test.
 */
package belviRel.hnsxymoa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import belviRel.services.LoginServices;

/** The document lists: grid tile → list of the stand-in's rows → item → frame. */
public class ListsTest extends AppTestSupport {
    /**
     * A two-digit suffix completes a record id, as in REC + "03"; moreRecords() also makes ids
     * from 60 to 80 this way.
     */
    static final String REC = "d4000000-0000-4000-8000-0000000000";

    /**
     * performItemClick on the grid runs the tile's handler; startNext() then builds whatever
     * screen it started.
     */
    static Activity tile(Activity grid, int position) {
        ((AdapterView<?>) grid.findViewById(R.id.func_selector)).performItemClick(null, position, 0);
        return startNext();
    }

    /**
     * Builds the screen directly with one string extra, skipping the grid.
     */
    static Activity start(Class<? extends Activity> type, String key, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra(key, value);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.news_list);
    }

    static int rows(Activity a) {
        ListView lv = list(a);
        // Leaves out the pull-to-refresh header and the 更多 footer, so only data rows are counted.
        return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    static View row(Activity a, int i) {
        ListAdapter ad = list(a).getAdapter();
        // With header or footer views, ListView wraps the adapter; unwrapping makes index i the
        // i-th data row, with no header offset to add.
        if (ad instanceof WrapperListAdapter) {
            ad = ((WrapperListAdapter) ad).getWrappedAdapter();
        }
        return ad.getView(i, null, list(a));
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String title(Activity a) {
        return text(a.getWindow().getDecorView(), R.id.dispTitle);
    }

    static Activity loaded(Activity a, int n) {
        // Waits for exactly n, so a list that stops at any other count times out.
        waitUntil(n + " rows", () -> rows(a) == n);
        return a;
    }

    /** Taps the n-th row (0 = first row) as the ListView reports it: after the list's header rows. */
    static Intent open(Activity a, int n) {
        ListView lv = list(a);
        lv.performItemClick(null, lv.getHeaderViewsCount() + n, 0);
        // Returns the pending Intent without building the screen, and removes it so later starts
        // are seen in turn.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void assertOpens(Intent it, Class<?> frame, String nbbm, String bmmc, String wjbt) {
        assertEquals(frame.getName(), it.getComponent().getClassName());
        // nbbm here is only the two-digit suffix after REC.
        assertEquals(REC + nbbm, it.getStringExtra("NBBM"));
        assertEquals(bmmc, it.getStringExtra("BMMC"));
        assertEquals(wjbt, it.getStringExtra("WJBT"));
    }

    static <T extends Activity> T tab(MainActivity main, int i, Class<T> type) {
        ((RadioButton) main.main_radio.getChildAt(i)).performClick();
        return child(main, type);
    }

    @Test
    public void todoTileListsPendingItemsAndOpensTheFrame() {
        // Tile 0 is the to-do list, which holds five items for zhangsan.
        Activity todo = loaded(tile(child(login("zhangsan", "123456"), Func_selector.class), 0), 5);
        assertEquals("待处理事宜", title(todo));
        View first = row(todo, 0);
        assertEquals("关于2024年端午节放假安排的通知", text(first, R.id.newscontent));
        assertEquals("[待处理]", text(first, R.id.HJMC));
        assertEquals("2024-05-08", text(first, R.id.DJSJ));
        // Pending items show their step name in red.
        assertEquals(todo.getColor(R.color.red), ((TextView) first.findViewById(R.id.HJMC)).getCurrentTextColor());
        // Row 1 is the second item, the XZFW notice at the pending step 部门审核.
        Intent it = open(todo, 1);
        assertOpens(it, ZYDH_FrameActivity.class, "03", "HNSXY_ZHBG_XZFW", "关于调整学院作息时间的通知");
        assertEquals("部门审核", it.getStringExtra("HJMC"));
        assertEquals("关联", it.getStringExtra("DXNM"));
        assertEquals("04", it.getStringExtra("dbfl"));
    }

    @Test
    public void toReadAndDoneTilesListTheirItems() {
        Func_selector home = child(login("zhangsan", "123456"), Func_selector.class);
        Activity toRead = loaded(tile(home, 1), 3);
        assertEquals("待阅事宜", title(toRead));
        assertEquals("[待查阅]", text(row(toRead, 0), R.id.HJMC));
        // Tile 2 holds 13 handled items. Their step name uses the plain text colour, unlike the
        // red of pending items.
        Activity done = loaded(tile(home, 2), 13);
        assertEquals("已办已阅", title(done));
        assertEquals("[已查阅]", text(row(done, 0), R.id.HJMC));
        assertEquals(done.getColor(R.color.text), ((TextView) row(done, 0).findViewById(R.id.HJMC)).getCurrentTextColor());
        assertOpens(open(done, 0), ZYDH_FrameActivity.class, "10", "HNSXY_ZHBG_ZHYB", "第12周会议安排");
    }

    @Test
    public void documentTabsListTheirTableAndOpenItsRecords() {
        MainActivity main = login("zhangsan", "123456");
        Activity swgl = loaded(tile(tab(main, 1, Func_GwglActivity.class), 0), 1);
        assertOpens(open(swgl, 0), ZYDH_FrameActivity.class, "02", "HNSXY_ZHBG_SWGL", "关于开展教学质量检查的通知");
        Activity ggtz = loaded(tile(tab(main, 2, Func_ZhbgActivity.class), 2), 1);
        assertOpens(open(ggtz, 0), ZYDH_FrameActivity.class, "15", "HNSXY_ZHBG_GGTZ", "关于开展教职工体检的公告");
        // The ZHBG tab is still shown, so its child is reused to open tile 5.
        Activity jdgl = loaded(tile(child(main, Func_ZhbgActivity.class), 5), 1);
        // Building the frame from the Intent shows that the extras alone are enough for it to load
        // the record.
        ZYDH_FrameActivity frame = Robolectric.buildActivity(ZYDH_FrameActivity.class, open(jdgl, 0)).setup().get();
        assertEquals("接待管理", title(frame));
        JDGL_InfoActivity record = (JDGL_InfoActivity) frame.getTabActivity(0);
        waitUntil("the record", () -> "省教育厅".equals(text(record.getWindow().getDecorView(), R.id.txtLXR)));
    }

    @Test
    public void moduleTileListsAllRecordsOfItsTable() {
        // Tab 4's tile 3 lists every SWGL record whatever its state, so pending and handled rows
        // both appear.
        Activity swgl = loaded(tile(tab(login("zhangsan", "123456"), 4, Func_HyglActivity.class), 3), 2);
        assertEquals("收文管理", title(swgl));
        assertEquals("[待处理]", text(row(swgl, 0), R.id.HJMC));
        assertEquals("[已处理]", text(row(swgl, 1), R.id.HJMC));
        Intent it = open(swgl, 1);
        assertOpens(it, ZYDH_FrameActivity.class, "02", "HNSXY_ZHBG_SWGL", "关于开展教学质量检查的通知");
        // The module list also passes the signed-in user's NBBM as uno.
        assertEquals(LoginServices.GetNBBM(), it.getStringExtra("uno"));
    }

    @Test
    public void favouritesListTheRecordsOfManyTables() {
        Activity fav = loaded(tile(tab(login("zhangsan", "123456"), 4, Func_HyglActivity.class), 2), 3);
        assertEquals("[会议资料]", text(row(fav, 0), R.id.HJMC));
        // Row 2 comes from another table (GGTZ), so one list mixes records of several tables.
        assertOpens(open(fav, 2), ZYDH_FrameActivity.class, "15", "HNSXY_ZHBG_GGTZ", "关于开展教职工体检的公告");
    }

    @Test
    public void favouritesOfAUserWithNoneSayNoData() {
        // wangwu has no favourites, so the list only toasts 没有数据！ and no row count is awaited.
        tile(tab(login("wangwu", "123456"), 4, Func_HyglActivity.class), 2);
        waitUntil("no data", () -> "没有数据！".equals(lastToast()));
    }

    @Test
    public void searchFindsHandledItemsByTitle() {
        Activity search = tile(child(login("zhangsan", "123456"), Func_selector.class), 4);
        assertEquals("文件检索", title(search));
        ((EditText) search.findViewById(R.id.keywords)).setText("简报");
        // imgRefresh runs the search with the typed keyword.
        search.findViewById(R.id.imgRefresh).performClick();
        loaded(search, 1);
        assertEquals("[传阅]", text(row(search, 0), R.id.HJMC));
        // The footer text sits inside the clickable 更多 row, so its parent gets the click.
        View more = (View) search.findViewById(R.id.pulldown_footer_text).getParent();
        more.performClick();
        // With no further page, the footer text goes back to 更多 once the load ends.
        waitUntil("更多 after the last page", () -> "更多".equals(text(more, R.id.pulldown_footer_text)));
        assertOpens(open(search, 0), ZYDH_FrameActivity.class, "24", "HNSXY_ZHBG_XXJB", "工作简报（2024年第4期）");
    }

    @Test
    public void searchWithNoMatchAfterHitsShowsAnEmptyList() {
        SearchActivity search = (SearchActivity) tile(child(login("zhangsan", "123456"), Func_selector.class), 4);
        ((EditText) search.findViewById(R.id.keywords)).setText("简报");
        search.findViewById(R.id.imgRefresh).performClick();
        loaded(search, 1);
        ((EditText) search.findViewById(R.id.keywords)).setText("没有这个标题");
        search.findViewById(R.id.imgRefresh).performClick();
        // The row count would still read 1 before the new answer arrives, so the closed progress
        // dialog marks the end of the search.
        waitUntil("the search", () -> !search.pd.isShowing());
        assertEquals(0, rows(search));
    }

    @Test
    public void publicInformationTilesListTheirDocuments() {
        MainActivity main = login("zhangsan", "123456");
        Activity guides = loaded(tile(tab(main, 3, Func_GgxxActivity.class), 2), 1);
        assertEquals("办事指南", title(guides));
        assertEquals("教职工请假办理指南", text(row(guides, 0), R.id.newscontent));
        Intent it = open(guides, 0);
        assertOpens(it, MsgFrameActivity.class, "31", "GGZY_BSZN_JBXX", "教职工请假办理指南");
        assertEquals(REC + "31", it.getStringExtra("DXNM"));
    }

    @Test
    public void oldToDoListListsItemsWithItsPager() {
        login("zhangsan", "123456");
        // The older to-do list takes the category through dbfl, and its five items fit on one page
        // (1/1).
        Activity xzxx = loaded(start(XZXX_ManageActivity.class, "dbfl", "04"), 5);
        assertEquals("待处理事宜", title(xzxx));
        assertEquals("1/1", text(xzxx.getWindow().getDecorView(), R.id.pageInfo));
        assertEquals("关于2024年端午节放假安排的通知", text(row(xzxx, 0), R.id.newscontent));
        // On the last page, gonext only toasts and loads nothing.
        xzxx.findViewById(R.id.gonext).performClick();
        assertEquals("已经是最后一条记录了！", lastToast());
        // TableName narrows the list to one table, here the single SWGL item.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), XZXX_ManageActivity.class).putExtra("dbfl", "04")
                .putExtra("TableName", "ZHBG_SWGL_JBXX");
        Activity swgl = loaded(Robolectric.buildActivity(XZXX_ManageActivity.class, it).setup().get(), 1);
        assertEquals("收文管理", title(swgl));
        assertEquals("关于做好2024年度安全生产工作的通知", text(row(swgl, 0), R.id.newscontent));
    }

    /** Restarts the stand-in with 21 more rules (GGZY_GZZD_JBXX) that 张三 has handled: 34 done items, 22 rules. */
    void moreRecords() throws Exception {
        JSONObject seed = seed();
        for (int i = 0; i < 21; i++) {
            // Ids run from REC + "60" to REC + "80"; i = 20 gives REC + "80", titled 制度20.
            String id = REC + (60 + i);
            seed.getJSONArray("records").put(new JSONObject().put("id", id).put("table", "GGZY_GZZD_JBXX")
                    .put("DJSJ", "2023-01-01 09:00:00").put("WJBT", "制度" + i));
            // Each added record also gets a zhangsan task in category 02, so it counts among his
            // handled items.
            seed.getJSONArray("tasks").put(new JSONObject().put("user", "zhangsan").put("record", id)
                    .put("step", "传阅").put("dbfl", "02").put("time", "2023-01-01 09:00:00"));
        }
        serve(seed);
    }

    @Test
    public void listsPageWithMoreAndPullToRefresh() throws Exception {
        moreRecords();
        // With 34 handled items, the first page shows 20.
        Activity done = loaded(tile(child(login("zhangsan", "123456"), Func_selector.class), 2), 20);
        ((View) done.findViewById(R.id.pulldown_footer_text).getParent()).performClick();
        // 更多 appends the remaining 14 rows, bringing the list to 34, with 制度20 last at index 33.
        loaded(done, 34);
        assertEquals("制度20", text(row(done, 33), R.id.newscontent));
        ListView lv = list(done);
        long t = SystemClock.uptimeMillis();
        // Drags from near the top down 390 pixels, far enough for the header to start a refresh
        // when released.
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 400, 0));
        assertEquals("正在刷新...", text(lv, R.id.head_tipsTextView));
        // Refreshing reloads only the first page, so the list drops back to 20 rows.
        loaded(done, 20);
        waitUntil("header back", () -> "下拉刷新".equals(text(lv, R.id.head_tipsTextView)));
    }

    @Test
    public void publicInformationPagesWithThePagerButtons() throws Exception {
        moreRecords();
        MainActivity main = login("zhangsan", "123456");
        // Tab 3's tile 0 lists the 22 rules: 20 on the first page, 2 on the second, 制度20 being the
        // second of those.
        Activity rules = loaded(tile(tab(main, 3, Func_GgxxActivity.class), 0), 20);
        rules.findViewById(R.id.gonext).performClick();
        loaded(rules, 2);
        assertEquals("制度20", text(row(rules, 1), R.id.newscontent));
        rules.findViewById(R.id.gonext).performClick();
        assertEquals("已经是最后一条记录了！", lastToast());
        // gofirst goes back to the first page of 20 rows.
        rules.findViewById(R.id.gofirst).performClick();
        loaded(rules, 20);
    }
}
