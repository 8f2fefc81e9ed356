/*
 * A list screen shows the latest articles stored by a content provider and loads more pages as the
 * user scrolls to the bottom. onCreate works out the next page from the stored row count, stores
 * up to 20 post ids, binds a cursor adapter and starts a thumbnail task for the _id range held in
 * first and last. When the scroll listener reaches the list end, a background thread runs
 * loadItems, which fetches a feed page, cuts it into items by string search, skips post ids
 * already stored and inserts the rest in one transaction, updating first, last, page and
 * count_items. The handler then starts a thumbnail task for that range and clears
 * loadingMoreItems, so another page can load.
 */
package prireto.samsung.galaxy.noteii;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

public class Lead extends ListActivity
{

	View footerLoading;
    /**
     * Feed text split on "<item>"; index 0 holds the text before the first item, so items sit at
     * indexes 1 to length-1.
     */
    public static String [] raw_items;

    public RTLAdapter tabAdapter;
    public ListView tabLay;
    public static int actually_filled;
    /**
     * Number of item chunks in raw_items, that is raw_items.length - 1.
     */
    public static int current_batch_size;
    /**
     * Once count_items reaches this, loadItems sets no_more_items and scrolling stops fetching.
     */
    public static final int max_num_items = 250;
    public static int count_items = 0;
    /**
     * Next feed page to request; loadItems advances it after each load that does not replace page
     * one.
     */
    public static int page = 1;
    /**
     * Last page already shown, used only in analytics page paths.
     */
    public static int actual_page = 1;
    /**
     * Lets only one background load run at a time: the scroll listener sets it with compareAndSet,
     * and the handler and onPause clear it.
     */
    public static AtomicBoolean loadingMoreItems = new AtomicBoolean(false);
    public static boolean no_more_items = false;
    public static String site_name;
    private Thread thr;
    private downloadMan dm;
    private Dialog rateDialog;
    Cursor c;
    /**
     * first and last hold the _id range inserted by the latest load; the defaults "0" and "999999"
     * make the first thumbnail pass cover the whole table, and onDestroy restores them.
     */
    private static String first = "0";
	private static String last = "999999";
	public static UrlQuerySanitizer utils = new UrlQuerySanitizer();
    /**
     * Running thumbnail tasks, kept so the exit dialog can cancel them; each task removes itself
     * when it finishes or is cancelled.
     */
    public static ArrayList<ThumbsDownloadTask> downloadTasks = new ArrayList<ThumbsDownloadTask>();

    /**
     * Sum of first and visible positions that marks the freshly loaded rows as scrolled into view;
     * 0 turns detection off.
     */
    private int track_pagination = 0;

    public serverCom scom = new serverCom();
    /**
     * Receives a message after each background load and one from onStart, and runs on the main
     * thread because it is created there.
     */
    Handler handler = new Handler()
      {
    	  @Override
    	public void handleMessage(Message msg)
    		{
    		 ImageView spinner = null;
   			 try
   			 	{
   				// Before setContentView the view is absent, so spinner stays null and the refresh
   				// below is skipped.
   				spinner = (ImageView) findViewById (R.id.loading_icon);
   			 	}
   			 catch (Exception e)
   			 	{
   			 	}
   			 // These checks matter when onCreate left early to restart the app, because onStart
   			 // still posts a message while tabLay and the adapter are null.
   			 if ((spinner!= null) && (footerLoading != null) && (tabLay != null) && (loadingMoreItems != null) && (tabAdapter != null))
   			 	{
   		    	  fillItems();
   		    	  spinner.setAnimation(null);
	              if (no_more_items==true)
	                 tabLay.removeFooterView(footerLoading);
	              tabAdapter.notifyDataSetChanged();
	              // Clearing the flag lets the next scroll to the end start another load.
	              loadingMoreItems.set(false);
   			 	}
    		}
      };
      DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
      	{
	     	 public void onClick(DialogInterface dialog, int id)
	     	 {
	     	 	dialog.cancel();
	     	 }
      	};
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
 		Log.v("FeedReader", "Lead onCreate");

