/*
 * Bridges a phone-number quick-login SDK to uni-app JavaScript through the Weex module API.
 * registerWithBusinessID creates the QuickLogin helper and stores it in loginHelper. Every other
 * method checks that field first, so registration is a precondition. Without a helper,
 * getPhoneNumberCompletion, cucmctAuthorizeLoginCompletion and numberVerify reply with success
 * false and a msg asking to initialize first, and shouldQuickLogin and setCustomView reply with
 * success false alone. Each SDK-backed method builds one fastjson JSONObject per call, fills it in
 * the listener and returns it with invokeAndKeepAlive. The context field is reused by
 * shouldQuickLogin and setCustomView.
 */
package com.netease.nis.quicklogin.uniplugin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

/**
 * uni-app 易盾插件
 */

public class YDQuickLoginModule extends WXSDKEngine.DestroyableModule {

    /**
     * Stays null until registerWithBusinessID runs, and acts as the guard for every other JS
     * method.
     */
    private QuickLogin loginHelper;
    /**
     * Updated only when the page context is an Activity, so it may still be null when
     * shouldQuickLogin or setCustomView passes it on.
     */
    private Context context;
    /**
     * Created lazily on the first setCustomView call using the page's bundle URL, then reused for
     * later calls.
     */
    private JsonConfigParser parser;

    /**
     * 注册，初始化
     *
     * @param options  businessId timeout 两个参数
     * @param callback 返回信息
     */
    @JSMethod(uiThread = true)
    public void registerWithBusinessID(JSONObject options, final JSCallback callback) {
        Log.d("QuickLogin", "=========registerWithBusinessID=========");
        if (mWXSDKInstance.getContext() instanceof Activity) {
            context = mWXSDKInstance.getContext();
        }
        // Defaults apply when options are missing. For example, options {"businessId":"x"} with no
        // timeout keeps timeOut at 6000, and null options give an empty businessId and 6000.
        String businessId = null;
        int timeOut = 6000;
        if (options != null) {
            businessId = options.getString("businessId");
            Integer optionTimeout = options.getInteger("timeout");
            if (optionTimeout != null) {
                timeOut = optionTimeout;
            }
        }

        // Turns a missing businessId into the empty string, so getInstance is never given null
        // here.
        businessId = businessId == null ? "" : businessId;

        // Uses the raw page context even when it is not an Activity, unlike the context field. A
        // repeat registration replaces loginHelper with whatever getInstance returns.
        loginHelper = QuickLogin.getInstance(mWXSDKInstance.getContext(), businessId);

        //设置超时时间
        loginHelper.setFetchNumberTimeout(timeOut);
        JSONObject callBackJson = new JSONObject();
        callBackJson.put("success", true);
        // Always replies with success true once the steps above return. No SDK result is awaited,
        // so this confirms only that the helper was created and configured.
        callback.invokeAndKeepAlive(callBackJson);
    }

    /**
     * 检查网络
     *
     * @param callback 返回
     */
    @JSMethod(uiThread = true)
    public void shouldQuickLogin(JSCallback callback) {
        Log.d("QuickLogin", "=========shouldQuickLogin=========");
        if (mWXSDKInstance.getContext() instanceof Activity) {
            context = mWXSDKInstance.getContext();
        }
        JSONObject callBackJson = new JSONObject();
        if (loginHelper != null) {
            int type = loginHelper.checkNetWork(context, null);
            Log.d("QuickLogin", "=========type=========" + type);
            // 网络类型 4 和 5 不支持一键登录
            if (type != 4 && type != 5) {
                callBackJson.put("success", true);
            } else {
                callBackJson.put("success", false);
            }

        } else {
            callBackJson.put("success", false);
        }
        //总是返回
        callback.invokeAndKeepAlive(callBackJson);
    }

    /**
     * 设置自定义ui
     *
     * @param jsonObject json
     * @param callback   返回
     */
    @JSMethod(uiThread = true)
    public void setCustomView(JSONObject jsonObject, JSCallback callback) {
        Log.d("QuickLogin", "=========setCustomView fast json=========");
        Log.d("QuickLogin", "json config:" + jsonObject.toJSONString());

        // The parser is created even when no helper exists yet, so it is ready for a later call.
        if (parser == null) {
            parser = new JsonConfigParser(mWXSDKInstance.getBundleUrl());
        }
        if (loginHelper != null) {
            // On this path the method sends no reply itself. The callback is handed to getUiConfig
            // together with the JSON and the stored context.
            loginHelper.setUnifyUiConfig(parser.getUiConfig(context, jsonObject, callback));
        } else {
            JSONObject callBackJson = new JSONObject();
            callBackJson.put("success", false);
            callback.invokeAndKeepAlive(callBackJson);

        }
        Log.d("QuickLogin", "=========setCustomView fast json finish=========");
    }

