/*
 * Opens the record screens directly, with the intent extras their frame passes, and polls until
 * the field named in SCREENS shows the value of the matching key in the seeded record. It also
 * checks that the operation bar shows the button that button() predicts from the user's open
 * tasks. Seed records are looked up by record number minus one, so the records array must stay in
 * record-number order. The remaining tests reach screens through the home grid, the module lists
 * and search. They check where the deal button leads, which relation and step extras a screen
 * receives, and that an unheld record leaves its screen empty. Tests that change the seed do so
 * before serve() and login().
 */
package belviRel.hnsxymoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The record screens (*_InfoActivity, *_Activity): the stand-in's record in their fields, their 处理/提交 bar. */
public class RecordScreensTest extends AppTestSupport {
    /**
     * Record ids are this prefix followed by the two-digit record number, as the deal test expects
     * ID + "01" for record 01; the tests also build ids 27 to 58 and 99 this way.
     */
    static final String ID = "d4000000-0000-4000-8000-0000000000";

    /** Screen, table (BMMC), seed record number, a field and the seed key the screen shows in it. */
    static final Object[][] SCREENS = {
        {Shouwen_InfoActivity.class, "HNSXY_ZHBG_SWGL", "01", R.id.txtLWJG, "LWDW"},
        {BMShouwen_InfoActivity.class, "ZHBG_BMSW_JBXX", "01", R.id.txtLWDW, "LWDW"},
        {fawenguanli.class, "HNSXY_ZHBG_XZFW", "03", R.id.txtNGDW, "NGRM"},
        {MsgInfoActivity.class, "ZHBG_XZFW_JBXX", "03", R.id.txtYGBM, "YGBM"},
        {MsgInfoActivity.class, "ZHBG_XZFW_JBXX", "03", R.id.txtHGYJ, "HGYJ"},
        {HYJY_InfoActivity.class, "HNSXY_ZHBG_HYJY", "05", R.id.txtLXDH, "LXDH"},
        {Cpj_InfoActivity.class, "HNSXY_ZHBG_QSBG", "06", R.id.txtWTZY, "WTZY"},
        {SQGK_InfoActivity.class, "HNSXY_ZHBG_YTGL", "08", R.id.txtJBQK, "YTNR"},
        {HYS_InfoActivity.class, "HNSXY_ZHBG_HYSQ", "09", R.id.txtHYNR, "HYNR"},
        {ZHY_InfoActivity.class, "HNSXY_ZHBG_ZHYB", "10", R.id.txtXQ, "XQ"},
        {JYTZ_InfoActivity.class, "HNSXY_ZHBG_YJTZ", "11", R.id.txtJSDW, "JSDW"},
        {SJXX_InfoActivity.class, "HNSXY_ZHBG_SJXX", "12", R.id.txtYHXM, "XM"},
        {XZXX_InfoActivity.class, "HNSXY_ZHBG_XZXX", "13", R.id.txtYHXM, "XM"},
        {GGTZ_InfoActivity.class, "HNSXY_ZHBG_GGTZ", "14", R.id.txtTZBT, "TZBT"},
        {GongZuoDuBan_InfoActivity.class, "HNSXY_ZHBG_GZDB", "16", R.id.txtDBNR, "DBNR"},
        {ZYDH_InfoActivity.class, "HNSXY_ZHBG_HTSP", "17", R.id.txtHTBH, "HTBH"},
        {ZZGL_InfoActivity.class, "HNSXY_ZHBG_ZZGL", "18", R.id.txtYZMC, "YZMC"},
        {XFGL_InfoActivity.class, "HNSXY_ZHBG_XFGL", "19", R.id.txtWTZY, "WTZY"},
        {BGYP_InfoActivity.class, "HNSXY_ZHBG_ZBGL", "20", R.id.txtBMMC, "BMMC"},
        {ZiLiaoShangBao_InfoActivity.class, "HNSXY_ZHBG_ZLBS", "21", R.id.txtSQDW, "NSDW"},
        {XXBS_InfoActivity.class, "HNSXY_ZHBG_XXBS", "22", R.id.txtNR, "ZWNR"},
        {XXJB_InfoActivity.class, "HNSXY_ZHBG_XXJB", "23", R.id.txtBJXM, "BJR"},
        {SBSG_InfoActivity.class, "HNSXY_ZHBG_SBCG", "25", R.id.txtsbmc1, "SBMC1"},
        {TSGL_InfoActivity.class, "HNSXY_GGZY_HYZL", "26", R.id.txtNR, "WJNR"},
        {JDGL_InfoActivity.class, "HNSXY_ZHBG_JDGL", "27", R.id.txtJDFZ, "LFXM"},
        {JDGL_InfoActivity.class, "HNSXY_ZHBG_JDGL", "27", R.id.txtJDLD, "SHRM"},
        {BMFW_InfoActivity.class, "ZHBG_BMFW_JBXX", "28", R.id.txtLXDH, "LXDH"},
        {GuiZhangZhiDu_InfoActivity.class, "GGZY_GZZD_JBXX", "29", R.id.txtWJBM, "WJBM"},
        {GZZD_InfoActivity.class, "GGZY_GZZD_JBXX", "29", R.id.txtWJWH, "WJWH"},
        {BGZL_InfoActivity.class, "GGZY_BGZL_JBXX", "30", R.id.txtLYDW, "LYDW"},
        {BSZN_InfoActivity.class, "GGZY_BSZN_JBXX", "31", R.id.txtWJNR, "WJNR"},
        {DZQK_InfoActivity.class, "ZHBG_DZQK_JBXX", "32", R.id.txtZKH, "ZKH"},
        {PXZL_InfoActivity.class, "GGZY_PXZL_JBXX", "33", R.id.txtWJNR, "WJNR"},
        {DWCWHYJY_InfoActivity.class, "ZHBG_DWHYJY_JBXX", "34", R.id.txtYGBM, "YGBM"},
        {XWHYJY_InfoActivity.class, "ZHBG_XWHYJY_JBXX", "35", R.id.txtYGBM, "YGBM"},
        {DHZX_InfoActivity.class, "HNSXY_ZHBG_DHZX", "36", R.id.txtFYNR, "FYNR"},
        {DZYX_InfoActivity.class, "HNSXY_ZHBG_DZYX", "37", R.id.txtFBDW, "FBDW"},
        {QJSP_InfoActivity.class, "HNSXY_ZHBG_QJSP", "38", R.id.txtQJLB, "QJLB"},
        {WCBB_InfoActivity.class, "HNSXY_ZHBG_WCBB", "39", R.id.txtWCDD, "WCDD"},
        {XJHY_InfoActivity.class, "HNSXY_ZHBG_XJHY", "40", R.id.txtSQDW, "SQDW"},
        {ZTHY_InfoActivity.class, "HNSXY_ZHBG_ZTHY", "41", R.id.txtLDHQ, "LDHQ"},
        {ZhengCeFaGui_InfoActivity.class, "HNSXY_ZHBG_ZCFG", "42", R.id.txtWJNR, "WJNR"},
        {DAGL_Activity.class, "HNSXY_GRBG_DAGL", "43", R.id.txtTM, "ZD01"},
        {XXZX_InfoActivity.class, "ZHBG_XXZX_JBXX", "44", R.id.txtXFBT, "ZD01"},
        {YHSQ_InfoActivity.class, "HNSXY_GRBG_YHSQ", "45", R.id.txtDWMC, "ZD02"},
        {onetwothree_Activity.class, "ZHBG_12333_JBXX", "46", R.id.txtFYNR, "ZD41"},
        {BZSQ_Activity.class, "HNSXY_GRBG_BZSQ", "47", R.id.txtXMMC, "ZD05"},
        {JKSQ_Activity.class, "HNSXY_GRBG_JKSQ", "48", R.id.txtJKYY, "ZD06"},
        {LZSQ_Activity.class, "HNSXY_GRBG_LZSQ", "49", R.id.txtZZSQ, "ZD05"},
        {MJBB_Activity.class, "HNSXY_GRBG_MJBB", "50", R.id.txtBBMC, "ZD03"},
        {MYBB_Activity.class, "HNSXY_GRBG_MYBB", "51", R.id.txtBBMC, "ZD03"},
        {MZBB_Activity.class, "HNSXY_GRBG_MZBB", "52", R.id.txtBBMC, "ZD03"},
        {QJGL_Activity.class, "HNSXY_GRBG_QJGL", "53", R.id.txtQJSY, "ZD07"},
        {QSBG_InfoActivity.class, "HNSXY_GRBG_QSBG", "54", R.id.txtQSNR, "ZD06"},
        {YCSQ_Activity.class, "HNSXY_GRBG_YCSQ", "55", R.id.txtMDD, "ZD06"},
        {ZZSQ_Activity.class, "HNSXY_GRBG_ZZSQ", "56", R.id.txtZZSQ, "ZD07"},
        {gongzuoanpaiActivity.class, "HNSXY_GRBG_GZAP", "57", R.id.txtRWBT, "ZD03"},
        {gongzuorizhiActivity.class, "HNSXY_GRBG_GZRZ", "58", R.id.txtGZNR, "ZD02"},
    };

