/*
 * Tests the first-run dealer details form. On a fresh install the launcher opens
 * DealerInformationActivity; its state field autocompletes from a fixed list, and leaving the
 * state field loads that state's districts into the district field. Saving with every field filled
 * writes the dealer's code, mobile and district to the DealerInfo preferences, shows a toast and
 * starts RegistrationForActivationActivity. From then on the launcher opens that screen directly.
 * An empty field is marked "Compulsory" and stops the save before anything is stored.
 */
package com.zenrarex.npacttooldealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DealerInformationActivityTest {

	@Before
	public void setUp() {
		TestSupport.serverUp();
	}

	@Test
	public void savesTheDealerAndOpensTheMainScreenAtOnceFromThenOn() {
		// With no DealerInfo saved yet, launching the app lands on the details form.
		Activity screen = TestSupport.launch();
		assertTrue(screen instanceof DealerInformationActivity);

		AutoCompleteTextView state = (AutoCompleteTextView) screen.findViewById(R.id.txtDlrState);
		assertTrue(contains(state.getAdapter(), "Maharashtra"));
		assertEquals(35, state.getAdapter().getCount());
		state.setText("Maharashtra");
		// Focus moves from the state field to the city field; losing focus on the state is what
		// fills the district list for "Maharashtra".
		state.requestFocus();
		screen.findViewById(R.id.txtDlrCity).requestFocus();
		AutoCompleteTextView district = (AutoCompleteTextView) screen.findViewById(R.id.txtDlrDist);
		assertTrue(contains(district.getAdapter(), "Pune"));

		set(screen, R.id.txtDlrCode, "A-12345");
		set(screen, R.id.txtDlrName, "Shree Computers");
		set(screen, R.id.txtDlrEmail, "shree@dealer.example");
		// The district is set without set(), since an autocomplete field needs no idle step here;
		// the remaining fields still go through set().
		district.setText("Pune");
		set(screen, R.id.txtDlrCity, "Pune");
		set(screen, R.id.txtDlrMob, "9876543210");
		TestSupport.click(screen, R.id.btnSave);

		assertEquals("Data Saved Successfully", ShadowToast.getTextOfLatestToast());
		SharedPreferences info = screen.getSharedPreferences("DealerInfo", Context.MODE_PRIVATE);
		assertEquals("A-12345", info.getString("Code", ""));
		assertEquals("9876543210", info.getString("MobNo", ""));
		assertEquals("Pune", info.getString("District", ""));
		assertEquals(RegistrationForActivationActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		// A second launch skips the form because the dealer's code is now stored.
		assertTrue(TestSupport.launch() instanceof RegistrationForActivationActivity);
	}

	@Test
	public void anEmptyFieldIsCompulsoryAndNothingIsSaved() {
		Activity screen = TestSupport.launch();
		set(screen, R.id.txtDlrName, "Shree Computers");
		TestSupport.click(screen, R.id.btnSave);

		assertEquals("Compulsory", ((EditText) screen.findViewById(R.id.txtDlrCity)).getError().toString());
		assertEquals("Compulsory", ((EditText) screen.findViewById(R.id.txtDlrCode)).getError().toString());
		assertNull(((EditText) screen.findViewById(R.id.txtDlrName)).getError());
		// No "Code" key means the save stopped before any preference was written.
		assertFalse(screen.getSharedPreferences("DealerInfo", Context.MODE_PRIVATE).contains("Code"));
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	/**
	 * Runs the main looper after each change so that text watchers and posted work finish before
	 * the next field is typed.
	 */
	private static void set(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
		TestSupport.idle();
	}

	/**
	 * Compares by item.equals, so a null adapter entry never matches and never throws; an empty
	 * adapter gives false.
	 */
	private static boolean contains(ListAdapter adapter, String item) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (item.equals(adapter.getItem(i))) {
				return true;
			}
		}
		return false;
	}
}
