/*
 * Static launchers that open the web-based authorization screens, passing the service URL and
 * optional identity fields as Intent extras keyed "url", "mode", "name", "idNumber" and "phone".
 * There are two styles. Callback variants give an AuthCallBack to a newly constructed activity
 * object and start the screen with startActivity. Result variants use startActivityForResult, so
 * the caller must handle onActivityResult: request code 1 for authorization and code 5 for
 * openPageActivity.
 */
package com.alderel.auth.h5.util;

import android.app.Activity;
import android.content.Intent;

import com.alderel.auth.h5.ui.AppWebActivity;
import com.alderel.auth.h5.ui.AuthWebActivity;

public class CaAuthUi {
    /**
     * Process-wide static callback holder that any class can read or assign.
     */
    public static AuthCallBack appCaCallBack;

    /**
     * 个人多源
     * 如果不需要设置回调，eg：不需要onActivityResult方法
     *
     * @param context:上下文
     * @param url：服务地址
     * @param call：回调
     */
    public static void startAppActivity(Activity context, String url, AuthCallBack call) {
        // This object only serves to register the callback and to supply its class. The activity
        // actually shown is a separate instance that the system creates from the Intent.
        AppWebActivity appWebActivity = new AppWebActivity();
        appWebActivity.setAuthCallBack(call);
        Intent intent = new Intent(context, appWebActivity.getClass());
        intent.putExtra("url", url);
        // Plain startActivity, so no onActivityResult arrives for this launch.
        context.startActivity(intent);
    }

    /**
     * 个人多源
     * 结果通过onActivityResult返回，requestCode为1
     *
     * @param context
     * @param url
     */
    public static void startAuthActivity(Activity context, String url) {
        Intent intent = new Intent(context, AuthWebActivity.class);
        intent.putExtra("url", url);
        // Request code 1 lets the caller's onActivityResult tell authorization results apart from
        // other launches.
        context.startActivityForResult(intent, 1);
    }

    /**
     * 默认打开扩展url
     *
     * @param context
     * @param url
     */
    public static void openPageActivity(Activity context, String url) {
        Intent intent = new Intent(context, AuthWebActivity.class);
        intent.putExtra("url", url);
        // Request code 5 keeps extension-page results separate from authorization results, which
        // use code 1.
        context.startActivityForResult(intent, 5);
    }

    /**
     * 机构多源
     * 如果不需要设置回调，eg：不需要onActivityResult方法
     *
     * @param context:     上下文
     * @param url：        服务地址
     * @param mode：授权模式
     * @param call：回调
     */
    public static void startAuthActivity(Activity context, String url, boolean mode, AuthCallBack call) {
        // As in startAppActivity, this instance is used only for setAuthCallBack and getClass.
        AuthWebActivity authWebActivity = new AuthWebActivity();
        authWebActivity.setAuthCallBack(call);
        Intent intent = new Intent(context, authWebActivity.getClass());
        intent.putExtra("url", url);
        // The boolean "mode" extra is sent only by this overload, which selects the authorization
        // mode.
        intent.putExtra("mode", mode);
        context.startActivity(intent);
    }

    /**
     * 个人多源
     * 如果不需要设置回调，eg：不需要onActivityResult方法
     *
     * @param context
     * @param url
     * @param name
     * @param idNumber
     * @param phone
     * @param call:    回调
     */
    public static void startAuthActivity(Activity context, String url, String name, String idNumber, String phone, AuthCallBack call) {
        AuthWebActivity authWebActivity = new AuthWebActivity();
        authWebActivity.setAuthCallBack(call);
        // Same launch as the organization overload, but it sends the user's name, ID number and
        // phone instead of a mode flag.
        Intent intent = new Intent(context, authWebActivity.getClass());
        intent.putExtra("url", url);
        intent.putExtra("name", name);
        intent.putExtra("idNumber", idNumber);
        intent.putExtra("phone", phone);
        context.startActivity(intent);
    }

    /**
     * 个人多源
     * 结果通过onActivityResult返回，requestCode为1
     *
     * @param context:上下文
     * @param url：服务地址
     * @param name：姓名
     * @param idNumber：身份证号码
     * @param phone：手机号
     */
    public static void startAuthActivity(Activity context, String url, String name, String idNumber, String phone) {
        // Result-based counterpart of the overload above: the same extras, but it returns through
        // onActivityResult with request code 1.
        Intent intent = new Intent(context, AuthWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("name", name);
        intent.putExtra("idNumber", idNumber);
        intent.putExtra("phone", phone);
        context.startActivityForResult(intent, 1);
    }
}
