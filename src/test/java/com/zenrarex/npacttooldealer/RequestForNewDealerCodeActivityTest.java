/*
 * Fills the new-dealer-code request form and checks what reaches the server's request store, the
 * thank-you dialog, and field validation. open() starts the app with no dealer saved and goes from
 * the first screen to the form. thanks() returns the latest alert dialog only while it shows a
 * thank-you message, so it also serves as the waiting condition for the asynchronous submission.
 */
package com.zenrarex.npacttooldealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import standin.Data;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RequestForNewDealerCodeActivityTest {

	@Before
	public void setUp() {
		TestSupport.serverUp();
	}

	@Test
	public void aGoodRequestIsRecordedAndThanked() {
		Activity screen = open();
		set(screen, R.id.txtRCompanyName, "Nova Computers");
		set(screen, R.id.txtROwnerName, "Anil Rao");
		set(screen, R.id.txtRDlrMob, "9811122233");
		set(screen, R.id.txtRDlrEmail, "Anil@Mail.Nova2.co.in");
		set(screen, R.id.txtRDlrState, "Maharashtra");
		set(screen, R.id.txtRDlrDist, "Nashik");
		set(screen, R.id.txtRDlrCity, "Nashik");
		set(screen, R.id.txtRMonthlyQty, "25");
		// The submission completes asynchronously; waitUntil runs the looper until the thank-you
		// dialog shows, for at most 15 seconds.
		TestSupport.click(screen, R.id.btnRNewDlrCode);
		TestSupport.waitUntil(() -> thanks() != null);

		// Exactly one row is stored; the state holds a '#' suffix the screen adds to the typed
		// name, and other_state stays empty.
		List<Map<String, String>> requests = Data.rows("new_dealer_requests");
		assertEquals(1, requests.size());
		Map<String, String> request = requests.get(0);
		assertEquals("Nova Computers", request.get("company"));
		assertEquals("9811122233", request.get("mobile"));
		assertEquals("Anil@Mail.Nova2.co.in", request.get("email"));
		assertEquals("Maharashtra#122,162", request.get("state"));
		assertEquals("Nashik", request.get("district"));
		assertEquals("", request.get("other_state"));
		// The submission is not made over plain HTTP to that path.
		assertFalse(StandInServer.askedOverHttp("www.dealer-codes.example", "/dlrcode/dbRqst.asp"));

		// Confirming the dialog closes the form.
		thanks().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aRequestTheServerFailsIsNotThanked() {
		// Makes the server fail the submission path for this test only; serverUp in setUp clears
		// it again.
		StandInServer.fail("www.dealer-codes.example", "/dlrcode/dbRqst.asp");
		Activity screen = open();
		set(screen, R.id.txtRCompanyName, "Nova Computers");
		set(screen, R.id.txtROwnerName, "Anil Rao");
		set(screen, R.id.txtRDlrMob, "9811122233");
		TestSupport.click(screen, R.id.btnRNewDlrCode);
		// A failure is reported only by a toast; no thank-you dialog appears and the form stays
		// open.
		TestSupport.waitUntil(() -> ShadowToast.showedToast("Couldn't connect to server"));
		assertNull(thanks());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void missingFieldsAreCompulsoryAndAShortMobileIsInvalid() {
		Activity screen = open();
		set(screen, R.id.txtROwnerName, "Anil Rao");
		TestSupport.click(screen, R.id.btnRNewDlrCode);
		// Empty required fields get "Compulsory." while the filled owner name has no error.
		assertEquals("Compulsory.", error(screen, R.id.txtRCompanyName));
		assertEquals("Compulsory.", error(screen, R.id.txtRDlrMob));
		assertNull(((EditText) screen.findViewById(R.id.txtROwnerName)).getError());

		set(screen, R.id.txtRCompanyName, "Nova Computers");
		set(screen, R.id.txtRDlrMob, "98111");
		TestSupport.click(screen, R.id.btnRNewDlrCode);
		// A five-digit mobile fails the length check; neither attempt opens a dialog or stores a
		// request.
		assertEquals("InValid Mobile Number.", error(screen, R.id.txtRDlrMob));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(Data.rows("new_dealer_requests").isEmpty());
	}

	/** The registration screen (first start) → "Request New Dealer Code". */
	private static Activity open() {
		// With no dealer info saved, launching opens the registration screen.
		Activity first = TestSupport.launch();
		TestSupport.click(first, R.id.buttonRequestForNewDlrCode);
		Activity screen = TestSupport.next(first);
		assertTrue(screen instanceof RequestForNewDealerCodeActivity);
		return screen;
	}

	/** The "Thank you" dialog once it shows. */
	private static AlertDialog thanks() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The latest dialog may be an older or dismissed one, so it must also be showing and carry
		// the thank-you text; String.valueOf turns a null message into "null" instead of throwing.
		return dialog != null && dialog.isShowing()
				&& String.valueOf(shadowOf(dialog).getMessage()).startsWith("Thank you") ? dialog : null;
	}

	private static void set(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String error(Activity screen, int id) {
		// With no error set, this returns "null".
		return String.valueOf(((EditText) screen.findViewById(id)).getError());
	}
}
