/*
 * Stand-in for the sign-in service's listener for fetching the masked mobile number (a sign-in
 * service, not rebuilt here).
 */
package com.netease.nis.quicklogin.listener;

public interface QuickLoginPreMobileListener {

    void onGetMobileNumberSuccess(String YDToken, String mobileNumber);

    void onGetMobileNumberError(String YDToken, String msg);
}
