/*
 * Wraps three identity checks behind one instance per mode. getInstance picks the test or release
 * singleton, and each public method checks its argument, runs the provider call on a new thread,
 * then passes the ResultBean to finish. finish stores the result and transaction id in
 * CaAuthManager before it posts the callback to the UI thread, so the manager is already updated
 * when the callback runs. The mode reaches the providers only as the text that environment
 * returns.
 */
package com.alderel.caauth;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.alipay.sdk.app.AuthTask;

import java.util.Map;
import java.util.UUID;

import signin.face.FaceVerifyService;
import signin.mobile.NumberAuthService;
import signin.SignInException;

/**
 * Face, Alipay and mobile-number authentication. Mode 1 is the test environment, mode 2 the
 * release one. Each call checks its input, asks its provider off the UI thread, keeps the result
 * and its transaction id in CaAuthManager and calls back on the UI thread.
 */
public class CaAuthSdk {
    public static final int MODE_TEST = 1;
    public static final int MODE_RELEASE = 2;

    /**
     * Both instances are made eagerly and hold no state besides mode, so getInstance always
     * returns one of these two.
     */
    private static final CaAuthSdk TEST = new CaAuthSdk(MODE_TEST);
    private static final CaAuthSdk RELEASE = new CaAuthSdk(MODE_RELEASE);

    private final int mode;

    private CaAuthSdk(int mode) {
        this.mode = mode;
    }

    public static CaAuthSdk getInstance(int mode) {
        if (mode == MODE_RELEASE) {
            return RELEASE;
        }
        if (mode == MODE_TEST) {
            return TEST;
        }
        // Example: getInstance(0) or getInstance(3) throws rather than falling back to test.
        throw new IllegalArgumentException("mode must be 1 (test) or 2 (release): " + mode);
    }

    private String environment() {
        return mode == MODE_RELEASE ? "release" : "test";
    }

    /**
     * Face verification by a faceIdToken that the face service issued. An empty transactionId
     * gets a new one; code 0 carries the verified transaction id.
     */
    public void faceAuthFkWithoutNoticeAndPermission(final Activity activity, String transactionId, final String faceIdToken,
                                                     boolean showLoading, final CaCallBack callBack) {
        // The transaction id is stored by finish on success and failure alike; a failure result's
        // data is empty.
        final String txId = TextUtils.isEmpty(transactionId) ? UUID.randomUUID().toString() : transactionId;
        if (TextUtils.isEmpty(faceIdToken)) {
            // An empty token fails at once on the calling thread, without starting a thread.
            // finish still posts the callback through runOnUiThread, which runs it immediately
            // when called on the UI thread.
            finish(activity, txId, new ResultBean(-1, "faceIdToken为空", ""), callBack);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                ResultBean result;
                try {
                    // Blocks the worker thread. A SignInException's code and message become the
                    // result, so a failure code is whatever the service reports.
                    FaceVerifyService.verify(environment(), faceIdToken);
                    result = new ResultBean(0, "人脸认证成功", txId);
                } catch (SignInException e) {
                    result = new ResultBean(e.getCode(), e.getMessage(), "");
                }
                finish(activity, txId, result, callBack);
            }
        }).start();
    }

    /**
     * Alipay authorisation for the page's state; code 0 carries the auth code.
     */
    public void aliPayAuth(final Activity activity, final String state, final CaCallBack callBack) {
        // Every Alipay call gets a fresh id; the caller cannot supply one.
        final String txId = UUID.randomUUID().toString();
        if (TextUtils.isEmpty(state)) {
            finish(activity, txId, new ResultBean(-1, "state为空", ""), callBack);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // state is URL-encoded so that characters such as & or = in it cannot split the
                // authInfo pairs.
                String authInfo = "env=" + environment() + "&target_id=" + Uri.encode(state);
                Map<String, String> answer = new AuthTask(activity).authV2(authInfo, true);
                String authCode = field(answer.get("result"), "auth_code");
                ResultBean result;
                // Success needs status 9000, a target_id that echoes this call's state and a
                // non-empty auth_code. Example: result "auth_code=a1&target_id=s1" with state "s1"
                // gives code 0 and data "a1", while target_id "s2" gives -1.
                if ("9000".equals(answer.get("resultStatus")) && state.equals(field(answer.get("result"), "target_id"))
                        && !TextUtils.isEmpty(authCode)) {
                    result = new ResultBean(0, "支付宝授权成功", authCode);
                } else {
                    String memo = answer.get("memo");
                    // The provider's memo becomes the message when present; otherwise a fixed
                    // message is used.
                    result = new ResultBean(-1, TextUtils.isEmpty(memo) ? "支付宝授权失败" : memo, "");
                }
                finish(activity, txId, result, callBack);
            }
        }).start();
    }

    /**
     * Carrier authentication of the device's own number; code 0 carries the mobile token.
     */
    public void localMobileAuth(final Activity activity, final CaCallBack callBack) {
        final String txId = UUID.randomUUID().toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ResultBean result;
                try {
                    // No input is checked here; the token from NumberAuthService becomes data
                    // exactly as returned.
                    result = new ResultBean(0, "本机号码认证成功", NumberAuthService.getToken(activity, environment()));
                } catch (SignInException e) {
                    result = new ResultBean(e.getCode(), e.getMessage(), "");
                }
                finish(activity, txId, result, callBack);
            }
        }).start();
    }

    /**
     * Scans the &-separated pairs for the first that starts with name= and URL-decodes its value;
     * example: field("x=1&auth_code=a%2Bb", "auth_code") gives "a+b". A null result or no match
     * gives "", which callers test with isEmpty.
     */
    private static String field(String result, String name) {
        if (result == null) {
            return "";
        }
        for (String pair : result.split("&")) {
            if (pair.startsWith(name + "=")) {
                return Uri.decode(pair.substring(name.length() + 1));
            }
        }
        return "";
    }

    private static void finish(Activity activity, String transactionId, final ResultBean result, final CaCallBack callBack) {
        // Stored before the callback is posted, so the manager already holds this result and id
        // when caResult runs.
        CaAuthManager.getInstance().setCaResult(result);
        CaAuthManager.getInstance().setTransactionId(transactionId);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callBack.caResult(result);
            }
        });
    }
}
