package prireto.samsung.galaxy.noteii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.facebook.android.Facebook;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FaceTest extends ServerBacked {

	@Before
	public void nobodySignedIn() {
		Facebook.setUser(null, null, null, null, null);
	}

	static int buttonImage(Face face) {
		return shadowOf(face.findViewById(R.id.facebooklogin).getBackground()).getCreatedFromResId();
	}

	static void touch(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	@Test
	public void signingInRegistersTheUserAndOpensTheWallPost() throws Exception {
		Face face = (Face) tab(startApp(), "Get in sync");
		assertEquals("Get in sync with Samsung Galaxy Note II news", ((TextView) face.findViewById(R.id.RegisterTitle)).getText());
		assertEquals("Sign in with Facebook to get the Samsung Galaxy Note II Drips that matter to you.",
				((TextView) face.findViewById(R.id.RegisterText)).getText());
		Facebook.setUser("4242", "dana@mail.example", "Dana", "Levi", "http://facebook.example/dana");

		face.findViewById(R.id.facebooklogin).performClick();

		Map<String, String> user = server.users().get(server.users().size() - 1);
		assertEquals("4242", user.get("fbid"));
		assertEquals("dana@mail.example", user.get("email"));
		assertEquals("Dana", user.get("fname"));
		assertEquals("Levi", user.get("lname"));
		assertEquals("http://facebook.example/dana", user.get("link"));
		assertEquals("Thanks Dana, you are registered", ShadowToast.getTextOfLatestToast());
		assertTrue(Face.facebook.request("4242_1").contains("I follow Samsung Galaxy Note II news with Newsdrop"));
		assertEquals(R.drawable.logout, buttonImage(face));
	}

	@Test
	public void signOutThenInAgainAndAReopenedTabKeepsTheSession() throws Exception {
		Face face = (Face) tab(startApp(), "Get in sync");
		Facebook.setUser("4242", "dana@mail.example", "Dana", "Levi", "http://facebook.example/dana");
		int registered = server.users().size();
		View button = face.findViewById(R.id.facebooklogin);
		button.performClick();

		touch(button);
		assertFalse(Face.facebook.isSessionValid());
		assertEquals(R.drawable.login, buttonImage(face));
		touch(button);
		assertTrue(Face.facebook.isSessionValid());
		assertEquals(R.drawable.logout, buttonImage(face));
		assertEquals(registered + 1, server.users().size());

		Face.facebook = new Facebook(Drip.APP_ID);
		Face reopened = Robolectric.buildActivity(Face.class).setup().get();
		assertTrue(Face.facebook.isSessionValid());
		assertEquals(R.drawable.logout, buttonImage(reopened));
	}

	@Test
	public void withNobodyToSignInTheSignInIsCancelled() throws Exception {
		Face face = (Face) tab(startApp(), "Get in sync");
		int registered = server.users().size();
		face.findViewById(R.id.facebooklogin).performClick();

		assertFalse(Face.facebook.isSessionValid());
		assertEquals(registered, server.users().size());
		assertEquals(R.drawable.login, buttonImage(face));
	}
}
