/*
 * Hosts a WebView that loads a page address taken from the launching Intent, first seeding cookies
 * for it when a cookie map is supplied. It exposes a JavaScript bridge named androidJS with one
 * entry point, which parses a JSON request and dispatches on its "action" field. Synchronous
 * actions return a JSON string straight to the page: device and user info, certificate storage,
 * PIN checks, signing, envelope encryption and certificate fields. Asynchronous actions (face
 * auth, auth flows, mobile auth, payments) first store the page's callback name and id in fields,
 * then later run JavaScript that calls that function with a JSON result. The "authCompletion"
 * action closes the screen and returns code and state through both the activity result and a
 * static AuthCallBack.
 */
package com.alderel.auth.h5.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alderel.alipay.AliPayCallBack;
import com.alderel.alipay.AliPayUtil;
import com.alderel.alipay.CallBackBean;
import com.alderel.auth.h5.R;
import com.alderel.auth.h5.util.AuthCallBack;
import com.alderel.auth.h5.util.AuthResultBean;
import com.alderel.auth.h5.util.CaAuthUi;
import com.alderel.auth.h5.util.CommonConst;
import com.alderel.auth.h5.util.CommonUtil;
import com.alderel.auth.h5.util.JsonUtil;
import com.alderel.caauth.CaAuthSdk;
import com.alderel.caauth.CaCallBack;
import com.alderel.caauth.ResultBean;
import com.alderel.dao.Cert;
import com.alderel.scsk.ScskResultException;
import com.alderel.util.CommonValue;
import com.alderel.util.SafeEngineUtil;
import com.alderel.util.SpUtil;
import com.alderel.wxpay.WxCallBack;
import com.alderel.wxpay.WxPayUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页
 */
public class AuthWebActivity extends Activity {
    /**
     * 回调
     */
    private static AuthCallBack authCallBack;
    /**
     * Name of the page's JavaScript function that asynchronous results are delivered to, by
     * evaluating the text "callBack(json)". It stays empty until an asynchronous action sets it.
     * Because there is only one field, a newer request replaces the target of any request still
     * pending.
     */
    private String callBack = "";
    /**
     * Id echoed inside every asynchronous result JSON, so the page can match a reply to its
     * request. Like callBack, it is overwritten by each new asynchronous request.
     */
    private String callBackId = "";
    private static final int CAPTURE_CODE = 0;
    /**
     * 控件
     */
    private ProgressDialog progressDialog = null;
    /**
     * Assigned in initWebView; it must be set before initWebViewSettings, loadUrl or any result
     * delivery touches it.
     */
    WebView webView;
    /**
     * 数据
     */
    private boolean isRelease = false;
    /**
     * Page address to load, and also the reference host for shouldOverrideUrlLoading. Links whose
     * host differs from this value are sent out of the WebView. It keeps its initial value when
     * the Intent carries no non-empty "url" extra.
     */
    private String URL = "";
    /**
     * These three user fields are returned by the getUserInfo action. Each keeps its initial value
     * when the matching Intent extra is missing or empty.
     */
    private String name = "";
    private String idNumber = "";
    private String phone = "";
    /**
     * 传递cookie
     */
    HashMap map;

    /**
     * No-argument constructor, used when the system creates the activity from an Intent.
     */
    public AuthWebActivity() {
    }

    /**
     * Stores the callback in a static field, so an instance later created by the system through
     * the no-argument constructor still sees it. The field is shared by all instances, and the
     * last assignment wins.
     */
    public AuthWebActivity(AuthCallBack authCallBack) {
        AuthWebActivity.authCallBack = authCallBack;
    }

    public AuthCallBack getAuthCallBack() {
        return authCallBack;
    }

    /**
     * Replaces the shared static callback for every instance, not only this one.
     */
    public void setAuthCallBack(AuthCallBack authCallBack) {
        AuthWebActivity.authCallBack = authCallBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps run in this order: read extras, find the WebView, apply settings, sync
        // cookies, then load. Settings need webView to be assigned first. Cookies are set before
        // loadUrl so that the first request already carries them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ca_auth_web);

        /**获取是否为生产环境*/
        isRelease = getIntent().getBooleanExtra("mode", false);
        /**获取加载网页地址*/
        String url = getIntent().getStringExtra("url");
        // A missing or empty "url" extra leaves URL unchanged, so a relaunch never clears an
        // address with nothing.
        if (!TextUtils.isEmpty(url)) {
            URL = url;
        }
        /**获取姓名*/
        if (!TextUtils.isEmpty(getIntent().getStringExtra("name"))) {
            name = getIntent().getStringExtra("name");
        }
        /**获取身份证号*/
        if (!TextUtils.isEmpty(getIntent().getStringExtra("idNumber"))) {
            idNumber = getIntent().getStringExtra("idNumber");
        }
        /**获取手机号*/
        if (!TextUtils.isEmpty(getIntent().getStringExtra("phone"))) {
            phone = getIntent().getStringExtra("phone");
        }

        // The cast accepts only a HashMap (or null when the extra is absent). A Serializable extra
        // of another type would throw ClassCastException here.
        map = (HashMap) getIntent().getSerializableExtra("map");

        initWebView();
        initWebViewSettings();

        // Cookie sync is skipped for a null or empty map; the page then loads with whatever
        // cookies the CookieManager already holds.
        if (map != null && map.size() > 0) {
            // 同步Cookie
            setCookies(URL, map);
        }

        // The load runs only after the JavaScript interface is registered, so the first page
        // already sees androidJS.
        webView.loadUrl(URL);
    }

