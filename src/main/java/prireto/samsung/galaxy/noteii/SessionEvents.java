/*
 * Static registry of Facebook session listeners. Callers add and remove AuthListener and
 * LogoutListener objects, and LoginButton's click path calls the on* methods. Those methods run
 * every registered listener in the order it was added, on the calling thread. The lists are
 * process-wide LinkedLists with no locking.
 */
package prireto.samsung.galaxy.noteii;

import java.util.LinkedList;

//tells the listeners about Facebook sign-in and sign-out
public class SessionEvents {

	private static LinkedList<AuthListener> authListeners = new LinkedList<AuthListener>();
	private static LinkedList<LogoutListener> logoutListeners = new LinkedList<LogoutListener>();

	public static void addAuthListener(AuthListener listener) {
		// The same listener can be added twice and is then called twice; a remove drops only its
		// first occurrence.
		authListeners.add(listener);
	}

	public static void addLogoutListener(LogoutListener listener) {
		logoutListeners.add(listener);
	}

	public static void removeAuthListener(AuthListener listener) {
		authListeners.remove(listener);
	}

	public static void removeLogoutListener(LogoutListener listener) {
		logoutListeners.remove(listener);
	}

	public static void onLoginSuccess() {
		// A listener must not add or remove listeners during the callback, or this loop throws
		// ConcurrentModificationException.
		for (AuthListener listener : authListeners)
			listener.onAuthSucceed();
	}

	public static void onLoginError(String error) {
		for (AuthListener listener : authListeners)
			listener.onAuthFail(error);
	}

	public static void onLogoutBegin() {
		for (LogoutListener listener : logoutListeners)
			listener.onLogoutBegin();
	}

	public static void onLogoutFinish() {
		for (LogoutListener listener : logoutListeners)
			listener.onLogoutFinish();
	}

	public static interface AuthListener {
		public void onAuthSucceed();
		public void onAuthFail(String error);
	}

	public static interface LogoutListener {
		public void onLogoutBegin();
		public void onLogoutFinish();
	}
}
