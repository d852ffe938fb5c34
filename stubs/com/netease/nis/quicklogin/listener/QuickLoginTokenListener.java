/*
 * Stand-in for the sign-in service's listener for a sign-in token (a sign-in service, not rebuilt
 * here). A success or an error must be handled; extended messages and a cancel by the user may be.
 */
package com.netease.nis.quicklogin.listener;

import org.json.JSONObject;

public abstract class QuickLoginTokenListener {

    public abstract void onGetTokenSuccess(String YDToken, String accessToken);

    public abstract void onGetTokenError(String YDToken, String msg);

    /** Returns true when the listener handled the message; by default it does not. */
    public boolean onExtendMsg(JSONObject jsonObject) {
        return false;
    }

    /** The user left the sign-in page without signing in. */
    public void onCancelGetToken() {
    }
}
