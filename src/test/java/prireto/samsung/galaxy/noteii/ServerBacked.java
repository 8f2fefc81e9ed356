package prireto.samsung.galaxy.noteii;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import newsserver.NewsServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/*
 * Runs the app under Robolectric against the news server stand-in, on a copy of the sample
 * data that each test may change. Surefire gives every test class a JVM of its own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerBacked {

	protected static NewsServer server;
	protected static File data;

	interface Condition {
		boolean met() throws Exception;
	}

	@BeforeClass
	public static void startServer() throws IOException {
		data = Files.createTempDirectory("newsdrop").toFile();
		copy(new File("stubs/data"), data);
		server = new NewsServer(0, data);
		server.start();
		server.useAsProxy();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void freshApp() throws IOException {
		for (File f : new File(data, "posts").listFiles())
			f.delete();
		copy(new File("stubs/data"), data);
		File[] thumbnails = new File(splash.THUMBNAIL_PATH).listFiles();
		if (thumbnails != null)
			for (File f : thumbnails)
				f.delete();
		splash.online_config = null;
		splash.lead_feed = null;
		splash.firstRun = false;
		splash.isUpgrade = false;
		splash.no_banner_atall = false;
		splash.bMap = null;
		splash.sMap = null;
		splash.rateFilesLoaded = 0;
		splash.articlesViewed = 0;
		splash.C2DMRegistrationId = null;
		splash.C2DMLevel = null;
		Lead.page = 1;
		Lead.count_items = 0;
		Lead.no_more_items = false;
		Lead.loadingMoreItems.set(false);
		Categories.page = 1;
		Categories.no_more_items = false;
		Lead.downloadTasks.clear();
		Categories.downloadTasks.clear();
	}

	static void copy(File from, File to) throws IOException {
		to.mkdirs();
		for (File f : from.listFiles()) {
			if (f.isDirectory())
				copy(f, new File(to, f.getName()));
			else
				Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/* Sets one tag of the server's configuration file. */
	protected static void setConfig(String tag, String value) throws IOException {
		File config = new File(data, "config.xml");
		String text = new String(Files.readAllBytes(config.toPath()), "UTF-8");
		write(config, text.replaceAll("<" + tag + ">[^<]*</" + tag + ">", "<" + tag + ">" + value + "</" + tag + ">"));
	}

	/* Adds or replaces a post on the server: post id, then key and value pairs. */
	protected static void writePost(String id, String... keysAndValues) throws IOException {
		StringBuilder post = new StringBuilder("title=Post " + id + "\nlink=http://source.example/" + id + "\nsource=Tests\n");
		for (int i = 0; i < keysAndValues.length; i += 2)
			post.append(keysAndValues[i]).append('=').append(keysAndValues[i + 1]).append('\n');
		write(new File(data, "posts/" + id + ".properties"), post.toString());
	}

	static void write(File f, String text) throws IOException {
		Writer out = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
		out.write(text);
		out.close();
	}

	/* Runs the main looper until the condition holds: the app works on threads of its own. */
	protected static void waitFor(String what, Condition condition) throws Exception {
		for (int i = 0; i < 1200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.met())
				return;
			Thread.sleep(25);
		}
		fail("gave up waiting for " + what);
	}

	/* Starts splash from the launcher intent and waits until it has started the next activity or finished. */
	protected static ActivityController<? extends Activity> launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		final ActivityController<? extends Activity> controller = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		waitFor("splash to be done", new Condition() {
			public boolean met() {
				return controller.get().isFinishing();
			}
		});
		return controller;
	}

	private static ActivityController<Drip> mainTabs;

	/* Starts the app as a user does and returns the main tabs it opens. */
	protected static Drip startApp() throws Exception {
		Intent next = shadowOf(launch().get()).getNextStartedActivity();
		mainTabs = Robolectric.buildActivity(Drip.class, next).setup();
		return mainTabs.get();
	}

	/* Leaves the main tabs as Back and OK do. */
	protected static void leaveApp() {
		mainTabs.pause().stop().destroy();
	}

	protected static Activity tab(Drip drip, String tag) {
		drip.getTabHost().setCurrentTabByTag(tag);
		shadowOf(Looper.getMainLooper()).idle();
		return drip.getLocalActivityManager().getActivity(tag);
	}
}
