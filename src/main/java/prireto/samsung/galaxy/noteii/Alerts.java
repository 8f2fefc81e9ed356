/*
 * Builds and shows a modal dialog with the given title, the app icon and a body parsed as HTML
 * into a white-text TextView whose links respond to taps; its single OK button only closes the
 * dialog.
 */
package prireto.samsung.galaxy.noteii;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

public class Alerts {

	public static void showAlert(final String title, final String body, final Context ctx) {

		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

		builder.setTitle(title);
		builder.setIcon(R.drawable.icon);

		TextView bodyTextView = new TextView(ctx);
		bodyTextView.setCompoundDrawablePadding(50);
		bodyTextView.setPadding(10, 0, 10, 0);
		bodyTextView.setTextColor(ctx.getResources().getColor(R.color.white));
		SpannableString s = new SpannableString(body);
		Linkify.addLinks(s, Linkify.WEB_URLS);
		// Html.fromHtml turns tags such as anchors into styled spans, and LinkMovementMethod on
		// the next line is what makes those link spans open when tapped.
		bodyTextView.setText(Html.fromHtml(body));
		bodyTextView.setMovementMethod(LinkMovementMethod.getInstance());
		builder.setView(bodyTextView);

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {

			}

		});

		AlertDialog ad = builder.create();
		ad.show();
	}
}
