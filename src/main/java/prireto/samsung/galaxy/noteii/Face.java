/*
 * Activity screen that links the app to a Facebook account and shows registration text. In
 * onCreate it restores the static Facebook session, loads the title and body text from a stored
 * configuration string, and registers session listeners. The visible login button is rewired
 * between login and logout through touch listeners, which onCreate, onResume, the login callbacks
 * and onFBLogout each reinstall. A successful onFBLogin fetches the profile, posts it to a server
 * and opens a feed dialog, whose listener tracks the result. FaceContext is set while the screen
 * is in front and cleared in onPause, so the auth listener only schedules its toast for the
 * foreground instance.
 */
package prireto.samsung.galaxy.noteii;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class Face extends Activity {
	
	private static Typeface font = null;
	private static Typeface fontRoundedBold = null;

	public RelativeLayout register_lay;
	/**
	 * Static, so one session object is shared by every instance and reachable from other classes
	 * as Face.facebook.
	 */
	public static Facebook facebook = new Facebook(Drip.APP_ID);
	public serverCom scom;
	private AsyncFacebookRunner mAsyncRunner;
	private LoginButton mLoginButton;
	public  Handler handler = new Handler();
	public static WallPostDialogListener wallPostDialogListener ;
	/**
	 * FaceContext is set in onCreate and onResume and nulled in onPause, so it marks the
	 * foreground instance; FaceCtx is nulled only in onDestroy.
	 */
	public static Context FaceContext = null; //Has to static !
	public static Context FaceCtx = null; //Has to static !
	public Runnable prireto_registration_response;
	/**
	 * Set to true by onFBLogout; nothing in this class resets it.
	 */
	public static Boolean SSOLogoutDone = false;  //flag for SSO is Logged out

	public FaceLogoutListener logoutListener;
	public FaceAuthListener authListener;

	/**
	 * The listeners are created here so the same instances passed to SessionEvents in onCreate can
	 * be removed again in onDestroy.
	 */
	public Face()
	{
		this.authListener = new FaceAuthListener();
		this.logoutListener = new FaceLogoutListener();

		this.scom = new serverCom();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
		
		/** Initialize session objects from a preference store. This allows the facebook session
		object to potentially use an existing session. */
		SessionStore.restore(facebook, this);

		// The tracker is created once per process and reused; the session's dispatch interval
		// argument is 10.
		if(Drip.tracker == null){
			Drip.tracker = GoogleAnalyticsTracker.getInstance();
			Drip.tracker.startNewSession(Drip.google_analytics_id, 10, this);
		}

		FaceContext = this;
		FaceCtx = this;

		// Without online configuration the app's launch activity is restarted with CLEAR_TOP and
		// this one finishes, so the layout and listener setup below never run.
		if(splash.online_config == null){
			Intent i = getBaseContext().getPackageManager()
		    .getLaunchIntentForPackage( getBaseContext().getPackageName() );
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);              
			this.finish();
		}else{
			// Only an alert is shown; setup continues even without an application ID.
			if (Drip.APP_ID == null) {
		        Util.showAlert(this, "Warning", 
		                       "Facebook Applicaton ID must be " +
		                       "specified before running this example: see Example.java");
		    }

			setContentView(R.layout.face);

			// Typefaces are static, so they are loaded from assets once and shared by later
			// instances.
			if(Face.font == null)
				Face.font = Typeface.createFromAsset(getApplicationContext().getAssets(), "arial.ttf");

			if(Face.fontRoundedBold == null)
				Face.fontRoundedBold  = Typeface.createFromAsset(getApplicationContext().getAssets(), "arlrdbd.ttf");

			// When a restored session is valid, the button becomes a logout button. ACTION_DOWN
			// shows the pressed image and ACTION_UP logs out. Returning true consumes every event,
			// so no click listener on the view ever fires.
			if(facebook.isSessionValid()){
				Button v = (Button) findViewById(R.id.facebooklogin);
				v.setBackgroundResource(R.drawable.logout);
				v.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent theMotion) {
						switch(theMotion.getAction()){
							case MotionEvent.ACTION_DOWN:
								v.setBackgroundResource(R.drawable.logout_down);
								break;
							case MotionEvent.ACTION_UP:
								onFBLogout(v);
						}   
						
						return true;
					} 
				  });
			}
			// Posted by FaceAuthListener after a delay, and shows LoginButton.me as a long toast.
			prireto_registration_response = new Runnable() {
				 
				public void run() {
					Toast.makeText(Face.this,  LoginButton.me, Toast.LENGTH_LONG).show();
				} 
			      
			};

		

		// This LoginButton stays hidden; the R.id.facebooklogin button drives login and logout,
		// while this one is only initialised with the email permission.
		mLoginButton = (LoginButton) findViewById(R.id.login);
		mLoginButton.setVisibility(View.GONE);

		mAsyncRunner = new AsyncFacebookRunner(facebook);

		SessionStore.restore(facebook, this);
		// Listeners registered here are removed in onDestroy; registering a new instance each time
		// avoids leaking callbacks into finished activities.
		SessionEvents.addAuthListener(authListener);
		SessionEvents.addLogoutListener(logoutListener);

		mLoginButton.init(this, facebook, new String[] {"email"});

		// Registration page texts come from the stored online configuration
		String ret = getSharedPreferences("Prireto", Context.MODE_PRIVATE).getString("Prireto", "bob");
			
		// "bob" is the default returned when nothing is stored, so in that case no parsing happens
		// and the layout's own texts remain.
		if(!ret.equalsIgnoreCase("bob")){
			// The offset 25 is the length of "<REGISTRATION_PAGE_TITLE>". For example,
			// "<REGISTRATION_PAGE_TITLE>Hi</REGISTRATION_PAGE_TITLE>" yields "Hi". If either tag
			// is absent, indexOf gives -1 and substring throws StringIndexOutOfBoundsException.
			String sync_title = ret.substring(ret.indexOf("<REGISTRATION_PAGE_TITLE>") +
			        				25, ret.indexOf("</REGISTRATION_PAGE_TITLE>"));

			sync_title = sync_title.replace("%fullname%", splash.FULL_PRODUCT_NAME);
			// An empty title after the %fullname% substitution leaves the layout text and font
			// untouched.
			if(sync_title.length() > 0){
				TextView text = (TextView) findViewById(R.id.RegisterTitle);
				text.setText(sync_title);
				text.setTypeface(Face.fontRoundedBold);
			}
			
			// The offset 24 is the length of "<REGISTRATION_PAGE_TEXT>", so the body text starts
			// right after the opening tag.
			String sync_text = ret.substring(ret.indexOf("<REGISTRATION_PAGE_TEXT>") + 24, 
					ret.indexOf("</REGISTRATION_PAGE_TEXT>"));

			sync_text = sync_text.replace("%fullname%", splash.FULL_PRODUCT_NAME);
			if(sync_text.length() > 0){
				TextView text = (TextView) findViewById(R.id.RegisterText);
				text.setText(sync_text);
				text.setTypeface(Face.font);
			}

			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the result of the single sign-on activity back to the Facebook object so a pending
		// authorize call can complete and invoke its listener.
		facebook.authorizeCallback(requestCode, resultCode, data);
	}

	/**
	 * Full sign-up path. It authorizes with the email permission, then on success swaps the button
	 * to logout and saves the session. After that it loads the "me" profile, registers the user
	 * with the server and opens a feed dialog for a wall post.
	 */
	public void onFBLogin(View v){
		final View fv = v;
		facebook.authorize(this, new String[] { "email"}, new Facebook.DialogListener() {

			@Override
			public void onComplete(Bundle values) {
				// handle success
				///Enable logout button
				fv.setBackgroundResource(R.drawable.logout);
				fv.setOnTouchListener(new View.OnTouchListener() {
	 				@Override
					public boolean onTouch(View v, MotionEvent theMotion) {
						switch(theMotion.getAction()){
							case MotionEvent.ACTION_DOWN:
								v.setBackgroundResource(R.drawable.logout_down);
								break;
							case MotionEvent.ACTION_UP:
								onFBLogout(v);
						}   
						
						return true;
					} 
				  });
			
				SessionStore.save(facebook, getApplicationContext());
				Drip.tracker.trackPageView("/welcome/");
				Drip.tracker.trackEvent("Get in sync", "Facebook Connect", "Success", 1);
				JSONObject fb_me;
				try {
					facebook.request("me");
					String r =  facebook.request("me");
					// Each getString throws JSONException if a profile field is missing. That
					// skips the server registration and the wall post, and the exception is only
					// printed.
					fb_me = new JSONObject(r);
					// Register the user with the server
					String ans=null;
					// Fields are passed as alternating name and value pairs; when scom is null,
					// the widget's shared communicator is used instead.
					if(scom != null)
						ans = scom.postAns("http://service.example/add-user.php",  "fbid", fb_me.getString("id"), "email", fb_me.getString("email"), 
							"fname", fb_me.getString("first_name"), "lname", fb_me.getString("last_name"),
							"api", "YOUR_API_KEY", "products[0]", Drip.PRODUCT_ID, "link", fb_me.getString("link"), "referredby", "android");
					else
						ans = DripWidget.wCom.postAns("http://service.example/add-user.php",  "fbid", 
						fb_me.getString("id"), "email", fb_me.getString("email"), "fname", fb_me.getString("first_name"), 
						"lname", fb_me.getString("last_name"), "api", "YOUR_API_KEY", "products[0]", Drip.PRODUCT_ID, "link", 
						fb_me.getString("link"), "referredby", "android");				

					// Set before the dialog opens so other screens can tell the user came through
					// sync.
					splash.from_sync = true;
					wallPostDialogListener = new WallPostDialogListener();

					// Prepare the wall post
					Bundle params = new Bundle();
					params.putString("link", "http://short.example/get-app");
					params.putString("picture", "http://service.example/sites/default/files/wallpost_thumb.png");
					params.putString("name", splash.wallPostTitle);
					params.putString("description", splash.wallPostDescription);
					// The feed dialog reports to wallPostDialogListener, which tracks the outcome
					// and requests the created post.
					facebook.dialog(Face.this, "feed", params, wallPostDialogListener);
					// Shows the server's answer; this is reached only when every profile field was
					// present.
					Toast.makeText(getApplicationContext(), ans, Toast.LENGTH_LONG).show();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFacebookError(FacebookError error) {
				Drip.tracker.trackEvent("Get in sync", "Facebook Connect", "Fail", 1);
			}

			@Override
			public void onError(DialogError e) {
				Drip.tracker.trackEvent("Get in sync", "Facebook Connect", "Fail", 1);
			}

			@Override
			public void onCancel() {
				// handle cancel
			}
		});
	}

/**
 * Login used after a logout. Activity code -1 makes the Facebook SDK use its dialog login instead
 * of single sign-on. Unlike onFBLogin, it neither registers the user nor posts to the wall. It
 * only saves the session and swaps the button when the session is valid.
 */
public void onNoFacebookFBLogin(View v){
	final View fv = v;
	facebook.authorize(this, new String[] { "email"} , -1, new Facebook.DialogListener() {

		@Override
		public void onComplete(Bundle values) {
			// handle success
			SessionStore.save(facebook, getApplicationContext());
			Drip.tracker.trackEvent("Get in sync", "Facebook Connect", "Success", 1);
			
			try {
				facebook.request("me");
				String r =  facebook.request("me");
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// The button is switched to logout only if authorization really produced a valid
			// session.
			if(facebook.isSessionValid()) {
				///Enable logout button
				fv.setBackgroundResource(R.drawable.logout);
				fv.setOnTouchListener(new View.OnTouchListener() {
	 				@Override
					public boolean onTouch(View v, MotionEvent theMotion) {
						switch(theMotion.getAction()){
							case MotionEvent.ACTION_DOWN:
								v.setBackgroundResource(R.drawable.logout_down);
								break;
						    case MotionEvent.ACTION_UP:
								onFBLogout(v); 
						}   
						
						return true;
					} 
				  });
			}
		}

		@Override
		public void onFacebookError(FacebookError error) {
			Drip.tracker.trackEvent("Get in sync", "Facebook Connect", "Fail", 1);
		}

		@Override
		public void onError(DialogError e) {
			Drip.tracker.trackEvent("Get in sync", "Facebook Connect", "Fail", 1);
		}

		@Override
		public void onCancel() {
			// handle cancel
		}
	});
}

/**
 * Logs out, saves the session state and marks the SSO logout. It then turns the button back into a
 * login button whose release calls onNoFacebookFBLogin, so a new login goes through the dialog.
 */
public void onFBLogout(View v){
	try {
			facebook.logout(getApplicationContext());
			// Saved right after logout so that the SessionStore.restore in onResume reads the
			// logged-out state.
			SessionStore.save(facebook, getApplicationContext());
			//set the SSOLogoutDone flag to true
			Face.SSOLogoutDone = true;
			
			Button blogin = (Button) findViewById(R.id.facebooklogin);
			blogin.setBackgroundResource(R.drawable.login); 
			blogin.setOnTouchListener(new View.OnTouchListener() {
 				@Override
				public boolean onTouch(View v, MotionEvent theMotion) {
					switch(theMotion.getAction()){
						case MotionEvent.ACTION_DOWN:
							v.setBackgroundResource(R.drawable.login_down);
							break;
					    case MotionEvent.ACTION_UP:
							onNoFacebookFBLogin(v);
					}   
					
					return true;
				} 
			  });
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
}

@Override
public boolean onKeyDown(int keyCode, KeyEvent event)  {
    // The back key opens a confirmation instead of leaving directly. OK cancels all thumbnail
    // download tasks in Lead and Categories, finishes this activity and moves the task to the
    // background. Returning true consumes the key either way.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
        new AlertDialog.Builder(this)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle("Exit")
        .setMessage("Are you sure you want to leave?")
        .setNegativeButton(android.R.string.cancel, null)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	
            	for(Lead.ThumbsDownloadTask dt : Lead.downloadTasks)
            		dt.cancel(true);
            
            	for(Categories.FollowThumbsDownloadTask dt : Categories.downloadTasks)
            		dt.cancel(true);
            
            Face.this.finish();
            moveTaskToBack(true);
            }
        }).show();
        return true;
    }
    return super.onKeyDown(keyCode, event);
}


