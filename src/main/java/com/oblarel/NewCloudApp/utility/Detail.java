/*
 * Gives every caller the same static list, so one caller's changes show for all while the process
 * lives.
 */
package com.oblarel.NewCloudApp.utility;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds the app's cached rows.
 */
public class Detail {
	private static final List<Map<String, String>> cache = new ArrayList<Map<String, String>>();

	public static List<Map<String, String>> getCache(Context context) {
		return cache;
	}
}