    /**
     * 获取掩码
     *
     * @param jsCallback 消息返回
     */
    @JSMethod(uiThread = true)
    public void getPhoneNumberCompletion(final JSCallback jsCallback) {
        Log.d("QuickLogin", "=========getPhoneNumberCompletion=========");
        final JSONObject callBackJson = new JSONObject();
        if (loginHelper != null) {
            loginHelper.prefetchMobileNumber(new QuickLoginPreMobileListener() {
                @Override
                public void onGetMobileNumberSuccess(String YDToken, String mobileNumber) {
                    Log.d("QuickLogin", "[onGetMobileNumberSuccess]callback mobileNumber is:" + mobileNumber);
                    callBackJson.put("token", YDToken);
                    callBackJson.put("success", true);
                    jsCallback.invokeAndKeepAlive(callBackJson);
                }

                @Override
                public void onGetMobileNumberError(String YDToken, final String msg) {
                    Log.e("QuickLogin", "prefetch number failed:" + msg);
                    callBackJson.put("success", false);
                    callBackJson.put("token", YDToken);
                    callBackJson.put("msg", msg);
                    jsCallback.invokeAndKeepAlive(callBackJson);
                }
            });
        } else {
            callBackJson.put("success", false);
            callBackJson.put("msg", "请先初始化");
            jsCallback.invokeAndKeepAlive(callBackJson);
        }
    }

    /**
     * 一键登录，获取运营商token
     *
     * @param jsCallback 消息返回
     */
    @JSMethod(uiThread = true)
    public void cucmctAuthorizeLoginCompletion(final JSCallback jsCallback) {
        Log.d("QuickLogin", "=========cucmctAuthorizeLoginCompletion=========");
        final JSONObject callBackJson = new JSONObject();
        if (loginHelper != null) {
            loginHelper.onePass(new QuickLoginTokenListener() {
                @Override
                public void onGetTokenSuccess(String YDToken, String accessToken) {
                    Log.d("QuickLogin", String.format("yd token is:%s accessCode is:%s", YDToken, accessToken));
                    callBackJson.put("success", true);
                    callBackJson.put("token", YDToken);
                    callBackJson.put("accessToken", accessToken);
                    jsCallback.invokeAndKeepAlive(callBackJson);
                }

                @Override
                public void onGetTokenError(String YDToken, final String msg) {
                    Log.e("QuickLogin", "获取运营商token失败:" + msg);
                    callBackJson.put("success", false);
                    callBackJson.put("token", YDToken);
                    callBackJson.put("msg", msg);
                    jsCallback.invokeAndKeepAlive(callBackJson);
                }

                @Override
                public boolean onExtendMsg(org.json.JSONObject jsonObject) {
                    // Keeps the listener's default handling of extended messages. Nothing reaches
                    // JS from this method.
                    return super.onExtendMsg(jsonObject);
                }

                @Override
                public void onCancelGetToken() {
                    Log.d("QuickLogin", "用户取消登录");
                    callBackJson.put("success", false);
                    callBackJson.put("cancel", true);
                    jsCallback.invokeAndKeepAlive(callBackJson);
                }
            });
        } else {
            callBackJson.put("success", false);
            callBackJson.put("msg", "请先初始化");
            jsCallback.invokeAndKeepAlive(callBackJson);
        }
    }

    /**
     * 关闭授权页
     *
     * @param callback 回调
     */
    @JSMethod(uiThread = true)
    public void closeAuthController(JSCallback callback) {
        // Asks the SDK to quit its authorization page. Without a helper it does nothing and sends
        // no reply.
        Log.d("QuickLogin", "=========closeAuthController=========");
        if (loginHelper != null) {
            loginHelper.quitActivity();
        }
    }


    /**
     * 对当前手机号进行认证
     *
     * @param callback 回调
     */
    @JSMethod(uiThread = true)
    public void numberVerify(String timeout, final JSCallback callback) {
        Log.d("QuickLogin", "=========numberVerify getToken=========");
        final JSONObject callBackJson = new JSONObject();
        if (loginHelper != null) {
            loginHelper.getToken(timeout, new QuickLoginTokenListener() {
                @Override
                public void onGetTokenSuccess(String YDToken, String accessCode) {
                    callBackJson.put("success", true);
                    callBackJson.put("token", YDToken);
                    callBackJson.put("accessCode", accessCode);
                    callback.invokeAndKeepAlive(callBackJson);
                }

                @Override
                public void onGetTokenError(String YDToken, String errorMsg) {
                    callBackJson.put("success", false);
                    callBackJson.put("token", YDToken);
                    callBackJson.put("errorMsg", errorMsg);
                    callback.invokeAndKeepAlive(callBackJson);
                }
            });
        } else {
            callBackJson.put("success", false);
            callBackJson.put("msg", "请先初始化");
            callback.invokeAndKeepAlive(callBackJson);
        }
    }

    /**
     * Required by DestroyableModule, and nothing is released here.
     */
    @Override
    public void destroy() {

    }
}
