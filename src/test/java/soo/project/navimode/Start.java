/*
 * Runs the app by hand under Robolectric from system properties, and keeps the static helpers that
 * BT_ActivityTest shares. start() installs fake packages and launches BT_Activity, then replays
 * each step. After every step it idles the main looper, follows what the step started and prints
 * the screen, and at the end it draws the window into a PNG. The activity field is replaced by
 * each launch, and forResult keeps the last outside intent that started() saw, which the back step
 * then answers.
 */
package soo.project.navimode;

import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Starts the app on Robolectric as Android does (App and the launcher activity from the manifest):
 * mvn test -Dtest=Start [-Dapps=pkg[=Label],...] [-Dlocale=ko] [-Dtaps=step,step] [-Dshot=file.png]
 * Steps, as a user would do them: row:LABEL, tap:VIEW_ID, bar:N (drag and let go), button:LABEL
 * (of the dialog), back (return from the system screen last opened), restart; and
 * the device's part: overlay (grant drawing over apps), service (turn NaviService on).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	/**
	 * Replaced on restart, so each later step acts on the newest activity.
	 */
	Activity activity;
	/**
	 * Set only by started() for intents aimed at other packages; back hands its cancelled result
	 * to the activity.
	 */
	Intent forResult;

	@Test
	public void start() throws Exception {
		String locale = System.getProperty("locale", "");
		// Qualifiers are set before launch, since the activity reads the locale while it starts.
		if (!locale.isEmpty()) RuntimeEnvironment.setQualifiers(locale);
		// An empty property splits to one empty string, which the isEmpty check skips.
		for (String app : System.getProperty("apps", "").split(",")) {
			String[] a = app.split("=", 2);
			// The label is the last piece: com.a=Alpha gives Alpha, while a bare com.a splits into
			// one piece and uses the package name as its own label.
			if (!app.isEmpty()) install(a[0], a[a.length - 1], 0);
		}
		ActivityController<BT_Activity> controller = launch();
		show();
		for (String step : System.getProperty("taps", "").split(",")) {
			if (step.isEmpty()) continue;
			System.out.println("\n> " + step);
			String[] s = step.split(":", 2);
			switch (s[0]) {
				case "row": tapRow(activity, s[1]); break;
				// The view is found by its resource name at run time, so the name must be an id in
				// the app's resources, such as check_stop.
				case "tap": activity.findViewById(activity.getResources().getIdentifier(s[1], "id", activity.getPackageName())).performClick(); break;
				case "bar":
					SeekBar bar = activity.findViewById(R.id.BSeekBar);
					bar.setProgress(Integer.parseInt(s[1]));
					// Like a drag: the bar is set, then let go, which is when the screen saves.
					shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
					break;
				case "button": dialogButton(s[1]); break;
				case "back": shadowOf(activity).receiveResult(forResult, Activity.RESULT_CANCELED, null); break;
				case "overlay": ShadowSettings.setCanDrawOverlays(true); break;
				case "service": serviceOn(activity); break;
				// The old activity goes through pause, stop and destroy before a new one is built,
				// and preferences carry over, so a restart shows what was saved.
				case "restart": controller.pause().stop().destroy(); controller = launch(); break;
				default: throw new IllegalArgumentException("unknown step " + step);
			}
			// Runs any work the step posted before started() and show() read the results.
			shadowOf(Looper.getMainLooper()).idle();
			started();
			show();
		}
		View screen = activity.getWindow().getDecorView();
		// Skips the check box animations, so the picture shows their final state.
		screen.jumpDrawablesToCurrentState();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		// Under the native graphics mode set on the class, this draws real pixels.
		screen.draw(new Canvas(shot));
		String file = System.getProperty("shot", "target/screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("\nscreenshot: " + file);
	}

	/** The device's part: an installed app with a label and a plain icon of its own colour. */
	static void install(String pkg, String label, int flags) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.flags = flags;
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		shadowOf(pm).installPackage(info);
		// The colour comes from the package name's hash, with the top byte forced to ff so the
		// icon is opaque.
		shadowOf(pm).setApplicationIcon(pkg, new ColorDrawable(0xff000000 | pkg.hashCode()));
	}

	/** The device's part: the user turned NaviService on in the accessibility settings. */
	static void serviceOn(Context context) {
		AccessibilityServiceInfo info = new AccessibilityServiceInfo();
		info.setResolveInfo(new ResolveInfo());
		info.getResolveInfo().serviceInfo = new android.content.pm.ServiceInfo();
		info.getResolveInfo().serviceInfo.packageName = context.getPackageName();
		info.getResolveInfo().serviceInfo.name = NaviService.class.getName();
		shadowOf((AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE))
				.setEnabledAccessibilityServiceList(Collections.singletonList(info));
	}

	/** Launches the settings screen and waits until AppTask has loaded the app list. */
	ActivityController<BT_Activity> launch() throws InterruptedException {
		// setup() takes the activity through create, start, resume and becoming visible, which
		// shows the progress dialog that waitForList then waits on.
		ActivityController<BT_Activity> controller = Robolectric.buildActivity(BT_Activity.class).setup();
		activity = controller.get();
		System.out.println("started " + activity.getLocalClassName() + " with App.getApp() = " + App.getApp());
		waitForList();
		return controller;
	}

	/** Idles the main looper while the progress dialog is up, for ten seconds at the most. */
	static void waitForList() throws InterruptedException {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// The limit is 1000 rounds of 10 ms, so ten seconds. The loop ends early once the
			// dialog is dismissed, and each idle delivers whatever the loader posted to the main
			// thread.
			for (int i = 0; i < 1000 && d instanceof ProgressDialog && d.isShowing(); i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
	}

	static void tapRow(Activity activity, String label) {
		ListView list = activity.findViewById(R.id.list);
		// Only the rows laid out on screen are searched, so the label must be visible; rows()
		// below reads every row instead.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (((TextView) row.findViewById(R.id.app_list_raw_textName)).getText().toString().equals(label)) {
				// The id passed is the position itself.
				list.performItemClick(row, i, i);
				return;
			}
		}
		throw new IllegalArgumentException("no row " + label);
	}

	static void dialogButton(String label) {
		// Only the positive and negative buttons are tried, and the label is compared ignoring
		// case.
		for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
			if (dialog().getButton(which).getText().toString().equalsIgnoreCase(label)) {
				dialog().getButton(which).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new IllegalArgumentException("no button " + label);
	}

	/** The newest question showing on the screen, or null. */
	static AlertDialog dialog() {
		AlertDialog shown = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// A ProgressDialog is also an AlertDialog, so it is left out. The loop keeps the last
			// showing match.
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) shown = (AlertDialog) d;
		}
		return shown;
	}

	/** Follows what the step started: the app's own activities run, others are only named. */
	void started() throws Exception {
		Intent intent;
		while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
			System.out.println("started " + intent);
			ComponentName c = intent.getComponent();
			// Intents for this app's own components are built and run so their effects print;
			// intents for anything else are saved for the back step.
			if (c != null && c.getPackageName().equals(activity.getPackageName())) {
				Activity next = Robolectric.buildActivity(Class.forName(c.getClassName()).asSubclass(Activity.class), intent).setup().get();
				Intent i;
				while ((i = shadowOf(next).getNextStartedActivity()) != null) System.out.println("  it started " + i);
				System.out.println("  and " + (next.isFinishing() ? "finished" : "stays"));
			} else {
				forResult = intent;
			}
		}
	}

	/** Prints what the screen shows. */
	void show() {
		System.out.println("message: \"" + text(R.id.text_message) + "\"");
		System.out.println("install button: " + (activity.findViewById(R.id.install_button).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
		for (int id : new int[] {R.id.check_bluetooth_volume, R.id.check_icon_set, R.id.check_stop}) {
			CheckBox box = activity.findViewById(id);
			System.out.println("[" + (box.isChecked() ? "x" : " ") + "] " + box.getText());
		}
		System.out.println("volume: " + text(R.id.text_blue_volume));
		for (String row : rows(activity)) System.out.println("  " + row);
		if (dialog() != null) System.out.println("dialog: " + shadowOf(dialog()).getMessage());
	}

	/** The list's rows as shown: "(x) Label" for the chosen app, "( ) Label" for the others. */
	static List<String> rows(Activity activity) {
		ListView list = activity.findViewById(R.id.list);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is made from the adapter with no view to reuse, so the result covers every
			// item and not only the rows on screen.
			View row = list.getAdapter().getView(i, null, list);
			rows.add("(" + (((CheckBox) row.findViewById(R.id.app_list_raw_check)).isChecked() ? "x" : " ") + ") "
					+ ((TextView) row.findViewById(R.id.app_list_raw_textName)).getText());
		}
		return rows;
	}

	String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
