/*
 * Home-screen widget that shows one Drip. onUpdate registers a screen on/off receiver once per
 * process and starts UpdateService. The service refreshes Latest only while screen_on is true,
 * then reads the latest articles and picks the first row flagged widget = 1, or else the first
 * row. It pushes that row's title and reformatted date to every instance of this widget; a tap
 * opens Home at that row's cursor position.
 */
package prireto.samsung.galaxy.noteii;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Locale;

//home-screen widget: shows the latest widget Drip, a tap opens it in Home
public class DripWidget extends AppWidgetProvider {

	/**
	 * Read by UpdateService to decide whether to go online; it starts as true.
	 */
	public static boolean screen_on = true;
	public static Intent serviceIntent;
	/**
	 * One serverCom is shared by every widget update in the process.
	 */
	public static serverCom wCom = new serverCom();
	private static ScreenReceiver screenReceiver;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// screen on/off reach only a receiver registered at run time
		if (screenReceiver == null) {
			// The static field makes registration happen once per process; the application context
			// keeps the receiver alive beyond this short provider call.
			screenReceiver = new ScreenReceiver();
			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			context.getApplicationContext().registerReceiver(screenReceiver, filter);
		}
		// The intent is cached, so each onUpdate restarts the same service request.
		if (serviceIntent == null)
			serviceIntent = new Intent(context, UpdateService.class);
		context.startService(serviceIntent);
	}

	public static class UpdateService extends IntentService {

		public UpdateService() {
			super("DripWidget.UpdateService");
		}

		@Override
		protected void onHandleIntent(Intent intent) {
			if (screen_on) {
				// The environment is set before going online, the same order that
				// NotificationService uses.
				splash.setEnvironment(this, false);
				splash.setOnline(this, wCom, true, true);
			}
			Cursor c = getContentResolver().query(ArticlesContentProvider.LATEST_ARTICLES_CONTENT_URI,
					new String[] { "item", "post_date", "widget" }, null, null, "_id ASC");
			// With no rows, the widget is left as it was.
			if (!c.moveToFirst()) {
				c.close();
				return;
			}
			// Scans in _id order for a widget-flagged row; for flags 0,1,0 it stops at position 1.
			do {
				if (c.getInt(c.getColumnIndex("widget")) == 1)
					break;
			} while (c.moveToNext());
			// No flagged row leaves the cursor after the last row, so the first row is shown; for
			// flags 0,0,0 the position is 0.
			if (c.isAfterLast())
				c.moveToFirst();
			int position = c.getPosition();
			String title = c.getString(c.getColumnIndex("item"));
			String date = c.getString(c.getColumnIndex("post_date"));
			c.close();
			try {
				// Turns an RFC 822 style post date into month.day.year with no leading zeros; if
				// parsing fails, the raw string is shown.
				date = new SimpleDateFormat("M.d.yyyy", Locale.US).format(
						new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).parse(date));
			} catch (Exception e) {
				e.printStackTrace();
			}

			RemoteViews views = new RemoteViews(getPackageName(), R.layout.dripplerwidgetlayout);
			views.setTextViewText(R.id.WidgetText, title);
			views.setTextViewText(R.id.WidgetPostTime, date);
			Intent open = new Intent(this, Home.class)
				.putExtra("origin", Home.ORIGIN_WIDGET)
				.putExtra("position", position)
				.setData(ArticlesContentProvider.LATEST_ARTICLES_CONTENT_URI)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
			// extras, so a tap always carries the latest position.
			views.setOnClickPendingIntent(R.id.WidgetCon,
					PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT));
			AppWidgetManager manager = AppWidgetManager.getInstance(this);
			// Updates all ids of this provider, not only those passed to onUpdate.
			manager.updateAppWidget(manager.getAppWidgetIds(new ComponentName(this, DripWidget.class)), views);
		}
	}
}
