/*
 * Exercises the renewal count screen, which shows previous, current and next month buttons with
 * their counts and, for the chosen month, a grid of two half-month cells. Tests open it from the
 * menu and read cells through grid, which waits until the adapter holds both cells and then lays
 * the grid out so the cell views exist. From there they open a half's customer list, ask for all
 * renewals of a month, clear the stored data, meet a password that has changed and reopen the
 * screen after the app ends. stored counts the customer rows in the RenewalCust table.
 */
package com.zenrarex.npacttooldealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.YearMonth;

@RunWith(RobolectricTestRunner.class)
public class DealerRenewalCountTest {

	@Before
	public void setUp() {
		TestSupport.serverUp();
	}

	@Test
	public void showsTheMonthsTheirHalvesAndTheCustomersOfAHalf() {
		DealerRenewalCountLastThreeMonthActivity renewals = open(TestSupport.openMenu());
		YearMonth now = YearMonth.now();
		// A button's text is built as year, newline, three-letter month name, a blank line, then
		// the count; the current month's button must end in 4 and the next month's in 2.
		assertEquals(label(now.minusMonths(1)) + "\n\n3", TestSupport.text(renewals, R.id.btnPrevMonth));
		assertEquals(label(now) + "\n\n4", TestSupport.text(renewals, R.id.btnCurrentMonth));
		assertEquals(label(now.plusMonths(1)) + "\n\n2", TestSupport.text(renewals, R.id.btnNextMonth));
		GridView grid = grid(renewals);
		// mm is the two-digit month, a slash and the year. Cell 0 spans days 01 to 15 and cell 1
		// runs from 16 to the month's last day, which lengthOfMonth gives as 28, 29, 30 or 31.
		String mm = String.format("%02d/%d", now.getMonthValue(), now.getYear());
		assertEquals("01/" + mm + " To 15/" + mm, cell(grid, 0, R.id.txtMonthDay));
		assertEquals("Renewals : 2", cell(grid, 0, R.id.txtCount));
		assertEquals("16/" + mm + " To " + now.lengthOfMonth() + "/" + mm, cell(grid, 1, R.id.txtMonthDay));

		RenewalCustomerInformationActivity customers = openHalf(renewals, 0);
		assertEquals("Renewal Date : 01/" + mm + " To 15/" + mm, TestSupport.text(customers, R.id.txtRenewalDate));
		ListView list = (ListView) customers.findViewById(R.id.lstRenewal_Customer_Info);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Rahul Shinde", LastActivatedKeysActivityTest.text(LastActivatedKeysActivityTest.row(list, 0), R.id.txtRenewalCustomerName));
		assertEquals("A-5F6172XXXX", LastActivatedKeysActivityTest.text(LastActivatedKeysActivityTest.row(list, 0), R.id.textLicKey));
		// Opening the first half stores its customers, which leaves two rows in RenewalCust.
		assertEquals(2, stored(renewals));

		// In the previous month no half has been opened, so view all finds no stored customers and
		// asks for a download instead.
		TestSupport.click(renewals, R.id.btnPrevMonth);
		grid = grid(renewals);
		assertEquals("Renewals : 1", cell(grid, 1, R.id.txtCount));
		TestSupport.click(renewals, R.id.btnViewAllRenewals);
		assertEquals("Data is not Available, Please download once ", ShadowToast.getTextOfLatestToast());

		// The current month's first half was opened above, so view all now starts the next screen
		// with the month label and the stored customers.
		TestSupport.click(renewals, R.id.btnCurrentMonth);
		TestSupport.click(renewals, R.id.btnViewAllRenewals);
		Intent all = shadowOf(renewals).getNextStartedActivity();
		assertEquals("Renewal Month : " + now.getMonth().name().substring(0, 3) + "-" + now.getYear(), all.getStringExtra("renewalDate"));
		// The customers travel as one string cut by $, and the split count minus one must equal
		// the two rows stored.
		assertEquals(2, all.getStringExtra("renewalcust").split("\\$").length - 1);

		// Clearing empties the table, finishes the screen and blanks the Current_Month preference.
		TestSupport.click(renewals, R.id.btnClearedData);
		assertEquals(0, stored(renewals));
		assertTrue(renewals.isFinishing());
		assertEquals("", renewals.getSharedPreferences("LastThreeMonthCount", Context.MODE_PRIVATE).getString("Current_Month", ""));
	}

