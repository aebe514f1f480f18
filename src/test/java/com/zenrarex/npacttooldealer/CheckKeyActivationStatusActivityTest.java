/*
 * Opens Check Key Status from the portal menu and types a key. A twelve-character key is sent, and
 * the answer dialog shows the key upper-cased, the refusal text and the red cross image. A key of
 * another length only sets a field error, and no dialog beyond the one already showing appears.
 */
package com.zenrarex.npacttooldealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CheckKeyActivationStatusActivityTest {

	@Before
	public void setUp() {
		TestSupport.serverUp();
	}

	@Test
	public void theLicenceServerRefusesTheKeySoItIsNotValid() {
		Activity screen = open();
		((EditText) screen.findViewById(R.id.txtCheckKey)).setText("e-1a2b3c4d5e");
		TestSupport.click(screen, R.id.btn_CheckKeyStatus);
		// Waits for the answer dialog itself, which is the one holding txtKey, not just any
		// dialog.
		TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.txtKey) != null);

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("E-1A2B3C4D5E", text(dialog, R.id.txtKey));
		assertEquals("Not Valid Key", text(dialog, R.id.textStatus));
		assertEquals("Key Digits Are Wrong", text(dialog, R.id.text_Date));
		// getCreatedFromResId identifies the drawable by the resource it was loaded from.
		assertEquals(R.drawable.cross_red,
				shadowOf(((ImageView) dialog.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aKeyNotTwelveLongIsNotChecked() {
		Activity screen = open();
		// Whatever dialog is latest before the click, kept to prove later that no new one opens.
		Dialog login = ShadowDialog.getLatestDialog();
		((EditText) screen.findViewById(R.id.txtCheckKey)).setText("E-1A2B3C4D5");
		TestSupport.click(screen, R.id.btn_CheckKeyStatus);

		assertEquals("Invalid Key Length !", ((EditText) screen.findViewById(R.id.txtCheckKey)).getError().toString());
		// assertSame shows that the short key produced no new dialog, so no check was started.
		assertSame(login, ShadowDialog.getLatestDialog());
	}

	/** Portal menu → Check Key Status. */
	private static Activity open() {
		DealerPortalMenuActivity menu = TestSupport.openMenu();
		TestSupport.click(menu, R.id.btnCheck_Keys_Status);
		return TestSupport.next(menu);
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
