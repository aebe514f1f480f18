/*
 * Stand-in for Firebase's FirebaseMessaging (firebase-messaging), which is not served here and would need Google's
 * servers. It keeps the topics this install subscribed to.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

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
		return Task.completeLater(null);
	}

	public Set<String> getSubscribedTopics() {
		return topics;
	}
}
