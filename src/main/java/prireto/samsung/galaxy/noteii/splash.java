/*
 * Shows a scaling splash image while a background task loads the remote configuration and the
 * first feed items, then opens the Drip activity or finishes with a connection error toast.
 * onCreate first calls setEnvironment, which reads the push-notification settings into static
 * fields; DownloadTask then uses them to register or unregister push messaging before calling
 * setOnline. setOnline fetches an XML-like configuration string, caches it, and copies each tagged
 * value into public static fields read elsewhere in the app. A progress dialog is posted a few
 * seconds after the splash animation ends and is cancelled once the task finishes.
 */
package prireto.samsung.galaxy.noteii;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.admob.android.ads.AdManager;
import com.admob.android.ads.AdView;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.IOException;
import java.sql.Time;

public class splash extends Activity {

public static final String BASE_FEED_URL = "http://newsdrop.example/samsung/galaxy_note_ii/rss.xml";
public static final String FULL_PRODUCT_NAME = "Samsung Galaxy Note II";
public static final String LOGO_NAME = "Galaxy Note II";

public ImageView splash_img;
public final static String PACKAGE_NAME = "prireto.samsung.galaxy.noteii";
public final static String PATH = "/data/data/"+PACKAGE_NAME+"/";
public final static String CACHE_PATH = PATH + "cache/";
public final static String THUMBNAIL_PATH = CACHE_PATH + "thumbnails/";
public final static int KeepLastThumbnailsInCache = 200;
public final static int SPLASH_DELAY = 6;

public final static String emailOfSender = "info@newsdrop.example";
public serverCom scom;
public String cache_key;
public static Resources resources;
public static  Context splashContext;
/**
 * Return codes of setOnline; DownloadTask and onPostExecute treat anything other than ALLRIGHT as
 * a failed load.
 */
public final static int INTERNET_CONNECTIVITY_PROBLEM = 1;
public final static int ALLRIGHT = 2;
public static BitmapDrawable sMap;
public static Bitmap bMap;
public static SharedPreferences LEhState;
public static SharedPreferences.Editor LEed;
public static SharedPreferences TLEhState;
public static SharedPreferences.Editor TLEed;
public static String online_config;
/**
 * Cache lifetime in milliseconds; setOnline overwrites this default from the CACHE_TTL tag, or
 * with 750000 when that tag is empty.
 */
public static long EXPIRATION_TIME = 10000000;
/**
 * Defaults that stay in force until setOnline reads LATEST_FEED_ITEMS; the posts count in the URL
 * matches late_feed_item.
 */
public static String late_site_name = "http://newsdrop.example/samsung/galaxy_note_ii/rss.xml?linkto=source&content=full&posts=20&atts=true";
public static String late_feed_item = "20";
public static String pop_feed_item;
public static String popupText = null;
public static String wallPostTitle;
public static String wallPostDescription;
public static String lead_feed;
/**
 * Always holds portrait-oriented sizes: onCreate swaps width and height when the device is in
 * landscape.
 */
public static int scrW = 0;
public static int scrH = 0;
public static int orientation = 0;

/**
 * Shared handler that posts dialogRunner; onPostExecute removes that callback, so the progress
 * dialog never appears if loading ends first.
 */
public static Handler handler = new Handler();
public static ProgressDialog dialog;
public static Runnable dialogRunner;
public static boolean is_admob = false;
public static boolean from_sync = false;
public static boolean no_banner_atall = false;
public static boolean firstRun = false;
public static boolean isUpgrade = false;
public static boolean use_caching_proxy = false;
public static AdView adview;
public static Integer articlesViewed = 0;
/**
 * Read by createRateDialog for its label; setOnline replaces it with the RATE_POPUP_ARTICLES
 * value.
 */
public static int rateAppThreshold = 3;
public final static int rateAppDialog = 0;
public static Integer rateFilesLoaded = 0;
public static boolean doneAndroidShare = false;
public static Integer rateAction;
public static Integer appCounter = 1;


/* C2DM push notification state */

public static boolean C2DMEnabled = true;
/**
 * One of the strings returned by getNotificationLevel, such as "Off" or "2"; DownloadTask compares
 * it with "Off" to choose between registering and unregistering.
 */
public static String C2DMLevel = null;
/**
 * Null means no registration id is stored; initC2DMSettings turns an empty stored value into null.
 */
public static String C2DMRegistrationId = null;
public static boolean C2DMRetry = false;
public static boolean showSettingsScreen = false;

Animation.AnimationListener splash_end_listener = new Animation.AnimationListener() {
	@Override
	public void onAnimationEnd(Animation animation) {
		// The 500 ms scale animation is followed by a 6000 ms wait, so the progress dialog shows
		// only when loading takes more than about 6.5 seconds.
		splash.handler.postDelayed(splash.dialogRunner, 6000);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
};


/**
 * Must run before DownloadTask and onStart: it creates Drip.tracker, which onStart and
 * createRateDialog use, and fills C2DMLevel, which doInBackground dereferences.
 */
public static void setEnvironment(Context context, boolean setTrackerSession)
{
	//start the analytics session only once
	if(Drip.tracker == null) {
		Drip.tracker = GoogleAnalyticsTracker.getInstance();
		Drip.tracker.startNewSession(Drip.google_analytics_id, 10, context);
	}
	
	initC2DMSettings(context);
	// With readAgain false, the defaults in settings_menu are written only when they have never
	// been applied, so user choices are kept.
	PreferenceManager.setDefaultValues(context, R.xml.settings_menu, false);
	
	if(setTrackerSession)
	{
		// Drip.t is set to the current time only when the caller asks for it.
		Drip.t = new Time(System.currentTimeMillis());
	}
}

@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setEnvironment(this, true);
	// The task starts before the layout exists; its results only reach the UI through
	// onPostExecute and configHandler, which run on the main thread.
	new DownloadTask().execute("");
	
	resources = getResources();
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	WindowManager.LayoutParams.FLAG_FULLSCREEN);
	Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay(); 
	orientation = getResources().getConfiguration().orientation;
    // Example: a 1280x720 landscape display gives scrW 720 and scrH 1280, the same as in portrait.
    switch (orientation) {
    case Configuration.ORIENTATION_PORTRAIT:{    	
    	scrW = display.getWidth();
    	scrH = display.getHeight();
        break;
    }
    case Configuration.ORIENTATION_LANDSCAPE:{
    	scrH = display.getWidth();
    	scrW = display.getHeight();
    	break;
    }
    default:
    	scrW = display.getWidth();
    	scrH = display.getHeight();
    }
		
