/*
 * Tests the dealer portal login and the menu it opens. A correct password, with its show/hide
 * toggle, starts the menu and stores the password in the DealerPasswordRemember preferences. Once
 * it is stored, the main screen's login button goes straight to the menu. A wrong password is
 * refused with the server's message, and forgot-password shows the server's reply in an alert.
 * Logging out clears the stored password and returns to the main screen with
 * FLAG_ACTIVITY_CLEAR_TOP. Closing the menu ends the Timer thread it starts. The month helper
 * recomputes, from the renewals table, the counts that the menu caches.
 */
package com.zenrarex.npacttooldealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.YearMonth;
import java.util.Map;
import java.util.Set;

import standin.Data;

@RunWith(RobolectricTestRunner.class)
public class DealerPortalLoginActivityTest {

	@Before
	public void setUp() {
		TestSupport.serverUp();
	}

	@Test
	public void theRightPasswordOpensTheMenuAndIsRemembered() {
		// startRegistered gives a main screen whose dealer is already saved, so the login screen
		// can prefill the code.
		RegistrationForActivationActivity main = TestSupport.startRegistered();
		DealerPortalLoginActivity login = open(main);
		assertEquals("A-12345", TestSupport.text(login, R.id.txtdlrCode_login));
		EditText password = (EditText) login.findViewById(R.id.txtdlrPortalPassword);
		password.setText(TestSupport.PASSWORD);
		// The first tap shows the password and relabels the button "Hide"; the second masks it
		// again.
		TestSupport.click(login, R.id.btnShowHidePassword);
		assertEquals("Hide", TestSupport.text(login, R.id.btnShowHidePassword));
		assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
		TestSupport.click(login, R.id.btnShowHidePassword);
		assertEquals("Show", TestSupport.text(login, R.id.btnShowHidePassword));
		assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

		TestSupport.click(login, R.id.btnLogin);
		// Login replies asynchronously, so the test waits until an activity has been started
		// before taking it.
		TestSupport.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		DealerPortalMenuActivity menu = (DealerPortalMenuActivity) TestSupport.next(login);
		assertEquals("A-12345", TestSupport.text(menu, R.id.txtDlrCode));
		assertEquals(TestSupport.PASSWORD, remembered().getString("Dealer_Password", ""));
		// Both the password and its status flag must be stored for the main screen to skip the
		// login.
		assertTrue(remembered().getBoolean("Dealer_Password_Status", false));

		// The login's reply carries the renewal counts of last, this and next month, as the menu caches them.
		TestSupport.click(menu, R.id.btnRenewalCount_Menu);
		// The renewal count screen is started only once the counts are cached, which is why this
		// waits before reading the preferences.
		TestSupport.waitUntil(() -> shadowOf(menu).peekNextStartedActivity() != null);
		assertEquals(DealerRenewalCountLastThreeMonthActivity.class.getName(),
				shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		SharedPreferences counts = menu.getSharedPreferences("LastThreeMonthCount", Context.MODE_PRIVATE);
		assertEquals(month(-1), counts.getString("Prev_Month", ""));
		assertEquals(month(0), counts.getString("Current_Month", ""));
		assertEquals(month(1), counts.getString("Next_Month", ""));

		// With the password remembered, the same login button now opens the menu instead of the
		// login screen.
		TestSupport.click(main, R.id.btnDlrLogin);
		assertTrue(TestSupport.next(main) instanceof DealerPortalMenuActivity);
	}

	@Test
	public void aWrongPasswordShowsTheServersMessageAndClearsTheField() {
		DealerPortalLoginActivity login = open(TestSupport.startRegistered());
		EditText password = (EditText) login.findViewById(R.id.txtdlrPortalPassword);
		// A password that differs from the right one only in its last character is refused.
		password.setText("pass124");
		TestSupport.click(login, R.id.btnLogin);
		TestSupport.waitUntil(() -> ShadowToast.showedToast("Invalid Dlrcode / PassWord"));
		assertEquals("", password.getText().toString());
		assertNull(shadowOf(login).peekNextStartedActivity());
		assertEquals("", remembered().getString("Dealer_Password", "x"));
		assertFalse(remembered().getBoolean("Dealer_Password_Status", true));
	}

	@Test
	public void forgotPasswordShowsTheServersReply() {
		DealerPortalLoginActivity login = open(TestSupport.startRegistered());
		TestSupport.click(login, R.id.btnForgotPassword);
		// Forgot-password first asks for confirmation; only the positive button sends the request.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The reply arrives later as a second alert, so the test waits for its text rather than
		// for any dialog.
		TestSupport.waitUntil(() -> message().startsWith("Your Password"));
		// The mobile number and email address come back partly masked, exactly as the server sends
		// them.
		assertEquals("Your Password has been sent to your registered Mobile No. 98XXXXX210 and Email-ID "
				+ "shXXXXXXXXXXXXX@example.com.", message());
	}

	@Test
	public void logoutYesForgetsThePasswordAndReturnsToTheMainScreen() {
		DealerPortalMenuActivity menu = TestSupport.openMenu();
		TestSupport.click(menu, R.id.btnLogOut);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The logout dialog is a custom layout, so its yes button is found by id rather than
		// through getButton.
		dialog.findViewById(R.id.button_yes).performClick();
		TestSupport.idle();

		assertEquals("", remembered().getString("Dealer_Password", "x"));
		assertFalse(remembered().getBoolean("Dealer_Password_Status", true));
		Intent back = shadowOf(menu).getNextStartedActivity();
		assertEquals(RegistrationForActivationActivity.class.getName(), back.getComponent().getClassName());
		// The flag is tested bit-wise because other flags may be set on the same Intent.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// After logout, the main screen's login button opens the login screen again, proving that
		// the remembered password was dropped.
		assertTrue(open((RegistrationForActivationActivity) TestSupport.open(back)) instanceof DealerPortalLoginActivity);
	}

	@Test
	public void closingTheMenuStopsTheTimerThatBlinksItsRewardCount() {
		TestSupport.startRegistered();
		// The set of threads before the menu is built lets the loop below find only the threads it
		// started.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<DealerPortalMenuActivity> menu = Robolectric.buildActivity(DealerPortalMenuActivity.class,
				new Intent(TestSupport.context(), DealerPortalMenuActivity.class)).setup();
		Thread timer = null;
		// java.util.Timer names its threads "Timer-N"; the loop keeps the last new thread with
		// that prefix, so it stays null if the menu starts none.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			timer = t.getName().startsWith("Timer-") && !before.contains(t) ? t : timer;
		}
		assertNotNull(timer);
		// Running the menu through pause, stop and destroy must cancel the timer, after which its
		// thread exits.
		menu.pause().stop().destroy();
		Thread blink = timer;
		TestSupport.waitUntil(() -> !blink.isAlive());
	}

	private static DealerPortalLoginActivity open(RegistrationForActivationActivity main) {
		TestSupport.click(main, R.id.btnDlrLogin);
		return (DealerPortalLoginActivity) TestSupport.next(main);
	}

	/**
	 * The password store is read through the application context, so it is the same file whichever
	 * activity wrote it.
	 */
	private static SharedPreferences remembered() {
		return TestSupport.context().getSharedPreferences("DealerPasswordRemember", Context.MODE_PRIVATE);
	}

	/**
	 * Returns "" while no alert dialog exists yet, so the waitUntil condition can call startsWith
	 * without a null check.
	 */
	private static String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** "MON-YYYY-N": A-12345's renewals in the month this many months from now, as the menu stores them. */
	private static String month(int plus) {
		// YearMonth handles year wrap-around, so plus -1 in January gives the previous December.
		YearMonth month = YearMonth.now().plusMonths(plus);
		// Matches renewal dates that end in "/MM/yyyy"; for example, month value 7 gives "/07/"
		// followed by the year.
		String suffix = String.format("/%02d/%d", month.getMonthValue(), month.getYear());
		int n = 0;
		for (Map<String, String> row : Data.rows("renewals")) {
			// Counts only this dealer's rows; the ternary adds 1 or 0 per row.
			n += row.get("dealer").equals(TestSupport.CODE) && row.get("renewal_date").endsWith(suffix) ? 1 : 0;
		}
		// The month name is cut to its first three capitals, so JULY becomes "JUL" and the result
		// reads "JUL-" plus the year, "-" and the count.
		return month.getMonth().name().substring(0, 3) + "-" + month.getYear() + "-" + n;
	}
}
