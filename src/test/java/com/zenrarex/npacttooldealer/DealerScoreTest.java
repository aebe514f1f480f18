/*
 * Tests the dealer score, which can be reached from a popup on the main screen and from the portal
 * menu's refresh button. Both paths show 87 for A-12345 and save that score and today's date, in
 * dd-MMM-yyyy form, under DealerScoreLastSeen. An unknown dealer code gets a toast and saves
 * nothing. Until a score has been fetched, the last-seen field reads Not Seen Yet.
 */
package com.zenrarex.npacttooldealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DealerScoreTest {

	@Before
	public void setUp() {
		TestSupport.serverUp();
	}

	@Test
	public void viewScoreShowsTheDealersScoreAndSavesItAsLastSeen() {
		Activity score = open(TestSupport.startRegistered());
		assertEquals("A-12345", TestSupport.text(score, R.id.txtdlrCodeonInbox));
		assertEquals("Not Seen Yet", TestSupport.text(score, R.id.txtDlrScoreLastseen));
		TestSupport.click(score, R.id.btnViewScore);
		// The score comes from the server, so the test waits for 87 before checking that it became
		// the last-seen value.
		TestSupport.waitUntil(() -> TestSupport.text(score, R.id.txtDlrScore).equals("87"));

		assertEquals("87", TestSupport.text(score, R.id.txtDlrScoreLastseen));
		assertEquals(today(), TestSupport.text(score, R.id.txtDateLastseen));
		SharedPreferences seen = score.getSharedPreferences("DealerScoreLastSeen", Context.MODE_PRIVATE);
		assertEquals("87", seen.getString("DlrScore_Last_Seen", ""));
		assertEquals(today(), seen.getString("Date_Last_Seen", ""));
	}

	@Test
	public void theMenusRefreshShowsTheScoreAndSavesItAsLastSeen() {
		DealerPortalMenuActivity menu = TestSupport.openMenu();
		assertEquals("Not Seen Yet", TestSupport.text(menu, R.id.textCurrentScore));
		TestSupport.click(menu, R.id.button_Refresh);
		TestSupport.waitUntil(() -> TestSupport.text(menu, R.id.textCurrentScore).equals("87"));

		assertEquals(today(), TestSupport.text(menu, R.id.txtDateLastseen));
		SharedPreferences seen = menu.getSharedPreferences("DealerScoreLastSeen", Context.MODE_PRIVATE);
		assertEquals("87", seen.getString("DlrScore_Last_Seen", ""));
		assertEquals(today(), seen.getString("Date_Last_Seen", ""));
		// The refresh must reach the score page without a plain HTTP request to its host.
		assertFalse(StandInServer.askedOverHttp("score.dealer-portal.example", "/AndroidDealerActionAPP/dlrscore.aspx"));
	}

	@Test
	public void anUnknownDealerHasNoScore() {
		// Registering a code the server does not know makes the score request come back empty.
		TestSupport.context().getSharedPreferences("DealerInfo", Context.MODE_PRIVATE).edit()
				.putString("Code", "Z-99999").putString("MobNo", "9000000000").commit();
		Activity score = open((RegistrationForActivationActivity) TestSupport.launch());
		TestSupport.click(score, R.id.btnViewScore);
		TestSupport.waitUntil(() -> ShadowToast.showedToast("Data is Not Available"));

		assertEquals("", TestSupport.text(score, R.id.txtDlrScore));
		assertEquals("Not Seen Yet", TestSupport.text(score, R.id.txtDlrScoreLastseen));
		// A failed fetch never writes the last-seen key, so the label keeps Not Seen Yet.
		assertFalse(score.getSharedPreferences("DealerScoreLastSeen", Context.MODE_PRIVATE).contains("DlrScore_Last_Seen"));
	}

	private static Activity open(RegistrationForActivationActivity main) {
		TestSupport.click(main, R.id.btnDlrScore_popup_window);
		return TestSupport.next(main);
	}

	private static String today() {
		// Today's date is formatted as dd-MMM-yyyy in the default locale, to match both the label
		// and the stored value.
		return new SimpleDateFormat("dd-MMM-yyyy").format(new Date());
	}
}
