/*
 * One-screen activity: onCreate inflates R.layout.about and loads the extra as a URL into its
 * aboutWebView.
 */
package prireto.samsung.galaxy.noteii;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

//shows the page named by the site_name extra
public class About extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The WebView exists only after this inflation, so findViewById must come after it.
		setContentView(R.layout.about);
		WebView aboutWebView = (WebView) findViewById(R.id.aboutWebView);
		aboutWebView.loadUrl(getIntent().getStringExtra("site_name"));
	}
}
