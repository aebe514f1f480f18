/*
 * Tests the main activation screen for a registered dealer: the installation-code and form checks,
 * online and SMS activation, the local activation log, the reward badge, push registration, the
 * blink timer and the remaining buttons. fill() types the licence key, company, person, mobile,
 * email and the five installation-code groups into the IC fields. set() idles the main looper
 * after each field, so whatever the screen does on a change has run before the next field; the
 * status icon that status() reads is one such result. sendSms() fills the form with CODE_OK,
 * answers Yes to the SMS question and returns the shared text intent, and several tests build on
 * it. Server answers arrive in the background, so tests poll with TestSupport.waitUntil.
 */
package com.zenrarex.npacttooldealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Set;

import standin.Data;

@RunWith(RobolectricTestRunner.class)
public class RegistrationForActivationActivityTest {

	/** Valid by the rule the code enforces: the last group is the sum of the other four, each group reversed. */
	static final String CODE_OK = "1234-5678-9ABC-DEF0-A61C";

	@Before
	public void setUp() {
		TestSupport.serverUp();
	}

	@Test
	public void onlineActivationIsRefusedByTheLicenceServerOnTheKeyField() {
		RegistrationForActivationActivity main = TestSupport.startRegistered();
		fill(main, "E-1B2C3D4E5F", CODE_OK, "Ravi Patil", "9822012345", "ravi@example.com");
		// A correct code turns the status icon to success before any button is pressed.
		assertEquals(R.drawable.success, status(main));

		TestSupport.click(main, R.id.btnOnline);
		EditText key = (EditText) main.findViewById(R.id.txtLicense);
		// The server's refusal arrives in the background and lands as the key field's error.
		TestSupport.waitUntil(() -> key.getError() != null);

		assertEquals("Invalid License Code.", key.getError().toString());
		// A refused online activation is not written to the local activation log.
		assertTrue(new ActivationInfoDataSource(main).getAllActivationInformation().isEmpty());
	}

	@Test
	public void theFormsChecksShowTheirErrorsAndAWrongChecksumSendsNothing() {
		RegistrationForActivationActivity main = TestSupport.startRegistered();
		TestSupport.click(main, R.id.btnOnline);
		// With an empty form the mobile field is Compulsory and the bare E- key is invalid.
		assertEquals("Compulsory", error(main, R.id.txtCustMob));
		assertEquals("Invalid Key", error(main, R.id.txtLicense));
		assertEquals(R.drawable.failure, status(main));

		// E258 breaks the checksum that CODE_OK meets, and the mobile and email are incomplete, so
		// each click below exposes the next error in turn.
		fill(main, "E-1B2C3D4E5F", "1234-5678-9ABC-DEF0-E258", "Ravi Patil", "98220", "ravi@");
		assertEquals(R.drawable.failure, status(main));
		TestSupport.click(main, R.id.btnOnline);
		assertEquals("InValid Mobile Number", error(main, R.id.txtCustMob));
		set(main, R.id.txtCustMob, "9822012345");
		TestSupport.click(main, R.id.btnOnline);
		assertEquals("Invalid Email Id", error(main, R.id.txtEmail));
		set(main, R.id.txtEmail, "ravi@example.com");
		TestSupport.click(main, R.id.btnOnline);
		TestSupport.click(main, R.id.btnSms);
		// Even with every other field fixed, the wrong checksum keeps both buttons from opening
		// any dialog.
		assertNull(ShadowDialog.getLatestDialog());

		// the same code typed as NN (5 x 5 decimal) is converted and passes
		TestSupport.click(main, R.id.radioNN);
		// Each group is the decimal value of the matching CODE_OK hex group: 1234 hex is 4660 and
		// A61C hex is 42524.
		String[] nn = { "04660", "22136", "39612", "57072", "42524" };
		for (int i = 0; i < 5; i++) {
			set(main, IC[i], nn[i]);
		}
		assertEquals(R.drawable.success, status(main));
	}

