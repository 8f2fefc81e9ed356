/*
 * Shows the articles of one content-provider feed, one per page, in a swipeable ViewPager of
 * WebViews, with share, read-source, previous/next and zoom controls, analytics tracking and a
 * banner area. createSingleView reads the launching intent, opens the cursor c and positions it,
 * and onCreate then builds the pager, whose adapter renders each page by moving c and calling
 * fetchContentValues. That call overwrites the shared article fields that the share and
 * read-source handlers read, so finishUpdate and onPageSelected move the cursor back to the
 * visible item after neighbouring pages are built. Near the end of the loaded rows, a background
 * thread fetches more rows, swaps in a new cursor and posts UI updates through a Handler.
 */
package prireto.samsung.galaxy.noteii;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.admob.android.ads.AdView;
import com.admob.android.ads.SimpleAdListener;
import com.soldenor.android.affiliate.BAMUtils;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.acra.ErrorReporter;

/**
 * Holds one open cursor and one set of "current article" fields for the whole activity, so pager
 * callbacks, button handlers and background threads all read and write the same state.
 */
public class Home extends Activity  {

    /**
     * Column values of the row the cursor was last on when fetchContentValues ran, which is
     * normally the visible page, but briefly a neighbouring page while the adapter builds it.
     */
    private String link, desc, fileName, thumb_url, data_encoded, item,
            post_id, post_link, post_date, post_credit;
    /**
     * position is the pager index of the visible article, and numberOfDrips is the number of rows
     * counted in the cursor, which the adapter reports as its true count.
     */
    private int position,numberOfDrips;

    /**
     * Values of the "origin" intent extra; any origin other than the list makes Back reopen the
     * Drip activity instead of simply closing.
     */
    public final static int ORIGIN_LIST = 0;
    public final static int ORIGIN_SAMPLER = 1;
    public final static int ORIGIN_WIDGET = 2;
    public final static int ORIGIN_NOTIFICATION = 3;
    /**
     * How many rows ahead of the visible page may remain before more rows are requested; with 20
     * rows, selecting index 17 gives 17 + 1 + 2 = 20, so loading starts.
     */
    public final static int NEXT_PAGE_DOWNLOAD_THRESHOLD = 2;



    /**
     * flag selects the colour scheme of the article header in updateWebView; origin is copied from
     * the intent and survives rotation through the saved state.
     */
    private int flag, origin;
    /**
     * Set just before a zoom change rebuilds the pager, so the page selection that follows is
     * ignored instead of being counted as a swipe.
     */
    private boolean triggeredByZoom;
    /**
     * Set by onNewIntent when a different article was requested; onResume then rebuilds the view
     * from the new intent and clears it.
     */
    private boolean gotNewIntent = false;
    public serverCom scom = new serverCom();
    // Google Analytic tracker
    private static GoogleAnalyticsTracker tracker;
    /**
     * Set by the previous/next handlers just before they move the pager, so onPageSelected can
     * report the change as a button press rather than a swipe; it is cleared after each selection.
     */
    private boolean wasTriggeredByButton ;
    public SafeWebView webView;
    private Uri myUri;
    private Cursor c;
    private ViewPager swipePager;
    private SwipePagerAdapter swipeAdapter;
    /**
     * Guards the "load more" thread: compareAndSet(false, true) lets only one load run at a time,
     * and the thread sets it back to false when done.
     */
    public AtomicBoolean isDownloading = new AtomicBoolean(false);
    /**
     * Text zoom in percent, used as the multiplier for each new WebView's initial scale; it is
     * stored in the default preferences on pause and read back on create.
     */
    public int webViewScale = 100;


    // layout elements
    private static ResolveInfo fbApp, twitterApp;
    Button fbButton, twitterButton, nextButton, prevButton;
    public Button android_share_btn;
    private Button android_read_source;
    public ImageView home_alter;
    public static ImageView fb_share;
    ImageView secondSep, thirdSep;
    public static AdView home_ad;
    public static RelativeLayout home_banner_place;
    public static LinearLayout main_home;
    private static boolean hasFB=false, hasTwitter=false, checkedFBTwitter=false;
    
    /**
     * Preference key under which webViewScale is persisted.
     */
    public static final String WEB_VIEW_ZOOM = "WebViewZoom";
    public static LoginButton mLoginButton;


    
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reuses the tracker held by Drip, starting a session only if none exists yet, so every
        // screen reports into the same session.
        super.onCreate(savedInstanceState);

