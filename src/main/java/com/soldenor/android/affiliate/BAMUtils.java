/*
 * Turns affiliate links into tracked installs: openUrl follows a link's HTTP redirects until it
 * reaches a target that is not HTTP, such as a market URI. It records that target's package id and
 * referrer with InstallsTrackerService, then opens it. The other helpers store one string
 * preference, test whether a package is installed, pack and unpack string maps as runs of
 * "-name=value", and post name/value pairs through serverCom to a path under BAM_API.
 */
package com.soldenor.android.affiliate;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import prireto.samsung.galaxy.noteii.serverCom;

public class BAMUtils {

	static final String BAM_API = "http://api.buzzrank.com";

	public static class Response {
		private final String response;

		Response(String response) {
			this.response = response;
		}

		public String getStringResponse() {
			return response;
		}
	}

	public static void savePreference(SharedPreferences settings, String key, String value) {
		// commit writes before returning, so the value is already stored when this method ends.
		settings.edit().putString(key, value).commit();
	}

	public static boolean isPackageInstalled(Context context, String packageName) {
		try {
			// Only the lookup matters here; a package that is not installed throws
			// NameNotFoundException, which becomes false.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	//"-name=timestamp_referrer" entries one after another
	public static HashMap<String, String> string2Hash(String list) {
		HashMap<String, String> hash = new HashMap<String, String>();
		// Example: "-a=1_x-b=2" splits into "", "a=1_x" and "b=2", so the map holds a→"1_x" and
		// b→"2".
		for (String entry : list.split("-")) {
			int eq = entry.indexOf('=');
			// eq > 0 skips the leading empty piece, pieces with no '=' and pieces that start with
			// '='; a repeated name keeps its last value.
			if (eq > 0)
				hash.put(entry.substring(0, eq), entry.substring(eq + 1));
		}
		return hash;
	}

	public static String hash2String(HashMap<String, String> hash) {
		StringBuilder list = new StringBuilder();
		// Each entry starts with "-", so string2Hash drops the empty first piece; the order
		// follows HashMap iteration, and an empty map gives "".
		for (Map.Entry<String, String> entry : hash.entrySet())
			list.append("-").append(entry.getKey()).append("=").append(entry.getValue());
		return list.toString();
	}

	//posts the name/value pairs to the BAM API at path
	public static Response http(boolean post, String path, boolean json, Context context,
			String... namesAndValues) throws IOException {
		// Only path and namesAndValues reach serverCom; the answer string is wrapped as it is.
		return new Response(new serverCom().postAns(BAM_API + path, namesAndValues));
	}

	//follows a BAM link to its market page, tracks the install of that app and opens the page
	public static void openUrl(Context context, String url) {
		String target = url;
		try {
			while (target.startsWith("http")) {
				HttpURLConnection con = (HttpURLConnection) new URL(target).openConnection();
				// With redirects off, each hop's Location header can be read; the loop ends at the
				// first target that does not start with "http" or that has no Location.
				con.setInstanceFollowRedirects(false);
				String location = con.getHeaderField("Location");
				con.disconnect();
				if (location == null)
					break;
				target = location;
			}
		} catch (IOException e) {
			// On a network error, target keeps the last hop reached and is still opened.
			Log.e("bam", "could not follow " + url, e);
		}
		Uri market = Uri.parse(target);
		String packageName = market.getQueryParameter("id");
		if (packageName != null) {
			String referrer = market.getQueryParameter("referrer");
			InstallsTrackerService.addInstallToTrack(PreferenceManager.getDefaultSharedPreferences(context),
					packageName, referrer == null ? "" : referrer);
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, market);
		// NEW_TASK lets the view start when context is not an Activity, for example a service.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
