/* Stand-in for the Facebook Audience Network SDK (not in this project): only what App calls. */
package com.facebook.ads;

public class AdSettings {
	public static void setDebugBuild(boolean debugBuild) {
	}
}