	setContentView(R.layout.splash);
	// Any earlier dialog is dismissed before a new indeterminate one is shown; ProgressDialog.show
	// can throw once the activity window is gone, and the catch ignores that.
	dialogRunner = new Runnable() { 
		public void run() { 
			try { 
				if (dialog!=null) dialog.dismiss(); 
				dialog = ProgressDialog.show(splash.this, "", "Loading. Please wait...", true); 
			} catch (Exception ex) {
				
			} 
		} 	
	}; 
	
	// Scales from 0 to full size around the display centre; the listener starts the dialog
	// countdown when the animation ends.
	Animation splashScr = new ScaleAnimation(0, 1, 0, 1, 
			display.getWidth()/2, 
            display.getHeight()/2);
	splashScr.setDuration(500);
	splashScr.setAnimationListener(splash_end_listener);
	splash_img = (ImageView) findViewById(R.id.SplashImg);
	splash_img.setAnimation(splashScr);
}

/**
 * Created on the main thread with the activity, so handleMessage runs there even when the message
 * is sent from doInBackground; it ignores the message's content.
 */
Handler configHandler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
		Toast.makeText(splash.this, "Can't connect to our servers. Please make sure you " +
				"have Internet connection and try again.", Toast.LENGTH_LONG).show();
		splash.this.finish();
	}
};

/**
 * Runs push registration and setOnline off the main thread; the result is not used, and
 * onPostExecute instead checks the static online_config and lead_feed.
 */
