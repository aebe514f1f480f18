/*
 * Tests the last activated keys screen, which the menu opens only after the key list request has
 * answered. It covers the list of four keys, the search dialog by name, key or mobile, the details
 * dialog fetched for each key, and a row's dial and WhatsApp actions. A password that the server
 * rejects logs the dealer out. row, text and installWhatsApp are package-visible for other tests,
 * and row lays the list out because a ListView creates its child views only during layout.
 */
package com.zenrarex.npacttooldealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LastActivatedKeysActivityTest {

	@Before
	public void setUp() {
		TestSupport.serverUp();
	}

	@Test
	public void listsTheKeysSearchesThemAndShowsAKeysDetails() {
		DealerPortalMenuActivity menu = TestSupport.openMenu();
		Activity keys = openKeys(menu);
		ListView list = (ListView) keys.findViewById(R.id.lstLastActivatedKeys);
		// The server returns four keys.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("Ravi Patil", text(row(list, 0), R.id.txtCustomerName));
		assertEquals("E-1A2B3C4D5E", text(row(list, 0), R.id.txtActivatedKey));
		assertEquals("9822011111", text(row(list, 0), R.id.btnCallCustMobile));

		// An upper-case name still finds its row, so the name search ignores case, and a search
		// with a result closes the dialog.
		Dialog search = search(keys, "Name", "SUNITA");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Sunita Joshi", text(row(list, 0), R.id.txtCustomerName));
		assertTrue(!search.isShowing());
		// Part of a key in lower case also matches.
		search(keys, "Key", "v-3c");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Amit Kulkarni", text(row(list, 0), R.id.txtCustomerName));
		// A search with no match only shows a toast.
		search(keys, "Mobile", "9822000");
		assertEquals("No Record found.", ShadowToast.getTextOfLatestToast());
		// Empty search text gives a toast and keeps the dialog open.
		search = search(keys, "Name", "");
		assertEquals("Please enter search text.", ShadowToast.getTextOfLatestToast());
		assertTrue(search.isShowing());
		// Refresh brings back the full list of four keys.
		TestSupport.click(keys, R.id.button_Refresh);
		assertEquals(4, list.getAdapter().getCount());

		// Tapping the key text asks the server for that key's details, and details() waits for the
		// answer.
		row(list, 0).findViewById(R.id.txtActivatedKey).performClick();
		Dialog details = details();
		assertEquals("E-1A2B3C4D5E", text(details, R.id.txtKeyNo));
		assertEquals("BT1001", text(details, R.id.txtBatchNo));
		assertEquals("Pune", text(details, R.id.txtActivatedDistrict));
		assertEquals("Scheme key activated", text(details, R.id.txtBenefitGivenReason));
		assertEquals("50", text(details, R.id.txtPointsGiven));
		// The decline button closes the details dialog.
		details.findViewById(R.id.declineButton).performClick();

		row(list, 0).findViewById(R.id.btnCallCustMobile).performClick();
		Intent dial = shadowOf(keys).getNextStartedActivity();
		// The call button dials the row's mobile number with ACTION_DIAL.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:9822011111", dial.getDataString());
		installWhatsApp();
		row(list, 0).findViewById(R.id.btnWhatsapp).performClick();
		Intent whatsApp = shadowOf(keys).getNextStartedActivity();
		assertEquals("com.whatsapp", whatsApp.getPackage());
		// The link puts +91 before the number and URL-encodes the message: spaces become '+' and
		// the brackets around the customer name become %5B and %5D.
		assertTrue(whatsApp.getDataString().startsWith("https://api.whatsapp.com/send?phone=+919822011111&text=Dear+Customer+%5BRavi+Patil%5D"));
	}

	@Test
	public void theDetailsTellAMissingReasonAndAKeyWithoutReward() {
		Activity keys = openKeys(TestSupport.openMenu());
		ListView list = (ListView) keys.findViewById(R.id.lstLastActivatedKeys);

		row(list, 1).findViewById(R.id.txtActivatedKey).performClick();
		Dialog details = details();
		// A key with no stored reason shows the placeholder text, and its points are still shown.
		assertEquals("NO REASON AVAILABLE", text(details, R.id.txtBenefitGivenReason));
		assertEquals("100", text(details, R.id.txtPointsGiven));
		details.dismiss();

		row(list, 3).findViewById(R.id.txtActivatedKey).performClick();
		details = details();
		assertEquals("P-4D5E6F7081", text(details, R.id.txtKeyNo));
		// A key with no reward shows this message and an empty points field.
		assertEquals("Currently this KeyNo. doesn't have any Rewards", text(details, R.id.txtBenefitGivenReason));
		assertEquals("", text(details, R.id.txtPointsGiven));
	}

	@Test
	public void withOnlyWhatsAppBusinessTheMessageGoesThere() {
		Activity keys = openKeys(TestSupport.openMenu());
		// Only the business package is installed, so the message goes to it.
		installWhatsApp("com.whatsapp.w4b");
		row((ListView) keys.findViewById(R.id.lstLastActivatedKeys), 0).findViewById(R.id.btnWhatsapp).performClick();

		assertEquals("com.whatsapp.w4b", shadowOf(keys).getNextStartedActivity().getPackage());
	}

	@Test
	public void aPasswordNoLongerValidLogsTheDealerOut() {
		DealerPortalMenuActivity menu = TestSupport.openMenu();
		// The saved password is changed so that the server rejects it.
		menu.getSharedPreferences("DealerPasswordRemember", Context.MODE_PRIVATE).edit()
				.putString("Dealer_Password", "changed").commit();
		TestSupport.click(menu, R.id.btnLastActivatedKeys);
		TestSupport.waitUntil(() -> shadowOf(menu).peekNextStartedActivity() != null);

		assertEquals("Invalid Dlrcode / PassWord", ShadowToast.getTextOfLatestToast());
		// The menu closes itself, starts registration, and blanks the saved password to "".
		assertTrue(menu.isFinishing());
		assertEquals(RegistrationForActivationActivity.class.getName(),
				shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", menu.getSharedPreferences("DealerPasswordRemember", Context.MODE_PRIVATE)
				.getString("Dealer_Password", null));
	}

	private static Activity openKeys(DealerPortalMenuActivity menu) {
		TestSupport.click(menu, R.id.btnLastActivatedKeys);
		// The menu starts the keys screen only after the list request returns, so the test waits
		// for that start.
		TestSupport.waitUntil(() -> shadowOf(menu).peekNextStartedActivity() != null);
		return TestSupport.next(menu);
	}

	/** Opens the search dialog, picks the field (Name, Key or Mobile) in its popup list and searches the text. */
	private static Dialog search(Activity keys, String field, String text) {
		TestSupport.click(keys, R.id.button_SearchByKey);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The field button opens a popup list of fields.
		dialog.findViewById(R.id.button_SearchByMenuName).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView fields = (ListView) popup.getContentView().findViewById(R.id.listViewSelectGroup);
		// The fields appear in the fixed order Name, Key, Mobile, so the name's index is its
		// position in the list.
		int position = java.util.Arrays.asList("Name", "Key", "Mobile").indexOf(field);
		fields.performItemClick(null, position, position);
		// After the pick, the field button shows the chosen name.
		assertEquals(field, text(dialog, R.id.button_SearchByMenuName));
		((EditText) dialog.findViewById(R.id.editTextSearchText)).setText(text);
		// button_02 runs the search, and the idle lets its result reach the list before the caller
		// checks it.
		dialog.findViewById(R.id.button_02).performClick();
		TestSupport.idle();
		return dialog;
	}

	/** The key details dialog, once the server's answer has opened it. */
	private static Dialog details() {
		// The latest dialog may still be the search dialog, so the wait lasts until a dialog with
		// a key field appears.
		TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.txtKeyNo) != null);
		return ShadowDialog.getLatestDialog();
	}

	static void installWhatsApp() {
		installWhatsApp("com.whatsapp");
	}

	/** The device has the WhatsApp of the package: the package and an activity for api.whatsapp.com links. */
	static void installWhatsApp(String app) {
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("https");
		filter.addDataAuthority("api.whatsapp.com", null);
		TestSupport.installApp(new ComponentName(app, "com.whatsapp.Conversation"), filter);
	}

	/** Row i of the list as the screen lays it out. */
	static View row(ListView list, int i) {
		// Measures and lays out the list at 480 × 4000 pixels so that its rows exist as child
		// views. The list is not scrolled, so child i is row i.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list.getChildAt(i);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