    /** Opens a record screen with the extras its frame gives it. */
    static Activity open(Class<? extends Activity> screen, String table, String record) {
        // BMMC carries the table, NBBM the record id and DXNM the relation; each screen reads
        // these to know which record to load.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("BMMC", table)
                .putExtra("NBBM", record).putExtra("DXNM", "关联").putExtra("ANYC", "");
        // setup() takes the screen through create, start and resume, so its loading has begun when
        // this returns; results arrive later and are polled for.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Throws if the id is absent or is not a TextView, so a wrong id in SCREENS fails loudly
     * instead of comparing against nothing.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * zhangsan's open tasks: in the seed on records 01 03 14 17 (to deal with: 处理) and 06 (dealt with, to submit: 提交);
     * here also on every record from 27 on, 53 dealt with. BGZL, BSZN and PXZL (30, 31, 33) never show their bar.
     */
    static int button(String no) {
        // The record number arrives as text such as "06", which parses to 6.
        int n = Integer.parseInt(no);
        // The checks run in order: 6 and 53 (dealt tasks) give the submit button first, then 30,
        // 31 and 33 give 0 before n >= 27 could claim them. For example "31" gives 0, "29" gives
        // BtnOperation and "05" gives 0, and 0 means the button is not checked.
        return n == 6 || n == 53 ? R.id.BtnOperation_submit : n == 30 || n == 31 || n == 33 ? 0
                : n == 1 || n == 3 || n == 14 || n == 17 || n >= 27 ? R.id.BtnOperation : 0;
    }

    /**
     * Adds open tasks to the seed, serves it, signs in and then walks every SCREENS row, checking
     * the shown field and the expected button of each.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void everyRecordScreenShowsItsStandInRecordAndTheButtonItsTaskAllows() throws Exception {
        JSONObject seed = seed();
        // One task per record from 27 to 58 lets every later screen show its bar; only 53 is
        // marked dealt, which matches button() choosing the submit button for it.
        for (int n = 27; n <= 58; n++) {
            seed.getJSONArray("tasks").put(new JSONObject().put("user", "zhangsan").put("record", ID + n)
                    .put("step", "部门审核").put("dbfl", "04").put("time", "2024-05-11 09:00:00").put("dealt", n == 53));
        }
        // Index 2 is record 03, since each index is the record number minus one; HGYJ gets a value
        // here for the second MsgInfoActivity row to check.
        seed.getJSONArray("records").getJSONObject(2).put("HGYJ", "办公室已核").put("LDHQ", "领导已签");
        // Serve only after all seed edits, so the screens load the changed data.
        serve(seed);
        httpsOnly();
        login("zhangsan", "123456");
        JSONArray records = seed.getJSONArray("records");
        for (Object[] s : SCREENS) {
            String no = (String) s[2];
            // "14", for example, gives index 13.
            JSONObject rec = records.getJSONObject(Integer.parseInt(no) - 1);
            // getString throws if the key is missing, so every key named in SCREENS must exist in
            // its seed record.
            String want = rec.getString((String) s[4]);
            Activity a = open((Class<? extends Activity>) s[0], (String) s[1], rec.getString("id"));
            waitUntil(s[0] + " shows " + s[4], () -> want.equals(text(a, (Integer) s[3])));
            int button = button(no);
            if (button != 0) {
                // The bar and the expected button must be visible while the other button stays
                // hidden, so a screen showing both buttons fails.
                waitUntil(s[0] + " shows its button", () -> shown(a, R.id.layout_topmen) && shown(a, button)
                        && !shown(a, button == R.id.BtnOperation ? R.id.BtnOperation_submit : R.id.BtnOperation));
            }
        }
    }

    /** Records whose dates the server sends empty: each screen still shows its record. */
    @Test
    @SuppressWarnings("unchecked")
    public void recordsWithoutTheirDatesStillShow() throws Exception {
        JSONObject seed = seed();
        JSONArray records = seed.getJSONArray("records");
        // Each entry is a two-digit record number, a space and a date key.
        String[] dates = {"01 FWRQ", "03 YGSJ", "09 KSSJ", "12 DFSJ", "13 DFSJ", "21 BSSJ", "29 SXRQ", "32 FBRQ", "34 YGSJ",
            "35 YGSJ", "36 SLSJ", "40 SQRQ", "57 ZD02", "58 ZD01"};
        for (String d : dates) {
            // For "57 ZD02", substring(0, 2) gives 57, which becomes index 56, and substring(3)
            // gives ZD02, which is set to "".
            records.getJSONObject(Integer.parseInt(d.substring(0, 2)) - 1).put(d.substring(3), "");
        }
        serve(seed);
        login("zhangsan", "123456");
        for (Object[] s : SCREENS) {
            JSONObject rec = records.getJSONObject(Integer.parseInt((String) s[2]) - 1);
            // Only screens whose record had a date blanked are opened; the two-digit prefix keeps
            // "01" from matching "12 DFSJ".
            if (Arrays.stream(dates).anyMatch(d -> d.startsWith((String) s[2]))) {
                // optString returns "" for a missing key instead of throwing.
                String want = rec.optString((String) s[4]);
                Activity a = open((Class<? extends Activity>) s[0], (String) s[1], rec.getString("id"));
                waitUntil(s[0] + " shows " + s[4], () -> want.equals(text(a, (Integer) s[3])));
            }
        }
    }

    /**
     * A missing view counts as not shown, and only VISIBLE counts as shown, so INVISIBLE and GONE
     * both return false.
     */
    static boolean shown(Activity a, int id) {
        View v = a.findViewById(id);
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    /**
     * Opens three screens on record 99, which the served data does not hold, and checks that each
     * stays open with an empty field, no bar and no dialog.
     */
    @Test
    public void aRecordTheStandInDoesNotHoldLeavesTheScreenEmpty() throws Exception {
        login("zhangsan", "123456");
        Activity[] screens = {open(Shouwen_InfoActivity.class, "HNSXY_ZHBG_SWGL", ID + "99"),
            open(QJGL_Activity.class, "HNSXY_GRBG_QJGL", ID + "99"), open(DHZX_InfoActivity.class, "HNSXY_ZHBG_DHZX", ID + "99")};
        // The test asserts that things are absent, which polling cannot wait for, so pending work
        // is settled first.
        settle();
        for (Activity a : screens) {
            assertEquals("", text(a, R.id.txtBZXX));
            assertFalse(shown(a, R.id.layout_topmen) || a.isFinishing());
        }
        // A dialog left showing would mean a screen reported the unknown record as an error.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing));
    }

    /** Taps a grid tile and creates the list it starts. */
    static Activity list(Activity grid, int tile) {
        ((AdapterView<?>) grid.findViewById(R.id.func_selector)).performItemClick(null, tile, 0);
        // The tile's list activity is the next one started.
        return startNext();
    }

    static Activity loaded(Activity list, int rows) {
        ListView lv = (ListView) list.findViewById(R.id.news_list);
        // Rows are counted without headers and footers: a count of 7 with one header and one
        // footer means 5 rows.
        waitUntil(rows + " rows", () -> lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == rows);
        return list;
    }

    /** Taps a list's n-th row and returns the record screen on its frame's first page. */
    static Activity record(Activity list, int n) {
        ListView lv = (ListView) list.findViewById(R.id.news_list);
        // The header offset makes n count data rows only.
        lv.performItemClick(null, lv.getHeaderViewsCount() + n, 0);
        // The row opens a tabbed frame whose first page holds the record screen.
        return ((TabPageActivity) startNext()).getTabActivity(0);
    }

    @Test
    public void toDoDocumentShowsItsRecordAndItsDealButtonOpensDocDeal() {
        // Grid tile 0 opens a list that must reach 5 rows, and its row 3 opens record 01, the
        // record whose id the deal intent is checked against below.
        Activity shouwen = record(loaded(list(child(login("zhangsan", "123456"), Func_selector.class), 0), 5), 3);
        waitUntil("the record and 处理", () -> "省教育厅".equals(text(shouwen, R.id.txtLWJG)) && shown(shouwen, R.id.layout_topmen));
        shouwen.findViewById(R.id.BtnOperation).performClick();
        // The deal screen is started through the application, so it is read from the application's
        // shadow.
        Intent deal = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DocDealActivity.class.getName(), deal.getComponent().getClassName());
        assertEquals(ID + "01", deal.getStringExtra("NBBM"));
    }

    @Test
    public void publicRuleShowsItsRecordInItsFrame() {
        MainActivity main = login("zhangsan", "123456");
        ((RadioButton) main.main_radio.getChildAt(3)).performClick();
        Activity rule = record(loaded(list(child(main, Func_GgxxActivity.class), 0), 1), 0);
        waitUntil("the rule", () -> "综合管理".equals(text(rule, R.id.txtWJLB)));
    }

    @Test
    public void searchAndModuleListsHandTheRecordScreenItsRelationAndStep() {
        MainActivity main = login("zhangsan", "123456");
        // Tile 4 opens search; the keyword is set and the refresh image runs the search.
        Activity search = list(child(main, Func_selector.class), 4);
        ((EditText) search.findViewById(R.id.keywords)).setText("简报");
        search.findViewById(R.id.imgRefresh).performClick();
        Intent found = record(loaded(search, 1), 0).getIntent();
        // Both extras are joined into one string, so a single assertion checks the relation and
        // the step together.
        assertEquals("关联 传阅", found.getStringExtra("DXNM") + " " + found.getStringExtra("HJMC"));
        Activity hygl = ListsTest.tab(main, 4, Func_HyglActivity.class);
        // A record opened from a module list gets an empty step.
        assertEquals("", record(loaded(list(hygl, 13), 2), 0).getIntent().getStringExtra("HJMC"));
    }
}
