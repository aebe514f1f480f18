/*
 * Tests the dealer form's server lookups. Typing a registered mobile number fills state, district
 * and city but not the firm name. Entering a dealer code and pressing Next fills the firm name and
 * place, then locks the code field. An unknown mobile or code, or a request that fails, shows a
 * toast and empties the place fields, whatever was typed in them before. The lookups answer
 * asynchronously, so each check waits with TestSupport.waitUntil before asserting.
 */
package com.zenrarex.npacttooldealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DealerLookupTest {

	@Before
	public void setUp() {
		TestSupport.serverUp();
	}

	@Test
	public void aKnownMobileFillsThePlaceAndAKnownCodeFillsTheFirmAndLocksTheCode() {
		Activity screen = TestSupport.launch();
		((EditText) screen.findViewById(R.id.txtDlrMob)).setText("9876543210");
		TestSupport.waitUntil(() -> TestSupport.text(screen, R.id.txtDlrCity).equals("Pune"));
		assertEquals("Maharashtra", TestSupport.text(screen, R.id.txtDlrState));
		assertEquals("Pune", TestSupport.text(screen, R.id.txtDlrDist));
		// The mobile lookup leaves the firm name empty; only the code lookup fills it.
		assertEquals("", TestSupport.text(screen, R.id.txtDlrName));

		EditText code = (EditText) screen.findViewById(R.id.txtDlrCode);
		code.setText("A-12345");
		// The code lookup is triggered from the keyboard's Next action, not by typing.
		code.onEditorAction(EditorInfo.IME_ACTION_NEXT);
		// A disabled code field is the sign that the code lookup succeeded.
		TestSupport.waitUntil(() -> !code.isEnabled());
		assertEquals("Shree Computers", TestSupport.text(screen, R.id.txtDlrName));
		assertEquals("A-12345", code.getText().toString());
		assertEquals("Maharashtra", TestSupport.text(screen, R.id.txtDlrState));
	}

	@Test
	public void anUnknownMobileOrCodeShowsTheServersErrorAndClearsThePlace() {
		Activity screen = TestSupport.launch();
		// The place is filled with different values first, so the assertions show that the error
		// really clears it.
		typePlace(screen);
		((EditText) screen.findViewById(R.id.txtDlrMob)).setText("9000000000");
		// The server's error text is shown after an "Error : " prefix.
		TestSupport.waitUntil(() -> ShadowToast.showedToast("Error : Mobile Number Not Registered"));
		assertEquals("", TestSupport.text(screen, R.id.txtDlrState));
		assertEquals("", TestSupport.text(screen, R.id.txtDlrDist));
		assertEquals("", TestSupport.text(screen, R.id.txtDlrCity));

		// The place is typed again because the mobile error has already cleared it.
		typePlace(screen);
		EditText code = (EditText) screen.findViewById(R.id.txtDlrCode);
		code.setText("Z-99999");
		code.onEditorAction(EditorInfo.IME_ACTION_NEXT);
		TestSupport.waitUntil(() -> ShadowToast.showedToast("Error : Invalid Dealer Code"));
		assertEquals("", TestSupport.text(screen, R.id.txtDlrState));
		assertEquals("", TestSupport.text(screen, R.id.txtDlrCity));
		// On an unknown code the field stays editable so it can be corrected.
		assertTrue(code.isEnabled());
	}

	@Test
	public void aLookupTheServerFailsSaysSoAndClearsThePlace() {
		// The failure is set up before launch so the very first lookup fails.
		StandInServer.fail("activation.dealer.example", "/AndroidDealerActionAPP/dlrmob.aspx");
		Activity screen = TestSupport.launch();
		typePlace(screen);
		((EditText) screen.findViewById(R.id.txtDlrMob)).setText("9876543210");
		TestSupport.waitUntil(() -> ShadowToast.showedToast("Couldn't connect to server"));
		assertEquals("", TestSupport.text(screen, R.id.txtDlrState));
		assertEquals("", TestSupport.text(screen, R.id.txtDlrCity));
	}

	/**
	 * Fills the three place fields with values that no lookup in these tests returns.
	 */
	private static void typePlace(Activity screen) {
		((EditText) screen.findViewById(R.id.txtDlrState)).setText("Gujarat");
		((EditText) screen.findViewById(R.id.txtDlrDist)).setText("Surat");
		((EditText) screen.findViewById(R.id.txtDlrCity)).setText("Surat");
	}
}
