/*
 * Tests the weekly alarm that the main screen schedules for DlrOffersReceiver. Firing the alarm
 * makes the receiver check for an offer and post a notification whose tap opens
 * DlrSpecialOfferActivity with the offer's title, text and image link. The posted offer's id is
 * saved under "Id" in the DealerOfferAlert preferences, and a later firing for the same offer
 * posts nothing. offerAlarm and fire are package-visible, and DlrSpecialOfferActivityTest uses
 * them to reach the offer screen.
 */
package com.zenrarex.npacttooldealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class DlrOffersReceiverTest {

	@Before
	public void setUp() {
		TestSupport.serverUp();
	}

	@Test
	public void theWeeklyAlarmPostsANewOfferOnChannel100AndASeenOfferNotAgain() {
		RegistrationForActivationActivity main = TestSupport.startRegistered();
		ScheduledAlarm alarm = offerAlarm(main);
		// The interval is 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, which is one week.
		assertEquals(7 * 24 * 60 * 60 * 1000L, alarm.interval);

		Notification posted = fire(main, alarm);
		assertEquals("100", posted.getChannelId());
		assertNotNull(main.getSystemService(NotificationManager.class).getNotificationChannel("100"));
		// getSavedIntent reads the intent inside the PendingIntent, so its extras are checked
		// without sending it.
		Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
		assertEquals(DlrSpecialOfferActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("Renewal Bonus Offer", tap.getStringExtra("title"));
		assertEquals("Renew 10 keys and get 1 AV PRO key free.", tap.getStringExtra("info"));
		assertEquals("http://portal.example/dlroffer/images/offer1.png", tap.getStringExtra("imgUrl"));
		// After posting, the id of the offer is kept as the last seen offer.
		assertEquals("OF101", prefs(main).getString("Id", ""));

		// On the second firing OF101 is already saved as seen, so no notification appears.
		fireAndSettle(main, offerAlarm(main));
		assertEquals(0, notifications(main).size());
	}

	@Test
	public void noOfferForTheDealersDistrictPostsNothing() {
		RegistrationForActivationActivity main = TestSupport.startRegistered();
		// No offer row is for the district Nashik, so nothing is posted and "Id" keeps its empty
		// default.
		main.getSharedPreferences("DealerInfo", Context.MODE_PRIVATE).edit().putString("District", "Nashik").commit();
		fireAndSettle(main, offerAlarm(main));

		assertEquals(0, notifications(main).size());
		assertEquals("", prefs(main).getString("Id", ""));
	}

	/** The weekly alarm the main screen set for the offers receiver. */
	static ScheduledAlarm offerAlarm(Activity main) {
		// Scans every scheduled alarm for the one whose PendingIntent names DlrOffersReceiver's
		// class. The null check skips alarms whose intents name no component.
		for (ScheduledAlarm alarm : alarms(main).getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if (intent.getComponent() != null
					&& DlrOffersReceiver.class.getName().equals(intent.getComponent().getClassName())) {
				return alarm;
			}
		}
		throw new AssertionError("no alarm for DlrOffersReceiver");
	}

	/** Fires the alarm and returns the notification the receiver posts. */
	static Notification fire(Activity main, ScheduledAlarm alarm) {
		// Clearing first means a count above zero can only come from this firing, and get(0) is
		// its notification.
		main.getSystemService(NotificationManager.class).cancelAll();
		alarms(main).fireAlarm(alarm);
		TestSupport.waitUntil(() -> notifications(main).size() > 0);
		return notifications(main).getAllNotifications().get(0);
	}

	/** Fires the alarm and waits until the receiver's background check has been handled. */
	private static void fireAndSettle(Activity main, ScheduledAlarm alarm) {
		// Nothing is posted when no offer applies, so there is nothing to wait for. Instead, a
		// marker is queued on AsyncTask.SERIAL_EXECUTOR, which runs tasks one at a time in
		// submission order, so a task queued earlier has finished by the time the marker runs. The
		// final idle runs whatever that task posted back to the main thread.
		main.getSystemService(NotificationManager.class).cancelAll();
		alarms(main).fireAlarm(alarm);
		TestSupport.idle();
		AtomicBoolean done = new AtomicBoolean();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		TestSupport.waitUntil(done::get);
		TestSupport.idle();
	}

	private static ShadowAlarmManager alarms(Activity main) {
		return shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
	}

	private static ShadowNotificationManager notifications(Activity main) {
		return shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private static SharedPreferences prefs(Activity main) {
		// These preferences hold the id of the last offer posted.
		return main.getSharedPreferences("DealerOfferAlert", Context.MODE_PRIVATE);
	}
}
