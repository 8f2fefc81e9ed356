/*
 * Stand-in for the Facebook Android SDK (a sign-in service, not rebuilt).
 * Nobody is signed in unless a test's or a run's own call sets a user with setUser();
 * then authorize completes, request("me") answers that user and a "feed" dialog posts.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);
		void onFacebookError(FacebookError e);
		void onError(DialogError e);
		void onCancel();
	}

	private static JSONObject user;
	private static final Map<String, String> posts = new HashMap<String, String>();

	private String accessToken;
	private long accessExpires;

	/**
	 * appId is ignored here, while the SDK's constructor throws IllegalArgumentException for a
	 * null app id.
	 */
	public Facebook(String appId) {
	}

	/* Sets the user who signs in next; null leaves nobody to sign in. */
	public static void setUser(String id, String email, String firstName, String lastName, String link) {
		if (id == null) {
			user = null;
			return;
		}
		try {
			user = new JSONObject().put("id", id).put("email", email).put("first_name", firstName)
					.put("last_name", lastName).put("link", link);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		authorize(activity, permissions, 0, listener);
	}

	/**
	 * Completes or cancels at once, with no login screen, and ignores activityCode, unlike the
	 * SDK, which shows a login dialog or a single sign-on activity.
	 */
	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		if (user == null) {
			listener.onCancel();
			return;
		}
		accessToken = "token-" + user.optString("id") + "-" + System.currentTimeMillis();
		accessExpires = System.currentTimeMillis() + 60L * 24 * 60 * 60 * 1000;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		listener.onComplete(values);
	}

	/**
	 * Empty here, while in the SDK it finishes a single sign-on login from the activity result.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Answers from memory, while the SDK sends a Graph API request over the network.
	 */
	public String request(String graphPath) throws MalformedURLException, IOException {
		if (!isSessionValid() || user == null)
			return "{\"error\":{\"message\":\"An active access token must be used\"}}";
		if ("me".equals(graphPath))
			return user.toString();
		synchronized (posts) {
			if (posts.containsKey(graphPath))
				return posts.get(graphPath);
		}
		return "{\"error\":{\"message\":\"Unknown path " + graphPath + "\"}}";
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		if (!isSessionValid() || user == null) {
			listener.onError(new DialogError("Not signed in"));
			return;
		}
		String postId;
		synchronized (posts) {
			postId = user.optString("id") + "_" + (posts.size() + 1);
			try {
				posts.put(postId, new JSONObject().put("id", postId)
						.put("message", String.valueOf(parameters.getString("name")))
						.put("link", String.valueOf(parameters.getString("link"))).toString());
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
		}
		Bundle values = new Bundle();
		values.putString("post_id", postId);
		listener.onComplete(values);
	}

	public String logout(Context context) throws MalformedURLException, IOException {
		accessToken = null;
		accessExpires = 0;
		return "true";
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}
}
