/*
 * Robolectric tests for the local contact number screen, which open() reaches by clicking through
 * the dealer portal menu. Each test brings the test server up first, then clicks buttons by id and
 * reads the intents the screen starts through its shadow. One test walks all twelve number buttons
 * and checks the dial intent each one starts. The other drives the logout confirmation dialog
 * twice, first answering No and then Yes, and checks the remembered password preferences and the
 * next screen after each answer.
 */
package com.zenrarex.npacttooldealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LocalContactNumberActivityTest {

	@Before
	public void setUp() {
		TestSupport.serverUp();
	}

	@Test
	public void eachNumberButtonOpensTheDialerOnItsNumber() {
		LocalContactNumberActivity screen = open();
		int[] ids = { R.id.btnActivationContactNumber, R.id.btnActivationAlternateContactNumber,
				R.id.btnActivationAlternateContactNumber1, R.id.btnActivationAlternateContactNumber2,
				R.id.btnTechnicalContactNumber, R.id.btnTechnicalAlternateContactNumber,
				R.id.btnTechnicalAlternateContactNumber1, R.id.btnTechnicalAlternateContactNumber2,
				R.id.btnTechnicalAlternateContactNumber3, R.id.btnTechnicalAlternateContactNumber4,
				R.id.btnTechnicalAlternateContactNumber5, R.id.btnTechnicalAlternateContactNumber6 };
		for (int id : ids) {
			TestSupport.click(screen, id);
			// getNextStartedActivity removes the intent it returns, so each pass of the loop sees
			// only the dial intent from its own click.
			Intent dial = shadowOf(screen).getNextStartedActivity();
			assertEquals(Intent.ACTION_DIAL, dial.getAction());
			// The expected number is read from the button's own label rather than a fixed list, so
			// each button must dial exactly what it shows.
			assertEquals("tel:" + ((Button) screen.findViewById(id)).getText(), dial.getData().toString());
		}
	}

	@Test
	public void logoutAsksFirstAndYesClearsThePassword() {
		LocalContactNumberActivity screen = open();
		SharedPreferences password = screen.getSharedPreferences("DealerPasswordRemember", Context.MODE_PRIVATE);
		TestSupport.click(screen, R.id.btnLogOut);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.button_no).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(TestSupport.PASSWORD, password.getString("Dealer_Password", ""));
		// No started intent at all: answering No must neither log out nor navigate.
		assertNull(shadowOf(screen).getNextStartedActivity());

		TestSupport.click(screen, R.id.btnLogOut);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_yes).performClick();
		// Reading with a default of null proves the key was written as an empty string, not
		// removed.
		assertEquals("", password.getString("Dealer_Password", null));
		assertFalse(password.getBoolean("Dealer_Password_Status", true));
		Intent main = shadowOf(screen).getNextStartedActivity();
		assertEquals(RegistrationForActivationActivity.class.getName(), main.getComponent().getClassName());
		// The flag is tested bitwise because other flags may be set on the intent as well.
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	private static LocalContactNumberActivity open() {
		DealerPortalMenuActivity menu = TestSupport.openMenu();
		TestSupport.click(menu, R.id.btnViewLocalContactNumber_Menu);
		return (LocalContactNumberActivity) TestSupport.next(menu);
	}
}
