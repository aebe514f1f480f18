/*
 * Tests the help ticket form opened from the dealer menu. Spinner choices, the trimmed description
 * and the dealer's stored details are sent to the feedback endpoint, and the ticket is then
 * checked in Data's help_tickets rows. The description field is cleared only after a successful
 * send, so several tests wait on that. A blank description and a failed request each leave the
 * form as it is.
 */
package com.zenrarex.npacttooldealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Map;

import com.android.volley.NetworkDispatcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Data;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GetHelpActivityTest {

	@Before
	public void setUp() {
		TestSupport.serverUp();
	}

	@Test
	public void sendsTheTicketWithTheChosenValuesAndClearsTheDescription() {
		GetHelpActivity screen = open();
		// The state field is filled in from the dealer's details before any input.
		assertEquals("Maharashtra", TestSupport.text(screen, R.id.txtState));
		// The spinner positions used here map to the values checked below: severity 1 to High,
		// type 2 to Issue / Problem, team 1 to the support team, and partner 2 to T1.
		select(screen, R.id.spinner_Issue_Severity, 1);
		select(screen, R.id.spinner_Issue_Type, 2);
		select(screen, R.id.spinner_Assign_Team, 1);
		select(screen, R.id.spinner_Partner_Type, 2);
		((EditText) screen.findViewById(R.id.txtIssue_Description)).setText("  Key activation fails on Windows 11  ");
		TestSupport.click(screen, R.id.btnSubmit);
		// The description is cleared when the server's answer has been handled.
		TestSupport.waitUntil(() -> TestSupport.text(screen, R.id.txtIssue_Description).isEmpty());

		Map<String, String> ticket = Data.find("help_tickets", "dealer", "A-12345");
		assertEquals("Key activation fails on Windows 11", ticket.get("message"));
		assertEquals("High", ticket.get("priority"));
		assertEquals("Issue / Problem", ticket.get("type"));
		assertEquals("NPAV Technical Support", ticket.get("team"));
		assertEquals("T1", ticket.get("partner"));
		assertEquals("PUNE", ticket.get("district"));
		assertEquals("9876543210", ticket.get("mobile"));
		// This is the test's first ticket, so the server returns number 1.
		assertEquals("Ticket No. 1 : your Issue / Problem for NPAV Technical Support is received.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aBlankDescriptionIsNotSent() {
		GetHelpActivity screen = open();
		((EditText) screen.findViewById(R.id.txtIssue_Description)).setText("   ");
		// The latest dialog is kept so that the assertSame below shows that no wait dialog opened.
		Dialog shown = ShadowDialog.getLatestDialog();
		TestSupport.click(screen, R.id.btnSubmit);

		assertEquals("Please Give Some Feedback", ShadowToast.getTextOfLatestToast());
		assertSame(shown, ShadowDialog.getLatestDialog());
		// A description of only spaces counts as blank and sends nothing.
		assertTrue(Data.rows("help_tickets").isEmpty());
	}

	@Test
	public void aSecondSendStartsNoNewRequestThreads() {
		GetHelpActivity screen = open();
		send(screen, "Key activation fails on Windows 11");
		// The count is taken after the first send. An unchanged count after the second send means
		// no new Volley dispatcher threads were started for it.
		long threads = volleyThreads();
		send(screen, "Key activation fails on Windows 10");

		assertEquals(2, Data.rows("help_tickets").size());
		assertEquals(threads, volleyThreads());
	}

	@Test
	public void aFailedSendIsShownAndTheDescriptionKept() {
		GetHelpActivity screen = open();
		// Makes the feedback endpoint fail.
		StandInServer.fail("srv12.feedback-server.example", "/FFAPPTOSERV/api/DealerFeedback/SendFeedback");
		((EditText) screen.findViewById(R.id.txtIssue_Description)).setText("Key activation fails on Windows 11");
		TestSupport.click(screen, R.id.btnSubmit);
		TestSupport.waitUntil(() -> "Couldn't connect to server".equals(ShadowToast.getTextOfLatestToast()));

		// The text is kept after the failure, so the dealer can send it again.
		assertEquals("Key activation fails on Windows 11", TestSupport.text(screen, R.id.txtIssue_Description));
		assertTrue(Data.rows("help_tickets").isEmpty());
	}

	private static void send(GetHelpActivity screen, String description) {
		((EditText) screen.findViewById(R.id.txtIssue_Description)).setText(description);
		TestSupport.click(screen, R.id.btnSubmit);
		TestSupport.waitUntil(() -> TestSupport.text(screen, R.id.txtIssue_Description).isEmpty());
	}

	private static long volleyThreads() {
		// NetworkDispatcher is Volley's worker thread class, so this counts those threads among
		// all live threads.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
	}

	private static GetHelpActivity open() {
		DealerPortalMenuActivity menu = TestSupport.openMenu();
		TestSupport.click(menu, R.id.btnGet_Help);
		return (GetHelpActivity) TestSupport.next(menu);
	}

	private static void select(GetHelpActivity screen, int id, int position) {
		((Spinner) screen.findViewById(id)).setSelection(position);
		// Idling runs the spinner's selection callback on the main looper before the next step.
		TestSupport.idle();
	}
}
