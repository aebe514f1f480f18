package com.zenrarex.npacttooldealer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.function.BooleanSupplier;

import standin.Data;
import standin.StandInServer;

/**
 * What the tests share: the stand-in server, the app's start through its launcher, and waiting for the answers of
 * the server on the main looper.
 */
final class TestSupport {

	static final String CODE = "A-12345";
	static final String PASSWORD = "pass123";

	private TestSupport() {
	}

	/** Starts the stand-in server (once per JVM) and puts its data and endpoints back to the seed. */
	static void serverUp() {
		StandInServer.start();
		StandInServer.clear();
		Data.reset();
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Launches the app as the launcher does, on a device where its permissions were granted before, and returns the screen it opens. */
	static Activity launch() {
		try {
			String[] permissions = context().getPackageManager()
					.getPackageInfo(context().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
		} catch (PackageManager.NameNotFoundException e) {
			throw new AssertionError(e);
		}
		Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		assertNotNull(launcher);
		Activity first = Robolectric.buildActivity(DealerInformationActivity.class, launcher).setup().get();
		Intent next = shadowOf(first).getNextStartedActivity();
		return next == null ? first : open(next);
	}

	/** The app as a registered dealer (DealerInfo as the registration screen saves it) sees it: the main screen. */
	static RegistrationForActivationActivity startRegistered() {
		context().getSharedPreferences("DealerInfo", Context.MODE_PRIVATE).edit()
				.putString("Code", CODE).putString("FirmName", "Sai Computers").putString("MobNo", "9876543210")
				.putString("Email", "sai@dealer.example").putString("State", "Maharashtra")
				.putString("District", "Pune").putString("City", "Pune").commit();
		return (RegistrationForActivationActivity) launch();
	}

	/** Main screen → dealer login with the dealer's password → the portal menu. */
	static DealerPortalMenuActivity openMenu() {
		RegistrationForActivationActivity main = startRegistered();
		click(main, R.id.btnDlrLogin);
		DealerPortalLoginActivity login = (DealerPortalLoginActivity) next(main);
		((TextView) login.findViewById(R.id.txtdlrPortalPassword)).setText(PASSWORD);
		click(login, R.id.btnLogin);
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		return (DealerPortalMenuActivity) next(login);
	}

	/** Clicks the view as the user does. */
	static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull("view " + id, view);
		view.performClick();
		idle();
	}

	/** Builds and shows the activity that the given one started last. */
	static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		return open(intent);
	}

	@SuppressWarnings("unchecked")
	static Activity open(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (the server's answer has been handled), at most 15 s. */
	static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out waiting");
	}

	/** The device has the app of the activity installed, the activity answering the filter. */
	static void installApp(ComponentName activity, IntentFilter filter) {
		ShadowPackageManager packages = shadowOf(context().getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = activity.getPackageName();
		packages.installPackage(info);
		packages.addActivityIfNotPresent(activity);
		packages.addIntentFilterForActivity(activity, filter);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
