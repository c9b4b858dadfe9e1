package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.calribex.calribex.XmwLoginActivity;
import com.calribex.control.XmwMatrix;
import com.calribex.util.Tools;
import com.soltanor.cn.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubserver.Backend;

/** Test helpers: a test's start, the main thread, the backend stand-in. */
public final class Ui {

    private Ui() {
    }

    /**
     * A test's start: the backend up, no buoy left from an earlier test, and the tap guard's last
     * tap cleared (each test's clock starts over, so it could land on an earlier test's tap).
     */
    public static void fresh() throws Exception {
        Backend.start();
        XmwMatrix.getInstance().floatDialog = null;
        Field guard = Tools.class.getDeclaredField("lastClick");
        guard.setAccessible(true);
        guard.setLong(null, Long.MIN_VALUE / 2);
    }

    /** The login screen as the game's login call opens it on a start of the app. */
    public static XmwLoginActivity login() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        XmwLoginActivity l = Robolectric.buildActivity(XmwLoginActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return l;
    }

    /** The text of a TextView. */
    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Types the text into a TextView. */
    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** A user's tap: past the fast-click guard, then the click. */
    public static void tap(Activity a, int id) {
        tick();
        a.findViewById(id).performClick();
    }

    /** Runs the main looper until the condition holds; false after 20 seconds. */
    public static boolean until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Moves the clock past the SDK's fast-click guard and runs what is due. */
    public static void tick() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A GET, or a form POST when body is given, to the backend stand-in: the answer's body. */
    public static String http(String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes("UTF-8"));
        }
        try (Scanner s = new Scanner(c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream(), "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }

    /** Makes an account on the server (if it is new), as another device would. */
    public static void account(String name, String pass, String mobile) throws Exception {
        http("http://open.sdkhost.example/v2/users", "username=" + name + "&password=" + pass + "&mobile=" + mobile);
    }

    /** Whether a request to the server since the from-th has all the parts. */
    public static boolean hit(int from, String... parts) {
        return new ArrayList<>(Backend.hits).stream().skip(from).anyMatch(h -> Arrays.stream(parts).allMatch(h::contains));
    }
}
