/*
 * Tests the offer screen that opens when an offer notification is tapped. The screen shows the
 * offer text, loads the image or reports that there is none, saves the offer in the local database
 * and records a view in Data's offer_views rows. Notifications come either from the alarm path in
 * openOffer or from calling Utils.CustomTextImageNotification or CustomImageNotification directly.
 * tap() then sends the notification's PendingIntent and opens the activity it started, and
 * savedTitle reads back the first saved offer.
 */
package com.zenrarex.npacttooldealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Data;

@RunWith(RobolectricTestRunner.class)
public class DlrSpecialOfferActivityTest {

	@Before
	public void setUp() {
		TestSupport.serverUp();
	}

	@Test
	public void theNotificationOpensTheOfferWithItsImageAndSavesIt() {
		DlrSpecialOfferActivity offer = openOffer(TestSupport.startRegistered());

		assertEquals("Renew 10 keys and get 1 AV PRO key free.", TestSupport.text(offer, R.id.textViewNotificationHeading));
		assertNotNull(((ImageView) offer.findViewById(R.id.imageViewGridItem)).getDrawable());
		assertEquals(View.INVISIBLE, offer.findViewById(R.id.btn_ViewMore).getVisibility());
		// The image is downloaded into the app's files directory under its own name.
		assertTrue(new File(offer.getFilesDir(), "offer1.png").length() > 0);
		// DatabaseHelper is opened with the same database name and version 5 as savedTitle. The
		// returned cursor is closed by the test.
		Cursor saved = new DatabaseHelper(offer, "RenewalCustomerInformation", null, 5).getOfferDetails();
		assertTrue(saved.moveToFirst());
		assertEquals("offer1.png", saved.getString(saved.getColumnIndex("ImageName")));
		assertEquals("Renewal Bonus Offer", saved.getString(saved.getColumnIndex("OfferTitle")));
		saved.close();
		Map<String, String> view = Data.rows("offer_views").get(0);
		// The view is reported to the server under the dealer's code.
		assertEquals(TestSupport.CODE, view.get("dealer"));
	}

	@Test
	public void anOfferWithAnEmptyImageLinkIsShownAndSaved() {
		RegistrationForActivationActivity main = TestSupport.startRegistered();
		// The image link is empty, so the screen shows a text instead of a picture. The know-more
		// argument is the string "null", and the View More button then stays invisible.
		Utils.CustomTextImageNotification(main, "Renewal Bonus Offer", new Intent(main, DlrSpecialOfferActivity.class),
				"Renew 10 keys and get 1 AV PRO key free.", "", "null", "01/05/2025", "28/06/2025", "OF102");
		DlrSpecialOfferActivity offer = tap(main);

		assertEquals("Renew 10 keys and get 1 AV PRO key free.", TestSupport.text(offer, R.id.textViewNotificationHeading));
		assertEquals("No Offer Image Available.", TestSupport.text(offer, R.id.textNotification));
		assertEquals(View.INVISIBLE, offer.findViewById(R.id.btn_ViewMore).getVisibility());
		assertEquals("Renewal Bonus Offer", savedTitle(offer));
	}

	@Test
	public void anImageOnlyOfferShowsItsImageAndIsSaved() {
		RegistrationForActivationActivity main = TestSupport.startRegistered();
		Utils.CustomImageNotification(main, "Renewal Bonus Offer", new Intent(main, DlrSpecialOfferActivity.class),
				"http://portal.example/dlroffer/images/offer1.png", "null", "01/05/2025", "28/06/2025", "OF102");
		DlrSpecialOfferActivity offer = tap(main);
		// The image loads in the background, so the test waits both for the view record and for
		// the progress bar to hide.
		TestSupport.waitUntil(() -> Data.rows("offer_views").size() > 0
				&& offer.findViewById(R.id.progressBarLoadImage).getVisibility() == View.INVISIBLE);

		assertNotNull(((ImageView) offer.findViewById(R.id.imageViewGridItem)).getDrawable());
		assertEquals("Renewal Bonus Offer", savedTitle(offer));
	}

	private static DlrSpecialOfferActivity tap(Context main) {
		// The directly posted notification is looked up under id 0.
		Notification posted = shadowOf(main.getSystemService(NotificationManager.class)).getNotification(0);
		try {
			// Sending the PendingIntent acts as the tap. A CanceledException is turned into a test
			// failure.
			posted.contentIntent.send();
		} catch (PendingIntent.CanceledException e) {
			throw new AssertionError(e);
		}
		// The start is read from the application's shadow because the PendingIntent starts the
		// activity outside any activity.
		return (DlrSpecialOfferActivity) TestSupport.open(
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	private static String savedTitle(Context offer) {
		Cursor saved = new DatabaseHelper(offer, "RenewalCustomerInformation", null, 5).getOfferDetails();
		assertTrue(saved.moveToFirst());
		String title = saved.getString(saved.getColumnIndex("OfferTitle"));
		saved.close();
		return title;
	}

	/**
	 * Main screen's weekly alarm → the offer notification → its tap, in a process the alarm started (the launcher's
	 * static prefs unset): the offer screen once its image is saved.
	 */
	static DlrSpecialOfferActivity openOffer(RegistrationForActivationActivity main) {
		// The count is taken before the open, so the wait below needs a new view row rather than
		// one left by an earlier open.
		int views = Data.rows("offer_views").size();
		Notification posted = DlrOffersReceiverTest.fire(main, DlrOffersReceiverTest.offerAlarm(main));
		// Clearing this static field means the offer screen cannot use the values the launcher
		// screen would have set.
		DealerInformationActivity.sp = null;
		try {
			posted.contentIntent.send();
		} catch (PendingIntent.CanceledException e) {
			throw new AssertionError(e);
		}
		DlrSpecialOfferActivity offer = (DlrSpecialOfferActivity) TestSupport.open(
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// The progress bar hides once the image load is over.
		TestSupport.waitUntil(() -> offer.findViewById(R.id.progressBarLoadImage).getVisibility() == View.INVISIBLE
				&& Data.rows("offer_views").size() > views);
		return offer;
	}
}
