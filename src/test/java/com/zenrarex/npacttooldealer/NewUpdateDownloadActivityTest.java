/*
 * Tests the version check that runs when a registered dealer starts the main screen, and the
 * update notice screen it can open. A release row put in Data's app_versions table before the
 * start makes a newer version available. The main screen then starts the notice and shows a toast,
 * and the notice lists the release's features and opens its download link. Without that row the
 * check only records the day in the LastUpdateDate preferences and starts nothing.
 */
package com.zenrarex.npacttooldealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Data;

@RunWith(RobolectricTestRunner.class)
public class NewUpdateDownloadActivityTest {

	@Before
	public void setUp() {
		TestSupport.serverUp();
	}

	@Test
	public void aNewerVersionOpensTheNoticeWithItsFeaturesAndDownload() {
		Map<String, String> release = new LinkedHashMap<String, String>();
		release.put("version_code", "2");
		release.put("features", "Price list zoom; Scheme sharing on WhatsApp");
		release.put("url_apk", "http://www.vendor.example/download.aspx?app=npacttooldealer&v=2");
		Data.add("app_versions", release);
		RegistrationForActivationActivity main = TestSupport.startRegistered();
		// The check finishes in the background, so the test polls until something has been
		// started; peek leaves the intent in place for the next line to take.
		TestSupport.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);

		Intent notice = shadowOf(main).getNextStartedActivity();
		assertEquals(NewUpdateDownloadActivity.class.getName(), notice.getComponent().getClassName());
		assertEquals("New Version is Available", ShadowToast.getTextOfLatestToast());
		// A newer version must not leave the appversion_np_act.bin file in the app's files
		// directory.
		assertFalse(new File(main.getFilesDir(), "appversion_np_act.bin").exists());
		NewUpdateDownloadActivity screen = (NewUpdateDownloadActivity) TestSupport.open(notice);
		// The features string is split at "; " into numbered entries, each followed by a blank
		// line: two features give "1) ..." and "2) ...".
		assertEquals("1) Price list zoom\r\n\r\n2) Scheme sharing on WhatsApp\r\n\r\n", TestSupport.text(screen, R.id.txtNewFeatures));
		TestSupport.click(screen, R.id.btnDownload);
		Intent download = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(Uri.parse("http://www.vendor.example/download.aspx?app=npacttooldealer&v=2"), download.getData());
	}

	@Test
	public void theSameVersionOnlyNotesTheDayOfTheCheck() {
		RegistrationForActivationActivity main = TestSupport.startRegistered();
		// The stored UPDATEDATE key is the only sign that the check has ended, and after it no
		// activity may be pending.
		TestSupport.waitUntil(() -> main.getSharedPreferences("LastUpdateDate", Context.MODE_PRIVATE).contains("UPDATEDATE"));

		assertNull(shadowOf(main).peekNextStartedActivity());
	}
}