 		// Restart the app from its launcher activity when the configuration is missing
 		if (splash.online_config == null)
 			{
 			// Without the online config the screen cannot work, so the app's launch activity is
 			// reopened and this instance finishes.
 			Intent i = getBaseContext().getPackageManager()
 		            .getLaunchIntentForPackage( getBaseContext().getPackageName() );
 		    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
 		    startActivity(i);
 		    finish();
 			}
 		else
 			{ //Only if everything is Ok
		 	{
		 		ArrayList <Integer> postIds = new ArrayList<Integer>();
		 		//Calculate next page
		 		Cursor ep = getBaseContext().getContentResolver().query(ArticlesContentProvider.LATEST_ARTICLES_CONTENT_URI, new String[] {"post_id"}, null, null, "_id ASC");
		 		// Rounds the stored row count up to whole pages and adds one; for example, 25 rows
		 		// at 10 per page give (25+9)/10 = 3, so page 4, while an empty table gives page 1.
		 		// late_feed_item must parse as a positive integer here.
		 		page = (ep.getCount() + Integer.valueOf(splash.late_feed_item) - 1) / Integer.valueOf(splash.late_feed_item) + 1; //Start from next page
		 		// Records the last page already held.
		 		actual_page = page - 1;
		 		if (ep.moveToFirst())
		 		do
		 		{
		 			try
		 			{
	 				// Post ids that do not parse are left out and do not count toward the limit of
	 				// 20.
	 				int p = Integer.parseInt(ep.getString(ep.getColumnIndex("post_id")));
	 				postIds.add(p);
		 			}
		 			catch (NumberFormatException nfe)
		 			{
		 				//omit from list
		 			}
		 		}
		 		 while ((postIds.size() < 20) && (ep.moveToNext()));
	 		 	ep.close();

	 		 	PostIdList.storeList(this, postIds, "latest_articles.txt");
		 	}

		 	//Triger download of thumbnails
		 	dm = new downloadMan();
		 	// On a fresh start first and last still hold their defaults, so this task covers every
		 	// stored row.
		 	Lead.downloadTasks.add((ThumbsDownloadTask) new ThumbsDownloadTask(first,last).execute(""));


	        // A window feature must be requested before setContentView, or Android throws.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.main);
	        tabLay = getListView();
	        Bundle extras = getIntent().getExtras();
	        // The starting intent must carry extras that include site_name.
	        site_name = extras.getString("site_name");

	        LayoutInflater inflate = LayoutInflater.from(this);

		 	// Add loading indicator
		 	footerLoading = inflate.inflate(R.layout.loaditems, null);
	        // The footer is added before setAdapter, which older list views require.
	        tabLay.addFooterView(footerLoading);
	     // Add font style
	        TextView mText = (TextView) findViewById(R.id.loading_more);
	        mText.setTypeface(Drip.font);
			footerLoading.setClickable(false);

	        // Add banner footer
	        if ((!splash.no_banner_atall)&&(count_items>4))
	        	{
			 		View footer = inflate.inflate(R.layout.footer, null);
					tabLay.addFooterView(footer);
	        	}


		 	tabLay.requestLayout();

	        // The cursor is kept in a field because ThumbsDownloadTask later builds a fresh
	        // adapter on it.
	        c = getBaseContext().getContentResolver().query(ArticlesContentProvider.LATEST_ARTICLES_CONTENT_URI, null, null, null, "_id ASC");
	        tabAdapter = new RTLAdapter(getBaseContext(),
	        													R.layout.item,
	        													c,
	        													new String[] {"_id", "item", "post_date",  "desc", "fileName"},
	        													new int[] { R.id.excerpt,  R.id.date, R.id.description});

	        tabLay.setAdapter(tabAdapter);

	        // An earlier load in this process may already have reached the end of the feed, so the
	        // loading footer is dropped right away.
	        if (no_more_items)
		 	{
		 		tabLay.removeFooterView(footerLoading);
		 		tabAdapter.notifyDataSetChanged();
		 	}

	        tabLay.setOnScrollListener(scrollListener);
 			}
    }

    // Triger for item click in lead features
    public void onListItemClick(ListView l, View v, int position, long id)
    {
			// Opens the article screen at the tapped position on the same content URI; the view
			// count is saved in onDestroy.
			Intent itemIntent = new Intent().setClass(getApplicationContext(), Home.class);
			itemIntent.putExtra("position", position);
			itemIntent.setData(ArticlesContentProvider.LATEST_ARTICLES_CONTENT_URI);
			startActivity(itemIntent);
			splash.articlesViewed++;
		  }


   // Connects to the server and downloads the feed,
   // then parses it into items and stores them into DB
   public static void loadItems(Context mainContext, downloadMan dm, serverCom scom, boolean replaceFirstPage)
   {

	   // Without a connection it returns before any state is touched.
	   if (!splash.testConnectivity(mainContext))
	   		return;

	   // Get wake lock
	   PowerManager pm = (PowerManager) mainContext.getSystemService(Context.POWER_SERVICE);
	   // A partial wake lock keeps the CPU running through the download and the database insert;
	   // the error and end paths below release it.
	   PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Lead");
       wl.acquire();


   // When replaceFirstPage is true, page one is fetched and neither page nor no_more_items is
   // changed.
   if (replaceFirstPage == false)
   	try
   	{
   		// The page number is appended as "&page=N", so late_site_name must already carry a query
   		// string.
   		splash.lead_feed = scom.getAns(splash.late_site_name + "&page=" + String.valueOf(page), "", "");
	}
    catch (IOException e1)
    {
    	e1.printStackTrace();
    	wl.release();
    	return;
    }
   else try
   {
	   splash.lead_feed = scom.getAns(splash.late_site_name + "&page=1", "", "");
   }
   catch (IOException e1)
   {
   	e1.printStackTrace();
   	wl.release();
   	return;
   }
   // A feed with no closing rss tag counts as incomplete, and the method stops without changing
   // the database.
   if ((splash.lead_feed.equalsIgnoreCase(serverCom.NO_FEED))||
	   		(splash.lead_feed.indexOf("</rss>")==-1))
   		{
   		wl.release();
 		splash.lead_feed = null;
   		}
   else
   {
   // Remove special characters from feed
	   splash.lead_feed = Lead.validator(splash.lead_feed);
    // Cut feed into list of items
    raw_items = Lead.splitter(splash.lead_feed, "<item>");
    current_batch_size = raw_items.length -1 ;

    // Reset DB before insertion of new items
	 if (((page==1)||(replaceFirstPage))&&(current_batch_size>0))
				 {
				 mainContext.getContentResolver().delete(ArticlesContentProvider.LATEST_ARTICLES_CONTENT_URI, null, null);
				 count_items=0;
				 }
	 //Check content
	 int bound=0;
	 // bound is the expected number of items per page; if it does not parse it stays 0.
	 try
      { bound = Integer.parseInt(splash.late_feed_item);
      } catch (NumberFormatException nfe) {
    	  System.out.println("Could not parse " + nfe);
      }

 		// A short page marks the end of the feed; for example, with a bound of 10, a batch of 7
 		// sets no_more_items, and so does a bound of 0.
 		if ((!replaceFirstPage)&&((current_batch_size < bound)||(bound==0)))
 	    	no_more_items = true;


    actually_filled = 0;
    ArrayList<ContentValues> contentValuesList = new ArrayList<ContentValues>();

    //Iterate over items and store only new ones
    for (int i=0; i< current_batch_size; i++)
		{

		// Skip items not meant for the user's locale
		if (raw_items[i+1].indexOf("<locale>") != -1)
		{
			// The text between the locale tags is a comma-separated list; items outside the user's
			// locale, or whose check throws, are skipped.
			String fetched_locale = raw_items[i+1].substring(raw_items[i+1].indexOf("<locale>")+8, raw_items[i+1].indexOf("</locale>"));
			try
			{
			    String[] listOfAllowedLocations = fetched_locale.split(",");
			    if (!UserUtils.isInLocale(listOfAllowedLocations, mainContext))
			      continue;
			}
			catch (Exception e)
			{
			  continue;
			}
		}

		// Each field runs from the end of its opening tag, found by adding the tag length (7 for
		// "<title>"), up to its closing tag; desc and data_encoded also drop the three characters
		// before their closing tag.
		String fetched_item = raw_items[i+1].substring(raw_items[i+1].indexOf("<title>")+7, raw_items[i+1].indexOf("</title>"));
		String fetched_link = raw_items[i+1].substring(raw_items[i+1].indexOf("<link>")+6, raw_items[i+1].indexOf("</link>"));
		String fetched_post_date = raw_items[i+1].substring(raw_items[i+1].indexOf("<pubDate>")+9, raw_items[i+1].indexOf("</pubDate>"));
		String fetched_desc = raw_items[i+1].substring(raw_items[i+1].indexOf("<description>")+13, raw_items[i+1].indexOf("</description>")-3);
		String fetched_data_encoded = raw_items[i+1].substring(raw_items[i+1].indexOf("<content:encoded>")+17, raw_items[i+1].indexOf("</content:encoded>")-3);
		String fetched_post_id = raw_items[i+1].substring(raw_items[i+1].indexOf("<post_id>")+9, raw_items[i+1].indexOf("</post_id>"));

		//Check if we have the same post id already
		Cursor d = mainContext.getContentResolver().query(ArticlesContentProvider.LATEST_ARTICLES_CONTENT_URI, new String[] {"_id"}, "post_id = ?", new String[] {fetched_post_id}, null);
		if (d.getCount()>0)
			{
			d.close();
			continue;
			}
		else  d.close();

		String fetched_post_link = raw_items[i+1].substring(raw_items[i+1].indexOf("<post_link>")+11, raw_items[i+1].indexOf("</post_link>"));
		String fetched_thumb_url = raw_items[i+1].substring(raw_items[i+1].indexOf("<thumbnail>")+11, raw_items[i+1].indexOf("</thumbnail>"));

		// Take credit
		String fetched_post_credit = "";
		// When an author is present the credit reads "author, source"; otherwise it is the source
		// alone.
		if (raw_items[i+1].indexOf("<article_author>")>0)
			fetched_post_credit = raw_items[i+1].substring(raw_items[i+1].indexOf("<article_author>")+16, raw_items[i+1].indexOf("</article_author>")) + ", ";
		fetched_post_credit += raw_items[i+1].substring(raw_items[i+1].indexOf("<article_source>")+16, raw_items[i+1].indexOf("</article_source>"));
		String fetched_file_name;
		// The local file name comes from the post id plus the URL's extension; for example, post
		// 123 with a URL ending ".png" gives "123.png", any other URL gives "123.jpg", and "none"
		// gives "None".
		if (fetched_thumb_url.equalsIgnoreCase("none"))
			fetched_file_name = "None";
		else
			if (fetched_thumb_url.endsWith(".png"))
				fetched_file_name = fetched_post_id + ".png";
			else fetched_file_name = fetched_post_id + ".jpg";

		// The extension has already been taken from the original URL, so wrapping it in the
		// resizing address does not change the file name.
		if ((!fetched_thumb_url.equalsIgnoreCase("none"))&&(splash.use_caching_proxy))
			fetched_thumb_url = "http://thumb-resizer.example/s/140/?url=" + URLEncoder.encode(fetched_thumb_url);

		// Widget flag
		int isWidget = 0;
		if (raw_items[i+1].indexOf("<widget>") != -1)
		{
		  String s = raw_items[i+1].substring(raw_items[i+1].indexOf("<widget>")+8, raw_items[i+1].indexOf("</widget>"));
		  isWidget = Integer.parseInt(s);
		}
		
		// post_flag defaults to 0, both when the tag is absent and when its value does not parse.
		int flag = 0;
		if (raw_items[i+1].indexOf("<post_flag>") != -1)
		{
		  String s = raw_items[i+1].substring(raw_items[i+1].indexOf("<post_flag>")+11, raw_items[i+1].indexOf("</post_flag>"));
		  try
		  {
		      flag = Integer.parseInt(s);
		  }
		  catch (NumberFormatException nfe)
		  {
			  flag = 0;
		  }
		}

		// Add Item to list if it is valid
		ContentValues cv = new ContentValues(12);
        cv.put("link", fetched_link);
        cv.put("desc", fetched_desc);
        cv.put("data_encoded", fetched_data_encoded);
        cv.put("item", fetched_item);
        cv.put("fileName",fetched_file_name);
        cv.put("post_id",fetched_post_id);
        cv.put("post_link",fetched_post_link);
        cv.put("post_date",fetched_post_date);
        cv.put("thumb_url",fetched_thumb_url);
        cv.put("post_credit",fetched_post_credit);
        cv.put("widget",isWidget);
        cv.put("flag",flag);
        contentValuesList.add(cv);
        // Counts rows queued for insert, after the locale and duplicate checks.
        actually_filled++;
   		}

    //Insert values into DB
    ArticlesDatabase articlesDatabase = new ArticlesDatabase(mainContext);
    SQLiteDatabase db = articlesDatabase.getWritableDatabase();
    // A single transaction commits all rows of the batch together.
    db.beginTransaction();
    String rowID;
    boolean isFirst = true;
    for (ContentValues value : contentValuesList)
    	{
    	// insert returns the new row id; the first and last ids set the range for the next
    	// thumbnail task. For example, inserting rows 41 to 50 gives first "41" and last "50",
    	// while an empty list leaves both unchanged.
    	rowID = Long.toString(db.insert(ArticlesDatabase.TABLE_LATEST_ARTICLES, null, value));
    	if (isFirst) {first = rowID;isFirst = false;}
    	last = rowID;
        count_items++;
    	}
    db.setTransactionSuccessful();
    db.endTransaction();
    db.close();


    if (count_items >= max_num_items) no_more_items = true;
    // Only ordinary page loads advance the page counter.
    if (replaceFirstPage==false) page++;

    // Release power manager
    wl.release();
    }
   }

    /**
     * Starts a thumbnail task for the _id range that the latest load inserted.
     */
    void fillItems()
    {
    	//Triger download of thumbnails
	 	Lead.downloadTasks.add((ThumbsDownloadTask) new ThumbsDownloadTask(first,last).execute(""));
	}


    /**
     * String.split treats delim as a regular expression, and "<item>" contains no special
     * characters.
     */
    public static String [] splitter(String in, String delim)
    {
    	return in.split(delim);
	}

    /**
     * Order matters: "&amp;#39;" is replaced before "&amp;" becomes "&". replace is used for
     * "&#36;" because a "$" in a replaceAll replacement is treated as a group reference.
     */
    public static String validator(String in)
    {
    	return in.replaceAll("&#039;","'").replaceAll("&#39;","'").replaceAll("&#8217;","'").replaceAll("&amp#039;","'").replaceAll("&amp;#39;","'").replaceAll("&amp;","&")
    	.replaceAll("&lt;","<").replaceAll("&gt;",">").replaceAll("&quot;","\"").replaceAll("&#8220;","\"").replaceAll("&#8221;","\"").replaceAll("&#8211;","-").replaceAll("&#160;"," ").
    	replaceAll("\n","").replaceAll("\t","").replaceAll("&#187;","...").replaceAll("&#8212;","-").replaceAll("&#163;","£").replaceAll("&#37;","%").replace("&#36;","$").replaceAll("&#35;","#").
    	replaceAll("&#34;","\"").replaceAll("&#33;","!").replaceAll("%E2%80%93","–").replaceAll("â\u0080\u0093","–").replaceAll("â\u0080\u0099","'").replaceAll("&#8216;","‘").replaceAll("&#8230;","...").
    	replaceAll("&nbsp;"," ").
    	trim();
	}

    @Override
    public void onStop()
    {
     super.onStop();
    }

    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    	// Paging statics are reset so the next instance works them out again; count_items and
    	// no_more_items keep their values.
    	page = 1;
    	actual_page = 1;
        first = "0";
        last = "999999";
    	// The article view count is stored so it survives the process.
    	if ((splash.articlesViewed!=null)&&(splash.articlesViewed>0))
    		{
    		Settings articleViewsSettings = new Settings("ArticlesViewsCounter");
    		articleViewsSettings.WriteSettings(this, splash.articlesViewed.toString());
    		}

        if (rateDialog != null)
        	{
        	// Dismissing here stops the dialog from outliving its activity window.
        	rateDialog.dismiss();
        	rateDialog=null;
        	}

    }

    @Override
    public void onStart()
    {
    	super.onStart();
    	// Refresh the list
     	try
     		{
     		 // Asks the handler to start a thumbnail task for first..last and refresh the list,
     		 // but only once the views are ready.
     		 handler.sendMessage(handler.obtainMessage());
     		}
     	catch (Exception e)
     		{
     		}
    }

    @Override
    public void onRestart()
    {
    	super.onRestart();


    	// If the process lost its config while stopped, it is rebuilt before anything uses it.
    	if (splash.online_config == null)
			{
			splash.setEnvironment(this, true);
			splash.setOnline(this, scom, false, false);
			}

        // Prompts for a rating once: rateAction is set to 3 in memory and in settings, so the
        // condition fails on later restarts. The dialog shows after one second if onDestroy has
        // not cleared it.
        if ( (splash.rateAction > 3) && (splash.appCounter > 1) && (splash.articlesViewed >= splash.rateAppThreshold) ) {
        	Settings rateSettings = new Settings("AppRated");
        	splash.rateAction = 3;
        	// Rate later, don't ask again.
        	rateSettings.WriteSettings(this, "3");

        	if (splash.resources == null)
        		splash.resources = getResources();
        	rateDialog = splash.createRateDialog(0, this, getAppVersion());
        	Handler handler = new Handler();
     		handler.postDelayed(new Runnable() {
    			@Override
     			public void run() {
     				if (rateDialog!=null)
     					rateDialog.show();
    			}
    		}, 1000);
        }
    }

    @Override
    public void onResume()
    {
       Drip.pop_bar.setVisibility(View.GONE);
       // The tracker is created only once, then reused across resumes.
       if (Drip.tracker == null)
       	{
       	Drip.tracker = GoogleAnalyticsTracker.getInstance();
       	Drip.tracker.startNewSession(Drip.google_analytics_id, 10, this);
       	}
   	if (actual_page > 1)
   		Drip.tracker.trackPageView("/Samsung Galaxy Note II/Latest/Page/" + actual_page);
   	else
   		Drip.tracker.trackPageView("/Samsung Galaxy Note II/Latest");

     super.onResume();
     if (Drip.dialog!=null)
    	 Drip.dialog.hide();
    }


    @Override
    public void onPause()
 	{super.onPause();
 	// A load thread already running keeps going; only the flag is cleared.
 	loadingMoreItems.set(false);}


  /**
   * Sends a push registration request with a PendingIntent that identifies this app and the sender
   * id.
   */
  private void registerC2DM() {
    Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
    registrationIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
    registrationIntent.putExtra("sender", "push-sender@mail.example");
    startService(registrationIntent);
  }
  private void unregisterC2DM() {
    Intent unregIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
    unregIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
    startService(unregIntent);
  }
  /**
   * A true parameter registers for push messages and a false one unregisters.
   */
  private class C2DMRegistrationTask extends AsyncTask<Boolean, Void, Object> {

    @Override
    @SuppressWarnings("unused")
    protected Boolean doInBackground(Boolean ...params) {
      if (params[0]) registerC2DM(); else unregisterC2DM();
      return true;
    }

    @Override
    protected void onPostExecute(Object result) {
    }
  }

  /**
   * Runs off the main thread: it loads the next page, then posts to the handler so the UI work
   * happens on the main thread.
   */
  class ServiceWorker implements Runnable {
	@Override
	public void run()
			{
		loadItems(Lead.this, dm, scom, false);
        handler.sendMessage(handler.obtainMessage());
			}
  }

  /**
   * Total item count at which the last load started; for example, after a load starts at 12 items,
   * no new load starts until the count changes from 12.
   */
  private int LastUpdateItemCount;

  AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener()
  {
    public void onScrollStateChanged(AbsListView view, int newState) { }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
      // The total includes footer views, so this fires when the loading footer comes into view.
      if (( (firstVisibleItem + visibleItemCount) >= totalItemCount) &&
    		  (totalItemCount != LastUpdateItemCount)) {
    	  if ((!no_more_items)&&(loadingMoreItems.compareAndSet(false, true)))
    	  {
    		  LastUpdateItemCount = totalItemCount;
    		  thr = new Thread(null, new ServiceWorker(), "LeadBackgroundThread");
              thr.start();
              //Spinner rotation
              RotateAnimation anim = new RotateAnimation(0.0f, 2050.0f,
       			 RotateAnimation.RELATIVE_TO_SELF, 0.5f,
       			 RotateAnimation.RELATIVE_TO_SELF, 0.5f);
       		  anim.setInterpolator(new LinearInterpolator());
       		  anim.setRepeatCount(Animation.INFINITE);
       		  anim.setDuration(3000);
       		  anim.setStartOffset(800);
       		  ImageView spinner = (ImageView) findViewById (R.id.loading_icon);
       		  spinner.startAnimation(anim);
       	      // Prepare event to detect scrolling completion
    		  track_pagination = firstVisibleItem + visibleItemCount + 2;
    	  }
      }
      else // Check if we scrolled to detect completion
      	  if ((track_pagination > 0)&&(track_pagination == (firstVisibleItem + visibleItemCount))&&(!loadingMoreItems.get()))
      		  {
      		  track_pagination = 0;		  //Stop detection
      		  // page has already advanced, so page - 1 is the page just loaded.
      		  actual_page = page - 1;
      		  // Send tracking information
    	      new Thread()
        		{
             	@Override
             	public synchronized void run()
            		{
             		 Drip.tracker.trackPageView("/Samsung Galaxy Note II/Latest/Page/" + actual_page);
            		}
            	}.start();

      		  }
     }
  };

  /**
   * Returns "Error" if the package lookup throws.
   */
  String getAppVersion()
  	{
    PackageManager pm = getPackageManager();
	String currentVersionName="Error";

	try
		{
		PackageInfo pi = pm.getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
		currentVersionName = pi.versionName;
		}
	catch (Exception nnf)
		{
		}
	return currentVersionName;
  	}


  @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks for confirmation; OK cancels every thumbnail task in both lists, then finishes
		// and moves the task back. Returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
	        new AlertDialog.Builder(this)
	            .setIcon(android.R.drawable.ic_dialog_alert)
	            .setTitle("Exit")
	            .setMessage("Are you sure you want to leave?")
	            .setNegativeButton(android.R.string.cancel, null)
	            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

	                public void onClick(DialogInterface dialog, int which) {
	                	Iterator<ThumbsDownloadTask> taskIterator = Lead.downloadTasks.iterator();
	                	while (taskIterator.hasNext())
	                	{
		                	ThumbsDownloadTask dt = taskIterator.next();
		                	dt.cancel(true);
	                	}

	                	Iterator<Categories.FollowThumbsDownloadTask> taskFIterator = Categories.downloadTasks.iterator();
	                	while (taskFIterator.hasNext())
	                	{
	                		Categories.FollowThumbsDownloadTask dt = taskFIterator.next();
		                	dt.cancel(true);
	                	}
		                Lead.this.finish();
		                Lead.this.moveTaskToBack(true);
	                }

	            })
	            .show();
			return true;
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}

   /**
    * Queries rows whose _id lies between its two bounds and starts one download thread per
    * thumbnail, and each finished download refreshes the adapter. When the task finishes it
    * rebuilds the adapter and keeps the scroll position.
    */
   public class ThumbsDownloadTask extends AsyncTask<String, Integer, Object>
   								{
       private String from_thumb;
       private String to_thumb;

       public ThumbsDownloadTask (String from, String to)
       	{
    	   from_thumb = from;
    	   to_thumb = to;
    	   }

    	@Override
		protected Void doInBackground(String... params)
				{

			if (!isCancelled())
				try
					{
				    // The bounds are pasted into the selection as text, so they must be numeric
				    // strings.
				    Cursor c = Lead.this.getContentResolver().query(ArticlesContentProvider.LATEST_ARTICLES_CONTENT_URI, new String[] {"thumb_url", "fileName"}, "_id >= " + from_thumb + " AND _id <= " + to_thumb, null, "_id ASC");
				    final downloadMan dm = new downloadMan();

					if (c.moveToFirst())
				    {
					int i=0;
				    do
				    	{
				    	if (isCancelled())
				    		break;
				    	final String thumb_url = c.getString(c.getColumnIndex("thumb_url"));
				    	final String fileName = c.getString(c.getColumnIndex("fileName"));

				    	if (!thumb_url.equalsIgnoreCase("none"))
				    		{
				    		new Thread()
				    			{
				    			@Override
				    			public void run()
				    				{
				    				dm.DownloadFromUrl(thumb_url, fileName);
				    			    // publishProgress leads to onProgressUpdate on the main
				    			    // thread, which redraws rows as each image arrives.
				    			    publishProgress(0);
				    				}
				    			}.start();
				    		i++;
				    		}
				    	} while (c.moveToNext());
				    }
				    c.close();

					}
				catch (Exception e)
					{
			    		e.printStackTrace();
					}
				// It returns as soon as the threads are started; the downloads finish on their
				// own.
				return null;
				}

    	protected void onProgressUpdate(Integer... progress)
			{
    		tabAdapter.notifyDataSetChanged();
		}
       @Override
	   protected void onPostExecute(Object result)
    	   {
   		Lead.downloadTasks.remove(this);

   		// The new adapter uses the activity's cursor field c, not the local cursor closed above.
   		tabAdapter = new RTLAdapter(getBaseContext(),
       													R.layout.item,
       													c,
       													new String[] {"_id", "item", "post_date",  "desc", "fileName"},
       													new int[] { R.id.excerpt,  R.id.date, R.id.description});
   		int currLoc = 0;
   		// Keep the scroll position across the adapter replacement
   		Parcelable state = tabLay.onSaveInstanceState();
   		if (state==null)
   			{
   			currLoc = tabLay.getFirstVisiblePosition();
   			}

   		tabLay.requestLayout();
   		tabLay.setAdapter(tabAdapter);
   		tabAdapter.notifyDataSetInvalidated();

   		if (state!=null)
   	      tabLay.onRestoreInstanceState(state);
   		else
   			tabLay.setSelection(currLoc);
   		}

    	@Override
    	protected void onCancelled(Object result)
    		{
    		Lead.downloadTasks.remove(this);
    		}
       };


       /**
        * A static version for any content URI: it starts one download thread per thumbnail and
        * returns at once, with no list refresh.
        */
       public static void downloadThumbnailsForMe (Context ctx, int first, int last, Uri uri)
       {
      	 Cursor c = ctx.getContentResolver().query(uri, new String[] {"thumb_url", "fileName"}, "_id >= " + String.valueOf(first) + " AND _id <= " + String.valueOf(last), null, "_id ASC");
	        int i=0;
	        final downloadMan dm = new downloadMan();
			if (c.moveToFirst())
		    {
			    do
			    	{
			    	final String thumb_url = c.getString(c.getColumnIndex("thumb_url"));
			    	final String fileName = c.getString(c.getColumnIndex("fileName"));

			    	if (!thumb_url.equalsIgnoreCase("none"))
			    	{
			    		new Thread()
			    		{
			    			@Override
			    			public void run()
			    			{
			    				dm.DownloadFromUrl(thumb_url, fileName);
			    			}
			    		}.start();
			    		i++;
			    	}
					} while (c.moveToNext());
		    }
		   c.close();
       }
   }
