/*
 * Covers the dealer feedback screen: the dealer picks a feedback type with a radio button, types
 * text and posts it. Success writes a dealer_feedback row with the type label, shows the server's
 * reply as a toast and clears the text field. Whitespace-only text is refused locally with a toast
 * and no dialog. A failed request keeps the text. Each test first starts the server data through
 * TestSupport.serverUp.
 */
package com.zenrarex.npacttooldealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Data;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DealerFeedbackActivityTest {

	@Before
	public void setUp() {
		TestSupport.serverUp();
	}

	@Test
	public void postsTheFeedbackWithItsTypeAndShowsTheReply() {
		DealerFeedbackActivity screen = open();
		// Choosing this radio button makes the posted type "This App", as the saved row shows
		// below.
		TestSupport.click(screen, R.id.radioRegardingApps);
		((EditText) screen.findViewById(R.id.txtDealerFeedback)).setText("Please add a dark theme");
		// The character counter reads 222 with this 23-character text typed.
		assertEquals("222", TestSupport.text(screen, R.id.txtCountCharacter));
		TestSupport.click(screen, R.id.btnPostDealerFeedback);
		// The field is cleared only after a successful post, so waiting for it to empty waits for
		// the server's reply.
		TestSupport.waitUntil(() -> TestSupport.text(screen, R.id.txtDealerFeedback).isEmpty());

		Map<String, String> row = Data.find("dealer_feedback", "dealer", "A-12345");
		assertEquals("This App", row.get("type"));
		assertEquals("Please add a dark theme", row.get("feedback"));
		assertEquals("Feedback No. 1 about This App received. Thank you.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void blankFeedbackIsNotPosted() {
		DealerFeedbackActivity screen = open();
		((EditText) screen.findViewById(R.id.txtDealerFeedback)).setText("  ");
		Dialog shown = ShadowDialog.getLatestDialog();
		TestSupport.click(screen, R.id.btnPostDealerFeedback);

		assertEquals("Please Give Some Feedback", ShadowToast.getTextOfLatestToast());
		// The same latest dialog shows that no progress dialog was opened for the refused post.
		assertSame(shown, ShadowDialog.getLatestDialog());
		assertTrue(Data.rows("dealer_feedback").isEmpty());
	}

	@Test
	public void aFailedPostIsShownAndTheFeedbackKept() {
		DealerFeedbackActivity screen = open();
		// Requests to the feedback page now fail, so the post ends in the connection-error toast.
		StandInServer.fail("portal.example", "/dlrfeedback.aspx");
		((EditText) screen.findViewById(R.id.txtDealerFeedback)).setText("Please add a dark theme");
		TestSupport.click(screen, R.id.btnPostDealerFeedback);
		TestSupport.waitUntil(() -> "Couldn't connect to server".equals(ShadowToast.getTextOfLatestToast()));

		// The typed text stays in the field after a failure, so the dealer can post it again.
		assertEquals("Please add a dark theme", TestSupport.text(screen, R.id.txtDealerFeedback));
		assertTrue(Data.rows("dealer_feedback").isEmpty());
	}

	/** Nothing in the app starts the screen: the logged-in dealer opens it by its intent. */
	private static DealerFeedbackActivity open() {
		DealerPortalMenuActivity menu = TestSupport.openMenu();
		// The menu only serves as the Context for the explicit Intent.
		return (DealerFeedbackActivity) TestSupport.open(new Intent(menu, DealerFeedbackActivity.class));
	}
}
