/*
 * Tests the reactivate key screen, reached from the dealer portal menu, in two steps: validating a
 * licence key with the server, then sending a reactivation request with the dealer's name, mobile
 * and reason. openAndValidate() opens the screen and submits a first key. validate() resubmits
 * another key on the same screen and waits for one exact toast. set() and error() write a field
 * and read its error. Answers come back as toasts, a status dialog and rows in Data's
 * reactivations table.
 */
package com.zenrarex.npacttooldealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import standin.Data;

@RunWith(RobolectricTestRunner.class)
public class ReactivateKeyActivityTest {

	@Before
	public void setUp() {
		TestSupport.serverUp();
	}

	@Test
	public void validatesTheDealersKeyAndSendsTheReactivationRequest() {
		Activity screen = openAndValidate("e-1a2b3c4d5e");
		// The key was typed in lower case and the toast shows it upper-cased.
		assertEquals("Key E-1A2B3C4D5E can be reactivated", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.txtComment).getVisibility());
		set(screen, R.id.txtDlrName, "Ravi Patil");
		set(screen, R.id.txtDlrMob, "9822011111");
		set(screen, R.id.txtComment, "Motherboard replaced");
		TestSupport.click(screen, R.id.btnReactivateKey);
		// The button is disabled while the request is out, so a second tap cannot send it again.
		assertFalse(screen.findViewById(R.id.btnReactivateKey).isEnabled());
		// The status dialog is recognised by its txtKey view, since another dialog may be the
		// latest before it appears.
		TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.txtKey) != null);

		Dialog status = ShadowDialog.getLatestDialog();
		assertEquals("E-1A2B3C4D5E", ((TextView) status.findViewById(R.id.txtKey)).getText().toString());
		assertEquals("Reactivation request of E-1A2B3C4D5E is received",
				((TextView) status.findViewById(R.id.textStatus)).getText().toString());
		List<Map<String, String>> rows = Data.rows("reactivations");
		// The last row is the one this request added.
		Map<String, String> sent = rows.get(rows.size() - 1);
		assertEquals("A-12345", sent.get("dealer"));
		assertEquals("E-1A2B3C4D5E", sent.get("lic_key"));
		assertEquals("Motherboard replaced", sent.get("reason"));
		// Closing the status dialog hides the request fields again.
		status.findViewById(R.id.declineButton).performClick();
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.txtDlrName).getVisibility());
	}

	@Test
	public void refusesAShortKeyAnotherDealersKeyAndAKeyAtItsLimit() {
		Activity screen = openAndValidate("E-1A2B3C");
		// The 8-character key is refused on the field, which is why openAndValidate did not wait
		// for a toast.
		assertEquals("Invalid Key Length !", error(screen, R.id.txtLicKey));

		// A 12-character key activated by another dealer is refused, and the reactivate button
		// stays hidden.
		validate(screen, "E-5E6F708192", "Key E-5E6F708192 is not activated by dealer A-12345");
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.btnReactivateKey).getVisibility());

		validate(screen, "P-4D5E6F7081", "Reactivation Limit Exceeds !");
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.txtDlrName).getVisibility());
		// The refusals leave the table at 3 rows.
		assertEquals(3, Data.rows("reactivations").size());
	}

	@Test
	public void reactivateNeedsEveryFieldAndATenDigitMobile() {
		Activity screen = openAndValidate("A-2B3C4D5E6F");
		set(screen, R.id.txtDlrMob, "98220");
		TestSupport.click(screen, R.id.btnReactivateKey);

		assertEquals("Compulsory", error(screen, R.id.txtDlrName));
		assertEquals("Compulsory", error(screen, R.id.txtComment));
		assertEquals("Invalid Mobile Number", error(screen, R.id.txtDlrMob));
		// The already validated key gets no error: only the request fields are checked on this
		// click.
		assertNull(((EditText) screen.findViewById(R.id.txtLicKey)).getError());
		// Lets queued work run first, so a request sent despite the errors would show in the
		// count.
		TestSupport.idle();
		assertEquals(3, Data.rows("reactivations").size());
	}

	/** Portal menu → Reactivate Key, types the key and validates it; waits for the answer when the key is 12 long. */
	private static Activity openAndValidate(String key) {
		DealerPortalMenuActivity menu = TestSupport.openMenu();
		TestSupport.click(menu, R.id.btnReactivateKey);
		Activity screen = TestSupport.next(menu);
		set(screen, R.id.txtLicKey, key);
		TestSupport.click(screen, R.id.btn_Add);
		// Keys of other lengths are refused at once with a field error, so there is no toast to
		// wait for.
		if (key.length() == 12) {
			TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		}
		return screen;
	}

	private static void validate(Activity screen, String key, String toast) {
		set(screen, R.id.txtLicKey, key);
		TestSupport.click(screen, R.id.btn_Add);
		// The wait matches the exact toast text, so a toast left from an earlier key cannot end
		// it.
		TestSupport.waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void set(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String error(Activity screen, int id) {
		CharSequence error = ((EditText) screen.findViewById(id)).getError();
		return error == null ? null : error.toString();
	}
}
