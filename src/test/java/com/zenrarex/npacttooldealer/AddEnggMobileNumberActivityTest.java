/*
 * Drives AddEnggMobileNumberActivity from the portal menu against the running server. Each case
 * types a name and mobile number through fill, clicks Add, and checks the dialog from answer, the
 * form fields, and the engineers rows read back through Data. The cases cover a new number, a
 * number already stored, bad input that sends nothing, and a password that the server refuses.
 */
package com.zenrarex.npacttooldealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.EditText;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Data;

@RunWith(RobolectricTestRunner.class)
public class AddEnggMobileNumberActivityTest {

	@Before
	public void setUp() {
		TestSupport.serverUp();
	}

	@Test
	public void addsTheEngineerForTheDealerAndClearsTheForm() {
		AddEnggMobileNumberActivity add = open(TestSupport.openMenu());
		// The intro names the dealer code that openMenu logs in with.
		assertEquals("Add the mobile numbers of the engineers of dealer A-12345", TestSupport.text(add, R.id.txtAddExtraMobileMsg));
		fill(add, "Amit Shah", "9811122233");

		assertEquals("Mobile Number 9811122233 of Amit Shah Added Successfully", shadowOf(answer()).getMessage().toString());
		// On success both fields are cleared, ready for the next engineer.
		assertEquals("", TestSupport.text(add, R.id.txtEnggName));
		assertEquals("", TestSupport.text(add, R.id.txtEnggMobileNumber));
		// The stored row links the new mobile number to the dealer and the engineer's name.
		Map<String, String> row = Data.find("engineers", "mobile", "9811122233");
		assertEquals("A-12345", row.get("dealer"));
		assertEquals("Amit Shah", row.get("name"));
	}

	@Test
	public void aMobileAlreadyStoredIsNotAddedAgainAndTheFormIsKept() {
		AddEnggMobileNumberActivity add = open(TestSupport.openMenu());
		fill(add, "Ravi K", "9822033333");

		// 9822033333 is already among the stored engineers, so the server's refusal is shown as it
		// is.
		assertEquals("Mobile Number Already Exists!", shadowOf(answer()).getMessage().toString());
		assertEquals("Ravi K", TestSupport.text(add, R.id.txtEnggName));
		assertEquals("9822033333", TestSupport.text(add, R.id.txtEnggMobileNumber));
		// Three engineers exist before the case runs; the count staying at 3 shows nothing was
		// added.
		assertEquals(3, Data.rows("engineers").size());
	}

	@Test
	public void anEmptyNameAndAShortMobileShowTheirErrorsAndNothingIsSent() {
		AddEnggMobileNumberActivity add = open(TestSupport.openMenu());
		// Recorded before the click so a later assertSame can prove that no new dialog, and so no
		// progress or answer, appeared.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		fill(add, "", "98111");

		// Both fields are checked in one click, so both errors are set together; "98111" has five
		// digits.
		assertEquals("Engineer Name Is Compulsory", ((EditText) add.findViewById(R.id.txtEnggName)).getError().toString());
		assertEquals("Invalid Mobile Number", ((EditText) add.findViewById(R.id.txtEnggMobileNumber)).getError().toString());
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(3, Data.rows("engineers").size());
	}

	@Test
	public void aPasswordTheServerRefusesLogsTheDealerOut() {
		DealerPortalMenuActivity menu = TestSupport.openMenu();
		// Replaces the remembered password after the menu is open, so the add request carries one
		// that the server refuses.
		menu.getSharedPreferences("DealerPasswordRemember", Context.MODE_PRIVATE).edit().putString("Dealer_Password", "old123").commit();
		AddEnggMobileNumberActivity add = open(menu);
		fill(add, "Amit Shah", "9811122233");

		TestSupport.waitUntil(() -> "Invalid Dealer Code / Password".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(add.isFinishing());
		// The refused login clears the stored password to "", as the Log Out action does.
		assertEquals("", add.getSharedPreferences("DealerPasswordRemember", Context.MODE_PRIVATE).getString("Dealer_Password", null));
		assertEquals(RegistrationForActivationActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
		assertNull(Data.find("engineers", "mobile", "9811122233"));
	}

	/**
	 * Also used by other cases in the package, hence package-private.
	 */
	static AddEnggMobileNumberActivity open(DealerPortalMenuActivity menu) {
		TestSupport.click(menu, R.id.btnAddEnggMobNo_Menu);
		return (AddEnggMobileNumberActivity) TestSupport.next(menu);
	}

	private static void fill(AddEnggMobileNumberActivity add, String name, String mobile) {
		((EditText) add.findViewById(R.id.txtEnggName)).setText(name);
		((EditText) add.findViewById(R.id.txtEnggMobileNumber)).setText(mobile);
		// The click makes the screen read the two fields and, if they pass its checks, send the
		// request.
		TestSupport.click(add, R.id.btnAddEnggMoNo_add);
	}

	/** The dialog with the server's answer, once it has arrived. */
	private static AlertDialog answer() {
		// ProgressDialog is a subclass of AlertDialog, so the spinner is skipped until a
		// different, showing dialog arrives.
		TestSupport.waitUntil(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing();
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
