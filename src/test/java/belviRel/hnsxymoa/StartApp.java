package belviRel.hnsxymoa;

import android.view.View;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;

import belviRel.util.BadgeView;

/**
 * The start command (README): starts the SOAP server stand-in with its seed, runs the app from
 * LoginActivity under Robolectric, signs in as -Duser/-Dpassword (default zhangsan/123456) and
 * prints what the home screen shows. Not a test: surefire runs it only when named with -Dtest.
 */
public class StartApp extends AppTestSupport {
    @Test
    public void start() {
        MainActivity main = login(System.getProperty("user", "zhangsan"), System.getProperty("password", "123456"));
        System.out.println("== " + main.getTitle());
        RadioGroup tabs = main.findViewById(R.id.main_radio);
        StringBuilder labels = new StringBuilder("Tabs:");
        for (int i = 0; i < tabs.getChildCount(); i++) {
            labels.append(" [").append(((TextView) tabs.getChildAt(i)).getText()).append(']');
        }
        System.out.println(labels);
        Func_selector home = child(main, Func_selector.class);
        home.getDiaryList_count();
        home.getDiaryList_count2();
        settle();
        GridView grid = home.findViewById(R.id.func_selector);
        for (int i = 0; i < grid.getChildCount(); i++) {
            StringBuilder tile = new StringBuilder("Tile " + i + ": " + ((TextView) grid.getChildAt(i).findViewById(R.id.ItemText)).getText());
            BadgeView badge = i == 0 ? home.badge1 : i == 1 ? home.badge2 : null;
            if (badge != null && badge.getVisibility() == View.VISIBLE) {
                tile.append("  (").append(badge.getText()).append(')');
            }
            System.out.println(tile);
        }
    }
}
