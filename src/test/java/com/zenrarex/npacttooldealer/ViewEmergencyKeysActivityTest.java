/*
 * Robolectric tests of the emergency loan key screen, which reads keys from the app's local
 * database. The first test inserts two keys directly through DatabaseHelper and opens the screen
 * with an explicit intent. It then expects an alert naming the unpaid key, a two-row list, a
 * browser intent for the unpaid row and a success toast and image for the paid one. The second
 * test inserts nothing and expects the empty-state text, a hidden list and no new alert. Both
 * tests note the latest alert dialog after the menu opens, so that a new one can be told apart by
 * identity.
 */
package com.zenrarex.npacttooldealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ViewEmergencyKeysActivityTest {

	@Before
	public void setUp() {
		TestSupport.serverUp();
	}

	@Test
	public void listsTheLoanKeysChecksTheUnpaidOneAndOpensItsPaymentPage() {
		TestSupport.openMenu();
		// Whatever dialog the menu left showing is kept here, so waitUntil can detect the screen's
		// own alert as a different object.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// Opens the named database at version 5, so the rows exist before the screen reads them.
		DatabaseHelper db = new DatabaseHelper(TestSupport.context(), "RenewalCustomerInformation", null, 5);
		// The third argument is "1" here and "0" below. The assertions treat "0" as payment not
		// received and "1" as paid.
		db.insertLoanKeyDetails("E-9L8K7J6H5G", "02/01/2025", "1");
		db.insertLoanKeyDetails("E-1L2K3J4H5G", "14/03/2025", "0");
		Activity screen = TestSupport.open(new Intent(TestSupport.context(), ViewEmergencyKeysActivity.class));
		TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);

		AlertDialog unpaid = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Emergency Loan Key", shadowOf(unpaid).getTitle().toString());
		// The message has two spaces before "For", and it is matched exactly.
		assertEquals("Payment Not Received  For Key E-1L2K3J4H5G", shadowOf(unpaid).getMessage().toString());
		ListView list = (ListView) screen.findViewById(R.id.lstEmergencyLoanKey);
		assertEquals(2, list.getAdapter().getCount());
		// Row 0 is the key inserted second, dated 14/03/2025, so the list shows that key ahead of
		// the one dated 02/01/2025.
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("E-1L2K3J4H5G", ((TextView) newest.findViewById(R.id.txtKey_list)).getText().toString());
		newest.findViewById(R.id.txtstatus_list).performClick();
		Intent payment = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, payment.getAction());
		// Only the host of the payment page is checked, not its path or query.
		assertEquals("www.dealer-portal.example", payment.getData().getHost());

		// Row 1 is the paid key. Tapping its status image gives a toast instead of starting an
		// activity.
		ImageView paid = (ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.txtstatus_list);
		paid.performClick();
		assertEquals("Payment Done !!!", ShadowToast.getTextOfLatestToast());
		// getCreatedFromResId tells which drawable resource the image was given, here the success
		// icon.
		assertEquals(R.drawable.success, shadowOf(paid.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void withoutLoanKeysItSaysSoAndChecksNothing() {
		TestSupport.openMenu();
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		Activity screen = TestSupport.open(new Intent(TestSupport.context(), ViewEmergencyKeysActivity.class));
		// Nothing is awaited here. After idling, the check is that no alert appeared and the empty
		// view is shown.
		TestSupport.idle();

		assertEquals(View.VISIBLE, screen.findViewById(R.id.textViewNoEmergencyKey).getVisibility());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.lstEmergencyLoanKey).getVisibility());
		// assertSame passes only if the latest alert is still the one from the menu, so the screen
		// raised no payment alert.
		assertSame(login, ShadowAlertDialog.getLatestAlertDialog());
	}
}
