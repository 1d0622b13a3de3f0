/*
 * Holds static fields that WeChat answers fill and clear, mirrored in NewAboutActivity; callbacks
 * may read either copy, as the pay page joins this WX_Outtradeno with that class's WX_attach.
 */
package com.oblarel.NewCloudApp.activity;

/**
 * The about screen's shared state, which the WeChat callbacks read and write. The screen itself
 * is not started by this part of the app.
 */
public class AboutActivity {
	public static String WX_CODE = "", WX_Outtradeno = "", WX_attach = "", returnurl = "";
	public static boolean isWXLogin, iswxpay, iswxpaynew;
	/** Set while a share waits for its result. */
	public static String sharecallbacks;
}
