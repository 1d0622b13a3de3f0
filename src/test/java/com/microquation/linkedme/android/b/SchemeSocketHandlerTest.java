/*
 * Drives SchemeSocketHandler over a real loopback socket pair with one HTTP request line, then
 * checks the status line it writes and the broadcasts it sends. setUp adds an activity in another
 * package for the otherapp scheme, so OTHER_LINK resolves outside this app. A fresh /lkme request
 * for this app's scheme gets 200 and a broadcast; each refused one gets 204 and none.
 */
package com.microquation.linkedme.android.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SchemeSocketHandlerTest {
	private static final String OWN_LINK = "jiuwei316326://open?page=news";
	private static final String OTHER_LINK = "otherapp://open";
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		ComponentName other = new ComponentName("com.example.other", "com.example.other.Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(other);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("otherapp");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(other, filter);
	}

	/** Hands the request line to the handler as the SDK's local server does, and returns the status line. */
	private String request(String requestLine) throws Exception {
		// Port 0 binds any free loopback port; the client connects before accept(), which the
		// backlog of 1 allows, so run() executes on the test thread with the request already sent.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
			client.getOutputStream().write((requestLine + "\r\n\r\n").getBytes("UTF-8"));
			new SchemeSocketHandler(app, server.accept()).run();
			// Only the status line, such as "HTTP/1.0 200", is returned.
			return new BufferedReader(new InputStreamReader(client.getInputStream())).readLine();
		}
	}

	private static String linkRequest(String link, long timestamp) throws Exception {
		// Encoding keeps the link's own ?, = and & out of the outer query: OWN_LINK with timestamp
		// 5 gives GET /lkme?android_scheme=jiuwei316326%3A%2F%2Fopen%3Fpage%3Dnews&lm_timestamp=5
		// HTTP/1.1.
		return "GET /lkme?android_scheme=" + URLEncoder.encode(link, "UTF-8") + "&lm_timestamp=" + timestamp
				+ " HTTP/1.1";
	}

	private List<Intent> broadcasts() {
		return shadowOf(app).getBroadcastIntents();
	}

	@Test
	public void linkIntoThisAppIsBroadcast() throws Exception {
		long now = System.currentTimeMillis();
		assertEquals("HTTP/1.0 200", request(linkRequest(OWN_LINK, now)));
		Intent broadcast = broadcasts().get(0);
		assertEquals("cc.linkedme.linkpage.MAIN_ACTION", broadcast.getAction());
		assertEquals(app.getPackageName(), broadcast.getPackage());
		assertEquals(40201, broadcast.getIntExtra("code", 0));
		// With no brand list stored, the start type sent is "0".
		assertEquals("0", broadcast.getStringExtra("broad_arg1"));
		// The link goes on decoded, with lm_timestamp appended again and an empty hs_from.
		assertEquals(OWN_LINK + "&lm_timestamp=" + now + "&hs_from=", broadcast.getStringExtra("broad_arg2"));
	}

	@Test
	public void brandListPassesItsStartTypeOn() throws Exception {
		// Build.BRAND is second in the brand list, so the second start type, "1", is chosen:
		// brands and start types pair up by position.
		app.getSharedPreferences("linkedme_prefs", 0).edit()
				.putString("device_brand", "otherbrand," + Build.BRAND).putString("start_type", "0,1").commit();
		long now = System.currentTimeMillis();
		assertEquals("HTTP/1.0 200", request(linkRequest(OWN_LINK, now)));
		assertEquals("1", broadcasts().get(0).getStringExtra("broad_arg1"));
		// The rebuilt link is also saved as http_server_uri_scheme.
		assertEquals(OWN_LINK + "&lm_timestamp=" + now + "&hs_from=",
				app.getSharedPreferences("linkedme_prefs", 0).getString("http_server_uri_scheme", null));
	}

	@Test
	public void refusedRequestsAnswerNoContent() throws Exception {
		String encoded = URLEncoder.encode(OWN_LINK, "UTF-8");
		// Refused in turn: a timestamp a minute old, no timestamp, a path other than /lkme, a link
		// only setUp's other activity opens, and an intent: link naming one of this app's screens.
		assertEquals("HTTP/1.0 204", request(linkRequest(OWN_LINK, System.currentTimeMillis() - 60000)));
		assertEquals("HTTP/1.0 204", request("GET /lkme?android_scheme=" + encoded + " HTTP/1.1"));
		assertEquals("HTTP/1.0 204", request("GET /other?android_scheme=" + encoded + "&lm_timestamp="
				+ System.currentTimeMillis() + " HTTP/1.1"));
		assertEquals("HTTP/1.0 204", request(linkRequest(OTHER_LINK, System.currentTimeMillis())));
		String innerScreen = "intent:#Intent;component=" + app.getPackageName()
				+ "/com.oblarel.NewCloudApp.activity.ZitianNewsActivity;end";
		assertEquals("HTTP/1.0 204", request(linkRequest(innerScreen, System.currentTimeMillis())));
		// None of the refused requests sent a broadcast.
		assertTrue(broadcasts().isEmpty());
	}
}
