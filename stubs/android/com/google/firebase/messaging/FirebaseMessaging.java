/*
 * Stand-in for Firebase's FirebaseMessaging. firebase-messaging is served by the registry, but it needs Google's
 * servers and the project's Firebase configuration, which this project does not have. It keeps the topics this
 * install subscribed to.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

	private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

	private final Set<String> topics = new LinkedHashSet<>();

	public static FirebaseMessaging getInstance() {
		return INSTANCE;
	}

	public Task<Void> subscribeToTopic(String topic) {
		topics.add(topic);
		return Tasks.forResult(null);
	}

	public Set<String> getSubscribedTopics() {
		return topics;
	}
}
