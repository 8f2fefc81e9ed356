package com.soldenor.android.affiliate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//an app was installed: let InstallsTrackerService check whether it came from a BAM link
public class PackageAddedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, InstallsTrackerService.class);
		service.putExtra("packageName", intent.getData().getSchemeSpecificPart());
		context.startService(service);
	}
}
