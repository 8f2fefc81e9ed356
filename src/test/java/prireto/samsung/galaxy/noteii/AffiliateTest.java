package prireto.samsung.galaxy.noteii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.soldenor.android.affiliate.InstallsTrackerService;

import java.net.URLEncoder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AffiliateTest extends ServerBacked {

	static final String MARKET = "market://details?id=com.example.game&referrer=bam42";
	final Application app = RuntimeEnvironment.getApplication();
	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	String tracked() {
		return prefs.getString("bam.track.installs", "");
	}

	/* Installs a package and runs the tracker service that its broadcast starts. */
	void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
		while (shadowOf(app).getNextStartedService() != null)
			;
		// delivered as the system does to the receiver the manifest names for it
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
		shadowOf(app).getReceiversForIntent(added).get(0).onReceive(app, added);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(packageName, service.getStringExtra("packageName"));
		Robolectric.buildIntentService(InstallsTrackerService.class, service).handleIntent();
	}

	@Test
	public void aBamLinkInAnArticleIsTrackedUntilItsAppIsInstalledAndReported() throws Exception {
		Lead lead = (Lead) tab(startApp(), "Home");
		lead.getListView().performItemClick(null, 0, 0);
		Home home = Robolectric.buildActivity(Home.class, shadowOf(lead).getNextStartedActivity()).setup().get();
		WebView article = (WebView) ((ViewPager) home.findViewById(R.id.awesomepager)).getChildAt(0);

		shadowOf(article).getWebViewClient().shouldOverrideUrlLoading(article, "http://source.example/more");
		assertEquals("http://source.example/more", shadowOf(home).getNextStartedActivity().getDataString());
		shadowOf(article).getWebViewClient().shouldOverrideUrlLoading(article,
				"http://api.buzzrank.com/click?to=" + URLEncoder.encode(MARKET, "UTF-8"));
		assertEquals(MARKET, shadowOf(home).getNextStartedActivity().getDataString());
		assertTrue(tracked().matches("-com\\.example\\.game=\\d+_bam42"));

		int reports = server.installs().size();
		install("com.example.game");
		assertEquals(reports + 1, server.installs().size());
		assertEquals("com.example.game", server.installs().get(reports).get("pNames"));
		assertEquals("source=bam42", server.installs().get(reports).get("referrers"));
		assertEquals("", tracked());
	}

	@Test
	public void anUntrackedInstallIsNotReported() throws Exception {
		InstallsTrackerService.addInstallToTrack(prefs, "com.example.game", "bam42");
		int reports = server.installs().size();
		install("com.other.app");
		assertEquals(reports, server.installs().size());
		assertTrue(tracked().startsWith("-com.example.game="));
		install("com.example.game");
		assertEquals("com.example.game", server.installs().get(reports).get("pNames"));
	}

	@Test
	public void anEntryPast24HoursIsDroppedWithoutAReportAndThePendingOnesStay() throws Exception {
		String pending = "-com.example.other=" + System.currentTimeMillis() + "_bam7";
		prefs.edit().putString("bam.track.installs", "-com.example.game=" + (System.currentTimeMillis() - 25L * 3600 * 1000) + "_bam42" + pending).commit();
		int reports = server.installs().size();
		install("com.example.game");
		assertEquals(reports, server.installs().size());
		assertEquals(pending, tracked());
	}

	@Test
	public void aFailedReportKeepsTheListForTheNextTry() throws Exception {
		InstallsTrackerService.addInstallToTrack(prefs, "com.example.game", "bam42");
		server.stop();
		try {
			install("com.example.game");
			assertEquals("-com.example.game=0_bam42", tracked());
		} finally {
			startServer();
		}
		install("com.example.game");
		assertEquals("com.example.game", server.installs().get(server.installs().size() - 1).get("pNames"));
		assertEquals("", tracked());
	}
}
