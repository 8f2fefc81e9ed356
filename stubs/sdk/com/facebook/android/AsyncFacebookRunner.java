/*
 * Stand-in for the Facebook Android SDK's asynchronous runner (a sign-in service, not rebuilt):
 * runs Facebook.request on a thread of its own and hands the answer to the listener.
 */
package com.facebook.android;

import java.io.IOException;

public class AsyncFacebookRunner {

	public interface RequestListener {
		void onComplete(String response);
		void onIOException(IOException e);
	}

	private final Facebook fb;

	public AsyncFacebookRunner(Facebook fb) {
		this.fb = fb;
	}

	public void request(final String graphPath, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					listener.onComplete(fb.request(graphPath));
				} catch (IOException e) {
					listener.onIOException(e);
				}
			}
		}.start();
	}
}
