/*
 * Handles cloud-to-device messaging broadcasts. Registration results are reported to a push server
 * through NotifierTask, and the id and retry flag are kept both in Settings and in static fields
 * of splash. Incoming messages go to NotificationService. A new id is written to storage only
 * after the server answers OK to REGISTER, which also clears the retry flag.
 */
package prireto.samsung.galaxy.noteii;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.IOException;

public class C2DMReceiver extends BroadcastReceiver {

	private static final String BASE_PRIRETO_C2DM = "http://push.example:8086/client.php?api="
			+ "YOUR_API_KEY" + "&client_id=";

	/**
	 * Holds the context of the latest broadcast so NotifierTask can write settings after onReceive
	 * has returned.
	 */
	private Context receiverContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		receiverContext = context;
		if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
			handleRegistration(context, intent);
		} else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {

			handleMessage(context, intent);
		}
	}

	private void handleRegistration(Context context, Intent intent) {
		String registration = null;
		// Create msg to be sent to the server
		String msg;
		registration = intent.getStringExtra("registration_id");

		if (intent.getStringExtra("error") != null) {
			// Registration failed.
		} else if (intent.getStringExtra("unregistered") != null) {
			// unregistration done, new messages from the authorized
			// sender will be rejected
			msg = BASE_PRIRETO_C2DM + splash.C2DMRegistrationId + "&type=UNREGISTER";

			new NotifierTask().execute(msg, "UNREGISTER", "");
			new Settings("C2DMRegistrationId").WriteSettings(context, "");
			splash.C2DMRegistrationId = null;

		} else if (registration != null) {

			// Loads the level and saved id into splash's fields when either is missing, so the
			// request below has a level and can tell a first registration from a renewal.
			if (splash.C2DMLevel == null || splash.C2DMRegistrationId == null)
				splash.initC2DMSettings(context);

			// Retry is set to "1" before contacting the server and cleared only after an OK
			// answer, so a failed request leaves it set.
			Settings retrySettings = new Settings("C2DMRetry");
			retrySettings.WriteSettings(receiverContext, "1");
			splash.C2DMRetry = true;
			// With PRODUCT_ID "00000" the method returns here, after the retry flag is set, and
			// sends no request.
			if (Drip.PRODUCT_ID.equalsIgnoreCase("00000"))
				return;
			// Send the registration ID to the server in a background task.
			if (splash.C2DMRegistrationId == null) {
				splash.C2DMRegistrationId = registration;
				msg = BASE_PRIRETO_C2DM + registration +

				"&gen_nid=" + Drip.PRODUCT_ID
						+ "&level=" + splash.C2DMLevel
						+ "&type=REGISTER"
						+ "&locale="
						+ UserUtils.readLocale(context);

				new NotifierTask().execute(msg, "REGISTER", registration);

			} else {
				// On renewal the previous id is sent as old_id, and the stored id stays blank
				// until the server confirms the new one.
				new Settings("C2DMRegistrationId").WriteSettings(context, "");
				msg = BASE_PRIRETO_C2DM + registration +

				"&gen_nid=" + Drip.PRODUCT_ID
						+ "&level=" + splash.C2DMLevel
						+ "&type=REGISTER"
						+ "&old_id="
						+ splash.C2DMRegistrationId
						+ "&locale=" + UserUtils.readLocale(context);

				splash.C2DMRegistrationId = registration;
				new NotifierTask().execute(msg, "REGISTER", registration);
			}

		}
	}

	/*
	 * Handles a pushed message by passing its post_id and level to the
	 * notification service.
	 */
	protected void handleMessage(Context context, Intent intent) {
		String post_id = intent.getExtras().getString("post_id");
		String level = intent.getExtras().getString("level");
		Intent service = new Intent(context, NotificationService.class);
		service.putExtra("post_id", post_id);
		service.putExtra("level", level);
		context.startService(service);

	}

	private class NotifierTask extends AsyncTask<String, Void, Object> {

		@Override
		protected Boolean doInBackground(String... params) {

			serverCom scom = new serverCom();
			try {
				String ans = scom.getAns(params[0], "", "");

				// Only a REGISTER answered "OK" in any case stores params[2]; answers to
				// UNREGISTER are ignored, and an IOException is only printed.
				if (params[1].equalsIgnoreCase("REGISTER") && ans.equalsIgnoreCase("OK")) {
					// registration succeeded
					Settings registrationIdSettings = new Settings("C2DMRegistrationId");
					registrationIdSettings.WriteSettings(receiverContext, params[2]);
					Settings retrySettings = new Settings("C2DMRetry");
					retrySettings.WriteSettings(receiverContext, "0");

					splash.C2DMRetry = false;
				}

			} catch (IOException e) {

				e.printStackTrace();
			}

			return true;
		}

		@Override
		protected void onPostExecute(Object result) {

		}

	}

}