class DownloadTask extends AsyncTask<String,Void,Object> {
	@Override
	protected Void doInBackground(String... args) {
		// When saving the locale reports that push messaging needs an update, the retry flag is
		// also saved, so a retry still happens on a later launch if this one fails.
		boolean isLocaleC2DMupdateneeded = UserUtils.saveLocale(getApplicationContext());
		if(isLocaleC2DMupdateneeded) {
			new Settings("C2DMRetry").WriteSettings(getApplicationContext(), "1");
			C2DMRetry=true;
		}
		
		// Registers when notifications are not "Off" and there is no id yet or a retry is pending;
		// unregisters only when they are "Off" and an id still exists.
		if (!(C2DMLevel.equalsIgnoreCase("Off")) && (C2DMRegistrationId == null || C2DMRetry)) {
			registerC2DM();
		} else if (C2DMLevel.equalsIgnoreCase("Off") && C2DMRegistrationId != null) {
			unregisterC2DM();
		}
		
	    scom = new serverCom();
	    int flag = setOnline( splash.this, scom, true, false);
		// Shows the error toast and finishes without waiting for onPostExecute; the toast text
		// matches the one used there.
		if (flag == INTERNET_CONNECTIVITY_PROBLEM) {
			configHandler.sendMessage(handler.obtainMessage());
		} 
		return null;
	}
    
    protected void onPostExecute(Object result)
    {
		// The dialog is hidden and any pending dialogRunner is removed before leaving, so no
		// dialog opens after the activity finishes.
		if (dialog != null) dialog.hide();
		if (handler != null) handler.removeCallbacks(dialogRunner);
		// A missing or NO_FEED configuration or lead feed is treated as no connection; otherwise
		// Drip is started and the splash finishes either way.
		if(online_config == null || lead_feed == null ||
		   online_config.equalsIgnoreCase(serverCom.NO_FEED) ||
		   lead_feed.equalsIgnoreCase(serverCom.NO_FEED)) {
			Toast.makeText(
    				splash.this, 
    				"Can't connect to our servers. Please make sure you have Internet connection and try again.", 
    				Toast.LENGTH_LONG).show();
			finish();
		} else {	
			splash.this.startActivity(new Intent().setClass(getApplicationContext(), Drip.class));
			finish();
		}
    }
}

public void registerC2DM() {
	//ask the C2DM service for a registration id
	android.content.Intent registrationIntent = new android.content.Intent("com.google.android.c2dm.intent.REGISTER");
	// The broadcast PendingIntent lets the push service identify this app; the sender extra names
	// the account that sends the messages.
	registrationIntent.putExtra("app",PendingIntent.getBroadcast(this, 0,new android.content.Intent(),0));
	registrationIntent.putExtra("sender", emailOfSender);
	// Limits the intent to the named services package, so no other app receives the registration
	// request.
	registrationIntent.setPackage("com.google.android.gsf");
	startService(registrationIntent);
}

public void unregisterC2DM() {
	//ask the C2DM service to drop this device's registration
	android.content.Intent unregIntent = new android.content.Intent("com.google.android.c2dm.intent.UNREGISTER");
	unregIntent.putExtra("app",PendingIntent.getBroadcast(this, 0,new android.content.Intent(),0));
	unregIntent.setPackage("com.google.android.gsf");
	startService(unregIntent);
}

/**
 * Returns ALLRIGHT only after the configuration downloads, holds both a closing SETTINGS tag and a
 * LATEST_FEED_ITEMS tag, and every tag below has been parsed; each value is taken as the text
 * between an opening and a closing tag, skipping the opening tag by its length, such as 15 for the
 * SECOND_SPLASH tag.
 */
