package prireto.samsung.galaxy.noteii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class PushTest extends ServerBacked {

	final Application app = RuntimeEnvironment.getApplication();

	void c2dm(String action, String name, String value) throws Exception {
		new C2DMReceiver().onReceive(app, new Intent(action).putExtra(name, value));
	}

	void waitForStoredId(final String id) throws Exception {
		waitFor("the stored id " + id, new Condition() {
			public boolean met() {
				return new Settings("C2DMRegistrationId").ReadSettings(app).equals(id);
			}
		});
	}

	void waitForRegistrations(final String expected) throws Exception {
		waitFor("the push server to hold " + expected, new Condition() {
			public boolean met() {
				return server.registrations().toString().equals(expected);
			}
		});
	}

	@Test
	public void registrationIsSentStoredReplacedAndDropped() throws Exception {
		c2dm("com.google.android.c2dm.intent.REGISTRATION", "registration_id", "reg-1");
		waitForRegistrations("{reg-1=2}");
		waitForStoredId("reg-1");
		assertEquals("0", new Settings("C2DMRetry").ReadSettings(app));

		c2dm("com.google.android.c2dm.intent.REGISTRATION", "registration_id", "reg-2");
		waitForRegistrations("{reg-2=2}");
		waitForStoredId("reg-2");

		c2dm("com.google.android.c2dm.intent.REGISTRATION", "unregistered", "prireto.samsung.galaxy.noteii");
		waitForRegistrations("{}");
		assertEquals("", new Settings("C2DMRegistrationId").ReadSettings(app));
		assertNull(splash.C2DMRegistrationId);
	}

	@Test
	public void anAnswerOtherThanOkLeavesTheIdUnstored() throws Exception {
		final java.util.concurrent.ThreadPoolExecutor tasks = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
		final long done = tasks.getCompletedTaskCount();
		c2dm("com.google.android.c2dm.intent.REGISTRATION", "registration_id", "");
		waitFor("the answer", new Condition() {
			public boolean met() {
				return tasks.getCompletedTaskCount() > done;
			}
		});
		assertEquals("{}", server.registrations().toString());
		assertEquals("", new Settings("C2DMRegistrationId").ReadSettings(app));
		assertEquals("1", new Settings("C2DMRetry").ReadSettings(app));
	}

	Notification push(String postId, String level) throws Exception {
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("post_id", postId).putExtra("level", level);
		new C2DMReceiver().onReceive(app, message);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(NotificationService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildIntentService(NotificationService.class, service).handleIntent();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(Integer.parseInt(postId));
	}

	@Test
	public void aPushedDripIsNotifiedAndOpensInHome() throws Exception {
		Notification notification = push("1006", "3");

		FrameLayout shown = new FrameLayout(app);
		shown.addView(notification.contentView.apply(app, shown));
		assertEquals("S Pen tricks you didn't know about", ((TextView) shown.findViewById(R.id.notification_title)).getText());
		assertEquals("Important Drip", ((TextView) shown.findViewById(R.id.notification_text)).getText());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Home.ORIGIN_NOTIFICATION, open.getIntExtra("origin", -1));
		assertEquals("1006", open.getStringExtra("id"));
		assertEquals("3", open.getStringExtra("notification_level"));

		Home home = Robolectric.buildActivity(Home.class, open).setup().get();
		assertTrue(HomeTest.shownArticle(home).contains("S Pen tricks you didn't know about"));
	}

	@Test
	public void anUnknownPostIsNotNotified() throws Exception {
		assertNull(push("9999", "2"));
	}

	@Test
	public void theDropletSoundPlaysOnlyWhenItIsOn() throws Exception {
		assertTrue(push("1007", "5").sound.toString().endsWith("/" + R.raw.droplet_new));
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notificationSound", false).commit();
		assertNull(push("1006", "2").sound);
	}

	@Test
	public void settingsOffUnregistersAndALevelAgainRegisters() throws Exception {
		splash.setEnvironment(app, false);
		ActivityController<SettingsMenu> settings = Robolectric.buildActivity(SettingsMenu.class).setup();
		IntListPreference level = (IntListPreference) settings.get().findPreference("notificationLevel");
		assertEquals("3", level.getValue());
		assertTrue(((android.preference.CheckBoxPreference) settings.get().findPreference("notificationSound")).isChecked());

		level.setValue("0");
		settings.pause().stop();
		Intent unregister = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.UNREGISTER", unregister.getAction());
		assertEquals("Off", splash.C2DMLevel);

		settings.restart().resume();
		level.setValue("1");
		settings.pause().stop();
		assertEquals("com.google.android.c2dm.intent.REGISTER", shadowOf(app).getNextStartedService().getAction());
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("notificationLevel", -1));
	}
}
