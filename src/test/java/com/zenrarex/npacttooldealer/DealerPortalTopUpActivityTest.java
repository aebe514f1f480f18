/*
 * Tests the top-up screen, reached from the menu's top-up button or from an Intent carrying a key.
 * After a full old key is typed, a lookup answers in a dialog that the helpers dismiss. Then the
 * new key and customer details are typed, and Save posts them to the topups table. On success the
 * answer dialog names the key and customer, the fields are cleared and a TopupCust row is written
 * to the app's own database. A new key with a lower edition asks first, and bad fields show errors
 * without sending. A server failure or refusal leaves the local table empty. The type, refused and
 * answer helpers are shared as static members.
 */
package com.zenrarex.npacttooldealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.text.InputType;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.Data;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DealerPortalTopUpActivityTest {

	@Before
	public void setUp() {
		TestSupport.serverUp();
	}

	@Test
	public void savesTheTopUpOnTheServerAndInTheAppAndSaysSo() {
		DealerPortalTopUpActivity topUp = open(TestSupport.openMenu());
		assertEquals("A-12345", TestSupport.text(topUp, R.id.txtDlrCode));
		// Typing all 12 characters of the old key makes type() wait for the lookup's dialog and
		// close it.
		type(topUp, R.id.txtOldKey, "E-0B1C2D3E4F");
		fill(topUp, "E-9C8D7E6F5B", "Old Customer", "9822000022", "old.customer@example.com");
		TestSupport.click(topUp, R.id.btnSave);

		Dialog done = answer();
		// The answer dialog's message field reads the new key and the customer's name.
		assertEquals("TopUp request of E-9C8D7E6F5B for Old Customer is received.", LastActivatedKeysActivityTest.text(done, R.id.txtTopup_alert));
		assertEquals("", TestSupport.text(topUp, R.id.txtOldKey));
		assertEquals("", TestSupport.text(topUp, R.id.txtCustName));
		// The row on the server holds the dealer's code from the login along with both keys and
		// the customer's mobile.
		Map<String, String> sent = Data.find("topups", "new_key", "E-9C8D7E6F5B");
		assertEquals("A-12345", sent.get("dealer"));
		assertEquals("E-0B1C2D3E4F", sent.get("old_key"));
		assertEquals("9822000022", sent.get("cust_mob"));
		// The local row is written only after the server accepts, with Local_Status "1".
		try (Cursor row = topUps(topUp)) {
			assertTrue(row.moveToFirst());
			assertEquals("E-0B1C2D3E4F", row.getString(row.getColumnIndex("Old_Key")));
			assertEquals("Old Customer", row.getString(row.getColumnIndex("Cust_Name")));
			assertEquals("1", row.getString(row.getColumnIndex("Local_Status")));
		}
		// The top-up page on that host was not requested over plain HTTP.
		assertFalse(StandInServer.askedOverHttp("renewal-server.example", "/dlrrenewal/Android/AppTopUp.aspx"));
	}

	@Test
	public void aTopUpThatFailsOnTheServerIsReported() {
		DealerPortalTopUpActivity topUp = open(TestSupport.openMenu());
		// Top-up requests now fail, so Save ends in the connection-error toast and no local row.
		StandInServer.fail("renewal-server.example", "/dlrrenewal/Android/AppTopUp.aspx");
		type(topUp, R.id.txtOldKey, "E-0B1C2D3E4F");
		fill(topUp, "E-9C8D7E6F5B", "Old Customer", "9822000022", "old.customer@example.com");
		TestSupport.click(topUp, R.id.btnSave);
		TestSupport.waitUntil(() -> "Couldn't connect to server".equals(ShadowToast.getTextOfLatestToast()));
		try (Cursor rows = topUps(topUp)) {
			assertFalse(rows.moveToFirst());
		}
	}

	@Test
	public void aLowerEditionAsksFirstNoClearsTheKeysYesSends() {
		DealerPortalTopUpActivity topUp = open(TestSupport.openMenu());
		// The check compares upper-case prefixes: the keyboard types the keys in capitals.
		for (int key : new int[] { R.id.txtOldKey, R.id.txtNewKey }) {
			int type = ((EditText) topUp.findViewById(key)).getInputType();
			// Masking with the flag checks only the all-caps bit, whatever other input-type bits
			// the field has.
			assertEquals(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS, type & InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		}
		type(topUp, R.id.txtOldKey, "E-0B1C2D3E4F");
		// With an E-prefixed old key, a P-prefixed new key is treated as a lower edition and must
		// be confirmed.
		fill(topUp, "P-1234567890", "Old Customer", "9822000022", "old.customer@example.com");
		TestSupport.click(topUp, R.id.btnSave);
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(question).getMessage().toString().startsWith("You are upgrading with Lower edition"));
		// Answering No clears both key fields so the dealer has to type them again.
		question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestSupport.idle();
		assertEquals("", TestSupport.text(topUp, R.id.txtOldKey));
		assertEquals("", TestSupport.text(topUp, R.id.txtNewKey));

		type(topUp, R.id.txtOldKey, "E-0B1C2D3E4F");
		// The new key is typed after the old one, so the old key's lookup dialog is already closed
		// when Save is pressed.
		type(topUp, R.id.txtNewKey, "P-1234567890");
		TestSupport.click(topUp, R.id.btnSave);
		// Answering Yes sends the request despite the lower edition.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		answer();
		assertEquals("E-0B1C2D3E4F", Data.find("topups", "new_key", "P-1234567890").get("old_key"));
		assertFalse(StandInServer.askedOverHttp("renewal-server.example", "/dlrrenewal/Android/AppTopUp.aspx"));
	}

	@Test
	public void aTKeyToppedUpWithAnSKeyIsSentWithoutAsking() {
		DealerPortalMenuActivity menu = TestSupport.openMenu();
		// The renewal list opens the top-up with the customer's key, as its key tap does.
		DealerPortalTopUpActivity topUp = (DealerPortalTopUpActivity) TestSupport.open(new Intent(menu, DealerPortalTopUpActivity.class)
				.putExtra("fromact", "ListAdp").putExtra("topup_key", "T-1234567890"));
		// The key passed in the Intent starts the same lookup as typing it, so its answer dialog
		// must be closed before filling.
		refused();
		fill(topUp, "S-0987654321", "Old Customer", "9822000022", "old.customer@example.com");
		TestSupport.click(topUp, R.id.btnSave);
		// Pairing a T-prefixed old key with an S-prefixed new key raises no question and goes
		// straight to the answer.
		assertEquals("TopUp request of S-0987654321 for Old Customer is received.", LastActivatedKeysActivityTest.text(answer(), R.id.txtTopup_alert));
	}

	@Test
	public void aBadFieldIsShownAndNothingIsSentAndTheServersRefusalIsShown() {
		DealerPortalTopUpActivity topUp = open(TestSupport.openMenu());
		// An eight-character old key is too short, so no lookup dialog opens and type() does not
		// wait for one.
		type(topUp, R.id.txtOldKey, "E-0B1C2D");
		// The new key, name and email are empty and the mobile has five digits, so all five fields
		// fail at once.
		fill(topUp, "", "", "98220", "");
		TestSupport.click(topUp, R.id.btnSave);
		assertEquals("Compulsory", error(topUp, R.id.txtCustName));
		assertEquals("Compulsory", error(topUp, R.id.txtCustEmail));
		assertEquals("Invalid Key", error(topUp, R.id.txtOldKey));
		assertEquals("Please Enter New Key", error(topUp, R.id.txtNewKey));
		assertEquals("Invalid Mobile Number", error(topUp, R.id.txtCustMob));

		// Ten digits starting with 0 fail a different check, whose message is spelled "InValid".
		type(topUp, R.id.txtCustMob, "0822000022");
		TestSupport.click(topUp, R.id.btnSave);
		assertEquals("InValid Mobile Number", error(topUp, R.id.txtCustMob));

		type(topUp, R.id.txtOldKey, "E-0B1C2D3E4F");
		// An email containing a space and lacking a dot after the "@" is the only bad field left
		// here.
		fill(topUp, "E-9C8D7E6F5B", "Old Customer", "9822000022", "old customer@example");
		TestSupport.click(topUp, R.id.btnSave);
		assertEquals("Invalid Email ID", error(topUp, R.id.txtCustEmail));
		// A refused email stops the send, so no server row exists for the new key.
		assertNull(Data.find("topups", "new_key", "E-9C8D7E6F5B"));

		// A key already topped up (the server's data) is refused with the server's message.
		type(topUp, R.id.txtNewKey, "E-A1B2C3D4E5");
		type(topUp, R.id.txtCustEmail, "old.customer@example.com");
		TestSupport.click(topUp, R.id.btnSave);
		// The server refuses this key with its own message, shown in the same answer dialog that
		// success uses.
		assertEquals("TopUp already requested for E-A1B2C3D4E5", LastActivatedKeysActivityTest.text(answer(), R.id.txtTopup_alert));
		try (Cursor rows = topUps(topUp)) {
			// A server refusal writes no local row.
			assertFalse(rows.moveToFirst());
		}
	}

	static DealerPortalTopUpActivity open(DealerPortalMenuActivity menu) {
		TestSupport.click(menu, R.id.btnDlrTopUp_Menu);
		return (DealerPortalTopUpActivity) TestSupport.next(menu);
	}

	/** Types the keys and the customer's details as the dealer does. */
	static void fill(DealerPortalTopUpActivity topUp, String newKey, String name, String mobile, String email) {
		type(topUp, R.id.txtNewKey, newKey);
		type(topUp, R.id.txtCustName, name);
		type(topUp, R.id.txtCustMob, mobile);
		type(topUp, R.id.txtCustEmail, email);
	}

	/** Types into the field as the dealer does: a key field adds the "-" after the first character typed. */
	static void type(DealerPortalTopUpActivity topUp, int id, String text) {
		// An existing text is cleared first so that setText starts from empty, as a dealer
		// deleting the field would.
		EditText field = (EditText) topUp.findViewById(id);
		if (field.length() > 0) {
			field.setText("");
		}
		if (id == R.id.txtOldKey || id == R.id.txtNewKey) {
			if (!text.isEmpty()) {
				// For example, "E-0B1C2D3E4F" is entered as "E" and then "0B1C2D3E4F"; the "-" at
				// index 1 is skipped because the field inserts it itself.
				field.setText(text.substring(0, 1));
				field.append(text.substring(2));
			}
		} else {
			field.setText(text);
		}
		TestSupport.idle();
		// Only a full 12-character old key starts the lookup, so shorter ones skip the wait.
		if (id == R.id.txtOldKey && text.length() == 12) {
			refused();
		}
	}

	/** The licence server knows no customer for the old key: the dealer closes its answer and types the details. */
	static void refused() {
		// The wait requires the dialog to be showing and to hold the answer layout, so a dialog
		// left over from an earlier step is not mistaken for this one.
		TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.txtTopup_alert) != null);
		// Dismissing closes the answer so the next dialog the test waits for is a new one.
		ShadowDialog.getLatestDialog().dismiss();
		TestSupport.idle();
	}

	/** The dialog with the server's answer. */
	static Dialog answer() {
		// Unlike refused(), this does not require the dialog to be showing, because the test only
		// reads its text.
		TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.txtTopup_alert) != null);
		return ShadowDialog.getLatestDialog();
	}

	static Cursor topUps(DealerPortalTopUpActivity topUp) {
		// Opens the app's database with the same name and version the app uses; callers close the
		// cursor with try-with-resources.
		return new DatabaseHelper(topUp, "RenewalCustomerInformation", null, 5).getReadableDatabase()
				.rawQuery("select * from TopupCust", null);
	}

	private static String error(DealerPortalTopUpActivity topUp, int id) {
		CharSequence error = ((EditText) topUp.findViewById(id)).getError();
		// Returns null when the field has no error, so assertNull-style checks work as well as
		// text comparisons.
		return error == null ? null : error.toString();
	}
}