public static int setOnline(Context context, serverCom scom, boolean loadItems, boolean replaceFirstPage)
{
	int retVal = INTERNET_CONNECTIVITY_PROBLEM;
	
	// Getting configuration data
	online_config = context.getResources().getString(R.string.config_url);
	downloadMan dm = new downloadMan();
	try 
    {                    	
		// The resource string only holds the configuration URL; it is replaced by the server's
		// answer here.
		online_config = scom.getAns(online_config, "", "");   		
		SharedPreferences configCache = context.getSharedPreferences("Prireto", 
				Context.MODE_PRIVATE);	
		SharedPreferences.Editor configCacheEd = configCache.edit();
		// A reply without a closing SETTINGS tag is rejected before it reaches the cache, so only
		// complete configurations are stored under the key "Prireto".
		if (online_config.equalsIgnoreCase(serverCom.NO_FEED)
			|| !online_config.contains("</SETTINGS>")) {
			return INTERNET_CONNECTIVITY_PROBLEM;
		}
		configCacheEd.putString("Prireto", online_config);
		configCacheEd.commit();
    } 
	catch (IOException e1)
	{
		e1.printStackTrace();
		return INTERNET_CONNECTIVITY_PROBLEM;
	}

    // The LATEST_FEED_ITEMS tag is required; without it online_config is set to NO_FEED, which
    // onPostExecute reports as a failure.
    if (!(online_config.equalsIgnoreCase(serverCom.NO_FEED)) &&
    		online_config.contains("<LATEST_FEED_ITEMS>"))    		
    {   		
			retVal = ALLRIGHT;
    		String splash_url = 
    				online_config.substring(
    						online_config.indexOf("<SECOND_SPLASH>")+15, 
    						online_config.indexOf("</SECOND_SPLASH>"));
    		
    		if(splash_url.length() > 0)
    		{   			
				String file_name;
				
				// The saved name keeps a png or jpg extension; any URL that does not end in ".png"
				// is saved as a jpg.
				if(splash_url.endsWith(".png"))
        		{
					file_name = "splash2.png";    			
        		}
				else
				{
					file_name = "splash2.jpg";
				}
    			
    			dm.DownloadFromUrl(splash_url, file_name);			       		   			
    			String where = splash.THUMBNAIL_PATH + file_name;
    			// The image is read from the thumbnail folder that DownloadFromUrl is expected to
    			// write to.
    			sMap = new BitmapDrawable(resources, where); 			    			
    		}
    		else
    		{
    			sMap = null;
    		}
    		
    		String cache_expiration = 
    				online_config.substring(
    						online_config.indexOf("<CACHE_TTL>")+11, 
    						online_config.indexOf("</CACHE_TTL>"));
    		
    		if(cache_expiration.length() > 0)
    		{
    			// The tag gives minutes; for example "15" becomes 15*60*1000 = 900000 ms.
    			EXPIRATION_TIME  = Integer.valueOf(cache_expiration).intValue()*60*1000;
    		}
    		else
    		{
    			EXPIRATION_TIME  = 750000;
    		}
    		
    		String banner_url = 
    				online_config.substring(
    						online_config.indexOf("<BANNER_URL>")+12, 
    						online_config.indexOf("</BANNER_URL>"));
    		
    		// A banner URL wins over ad settings; only without one is ADMOB_ENABLED checked, where
    		// "1" sets the ad publisher id and "0" turns banners off entirely, and any other value
    		// leaves bMap and no_banner_atall unchanged.
    		if(banner_url.length() > 0)
    		{
    			
    			String file_name;
    			
    			if(banner_url.endsWith(".png"))
        		{
        			file_name = "banner.png";    			
        		}
    			else
    			{
    				file_name = "banner.jpg";
    			}
    			
    			dm.DownloadFromUrl(banner_url, file_name); 			    			
    			String where = splash.THUMBNAIL_PATH + file_name;
    			bMap = BitmapFactory.decodeFile(where);    	              			
    		}  
    		else
    			if(
    					online_config.substring(
                				online_config.indexOf("<ADMOB_ENABLED>")+15,
                				online_config.indexOf("</ADMOB_ENABLED>"))
                    	.equalsIgnoreCase("1")
                    )
    	    	{
        			bMap = null;
	  				String admob_key = 
	  	    				online_config.substring(
	  	    						online_config.indexOf("<ADMOB_ACCOUNT>")+15, 
	  	    						online_config.indexOf("</ADMOB_ACCOUNT>"));
	  				AdManager.setPublisherId(admob_key);
    	    	}  
    			else
    	    	if(
    					online_config.substring(
                				online_config.indexOf("<ADMOB_ENABLED>")+15,
                				online_config.indexOf("</ADMOB_ENABLED>"))
                    	.equalsIgnoreCase("0")
                    )
    	    	{
    				bMap = null;
    				no_banner_atall = true;
    	    	}    		
    		
    		
    		// The tag's count is put into the feed URL; for example "30" gives posts=30, and an
    		// empty tag falls back to 20.
    		late_feed_item = 
    				online_config.substring(
    						online_config.indexOf("<LATEST_FEED_ITEMS>")+19, 
    						online_config.indexOf("</LATEST_FEED_ITEMS>"));
    		
    		if(late_feed_item.length() > 0)
    		    late_site_name = 
    		    	"http://newsdrop.example/samsung/galaxy_note_ii/rss.xml?linkto=source&content=full&posts="+late_feed_item+"&atts=true";
    		else
    		{
    			late_site_name = "http://newsdrop.example/samsung/galaxy_note_ii/rss.xml?linkto=source&content=full&posts=20&atts=true";
    			late_feed_item = "20";
    		}
    	    
    	    pop_feed_item = 
    				online_config.substring(
    						online_config.indexOf("<POPULAR_FEED_ITEMS>")+20, 
    						online_config.indexOf("</POPULAR_FEED_ITEMS>"));
    	    
    	    // An empty POPULAR_FEED_ITEMS tag defaults to "10".
    	    if(pop_feed_item.length() < 1)
    	    {
    	    	pop_feed_item = "10";
    	    }
    	    
    	    popupText = online_config.substring(
						online_config.indexOf("<INSTALL_POPUP>")+15, 
						online_config.indexOf("</INSTALL_POPUP>"));
    	    // The %fullname% placeholder is replaced by the full product name in the popup text,
    	    // and likewise in the wall post title and description below.
    	    popupText = popupText.replace("%fullname%", FULL_PRODUCT_NAME);

		    wallPostTitle = online_config.substring(
					online_config.indexOf("<WALL_POST_TITLE>")+17, 
					online_config.indexOf("</WALL_POST_TITLE>"));
			wallPostTitle = wallPostTitle.replace("%fullname%", FULL_PRODUCT_NAME);
			
			wallPostDescription = online_config.substring(
					online_config.indexOf("<WALL_POST_DESC>")+16, 
					online_config.indexOf("</WALL_POST_DESC>"));
			wallPostDescription = wallPostDescription.replace("%fullname%", FULL_PRODUCT_NAME);
    	    
    	    // Only the exact value "prireto-resizer", in any letter case, enables the caching
    	    // proxy; any other value, including empty, disables it.
    	    if(online_config.substring(
    						online_config.indexOf("<IMAGE_PROXY>")+13, 
    						online_config.indexOf("</IMAGE_PROXY>")).equalsIgnoreCase("prireto-resizer")) 
    	    {
    	    	use_caching_proxy = true;
    	    }
    	    else
    	    {
    			use_caching_proxy = false; 
    	    }
    	    
    	    //Load from instructions on the server.
    	    rateAppThreshold = Integer.parseInt(online_config.substring(online_config.indexOf("<RATE_POPUP_ARTICLES>")+21,online_config.indexOf("</RATE_POPUP_ARTICLES>")));

	    	// Getting the site data
			if(loadItems && Lead.loadingMoreItems.compareAndSet(false, true) ) {
		    	// Reached only when loading was requested and compareAndSet won the flag, so two
		    	// callers never load items at once; the flag is released after loadItems returns.
		    	Lead.no_more_items = false;
		    	Lead.loadItems(context, dm, scom, replaceFirstPage);
				Lead.loadingMoreItems.set(false);
			}
    			        
    	} else {
			// Marks the configuration as unusable for later checks in onPostExecute.
			online_config = serverCom.NO_FEED;	
			return INTERNET_CONNECTIVITY_PROBLEM;    			
    	}
	return retVal;
}

