/*
 * Saves a top-up, opens the status screen, and checks the list built from saved top-ups along with
 * the server status it shows after its automatic request and after Refresh. answered() waits for
 * each request's progress dialog to close.
 */
package com.zenrarex.npacttooldealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TopUpStatusActivityTest {

	@Before
	public void setUp() {
		TestSupport.serverUp();
	}

	@Test
	public void listsTheTopUpsAndShowsTheServersStatusAfterRefresh() {
		DealerPortalTopUpActivity topUp = DealerPortalTopUpActivityTest.open(TestSupport.openMenu());
		// The old key and the new customer's details make one top-up record, stored by Save.
		DealerPortalTopUpActivityTest.type(topUp, R.id.txtOldKey, "E-0B1C2D3E4F");
		DealerPortalTopUpActivityTest.fill(topUp, "E-9C8D7E6F5B", "Old Customer", "9822000022", "old.customer@example.com");
		TestSupport.click(topUp, R.id.btnSave);
		// Closing the save's answer dialog means the next latest dialog is the status request's
		// progress dialog.
		DealerPortalTopUpActivityTest.answer().dismiss();

		TestSupport.click(topUp, R.id.btnStatus);
		TopUpStatusActivity status = (TopUpStatusActivity) TestSupport.next(topUp);
		ListView list = (ListView) status.findViewById(R.id.lstTopupStatus);
		View row = LastActivatedKeysActivityTest.row(list, 0);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Old Customer", LastActivatedKeysActivityTest.text(row, R.id.txtTopupCustomerName));
		assertEquals("E-9C8D7E6F5B", LastActivatedKeysActivityTest.text(row, R.id.txtNewKey));
		// txtStatus is the locally saved status; the server's status fills txtServerStatus only
		// after the request is handled.
		assertEquals("Top-up Added", LastActivatedKeysActivityTest.text(row, R.id.txtStatus));
		answered();
		// The list is drawn again with the status the server gave.
		assertEquals("TopUp Pending", LastActivatedKeysActivityTest.text(LastActivatedKeysActivityTest.row(list, 0), R.id.txtServerStatus));

		TestSupport.click(status, R.id.button_Refresh);
		row = LastActivatedKeysActivityTest.row(list, 0);
		assertEquals("TopUp Pending", LastActivatedKeysActivityTest.text(row, R.id.txtServerStatus));
		// Refresh asks for the one top-up once, not again with the keys of the first request.
		assertEquals("E-0B1C2D3E4F,E-9C8D7E6F5B$", status.strToServer);
		answered();
		// The status request is not made over plain HTTP to that path.
		assertFalse(StandInServer.askedOverHttp("srv10.dealer-portal.example", "/dlrrenewal/Android/AapKeyStatus.aspx"));
	}

	@Test
	public void withNoTopUpTheServerHasNoKeyToTell() {
		DealerPortalTopUpActivity topUp = DealerPortalTopUpActivityTest.open(TestSupport.openMenu());
		TestSupport.click(topUp, R.id.btnStatus);
		TopUpStatusActivity status = (TopUpStatusActivity) TestSupport.next(topUp);
		// Even with no top-ups a request runs; when it ends, a toast shows and the list is empty.
		answered();
		assertEquals("No Key Available For TopUp Status", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) status.findViewById(R.id.lstTopupStatus)).getAdapter().getCount());
	}

	/** Waits until the status request's progress dialog is gone: the answer has been handled. */
	private static void answered() {
		// The progress dialog is captured before waiting, so a later dialog cannot take its place
		// in the condition.
		Dialog progress = ShadowDialog.getLatestDialog();
		TestSupport.waitUntil(() -> !progress.isShowing());
	}
}
