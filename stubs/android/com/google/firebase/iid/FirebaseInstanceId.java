/*
 * Stand-in for Firebase's FirebaseInstanceId. firebase-iid is served by the registry, but it needs Google's servers
 * and the project's Firebase configuration, which this project does not have. It gives this install one random
 * token in a Play services task; as with the real one, the task's listeners run later on the main looper.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {

	private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

	private final String token = UUID.randomUUID().toString().replace("-", "");

	public static FirebaseInstanceId getInstance() {
		return INSTANCE;
	}

	public Task<InstanceIdResult> getInstanceId() {
		return Tasks.forResult(new InstanceIdResult(token));
	}
}
