/*
 * Checks the scheme template screen, which shows the scheme picture for the dealer's district, the
 * days left until the scheme ends, and a button that shares the picture on WhatsApp. Scheme facts
 * live in the DlrSchemeTemplateInfo preferences: imageNameDlrPrice, lastChangeddate, and EndDate
 * in M/d/yyyy form followed by 12:00:00 AM. Tests seed these keys or the dealer's district before
 * opening the screen, to reach each path: a fresh fetch, an ended scheme, no running scheme, a
 * fetch by the CheckSchemeTemplateReceiver broadcast, a stored file whose name holds an encoded
 * space, a failed picture download and a non-English locale. gallery catches what the screen
 * writes to the picture store.
 */
package com.zenrarex.npacttooldealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.zenrarex.npacttooldealer.receiver.CheckSchemeTemplateReceiver;
import com.zenrarex.npacttooldealer.touchimageview.TouchImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Data;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DealerSchemeTemplateActivityTest {

	@Before
	public void setUp() {
		TestSupport.serverUp();
	}

	@Test
	public void showsTheSchemeWithItsRemainingDaysAndSharesItOnWhatsApp() {
		DealerPortalMenuActivity menu = TestSupport.openMenu();
		DealerSchemeTemplateActivity screen = open(menu);
		// The picture arrives only after a download, so the test waits for the image view's
		// drawable.
		TestSupport.waitUntil(() -> ((TouchImageView) screen.findViewById(R.id.touchImageview)).getDrawable() != null);

		Map<String, String> scheme = Data.find("schemes", "district", "Pune");
		LocalDate end = LocalDate.parse(scheme.get("end_date"), DateTimeFormatter.ofPattern("dd/MM/yyyy"));
		// Days left is the whole-day gap from today to the end date, so an end ten days ahead
		// reads Remaining Days : 10.
		assertEquals("Remaining Days : " + ChronoUnit.DAYS.between(LocalDate.now(), end), TestSupport.text(screen, R.id.textViewWarningMsg));
		SharedPreferences info = screen.getSharedPreferences("DlrSchemeTemplateInfo", Context.MODE_PRIVATE);
		// The end date is stored month first without leading zeros: an end on day 5 of month 3 is
		// stored as 3/5/ plus the year, then 12:00:00 AM.
		assertEquals(end.format(DateTimeFormatter.ofPattern("M/d/yyyy")) + " 12:00:00 AM", info.getString("EndDate", ""));

		// On a second visit the picture is already on the device, so it shows at once and the
		// share button is visible.
		DealerSchemeTemplateActivity again = open(menu);
		assertNotNull(((TouchImageView) again.findViewById(R.id.touchImageview)).getDrawable());
		assertEquals(View.VISIBLE, again.findViewById(R.id.btnSendScheme).getVisibility());
		// The stream is registered before the tap, so the image written while sharing is caught.
		ByteArrayOutputStream gallery = gallery(again);
		TestSupport.click(again, R.id.btnSendScheme);
		Intent chooser = shadowOf(again).getNextStartedActivity();
		// The share is wrapped in a chooser, and the send intent itself is the chooser's
		// EXTRA_INTENT.
		Intent send = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("com.whatsapp", send.getPackage());
		assertEquals("image/jpeg", send.getType());
		// The shared stream is entry 1 of the picture store, the same entry that gallery
		// registered.
		assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(gallery.size() > 0);
	}

	@Test
	public void anEndedSchemeWarnsAndTheNewOneIsFetched() {
		DealerPortalMenuActivity menu = TestSupport.openMenu();
		SharedPreferences info = menu.getSharedPreferences("DlrSchemeTemplateInfo", Context.MODE_PRIVATE);
		// A long-past end date and an old change date make the screen treat the stored scheme as
		// ended.
		info.edit().putString("EndDate", "1/15/2024 12:00:00 AM").putString("lastChangeddate", "01/12/2023").commit();
		DealerSchemeTemplateActivity screen = open(menu);

		// showedToast searches every toast shown, because later toasts may follow the warning.
		assertTrue(ShadowToast.showedToast("Warning : Scheme has ended on Date : 1/15/2024 12:00:00 AM"));
		// The screen then fetches the current scheme and overwrites EndDate; the test awaits that
		// before reading the image name.
		TestSupport.waitUntil(() -> !info.getString("EndDate", "").equals("1/15/2024 12:00:00 AM"));
		assertEquals("scheme_pune.png", info.getString("imageNameDlrPrice", ""));
		assertTrue(TestSupport.text(screen, R.id.textViewWarningMsg).startsWith("Remaining Days : "));
	}

	@Test
	public void whenTheDealersLatestSchemeHasEndedNoSchemeIsAvailable() {
		// A Nashik scheme changed 60 days ago and ended 20 days ago is added, so this dealer's
		// latest scheme has already ended.
		Map<String, String> ended = new LinkedHashMap<String, String>();
		ended.put("state", "Maharashtra");
		ended.put("district", "Nashik");
		ended.put("image", "scheme_nashik.png");
		ended.put("changed", LocalDate.now().minusDays(60).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));
		ended.put("end_date", LocalDate.now().minusDays(20).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));
		Data.add("schemes", ended);
		DealerPortalMenuActivity menu = TestSupport.openMenu();
		// The district is switched after the menu opens, so only the scheme screen sees Nashik.
		menu.getSharedPreferences("DealerInfo", Context.MODE_PRIVATE).edit().putString("District", "Nashik").commit();
		SharedPreferences info = menu.getSharedPreferences("DlrSchemeTemplateInfo", Context.MODE_PRIVATE);
		info.edit().putString("EndDate", "1/15/2024 12:00:00 AM").commit();
		DealerSchemeTemplateActivity screen = open(menu);

		// With no running scheme, the image name falls back to default.png.
		TestSupport.waitUntil(() -> info.getString("imageNameDlrPrice", "").equals("default.png"));
		assertEquals("No Scheme is available.", TestSupport.text(screen, R.id.textViewWarningMsg));
	}

	@Test
	public void theSchemeCheckBroadcastStoresTheSchemeFacts() {
		DealerPortalMenuActivity menu = TestSupport.openMenu();
		// The broadcast goes straight to the receiver class and fetches the scheme facts with no
		// scheme screen open.
		menu.sendBroadcast(new Intent(menu, CheckSchemeTemplateReceiver.class));
		SharedPreferences info = menu.getSharedPreferences("DlrSchemeTemplateInfo", Context.MODE_PRIVATE);
		TestSupport.waitUntil(() -> info.contains("EndDate"));

		Map<String, String> scheme = Data.find("schemes", "district", "Pune");
		assertEquals("scheme_pune.png", info.getString("imageNameDlrPrice", ""));
		assertEquals(scheme.get("changed"), info.getString("lastChangeddate", ""));
		assertEquals(LocalDate.parse(scheme.get("end_date"), DateTimeFormatter.ofPattern("dd/MM/yyyy"))
				.format(DateTimeFormatter.ofPattern("M/d/yyyy")) + " 12:00:00 AM", info.getString("EndDate", ""));

		// The picture is not stored yet: nothing to share.
		DealerSchemeTemplateActivity screen = open(menu);
		assertEquals(View.GONE, screen.findViewById(R.id.btnSendScheme).getVisibility());
	}

	@Test
	public void aStoredSchemeWithASpaceInItsNameIsShownAndDroppedWhenNoSchemeRuns() throws IOException {
		DealerPortalMenuActivity menu = TestSupport.openMenu();
		menu.getSharedPreferences("DealerInfo", Context.MODE_PRIVATE).edit().putString("District", "Nashik").commit();
		// The file on disk has a real space, while the stored name has %20, and the picture is
		// still shown, so the name is decoded before the file is read.
		File stored = new File(menu.getFilesDir(), "scheme nashik.png");
		Files.copy(Paths.get("stubs/server/data/images/scheme_pune.png"), stored.toPath());
		SharedPreferences info = menu.getSharedPreferences("DlrSchemeTemplateInfo", Context.MODE_PRIVATE);
		info.edit().putString("imageNameDlrPrice", "scheme%20nashik.png").putString("EndDate", "1/15/2024 12:00:00 AM").commit();
		DealerSchemeTemplateActivity screen = open(menu);

		assertNotNull(((TouchImageView) screen.findViewById(R.id.touchImageview)).getDrawable());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.btnSendScheme).getVisibility());
		// Nashik has no running scheme here, so by the time the name falls back to default.png the
		// old file has been deleted.
		TestSupport.waitUntil(() -> info.getString("imageNameDlrPrice", "").equals("default.png"));
		assertFalse(stored.exists());
	}

	@Test
	public void aSchemeWhosePictureFailedIsFetchedAgainOnTheNextVisit() {
		DealerPortalMenuActivity menu = TestSupport.openMenu();
		// Failing only the picture path leaves the scheme facts fetched but the picture missing,
		// and the progress bar turning invisible marks the end of the attempt.
		StandInServer.fail("portal.example", "/dlrscheme/scheme_pune.png");
		DealerSchemeTemplateActivity screen = open(menu);
		TestSupport.waitUntil(() -> screen.findViewById(R.id.progressBarLoadImage).getVisibility() == View.INVISIBLE);

		// With the failure cleared, the next visit downloads the picture again, so a failed
		// picture is never counted as stored.
		StandInServer.clear();
		DealerSchemeTemplateActivity again = open(menu);
		TestSupport.waitUntil(() -> ((TouchImageView) again.findViewById(R.id.touchImageview)).getDrawable() != null);
	}

	@Test
	public void theRemainingDaysAreCountedUnderALocaleWithOtherAmPmMarkers() {
		DealerPortalMenuActivity menu = TestSupport.openMenu();
		LocalDate end = LocalDate.now().plusDays(10);
		// An end ten days ahead is stored in the screen's own format with an English AM marker.
		menu.getSharedPreferences("DlrSchemeTemplateInfo", Context.MODE_PRIVATE).edit()
				.putString("EndDate", end.format(DateTimeFormatter.ofPattern("M/d/yyyy")) + " 12:00:00 AM").commit();
		Locale before = Locale.getDefault();
		// Under Locale.CHINA the stored date must still parse to ten days; the finally block
		// restores the default locale so later tests are not affected.
		Locale.setDefault(Locale.CHINA);
		try {
			DealerSchemeTemplateActivity screen = open(menu);
			assertEquals("Remaining Days : 10", TestSupport.text(screen, R.id.textViewWarningMsg));
		} finally {
			Locale.setDefault(before);
		}
	}

	/** The device's picture store, where the screen puts the image it shares (the first picture it inserts). */
	static ByteArrayOutputStream gallery(Context context) {
		ByteArrayOutputStream gallery = new ByteArrayOutputStream();
		// Robolectric's content resolver shadow hands this stream to whatever opens entry 1 for
		// writing.
		shadowOf(context.getContentResolver()).registerOutputStream(
				Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), gallery);
		return gallery;
	}

	private static DealerSchemeTemplateActivity open(DealerPortalMenuActivity menu) {
		TestSupport.click(menu, R.id.btnSchemeTemplate);
		return (DealerSchemeTemplateActivity) TestSupport.next(menu);
	}
}
