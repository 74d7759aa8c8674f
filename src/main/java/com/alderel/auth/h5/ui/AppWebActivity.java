/*
 * Hosts a WebView page and exposes a JavaScript bridge named androidJS whose nativeMethod takes a
 * JSON request with an action, optional callback and callbackId, and params, and routes it through
 * dealJson. Synchronous actions return a JSON string straight to the caller. Asynchronous ones
 * (face auth, payments, scanning, biometry, page opening) first store the callback name and id in
 * fields, then later call back into the page through evaluateJavascript from the result helpers or
 * from onActivityResult. Certificate actions read and write Cert records through SpUtil and run
 * the cryptography through SafeEngineUtil. IFAAToken is set by startBiometryAuth and consumed by
 * the pin-less sign and decodeEnveloper paths. File uploads start at the WebChromeClient, pass
 * through showFileChooser, and end in onActivityResult, which hands a Uri to whichever upload
 * callback is pending.
 */
package com.alderel.auth.h5.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileUtils;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.esandinfo.etas.ETASManager;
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
import com.alderel.dao.CertDao;
import com.alderel.dao.LocalDataDao;
import com.alderel.ifaa.IfaaUtil;
import com.alderel.ifaa.utils.IFaaCallBack;
import com.alderel.ifaa.utils.IfaaResultBean;
import com.alderel.permission.CheckPermServer;
import com.alderel.scsk.ScskResultException;
import com.alderel.util.CommonValue;
import com.alderel.util.SafeEngineUtil;
import com.alderel.util.SpUtil;
import com.alderel.wxpay.WxCallBack;
import com.alderel.wxpay.WxPayUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity owns the WebView, its bridge and every pending callback field. Because authCallBack
 * is static, a callback supplied through the one-argument constructor or setAuthCallBack is seen
 * by whichever instance the system actually starts. The system itself always creates activities
 * through the no-argument constructor.
 */
public class AppWebActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private static final int CAPTURE_CODE = 0;
    WebView webView;
    CheckPermServer mCheckPermServer;
    CertDao certDao;
    LocalDataDao localDataDao;
    /**
     * Static, so one value is shared by every instance. It is read only when the page sends
     * authCompletion; if it is null at that moment, that action does nothing.
     */
    private static AuthCallBack authCallBack;
    /**
     * Holds the JavaScript function name and the id that most asynchronous actions echo back. Each
     * new request overwrites both fields, so only the most recent pending request receives its
     * result.
     */
    private String callBack = "";
    private String callBackId = "";
    /**
     * Set only by faceAuth requests without urlString. faceAuthFinishResult uses this pair when
     * the SDK face check completes.
     */
    private String authfinishcallBack = "";
    private String authfinishcallBackId = "";
    /**
     * Set only by faceAuth requests that carry urlString. faceAuthCallBackResult and
     * faceAuthCallBackResultFail use this pair when a REQUEST_CODE_FACE_AUTH result comes back.
     */
    private String authresultcallBack = "";
    private String authresultcallBackId = "";

    private ProgressDialog progressDialog = null;
    /**
     * Starts from the intent's boolean "mode" extra and defaults to false. An aliPayAuth request
     * carrying release overwrites it for the rest of the activity's life, and it picks the
     * CaAuthSdk mode for aliPayAuth and localMobileAuth.
     */
    private boolean isRelease = false;
    /**
     * The first page loaded. It is also the reference host: shouldOverrideUrlLoading keeps only
     * same-host http(s) links inside the WebView.
     */
    private String URL = "";
    /**
     * name, idNumber and phone are copied from intent extras only when those extras are non-empty.
     * getUserInfo returns them in that order.
     */
    private String name = "";
    private String idNumber = "";
    private String phone = "";
    /**
     * Path the camera is told to write to, rebuilt on every showFileChooser call. onActivityResult
     * checks whether this file exists to tell a camera shot apart from a gallery pick.
     */
    private String mCameraFilePath ="";
    /**
     * Only one of the two upload callbacks is expected to be pending at a time. Each is set to
     * null right after it is answered so the WebView is never answered twice.
     */
    private ValueCallback mUploadCallBackAboveL;//5.0以上使用
    private ValueCallback mUploadCallBack;// 5.0以下使用
    String filePath = "";
    /**
     * Crop output path recorded by startPhoneCrop and read back in the START_CROP_IMAGE_REQUEST
     * branch of onActivityResult.
     */
    String newPath;
    private Bitmap mBitmap = null;
    /**
     * onActivityResult routes results by these request codes. Each launcher must use the matching
     * code, or its result falls into no branch.
     */
    private final int REQUEST_CODE_FACE_AUTH = 1;//人脸识别返回
    private final int REQUEST_CODE_SCAN = 2;//扫码返回
    private final int REQUEST_CODE_FILE_CHOOSER= 3;//相机返回
    private final int START_CROP_IMAGE_REQUEST= 4;//裁切图片返回
    private final int START_OPEN_PAGE= 5;//打开页面返回
    /**
     * Single-use biometric token. startBiometryAuth's callback sets it, and a sign or
     * decodeEnveloper call passing the same value may use the stored certificate pin. It is reset
     * after each such attempt that reaches a result or hits an exception.
     */
    String IFAAToken = "";
    /**
     * Cookie map taken from the intent's "map" extra. It is null when the extra is absent.
     */
    HashMap map;

    public AppWebActivity() {
    }

    /**
     * The only effect is storing the callback in the static field, where the running instance can
     * read it.
     */
    public AppWebActivity(AuthCallBack authCallBack) {
        AppWebActivity.authCallBack = authCallBack;
    }

    /**
     * 获取授权码
     */
    public AuthCallBack getAuthCallBack() {
        return authCallBack;
    }

    /**
     * Replaces the callback for all instances. authCompletion reads whatever value is present at
     * the time it runs.
     */
    public void setAuthCallBack(AuthCallBack authCallBack) {
        AppWebActivity.authCallBack = authCallBack;
    }

    /**
     * 初始化权限
     * @return
     */
    private boolean initPermission() {
        // Builds CheckPermServer once. Its dialog listener sets result code 1 and shows a
        // camera-permission toast. Callers continue only when this returns true, which happens
        // when permissionSet reports false for PERMISSION_LAUNCH.
        if (mCheckPermServer == null) {
            mCheckPermServer = new CheckPermServer(this, (dialogInterface, which) -> {
                setResult(1);
                Toast.makeText(AppWebActivity.this, "请先开启相机权限", Toast.LENGTH_SHORT).show();
            });
        }
        return !mCheckPermServer.permissionSet(this, CheckPermServer.PERMISSION_LAUNCH);
    }
    /**
     * 打开相机
     */
    private void showFileChooser() {
        // Without permission, the pending upload callback is answered with null. Otherwise a page
        // waiting on the chooser would never get a reply and could not open another chooser.
        if (!initPermission()) {
            clearUploadMessage();
            return;
        }
        //Android 11适配
        Intent i ;
        // On API 30 and above the get-content intent carries the images content URI as its data.
        // Below that only the action is set. Both versions are limited to images by the type set
        // next.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
             i = new Intent( Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }else {
             i = new Intent( Intent.ACTION_GET_CONTENT);
        }
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        // 调用系统相机
        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The photo target is a millisecond-timestamped png in the external storage root. Both
        // intents receive the same output Uri, so a photo from either lands at mCameraFilePath.
        mCameraFilePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + System.currentTimeMillis() + ".png";
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(this, this.getApplicationInfo().packageName + ".alderel.fileProvider", new File(mCameraFilePath));//通过FileProvider创建一个content类型的Uri
            i.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        } else {
            i.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(mCameraFilePath)));
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(mCameraFilePath)));
        }
        // The chooser lists the gallery picker as its main intent and offers the camera as an
        // extra initial entry. Whichever the user picks, the result arrives under
        // REQUEST_CODE_FILE_CHOOSER.
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "选择图片");
        chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{intentCamera});
        startActivityForResult(chooserIntent, REQUEST_CODE_FILE_CHOOSER);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: storage and IFAA init run before any bridge call can reach SpUtil or
        // IfaaUtil, the WebView is wired before its settings are changed, and cookies are written
        // before loadUrl so the first request carries them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ca_auth_web);
        SpUtil.getInstance(this).initDb();
        ETASManager.IFAAInit(getApplicationContext());
        isRelease = getIntent().getBooleanExtra("mode",false);
        String urlSelected = getIntent().getStringExtra("url");
        if(!TextUtils.isEmpty(urlSelected)){
            URL = urlSelected;
        }
        if(!TextUtils.isEmpty(getIntent().getStringExtra("name"))){
            name = getIntent().getStringExtra("name");
        }
        if(!TextUtils.isEmpty(getIntent().getStringExtra("idNumber"))){
            idNumber = getIntent().getStringExtra("idNumber");
        }
        if(!TextUtils.isEmpty(getIntent().getStringExtra("phone"))){
            phone = getIntent().getStringExtra("phone");
        }
        // The cast is unchecked. setCookies later casts every key and value to String, so the
        // extra must hold string pairs.
        map = (HashMap)getIntent().getSerializableExtra("map");

        CommonUtil.permissionGet(this);
        initWebView();
        initWebViewSettings();
        // Cookies are written only for a non-null, non-empty map. Otherwise the page loads with
        // whatever the CookieManager already holds.
        if(map !=null && map.size()>0){
            setCookies(URL,map);
        }
        webView.loadUrl(URL);
    }
//WebChrome
    private WebChromeClient chromeClient = new WebChromeClient() {
        // These openFileChooser overloads carry no @Override. Older WebView implementations look
        // them up by signature, and all three store the single-Uri callback.
        public void openFileChooser(ValueCallback<Uri> uploadFile) {
            mUploadCallBack = uploadFile;
            showFileChooser();
        }

        public void openFileChooser(ValueCallback uploadFile, String acceptType) {
            mUploadCallBack = uploadFile;
            showFileChooser();
        }

        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType,String capture) {
            mUploadCallBack = uploadFile;
            showFileChooser();
        }
        //5.0以上版本调用该方法
        @Override
        public boolean onShowFileChooser(WebView webView,ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returning true takes ownership of filePathCallback. The app must then answer it
            // exactly once, which onActivityResult or clearUploadMessage does.
            mUploadCallBackAboveL = filePathCallback;
            showFileChooser();
            return true;
        }
    };
