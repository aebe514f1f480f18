/*
 * Stand-in for Firebase's InstanceIdResult (firebase-iid, served, but used only through the FirebaseInstanceId
 * stand-in): holds the instance-id token.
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
