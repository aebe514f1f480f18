/*
 * Sends remote-support credentials from the dealer portal and checks either the WhatsApp share
 * intent or the refusal toasts. open() reaches the screen from the portal menu, and send() types
 * the ID and password and presses the send button.
 */
package com.zenrarex.npacttooldealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RequestRemoteSupportActivityTest {

	@Before
	public void setUp() {
		TestSupport.serverUp();
	}

	@Test
	public void sendsTheSupportTextToWhatsApp() throws Exception {
		// Registers a WhatsApp share activity that accepts plain-text sends, so the screen finds
		// the app installed.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "text/plain");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		TestSupport.installApp(new ComponentName("com.whatsapp", "com.whatsapp.ShareActivity"), filter);
		RequestRemoteSupportActivity support = open();

		send(support, "1234567890", "4321");
		Intent sent = shadowOf(support).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.whatsapp", sent.getPackage());
		assertEquals("text/plain", sent.getType());
		// The text joins the dealer's code, mobile and city from the saved dealer info with the
		// typed ID and password.
		assertEquals("A-12345,9876543210,Pune,ID : 1234567890,Pwd : 4321 (For Remote)", sent.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("910000000000@s.whatsapp.net", sent.getStringExtra("jid"));
	}

	@Test
	public void refusesAShortIdOrPasswordAndTellsWhenWhatsAppIsMissing() {
		RequestRemoteSupportActivity support = open();
		// Counting from here shows that each refusal adds exactly one toast.
		int toasts = ShadowToast.shownToastCount();
		// A nine-digit ID is refused, and so is a three-digit password; ten digits and four digits
		// pass.
		send(support, "123456789", "4321");
		assertEquals("Invalid Remote Id OR Password", ShadowToast.getTextOfLatestToast());
		send(support, "1234567890", "432");
		assertEquals("Invalid Remote Id OR Password", ShadowToast.getTextOfLatestToast());
		assertEquals(toasts + 2, ShadowToast.shownToastCount());

		// Valid input with WhatsApp not registered gives a toast and starts nothing.
		send(support, "1234567890", "4321");
		assertEquals("Whatsapp not installed.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(support).getNextStartedActivity());
	}

	private static RequestRemoteSupportActivity open() {
		DealerPortalMenuActivity menu = TestSupport.openMenu();
		TestSupport.click(menu, R.id.btnDealerRequestRemoteSupport);
		return (RequestRemoteSupportActivity) TestSupport.next(menu);
	}

	private static void send(RequestRemoteSupportActivity support, String id, String password) {
		((EditText) support.findViewById(R.id.txtRemoteID)).setText(id);
		((EditText) support.findViewById(R.id.txtRemotePassword)).setText(password);
		TestSupport.click(support, R.id.btnSendSmsToSupport);
	}
}