@Override
public void onConfigurationChanged(Configuration newConfig)
{
    super.onConfigurationChanged(newConfig);
    // Only the stored orientation is updated; scrW and scrH keep the values set in onCreate.
    orientation = newConfig.orientation;    
}

@Override
public void onStop ()
{
	super.onStop();
}

@Override
public void onDestroy()
{
	if(dialog!=null)
	{
    	try {
    		dialog.hide(); 
    		dialog.dismiss();
    	} catch (Exception ex) {
			
    	}
	}
	super.onDestroy();
}

/**
 * Compares the installed version name with the one saved under "PriretoVersion" to set isUpgrade
 * and log an upgrade event; Drip.tracker is already set because onCreate runs before onStart.
 */
@Override
public void onStart()
{
	PackageManager pm = getPackageManager();
	PackageInfo pi = null;
	try {
		pi = pm.getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
	} catch (Exception e) {
		pi = null;
	}
	String currentVersionName=null;
	if (pi != null) {
		currentVersionName = pi.versionName;
	}
	Settings SplashProgramVersion = new Settings("PriretoVersion");
	String savedVersion = SplashProgramVersion.ReadSettings(this);
	// When the version name cannot be read, isUpgrade keeps its earlier value.
	if(currentVersionName!=null) {
		isUpgrade = !savedVersion.equalsIgnoreCase(currentVersionName);
	}
	if(savedVersion == "") { //First Run
		splash.firstRun = true;
	}
	if(isUpgrade)
	{
		Drip.tracker.trackEvent("Upgrades", currentVersionName,FULL_PRODUCT_NAME, 1);
	}

	// The launch counter is incremented unless rateFilesLoaded equals ALLRIGHT (2).
	if(splash.rateFilesLoaded.intValue()!=ALLRIGHT) {
		Settings app = new Settings("AppOpenCounter");
		String s = app.ReadSettings(this);
		// A stored "4" becomes 5; an empty or non-numeric value restarts the count at 1.
		try {appCounter=Integer.parseInt(s)+1;}
		catch (NumberFormatException e) {
			e.printStackTrace();
			appCounter=1;
		}
		app.WriteSettings(this, appCounter.toString());
	}
	super.onStart();
}

