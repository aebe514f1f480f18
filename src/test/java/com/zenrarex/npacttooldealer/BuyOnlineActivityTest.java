/*
 * Checks the pages opened for buying online: the menu's Online Buy and Scheme Keys, and
 * BuyOnlineActivity's two buttons. Each page opens in NPSocialActivity through its static url,
 * which page reads after the started activity has loaded it. Tokens come from getBase64EXOR and
 * are expected to decode to 12 bytes. param decodes a query value as a server would, so comparing
 * it with the raw token shows that the token was escaped in the link.
 */
package com.zenrarex.npacttooldealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

/** Buying online: the menu's Online Buy and Scheme Keys buttons, and BuyOnlineActivity, which the manifest declares. */
@RunWith(RobolectricTestRunner.class)
public class BuyOnlineActivityTest {

	@Before
	public void setUp() {
		TestSupport.serverUp();
	}

	@Test
	public void menuOnlineBuyOpensTheShopPageForTheDealer() throws Exception {
		DealerPortalMenuActivity menu = TestSupport.openMenu();
		TestSupport.click(menu, R.id.btnOnlineBuy);
		// Trimmed so that any surrounding whitespace in the token is not part of the comparison.
		String d = menu.getBase64EXOR(TestSupport.CODE).trim();
		assertEquals(12, Base64.decode(d, Base64.DEFAULT).length);
		// URLEncoder escapes '+', '/' and '=' in the token, so the expected link carries it
		// escaped.
		assertEquals("http://shop.dealer-portal.example/online/purchase?d=" + URLEncoder.encode(d, "UTF-8") + "&t=d", page(menu));
		// The menu finishes itself after opening the page.
		assertTrue(menu.isFinishing());
	}

	@Test
	public void menuSchemeKeysOpensTheSchemePageForTheDealer() throws Exception {
		DealerPortalMenuActivity menu = TestSupport.openMenu();
		TestSupport.click(menu, R.id.btnSchemeKeys);
		String url = page(menu);
		String prefix = "http://info.dealer-portal.example/scheme/dlrschemewinkeysviewer.aspx?dlrcode=";
		assertTrue(url, url.startsWith(prefix));
		// The value is read back through param, so it is compared after decoding, as the server
		// would see it.
		assertEquals(12, Base64.decode(param(url, "dlrcode"), Base64.DEFAULT).length);
		assertTrue(menu.isFinishing());
	}

	@Test
	public void itsTwoButtonsOpenThePurchasePageAsDealerAndAsKeyShop() throws Exception {
		TestSupport.openMenu();
		BuyOnlineActivity buy = start();
		// btn_dealer sends t=d and btn_dukan t=k; both carry the same d for the same dealer.
		buy.findViewById(R.id.btn_dealer).performClick();
		String d = buy.getBase64EXOR(TestSupport.CODE).trim();
		assertEquals("http://portal.examplevendor.example/online/purchase?d=" + URLEncoder.encode(d, "UTF-8") + "&t=d", page(buy));
		assertTrue(buy.isFinishing());

		// A new screen is started because the first one finished after its click.
		buy = start();
		buy.findViewById(R.id.btn_dukan).performClick();
		assertEquals("http://portal.examplevendor.example/online/purchase?d=" + URLEncoder.encode(d, "UTF-8") + "&t=k", page(buy));
	}

	@Test
	public void withoutADealerLoginItsButtonsOpenNothing() {
		// A registered device but no dealer login in the preferences.
		TestSupport.startRegistered();
		BuyOnlineActivity buy = start();
		buy.findViewById(R.id.btn_dealer).performClick();
		buy.findViewById(R.id.btn_dukan).performClick();
		// Neither button started anything.
		assertNull(shadowOf(buy).getNextStartedActivity());
	}

	@Test
	public void aDealerCodeOfEightCharactersStaysInTheMenusTokens() throws Exception {
		DealerPortalMenuActivity menu = menuOf("AB-12345");
		TestSupport.click(menu, R.id.btnOnlineBuy);
		assertEquals(12, Base64.decode(param(page(menu), "d"), Base64.DEFAULT).length);
		menu = menuOf("AB-12345");
		TestSupport.click(menu, R.id.btnSchemeKeys);
		assertEquals(12, Base64.decode(param(page(menu), "dlrcode"), Base64.DEFAULT).length);
		// xorDlrCode fills the menu's jsonObject, whose DlrCode must also decode to 12 bytes for
		// this code.
		menu.xorDlrCode();
		assertEquals(12, Base64.decode(menu.jsonObject.getString("DlrCode"), Base64.DEFAULT).length);
	}

	@Test
	public void aTokenWithAPlusReachesThePageUnchanged() throws Exception {
		// This dealer's tokens carry a '+', which a query string reads as a space unless it is escaped.
		DealerPortalMenuActivity menu = menuOf("I-15000");
		TestSupport.click(menu, R.id.btnOnlineBuy);
		// param decodes the value, so a '+' left unescaped would arrive as a space and fail this
		// comparison.
		assertEquals(menu.getBase64EXOR("I-15000").trim(), param(page(menu), "d"));
		menu = menuOf("I-15000");
		TestSupport.click(menu, R.id.btnSchemeKeys);
		assertEquals(12, Base64.decode(param(page(menu), "dlrcode"), Base64.DEFAULT).length);
		BuyOnlineActivity buy = start();
		buy.findViewById(R.id.btn_dealer).performClick();
		assertEquals(buy.getBase64EXOR("I-15000").trim(), param(page(buy), "d"));
	}

	/** The portal menu of a dealer logged in under this code. */
	private static DealerPortalMenuActivity menuOf(String code) {
		TestSupport.startRegistered();
		// Writes the same three preference entries a login leaves: the code, the password and the
		// status flag set to true.
		TestSupport.context().getSharedPreferences("DealerPasswordRemember", Context.MODE_PRIVATE).edit()
				.putString("Code", code).putString("Dealer_Password", TestSupport.PASSWORD)
				.putBoolean("Dealer_Password_Status", true).commit();
		return Robolectric.buildActivity(DealerPortalMenuActivity.class,
				new Intent(TestSupport.context(), DealerPortalMenuActivity.class)).setup().get();
	}

	/** The parameter of the page's query, read as a server reads it. */
	private static String param(String url, String name) throws Exception {
		// Takes the first pair whose key matches and returns null when none does; URLDecoder turns
		// '+' into a space, like a server.
		for (String pair : new URL(url).getQuery().split("&")) {
			if (pair.startsWith(name + "=")) {
				return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
			}
		}
		return null;
	}

	private static BuyOnlineActivity start() {
		return Robolectric.buildActivity(BuyOnlineActivity.class, new Intent(TestSupport.context(), BuyOnlineActivity.class)).setup().get();
	}

	/** Opens the NPSocialActivity that the screen started and returns the page its web view loads. */
	private static String page(Activity from) {
		// Runs pending main-looper work so that the started activity exists before it is opened.
		TestSupport.idle();
		Activity social = TestSupport.next(from);
		assertTrue(social instanceof NPSocialActivity);
		// The web view is the only child of the content frame, since NPSocialActivity sets it as
		// its whole content view.
		WebView web = (WebView) ((ViewGroup) social.findViewById(android.R.id.content)).getChildAt(0);
		// Confirms that the web view really loaded the static url, not just that the field was
		// set.
		assertEquals(NPSocialActivity.url, shadowOf(web).getLastLoadedUrl());
		return NPSocialActivity.url;
	}
}
