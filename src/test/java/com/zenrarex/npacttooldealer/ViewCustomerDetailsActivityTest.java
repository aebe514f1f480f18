/*
 * Robolectric tests of the Customer Details search screen, reached from the portal menu. Each test
 * opens the screen through open() and runs a search through search(), which picks the search type
 * in the spinner, types the text and presses search. Results come back after the click returns, so
 * the tests wait for the list's adapter or the toast text before asserting. The tests cover a name
 * match that can be dialled, a blank input, and a key with no match.
 */
package com.zenrarex.npacttooldealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ViewCustomerDetailsActivityTest {

	@Before
	public void setUp() {
		TestSupport.serverUp();
	}

	@Test
	public void findsTheDealersCustomerByNameAndDialsHim() {
		Activity screen = open();
		// The name is searched (index 2) in lower case with spaces around it, and the test still
		// expects exactly the one customer "Amit Kulkarni".
		search(screen, 2, " kulkarni ");
		ListView list = (ListView) screen.findViewById(R.id.searchActivatedKeys);
		// The adapter is set only when the search answer arrives, so it stays null until then. The
		// second test relies on this with assertNull.
		TestSupport.waitUntil(() -> list.getAdapter() != null);

		assertEquals(1, list.getAdapter().getCount());
		// A null convertView makes the adapter build a fresh row, so the row's fields can be read
		// without laying the list out.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Amit Kulkarni", ((TextView) row.findViewById(R.id.txtCustomerName)).getText().toString());
		assertEquals("V-3C4D5E6F70", ((TextView) row.findViewById(R.id.txtActivatedKey)).getText().toString());
		row.findViewById(R.id.btnCallCustMobile).performClick();
		// Robolectric records the started intent instead of launching a dialer, so its action and
		// tel: data can be checked.
		Intent dial = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:9822033333", dial.getDataString());
		assertFalse(StandInServer.askedOverHttp("portal.dealer-portal.example", "/api/SearchKey"));
	}

	@Test
	public void emptyInputIsRefusedAndNoMatchSaysSo() {
		Activity screen = open();
		// Index 1 is the mobile search. Text of only spaces must set an error on the field rather
		// than search.
		search(screen, 1, "  ");
		assertEquals("Invalid Search Input !", ((EditText) screen.findViewById(R.id.editText_lic_key)).getError().toString());

		// Index 0 is the key search. This key has no match, so the screen shows a toast and never
		// sets an adapter.
		search(screen, 0, "E-5E6F708192");
		TestSupport.waitUntil(() -> "No Details Available !".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(((ListView) screen.findViewById(R.id.searchActivatedKeys)).getAdapter());
	}

	/** Portal menu → Customer Details. */
	private static Activity open() {
		DealerPortalMenuActivity menu = TestSupport.openMenu();
		TestSupport.click(menu, R.id.btnView_Customer_Details);
		return TestSupport.next(menu);
	}

	/** Picks the spinner's choice (0 key, 1 mobile, 2 name), types the text and searches. */
	private static void search(Activity screen, int by, String text) {
		((Spinner) screen.findViewById(R.id.spinSearch)).setSelection(by);
		// Lets queued main-looper work, such as the spinner's selection callback, run before the
		// text is typed and search is pressed.
		TestSupport.idle();
		((EditText) screen.findViewById(R.id.editText_lic_key)).setText(text);
		TestSupport.click(screen, R.id.button_searchFromWeb);
	}
}
