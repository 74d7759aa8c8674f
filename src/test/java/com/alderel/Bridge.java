/*
 * Drives the SDK's web activities under Robolectric the way a host app and its page would. host
 * clears SpUtil's static state and builds a plain activity. app and auth launch an SDK screen from
 * it, and next builds that screen from the intent the host recorded. call invokes the androidJS
 * interface's nativeMethod by reflection to get synchronous answers. awaitCallback runs the main
 * looper until the WebView evaluates new JavaScript, then parses the callback's string argument as
 * JSON.
 */
package com.alderel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.alderel.auth.h5.R;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.util.function.Supplier;

/** Test helper: starts the SDK's activities as a host does and talks to them as the page does. */
public final class Bridge {
    private Bridge() {
    }

    /** A host activity in a fresh process: SpUtil's singletons are dropped as a new process would. */
    public static Activity host() {
        // Each named static field is set to null; a field missing under that name fails the test
        // through AssertionError instead of being skipped.
        for (String field : new String[]{"instance", "context", "localDataDao", "certDao"}) {
            try {
                java.lang.reflect.Field f = com.alderel.util.SpUtil.class.getDeclaredField(field);
                f.setAccessible(true);
                // A null receiver works because these fields are static.
                f.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    public static com.alderel.auth.h5.ui.AppWebActivity app() {
        Activity host = host();
        // The result callback does nothing; tests read their answers through the bridge instead.
        com.alderel.auth.h5.util.CaAuthUi.startAppActivity(host, "https://page.example/#/", result -> { });
        return next(host, com.alderel.auth.h5.ui.AppWebActivity.class);
    }

    public static com.alderel.auth.h5.ui.AuthWebActivity auth() {
        Activity host = host();
        com.alderel.auth.h5.util.CaAuthUi.startAuthActivity(host, "https://page.example/#/");
        return next(host, com.alderel.auth.h5.ui.AuthWebActivity.class);
    }

    /** Builds the activity that the host just started, from the intent the host sent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checks the component class, so a test fails at once if the host started another activity
        // or none at all.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("not started: " + type.getSimpleName() + " (got " + intent + ")");
        }
        // Built from the host's own intent, so the activity gets whatever extras the start call
        // put in.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // setup drives the lifecycle through resume, so onCreate has run and the view exists
        // before the bridge is used.
        return controller.setup().get();
    }

    public static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webView);
    }

    /** androidJS.nativeMethod(json), as the page calls it; the immediate answer as JSON. */
    public static JSONObject call(Activity activity, String json) throws Exception {
        String answer = callRaw(activity, json);
        // An empty answer becomes an empty JSONObject, so actions that reply only through a
        // callback don't break parsing.
        return answer.isEmpty() ? new JSONObject() : new JSONObject(answer);
    }

    public static String callRaw(Activity activity, String json) throws Exception {
        // Uses reflection because the interface's class isn't known here; only a public
        // nativeMethod(String) is required.
        Object bridge = shadowOf(webView(activity)).getJavascriptInterface("androidJS");
        Method method = bridge.getClass().getMethod("nativeMethod", String.class);
        return (String) method.invoke(bridge, json);
    }

    public static String lastJs(Activity activity) {
        return shadowOf(webView(activity)).getLastEvaluatedJavascript();
    }

    /** Waits, running the main looper, until the page's last callback differs from before. */
    public static JSONObject awaitCallback(Activity activity, String before) throws Exception {
        String js = await(() -> {
            String now = lastJs(activity);
            // Comparing against the value captured before the call keeps the JavaScript of an
            // earlier callback from counting.
            return now != null && !now.equals(before) ? now : null;
        });
        return callbackJson(js);
    }

    /** What the page's JSON.parse makes of a callback's argument, a string literal like cb('…') or cb("…"). */
    public static JSONObject callbackJson(String js) throws Exception {
        // Takes the text between the first '(' and the last ')'; for example, cb('{"code":0}')
        // yields the quoted literal '{"code":0}'.
        String inner = js.substring(js.indexOf('(') + 1, js.lastIndexOf(')'));
        // nextValue reads the quoted literal and undoes its escapes, then the resulting string is
        // parsed as an object; a callback whose argument isn't a string fails the cast.
        return new JSONObject((String) new JSONTokener(inner).nextValue());
    }

    public static <T> T await(Supplier<T> condition) {
        // Limit of fifteen seconds; each round idles the main looper first, so posted UI work such
        // as runOnUiThread callbacks runs before the condition is checked.
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.get();
            if (value != null) {
                return value;
            }
            try {
                // The short sleep lets work on background threads move on between polls.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }
}