        if (Drip.tracker == null) {
            Drip.tracker = GoogleAnalyticsTracker.getInstance();
            Drip.tracker.startNewSession("UA-00000000-0", 10, this);
        }
    	tracker = Drip.tracker;
        // The no-title window feature has to be requested before setContentView, otherwise the
        // platform throws.
        this.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.home);
        // Applies the bundled rounded font to the four text buttons of the toolbar.
        Typeface font = Typeface.createFromAsset(getAssets(),"arlrdbd.ttf");
        TextView txt = (TextView)findViewById(R.id.site_pointer);
        txt.setTypeface(font);
        txt = (TextView)findViewById(R.id.android_share);
        txt.setTypeface(font);
        txt = (TextView)findViewById(R.id.prev_button);
        txt.setTypeface(font);
        txt = (TextView)findViewById(R.id.next_button);
        txt.setTypeface(font);

		 /**
         * Check for the Facebook and Twitter share activities
         */
        if(!checkedFBTwitter){
	        // Queries the apps that accept a plain-text ACTION_SEND and looks for the Facebook and
	        // Twitter share activities by class name; they are accepted only when screen density
	        // is at least 1.0, and the loop stops once both are found.
	        DisplayMetrics displayMetrics = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	        Intent shareIntent = new Intent(Intent.ACTION_SEND);
	        shareIntent.setType("text/plain");
	        List<ResolveInfo> activityList = getPackageManager().queryIntentActivities(shareIntent, 0);
	        if(!activityList.isEmpty()){
	            for (final ResolveInfo app : activityList) {
	                if ("com.facebook.katana.ShareLinkActivity".equals(app.activityInfo.name)&&(displayMetrics.density>=1.0f))  
	                {
	                    hasFB = true;
	                    fbApp = app;
	                }
	                if ("com.twitter.android.PostActivity".equals(app.activityInfo.name)&&(displayMetrics.density>=1.0f))  
	                {
	                    hasTwitter = true;
	                    twitterApp = app;
	                }
	                if(hasFB && hasTwitter){
	                	break;
	                }
	            }
	        }
	        // Marked as checked even when neither app was found, so later instances of this
	        // activity skip the package query and reuse the static results.
	        checkedFBTwitter = true;
	    }


        // The Facebook and Twitter buttons and their separators are shown only if the matching
        // activity was found; otherwise the button fields stay null, which is why later code
        // null-checks them.
        if(hasFB){
            fbButton = (Button)findViewById(R.id.android_fb_share);
            fbButton.setVisibility(View.VISIBLE);
            secondSep = (ImageView)findViewById(R.id.second_top_separator);
            secondSep.setVisibility(View.VISIBLE);
        }
        if(hasTwitter){
            twitterButton = (Button)findViewById(R.id.android_twitter_share);
            twitterButton.setVisibility(View.VISIBLE);
            thirdSep = (ImageView)findViewById(R.id.thrid_top_separator);
            thirdSep.setVisibility(View.VISIBLE);
        }

        android_share_btn = (Button)findViewById(R.id.android_share);
        android_read_source = (Button)findViewById(R.id.site_pointer);
        
        // Must run before the pager is set up, since it sets position, myUri, the cursor c and
        // numberOfDrips, all of which the adapter reads while building pages.
        createSingleView();
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Read after createSingleView but before the adapter is attached, so the first pages are
        // already built with the stored zoom.
        webViewScale = prefs.getInt(WEB_VIEW_ZOOM, 100);
        
        //swipewelcome
        final ImageView swipeWelcome = (ImageView) findViewById(R.id.swipewelcome);
		// The welcome overlay hides itself on any tap.
		swipeWelcome.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				
			}
		});
		
		// Shows the overlay only on the first run: the flag in the "Prireto" preferences is
		// written as soon as it is shown, and any failure here is swallowed so the pager setup
		// below still runs.
		try{
			Boolean wasShowed = getSharedPreferences("Prireto",MODE_PRIVATE).getBoolean("wasSwipeWelcomeShowed", false);
			if(!wasShowed){
				swipeWelcome.setVisibility(View.VISIBLE);
				getSharedPreferences("Prireto",MODE_PRIVATE).edit().putBoolean("wasSwipeWelcomeShowed", true).commit();
			}
		} catch(Exception E){
			//eat exception -- do not let the creation of SwipePager Fail
		}
              
        // The pager starts at the position chosen by createSingleView.
        swipeAdapter = new SwipePagerAdapter();
        swipePager = (ViewPager) findViewById(R.id.awesomepager);
        swipePager.setAdapter(swipeAdapter);
        swipePager.setCurrentItem(position);
        swipePager.setOnPageChangeListener( new ViewPager.OnPageChangeListener(){
	    	
		    public void onPageScrollStateChanged(int state) {
		    		
		    }
		
		    public void onPageScrolled(int position, float positionOffset,
		            int positionOffsetPixels) {
		       
		    } 
		
		    // Runs on the UI thread for every page change. Unless it follows a zoom rebuild, it
		    // moves the cursor to the new page, refreshes the article fields, sends tracking on
		    // background threads, updates the buttons and may start loading more rows.
		    public void onPageSelected(int position) {
		    	if(triggeredByZoom){
		    		triggeredByZoom=false;
		    	}else{
			        try { 
			           	// The loading placeholder page has no row behind it, so the cursor is
			           	// moved only for real articles; on a placeholder the fields keep the
			           	// previous article's values.
			           	if (!swipeAdapter.isLoadingView(position)) {
			    			c.moveToPosition(position);
				    		fetchContentValues();			           	
			           	}
			        } catch(Exception e) {
			        	// Cursor failures are reported silently with the source and target
			        	// positions and what triggered the move, and the rest of the handler still
			        	// runs.
			        	ErrorReporter.getInstance().putCustomData("Swipe-MoveFromPosition", Integer.toString(Home.this.position));
			        	ErrorReporter.getInstance().putCustomData("Swipe-MoveToPosition", Integer.toString(position));
			        	ErrorReporter.getInstance().putCustomData("Swipe-TriggredIn", "onPageSelected");
			        	
			        	if( wasTriggeredByButton ){
			        		ErrorReporter.getInstance().putCustomData("Swipe-TriggeredBy", "Button");
			        	}
			        	else{
			        		ErrorReporter.getInstance().putCustomData("Swipe-TriggeredBy", "Swipe");
			        	}
			        	
			        	ErrorReporter.getInstance().handleSilentException(e);
			        }
	                 
		            // The page view is skipped when the title is missing or is the literal text
		            // "null".
		            if(item != null){
		                if (!item.equalsIgnoreCase("null")){
			                 // Each tracking call runs on its own short-lived thread so the UI
			                 // thread does not wait on the tracker; reportOnScrollChange is
			                 // synchronized, so these calls run one at a time.
			                 Thread double_check_send = new Thread(){ 
			                	@Override 
			             	    public void run(){ 
			                    	reportOnScrollChange("/Samsung Galaxy Note II/Posts/"+item, 0);
			             	     } 
			             	 }; 
			             	 double_check_send.start();						                  	
		                }
		             }
		            
		         	 // Direction is found by comparing the old position, still held in the field,
		         	 // with the new one; a selection at the same index sends no direction event.
		         	 if(wasTriggeredByButton == false){

		                if(Home.this.position < position){
		                 		   Thread double_check_send = new Thread(){ 
			                	    @Override 
			             	    	public void run(){ 
					                    reportOnScrollChange("Next Post Swipe", 1); 
			             	    		} 
			             	    	}; 
		                  double_check_send.start();
		                 }
		                else if(Home.this.position > position){
		            		   Thread double_check_send = new Thread(){
		            			   
		            			   @Override 
		            			   public void run(){ 
		            				   reportOnScrollChange("Previous Post Swipe", 1); 
		            			   } 
				                   	   }; 

		                  double_check_send.start();
		                   }

		             }
		             else if(wasTriggeredByButton == true){
		              
		               if(Home.this.position < position){
		            	   Thread double_check_send = new Thread(){ 
		            		   @Override 
		            		   public void run(){ 
				                    reportOnScrollChange("Next Post Button", 1); 
		            		   } 
		            	   }; 
		                double_check_send.start();
		               }
                 
		               else if(Home.this.position > position){
		            	   Thread double_check_send = new Thread(){ 
		            		   @Override 
		            		   public void run(){ 
		            			   reportOnScrollChange("Previous Post Button", 1); 
		            		   } 
		            	   }; 
		
		               double_check_send.start();
		
		               }
		              }
		            // The field is updated only after the direction has been worked out, because
		            // those comparisons need the old value.
		            Home.this.position = position;
               
		            wasTriggeredByButton = false;
                             
		            //------------------ remove notification
		            removeNotification(post_id);
		            // Next is disabled on the last page and Previous on the first; with getCount()
		            // of 21, index 20 is the last.
		            if (position >= swipeAdapter.getCount()-1) {
		                nextButton.setEnabled(false);
		            }
		            else  {
		                nextButton.setEnabled(true);
		            }
		            if (position <= 0) {
		                prevButton.setEnabled(false);
		            }
		            else  {
		                prevButton.setEnabled(true);
		            }
			    	// While the loading placeholder is visible, every share button and the
			    	// read-source button are disabled, since the article fields do not describe
			    	// that page.
			    	if (swipeAdapter.isLoadingView(position)) {
				        if (fbButton != null)
				        	fbButton.setEnabled(false);
				        if (twitterButton != null)
				        	twitterButton.setEnabled(false);
				        android_share_btn.setEnabled(false);
				        android_read_source.setEnabled(false);
			    	} else {
				        if (fbButton != null)
				        	fbButton.setEnabled(true);
				        if (twitterButton != null)
				        	twitterButton.setEnabled(true);
				        android_share_btn.setEnabled(true);
				        android_read_source.setEnabled(true);
			    	}
			    	
			    	boolean no_more_items;
			    	// Feeds other than the latest-articles URI take their "no more items" flag
			    	// from Categories, and the latest feed takes it from Lead.
			    	if (ArticlesContentProvider.LATEST_ARTICLES_CONTENT_URI.compareTo(myUri) != 0){
			    		no_more_items = Categories.no_more_items;
			    	}
			    	else {
			    		no_more_items = Lead.no_more_items;
			    	}
			    	// Loading starts only when more items may exist, the visible page is within
			    	// the threshold of the last real row, and no other load is running;
			    	// compareAndSet both tests and claims the flag.
			    	if(!no_more_items && swipeAdapter.getTrueCount() <= position + 1 + NEXT_PAGE_DOWNLOAD_THRESHOLD &&
			    			isDownloading.compareAndSet(false, true)){
			    		// Created here on the UI thread, so its posts from the loader thread run
			    		// back on the UI thread.
			    		final Handler handler = new Handler();
			    		Thread loadNextStuff_thread = new Thread(){ 
	        		   		@Override 
	        		   		public void run(){
	        		   			// Category feeds load through Categories.loadItemsStatic with the
	        		   			// tab's feed URL, falling back to a default feed address built
	        		   			// from splash.pop_feed_item; the weekly and monthly URIs pick
	        		   			// their own lists, and any other category URI uses highlights.
	        		   			if (ArticlesContentProvider.LATEST_ARTICLES_CONTENT_URI.compareTo(myUri) != 0){
	        		   				String url_name = getIntent().getExtras().getString("tab_url_name");
	        		   				if (url_name == null) {
	        		   					url_name = "http://newsfeed.example/samsung/galaxy_note_ii/rss.xml?linkto=source&content=full&posts="+
	        			                                 splash.pop_feed_item+"&atts=true&sortby=popular&period=weekly";
	        		   				}
	        		   				if (myUri.equals(ArticlesContentProvider.WEEKLY_ARTICLES_CONTENT_URI))
	        		   					Categories.loadItemsStatic(Home.this, Categories.weekly, url_name);
	        		   				else if  (myUri.equals(ArticlesContentProvider.MONTHLY_ARTICLES_CONTENT_URI))
	        		   					Categories.loadItemsStatic(Home.this, Categories.monthly, url_name);
	        		   				else  
	        		   					Categories.loadItemsStatic(Home.this, Categories.highlights, url_name);
	        		   			}
	        		   			else
	        		   				Lead.loadItems(Home.this, new downloadMan(), scom, false);
	        		   			// After the load, the feed is queried again and counted: for five
	        		   			// rows, moveToFirst lands on the first and four more moveToNext
	        		   			// calls succeed, giving 5.
	        		   			Cursor tempC = getContentResolver().query(myUri, null, null, null, "_id ASC ");
	        		   			int oldc = 1;
	        		   			tempC.moveToFirst();
	        		   			while(tempC.moveToNext())
	        		   				oldc++; 
	        		   			Lead.downloadThumbnailsForMe(getApplicationContext(), 0, oldc, myUri);
	        		   			// The new cursor is placed on the visible page before it replaces
	        		   			// c, so code on the UI thread that reads c stays on the current
	        		   			// row.
	        		   			tempC.moveToPosition(Home.this.position);
	        		   			c = tempC;
	        		   			int oldDripCount = numberOfDrips;
	        		   			numberOfDrips = oldc;
	        		   			// UI updates happen only if rows were added; the runnable
	        		   			// re-enables the buttons, re-renders the placeholder page with its
	        		   			// now real article and reports it as a page view.
	        		   			if (oldDripCount < oldc)
	        		   				handler.post( new Runnable(){
		        		   				  public void run(){
		        		   					  nextButton.setEnabled(true);
		        		   					  if (fbButton != null)
		        		   						  fbButton.setEnabled(true);
		        		   					  if (twitterButton != null)
		        		   						  twitterButton.setEnabled(true);
		        		   					  android_share_btn.setEnabled(true);
		        		   					  android_read_source.setEnabled(true);
		        		   					  
		        		   					  swipeAdapter.reloadLoadingView(); //update data to the newly loaded
		        		   					  Thread double_check_send_new1 = new Thread(){ 
		        				 				@Override
		        		        	    		public void run(){ 
		        		        				reportOnScrollChange("/Samsung Galaxy Note II/Posts/"+item, 0); 
		        		        				} 
		        				 			}; 
		        				 			double_check_send_new1.start();
		        		   				  }
				        		 });
				     		// Cleared whether or not rows were added, so a later page change can
				     		// start another load.
				     		isDownloading.set(false);
	        		   		} 
	        			};
	        			loadNextStuff_thread.start();
			    	}
		    	}
		    } 
	     });
	}

    /**
     * type 0 records a page view under the given path; any other type records an event in the
     * "Single" category with the title as its action.
     */
    protected synchronized void reportOnScrollChange (String title,int type){
    	if(type == 0){
        	tracker.trackPageView(title);
    	}
    	else {
    		tracker.trackEvent("Single", title, "", 1);
    	} 
    }

    /**
     * Prefers the cursor's own position over the field, since the two can differ while pages are
     * being built.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
		if (c != null) {
			savedInstanceState.putInt("position", c.getPosition());
		} else {
			savedInstanceState.putInt("position", position);
		}
		savedInstanceState.putInt("origin", origin);
		
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Restored values may be replaced on the next createSingleView, which reads position and
	 * origin from the intent again.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		position = savedInstanceState.getInt("position");
		origin = savedInstanceState.getInt("origin");
	}
    
    
    /**
     * Copies the cursor's current row into the shared article fields; the cursor must be on a
     * valid row, and each caller moves it first.
     */
    public void fetchContentValues() {
    	item =		c.getString(c.getColumnIndex("item"));
		post_id = 	c.getString(c.getColumnIndex("post_id"));
		link = 		c.getString(c.getColumnIndex("link"));
		desc = 		c.getString(c.getColumnIndex("desc"));
		data_encoded = c.getString(c.getColumnIndex("data_encoded"));
		fileName = 	c.getString(c.getColumnIndex("fileName"));
		post_link =	c.getString(c.getColumnIndex("post_link"));
		post_date =	c.getString(c.getColumnIndex("post_date"));
		thumb_url =	c.getString(c.getColumnIndex("thumb_url"));
		post_credit =	c.getString(c.getColumnIndex("post_credit"));
		flag = 		c.getInt(c.getColumnIndex("flag"));
    }
    
    
	/**
	 * Notifications are keyed by the numeric post id; a post id that is not a number, or is null,
	 * makes Integer.valueOf throw NumberFormatException and the id 100 is cancelled instead.
	 */
	public void removeNotification(String post_id) {
		   /** Removing any previous notification with same Post_id.
		    *  If this is the first notification opened,
		    *  then it is still showing in the notification bar.
		    */
		    int notificationID = 100;
            try {
            	notificationID = Integer.valueOf(post_id);
            }
            catch (NumberFormatException e) {
            	;
            }
		    String ns = Context.NOTIFICATION_SERVICE;
		    NotificationManager NM = (NotificationManager) getSystemService(ns);
		    NM.cancel(notificationID);
	}

    // automatically call when clicking on the share button
    public void onClickShare(View v)
    {	
    	// set up shared text
    	Intent sharingIntent = new Intent(Intent.ACTION_SEND);
    	// The shared text is the title, the post link and an app link; the chooser lets the user
    	// pick any app that accepts plain text.
    	sharingIntent.setType("text/plain");
    	
    	String shareBody =  item + " " + post_link + " Via links.example/getapp";

    	sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
    	sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Check out this article: " + item);
    	
    	startActivity(Intent.createChooser(sharingIntent, "Share this Drip via"));
    	
    	tracker.trackEvent("Single", "Sharing", item, 1);
    	// Recorded in splash so other code can tell that the user has shared.
    	splash.doneAndroidShare=true;
    }
    
    //--------------------------Share on Facebook ----------------------s
    public void onClickFBShare(View v)
    {	
    	// set up shared text
    	Intent sharingIntent = new Intent(Intent.ACTION_SEND);
    	// Same text as the generic share, but sent straight to the Facebook share activity found
    	// in onCreate by setting its component.
    	sharingIntent.setType("text/plain");
    	
        //sharing text
        //XXXX -- May cause bad text for source without "title" like tumblr 
        String shareBody = item + " "+ post_link + " Via links.example/getapp";
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"Check out this article: " + item);
                        			
        // fbApp is set only when the activity was found in onCreate, and the button is visible
        // only in that case.
        if ("com.facebook.katana.ShareLinkActivity".equals(fbApp.activityInfo.name)) 
        {
            ActivityInfo activity = fbApp.activityInfo;
            ComponentName name = new ComponentName( activity.applicationInfo.packageName, activity.name );

            sharingIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            sharingIntent.setComponent(name);

            v.getContext().startActivity(sharingIntent);
        	tracker.trackEvent("Single", "Sharing FB", item, 1);
            splash.doneAndroidShare=true;
        }

    }
  //--------------------------Share on Facebook ----------------------e


    //--------------------------Share on Twitter ----------------------s
    public void onClickTwitterShare(View v)
    {	
    	// set up shared text
    	Intent sharingIntent = new Intent(Intent.ACTION_SEND);
    	// Sends to the Twitter post activity found in onCreate; long titles are cut first to keep
    	// the message short.
    	sharingIntent.setType("text/plain");
    	
        //sharing text
        String shareBody = item + " "+ post_link + " Via links.example/GetApp";
        
        //check is text should be trimmed

        
        if(item.length() > 91){
        	// Titles longer than 91 characters keep their first 91 characters plus "..."; for a
        	// 100-character title, trim_length is 9 and twit_length is 100 − 9 = 91.
        	int trim_length = item.length()-91; 
        	int twit_length =  item.length()-trim_length;
        	String twit_item = item.substring(0, twit_length)+"...";
        	shareBody =  twit_item + " "+ post_link + " Via links.example/GetApp";

        }
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"Check out this article: " + item);
        // Only the message text is trimmed; the subject still carries the full title.
        if ("com.twitter.android.PostActivity".equals(twitterApp.activityInfo.name)) 
        {
            ActivityInfo activity = twitterApp.activityInfo;
            ComponentName name = new ComponentName( activity.applicationInfo.packageName, activity.name );

            sharingIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            sharingIntent.setComponent(name);

            v.getContext().startActivity(sharingIntent);
            tracker.trackEvent("Single", "Sharing Twitter", item, 1);
            splash.doneAndroidShare=true;
        }
    }
  //--------------------------Share on Twitter ----------------------e
    
    // automatically call when clicking on previous button
    public void onClickPrev(View v){
    	// Only sets the pager item; onPageSelected then updates the cursor, the fields and the
    	// button states, and the flag tells it the move came from a button.
    	if (position > 0) {
	    		wasTriggeredByButton = true;
    			swipePager.setCurrentItem(position-1);
    			nextButton.setEnabled(true);
    	} 
    }
    
   
    // automatically call when clicking on next button
    public void onClickNext(View v) {
    	
    	// Uses getCount, so Next can also move onto the loading placeholder page.
    	if (position < swipeAdapter.getCount()-1) {
	    		wasTriggeredByButton = true;
				swipePager.setCurrentItem(position+1);
			    prevButton.setEnabled(true);
    	}
    }
    
    @SuppressWarnings("deprecation")
	public void onClickReadSource(View v)
    {	
    	// Records the click, then the link's host as outbound traffic; a link that is not a valid
    	// URL is recorded under "ERROR" and is still opened.
    	tracker.trackEvent("Single", "Read Source", item, 1);
    	try {
    		tracker.trackEvent("Outbound Traffic", new URL(link).getHost(), link, 1);
    	} catch (Exception e) {
    		tracker.trackEvent("Outbound Traffic", "ERROR", link, 1);
    	}
    	Uri uriUrl = Uri.parse(link);
    	Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
    	startActivity(launchBrowser);
    }
    
    /**
     * The delimiter is a regular expression, as with String.split.
     */
    public static String[] splitter(String in, String delim){
    	return in.split(delim);
    }
    
    /**
     * Returns 30 times the stored height-to-width ratio, truncated; a 720 by 1280 portrait screen
     * gives 1280 / 720 × 30 ≈ 53.3, so 53.
     */
    public static int getScale(){
		 Double val = new Double(splash.scrH)/new Double(splash.scrW);
		 val = val * 30;
		 return val.intValue();
	}
    
    /**
     * Replaces HTML entities with their characters and removes a few feed tags and newlines. The
     * "&amp;#39;" forms are replaced before "&amp;" becomes "&", so "It&amp;#39;s" ends as "It's"
     * and not as "It&#39;s".
     */
    public static String validator(String in) {
    	return in.replaceAll("&#039;", "'").replaceAll("&#39;", "'").replaceAll("&amp#039;", "'")
    			.replaceAll("&amp;#39;", "'").replaceAll("&amp;", "&").replaceAll("&lt;", "<")
    			.replaceAll("&gt;", ">").replaceAll("&quot;", "\"").replaceAll("<title>", "")
    			.replaceAll("<link>", "").replaceAll("\n", "").replaceAll("</description>", "")
    			.trim();
    }
    
    
    /**
     * True only when the URL's host matches the fixed host case-insensitively; a malformed URL
     * gives false.
     */
    private boolean isBAMlink(String url) {
    	
    	boolean isBAMlink = false;
    	
    	try {
    		URL temp = new URL(url);
    		String host = temp.getHost();
    		if (host.equalsIgnoreCase("api.buzzrank.com"))
    			isBAMlink = true;
    	} catch (Exception e) {
    		;
    	}
    	
    	return isBAMlink;
    }
    
    @Override
	public void onStop() {
		super.onStop();
		Log.v("Prireto", "Home onStop");
	}
    
    /**
     * Closes the database cursor. The activity will very soon be finished
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the cursor that createSingleView opened or the loader thread swapped in.
        c.close();
        Log.v("Prireto", "Home onDestroy");
    }
    
    public void onStart(){
      super.onStart();
      Log.v("Prireto", "Home onStart");
    }
    public void onRestart(){
    	super.onRestart();
    }
    

    public void onResume(){
        super.onResume();
        Log.v("Prireto", "home onResume");
        
        // The tracker may have been cleared while the activity was in the background, so it is
        // created again here in the same way as in onCreate.
        if (Drip.tracker == null) {
            Drip.tracker = GoogleAnalyticsTracker.getInstance();
            Drip.tracker.startNewSession("UA-00000000-0", 10, this);
        }
    	tracker = Drip.tracker;
        
        // Rebuilds the view from the new intent, then reattaches the adapter so every page is
        // rebuilt from the new cursor and position.
        if(gotNewIntent){
        	createSingleView();
        	if (swipePager != null) {
				swipePager.setAdapter(swipeAdapter);
				swipePager.setCurrentItem(position);
			}
    	    gotNewIntent=false;
        }
    }
    
    public void onPause(){
    	super.onPause();    	 
    	// Saves the current zoom so the next Home instance starts with it.
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        prefs.edit().putInt(WEB_VIEW_ZOOM,webViewScale).commit();    	
    }
    
    @Override 
    protected void onNewIntent (Intent intent) {
    	super.onNewIntent(intent);
    	    	
    	// The new intent is adopted only if the origin, the position or the article id differ from
    	// the current intent or the shown position; -999 stands for a missing position so a
    	// missing extra never equals a real one.
    	int newOrigin = intent.getIntExtra("origin", ORIGIN_LIST);
    	if ((origin != newOrigin) || (intent.getIntExtra("position", -999) != getIntent().getIntExtra("position", -999))
    			|| (intent.getIntExtra("position", -999) != position)
    			|| (intent.getStringExtra("id") != null && 
    				!intent.getStringExtra("id").equalsIgnoreCase(getIntent().getStringExtra("id")))) {
	    	setIntent(intent);
	    	gotNewIntent = true;
    	}
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back from the list simply closes this activity; from the sampler, a notification or the
	    // widget it brings the Drip activity to the front, with everything above it cleared, so
	    // the user lands on a list.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	        switch(origin) {
	        case ORIGIN_LIST:
	        	return super.onKeyDown(keyCode, event);
	        case ORIGIN_SAMPLER:
	        case ORIGIN_NOTIFICATION:
	        case ORIGIN_WIDGET:
	        	Intent listIntent = new Intent().setClass(this, Drip.class);
	        	listIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        	startActivity(listIntent);
	        	
	        	// +++++++++++++++++++++++++++  CHECK FOR UPGRADE ++++++++++++++++++++++++++++++++++++
				/*** Check if this is actually an upgrade ***/
				
				/*** Try to read current version and stored old version ***/
		        PackageManager pm = getPackageManager();
				// Compares the stored version string in the private "PriretoVersion" file with the
				// installed versionName; a mismatch marks an upgrade, a match clears it, and a
				// missing file marks a first run.
				PackageInfo pi;
				String currentVersionName = null;
				try {
					pi = pm.getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
					currentVersionName = pi.versionName;
				} catch (Exception e) {
				}
				
				try {
		    		// open file for reading previous version number
		    		FileInputStream fileVersions = openFileInput("PriretoVersion");
		    		// if success (file exists) then read previous version number 
		    		try {
		    			ByteArrayOutputStream bos = new ByteArrayOutputStream();
		    	        // Reads the file in 1024-byte chunks until read returns -1, so the whole
		    	        // stored version is compared whatever its length.
		    	        byte[] b = new byte[1024];
		    	        int bytesRead;
		    	        while ((bytesRead = fileVersions.read(b)) != -1) {
		    	            bos.write(b, 0, bytesRead);
		    	        }
		    	        byte[] inputBuffer = bos.toByteArray();
	    	        	String savedVersion = new String(inputBuffer);
	    	        	bos.close();
	    	        	fileVersions.close();
	    	        	if (currentVersionName != null) {
		    	        	if (!savedVersion.equalsIgnoreCase(currentVersionName))
		    	        		splash.isUpgrade = true;
		    	        	else
		    	        		splash.isUpgrade = false;
	    	        	}
		    		} catch (IOException e) {
		    			;
		    		}
				} catch (FileNotFoundException e) {
					splash.firstRun = true;
				}
	    		// An upgrade is reported with the new version name as its action.
	    		if (splash.isUpgrade) {
	    			tracker.trackEvent("Upgrades", currentVersionName, splash.FULL_PRODUCT_NAME, 1);
	    		} 
				// +++++++++++++++++++++++++CURRENT VERSION CHECKED ++++++++++++++++++++++++++++++++++++++
	    		
	    		if (currentVersionName != null) {
		    		// Writes the current version back as UTF-8, so the next check compares against
		    		// it; write failures are ignored.
		    		try {
						FileOutputStream fos = openFileOutput("PriretoVersion",
																Context.MODE_PRIVATE);
						OutputStreamWriter osw;
						osw = new OutputStreamWriter(fos, "utf8");
						osw.write(currentVersionName);
						osw.flush();
						osw.close();
						fos.close();
					} catch (Exception e) {}
	    		}
				
	        	// Returning true consumes the key, so the default Back handling does not also run.
	        	finish();
	        	return true;
	        default:
	        	return super.onKeyDown(keyCode, event);
	        }
	    }
	    return super.onKeyDown(keyCode, event);
	}
    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
    	MenuInflater inflater = getMenuInflater();
   	 	inflater.inflate(R.menu.home_menu, menu); 
   	 	return true;
    }
    
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The zoom bounds are enforced only here: the first menu item is disabled at 75 or below
		// and the second at 250 or above, and each zoom step is 25.
		if (webViewScale <= 75)
			menu.getItem(0).setEnabled(false);
		else
			menu.getItem(0).setEnabled(true); 
		if (webViewScale >= 250)
			menu.getItem(1).setEnabled(false);
		else
			menu.getItem(1).setEnabled(true);
	    return true;
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
    	
    	mainMenu(item,Home.this);
		
    	// Returning false leaves the selection unconsumed after mainMenu has handled it.
    	return false;
    }
    
    public void mainMenu(MenuItem item,Context context){
    	

		
		// The tracker is created from the given context if none exists, and every menu use is
		// recorded.
		if (tracker == null) {
        	Drip.tracker = GoogleAnalyticsTracker.getInstance();
        	Drip.tracker.startNewSession("UA-00000000-0", 10, context);
        	tracker = Drip.tracker;
		}
    	tracker.trackEvent("Menu", "Open", splash.FULL_PRODUCT_NAME, 1);
    	
    	if (splash.resources == null)
        	splash.resources = context.getResources();
    	
    	switch(item.getItemId())
    	{
    	
    	// Zoom changes the scale, then reattaches the adapter so every page is rebuilt with the
    	// new initial scale; triggeredByZoom makes the page selection this causes be ignored.
    	case R.id.Menu_zoom_out:
    			webViewScale -= 25;
    			triggeredByZoom = true;
    			swipePager.setAdapter(swipeAdapter);
    			swipePager.setCurrentItem(position);
    			
    		Drip.tracker.trackEvent("Menu", "Zoom", "Out", 1);
    	break;
    	case R.id.Menu_zoom_in:
    			webViewScale += 25;
    			triggeredByZoom = true;
    			swipePager.setAdapter(swipeAdapter);
    			swipePager.setCurrentItem(position);
    			
    		Drip.tracker.trackEvent("Menu", "Zoom", "In", 1);
    		
    	break;    
    	case R.id.Settings:
    		context.startActivity(new Intent().setClass(context, SettingsMenu.class));
    		
    		    		
    		Drip.tracker.trackEvent("Menu", "Settings", "Open", 1);
    	break;
    	// Opens the market page for splash.PACKAGE_NAME and stores "1" under the "AppRated"
    	// setting so the app knows the user went to rate it.
    	case R.id.Rate:
        	Drip.tracker.trackEvent("Menu", "Rate", splash.FULL_PRODUCT_NAME, 1);
	   		Intent i = new Intent(Intent.ACTION_VIEW);
	   		i.setData(Uri.parse("market://details?id="+splash.PACKAGE_NAME));
	   		context.startActivity(i);
	   		Settings rateSettings = new Settings("AppRated");
	   		splash.rateAction = 1;
	   		rateSettings.WriteSettings(context, "1");
	
		 break;
    	}
    }
    
    /**
     * Loads the intent's extras and data, replaces the cursor, counts its rows, works out the
     * start position, updates the shared splash values, reports the view and sets up the buttons
     * and the banner.
     */
    private void createSingleView() {
        Intent myIntent = getIntent();
        position = myIntent.getIntExtra("position", 0);
        origin = myIntent.getIntExtra("origin", ORIGIN_LIST);
		myUri = myIntent.getData(); 
        
		// Closes any cursor from an earlier intent before querying the new feed in ascending _id
		// order.
		if (c != null)
			c.close();
		
		c = getContentResolver().query(myUri, null, null, null, "_id ASC ");
		
		// Counts rows the same way as the loader thread: one for the first row plus one for each
		// successful moveToNext.
		numberOfDrips = 1;
		c.moveToFirst();
		while(c.moveToNext())
			numberOfDrips++;
		//
		if (origin == ORIGIN_NOTIFICATION) {
			String articleId = myIntent.getStringExtra("id");
			String thisArticleId;
			boolean found = false;
			if (c.moveToFirst()) {
				do {
					thisArticleId = c.getString(c.getColumnIndex("post_id"));
					if (thisArticleId.equalsIgnoreCase(articleId)) {
						found = true;
						break;
					}
				} while (c.moveToNext() && !found);
			}
			if (found)
				position = c.getPosition();
			else {
				Intent listIntent = new Intent().setClass(this, Drip.class);
        		startActivity(listIntent);
        		finish();
			}
				
		}
		//
		if ((origin != ORIGIN_LIST) ||
				(splash.online_config == null)){
			splash.setEnvironment(this, true);
    		splash.setOnline(this, scom, false, true);
        
			// The view counter is read from the "ArticlesViewsCounter" setting only while it is
			// zero; an unreadable value counts as zero.
			if (splash.articlesViewed == 0){
		        Settings articleViewsSettings = new Settings("ArticlesViewsCounter");
		        String u = articleViewsSettings.ReadSettings(this);
		        try {
		        	splash.articlesViewed = Integer.parseInt(u);
		        } catch (NumberFormatException e) {
		        	e.printStackTrace();
		        	splash.articlesViewed = 0;
		        }
			}
	       
	       /**
	        * Count the viewed article and track the orientation and screen size of the device.
	        */
	       splash.articlesViewed++;
	       WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		   Display display = windowManager.getDefaultDisplay();
		   splash.orientation = getResources().getConfiguration().orientation;
		   
		   // In landscape, width and height are swapped so scrW and scrH always hold the portrait
		   // width and height.
		   switch(splash.orientation){
			   case Configuration.ORIENTATION_PORTRAIT:
				   splash.scrW=display.getWidth();
				   splash.scrH=display.getHeight();
			   break;
			   case Configuration.ORIENTATION_LANDSCAPE:
				   splash.scrH=display.getWidth();
				   splash.scrW=display.getHeight();
			   break;
			   default:
				   splash.scrW=display.getWidth();
				   splash.scrH=display.getHeight();
			   
		   }

        }
        
        // position is updated only if the cursor can reach it; otherwise the fields keep whatever
        // they held before.
        if (c.moveToPosition(position)) {
        	position = c.getPosition();
        	fetchContentValues();
        }
        

        // Only views opened from the list are sent to the server as article views.
        if (origin == ORIGIN_LIST) {
	        AddViewTask aTask = new AddViewTask();
	        aTask.execute(post_id);
        }
        removeNotification(post_id);
        
        // Page views share the path prefix used by onPageSelected; widget and notification opens
        // also record an event, the notification level defaulting to "Error" if absent.
        try {
        	tracker.trackPageView("/Samsung Galaxy Note II/Posts/"+item);
        	if (origin == ORIGIN_WIDGET) {
        		tracker.trackEvent("Widget", "Post Click", splash.FULL_PRODUCT_NAME, 1);
        	} else if (origin == ORIGIN_NOTIFICATION) {
        		String notification_level  = myIntent.getStringExtra("notification_level");
        		if (notification_level == null)
        			notification_level  = "Error";
        		tracker.trackEvent("Notification", "Open Level "+notification_level, item, 1);
        	}
		} catch (Exception e) {
			//Something was wrong - maybe the Intent didn't come with the right information
			//Go to List - fresh start!!!
			Intent i = getBaseContext().getPackageManager()
	                .getLaunchIntentForPackage( getBaseContext().getPackageName() );
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			return;
		}
        
        // Previous and Next are disabled when the cursor sits on its first or last row.
        prevButton = (Button)findViewById(R.id.prev_button);
        if (c.isFirst())
        	prevButton.setEnabled(false);
        nextButton = (Button)findViewById(R.id.next_button);
        if (c.isLast())
        	nextButton.setEnabled(false);

        splash.from_sync=false;
        
        main_home = (LinearLayout)findViewById(R.id.webContainer);
        
        // When a bitmap is held in splash.bMap, the ad view is removed and the bitmap is shown
        // instead, opening About on tap; otherwise the ad listener toggles the banner area.
        if(splash.no_banner_atall){
        	home_banner_place = (RelativeLayout) findViewById(R.id.BannerPlace);
      	 home_banner_place.setVisibility(View.GONE);
      }
      else{
              home_banner_place = (RelativeLayout) findViewById(R.id.BannerPlace);
              home_alter = (ImageView) findViewById(R.id.Alternate);
              home_ad = (AdView)findViewById(R.id.ad);
              
              if(splash.bMap!=null){
               home_banner_place.removeView(home_ad);
               home_alter.setImageBitmap(splash.bMap);
               home_alter.setOnClickListener(banner_click_listener);
               
              }else{
            	  home_ad.setAdListener(new PriretoHomeAdListener());
              }
      }  
            
        tracker=Drip.tracker;
    }
    
    

	
    
    /**
     * Takes the text between the BANNER_LINK_TO open and close tags in splash.online_config and
     * passes it to About as "site_name".
     */
    View.OnClickListener banner_click_listener = new View.OnClickListener(){
 	   
        @Override
        public void onClick(View v) {
      	 	String banner_link_to = splash.online_config.substring(
	  	 			splash.online_config.indexOf("<BANNER_LINK_TO>")+"<BANNER_LINK_TO>".length()
	  	 			,splash.online_config.indexOf("</BANNER_LINK_TO>"));
              startActivity(new Intent().setClass(getApplicationContext(), About.class)
            		  .putExtra("site_name", banner_link_to));
        }
 
 };
	    
 /**
  * Renders the current article fields into the given WebView, so the cursor must already be on the
  * row the page belongs to.
  */
 private void updateWebView(SafeWebView wv) {
		DateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss",
				Locale.US);
		Date now = new Date();
		// Drops the last six characters of the date, such as a trailing time-zone offset, before
		// parsing; a date that fails to parse shows today's date instead.
		String pval = post_date.substring(0, post_date.length() - 6);
		Date datePub;
		try {
			datePub = formatter.parse(pval);
		} catch (ParseException e1) {
			datePub = new Date();
		}
		Calendar rightNow = Calendar.getInstance();
		rightNow.setTime(datePub);
		// Calendar months start at 0, so one is added; the shown date is month.day.year without
		// zero padding.
		Integer yval = rightNow.get(Calendar.MONTH);
		yval++;
		pval = yval + "." + rightNow.get(Calendar.DAY_OF_MONTH) + "."
				+ rightNow.get(Calendar.YEAR);

		String clip, dateColor;
		// The flag picks the header icon and the date badge colour: orange for important, green
		// for featured and grey otherwise.
		switch (flag) {
		case RTLAdapter.IMPORTANT_FLAG:
			clip = "popular_icon_orange.png";
			dateColor = "#FFA200";
			break;
		case RTLAdapter.FEATURED_FLAG:
			clip = "popular_icon_green.png";
			dateColor = "#9FD321";
			break;
		default:
			clip = "popular_icon_grey.png";
			dateColor = "#DCE0E4";
			break;
		}
		wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		
		// put a light background color here to define the skin of the Drip's page.
		wv.loadDataWithBaseURL(
				"file:///android_asset/",

				"<html html dir=\"ltr\" xmlns=\"http://www.w3.org/1999/xhtml\"xml:lang=\"en\">"
						+ "<head>"
						+ "<style type='text/css'>img {max-width: 100%;height:initial;} " +
						                          "div,p,span,a {max-width: 100%;}" +
                                                  "@font-face {font-family: Arial Rounded MT Bold; src: url('arlrdbd.ttf')}"+
						                          "@font-face {font-family: Arial Bold; src: url('arialbd.ttf')}"+
						                          "@font-face {font-family: Arial; src: url('arial.ttf')}"+
						                          ""+
						                          "</style>"
						+ "</head>"
						+"<body style='background-color:#F9FAFC;margin:0;padding:0;'>"
						+"<div class='header' style='padding: 0 10px;margin:0;'>"
						+"<img class='clip' style='height:1.8em;padding:0;margin:-1px 5px 0 0;float: left;' src='"+clip+"'>"
						+"<p class='date' style='font-family: Arial Bold, Arial; font-size: 0.8em;color:#454545;float: right;" +
							"margin: 0.5em 0 0 0.4em;background: "+dateColor+";padding: 3px 14px;border-radius: 7px;'>"+pval+"</p>"
						
						+"<p class='title' style='margin:0 0 0.5em 0;padding:0.25em 0 0 0;font-family: Arial Rounded MT Bold, Arial; " +
							"font-size:1.2em; color:#454545; line-height:1.2em;'>"+item+"</p>"
						+"</div>"
						+"<div class='post_credit' style='background: -webkit-gradient(linear, left top, left bottom, color-stop(0%,#929292), color-stop(25%,#e1e1e1));" +
								"padding:6px 0;margin:0 0 0 0;'>"
						+"<p style='font-family: Arial Bold; color: #505050; font-size: 0.8em; margin:0 10px; " +
							"text-shadow: 0 1px 1px rgba(255, 255, 255, 0.4);'>"+post_credit+"</p>"
						+"</div>"
						+"<div class='item' style='font-family: Arial; font-size: 1em;color:#5b5d5e;margin: 7px 10px;'>"
						
						+ data_encoded + "</div>" + "</body>" + "</html>",

				"text/html", "utf8", "");
	    }
	     
	    //--------------------Webview Part
		private class SafeWebView extends WebView {
			/**
			 * Once destroyed, every later load is ignored, so a callback arriving after the pager
			 * has dropped the page does not reach a destroyed WebView.
			 */
			private boolean isDestroyed = false;
			
			public SafeWebView(Context context) {
				super(context);				
			}
			
			@Override
			public void destroy() {
				super.destroy();
				isDestroyed = true;
			}
			
			@Override
			public void loadData(String data, String mimeType, String encoding) {
				if (!isDestroyed)
					super.loadData(data, mimeType, encoding);
			}
			
			@Override
			public void loadDataWithBaseURL(String baseUrl, String data,
					String mimeType, String encoding, String historyUrl) {
				if (!isDestroyed)
					super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
			}
		}
	   	    
	    
	    //ViewPager requirements
	    private class SwipePagerAdapter extends PagerAdapter {
	    	/**
	    	 * At most one page, the last one while more items may exist, shows the loading
	    	 * placeholder; its view and index are kept so it can be filled in after the load.
	    	 */
	    	private SafeWebView loadingWv = null;
	    	private int loadingWvPos = -1;
	    	
	    	/**
	    	 * Fills the placeholder with its now real article, then moves the cursor and fields
	    	 * back to the visible page so the share handlers keep describing what the user sees.
	    	 */
	    	public void reloadLoadingView() {
	    		if (loadingWv != null) {
	    			c.moveToPosition(loadingWvPos);
	    			fetchContentValues();	    			
	    			updateWebView(loadingWv);
	    			loadingWv = null;
	    			loadingWvPos = -1;
	    			c.moveToPosition(position);
	    			fetchContentValues();
	    		}
	    	}

	    	public boolean isLoadingView(int position) {
	    		return (position == loadingWvPos);
	    	}
	    	
	    	/**
	    	 * Each page gets a fresh WebView with JavaScript on, form and password saving off and
	    	 * zoom controls off; links go through PriretoWebViewClient.
	    	 */
	    	private SafeWebView blankWebViewConstructor() {
	    		SafeWebView wv = new SafeWebView(getBaseContext());
				wv.setWebChromeClient(new WebChromeClient());
				WebSettings webSettings = wv.getSettings();
				webSettings.setSavePassword(false);
				webSettings.setSaveFormData(false);
				webSettings.setJavaScriptEnabled(true);
				webSettings.setBuiltInZoomControls(false);
				webSettings.setSupportZoom(false);
				
				wv.setHorizontalScrollBarEnabled(false);
				wv.setVerticalScrollBarEnabled(false);
				wv.setWebViewClient(new PriretoWebViewClient());
				// setInitialScale takes a percentage, so the view's own scale is multiplied by the
				// zoom percent: a scale of 1.5 with webViewScale 100 gives 150.
				float scale = (wv.getScale() * webViewScale);
				wv.setInitialScale((int)scale);
	    		return wv;
	    	}

	    	/**
	    	 * Starts from Lead.max_num_items; once the feed has no more items it is the true row
	    	 * count, and otherwise it is the row count plus one extra loading page if the maximum
	    	 * allows. With a maximum of 50 and 20 rows, the count is 21.
	    	 */
	    	@Override
			public int getCount() {
	    		boolean no_more_items;
				if (ArticlesContentProvider.LATEST_ARTICLES_CONTENT_URI.compareTo(myUri) != 0){
					no_more_items = Categories.no_more_items;
				}
				else
					no_more_items = Lead.no_more_items;
				int count = Lead.max_num_items;
				if (no_more_items)
					count = getTrueCount();
				else if (Lead.max_num_items >= numberOfDrips+1 ) //leave room for the loading view
					count = numberOfDrips+1;
				return count;
			}
	    	
	    	public int getTrueCount(){
	    		return numberOfDrips;
	    	}

			/**
			 * The last index shows the loading placeholder while more items may exist; any other
			 * index moves the cursor to that row and renders it, which also changes the shared
			 * article fields.
			 */
			@Override
			public synchronized Object instantiateItem(View collection, int position) {
	    		SafeWebView wv = blankWebViewConstructor();
	    		boolean no_more_items;
				if (ArticlesContentProvider.LATEST_ARTICLES_CONTENT_URI.compareTo(myUri) != 0){
					//if myUri != lead then myUri should be category (weekly, monthly, all)
					no_more_items = Categories.no_more_items;
				}
				else
					no_more_items = Lead.no_more_items;
	    		if (getCount() == position+1 && !no_more_items) { //also will not be pre-downloading beyond the "max" capability
	    			wv.loadDataWithBaseURL("file:///android_asset/",
	    					
	    					"<!DOCTYPE html><html><head><title>loading</title>" +
	    					
	    					"<style type='text/css'> @font-face {font-family: Arial Rounded MT Bold; src: url('arlrdbd.ttf')} " +
	    							".centered{ text-align:center; margin: 100px; }"+
	    							"</style>"+
	    							"</head>"+
	    							"<body class='centered' ><p class='title' style='font-family: Arial Rounded MT Bold, Arial; " +
	    										"font-size:1.2em; color:#454545; line-height:1.2em;'>Loading...</p></body></html>" +
	    					"",
	    					"text/html", "utf8", "");
	    			loadingWv = wv;
	    			loadingWvPos = position;
	    		} else {
    				c.moveToPosition(position);
    				fetchContentValues();
    				updateWebView(wv);
	    		}
	    		((ViewPager) collection).addView(wv, 0);
	    		return wv;
	    	}
	    	
	    	/**
	    	 * Clears the content before destroying the view; after destroy the SafeWebView flag
	    	 * blocks any later load.
	    	 */
	    	@Override
	    	public void destroyItem(View collection, int position, Object view) {
	    		SafeWebView wv = (SafeWebView)view;
	    		wv.loadData("", "text/html", null);
	    		((ViewPager) collection).removeView((WebView) view);
	    		wv.destroy();
	    	}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view==object;    
			}

			/**
			 * Runs after the pager adds or removes pages, since building neighbour pages moves the
			 * cursor off the visible one; this puts it and the fields back on the current item,
			 * unless that item is the placeholder.
			 */
			@Override
			public void finishUpdate(View container) {
				try { 
		           	if (!isLoadingView(position)) {
			     		c.moveToPosition(position);
	    				c.moveToPosition(swipePager.getCurrentItem());
			    		fetchContentValues();
			        }
				} catch(Exception e) {
                    // Failures are reported silently with both positions, the origin and the feed
                    // URI.
                    ErrorReporter.getInstance().putCustomData("Swipe-Home-this-position", Integer.toString(position));
                    ErrorReporter.getInstance().putCustomData("Swipe-getCurrentItem", Integer.toString(swipePager.getCurrentItem()));
                    ErrorReporter.getInstance().putCustomData("Swipe-TriggredIn", "finishUpdate");
                    ErrorReporter.getInstance().putCustomData("Swipe-origin", Integer.toString(origin));
                    if (myUri != null)
                    	ErrorReporter.getInstance().putCustomData("Swipe-Feed", myUri.toString());
                    ErrorReporter.getInstance().handleSilentException(e);
		        }
			}

			@Override
			public void restoreState(Parcelable state, ClassLoader loader) {
				
			}

			/**
			 * Nothing is saved for the pages; the activity keeps the position itself in its saved
			 * state.
			 */
			@Override
			public Parcelable saveState() {
				
				return null;
			}

			@Override
			public void startUpdate(View container) {
				
			}

			@Override
			public int getItemPosition(Object object) {
				
				return super.getItemPosition(object);
			}    	
	    }//--------------------SwipePagerAdapter

	    
	    //------------------------- Add view Task
	    private class AddViewTask extends AsyncTask<String, Void, Object> {
       	 	/**
       	 	 * Sends the product id, the post id from the first argument and the value held in
       	 	 * api_key to the add-view address through scom.postAns, padding the unused parameters
       	 	 * with empty strings.
       	 	 */
       	 	protected Boolean doInBackground(String... values) {
           	 String urlTemp = "http://newsfeed.example/addview.php";
           	 String api_key = "YOUR_API_KEY";
           	 
           	 String host_filename = values[0];
           	
           	   try {
   				scom.postAns(urlTemp, "product", Drip.PRODUCT_ID,
  						 	"post", host_filename,
      						 "api", api_key,
      						 "","","","","","","","","","","");
   			} catch (IOException e) {
   				// Network errors are only printed; the result is not used, as onPostExecute does
   				// nothing.
   				e.printStackTrace();
   			}
           	 
           	 	return true;
       	 	}

       	 	@Override
       	 	protected void onPostExecute(Object result) {
       	 		
       	 	}

       }
	    
	    //------------------------- Add view Task
	    
	    private class PriretoWebViewClient extends WebViewClient {
	    	
	    	/**
	    	 * Handles every link tapped inside an article: it records the host (or "ERROR"), then
	    	 * routes the URL to BluTrumpetHandler if it is a campaign, to BAMUtils if isBAMlink
	    	 * matches, and to any app that views the URL otherwise.
	    	 */
	    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    		String domain = "ERROR";
	    		try{
	    			URL temp = new URL(url);
	    			domain = temp.getHost();
	    			if (domain == null)
	    				domain = "ERROR";
	    		} catch (Exception e) { ; }
	    		  
	    		tracker.trackEvent("Outbound Traffic", domain, url, 1);
	    		
				//----Check if the link will actually be a BluTrumpet Campaign
	    		BluTrumpetHandler bt = new BluTrumpetHandler(url, false);
		    	if (bt.isCampaign()) {
		    		bt.launch(Home.this);
		    	} else if (isBAMlink(url)) { //check if a BAM Link
			    	BAMUtils.openUrl(Home.this, url);
		    	} else {
		    		Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					try {
						// If no app can open the URL, the exception is swallowed and nothing
						// happens.
						startActivity(intent);
					} catch (Exception e) {
						;
					}
		    	}
	    		// Always returns true, so the WebView itself never navigates away from the
	    		// article.
	    		return true;
	    		}
	    	}
	    
	    
		/**
		 * Keeps the banner area visible only while ads arrive: failures hide it, and each received
		 * ad shows it and asks the article container to lay out again for the changed space.
		 */
		public class PriretoHomeAdListener extends SimpleAdListener {
				@Override
				public void onFailedToReceiveAd(AdView adView) {
					Log.i("AdMobSDK", "NOT Recieved ad");
					super.onFailedToReceiveAd(adView);
					home_banner_place.setVisibility(View.INVISIBLE);
				}
				@Override
				public void onFailedToReceiveRefreshedAd(AdView adView) {
					Log.i("AdMobSDK", "NOT Recieved refresh");
					super.onFailedToReceiveRefreshedAd(adView);
					home_banner_place.setVisibility(View.INVISIBLE);
				}
				@Override
				public void onReceiveAd(AdView adView) {
					Log.i("AdMobSDK", "Recieved ad");
					super.onReceiveAd(adView);
					home_banner_place.setVisibility(View.VISIBLE);
					main_home.requestLayout();
				}
			
				@Override
				public void onReceiveRefreshedAd(AdView adView) {
					Log.i("AdMobSDK", "Recieved refresh");
					super.onReceiveRefreshedAd(adView);
					home_banner_place.setVisibility(View.VISIBLE);
					main_home.requestLayout();
				}		
		}

}
