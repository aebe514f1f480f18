/*
 * Tests the screen of companion app buttons reached from the dealer menu. A button launches its
 * app when the package has a launcher activity. Otherwise it opens the app's store page through a
 * market: link, and when no activity handles that link it opens the https store page instead.
 */
package com.zenrarex.npacttooldealer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class DocTrackerAppActivityTest {

	@Before
	public void setUp() {
		TestSupport.serverUp();
	}

	@Test
	public void anInstalledAppIsLaunchedElseItsStorePageOpens() {
		ComponentName main = new ComponentName("com.zenrarex.keybank", "com.zenrarex.keybank.MainActivity");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// Registers a launcher activity for this package, so the screen finds the app installed.
		TestSupport.installApp(main, launcher);
		DocTrackerAppActivity apps = open();

		TestSupport.click(apps, R.id.btnDukanApp);
		assertEquals(main, shadowOf(apps).getNextStartedActivity().getComponent());
		// No app is installed for this button, so the store link opens.
		TestSupport.click(apps, R.id.btnDocTracker);
		Intent store = shadowOf(apps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.zenrarex.npavdoclocker", store.getDataString());
	}

	@Test
	public void withoutAStoreAppTheStoreWebPageOpens() {
		ShadowPackageManager packages = shadowOf(TestSupport.context().getPackageManager());
		ResolveInfo browser = new ResolveInfo();
		// Adds a browser activity that resolves only the https page. No activity handles the
		// market: link.
		browser.activityInfo = packages.addActivityIfNotPresent(new ComponentName("com.example.browser", "com.example.browser.Browser"));
		String page = "https://play.google.com/store/apps/details?id=com.zenrarex.pio";
		packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(page)), browser);
		DocTrackerAppActivity apps = open();
		// With checkActivities(true), starting an intent that no activity resolves throws
		// ActivityNotFoundException. The market: intent therefore fails and the screen must fall
		// back to the web page.
		shadowOf(apps.getApplication()).checkActivities(true);

		TestSupport.click(apps, R.id.btnPio);
		Intent web = shadowOf(apps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(page, web.getDataString());
	}

	private static DocTrackerAppActivity open() {
		DealerPortalMenuActivity menu = TestSupport.openMenu();
		TestSupport.click(menu, R.id.btnDoc_Tracker);
		return (DocTrackerAppActivity) TestSupport.next(menu);
	}
}