@Override
public void onRestart()
{
	// Coming back to this activity after it was stopped finishes it instead of showing the splash
	// again.
	super.onRestart();
	this.finish();
}

@Override
public void onResume(){
	super.onResume();
}

@Override
public void onPause()
{
	super.onPause();
	// The dialog is closed on pause so it is not left attached to a window that is going away;
	// errors from a dialog that is already gone are ignored.
	if(dialog!=null)
	{
	    try {
	    	dialog.hide();
	    	dialog.dismiss();
	    } catch (Exception ex) {
			
	    }
	 }
}

//Back sends the task to the background instead of closing the activity
@Override
public boolean onKeyDown(int keyCode, KeyEvent event)
{
    // Back keeps the process and task alive; all other keys get the default handling.
    if((keyCode == KeyEvent.KEYCODE_BACK))
    {
    	moveTaskToBack(true);
    	return true;
    }
    else
    {
    	return super.onKeyDown(keyCode, event); 
    }
}

//Here we're creating the rate dialog
public static Dialog createRateDialog(int id, final Context dialogContext, final String currentVersion) {
	// The label sent with each analytics event says whether the popup followed a share or reading
	// rateAppThreshold articles, such as "Read 3 articles"; the id parameter is not used.
	AlertDialog.Builder dialog = new AlertDialog.Builder(dialogContext);
	String temp;
	if (doneAndroidShare) {
		temp = "Shared an article";
	} else {
		temp = "Read " + rateAppThreshold + " articles";
	}
	final String s = temp;
	Drip.tracker.trackEvent("Rate Popup", s, "Popup", 1);
	dialog.setMessage("Show your support by rating it 5 stars!\nDon't think it deserves 5 stars? Tell us why.\nThanks!");
	dialog.setTitle("Like our app?");
	dialog.setCancelable(true);
	dialog.setPositiveButton("Rate 5 Stars",
		    new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Opens this package's store page; FLAG_ACTIVITY_NEW_TASK is needed because
				// dialogContext may not be an Activity.
				i.setData(Uri.parse("market://details?id="+PACKAGE_NAME));
				dialogContext.startActivity(i);
			    Drip.tracker.trackEvent("Rate Popup", s, "Rate", 1);
			    ((AlertDialog) dialog).dismiss();
			    Settings app = new Settings("AppRated");
			    // Saves 1 under "AppRated" for rating; the feedback button saves 2.
			    rateAction = 1;
			    app.WriteSettings(dialogContext, rateAction.toString());
			}
	});
	dialog.setNeutralButton("Feedback",
		    new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setData(Uri.parse(resources.getString(R.string.mailto_address)));
                i.putExtra(Intent.EXTRA_SUBJECT, "Newsdrop "+FULL_PRODUCT_NAME+" Feedback");
                // The mail body holds device model, product name, Android release, build and app
                // version for the feedback message.
                String message_info = "\n\nDevice info:\nModel: "+Build.MODEL+", Product Name: "+Build.PRODUCT+"\nAndroid Version: "+Build.VERSION.RELEASE+", Build: "+Build.DISPLAY+"\n\nApp Version: "+currentVersion;
                i.putExtra(Intent.EXTRA_TEXT, message_info);
                dialogContext.startActivity(i);
                Drip.tracker.trackEvent("Rate Popup", s, "Feedback", 1);
                ((AlertDialog) dialog).dismiss();
                Settings app = new Settings("AppRated");
                rateAction = 2;
			    app.WriteSettings(dialogContext, rateAction.toString());
        	}
	});
	AlertDialog alert = dialog.create();									
	return alert;
}

