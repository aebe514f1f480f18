/*
 * Drives the dealer birth-date screen end to end: it opens from the menu's birthday button, takes
 * a date from a DatePickerDialog and a name, and posts them. It then checks the server-side row in
 * the dealer_birthdays table, the toasts, the DealerBday preference, and that the menu reopened
 * afterwards hides its birthday button. The other tests cover validation failures, which open no
 * dialog and save nothing, and a failed request, which keeps the screen open and writes no
 * preference. Each test starts from TestSupport.serverUp so the data tables begin empty.
 */
package com.zenrarex.npacttooldealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Data;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DealerBdayActivityTest {

	@Before
	public void setUp() {
		TestSupport.serverUp();
	}

	@Test
	public void recordsThePickedBirthDateAndTheMenuHidesTheButtonAfter() {
		DealerPortalMenuActivity menu = TestSupport.openMenu();
		// The mobile field is prefilled from the logged-in dealer's saved details before anything
		// is typed.
		DealerBdayActivity screen = open(menu);
		assertEquals("9876543210", TestSupport.text(screen, R.id.txtDlrMobile));
		TestSupport.click(screen, R.id.txtDlrBday);
		// Tapping the date field opens a DatePickerDialog, picked up here as the latest dialog.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month 4 with day 9 is shown as "1978/5/9": year,
		// month plus one and day, without zero padding.
		picker.updateDate(1978, 4, 9);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button's listener writes the date into the field through the main looper,
		// so the looper is run before reading it.
		TestSupport.idle();
		assertEquals("1978/5/9", TestSupport.text(screen, R.id.txtDlrBday));
		((EditText) screen.findViewById(R.id.txtDlrName)).setText("Ravi Patil");
		TestSupport.click(screen, R.id.btnSubmit);
		// The screen finishes only after the server accepts the post, so finishing marks the end
		// of the asynchronous submit.
		TestSupport.waitUntil(() -> screen.isFinishing());

		// The firm name stored with the row is not typed on this screen, so the app must add it
		// from the dealer's saved details.
		Map<String, String> row = Data.find("dealer_birthdays", "dealer", "A-12345");
		assertEquals("Ravi Patil", row.get("owner"));
		assertEquals("1978/5/9", row.get("birthday"));
		assertEquals("Sai Computers", row.get("firm"));
		// showedToast searches every toast shown, so the server's confirmation text can be checked
		// even though the app's own "Saved Successfully" toast comes after it.
		assertTrue(ShadowToast.showedToast("Birth date 1978/5/9 of Ravi Patil is saved for A-12345."));
		assertEquals("Birth date Saved Successfully!", ShadowToast.getTextOfLatestToast());
		assertEquals("1978/5/9", screen.getSharedPreferences("DealerBday", Context.MODE_PRIVATE).getString("Dlr_Bday", ""));
		Intent back = shadowOf(screen).getNextStartedActivity();
		assertEquals(DealerPortalMenuActivity.class.getName(), back.getComponent().getClassName());
		// Opening the Intent the screen started back to the menu proves the menu reads the saved
		// birth date and hides the button.
		assertEquals(View.GONE, TestSupport.open(back).findViewById(R.id.button_Bday).getVisibility());
	}

	@Test
	public void aNameStartingWithASpaceOrAShortMobileIsNotSent() {
		DealerBdayActivity screen = open(TestSupport.openMenu());
		((EditText) screen.findViewById(R.id.txtDlrBday)).setText("1978/5/9");
		Dialog shown = ShadowDialog.getLatestDialog();
		EditText name = (EditText) screen.findViewById(R.id.txtDlrName);
		// A leading space makes the name invalid even though the rest of it is the same valid name
		// used above.
		name.setText(" Ravi Patil");
		TestSupport.click(screen, R.id.btnSubmit);
		assertEquals("Invalid Dealer Name", name.getError().toString());

		name.setText("Ravi Patil");
		EditText mobile = (EditText) screen.findViewById(R.id.txtDlrMobile);
		// Five digits are rejected; the ten-digit number prefilled before was accepted in the
		// first test.
		mobile.setText("98765");
		TestSupport.click(screen, R.id.btnSubmit);
		assertEquals("Invalid Mobile Number", mobile.getError().toString());

		assertSame(shown, ShadowDialog.getLatestDialog());
		assertTrue(Data.rows("dealer_birthdays").isEmpty());
		assertTrue(screen.getSharedPreferences("DealerBday", Context.MODE_PRIVATE).getString("Dlr_Bday", "").isEmpty());
	}

	@Test
	public void aFailedSubmissionIsShownAndNothingSaved() {
		DealerBdayActivity screen = open(TestSupport.openMenu());
		// From here on, requests to this host and path fail, so the submit ends in the "Couldn't
		// connect to server" toast instead of a saved row.
		StandInServer.fail("api.example", "/FFAPPTOSERV/api/dealerbirthday/addDealerdob");
		((EditText) screen.findViewById(R.id.txtDlrBday)).setText("1978/5/9");
		((EditText) screen.findViewById(R.id.txtDlrName)).setText("Ravi Patil");
		TestSupport.click(screen, R.id.btnSubmit);
		TestSupport.waitUntil(() -> "Couldn't connect to server".equals(ShadowToast.getTextOfLatestToast()));

		// On failure the screen stays open and no birth date reaches the preference, unlike the
		// success path.
		assertFalse(screen.isFinishing());
		assertTrue(screen.getSharedPreferences("DealerBday", Context.MODE_PRIVATE).getString("Dlr_Bday", "").isEmpty());
	}

	private static DealerBdayActivity open(DealerPortalMenuActivity menu) {
		// The birthday button is visible on a menu opened before any birth date is saved.
		TestSupport.click(menu, R.id.button_Bday);
		return (DealerBdayActivity) TestSupport.next(menu);
	}
}
