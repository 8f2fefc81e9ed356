/*
 * Shows the preference screen from R.xml.settings_menu and reports sound and notification-level
 * changes to the analytics tracker shared in Drip.tracker. On each stop it applies a changed
 * notification level by registering or unregistering the app for C2DM push messages. The tracker
 * is created here if it does not exist yet, because both the listener and onStop use it.
 */
package prireto.samsung.galaxy.noteii;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class SettingsMenu extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Google analytics
		 if (Drip.tracker == null) {
			  Drip.tracker = GoogleAnalyticsTracker.getInstance();
			  // The 10 is the tracker's dispatch period in seconds.
			  Drip.tracker.startNewSession("UA-00000000-0", 10, this);
		 }
		
		addPreferencesFromResource(R.xml.settings_menu);
		
		CheckBoxPreference notificationSoundCB = (CheckBoxPreference) findPreference("notificationSound");
		notificationSoundCB.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Only the Boolean.FALSE instance is logged as sound off, and every other value as
				// sound on; returning true lets the preference store the new value.
				if(newValue == Boolean.FALSE){
					Drip.tracker.trackEvent("Settings", "Notifications", "Sound Off", 1);
				}
				else{
					Drip.tracker.trackEvent("Settings", "Notifications", "Sound On", 1);
				}
				return true;
			}
		});
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		// -9999 is the fallback when no level is stored, and splash.getNotificationLevel maps the
		// int to a level name such as "Off".
		int notificationLevel = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getInt("notificationLevel", -9999);
		String newC2DMLevel = splash.getNotificationLevel(notificationLevel);
		   
		// The check is by reference. Unless getNotificationLevel returned the same String object
		// held in splash.C2DMLevel, both events are logged, the stored level is replaced, and C2DM
		// is unregistered for "Off" (ignoring case) or registered otherwise.
		if(splash.C2DMLevel != newC2DMLevel){
			Drip.tracker.trackEvent("Settings", "Notifications", "Set Level: " + newC2DMLevel, 1);
			Drip.tracker.trackEvent("Settings", "Notifications", "Unset Level: " + splash.C2DMLevel, 1);
			splash.C2DMLevel = newC2DMLevel;
			
			if(newC2DMLevel.equalsIgnoreCase("Off")){
				unregisterC2DM();
			}
			else{
				registerC2DM();
			}
		}
	}
	
	public void registerC2DM()
	{
		final String senderID = "sender@mailer.example";
		Intent registrationIntent = new Intent(
		"com.google.android.c2dm.intent.REGISTER");
		// The "app" extra is a broadcast PendingIntent that identifies this app to the C2DM
		// service, and setPackage sends the request only to the Google services framework package.
		registrationIntent.putExtra("app", PendingIntent.getBroadcast(
				this, 0, new Intent(), 0));
		registrationIntent.putExtra("sender", senderID);
		registrationIntent.setPackage("com.google.android.gsf");
		startService(registrationIntent);
	}
	
	public void unregisterC2DM ()
	{
		Intent unregIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
		unregIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
		unregIntent.setPackage("com.google.android.gsf");
		startService(unregIntent);		
	}

}
