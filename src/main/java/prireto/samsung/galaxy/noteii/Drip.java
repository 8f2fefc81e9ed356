/*
 * Builds the app's main tabbed screen. On creation it loads fonts and stored counters, then shows
 * either a downloaded house banner or an ad view, plays a timed splash image, and registers
 * feed-backed intents with a TabHost. It also shows a welcome or what's-new dialog. Most state
 * lives in static fields (fonts, tracker, tab host, loading dialog, banner views, context) that
 * other screens and the static mainMenu also use. Flags on the splash class decide which
 * first-launch work runs, and onDestroy resets them and saves the view counter so the next
 * creation reads stored settings again.
 */
package prireto.samsung.galaxy.noteii;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.admob.android.ads.AdListener;
import com.admob.android.ads.AdView;
import com.admob.android.ads.SimpleAdListener;
import com.facebook.android.Facebook;
import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.sql.Time;
import java.util.ArrayList;

/**
 * The AdListener callbacks this class implements do nothing; the ad view gets a BannerAdListener
 * in onCreate, and that listener drives banner visibility.
 */
public class Drip extends TabActivity implements AdListener {
	
	public static final String	APP_ID 				= "YOUR_FACEBOOK_APP_ID"; 
	public static final String	PRODUCT_ID			= "340827"; 
	// Tab indices.
	public static final int 	HOME 				= 0;
	public static final int 	POPULAR				= 1;
	public static final int 	DEALS				= 2;
	public static final int 	SYNC				= 3;
	/**
	 * Number of tabs actually put in the host: the tab loop in onCreate runs indices 0 up to this
	 * value, so only HOME to SYNC get tab views.
	 */
	public static final int 	TAB_BORDER 			= 4;
	
	public static final String	google_analytics_id = "UA-XXXXXXXX-X";
	
	/**
	 * Typefaces are static and created only when null, so later creations of this activity reuse
	 * them instead of reloading the assets.
	 */
	public static Typeface font;
	public static Typeface fontBold;
	public static Typeface fontRoundedBold;
	
	public static serverCom scom = new serverCom();
	/**
	 * HTML release notes passed to Alerts.showAlert in onCreate when splash.isUpgrade is set.
	 */
	public static String priretoNews = "<H1>This Version</H1><p>" +
			"✓ Infinite swipe (load more Drips without having to go back)<br/>" +
			"✓ Zoom settings are now saved<br/>" +
			"✓ Widget bug fix" +
			"</p>" + 
			"<H1>3.73</H1><p>" +
			"✓ Zoom In/Out On Drips (via the Menu button)<br/>" +
			"✓ Smoother scrolling while loading thumbnails<br/>" +
			"✓ Other performance improvements<br/>" +
			"✓ Force Close bug fixes" +
			"</p>" +
			"<H1>3.69</H1><p>" +
			"✓ Swipe through Drips for faster navigation<br/>" +
			"✓ Link open bug fix" +
			"</p>" +
			"<H1>3.64</H1><p>" +
			"✓ New notification design<br/>" +
			"✓ Image caching for faster loading and improved network usage<br/>" +
			"✓ Titles cutoff bug on ICS - fixed" +
			"</p>" +
			"<H1>3.60</H1><p>" +
			"✓ Screen standby mode is now according to device defaults<br/>" +
			"✓ Menu now also accessible from Drip pages<br/>" +
			"✓ Drip jumps back to top when resuming the app - fixed<br/>" +
			"✓ Wrong Drip opens from notification/widget - fixed<br/>" +
			"✓ Notification and widget Drips opening in full-screen - fixed" +
			"</p>" +
			"<H1>3.57</H1><p>" +
			"✓ Notification settings - get as many Drips as you'd like (Menu->Settings)<br/>" +
			"✓ Cool \"Drip\" sound for notifications<br/>" +
			"✓ Quick sharing buttons - post Drips directly to Facebook & Twitter" +
			"</p>" +
			"<H1>3.53</H1><p>" +
			"✓ Some force close bug fixes" +
			"</p>" +
			"<H1>3.52</H1><p>" +
			"✓ Brand new design<br/>" +
			"✓ Improved interface<br/>" +
			"✓ Indication for improtant Drips<br/>" +
			"✓ Bug fixes" +
			"</p>" +
			"<H1>3.43</H1>" +
			"<p>✓ Notifications on trending Drips<br/>" +
			"✓ Decreased data consumption<br/>" +
			"✓ Faster image loading<br/>" +
			"✓ Widget opens Drips in-app<br/>" +
			"✓ New icon<br/>" +
			"✓ Youtube bug fix<br/>" +
			"✓ Exit on ICS bug fix</p>";

