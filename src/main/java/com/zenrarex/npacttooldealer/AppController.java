package com.zenrarex.npacttooldealer;

/**
 * Log tag shared by the app's screens.
 */
public class AppController {

	public static final String TAG = AppController.class.getSimpleName();
}
