package com.zenrarex.npacttooldealer;

import android.app.Application;
import android.content.Context;

/**
 * The application: keeps its context for the parts that have none of their own (DlrOffersReceiver).
 */
public class MyApplication extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getAppContext() {
		return context;
	}
}
