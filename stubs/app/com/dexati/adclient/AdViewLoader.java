// Stand-in for the ad service's banner loader (com.dexati.adclient), which no registry serves.
// No ad is loaded: the given layout is left as it is.
package com.dexati.adclient;

import android.app.Application;
import android.widget.LinearLayout;

public final class AdViewLoader {
	private AdViewLoader() {
	}

	public static void loadAd(Application application, LinearLayout layout, String placement, int widthDp,
			int heightDp, int refresh) {
	}
}