    /**
     * 加载cookie
     */
    private void setCookies(String url, HashMap cookies) {
        // Joins the map into "key=value;" pairs. For example {a=1, b=2} becomes "a=1;b=2;", in
        // HashMap iteration order. The unchecked cast assumes String keys and values; a non-String
        // entry would throw ClassCastException while it is read.
        String cookieStr = "";
        //将cookie循环拼接成需要的格式
        for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) cookies.entrySet()) {
            cookieStr += entry.getKey() + "=" + entry.getValue() + ";";
        }
        //同步cooike
        synCookies(url, cookieStr);
    }

    /**
     * 同步cookie
     */
    private void synCookies(String url, String cookies) {
        // Splits the joined text back into pieces and sets each one for url. String.split drops
        // the trailing empty piece, so "a=1;b=2;" gives exactly "a=1" and "b=2". A value that
        // itself contains ';' would be split apart. flush writes the cookies to persistent
        // storage. Any exception is caught and ignored, so a cookie failure never stops the page
        // from loading.
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            for (String cookie : cookies.split(";")) {
                cookieManager.setCookie(url, cookie);
            }
            cookieManager.flush();
        } catch (Exception e) {

        }
    }

    /**
     * Shared WebViewClient that decides which navigations stay inside this WebView.
     */
    private WebViewClient client = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            try {
                if (!((url.startsWith("http:") || url.startsWith("https:")) && CommonUtil.isSameHost(url, URL))) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else {
                    webView.loadUrl(url);
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        // These overrides only delegate to the default WebViewClient behaviour.
        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }
    };

    /**
     * 初始化JavaScript交互类
     */
    private void initWebView() {
        // Registers JsInteration under the name "androidJS", so page scripts call
        // androidJS.nativeMethod(jsonText). This runs before loadUrl so the object exists on the
        // first page.
        webView = findViewById(R.id.webView);
        webView.setWebViewClient(client);
        webView.addJavascriptInterface(new JsInteration(), "androidJS");
    }

    /**
     * Success (code 0) builds a success JSON that carries str and callBackId; any other code
     * builds a failure JSON that carries the code itself. JSONObject.quote turns the JSON text
     * into a JavaScript string literal, so the page receives a string it must parse. For example,
     * callBack "onFace" and JSON {"a":1} give onFace("{\"a\":1}").
     */
    private void faceAuthFinishResult(int code, String str) {
        String jsonStr;
        if (code == 0) {
            jsonStr = JsonUtil.getJsonSuccessWithoutDataWithCallBackId(str, callBackId);
        } else {
            jsonStr = JsonUtil.getJsonFailWithCallBackIdAndCode(str, callBackId, code);
        }
        String callJS = callBack + "(" + JSONObject.quote(jsonStr) + ")";
        // The value returned by the evaluated script is received and discarded.
        webView.evaluateJavascript(callJS, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
            }
        });
    }

    /**
     * Delivers results for aliPayAuth, aliPay and wxPay. The code is compared as text, so only
     * exactly "0" counts as success. For example, a result code of 6001 becomes "6001" and takes
     * the failure path, which always reports -1 instead of the real code. The success JSON is
     * wrapped in single quotes, whereas the failure JSON goes through JSONObject.quote. Every
     * caller passes a non-null code string.
     */
    private void aliPayAuthResult(String code, String msg, String bizContent) {
        String jsonStr;
        if (code.equals("0")) {
            jsonStr = "'" + JsonUtil.getJsonSuccessWithoutDataWithCallBackIdAndAuthCode(msg, callBackId, bizContent) + "'";
        } else {
            jsonStr = JSONObject.quote(JsonUtil.getJsonFailWithCallBackIdAndCode(msg, callBackId, -1));
        }
        String callJS = callBack + "(" + jsonStr + ")";
        webView.evaluateJavascript(callJS, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
            }
        });
    }

    /**
     * Same two-path pattern as aliPayAuthResult, but the success JSON carries the mobile token
     * rather than the auth code. Failures are again reported with -1, whatever the SDK code was.
     */
    private void localMobileAuthResult(String code, String msg, String mobileToken) {
        String jsonStr;
        if (code.equals("0")) {
            jsonStr = "'" + JsonUtil.getJsonSuccessWithoutDataWithCallBackIdAndMobileToken(msg, callBackId, mobileToken) + "'";
        } else {
            jsonStr = JSONObject.quote(JsonUtil.getJsonFailWithCallBackIdAndCode(msg, callBackId, -1));
        }
        String callJS = callBack + "(" + jsonStr + ")";
        webView.evaluateJavascript(callJS, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
            }
        });
    }

    /**
     * Always builds a success JSON with callBackId and passes it, quoted, to the stored callback.
     */
    private void phoneResult(String str) {
        String jsonStr = JsonUtil.getJsonSuccessWithoutDataWithCallBackId(str, callBackId);
        String callJS = callBack + "(" + JSONObject.quote(jsonStr) + ")";
        webView.evaluateJavascript(callJS, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
            }
        });
    }

    private void initWebViewSettings() {
        // JavaScript must be on for the androidJS bridge to work. LOAD_NO_CACHE makes every load
        // fetch from the network rather than from the HTTP cache. DOM storage lets the page use
        // localStorage and sessionStorage.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheMaxSize(5242880L);
    }

    /**
     * 接口类
     */
    public class JsInteration {
        /**
         * Methods marked with JavascriptInterface run on a WebView background thread, not the UI
         * thread. That is why the "back" action wraps finish in runOnUiThread. Text that is not a
         * valid JSON object is logged, and the page receives an empty string.
         */
        @JavascriptInterface
        public String nativeMethod(String str) {
            String response = "";
            try {
                JSONObject jsonObject = new JSONObject(str);
                response = dealJson(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return response;
        }
    }

    /**
     * 数据处理
     */
    private String dealJson(JSONObject jsonObject) {
        // A request without "action" gets a failure JSON. Otherwise jsonMsg starts empty, so an
        // unknown action, or one whose answer comes later through callBack, returns an empty
        // string to the caller.
        if (!jsonObject.has("action")) {
            return JsonUtil.getJsonFail("无效请求");
        }
        String action = jsonObject.optString("action");
        String jsonMsg = "";

        // The request is answered at once; the activity closes later, when the UI thread runs the
        // posted Runnable.
        if (action.equals("back")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        } else if (action.equals("faceAuth")) {
            // Without "callback" the page only sees a toast, and the bridge returns an empty
            // string instead of a failure JSON.
            if (jsonObject.has("callback")) {
                callBack = jsonObject.optString("callback");
                callBackId = jsonObject.optString("callbackId");
            } else {
                CommonUtil.showToast(AuthWebActivity.this, "无回调地址");
                return jsonMsg;
            }
            // When "params" is missing, the callback is still stored but nothing starts and the
            // reply stays empty.
            if (jsonObject.has("params")) {
                try {
                    JSONObject params = jsonObject.getJSONObject("params");
                    // The "urlString" branch opens CaAuthUi with that address. This method sends
                    // no result through callBack for that branch.
                    if (params.has("urlString")) {
                        callBack = jsonObject.optString("callback");
                        callBackId = jsonObject.optString("callbackId");
                        CaAuthUi.startAuthActivity(this, params.optString("urlString"));
                    } else {
                        callBack = jsonObject.optString("callback");
                        callBackId = jsonObject.optString("callbackId");
                        if (!params.has("faceIdToken")) {
                            jsonMsg = JsonUtil.getJsonFail("faceId为空");
                            return jsonMsg;
                        }
                        String faceId = params.optString("faceIdToken");

                        // "release" must be present. Only the exact text "1" selects release mode,
                        // so "true" or "0" both mean test mode. This per-request flag does not
                        // change isRelease.
                        if (!params.has("release")) {
                            jsonMsg = JsonUtil.getJsonFail("release为空");
                            return jsonMsg;
                        }
                        boolean release = false;
                        if (params.optString("release").equals("1")) {
                            release = true;
                        }
                        CaAuthSdk.getInstance(release ? CaAuthSdk.MODE_RELEASE : CaAuthSdk.MODE_TEST)
                                .faceAuthFkWithoutNoticeAndPermission(this, "", faceId, false, new CaCallBack() {
                                    @Override
                                    public void caResult(ResultBean resultBean) {
                                        // On success the SDK's data string becomes the success
                                        // payload. On failure the SDK's own code and message are
                                        // passed through.
                                        if (resultBean.getCode() == 0) {  // 成功
                                            faceAuthFinishResult(0, resultBean.getData());
                                        } else {   //失败
                                            faceAuthFinishResult(resultBean.getCode(), resultBean.getMsg());
                                        }
                                    }
                                });
                    }
                } catch (JSONException e) {
                    // getJSONObject throws when "params" is not a JSON object, and the exception
                    // message becomes the failure reply.
                    jsonMsg = JsonUtil.getJsonFail(e.getMessage());
                }
            }
        } else if (action.equals("aliPayAuth")) {
            if (jsonObject.has("callback")) {
                callBack = jsonObject.optString("callback");
                callBackId = jsonObject.optString("callbackId");
            } else {
                CommonUtil.showToast(AuthWebActivity.this, "无回调地址");
                return jsonMsg;
            }
            if (jsonObject.has("params")) {
                try {
                    JSONObject params = jsonObject.getJSONObject("params");
                    // The state value is passed unchanged to aliPayAuth, and it must be present.
                    if (!params.has("state")) {
                        jsonMsg = JsonUtil.getJsonFail("状态为空");
                        return jsonMsg;
                    }
                    String state = params.optString("state");

                    // Unlike faceAuth, this overwrites isRelease for the rest of the activity's
                    // life, so a later localMobileAuth runs in the same mode. When "release" is
                    // absent, the previous mode is kept.
                    if (params.has("release")) {
                        if (params.optString("release").equals("1")) {
                            isRelease = true;
                        } else {
                            isRelease = false;
                        }
                    }
                    CaAuthSdk.getInstance(isRelease ? CaAuthSdk.MODE_RELEASE : CaAuthSdk.MODE_TEST).aliPayAuth(AuthWebActivity.this, state, new CaCallBack() {
                        @Override
                        public void caResult(ResultBean resultBean) {
                            if (resultBean.getCode() == 0) {
                                aliPayAuthResult("0", resultBean.getMsg(), resultBean.getData());
                            } else {
                                aliPayAuthResult(resultBean.getCode() + "", resultBean.getMsg(), "");
                            }
                        }
                    });

                } catch (JSONException e) {
                    jsonMsg = JsonUtil.getJsonFail(e.getMessage());
                }
            }

        } else if (action.equals("authCompletion")) {
            // No callback is needed here. "code" is required, and "state" defaults to an empty
            // string when absent.
            if (jsonObject.has("params")) {
                try {
                    JSONObject params = jsonObject.getJSONObject("params");
                    if (!params.has("code")) {
                        jsonMsg = JsonUtil.getJsonFail("状态码为空");
                        return jsonMsg;
                    }
                    final String code = params.optString("code");
                    final String state;
                    if(params.has("state")) {
                        state = params.optString("state");
                    } else {
                        state = "";
                    }

                    // Set before the delayed finish, so that onDestroy does not replace the
                    // RESULT_OK result with RESULT_CANCELED.
                    authSuccess = true;
                    // The Runnable runs 500 ms later. The result is set before finish so that it
                    // reaches the launching activity; the static callback is then told as well,
                    // when one exists.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Reuses the launching Intent, so the returned data also carries the
                            // original extras (url, name and so on) next to code and state.
                            Intent intent = getIntent();
                            intent.putExtra("code", code);
                            intent.putExtra("state", state);
                            setResult(RESULT_OK, intent);
                            finish();
                            if (authCallBack != null) {
                                authCallBack.authResult(new AuthResultBean(state, code));
                            }
                        }
                    }, 500);

                } catch (JSONException e) {
                    jsonMsg = JsonUtil.getJsonFail(e.getMessage());
                }
            }
        } else if (action.equals("localMobileAuth")) { //移动认证
            // Requires "callback" the same way faceAuth does; no params are read.
            if (jsonObject.has("callback")) {
                callBack = jsonObject.optString("callback");
                callBackId = jsonObject.optString("callbackId");
            } else {
                CommonUtil.showToast(AuthWebActivity.this, "无回调地址");
                return jsonMsg;
            }
            // Runs in release mode when isRelease is true, which comes from the Intent's "mode"
            // extra or from the last aliPayAuth "release" value. The result goes to
            // localMobileAuthResult, with SDK code 0 as the only success.
            CaAuthSdk.getInstance(isRelease ? CaAuthSdk.MODE_RELEASE : CaAuthSdk.MODE_TEST).localMobileAuth(AuthWebActivity.this, new CaCallBack() {
                @Override
                public void caResult(ResultBean resultBean) {
                    if (resultBean.getCode() == 0) {
                        localMobileAuthResult("0", resultBean.getMsg(), resultBean.getData());
                    } else {
                        localMobileAuthResult(resultBean.getCode() + "", resultBean.getMsg(), "");
                    }
                }
            });

        } else if (action.equals("deviceInfo")) {
            // The values are paired by position with the keys in CommonConst.DEVICE_INFO_LIST, so
            // this array's order must match that list. The second and third entries are fixed
            // literals.
            String deviceId = CommonUtil.getDeviceId(this);
            String sysVersion = Build.VERSION.RELEASE;
            String phoneModel = Build.MODEL;
            String phoneBrand = Build.BRAND;
            jsonMsg = JsonUtil.getJsonListSuccess("获取设备信息集合成功", CommonConst.DEVICE_INFO_LIST, new String[]{deviceId, "0.3.1", "个人多源SDK", "android", sysVersion, phoneModel, phoneBrand});
        } else if (action.equals("getUserInfo")) {
            // Paired by position with CommonConst.USER_INFO_LIST, in the order name, idNumber,
            // phone; fields missing from the Intent stay empty.
            jsonMsg = JsonUtil.getJsonListSuccess("获取用户信息成功", CommonConst.USER_INFO_LIST, new String[]{name, idNumber, phone});
        } else if (action.equals("setEnvConfiguration")) {
            // Requires params with a "release" key; when present, the reply is always a success
            // JSON.
            if (!jsonObject.has("params")) {
                jsonMsg = JsonUtil.getJsonFail("参数为空");
                return jsonMsg;
            }
            try {
                JSONObject params = jsonObject.getJSONObject("params");
                if (!params.has("release")) {
                    jsonMsg = JsonUtil.getJsonFail("是否正式环境为空");
                    return jsonMsg;
                }
                params.optString("release");
                jsonMsg = JsonUtil.getJsonSuccessWithoutData("设置环境成功");
            } catch (JSONException e) {
                jsonMsg = JsonUtil.getJsonFail(e.getMessage());
            }
        } else if (action.equals("generateP10")) {
            // The checks run in order (pin, commonName, algorithmType), and the first missing key
            // decides the failure message.
            if (!jsonObject.has("params")) {
                jsonMsg = JsonUtil.getJsonFail("参数为空");
                return jsonMsg;
            }
            try {
                JSONObject params = jsonObject.getJSONObject("params");

                if (!params.has("pin")) {
                    jsonMsg = JsonUtil.getJsonFail("证书密码为空");
                    return jsonMsg;
                }
                String pin = params.optString("pin");

                if (!params.has("commonName")) {
                    jsonMsg = JsonUtil.getJsonFail("姓名为空");
                    return jsonMsg;
                }
                String commonName = params.optString("commonName");

                if (!params.has("algorithmType")) {
                    jsonMsg = JsonUtil.getJsonFail("证书类型为空");
                    return jsonMsg;
                }
                String algorithmType = params.optString("algorithmType");
                // The call returns two strings. A non-empty first element is the containerId and
                // the second is the P10. An empty first element means the second holds the error
                // message.
                String[] containerIdAndP10 = SafeEngineUtil.generateP10(this, pin, commonName, algorithmType);
                if (!TextUtils.isEmpty(containerIdAndP10[0])) {
                    jsonMsg = JsonUtil.getJsonListSuccess("生成p10成功", new String[]{"containerId", "P10"}, new String[]{containerIdAndP10[0], containerIdAndP10[1]});
                } else {
                    jsonMsg = JsonUtil.getJsonFail(containerIdAndP10[1]);
                }
            } catch (JSONException e) {
                jsonMsg = JsonUtil.getJsonFail(e.getMessage());
            } catch (ScskResultException e) {
                // SDK exceptions return at once, with the SDK's own error code inside the failure
                // JSON.
                return JsonUtil.getJsonFailWithCode(e.getMessage(), e.getErrorCode());
            }
        } else if (action.equals("verifyPin")) {
            if (!jsonObject.has("params")) {
                jsonMsg = JsonUtil.getJsonFail("参数为空");
                return jsonMsg;
            }
            try {
                JSONObject params = jsonObject.getJSONObject("params");
                // Both pin and containerId are required before the stored certificate is looked
                // up.
                if (!params.has("pin")) {
                    jsonMsg = JsonUtil.getJsonFail("证书密码为空");
                    return jsonMsg;
                }
                String pin = params.optString("pin");

                if (!params.has("containerId")) {
                    jsonMsg = JsonUtil.getJsonFail("containerId为空");
                    return jsonMsg;
                }
                String containerId = params.optString("containerId");
                // The private key comes from the certificate saved under containerId through
                // SpUtil.
                String privateKey = SpUtil.getInstance(this).getCert(containerId).getPrivateKey();

                // SafeEngineUtil.verifyPin checks the pin against that key. The reply is a plain
                // success or failure JSON, without data.
                if (SafeEngineUtil.verifyPin(this, privateKey, pin)) {
                    jsonMsg = JsonUtil.getJsonSuccessWithoutData("证书密码正确");
                } else {
                    jsonMsg = JsonUtil.getJsonFail("证书密码错误");
                }
            } catch (JSONException e) {
                jsonMsg = JsonUtil.getJsonFail(e.getMessage());
            } catch (ScskResultException e) {
                return JsonUtil.getJsonFailWithCode(e.getMessage(), e.getErrorCode());
            }
        } else if (action.equals("changePin")) {
            if (!jsonObject.has("params")) {
                jsonMsg = JsonUtil.getJsonFail("参数为空");
                return jsonMsg;
            }
            try {
                JSONObject params = jsonObject.getJSONObject("params");

                // Requires oldPin, newPin and containerId, checked in that order.
                if (!params.has("oldPin")) {
                    jsonMsg = JsonUtil.getJsonFail("旧证书密码为空");
                    return jsonMsg;
                }
                String oldPin = params.optString("oldPin");

                if (!params.has("newPin")) {
                    jsonMsg = JsonUtil.getJsonFail("新证书密码为空");
                    return jsonMsg;
                }
                String newPin = params.optString("newPin");

                if (!params.has("containerId")) {
                    jsonMsg = JsonUtil.getJsonFail("containerId为空");
                    return jsonMsg;
                }
                String containerId = params.optString("containerId");
                Cert cert = SpUtil.getInstance(this).getCert(containerId);
                String privateKey = cert.getPrivateKey();

                // A first element of "0" means success, and the second element is then the private
                // key protected by the new pin.
                String[] result = SafeEngineUtil.changePin(this, privateKey, oldPin, newPin);
                // Only on success are the new key and pin written back to the stored certificate,
                // so later verifyPin, sign or decode calls use the new pin. On failure the stored
                // certificate stays unchanged.
                if (result[0].equals("0")) {
                    String newPrivateKey = result[1];
                    cert.setPrivateKey(newPrivateKey);
                    cert.setPin(newPin);
                    SpUtil.getInstance(this).saveCert(cert);
                    jsonMsg = JsonUtil.getJsonSuccessWithoutData("修改密码成功");
                } else {
                    jsonMsg = JsonUtil.getJsonFail("修改密码失败");
                }
            } catch (JSONException e) {
                jsonMsg = JsonUtil.getJsonFail(e.getMessage());
            } catch (ScskResultException e) {
                return JsonUtil.getJsonFailWithCode(e.getMessage(), e.getErrorCode());
            }
        } else if (action.equals("saveCert")) {
            if (!jsonObject.has("params")) {
                jsonMsg = JsonUtil.getJsonFail("参数为空");
                return jsonMsg;
            }
            try {
                JSONObject params = jsonObject.getJSONObject("params");

                // Requires signCert, encryptCert, encryptKey and containerId, checked in that
                // order.
                if (!params.has("signCert")) {
                    jsonMsg = JsonUtil.getJsonFail("签名证书为空");
                    return jsonMsg;
                }
                String signCert = params.optString("signCert");

                if (!params.has("encryptCert")) {
                    jsonMsg = JsonUtil.getJsonFail("加密证书为空");
                    return jsonMsg;
                }
                String encryptCert = params.optString("encryptCert");

                if (!params.has("encryptKey")) {
                    jsonMsg = JsonUtil.getJsonFail("加密私钥为空");
                    return jsonMsg;
                }
                String encryptKey = params.optString("encryptKey");

                if (!params.has("containerId")) {
                    jsonMsg = JsonUtil.getJsonFail("containerId为空");
                    return jsonMsg;
                }
                String containerId = params.optString("containerId");
                // Acts as an insert-or-update. A certificate not yet stored under containerId is
                // created. An existing one keeps its private key, its pin and, when "userInfo" is
                // omitted, its earlier userInfo.
                Cert cert = SpUtil.getInstance(this).getCert(containerId);
                if (cert == null) {
                    cert = new Cert();
                    cert.setContainerId(containerId);
                }
                if (params.has("userInfo")) {
                    String userInfo = params.optString("userInfo");
                    cert.setUserInfo(userInfo);
                }
                cert.setSignCert(signCert);
                cert.setEncryptCert(encryptCert);
                cert.setEncryptKey(encryptKey);
                SpUtil.getInstance(this).saveCert(cert);

                jsonMsg = JsonUtil.getJsonSuccessWithoutData("存储证书成功");
            } catch (JSONException e) {
                jsonMsg = JsonUtil.getJsonFail(e.getMessage());
            }
        } else if (action.equals("readCert")) {
            if (!jsonObject.has("params")) {
                jsonMsg = JsonUtil.getJsonFail("参数为空");
                return jsonMsg;
            }
            try {
                JSONObject params = jsonObject.getJSONObject("params");
                // Returns the stored signCert, encryptCert and userInfo for containerId, paired by
                // position with the three key names.
                if (!params.has("containerId")) {
                    jsonMsg = JsonUtil.getJsonFail("containerId为空");
                    return jsonMsg;
                }
                String containerId = params.optString("containerId");

                Cert cert = SpUtil.getInstance(this).getCert(containerId);
                String strSignCert = cert.getSignCert();
                String strEncryptCert = cert.getEncryptCert();
                String strUserInfo = cert.getUserInfo();
                jsonMsg = JsonUtil.getJsonListSuccess("读取证书成功", new String[]{"signCert", "encryptCert", "userInfo"}, new String[]{strSignCert, strEncryptCert, strUserInfo});

            } catch (JSONException e) {
                jsonMsg = JsonUtil.getJsonFail(e.getMessage());
            }

        } else if (action.equals("readAllCerts")) {
            // Needs no params, and returns every stored certificate under the key "certList".
            List<Cert> certs = SpUtil.getInstance(this).getCertList();
            jsonMsg = JsonUtil.getCertListSuccess("读取证书列表成功", "certList", certs);
        } else if (action.equals("deleteCert")) {
            // There is no separate params check here. A missing "params" makes getJSONObject
            // throw, and that exception's message becomes the failure reply.
            try {
                JSONObject params = jsonObject.getJSONObject("params");

                if (!params.has("containerId")) {
                    jsonMsg = JsonUtil.getJsonFail("containerId为空");
                    return jsonMsg;
                }
                String containerId = params.optString("containerId");

                SpUtil.getInstance(this).deleteCert(containerId);
                jsonMsg = JsonUtil.getJsonSuccessWithoutData("删除证书成功");
            } catch (JSONException e) {
                jsonMsg = JsonUtil.getJsonFail(e.getMessage());
            }
        } else if (action.equals("encodeEnveloper")) {
            if (!jsonObject.has("params")) {
                jsonMsg = JsonUtil.getJsonFail("参数为空");
                return jsonMsg;
            }
            try {
                JSONObject params = jsonObject.getJSONObject("params");
                // Encrypts with the certificate sent in the request, not with a stored one.
                if (!params.has("plain")) {
                    jsonMsg = JsonUtil.getJsonFail("待加密原文为空");
                    return jsonMsg;
                }
                String plain = params.optString("plain");

                if (!params.has("encryptCert")) {
                    jsonMsg = JsonUtil.getJsonFail("加密证书");
                    return jsonMsg;
                }
                String encryptCert = params.optString("encryptCert");

                // A first element of "0" means success and the second element is the cipher.
                // Otherwise the second element is the error message.
                String[] cipherAndMessage = SafeEngineUtil.encodeEnveloper(this, encryptCert,
                        plain);
                if (cipherAndMessage[0].equals("0")) {
                    jsonMsg = JsonUtil.getJsonSuccess("加密成功", "cipher", cipherAndMessage[1]);
                } else {
                    jsonMsg = JsonUtil.getJsonFail(cipherAndMessage[1]);
                }
            } catch (JSONException e) {
                jsonMsg = JsonUtil.getJsonFail(e.getMessage());
            }
        } else if (action.equals("decodeEnveloper")) {
            if (!jsonObject.has("params")) {
                jsonMsg = JsonUtil.getJsonFail("参数为空");
                return jsonMsg;
            }
            try {
                JSONObject params = jsonObject.getJSONObject("params");
                // Requires cipher, containerId and pin; the container and pin select and unlock
                // the stored key used for decryption.
                if (!params.has("cipher")) {
                    jsonMsg = JsonUtil.getJsonFail("密文为空");
                    return jsonMsg;
                }
                String cipher = params.optString("cipher");

                if (!params.has("containerId")) {
                    jsonMsg = JsonUtil.getJsonFail("containerId为空");
                    return jsonMsg;
                }
                String containerId = params.optString("containerId");


                if (!params.has("pin")) {
                    jsonMsg = JsonUtil.getJsonFail("证书密码为空");
                    return jsonMsg;
                }
                String pin = params.optString("pin");

                // Uses the same result convention as the other engine calls: "0" in the first
                // element means the second holds the plain text.
                String[] plainAndMessage = SafeEngineUtil.decodeEnveloper(this, cipher,
                        containerId, pin);
                if (plainAndMessage[0].equals("0")) {
                    jsonMsg = JsonUtil.getJsonSuccess("解密成功", "plain", plainAndMessage[1]);
                } else {
                    jsonMsg = JsonUtil.getJsonFail(plainAndMessage[1]);
                }
            } catch (JSONException e) {
                jsonMsg = JsonUtil.getJsonFail(e.getMessage());
            }
        } else if (action.equals("sign")) {
            if (!jsonObject.has("params")) {
                jsonMsg = JsonUtil.getJsonFail("参数为空");
                return jsonMsg;
            }
            try {
                JSONObject params = jsonObject.getJSONObject("params");
                // Requires content, pin, containerId and algorithmType, checked in that order.
                if (!params.has("content")) {
                    jsonMsg = JsonUtil.getJsonFail("待签名原文为空");
                    return jsonMsg;
                }
                String content = params.optString("content");

                if (!params.has("pin")) {
                    jsonMsg = JsonUtil.getJsonFail("证书密码为空");
                    return jsonMsg;
                }
                String pin = params.optString("pin");

                if (!params.has("containerId")) {
                    jsonMsg = JsonUtil.getJsonFail("containerId为空");
                    return jsonMsg;
                }
                String containerId = params.optString("containerId");

                if (!params.has("algorithmType")) {
                    jsonMsg = JsonUtil.getJsonFail("algorithmType为空");
                    return jsonMsg;
                }
                String algorithmType = params.optString("algorithmType");

                SpUtil.getInstance(this).getStringWithDecrypt(CommonValue.SP_KEY_PRIVATE_KEY + containerId);

                // The last argument is true only when "msgWrapper" is present and exactly "1"; any
                // other value or absence gives false.
                String[] signAndMessage = SafeEngineUtil.signRawData(this, content, pin,
                        containerId, algorithmType, params.has("msgWrapper") && params.optString("msgWrapper").equals("1"));

                if (signAndMessage[0].equals("0")) {
                    jsonMsg = JsonUtil.getJsonSuccess("证书签名成功", "signature",
                            signAndMessage[1]);
                } else {
                    jsonMsg = JsonUtil.getJsonFail(signAndMessage[1]);
                }
            } catch (Exception e) {
                jsonMsg = JsonUtil.getJsonFail(e.getMessage());
            }
        } else if (action.equals("verifySignature")) {
            if (!jsonObject.has("params")) {
                jsonMsg = JsonUtil.getJsonFail("参数为空");
                return jsonMsg;
            }
            try {
                JSONObject params = jsonObject.getJSONObject("params");
                // Requires content, signature, signCert and algorithmId. The check uses the
                // certificate sent in the request, not a stored one.
                if (!params.has("content")) {
                    jsonMsg = JsonUtil.getJsonFail("签名原文为空");
                    return jsonMsg;
                }
                String content = params.optString("content");

                if (!params.has("signature")) {
                    jsonMsg = JsonUtil.getJsonFail("签名值");
                    return jsonMsg;
                }
                String sign = params.optString("signature");

                if (!params.has("signCert")) {
                    jsonMsg = JsonUtil.getJsonFail("签名证书为空");
                    return jsonMsg;
                }
                String signCert = params.optString("signCert");

                if (!params.has("algorithmId")) {
                    jsonMsg = JsonUtil.getJsonFail("algorithmId为空");
                    return jsonMsg;
                }
                String algorithmId = params.optString("algorithmId");

                String[] verifyResult = SafeEngineUtil.verifySign(signCert, content, sign, algorithmId, "1");

                // A first element of "0" means the signature is valid. Otherwise the second
                // element is returned as the failure message.
                if (verifyResult[0].equals("0")) {
                    jsonMsg = JsonUtil.getJsonSuccessWithoutData("验证签名成功");
                } else {
                    jsonMsg = JsonUtil.getJsonFail(verifyResult[1]);
                }
            } catch (Exception e) {
                jsonMsg = JsonUtil.getJsonFail(e.getMessage());
            }
        } else if (action.equals("certItem")) {
            if (!jsonObject.has("params")) {
                jsonMsg = JsonUtil.getJsonFail("参数为空");
                return jsonMsg;
            }
            try {
                JSONObject params = jsonObject.getJSONObject("params");

                // Requires itemNo and cert. An empty result from getCertDetail is reported as a
                // failure, not as an empty success.
                if (!params.has("itemNo")) {
                    jsonMsg = JsonUtil.getJsonFail("证书基本项编号为空");
                    return jsonMsg;
                }
                String itemNo = params.optString("itemNo");

                if (!params.has("cert")) {
                    jsonMsg = JsonUtil.getJsonFail("证书为空");
                    return jsonMsg;
                }
                String cert = params.optString("cert");

                String certDetail = SafeEngineUtil.getCertDetail(cert, itemNo);
                if (!TextUtils.isEmpty(certDetail)) {
                    jsonMsg = JsonUtil.getJsonSuccess("获取证书基本项成功", "item", certDetail);
                } else {
                    jsonMsg = JsonUtil.getJsonFail("获取证书基本项失败");
                }
            } catch (JSONException e) {
                jsonMsg = JsonUtil.getJsonFail(e.getMessage());
            } catch (ScskResultException e) {
                return JsonUtil.getJsonFailWithCode(e.getMessage(), e.getErrorCode());
            }
        } else if (action.equals("certExtension")) {
            if (!jsonObject.has("params")) {
                jsonMsg = JsonUtil.getJsonFail("参数为空");
                return jsonMsg;
            }
            try {
                JSONObject params = jsonObject.getJSONObject("params");

                // Same pattern as certItem, but keyed by oid, and it reports the extension value.
                if (!params.has("oid")) {
                    jsonMsg = JsonUtil.getJsonFail("证书拓展项编号为空");
                    return jsonMsg;
                }
                String oid = params.optString("oid");

                if (!params.has("cert")) {
                    jsonMsg = JsonUtil.getJsonFail("证书为空");
                    return jsonMsg;
                }
                String cert = params.optString("cert");

                String certExtension = SafeEngineUtil.getCertExtension(cert, oid);
                if (!TextUtils.isEmpty(certExtension)) {
                    jsonMsg = JsonUtil.getJsonSuccess("获取证书拓展项成功", "extension", certExtension);
                } else {
                    jsonMsg = JsonUtil.getJsonFail("获取证书拓展项失败");
                }
            } catch (JSONException e) {
                jsonMsg = JsonUtil.getJsonFail(e.getMessage());
            } catch (ScskResultException e) {
                return JsonUtil.getJsonFailWithCode(e.getMessage(), e.getErrorCode());
            }
        } else if (action.equals("version")) {
            // Returns a fixed version string and reads no params.
            jsonMsg = JsonUtil.getJsonSuccess("获取证书SDK版本号成功", "version", "v3");
        } else if (action.equals("aliPay")) {
            // Unlike faceAuth, params are checked before the callback. A missing callback produces
            // both a toast and a failure JSON.
            if (!jsonObject.has("params")) {
                jsonMsg = JsonUtil.getJsonFail("参数为空");
                return jsonMsg;
            }

            if (jsonObject.has("callback")) {
                callBack = jsonObject.optString("callback");
                callBackId = jsonObject.optString("callbackId");
            } else {
                CommonUtil.showToast(AuthWebActivity.this, "无回调地址");
                jsonMsg = JsonUtil.getJsonFail("无回调地址");
                return jsonMsg;
            }

            try {
                JSONObject params = jsonObject.getJSONObject("params");

                if (!params.has("orderString")) {
                    jsonMsg = JsonUtil.getJsonFail("订单信息为空");
                    return jsonMsg;
                }
                String payInfo = params.optString("orderString");

                // The payment result is routed through aliPayAuthResult, so only code 0 counts as
                // success and its data goes to the page.
                AliPayUtil.getInstance().aliPay(this, payInfo, new AliPayCallBack() {
                    @Override
                    public void callBack(CallBackBean bean) {
                        aliPayAuthResult(bean.getCode() + "", bean.getMsg(), bean.getData());
                    }
                });


            } catch (JSONException e) {
                jsonMsg = JsonUtil.getJsonFail(e.getMessage());
            }
        } else if (action.equals("wxPay")) {
            // Requires params and a callback first, then six payment fields checked in order; the
            // first one missing decides the failure message.
            if (!jsonObject.has("params")) {
                jsonMsg = JsonUtil.getJsonFail("参数为空");
                return jsonMsg;
            }

            if (jsonObject.has("callback")) {
                callBack = jsonObject.optString("callback");
                callBackId = jsonObject.optString("callbackId");
            } else {
                CommonUtil.showToast(AuthWebActivity.this, "无回调地址");
                jsonMsg = JsonUtil.getJsonFail("无回调地址");
                return jsonMsg;
            }

            try {
                JSONObject params = jsonObject.getJSONObject("params");

                if (!params.has("partnerId")) {
                    jsonMsg = JsonUtil.getJsonFail("partnerId为空");
                    return jsonMsg;
                }
                String partnerId = params.optString("partnerId");

                if (!params.has("prepayId")) {
                    jsonMsg = JsonUtil.getJsonFail("prepayId为空");
                    return jsonMsg;
                }
                String prepayId = params.optString("prepayId");

                if (!params.has("nonceStr")) {
                    jsonMsg = JsonUtil.getJsonFail("nonceStr为空");
                    return jsonMsg;
                }
                String nonceStr = params.optString("nonceStr");

                if (!params.has("timeStamp")) {
                    jsonMsg = JsonUtil.getJsonFail("timeStamp为空");
                    return jsonMsg;
                }
                String timeStamp = params.optString("timeStamp");

                if (!params.has("package")) {
                    jsonMsg = JsonUtil.getJsonFail("package为空");
                    return jsonMsg;
                }
                String packageStr = params.optString("package");

                if (!params.has("sign")) {
                    jsonMsg = JsonUtil.getJsonFail("sign为空");
                    return jsonMsg;
                }
                String sign = params.optString("sign");

                // The result callback reuses aliPayAuthResult, so the page receives the same
                // success and failure formats as aliPay.
                WxPayUtil.getInstance().wxPay(this, partnerId, prepayId, nonceStr, timeStamp, packageStr, sign, new WxCallBack() {
                    @Override
                    public void callBack(com.alderel.wxpay.CallBackBean bean) {
                        aliPayAuthResult(bean.getCode() + "", bean.getMsg(), bean.getData());
                    }
                });

            } catch (JSONException e) {
                jsonMsg = JsonUtil.getJsonFail(e.getMessage());
            }
        } else if (action.equals("getConfig")) {
            // Returns CommonConst.AUTH_TYPE_LIST under the key "authType" and reads no params.
            jsonMsg = JsonUtil.getSingleJsonListSuccess("获取配置信息成功", "authType", CommonConst.AUTH_TYPE_LIST);
        } else if (action.equals("closePage")) {
            // Sets RESULT_OK with no data Intent. authSuccess stays false on this path.
            setResult(Activity.RESULT_OK);
            finish();
        }
        // Falls through for every branch that did not return early.
        return jsonMsg;
    }

    /**
     * 设置模拟点击返回
     */
    @Override
    public void onBackPressed() {
        String url = webView.getUrl();
        if (url != null && (url.endsWith("#/") || url.contains("#/?"))) {
            super.onBackPressed();
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Set to true only by the authCompletion action; it decides which result onDestroy records.
     */
    boolean authSuccess = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When the screen closes without authCompletion, the launching Intent is recorded with
        // RESULT_CANCELED.
        if (!authSuccess) {
            setResult(Activity.RESULT_CANCELED, getIntent());
        }
    }

    /**
     * 控制加载框
     */
    private void showProgress() {
        // Creates the dialog lazily and reuses it until dismissProgress clears it.
        if (null == progressDialog) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("数据加载中");
        }
        progressDialog.show();
    }

    private void dismissProgress() {
        // Sets the reference to null after dismissing, so the next showProgress builds a new
        // dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
