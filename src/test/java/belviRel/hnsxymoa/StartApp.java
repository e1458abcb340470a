package belviRel.hnsxymoa;

import android.view.View;
import android.view.ViewGroup;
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
        long settled = System.currentTimeMillis() + 2000;
        waitUntil("the home screen's counts", () -> System.currentTimeMillis() > settled);
        GridView grid = home.findViewById(R.id.func_selector);
        for (int i = 0; i < grid.getChildCount(); i++) {
            StringBuilder tile = new StringBuilder("Tile " + i + ": " + ((TextView) grid.getChildAt(i).findViewById(R.id.ItemText)).getText());
            for (View v : badges((ViewGroup) grid.getChildAt(i))) {
                tile.append("  (").append(((TextView) v).getText()).append(')');
            }
            System.out.println(tile);
        }
    }

    private static java.util.List<View> badges(ViewGroup group) {
        java.util.List<View> found = new java.util.ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof BadgeView && v.getVisibility() == View.VISIBLE) {
                found.add(v);
            } else if (v instanceof ViewGroup) {
                found.addAll(badges((ViewGroup) v));
            }
        }
        return found;
    }
}
