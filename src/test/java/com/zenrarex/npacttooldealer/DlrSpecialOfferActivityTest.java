package com.zenrarex.npacttooldealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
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
		assertTrue(new File(offer.getFilesDir(), "offer1.png").length() > 0);
		Cursor saved = new DatabaseHelper(offer, "RenewalCustomerInformation", null, 5).getOfferDetails();
		assertTrue(saved.moveToFirst());
		assertEquals("offer1.png", saved.getString(saved.getColumnIndex("ImageName")));
		assertEquals("Renewal Bonus Offer", saved.getString(saved.getColumnIndex("OfferTitle")));
		saved.close();
		Map<String, String> view = Data.rows("offer_views").get(0);
		assertEquals(TestSupport.CODE, view.get("dealer"));
	}

	/**
	 * Main screen's weekly alarm → the offer notification → its tap, in a process the alarm started (the launcher's
	 * static prefs unset): the offer screen once its image is saved.
	 */
	static DlrSpecialOfferActivity openOffer(RegistrationForActivationActivity main) {
		int views = Data.rows("offer_views").size();
		Notification posted = DlrOffersReceiverTest.fire(main, DlrOffersReceiverTest.offerAlarm(main));
		DealerInformationActivity.sp = null;
		try {
			posted.contentIntent.send();
		} catch (PendingIntent.CanceledException e) {
			throw new AssertionError(e);
		}
		DlrSpecialOfferActivity offer = (DlrSpecialOfferActivity) TestSupport.open(
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		TestSupport.waitUntil(() -> offer.findViewById(R.id.progressBarLoadImage).getVisibility() == View.INVISIBLE
				&& Data.rows("offer_views").size() > views);
		return offer;
	}
}
