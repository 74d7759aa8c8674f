/*
 * Robolectric tests for the payment and sign-in actions, each run on both the app and the auth
 * activity from Bridge.app() and Bridge.auth(). These actions answer asynchronously: call returns
 * an empty JSON object and the real answer arrives later as a JavaScript callback. ask reads that
 * callback by remembering the last evaluated script before the call and passing it to
 * awaitCallback. Input errors that can be found at once are answered directly in call's return
 * value or in a script evaluated at once. The WeChat test installs a fake WeChat package and feeds
 * pay responses back through the open SDK with WxPayUtil as the handler.
 */
package com.alderel.auth.h5;

import static com.alderel.Bridge.awaitCallback;
import static com.alderel.Bridge.call;
import static com.alderel.Bridge.lastJs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.alderel.Bridge;
import com.alderel.auth.h5.ui.AppWebActivity;
import com.alderel.auth.h5.ui.AuthWebActivity;
import com.alderel.caauth.CaAuthManager;
import com.alderel.wxpay.WxPayUtil;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.time.Duration;

import signin.face.FaceVerifyService;

@RunWith(RobolectricTestRunner.class)
public class PayAndSignInTest {
    /**
     * A wxPay request with every parameter filled, shared by both WeChat tests. Its prepayId "pp"
     * is checked on the outgoing PayReq.
     */
    private static final String WX = "{\"action\":\"wxPay\",\"callback\":\"cb\",\"callbackId\":\"w\",\"params\":{\"partnerId\":\"p\",\"prepayId\":\"pp\",\"nonceStr\":\"n\",\"timeStamp\":\"1\",\"package\":\"Sign=WXPay\",\"sign\":\"s\"}}";

    @After
    public void unpaid() {
        // Resets the paid switch after every test so a failing test cannot leave the pay task
        // reporting success for the next one.
        PayTask.setPaidForTest(false);
    }

    private static JSONObject ask(Activity page, String request) throws Exception {
        String before = lastJs(page);
        JSONObject answer = call(page, request);
        // An asynchronous action must answer the call itself with an empty object. The answer is
        // printed as the failure message to show what came back instead.
        assertEquals(answer.toString(), 0, answer.length());
        return awaitCallback(page, before);
    }

    @Test
    public void aliPayAnswersUnpaidUnlessATestPays() throws Exception {
        for (Activity page : new Activity[]{Bridge.app(), Bridge.auth()}) {
            String pay = "{\"action\":\"aliPay\",\"callback\":\"cb\",\"callbackId\":\"a\",\"params\":{\"orderString\":\"order=1\"}}";
            // By default the pay task reports no completed payment, so the callback carries code
            // -1.
            JSONObject unpaid = ask(page, pay);
            assertEquals(-1, unpaid.getInt("code"));
            assertEquals("支付未完成", unpaid.getString("msg"));
            PayTask.setPaidForTest(true);
            JSONObject paid = ask(page, pay);
            assertEquals(0, paid.getInt("code"));
            assertEquals("支付宝支付成功", paid.getString("msg"));
            // The paid answer's authCode is the pay result string, which embeds the order string's
            // hashCode. For "order=1" its order field is "order=1".hashCode().
            assertEquals("{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"order\":\"" + "order=1".hashCode() + "\"}}",
                    paid.getJSONObject("data").getString("authCode"));
            PayTask.setPaidForTest(false);

            // An empty orderString is refused through a callback evaluated during the call itself,
            // so lastJs has already changed by the time the assertion runs.
            String before = lastJs(page);
            call(page, "{\"action\":\"aliPay\",\"callback\":\"cb\",\"callbackId\":\"a\",\"params\":{\"orderString\":\"\"}}");
            assertTrue(lastJs(page) != null && !lastJs(page).equals(before));
            assertEquals(-1, Bridge.callbackJson(lastJs(page)).getInt("code"));
            // A request with no orderString at all, and no callbackId, is answered directly in
            // call's return value.
            assertEquals("订单信息为空", call(page, "{\"action\":\"aliPay\",\"callback\":\"cb\",\"params\":{}}").getString("msg"));
        }
    }

