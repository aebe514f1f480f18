package com.zenrarex.npacttooldealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Data;

@RunWith(RobolectricTestRunner.class)
public class GetHelpActivityTest {

	@Before
	public void setUp() {
		TestSupport.serverUp();
	}

	@Test
	public void sendsTheTicketWithTheChosenValuesAndClearsTheDescription() {
		GetHelpActivity screen = open();
		assertEquals("Maharashtra", TestSupport.text(screen, R.id.txtState));
		select(screen, R.id.spinner_Issue_Severity, 1);
		select(screen, R.id.spinner_Issue_Type, 2);
		select(screen, R.id.spinner_Assign_Team, 1);
		select(screen, R.id.spinner_Partner_Type, 2);
		((EditText) screen.findViewById(R.id.txtIssue_Description)).setText("  Key activation fails on Windows 11  ");
		TestSupport.click(screen, R.id.btnSubmit);
		TestSupport.waitUntil(() -> TestSupport.text(screen, R.id.txtIssue_Description).isEmpty());

		Map<String, String> ticket = Data.find("help_tickets", "dealer", "A-12345");
		assertEquals("Key activation fails on Windows 11", ticket.get("message"));
		assertEquals("High", ticket.get("priority"));
		assertEquals("Issue / Problem", ticket.get("type"));
		assertEquals("NPAV Technical Support", ticket.get("team"));
		assertEquals("T1", ticket.get("partner"));
		assertEquals("PUNE", ticket.get("district"));
		assertEquals("9876543210", ticket.get("mobile"));
		assertEquals("Ticket No. 1 : your Issue / Problem for NPAV Technical Support is received.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aBlankDescriptionIsNotSent() {
		GetHelpActivity screen = open();
		((EditText) screen.findViewById(R.id.txtIssue_Description)).setText("   ");
		Dialog shown = ShadowDialog.getLatestDialog();
		TestSupport.click(screen, R.id.btnSubmit);

		assertEquals("Please Give Some Feedback", ShadowToast.getTextOfLatestToast());
		assertSame(shown, ShadowDialog.getLatestDialog());
		assertTrue(Data.rows("help_tickets").isEmpty());
	}

	private static GetHelpActivity open() {
		DealerPortalMenuActivity menu = TestSupport.openMenu();
		TestSupport.click(menu, R.id.btnGet_Help);
		return (GetHelpActivity) TestSupport.next(menu);
	}

	private static void select(GetHelpActivity screen, int id, int position) {
		((Spinner) screen.findViewById(id)).setSelection(position);
		TestSupport.idle();
	}
}
