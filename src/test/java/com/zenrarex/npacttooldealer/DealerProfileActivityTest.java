/*
 * Drives the dealer profile screen, reached from the portal menu. It checks the shown fields
 * against the A-12345 row in Data, then the edit and update cycle that turns the fields on and off
 * and stores a profile_updates row. It also checks that an update with a bad mobile, email or firm
 * is refused, and that the log-out dialog clears the remembered password. The helper open taps the
 * menu's profile button and waits for the code field to fill, so every assertion sees a loaded
 * profile; edit rewrites the three editable fields before an update is tapped.
 */
package com.zenrarex.npacttooldealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

@RunWith(RobolectricTestRunner.class)
public class DealerProfileActivityTest {

	@Before
	public void setUp() {
		TestSupport.serverUp();
	}

	@Test
	public void showsTheProfileAndUpdatesIt() {
		DealerPortalMenuActivity menu = TestSupport.openMenu();
		DealerProfileActivity screen = open(menu);
		Map<String, String> dealer = Data.find("dealers", "code", "A-12345");
		assertEquals("A-12345", TestSupport.text(screen, R.id.txtCode));
		assertEquals(dealer.get("firm"), TestSupport.text(screen, R.id.txtFirm));
		assertEquals(dealer.get("mobile"), TestSupport.text(screen, R.id.txtMobile));
		assertEquals(dealer.get("email"), TestSupport.text(screen, R.id.txtEmail));
		assertEquals("Maharashtra", TestSupport.text(screen, R.id.txtState));
		// The fields start read-only, and only the edit button enables them, as the next steps
		// check.
		assertFalse(screen.findViewById(R.id.txtFirm).isEnabled());

		TestSupport.click(screen, R.id.EditButton);
		assertTrue(screen.findViewById(R.id.txtFirm).isEnabled());
		edit(screen, "9822012345", "accounts@shree.example", "Shree Computers and Services");
		TestSupport.click(screen, R.id.UpdateButton);
		// The hidden update button marks the end of the update, so the toast and the stored row
		// are read only after it.
		TestSupport.waitUntil(() -> screen.findViewById(R.id.UpdateButton).getVisibility() == View.GONE);

		assertEquals("Profile of A-12345 Updated Successfully", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.findViewById(R.id.txtMobile).isEnabled());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.EditButton).getVisibility());
		Map<String, String> update = Data.find("profile_updates", "dealer", "A-12345");
		assertEquals("9822012345", update.get("mobile"));
		assertEquals("accounts@shree.example", update.get("email"));
		// Reopening the screen from the same menu shows the new firm name, which proves the update
		// is read back on a fresh load and not just left on screen.
		assertEquals("Shree Computers and Services", TestSupport.text(open(menu), R.id.txtFirm));
	}

	@Test
	public void updateChecksTheMobileTheEmailAndTheFirm() {
		DealerProfileActivity screen = open(TestSupport.openMenu());
		TestSupport.click(screen, R.id.EditButton);
		// Each row breaks one field and keeps the other two valid: a five-digit mobile, an email
		// without @, or an empty firm. The last item of each row is the toast expected for it.
		String[][] cases = { { "98220", "accounts@shree.example", "Shree", "Please enter valid Mobile number" },
				{ "9822012345", "accounts.shree.example", "Shree", "Please enter valid Email id" },
				{ "9822012345", "accounts@shree.example", "", "Please enter valid Firm name" } };
		for (String[] c : cases) {
			edit(screen, c[0], c[1], c[2]);
			TestSupport.click(screen, R.id.UpdateButton);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// A refused update leaves the update button showing and stores nothing, so no
		// profile_updates row exists after all three cases.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.UpdateButton).getVisibility());
		assertTrue(Data.rows("profile_updates").isEmpty());
	}

	@Test
	public void logOutAsksThenForgetsThePassword() {
		DealerProfileActivity screen = open(TestSupport.openMenu());
		TestSupport.click(screen, R.id.btnLogOut);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Yes confirms the log-out; the defaults "x" and true below differ from the expected
		// values, so a key left unwritten would fail the checks.
		dialog.findViewById(R.id.button_yes).performClick();

		SharedPreferences password = screen.getSharedPreferences("DealerPasswordRemember", Context.MODE_PRIVATE);
		assertEquals("", password.getString("Dealer_Password", "x"));
		assertFalse(password.getBoolean("Dealer_Password_Status", true));
		Intent main = shadowOf(screen).getNextStartedActivity();
		assertEquals(RegistrationForActivationActivity.class.getName(), main.getComponent().getClassName());
		// The flag is tested bitwise because other flags may be set on the same intent.
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	/** Menu → Profile, once the profile has arrived. */
	private static DealerProfileActivity open(DealerPortalMenuActivity menu) {
		TestSupport.click(menu, R.id.buttonProfile);
		DealerProfileActivity screen = (DealerProfileActivity) TestSupport.next(menu);
		// The code field fills only once the profile has loaded, so a non-empty code marks the
		// screen as ready.
		TestSupport.waitUntil(() -> !TestSupport.text(screen, R.id.txtCode).isEmpty());
		return screen;
	}

	/**
	 * All three fields are set on every call, so no text from one case carries into the next.
	 */
	private static void edit(DealerProfileActivity screen, String mobile, String email, String firm) {
		((EditText) screen.findViewById(R.id.txtMobile)).setText(mobile);
		((EditText) screen.findViewById(R.id.txtEmail)).setText(email);
		((EditText) screen.findViewById(R.id.txtFirm)).setText(firm);
	}
}
