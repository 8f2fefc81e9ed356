/*
 * In onCreate, fetches a feed through serverCom and cuts it into items on "<item>" with the Lead
 * helpers. Each item's title goes into the shared static Drip.deals list and its link into links
 * at the same index, so a tapped position maps to its own link. onResume hides Drip.pop_bar.
 */
package prireto.samsung.galaxy.noteii;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.IOException;
import java.util.ArrayList;

//the deals tab: lists the titles of the deals feed, a tap opens the deal's link
public class Deals extends ListActivity {

	private ArrayList<String> links = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Drip.deals is static, so without this clear a second launch would append the titles
		// again after the old ones.
		Drip.deals.clear();
		try {
			String feed = new serverCom().getAns(getIntent().getStringExtra("site_name"), "", "");
			if (!feed.equalsIgnoreCase(serverCom.NO_FEED)) {
				String[] raw_items = Lead.splitter(Lead.validator(feed), "<item>");
				// Index 0 is the text before the first <item>, so items start at 1.
				for (int i = 1; i < raw_items.length; i++) {
					// +7 and +6 skip the lengths of "<title>" and "<link>"; an item that lacks
					// either tag makes substring throw.
					Drip.deals.add(raw_items[i].substring(raw_items[i].indexOf("<title>") + 7, raw_items[i].indexOf("</title>")));
					links.add(raw_items[i].substring(raw_items[i].indexOf("<link>") + 6, raw_items[i].indexOf("</link>")));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The adapter shows Drip.deals itself, so the list stays empty when the feed equals
		// NO_FEED or the fetch fails.
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, Drip.deals));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(links.get(position))));
	}

	@Override
	public void onResume() {
		super.onResume();
		Drip.pop_bar.setVisibility(View.GONE);
	}
}
