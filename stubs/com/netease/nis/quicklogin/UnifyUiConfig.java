/*
 * Stand-in for the sign-in service's UI config (a sign-in service, not rebuilt here): the few
 * settings of the sign-in page the project sets.
 */
package com.netease.nis.quicklogin;

public class UnifyUiConfig {
    public String navTitle;
    /** A colour as an int (0: not set). */
    public int navColor;
    public String logoPath;
    public String loginButtonText;
}
