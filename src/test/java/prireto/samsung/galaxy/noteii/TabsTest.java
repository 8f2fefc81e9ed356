/*
 * Drives the main tabs after a full start: switching tabs, share, the menu items, the Back exit
 * dialog, the first-run and upgrade dialogs, banner and ad settings, and the rate popup. Results
 * are read from intents Robolectric records as started, from dialogs it records as shown and from
 * values the app stores through Settings.
 */
package prireto.samsung.galaxy.noteii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class TabsTest extends ServerBacked {

	/**
	 * Reads a stored value by name, such as AppRated, which the tests expect as 1 after Rate and 2
	 * after the feedback button.
	 */
	static String settings(String name) {
		return new Settings(name).ReadSettings(RuntimeEnvironment.getApplication());
	}

	@Test
	public void tabsMenuShareAndExitWork() throws Exception {
		Drip drip = startApp();
		assertEquals("Samsung Galaxy Note II", ((TextView) drip.findViewById(R.id.footerProductName)).getText());

		drip.getTabHost().getTabWidget().getChildTabViewAt(Drip.HOME).performClick();
		// Idling runs the posted tab switch, so the shadowed LocalActivityManager has started the
		// tab's activity and reports it.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(drip.getLocalActivityManager().getCurrentActivity() instanceof Lead);
		drip.getTabHost().getTabWidget().getChildTabViewAt(Drip.DEALS).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(drip.getLocalActivityManager().getCurrentActivity() instanceof Deals);
		drip.getTabHost().getTabWidget().getChildTabViewAt(Drip.POPULAR).performClick();
		// Popular first shows a progress dialog; its activity is only checked after the looper is
		// advanced a second, so idle alone is not expected to reach it.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(drip.getLocalActivityManager().getCurrentActivity() instanceof Categories);

		drip.onClickShareApp(null);
		// The started activity is a chooser; the share text is on the intent it wraps in
		// EXTRA_INTENT.
		Intent share = shadowOf((Activity) drip).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Newsbeat keeps me updated on my Android"));

		RoboMenu menu = new RoboMenu(drip);
		drip.onCreateOptionsMenu(menu);
		drip.onOptionsItemSelected(menu.findItem(R.id.Rate));
		assertEquals("market://details?id=prireto.samsung.galaxy.noteii", shadowOf((Activity) drip).getNextStartedActivity().getDataString());
		assertEquals("1", settings("AppRated"));
		drip.onOptionsItemSelected(menu.findItem(R.id.Contacts));
		Intent mail = shadowOf((Activity) drip).getNextStartedActivity();
		assertEquals("mailto:info@newsdrop.example", mail.getDataString());
		assertEquals("Newsbeat Samsung Galaxy Note II", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App Version: 3.76"));
		drip.onOptionsItemSelected(menu.findItem(R.id.About));
		Intent about = shadowOf((Activity) drip).getNextStartedActivity();
		assertEquals("http://newsapp.example/mobile-apps/about-us.html", about.getStringExtra("site_name"));
		// Building About from the recorded intent checks that it loads its site_name extra into
		// the web view.
		WebView page = (WebView) Robolectric.buildActivity(About.class, about).setup().get().findViewById(R.id.aboutWebView);
		assertEquals("http://newsapp.example/mobile-apps/about-us.html", shadowOf(page).getLastLoadedUrl());
		drip.onOptionsItemSelected(menu.findItem(R.id.Settings));
		assertEquals(SettingsMenu.class.getName(), shadowOf((Activity) drip).getNextStartedActivity().getComponent().getClassName());

		// Back does not finish at once: it shows a confirm dialog, and only its positive button,
		// once the looper runs, finishes the activity.
		drip.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to leave?", shadowOf(exit).getMessage());
		assertFalse(drip.isFinishing());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(drip.isFinishing());
	}

	@Test
	public void theFirstRunWelcomesAndAnUpgradeTellsWhatIsNew() throws Exception {
		startApp();
		AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Welcome!", shadowOf(welcome).getTitle());
		assertEquals("Welcome to Newsdrop for the Samsung Galaxy Note II!", ((TextView) shadowOf(welcome).getView()).getText().toString());
		assertEquals("3.76", settings("PriretoVersion"));

		// Leaving and storing an older version makes the second start an upgrade rather than a
		// first run, which should show What's New and store the current version again.
		leaveApp();
		new Settings("PriretoVersion").WriteSettings(RuntimeEnvironment.getApplication(), "3.73");
		startApp();
		assertEquals("What's New", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals("3.76", settings("PriretoVersion"));
	}

	@Test
	public void tappingTheBannerOpensItsPage() throws Exception {
		Drip drip = startApp();
		assertEquals(View.VISIBLE, drip.findViewById(R.id.BannerPlace).getVisibility());
		// With a banner configured, the ad view is not in the layout at all.
		assertNull(drip.findViewById(R.id.ad));

		drip.findViewById(R.id.Alternate).performClick();
		Intent about = shadowOf((Activity) drip).getNextStartedActivity();
		assertEquals(About.class.getName(), about.getComponent().getClassName());
		assertEquals("http://newsdrop.example/offers.html", about.getStringExtra("site_name"));
	}

	@Test
	public void withoutABannerAdMobIsUsedAndItsPlaceHidesWhenNoAdComes() throws Exception {
		setConfig("BANNER_URL", "");
		setConfig("ADMOB_ENABLED", "1");
		Drip drip = startApp();

		assertNull(drip.findViewById(R.id.Alternate));
		// The AdView class on the test classpath reports a failed ad as soon as a listener is set,
		// after which the banner place is expected to be hidden.
		assertEquals(View.GONE, drip.findViewById(R.id.BannerPlace).getVisibility());
		assertTrue(splash.no_banner_atall);
		assertFalse(splash.is_admob);
	}

	@Test
	public void withAdMobOffThereIsNoBannerAtAll() throws Exception {
		setConfig("BANNER_URL", "");
		Drip drip = startApp();

		assertTrue(splash.no_banner_atall);
		assertEquals(View.GONE, drip.findViewById(R.id.BannerPlace).getVisibility());
		// Unlike the case above, both the banner image and the ad view stay in the layout; only
		// their place is hidden.
		assertTrue(drip.findViewById(R.id.Alternate) != null && drip.findViewById(R.id.ad) != null);
	}

	/**
	 * A first start and exit come first so the article reads happen on a later start; three item
	 * clicks, a restart and two seconds of looper time are what the rate popup tests expect to
	 * bring it up.
	 */
	private Lead readArticlesOnASecondStart() throws Exception {
		startApp();
		leaveApp();
		Lead lead = (Lead) tab(startApp(), "Home");
		for (int i = 0; i < 3; i++)
			lead.getListView().performItemClick(null, i, 0);
		lead.onRestart();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return lead;
	}

	@Test
	public void theRatePopupShowsOnceAndRateOpensTheMarket() throws Exception {
		Lead lead = readArticlesOnASecondStart();
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Like our app?", shadowOf(rate).getTitle());
		// Empties the recorded starts from the article clicks so that the next one read is the
		// market intent.
		while (shadowOf(lead).getNextStartedActivity() != null)
			;
		rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=prireto.samsung.galaxy.noteii", shadowOf(lead).getNextStartedActivity().getDataString());
		assertEquals("1", settings("AppRated"));

		lead.onRestart();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		int shown = 0;
		// Counts every shown dialog with the rate title across both restarts; a count of one means
		// an app already rated is not asked again.
		for (android.app.Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && "Like our app?".equals(shadowOf((AlertDialog) d).getTitle()))
				shown++;
		assertEquals(1, shown);
	}

	@Test
	public void theRatePopupsFeedbackOpensMail() throws Exception {
		Lead lead = readArticlesOnASecondStart();
		while (shadowOf(lead).getNextStartedActivity() != null)
			;
		// The neutral button is the feedback choice; it stores AppRated as 2 rather than 1.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent mail = shadowOf(lead).getNextStartedActivity();
		assertEquals("mailto:info@newsdrop.example", mail.getDataString());
		assertEquals("Newsdrop Samsung Galaxy Note II Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("2", settings("AppRated"));
	}
}
