/*
 * Checks the batch-verification screen: the batch number built from three spinners plus typed
 * digits, the answer dialog's text and icon, validation of the digits, and the inward-stock button
 * that opens a web page. check() types, presses and waits for the answer dialog; text() and icon()
 * read it.
 */
package com.zenrarex.npacttooldealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VerifyDealerBatchActivityTest {

	@Before
	public void setUp() {
		TestSupport.serverUp();
	}

	@Test
	public void checksTheBatchBuiltFromTheSpinnersAndTheDigits() {
		Activity screen = open();
		((Spinner) screen.findViewById(R.id.spinner1)).setSelection(2);
		((Spinner) screen.findViewById(R.id.spinner3)).setSelection(1);
		((Spinner) screen.findViewById(R.id.spinner4)).setSelection(2);
		// With these spinner choices and digits, the dialog shows the combined batch number.
		Dialog dialog = check(screen, "20001");

		assertEquals("Batch Issued To A Dealer Of Another District", text(dialog, R.id.textView));
		assertEquals("PN-E-X20-03-20001", text(dialog, R.id.text_batchNumber));
		// The icon is compared by the drawable resource it was created from.
		assertEquals(R.drawable.exmlation_yellow, icon(dialog));
	}

	@Test
	public void anEmptyNumberIsCompulsoryAndAnUnknownBatchIsInvalid() {
		Activity screen = open();
		// A dialog is already the latest on opening; its still being latest proves the empty check
		// opened none.
		Dialog login = ShadowDialog.getLatestDialog();
		TestSupport.click(screen, R.id.btn_CheckBatch);
		assertEquals("Compulsory", ((EditText) screen.findViewById(R.id.txtCheckBatch)).getError().toString());
		assertSame(login, ShadowDialog.getLatestDialog());

		Dialog dialog = check(screen, "99999");
		assertEquals("Invalid Batch Number, Not Issued By The Company", text(dialog, R.id.textView));
		// An unknown batch shows an empty batch number and the red-cross icon.
		assertEquals("", text(dialog, R.id.text_batchNumber));
		assertEquals(R.drawable.cross_red, icon(dialog));
	}

	@Test
	public void inwardStockOpensTheDealersInvoiceList() {
		Activity screen = open();
		TestSupport.click(screen, R.id.btn_CheckInwardStock);

		// The screen finishes itself as it opens the web page.
		assertTrue(screen.isFinishing());
		Activity page = TestSupport.next(screen);
		assertTrue(page instanceof NPSocialActivity);
		// The page's URL sits in a static field, with the dealer code as a query parameter.
		assertTrue(NPSocialActivity.url.startsWith("http://portal.example/android/dealer/invoicelist?dlrcode="));
		// The WebView is the first child of the content view.
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(NPSocialActivity.url, shadowOf(web).getLastLoadedUrl());
	}

	/** Portal menu → Verify Batch. */
	private static Activity open() {
		DealerPortalMenuActivity menu = TestSupport.openMenu();
		TestSupport.click(menu, R.id.btnCheckBatch_Menu);
		return TestSupport.next(menu);
	}

	/** Types the digits, checks the batch and returns the dialog with the answer. */
	private static Dialog check(Activity screen, String digits) {
		// Lets the screen finish pending startup work before the digits are typed.
		TestSupport.idle();
		((EditText) screen.findViewById(R.id.txtCheckBatch)).setText(digits);
		TestSupport.click(screen, R.id.btn_CheckBatch);
		// Waits for the answer dialog, identified by its batch-number view, since another dialog
		// is already the latest.
		TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.text_batchNumber) != null);
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static int icon(Dialog dialog) {
		// Reads the resource id the image view's drawable was created from.
		return shadowOf(((ImageView) dialog.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId();
	}
}
