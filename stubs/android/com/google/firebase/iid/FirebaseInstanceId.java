/*
 * Stand-in for Firebase's FirebaseInstanceId (firebase-iid), which is not served here and would need Google's
 * servers. It gives this install one random token; like the real one, the token task completes later on the main
 * looper.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId {

	private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

	private final String token = UUID.randomUUID().toString().replace("-", "");

	public static FirebaseInstanceId getInstance() {
		return INSTANCE;
	}

	public Task<InstanceIdResult> getInstanceId() {
		return Task.completeLater(new InstanceIdResult(token));
	}
}