//权限判断
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 with every permission granted lets the activity continue. Any
        // denial, or any other request code, shows a toast and closes the activity.
        if (1 == requestCode && CommonUtil.hasAllPermissionGranted(grantResults)) {
        } else {
            CommonUtil.showToast(this, "当前应用缺少必要权限,请重启后再试!");
            finish();
        }
    }
    /**
     * Joins the entries into one "key=value;" string in HashMap iteration order. For example,
     * {a=1, b=2} gives "a=1;b=2;". synCookies then splits it back on ';'. A key or value that
     * itself contains ';' is therefore split apart.
     */
    private void setCookies(String url, HashMap cookies){
        String cookiesString = "";
        for (Object entry : cookies.entrySet()) {
            cookiesString += (String) ((Map.Entry) entry).getKey()+"="+ (String) ((Map.Entry) entry).getValue()+";";
        }
        synCookies(url, cookiesString);

    }

    /**
     * Writes each piece as a separate cookie for url. Splitting "a=1;b=2;" yields two pieces,
     * because String.split drops trailing empty strings. flush persists them. Any exception is
     * swallowed, so the page then loads without the cookies.
     */
    private void synCookies(String url, String cookies) {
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

    private WebViewClient client = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                if ((url.startsWith("http:") || url.startsWith("https:")) && CommonUtil.isSameHost(url, URL)) {
                    view.loadUrl(url);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
            } catch (Exception e) {
                return false;
            }
            return true;
        }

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

    //WebView配置
    private void initWebView() {
        // Page scripts call window.androidJS.nativeMethod(jsonString). The interface is registered
        // before onCreate calls loadUrl, so the first page already sees it.
        webView = findViewById(R.id.webView);
        webView.setWebViewClient(client);
        webView.setWebChromeClient(chromeClient);
        webView.addJavascriptInterface(new JsInteration(), "androidJS");
    }
    //打开扫码
    private void doScan(String url1, String url2, String url3, String url4) {
        // Scanning is dropped silently when permission is missing. Only non-empty image URLs
        // become extras for CaptureActivity, and its result returns through REQUEST_CODE_SCAN.
        if (!initPermission()) return;
        Intent intent = new Intent(this, CaptureActivity.class);
//        如果传入图片有值才进行传值
        if(!TextUtils.isEmpty(url1)){
            intent.putExtra("url1", url1  );
        }
        if(!TextUtils.isEmpty(url2)){
            intent.putExtra("url2", url2);
        }
        if(!TextUtils.isEmpty(url3)){
            intent.putExtra("url3", url3);
        }
        if(!TextUtils.isEmpty(url4)){
            intent.putExtra("url4", url4);
        }
        startActivityForResult(intent, REQUEST_CODE_SCAN);
    }

    //    js交互
    public class JsInteration {
        /**
         * 此方法将被JS调用
         * 根据传递参数的不同执行不同的操作
         *
         * @param msg
         */
        @JavascriptInterface
        public String nativeMethod(String msg) {
            // WebView calls JavascriptInterface methods on its own background thread, which is why
            // several actions post window work through runOnUiThread. Text that is not valid JSON
            // returns an empty string to the page.
            JSONObject json = null;
            try {
                json = new JSONObject(msg);
                return dealJson(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "";
        }
    }
    //js返回处理
    private void scanResult(String result) {
        // The JSON is wrapped in single quotes as a JavaScript string literal. With callBack
        // "onScan", the page receives onScan('<json>'). Any single quote inside the JSON would end
        // the literal early. The value evaluateJavascript returns is ignored.
        String resultWithCallBackId = JsonUtil.getJsonSuccessWithCallBackId("获取二维码成功", result,callBackId);
        String jsCall = callBack + "('" + resultWithCallBackId + "')";
        webView.evaluateJavascript(jsCall, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
            }
        });
    }
    //js返回处理
    private void openPageResult() {
        // Reports code 0 to the shared callback once a START_OPEN_PAGE result returns RESULT_OK,
        // meaning the opened page has closed.
        String resultWithCallBackId = JsonUtil.getJsonWithCallBackIdWithoutData(0, "页面关闭",callBackId);
        String jsCall = callBack + "('" + resultWithCallBackId + "')";
        webView.evaluateJavascript(jsCall, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
            }
        });
    }

    //返回结果处理
    private void faceAuthCallBackResult(String code, String state) {
        // Sends the face-auth code with status 0 to the authresult callback pair, not to the
        // shared callBack.
        String result = JsonUtil.getJsonSuccessWithoutDataWithCodeTest(0,code,authresultcallBackId);
        String jsCall = authresultcallBack + "('" + result + "')";

        webView.evaluateJavascript(jsCall, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
            }
        });
    }
    private void faceAuthCallBackResultFail() {
        // Called when a REQUEST_CODE_FACE_AUTH activity returns RESULT_CANCELED. It reports
        // failure to the same authresult pair.
        String result = JsonUtil.getJsonFailWithoutDataWithCode(authresultcallBackId);
        String jsCall = authresultcallBack + "('" + result + "')";

        webView.evaluateJavascript(jsCall, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
            }
        });
    }

    /**
     * The string "0" means success, and msg then carries the SDK's data. Any other code is
     * reported as -1 with the SDK's message. For example, SDK code 7 reaches the page as -1, not
     * 7.
     */
    private void faceAuthFinishResult(String code, String msg) {
        String result;
        String jsCall = "";
        if(code.equals("0")){
            result = JsonUtil.getJsonSuccessWithoutDataWithCallBackId(msg,authfinishcallBackId);
            jsCall = authfinishcallBack + "('" + result + "')";
        }else{
            result = JsonUtil.getJsonFailWithCallBackIdAndCode(msg,authfinishcallBackId,-1);
            jsCall = authfinishcallBack + "('" + result + "')";
        }

        webView.evaluateJavascript(jsCall, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
            }
        });
    }

    /**
     * On code 0, data goes into the auth-code field of the success JSON. Every failure is reported
     * as -1, whatever code the payment SDK gave.
     */
    private void wxPayResult(int code, String msg, String data) {
        String result;
        String jsCall = "";
        if(code==0){
            result = JsonUtil.getJsonSuccessWithoutDataWithCallBackIdAndAuthCode(msg,callBackId,data);
            jsCall = callBack + "('" + result + "')";
        }else{
            result = JsonUtil.getJsonFailWithCallBackIdAndCode(msg,callBackId,-1);
            jsCall = callBack + "('" + result + "')";
        }

        webView.evaluateJavascript(jsCall, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
            }
        });
    }

    /**
     * Shared by aliPayAuth and aliPay. Unlike wxPayResult, a failure keeps the SDK's own nonzero
     * code instead of collapsing it to -1.
     */
    private void aliPayAuthResult(int code, String msg, String data) {
        String result;
        String jsCall = "";
        if(code==0){
            result = JsonUtil.getJsonSuccessWithoutDataWithCallBackIdAndAuthCode(msg,callBackId,data);
            jsCall = callBack + "('" + result + "')";
        }else{
            result = JsonUtil.getJsonFailWithCallBackIdAndCode(msg,callBackId,code);
            jsCall = callBack + "('" + result + "')";
        }

        webView.evaluateJavascript(jsCall, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
            }
        });
    }


    /**
     * The code arrives as text built from an int, so parseInt always succeeds here. For example,
     * "-2" is reported as -2. On success, data goes into the mobile-token field.
     */
    private void localMobileAuthResult(String code, String msg, String data) {
        String result;
        String jsCall = "";
        if(code.equals("0")){
            result = JsonUtil.getJsonSuccessWithoutDataWithCallBackIdAndMobileToken(msg,callBackId,data);
            jsCall = callBack + "('" + result + "')";
        }else{
            result = JsonUtil.getJsonFailWithCallBackIdAndCode(msg,callBackId,Integer.parseInt(code));
            jsCall = callBack + "('" + result + "')";
        }

        webView.evaluateJavascript(jsCall, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
            }
        });
    }

    /**
     * The argument is placed where JsonUtil expects the message. callPhone passes its success text
     * here.
     */
    private void phoneResult(String code) {
        String result = JsonUtil.getJsonSuccessWithoutDataWithCallBackId(code,callBackId);
        String jsCall = callBack + "('" + result + "')";

        webView.evaluateJavascript(jsCall, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
            }
        });
    }

    /**
     * Result path for register and unregister biometry. The IFAA code and message go to the shared
     * callback without a data field.
     */
    private void commonResult(int code, String msg) {
        String result = JsonUtil.getJsonWithCallBackIdWithoutData(code,msg,callBackId);
        String jsCall = callBack + "('" + result + "')";

        webView.evaluateJavascript(jsCall, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
            }
        });
    }

    /**
     * Sends the biometry token as data. It is a fresh UUID or the SDK's data after success, and
     * empty after a failure, except for biometryType 2 or 3.
     */
    private void commonResultWithToken(int code, String msg,String tencentIFAAToken) {
        String result = JsonUtil.getJsonWithCallBackIdWithData(code,msg,tencentIFAAToken,callBackId);
        String jsCall = callBack + "('" + result + "')";

        webView.evaluateJavascript(jsCall, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
            }
        });
    }
    private void initWebViewSettings() {
        WebSettings settings = webView.getSettings();
        // JavaScript must be on for the androidJS bridge to be called. With no cache, every load
        // goes to the network. DOM storage lets the page keep localStorage between routes.
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存
        settings.setDomStorageEnabled(true);
        settings.setAppCacheMaxSize(5 * 1024 * 1024);// 缓存最多可以有5M
    }
    //json解析及结果返回
    private String dealJson(JSONObject json) {
        // The returned string goes straight back to the JavaScript caller. It stays empty for
        // back, closePage, unknown actions, and async actions that answer later through a
        // callback. Every early return skips whatever state the later steps would have set.
        String resultForJs = "";//返回结果
        if (json.has("action")) {//判断是否有 action key
            String action = json.optString("action");
            if (action.equals("back")) {
                // finish is posted to the main thread because this code runs on the bridge thread.
                // The page gets an empty string back at once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            } else if (action.equals("faceAuth")) {//人脸识别
                // A faceAuth without callback only shows a toast and returns an empty string. With
                // a callback, the shared callBack pair is also overwritten, even though face
                // results use their own pairs.
                if (json.has("callback")) {//是否传入回调
                    callBack = json.optString("callback");
                    callBackId = json.optString("callbackId");
                } else {
                    CommonUtil.showToast(this,"无回调地址");
                    return resultForJs;
                }

                if (json.has("params")) {
                    try {
                        JSONObject params = json.getJSONObject("params");
                        // With urlString, the auth page is opened with name, idNumber and phone,
                        // each defaulting to empty when absent. Without it, the SDK checks
                        // faceIdToken directly. A request with no params key stores the callback
                        // and does nothing else.
                        if (params.has("urlString")) {
                            authresultcallBack = json.optString("callback");
                            authresultcallBackId = json.optString("callbackId");
                            String urlSelected = params.optString("urlString");
                            String name;
                            String idNumber;
                            String phoneNumber;
                            if (params.has("name")) {
                                name = params.optString("name");
                            } else {
                                name = "";
                            }
                            if (params.has("idNumber")) {
                                idNumber = params.optString("idNumber");
                            } else {
                                idNumber = "";
                            }
                            if (params.has("phone")) {
                                phoneNumber = params.optString("phone");
                            } else {
                                phoneNumber = "";
                            }
                            CaAuthUi.startAuthActivity(this, urlSelected, name, idNumber, phoneNumber);
                        } else {
                            authfinishcallBack = json.optString("callback");
                            authfinishcallBackId = json.optString("callbackId");
                            if (!params.has("faceIdToken")) {
                                return JsonUtil.getJsonFail("faceId为空");
                            }
                            String faceIdToken = params.optString("faceIdToken");
                            if (!params.has("release")) {
                                return JsonUtil.getJsonFail("release为空");
                            }
                            Integer mode = CaAuthSdk.MODE_TEST;
                            // release "1" picks MODE_RELEASE, and any other value picks test mode.
                            // This choice is local and does not touch isRelease.
                            if (params.optString("release").equals("1")) {
                                mode = CaAuthSdk.MODE_RELEASE;
                            } else {
                                mode = CaAuthSdk.MODE_TEST;
                            }
                            CaAuthSdk.getInstance(mode).faceAuthFkWithoutNoticeAndPermission(this, "", faceIdToken, false, new CaCallBack() {
                                @Override
                                public void caResult(ResultBean result) {
                                    if (result.getCode() == 0) {
                                        faceAuthFinishResult("0", result.getData());
                                    } else {
                                        faceAuthFinishResult(result.getCode() + "", result.getMsg());
                                    }
                                }
                            });
                        }

                    } catch (JSONException e) {
                        resultForJs = JsonUtil.getJsonFail(e.getMessage());
                        return resultForJs;
                    }


                }
            } else if (action.equals("aliPayAuth")) {
                if (json.has("callback")) {//是否传入回调
                    callBack = json.optString("callback");
                    callBackId = json.optString("callbackId");
                } else {
                    CommonUtil.showToast(this,"无回调地址");
                    return resultForJs;
                }

                if (json.has("params")) {
                    try {
                        JSONObject params = json.getJSONObject("params");
                        // state is required. release is optional, but when present it permanently
                        // changes isRelease. After release "1" here, a later localMobileAuth also
                        // runs in release mode.
                        if (!params.has("state")) {
                            return JsonUtil.getJsonFail("状态为空");
                        }
                        String state = params.optString("state");
                        if (params.has("release")) {
                            if (params.optString("release").equals("1")) {
                                isRelease = true;
                            } else {
                                isRelease = false;
                            }
                        }
                        int mode;
                        if (isRelease) {
                            mode = CaAuthSdk.MODE_RELEASE;
                        } else {
                            mode = CaAuthSdk.MODE_TEST;
                        }

                        CaAuthSdk.getInstance(mode).aliPayAuth(this, state, new CaCallBack() {
                            @Override
                            public void caResult(ResultBean result) {
                                if(result.getCode()==0){
                                    aliPayAuthResult(0,result.getMsg(),result.getData());

                                }else{
                                    aliPayAuthResult(result.getCode(),result.getMsg(),"");

                                }
                            }
                        });
                    } catch (JSONException e) {
                        resultForJs = JsonUtil.getJsonFail(e.getMessage());
                        return resultForJs;
                    }


                }
            } else if (action.equals("authCompletion")) {
                if (json.has("params")) {
                    try {
                        JSONObject params = json.getJSONObject("params");
                        // code is required and state defaults to empty. finish only schedules
                        // closing, so authResult still runs afterwards with the state and code. If
                        // authCallBack is null, nothing happens.
                        if (!params.has("code")) {
                            return JsonUtil.getJsonFail("状态码为空");
                        }
                        String code = params.optString("code");
                        String state = "";
                        if (params.has("state")) {
                            state = params.optString("state");
                        }
                        if (authCallBack != null) {
                            finish();
                            authCallBack.authResult(new AuthResultBean(state, code));
                        }

                    } catch (JSONException e) {
                        resultForJs = JsonUtil.getJsonFail(e.getMessage());
                        return resultForJs;
                    }


                }
            } else if (action.equals("localMobileAuth")) {
                if (json.has("callback")) {//是否传入回调
                    callBack = json.optString("callback");
                    callBackId = json.optString("callbackId");
                } else {
                    CommonUtil.showToast(this,"无回调地址");
                    return resultForJs;
                }
                // The mode comes only from isRelease, meaning the intent's mode extra or the last
                // aliPayAuth release value. The request's params are not read.
                Integer mode = CaAuthSdk.MODE_TEST;
                if (isRelease) {
                    mode = CaAuthSdk.MODE_RELEASE;
                } else {
                    mode = CaAuthSdk.MODE_TEST;
                }


                    CaAuthSdk.getInstance(mode).localMobileAuth(this, new CaCallBack() {
                        @Override
                        public void caResult(ResultBean result) {
                            if(result.getCode()==0){
                                localMobileAuthResult("0",result.getMsg(),result.getData());

                            }else{
                                localMobileAuthResult(result.getCode()+"",result.getMsg(),"");

                            }
                        }
                    });

            } else if (action.equals("deviceInfo")) {
                // The values are matched by position with CommonConst.DEVICE_INFO_LIST, so this
                // array's order must stay aligned with that key list.
                String idFa = CommonUtil.getDeviceId(this);

                String sysVersion = Build.VERSION.RELEASE; // 设备Android系统版本
                String model = Build.MODEL;
                String brand = Build.BRAND;
                resultForJs = JsonUtil.getJsonListSuccess("获取设备信息集合成功", CommonConst.DEVICE_INFO_LIST, new String[]{idFa, "1.1.0", "个人多源SDK", "android", sysVersion, model, brand});
            } else if (action.equals("getUserInfo")) {
                // Returns the intent-supplied identity in USER_INFO_LIST order. Fields whose
                // extras were missing are returned as empty strings.
                resultForJs = JsonUtil.getJsonListSuccess("获取用户信息成功", CommonConst.USER_INFO_LIST, new String[]{name, idNumber, phone});

            } else if (action.equals("setEnvConfiguration")) {
                // release is required. isCoordinateEncryptKey is optional, and a missing value
                // reads as not "1", so it is stored as false. Both flags persist in SpUtil. The
                // coordinate flag decides which key-handling branch changePin, resetPin, saveCert
                // and decodeEnveloper take.
                if (!json.has("params")) {
                    return JsonUtil.getJsonFail("参数为空");
                }
                try {
                    JSONObject params = json.getJSONObject("params");
                    if (!params.has("release")) {
                        return JsonUtil.getJsonFail("是否正式环境为空");
                    }
                    if (params.optString("release").equals("1")) {
                        SpUtil.getInstance(this).setBoolean(CommonValue.SP_KEY_IS_RELEASE, true);
                    } else {
                        SpUtil.getInstance(this).setBoolean(CommonValue.SP_KEY_IS_RELEASE, false);
                    }
                    if (params.optString("isCoordinateEncryptKey").equals("1")) {
                        SpUtil.getInstance(this).setBoolean(CommonValue.SP_KEY_IS_COORDINATE_ENCRYPT_KEY, true);
                    } else {
                        SpUtil.getInstance(this).setBoolean(CommonValue.SP_KEY_IS_COORDINATE_ENCRYPT_KEY, false);
                    }
                    resultForJs = JsonUtil.getJsonSuccessWithoutData("设置环境成功");
                } catch (JSONException e) {
                    resultForJs = JsonUtil.getJsonFail(e.getMessage());
                    return resultForJs;
                }
            } else if (action.equals("setStatusBarStyle")) {
                if (!json.has("params")) {
                    return JsonUtil.getJsonFail("参数为空");
                }
                try {
                    JSONObject params = json.getJSONObject("params");
                    // mode "1" sets SYSTEM_UI_FLAG_VISIBLE, which drops the light-status-bar flag.
                    // Any other value requests light-status-bar (dark icon) styling. The change is
                    // posted, so the success JSON returns before it is applied.
                    if (params.has("mode")) {
                        String mode = params.optString("mode");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Window window = getWindow();
                                if (mode.equals("1")) {
                                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                                } else {
                                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                                }
                            }
                        });

                    }

                    if (params.has("barColor")) {
                        // The colour is parsed here on the bridge thread, so a bad value is caught
                        // below and reported as failure. "#FF0000" parses, while "#F00" throws
                        // IllegalArgumentException.
                        int barColor = Color.parseColor(params.optString("barColor"));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Window window = getWindow();
                                // setStatusBarColor only takes effect when the translucent flag is
                                // cleared and the window draws the system bar backgrounds, so both
                                // flags are set first.
                                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                window.setStatusBarColor(barColor);
                            }
                        });

                    }
                    resultForJs = JsonUtil.getJsonSuccessWithoutData("设置状态栏成功");
                } catch (JSONException | IllegalArgumentException | IndexOutOfBoundsException e) {
                    resultForJs = JsonUtil.getJsonFail(e.getMessage());
                    return resultForJs;
                }


            } else if (action.equals("closePage")) {
                // Reports RESULT_OK to whoever started this activity before closing it. The page
                // gets an empty string.
                setResult(RESULT_OK);
                finish();
            } else if (action.equals("generateP10")) {
                if (!json.has("params")) {
                    return JsonUtil.getJsonFail("参数为空");
                }
                try {
                    JSONObject params = json.getJSONObject("params");
                    // pin, commonName and algorithmType are all required. result[0] holds the new
                    // containerId. When it is empty, result[1] is treated as the error message.
                    // ScskResultException becomes a failure carrying the SDK's error code.
                    if (!params.has("pin")) {
                        return JsonUtil.getJsonFail("证书密码为空");
                    }
                    String pin = params.optString("pin");//证书密码
                    if (!params.has("commonName")) {
                        return JsonUtil.getJsonFail("姓名为空");
                    }
                    String commonName = params.optString("commonName");//姓名
                    if (!params.has("algorithmType")) {
                        return JsonUtil.getJsonFail("证书类型为空");
                    }
                    String algorithmType = params.optString("algorithmType");//证书类型
                    String[] result = SafeEngineUtil.generateP10(this, pin, commonName, algorithmType);
                    if(!TextUtils.isEmpty(result[0])){
                        resultForJs = JsonUtil.getJsonListSuccess("生成p10成功",new String[]{"containerId","P10"},new String[]{result[0],result[1]});

                    }else{
                        resultForJs = JsonUtil.getJsonFail(result[1]);

                    }

                } catch (JSONException e) {
                    resultForJs = JsonUtil.getJsonFail(e.getMessage());
                    return resultForJs;
                } catch (ScskResultException e) {
                    return JsonUtil.getJsonFailWithCode(e.getMessage(),e.getErrorCode());
                }

            } else if (action.equals("saveData")) {
                if (!json.has("params")) {
                    return JsonUtil.getJsonFail("参数为空");
                }
                try {
                    JSONObject params = json.getJSONObject("params");
                    // Both key and value must be present. The value is stored through
                    // saveLocalData, and readData returns whatever getLocalData gives back.
                    if (!params.has("key")) {
                        return JsonUtil.getJsonFail("key为空");
                    }
                    String key = params.optString("key");
                    if (!params.has("value")) {
                        return JsonUtil.getJsonFail("value为空");
                    }
                    String value = params.optString("value");
                    SpUtil.getInstance(this).saveLocalData(value);
                    resultForJs = JsonUtil.getJsonSuccessWithoutData("数据存储成功");
                } catch (JSONException e) {
                    resultForJs = JsonUtil.getJsonFail(e.getMessage());
                    return resultForJs;
                }

            } else if (action.equals("readData")) {
                if (!json.has("params")) {
                    return JsonUtil.getJsonFail("参数为空");
                }
                try {
                    JSONObject params = json.getJSONObject("params");
                    if (!params.has("key")) {
                        return JsonUtil.getJsonFail("key为空");
                    }
                    String key = params.optString("key");
                    String localData = SpUtil.getInstance(this).getLocalData();
                    resultForJs = JsonUtil.getJsonSuccessWithoutKey("数据读取成功", localData);
                } catch (JSONException e) {
                    resultForJs = JsonUtil.getJsonFail(e.getMessage());
                    return resultForJs;
                }

            }  else if (action.equals("verifyPin")) {
                if (!json.has("params")) {
                    return JsonUtil.getJsonFail("参数为空");
                }
                try {
                    JSONObject params = json.getJSONObject("params");
                    // pin and containerId are required. The Cert stored for containerId supplies
                    // the private key against which SafeEngineUtil checks the pin.
                    if (!params.has("pin")) {
                        return JsonUtil.getJsonFail("证书密码为空");
                    }
                    String pin = params.optString("pin");
                    if (!params.has("containerId")) {
                        return JsonUtil.getJsonFail("containerId为空");
                    }
                    String containerId = params.optString("containerId");
                    Cert cert = SpUtil.getInstance(this).getCert(containerId);
                    String privateKey = cert.getPrivateKey();
                    if(SafeEngineUtil.verifyPin(this,privateKey,pin)){
                        resultForJs = JsonUtil.getJsonSuccessWithoutData("证书密码正确");

                    }else{
                        resultForJs = JsonUtil.getJsonFail("证书密码错误");

                    }
                } catch (JSONException e) {
                    resultForJs = JsonUtil.getJsonFail(e.getMessage());
                    return resultForJs;
                } catch (ScskResultException e) {
                    return JsonUtil.getJsonFailWithCode(e.getMessage(),e.getErrorCode());
                }


            } else if (action.equals("changePin")) {
                if (!json.has("params")) {
                    return JsonUtil.getJsonFail("参数为空");
                }
                try {
                    JSONObject params = json.getJSONObject("params");
                    // oldPin, newPin and containerId are required. With the coordinate flag on,
                    // the cert's userInfo must be JSON text, or a JSONException fails the action.
                    // signAlg "2" takes the changePinPart path.
                    if (!params.has("oldPin")) {
                        return JsonUtil.getJsonFail("旧证书密码为空");
                    }
                    String oldPin = params.optString("oldPin");
                    if (!params.has("newPin")) {
                        return JsonUtil.getJsonFail("新证书密码为空");
                    }
                    String newPin = params.optString("newPin");
                    if (!params.has("containerId")) {
                        return JsonUtil.getJsonFail("containerId为空");
                    }
                    String containerId = params.optString("containerId");
                    Cert cert = SpUtil.getInstance(this).getCert(containerId);
                    String privateKey = cert.getPrivateKey();
                    if(SpUtil.getInstance(this).getBoolean(CommonValue.SP_KEY_IS_COORDINATE_ENCRYPT_KEY)){
                        JSONObject userInfoJson = new JSONObject(cert.getUserInfo());
                        String signAlg = userInfoJson.optString("signAlg");
                        if(signAlg.equals("2")){
                            // changePinPart re-protects both keys. result[1] is the new private
                            // key and result[2] the new encrypt key. The cert is saved with the
                            // new pin only when result[0] is "0", so a failed change leaves the
                            // stored record untouched.
                            String[] result = SafeEngineUtil.changePinPart(this,privateKey,cert.getEncryptKey(),oldPin,newPin);
                            if(result[0].equals("0")){
                                String newPrivateKey = result[1];
                                String newEncryptKey = result[2];
                                cert.setPrivateKey(newPrivateKey);
                                cert.setEncryptKey(newEncryptKey);
                                cert.setPin(newPin);
                                SpUtil.getInstance(this).saveCert(cert);
                                resultForJs = JsonUtil.getJsonSuccessWithoutData("修改密码成功");

                            }else{
                                resultForJs = JsonUtil.getJsonFail("修改密码失败");

                            }
                        }else{
                            // The plain changePin path re-protects only the private key. result[1]
                            // replaces it and the encrypt key is left as stored.
                            String[] result = SafeEngineUtil.changePin(this,privateKey,oldPin,newPin);
                            if(result[0].equals("0")){
                                String newPrivateKey = result[1];
                                cert.setPrivateKey(newPrivateKey);
                                cert.setPin(newPin);
                                SpUtil.getInstance(this).saveCert(cert);
                                resultForJs = JsonUtil.getJsonSuccessWithoutData("修改密码成功");

                            }else{
                                resultForJs = JsonUtil.getJsonFail("修改密码失败");

                            }
                        }

                    }else{
                        String[] result = SafeEngineUtil.changePin(this,privateKey,oldPin,newPin);
                        if(result[0].equals("0")){
                            String newPrivateKey = result[1];
                            cert.setPrivateKey(newPrivateKey);
                            cert.setPin(newPin);
                            SpUtil.getInstance(this).saveCert(cert);
                            resultForJs = JsonUtil.getJsonSuccessWithoutData("修改密码成功");

                        }else{
                            resultForJs = JsonUtil.getJsonFail("修改密码失败");

                        }
                    }
                } catch (JSONException e) {
                    resultForJs = JsonUtil.getJsonFail(e.getMessage());
                    return resultForJs;
                } catch (ScskResultException e) {
                    return JsonUtil.getJsonFailWithCode(e.getMessage(),e.getErrorCode());
                }


            } else if (action.equals("resetPin")) {
                // Same branching as changePin, except the old pin is read from the stored cert.
                // The caller therefore supplies only newPin and containerId.
                if (!json.has("params")) {
                    return JsonUtil.getJsonFail("参数为空");
                }
                try {
                    JSONObject params = json.getJSONObject("params");
                    if (!params.has("newPin")) {
                        return JsonUtil.getJsonFail("新证书密码为空");
                    }
                    String newPin = params.optString("newPin");
                    if (!params.has("containerId")) {
                        return JsonUtil.getJsonFail("containerId为空");
                    }
                    String containerId = params.optString("containerId");
                    Cert cert = SpUtil.getInstance(this).getCert(containerId);
                    String privateKey = cert.getPrivateKey();
                    String oldPin = cert.getPin();
                    if(SpUtil.getInstance(this).getBoolean(CommonValue.SP_KEY_IS_COORDINATE_ENCRYPT_KEY)){
                        JSONObject userInfoJson = new JSONObject(cert.getUserInfo());
                        String signAlg = userInfoJson.optString("signAlg");
                        if(signAlg.equals("2")){
                            String[] result = SafeEngineUtil.changePinPart(this,privateKey,cert.getEncryptKey(),oldPin,newPin);
                            if(result[0].equals("0")){
                                String newPrivateKey = result[1];
                                String newEncryptKey = result[2];
                                cert.setPrivateKey(newPrivateKey);
                                cert.setEncryptKey(newEncryptKey);
                                cert.setPin(newPin);
                                SpUtil.getInstance(this).saveCert(cert);
                                resultForJs = JsonUtil.getJsonSuccessWithoutData("重置密码成功");

                            }else{
                                resultForJs = JsonUtil.getJsonFail("重置密码失败");

                            }
                        }else{
                            String[] result = SafeEngineUtil.changePin(this,privateKey,oldPin,newPin);
                            if(result[0].equals("0")){
                                String newPrivateKey = result[1];
                                cert.setPrivateKey(newPrivateKey);
                                cert.setPin(newPin);
                                SpUtil.getInstance(this).saveCert(cert);
                                resultForJs = JsonUtil.getJsonSuccessWithoutData("重置密码成功");

                            }else{
                                resultForJs = JsonUtil.getJsonFail("重置密码失败");

                            }
                        }

                    }else{
                        String[] result = SafeEngineUtil.changePin(this,privateKey,oldPin,newPin);
                        if(result[0].equals("0")){
                            String newPrivateKey = result[1];
                            cert.setPrivateKey(newPrivateKey);
                            cert.setPin(newPin);
                            SpUtil.getInstance(this).saveCert(cert);
                            resultForJs = JsonUtil.getJsonSuccessWithoutData("重置密码成功");

                        }else{
                            resultForJs = JsonUtil.getJsonFail("重置密码失败");

                        }
                    }
                } catch (JSONException e) {
                    resultForJs = JsonUtil.getJsonFail(e.getMessage());
                    return resultForJs;
                } catch (ScskResultException e) {
                    return JsonUtil.getJsonFailWithCode(e.getMessage(),e.getErrorCode());
                }


            } else if (action.equals("saveCert")) {
                if (!json.has("params")) {
                    return JsonUtil.getJsonFail("参数为空");
                }
                try {
                    JSONObject params = json.getJSONObject("params");
                    // signCert, encryptCert, encryptKey and containerId are all required. A fixed
                    // plaintext is first enveloped with encryptCert. That proves the certificate
                    // is usable and gives a cipher, which is later decrypted with the new key to
                    // confirm that key and certificate match before anything is saved.
                    if (!params.has("signCert")) {
                        return JsonUtil.getJsonFail("签名证书为空");
                    }
                    String signCert = params.optString("signCert");
                    if (!params.has("encryptCert")) {
                        return JsonUtil.getJsonFail("加密证书为空");
                    }
                    String encryptCert = params.optString("encryptCert");
                    if (!params.has("encryptKey")) {
                        return JsonUtil.getJsonFail("加密私钥为空");
                    }
                    String encryptKey = params.optString("encryptKey");
                    if (!params.has("containerId")) {
                        return JsonUtil.getJsonFail("containerId为空");
                    }
                    String containerId = params.optString("containerId");

                    String[] encode = SafeEngineUtil.encodeEnveloper(this, encryptCert, "11111111");
                    if(encode[0].equals("0")){
                        String cipher = encode[1];
                        // The Cert is loaded by containerId, and its stored pin protects the keys
                        // being installed. userInfo is replaced only when the request carries it.
                        Cert cert = SpUtil.getInstance(this).getCert(containerId);
                        String oldPin = cert.getPin();
                        String userInfo = "";
                        if (params.has("userInfo")) {
                            userInfo = params.optString("userInfo");
                            cert.setUserInfo(userInfo);
                        }
                        cert.setSignCert(signCert);
                        cert.setEncryptCert(encryptCert);
                        if(SpUtil.getInstance(this).getBoolean(CommonValue.SP_KEY_IS_COORDINATE_ENCRYPT_KEY)){
                            // With the coordinate flag on, userInfo from the request must be
                            // present and be JSON text, or the action fails with the JSONException
                            // message.
                            JSONObject userInfoJson = new JSONObject(userInfo);
                            String signAlg = userInfoJson.optString("signAlg");
                            if(signAlg.equals("2")){
                               // For signAlg "2", dealD1Secret derives the stored encrypt key from
                               // the supplied key, the certificate, the cert's private key and its
                               // pin. The test cipher must then decrypt with that derived key, and
                               // only then is the cert saved.
                               String[] result =  SafeEngineUtil.dealD1Secret(this,encryptKey,encryptCert,cert.getPrivateKey(),oldPin);
                               if(result[0].equals("0")){
                                   String newEncryptKey = result[1];
                                   cert.setEncryptKey(newEncryptKey);
                                   String[] decodeResult = SafeEngineUtil.decodeEnveloperPart(this,cipher,newEncryptKey,oldPin);
                                   if(decodeResult[0].equals("0")){
                                       SpUtil.getInstance(this).saveCert(cert);
                                       resultForJs = JsonUtil.getJsonSuccessWithoutData("存储证书成功");

                                   }else{
                                       resultForJs = JsonUtil.getJsonFail("存储证书失败");
                                   }

                               }else{
                                   resultForJs = JsonUtil.getJsonFail(result[1]);
                               }
                            }else{
                                // Otherwise the supplied encryptKey is stored as given, and
                                // decodeEnveloperWithEnKey must decrypt the test cipher with it
                                // before saveCert runs. On any failure nothing is saved.
                                cert.setEncryptKey(encryptKey);
                                String[] decodeResult = SafeEngineUtil.decodeEnveloperWithEnKey(this,cipher,containerId,encryptKey,oldPin);

                                if(decodeResult[0].equals("0")){
                                    SpUtil.getInstance(this).saveCert(cert);
                                    resultForJs = JsonUtil.getJsonSuccessWithoutData("存储证书成功");

                                }else{
                                    resultForJs = JsonUtil.getJsonFail("存储证书失败");
                                }
                            }

                        }else{
                            cert.setEncryptKey(encryptKey);
                            String[] decodeResult = SafeEngineUtil.decodeEnveloperWithEnKey(this,cipher,containerId,encryptKey,oldPin);
                            if(decodeResult[0].equals("0")){
                                SpUtil.getInstance(this).saveCert(cert);
                                resultForJs = JsonUtil.getJsonSuccessWithoutData("存储证书成功");

                            }else{
                                resultForJs = JsonUtil.getJsonFail("存储证书失败");
                            }
                        }

                    }else{
                        resultForJs = JsonUtil.getJsonFail("加密失败，加密证书错误");
                    }
                } catch (JSONException e) {
                    resultForJs = JsonUtil.getJsonFail(e.getMessage());
                    return resultForJs;
                }


            } else if (action.equals("readCert")) {
                if (!json.has("params")) {
                    return JsonUtil.getJsonFail("参数为空");
                }
                try {
                    JSONObject params = json.getJSONObject("params");
                    if (!params.has("containerId")) {
                        return JsonUtil.getJsonFail("containerId为空");
                    }
                    String containerId = params.optString("containerId");
                    Cert cert = SpUtil.getInstance(this).getCert(containerId);
                    String signCert = cert.getSignCert();
                    String encryptCert = cert.getEncryptCert();
                    String userInfo = cert.getUserInfo();
                    // Values follow the key array by position: signCert, encryptCert, then
                    // userInfo.
                    resultForJs = JsonUtil.getJsonListSuccess("读取证书成功", new String[]{"signCert","encryptCert","userInfo"}, new String[]{signCert,encryptCert, userInfo});
                } catch (JSONException e) {
                    resultForJs = JsonUtil.getJsonFail(e.getMessage());
                    return resultForJs;
                }

            } else if (action.equals("readAllCerts")) {
                resultForJs = JsonUtil.getCertListSuccess("读取证书列表成功","certList",SpUtil.getInstance(this).getCertList());

            } else if (action.equals("deleteCert")) {
                try {
                    // There is no separate params check here. A request without params makes
                    // getJSONObject throw, which is reported through the catch below.
                    JSONObject params = json.getJSONObject("params");
                    if (!params.has("containerId")) {
                        return JsonUtil.getJsonFail("containerId为空");
                    }
                    String containerId = params.optString("containerId");
                    SpUtil.getInstance(this).deleteCert(containerId);
                    resultForJs = JsonUtil.getJsonSuccessWithoutData("删除证书成功");
                } catch (JSONException e) {
                    resultForJs = JsonUtil.getJsonFail(e.getMessage());
                    return resultForJs;
                }

            } else if (action.equals("encodeEnveloper")) {
                if (!json.has("params")) {
                    return JsonUtil.getJsonFail("参数为空");
                }
                try {
                    JSONObject params = json.getJSONObject("params");//{"plain":"原文","encryptCert":"加密证书"}
                    // plain and encryptCert are required. On success result[1] is the cipher, and
                    // on failure it is the error message passed to the page.
                    if (!params.has("plain")) {
                        return JsonUtil.getJsonFail("待加密原文为空");
                    }
                    String plain = params.optString("plain");
                    if (!params.has("encryptCert")) {
                        return JsonUtil.getJsonFail("加密证书");
                    }
                    String[] result = SafeEngineUtil.encodeEnveloper(this, params.optString("encryptCert"), plain);

                    if (result[0].equals("0")) {
                        resultForJs = JsonUtil.getJsonSuccess("加密成功", "cipher", result[1]);
                    } else {
                        resultForJs = JsonUtil.getJsonFail(result[1]);
                    }

                } catch (JSONException e) {
                    resultForJs = JsonUtil.getJsonFail(e.getMessage());
                    return resultForJs;
                }


            } else if (action.equals("decodeEnveloper")) {
                if (!json.has("params")) {
                    return JsonUtil.getJsonFail("参数为空");
                }
                try {
                    JSONObject params = json.getJSONObject("params");
                    // cipher and containerId are required. A non-empty pin takes precedence over
                    // token. share "1" selects the 5652 variants. With the coordinate flag on and
                    // signAlg "2", the Part variants decrypt with the cert's stored encrypt key;
                    // otherwise decryption goes through containerId.
                    if (!params.has("cipher")) {
                        return JsonUtil.getJsonFail("密文为空");
                    }
                    String cipher = params.optString("cipher");
                    if (!params.has("containerId")) {
                        return JsonUtil.getJsonFail("containerId为空");
                    }
                    String containerId = params.optString("containerId");
                    String pin = "";
                    String token = "";
                    String isLongCert ="0";
                    if(params.has("pin")){
                        pin = params.optString("pin");
                    }
                    if(params.has("token")){
                         token = params.optString("token");
                    }
                    if(params.has("share")){
                        isLongCert = params.optString("share");
                    }
                    if(!TextUtils.isEmpty(pin) || !TextUtils.isEmpty(token)) {
                        String[] result;
                        if(!TextUtils.isEmpty(pin)){
                                Cert cert = SpUtil.getInstance(this).getCert(containerId);
                                if(SpUtil.getInstance(this).getBoolean(CommonValue.SP_KEY_IS_COORDINATE_ENCRYPT_KEY)){
                                    JSONObject userInfoJson = new JSONObject(cert.getUserInfo());
                                    String signAlg = userInfoJson.optString("signAlg");
                                    if (signAlg.equals("2")) {
                                        if(isLongCert.equals("1")){
                                            result = SafeEngineUtil.decodeEnveloperPart5652(this, cipher, cert.getEncryptKey(), pin);
                                        }else{
                                            result = SafeEngineUtil.decodeEnveloperPart(this, cipher, cert.getEncryptKey(), pin);
                                        }

                                    } else {
                                        if(isLongCert.equals("1")){
                                            result = SafeEngineUtil.decodeEnveloper5652(this, cipher, containerId, pin);
                                        }else{
                                            result = SafeEngineUtil.decodeEnveloper(this, cipher, containerId, pin);
                                        }
                                    }
                                }else{
                                    if(isLongCert.equals("1")){
                                        result = SafeEngineUtil.decodeEnveloper5652(this, cipher, containerId, pin);
                                    }else{
                                        result = SafeEngineUtil.decodeEnveloper(this, cipher, containerId, pin);
                                    }

                                }
                        }else{
                            // The token path is allowed only when token equals IFAAToken from the
                            // last startBiometryAuth, and then the pin stored with the cert is
                            // used. A mismatched token returns before the reset below, so the
                            // stored token stays in place.
                            if(token.equals(IFAAToken)){
                                //免密方式使用已保存的证书密码
                                Cert cert = SpUtil.getInstance(this).getCert(containerId);
                                pin = cert.getPin();
                                if(SpUtil.getInstance(this).getBoolean(CommonValue.SP_KEY_IS_COORDINATE_ENCRYPT_KEY)){
                                    JSONObject userInfoJson = new JSONObject(cert.getUserInfo());
                                    String signAlg = userInfoJson.optString("signAlg");
                                    if (signAlg.equals("2")) {
                                        if(isLongCert.equals("1")){
                                            result = SafeEngineUtil.decodeEnveloperPart5652(this, cipher, cert.getEncryptKey(), pin);
                                        }else{
                                            result = SafeEngineUtil.decodeEnveloperPart(this, cipher, cert.getEncryptKey(), pin);
                                        }
                                    } else {
                                        if(isLongCert.equals("1")){
                                            result = SafeEngineUtil.decodeEnveloper5652(this, cipher, containerId, pin);
                                        }else{
                                            result = SafeEngineUtil.decodeEnveloper(this, cipher, containerId, pin);
                                        }
                                    }
                                }else{
                                    if(isLongCert.equals("1")){
                                        result = SafeEngineUtil.decodeEnveloper5652(this, cipher, containerId, pin);
                                    }else{
                                        result = SafeEngineUtil.decodeEnveloper(this, cipher, containerId, pin);
                                    }
                                }
                            }else{
                                return JsonUtil.getJsonFail("免密token无效");
                            }

                        }

                        if (result[0].equals("0")) {
                            resultForJs = JsonUtil.getJsonSuccess("解密成功", "plain", result[1]);
                        } else {
                            resultForJs = JsonUtil.getJsonFail(result[1]);
                        }
                        // Clearing the token after every completed attempt makes each biometric
                        // token good for one decrypt or sign only.
                        IFAAToken = "";
                    }else{
                        return JsonUtil.getJsonFail("pin和token不能同时为空");
                    }



                } catch (JSONException e) {
                    resultForJs = JsonUtil.getJsonFail(e.getMessage());
                    IFAAToken = "";
                    return resultForJs;
                }


            } else if (action.equals("AESCrypt")) {
                if (!json.has("params")) {
                    return JsonUtil.getJsonFail("参数为空");
                }
                try {
                    JSONObject params = json.getJSONObject("params");
                    if (!params.has("message")) {
                        return JsonUtil.getJsonFail("原文为空");
                    }
                    String message = params.optString("message");
                    if (!params.has("operation")) {
                        return JsonUtil.getJsonFail("加解密类型为空");
                    }
                    String operation = params.optString("operation");
                    // operation "0" encrypts. Any other value, including a missing-but-present
                    // mismatch, decrypts. An empty result from SafeEngineUtil counts as failure in
                    // either direction.
                    if (operation.equals("0")) {
                        String result = SafeEngineUtil.encryptAES(message);
                        if (!TextUtils.isEmpty(result)) {
                            resultForJs = JsonUtil.getJsonSuccess("加密成功", "message", result);
                        } else {
                            resultForJs = JsonUtil.getJsonFail("加密失败");
                        }

                    } else {
                        String result = SafeEngineUtil.decryptAES(message);
                        if (!TextUtils.isEmpty(result)) {
                            resultForJs = JsonUtil.getJsonSuccess("解密成功", "message", result);
                        } else {
                            resultForJs = JsonUtil.getJsonFail("解密失败");
                        }

                    }


                } catch (JSONException e) {
                    resultForJs = JsonUtil.getJsonFail(e.getMessage());
                    return resultForJs;
                }


            } else if (action.equals("sign")) {
                if (!json.has("params")) {
                    return JsonUtil.getJsonFail("参数为空");
                }
                try {
                    JSONObject params = json.getJSONObject("params");
                    if (!params.has("content")) {
                        return JsonUtil.getJsonFail("待签名原文为空");
                    }
                    String content = params.optString("content");
                    String pin = "";
                    String token = "";
                    String isLongCert ="0";
                    int signHash = 0;
                    if(params.has("pin")){
                        pin = params.optString("pin");
                    }
                    if(params.has("token")){
                        token = params.optString("token");
                    }
                    if(params.has("share")){
                        isLongCert =   params.optString("share");
                    }
                    // signHash defaults to 0 and reaches only signRawDataWithP7. msgWrapper
                    // becomes true only for the exact value "1".
                    if(params.has("signHash")){
                        signHash= params.optInt("signHash");
                    }
                    // Either pin or token must be non-empty, and this is checked before
                    // containerId and algorithmType. A request missing all of them reports the
                    // pin/token error first.
                    if(TextUtils.isEmpty(pin) && TextUtils.isEmpty(token)) {
                        return JsonUtil.getJsonFail("pin和token不能同时为空");
                    }
                    if (!params.has("containerId")) {
                        return JsonUtil.getJsonFail("containerId为空");
                    }
                    String containerId = params.optString("containerId");
                    if (!params.has("algorithmType")) {
                        return JsonUtil.getJsonFail("algorithmType为空");
                    }
                    String algorithmType = params.optString("algorithmType");
                    Cert cert = SpUtil.getInstance(this).getCert(containerId);
                    String privateKey = cert.getPrivateKey();
                    boolean msgwrapper = false;
                    if(params.has("msgWrapper")){
                        if(params.optString("msgWrapper").equals("1")){
                            msgwrapper = true;
                        }

                    }
                    String[] result;
                    if(!TextUtils.isEmpty(pin)){
                        // share "1" produces a signature through signRawDataWithP7, and anything
                        // else uses signRawData. The pin path and the token path make the same
                        // choice; they differ only in where the pin comes from.
                        if(isLongCert.equals("1")){
                            result = SafeEngineUtil.signRawDataWithP7(this,content,pin,containerId,algorithmType,msgwrapper,signHash);
                        }else{
                            result = SafeEngineUtil.signRawData(this,content,pin,containerId,algorithmType,msgwrapper);

                        }
                    }else{
                        if(!token.equals(IFAAToken)){
                            return JsonUtil.getJsonFail("免密token无效");
                        }
                        //免密方式使用已保存的证书密码
                        pin = cert.getPin();
                        if(isLongCert.equals("1")){
                            result = SafeEngineUtil.signRawDataWithP7(this,content,pin,containerId,algorithmType,msgwrapper,signHash);
                        }else{
                            result = SafeEngineUtil.signRawData(this,content,pin,containerId,algorithmType,msgwrapper);

                        }

                    }

                    if (result[0].equals("0")) {
                        resultForJs = JsonUtil.getJsonSuccess("证书签名成功", "signature", result[1]);
                    } else {
                        resultForJs = JsonUtil.getJsonFail(result[1]);
                    }
                    IFAAToken = "";

                } catch (Exception e) {
                    resultForJs = JsonUtil.getJsonFail(e.getMessage());
                    IFAAToken = "";
                    return resultForJs;
                }


            } else if (action.equals("verifySignature")) {
                if (!json.has("params")) {
                    return JsonUtil.getJsonFail("参数为空");
                }
                try {
                    JSONObject params = json.getJSONObject("params");
                    if (!params.has("content")) {
                        return JsonUtil.getJsonFail("签名原文为空");
                    }
                    String content = params.optString("content");
                    if (!params.has("signature")) {
                        return JsonUtil.getJsonFail("签名值");
                    }
                    String signature = params.optString("signature");
                    if (!params.has("signCert")) {
                        return JsonUtil.getJsonFail("签名证书为空");
                    }
                    String signCert = params.optString("signCert");
                    if (!params.has("algorithmId")) {
                        return JsonUtil.getJsonFail("algorithmId为空");
                    }
                    String algorithmId = params.optString("algorithmId");

                    // Verification uses only request data: the certificate, content, signature and
                    // algorithmId. msgWrapper is passed to verifySign as the text "1" or "0". No
                    // stored cert is involved.
                    String msgWrapper = "0";
                    if(params.has("msgWrapper") && params.optString("msgWrapper").equals("1")){
                        msgWrapper = "1";
                    }
                    String[] result = SafeEngineUtil.verifySign(signCert,content,signature,algorithmId,msgWrapper);
                    if(result[0].equals("0")){
                        resultForJs = JsonUtil.getJsonSuccessWithoutData("验证签名成功");
                    }else{
                        resultForJs = JsonUtil.getJsonFail(result[1]);
                    }


                } catch (Exception e) {
                    resultForJs = JsonUtil.getJsonFail(e.getMessage());
                    return resultForJs;
                }
            } else if (action.equals("certItem")) {
                if (!json.has("params")) {
                    return JsonUtil.getJsonFail("参数为空");
                }
                try {
                    JSONObject params = json.getJSONObject("params");
                    // itemNo and cert are required. An empty string from getCertDetail is reported
                    // as failure.
                    if(!params.has("itemNo")){
                        return JsonUtil.getJsonFail("证书基本项编号为空");
                    }
                    String itemNo = params.optString("itemNo");
                    if(!params.has("cert")){
                        return JsonUtil.getJsonFail("证书为空");
                    }
                    String cert = params.optString("cert");
                    String result = SafeEngineUtil.getCertDetail(cert,itemNo);
                    if(!TextUtils.isEmpty(result)){
                        resultForJs = JsonUtil.getJsonSuccess("获取证书基本项成功","item",result);
                    }else{
                        resultForJs = JsonUtil.getJsonFail("获取证书基本项失败");
                    }
                } catch (JSONException e) {
                    resultForJs = JsonUtil.getJsonFail(e.getMessage());
                    return resultForJs;
                } catch (ScskResultException e) {
                    return JsonUtil.getJsonFailWithCode(e.getMessage(),e.getErrorCode());
                }


            } else if (action.equals("certExtension")) {
                if (!json.has("params")) {
                    return JsonUtil.getJsonFail("参数为空");
                }
                try {
                    JSONObject params = json.getJSONObject("params");
                    // oid and cert are required. An empty string from getCertExtension is reported
                    // as failure.
                    if(!params.has("oid")){
                        return JsonUtil.getJsonFail("证书拓展项编号为空");
                    }
                    String oid = params.optString("oid");
                    if(!params.has("cert")){
                        return JsonUtil.getJsonFail("证书为空");
                    }
                    String cert = params.optString("cert");
                    String result = SafeEngineUtil.getCertExtension(cert,oid);
                    if(!TextUtils.isEmpty(result)){
                        resultForJs = JsonUtil.getJsonSuccess("获取证书拓展项成功","extension",result);
                    }else{
                        resultForJs = JsonUtil.getJsonFail("获取证书拓展项失败");
                    }
                } catch (JSONException e) {
                    resultForJs = JsonUtil.getJsonFail(e.getMessage());
                    return resultForJs;
                } catch (ScskResultException e) {
                    return JsonUtil.getJsonFailWithCode(e.getMessage(),e.getErrorCode());
                }

            } else if(action.equals("version")){
                resultForJs = JsonUtil.getJsonSuccess("获取证书SDK版本号成功","version","v3");
            } else if (action.equals("aliPay")) {
                // Unlike aliPayAuth, params are checked before the callback, and a missing
                // callback also returns a failure JSON. The order string goes to AliPayUtil, and
                // its result comes back through aliPayAuthResult.
                if (!json.has("params")) {
                    return JsonUtil.getJsonFail("参数为空");
                }
                if (json.has("callback")) {//是否传入回调
                    callBack = json.optString("callback");
                    callBackId = json.optString("callbackId");
                } else {
                    CommonUtil.showToast(this,"无回调地址");
                    return JsonUtil.getJsonFail("无回调地址");
                }
                try {
                    JSONObject params = json.getJSONObject("params");
                    if(!params.has("orderString")){
                        return JsonUtil.getJsonFail("订单信息为空");
                    }
                    String orderString = params.optString("orderString");
                    AliPayUtil.getInstance().aliPay(this, orderString, new AliPayCallBack() {
                        @Override
                        public void callBack(CallBackBean result) {
                            aliPayAuthResult(result.getCode(),result.getMsg(),result.getData());

                        }
                    });
                } catch (JSONException e) {
                    resultForJs = JsonUtil.getJsonFail(e.getMessage());
                    return resultForJs;
                }

            } else if (action.equals("wxPay")) {
                // All six payment fields are required and are passed to WxPayUtil in this order.
                // The outcome reaches the page through wxPayResult.
                if (!json.has("params")) {
                    return JsonUtil.getJsonFail("参数为空");
                }
                if (json.has("callback")) {//是否传入回调
                    callBack = json.optString("callback");
                    callBackId = json.optString("callbackId");
                } else {
                    CommonUtil.showToast(this,"无回调地址");
                    return JsonUtil.getJsonFail("无回调地址");
                }
                try {
                    JSONObject params = json.getJSONObject("params");
                    if(!params.has("partnerId")){
                        return JsonUtil.getJsonFail("partnerId为空");
                    }
                    String partnerId = params.optString("partnerId");
                    if(!params.has("prepayId")){
                        return JsonUtil.getJsonFail("prepayId为空");
                    }
                    String prepayId = params.optString("prepayId");
                    if(!params.has("nonceStr")){
                        return JsonUtil.getJsonFail("nonceStr为空");
                    }
                    String nonceStr = params.optString("nonceStr");
                    if(!params.has("timeStamp")){
                        return JsonUtil.getJsonFail("timeStamp为空");
                    }
                    String timeStamp = params.optString("timeStamp");
                    if(!params.has("package")){
                        return JsonUtil.getJsonFail("package为空");
                    }
                    String packageValue = params.optString("package");
                    if(!params.has("sign")){
                        return JsonUtil.getJsonFail("sign为空");
                    }
                    String sign = params.optString("sign");
                    WxPayUtil.getInstance().wxPay(this,partnerId,prepayId,nonceStr,timeStamp,packageValue,sign, new WxCallBack(){
                        @Override
                        public void callBack(com.alderel.wxpay.CallBackBean result) {
                            wxPayResult(result.getCode(),result.getMsg(),result.getData());

                        }
                    } );
                } catch (JSONException e) {
                    resultForJs = JsonUtil.getJsonFail(e.getMessage());
                    return resultForJs;
                }

            } else if (action.equals("callPhone")) {
                // The callback pair is stored even when missing, before params are checked.
                // ACTION_DIAL only opens the dialer with the number filled in, and phoneResult
                // reports success right after the dialer starts, not after any call.
                callBack = json.optString("callback");
                callBackId = json.optString("callbackId");
                if (!json.has("params")) {
                    return JsonUtil.getJsonFail("参数为空");
                }
                try {
                    JSONObject params = json.getJSONObject("params");
                    if(!params.has("phone")){
                        return JsonUtil.getJsonFail("电话号码为空");
                    }
                    String phone = params.optString("phone");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            Uri data = Uri.parse("tel:" + phone);
                            intent.setData(data);
                            startActivity(intent);
                            phoneResult("成功");
                        }
                    });
                } catch (JSONException e) {
                    resultForJs = JsonUtil.getJsonFail(e.getMessage());
                    return resultForJs;
                }

            } else if (action.equals("openURL")) {
                if (!json.has("params")) {
                    return JsonUtil.getJsonFail("参数为空");
                }
                try {
                    // url is required. Any URL string is handed to an ACTION_VIEW intent, and
                    // success is reported as soon as startActivity returns.
                    JSONObject params = json.getJSONObject("params");
                    if(!params.has("url")){
                        return JsonUtil.getJsonFail("网址为空");
                    }
                    String url = params.optString("url");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    resultForJs = JsonUtil.getJsonSuccessWithoutData("打开网页成功");
                } catch (JSONException e) {
                    resultForJs = JsonUtil.getJsonFail(e.getMessage());
                    return resultForJs;
                }

            } else if (action.equals("scan")) {
                // A scan without callback returns failure without a toast.
                if (json.has("callback")) {//是否传入回调
                    callBack = json.optString("callback");
                    callBackId = json.optString("callbackId");
                } else {
                    return JsonUtil.getJsonFail("无回调地址");
                }
                String url1 = "";
                String url2 = "";
                String url3 = "";
                String url4 = "";
                try {
                    JSONObject params = json.getJSONObject("params");
                    // Entries are read one by one, so a two-entry urlList fills url1 and url2 and
                    // then throws. The failure JSON is returned to the page, yet scanning still
                    // opens with those two URLs. A request without params opens the scanner with
                    // none.
                    if(params.has("urlList")){
                        JSONArray jsonArray = params.getJSONArray("urlList");
                        url1 = jsonArray.getString(0);
                        url2 = jsonArray.getString(1);
                        url3 = jsonArray.getString(2);
                        url4 = jsonArray.getString(3);
                    }
                } catch (JSONException e) {
                    resultForJs = JsonUtil.getJsonFail(e.getMessage());
                }
                //解析失败时仍以已读取的地址打开扫码
                doScan(url1,url2,url3,url4);


            }else if (action.equals("checkBiometryAuth")) {
                // The array from checkSupportIfaa is paired by position with IFAA_INIT_LIST.
                resultForJs = JsonUtil.getJsonListSuccess("获取IFAA支持状态成功", CommonConst.IFAA_INIT_LIST, IfaaUtil.getInstance().checkSupportIfaa(this));

            } else if (action.equals("registerBiometryAuth")) {
                // Requires params, callback, biometryType and phone, checked in that order. The
                // registration result arrives through commonResult on the shared callback.
                if (!json.has("params")) {
                    return JsonUtil.getJsonFail("参数为空");
                }
                if (json.has("callback")) {//是否传入回调
                    callBack = json.optString("callback");
                    callBackId = json.optString("callbackId");
                } else {
                    CommonUtil.showToast(this,"无回调地址");
                    return JsonUtil.getJsonFail("无回调地址");
                }
                try {
                    JSONObject params = json.getJSONObject("params");
                    if(!params.has("biometryType")){
                        return JsonUtil.getJsonFail("biometryType为空");
                    }
                    String biometryType = params.optString("biometryType");
                    if(!params.has("phone")){
                        return JsonUtil.getJsonFail("phone为空");
                    }
                    String phone = params.optString("phone");

                    IfaaUtil.getInstance().reg(this,biometryType,phone, new IFaaCallBack() {
                        @Override
                        public void result(IfaaResultBean result) {
                            commonResult(result.getCode(),result.getMsg());
                        }
                    });
                } catch (JSONException e) {
                    resultForJs = JsonUtil.getJsonFail(e.getMessage());
                    return resultForJs;
                }

            } else if (action.equals("startBiometryAuth")) {
                if (!json.has("params")) {
                    return JsonUtil.getJsonFail("参数为空");
                }
                if (json.has("callback")) {//是否传入回调
                    callBack = json.optString("callback");
                    callBackId = json.optString("callbackId");
                } else {
                    CommonUtil.showToast(this,"无回调地址");
                    return JsonUtil.getJsonFail("无回调地址");
                }
                try {
                    JSONObject params = json.getJSONObject("params");
                    if(!params.has("biometryType")){
                        return JsonUtil.getJsonFail("biometryType为空");
                    }
                    String biometryType = params.optString("biometryType");
                    if(!params.has("phone")){
                        return JsonUtil.getJsonFail("phone为空");
                    }
                    String phone = params.optString("phone");

                    IfaaUtil.getInstance().auth(this,biometryType,phone,new IFaaCallBack() {
                        @Override
                        public void result(IfaaResultBean result) {
                            // Success yields a new random UUID and failure yields an empty token.
                            // For biometryType "2" or "3", the SDK's data replaces the token
                            // whatever the code. The page must pass this value back as token to
                            // sign or decodeEnveloper.
                            IFAAToken = result.getCode() == 0 ? UUID.randomUUID().toString() : "";
                            if(biometryType.equals("2") || biometryType.equals("3")){
                                IFAAToken = result.getData();
                            }
                            commonResultWithToken(result.getCode(),result.getMsg(),IFAAToken);
                        }
                    });
                } catch (JSONException e) {
                    resultForJs = JsonUtil.getJsonFail(e.getMessage());
                    return resultForJs;
                }

            } else if (action.equals("unregisterBiometryAuth")) {
                if (!json.has("params")) {
                    return JsonUtil.getJsonFail("参数为空");
                }
                if (json.has("callback")) {//是否传入回调
                    callBack = json.optString("callback");
                    callBackId = json.optString("callbackId");
                } else {
                    CommonUtil.showToast(this,"无回调地址");
                    return JsonUtil.getJsonFail("无回调地址");
                }
                try {
                    JSONObject params = json.getJSONObject("params");
                    if(!params.has("biometryType")){
                        return JsonUtil.getJsonFail("biometryType为空");
                    }
                    String biometryType = params.optString("biometryType");
                    if(!params.has("phone")){
                        return JsonUtil.getJsonFail("phone为空");
                    }
                    String phone = params.optString("phone");
                    // Same checks as registration. The unregister result goes back through
                    // commonResult.
                    IfaaUtil.getInstance().unreg(this,biometryType,phone,new IFaaCallBack() {
                        @Override
                        public void result(IfaaResultBean result) {
                            commonResult(result.getCode(),result.getMsg());
                        }
                    });
                } catch (JSONException e) {
                    resultForJs = JsonUtil.getJsonFail(e.getMessage());
                    return resultForJs;
                }

            }
            else if (action.equals("openPage")) {
                // The callback is required. openPageResult later reports to this pair when a
                // START_OPEN_PAGE result returns RESULT_OK.
                if (!json.has("callback")) {
                    return JsonUtil.getJsonFail("无回调地址");
                }
                callBack = json.optString("callback");
                callBackId = json.optString("callbackId");
                try {
                    JSONObject params = json.getJSONObject("params");
                    if(!params.has("urlString")){
                        return JsonUtil.getJsonFail("地址为空");
                    }
                    String urlString = params.optString("urlString");
                    CaAuthUi.openPageActivity(this,urlString);
                } catch (JSONException e) {
                    resultForJs = JsonUtil.getJsonFail(e.getMessage());
                    return resultForJs;
                }

            }
        } else {
            // A request without an action key is the only case that gets the invalid-request
            // failure. An unknown action falls through and returns an empty string.
            resultForJs = JsonUtil.getJsonFail("无效请求");
        }
        return resultForJs;
    }
    //返回键拦截
    @Override
    public void onBackPressed() {
        // A URL ending in "#/" or containing "#/?" is treated as the page's root route, so back
        // leaves the activity. For example, ".../index.html#/" exits, while
        // ".../index.html#/detail" first walks back through WebView history.
        String url = webView.getUrl();
        if (url != null && (url.endsWith("#/") || url.contains("#/?"))) {
            super.onBackPressed();
        } else {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * 处理各项内容返回
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is routed by request code. A cancelled face auth reports failure to its
        // callback. Every other cancel or result code only answers a pending upload with null, so
        // a cancelled scan sends nothing to the page.
        if (resultCode == Activity.RESULT_OK) {
             if (requestCode == REQUEST_CODE_FACE_AUTH) {//人脸识别
                String code = data.getStringExtra("code");
                String state = data.getStringExtra("state");
                 faceAuthCallBackResult(code,state);

            }else if(requestCode == REQUEST_CODE_SCAN){//扫码
                Bundle bundle = data.getExtras();
                String scanResult = bundle.getString("result");
                // An empty scan result shows a toast and never calls the page's callback.
                if(scanResult.length()==0){
                    CommonUtil.showToast(this, "扫码失败，请重试", Toast.LENGTH_SHORT);
                }else{
                    scanResult(scanResult);
                }

            }else if(requestCode == REQUEST_CODE_FILE_CHOOSER){//图片

                // If the camera target file exists, the camera was used and that file is
                // delivered. On API 21 and above only the array callback is tried. When that
                // callback is absent, the code falls through to clearUploadMessage. If
                // mCameraFilePath is empty, neither branch runs.
                if (!TextUtils.isEmpty(mCameraFilePath)) {
                    File cameraFile = new File(mCameraFilePath);
                    if (cameraFile.exists() && cameraFile.isFile()) {
                        Uri uri = Uri.fromFile(cameraFile);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (mUploadCallBackAboveL != null && null != uri) {
                                mUploadCallBackAboveL.onReceiveValue(new Uri[]{uri});//5.0以上版本
                                mUploadCallBackAboveL = null;
                                return ;
                            }
                        } else if (mUploadCallBack != null && null != uri) {
                            mUploadCallBack.onReceiveValue(uri); //4.4及以下版本
                            mUploadCallBack = null;
                            return ;
                        }
                        clearUploadMessage();
                    } else {
                        //相机未生成照片时从选择结果中读取图片
                        Uri uri = data.getData();
                        File file;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            file = uri2FileApiQ(uri, this);
                        } else {
                            file = uri2File(uri);
                        }
                        if(file!=null && file.exists() && file.isFile()){
                            Uri uri2 = Uri.fromFile(file);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                if (mUploadCallBackAboveL != null && null != uri2) {
                                    mUploadCallBackAboveL.onReceiveValue(new Uri[]{uri2});//5.0以上版本
                                    mUploadCallBackAboveL = null;
                                }
                            } else if (mUploadCallBack != null && null != uri2) {
                                mUploadCallBack.onReceiveValue(uri2); //4.4及以下版本
                                mUploadCallBack = null;
                            }
                        }else{
                            Uri uri2 = file2Content(uri);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                if (mUploadCallBackAboveL != null && null != uri2) {
                                    mUploadCallBackAboveL.onReceiveValue(new Uri[]{uri2});//5.0以上版本
                                    mUploadCallBackAboveL = null;
                                }
                            } else if (mUploadCallBack != null && null != uri2) {
                                mUploadCallBack.onReceiveValue(uri2); //4.4及以下版本
                                mUploadCallBack = null;
                            }
                        }
                    }
                }
            }else if(requestCode == START_CROP_IMAGE_REQUEST){
                //裁切生成新图片时直接回传给页面
                if (!TextUtils.isEmpty(newPath)) {
                    File cameraFileCrop = new File(newPath );
                    if (cameraFileCrop.exists() && cameraFileCrop.isFile()) {
                        Uri uri = Uri.fromFile(cameraFileCrop);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (mUploadCallBackAboveL != null && null != uri) {
                                mUploadCallBackAboveL.onReceiveValue(new Uri[]{uri});//5.0以上版本
                                mUploadCallBackAboveL = null;
                                return ;
                            }
                        } else if (mUploadCallBack != null && null != uri) {
                            mUploadCallBack.onReceiveValue(uri); //4.4及以下版本
                            mUploadCallBack = null;
                            return ;
                        }
                    }
                }
                // Reached when the crop file is missing or no matching callback is pending. Any
                // pending callback is answered with null.
                clearUploadMessage();


            }else if(requestCode == START_OPEN_PAGE){
                openPageResult();

            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (requestCode == REQUEST_CODE_FACE_AUTH) {//人脸识别内自定义返回
                faceAuthCallBackResultFail();

            }else{
                clearUploadMessage();//取消上传清除回调
            }
        }else{
            clearUploadMessage();//取消上传清除回调
        }

    }

    /**
     * The crop output is a timestamped png in the public Pictures directory on API 30 and above,
     * and in the app's own Pictures directory otherwise. newPath records that path so the
     * START_CROP_IMAGE_REQUEST branch can find the result.
     */
    private void startPhoneCrop(Uri uri) {
        Uri cameraUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            cameraUri = Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "alderel_seal_pic_" + CommonUtil.getCurrentTime("yyyyMMddHHmmssSSS") + ".png"));
        }else{
            cameraUri = Uri.fromFile(new File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "alderel_seal_pic_" + CommonUtil.getCurrentTime("yyyyMMddHHmmssSSS") + ".png"));
        }
        newPath = cameraUri.getPath();
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//Android 7.0及以上需授予读取权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//授予文件读取权限
        }
        // The request asks for a 1:1 aspect ratio and a 300 by 300 output. With return-data false,
        // the cropper is asked to write the image to EXTRA_OUTPUT instead of returning a bitmap in
        // the result intent.
        intent.putExtra("corp", "false");
        intent.putExtra("scale", true);//裁剪保留比例
        intent.putExtra("aspectY", 1);//Y方向的比例
        intent.putExtra("aspectX", 1);//X方向的比例
        intent.putExtra("outputX", 300);//裁剪区的宽
        intent.putExtra("outputY", 300);//裁剪区的高
        intent.putExtra("return-data", false);//是否返回数据了
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//Android 7.0及以上需授予读取权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//授予文件读取权限
            intent.setDataAndType(uri, "image/*");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        } else {
            intent.setDataAndType(uri, "image/*");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        }
        startActivityForResult(intent, START_CROP_IMAGE_REQUEST);
    }

    /**
     * A null answer tells the WebView the selection was cancelled. Both fields are nulled so
     * neither callback is answered a second time.
     */
    private void clearUploadMessage() {

        if (mUploadCallBackAboveL != null) {
            mUploadCallBackAboveL.onReceiveValue(null);
            mUploadCallBackAboveL = null;
        }
        if (mUploadCallBack != null) {
            mUploadCallBack.onReceiveValue(null);
            mUploadCallBack = null;
        }
    }
    private void showProgress() {
        // The dialog is created lazily. dismissProgress nulls it, so the next show builds a fresh
        // dialog.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("数据加载中");
        }
        progressDialog.show();
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    /**
     * Last file written by saveImageBitmap.
     */
    File file;

    /**
     * Works only when external storage is mounted, writing image_path under the external storage
     * root. PNG compression is lossless, so the quality value of 80 has no effect. The method
     * returns a file Uri, or null when storage is unmounted or writing throws.
     */
    public Uri saveImageBitmap(Bitmap bm, String image_path) {
        Uri picUri = null;
        if (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {
            File fileFolder = new File(Environment
                    .getExternalStorageDirectory().getAbsolutePath()
                    + File.separator);
            if (!fileFolder.exists()) { // 如果目录不存在，则创建一个目录
                fileFolder.mkdirs();
            }
            file = new File(fileFolder, image_path);
            try {
                FileOutputStream outStream = new FileOutputStream(file);
                bm.compress(Bitmap.CompressFormat.PNG, 80, outStream);
                outStream.flush();
                outStream.close();
                picUri = Uri.fromFile(file);
            } catch (Exception e) {
                picUri = null;
                e.printStackTrace();
            }
        }
        return picUri;
    }


    /**
     * A file Uri is used directly. A content Uri is copied into the cache directory under a name
     * made of the current millis plus a random 1000 to 2000, added numerically, followed by the
     * MIME-derived extension. At time T with random 0.25, an image/jpeg becomes "(T+1250).jpg".
     * Other schemes, or a failed copy, return null.
     */
    public File uri2FileApiQ(Uri uri, Context context) {
        File file = null;
        if (uri == null) {
            return file;
        }
        if (uri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
            file = new File(uri.getPath());
        } else if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            ContentResolver contentResolver = context.getContentResolver();
            String fileName = System.currentTimeMillis() + Math.round ((Math.random() + 1) * 1000)
                    + "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri));
            File cache = new File(context.getCacheDir().getAbsolutePath(), fileName);
            try (InputStream is = contentResolver.openInputStream(uri);
                 FileOutputStream fos = new FileOutputStream(cache)) {
                // android.os.FileUtils.copy exists only from API 29. onActivityResult calls this
                // method only on API 29 and above.
                FileUtils.copy(is, fos);
                file = cache;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }
    private File uri2File(Uri uri) {
        String img_path;
        File file = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        // Reads the DATA column of the first matching row. When the query returns no cursor, the
        // Uri's own path is used instead. A null path yields a null file, which sends the caller
        // to file2Content.
        Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
        if (actualimagecursor == null) {
            img_path = uri.getPath();
        } else {
            int actual_image_column_index = actualimagecursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            actualimagecursor.moveToFirst();
            img_path = actualimagecursor
                    .getString(actual_image_column_index);
        }
        if (img_path != null) {
            file = new File(img_path);
        }
    return file;
    }

    /**
     * Only file Uris are looked up. Any other scheme is returned unchanged.
     */
    private Uri file2Content(Uri uri){
        Uri resultUri = uri;
        if (uri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
            String path = uri.getEncodedPath();
            if (path != null) {
                path = Uri.decode(path);
                ContentResolver cr = getContentResolver();
                StringBuffer buff = new StringBuffer();
                buff .append("(")
                        .append(MediaStore.Images.ImageColumns.DATA)
                        .append("=")
                        .append("?")
                        .append(")");
                // Finds MediaStore image rows whose DATA equals the decoded path. If several rows
                // match, the last _ID read wins.
                Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[] { MediaStore.Images.ImageColumns._ID },
                        buff.toString(), new String[] { path }, null);
                int index = 0;
                for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                    index = cur.getInt(cur.getColumnIndex(MediaStore.MediaColumns._ID));
                }
                cur.close();
                if (index == 0) {
                    //do nothing
                } else {
                    Uri uri_temp = Uri .parse("content://media/external/images/media/" + index);
                    if (uri_temp != null) {
                        resultUri = uri_temp;
                    }
                }
            }
        }
         return resultUri;
    }
}
