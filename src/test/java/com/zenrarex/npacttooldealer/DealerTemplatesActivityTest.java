/*
 * Drives the templates screen under Robolectric and checks the intents, toasts and dialogs that
 * its rows and icons produce. Most tests reach the screen through open(), which clicks Templates
 * in the dealer menu, takes the activity the menu started and polls until the list adapter exists.
 * The adapter appears only after the blog list request has answered, so the expected rows are read
 * from Data.rows("blogs"). The last test builds the screen directly, so only the dealer code saved
 * in preferences decides which dealer it asks for.
 */
package com.zenrarex.npacttooldealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Data;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DealerTemplatesActivityTest {

	@Before
	public void setUp() {
		// Runs before each test, so the menu and the blog list request have answers when a screen
		// opens.
		TestSupport.serverUp();
	}

	@Test
	public void listsTheBlogsOpensALinkSendsItOnWhatsAppAndTogglesTheHelp() {
		DealerTemplatesActivity screen = open();
		ListView list = (ListView) screen.findViewById(R.id.lstTemplates);
		// The adapter holds one entry per blog row, so the expected count follows the rows Data
		// holds.
		assertEquals(Data.rows("blogs").size(), list.getAdapter().getCount());
		Map<String, String> blog = Data.rows("blogs").get(0);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(blog.get("display_name"), ((TextView) row.findViewById(R.id.textBlogName)).getText().toString());
		// The link column shows a fixed label, not the blog URL itself.
		assertEquals("Blog Link", ((TextView) row.findViewById(R.id.textLink)).getText().toString());

		// A click on the row body opens the blog URL with ACTION_VIEW. getNextStartedActivity
		// consumes that intent, so the later check sees only the WhatsApp intent.
		row.performClick();
		Intent link = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(Uri.parse(blog.get("url")), link.getData());

		// The package is installed before the click because the WhatsApp icon's intent targets the
		// package com.whatsapp by name.
		PackageInfo whatsApp = new PackageInfo();
		whatsApp.packageName = "com.whatsapp";
		shadowOf(screen.getPackageManager()).installPackage(whatsApp);
		row.findViewById(R.id.img_Whatsapp).performClick();
		Intent text = shadowOf(screen).getNextStartedActivity();
		assertEquals("com.whatsapp", text.getPackage());
		// The shared text is a fixed heading line, the partner name and then the blog URL, each
		// separated by a blank line.
		assertEquals("Authorised NPAV Partner:\n\nSAI COMPUTERS\n\n" + blog.get("url"), text.getStringExtra(Intent.EXTRA_TEXT));

		View help = screen.findViewById(R.id.expandableLayout1);
		// The help header has no id here, so it is taken as the first child of the help layout's
		// parent. The first click hides the layout and the second shows it again, so the layout
		// starts out visible.
		View header = ((ViewGroup) help.getParent()).getChildAt(0);
		header.performClick();
		assertEquals(View.GONE, help.getVisibility());
		header.performClick();
		assertEquals(View.VISIBLE, help.getVisibility());
	}

	@Test
	public void shareSendsTheTemplateImageOrSaysItIsComingSoon() {
		DealerTemplatesActivity screen = open();
		ListView list = (ListView) screen.findViewById(R.id.lstTemplates);
		// Sharing row 1 gives only the coming-soon toast and starts no activity, while row 0 below
		// is shared.
		list.getAdapter().getView(1, null, list).findViewById(R.id.img_Share).performClick();
		assertEquals("Template coming soon...", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(screen).peekNextStartedActivity());

		// Registers a stream that captures the image written to the picture store. Its size at the
		// end shows that bytes were written.
		ByteArrayOutputStream gallery = DealerSchemeTemplateActivityTest.gallery(screen);
		list.getAdapter().getView(0, null, list).findViewById(R.id.img_Share).performClick();
		// The share finishes in the background, so the test polls until an activity start appears.
		TestSupport.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
		// The started intent is a wrapper that carries the real send intent in EXTRA_INTENT.
		Intent send = (Intent) shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.whatsapp", send.getPackage());
		assertEquals("image/jpeg", send.getType());
		// The stream is the images URI with id 1, the same entry the capture stream above is
		// registered under.
		assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(gallery.size() > 0);
	}

	@Test
	public void aTemplateThePictureStoreRefusesIsNotShared() {
		DealerTemplatesActivity screen = open();
		// Both write and close throw on the id 1 entry, so saving the template image fails on its
		// first byte.
		shadowOf(screen.getContentResolver()).registerOutputStream(
				Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), new OutputStream() {
					@Override
					public void write(int b) throws IOException {
						throw new IOException("no room");
					}

					@Override
					public void close() throws IOException {
						throw new IOException("no room");
					}
				});
		ListView list = (ListView) screen.findViewById(R.id.lstTemplates);
		list.getAdapter().getView(0, null, list).findViewById(R.id.img_Share).performClick();
		// The wait dialog hiding marks the end of the background save.
		TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

		assertEquals("Template could not be shared.", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(screen).peekNextStartedActivity());
	}

	@Test
	public void aFailedListRequestClosesTheWaitDialog() {
		DealerPortalMenuActivity menu = TestSupport.openMenu();
		// Makes the blog list request fail so the screen takes its error path. The toast beginning
		// with "..." marks that this path has run.
		StandInServer.fail("api.dealer-blogs.example", "/api/BlogsProducts/");
		TestSupport.click(menu, R.id.btnTemplates);
		TestSupport.next(menu);
		TestSupport.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("..."));

		// The wait dialog shown for the request is closed on failure too.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aDealerCodeOfEightCharactersGetsItsTemplates() {
		// Copies the dealer row for TestSupport.CODE and gives the copy the eight-character code
		// AB-12345. The copy is added to the dealers and remembered in preferences, so the screen
		// asks for its templates.
		Map<String, String> dealer = new HashMap<String, String>(Data.find("dealers", "code", TestSupport.CODE));
		dealer.put("code", "AB-12345");
		Data.add("dealers", dealer);
		TestSupport.context().getSharedPreferences("DealerPasswordRemember", Context.MODE_PRIVATE).edit()
				.putString("Code", "AB-12345").commit();
		DealerTemplatesActivity screen = Robolectric.buildActivity(DealerTemplatesActivity.class).setup().get();
		TestSupport.waitUntil(() -> ((ListView) screen.findViewById(R.id.lstTemplates)).getAdapter() != null);
		assertEquals(Data.rows("blogs").size(), ((ListView) screen.findViewById(R.id.lstTemplates)).getAdapter().getCount());
	}

	/** Menu → Templates, once the blog list has arrived. */
	private static DealerTemplatesActivity open() {
		DealerPortalMenuActivity menu = TestSupport.openMenu();
		TestSupport.click(menu, R.id.btnTemplates);
		DealerTemplatesActivity screen = (DealerTemplatesActivity) TestSupport.next(menu);
		TestSupport.waitUntil(() -> ((ListView) screen.findViewById(R.id.lstTemplates)).getAdapter() != null);
		return screen;
	}
}
