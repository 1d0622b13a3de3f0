/*
 * Stand-in for the LinkedME deep-link SDK, which no registry serves: only the members this app
 * calls.
 */
package com.microquation.linkedme.android;

public class LinkedME {
    private static final LinkedME instance = new LinkedME();

    public static LinkedME getInstance() {
        return instance;
    }

    /** This app's LinkedME key: none is configured, so links into other apps are refused. */
    public String getAppKey() {
        return null;
    }

    /** No deep-link service hands this instance link data, so there is none to drop. */
    public void clearSessionParams() {
    }
}
