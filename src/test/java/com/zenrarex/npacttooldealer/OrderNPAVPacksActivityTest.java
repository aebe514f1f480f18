/*
 * Tests ordering antivirus packs from the dealer portal menu: picking a pack type from a popup
 * list, entering a count and comments, and sending the order. A successful order shows an
 * AlertDialog with the order number and leaves a row in Data's pack_orders table. The dialog's OK
 * button empties the count and comment fields. The second test checks the count field's input
 * limits, and that an empty count is refused on the field itself, with no dialog and no row.
 */
package com.zenrarex.npacttooldealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Data;

@RunWith(RobolectricTestRunner.class)
public class OrderNPAVPacksActivityTest {

	@Before
	public void setUp() {
		TestSupport.serverUp();
	}

	@Test
	public void ordersThePickedPackAndOkClearsTheForm() {
		OrderNPAVPacksActivity order = open();
		TestSupport.click(order, R.id.btnPackType);
		// The pack list opens in a PopupWindow, not among the activity's own views, so it is
		// fetched through the application shadow.
		PopupWindow popup = shadowOf(order.getApplication()).getLatestPopupWindow();
		ListView types = (ListView) popup.getContentView().findViewById(R.id.listViewPackType);
		assertEquals(11, types.getCount());
		// Position 1 of the 11 entries is NP Total Security Pro; choosing it labels the button
		// with that name and closes the popup.
		shadowOf(types).performItemClick(1);
		assertEquals("NP Total Security Pro", TestSupport.text(order, R.id.btnPackType));
		assertFalse(popup.isShowing());
		((EditText) order.findViewById(R.id.txtNoOfPacks)).setText("25");
		((EditText) order.findViewById(R.id.txtComments)).setText("Before the month end");
		TestSupport.click(order, R.id.btnOrderNow);

		// A ProgressDialog is also an AlertDialog, so the wait skips it and stops only once the
		// answer dialog is showing.
		TestSupport.waitUntil(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing();
		});
		AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Your order No. 1 for 25 NP Total Security Pro packs has been placed successfully.",
				shadowOf(answer).getMessage().toString());
		// The row is looked up by the order number the message quotes, and it carries the
		// logged-in dealer code A-12345.
		Map<String, String> row = Data.find("pack_orders", "order_no", "1");
		assertEquals("A-12345", row.get("dealer"));
		assertEquals("NP Total Security Pro", row.get("pack"));
		assertEquals("25", row.get("count"));
		assertEquals("Before the month end", row.get("comments"));

		answer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the OK handler's posted work run before the fields are read.
		TestSupport.idle();
		assertEquals("", TestSupport.text(order, R.id.txtNoOfPacks));
		assertEquals("", TestSupport.text(order, R.id.txtComments));
	}

	@Test
	public void aCountOutside1To1000IsNotTakenAndAnEmptyCountIsInvalidInput() {
		OrderNPAVPacksActivity order = open();
		EditText count = (EditText) order.findViewById(R.id.txtNoOfPacks);
		// Appending a fifth digit to 1000 would give 10000, which the field rejects, so the text
		// stays 1000; 0 is rejected the same way and leaves the field empty.
		count.setText("1000");
		count.append("0");
		assertEquals("1000", count.getText().toString());
		count.setText("0");
		assertEquals("", count.getText().toString());

		// The latest dialog is kept so the check below can prove the click opened no new one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		TestSupport.click(order, R.id.btnOrderNow);
		assertEquals("Invalid Input", count.getError().toString());
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(Data.rows("pack_orders").isEmpty());
	}

	private static OrderNPAVPacksActivity open() {
		DealerPortalMenuActivity menu = TestSupport.openMenu();
		TestSupport.click(menu, R.id.btnOrderNPAVPacks);
		return (OrderNPAVPacksActivity) TestSupport.next(menu);
	}
}
