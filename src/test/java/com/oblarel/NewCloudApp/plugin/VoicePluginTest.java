/*
 * Exercises VoicePlugin's static player under Robolectric's ShadowMediaPlayer: local files and
 * HTTP URLs served on loopback, pause as a toggle, seeking, volume, stop, and a new play over a
 * paused one. Work on VoicePlugin's background thread shows only through its log lines, which
 * awaitLog polls for. Each data source is registered with ShadowMediaPlayer before play, as
 * localVoice and serve do.
 */
package com.oblarel.NewCloudApp.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;


import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VoicePluginTest {

	/** Waits for the player's background thread to log a message holding part. */
	private static void awaitLog(String part) throws InterruptedException {
		// Polls every 20 ms for up to 10 s, since the line comes from another thread; a missing
		// line fails the test rather than hanging it.
		long deadline = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < deadline) {
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(VoicePlugin.TAG)) {
				if (item.msg.contains(part)) return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no log holding " + part);
	}

	/** An empty local file that the player knows as a minute long. */
	private static String localVoice() throws IOException {
		File local = File.createTempFile("voice", ".mp3");
		local.deleteOnExit();
		// MediaInfo(60000, 0) means a 60 s duration, so the 30000 ms seek below lands inside it,
		// and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.getAbsolutePath()),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		return local.getAbsolutePath();
	}

	/** Serves /voice.mp3 through handler on loopback; returns the server and registers its URL with the player. */
	private static HttpServer serve(HttpHandler handler) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/voice.mp3", handler);
		server.start();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url(server)), new ShadowMediaPlayer.MediaInfo(60000, 0));
		return server;
	}

	private static String url(HttpServer server) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/voice.mp3";
	}

	@Before
	public void actAsADevicePlayer() {
		// As on a device, a call in the wrong state throws and leaves the player as it was.
		System.setProperty("robolectric.shadowMediaPlayer.invalidStateBehavior", "EMULATE");
	}

	@Test
	public void playsPausesSeeksSetsVolumeAndDeletesDownloadOnStop() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		VoicePlugin.play(localVoice());
		assertTrue(VoicePlugin.mediaPlayer.isPlaying());
		awaitLog("catch"); // the background thread's setup of the started player fails
		assertTrue(VoicePlugin.mediaPlayer.isPlaying());
		VoicePlugin.pause();
		assertFalse(VoicePlugin.mediaPlayer.isPlaying());
		// pause() toggles: on a paused player it resumes playing.
		VoicePlugin.pause();
		assertTrue(VoicePlugin.mediaPlayer.isPlaying());
		VoicePlugin.setseekbar(30000);
		// The position is read only after idling the main looper, which runs the seek that
		// setseekbar queued there.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(30000, VoicePlugin.mediaPlayer.getCurrentPosition());

		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		// The fraction scales the music stream's maximum: "0.5" of a maximum of 15 gives 7,
		// matching the integer division below.
		VoicePlugin.setVolume("0.5", context);
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2,
				audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// The downloaded file must match these 1000 bytes exactly.
		byte[] body = new byte[1000];
		HttpServer server = serve(exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		try {
			VoicePlugin.currentFilePath = "";
			VoicePlugin.play(url(server));
			assertTrue(VoicePlugin.mediaPlayer.isPlaying());
			awaitLog("Duration:");
			File download = new File(VoicePlugin.currentFilePath);
			assertEquals(body.length, download.length());
			assertTrue(download.getName().endsWith(".mp3"));

			VoicePlugin.stop();
			// stop() releases the player, leaves mediaPlayer null and deletes the download.
			assertNull(VoicePlugin.mediaPlayer);
			assertFalse(download.exists());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void newPlayReleasesThePausedPlayerAndAPauseOutlastsTheDownload() throws Exception {
		String missing = "/no/such/voice.mp3";
		// Makes setDataSource on this path throw IOException, as a missing file would on a device.
		ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new IOException("no file"));
		VoicePlugin.play(missing);
		VoicePlugin.pause();
		// A play whose source fails leaves no player, and pause() then copes with mediaPlayer
		// being null.
		assertNull(VoicePlugin.mediaPlayer);

		VoicePlugin.play(localVoice());
		VoicePlugin.pause();
		MediaPlayer paused = VoicePlugin.mediaPlayer;

		// The handler waits on this latch, holding the download open until countDown, so the pause
		// below lands mid-download.
		CountDownLatch hold = new CountDownLatch(1);
		HttpServer server = serve(exchange -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			exchange.sendResponseHeaders(200, 10);
			exchange.getResponseBody().write(new byte[10]);
			exchange.close();
		});
		try {
			VoicePlugin.play(url(server));
			// The new play released the paused player: END is the state release() leaves.
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(paused).getState());
			VoicePlugin.pause(); // while the download waits
			assertFalse(VoicePlugin.mediaPlayer.isPlaying());
			hold.countDown();
			awaitLog("Duration:");
			// The extra 200 ms gives any late start from the background thread time to happen, so
			// the check shows the pause outlasted the download.
			Thread.sleep(200);
			assertFalse(VoicePlugin.mediaPlayer.isPlaying());
			VoicePlugin.stop();
		} finally {
			server.stop(0);
		}
	}
}
