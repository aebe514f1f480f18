/*
 * Stand-in for Google Play services' Task (com.google.android.gms:play-services-tasks), which is not served here.
 * Only what the app calls: a result that completes later on the main looper and tells its listeners.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<T> {

	private final List<OnCompleteListener<T>> listeners = new ArrayList<>();
	private boolean complete;
	private T result;
	private Exception exception;

	/** Completes the task with a result on the main looper's next turn. */
	public static <T> Task<T> completeLater(T result) {
		Task<T> task = new Task<>();
		new Handler(Looper.getMainLooper()).post(() -> task.complete(result));
		return task;
	}

	private void complete(T value) {
		result = value;
		complete = true;
		for (OnCompleteListener<T> listener : new ArrayList<>(listeners)) {
			listener.onComplete(this);
		}
	}

	public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
		if (complete) {
			listener.onComplete(this);
		} else {
			listeners.add(listener);
		}
		return this;
	}

	public boolean isSuccessful() {
		return complete && exception == null;
	}

	public Exception getException() {
		return exception;
	}

	public T getResult() {
		return result;
	}
}
