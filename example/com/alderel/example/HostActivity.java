/*
 * Minimal host Activity: its onCreate hands itself, pageUrl and a printing AuthCallBack to
 * CaAuthUi.startAppActivity, and the callback prints the result through AuthResultBean.toString.
 */
package com.alderel.example;

import android.app.Activity;
import android.os.Bundle;

import com.alderel.auth.h5.util.AuthCallBack;
import com.alderel.auth.h5.util.AuthResultBean;
import com.alderel.auth.h5.util.CaAuthUi;

/** The example's host app: opens the SDK's page and prints the result it hands back. */
public class HostActivity extends Activity {
    /**
     * Not final, so a run can point it at another page before the activity is built.
     */
    static String pageUrl = "https://page.example/#/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CaAuthUi.startAppActivity(this, pageUrl, new AuthCallBack() {
            @Override
            public void authResult(AuthResultBean result) {
                System.out.println("host: " + result);
            }
        });
    }
}
