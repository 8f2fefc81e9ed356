/*
 * Checks the app's start against the served sample data: a normal start reaches the main tabs with
 * the first page of articles stored and the configured banner shown, while a configuration cut
 * short or a stopped server ends splash with the connection toast and no next activity. getAns is
 * also called directly on a missing page.
 */
package prireto.samsung.galaxy.noteii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.widget.ImageView;
import android.widget.Toast;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends ServerBacked {

	@Test
	public void splashLoadsTheFirstPageAndOpensTheMainTabs() throws Exception {
		Drip drip = startApp();

		assertEquals(4, drip.getTabHost().getTabWidget().getTabCount());
		// Ordering by _id makes the expected string check both which posts were stored and their
		// order.
		Cursor c = drip.getContentResolver().query(ArticlesContentProvider.LATEST_ARTICLES_CONTENT_URI,
				new String[] { "post_id" }, null, null, "_id ASC");
		StringBuilder ids = new StringBuilder();
		// Each id is followed by a space, hence the trailing space in the expected string.
		while (c.moveToNext())
			ids.append(c.getString(0)).append(' ');
		c.close();
		// five a page, the US-only post left out for a phone without that SIM country
		assertEquals("1007 1006 1005 1004 ", ids.toString());
	}

	@Test
	public void theConfiguredBannerShowsInTheMainTabs() throws Exception {
		Drip drip = startApp();

		ImageView banner = (ImageView) drip.findViewById(R.id.Alternate);
		// Checked on its own so that the equality below can't pass by comparing two nulls.
		assertTrue(splash.bMap != null);
		assertEquals(splash.bMap, ((android.graphics.drawable.BitmapDrawable) banner.getDrawable()).getBitmap());
	}

	@Test
	public void aConfigurationWithoutItsEndEndsInTheToast() throws Exception {
		String config = new String(java.nio.file.Files.readAllBytes(new java.io.File(data, "config.xml").toPath()), "UTF-8");
		// Dropping the closing SETTINGS tag leaves the configuration unfinished; replace, unlike
		// replaceAll, matches the tag literally.
		write(new java.io.File(data, "config.xml"), config.replace("</SETTINGS>", ""));

		assertCantConnect(launch().get());
	}

	@Test
	public void aServerThatIsDownEndsInTheToast() throws Exception {
		server.stop();
		try {
			assertCantConnect(launch().get());
		} finally {
			// startServer makes a new data copy and a new server, so later tests in this class
			// still have one even when the assertion fails.
			startServer();
		}
	}

	@Test
	public void getAnsGivesTheNoFeedTextOnA404() throws Exception {
		assertEquals("No RSS feed seems to be available in the URL which was entered, please try again.",
				new serverCom().getAns("http://newsdrop.example/nothing-here", "", ""));
	}

	private static void assertCantConnect(Activity splash) {
		assertTrue(splash.isFinishing());
		assertEquals("Can't connect to our servers. Please make sure you have Internet connection and try again.",
				ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
	}
}