//C2DM helpers
public static String getNotificationLevel(int c2dmLevelPref) {
	String s;
	// Maps the stored preference index to the level string: 0 gives "Off", 1 gives "5", 2 gives
	// "3", 3 gives "2", 4 gives "0", and any other index gives "2".
	switch (c2dmLevelPref) {
	case 0:
		s = "Off";
		break;
	case 1:
		s = "5";
		break;
	case 2:
		s = "3";
		break;
	case 3:
		s = "2";	
		break;
	case 4:
		s = "0";
		break;
	default:
		s = "2";
		break;
	}
	return s;
}

public static boolean testConnectivity(Context activity) {
	// True only when an active network exists and reports itself connected.
	ConnectivityManager conMgr =  (ConnectivityManager) activity.getSystemService (Context.CONNECTIVITY_SERVICE);
	NetworkInfo info =  conMgr .getActiveNetworkInfo();
	return (info != null && info.isConnected());
}

/**
 * Loads the retry flag, enabled flag, notification level and registration id into static fields;
 * DownloadTask depends on them.
 */
public static void initC2DMSettings(Context context) {
	Settings retrySettings = new Settings("C2DMRetry");
	// Only a stored "1", in any letter case, means a retry is pending.
	C2DMRetry = retrySettings.ReadSettings(context).equalsIgnoreCase("1");
	Settings C2DMEnabledSettings = new Settings("C2DMEnabled");
	String s = C2DMEnabledSettings.ReadSettings(context);
	if(s.equalsIgnoreCase("")) {
			C2DMEnabled = true;
	} else if (s.equalsIgnoreCase("0")) {
			C2DMEnabled = false;
	} else {
		C2DMEnabled = true;
	}
	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
	// The -9999 default marks a level that was never stored, which happens on first launch.
	int notificationLevel = sp.getInt("notificationLevel", -9999);
	if(notificationLevel == -9999) {
		if(C2DMEnabled) {
			C2DMLevel = "2";
			// Stores index 3, which getNotificationLevel maps to "2", matching the C2DMLevel set
			// here.
			sp.edit().putInt("notificationLevel", 3).commit();
		} else {
			C2DMLevel = "Off";
			showSettingsScreen = true;
			SharedPreferences.Editor sped = sp.edit();
			sped.putInt("notificationLevel", 0);
			sped.commit();
		}	
	} else {
		C2DMLevel = getNotificationLevel(notificationLevel);
	}
	
	Settings registrationIdSettings = new Settings("C2DMRegistrationId");
	C2DMRegistrationId = registrationIdSettings.ReadSettings(context);
	// An empty stored id becomes null so the null check in doInBackground triggers registration.
	if(C2DMRegistrationId.equalsIgnoreCase("")) {
		C2DMRegistrationId = null;
	}
}

}
