/*
 * Stand-in for the one-tap sign-in service's client (a sign-in service, not rebuilt here).
 * There is no carrier here, so it refuses: checkNetWork answers 5 (no carrier network; the caller
 * treats 4 and 5 as unfit for one-tap sign-in), and prefetchMobileNumber, onePass and getToken answer
 * through their error callbacks. Only a test's own call to answerWith makes it answer; after that,
 * cancelOnePass(true) makes onePass answer with a cancel;
 * refuse() puts the default back. Answers come at once, on the calling thread.
 */
package com.netease.nis.quicklogin;

import android.content.Context;

import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

public class QuickLogin {

    private static final String NO_CARRIER = "no carrier network";

    /** What a carrier would answer; token null: no carrier. Set only by a test's own call. */
    private static String token;
    private static String maskedNumber;
    private static String accessToken;
    private static boolean userCancels;

    private int fetchNumberTimeout;
    private UnifyUiConfig uiConfig;

    public static void answerWith(String token, String maskedNumber, String accessToken) {
        QuickLogin.token = token;
        QuickLogin.maskedNumber = maskedNumber;
        QuickLogin.accessToken = accessToken;
    }

    /** The user leaves the sign-in page that onePass opens. */
    public static void cancelOnePass(boolean cancel) {
        userCancels = cancel;
    }

    public static void refuse() {
        answerWith(null, null, null);
        cancelOnePass(false);
    }

    public static QuickLogin getInstance(Context context, String businessId) {
        return new QuickLogin();
    }

    public void setFetchNumberTimeout(int timeout) {
        fetchNumberTimeout = timeout;
    }

    /** The network type: 1 a carrier's mobile network, 5 none. */
    public int checkNetWork(Context context, Object extra) {
        return token == null ? 5 : 1;
    }

    public void setUnifyUiConfig(UnifyUiConfig config) {
        uiConfig = config;
    }

    public void prefetchMobileNumber(QuickLoginPreMobileListener listener) {
        if (token == null) {
            listener.onGetMobileNumberError(null, NO_CARRIER);
        } else {
            listener.onGetMobileNumberSuccess(token, maskedNumber);
        }
    }

    /** Opens the sign-in page; the user signs in or leaves it. */
    public void onePass(QuickLoginTokenListener listener) {
        if (token == null) {
            listener.onGetTokenError(null, NO_CARRIER);
        } else if (userCancels) {
            listener.onCancelGetToken();
        } else {
            listener.onGetTokenSuccess(token, accessToken);
        }
    }

    /** No sign-in page stays open here, so there is nothing to close. */
    public void quitActivity() {
    }

    public void getToken(String timeout, QuickLoginTokenListener listener) {
        if (token == null) {
            listener.onGetTokenError(null, NO_CARRIER);
        } else {
            listener.onGetTokenSuccess(token, accessToken);
        }
    }
}
