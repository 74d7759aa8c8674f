/*
 * Wraps the biometric SDK's register, authenticate and deregister flows for fingerprint and face,
 * and reports each outcome to an IFaaCallBack as an IfaaResultBean with code 0 on success or -1 on
 * failure. Each public flow first calls initIfaa, which rebuilds the shared ifaaBaseInfo field,
 * and then works through three steps: a local SDK init call, a POST of the SDK's message to the
 * server path /user/ifaa/auth, and a local SDK step that takes the server's reply. reg and auth
 * add a second server round trip and an SDK finish call. The HTTP calls are RxJava observables,
 * and every callback is posted through Activity.runOnUiThread.
 */
package com.alderel.ifaa;

import android.app.Activity;
import android.content.Context;

import com.esandinfo.etas.ETASManager;
import com.esandinfo.etas.EtasResult;
import com.esandinfo.etas.IfaaBaseInfo;
import com.esandinfo.etas.IfaaCommon;
import com.esandinfo.etas.biz.EtasAuthentication;
import com.esandinfo.etas.biz.EtasAuthenticatorCallback;
import com.esandinfo.etas.biz.EtasDeregister;
import com.esandinfo.etas.biz.EtasRegister;
import com.esandinfo.etas.biz.EtasStatus;
import com.alderel.ifaa.utils.EtasExcecuteObservable;
import com.alderel.ifaa.utils.IFaaCallBack;
import com.alderel.ifaa.utils.IfaaResultBean;
import com.alderel.ifaa.utils.LocalManagerUtil;
import com.alderel.ifaa.utils.Utils;

