/*
 * Covers sign-in end to end against the seeded server. A good sign-in loads the user's name and
 * both home badge counts. A wrong password leaves the login screen open, with no user id and no
 * activity started. A served version that differs from the app's brings up the update dialog, and
 * its positive button hands a downloaded, non-empty package file to the installer.
 */
package belviRel.hnsxymoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import belviRel.services.LoginServices;

public class StartTest extends AppTestSupport {
    @Test
    public void signInShowsHomeWithTheStandInsCounts() {
        MainActivity main = login("zhangsan", "123456");
        assertEquals("张三", LoginServices.GetYHXM());
        Func_selector home = child(main, Func_selector.class);
        // the counts can answer before the grid's first layout has made the tiles: ask again, as every resume does
        home.getDiaryList_count();
        home.getDiaryList_count2();
        // The badges stay null until the grid has made its tiles, so both are polled before their
        // counts are read.
        waitUntil("both badges", () -> home.badge1 != null && home.badge2 != null);
        assertEquals("5", home.badge1.getText().toString());
        assertEquals("3", home.badge2.getText().toString());
    }

    @Test
    public void wrongPasswordStaysOnLoginWithAToast() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etLoginUsername)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.etPwd)).setText("wrong");
        login.findViewById(R.id.bnLogin).performClick();
        waitUntil("the toast", () -> "用户名或密码错误！".equals(lastToast()));
        assertFalse(login.isFinishing());
        // A null user id shows that the failed sign-in stored nothing.
        assertNull(LoginServices.GetNBBM());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void newerVersionOffersTheDownloadAndHandsItToTheInstaller() throws Exception {
        JSONObject seed = seed();
        // Changing the served version number is what makes the app offer the update.
        seed.getJSONObject("version").put("BBH", "2");
        serve(seed);
        httpsOnly();
        login("zhangsan", "123456");
        String title = RuntimeEnvironment.getApplication().getString(R.string.soft_update_title);
        // Another dialog may be the latest one, so the wait matches on the update title.
        waitUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the installer", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // A non-empty file shows the download wrote data before the installer was started.
        assertTrue(new File(install.getData().getPath()).length() > 0);
    }
}