    @Test
    public void wxPayAnswersThatWeChatIsMissing() throws Exception {
        for (Activity page : new Activity[]{Bridge.app(), Bridge.auth()}) {
            // With no WeChat package installed, the refusal comes back as a callback with code -1.
            JSONObject unpaid = ask(page, WX);
            assertEquals(-1, unpaid.getInt("code"));
            assertEquals("未安装微信", unpaid.getString("msg"));
            // A missing partnerId is found before any WeChat check and is answered directly.
            assertEquals("partnerId为空", call(page, "{\"action\":\"wxPay\",\"callback\":\"cb\",\"params\":{\"prepayId\":\"x\"}}").getString("msg"));
        }
    }

    /** WeChat's answer to the host's pay entry activity, sent as the open SDK's channel sends one. */
    private static Intent weChatAnswer(Activity page, int errCode) {
        // Builds the bundle the open SDK's channel would deliver. It holds the serialised PayResp
        // plus the token key that the SDK checks when it handles the intent.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        args.targetPkgName = page.getPackageName();
        // The target is the host package's wxapi.WXPayEntryActivity, the class the SDK's channel
        // sends pay answers to. The started intent is captured from the shadow instead of being
        // launched.
        args.targetClassName = page.getPackageName() + ".wxapi.WXPayEntryActivity";
        assertTrue(MMessageActV2.send(page, args));
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void wxPayReachesWeChatAndHandsItsAnswerToThePage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        Bundle hostMetaData = new Bundle();
        // The host's app ID is read from this manifest meta-data key, and the test later expects
        // it as the PayReq appId.
        hostMetaData.putString(WxPayUtil.APP_ID_META_DATA, "wx0123456789abcdef");
        packages.getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = hostMetaData;
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Reads the open SDK's expected WeChat signature by reflection so the fake package passes
        // the SDK's signature check.
        Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        certificate.setAccessible(true);
        weChat.signatures = new Signature[]{new Signature((String) certificate.get(null))};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        weChat.applicationInfo.metaData = new Bundle();
        // The SDK sends a pay request only when WeChat's meta-data names a pay entry class.
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        packages.installPackage(weChat);

        for (Activity page : new Activity[]{Bridge.app(), Bridge.auth()}) {
            String before = lastJs(page);
            assertEquals(0, call(page, WX).length());
            // Even after the looper idles, no callback has been evaluated: the page waits for
            // WeChat's answer.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(before, lastJs(page));
            Intent sent = shadowOf(page).getNextStartedActivity();
            assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
            PayReq request = new PayReq();
            // Rebuilds the PayReq from the intent extras to prove that the app ID and prepayId
            // reached WeChat.
            request.fromBundle(sent.getExtras());
            assertEquals("wx0123456789abcdef", request.appId);
            assertEquals("pp", request.prepayId);

            IWXAPI api = WXAPIFactory.createWXAPI(page, "wx0123456789abcdef");
            // ERR_OK becomes callback code 0. before is then moved forward so the cancel case
            // waits for a newer callback, which carries -1.
            assertTrue(api.handleIntent(weChatAnswer(page, BaseResp.ErrCode.ERR_OK), WxPayUtil.getInstance()));
            assertEquals(0, awaitCallback(page, before).getInt("code"));
            before = lastJs(page);
            assertTrue(api.handleIntent(weChatAnswer(page, BaseResp.ErrCode.ERR_USER_CANCEL), WxPayUtil.getInstance()));
            assertEquals(-1, awaitCallback(page, before).getInt("code"));
        }
    }

