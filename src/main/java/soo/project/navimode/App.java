/*
 * Initializes the Audience Network and InMobi ad SDKs when the process starts. It also keeps the
 * Application instance in a static field, which getApp hands to other code.
 */
package soo.project.navimode;

import android.app.Application;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.inmobi.sdk.InMobiSdk;

import org.json.JSONException;
import org.json.JSONObject;

public class App extends Application {
	static App app = null;
	@Override
	 public void onCreate() {
	super.onCreate();
	AdSettings.setDebugBuild(false);
	AudienceNetworkAds.isInAdsProcess(this);
	AudienceNetworkAds.buildInitSettings(this).initialize();
	// getApp returns null until this assignment runs inside onCreate.
	app=this;
	JSONObject consentObject = new JSONObject();
	try {
		    consentObject.put("gdpr_consent_available", false);
		    consentObject.put("gdpr", "0");
		} catch (JSONException e) {
		}
		InMobiSdk.init(this, "YOUR_INMOBI_ACCOUNT_ID", consentObject);
	}
	
	public static App getApp()
	{
		return app;
	}
}