	/* Tabs */
	public static TabHost tab_host;
	/**
	 * Assigned the application context in onCreate; the Rate branch of the static mainMenu writes
	 * its setting through it.
	 */
	public static Context ctx;//context to all pages
	/**
	 * Name/intent pairs in tab order. The first four indices match the HOME..SYNC constants, and
	 * each name becomes the tab's tag for setCurrentTabByTag.
	 */
	public static ArrayList<NameIntentPair> tabs;
	/**
	 * Used both as the tabs list capacity and as the loop bound when creating tab views.
	 */
	public int tab_num = TAB_BORDER;
	/* Popular site custom bar */ 
	public static RelativeLayout pop_bar;
	/* Loading site dialog */
	public static ProgressDialog dialog;
	/* GA */
	public static GoogleAnalyticsTracker tracker;
	public static final String PHP_URL = "http://newsapp.example/addview.php";
	/**
	 * Replaced with a new empty list on every onCreate.
	 */
	public static ArrayList<String> deals;
	/* Ads */
	public static AdView ad;
	/**
	 * Static so the static BannerAdListener can show or hide the banner area.
	 */
	public static RelativeLayout banner_place;
	public static ImageView alter;
	/* Time */
	public static Time t;
	/* Splash */
	public static ImageView splash_img;
	/**
	 * A scale from 1 to 1 leaves the image unchanged, so the animation only acts as a timer:
	 * splash_end_listener hides the splash when its duration runs out.
	 */
	public static Animation splashScr;
	/* Add User*/
	public static final String ADD_USER_PHP_URL = "http://newsapp.example/add-user.php";

	
	/**
	 * Runs the whole setup in order: stored counters, layout, banner, splash, analytics, tab
	 * intents, tab views, start tab, first-run or upgrade dialog, then label fonts.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Fonts
		if (font == null)
			font = Typeface.createFromAsset(getApplicationContext().getAssets(),"arial.ttf");
		if (fontBold == null)
			fontBold = Typeface.createFromAsset(getApplicationContext().getAssets(),"arialbd.ttf");
		if (fontRoundedBold == null)
			fontRoundedBold = Typeface.createFromAsset(getApplicationContext().getAssets(),"arlrdbd.ttf");
		/* Load app files */
		if (splash.rateFilesLoaded==0)
		{/* Config info */
			// This block runs only while splash.rateFilesLoaded is 0, which holds for the first
			// creation and after onDestroy resets it. Setting it to 2 after the block makes
			// recreations skip the re-read.
			String line;
			Settings myRateSettings = new Settings("AppRated");
			line = myRateSettings.ReadSettings(this);
			try {
				// A stored "1" (written when the user picks Rate) gives rateAction 1; any text
				// that does not parse as an int falls back to 99.
				splash.rateAction = Integer.parseInt(line);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                splash.rateAction = 99;
            }
			/* Views */
			if (splash.articlesViewed == 0) {
				// The stored count is read only when the in-memory counter is 0, so a count
				// already gathered in this process is not overwritten.
				Settings myArticleViewsSettings = new Settings("ArticlesViewsCounter");
				line = myArticleViewsSettings.ReadSettings(this);
				// Parse to int
				try {
					splash.articlesViewed = Integer.parseInt(line);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					splash.articlesViewed = 0;
				}
			}
		}
		splash.rateFilesLoaded = 2;
		
		// Window features must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tabs);
		pop_bar =(RelativeLayout) findViewById(R.id.popular_bar);
		
		// When no banner is wanted, both the ad view and the alternate image stay in the layout
		// and neither is removed or wired.
		if (splash.no_banner_atall) {
			banner_place =(RelativeLayout) findViewById(R.id.BannerPlace);
			alter = (ImageView) findViewById(R.id.Alternate);
			ad =(AdView) findViewById(R.id.ad);
		} else {
			/* Ads */
			banner_place =(RelativeLayout) findViewById(R.id.BannerPlace);
			alter = (ImageView) findViewById(R.id.Alternate);
			ad =(AdView) findViewById(R.id.ad);
			// A downloaded banner bitmap takes priority: the ad view is removed and the image
			// opens the configured link when clicked. Otherwise the image is removed and ad
			// callbacks control visibility.
			if (splash.bMap!=null) {
				banner_place.removeView(ad);
				alter = (ImageView) findViewById(R.id.Alternate);
				alter.setImageBitmap(splash.bMap);
				alter.setOnClickListener(banner_click_listener);
				/* Show banner */
				banner_place.setVisibility(View.VISIBLE);
				
			} else {
				/* Set ad Listener */
				ad.setAdListener(new BannerAdListener());
				// else, use admob
				banner_place.removeView(alter);
			}
		}
		
