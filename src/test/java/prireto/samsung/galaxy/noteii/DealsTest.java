package prireto.samsung.galaxy.noteii;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DealsTest extends ServerBacked {

	@Test
	public void theDealsTabListsTheDealsAndATapOpensItsLink() throws Exception {
		Deals deals = (Deals) tab(startApp(), "Deals");

		assertEquals(View.GONE, Drip.pop_bar.getVisibility());
		assertEquals(2, deals.getListAdapter().getCount());
		assertEquals("Note II flip cover, 40% off", deals.getListAdapter().getItem(0));
		deals.getListView().performItemClick(null, 1, 1);
		Intent open = shadowOf(deals).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://shop.example/s-pen", open.getDataString());
	}

	@Test
	public void withTheServerDownTheListIsEmpty() throws Exception {
		startApp();
		Intent dealsIntent = Drip.tabs.get(Drip.DEALS).getIntent();
		server.stop();
		try {
			Drip.deals = new ArrayList<String>();
			Deals deals = Robolectric.buildActivity(Deals.class, dealsIntent).setup().get();
			assertEquals(0, deals.getListAdapter().getCount());
		} finally {
			startServer();
		}
	}
}
