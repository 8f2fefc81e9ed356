/*
 * Stand-in for the AdMob SDK (an ad service, not rebuilt): keeps the publisher id only.
 */
package com.admob.android.ads;

public class AdManager {

	private static String publisherId;

	public static void setPublisherId(String id) {
		publisherId = id;
	}
}