		/* Animations */
		splashScr = new ScaleAnimation(1, 1, 1, 1, getWindowManager().getDefaultDisplay().getWidth()/2, getWindowManager().getDefaultDisplay().getHeight()/2);
		splashScr.setAnimationListener(splash_end_listener);
		/* Fast add */
		splash_img = (ImageView) findViewById(R.id.SplashImg);
		// Splash shows only when a splash bitmap was loaded; the footer stays hidden until the
		// animation ends.
		if (splash.sMap!=null) {
			/* Change animation's time */
			SharedPreferences sp = getSharedPreferences("Prireto",Context.MODE_PRIVATE);
			// "bob" is the fallback when no config is stored; in that case no duration is set
			// here.
			String config = sp.getString("Prireto", "bob");
			if (config.equalsIgnoreCase("bob")==false) {
				// 21 is the length of the opening tag, so the substring is the tag's body. For
				// example, a body of "4" gives 4 * 1000 = 4000 ms, and an empty body gives 6000
				// ms.
				String time = config.substring(config.indexOf("<SECOND_SPLASH_DELAY>") + 21,config.indexOf("</SECOND_SPLASH_DELAY>"));
				if (time.length()>0) {
					int to_sec = Integer.valueOf(time).intValue() * 1000;
					splashScr.setDuration(to_sec);
				} else 
					splashScr.setDuration(6000);
			}
			
			splash_img.setBackgroundDrawable(splash.sMap);
			//Make the footer back invisible
			LinearLayout footer = (LinearLayout) findViewById(R.id.mainFooter);
			footer.setVisibility(View.GONE);
			// Attaches the timer animation; its end calls splash_end_listener, which restores the
			// footer hidden just above.
			splash_img.setAnimation(splashScr);
			
		} else {
			splash_img.setVisibility(View.GONE);
		}
		
        /* GA */
        if (tracker == null) {
			// Created only once per session. The second argument is the dispatch period in
			// seconds, so queued events are sent every 10 seconds.
			tracker = GoogleAnalyticsTracker.getInstance();
			tracker.startNewSession(google_analytics_id, 10, this);
		}

		ctx = getApplicationContext();
		
		/* Facebook object */
		Face.facebook = new Facebook(APP_ID);
		
		/* DL deals */
		deals = new ArrayList<String>();
		
		// Seven entries are added below; the capacity of tab_num is only an initial size and the
		// list grows past it.
		tabs = new ArrayList<NameIntentPair>(tab_num);
		
