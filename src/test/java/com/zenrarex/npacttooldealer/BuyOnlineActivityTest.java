package com.zenrarex.npacttooldealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Buying online: the menu's Online Buy and Scheme Keys buttons, and BuyOnlineActivity, which the manifest declares. */
@RunWith(RobolectricTestRunner.class)
public class BuyOnlineActivityTest {

	@Before
	public void setUp() {
		TestSupport.serverUp();
	}

	@Test
	public void menuOnlineBuyOpensTheShopPageForTheDealer() {
		DealerPortalMenuActivity menu = TestSupport.openMenu();
		TestSupport.click(menu, R.id.btnOnlineBuy);
		String d = menu.getBase64EXOR(TestSupport.CODE).trim();
		assertEquals(12, Base64.decode(d, Base64.DEFAULT).length);
		assertEquals("http://shop.dealer-portal.example/online/purchase?d=" + d + "&t=d", page(menu));
		assertTrue(menu.isFinishing());
	}

	@Test
	public void menuSchemeKeysOpensTheSchemePageForTheDealer() {
		DealerPortalMenuActivity menu = TestSupport.openMenu();
		TestSupport.click(menu, R.id.btnSchemeKeys);
		String url = page(menu);
		String prefix = "http://info.dealer-portal.example/scheme/dlrschemewinkeysviewer.aspx?dlrcode=";
		assertTrue(url, url.startsWith(prefix));
		assertEquals(12, Base64.decode(url.substring(prefix.length()), Base64.DEFAULT).length);
		assertTrue(menu.isFinishing());
	}

	@Test
	public void itsTwoButtonsOpenThePurchasePageAsDealerAndAsKeyShop() {
		TestSupport.openMenu();
		BuyOnlineActivity buy = start();
		buy.findViewById(R.id.btn_dealer).performClick();
		String d = buy.getBase64EXOR(TestSupport.CODE).trim();
		assertEquals("http://portal.examplevendor.example/online/purchase?d=" + d + "&t=d", page(buy));
		assertTrue(buy.isFinishing());

		buy = start();
		buy.findViewById(R.id.btn_dukan).performClick();
		assertEquals("http://portal.examplevendor.example/online/purchase?d=" + d + "&t=k", page(buy));
	}

	@Test
	public void withoutADealerLoginItsButtonsOpenNothing() {
		TestSupport.startRegistered();
		BuyOnlineActivity buy = start();
		buy.findViewById(R.id.btn_dealer).performClick();
		buy.findViewById(R.id.btn_dukan).performClick();
		assertNull(shadowOf(buy).getNextStartedActivity());
	}

	private static BuyOnlineActivity start() {
		return Robolectric.buildActivity(BuyOnlineActivity.class, new Intent(TestSupport.context(), BuyOnlineActivity.class)).setup().get();
	}

	/** Opens the NPSocialActivity that the screen started and returns the page its web view loads. */
	private static String page(Activity from) {
		TestSupport.idle();
		Activity social = TestSupport.next(from);
		assertTrue(social instanceof NPSocialActivity);
		WebView web = (WebView) ((ViewGroup) social.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(NPSocialActivity.url, shadowOf(web).getLastLoadedUrl());
		return NPSocialActivity.url;
	}
}