/**
 * Auth success schedules the registration toast two seconds later. It only does so when this
 * instance is the foreground one and LoginButton.me is set. Removing pending callbacks first means
 * repeated successes show one toast.
 */
public class FaceAuthListener implements SessionEvents.AuthListener {

	public void onAuthSucceed() {
		splash.from_sync = true;
		Drip.tracker.trackEvent("Get in sync", "Facebook Connect", "Success", 1);
		if((FaceContext != null) & (FaceContext == Face.this) && LoginButton.me != null){
        	handler.removeCallbacks(prireto_registration_response);
        	handler.postDelayed(prireto_registration_response, 2000);
        }
	}

	public void onAuthFail(String error) {
		Drip.tracker.trackEvent("Get in sync", "Facebook Connect", "Fail", 1);
	}
}


public class FaceLogoutListener implements SessionEvents.LogoutListener {

	public void onLogoutBegin() {

	}

	public void onLogoutFinish() {

	}
}

/**
 * Logs the response of the wall post request.
 */
public class WallPostRequestListener extends BaseRequestListener {

	/**
	 * Logs the response and extracts its "message" field. "<empty>" remains when the JSON cannot
	 * be parsed or Facebook reports an error.
	 */
	public void onComplete(final String response) {
		Log.d("Facebook-Example", "Got response: " + response);
		String message = "<empty>";
		try {
			JSONObject json = Util.parseJson(response);
		message = json.getString("message");
		} catch (JSONException e) {
			Log.w("Facebook-Example", "JSON Error in response");
		} catch (FacebookError e) {
			Log.w("Facebook-Example", "Facebook Error: " + e.getMessage());
		}

		Log.w("Facebook-Example", "Facebook Error: " + message);
		Face.this.runOnUiThread(new Runnable() {
			public void run() {
			}
		});
	}
	public void onFacebookError(FacebookError e) {}
}

