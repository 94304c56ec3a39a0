/* Stand-in for the Facebook Audience Network SDK (not in this project): only what App calls. */
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
	/** The app runs no separate ads process here. */
	public static boolean isInAdsProcess(Context context) {
		return false;
	}

	public static InitSettingsBuilder buildInitSettings(Context context) {
		return new InitSettingsBuilder();
	}

	public static class InitSettingsBuilder {
		/** Loads no ads. */
		public void initialize() {
		}
	}
}
