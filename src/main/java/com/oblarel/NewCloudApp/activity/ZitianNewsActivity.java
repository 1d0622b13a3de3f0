package com.oblarel.NewCloudApp.activity;

/**
 * Shows the page named by the intent extra "weburl" in the current way of opening.
 */
public class ZitianNewsActivity extends NewAboutActivity {
}
