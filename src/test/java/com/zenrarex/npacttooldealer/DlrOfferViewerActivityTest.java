/*
 * Checks the saved-offers viewer that the dealer menu opens through openViewer(). Offers are saved
 * on the device by DlrSpecialOfferActivityTest.openOffer, which fires the weekly alarm and opens
 * the posted notification. The first test does this twice, the second time after adding a second
 * offer, so that two offers are saved. With nothing saved, the viewer hides the list and shows its
 * no-offers text instead.
 */
package com.zenrarex.npacttooldealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.Data;

@RunWith(RobolectricTestRunner.class)
public class DlrOfferViewerActivityTest {

	@Before
	public void setUp() {
		TestSupport.serverUp();
	}

	@Test
	public void savedOffersShowNewestFirstAndATapShowsItsNameAndImage() {
		RegistrationForActivationActivity main = TestSupport.startRegistered();
		DlrSpecialOfferActivityTest.openOffer(main);
		// The new offer has the id OF102, unlike OF101, which the first open saved. The receiver
		// therefore does not treat it as already seen and posts it on the next alarm.
		Map<String, String> festive = new LinkedHashMap<String, String>();
		festive.put("id", "OF102");
		festive.put("state", "Maharashtra");
		festive.put("district", "Pune");
		festive.put("title", "Festive Offer");
		festive.put("info", "Buy 5 packs and get 1 free.");
		festive.put("image", "offer2.png");
		festive.put("type", "3");
		festive.put("know_more", "null");
		Data.add("offers", festive);
		DlrSpecialOfferActivityTest.openOffer(main);

		DlrOfferViewerActivity viewer = openViewer();
		ListView list = (ListView) viewer.findViewById(R.id.listViewImageList);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.INVISIBLE, viewer.findViewById(R.id.textViewNooffers).getVisibility());
		// Two offers are saved, and the viewer lists the newest first: position 0 is the Festive
		// Offer saved second.
		assertEquals(2, list.getAdapter().getCount());
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("Festive Offer", ((TextView) newest.findViewById(R.id.textViewTitle)).getText().toString());
		assertEquals("offer2.png", ((TextView) newest.findViewById(R.id.textImageName)).getText().toString());
		View older = list.getAdapter().getView(1, null, list);
		assertEquals("Renewal Bonus Offer", ((TextView) older.findViewById(R.id.textViewTitle)).getText().toString());

		// An item click opens a dialog with the image name and the stored picture.
		list.performItemClick(newest, 0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("offer2.png", ((TextView) dialog.findViewById(R.id.textViewImageName)).getText().toString());
		// The picture is set as the view's background, so the bitmap is read through
		// getBackground.
		BitmapDrawable image = (BitmapDrawable) ((ImageView) dialog.findViewById(R.id.imageViewGridItem)).getBackground();
		assertNotNull(image.getBitmap());
	}

	@Test
	public void withNoSavedOfferNoOffersShows() {
		DlrOfferViewerActivity viewer = openViewer();

		// No offer was opened in this test, so nothing is saved.
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.textViewNooffers).getVisibility());
		assertTrue(TestSupport.text(viewer, R.id.textViewNooffers).startsWith("No offers"));
		assertEquals(View.INVISIBLE, viewer.findViewById(R.id.listViewImageList).getVisibility());
	}

	/**
	 * Returns the activity that the offers button of the menu started.
	 */
	private static DlrOfferViewerActivity openViewer() {
		DealerPortalMenuActivity menu = TestSupport.openMenu();
		TestSupport.click(menu, R.id.btnDlrOffers_Menu);
		return (DlrOfferViewerActivity) TestSupport.next(menu);
	}
}
