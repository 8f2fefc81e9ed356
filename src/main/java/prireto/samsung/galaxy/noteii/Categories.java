/*
 * Shows one of three popular-article feeds (weekly, monthly, highlights) as a paged list backed by
 * a content provider, and keeps it filled from a paged RSS endpoint. loadItems fetches one page
 * and cuts each item apart by tag positions. It drops items outside the user's locale and any
 * post_id already stored, then batch-inserts the rest in one transaction and records the first and
 * last new row ids in the static fields first and last. fillItems then starts a
 * FollowThumbsDownloadTask over that id range to fetch thumbnails. Reaching the list end starts
 * ServiceWorker, which calls loadItems off the UI thread and messages handler to call fillItems
 * and refresh the list. The static page, count_items, no_more_items, first and last are shared
 * with loadItemsStatic, and emptyAndAllocateStructures must run before a fresh load so page 1
 * clears the table.
 */
package prireto.samsung.galaxy.noteii;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.IOException;
import java.net.URLEncoder;
import java.sql.Time;
import java.util.ArrayList;

public class Categories extends ListActivity{
	
	/**
	 * Tab indexes used by setTab, the table switch in loadItems and the feed switch in
	 * loadItemsStatic; the "category" intent extra is expected to hold one of them.
	 */
	public static final int weekly=0;
	public static final int monthly=1;
	public static final int highlights=2;
	/**
	 * Cap on rows kept per feed: once count_items reaches it, loadItems sets no_more_items and
	 * paging stops.
	 */
	public static final int max_num_items=250;
	
	private int whichCategory;
	
	public static String site_name;
	private Uri uriCategory;
	Cursor c;
	private String tab_to_track;
	private int track_pagination=0;
	
	/**
	 * Rows inserted since the table was last cleared on page 1; also decides whether the banner
	 * footer is shown (more than 4).
	 */
	public static int count_items=0;
	/**
	 * Next RSS page to request; loadItems increments it after each successful fetch, so it is one
	 * ahead of the page just shown.
	 */
	public static int page = 1;
	
	private Thread thr;
	private downloadMan dm;
	
	private Dialog rateDialog;
	

	/**
	 * Row id range of the latest inserted batch, read by fillItems to bound the thumbnail
	 * download; if a load inserts nothing they keep the earlier batch's values.
	 */
	private static String first;
	private static String last;
	
	public String what;
	
	/**
	 * Set once a page comes back smaller than the configured batch size or the row cap is hit; it
	 * stops the scroll listener from loading more and removes the loading footer.
	 */
	public static boolean no_more_items = false;
	public int current_batch_size;
	public int actually_filled;
	public boolean loadingMoreItems = false;
	public View footer;
	public View footerLoading;
	/**
	 * Every thumbnail task still running; each task removes itself when done or cancelled, and the
	 * back-key dialog cancels whatever is left.
	 */
	public static ArrayList<FollowThumbsDownloadTask> downloadTasks = new ArrayList<FollowThumbsDownloadTask>();
	public SharedPreferences FhState;
	public SharedPreferences FThState;
	public SharedPreferences.Editor Fed;
	public SharedPreferences.Editor FTed;
	public String Fcache_key;
	public ListView FollowtabLay;
	public RTLAdapter FollowtabAdapter;
	
	public Button weeklyButton;
	public Button monthlyButton;
	public Button highlightsButton;
	
	public int actual_page=1;
	/**
	 * Item count at the last paging trigger, so the same list length never starts a second load.
	 */
	private int lastItemCount;
	
