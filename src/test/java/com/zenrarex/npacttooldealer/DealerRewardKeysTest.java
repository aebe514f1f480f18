/*
 * Tests the screen that lists reward keys not yet activated, opened from the menu's reward button
 * or its badge. The first test checks the list rows, the long-press copy to the clipboard and the
 * count saved in DealerRewardKeyCount. It then logs in again and checks that the new menu shows
 * that count as button text and badge. The other tests cover a dealer with no keys, logged in
 * through openMenuAs, and a remembered password that no longer works, which finishes the screen
 * and blanks the password.
 */
package com.zenrarex.npacttooldealer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DealerRewardKeysTest {

	@Before
	public void setUp() {
		TestSupport.serverUp();
	}

	@Test
	public void listsTheUnusedRewardKeysCopiesOneAndKeepsTheCountForTheBadges() {
		DealerPortalMenuActivity menu = TestSupport.openMenu();
		DealerRewardKeysNotActivitedActivity keys = open(menu, R.id.btnDlrRewardKeys_Menu);
		ListView list = (ListView) keys.findViewById(R.id.lstRewardKeyNotActivated);
		TestSupport.waitUntil(() -> list.getAdapter() != null);
		// The list holds two keys, and the same count of 2 is saved for the menu's badges.
		assertEquals(2, list.getAdapter().getCount());
		View row = LastActivatedKeysActivityTest.row(list, 1);
		assertEquals("2", LastActivatedKeysActivityTest.text(row, R.id.txtSrNo_listItem));
		assertEquals("E-62B3C4D5E6", LastActivatedKeysActivityTest.text(row, R.id.txtKey_listItem));
		assertEquals(2, menu.getSharedPreferences("DealerRewardKeyCount", Context.MODE_PRIVATE).getInt("rewardKeyCount", 0));

		// A long press on the key text copies it, and both the toast and the clipboard's first
		// item carry the key.
		row.findViewById(R.id.txtKey_listItem).performLongClick();
		assertEquals("E-62B3C4D5E6 Licence Key Copied.", ShadowToast.getTextOfLatestToast());
		ClipboardManager clipboard = (ClipboardManager) keys.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("E-62B3C4D5E6", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// Back on the main screen, the remembered password opens the menu at once, with the badges.
		RegistrationForActivationActivity main = TestSupport.startRegistered();
		// With the password remembered, login goes straight to the menu, whose reward button reads
		// the count followed by two spaces.
		TestSupport.click(main, R.id.btnDlrLogin);
		DealerPortalMenuActivity again = (DealerPortalMenuActivity) TestSupport.next(main);
		assertEquals("2  ", TestSupport.text(again, R.id.btnDlrRewardKeys_Menu));
		TextView badge = (TextView) again.findViewById(R.id.textRewardPoint);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("2", badge.getText().toString());
		// Tapping the badge must open the same key list; the cast in open fails if any other
		// screen starts.
		open(again, R.id.textRewardPoint);
	}

	@Test
	public void aDealerWithoutRewardKeysIsToldSo() {
		// With no keys the screen shows its message instead of the list and saves zero; the
		// default of -1 in the check makes a missing count fail.
		DealerPortalMenuActivity menu = openMenuAs("C-34567", "karnataka789");
		DealerRewardKeysNotActivitedActivity keys = open(menu, R.id.btnDlrRewardKeys_Menu);
		TextView none = (TextView) keys.findViewById(R.id.textViewNoRewardKey);
		TestSupport.waitUntil(() -> none.getVisibility() == View.VISIBLE);
		assertEquals("Reward Key Not Available for Activation", none.getText().toString());
		assertEquals(View.GONE, keys.findViewById(R.id.lstRewardKeyNotActivated).getVisibility());
		assertEquals(0, menu.getSharedPreferences("DealerRewardKeyCount", Context.MODE_PRIVATE).getInt("rewardKeyCount", -1));
	}

	@Test
	public void aPasswordNoLongerValidLogsTheDealerOut() {
		DealerPortalMenuActivity menu = TestSupport.openMenu();
		// The password is changed after the menu has opened, so only the key screen's own request
		// meets it.
		menu.getSharedPreferences("DealerPasswordRemember", Context.MODE_PRIVATE).edit()
				.putString("Dealer_Password", "changed").commit();
		DealerRewardKeysNotActivitedActivity keys = open(menu, R.id.btnDlrRewardKeys_Menu);
		// Waiting for the screen to finish lets its request come back before the toast and the
		// password are read.
		TestSupport.waitUntil(keys::isFinishing);
		assertEquals("Invalid Dlrcode / PassWord", ShadowToast.getTextOfLatestToast());
		assertEquals("", menu.getSharedPreferences("DealerPasswordRemember", Context.MODE_PRIVATE)
				.getString("Dealer_Password", null));
	}

	private static DealerRewardKeysNotActivitedActivity open(DealerPortalMenuActivity menu, int button) {
		TestSupport.click(menu, button);
		return (DealerRewardKeysNotActivitedActivity) TestSupport.next(menu);
	}

	/** As TestSupport.openMenu(), for another registered dealer. */
	static DealerPortalMenuActivity openMenuAs(String code, String password) {
		// This dealer's details go into DealerInfo before launch, so the main screen starts
		// registered as this dealer.
		TestSupport.context().getSharedPreferences("DealerInfo", Context.MODE_PRIVATE).edit().putString("Code", code)
				.putString("FirmName", "Sai Systems").putString("MobNo", "9988776655").putString("State", "Karnataka")
				.putString("District", "Bangalore").putString("City", "Bangalore").commit();
		RegistrationForActivationActivity main = (RegistrationForActivationActivity) TestSupport.launch();
		TestSupport.click(main, R.id.btnDlrLogin);
		DealerPortalLoginActivity login = (DealerPortalLoginActivity) TestSupport.next(main);
		((TextView) login.findViewById(R.id.txtdlrPortalPassword)).setText(password);
		TestSupport.click(login, R.id.btnLogin);
		// Login sends a request first, so the menu is taken only once an activity has been
		// started.
		TestSupport.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		return (DealerPortalMenuActivity) TestSupport.next(login);
	}
}
