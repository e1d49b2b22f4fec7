/*
 * Listener interfaces for a typed result and for an exception.
 */
package com.elmetec.net;

public class Response<T> {
	public interface Listener<T> {
		public void onResponse(T response);
	}

	public interface ErrorListener {

		public void onErrorResponse(Exception exception);
	}
}
