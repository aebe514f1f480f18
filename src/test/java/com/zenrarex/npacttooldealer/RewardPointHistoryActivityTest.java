/*
 * Opens the reward-point history from the portal menu and checks the list the server returns for a
 * dealer with rewarded keys, and the empty-state label for a dealer without.
 */
package com.zenrarex.npacttooldealer;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

@RunWith(RobolectricTestRunner.class)
public class RewardPointHistoryActivityTest {

	@Before
	public void setUp() {
		TestSupport.serverUp();
	}

	@Test
	public void listsTheDealersRewardedKeysWithTheirPoints() {
		RewardPointHistoryActivity history = open(TestSupport.openMenu());
		ListView list = (ListView) history.findViewById(R.id.lstRewardKeyHistory);
		// The adapter is set only once the server's answer is handled, so its presence is the
		// waiting condition.
		TestSupport.waitUntil(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		View row = LastActivatedKeysActivityTest.row(list, 0);
		assertEquals("1", LastActivatedKeysActivityTest.text(row, R.id.txtSrNo_listItem));
		assertEquals("Ravi Patil", LastActivatedKeysActivityTest.text(row, R.id.txtCust_item));
		// The key is shown with its last four characters masked.
		assertEquals("E-1A2B3C****", LastActivatedKeysActivityTest.text(row, R.id.txtKey_listItem));
		assertEquals("50", LastActivatedKeysActivityTest.text(row, R.id.txtPoint_listItem));
		// The seeded reward is dated the first of the current month, shown as day/month/year.
		assertEquals(LocalDate.now().withDayOfMonth(1).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")),
				LastActivatedKeysActivityTest.text(row, R.id.txtDate_ListItem));
		assertEquals("100", LastActivatedKeysActivityTest.text(LastActivatedKeysActivityTest.row(list, 1), R.id.txtPoint_listItem));
		// With rows present, the empty label is INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, history.findViewById(R.id.textViewNoRewardKeyHistory).getVisibility());
	}

	@Test
	public void aDealerWithoutRewardedKeysSeesNoHistory() {
		// Logs in as another dealer, with its own code and password.
		RewardPointHistoryActivity history = open(DealerRewardKeysTest.openMenuAs("C-34567", "karnataka789"));
		View none = history.findViewById(R.id.textViewNoRewardKeyHistory);
		TestSupport.waitUntil(() -> none.getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, history.findViewById(R.id.lstRewardKeyHistory).getVisibility());
	}

	private static RewardPointHistoryActivity open(DealerPortalMenuActivity menu) {
		TestSupport.click(menu, R.id.btnReward_Point_History);
		return (RewardPointHistoryActivity) TestSupport.next(menu);
	}
}
