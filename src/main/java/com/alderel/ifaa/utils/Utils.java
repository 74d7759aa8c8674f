/*
 * Resolves the IFAA server address on every call from the SDK's stored settings, so a change to
 * either setting takes effect on the next request.
 */
package com.alderel.ifaa.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alderel.util.CommonValue;
import com.alderel.util.SpUtil;

/**
 * The address of the IFAA business server: the SDK's ifaaUrl setting when set, else the release or
 * test address by the isRelease setting.
 */
public class Utils {
    private static final String IFAA_URL_RELEASE = "https://ifaa.vendor.example";
    private static final String IFAA_URL_TEST = "http://ifaa-uat.vendor.example";

    public static String getIfaaUrl(Context context) {
        String url = SpUtil.getInstance(context).getString(CommonValue.SP_KEY_IFAA_URL);
        // An empty stored address counts as unset. ExampleRun stores its local server's address
        // here, so neither built-in address is used in that run.
        if (!TextUtils.isEmpty(url)) {
            return url;
        }
        return SpUtil.getInstance(context).getBoolean_true(CommonValue.SP_KEY_IS_RELEASE) ? IFAA_URL_RELEASE : IFAA_URL_TEST;
    }
}
