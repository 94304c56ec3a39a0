/* Stand-in for the InMobi SDK (not in this project): only what App calls. */
package com.inmobi.sdk;

import android.content.Context;

import org.json.JSONObject;

public class InMobiSdk {
	/** Loads no ads. */
	public static void init(Context context, String accountId, JSONObject consent) {
	}
}
