package prireto.samsung.galaxy.noteii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class ListsTest extends ServerBacked {

	@Test
	public void latestListsTheFirstPageAndATapOpensTheArticle() throws Exception {
		Lead lead = (Lead) tab(startApp(), "Home");

		// posted 2 hours ago: the feed gives the time in UTC, the row its day
		SimpleDateFormat day = new SimpleDateFormat("M.d.yyyy");
		day.setTimeZone(TimeZone.getTimeZone("UTC"));
		assertEquals("Galaxy Note II gets Android 4.4 KitKat update|" + day.format(new Date(System.currentTimeMillis() - 2 * 3600 * 1000L))
				+ "|Samsung starts rolling out KitKat to the Note II.", row(lead.getListView(), 0));
		assertEquals(4, lead.tabAdapter.getCount());
		lead.getListView().performItemClick(null, 1, 0);
		Intent open = shadowOf(lead).getNextStartedActivity();
		assertEquals(Home.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("position", -1));
		assertEquals(ArticlesContentProvider.LATEST_ARTICLES_CONTENT_URI, open.getData());
	}

	@Test
	public void popularShowsEachPeriodInPopularOrderAndPagesAndOpensArticlesFromItsFeed() throws Exception {
		for (int i = 0; i < 3; i++)
			new serverCom().postAns("http://newsfeed.example/addview.php", "product", "340827", "post", "1002", "api", "k");
		new serverCom().postAns("http://newsfeed.example/addview.php", "product", "340827", "post", "1005", "api", "k");
		writePost("1008", "age", "1", "thumbnail", "none", "description", "Newest.");
		Drip drip = startApp();
		final Categories popular = (Categories) drip.getLocalActivityManager().getCurrentActivity();

		// the first run opens on Highlights: all posts, most viewed first
		assertTrue(popular.highlightsButton.isSelected());
		assertEquals("1002 1005 1008 1007 1006 ", postIds(ArticlesContentProvider.HIGHLIGHTS_ARTICLES_CONTENT_URI));
		popular.weeklyButton.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(popular.weeklyButton.isSelected());
		// a week back: the post of 200 hours ago is left out
		assertEquals("1005 1008 1007 1006 1004 ", postIds(ArticlesContentProvider.WEEKLY_ARTICLES_CONTENT_URI));
		assertEquals("Note II battery test: two days on a charge", row(popular.getListView(), 0).split("\\|")[0]);
		Condition paged = new Condition() {
			public boolean met() {
				return Categories.no_more_items && !popular.loadingMoreItems;
			}
		};
		scrollToTheEnd(popular);
		waitFor("the weekly page 2", paged);
		popular.monthlyButton.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("1002 1005 1008 1007 1006 ", postIds(ArticlesContentProvider.MONTHLY_ARTICLES_CONTENT_URI));

		popular.getListView().performItemClick(null, 0, 0);
		Intent open = shadowOf(popular).getNextStartedActivity();
		assertEquals(0, open.getIntExtra("position", -1));
		assertEquals(ArticlesContentProvider.MONTHLY_ARTICLES_CONTENT_URI, open.getData());
		assertTrue(open.getStringExtra("tab_url_name").endsWith("sortby=popular&period=monthly"));
		// page 2 of the month, not of all time: the post of 800 hours ago is left out
		scrollToTheEnd(popular);
		waitFor("the monthly page 2", paged);
		assertEquals("1002 1005 1008 1007 1006 1004 ", postIds(ArticlesContentProvider.MONTHLY_ARTICLES_CONTENT_URI));
	}

	static void scrollToTheEnd(Categories popular) {
		ListView list = popular.getListView();
		popular.scrollListener.onScroll(list, 0, list.getAdapter().getCount(), list.getAdapter().getCount());
	}

	@Test
	public void aLaterRunOpensPopularOnWeekly() throws Exception {
		startApp();
		leaveApp();
		Drip drip = startApp();
		Categories popular = (Categories) tab(drip, "Categories");

		assertTrue(popular.weeklyButton.isSelected());
		assertEquals(ArticlesContentProvider.WEEKLY_ARTICLES_CONTENT_URI, ReflectionHelpers.getField(popular, "uriCategory"));
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPageWithoutRepeatsUntilTheFeedHasNoMore() throws Exception {
		// page 1 holds 1003, left out here for another country: it still counts as loaded
		final Lead lead = (Lead) tab(startApp(), "Home");
		// two new posts move the last listed one of page 1 onto page 2: it is not listed twice
		writePost("1008", "age", "1", "thumbnail", "none", "description", "Newest.");
		writePost("1009", "age", "1", "thumbnail", "none", "description", "Newest.");

		ListView list = lead.getListView();
		lead.scrollListener.onScroll(list, 0, list.getAdapter().getCount(), list.getAdapter().getCount());
		waitFor("the next page", new Condition() {
			public boolean met() {
				return Lead.page == 3 && !Lead.loadingMoreItems.get();
			}
		});
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("1007 1006 1005 1004 1002 1001 ", postIds(ArticlesContentProvider.LATEST_ARTICLES_CONTENT_URI));
		assertFalse("the loading footer is gone", lead.getListView().removeFooterView(lead.footerLoading));
		assertEquals(6, lead.tabAdapter.getCount());
	}

	@Test
	public void aPostForOtherCountriesIsLeftOutAndOneForThisSimIsListed() throws Exception {
		Context context = org.robolectric.RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("us");
		ReflectionHelpers.setStaticField(UserUtils.class, "wasRead", false);
		writePost("1003", "age", "60", "thumbnail", "none", "locale", "us", "description", "The Note II for &#36;99 on contract.");
		Lead lead = (Lead) tab(startApp(), "Home");

		assertEquals("1007 1006 1005 1004 1003 ", postIds(ArticlesContentProvider.LATEST_ARTICLES_CONTENT_URI));
		assertTrue(row(lead.getListView(), 4).endsWith("|The Note II for $99 on contract."));
	}

	@Test
	public void rowsShowTheFlagAndTheThumbnailOrNone() throws Exception {
		Lead lead = (Lead) tab(startApp(), "Home");
		waitFor("the thumbnails", new Condition() {
			public boolean met() {
				return new File(splash.THUMBNAIL_PATH + "1007.png").exists() && new File(splash.THUMBNAIL_PATH + "1004.png").exists();
			}
		});
		waitFor("the thumbnail tasks to be let go", new Condition() {
			public boolean met() {
				return Lead.downloadTasks.isEmpty() && Categories.downloadTasks.isEmpty();
			}
		});
		ListAdapter rows = lead.getListView().getAdapter();

		View featured = rows.getView(0, null, lead.getListView());
		assertEquals(R.drawable.popular_icon_green, shadowOf(((ImageView) featured.findViewById(R.id.flag)).getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, featured.findViewById(R.id.thumbnail).getVisibility());
		assertEquals(View.VISIBLE, featured.findViewById(R.id.thumbnailFrame).getVisibility());
		View important = rows.getView(1, null, lead.getListView());
		assertEquals(R.drawable.popular_icon_orange, shadowOf(((ImageView) important.findViewById(R.id.flag)).getDrawable()).getCreatedFromResId());
		View none = rows.getView(2, null, lead.getListView());
		assertEquals(R.drawable.popular_icon_grey, shadowOf(((ImageView) none.findViewById(R.id.flag)).getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, none.findViewById(R.id.thumbnail).getVisibility());
		assertEquals(View.GONE, none.findViewById(R.id.thumbnailFrame).getVisibility());
	}

	@Test
	public void leavingTheAppKeepsTheNewest400Thumbnails() throws Exception {
		startApp();
		waitFor("the thumbnails", new Condition() {
			public boolean met() {
				return new File(splash.THUMBNAIL_PATH + "1007.data").exists() && new File(splash.THUMBNAIL_PATH + "1006.data").exists()
						&& new File(splash.THUMBNAIL_PATH + "1004.data").exists();
			}
		});
		File[] thumbnails = new File[402];
		for (int i = 0; i < thumbnails.length; i++) {
			thumbnails[i] = new File(splash.THUMBNAIL_PATH + "old" + i + ".png");
			thumbnails[i].createNewFile();
			thumbnails[i].setLastModified(1000000000000L + i * 1000L);
		}
		leaveApp();

		assertEquals(400, new File(splash.THUMBNAIL_PATH).listFiles().length);
		assertFalse(thumbnails[0].exists());
		assertTrue(thumbnails[401].exists() && new File(splash.THUMBNAIL_PATH + "1007.png").exists());
	}

	static String row(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.excerpt)).getText() + "|" + ((TextView) row.findViewById(R.id.date)).getText()
				+ "|" + ((TextView) row.findViewById(R.id.description)).getText();
	}

	static String postIds(Uri uri) {
		Cursor c = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver().query(uri,
				new String[] { "post_id" }, null, null, "_id ASC");
		StringBuilder ids = new StringBuilder();
		while (c.moveToNext())
			ids.append(c.getString(0)).append(' ');
		c.close();
		return ids.toString();
	}
}
