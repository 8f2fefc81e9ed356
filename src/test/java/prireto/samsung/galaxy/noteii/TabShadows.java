/*
 * The empty shadows add nothing beyond ShadowActivity and ShadowViewGroup, so the framework code
 * of those classes runs; LocalActivityManagerShadow replaces the manager's methods with a map from
 * tab id to an activity built by Robolectric, plus a current id that its getters read.
 */
package prireto.samsung.galaxy.noteii;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/*
 * Robolectric's own shadows don't run a real TabActivity, and the real LocalActivityManager
 * can't launch under it. These let the framework's tab code run and
 * start each tab's activity as Robolectric starts activities.
 */
public class TabShadows {

	@Implements(ActivityGroup.class)
	public static class ActivityGroupShadow extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class TabActivityShadow extends ShadowActivity {
	}

	@Implements(TabHost.class)
	public static class TabHostShadow extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {
	}

	@Implements(LocalActivityManager.class)
	public static class LocalActivityManagerShadow {
		/**
		 * One activity per tab id, built on the first startActivity for that id; later calls reuse
		 * it and ignore their intent, so a tab keeps its state when it is left and reopened.
		 */
		private final Map<String, Activity> activities = new HashMap<String, Activity>();
		private String currentId;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			Activity activity = activities.get(id);
			if (activity == null) {
				Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				activity = Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume().get();
				activities.put(id, activity);
			}
			// Set on reuse too, so returning to an earlier tab makes getCurrentActivity give that
			// tab's activity again.
			currentId = id;
			return activity.getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return activities.get(currentId);
		}

		@Implementation
		protected String getCurrentId() {
			return currentId;
		}

		@Implementation
		protected Activity getActivity(String id) {
			return activities.get(id);
		}
	}
}
