/*
 * Sends the SMS-sent broadcast straight to the receiver with each result code and checks the toast
 * each one produces.
 */
package com.zenrarex.npacttooldealer;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SmsSendReceiverTest {

	@Before
	public void setUp() {
		TestSupport.serverUp();
	}

	/** The sent-SMS broadcast carries the result as its result code, as the system's PendingIntent.send does. */
	@Test
	public void eachSmsResultIsToasted() {
		Context context = TestSupport.context();
		// Codes and expected toasts are paired by index, so both arrays must have the same length.
		int[] codes = { Activity.RESULT_OK, SmsManager.RESULT_ERROR_GENERIC_FAILURE, SmsManager.RESULT_ERROR_NO_SERVICE,
				SmsManager.RESULT_ERROR_NULL_PDU, SmsManager.RESULT_ERROR_RADIO_OFF };
		String[] toasts = { "SMS Sent Successfully", "Generic failure", "No service", "Null PDU", "Radio off" };
		for (int i = 0; i < codes.length; i++) {
			// setClass makes the broadcast explicit, so only this receiver gets it.
			Intent sent = new Intent("com.zenrarex.npacttooldealer.SMS_SENT").setClass(context, SmsSendReceiver.class);
			// The ordered broadcast's initial code is the result the receiver reads back as its
			// result code.
			context.sendOrderedBroadcast(sent, null, null, null, codes[i], null, null);
			// Running the looper delivers the broadcast before the toast is read.
			TestSupport.idle();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}
	}
}