		/* Latest site */
		tabs.add(new NameIntentPair("Home", new Intent().setClass(getApplicationContext(), Lead.class).putExtra("site_name",splash.late_site_name)));
		/* Categories */
		if (splash.firstRun) {
			// On first run the Categories tab shows the all-time popular feed tagged as
			// highlights; later runs show the weekly feed. Both request splash.pop_feed_item
			// posts.
			Intent AllFeed = new Intent().setClass(getApplicationContext(), Categories.class);
			AllFeed.putExtra("site_name","http://newsapp.example/samsung/galaxy_note_ii/rss.xml?linkto=source&content=full&posts=" + splash.pop_feed_item + "&atts=true&sortby=popular&period=top");
			// Send category type so we could know which tab we're in.
			AllFeed.putExtra("category", Categories.highlights);
			// The name "Categories" must match the tag used with setCurrentTabByTag further down.
			tabs.add(new NameIntentPair("Categories", AllFeed));
		} else {
			Intent AllFeed = new Intent().setClass(getApplicationContext(), Categories.class);
			AllFeed.putExtra("site_name","http://newsapp.example/samsung/galaxy_note_ii/rss.xml?linkto=source&content=full&posts=" + splash.pop_feed_item + "&atts=true&sortby=popular&period=weekly");
			// Send category type so we could know which tab we're in.
			AllFeed.putExtra("category", Categories.weekly);
			tabs.add(new NameIntentPair("Categories", AllFeed));
		}
		/* Deals */
		tabs.add(new NameIntentPair("Deals", new Intent().setClass(getApplicationContext(), Deals.class).putExtra("site_name","http://pipes.yahoo.com/pipes/pipe.run?_id=f324ee09387ec2aac1d35b172e73eef3&_render=rss")));
		/* Get in sync */
		tabs.add(new NameIntentPair("Get in sync", new Intent().setClass(getApplicationContext(), Face.class)));
		/* Trending */
		Intent weekly = new Intent().setClass(getApplicationContext(), Categories.class);
		weekly.putExtra("site_name","http://newsapp.example/samsung/galaxy_note_ii/rss.xml?linkto=source&content=full&posts=" + splash.pop_feed_item + "&atts=true&sortby=popular&period=weekly");
		// Send category type so we could know which tab we're in.
		weekly.putExtra("category", Categories.weekly);
		// Entries at index 4 and above (Weekly, Monthly, Highlights) go into the list, but the tab
		// loop stops at tab_num, so they get no tab in the host.
		tabs.add(new NameIntentPair("Weekly", weekly));
		Intent monthly = new Intent().setClass(getApplicationContext(), Categories.class);
		monthly.putExtra("site_name","http://newsapp.example/samsung/galaxy_note_ii/rss.xml?linkto=source&content=full&posts=" + splash.pop_feed_item + "&atts=true&sortby=popular&period=monthly");
		// Send category type so we could know which tab we're in.
		monthly.putExtra("category", Categories.monthly);
		tabs.add(new NameIntentPair("Monthly", monthly));
		Intent TopMonth = new Intent().setClass(getApplicationContext(), Categories.class);
		TopMonth.putExtra("site_name","http://newsapp.example/samsung/galaxy_note_ii/rss.xml?linkto=source&content=full&posts=" + splash.pop_feed_item + "&atts=true&sortby=popular&period=top");
		// Send category type so we could know which tab we're in.
		TopMonth.putExtra("category", Categories.highlights);
		tabs.add(new NameIntentPair("Highlights", TopMonth));
		// Init holding tab.
		tab_host = this.getTabHost();
		// Make the tab's width to be at the fullscreen.
		tab_host.getTabWidget().getLayoutParams().width = this.getWindowManager().getDefaultDisplay().getWidth();
		// Start index for the tab loop; with 0 every tab from HOME onward is created.
		int tab_splash_num = 0;
		// Change text of tabs
		LayoutInflater inflate = LayoutInflater.from(this);
	    View tab = null;
	    	    
		for (int i=tab_splash_num; i<tab_num; i++) {
			switch (i) {
			case HOME:
				tab = inflate.inflate(R.layout.latest_tab, null);
				break;
			case POPULAR:
				tab = inflate.inflate(R.layout.pop_tab, null);
				break;
			case DEALS:
				tab = inflate.inflate(R.layout.deals_tab, null);
				break;
			case SYNC:
				tab = inflate.inflate(R.layout.face_tab, null);
				break;
			}
			
			// The tab spec uses the entry's name as its tag and the entry's intent as its content,
			// so tab i launches the activity stored at tabs index i.
			TabHost.TabSpec tab_spec = tab_host.newTabSpec(tabs.get(i).getName()).setIndicator(tab).setContent(tabs.get(i).getIntent());
			tab_host.addTab(tab_spec);	
			
			// Tag each tab with its index and handle its clicks
			tab_host.getTabWidget().getChildTabViewAt(i).setTag(i);
			// Each tab view was tagged with its index just before, and the click listener reads
			// that tag to decide which tab to switch to.
			tab_host.getTabWidget().getChildTabViewAt(i).setOnClickListener(tab_click_listener);
			/* Orientation Horizontal /Vertical */
			Configuration config = getResources().getConfiguration();
			splash.orientation = config.orientation;
			// Set specific (not same) tabs width sizes.
			if (splash.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// In landscape each tab gets an equal share of splash.scrH; for example, 800 / 4
				// gives 200 pixels per tab.
				tab_host.getTabWidget().getChildTabViewAt(i).getLayoutParams().width = splash.scrH/tab_num;
			}
		}

		// Repaints all four tab views on every change. The current one gets the pressed drawable
		// and its neighbours get shadow variants on the side facing it, so the background index
		// must stay in step with the tab constants.
		tab_host.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				int current = tab_host.getCurrentTab();
				// Set only (and keep) background of current tab