	/**
	 * Drives both infinite paging and the per-page analytics hits from scroll positions.
	 */
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		private int currentFirstItem;
		private int currentLastItem;
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}
		
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                        int visibleItemCount, int totalItemCount) {
        		
        		currentFirstItem = firstVisibleItem;
                currentLastItem = firstVisibleItem + visibleItemCount;
                
        		// Loads more only when the last visible row reaches the end, the list length
        		// changed since the last trigger, no load is running and the feed is not
        		// exhausted. Example: 25 rows with rows 18 to 24 visible (7 visible) gives 18+7 =
        		// 25 ≥ 25.
        		if(currentFirstItem + visibleItemCount >= totalItemCount && totalItemCount != lastItemCount
        				&& !loadingMoreItems && !no_more_items){
        			
        				if(!no_more_items)
        				{
	        				// total real current items:
		            		lastItemCount = totalItemCount; 

		            		// Set before the thread starts so further scroll callbacks during the
		            		// fetch fall through to the tracking branch instead of starting
		            		// another load.
		            		loadingMoreItems = true;
    		    			
		            		thr = new Thread(null, new ServiceWorker(), "LeadBackgroundThread");
		    				thr.start();
		    				
		    				// rotate the loading bar:
		                    RotateAnimation anim = new RotateAnimation(0f, 2050f, Animation.RELATIVE_TO_SELF, 0.5f , Animation.RELATIVE_TO_SELF, 0.5f);
		                    anim.setInterpolator(new LinearInterpolator());
		                    anim.setRepeatCount(Animation.INFINITE);
		                    anim.setDuration(3000);
		                    anim.setStartOffset(800);

		                    ImageView spinner = (ImageView) findViewById(R.id.loading_icon);
		                    spinner.startAnimation(anim);
		                    // Arms page tracking two rows past the current bottom. Example: bottom
		                    // at 25 means the page hit fires when the last visible position
		                    // reaches 27.
		                    track_pagination = currentLastItem + 2;
        				}
        		}
        		else
        		{
        			// track pagination:
        			if(track_pagination>0 && track_pagination==currentLastItem && !loadingMoreItems)
        			{
        				// now READY to track:
        				track_pagination=0;
        				
        				// page has already been incremented by loadItems, so page-1 is the page
        				// just loaded.
        				actual_page = page-1;
        				new Thread() { 
        					@Override 
        					public synchronized void run() { 
        						Drip.tracker.trackPageView(tab_to_track+"/Page/"+actual_page);          				
        					} 
        					}.start(); 
        			}
        		}
        }

	};
	
	// ==================== initializations ==================================//		
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);    	
    	// Without the online configuration from the splash screen, the activity relaunches the
    	// app's launch activity with CLEAR_TOP and closes itself instead of building the list.
    	if(splash.online_config==null)
    	{
    		Intent i = getBaseContext().getPackageManager()
        	.getLaunchIntentForPackage( getBaseContext().getPackageName() );
    	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	startActivity(i);

    	finish();
    	}
    	else
    	{
    		
    	track_pagination = 0;
    	// Must come before setContentView, since window features cannot be requested once content
    	// is set.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
		// The period buttons live in the shared pop bar owned by Drip, not in this layout, so they
		// are looked up there and all share one click listener.
		weeklyButton = (Button) (Drip.pop_bar.findViewById(R.id.weekly));
		weeklyButton.setOnClickListener(period_click_listener);
		weeklyButton.setSelected(false);
		
		monthlyButton = (Button) Drip.pop_bar.findViewById(R.id.monthly);
		monthlyButton.setOnClickListener(period_click_listener);
		monthlyButton.setSelected(false);
		
		highlightsButton = (Button) Drip.pop_bar.findViewById(R.id.highlights);
		highlightsButton.setOnClickListener(period_click_listener);
		highlightsButton.setSelected(false);

		// A missing extra gives -1, which matches no case in setTab, so uriCategory and
		// tab_to_track stay unset.
		whichCategory = getIntent().getIntExtra("category", -1);
    	setTab(whichCategory);
    	
    	Drip.pop_bar.setVisibility(View.VISIBLE);
    	
    	   	
    	dm = new downloadMan();
    	Drip.t = new Time(System.currentTimeMillis());

    	Bundle b = (getIntent().getExtras());
    	// Replaces the site_name setTab just took from the tab list with this intent's extra.
    	site_name = b.getString("site_name");
    	    	    	
    	// Strips the fixed site prefix from the feed URL and turns each slash into an underscore,
    	// so a path a/b names the preference files a_b and a_bT.
    	Fcache_key = site_name.replace("http://news-app.example/", "").replaceAll("/", "_");
    	FhState = getSharedPreferences(Fcache_key, MODE_PRIVATE);
    	       	
    	Fed = FhState.edit();

    	FThState = getSharedPreferences(Fcache_key+"T", MODE_PRIVATE);
    	FTed = FThState.edit();   

    	setContentView(R.layout.main);
    	FollowtabLay = getListView();
    	    	
    	// Overrides the button selection setTab made: highlights on the app's first run, weekly
    	// otherwise.
    	if (splash.firstRun)
    		highlightsButton.setSelected(true); // first time
    	else
    		weeklyButton.setSelected(true); // not first time
    	
    	// Resets paging state and flags a load in progress, then fetches page 1 synchronously
    	// (clearing the table if items arrive) and starts the thumbnail task for the new rows.
    	emptyAndAllocateStructures();
    	loadItems();
		fillItems();
    	
		// footer
		LayoutInflater inflate = LayoutInflater.from(this);
	    footerLoading = inflate.inflate(R.layout.loaditems, null);	    
	    // The loading footer is added before any adapter is set, so it stays at the list bottom.
	    FollowtabLay.addFooterView(footerLoading);
	    
	    // apply the font:
	    ((TextView) findViewById(R.id.loading_more)).setTypeface(Drip.font);
	    
	    footerLoading.setClickable(false);
		    
	    // The banner footer needs at least 5 rows and banners not turned off globally.
	    if(!splash.no_banner_atall && count_items > 4){
	    	footer = inflate.inflate(R.layout.footer, null);
			FollowtabLay.addFooterView(footer);
	    }		
	    
	    // safe delete:
    	if(c!=null)
    		c.close();
	    // Rows come back in insertion order (_id ascending), so list positions follow feed order
	    // across pages.
	    c = getBaseContext().getContentResolver().query(uriCategory, null, null, null, "_id ASC");
		FollowtabAdapter = new RTLAdapter(getBaseContext(), R.layout.item, c, new String[] {"_id", "item", "post_date", "desc", "fileName"}, new int[] { R.id.excerpt, R.id.date, R.id.description });

		FollowtabLay.setAdapter(FollowtabAdapter);	    

		// no more pages to load - drop the loading footer
	    if(no_more_items)
	    {
	    	// A single short page means the loading footer would never trigger anything, so it is
	    	// taken out right away.
	    	FollowtabLay.removeFooterView(footerLoading);
	    	FollowtabAdapter.notifyDataSetChanged();
	    }
	    
	    FollowtabLay.setOnScrollListener(scrollListener);	    
	    

		Handler handler = new Handler();
		// Dismisses Drip's shared dialog after 2 seconds, if one is showing.
		handler.postDelayed(new Runnable() {						
			public void run() { 
				if(Drip.dialog!=null)
					Drip.dialog.dismiss();							
			}
		}, 2000);        	
    	}
    }
	
	/**
	 * Points the screen at one feed: the provider URI, the selected button, the analytics path,
	 * the feed URL from the Drip tab at index 4, 5 or 6, and the derived preference key. An
	 * unknown period leaves all of these as they were except that every button ends unselected.
	 */
	private void setTab(int period){
		
		// unselect all:
		weeklyButton.setSelected(false);
		monthlyButton.setSelected(false);
		highlightsButton.setSelected(false);
		
		whichCategory = period;
		switch (period){
		case weekly: uriCategory = ArticlesContentProvider.WEEKLY_ARTICLES_CONTENT_URI; weeklyButton.setSelected(true); monthlyButton.setSelected(false); highlightsButton.setSelected(false); tab_to_track="/Samsung Galaxy Note II/Popular/Weekly"; site_name = Drip.tabs.get(4).getIntent().getStringExtra("site_name"); track_pagination = 0; break;
		case monthly: uriCategory = ArticlesContentProvider.MONTHLY_ARTICLES_CONTENT_URI; weeklyButton.setSelected(false); monthlyButton.setSelected(true); highlightsButton.setSelected(false); tab_to_track="/Samsung Galaxy Note II/Popular/Monthly"; site_name = Drip.tabs.get(5).getIntent().getStringExtra("site_name"); track_pagination = 0; break;
		case highlights: uriCategory = ArticlesContentProvider.HIGHLIGHTS_ARTICLES_CONTENT_URI; weeklyButton.setSelected(false); monthlyButton.setSelected(false); highlightsButton.setSelected(true); tab_to_track="/Samsung Galaxy Note II/Popular/Highlights"; site_name = Drip.tabs.get(6).getIntent().getStringExtra("site_name"); track_pagination = 0; break;
		
		}
		
		// Recomputed here so the key matches the feed URL chosen above.
		Fcache_key = site_name.replace("http://news-app.example/", "").replaceAll("/", "_");		
	}

	// ==================== callbacks ==================================//
	
	View.OnClickListener period_click_listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// The spinner stays up until the delayed reload below finishes and posts its
			// dismissal.
			final ProgressDialog wait_sign = ProgressDialog.show(Categories.this, "", "Loading. Please wait...", true);			
			//set selected:
			
			if(((Button) v).getText().equals("Weekly"))
			{
				setTab(weekly);
			}
			else
				if(((Button) v).getText().equals("Monthly"))
				{
					setTab(monthly);
				}
				else
					if(((Button) v).getText().equals("Highlights"))
					{
						setTab(highlights);
					}
			
			
        	//track page view            		
			Drip.tracker.trackPageView(tab_to_track);			
						
			// Removing then re-adding puts each footer back after a previous load may have removed
			// it when a feed ran out.
			FollowtabLay.removeFooterView(footerLoading);
			FollowtabLay.addFooterView(footerLoading);
			
			if(footer!=null)
			{
				FollowtabLay.removeFooterView(footer);
				FollowtabLay.addFooterView(footer);
			}
	    			    	
			//reset structures etc...			
			final Handler handler = new Handler();
			// The reload runs 500 ms later on the UI thread, after the progress dialog is shown,
			// and repeats the onCreate sequence: reset, synchronous fetch of page 1, thumbnail
			// task.
			handler.postDelayed(new Runnable() {						
				public void run() { 					
					emptyAndAllocateStructures();
					loadItems();
					fillItems();
					
					if (!splash.no_banner_atall)
					{
						// Hides the banner for short feeds and adds it lazily when a feed first
						// grows past 4 rows.
						if(count_items <= 4)
							FollowtabLay.removeFooterView(footer);
						else
						{
							if(footer==null)
								FollowtabLay.addFooterView(footer = LayoutInflater.from(Categories.this).inflate(R.layout.footer, null));
						}
					}

					// The old cursor is closed before a new one is queried for the newly selected
					// URI and wrapped in a new adapter.
					c.close();
					c = getBaseContext().getContentResolver().query(uriCategory, null, null, null, "_id ASC");
					FollowtabAdapter = new RTLAdapter(getBaseContext(), R.layout.item, c, new String[] {"_id", "item", "post_date", "desc", "fileName"}, new int[] { R.id.excerpt, R.id.date, R.id.description });
					
					FollowtabLay.setAdapter(FollowtabAdapter);            	

					// no more pages to load - drop the loading footer
					if(no_more_items)
				    {
				    	FollowtabLay.removeFooterView(footerLoading);
				    }		    
					
					FollowtabAdapter.notifyDataSetChanged();
										
					// The dismissal is posted rather than called, so it runs after the current UI
					// work finishes.
					if(wait_sign != null) {
						Handler wait_handler = new Handler();
						wait_handler.post(new Runnable() {

							public void run() {
								wait_sign.dismiss();
							}					
						});
													
					}
				}
			}, 500);
		}
	};
	
	
	// ==================== operations ==================================//
	void emptyAndAllocateStructures(){
		// page 1 makes the next loadItems clear the table, and loadingMoreItems true keeps the
		// scroll listener from firing until fillItems clears it.
		page = 1;
		actual_page = 1;
		lastItemCount = 0;
		loadingMoreItems = true;
		no_more_items = false;
	}
	
	/**
	 * Ends the "loading" state and starts downloading thumbnails for rows first..last; the task is
	 * tracked in downloadTasks so it can be cancelled.
	 */
	void fillItems(){
		loadingMoreItems = false;
		downloadTasks.add((FollowThumbsDownloadTask)new FollowThumbsDownloadTask(first, last).execute(""));
	}
	
	/**
	 * Fetches page number page of site_name, parses it and stores new items in the current
	 * category's table. It returns early without changing page when there is no connectivity, the
	 * server reports no feed, the response lacks the closing rss tag, or the request throws
	 * IOException.
	 */
	void loadItems()
	{
		if(splash.testConnectivity(this)){
			
			PowerManager power_manag= (PowerManager)this.getSystemService(Context.POWER_SERVICE);
			// A partial wake lock keeps the CPU running through the fetch and insert; every early
			// return above the insert releases it.
			PowerManager.WakeLock wl = power_manag.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"Categories");
			wl.acquire();
			
			// server communication:
			String rss;        
			try {
				serverCom scom = new serverCom();
				rss = scom.getAns(site_name+"&page="+page, "", "");
				if(rss.equalsIgnoreCase(serverCom.NO_FEED))
				{
					wl.release();
					return;
			    }							
				else
				{
					// A response without the closing rss tag is taken as cut short, and the whole
					// page is discarded.
					if(rss.indexOf("</rss>")==-1)//for checking the existence of the end of RSS token, if it's not there - probably we cut something we shouldn't have, so just reject all items
						{
						wl.release();
						return;
						}
				}			
			} catch (IOException e) { wl.release(); return; }
			
	        rss = Lead.validator(rss);
			String[] raw_items = Lead.splitter(rss, "<item>");					
			 			
			// The text before the first item tag is not an item, so a reply with 3 items splits
			// into 4 pieces and gives a batch of 3; the loop reads raw_items[i+1].
			current_batch_size = raw_items.length-1;
				
			// The table is cleared only when page 1 actually brings items, so a failed or empty
			// first fetch keeps the old list.
			if(page==1 && current_batch_size>0)
			{
				this.getContentResolver().delete(uriCategory, null, null);
				count_items = 0;	        
			}
			
			int bound = 0;
			try {
				// A missing or non-numeric batch size leaves bound at 0, which marks this page as
				// the last one.
				bound = Integer.parseInt(splash.pop_feed_item);
				} catch(NumberFormatException nfe) {
					   System.out.println("Could not parse " + nfe);
					}
			
	        // if we are below the preferred batch size sign that this is the last one
			if(current_batch_size < bound || bound==0)
				no_more_items  = true;			
			
			actually_filled = 0;
			
			ArrayList<ContentValues> contentValuesList = new ArrayList<ContentValues>();
			
			for(int i = 0; i<current_batch_size; i++)
			{
				// some posts ought to be provided only to users that are in a specific locale.
				// there is a need to check the fetched locale with the default locale and decide how to act (render the post or not).
				// this test should pass only for posts that have the <locale></locale> tags included.
				// for those who do not have: the post is pushed regardless.
				if(raw_items[i+1].indexOf("<locale>") != -1)
				{			
					// Offsets like +8 here and +7, +6, +9 below are the lengths of the opening
					// tags, so each substring starts right after its tag.
					String fetched_locale = raw_items[i+1].substring(raw_items[i+1].indexOf("<locale>")+8, 
							raw_items[i+1].indexOf("</locale>")); 
					try
					{
						// The locale tag holds a comma-separated list; the item is skipped if the
						// user is not in any listed locale or if the check throws.
						String[] listOfAllowedLocations = fetched_locale.split(",");
						if(!UserUtils.isInLocale(listOfAllowedLocations, this.getApplicationContext()))
							continue;
					}
					catch(Exception e)
					{
						continue;
					}
				}
				String fetched_item = raw_items[i+1].substring(raw_items[i+1].indexOf("<title>")+7, raw_items[i+1].indexOf("</title>")); 
				String fetched_link = raw_items[i+1].substring(raw_items[i+1].indexOf("<link>")+6, raw_items[i+1].indexOf("</link>"));				
				String fetched_post_date = raw_items[i+1].substring(raw_items[i+1].indexOf("<pubDate>")+9, raw_items[i+1].indexOf("</pubDate>"));
				// The description and encoded content also drop the three characters before their
				// closing tag. Example: <description>abc123</description> yields "abc".
				String fetched_desc = raw_items[i+1].substring(raw_items[i+1].indexOf("<description>")+13, raw_items[i+1].indexOf("</description>")-3);
				String fetched_data_encoded = raw_items[i+1].substring(raw_items[i+1].indexOf("<content:encoded>")+17, raw_items[i+1].indexOf("</content:encoded>")-3);				
				String fetched_post_id= raw_items[i+1].substring(raw_items[i+1].indexOf("<post_id>")+9, raw_items[i+1].indexOf("</post_id>"));
				// skip posts already stored in this category's table:
				
				Cursor d = this.getContentResolver().query(uriCategory, new String[] { "_id" } , "post_id = ?", new String[] { fetched_post_id }, null);		 
				// The post_id is checked against this category's table through the provider, so an
				// item already stored from an earlier page or load is not inserted twice.
				if (d.getCount()>0) // item already in db, ignore								
				{														
					d.close();
					continue;
				}
				else
					d.close();								
				
				String fetched_post_link= raw_items[i+1].substring(raw_items[i+1].indexOf("<post_link>")+11, raw_items[i+1].indexOf("</post_link>"));
				String fetched_thumb_url= raw_items[i+1].substring(raw_items[i+1].indexOf("<thumbnail>")+11, raw_items[i+1].indexOf("</thumbnail>"));
					
				String fetched_post_credit = "";
				// The author is used only when its tag appears after position 0 of the item text;
				// with it the credit reads "author, source", otherwise just the source.
				if(raw_items[i+1].indexOf("<article_author>")>0)
					fetched_post_credit = raw_items[i+1].substring(raw_items[i+1].indexOf("<article_author>")+16, raw_items[i+1].indexOf("</article_author>")) + ", ";
				
				fetched_post_credit = fetched_post_credit + raw_items[i+1].substring(raw_items[i+1].indexOf("<article_source>")+16, raw_items[i+1].indexOf("</article_source>"));				
													
				// here we save the image as a file with a name which is our post_id + png/jpg:
				String fetched_file_name;
				// Thumbnail files are named by post_id, keeping .png only when the URL ends in
				// .png and using .jpg for every other extension; "none" marks a post without a
				// thumbnail.
				if(fetched_thumb_url.equalsIgnoreCase("none"))
					fetched_file_name = "None";
				else
				{
					if(fetched_thumb_url.endsWith(".png"))
						fetched_file_name = fetched_post_id+".png";
					else
						fetched_file_name = fetched_post_id+".jpg";
				}
				
				// Caching proxy
		    	if(!fetched_thumb_url.equalsIgnoreCase("none") && splash.use_caching_proxy == true)
		    		fetched_thumb_url = "http://image-resizer.example/s/140/?url=" + URLEncoder.encode(fetched_thumb_url);
				
				// now test if we have the post flag set for this post:  
				int flag = 0; // stays 0 when missing or not an integer
				if(raw_items[i+1].indexOf("<post_flag>")!=-1)
				{
					String s = raw_items[i+1].substring(raw_items[i+1].indexOf("<post_flag>")+11, raw_items[i+1].indexOf("</post_flag>"));
				
					try {
				      flag = Integer.parseInt(s);
				    } catch (NumberFormatException e) {}
				}			    
				
				// One row per kept item with 11 columns; the provider assigns _id on insert.
				ContentValues cv = new ContentValues(10);
				cv.put("link", fetched_link);					
				cv.put("desc", fetched_desc);
				cv.put("data_encoded", fetched_data_encoded);					
				cv.put("item", fetched_item);
				cv.put("fileName", fetched_file_name);
				cv.put("post_id", fetched_post_id);
				cv.put("post_link", fetched_post_link);								    
				cv.put("post_date", fetched_post_date);
				cv.put("thumb_url", fetched_thumb_url);
				cv.put("post_credit", fetched_post_credit);					    
				
				cv.put("flag", flag);										
				
				contentValuesList.add(cv);
				actually_filled++;
			}									
			
			// batch insert into the db:
					
			ArticlesDatabase db_articles = new ArticlesDatabase(this);
			// Inserts go straight to SQLite inside one transaction rather than through the
			// provider, so the whole batch commits together.
			SQLiteDatabase dbase = db_articles.getWritableDatabase();
		
			dbase.beginTransaction();
										
			boolean isFirst = true; 
			String dbName;
			// whichCategory picks the table and must agree with uriCategory, which the duplicate
			// check and the list query use.
			switch(whichCategory)
			{				
				case weekly: dbName = ArticlesDatabase.TABLE_WEEKLY_ARTICLES; break;
				case monthly: dbName = ArticlesDatabase.TABLE_MONTHLY_ARTICLES; break;
				case highlights: dbName = ArticlesDatabase.TABLE_HIGHLIGHTS_ARTICLES; break;
				default: return; 
			}
				
			// The first and last inserted row ids bound the range the thumbnail task will query;
			// ids rise within the batch, so first ≤ last.
			for(ContentValues value : contentValuesList) {
				String rowID = Long.toString(dbase.insert(dbName, null, value));
				if(isFirst) {
					Categories.first = rowID;
					isFirst = false;
				}
				Categories.last = rowID;
				
				count_items++;
			}
			
			dbase.setTransactionSuccessful();
			dbase.endTransaction();						
			dbase.close();
			
			// Example: a count reaching 250 after several pages ends paging even if the server
			// still has pages.
			if(count_items >= max_num_items)
				no_more_items = true;
			
			// Advances only after a page was parsed and stored, so an early return retries the
			// same page next time.
			page++;			

			wl.release();
		}
	}
	
	/**
	 * Opens the article view with the clicked position and this feed's URI, so Home can read the
	 * same ordered rows, and counts one more article viewed.
	 */
	public void onListItemClick(ListView l, View v, int position, long id){
		
    	
    Log.d("aaa", ""+site_name);
		Intent itemIntent = new Intent().setClass(getApplicationContext(), Home.class);
		itemIntent.putExtra("position", position);
		itemIntent.putExtra("tab_url_name", site_name);			
		itemIntent.setData(uriCategory);   
		
    	startActivity(itemIntent);
    	// Increment the number of articles viewed:
        splash.articlesViewed++;        				
		
	}	
	
	/// for splitting:
	public static String[] splitter(String in, String delim)
    {
        return in.split(delim);
    }	
	
	// ==================== overrides ==================================//
	@Override
	public void onStop() {
	    super.onStop();		
	 }
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        
        // page and actual_page are static or shared paging state, reset so the next list starts
        // from page 1.
        page = 1;
		actual_page = 1;
		// Write the number of articles viewed to a preferences file:
        if(splash.articlesViewed != null && splash.articlesViewed.intValue() > 0)
        {        
          Settings articleViewsSettings = new Settings("ArticlesViewsCounter");
          articleViewsSettings.WriteSettings(this, splash.articlesViewed.toString());
        }
        
        if (rateDialog != null)
        {
        	rateDialog.dismiss();
        	rateDialog = null;
        }
    }
	
	@Override
	public void onStart() {
		super.onStart();
		try
		{
			// Posting to handler repeats the post-load steps (fillItems, spinner stop, adapter
			// refresh) when the activity becomes visible; any exception here is ignored.
			handler.sendMessage(handler.obtainMessage());
		}
		catch(Exception e)
		{
		}
	}

	@Override
	public void onRestart() {
		// in this method we handle the Rate Me dialog.
	    super.onRestart();
	    
		// The rate dialog needs rateAction above 3, more than one app launch and enough viewed
		// articles. Setting rateAction to 3 and saving it makes the first test fail afterwards, so
		// the dialog is shown once.
		if(splash.rateAction > 3 && splash.appCounter > 1 && splash.articlesViewed >= splash.rateAppThreshold )
    	{
    		// mark the app as rated:
    		Settings appRated = new Settings("AppRated");
            splash.rateAction = 3;
            appRated.WriteSettings(this, ""+splash.rateAction);
            
    		if(splash.resources == null)            		
    			splash.resources = getResources();
    				
    		// The dialog is shown a second after restart and is dismissed in onDestroy if still
    		// held.
    		rateDialog = splash.createRateDialog(0, this, this.getAppVersion());
    		Handler handler = new Handler();
			handler.postDelayed(new Runnable() {						
				public void run() { 
					if(rateDialog!=null)
						rateDialog.show();							
				}
			}, 1000);
    	}
	}
	
	String getAppVersion()
    {         
		PackageManager pm = getPackageManager();
        // Stays "Error" if the package lookup throws.
        String currentVersionName = "Error";        
         
        try {  
            PackageInfo pi = pm.getPackageInfo(getPackageName(),PackageManager.GET_META_DATA);
            currentVersionName = pi.versionName;
            
        } catch (Exception e) {
        }
        return currentVersionName;
    }
	
	@Override
	public void onResume()
	{
		super.onResume();		
		 					
		// make sure we created one:
		if(Drip.tracker == null)
		{			
			Drip.tracker = GoogleAnalyticsTracker.getInstance();
			Drip.tracker.startNewSession(Drip.google_analytics_id, 10, this);
		}
		
		
    // The analytics path is rebuilt from whichever button is selected, with highlights as the
    // fallback when neither weekly nor monthly is.
    if(weeklyButton.isSelected())
      tab_to_track="/Samsung Galaxy Note II/Popular/Weekly";
    else if(monthlyButton.isSelected())
      tab_to_track="/Samsung Galaxy Note II/Popular/Monthly";
    else
      tab_to_track="/Samsung Galaxy Note II/Popular/Highlights";
    
		// recover from pagination
		
		if(actual_page > 1)
			Drip.tracker.trackPageView(tab_to_track+"/Page/"+actual_page);          						
		else
			Drip.tracker.trackPageView(tab_to_track);						        				
		
		Drip.pop_bar.setVisibility(View.VISIBLE);
		
		if(Drip.dialog!=null)
			Drip.dialog.dismiss();
		
		// Dismisses Drip's shared dialog now and again 2 seconds later, covering a dialog shown
		// after this point.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {						
			public void run() { 
				if(Drip.dialog!=null)
					Drip.dialog.dismiss();							
			}
		}, 2000);
		
	}
	
	@Override
	public void onPause()
	{		
		super.onPause();			
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean result;
	    // Back is consumed and replaced by a confirm dialog; only OK leaves.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	new AlertDialog.Builder(this)
        	.setIcon(android.R.drawable.ic_dialog_alert)
        	.setTitle("Exit")
        	.setMessage("Are you sure you want to leave?")
        	.setNegativeButton(android.R.string.cancel, null)
        	.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            	// Cancels every pending thumbnail task of both lists before finishing, so none
            	// keeps running into a finished activity.
            	for (Lead.ThumbsDownloadTask dt : Lead.downloadTasks) // cancel leaded tasks
		    		dt.cancel(true);
            	for (FollowThumbsDownloadTask dt : downloadTasks) // cancel followed tasks
		    		dt.cancel(true);
            	finish();
                
                // Also sends the task to the background, so the user leaves the app instead of
                // landing on a previous screen.
                moveTaskToBack(true);
            }
	        })
	    	.show();
	    	result = true;
	    } else {
	        result = super.onKeyDown(keyCode, event);
	    }
	    return result;
	}
	
	// ==================== auxilliary methods and classes==================================//	
	class ServiceWorker implements Runnable {
		
		/**
		 * Runs the network fetch on the worker thread, then hands control back to handler for
		 * every step that touches views.
		 */
		public void run() {			
			loadItems();
			handler.sendMessage(handler.obtainMessage());						
		}
	}
	
	/**
	 * Created during activity construction on the main thread, so its messages run on the UI
	 * thread; both ServiceWorker and onStart post here.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {			
			
			fillItems();
			    			
			ImageView spinner = (ImageView) findViewById(R.id.loading_icon);	
            if(spinner != null)
            	spinner.setAnimation(null);
		
            // The guard covers onStart messages that may arrive before the footer, list or adapter
            // exist.
            if(footerLoading != null && FollowtabLay != null && FollowtabAdapter != null)
            {
	            if(no_more_items){
	            	FollowtabLay.removeFooterView(footerLoading);		          
	            }		    
				
	    		FollowtabAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Downloads the thumbnails of rows with _id from first to last inclusive and refreshes the
	 * list as each file arrives.
	 */
	public class FollowThumbsDownloadTask extends AsyncTask<String, Void, Object> {
		private String to_thumb;		
		private String from_thumb;
		
		public FollowThumbsDownloadTask(String first, String last){
			from_thumb = first;
			to_thumb = last;
		}
		
		@Override
		protected Void doInBackground(String... args) {
			
			if(isCancelled())
				return null;
			
			try{
				// This cursor shadows the activity's field c; the id range is built straight into
				// the selection from the stored row ids.
				Cursor c = Categories.this.getContentResolver().query(uriCategory, new String[] { "thumb_url", "fileName" }, "_id >= "+ from_thumb +" AND _id <= "+to_thumb, null, "_id ASC");
				int i = 0;
				if(c.moveToFirst()){
					do{

						if(isCancelled())
							break;
						
						final String thumb_url = c.getString(c.getColumnIndex("thumb_url"));
						final String fileName = c.getString(c.getColumnIndex("fileName"));
						if(!thumb_url.equalsIgnoreCase("none")){			    		  			
							// Each thumbnail gets its own thread, and doInBackground returns
							// without waiting, so onPostExecute can run before the downloads
							// finish.
							new Thread() { 
         						@Override 
         						public void run() { 
			
											dm.DownloadFromUrl(thumb_url, fileName);
											// Each finished download triggers onProgressUpdate on
											// the UI thread, which redraws the rows so the new
											// image can appear.
											publishProgress();
										}
         					}.start(); 
							i++;
						}
					}while(c.moveToNext());
				}
				c.close();
			}
			catch(Exception e){
				e.printStackTrace();
			}
		return null;	
		}
				
		@Override
		protected void onProgressUpdate(Void... values) {
			FollowtabAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute(Object result) {
			// Leaving the shared list here keeps downloadTasks to running tasks only.
			downloadTasks.remove(this);
			int currLoc = 0;
			try{
				// The list's saved state, or else the first visible position, is captured so
				// re-setting the adapter does not jump the list back to the top.
				Parcelable state = FollowtabLay.onSaveInstanceState();
				if(state == null)
					currLoc = FollowtabLay.getFirstVisiblePosition();
				
				RTLAdapter tabAdapter = new RTLAdapter(getBaseContext(), R.layout.item, c, new String[] {"_id", "item", "post_date", "desc", "fileName"}, new int[] { R.id.excerpt, R.id.date, R.id.description });
				
				FollowtabLay.setAdapter(FollowtabAdapter);
				tabAdapter.notifyDataSetInvalidated();
				
				if(state != null)
					FollowtabLay.onRestoreInstanceState(state);
				else
					FollowtabLay.setSelection(currLoc);
				
				}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		
		@Override
		protected void onCancelled() { downloadTasks.remove(this); }
	}
	
	/**
	 * Fetches and stores a page of one feed without an activity, using the given URL and context:
	 * 0 is weekly, 1 monthly, and any other value highlights. It reads and updates the same static
	 * page, count_items, no_more_items, first and last as the activity, so a call here moves the
	 * activity's paging too.
	 */
	public static void loadItemsStatic(Context ctx, int feed, String url_data)
	{
		if(!splash.testConnectivity(ctx))
			return;
		
		int actually_filled;
		String dbName;
		Uri uri;
		
		PowerManager power_manag= (PowerManager)ctx.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl = power_manag.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"Categories");
		wl.acquire();
		
		String site_name = url_data;		
		switch (feed)
		{
			case weekly: uri = ArticlesContentProvider.WEEKLY_ARTICLES_CONTENT_URI; dbName = ArticlesDatabase.TABLE_WEEKLY_ARTICLES; break;
			case monthly: uri = ArticlesContentProvider.MONTHLY_ARTICLES_CONTENT_URI; dbName = ArticlesDatabase.TABLE_MONTHLY_ARTICLES; break;
			default: uri = ArticlesContentProvider.HIGHLIGHTS_ARTICLES_CONTENT_URI; dbName = ArticlesDatabase.TABLE_HIGHLIGHTS_ARTICLES; break;
		}
		
		Log.d("aaa", "sn= "+site_name);
		
		// server communication:
		String rss;
		try {
			serverCom scom = new serverCom();
			rss = scom.getAns(site_name+"&page="+page, "", "");
			if(rss.equalsIgnoreCase(serverCom.NO_FEED))
			{
				wl.release();
				return;
			}							
			else							
				if(rss.indexOf("</rss>")==-1)//for checking the existence of the end of RSS token, if it's not there - probably we cut something we shouldn't have, so just reject all items
				{
					wl.release();
					return;
				}
		} catch (IOException e) { wl.release(); return; }
		
		// split the communication result to items
        rss = Lead.validator(rss);

		String[] raw_items = Lead.splitter(rss, "<item>");
				
		// The first split piece is the feed header, so 3 items give a batch of 3 and the loop
		// reads raw_items[i+1].
		int current_batch_size = raw_items.length-1;
		
		// As in loadItems, page 1 clears the table only when the reply holds items, and
		// count_items restarts from 0.
		if(page==1 && current_batch_size>0) {
			ctx.getContentResolver().delete(uri, null, null);
			count_items = 0;            
        }
		
		
		// compare to actual preferred pop_feed_to:
		int bound = 0;
		try {
		bound = Integer.parseInt(splash.pop_feed_item);
		} catch(NumberFormatException nfe) {
			   System.out.println("Could not parse " + nfe);
			}
		
        // if we are below the preferred batch size sign that this is the last one
		if(current_batch_size < bound || bound==0)
			no_more_items  = true;
				
		actually_filled = 0;
								
		ArrayList<ContentValues> contentValuesList = new ArrayList<ContentValues>();
		
		for(int i = 0; i<current_batch_size; i++)
        {
			// some posts ought to be provided only to users that are in a specific locale.
			// there is a need to check the fetched locale with the default locale and decide how to act (render the post or not).
			// this test should pass only for posts that have the <locale></locale> tags included.
			// for those who do not have: the post is pushed regardless.
			if(raw_items[i+1].indexOf("<locale>") != -1)
			{			
				// +8 and the other offsets below are the lengths of the opening tags, so each
				// value starts right after its tag.
				String fetched_locale = raw_items[i+1].substring(raw_items[i+1].indexOf("<locale>")+8, 
				raw_items[i+1].indexOf("</locale>")); 
				try
				{
					String[] listOfAllowedLocations = fetched_locale.split(",");
					if(!UserUtils.isInLocale(listOfAllowedLocations, ctx.getApplicationContext()))
					{
						continue;
					}
				}
				catch(Exception e)
				{
					continue;
				}
			}
            String fetched_item = raw_items[i+1].substring(raw_items[i+1].indexOf("<title>")+7, 
    				raw_items[i+1].indexOf("</title>")); 
			String fetched_link = raw_items[i+1].substring(raw_items[i+1].indexOf("<link>")+6, 
					raw_items[i+1].indexOf("</link>"));				
			String fetched_post_date = raw_items[i+1].substring(raw_items[i+1].indexOf("<pubDate>")+9, 
					raw_items[i+1].indexOf("</pubDate>"));
			// The three characters before each closing tag are dropped. Example:
			// <description>abc123</description> yields "abc".
			String fetched_desc = raw_items[i+1].substring(raw_items[i+1].indexOf("<description>")+13, 
					raw_items[i+1].indexOf("</description>")-3);
			String fetched_data_encoded = raw_items[i+1].substring(raw_items[i+1].indexOf("<content:encoded>")+17, 
					raw_items[i+1].indexOf("</content:encoded>")-3);
			
			String fetched_post_id= raw_items[i+1].substring(raw_items[i+1].indexOf("<post_id>")+9, 
					raw_items[i+1].indexOf("</post_id>"));
			
			// skip posts already stored in this category's table:
			
			Cursor d1 = ctx.getContentResolver().query(uri, new String[] { "_id" } , "post_id = ?",
			new String[] { fetched_post_id }, null);
			
			// An item whose post_id is already in this feed's table is skipped.
			if (d1.getCount()>0) // item already in db, ignore								
			{
				d1.close();
				continue;
			}
			else
				d1.close();								
															
			String fetched_post_link= raw_items[i+1].substring(raw_items[i+1].indexOf("<post_link>")+11, 
					raw_items[i+1].indexOf("</post_link>"));
			String fetched_thumb_url= raw_items[i+1].substring(raw_items[i+1].indexOf("<thumbnail>")+11, 
					raw_items[i+1].indexOf("</thumbnail>"));						
			
			String fetched_post_credit = "";
			// An author found after position 0 is prefixed to the source as "author, source".
			if(raw_items[i+1].indexOf("<article_author>")>0)
				fetched_post_credit = raw_items[i+1].substring(raw_items[i+1].indexOf("<article_author>")+16, raw_items[i+1].indexOf("</article_author>")) + ", ";

			fetched_post_credit = fetched_post_credit + raw_items[i+1].substring(raw_items[i+1].indexOf("<article_source>")+16, raw_items[i+1].indexOf("</article_source>"));			
			
            				    			
			// here we save the image as a file with a name which is our post_id + png/jpg:
			String fetched_file_name;
			// The file name is post_id plus .png or .jpg; "none" means no thumbnail and gives the
			// name "None".
			if(fetched_thumb_url.equalsIgnoreCase("none"))
				fetched_file_name = "None";
			else
				{
				if(fetched_thumb_url.endsWith(".png"))
					fetched_file_name = fetched_post_id+".png";
				else
					fetched_file_name = fetched_post_id+".jpg";
				}
					
			// Caching proxy
	    	if(!fetched_thumb_url.equalsIgnoreCase("none") && splash.use_caching_proxy == true)
	    		fetched_thumb_url = "http://image-resizer.example/s/140/?url=" + URLEncoder.encode(fetched_thumb_url);
			            
			// now test if we have the post flag set for this post:  
			int flag = 0; // stays 0 when missing or not an integer
			if(raw_items[i+1].indexOf("<post_flag>")!=-1)
			{
				String s = raw_items[i+1].substring(raw_items[i+1].indexOf("<post_flag>")+11, raw_items[i+1].indexOf("</post_flag>"));
			
				try {
			      flag = Integer.parseInt(s);
			    } catch (NumberFormatException e) {}
			}			    
			
			ContentValues cv = new ContentValues(10);
			cv.put("link", fetched_link);					
			cv.put("desc", fetched_desc);
			cv.put("data_encoded", fetched_data_encoded);					
			cv.put("item", fetched_item);
			cv.put("fileName", fetched_file_name);
			cv.put("post_id", fetched_post_id);
			cv.put("post_link", fetched_post_link);								    
			cv.put("post_date", fetched_post_date);
			cv.put("thumb_url", fetched_thumb_url);
			cv.put("post_credit", fetched_post_credit);					    
			cv.put("flag", flag);					
						
			contentValuesList.add(cv);
					
			actually_filled++;
        }   
		
        Log.v("NewsFeed", "actually_filled "+actually_filled);
        
        // batch insert into the db:
        ArticlesDatabase db_articles = new ArticlesDatabase(ctx);
        SQLiteDatabase dbase = db_articles.getWritableDatabase();
		
		// All rows of the page commit in one transaction into the table picked by feed.
		dbase.beginTransaction();
		
		boolean isFirst = true; 
							
		// Sets the shared first and last row ids, which a later fillItems in the activity uses as
		// its thumbnail range.
		for(ContentValues value : contentValuesList) {
			String rowID = Long.toString(dbase.insert(dbName, null, value));
			if(isFirst) {
				Categories.first = rowID;
				isFirst = false;
			}
			Categories.last = rowID;
			
			count_items++;
		}
		
		dbase.setTransactionSuccessful();
		dbase.endTransaction();						
		
		dbase.close();

		// The 250-row cap applies to the shared count, and page advances only after a stored page.
		if(count_items >= max_num_items)
			no_more_items = true;
		
		page++;
		
    	wl.release();
	}
}
