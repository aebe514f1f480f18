/*
 * Runs under Robolectric with the server started before each case. It opens the About screen from
 * the portal menu and checks the version text. It then clicks each button and checks the intent it
 * started, using the assertOpens helper for the ones that open a page.
 */
package com.zenrarex.npacttooldealer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityAboutTest {

	/**
	 * The store page that the share text, Rate Us and Check For Updates all point to.
	 */
	private static final String PLAY_PAGE = "https://play.google.com/store/apps/details?id=com.zenrarex.npacttooldealer";

	@Before
	public void setUp() {
		TestSupport.serverUp();
	}

	@Test
	public void showsTheVersionAndOpensShareRateUpdateAndSocialPages() {
		DealerPortalMenuActivity menu = TestSupport.openMenu();
		TestSupport.click(menu, R.id.btnAboutUs);
		ActivityAbout about = (ActivityAbout) TestSupport.next(menu);
		assertEquals("Version : 1.0", TestSupport.text(about, R.id.textView_AppVersion));

		TestSupport.click(about, R.id.button_Share);
		// getNextStartedActivity returns the intent started after the click.
		Intent chooser = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
		// The chooser wraps the real share intent in EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals("ExampleVendor Dealer Portal App", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(PLAY_PAGE, share.getStringExtra(Intent.EXTRA_TEXT));

		assertOpens(about, R.id.buttonRateUs, PLAY_PAGE);
		assertOpens(about, R.id.buttonCheckForUpdates, PLAY_PAGE);
		// Each of the four social icons is expected to open its own page.
		assertOpens(about, R.id.imageFacebook, "https://www.facebook.com/ExampleVendor/");
		assertOpens(about, R.id.imageTwitter, "https://twitter.com/examplevendor/");
		assertOpens(about, R.id.imageLinkedin, "https://in.linkedin.com/company/examplevendor");
		assertOpens(about, R.id.imageInstagram, "https://www.instagram.com/examplevendor/");
	}

	/**
	 * Clicks one view and expects it to start an ACTION_VIEW intent whose data is exactly the
	 * given page.
	 */
	private static void assertOpens(ActivityAbout about, int id, String page) {
		TestSupport.click(about, id);
		Intent view = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(page, view.getDataString());
	}
}
