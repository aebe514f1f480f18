/*
 * Tests the price-list screen opened from the menu. It fetches the picture for the dealer's
 * district, or a default picture with a warning, and shows it in a TouchImageView. It saves the
 * file under getFilesDir and records the image name, the list's change date and the request time
 * in the DlrPriceListInfo preferences. A second visit within ten days shows the saved copy without
 * refetching. Offline, it shows a saved copy with an old-price warning, or only a warning when
 * there is none. A picture that fails to load is fetched again on the next visit. The touch helper
 * builds multi-finger MotionEvents to check pinch zoom and panning.
 */
package com.zenrarex.npacttooldealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zenrarex.npacttooldealer.touchimageview.TouchImageView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Data;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DealerPriceListActivityTest {

	@Before
	public void setUp() {
		TestSupport.serverUp();
	}

	@Test
	public void showsTheDistrictsPriceListZoomsByTouchAndKeepsItTenDays() {
		DealerPortalMenuActivity menu = TestSupport.openMenu();
		DealerPriceListActivity screen = open(menu);
		TouchImageView image = (TouchImageView) screen.findViewById(R.id.touchImageview);
		// The picture is fetched asynchronously; a non-null drawable marks the end of the load.
		TestSupport.waitUntil(() -> image.getDrawable() != null);

		SharedPreferences info = screen.getSharedPreferences("DlrPriceListInfo", Context.MODE_PRIVATE);
		assertEquals("pricelist_pune.png", info.getString("imageNameDlrPrice", ""));
		assertEquals(Data.find("price_lists", "district", "Pune").get("changed"), info.getString("lastChangeddate", ""));
		// The request time is stored with the date first, so a prefix match on today's ISO date is
		// enough.
		assertTrue(info.getString("lastRequestDate", "").startsWith(LocalDate.now().toString()));
		assertTrue(new File(screen.getFilesDir(), "pricelist_pune.png").exists());

		// The first finger goes down, then a second finger at pointer index 1, 300 px to its
		// right.
		touch(image, MotionEvent.ACTION_DOWN, 100, 300);
		touch(image, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 300, 400, 300);
		// Each step moves both fingers 20 px outward, so the gap grows from 300 to 460 px, a ratio
		// of about 1.53 that the scale must exceed 1.2 to reflect.
		for (int spread = 1; spread <= 4; spread++) {
			touch(image, MotionEvent.ACTION_MOVE, 100 - 20 * spread, 300, 400 + 20 * spread, 300);
		}
		// Lifting pointer 1 ends the pinch and leaves one finger, which then drags the picture.
		touch(image, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 20, 300, 480, 300);
		touch(image, MotionEvent.ACTION_MOVE, 60, 330);
		assertTrue(value(image, Matrix.MSCALE_X) > 1.2f);
		float panned = value(image, Matrix.MTRANS_Y);
		// Moving the single finger 40 px down must shift the picture's vertical translation by the
		// same 40 px.
		touch(image, MotionEvent.ACTION_MOVE, 60, 370);
		assertEquals(panned + 40, value(image, Matrix.MTRANS_Y), 0.01f);

		// A newer Pune list with a later change date is added, yet the next visit must still show
		// the saved copy because fewer than ten days have passed.
		Map<String, String> newer = new LinkedHashMap<String, String>();
		newer.put("state", "Maharashtra");
		newer.put("district", "Pune");
		newer.put("image", "default.png");
		newer.put("changed", "31/12/2099");
		Data.add("price_lists", newer);
		DealerPriceListActivity again = open(menu);
		TestSupport.idle();
		assertNotNull(((TouchImageView) again.findViewById(R.id.touchImageview)).getDrawable());
		// The progress bar is already hidden right after the looper runs, so no download was
		// started.
		assertEquals(View.INVISIBLE, again.findViewById(R.id.progressBarLoadImage).getVisibility());
		assertEquals("pricelist_pune.png", info.getString("imageNameDlrPrice", ""));
	}

	@Test
	public void aDistrictWithoutAListGetsTheDefaultOne() {
		DealerPortalMenuActivity menu = TestSupport.openMenu();
		// No list exists for Nashik, so the screen falls back to the default picture.
		menu.getSharedPreferences("DealerInfo", Context.MODE_PRIVATE).edit().putString("District", "Nashik").commit();
		DealerPriceListActivity screen = open(menu);
		TestSupport.waitUntil(() -> ((TouchImageView) screen.findViewById(R.id.touchImageview)).getDrawable() != null);

		assertEquals("Please enter correct state.This image price list is default to All dealers.",
				TestSupport.text(screen, R.id.textViewWarningMsg));
		assertTrue(new File(screen.getFilesDir(), "default.png").exists());
	}

	@Test
	public void offlineWithoutACopyWarns() {
		DealerPortalMenuActivity menu = TestSupport.openMenu();
		// A null active network makes the screen treat the device as offline before anything is
		// saved.
		shadowOf((ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		DealerPriceListActivity screen = open(menu);

		String warning = "Warning : Need to connect internet to fetch dealer price list.";
		assertEquals(warning, TestSupport.text(screen, R.id.textViewWarningMsg));
		// The same warning appears both in the screen's text field and as a toast.
		assertEquals(warning, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aListWithoutAChangeDateIsShown() {
		Map<String, String> undated = new LinkedHashMap<String, String>();
		undated.put("state", "Maharashtra");
		undated.put("district", "Nashik");
		undated.put("image", "pricelist_pune.png");
		// An empty change date must still let the picture be fetched and shown.
		undated.put("changed", "");
		Data.add("price_lists", undated);
		DealerPortalMenuActivity menu = TestSupport.openMenu();
		menu.getSharedPreferences("DealerInfo", Context.MODE_PRIVATE).edit().putString("District", "Nashik").commit();
		DealerPriceListActivity screen = open(menu);
		TestSupport.waitUntil(() -> ((TouchImageView) screen.findViewById(R.id.touchImageview)).getDrawable() != null);

		SharedPreferences info = screen.getSharedPreferences("DlrPriceListInfo", Context.MODE_PRIVATE);
		assertEquals("pricelist_pune.png", info.getString("imageNameDlrPrice", ""));
		// The default of null proves the change date was stored as an empty string rather than
		// left out.
		assertEquals("", info.getString("lastChangeddate", null));
	}

	@Test
	public void aListWhosePictureFailedIsFetchedAgainOnTheNextVisit() {
		DealerPortalMenuActivity menu = TestSupport.openMenu();
		// The picture's own download fails, not the list lookup, so the progress bar hides with no
		// drawable.
		StandInServer.fail("portal.example", "/dlrpricelist/pricelist_pune.png");
		DealerPriceListActivity screen = open(menu);
		TestSupport.waitUntil(() -> screen.findViewById(R.id.progressBarLoadImage).getVisibility() == View.INVISIBLE);
		assertNull(((TouchImageView) screen.findViewById(R.id.touchImageview)).getDrawable());

		// Once the failures are cleared, the next visit fetches the picture again instead of
		// trusting the failed attempt.
		StandInServer.clear();
		DealerPriceListActivity again = open(menu);
		TestSupport.waitUntil(() -> ((TouchImageView) again.findViewById(R.id.touchImageview)).getDrawable() != null);
	}

	@Test
	public void aStoredListWithASpaceInItsNameIsShownOffline() throws IOException {
		DealerPortalMenuActivity menu = TestSupport.openMenu();
		// The file on disk has a real space in its name, while the preference stores the name with
		// "%20", so the screen must decode it to find the file.
		Files.copy(Paths.get("stubs/server/data/images/pricelist_pune.png"), new File(menu.getFilesDir(), "price list.png").toPath());
		menu.getSharedPreferences("DlrPriceListInfo", Context.MODE_PRIVATE).edit().putString("imageNameDlrPrice", "price%20list.png")
				.putString("lastRequestDate", LocalDateTime.now().minusDays(20).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))).commit();
		shadowOf((ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		DealerPriceListActivity screen = open(menu);

		assertNotNull(((TouchImageView) screen.findViewById(R.id.touchImageview)).getDrawable());
		assertTrue(TestSupport.text(screen, R.id.textViewWarningMsg).startsWith("Warning : This is old-price list."));
	}

	private static DealerPriceListActivity open(DealerPortalMenuActivity menu) {
		TestSupport.click(menu, R.id.btnDealerPriceList);
		return (DealerPriceListActivity) TestSupport.next(menu);
	}

	/** One touch event on the view, with one (x, y) pair per finger. */
	private static void touch(View view, int action, float... xy) {
		// The varargs hold x and y per finger, so six values make three pointers; pointer ids run
		// 0 to n-1.
		int fingers = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
		for (int i = 0; i < fingers; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		long now = SystemClock.uptimeMillis();
		// Uses no meta state, no buttons, precision 1, device 0 and no edge flags, source or
		// flags; both times are now, since only positions matter here.
		MotionEvent event = MotionEvent.obtain(now, now, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		view.dispatchTouchEvent(event);
		// The event is recycled after dispatch, so the view must not keep it.
		event.recycle();
	}

	private static float value(View image, int index) {
		// getValues fills the 3×3 matrix row by row, so MSCALE_X and MTRANS_Y index into these
		// nine values.
		float[] values = new float[9];
		((TouchImageView) image).getImageMatrix().getValues(values);
		return values[index];
	}
}
