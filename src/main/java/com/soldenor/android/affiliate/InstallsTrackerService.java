/*
 * Keeps a list of tracked app installs in default shared preferences under one key, and when
 * started with a package name that is on that list, reports the tracked packages that are now
 * installed to the install-tracking endpoint. addInstallToTrack stores each entry as a package
 * name mapped to its tracking time and referrer, and removeInstallToTrack drops one.
 * onHandleIntent reads the list, drops entries older than a day, sends one HTTP report, then
 * writes back what should stay depending on whether the server answered OK. Every method rewrites
 * the whole preference value, so they all share that single string.
 */
package com.soldenor.android.affiliate;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Iterator;

public class InstallsTrackerService extends IntentService {

	/**
	 * Preference key holding every tracked install; read and rewritten whole by onHandleIntent,
	 * addInstallToTrack and removeInstallToTrack.
	 */
	static final String INSTALLS_TO_TRACK_PREFS_KEY = "bam.track.installs";


	public InstallsTrackerService() {
		super("InstallsTrackerService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Taken once so every entry is aged against the same instant.
		long 						currentTimeMillis = System.currentTimeMillis();

		SharedPreferences  			settings 		= PreferenceManager.getDefaultSharedPreferences(this);        
		String 						packageName 	= intent.getStringExtra("packageName");
		
		Log.d("bam", "Tracking install for " + packageName);
		
		HashMap<String,String> 	   installedPkgToTrackMap = getInstalledPkgToTrackMap(settings);
		
		// Nothing tracked means nothing to report, and the stored value is left as is.
		if(installedPkgToTrackMap==null||installedPkgToTrackMap.size()==0) return;
		
		HashMap<String,String> 	   installedPkgToTrackMapPersist = new HashMap<String,String>();
		
		// Snapshot written back if the report fails, so tracked entries survive a failed call.
		HashMap<String,String> 	   hashToPersist = (HashMap<String,String>) installedPkgToTrackMap.clone();
	    
		// Only an install of a tracked package starts the pass; any other package leaves the
		// stored list unchanged.
		if (!installedPkgToTrackMap.containsKey(packageName)){
			Log.d("bam", "The install doesn't come from us");
			return ;
		}
		
		//UPDATE REMOVE INSTALLED BEING TRACKED
		BAMUtils.savePreference(settings, InstallsTrackerService.INSTALLS_TO_TRACK_PREFS_KEY, "");

		// The stored list was cleared just above, so every exit below must write back whatever
		// should stay tracked; these builders collect the report for installed packages.
		StringBuilder pNamesSB 		=  new StringBuilder();
		StringBuilder referrersSB 	=  new StringBuilder();
		
	    Iterator<String>  iter = installedPkgToTrackMap.keySet().iterator();

	    while(iter.hasNext()){
	    	String 	currentPackageName 	= iter.next();
			String 	value 				= installedPkgToTrackMap.get(currentPackageName);
			
			try {
	    	long 	ts 					= 0;
			String 	referrer 			= "";
			int 	dashIdx 			= value.indexOf("_"); //0_referrer or ts_referrer
	    	// A value without an underscore is skipped and stays in the snapshot unchanged; a
	    	// non-numeric prefix ends in the catch below with the same effect.
	    	if(dashIdx==-1) continue;
	    	ts 			= Long.parseLong(  value.substring(0, dashIdx)  );
	    	referrer 	= value.substring(dashIdx + 1, value.length());
	    	
	    	// A zero timestamp never expires. Otherwise the limit is 86,400,000 ms: an entry
	    	// tracked at 1,000,000,000 expires once the clock passes 1,086,400,000, and it is then
	    	// dropped from the snapshot and not reported.
	    	if(ts!=0&&ts+1000*60*60*24 < currentTimeMillis){//older than 24h
	    		//the install is not coming from a URL we give the user!
	    		if(BAMUtils.isPackageInstalled(this, currentPackageName)){
	    			Log.w("bam", "install NOT coming from BAM -> k["+currentPackageName+"] ts["+ts+"] referrer["+referrer+"]");
	    		}
	    		//remove it from hashToPersist
	    		hashToPersist.remove(currentPackageName);
	    		continue;
	    	}
	    	
	    	//sets clone as 0_referrer
	    	hashToPersist.put(currentPackageName, "0_" + referrer);
	    	
			// The snapshot entry was reset to 0_referrer just above, so after a failed report it
			// is kept without expiry; a pending entry saved here keeps its original timestamp if
			// the report succeeds.
			if(!BAMUtils.isPackageInstalled(this, currentPackageName)){
				//if the tracked pkg is not installed yet just keep it until it's installed
				Log.w("bam", "package not installed -> pkgName["+currentPackageName+"]");
				installedPkgToTrackMapPersist.put(currentPackageName, ts+"_"+referrer);
  			} else {
  				// Packages and referrers are joined in step: installed packages a and b with
  				// referrers r1 and r2 give "a,b" and "source=r1,source=r2".
  				if(pNamesSB.length()>0){
  					pNamesSB.append(",").append(currentPackageName);
  					referrersSB.append(",source=").append(referrer);
  				} else {
  					pNamesSB.append(currentPackageName);
  					referrersSB.append("source=").append(referrer);
  				}
	    	}
	    	
			} catch(NumberFormatException nfe){
				Log.e("bam", "error:" + currentPackageName + " value:" + value, nfe);
			}
	    }

	    // With nothing installed to report, only the still-pending entries are saved, and expired
	    // ones are gone.
	    if(pNamesSB==null||pNamesSB.length()==0){ // no new/untracked install found :) keep the pending ones
	    	BAMUtils.savePreference(settings, InstallsTrackerService.INSTALLS_TO_TRACK_PREFS_KEY, BAMUtils.hash2String(installedPkgToTrackMapPersist));
	    	return;
	    }
		
	    String  res = null;
	    
	    String  userAgent = "";
	    try {
	    	// Creating a WebView can throw here; the user agent then stays empty and the report is
	    	// still sent.
	    	userAgent = new WebView(this).getSettings().getUserAgentString();
	    } catch(Exception e){}
		
		try {
			res = BAMUtils.http(true, "/api/json/apptrack/install", true, this, 
					 									"WBUserAgent", userAgent, 
					 									"pNames", pNamesSB.toString(),
					 									"referrers", referrersSB.toString()).getStringResponse();
		} catch (Exception e){
			Log.e("bam", "InstallsTrackerService - exception calling /api/json/apptrack/install ["+ pNamesSB +"]", e);
		}
		
		// Success needs the exact body ["OK"]; any other reply, a null or an exception falls
		// through to restoring the snapshot.
		if(res!=null&&res.length()!=0&&"[\"OK\"]".equals(res)){
			// When nothing is pending, the preference stays empty as it was cleared earlier.
			if(installedPkgToTrackMapPersist!=null&&installedPkgToTrackMapPersist.size()>0)
				BAMUtils.savePreference(settings, InstallsTrackerService.INSTALLS_TO_TRACK_PREFS_KEY, BAMUtils.hash2String(installedPkgToTrackMapPersist));
			return ; // http call succeeded
		}

		// After a failed report the snapshot is saved, with expired entries removed and processed
		// ones set to timestamp 0 so they are retried without expiring.
		if(hashToPersist!=null&&hashToPersist.size()>0)
			BAMUtils.savePreference(settings, InstallsTrackerService.INSTALLS_TO_TRACK_PREFS_KEY,  BAMUtils.hash2String(hashToPersist));
	}
	
	/**
	 * Reads the stored string, empty when absent, and converts it with BAMUtils.string2Hash; the
	 * caller also handles a null result.
	 */
	private HashMap<String,String> getInstalledPkgToTrackMap(SharedPreferences settings){
		
		String  			 	appsToTrack 	  = settings.getString(InstallsTrackerService.INSTALLS_TO_TRACK_PREFS_KEY, "");
		HashMap<String,String>  appsToTrackHash   = BAMUtils.string2Hash(appsToTrack);
		
		return appsToTrackHash;
	}
	
	
	/**
	 * Add app installed to map which will be checked against current user apps
	 * @param settings
	 * @param packageName
	 * @param referrer
	 */
	public static void addInstallToTrack(SharedPreferences settings, String packageName, String referrer){
		
		StringBuilder   		sb 				 = new StringBuilder();
		
		String  			 	appsToCheck 	 = settings.getString(InstallsTrackerService.INSTALLS_TO_TRACK_PREFS_KEY, "");

		// contains is a substring test on the whole stored string, so removal is also attempted
		// when the name only appears inside another entry, and removeInstallToTrack then drops
		// only an exact key.
		if(!"".equals(appsToCheck)&&appsToCheck.contains(packageName)){
			//there is another unconfirmed install for the same pkg so we remove it
			InstallsTrackerService.removeInstallToTrack(settings, packageName);
			
			// Re-read so the new entry is appended to the list without the removed one.
			appsToCheck 	 = settings.getString(InstallsTrackerService.INSTALLS_TO_TRACK_PREFS_KEY, "");
		}
		
		//key: package name
		//value: current timestamp_referrer
		sb.append(appsToCheck).append("-").append(packageName).append("=").append(System.currentTimeMillis()).append("_").append(referrer);
		
		BAMUtils.savePreference(settings, InstallsTrackerService.INSTALLS_TO_TRACK_PREFS_KEY, sb.toString());
	}
	
	
	/**
	 * Rebuilds the stored string without the given package by a round trip through string2Hash and
	 * hash2String.
	 */
	public static void removeInstallToTrack(SharedPreferences settings, String packageName){
		String 					appsToTrack 		= settings.getString(InstallsTrackerService.INSTALLS_TO_TRACK_PREFS_KEY, "");
		
		HashMap<String,String>  appsToTrackHash = BAMUtils.string2Hash(appsToTrack);
		
		appsToTrackHash.remove(packageName);
		
		BAMUtils.savePreference(settings, InstallsTrackerService.INSTALLS_TO_TRACK_PREFS_KEY, BAMUtils.hash2String(appsToTrackHash));
	}
}
