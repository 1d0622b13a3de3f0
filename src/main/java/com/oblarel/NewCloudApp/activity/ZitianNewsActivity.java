package com.oblarel.NewCloudApp.activity;

/**
 * The news screen that a deep link with openway "current" opens: it shows the page named by the
 * intent extra "weburl", as NewAboutActivity does. The extra "notice" is not read here.
 */
public class ZitianNewsActivity extends NewAboutActivity {
}
