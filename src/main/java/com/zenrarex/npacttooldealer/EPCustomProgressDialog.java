package com.zenrarex.npacttooldealer;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The one progress dialog shown while a screen waits for the server, and the connection check done before each call.
 */
public class EPCustomProgressDialog {

	static ProgressDialog progressDialog;

	public static boolean isInternetAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	public static void showProgressBar(Context context, String message, boolean cancelable) {
		dismissProgressBar();
		progressDialog = ProgressDialog.show(context, null, message, true, cancelable);
	}

	public static void dismissProgressBar() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}
}
