/*
 * Stand-in for the LinkedME deep-link SDK's logger, which no registry serves.
 */
package com.microquation.linkedme.android.log;

import android.util.Log;

public class LMLogger {
    public static void debugExceptionError(Exception e) {
        Log.w("LinkedME", e);
    }
}
