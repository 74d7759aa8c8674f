/*
 * Stand-in (stubs/): Alipay's AuthTask, a sign-in service (the served SDK counts as unserved here:
 * see PayTask). This one grants the authorisation: it answers an auth code made for the target_id
 * (the page's state) it is given.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import signin.Tokens;

public class AuthTask {
    public AuthTask(Activity activity) {
    }

    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        String target = "";
        for (String pair : authInfo.split("&")) {
            if (pair.startsWith("target_id=")) {
                target = Uri.decode(pair.substring("target_id=".length()));
            }
        }
        Map<String, String> result = new HashMap<>();
        if (target.isEmpty()) {
            result.put("resultStatus", "4000");
            result.put("memo", "授权参数错误");
            result.put("result", "");
        } else {
            result.put("resultStatus", "9000");
            result.put("memo", "");
            // Alipay's authV2 gets the user's consent and the auth_code from Alipay; this grants
            // at once, with a random code.
            result.put("result", "success=true&result_code=200&auth_code=" + Tokens.make("", authInfo).substring(0, 32)
                    + "&target_id=" + Uri.encode(target));
        }
        return result;
    }
}