	@Test
	public void aPasswordNoLongerValidLogsTheDealerOut() {
		DealerRenewalCountLastThreeMonthActivity renewals = open(TestSupport.openMenu());
		grid(renewals);
		// The remembered password is changed only after the grid has loaded, so the failure comes
		// from the month request made next.
		renewals.getSharedPreferences("DealerPasswordRemember", Context.MODE_PRIVATE).edit()
				.putString("Dealer_Password", "changed").commit();
		TestSupport.click(renewals, R.id.btnNextMonth);
		// A started activity marks the moment the screen has given up and sent the dealer to the
		// main screen.
		TestSupport.waitUntil(() -> shadowOf(renewals).peekNextStartedActivity() != null);

		assertEquals("Invalid Dealer Code / Password", ShadowToast.getTextOfLatestToast());
		assertTrue(renewals.isFinishing());
		assertEquals(RegistrationForActivationActivity.class.getName(),
				shadowOf(renewals).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", renewals.getSharedPreferences("DealerPasswordRemember", Context.MODE_PRIVATE)
				.getString("Dealer_Password", null));
	}

	@Test
	public void aScreenOpenedAnewAfterTheAppWasEndedShowsTheMonthLastChosen() {
		DealerRenewalCountLastThreeMonthActivity renewals = open(TestSupport.openMenu());
		grid(renewals);
		TestSupport.click(renewals, R.id.btnPrevMonth);
		grid(renewals);
		// The system ends the app while the previous month is shown (no onDestroy) and later opens the screen anew.
		DealerRenewalCountLastThreeMonthActivity again = Robolectric.buildActivity(DealerRenewalCountLastThreeMonthActivity.class).setup().get();
		YearMonth prev = YearMonth.now().minusMonths(1);
		String mm = String.format("%02d/%d", prev.getMonthValue(), prev.getYear());
		// The new screen's second cell spans the previous month's 16th to its last day, so the
		// chosen month outlasted the ended app.
		assertEquals("16/" + mm + " To " + prev.lengthOfMonth() + "/" + mm, cell(grid(again), 1, R.id.txtMonthDay));
	}

	static DealerRenewalCountLastThreeMonthActivity open(DealerPortalMenuActivity menu) {
		TestSupport.click(menu, R.id.btnRenewalCount_Menu);
		// The renewal screen starts only after the menu's own work, so the test waits for a
		// started activity before taking it.
		TestSupport.waitUntil(() -> shadowOf(menu).peekNextStartedActivity() != null);
		return (DealerRenewalCountLastThreeMonthActivity) TestSupport.next(menu);
	}

	/** Taps the half-month cell and opens the list of its customers once they have come. */
	static RenewalCustomerInformationActivity openHalf(DealerRenewalCountLastThreeMonthActivity renewals, int cell) {
		GridView grid = grid(renewals);
		// performItemClick needs the cell's child view, which exists only because grid has laid
		// the grid out.
		grid.performItemClick(grid.getChildAt(cell), cell, cell);
		TestSupport.waitUntil(() -> shadowOf(renewals).peekNextStartedActivity() != null);
		return (RenewalCustomerInformationActivity) TestSupport.next(renewals);
	}

	/** The month's cells, once the server's counts are drawn. */
	private static GridView grid(DealerRenewalCountLastThreeMonthActivity renewals) {
		GridView grid = (GridView) renewals.findViewById(R.id.gridlayout);
		// The test waits for both half-month items before layout, so the grid is never laid out
		// with an empty adapter.
		TestSupport.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		// Measuring and laying out at a fixed 480 by 800 makes the grid create the child views
		// that getChildAt and cell read.
		grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 480, 800);
		return grid;
	}

	private static String cell(GridView grid, int i, int id) {
		return LastActivatedKeysActivityTest.text(grid.getChildAt(i), id);
	}

	private static String label(YearMonth month) {
		return month.getYear() + "\n" + month.getMonth().name().substring(0, 3);
	}

	private static long stored(Context context) {
		// Counts the RenewalCust rows through a DatabaseHelper opened on
		// RenewalCustomerInformation at version 5.
		return DatabaseUtils.queryNumEntries(new DatabaseHelper(context, "RenewalCustomerInformation", null, 5)
				.getReadableDatabase(), "RenewalCust");
	}
}
