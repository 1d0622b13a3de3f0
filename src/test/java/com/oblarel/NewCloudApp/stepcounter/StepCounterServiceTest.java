/*
 * Runs StepCounterService under Robolectric with a shadow accelerometer and a simulated GPS
 * location, then reads back the act_pedometer rows each start command writes. Samples fed after
 * create() count, and each start stores the user id, the location, a timestamp and the steps since
 * the previous start. The last two tests bracket when an old row empties the table.
 */
package com.oblarel.NewCloudApp.stepcounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDebug;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class StepCounterServiceTest {
	private Application app;
	private SensorManager sensors;
	private Sensor accelerometer;
	private long clock = 1000000000L;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		StepDetector.CURRENT_SETP = 0;
		sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	/** Feeds the accelerometer 20 samples a second of a magnitude swinging between low and high. */
	private void feed(double seconds, double swingsPerSecond, double low, double high) {
		for (int i = 0; i < seconds * 20; i++) {
			double t = i / 20.0;
			// Starts at low and peaks at high half a period later: with 2 swings a second between
			// 7 and 14, t = 0 gives 7 and t = 0.25 s gives 14. Only z is set, so this is the
			// magnitude.
			float magnitude = (float) ((low + high) / 2 - (high - low) / 2 * Math.cos(2 * Math.PI * swingsPerSecond * t));
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setTimestamp(clock + (long) (t * 1e9)).setValues(new float[] {0f, 0f, magnitude}).build());
		}
		// Advancing the clock keeps timestamps rising across feeds, which the detector's 200 ms
		// gap check compares.
		clock += (long) (seconds * 1e9);
	}

	private static void start(ServiceController<StepCounterService> service) {
		service.withIntent(new Intent().putExtra("userid", "u7")).startCommand(0, 1);
		// Runs work the start posted to the main looper before the table is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<String[]> rows() {
		StepDbHelper helper = new StepDbHelper(app);
		Cursor cursor = helper.getStepsInfo("select uid, lat, lon, time, total_step from act_pedometer", null);
		List<String[]> rows = new ArrayList<>();
		while (cursor.moveToNext()) {
			rows.add(new String[] {cursor.getString(0), cursor.getString(1), cursor.getString(2),
					cursor.getString(3), cursor.getString(4)});
		}
		cursor.close();
		helper.close();
		return rows;
	}

	private void saveRow(String time) {
		new StepDbHelper(app).savestepsInfo("insert into act_pedometer(uid,lat,lon,time,total_step) values (?,?,?,?,?)",
				new String[] {"u7", "1", "2", time, "50"});
	}

	@Test
	public void walkedStepsAreStoredWithUserAndLocation() {
		ServiceController<StepCounterService> service = Robolectric.buildService(StepCounterService.class).create();
		feed(3, 2, 7, 14);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.25);
		fix.setLongitude(121.5);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		start(service);

		List<String[]> rows = rows();
		assertEquals(1, rows.size());
		String[] row = rows.get(0);
		assertEquals("u7", row[0]);
		assertEquals("31.25", row[1]);
		assertEquals("121.5", row[2]);
		assertTrue(row[3], row[3].matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
		// Three seconds at 2 swings a second is six dips under 8.5 each followed by a peak over
		// 11.5, 500 ms apart, so all six count.
		assertEquals("6", row[4]);
		// No connection to act_app_data.db may stay open after the start.
		for (SQLiteDebug.DbStats open : SQLiteDebug.getDatabaseInfo().dbStats) {
			assertFalse(open.dbName, open.dbName.endsWith("act_app_data.db"));
		}

		feed(2, 2, 7, 14);
		start(service);
		// The second row holds only the 4 steps since the previous start, not a running total of
		// 10.
		assertEquals("4", rows().get(1)[4]);

		service.destroy();
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void stillPhoneAndQuickJitterCountNoExtraStep() {
		ServiceController<StepCounterService> service = Robolectric.buildService(StepCounterService.class).create();
		// 9.8 never leaves the 8.5 to 11.5 band, so it counts nothing; then 10 swings a second
		// peak at 50 and 150 ms, and the second peak, 100 ms after the first, is dropped.
		feed(3, 0, 9.8, 9.8);
		feed(0.2, 10, 7, 14);
		start(service);
		assertEquals("1", rows().get(0)[4]);
	}

	@Test
	public void tableOlderThanThreeMonthsIsEmptied() {
		String old = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date(System.currentTimeMillis() - 120L * 24 * 60 * 60 * 1000));
		saveRow(old);
		start(Robolectric.buildService(StepCounterService.class).create());
		List<String[]> rows = rows();
		assertEquals(1, rows.size());
		// The stale row is gone; the only row is the new one, with 0 steps since nothing was fed.
		assertEquals("0", rows.get(0)[4]);
	}

	@Test
	public void noonRowShortOfFourMonthsIsKept() {
		TimeZone zone = TimeZone.getDefault();
		long now = System.currentTimeMillis(), day = 24L * 60 * 60 * 1000;
		// In a zone where it is now 06:00, noon 120 days ago is six hours short of four 30-day months.
		long offset = Math.floorMod(day / 4 - now % day + day / 2, day) - day / 2;
		// A fixed offset has no daylight saving, so that noon lies 119 days 18 hours ago, short of
		// the 120 days that emptied the table above.
		TimeZone.setDefault(new SimpleTimeZone((int) offset, "six"));
		try {
			String noon = new SimpleDateFormat("yyyy-MM-dd").format(new Date(now - 120 * day)) + " 12:00:00";
			saveRow(noon);
			start(Robolectric.buildService(StepCounterService.class).create());
			assertEquals(2, rows().size());
		} finally {
			// The default zone is JVM-wide, so it is restored even if an assertion fails.
			TimeZone.setDefault(zone);
		}
	}
}
