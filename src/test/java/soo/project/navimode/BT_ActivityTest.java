/*
 * Robolectric tests that drive BT_Activity through its real launch, with the device faked by
 * Start's helpers: installed packages, overlay permission and the enabled accessibility service.
 * Each test seeds the default SharedPreferences, opens the screen and waits for the progress
 * dialog to close, then clicks views or dialog buttons. It checks the saved keys bluetooth_app,
 * bluetooth_volume, bluetooth_volume_set, icon_set and force_stop_set, the shown icon and message,
 * and the list rows that Start.rows renders.
 */
package soo.project.navimode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.Arrays;

/** What the settings screen does, each through BT_Activity as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class BT_ActivityTest {
	/**
	 * The same default preferences file the screen reads, so values committed here before open()
	 * are what the activity starts from.
	 */
	final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	/**
	 * Used to compare the shown icon, by identity, with the drawable Start.install registered for
	 * a package.
	 */
	final PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
	BT_Activity activity;

	/** Drawing over other apps is granted unless a test says otherwise. */
	@Before
	public void grantOverlay() {
		ShadowSettings.setCanDrawOverlays(true);
	}

	/**
	 * Needs every fake package and preference in place first, because the screen reads them only
	 * while it starts; calling it again within a test builds a fresh activity over the same
	 * preferences.
	 */
	BT_Activity open() throws InterruptedException {
		activity = Robolectric.buildActivity(BT_Activity.class).setup().get();
		Start.waitForList();
		return activity;
	}

	<T extends View> T view(int id) {
		return activity.findViewById(id);
	}

	String message() {
		return this.<TextView>view(R.id.text_message).getText().toString();
	}

	boolean showsEmpty() {
		// True when the app image shows R.drawable.empty, which is what the screen shows once no
		// app is chosen.
		return shadowOf(this.<ImageView>view(R.id.image_blue_app).getDrawable()).getCreatedFromResId() == R.drawable.empty;
	}

	@Test
	public void startFillsTheScreenFromSavedSettingsAndListsThirdPartyAppsByLabel() throws Exception {
		sp.edit().putBoolean("bluetooth_volume_set", true).putInt("bluetooth_volume", 7)
				.putString("bluetooth_app", "com.b").commit();
		Start.install("com.a", "Zulu", 0);
		Start.install("com.b", "Beta", 0);
		Start.install("com.z", "Alpha", 0);
		Start.install("com.sys", "Clock", ApplicationInfo.FLAG_SYSTEM);
		Start.install("com.upd", "Maps", ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);

		// Built here rather than through open() so that the progress dialog can be caught while
		// the list is still loading.
		activity = Robolectric.buildActivity(BT_Activity.class).setup().get();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		Start.waitForList();

		// The application Robolectric created is the App from the manifest, and App.getApp hands
		// out that same instance.
		assertSame(RuntimeEnvironment.getApplication(), App.getApp());
		// The loaded list has dismissed the progress dialog, so waitForList returned because the
		// loading finished and not because it hit its limit.
		assertFalse(progress.isShowing());
		assertTrue(this.<CheckBox>view(R.id.check_bluetooth_volume).isChecked());
		// Checked with no icon_set saved, because grantOverlay allowed drawing over apps.
		assertTrue(this.<CheckBox>view(R.id.check_icon_set).isChecked());
		assertFalse(this.<CheckBox>view(R.id.check_stop).isChecked());
		assertEquals(7, this.<SeekBar>view(R.id.BSeekBar).getProgress());
		assertEquals("7", this.<TextView>view(R.id.text_blue_volume).getText().toString());
		assertSame(pm.getApplicationIcon("com.b"), this.<ImageView>view(R.id.image_blue_app).getDrawable());
		// The message stays empty while a chosen app is shown.
		assertEquals("", message());
		// Rows are sorted by label. Clock, a system app, is left out, but Maps, an updated system
		// app, is kept, and so is this app itself. Beta carries the mark because bluetooth_app is
		// com.b.
		assertEquals(Arrays.asList("( ) Alpha", "(x) Beta", "( ) Maps", "( ) NaviMode", "( ) Zulu"), Start.rows(activity));
	}

	@Test
	public void tappingRowsChoosesReplacesAndClearsTheApp() throws Exception {
		Start.install("com.a", "Alpha", 0);
		Start.install("com.b", "Beta", 0);
		open();
		// With no app saved and none installed for a default, the screen shows its hint message.
		assertEquals(activity.getString(R.string.message), message());

		Start.tapRow(activity, "Alpha");
		// A second app replaces the first rather than adding to it, so only one row is ever
		// marked.
		Start.tapRow(activity, "Beta");
		assertEquals("com.b", sp.getString("bluetooth_app", null));
		assertSame(pm.getApplicationIcon("com.b"), this.<ImageView>view(R.id.image_blue_app).getDrawable());
		assertEquals(Arrays.asList("( ) Alpha", "(x) Beta", "( ) NaviMode"), Start.rows(activity));
		assertEquals("", message());

		// Tapping the chosen row again clears the choice and stores an empty string.
		Start.tapRow(activity, "Beta");
		assertEquals("", sp.getString("bluetooth_app", null));
		assertTrue(showsEmpty());
		assertEquals(Arrays.asList("( ) Alpha", "( ) Beta", "( ) NaviMode"), Start.rows(activity));
		assertEquals(activity.getString(R.string.message), message());

		Start.install("com.waze", "Waze", 0);
		// An app installed after the choice was cleared is not picked on restart, so a cleared
		// choice stays cleared.
		open();
		assertTrue(showsEmpty());
		assertEquals(activity.getString(R.string.message), message());
	}

	@Test
	public void tappingTheImageClearsTheChoice() throws Exception {
		sp.edit().putString("bluetooth_app", "com.a").commit();
		Start.install("com.a", "Alpha", 0);
		open();

		// Clicking the image does the same as tapping the chosen row.
		view(R.id.image_blue_app).performClick();
		assertEquals("", sp.getString("bluetooth_app", null));
		assertTrue(showsEmpty());
		assertEquals(Arrays.asList("( ) Alpha", "( ) NaviMode"), Start.rows(activity));
		assertEquals(activity.getString(R.string.message), message());
	}

	@Test
	public void volumeBarShowsWhileDraggingAndSavesOnLettingGo() throws Exception {
		open();
		SeekBar bar = view(R.id.BSeekBar);
		// setProgress only updates the number beside the bar, and nothing is saved while the bar
		// is being dragged.
		bar.setProgress(5);
		assertEquals("5", this.<TextView>view(R.id.text_blue_volume).getText().toString());
		assertFalse(sp.contains("bluetooth_volume"));

		// The value is saved only when the finger is lifted, which is simulated here by calling
		// the listener directly.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals(5, sp.getInt("bluetooth_volume", 0));
	}

	@Test
	public void volumeOptionIsSaved() throws Exception {
		open();
		// Each click writes the box's new state at once.
		view(R.id.check_bluetooth_volume).performClick();
		assertTrue(sp.getBoolean("bluetooth_volume_set", false));
		view(R.id.check_bluetooth_volume).performClick();
		assertFalse(sp.getBoolean("bluetooth_volume_set", true));
	}

	@Test
	public void iconOptionWithoutPermissionAsksForIt() throws Exception {
		// Without the permission the screen asks as soon as it opens, and the box stays unchecked
		// until the permission is granted.
		ShadowSettings.setCanDrawOverlays(false);
		open();
		CheckBox icon = view(R.id.check_icon_set);
		assertFalse(icon.isChecked());
		assertEquals(activity.getString(R.string.window_permission), shadowOf(Start.dialog()).getMessage());
		Start.dialogButton("Cancel");
		assertFalse(icon.isChecked());

		icon.performClick();
		// The move button opens the system overlay screen for this package and waits for a result.
		Start.dialogButton(activity.getString(R.string.window_permission_move));
		Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
		assertEquals(Uri.parse("package:soo.project.navimode"), settings.getData());

		// Coming back with the permission still missing leaves the box off, saves false and asks
		// again.
		shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
		assertFalse(icon.isChecked());
		assertFalse(sp.getBoolean("icon_set", true));
		assertTrue(Start.dialog().isShowing());

		ShadowSettings.setCanDrawOverlays(true);
		// The result code is the same, so the screen decides by checking the permission again and
		// not by that code.
		shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
		assertTrue(icon.isChecked());
		assertTrue(sp.getBoolean("icon_set", false));
	}

	@Test
	public void iconOptionWithPermissionIsSaved() throws Exception {
		// With icon_set saved as false the box starts off, so the first click turns it on without
		// showing a dialog.
		sp.edit().putBoolean("icon_set", false).commit();
		open();
		view(R.id.check_icon_set).performClick();
		assertTrue(sp.getBoolean("icon_set", false));
		assertNull(Start.dialog());
		view(R.id.check_icon_set).performClick();
		assertFalse(sp.getBoolean("icon_set", true));
	}

	@Test
	public void autoStopWithTheServiceOffLeadsToTheAccessibilitySettings() throws Exception {
		open();
		CheckBox stop = view(R.id.check_stop);
		// With NaviService off, checking the box asks the user to turn the service on first.
		stop.performClick();
		assertEquals(activity.getString(R.string.access_1), shadowOf(Start.dialog()).getMessage());
		Start.dialogButton(activity.getString(android.R.string.cancel));
		assertFalse(stop.isChecked());
		// The preference is saved as true even though the box is shown unchecked, because the box
		// shows the service's state too.
		assertTrue(sp.getBoolean("force_stop_set", false));

		stop.performClick();
		Start.dialogButton(activity.getString(android.R.string.ok));
		// OK opens Dummy_Activity, which runs here to show that it opens the accessibility
		// settings and finishes.
		Intent dummy = shadowOf(activity).getNextStartedActivity();
		assertEquals(Dummy_Activity.class.getName(), dummy.getComponent().getClassName());
		Dummy_Activity next = Robolectric.buildActivity(Dummy_Activity.class, dummy).setup().get();
		assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(next).getNextStartedActivity().getAction());
		assertTrue(next.isFinishing());
	}

	@Test
	public void autoStopWithTheServiceOnIsSavedWithoutAsking() throws Exception {
		sp.edit().putBoolean("force_stop_set", true).commit();
		// With the service on, the saved true is shown as checked, and clicks only write the
		// preference.
		Start.serviceOn(RuntimeEnvironment.getApplication());
		open();
		CheckBox stop = view(R.id.check_stop);
		assertTrue(stop.isChecked());
		stop.performClick();
		assertFalse(sp.getBoolean("force_stop_set", true));
		stop.performClick();
		assertTrue(sp.getBoolean("force_stop_set", false));
		assertNull(Start.dialog());
	}

	@Test
	public void missingAppOnAKoreanDeviceOffersTheStore() throws Exception {
		// With Korean qualifiers, a saved app that is not installed brings up the install button
		// for the default navigation package.
		RuntimeEnvironment.setQualifiers("ko");
		sp.edit().putString("bluetooth_app", "com.gone").commit();
		open();
		Button install = view(R.id.install_button);
		assertEquals(View.VISIBLE, install.getVisibility());
		install.performClick();
		// The first tap opens the store through a market: address, which Robolectric accepts while
		// it does not check activities.
		assertEquals(Uri.parse("market://details?id=com.skt.tmap.ku"), shadowOf(activity).getNextStartedActivity().getData());

		Uri web = Uri.parse("https://play.google.com/store/apps/details?id=com.skt.tmap.ku");
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new android.content.pm.ActivityInfo();
		browser.activityInfo.packageName = "com.browser";
		browser.activityInfo.name = "Browser";
		shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
		// From here, starting an intent that no activity resolves throws. The market address no
		// longer resolves, so the screen falls back to the store's web page, which the browser
		// registered above handles.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		install.performClick();
		assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void koreanDeviceFallsBackToTheDefaultNavigationApp() throws Exception {
		RuntimeEnvironment.setQualifiers("ko");
		// With Korean qualifiers and no saved choice, the default navigation package is picked
		// when it is installed, and no install button is shown.
		Start.install("com.skt.tmap.ku", "Tmap", 0);
		open();
		assertSame(pm.getApplicationIcon("com.skt.tmap.ku"), this.<ImageView>view(R.id.image_blue_app).getDrawable());
		assertEquals(View.GONE, view(R.id.install_button).getVisibility());
		assertEquals(Arrays.asList("( ) NaviMode", "(x) Tmap"), Start.rows(activity));
	}

	@Test
	public void missingAppElsewhereClearsTheChoice() throws Exception {
		// On other locales a missing saved app is cleared, with no offer to install it.
		sp.edit().putString("bluetooth_app", "com.gone").commit();
		open();
		assertTrue(showsEmpty());
		assertEquals(View.GONE, view(R.id.install_button).getVisibility());
		assertEquals(activity.getString(R.string.message), message());
	}
}
