/*
 * Drives the renewal-customer list of the dealer portal through its per-row and bulk buttons, and
 * checks the intents each button starts and the counters it stores. open() reaches the list
 * through the menu and the renewal-count screen. click() presses a view inside one list row and
 * runs the main looper so the started intent is recorded. sent() unwraps the share chooser to the
 * send intent inside it. count() reads the per-customer SMS or WhatsApp counter straight from the
 * activity's SQLite database.
 */
package com.zenrarex.npacttooldealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RenewalCustomerInformationActivityTest {

	@Before
	public void setUp() {
		// Resets the server and its seed data so every test starts with the same customers and
		// zero counters.
		TestSupport.serverUp();
	}

	@Test
	public void callsRemindsBySmsAndWhatsAppAndOpensTheTopUpOfAKey() {
		RenewalCustomerInformationActivity customers = open();
		ListView list = (ListView) customers.findViewById(R.id.lstRenewal_Customer_Info);

		// Row 0 is the first customer in the order open() describes; the call button opens the
		// dialer with the bare ten-digit number.
		click(list, 0, R.id.btnCall);
		Intent dial = shadowOf(customers).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:9822066666", dial.getDataString());

		// A row's SMS goes through a chooser; the wrapped send intent carries the number with a
		// +91 prefix under "address", and that customer's stored count becomes 1.
		click(list, 1, R.id.btnSendSms);
		Intent sms = sent(customers);
		assertTrue(sms.getStringExtra(Intent.EXTRA_TEXT).startsWith("Dear Customer [Neha Deshmukh]"));
		assertTrue(sms.getStringExtra(Intent.EXTRA_TEXT).contains("Authorised Dealer: Sai Computers \nMob: 9876543210"));
		assertEquals("+919822055555", sms.getStringExtra("address"));
		assertEquals(1, count(customers, "smsCountForEachCustomer", "Neha Deshmukh"));

		// Send Remaining lists only customers not yet messaged: the second customer already has
		// one SMS, so only the first number, followed by ';', is sent.
		TestSupport.click(customers, R.id.btnSendRemaining);
		sms = sent(customers);
		assertEquals("9822066666;", sms.getStringExtra("address"));
		assertTrue(sms.getStringExtra("sms_body").contains("Sai Computers Mobile:9876543210"));
		// Send All lists both numbers in row order, each ending in ';', and raises the second
		// customer's count from 1 to 2, so bulk sends are counted too.
		TestSupport.click(customers, R.id.btnSendAll);
		assertEquals("9822066666;9822055555;", sent(customers).getStringExtra("address"));
		assertEquals(2, count(customers, "smsCountForEachCustomer", "Neha Deshmukh"));

		// Registers the WhatsApp package on the device before its button is pressed.
		LastActivatedKeysActivityTest.installWhatsApp();
		click(list, 0, R.id.btnWhatsapp);
		Intent whatsApp = shadowOf(customers).getNextStartedActivity();
		assertEquals("com.whatsapp", whatsApp.getPackage());
		// The message is URL-encoded in the link, so spaces become '+' and square brackets become
		// %5B and %5D.
		assertTrue(whatsApp.getDataString().startsWith("https://api.whatsapp.com/send?phone=+919822066666&text=Dear+Customer+%5BRahul+Shinde%5D"));
		assertEquals(1, count(customers, "whatsappCountForEachCustomer", "Rahul Shinde"));
		// After the send, the row's WhatsApp label shows the sent state.
		assertEquals("Whats App Sent", LastActivatedKeysActivityTest.text(LastActivatedKeysActivityTest.row(list, 0), R.id.txtWACount));

		// Tapping a row's licence key opens the top-up screen with that key already in the old-key
		// field.
		click(list, 1, R.id.textLicKey);
		Activity topUp = TestSupport.next(customers);
		assertTrue(topUp instanceof DealerPortalTopUpActivity);
		assertEquals("E-4E5F617283", TestSupport.text(topUp, R.id.txtOldKey));
	}

	@Test
	public void aCustomerGetsAtMostThreeSms() {
		RenewalCustomerInformationActivity customers = open();
		ListView list = (ListView) customers.findViewById(R.id.lstRenewal_Customer_Info);
		// Three sends take the second customer to the limit; each sent() consumes its chooser so
		// the next check sees a fresh intent.
		for (int i = 0; i < 3; i++) {
			click(list, 1, R.id.btnSendSms);
			sent(customers);
		}
		// The fourth press is refused with a toast and no chooser.
		click(list, 1, R.id.btnSendSms);
		assertEquals("Already You Sent Message Three Times,You Can't Send SMS.", ShadowToast.getTextOfLatestToast());
		// Remaining covers only the first customer; pressed again, both customers have a message,
		// so it is refused.
		TestSupport.click(customers, R.id.btnSendRemaining);
		assertEquals("9822066666;", sent(customers).getStringExtra("address"));
		TestSupport.click(customers, R.id.btnSendRemaining);
		assertEquals("Already You Sent Sms To All Customer", ShadowToast.getTextOfLatestToast());
		// Send All now skips the capped second customer; the first customer's count goes 1 (from
		// Remaining), then 2, then 3.
		for (int i = 0; i < 2; i++) {
			TestSupport.click(customers, R.id.btnSendAll);
			assertEquals("9822066666;", sent(customers).getStringExtra("address"));
		}
		// Every customer has reached three, so a third Send All is refused; the first customer's
		// final count is 3.
		TestSupport.click(customers, R.id.btnSendAll);
		assertEquals("Already You Sent SMS Three Times To All Customer", ShadowToast.getTextOfLatestToast());
		assertEquals(3, count(customers, "smsCountForEachCustomer", "Rahul Shinde"));
	}

	/** The customers of the first half of this month: Rahul Shinde (Hadapsar), then Neha Deshmukh (Pune). */
	private static RenewalCustomerInformationActivity open() {
		// Index 0 of the renewal-count screen is the first half of the month.
		return DealerRenewalCountTest.openHalf(DealerRenewalCountTest.open(TestSupport.openMenu()), 0);
	}

	private static void click(ListView list, int row, int id) {
		// The row view comes from another test's helper; the id is looked up inside that row,
		// because each row repeats the same view ids.
		View view = LastActivatedKeysActivityTest.row(list, row).findViewById(id);
		view.performClick();
		// Runs the main looper so work posted by the click finishes before the test reads the
		// started intent.
		TestSupport.idle();
	}

	/** The message the chooser was opened with. */
	private static Intent sent(Activity customers) {
		// getNextStartedActivity consumes the intent, so successive calls return successive
		// starts; the assertion fails if the start was not a chooser.
		Intent chooser = shadowOf(customers).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send;
	}

	private static long count(Activity activity, String table, String customer) {
		// The two tables name their counters differently; any table starting with "sms" reads
		// SmsCount, any other reads waCount.
		String column = table.startsWith("sms") ? "SmsCount" : "waCount";
		// Opens the app's database under that name at version 5; longForQuery returns the first
		// column of the first row, and the subselect maps the customer's name to id1.
		return DatabaseUtils.longForQuery(new DatabaseHelper(activity, "RenewalCustomerInformation", null, 5).getReadableDatabase(),
				"select " + column + " from " + table + " where id1 = (select id from RenewalCust where Cust_Name = ?)",
				new String[] { customer });
	}
}
