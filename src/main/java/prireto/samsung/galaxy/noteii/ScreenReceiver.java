/*
 * Records screen state in DripWidget.screen_on and, whenever the screen turns on, starts
 * DripWidget.UpdateService through one intent cached in DripWidget.serviceIntent.
 */
package prireto.samsung.galaxy.noteii;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ScreenReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent){
		if (intent
				.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			DripWidget.screen_on = false;
		} else if (intent
				.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			try {
				DripWidget.screen_on = true;
				if (DripWidget.serviceIntent == null)
					DripWidget.serviceIntent = new Intent(
							context,
							DripWidget.UpdateService.class);
				context.startService(DripWidget.serviceIntent);
			} catch (Exception e) {
				// Failures starting the service are printed and logged under the "Drip" tag, not
				// propagated.
				e.printStackTrace();
				Log.i("Drip", String.valueOf(e.getMessage()));
				Log.i("Drip", "in in screen reciever");
			}
		}
	}

}
