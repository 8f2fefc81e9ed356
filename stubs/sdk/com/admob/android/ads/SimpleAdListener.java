/*
 * Stand-in for the AdMob SDK's no-op listener base (an ad service, not rebuilt).
 */
package com.admob.android.ads;

public class SimpleAdListener implements AdListener {
	public void onReceiveAd(AdView adView) {
	}

	public void onFailedToReceiveAd(AdView adView) {
	}

	public void onReceiveRefreshedAd(AdView adView) {
	}

	public void onFailedToReceiveRefreshedAd(AdView adView) {
	}
}
