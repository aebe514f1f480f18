/*
 * Stand-in for Firebase's InstanceIdResult (firebase-iid), which is not served here: holds the instance-id token.
 */
package com.google.firebase.iid;

public class InstanceIdResult {

	private final String token;

	InstanceIdResult(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
