/*
 * Checks how MiddleActivity routes a LinkedME link. Its View control parameter becomes the weburl
 * of the screen it starts. Openway "current" picks ZitianNewsActivity over NewAboutActivity and
 * adds a "notice" extra. Without View nothing starts, though MiddleActivity still finishes. The
 * first case also follows the intent into NewAboutActivity's WebView.
 */
package com.oblarel.NewCloudApp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.microquation.linkedme.android.util.LinkProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MiddleActivityTest {
	private static final String URL = "https://example.com/news/1";

	private MiddleActivity open(String view, String openway) {
		LinkProperties link = new LinkProperties();
		if (view != null) link.getControlParams().put("View", view);
		if (openway != null) link.getControlParams().put("openway", openway);
		// MiddleActivity reads the link from the "lmLinkProperties" extra; a null argument above
		// leaves that control parameter out.
		Intent intent = new Intent().putExtra("lmLinkProperties", link);
		return Robolectric.buildActivity(MiddleActivity.class, intent).create().get();
	}

	@Test
	public void deepLinkOpensItsPage() {
		MiddleActivity middle = open(URL, null);
		Intent started = shadowOf(middle).getNextStartedActivity();
		assertEquals(NewAboutActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(URL, started.getStringExtra("weburl"));
		assertTrue(middle.isFinishing());
		NewAboutActivity page = Robolectric.buildActivity(NewAboutActivity.class, started).create().get();
		// The WebView is the content frame's only child because NewAboutActivity hands it straight
		// to setContentView.
		WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(URL, shadowOf(webView).getLastLoadedUrl());

		started = shadowOf(open(URL, "current")).getNextStartedActivity();
		assertEquals(ZitianNewsActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(URL, started.getStringExtra("weburl"));
		assertEquals("notice", started.getStringExtra("notice"));

		MiddleActivity withoutView = open(null, "current");
		assertNull(shadowOf(withoutView).getNextStartedActivity());
		assertTrue(withoutView.isFinishing());
	}
}
