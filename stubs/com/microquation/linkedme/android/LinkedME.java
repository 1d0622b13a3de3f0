/*
 * Stand-in for the LinkedME deep-link SDK, which no registry serves: only the members this app
 * calls.
 */
package com.microquation.linkedme.android;

import com.microquation.linkedme.android.util.LinkProperties;

public class LinkedME {
    private static final LinkedME instance = new LinkedME();
    /** The link data of this session, as the deep-link service hands it over. */
    private LinkProperties sessionParams;

    public static LinkedME getInstance() {
        return instance;
    }

    /** This app's LinkedME key: none is configured, so links into other apps are refused. */
    public String getAppKey() {
        return null;
    }

    public void clearSessionParams() {
        sessionParams = null;
    }
}
