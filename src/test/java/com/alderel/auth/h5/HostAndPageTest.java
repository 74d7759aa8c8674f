/*
 * Robolectric tests that drive AppWebActivity and AuthWebActivity through the JSON requests a web
 * page would send over the bridge, and check what each action answers or does. Each test starts an
 * activity from a host activity through CaAuthUi, or builds it directly with Robolectric. It then
 * sends requests with Bridge.call and reads the code, msg and data fields of the JSON that comes
 * back; in these assertions 0 means success and 1 means a rejected request. Auth completion is
 * checked both ways: through a callback given to CaAuthUi and through the activity result with its
 * code and state extras.
 */
package com.alderel.auth.h5;

import static com.alderel.Bridge.call;
import static com.alderel.Bridge.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alderel.Bridge;
import com.alderel.auth.h5.ui.AppWebActivity;
import com.alderel.auth.h5.ui.AuthWebActivity;
import com.alderel.auth.h5.util.AuthResultBean;
import com.alderel.auth.h5.util.CaAuthUi;
import com.alderel.util.CommonValue;
import com.alderel.util.SpUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class HostAndPageTest {

    /**
     * Start URL for every test. The cookie test depends on its host to tell same-host navigation
     * apart from outside links.
     */
    private static final String URL = "https://page.example/#/";

    /**
     * Starts AppWebActivity from a fresh host through CaAuthUi, passing result::set as the
     * completion callback so the test can read the AuthResultBean later. The activity is then
     * taken from the host's started intents.
     */
    private AppWebActivity app(AtomicReference<AuthResultBean> result) {
        Activity host = Bridge.host();
        CaAuthUi.startAppActivity(host, URL, result::set);
        return next(host, AppWebActivity.class);
    }

    /**
     * AuthWebActivity finishes and delivers its result only after queued main-looper work has run,
     * and 600 ms of idle time covers that. AppWebActivity finishes at once, so the first test
     * needs no delay.
     */
    private void passDelay() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void appActivityHandsAuthCompletionToTheHostCallback() throws Exception {
        AtomicReference<AuthResultBean> result = new AtomicReference<>();
        AppWebActivity app = app(result);
        assertEquals(URL, shadowOf(Bridge.webView(app)).getLastLoadedUrl());

        // authCompletion with empty params is refused with code 1. The next call, which carries
        // code and state, is the one that completes.
        assertEquals(1, call(app, "{\"action\":\"authCompletion\",\"params\":{}}").getInt("code"));
        call(app, "{\"action\":\"authCompletion\",\"params\":{\"code\":\"C1\",\"state\":\"S1\"}}");
        // No looper idling is needed here: the app activity finishes in the same call and has
        // already passed code and state to the host callback.
        assertTrue(app.isFinishing());
        assertEquals("C1", result.get().getCode());
        assertEquals("S1", result.get().getState());
    }

    @Test
    public void authActivityForResultReturnsCodeAndUserInfo() throws Exception {
        Activity host = Bridge.host();
        // The five-argument overload passes name, id number and phone into the auth page, and
        // getUserInfo later answers them back.
        CaAuthUi.startAuthActivity(host, URL, "张三", "110101199001011234", "13800000000");
        ShadowActivity.IntentForResult started = shadowOf(host).peekNextStartedActivityForResult();
        // Auth pages are started for a result with request code 1. openPageActivity uses 5, as
        // checked further down.
        assertEquals(1, started.requestCode);
        AuthWebActivity auth = next(host, AuthWebActivity.class);

        JSONObject user = call(auth, "{\"action\":\"getUserInfo\"}").getJSONObject("data");
        assertEquals("张三", user.getString("name"));
        assertEquals("110101199001011234", user.getString("idNumber"));
        assertEquals("13800000000", user.getString("phone"));

        call(auth, "{\"action\":\"authCompletion\",\"params\":{\"code\":\"C2\",\"state\":\"S2\"}}");
        // Without this delay the activity would not be finishing yet and would have no result code
        // or intent.
        passDelay();
        assertTrue(auth.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        Intent data = shadowOf(auth).getResultIntent();
        assertEquals("C2", data.getStringExtra("code"));
        assertEquals("S2", data.getStringExtra("state"));

        // The two-argument overload also starts for a result with request code 1.
        CaAuthUi.startAuthActivity(host, URL);
        assertEquals(1, shadowOf(host).peekNextStartedActivityForResult().requestCode);
    }

    @Test
    public void authActivityHandsAuthCompletionToTheCallback() throws Exception {
        Activity host = Bridge.host();
        AtomicReference<AuthResultBean> result = new AtomicReference<>();
        // Overload with a boolean and a callback: the result goes to the callback after the delay,
        // not only into the activity result.
        CaAuthUi.startAuthActivity(host, URL, true, result::set);
        AuthWebActivity auth = next(host, AuthWebActivity.class);
        call(auth, "{\"action\":\"authCompletion\",\"params\":{\"code\":\"C3\",\"state\":\"S3\"}}");
        passDelay();
        assertEquals("C3", result.get().getCode());
        assertEquals("S3", result.get().getState());

        CaAuthUi.startAuthActivity(host, URL, "李四", "id", "phone", result::set);
        auth = next(host, AuthWebActivity.class);
        assertEquals("李四", call(auth, "{\"action\":\"getUserInfo\"}").getJSONObject("data").getString("name"));
        // State is left out of params, and the callback then receives an empty string for it, not
        // null.
        call(auth, "{\"action\":\"authCompletion\",\"params\":{\"code\":\"C4\"}}");
        passDelay();
        assertEquals("C4", result.get().getCode());
        assertEquals("", result.get().getState());
    }

    @Test
    public void bothActivitiesKeepTheHostsCookiesAndOnlyThePagesHostBesideTheBridge() throws Exception {
        HashMap<String, String> cookies = new HashMap<>();
        cookies.put("sid", "1");
        cookies.put("lang", "zh");
        // The same checks run on both activity types, so cookie handling and URL routing behave
        // the same in each.
        for (Class<? extends Activity> type : Arrays.asList(AppWebActivity.class, AuthWebActivity.class)) {
            // Clears the cookies left by the previous loop pass, so the cookie assertion for the
            // second activity proves that this activity stored them itself.
            CookieManager.getInstance().removeAllCookie();
            // Built directly with the url and map extras instead of through CaAuthUi, so the test
            // controls the cookie map. setup() runs the create path, which writes every map entry
            // as a cookie for the URL.
            Activity page = Robolectric.buildActivity(type, new Intent(Bridge.host(), type)
                    .putExtra("url", URL).putExtra("map", cookies)).setup().get();
            String stored = CookieManager.getInstance().getCookie(URL);
            assertTrue(stored, stored.contains("sid=1") && stored.contains("lang=zh"));

            WebView webView = Bridge.webView(page);
            WebViewClient client = shadowOf(webView).getWebViewClient();
            // A link on the page's own host is intercepted and loaded in the same WebView, so it
            // becomes the last loaded URL.
            assertTrue(client.shouldOverrideUrlLoading(webView, "https://page.example/next"));
            assertEquals("https://page.example/next", shadowOf(webView).getLastLoadedUrl());
            // A link to another host is also intercepted, but the WebView keeps its last URL. The
            // link goes out as an ACTION_VIEW intent instead, as the next lines check.
            assertTrue(client.shouldOverrideUrlLoading(webView, "https://other.example/x"));
            assertEquals("https://page.example/next", shadowOf(webView).getLastLoadedUrl());
            Intent view = shadowOf(page).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("https://other.example/x", view.getDataString());
        }
    }

    @Test
    public void openPageActivityClosesWithOk() throws Exception {
        Activity host = Bridge.host();
        CaAuthUi.openPageActivity(host, URL);
        // openPageActivity starts AuthWebActivity for a result with request code 5, the same code
        // the openPage action uses.
        assertEquals(5, shadowOf(host).peekNextStartedActivityForResult().requestCode);
        AuthWebActivity page = next(host, AuthWebActivity.class);
        call(page, "{\"action\":\"closePage\"}");
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void backAndClosePageFinishBothActivities() throws Exception {
        // A new activity is made before each action because the previous one is already finishing.
        // back only finishes, while closePage also sets RESULT_OK.
        AppWebActivity app = app(new AtomicReference<>());
        call(app, "{\"action\":\"back\"}");
        assertTrue(app.isFinishing());
        app = app(new AtomicReference<>());
        call(app, "{\"action\":\"closePage\"}");
        assertTrue(app.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(app).getResultCode());

        Activity host = Bridge.host();
        CaAuthUi.startAuthActivity(host, URL);
        AuthWebActivity auth = next(host, AuthWebActivity.class);
        call(auth, "{\"action\":\"back\"}");
        assertTrue(auth.isFinishing());
    }

    @Test
    public void deviceInfoVersionAndConfigAnswer() throws Exception {
        AppWebActivity app = app(new AtomicReference<>());
        JSONObject info = call(app, "{\"action\":\"deviceInfo\"}").getJSONObject("data");
        assertEquals("android", info.getString("os"));
        assertEquals("1.1.0", info.getString("version"));
        assertNotNull(info.getString("deviceId"));
        assertEquals("v3", call(app, "{\"action\":\"version\"}").getJSONObject("data").getString("version"));
        // With no user info given, AppWebActivity answers getUserInfo with an empty name, not an
        // error.
        assertEquals("", call(app, "{\"action\":\"getUserInfo\"}").getJSONObject("data").getString("name"));
        // A request with no action is refused with code 1.
        assertEquals(1, call(app, "{\"params\":{}}").getInt("code"));

        Activity host = Bridge.host();
        CaAuthUi.startAuthActivity(host, URL);
        AuthWebActivity auth = next(host, AuthWebActivity.class);
        // The auth activity's deviceInfo includes an appName, and getConfig lists the allowed auth
        // types in an array whose second entry is checked.
        assertEquals("个人多源SDK", call(auth, "{\"action\":\"deviceInfo\"}").getJSONObject("data").getString("appName"));
        assertEquals("v3", call(auth, "{\"action\":\"version\"}").getJSONObject("data").getString("version"));
        assertEquals("mobile", call(auth, "{\"action\":\"getConfig\"}").getJSONObject("data").getJSONArray("authType").getString(1));
    }

    @Test
    public void setEnvConfigurationStoresInAppAndChecksInAuth() throws Exception {
        AppWebActivity app = app(new AtomicReference<>());
        // The string flags "0" and "1" become booleans in SpUtil. For example, release "0" stores
        // false and isCoordinateEncryptKey "1" stores true.
        assertEquals(0, call(app, "{\"action\":\"setEnvConfiguration\",\"params\":{\"release\":\"0\",\"isCoordinateEncryptKey\":\"1\"}}").getInt("code"));
        SpUtil sp = SpUtil.getInstance(app);
        assertTrue(!sp.getBoolean(CommonValue.SP_KEY_IS_RELEASE));
        assertTrue(sp.getBoolean(CommonValue.SP_KEY_IS_COORDINATE_ENCRYPT_KEY));
        // A key missing from params is written as false, not left alone. That is why the
        // encrypt-key flag drops back to false here.
        call(app, "{\"action\":\"setEnvConfiguration\",\"params\":{\"release\":\"1\"}}");
        assertTrue(sp.getBoolean(CommonValue.SP_KEY_IS_RELEASE));
        assertTrue(!sp.getBoolean(CommonValue.SP_KEY_IS_COORDINATE_ENCRYPT_KEY));
        // Empty params and missing params are both refused with code 1, and the stored flags stay
        // as they were.
        assertEquals(1, call(app, "{\"action\":\"setEnvConfiguration\",\"params\":{}}").getInt("code"));
        assertEquals(1, call(app, "{\"action\":\"setEnvConfiguration\"}").getInt("code"));

        Activity host = Bridge.host();
        CaAuthUi.startAuthActivity(host, URL);
        AuthWebActivity auth = next(host, AuthWebActivity.class);
        // The auth activity answers 0 but does not write the release flag: it is still true from
        // the app call above, because SpUtil storage outlives the activity.
        assertEquals(0, call(auth, "{\"action\":\"setEnvConfiguration\",\"params\":{\"release\":\"0\"}}").getInt("code"));
        assertTrue(sp.getBoolean(CommonValue.SP_KEY_IS_RELEASE));
        assertEquals(1, call(auth, "{\"action\":\"setEnvConfiguration\",\"params\":{}}").getInt("code"));
    }

    @Test
    public void setStatusBarStyleColoursTheBar() throws Exception {
        AppWebActivity app = app(new AtomicReference<>());
        // Mode "2" with a six-digit hex colour sets the status bar colour and turns on the
        // light-status-bar flag, which gives dark icons.
        assertEquals(0, call(app, "{\"action\":\"setStatusBarStyle\",\"params\":{\"mode\":\"2\",\"barColor\":\"#FF0000\"}}").getInt("code"));
        assertEquals(Color.RED, app.getWindow().getStatusBarColor());
        assertNotEquals(0, app.getWindow().getDecorView().getSystemUiVisibility() & android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // Missing params are refused with code 1. So is the three-digit colour form, and after it
        // the bar keeps the red set earlier.
        assertEquals(1, call(app, "{\"action\":\"setStatusBarStyle\"}").getInt("code"));
        assertEquals(1, call(app, "{\"action\":\"setStatusBarStyle\",\"params\":{\"barColor\":\"#F00\"}}").getInt("code"));
        assertEquals(Color.RED, app.getWindow().getStatusBarColor());
    }

    @Test
    public void aesCryptEncryptsAndDecrypts() throws Exception {
        AppWebActivity app = app(new AtomicReference<>());
        // operation "0" encrypts the message and operation "1" decrypts it. The round trip must
        // give back the original text, including its non-ASCII characters.
        String cipher = call(app, "{\"action\":\"AESCrypt\",\"params\":{\"message\":\"你好 secret\",\"operation\":\"0\"}}")
                .getJSONObject("data").getString("message");
        assertNotEquals("你好 secret", cipher);
        assertEquals("你好 secret", call(app, "{\"action\":\"AESCrypt\",\"params\":{\"message\":\"" + cipher + "\",\"operation\":\"1\"}}")
                .getJSONObject("data").getString("message"));
        // Without an operation the request is refused with code 1.
        assertEquals(1, call(app, "{\"action\":\"AESCrypt\",\"params\":{\"message\":\"x\"}}").getInt("code"));
    }

    @Test
    public void saveDataThenReadData() throws Exception {
        AppWebActivity app = app(new AtomicReference<>());
        assertEquals(0, call(app, "{\"action\":\"saveData\",\"params\":{\"key\":\"k\",\"value\":\"first\"}}").getInt("code"));
        // Saving the same key again overwrites the value, so readData returns the second value
        // directly as the data string.
        call(app, "{\"action\":\"saveData\",\"params\":{\"key\":\"k\",\"value\":\"second\"}}");
        assertEquals("second", call(app, "{\"action\":\"readData\",\"params\":{\"key\":\"k\"}}").getString("data"));
        // saveData without a value and readData without a key are both refused with code 1.
        assertEquals(1, call(app, "{\"action\":\"saveData\",\"params\":{\"key\":\"k\"}}").getInt("code"));
        assertEquals(1, call(app, "{\"action\":\"readData\",\"params\":{}}").getInt("code"));
    }

    @Test
    public void callPhoneOpenUrlAndOpenPage() throws Exception {
        AppWebActivity app = app(new AtomicReference<>());
        // callPhone starts a dial intent, not a direct call. It then evaluates the page callback,
        // whose JSON carries the success message and the request's callbackId.
        call(app, "{\"action\":\"callPhone\",\"callback\":\"onPhone\",\"callbackId\":\"1\",\"params\":{\"phone\":\"10086\"}}");
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        JSONObject heard = Bridge.callbackJson(Bridge.lastJs(app));
        assertEquals("成功", heard.getString("msg"));
        assertEquals("1", heard.getString("callbackId"));
        assertEquals(1, call(app, "{\"action\":\"callPhone\",\"params\":{}}").getInt("code"));

        // openURL hands the address to another app with ACTION_VIEW. When the url is missing, the
        // call answers with a message instead.
        call(app, "{\"action\":\"openURL\",\"params\":{\"url\":\"https://other.example/a\"}}");
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://other.example/a", view.getDataString());
        assertEquals("网址为空", call(app, "{\"action\":\"openURL\",\"params\":{}}").getString("msg"));
        assertEquals("地址为空", call(app, "{\"action\":\"openPage\",\"callback\":\"onPage\",\"params\":{}}").getString("msg"));

        // openPage opens the address in AuthWebActivity for a result with request code 5. When
        // that result arrives, the page-closed callback is evaluated with callbackId 2.
        call(app, "{\"action\":\"openPage\",\"callback\":\"onPage\",\"callbackId\":\"2\",\"params\":{\"urlString\":\"https://page.example/x\"}}");
        ShadowActivity.IntentForResult opened = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(5, opened.requestCode);
        assertEquals(AuthWebActivity.class.getName(), opened.intent.getComponent().getClassName());
        shadowOf(app).receiveResult(opened.intent, Activity.RESULT_OK, new Intent());
        JSONObject closed = Bridge.callbackJson(Bridge.lastJs(app));
        assertEquals("页面关闭", closed.getString("msg"));
        assertEquals("2", closed.getString("callbackId"));
    }
}