public class WallPostDialogListener extends BaseDialogListener {

	/**
	 * A post_id means the post was published, and it is then fetched asynchronously; a null
	 * post_id is counted as not published.
	 */
	public void onComplete(Bundle values) {
		final String postId = values.getString("post_id");
		if (postId != null) {
			Drip.tracker.trackEvent("Get in sync", "Wall Post", "Published", 1);
			mAsyncRunner.request(postId, new WallPostRequestListener());
		} else {
			Drip.tracker.trackEvent("Get in sync", "Wall Post", "Not Published", 1);
		}
	}

	public void onError(DialogError e) {
		Drip.tracker.trackEvent("Get in sync", "Wall Post", "Error", 1);
	}

	public void onFacebookError(FacebookError e) {
		Drip.tracker.trackEvent("Get in sync", "Wall Post", "Error", 1);
	}
}

/**
 * Stores the new orientation and swaps the registration background. register_lay is assigned in
 * onResume, which has run by the time a visible activity gets configuration changes.
 */
public void onConfigurationChanged(Configuration newConfig) {
	  super.onConfigurationChanged(newConfig);
	  
	  splash.orientation = newConfig.orientation;
	  switch(splash.orientation){
	   	case Configuration.ORIENTATION_PORTRAIT: //Portrait
	   		register_lay.setBackgroundResource(R.drawable.syncfooter);
	   		break;
	   	case Configuration.ORIENTATION_LANDSCAPE: //Landascape
	   		register_lay.setBackgroundResource(R.drawable.cell_gradient);
	   		break;
	   }
	}

	@Override
	public void onResume(){
		super.onResume();
		
		// The banner and pop bar are hidden while this screen is shown; onPause shows the banner
		// again unless no_banner_atall is set.
		Drip.banner_place.setVisibility(View.GONE);
		
		// Looked up on every resume; onConfigurationChanged relies on this field.
		register_lay =  (RelativeLayout) findViewById(R.id.RegisterLay);
		Configuration curConfig = getResources().getConfiguration();
	    switch(curConfig.orientation){
	 	case Configuration.ORIENTATION_PORTRAIT: //Portrait
	 		register_lay.setBackgroundResource(R.drawable.syncfooter);
	 		break;
	 	case Configuration.ORIENTATION_LANDSCAPE: //Landascape
	 		register_lay.setBackgroundResource(R.drawable.cell_gradient);
	 		break;
		}		
		Drip.tracker.trackPageView("/Samsung Galaxy Note II/Get-in-sync");
		Drip.pop_bar.setVisibility(View.GONE);
		
		/** Initialize session objects from a preference store. This allows the facebook session
		object to potentially use an existing session. */
		SessionStore.restore(facebook, this);
		// The session is restored again on resume so that a login or logout made elsewhere is
		// reflected on the button.
		if(facebook.isSessionValid()){
			Button v = (Button) findViewById(R.id.facebooklogin);
			v.setBackgroundResource(R.drawable.logout);
			v.setOnTouchListener(new View.OnTouchListener() {
 				@Override
				public boolean onTouch(View v, MotionEvent theMotion) {
					switch(theMotion.getAction()){
						case MotionEvent.ACTION_DOWN:
							v.setBackgroundResource(R.drawable.logout_down);
							break;
					    case MotionEvent.ACTION_UP:
							onFBLogout(v); 
					}   
					
					return true;
				} 
			  });
		
		}

        
		if(Drip.dialog != null)
			Drip.dialog.hide();
		

		// Marks this instance as foreground again after onPause cleared it, so that
		// FaceAuthListener will post its toast.
		FaceContext = this;
		splash.from_sync = true; 

	}
	
	
public void onPause(){
	super.onPause();

	FaceContext = null;
	splash.from_sync = false;
	if(!splash.no_banner_atall)
		Drip.banner_place.setVisibility(View.VISIBLE);
}

/**
 * Unregisters the same listener instances added in onCreate. The articles-viewed counter is
 * persisted under "ArticlesViewsCounter" only when it is set and positive.
 */
public void onDestroy(){
	super.onDestroy();
	SessionEvents.removeAuthListener(authListener);
	SessionEvents.removeLogoutListener(logoutListener);
	FaceCtx = null;

	if((splash.articlesViewed != null) && (splash.articlesViewed > 0)){
		Settings articleViewsSettings = new Settings("ArticlesViewsCounter");
		articleViewsSettings.WriteSettings(this, splash.articlesViewed.toString());
	}

}

}
