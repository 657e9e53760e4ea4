// Stand-in for the ad service's client (com.dexati.adclient), which no registry serves.
// It never has an ad: every check answers false and nothing is shown, so each screen takes
// its no-ad path.
package com.dexati.adclient;

import android.app.Activity;
import android.app.Application;

public final class AdManager {
	private AdManager() {
	}

	public static void initialize(Application application) {
	}

	public static void init(Application application) {
	}

	public static boolean isAdReady(Application application) {
		return false;
	}

	public static boolean isAdAvailable(Application application) {
		return false;
	}

	public static boolean isAdLoaded(Application application) {
		return false;
	}

	public static boolean isReady(Application application) {
		return false;
	}

	public static boolean shouldShowAd(Application application) {
		return false;
	}

	public static boolean isExitAdReady(Application application) {
		return false;
	}

	public static boolean isExitAdAvailable(Application application) {
		return false;
	}

	public static void showAd() {
	}

	public static void show() {
	}

	public static void showExitAd(Activity activity) {
	}
}
