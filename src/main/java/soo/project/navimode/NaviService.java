package soo.project.navimode;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

/**
 * The app's accessibility service; BT_Activity shows the auto-stop option as on only while the
 * user has it enabled in the system's accessibility settings.
 */
public class NaviService extends AccessibilityService {
	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
	}

	@Override
	public void onInterrupt() {
	}
}