import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class IfaaUtil {
    /**
     * Holds the request settings that initIfaa built most recently. Every initIfaa call replaces
     * it, including the hidden one made by checkSupportIfaa, so each flow copies it into a local
     * final right after initializing.
     */
    private IfaaBaseInfo ifaaBaseInfo = null;

    /**
     * Lazily created by getInstance. Later calls return the same object.
     */
    private static IfaaUtil ifaaUtil;

    //支持指纹和人脸，证书登陆
    private static String TYPE_CERT_LOGIN_FINGER = "0";
    /**
     * These string codes are the values that reg, auth and unreg expect as their type argument.
     * initIfaa maps them to SDK transaction type names.
     */
    private static String TYPE_CERT_LOGIN_FACE = "1";
    //支持指纹和人脸，账户登陆
    private static String TYPE_ACCOUNT_LOGIN_FINGER = "2";
    private static String TYPE_ACCOUNT_LOGIN_FACE = "3";

    /**
     * Uses double-checked locking: the outer null check skips synchronization once the instance
     * exists, and the inner check stops two threads that both passed the outer check from each
     * creating an instance.
     */
    public static IfaaUtil getInstance() {
        if (ifaaUtil == null) {
            synchronized (IfaaUtil.class) {
                if (ifaaUtil == null) {
                    ifaaUtil = new IfaaUtil();
                }
            }
        }
        return ifaaUtil;
    }

    /**
     * 检查手机支不支持IFAA
     */
    public String[] checkSupportIfaa(Activity context) {
        // Slot 0 describes fingerprint and slot 1 describes face. In each, "0" means the device
        // does not support it, "1" means it is supported and enrolled, and "2" means it is
        // supported but nothing is enrolled. Slot 2 holds a message in Chinese.
        String[] str = new String[3];
        List<IfaaBaseInfo.IFAAAuthTypeEnum> support = ETASManager.getSupportBIOTypes(context);
        // When the SDK lists no biometric types, both slots are "0" and the message says neither
        // is supported.
        if (support.size() == 0) {
            str[0] = "0";
            str[1] = "0";
            str[2] = "不支持指纹和人脸";
        } else {
            boolean isSupportFace = false;
            boolean isSupportFinger = false;
            // If the list repeats a type, the result is the same, because each check only sets a
            // flag to true.
            for (IfaaBaseInfo.IFAAAuthTypeEnum type : support) {
                if (type == IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT) {
                    isSupportFinger = true;
                }
                if (type == IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FACE) {
                    isSupportFace = true;
                }
            }
            // The face block runs after the fingerprint block, so its message overwrites the
            // fingerprint message. For example, if fingerprint is "1" and face is "2", slot 2 ends
            // up as the face-not-enrolled text. The two checks below only replace it when both
            // slots are equal.
            str[2] = "支持指纹或人脸";
            if (isSupportFinger) {
                str[0] = "1";
                str[2] = "支持指纹";
                // Enrollment is tested by actually running a registration init. Any result other
                // than SUCCESS, not only a not-enrolled result, is reported as "2".
                if (!hasLoginFingerOrFace(context, TYPE_CERT_LOGIN_FINGER)) {
                    str[0] = "2";
                    str[2] = "没有录入指纹";
                }
            } else {
                str[0] = "0";
            }
            if (isSupportFace) {
                str[1] = "1";
                str[2] = "支持人脸";
                if (!hasLoginFingerOrFace(context, TYPE_CERT_LOGIN_FACE)) {
                    str[1] = "2";
                    str[2] = "没有录入人脸";
                }
            } else {
                str[1] = "0";
            }
            // The combined messages only apply when both slots agree. Mixed pairs such as "1" with
            // "0" keep whichever message was written last.
            if (str[0].equals("1") && str[1].equals("1")) {
                str[2] = "支持指纹和人脸";
            }
            if (str[0].equals("2") && str[1].equals("2")) {
                str[2] = "没有录入指纹和人脸";
            }
        }
        return str;
    }

    /**
     * @param transactionPayload     上下文，同时用作用户ID
     * @param transactionID           事务的唯一标识(UUID)
     * @param transactionType         "0"-证书登录指纹; "1"-证书登录人脸;
     *                                "2"-账户登录指纹; "3"-账户登录人脸; 其他-Other
     */
    public void initIfaa(Context context, IfaaBaseInfo.IFAAAuthTypeEnum ifAAAuthTypeEnum, String
            transactionPayload, String transactionID, String transactionType) {
        // Builds a new IfaaBaseInfo for each call and does not change the previous one, so flows
        // that already hold the old object are not affected.
        ifaaBaseInfo = new IfaaBaseInfo(context);
        ifaaBaseInfo.setAuthType(ifAAAuthTypeEnum);
        ifaaBaseInfo.setTransactionID(transactionID);
        ifaaBaseInfo.setTransactionPayload(transactionPayload);
        // Any code outside "0" to "3" falls through to the transaction type "Other". The auth type
        // is still chosen separately by the caller.
        if (transactionType.equals(TYPE_CERT_LOGIN_FINGER)) {
            ifaaBaseInfo.setTransactionType("CertLoginFinger");
        } else if (transactionType.equals(TYPE_CERT_LOGIN_FACE)) {
            ifaaBaseInfo.setTransactionType("CertLoginFace");
        } else if (transactionType.equals(TYPE_ACCOUNT_LOGIN_FINGER)) {
            ifaaBaseInfo.setTransactionType("AccountLoginFinger");
        } else if (transactionType.equals(TYPE_ACCOUNT_LOGIN_FACE)) {
            ifaaBaseInfo.setTransactionType("AccountLoginFace");
        } else {
            ifaaBaseInfo.setTransactionType("Other");
        }
        // The payload doubles as the user ID, so the same payload must be used for register,
        // authenticate and deregister if they are to refer to the same user.
        ifaaBaseInfo.setUserID(transactionPayload);
        // Only the CN, FT and EN language values set default prompt texts. For any other language,
        // usingDefaultAuthUI is not called here.
        LocalManagerUtil.LanguageEnum language = LocalManagerUtil.getSysLanguage();
        if (LocalManagerUtil.LanguageEnum.CN == language) {
            ifaaBaseInfo.usingDefaultAuthUI("EsandDemo认证", "输入密码");
        } else if (LocalManagerUtil.LanguageEnum.FT == language) {
            ifaaBaseInfo.usingDefaultAuthUI("EsandDemo認證", "輸入密碼");
        } else if (LocalManagerUtil.LanguageEnum.EN == language) {
            ifaaBaseInfo.usingDefaultAuthUI("EsandDemo verify", "Enter password");
        }
        // The server base URL comes from Utils.getIfaaUrl. Every request in this class appends
        // /user/ifaa/auth to it.
        ifaaBaseInfo.setUrl(Utils.getIfaaUrl(context));
    }

    /**
     * Asks the SDK for its status, and if it is neither already registered nor failed, sends the
     * SDK message to the server and passes a successful parsed reply to checkLocalStatus. The
     * method returns before the request finishes and reports nothing to its caller.
     */
    private void checkIfaaStatus(final IfaaBaseInfo base) {
        final EtasStatus etasStatus = new EtasStatus(base);
        // A STATUS_REGISTERED code means a local registration already exists, and any other
        // non-SUCCESS code ends the check. Only SUCCESS continues to the server.
        EtasResult etasResult = etasStatus.checkStatusInit();
        if (etasResult.getCode() == IfaaCommon.IFAAErrorCodeEnum.STATUS_REGISTERED) {//本地已经注册了
            return;
        }
        if (etasResult.getCode() != IfaaCommon.IFAAErrorCodeEnum.SUCCESS) {
            return;
        }
        EtasExcecuteObservable httpObservable = new EtasExcecuteObservable(base.getUrl() +
                "/user/ifaa/auth");
        // The request is subscribed on the io scheduler and delivered on the Android main thread,
        // so parseResult and checkLocalStatus run on the main thread.
        httpObservable.excecute(etasResult.getMsg()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(String s) {
                // parseResult uses the same etasStatus that produced the request message, which
                // ties the reply to the request.
                EtasResult etr = etasStatus.parseResult(s);
                if (etr.getCode() == IfaaCommon.IFAAErrorCodeEnum.SUCCESS) {
                    etasStatus.checkLocalStatus(etr.getMsg());
                }
            }
        });
    }

    /**
     * 判断手机是否录入指纹或人脸
     */
    private boolean hasLoginFingerOrFace(Context context, String type) {
        // Passes a fixed placeholder payload and a fresh random UUID as the transaction ID,
        // because only the outcome of regInit matters here. As a side effect, this replaces the
        // shared ifaaBaseInfo field.
        initIfaa(context, type.equals(TYPE_CERT_LOGIN_FINGER) ? IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT :
                        IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FACE, "11111111", UUID.randomUUID()
                        .toString(), type);
        final EtasRegister etasRegister = new EtasRegister(ifaaBaseInfo);
        // Only regInit is called. No server request is made and no registration is completed.
        EtasResult result = etasRegister.regInit();
        if (result.getCode() != IfaaCommon.IFAAErrorCodeEnum.SUCCESS) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 注册
     */
    public void reg(final Activity activity, final String type, String payload, final IFaaCallBack
            iFaaCallBack) {
        // Codes "0" and "2" map to fingerprint, and "1" and "3" map to face. Any other code
        // defaults to fingerprint. Each call gets a new random UUID as its transaction ID.
        initIfaa(activity, type.equals(TYPE_CERT_LOGIN_FINGER) ? IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT :
                        type.equals(TYPE_CERT_LOGIN_FACE) ? IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FACE : type
                        .equals(TYPE_ACCOUNT_LOGIN_FINGER) ? IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT : type
                        .equals(TYPE_ACCOUNT_LOGIN_FACE) ? IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FACE : IfaaBaseInfo
                        .IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT, payload,
                UUID.randomUUID().toString(), type);
        // Captures this call's settings so that the asynchronous callbacks below keep using them,
        // even if another call to initIfaa replaces the field before the server replies.
        final IfaaBaseInfo ifaaBaseInfo = this.ifaaBaseInfo;
        final EtasRegister etasRegister = new EtasRegister(ifaaBaseInfo);

        // regInit produces the message for the first server request. On failure, the method
        // reports through the callback and returns before any network call.
        EtasResult result = etasRegister.regInit();
        IfaaCommon.IFAAErrorCodeEnum eCode = IfaaCommon.IFAAErrorCodeEnum.SUCCESS;
        if (result.getCode() != eCode) {
            eCode = result.getCode();
            // STATUS_NOT_ENROLLED gets its own message; other regInit failures pass on the SDK's.
            if (eCode == IfaaCommon.IFAAErrorCodeEnum.STATUS_NOT_ENROLLED) {
                //没有录入指纹或人脸，回调提示
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (type.equals(TYPE_CERT_LOGIN_FINGER) || type.equals(TYPE_ACCOUNT_LOGIN_FINGER)) {
                            iFaaCallBack.result(new IfaaResultBean(-1, "没有录入指纹", ""));
                        } else {
                            iFaaCallBack.result(new IfaaResultBean(-1, "没有录入人脸", ""));
                        }
                    }
                });
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        iFaaCallBack.result(new IfaaResultBean(-1, result.getMsg(), ""));
                    }
                });
            }
            return;
        }
        // First round trip: the server's reply to the regInit message becomes the client input to
        // etasRegister.register.
        EtasExcecuteObservable httpObservable = new EtasExcecuteObservable(ifaaBaseInfo.getUrl
                () + "/user/ifaa/auth");
        // Because observeOn(mainThread) comes before the first flatMap, the SDK register step
        // starts on the main thread. The later subscribeOn(io) does not move these emissions.
        httpObservable.excecute(result.getMsg()).subscribeOn(Schedulers.io()).observeOn
                (AndroidSchedulers.mainThread()).flatMap(new Func1<String, Observable<String>>() {
            @Override
            public Observable<String> call(final String client) {
                return Observable.create(new Observable.OnSubscribe<String>() {
                    @Override
                    public void call(final Subscriber<? super String> mSubscriber) {
                        // The callback turns the SDK result into a single emission on success or
                        // an error otherwise. An error skips the second server request and goes
                        // straight to the subscriber's onError.
                        etasRegister.register(client, new EtasAuthenticatorCallback() {

                            @Override
                            public void onResult(EtasResult result) {
                                if (result.getCode() != IfaaCommon.IFAAErrorCodeEnum.SUCCESS) {//如果错误
                                    mSubscriber.onError(new Exception(result.getMsg()));
                                } else {
                                    mSubscriber.onNext(result.getMsg());
                                }
                            }

                            @Override
                            public void onStatus(IfaaCommon.AuthStatusCode authStatusCode) {
                            }
                        });
                    }
                });
            }
        }).flatMap(new Func1<String, Observable<String>>() {
            // Second round trip: sends the registration data from the SDK to the server. The
            // server's reply is then passed to regFinish in onNext.
            @Override
            public Observable<String> call(String response) {
                EtasExcecuteObservable httpObservable = new EtasExcecuteObservable(ifaaBaseInfo
                        .getUrl() + "/user/ifaa/auth");
                return httpObservable.excecute(response);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new
                                                                                                    Subscriber<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(final Throwable e) {
                // Called on every failure in the chain, whether it came from the SDK step or from
                // either HTTP request, before the error message reaches the callback.
                etasRegister.sendAuthStatusCodeComplete();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        iFaaCallBack.result(new IfaaResultBean(-1, e.getMessage(), ""));
                    }
                });
            }

            @Override
            public void onNext(String s) {
                // regFinish decides the final outcome from the second server reply. The callback
                // gets 0 with a success text, or -1 with the SDK's message.
                EtasResult result = etasRegister.regFinish(s);
                if (result.getCode() == IfaaCommon.IFAAErrorCodeEnum.SUCCESS) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            iFaaCallBack.result(new IfaaResultBean(0, "注册成功", ""));
                        }
                    });
                } else {//如果错误
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            iFaaCallBack.result(new IfaaResultBean(-1, result.getMsg(), ""));
                        }
                    });
                }
            }
        });
    }

    /**
     * 认证
     */
    public void auth(final Activity activity, final String type, String payload, final IFaaCallBack
            iFaaCallBack) {
        // Maps the type code to an auth type in the same way as reg. The payload must match the
        // one used at registration, because it becomes the user ID.
        initIfaa(activity, type.equals(TYPE_CERT_LOGIN_FINGER) ? IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT :
                        type.equals(TYPE_CERT_LOGIN_FACE) ? IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FACE : type
                        .equals(TYPE_ACCOUNT_LOGIN_FINGER) ? IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT : type
                        .equals(TYPE_ACCOUNT_LOGIN_FACE) ? IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FACE : IfaaBaseInfo
                        .IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT, payload,
                UUID.randomUUID().toString(), type);
        // Keeps this call's settings for the callbacks, because later initIfaa calls replace the
        // field.
        final IfaaBaseInfo ifaaBaseInfo = this.ifaaBaseInfo;
        final EtasAuthentication etasAuthentication = new EtasAuthentication(ifaaBaseInfo);
        // As in reg, STATUS_NOT_ENROLLED gets its own message; other authInit failures pass on
        // the SDK's.
        EtasResult result = etasAuthentication.authInit();
        IfaaCommon.IFAAErrorCodeEnum eCode = IfaaCommon.IFAAErrorCodeEnum.SUCCESS;
        if (result.getCode() != eCode) {
            eCode = result.getCode();
            if (eCode == IfaaCommon.IFAAErrorCodeEnum.STATUS_NOT_ENROLLED) {
                //没有录入指纹或人脸，回调提示
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (type.equals(TYPE_CERT_LOGIN_FINGER) || type.equals(TYPE_ACCOUNT_LOGIN_FINGER)) {
                            iFaaCallBack.result(new IfaaResultBean(-1, "没有录入指纹", ""));
                        } else {
                            iFaaCallBack.result(new IfaaResultBean(-1, "没有录入人脸", ""));
                        }
                    }
                });
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        iFaaCallBack.result(new IfaaResultBean(-1, result.getMsg(), ""));
                    }
                });
            }
            return;
        }
        EtasExcecuteObservable httpObservable = new EtasExcecuteObservable(ifaaBaseInfo.getUrl
                () + "/user/ifaa/auth");
        // Same two round trip chain as reg: authInit message, then server reply, then local auth,
        // then the auth data sent to the server, then authFinish. Local verification starts on the
        // main thread because of the observeOn before the first flatMap.
        httpObservable.excecute(result.getMsg()).subscribeOn(Schedulers.io()).observeOn
                (AndroidSchedulers.mainThread()).flatMap(new Func1<String, Observable<String>>() {
            @Override
            public Observable<String> call(final String client) {
                return Observable.create(new Observable.OnSubscribe<String>() {
                    @Override
                    public void call(final Subscriber<? super String> subscriber) {
                        //本地IFAA 验证
                        etasAuthentication.auth(client, new EtasAuthenticatorCallback() {

                            // A null result produces no emission and no error, so the chain
                            // neither continues nor fails.
                            @Override
                            public void onResult(EtasResult result) {//如果成功，得到data，data为服务器验证所需的ifaaAuthData
                                if(result !=null){
                                    if (result.getCode() != IfaaCommon.IFAAErrorCodeEnum.SUCCESS) {
                                        String errorMsg = result.getMsg();
                                        //如果错误，判断是否是多指位验证错误，是的话做出相应提示
                                        if(result.getCode() == IfaaCommon.IFAAErrorCodeEnum
                                                .CLIENT_ERROR_MULTI_FP_NOT_SUPPORT) {
                                            // For the multi-finger error, the local status is
                                            // rechecked with the SDK message, to tell a deleted
                                            // enrolled finger apart from the wrong finger being
                                            // used.
                                            EtasStatus status = new EtasStatus(ifaaBaseInfo);
                                            EtasResult r = status.checkLocalStatus(result.getMsg());
                                            // STATUS_DELETED gets a message telling the user to
                                            // deregister and register again. Any other status gets
                                            // a message asking for the finger that was registered.
                                            if(r.getCode() == IfaaCommon.IFAAErrorCodeEnum.STATUS_DELETED) {//检测到指纹被删除
                                                errorMsg="此手机不支持多指位，并且注册的那个指位已经被删除，需要注销后在注册方能使用";
                                            } else {
                                                errorMsg="此手机不支持多指位，请用注册的那根手指进行操作";
                                            }
                                        }
                                        // Any failure becomes an Exception whose message is passed
                                        // unchanged to the callback by onError.
                                        subscriber.onError(new Exception(errorMsg));
                                    } else {
                                        subscriber.onNext(result.getMsg());
                                    }
                                }
                            }

                            @Override
                            public void onStatus(IfaaCommon.AuthStatusCode authStatusCode) {
                            }
                        });
                    }
                });
            }
        }).flatMap(new Func1<String, Observable<String>>() {
            @Override
            public Observable<String> call(String response) {
                // Sends the ifaaAuthData produced by the local step to the server. The reply goes
                // to authFinish.
                EtasExcecuteObservable httpObservable = new EtasExcecuteObservable(ifaaBaseInfo
                        .getUrl() + "/user/ifaa/auth");
                return httpObservable.excecute(response);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new
                                                                                                    Subscriber<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(final Throwable e) {
                // Runs for failures from local verification or from either HTTP request, before
                // the error is reported with code -1.
                etasAuthentication.sendAuthStatusCodeComplete();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        iFaaCallBack.result(new IfaaResultBean(-1, e.getMessage(), ""));
                    }
                });
            }

            @Override
            public void onNext(String s) {
                // The raw server reply s is used twice: authFinish checks it, and on success the
                // token is read from the same JSON.
                EtasResult result = etasAuthentication.authFinish(s);
                if (result.getCode() == IfaaCommon.IFAAErrorCodeEnum.SUCCESS) {
                    try {
                        // Reads the token at ifaa.token. For example, a reply of
                        // {"ifaa":{"token":"abc"}} yields "abc", and a missing token key yields an
                        // empty string because optString is used.
                        final String token = new JSONObject(s).getJSONObject("ifaa").optString
                                ("token");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                iFaaCallBack.result(new IfaaResultBean(0, "认证成功", token));
                            }
                        });
                    } catch (Exception e) {
                        // If the reply is not JSON or has no ifaa object, authentication is still
                        // reported as successful with code 0, but the token is empty.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                iFaaCallBack.result(new IfaaResultBean(0, "认证成功", ""));
                            }
                        });
                    }
                } else {//如果错误
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            iFaaCallBack.result(new IfaaResultBean(-1, result.getMsg(), ""));
                        }
                    });
                }
            }
        });
    }

    /**
     * 注销
     */

    public void unreg(final Activity activity, final String type, String payload, final IFaaCallBack
            iFaaCallBack) {
        // Maps the type code to an auth type in the same way as reg and auth. The payload must be
        // the user ID that was registered.
        initIfaa(activity, type.equals(TYPE_CERT_LOGIN_FINGER) ? IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT :
                        type.equals(TYPE_CERT_LOGIN_FACE) ? IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FACE : type
                        .equals(TYPE_ACCOUNT_LOGIN_FINGER) ? IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT : type
                        .equals(TYPE_ACCOUNT_LOGIN_FACE) ? IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FACE : IfaaBaseInfo
                        .IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT, payload,
                UUID.randomUUID().toString(), type);
        final IfaaBaseInfo ifaaBaseInfo = this.ifaaBaseInfo;
        final EtasDeregister ifaaDeregister = new EtasDeregister(ifaaBaseInfo);
        // deregInit produces the message for the only server request in this flow.
        EtasResult result = ifaaDeregister.deregInit();
        // As in reg and auth, every deregInit failure is reported through the callback.
        if (result.getCode() != IfaaCommon.IFAAErrorCodeEnum.SUCCESS) {//如果错误
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    iFaaCallBack.result(new IfaaResultBean(-1, result.getMsg(), ""));
                }
            });
            return;
        }
        // Unlike reg and auth, there is one round trip: the server reply goes straight to the
        // local dereg call, with no finish step.
        EtasExcecuteObservable httpObservable = new EtasExcecuteObservable(ifaaBaseInfo.getUrl
                () + "/user/ifaa/auth");
        // A network error goes to onError and reports -1 with the exception message. No SDK status
        // cleanup call is made on this path.
        httpObservable.excecute(result.getMsg()).subscribeOn(Schedulers.io()).observeOn
                (AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(final Throwable e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        iFaaCallBack.result(new IfaaResultBean(-1, e.getMessage(), ""));
                    }
                });
            }

            @Override
            public void onNext(String s) {
                // The SDK's callback decides the outcome, and both branches post the result to the
                // UI thread through runOnUiThread.
                ifaaDeregister.dereg(s, new EtasAuthenticatorCallback() {

                    @Override
                    public void onResult(final EtasResult result) {

                        // SUCCESS reports code 0 with a fixed success text. Any other code reports
                        // -1 with the SDK's message.
                        if (result.getCode() == IfaaCommon.IFAAErrorCodeEnum.SUCCESS) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    iFaaCallBack.result(new IfaaResultBean(0, "注销成功", ""));
                                }
                            });
                        } else {//如果错误
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    iFaaCallBack.result(new IfaaResultBean(-1, result.getMsg(), ""));
                                }
                            });
                        }
                    }

                    @Override
                    public void onStatus(IfaaCommon.AuthStatusCode authStatusCode) {
                    }
                });
            }
        });
    }

}
