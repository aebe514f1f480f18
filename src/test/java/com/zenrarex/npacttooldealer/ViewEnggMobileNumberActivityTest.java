package com.zenrarex.npacttooldealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Data;

@RunWith(RobolectricTestRunner.class)
public class ViewEnggMobileNumberActivityTest {

	@Before
	public void setUp() {
		TestSupport.serverUp();
	}

	@Test
	public void listsTheDealersEngineersAndDialsTheTappedMobile() {
		ViewEnggMobileNumberActivity view = open();
		ListView list = (ListView) view.findViewById(R.id.lstEnggInfo);
		// Two engineers are expected for this dealer.
		assertEquals(2, list.getCount());
		// getChildAt returns a row only because open() called populateItems. Without it the list
		// has no child views under Robolectric.
		View row = list.getChildAt(1);
		// The serial number is 1-based, so the second row shows "2".
		assertEquals("2", text(row, R.id.txtSrNo_View_Engg));
		assertEquals("Sneha Pawar", text(row, R.id.txtEnggName_View_Engg));
		assertEquals("9822044444", text(row, R.id.txtMobileNo_View_Engg));

		row.findViewById(R.id.txtMobileNo_View_Engg).performClick();
		Intent dial = shadowOf(view).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:9822044444", dial.getData().toString());
	}

	@Test
	public void yesAfterALongPressDeletesTheEngineer() {
		ViewEnggMobileNumberActivity view = open();
		((ListView) view.findViewById(R.id.lstEnggInfo)).getChildAt(0).performLongClick();
		// The confirmation is a plain Dialog with its own layout, so its message and buttons are
		// found by id rather than through an AlertDialog shadow.
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The message puts the first row's mobile, 9822033333, after a line break.
		assertEquals("Do you want to delete below Engineer Number?\n9822033333", ((TextView) dialog.findViewById(R.id.txtKeyInfo)).getText().toString());

		dialog.findViewById(R.id.button_yes).performClick();
		// The deletion answer arrives after the click, so the test waits for the success toast
		// that names the number.
		TestSupport.waitUntil(() -> "Engineer Number 9822033333 Deleted Successfully".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(dialog.isShowing());
		// Data.find returns the first engineer_deletions row for dealer A-12345 (case ignored).
		// The test expects it to record id "17".
		assertEquals("17", Data.find("engineer_deletions", "dealer", "A-12345").get("id"));
	}

	/** Menu → engineers → View: the list as the server sent it. */
	private static ViewEnggMobileNumberActivity open() {
		// Reuses the Add engineer test's helper to reach that screen from the menu.
		AddEnggMobileNumberActivity add = AddEnggMobileNumberActivityTest.open(TestSupport.openMenu());
		TestSupport.click(add, R.id.btnViewEnggMobNo);
		// The View screen may be started only after the click returns, so the test waits until a
		// started intent is queued before taking it.
		TestSupport.waitUntil(() -> shadowOf(add).peekNextStartedActivity() != null);
		ViewEnggMobileNumberActivity view = (ViewEnggMobileNumberActivity) TestSupport.next(add);
		shadowOf((ListView) view.findViewById(R.id.lstEnggInfo)).populateItems();
		return view;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
