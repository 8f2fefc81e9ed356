/*
 * Stand-in for the AdMob SDK's banner view (an ad service, not rebuilt).
 * There is no ad network here: once a listener is set, it is told that no ad was received.
 */
package com.admob.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(final AdListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onFailedToReceiveAd(AdView.this);
			}
		});
	}
}
