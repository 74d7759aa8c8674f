/*
 * Drives one scripted session against the SDK's page under Robolectric. run builds the host,
 * points the SDK's stored IFAA address at the local server that IfaaServerStandIn starts, and
 * hands the page to feed. feed replays the requests file line by line. remember keeps each
 * answer's data fields so feed can put them into later lines, and waitForCallback pumps the main
 * looper until the page's last JS string changes. The local server stays open for the whole replay
 * and closes when feed returns or throws.
 */
package com.alderel.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alderel.Bridge;
import com.alderel.auth.h5.ui.AppWebActivity;
import com.alderel.util.CommonValue;
import com.alderel.util.SpUtil;

import ifaaserver.IfaaServerStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Runs the example in Robolectric: HostActivity opens the SDK, then each line of the requests file
 * (-Drequests=…, one bridge JSON a line) goes to androidJS.nativeMethod as the page would send it.
 * Prints each answer and each JS callback. ${name} in a line takes the latest "name" of an answer's
 * data, so a line can use the containerId that generateP10 answered. The IFAA calls go to the
 * loopback IFAA server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        // setup() takes the host through create, start and resume, so HostActivity.onCreate has
        // already run when this returns.
        Activity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        AppWebActivity page = Bridge.next(host, AppWebActivity.class);
        try (IfaaServerStandIn ifaa = IfaaServerStandIn.start()) {
            // Stored before any request is fed, so Utils.getIfaaUrl finds this address and never
            // falls back to its release or test address.
            SpUtil.getInstance(page).setString(CommonValue.SP_KEY_IFAA_URL, ifaa.url());
            feed(page);
        }
    }

    private static void feed(AppWebActivity page) throws Exception {
        // Keys are data field names from earlier answers; a later answer with the same key
        // overwrites the value.
        Map<String, String> seen = new HashMap<>();
        String file = System.getProperty("requests", "example/requests.jsonl");
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            // Only a "#" in the very first column marks a comment, because startsWith looks at the
            // untrimmed line.
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            // Example: after an answer with data {"containerId":"c1"}, the line
            // {"id":"${containerId}"} is sent as {"id":"c1"}; a placeholder with no remembered
            // value is sent as written.
            for (Map.Entry<String, String> value : seen.entrySet()) {
                line = line.replace("${" + value.getKey() + "}", value.getValue());
            }
            System.out.println("page -> " + line);
            // Taken before the call, so a callback is reported only if the last JS string differs
            // from this one.
            String before = Bridge.lastJs(page);
            String answer = Bridge.callRaw(page, line);
            System.out.println("answer <- " + answer);
            remember(answer, seen);
            // The line is parsed only here, after the call, so a line that is not JSON still
            // reaches the bridge before this throws JSONException.
            if (new JSONObject(line).has("callback")) {
                String js = waitForCallback(page, before);
                System.out.println(js == null ? "callback: (none yet)" : "callback <- " + js);
            }
            // Stops the replay once the page is finishing, so later lines are never sent to a
            // closing activity.
            if (page.isFinishing()) {
                System.out.println("page closed");
                break;
            }
        }
    }

    private static String waitForCallback(Activity page, String before) throws InterruptedException {
        // Polls for up to 5000 ms. Each round runs the tasks queued on the main looper, such as
        // ones posted with runOnUiThread from worker threads, then sleeps 20 ms. A callback that
        // leaves the same string as before can't be told apart, so it gives null after the
        // timeout.
        long deadline = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            String now = Bridge.lastJs(page);
            if (now != null && !now.equals(before)) {
                return now;
            }
            Thread.sleep(20);
        }
        return null;
    }

    private static void remember(String answer, Map<String, String> seen) {
        try {
            // Only top-level fields of an object-valued data are kept, and optString turns numbers
            // and nested objects into text. An answer whose data is absent or not an object leaves
            // seen unchanged.
            JSONObject data = new JSONObject(answer).optJSONObject("data");
            if (data == null) {
                return;
            }
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                seen.put(key, data.optString(key));
            }
        } catch (Exception e) {
            // not JSON: nothing to remember
        }
    }
}
