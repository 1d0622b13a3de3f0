/*
 * Stand-in for the LinkedME deep-link SDK's local broadcasts, which no registry serves: Android's
 * broadcast, limited to this app's package.
 */
package com.microquation.linkedme.android.v4.content;

import android.content.Context;
import android.content.Intent;

/**
 * getInstance builds a new manager on every call, unlike the support library's class, which keeps
 * one shared instance.
 */
public class LocalBroadcastManager {
    private final Context context;

    private LocalBroadcastManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static LocalBroadcastManager getInstance(Context context) {
        return new LocalBroadcastManager(context);
    }

    public void sendBroadcast(Intent intent) {
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }
}
