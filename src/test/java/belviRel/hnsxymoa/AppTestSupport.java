package belviRel.hnsxymoa;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import belviRel.services.LoginServices;
import soapserver.SoapServer;

/**
 * Runs the app as a user would, against a fresh SOAP server stand-in for each test: sign in from
 * LoginActivity, then follow the screens that the app itself starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    protected SoapServer server;

    @Before
    public void startServer() throws Exception {
        LoginServices.SetLogin(null, null);
        server = SoapServer.startForApp();
    }

    @After
    public void stopServer() {
        settle();
        server.stop();
    }

    /** The stand-in's seed, to change before {@link #serve}. */
    public static JSONObject seed() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/soapserver/seed.json")), "UTF-8"));
    }

    /** Restarts the stand-in on the given seed. */
    protected void serve(JSONObject seed) throws Exception {
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes("UTF-8"));
        server.stop();
        System.setProperty("soapserver.seed", file.getPath());
        server = SoapServer.startForApp();
        System.clearProperty("soapserver.seed");
    }

    /** Shuts the stand-in's plain-http door, so that only calls over https are answered: after {@link #serve}, which opens it again. */
    public static void httpsOnly() {
        System.setProperty("http.proxyPort", "1");
    }

    /** Idles while the screens' last calls come back (a call cut off when the stand-in stops would post into the next test). */
    public static void settle() {
        long end = System.currentTimeMillis() + 1000;
        waitUntil("the stand-in's answers", () -> System.currentTimeMillis() > end);
    }

    /** Idles the main looper until the condition holds (the app's worker threads post back to it). */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Signs in on the launcher screen and returns the home screen it starts. */
    public static MainActivity login(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etLoginUsername)).setText(user);
        ((EditText) login.findViewById(R.id.etPwd)).setText(password);
        login.findViewById(R.id.bnLogin).performClick();
        waitUntil("sign-in", login::isFinishing);
        return (MainActivity) startNext();
    }

    /** The live child Activity of a tab host (MainActivity) by its class. */
    public static <T extends Activity> T child(ActivityGroup host, Class<T> type) {
        return type.cast(host.getLocalActivityManager().getActivity(type.getSimpleName()));
    }

    /** Creates the Activity that the app last asked to start, with the Intent it gave. */
    public static Activity startNext() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("no Activity was started", intent != null);
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static String lastToast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }
}
