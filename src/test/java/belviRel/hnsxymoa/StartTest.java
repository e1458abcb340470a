package belviRel.hnsxymoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import belviRel.services.LoginServices;

public class StartTest extends AppTestSupport {
    @Test
    public void signInShowsHomeWithTheStandInsCounts() {
        MainActivity main = login("zhangsan", "123456");
        assertEquals("张三", LoginServices.GetYHXM());
        Func_selector home = child(main, Func_selector.class);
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
        assertNull(LoginServices.GetNBBM());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
