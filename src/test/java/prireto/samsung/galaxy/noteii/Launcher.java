package prireto.samsung.galaxy.noteii;

import android.app.Activity;
import android.view.View;
import android.app.ListActivity;
import android.widget.ListAdapter;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;

/*
 * Starts the app the way a user does, with Robolectric as the phone and the news server
 * stand-in on the sample data of stubs/data, and prints what the screen shows.
 * Run: mvn -q test -Dtest=Launcher
 */
public class Launcher extends ServerBacked {

	@Test
	public void start() throws Exception {
		System.out.println("News server stand-in on 127.0.0.1:" + server.getPort() + ", data " + data);
		Drip drip = startApp();
		System.out.println("Activity: " + drip.getClass().getSimpleName() + " (" + drip.getTitle() + ")");
		TabWidget tabs = drip.getTabHost().getTabWidget();
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < tabs.getTabCount(); i++)
			names.append(i == 0 ? "" : " | ").append(((TextView) ((android.view.ViewGroup) tabs.getChildTabViewAt(i)).getChildAt(1)).getText());
		System.out.println("Tabs: " + names);
		System.out.println("Footer: " + ((TextView) drip.findViewById(R.id.footerProductName)).getText());
		Activity current = drip.getLocalActivityManager().getCurrentActivity();
		System.out.println("Current tab: " + drip.getTabHost().getCurrentTabTag() + " (" + current.getClass().getSimpleName() + ")");
		ListAdapter rows = ((ListActivity) current).getListView().getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, null);
			TextView title = (TextView) row.findViewById(R.id.excerpt);
			if (title != null)
				System.out.println("  " + ((TextView) row.findViewById(R.id.date)).getText() + "  " + title.getText());
		}
	}
}