	@Test
	public void smsActivationIsLoggedAndSharedAsDollarText() {
		RegistrationForActivationActivity main = TestSupport.startRegistered();
		Intent send = sendSms(main, "E-1B2C3D4E5F", "Ravi Patil");

		// Values the form never typed, such as A-12345 and 9876543210, come from the registered
		// dealer's details.
		assertEquals("HR=1234-5678-9ABC-DEF0-A61C$E-1B2C3D4E5F$A-12345$9876543210$9822012345$ravi@example.com"
				+ "$Mahara$Pune$Pune$Acme Ltd$Ravi Patil", send.getStringExtra(Intent.EXTRA_TEXT));
		// The destination number travels in the address extra.
		assertEquals("9000000001", send.getStringExtra("address"));
		List<ListActivationInformationThisApp> log = new ActivationInfoDataSource(main).getAllActivationInformation();
		assertEquals(1, log.size());
		assertEquals("SMS", log.get(0).getType());
		assertEquals("9822012345", log.get(0).getMobNumber());
		// The log date is today's, in dd-MM-yyyy.
		assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()), log.get(0).getDate());
	}

	@Test
	public void aLongPersonNameBesideAShortCompanyIsCutToTheSmsBudget() {
		RegistrationForActivationActivity main = TestSupport.startRegistered();
		String person = "Venkata Subramanian Raghavendra Lakshminarayana Iyer Chidambaram";
		Intent send = sendSms(main, "E-1B2C3D4E5F", person);

		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		// Worked: from HR= through the $ after Acme Ltd is 114 characters, so a 155-character text
		// leaves 41 for the person, whose name is cut to its first 41 characters.
		assertEquals(155, text.length());
		assertTrue(text.endsWith("$Pune$Acme Ltd$" + person.substring(0, 41)));
	}

	@Test
	public void closingTheMainScreenStopsItsBlinkTimer() {
		TestSupport.startRegistered();
		// Counted while one main screen is already up, so the screen built below must add exactly
		// one timer thread.
		int before = timerThreads();
		ActivityController<RegistrationForActivationActivity> main = Robolectric.buildActivity(
				RegistrationForActivationActivity.class).setup();
		assertEquals(before + 1, timerThreads());

		main.pause().stop().destroy();
		// The timer thread can outlive destroy briefly, so the count is polled back to its earlier
		// value.
		TestSupport.waitUntil(() -> timerThreads() == before);
	}

	@Test
	public void theActivationLogListsNewestFirstAndAKeyOnceADay() {
		RegistrationForActivationActivity main = TestSupport.startRegistered();
		TestSupport.click(main, R.id.btnActivationLogs_popup_window);
		Activity empty = TestSupport.next(main);
		// With no activations yet the log shows its empty message and hides the list.
		assertEquals(View.VISIBLE, empty.findViewById(R.id.textViewNoLogToView).getVisibility());
		assertEquals(View.INVISIBLE, empty.findViewById(R.id.listViewActivationInformation).getVisibility());

		sendSms(main, "E-1B2C3D4E5F", "Ravi Patil");
		sendSms(main, "E-2C3D4E5F61", "Sunita Joshi");
		// Sending E-1B2C3D4E5F again the same day adds no entry: the list keeps two rows, with
		// Sunita Joshi's still newest.
		sendSms(main, "E-1B2C3D4E5F", "Ravi Patil");
		TestSupport.click(main, R.id.btnActivationLogs_popup_window);
		Activity logs = TestSupport.next(main);

		assertEquals(View.INVISIBLE, logs.findViewById(R.id.textViewNoLogToView).getVisibility());
		ListView list = (ListView) logs.findViewById(R.id.listViewActivationInformation);
		assertEquals(2, list.getAdapter().getCount());
		View newest = list.getAdapter().getView(0, null, list);
		// Serial numbers start at 1 and carry a ") " suffix.
		assertEquals("1) ", text(newest, R.id.textViewSrNo));
		assertEquals("Sunita Joshi", text(newest, R.id.textViewCustomer_name));
		assertEquals("SMS", text(newest, R.id.textViewType));
		assertEquals("Ravi Patil", text(list.getAdapter().getView(1, null, list), R.id.textViewCustomer_name));
	}

	@Test
	public void aMultiPcKeyIsCheckedWithTheLicenceServerWhichAnswersN() {
		RegistrationForActivationActivity main = TestSupport.startRegistered();
		set(main, R.id.txtLicense, "E-A2B3C4D5EA");
		// Typing this key alone starts a server check; the test waits until the screen's result
		// field holds the answer N.
		TestSupport.waitUntil(() -> "N".equals(main.result));

		// An N answer opens no dialog and leaves the key as typed.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals("E-A2B3C4D5EA", TestSupport.text(main, R.id.txtLicense));
	}

	@Test
	public void theRewardBadgeShowsTheDealersFreeKeysAndTheUsageIsCounted() {
		TestSupport.openMenu();
		// Opening the portal menu records one use for the dealer in app_usage.
		TestSupport.waitUntil(() -> Data.find("app_usage", "dealer", TestSupport.CODE) != null);
		assertEquals("1", Data.find("app_usage", "dealer", TestSupport.CODE).get("count"));

		RegistrationForActivationActivity main = (RegistrationForActivationActivity) TestSupport.launch();
		TextView badge = (TextView) main.findViewById(R.id.textViewRewardKeyCount);
		SharedPreferences total = main.getSharedPreferences("DealerTotalRewardCount", Context.MODE_PRIVATE);
		// Advances the main looper clock by two seconds so delayed work posted by the new screen
		// gets to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		TestSupport.waitUntil(() -> badge.getVisibility() == View.VISIBLE && total.contains("TotalRewardCount"));

		assertEquals("2", badge.getText().toString());
		// The stored total is 3 while the badge and rewardKeyCount both hold 2.
		assertEquals(3, total.getInt("TotalRewardCount", 0));
		assertEquals(2, main.getSharedPreferences("DealerRewardKeyCount", Context.MODE_PRIVATE).getInt("rewardKeyCount", 0));
		// Tapping the badge opens the reward keys screen.
		badge.performClick();
		assertEquals(DealerRewardKeysNotActivitedActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noFreeKeysOrAStalePasswordHideTheBadgeShownFromTheLastCount() {
		RegistrationForActivationActivity b = startWithRememberedPassword("B-23456", "gujarat456");
		TextView badge = (TextView) b.findViewById(R.id.textViewRewardKeyCount);
		// Before any answer the badge already shows, drawn from the stored rewardKeyCount of 2.
		assertEquals(View.VISIBLE, badge.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		TestSupport.waitUntil(() -> badge.getVisibility() == View.GONE);
		// Dealer B-23456 has no reward keys, so the stored count drops to 0.
		assertEquals(0, b.getSharedPreferences("DealerRewardKeyCount", Context.MODE_PRIVATE).getInt("rewardKeyCount", -1));

		RegistrationForActivationActivity stale = startWithRememberedPassword(TestSupport.CODE, "oldpass");
		TextView staleBadge = (TextView) stale.findViewById(R.id.textViewRewardKeyCount);
		assertEquals(View.VISIBLE, staleBadge.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		TestSupport.waitUntil(() -> staleBadge.getVisibility() == View.GONE);
		// With a stale password the badge hides, but the stored count of 2 is left as it was.
		assertEquals(2, stale.getSharedPreferences("DealerRewardKeyCount", Context.MODE_PRIVATE).getInt("rewardKeyCount", 0));
	}

	@Test
	public void pushRegistrationStoresTheTokenSubscribesToGlobalAndSendsIt() {
		Set<String> topics = FirebaseMessaging.getInstance().getSubscribedTopics();
		// The topics set is emptied first so only this start's subscription can satisfy the wait.
		topics.clear();
		RegistrationForActivationActivity main = TestSupport.startRegistered();
		SharedPreferences firebase = main.getSharedPreferences("ah_firebase", 0);
		TestSupport.waitUntil(() -> !firebase.getString("regId", "").isEmpty() && topics.contains("global"));

		String token = firebase.getString("regId", "");
		// The token is sent on the next launch of the main screen, which records it with the
		// dealer code.
		TestSupport.launch();
		TestSupport.waitUntil(() -> Data.find("fcm_registrations", "token", token) != null);
		assertEquals(TestSupport.CODE, Data.find("fcm_registrations", "token", token).get("dealer"));
	}

	@Test
	public void theOtherButtonsOpenTheirScreensClearTheFormAndBackTwiceExits() {
		RegistrationForActivationActivity main = TestSupport.startRegistered();
		TestSupport.click(main, R.id.btnDlrScore_popup_window);
		Intent score = shadowOf(main).getNextStartedActivity();
		assertEquals(DealerScoreActivity.class.getName(), score.getComponent().getClassName());
		// Dealer score receives the dealer code in the DlrCode extra.
		assertEquals("A-12345", score.getStringExtra("DlrCode"));
		TestSupport.click(main, R.id.btnDlrLogin);
		assertEquals(DealerPortalLoginActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		EditText company = (EditText) main.findViewById(R.id.txtCompany);
		TestSupport.click(main, R.id.radio0);
		// Home fills the company with Home and locks it; the other choice empties and unlocks it.
		assertEquals("Home", company.getText().toString());
		assertFalse(company.isEnabled());
		TestSupport.click(main, R.id.radio1);
		assertEquals("", company.getText().toString());
		assertTrue(company.isEnabled());

		fill(main, "E-1B2C3D4E5F", CODE_OK, "Ravi Patil", "9822012345", "ravi@example.com");
		TestSupport.click(main, R.id.btnClear);
		// Clear keeps the E- prefix on the key and empties the other fields.
		assertEquals("E-", TestSupport.text(main, R.id.txtLicense));
		for (int id : new int[] { R.id.txtCompany, R.id.txtPerson, R.id.txtCustMob, R.id.txtEmail, R.id.txtIC1, R.id.txtIC5 }) {
			assertEquals("", TestSupport.text(main, id));
		}

		main.onBackPressed();
		// The first back press only warns with a toast; the second finishes the screen.
		assertEquals(main.getString(R.string.press_once_again_to_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());

		RegistrationForActivationActivity again = TestSupport.startRegistered();
		TestSupport.click(again, R.id.btnEnggRegistration);
		assertEquals(NPSocialActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		// The engineer registration page is passed through a static url field, and the main screen
		// finishes after starting it.
		assertEquals("https://engineer.example/registration.aspx", NPSocialActivity.url);
		assertTrue(again.isFinishing());
	}

	static final int[] IC = { R.id.txtIC1, R.id.txtIC2, R.id.txtIC3, R.id.txtIC4, R.id.txtIC5 };

	/** Fills the form as the user types it; the company is "Acme Ltd" (Office). */
	static void fill(Activity main, String key, String code, String person, String mobile, String email) {
		set(main, R.id.txtLicense, key);
		set(main, R.id.txtCompany, "Acme Ltd");
		set(main, R.id.txtPerson, person);
		set(main, R.id.txtCustMob, mobile);
		set(main, R.id.txtEmail, email);
		// code must have five dash-separated groups, or indexing groups fails.
		String[] groups = code.split("-");
		for (int i = 0; i < 5; i++) {
			set(main, IC[i], groups[i]);
		}
	}

	/** Sends the form by SMS (Yes in the dialog) and returns the text/plain intent of the share chooser. */
	private static Intent sendSms(RegistrationForActivationActivity main, String key, String person) {
		fill(main, key, CODE_OK, person, "9822012345", "ravi@example.com");
		TestSupport.click(main, R.id.btnSms);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to Send SMS?", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		return send;
	}

	/**
	 * Seeds dealer info, a remembered password and a stored reward key count of 2 for the given
	 * dealer, then launches the main screen.
	 */
	private static RegistrationForActivationActivity startWithRememberedPassword(String code, String password) {
		Context context = TestSupport.context();
		// commit writes synchronously, so the screen launched below reads these values.
		context.getSharedPreferences("DealerInfo", Context.MODE_PRIVATE).edit().putString("Code", code)
				.putString("MobNo", "9123456780").putString("City", "Ahmedabad").commit();
		context.getSharedPreferences("DealerPasswordRemember", Context.MODE_PRIVATE).edit().putString("Code", code)
				.putString("Dealer_Password", password).putBoolean("Dealer_Password_Status", true).commit();
		context.getSharedPreferences("DealerRewardKeyCount", Context.MODE_PRIVATE).edit().putInt("rewardKeyCount", 2).commit();
		return (RegistrationForActivationActivity) TestSupport.launch();
	}

	private static void set(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
		TestSupport.idle();
	}

	private static String error(Activity activity, int id) {
		CharSequence error = ((EditText) activity.findViewById(id)).getError();
		return error == null ? null : error.toString();
	}

	/**
	 * Returns the resource id the status icon's drawable was made from, success or failure.
	 */
	private static int status(Activity main) {
		return shadowOf(((ImageView) main.findViewById(R.id.ivHRStatus)).getDrawable()).getCreatedFromResId();
	}

	private static int timerThreads() {
		// java.util.Timer names its thread Timer- followed by a number, which is how timer threads
		// are told apart from the rest.
		int count = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.isAlive() && thread.getName().startsWith("Timer-")) {
				count++;
			}
		}
		return count;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
