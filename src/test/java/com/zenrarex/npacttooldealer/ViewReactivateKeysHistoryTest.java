/*
 * Robolectric tests of the reactivation history screen, reached through menu, Reactivate Key and
 * View History by openHistory(). The first test uses the menu from TestSupport.openMenu(). It
 * expects three requests, checks the third row's fields, including a key masked with asterisks,
 * and expects the no-history text to stay hidden. The second test stores a different dealer's
 * registration in the "DealerInfo" preferences. It then logs in through the main screen with that
 * dealer's password, and expects the no-history text shown and the list hidden. The history
 * arrives asynchronously, so each test waits for the adapter or the visibility change before
 * asserting.
 */
package com.zenrarex.npacttooldealer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewReactivateKeysHistoryTest {

	@Before
	public void setUp() {
		TestSupport.serverUp();
	}

	@Test
	public void listsTheDealersReactivationRequests() {
		Activity history = openHistory(TestSupport.openMenu());
		ListView list = (ListView) history.findViewById(R.id.lstReactivateKeys);
		// The adapter is set only once the history answer arrives.
		TestSupport.waitUntil(() -> list.getAdapter() != null);

		assertEquals(3, list.getAdapter().getCount());
		// Index 2 is the third request, and its serial number reads "3" because numbering starts
		// at 1.
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("3", text(row, R.id.txtSrNo_listItem));
		// The key is expected with its last four characters replaced by asterisks.
		assertEquals("P-4D5E6F****", text(row, R.id.txtKey_listItem));
		assertEquals("Neha Deshmukh", text(row, R.id.txtCust_item));
		// In this row the txtPoint_listItem field is expected to hold the customer's mobile
		// number.
		assertEquals("9822055555", text(row, R.id.txtPoint_listItem));
		// With rows present, the no-history text stays invisible.
		assertEquals(View.INVISIBLE, history.findViewById(R.id.txtNoHistory).getVisibility());
	}

	@Test
	public void aDealerWithoutRequestsSeesNoHistory() {
		// The dealer code and portal password used to log in as a dealer who is expected to have
		// no reactivation requests.
		Activity history = openHistory(openMenuAs("C-34567", "karnataka789"));
		View none = history.findViewById(R.id.txtNoHistory);
		// Waits for the no-history text to become visible; the list is then expected to be hidden.
		TestSupport.waitUntil(() -> none.getVisibility() == View.VISIBLE);

		assertEquals("No Reactivation History Available", ((TextView) none).getText().toString());
		assertEquals(View.INVISIBLE, history.findViewById(R.id.lstReactivateKeys).getVisibility());
	}

	/** Portal menu → Reactivate Key → View History. */
	private static Activity openHistory(DealerPortalMenuActivity menu) {
		TestSupport.click(menu, R.id.btnReactivateKey);
		Activity reactivate = TestSupport.next(menu);
		TestSupport.click(reactivate, R.id.btnViewHistory);
		return TestSupport.next(reactivate);
	}

	/** The main screen registered as another dealer → dealer login with its password → the portal menu. */
	private static DealerPortalMenuActivity openMenuAs(String code, String password) {
		// commit() writes these values before returning, so they are in place when launch() starts
		// the main screen.
		TestSupport.context().getSharedPreferences("DealerInfo", Context.MODE_PRIVATE).edit().putString("Code", code)
				.putString("MobNo", "9988776655").putString("State", "Karnataka").putString("District", "Bangalore").commit();
		Activity main = TestSupport.launch();
		TestSupport.click(main, R.id.btnDlrLogin);
		Activity login = TestSupport.next(main);
		((TextView) login.findViewById(R.id.txtdlrPortalPassword)).setText(password);
		TestSupport.click(login, R.id.btnLogin);
		// Login is checked after the click returns, so the test waits until the login screen has
		// queued the menu activity.
		TestSupport.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		return (DealerPortalMenuActivity) TestSupport.next(login);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
