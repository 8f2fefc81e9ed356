/*
 * A button whose click signs out when the Facebook session is valid and otherwise starts
 * authorize; clicks do nothing until init sets the listener. Both paths save the session with
 * SessionStore. SessionEvents listeners hear about the sign-out, or about the sign-in's success or
 * failure. After a successful sign-in, the static me holds a greeting built from the user's first
 * name.
 */
package prireto.samsung.galaxy.noteii;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import org.json.JSONObject;

//signs in to Facebook, or out when signed in, and tells SessionEvents
public class LoginButton extends Button {

	/**
	 * Stays null until a sign-in succeeds and the "me" answer parses; sign-out does not clear it.
	 */
	public static String me;

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(final Activity activity, final Facebook fb, final String[] permissions) {
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (fb.isSessionValid()) {
					SessionEvents.onLogoutBegin();
					// A failed logout is only printed, so the session is still saved and listeners
					// still hear onLogoutFinish.
					try {
						fb.logout(getContext());
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Saved after logout, so the store holds the cleared session.
					SessionStore.save(fb, getContext());
					SessionEvents.onLogoutFinish();
					return;
				}
				fb.authorize(activity, permissions, new Facebook.DialogListener() {
					public void onComplete(Bundle values) {
						SessionStore.save(fb, getContext());
						try {
							// If the answer has no first_name, me keeps its old value, yet success
							// is still reported.
							me = "Signed in as " + new JSONObject(fb.request("me")).getString("first_name");
						} catch (Exception e) {
							e.printStackTrace();
						}
						SessionEvents.onLoginSuccess();
					}

					public void onFacebookError(FacebookError error) {
						SessionEvents.onLoginError(error.getMessage());
					}

					public void onError(DialogError error) {
						SessionEvents.onLoginError(error.getMessage());
					}

					public void onCancel() {
						// A cancel reaches listeners as a login error with this fixed text.
						SessionEvents.onLoginError("Action Canceled");
					}
				});
			}
		});
	}
}
