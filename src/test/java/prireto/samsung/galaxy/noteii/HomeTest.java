package prireto.samsung.galaxy.noteii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

public class HomeTest extends ServerBacked {

	private Intent openFromLatest(int position) throws Exception {
		Lead lead = (Lead) tab(startApp(), "Home");
		lead.getListView().performItemClick(null, position, 0);
		return shadowOf(lead).getNextStartedActivity();
	}

	static String shownArticle(Home home) {
		ViewPager pager = (ViewPager) home.findViewById(R.id.awesomepager);
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < pager.getChildCount(); i++)
			shown.append(shadowOf((WebView) pager.getChildAt(i)).getLastLoadDataWithBaseURL().data);
		return shown.toString();
	}

	@Test
	public void aTappedRowOpensItsArticleReportsTheViewAndShares() throws Exception {
		Home home = Robolectric.buildActivity(Home.class, openFromLatest(0)).setup().get();

		assertEquals(0, ((ViewPager) home.findViewById(R.id.awesomepager)).getCurrentItem());
		String shown = shownArticle(home);
		assertTrue(shown.contains("Galaxy Note II gets Android 4.4 KitKat update"));
		assertTrue(shown.contains("Source Daily"));
		assertTrue(shown.contains("The update brings the new launcher"));
		waitFor("the view report", new Condition() {
			public boolean met() {
				return server.views("1007") == 1;
			}
		});

		home.findViewById(R.id.android_share).performClick();
		Intent chooser = shadowOf(home).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Galaxy Note II gets Android 4.4 KitKat update http://newsdrop.example/p/1007 Via links.example/getapp",
				share.getStringExtra(Intent.EXTRA_TEXT));
		home.findViewById(R.id.site_pointer).performClick();
		assertEquals("http://source.example/note2-kitkat", shadowOf(home).getNextStartedActivity().getDataString());
		assertEquals(View.GONE, home.findViewById(R.id.android_fb_share).getVisibility());
	}

	@Test
	public void prevAndNextMoveAndStopAtTheEnds() throws Exception {
		setConfig("LATEST_FEED_ITEMS", "10");
		Home home = Robolectric.buildActivity(Home.class, openFromLatest(0)).setup().get();
		View prev = home.findViewById(R.id.prev_button);
		View next = home.findViewById(R.id.next_button);
		ViewPager pager = (ViewPager) home.findViewById(R.id.awesomepager);

		assertFalse(prev.isEnabled());
		next.performClick();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(prev.isEnabled());
		for (int i = 0; i < 10; i++)
			next.performClick();
		assertEquals(5, pager.getCurrentItem());
		assertFalse(next.isEnabled());
		assertTrue(shownArticle(home).contains("Galaxy Note II review, a year on"));
		prev.performClick();
		assertEquals(4, pager.getCurrentItem());
		assertTrue(next.isEnabled());
	}

	static String shared(Home home) {
		home.findViewById(R.id.android_share).performClick();
		return ((Intent) shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void theNextPageFillsTheLoadingPageAndSharingStaysWithThePageOnScreen() throws Exception {
		final Home home = Robolectric.buildActivity(Home.class, openFromLatest(2)).setup().get();
		home.findViewById(R.id.next_button).performClick();
		waitFor("the loading page to be filled", new Condition() {
			public boolean met() {
				return shownArticle(home).contains("Multi Window apps list grows");
			}
		});

		assertTrue(shared(home).startsWith("Best cases for the Galaxy Note II"));
		home.findViewById(R.id.next_button).performClick();
		assertTrue(home.findViewById(R.id.android_share).isEnabled());
		assertTrue(shared(home).startsWith("Multi Window apps list grows"));
	}

	@Test
	public void zoomStaysWithinItsLimitsAndIsKept() throws Exception {
		Intent open = openFromLatest(0);
		ActivityController<Home> controller = Robolectric.buildActivity(Home.class, open).setup();
		Home home = controller.get();
		RoboMenu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);

		home.onOptionsItemSelected(menu.findItem(R.id.Menu_zoom_out));
		home.onPrepareOptionsMenu(menu);
		assertEquals(75, home.webViewScale);
		assertFalse(menu.getItem(0).isEnabled());
		for (int i = 0; i < 7; i++)
			home.onOptionsItemSelected(menu.findItem(R.id.Menu_zoom_in));
		home.onPrepareOptionsMenu(menu);
		assertEquals(250, home.webViewScale);
		assertFalse(menu.getItem(1).isEnabled());
		assertTrue(menu.getItem(0).isEnabled());
		controller.pause().stop().destroy();

		assertEquals(250, Robolectric.buildActivity(Home.class, open).setup().get().webViewScale);
	}

	@Test
	public void backGoesToTheListOrToTheMainTabsByOrigin() throws Exception {
		Intent open = openFromLatest(0);
		Home fromList = Robolectric.buildActivity(Home.class, open).setup().get();
		fromList.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(null, shadowOf(fromList).getNextStartedActivity());

		for (int origin : new int[] { Home.ORIGIN_WIDGET, Home.ORIGIN_NOTIFICATION }) {
			Intent outside = new Intent(open).putExtra("origin", origin).putExtra("id", "1007");
			Home home = Robolectric.buildActivity(Home.class, outside).setup().get();
			home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertEquals(Drip.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
			assertTrue(home.isFinishing());
		}
	}
}
