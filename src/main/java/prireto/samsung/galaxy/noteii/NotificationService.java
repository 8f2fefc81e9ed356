/*
 * Takes post_id and level extras and looks up the Drip in the latest-articles provider; if it is
 * absent, refreshes Latest once and looks again, and returns without a notice if it is still
 * absent. It builds a custom view with the title, a level-dependent text and the cached thumbnail.
 * It posts the notice under the numeric post id, so a later push for the same post replaces it. A
 * tap opens Home with the id and level.
 */
package prireto.samsung.galaxy.noteii;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

//shows the notification of a pushed Drip; a tap opens it in Home
public class NotificationService extends IntentService {

	public NotificationService() {
		super("NotificationService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String post_id = intent.getStringExtra("post_id");
		String level = intent.getStringExtra("level");
		Cursor c = findDrip(post_id);
		if (c == null) {
			// not loaded yet: refresh the first page of Latest
			splash.setEnvironment(this, false);
			splash.setOnline(this, new serverCom(), true, true);
			c = findDrip(post_id);
			if (c == null)
				return;
		}
		// findDrip hands back a cursor that is already on its first row.
		String title = c.getString(c.getColumnIndex("item"));
		String fileName = c.getString(c.getColumnIndex("fileName"));
		c.close();

		int text;
		// Levels "5", "3" and "2" pick a special text; any other value, including a missing extra
		// (null), gets the regular text.
		if ("5".equals(level))
			text = R.string.notification_text_ft;
		else if ("3".equals(level))
			text = R.string.notification_text_imp;
		else if ("2".equals(level))
			text = R.string.notification_text_trnd;
		else
			text = R.string.notification_text_reg;

		RemoteViews views = new RemoteViews(getPackageName(), R.layout.custom_notifications);
		views.setTextViewText(R.id.notification_title, title);
		views.setTextViewText(R.id.notification_text, getString(text));
		// A missing or unreadable thumbnail file yields null, and the layout's own image stays.
		Bitmap thumbnail = BitmapFactory.decodeFile(splash.THUMBNAIL_PATH + fileName);
		if (thumbnail != null)
			views.setImageViewBitmap(R.id.notification_image, thumbnail);

		// post_id must be numeric or parseInt throws; the number is also the request code, so each
		// post gets its own pending intent.
		int id = Integer.parseInt(post_id);
		Intent open = new Intent(this, Home.class)
			.putExtra("origin", Home.ORIGIN_NOTIFICATION)
			.putExtra("id", post_id)
			.putExtra("notification_level", level)
			.setData(ArticlesContentProvider.LATEST_ARTICLES_CONTENT_URI)
			.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Notification notification = new Notification(R.drawable.status_bar_icon,
				getString(R.string.notification_ticker_title), System.currentTimeMillis());
		notification.contentView = views;
		notification.contentIntent = PendingIntent.getActivity(this, id, open, PendingIntent.FLAG_UPDATE_CURRENT);
		// AUTO_CANCEL removes the notice once it is tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// Sound plays unless the notificationSound preference was set to false.
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("notificationSound", true))
			notification.sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.droplet_new);
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
	}

	/**
	 * Returns the cursor on its first matching row, or closes it and returns null; the caller must
	 * close a cursor that is not null.
	 */
	private Cursor findDrip(String post_id) {
		Cursor c = getContentResolver().query(ArticlesContentProvider.LATEST_ARTICLES_CONTENT_URI,
				null, "post_id = ?", new String[] { post_id }, null);
		if (c.moveToFirst())
			return c;
		c.close();
		return null;
	}
}