				switch (current) {
				case HOME:
					tab_host.getTabWidget().getChildTabViewAt(0).setBackgroundDrawable(getResources().getDrawable(R.drawable.general_tab_pressed));
					tab_host.getTabWidget().getChildTabViewAt(1).setBackgroundDrawable(getResources().getDrawable(R.drawable.general_tab2_reg_shadow_left));
					tab_host.getTabWidget().getChildTabViewAt(2).setBackgroundDrawable(getResources().getDrawable(R.drawable.general_tab3_reg));
					tab_host.getTabWidget().getChildTabViewAt(3).setBackgroundDrawable(getResources().getDrawable(R.drawable.general_tab4_reg));
					break;
				case POPULAR:
					tab_host.getTabWidget().getChildTabViewAt(0).setBackgroundDrawable(getResources().getDrawable(R.drawable.general_tab1_reg_shadow_right));
					tab_host.getTabWidget().getChildTabViewAt(1).setBackgroundDrawable(getResources().getDrawable(R.drawable.general_tab_pressed));
					tab_host.getTabWidget().getChildTabViewAt(2).setBackgroundDrawable(getResources().getDrawable(R.drawable.general_tab3_reg_shadow_left));
					tab_host.getTabWidget().getChildTabViewAt(3).setBackgroundDrawable(getResources().getDrawable(R.drawable.general_tab4_reg));
					break;
				case DEALS:
					tab_host.getTabWidget().getChildTabViewAt(0).setBackgroundDrawable(getResources().getDrawable(R.drawable.general_tab1_reg));
					tab_host.getTabWidget().getChildTabViewAt(1).setBackgroundDrawable(getResources().getDrawable(R.drawable.general_tab2_reg_shadow_right));
					tab_host.getTabWidget().getChildTabViewAt(2).setBackgroundDrawable(getResources().getDrawable(R.drawable.general_tab_pressed));
					tab_host.getTabWidget().getChildTabViewAt(3).setBackgroundDrawable(getResources().getDrawable(R.drawable.general_tab4_reg_shadow_left));
					break;
				case SYNC:
					tab_host.getTabWidget().getChildTabViewAt(0).setBackgroundDrawable(getResources().getDrawable(R.drawable.general_tab1_reg));
					tab_host.getTabWidget().getChildTabViewAt(1).setBackgroundDrawable(getResources().getDrawable(R.drawable.general_tab2_reg));
					tab_host.getTabWidget().getChildTabViewAt(2).setBackgroundDrawable(getResources().getDrawable(R.drawable.general_tab3_reg_shadow_right));
					tab_host.getTabWidget().getChildTabViewAt(3).setBackgroundDrawable(getResources().getDrawable(R.drawable.general_tab_pressed));
					break;
				}
		    }
		});
		// Call transparent loading dialog to preload the application.
		dialog = ProgressDialog.show(this, "", "Loading. Please wait...", true);
		// The loading dialog shown just before is static; in this class it is dismissed in onPause
		// or replaced when the popular tab is clicked.
		if (splash.firstRun)
			tab_host.setCurrentTabByTag("Categories");
		else
			tab_host.setCurrentTabByTag("Home");

		// First run and upgrade are exclusive: each shows its own dialog, clears its flag so a
		// recreation does not show it again, records the version custom var and stores versionName
		// under "PriretoVersion".
		if (splash.firstRun) {
			// Build alert dialog
			Alerts.showAlert("Welcome!", splash.popupText,this);
			// Seconds since the epoch as text; for example, 1000000000500 ms becomes "1000000000".
			String epoch = String.valueOf(System.currentTimeMillis()/1000);
			tracker.setCustomVar(2,"FirstRun", epoch, 1);
			splash.firstRun = false;
			
			// Add version to GA as a visit scope var.
			addVersionCustomVar();
			/* Get app version */
			try {
				 // Any failure reading package info is ignored, and the stored version is then
				 // left unchanged.
				 PackageManager manager = this.getPackageManager();
				 PackageInfo info = manager.getPackageInfo(this.getPackageName(), PackageManager.GET_META_DATA);
				 String version = info.versionName; 
				 Settings versionSettings = new Settings("PriretoVersion");
				 versionSettings.WriteSettings(Drip.this, version);
			} catch (Exception e) {
				
			}
			/* End User Version*/
		} else if (splash.isUpgrade) {
			// Message to be presented
			Alerts.showAlert("What's New",priretoNews,this);
			splash.isUpgrade = false;
			// Add version to Google Analytics as a visit scope var.
			addVersionCustomVar();
			/* Get app version */
			try {
				 PackageManager manager = this.getPackageManager();
				 PackageInfo info = manager.getPackageInfo(this.getPackageName(), PackageManager.GET_META_DATA);
				 String version = info.versionName; 
				 Settings versionSettings = new Settings("PriretoVersion");
				 versionSettings.WriteSettings(Drip.this, version);
			} catch (Exception e) {

			}
			/* End User Version*/
		}
		
		/* Footer product name */
		// Home
		TextView card_lbl = (TextView) findViewById(R.id.footerProductName);
		card_lbl.setText(splash.FULL_PRODUCT_NAME);
		card_lbl.setTypeface(fontRoundedBold);
		card_lbl.setSelected(true);
		// Tabs
		TextView textViewIconName = (TextView) findViewById(R.id.iclatestText);
		// findViewById searches the whole window, so the label ids inside the inflated tab
		// indicators are found as well; an id missing from the window gives null and throws here.
		textViewIconName.setTypeface(fontRoundedBold); 
		textViewIconName = (TextView) findViewById(R.id.icpopularText);
		textViewIconName.setTypeface(fontRoundedBold); 
		textViewIconName = (TextView) findViewById(R.id.icdealsText);
		textViewIconName.setTypeface(fontRoundedBold); 
		textViewIconName = (TextView) findViewById(R.id.icsyncText);
		textViewIconName.setTypeface(fontRoundedBold); 
		textViewIconName = (TextView) findViewById(R.id.weekly);
		textViewIconName.setTypeface(fontRoundedBold);
		textViewIconName = (TextView) findViewById(R.id.monthly);
		textViewIconName.setTypeface(fontRoundedBold);
		textViewIconName = (TextView) findViewById(R.id.highlights);
		textViewIconName.setTypeface(fontRoundedBold); 
	}
	
	// Add the app version as a Google Analytics visit scope var.
	void addVersionCustomVar() {
		// Custom var slot 1 holds the version; onCreate uses slot 2 for FirstRun.
		tracker.setCustomVar(1,"Version", getAppVersion(getApplicationContext()), 1);
	}
	// Return application's version
	private static String getAppVersion(Context context) {
	      PackageManager manager = context.getPackageManager();
	      // Returned as is when the package lookup throws.
	      String versionNum = "Error";
	      try {
	           PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	           versionNum = info.versionName;
	      } catch (Exception e) {
	           
	      }
	      return versionNum;
	}
	
	@Override 
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only the tab widget width is reset to the new display width; the per-tab landscape
		// widths set in onCreate are not recomputed.
		splash.orientation = newConfig.orientation;
		tab_host.getTabWidget().getLayoutParams().width = this.getWindowManager().getDefaultDisplay().getWidth();
	}

	/* Split */
	public String[] splitter(String in,String delim) {
	    // delim is a regular expression, so for example "a.b" split on "." returns an empty array,
	    // because every character matches and trailing empty strings are dropped.
	    return in.split(delim);
	 }

	@Override
	public void onFailedToReceiveAd(AdView arg0) {
		
	}

	@Override
	public void onFailedToReceiveRefreshedAd(AdView arg0) {
		
	}

	@Override
	public void onReceiveAd(AdView arg0) {
		
	}

	@Override
	public void onReceiveRefreshedAd(AdView arg0) {
		
	}

	@Override
	public void onStop() {
		super.onStop();
		// Paired with onStartSession in onStart, so each visible period of the activity is one
		// analytics session.
		FlurryAgent.onEndSession(this);
	 }

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		/* Kill thumbnails folder */
		downloadMan.deleteThumbnailsKeepLast(splash.THUMBNAIL_PATH);
		
		/* Stop analytics */
		if (tracker!=null) {
			// Pending events are sent before the session stops. Clearing the field makes the next
			// onCreate or mainMenu start a new session.
			tracker.dispatch();
			tracker.stopSession();
			tracker = null;
		}
		
		// Clearing these flags means a later creation in the same process shows neither the
		// welcome nor the what's-new dialog.
		splash.firstRun = false;
		splash.isUpgrade = false;
		splash.C2DMRegistrationId = null;
		
		/* Save article views counter */
		Settings myViewsSettings = new Settings("ArticlesViewsCounter");
		// Saved here and read back in onCreate when rateFilesLoaded is 0.
		myViewsSettings.WriteSettings(this, splash.articlesViewed.toString());
		
		// Forces the next onCreate to re-read the stored rate and view counters.
		splash.rateFilesLoaded = 0;
	}
	
	@Override
	  public void onStart() {
		    super.onStart();
		    // Started here and ended in onStop.
		    FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	  }
	
	@Override
	public void onRestart() {
		super.onRestart();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The dialog is static and may already be dismissed or null if onCreate has not shown one.
		if (dialog!=null)
			dialog.dismiss();
	}
	
	/******** Menu ********/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.options_menu, menu);
        return true;
	}
	
	// Handle when an item in the menu is clicked.
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		//Taking this outside of the class helps reduce code.
		mainMenu(item,Drip.this);
		// Returning false leaves the item unconsumed, so normal menu processing continues after
		// mainMenu has acted.
		return false;
	}
	// Sends the suitable intent for the clicked Menu
		public static void mainMenu(MenuItem item, Context context) {
			// Static so any screen can pass its own context. The tracker is rebuilt here if
			// onDestroy has cleared it.
			if (tracker==null) {
				tracker = GoogleAnalyticsTracker.getInstance();
				tracker.startNewSession(google_analytics_id, 10, context);
			}
			// Logged for every item, including ids the switch ignores.
			tracker.trackEvent("Menu","Open",splash.FULL_PRODUCT_NAME, 1);
	        /* Some devices don't have an application resource */
	        if (splash.resources == null)
	            splash.resources = context.getResources();
	        
			switch (item.getItemId()) {
	        case R.id.Rate:/* Mark clicked to the app system */
	        	tracker.trackEvent("Menu","Rate",splash.FULL_PRODUCT_NAME, 1);
	            // Rate current application
	            Intent i = new Intent(Intent.ACTION_VIEW);
	    		// Tries the store app URI first; if no activity handles it, the web store page is
	    		// tried, and a failure there is ignored.
	    		i.setData(Uri.parse("market://details?id="+splash.PACKAGE_NAME));
	    		try {
	    			context.startActivity(i);
	    		} catch (Exception e) {
	    			try {
	    				context.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id="+splash.PACKAGE_NAME)));
	    			} catch (Exception e2) {
	    			}
	    		}
	    		/* Rate application */
	    		Settings myRateSettings = new Settings("AppRated");
	    		// Marked rated both in memory and in storage, so onCreate reads 1 on the next
	    		// load.
	    		splash.rateAction = 1;
	    		myRateSettings.WriteSettings(ctx, "1");
	    		break;
			case R.id.Settings: /* Show settings */
				context.startActivity(new Intent().setClass(context, SettingsMenu.class));
				tracker.trackEvent("Menu","Settings","Open", 1);
				break;
			case R.id.About: /* "About us" event */
				context.startActivity(new Intent().setClass(context, About.class).putExtra("site_name","http://newsapp.example/mobile-apps/about-us.html"));
				tracker.trackEvent("Menu","About-us",splash.FULL_PRODUCT_NAME, 1);
				break;
			case R.id.Contacts:/* To contact us */
				tracker.trackEvent("Menu","Contact-us",splash.FULL_PRODUCT_NAME, 1);
				Intent action = new Intent(Intent.ACTION_VIEW);
	            // The mailto address comes from a string resource; splash.resources was filled
	            // from the given context above if it was null.
	            Uri uri = Uri.parse(splash.resources.getString(R.string.mailto_address));
	            action.setData(uri);
	            /* Build the contact email */
				action.putExtra(Intent.EXTRA_SUBJECT, "Newsbeat Samsung Galaxy Note II");
				/* Current device information */
				String message_info = "\n\nDevice info:\n";
				// Device model, OS release and app version are appended to the body to help with
				// replies.
				message_info += "Model: " + Build.MODEL + ", Product Name: " + Build.PRODUCT;
				message_info += "\nAndroid Version: " + Build.VERSION.RELEASE + ", Build: " + Build.DISPLAY;
				message_info += "\n\nApp Version: " + getAppVersion(context);
				action.putExtra(Intent.EXTRA_TEXT, message_info);
				context.startActivity(action);
				break;
			default:
				// Do nothing.
				break;
	        }
        }
	/******** END Menu ********/
	
	/* Shows or hides the banner as AdMob ads arrive or fail. */
	public static class BannerAdListener extends SimpleAdListener {
		
		@Override
		public void onFailedToReceiveAd(AdView adView) {
			Log.i("AdMobSDK", "NOT Recieved ad");
			super.onFailedToReceiveAd(adView);
			
			// A failed first ad also sets no_banner_atall, so later creations take the no-banner
			// branch; a failed refresh only hides the banner.
			banner_place.setVisibility(View.GONE);
			splash.is_admob = false;
			splash.no_banner_atall = true;
		}
		
		@Override
		public void onFailedToReceiveRefreshedAd(AdView adView) {
			Log.i("AdMobSDK", "NOT Recieved refresh");
			super.onFailedToReceiveRefreshedAd(adView);
			
			banner_place.setVisibility(View.GONE);
			splash.is_admob = false;
		}
		
		@Override
		public void onReceiveAd(AdView adView){
			Log.i("AdMobSDK", "Recieved ad");
			super.onReceiveAd(adView);
			
			// Any received ad or refresh shows the banner area again and records that an ad is
			// being shown.
			banner_place.setVisibility(View.VISIBLE);
			splash.is_admob = true;
		}
		
		@Override
		public void onReceiveRefreshedAd(AdView adView){
			Log.i("AdMobSDK", "Recieved refresh");
			super.onReceiveRefreshedAd(adView);
			
			banner_place.setVisibility(View.VISIBLE);
			splash.is_admob = true;
		}
		
	}
	
	/* Click on tabs */
	
	View.OnClickListener tab_click_listener = new View.OnClickListener() {

		// Marks the clicked view as selected at once, before the tab actually switches in the
		// posted runnable.
		@Override
		public void onClick(final View v) {
			// set selection after this call
			v.setPressed(true);
			v.setSelected(true);
			v.setFocusable(true);
			// Check previous selection, and compare to the current one.
			if ((Integer) tab_host.getCurrentTabView().getTag() != (Integer) v.getTag()) {
				// Show a loading dialog and switch to the popular tab with a delay.
				if ((Integer) v.getTag() == POPULAR) {
					
					// Any earlier loading dialog is dismissed first, so only one is on screen.
					if (dialog!=null)
						dialog.dismiss();
					dialog = ProgressDialog.show(Drip.this, "", "Loading. Please wait...", true);
					
					// Delay view
					Handler handler2 = new Handler();
					// The 500 ms delay lets the loading dialog appear before the popular tab's
					// content starts loading.
					handler2.postDelayed(new Runnable() {
						@Override
						public void run() {
							tab_host.setCurrentTab(POPULAR);
						}
					}, 500);
					
				} else {
					Handler handler2 = new Handler();
					// Other tabs switch on the next message loop pass, after this click has
					// finished.
					handler2.post(new Runnable() {
						@Override
						public void run() {
							tab_host.setCurrentTab((Integer) v.getTag());
						}
					});
				}
				
			}
		}
	};
	
	/*
	 * Hides the splash image and shows the footer when the splash animation ends
	 */
	Animation.AnimationListener splash_end_listener = new Animation.AnimationListener() {
		@Override
		public void onAnimationEnd(Animation arg0) {
			// Ends the splash: the image is hidden and the footer hidden in onCreate is shown
			// again.
			splash_img.setVisibility(View.GONE);
			LinearLayout footer = (LinearLayout) findViewById(R.id.mainFooter);
			footer.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAnimationRepeat(Animation arg0) {
		}

		@Override
		public void onAnimationStart(Animation arg0) {
		}
	}; 
	
	/*
	 * Click on the alternate banner
	 */
	View.OnClickListener banner_click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Open site that is specified in the online config
			String banner_link_to = splash.online_config.substring(splash.online_config.indexOf("<BANNER_LINK_TO>") + 16,splash.online_config.indexOf("</BANNER_LINK_TO>"));
			Drip.this.startActivity(new android.content.Intent()
			.setClass(Drip.this.getApplicationContext(), About.class)
			.putExtra("site_name",banner_link_to));
		}
	}; 
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
	    // Back asks for confirmation, and returning true consumes the key so the default back
	    // action does not finish the activity at once.
	    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	        new AlertDialog.Builder(this)
	        .setIcon(android.R.drawable.ic_dialog_alert)
	        .setTitle("Exit")
	        .setMessage("Are you sure you want to leave?")
	        .setNegativeButton(android.R.string.cancel, null)
	        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                // Finishes the activity and moves its task behind other apps.
	                Drip.this.finish();
	                Drip.this.moveTaskToBack(true);
	            }
	        }).show();

	        return true;
	    }
	    else {
	        return super.onKeyDown(keyCode, event);   
	    }
	}
	
    public void onClickShareApp(View v) {
    	// The event label carries the visit count from splash.appCounter.
    	tracker.trackEvent("Share-Footer",splash.FULL_PRODUCT_NAME,"Visits:"+splash.appCounter.toString(), 1);
    	Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		String shareBody ="Newsbeat keeps me updated on my Android: rumors, apps, games, software updates and more! Get it at: \nhttp://short.example/get_app";
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"Check out this great app!");
		// The chooser lets the user pick any app that accepts plain-text sends.
		startActivity(android.content.Intent.createChooser(sharingIntent, "Share this app via:"));
    }

}
