/*
 * Checks, under Robolectric's Android runtime, that DatabaseHelper on the
 * RenewalCustomerInformation database at version 5 can insert one dealer-details row and then
 * reports exactly one row changed when updateDealerDetails is called with "1".
 */
package com.zenrarex.npacttooldealer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	@Test
	public void updatesTheStatusOfTheDealerDetails() {
		DatabaseHelper databaseHelper = new DatabaseHelper(TestSupport.context(), "RenewalCustomerInformation", null, 5);
		databaseHelper.insertDealerDetails("01-01-1980", "photo.png", "card.png", "Pune", "10");
		// The expected count of 1 relies on the fresh database holding only the row inserted just
		// above.
		assertEquals(1, databaseHelper.updateDealerDetails("1"));
	}
}