    @Test
    public void faceAuthByTokenPassesOnlyIssuedTokensOnce() throws Exception {
        for (Activity page : new Activity[]{Bridge.app(), Bridge.auth()}) {
            // A token from FaceVerifyService passes once with release "0" and leaves a success
            // code in CaAuthManager's result.
            String token = FaceVerifyService.issueToken("test");
            String request = "{\"action\":\"faceAuth\",\"callback\":\"cb\",\"callbackId\":\"f\",\"params\":{\"faceIdToken\":\"" + token + "\",\"release\":\"0\"}}";
            assertEquals(0, ask(page, request).getInt("code"));
            assertEquals(0, CaAuthManager.getInstance().getCaResult().getCode());
            // The same token is sent again with another callbackId. It is refused with -1 and the
            // invalid-or-used message.
            JSONObject refused = ask(page, request.replace("\"f\"", "\"used\""));
            assertEquals(-1, refused.getInt("code"));
            assertEquals("人脸认证失败：faceIdToken无效或已使用", refused.getString("msg"));
            String testToken = FaceVerifyService.issueToken("test");
            // A fresh token with release "1" is still refused with -1, so only the release "0"
            // path accepts issued tokens.
            assertEquals(-1, ask(page, request.replace(token, testToken).replace("\"release\":\"0\"", "\"release\":\"1\"")).getInt("code"));
            // A missing faceIdToken is answered directly, without a callback.
            assertEquals("faceId为空", call(page, "{\"action\":\"faceAuth\",\"callback\":\"cb\",\"params\":{\"release\":\"0\"}}").getString("msg"));
        }
    }

    @Test
    public void faceAuthWithUrlOpensTheAuthPageAndHandsItsCodeBack() throws Exception {
        AppWebActivity app = Bridge.app();
        // With a urlString, faceAuth starts AuthWebActivity for a result with request code 1 and
        // passes the name on for getUserInfo.
        call(app, "{\"action\":\"faceAuth\",\"callback\":\"cb\",\"callbackId\":\"u\",\"params\":{\"urlString\":\"https://auth.example/#/\",\"name\":\"张三\"}}");
        ShadowActivity.IntentForResult opened = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(1, opened.requestCode);
        // Built from the captured intent, so the auth page sees exactly the extras the app sent.
        AuthWebActivity auth = Robolectric.buildActivity(AuthWebActivity.class, opened.intent).setup().get();
        assertEquals("张三", call(auth, "{\"action\":\"getUserInfo\"}").getJSONObject("data").getString("name"));
        call(auth, "{\"action\":\"authCompletion\",\"params\":{\"code\":\"FACE-CODE\",\"state\":\"s\"}}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The auth page's own result code and intent are handed back to the app. The callback then
        // carries the completion code as authCode, together with callbackId "u".
        shadowOf(app).receiveResult(opened.intent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
        JSONObject heard = Bridge.callbackJson(lastJs(app));
        assertEquals("FACE-CODE", heard.getJSONObject("data").getString("authCode"));
        assertEquals("u", heard.getString("callbackId"));

        // A cancelled result with no intent gives the cancel message instead.
        shadowOf(app).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        assertEquals("取消认证", Bridge.callbackJson(lastJs(app)).getString("msg"));
    }

    @Test
    public void aliPayAuthGivesAnAuthCodeForTheState() throws Exception {
        for (Activity page : new Activity[]{Bridge.app(), Bridge.auth()}) {
            JSONObject answer = ask(page, "{\"action\":\"aliPayAuth\",\"callback\":\"cb\",\"callbackId\":\"z\",\"params\":{\"state\":\"next=/home&step=2\",\"release\":\"0\"}}");
            assertEquals(0, answer.getInt("code"));
            // The state is answered with a 32-character authCode. A missing state is answered
            // directly with a message.
            assertEquals(32, answer.getJSONObject("data").getString("authCode").length());
            assertEquals("状态为空", call(page, "{\"action\":\"aliPayAuth\",\"callback\":\"cb\",\"params\":{}}").getString("msg"));
        }
    }

    @Test
    public void localMobileAuthNeedsTheDevicesNumber() throws Exception {
        for (Activity page : new Activity[]{Bridge.app(), Bridge.auth()}) {
            String request = "{\"action\":\"localMobileAuth\",\"callback\":\"cb\",\"callbackId\":\"m\"}";
            // With no line-1 number on the device the action is refused with -1. Once a number is
            // set, it answers a token that starts with "mobile-".
            shadowOf((TelephonyManager) page.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(null);
            JSONObject refused = ask(page, request);
            assertEquals(-1, refused.getInt("code"));
            assertEquals("未获取到本机号码", refused.getString("msg"));
            shadowOf((TelephonyManager) page.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13800000000");
            JSONObject answer = ask(page, request);
            assertEquals(0, answer.getInt("code"));
            assertTrue(answer.getJSONObject("data").getString("token").startsWith("mobile-"));
        }
    }
}
