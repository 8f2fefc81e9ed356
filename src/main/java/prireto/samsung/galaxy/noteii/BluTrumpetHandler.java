/*
 * Resolves an ad campaign link to a final address and opens it. launch shows a progress dialog and
 * runs process on a worker thread. process builds the API URL when none was given, fetches JSON
 * through serverCom and reads the impression and click URLs from the first creative of the first
 * ad. It then requests the impression URL, follows the click URL's redirects and opens the final
 * address. Any exception on that path logs a tracking event and opens the original link instead.
 */
package prireto.samsung.galaxy.noteii;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings.Secure;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BluTrumpetHandler {

	private serverCom sc;
	private Handler handler;
	private String url;
	private String apiURL;
	private boolean done;
	private boolean error;
	private String clickURL;
	private String impressionURL;
	private ProgressDialog loading;

	/**
	 * When is_api_only is true, url is the API endpoint itself and process skips generateApiLink;
	 * otherwise apiURL stays null until process builds it.
	 */
	public BluTrumpetHandler(String url, boolean is_api_only) {
		if (is_api_only)
			apiURL = url;
		this.url = url;

		sc = new serverCom();

	}

	public boolean isCampaign() {
		if (url.contains("apps.blutrumpet.com"))
			return true;
		return false;
	}

	private void generateApiLink(Context ctx) throws Exception {
		// Takes the text after a '#' in url that starts with the apps.blutrumpet.com address;
		// group(1) excludes the '#'.
		Pattern pattern = Pattern.compile("#(http://apps\\.blutrumpet.com/.*)");
		Matcher matcher = pattern.matcher(url);
		if (!matcher.find()) {
			throw new Exception("bluetrumpt link was not found");
		} else {
			String emptyAPI = matcher.group(1);
			String androidID = Secure.getString(ctx.getContentResolver(), Secure.ANDROID_ID);
			String platform = "android";
			String randomNumber = ((Integer) (new Random().nextInt())).toString();

			// Each placeholder is replaced if present and appended as a parameter if not, e.g. a
			// template with no placeholders gains "&xid=<android
			// id>&c.userplatform=android&cb=<random int>".
			if (emptyAPI.contains("{UDID_OR_ANDROID_ID}"))
				emptyAPI = emptyAPI.replace("{UDID_OR_ANDROID_ID}", androidID);
			else
				emptyAPI += "&xid=" + androidID;

			if (emptyAPI.contains("{PLATFORM}"))
				emptyAPI = emptyAPI.replace("{PLATFORM}", platform);
			else
				emptyAPI += "&c.userplatform=" + platform;

			if (emptyAPI.contains("{RANDOM_NUMBER}"))
				emptyAPI = emptyAPI.replace("{RANDOM_NUMBER}", randomNumber);
			else
				emptyAPI += "&cb=" + randomNumber;

			apiURL = emptyAPI;
		}
	}

	public void launch(final Context ctx) {

		// The dialog and the Handler are created on the calling thread, so launch must run on a
		// thread with a Looper; the finally block posts the dismiss back to that thread.
		loading = ProgressDialog.show(ctx, "", "Loading. Please wait...", true);

		handler = new Handler();

		new Thread() {
			@Override
			public void run() {
				try {
					process(ctx);
				}

				catch (Exception e) {
					Drip.tracker.trackEvent("Outbound Traffic", "BluTrumpet Error", url, 1);

					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					ctx.startActivity(browserIntent);
				} finally {
					handler.post(new Runnable() {

						public void run() {

							loading.dismiss();
						}
					});

				}
			}
		}.start();

	}

	private void process(Context ctx) throws Exception {
		if (apiURL == null) {
			generateApiLink(ctx);
		}

		String apiResult = sc.getAns(apiURL, "", "");

		apiResponseParser(apiResult);

		// report the impression; the response is not used
		sc.getAns(Uri.parse(impressionURL).toString(), "", "");

		String googlePlayURL = redirectToGooglePlay(clickURL);

		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(googlePlayURL));
		ctx.startActivity(browserIntent);

	}

	private void apiResponseParser(String apiResult) throws JSONException {
		JSONObject json = new JSONObject(apiResult);

		JSONObject ads = json.getJSONObject("ads");
		JSONArray adsArray = ads.getJSONArray("ad");
		JSONObject ad = adsArray.getJSONObject(0);
		JSONArray creatives = ad.getJSONArray("creative");
		JSONObject creative = creatives.getJSONObject(0);
		JSONObject tracking = creative.getJSONObject("tracking");

		impressionURL = tracking.getString("impression");
		clickURL = tracking.getString("click");

	}

	public static String playToMarketProtocol(String url) {
		// Fix from play.google.com to Google Play market schema
		if (url.contains("https://play.google.com/store/apps/"))
			url = url.replace("https://play.google.com/store/apps/", "market://");
		if (url.contains("http://play.google.com/store/apps/"))
			url = url.replace("http://play.google.com/store/apps/", "market://");

		return url;
	}

	/**
	 * Follows redirects by hand with automatic redirects turned off, recursing on the last
	 * Location header. When a response has no Location header or a request fails, the exception is
	 * swallowed and that level's URL is returned, e.g. A→B→C with C not redirecting gives C.
	 */
	public static String redirectToGooglePlay(String url) {

		HttpGet request = new HttpGet(url);
		DefaultHttpClient http_client = new DefaultHttpClient();
		HttpClientParams.setRedirecting(http_client.getParams(), false);
		String url_ans;
		try {
			HttpResponse response = http_client.execute(request);
			Header[] locations = response.getHeaders("Location");
			if (locations == null || locations.length == 0)
				throw new Exception("Location header was not found");

			url_ans = locations[locations.length - 1].getValue();

			url = redirectToGooglePlay(url_ans);

		} catch (Exception e) {

		} finally {
			http_client.getConnectionManager().shutdown();
		}

		return url;
	}

	public boolean isReady() {
		return done;
	}

	public boolean isError() {
		return error;
	}
}
