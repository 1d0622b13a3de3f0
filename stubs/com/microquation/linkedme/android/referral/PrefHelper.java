/*
 * Stand-in for the LinkedME deep-link SDK's settings, which no registry serves: the deep-link
 * service's settings, kept in this app's SharedPreferences.
 */
package com.microquation.linkedme.android.referral;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefHelper {
    private final SharedPreferences prefs;

    private PrefHelper(Context context) {
        prefs = context.getSharedPreferences("linkedme_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Makes a new helper on each call, where the SDK hands back one shared instance.
     */
    public static PrefHelper getInstance(Context context) {
        return new PrefHelper(context);
    }

    /** Comma list of device brands. */
    public String getDeviceBrand() {
        return prefs.getString("device_brand", "");
    }

    /** Comma list of device models. */
    public String getDeviceModel() {
        return prefs.getString("device_model", "");
    }

    /** Comma list of start types, one for each brand. */
    public String getStartType() {
        return prefs.getString("start_type", "");
    }

    public void setHttpServerUriScheme(String uriScheme) {
        prefs.edit().putString("http_server_uri_scheme", uriScheme).apply();
    }
}
