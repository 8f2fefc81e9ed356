/*
 * Tests the home-screen widget: its configuration screen, the update service that picks the post
 * to show, the tap that opens that post in Home, and how screen off and on broadcasts govern
 * refreshing. Each test resets DripWidget's static state first, since statics outlive a single
 * test in the class's JVM.
 */
package prireto.samsung.galaxy.noteii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

public class WidgetTest extends ServerBacked {

	final Application app = RuntimeEnvironment.getApplication();
	ShadowAppWidgetManager widgets;

	@Before
	public void screenOnAndNoReceiverYet() {
		DripWidget.screen_on = true;
		DripWidget.serviceIntent = null;
		// screenReceiver is private, so only reflection can clear it.
		ReflectionHelpers.setStaticField(DripWidget.class, "screenReceiver", null);
		widgets = shadowOf(AppWidgetManager.getInstance(app));
	}

	/* Runs the update service that was started last, as the system would. */
	void runUpdate() {
		// Each call consumes one recorded service start and fails unless it names UpdateService;
		// handleIntent runs the service on this thread, and idle then runs what it posted.
		Intent update = shadowOf(app).getNextStartedService();
		assertEquals(DripWidget.UpdateService.class.getName(), update.getComponent().getClassName());
		Robolectric.buildIntentService(DripWidget.UpdateService.class, update).handleIntent();
		shadowOf(Looper.getMainLooper()).idle();
	}

	String shown(int widgetId) {
		return ((TextView) widgets.getViewFor(widgetId).findViewById(R.id.WidgetText)).getText().toString();
	}

	void screen(String action) {
		// Idle delivers the broadcast to the registered receivers before the test goes on.
		app.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theConfigurationScreenAcceptsTheNewWidget() {
		WidgetConfig config = Robolectric.buildActivity(WidgetConfig.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)).setup().get();
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
		assertEquals(7, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
	}

	@Test
	public void aWidgetShowsTheWidgetDripAndATapOpensIt() throws Exception {
		writePost("1007", "age", "2", "thumbnail", "none", "title", "Newest, not for the widget");
		// 1007 is newer (age 2) but unflagged, and 1006 is older (age 5) with widget=1; the widget
		// is expected to show 1006, so the flag outranks age.
		writePost("1006", "age", "5", "thumbnail", "none", "title", "The widget Drip", "widget", "1");
		int id = widgets.createWidget(DripWidget.class, R.layout.dripplerwidgetlayout);
		runUpdate();

		assertEquals("The widget Drip", shown(id));
		// The post time is expected as two numbers and a four-digit year, separated by dots.
		assertTrue(((TextView) widgets.getViewFor(id).findViewById(R.id.WidgetPostTime)).getText().toString().matches("\\d+\\.\\d+\\.\\d{4}"));
		widgets.getViewFor(id).findViewById(R.id.WidgetCon).performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(Home.ORIGIN_WIDGET, open.getIntExtra("origin", -1));
		assertEquals(1, open.getIntExtra("position", -1));
		Home home = Robolectric.buildActivity(Home.class, open).setup().get();
		assertTrue(HomeTest.shownArticle(home).contains("The widget Drip"));

		screen(Intent.ACTION_SCREEN_OFF);
		// Written while the screen is off, so it only shows after the screen-on broadcast and a
		// further update.
		writePost("1008", "age", "1", "thumbnail", "none", "title", "Posted meanwhile", "widget", "1");
		screen(Intent.ACTION_SCREEN_ON);
		runUpdate();
		assertEquals("Posted meanwhile", shown(id));
	}

	@Test
	public void withNoWidgetDripTheNewestShows() throws Exception {
		writePost("1007", "age", "2", "thumbnail", "none", "title", "The newest");
		int id = widgets.createWidget(DripWidget.class, R.layout.dripplerwidgetlayout);
		runUpdate();

		assertEquals("The newest", shown(id));
	}

	@Test
	public void whileTheScreenIsOffNothingIsRefreshed() throws Exception {
		int id = widgets.createWidget(DripWidget.class, R.layout.dripplerwidgetlayout);
		runUpdate();
		screen(Intent.ACTION_SCREEN_OFF);
		writePost("1008", "age", "1", "thumbnail", "none", "title", "Posted meanwhile", "widget", "1");

		new DripWidget().onUpdate(app, AppWidgetManager.getInstance(app), new int[] { id });
		// The update still starts and runs, yet the expected title is the sample post shown by the
		// first update, not the one written while the screen was off.
		runUpdate();
		assertEquals("Galaxy Note II gets Android 4.4 KitKat update", shown(id));
	}
}
