package soo.project.navimode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Shows nothing: opens the system's accessibility settings, where NaviService is turned on, and
 * closes.
 */
public class Dummy_Activity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
		finish();
	}
}
