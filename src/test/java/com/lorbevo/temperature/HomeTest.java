/*
 * Robolectric tests that drive the home screen and the screens it opens against a meter object
 * that can come into range, go out of range and send readings. Every test starts the home screen
 * through launch(), home() or connected(), and start() records each built ActivityController in
 * screens so that tearDown can drop the meter's link, drain the main looper and destroy the
 * screens newest first. Further screens come from open(), which taps a view and builds the intent
 * that the tap started. The link's threads post their results to the main looper, so waits are
 * loops that idle the looper and sleep (await, run) rather than single idle calls. Tests share app
 * state through SettingService, SettingDAO, the granted permissions and the static ShadowDialog,
 * ShadowToast and ShadowMediaPlayer registries.
 */
package com.lorbevo.temperature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.temperature.activity.BlueToothChoiceActivity;
import com.lorbevo.temperature.activity.BlueToothHelpViewPaperActivity;
import com.lorbevo.temperature.activity.ChooseImportActivity;
import com.lorbevo.temperature.activity.HistoryActivity;
import com.lorbevo.temperature.activity.MainActivity;
import com.lorbevo.temperature.activity.ModeActivity;
import com.lorbevo.temperature.activity.QuickMeasurementActivity;
import com.lorbevo.temperature.activity.SaveMeasurementActivity;
import com.lorbevo.temperature.activity.SettingActivity;
import com.lorbevo.temperature.dao.DataDetailDAO;
import com.lorbevo.temperature.dao.RecordDAO;
import com.lorbevo.temperature.dao.SettingDAO;
import com.lorbevo.temperature.fragment.TempChartHSFragment;
import com.lorbevo.temperature.model.Record;
import com.lorbevo.temperature.model.Setting;
import com.lorbevo.temperature.service.SettingService;
import com.lorbevo.temperature.util.PhotoUtil;

import org.achartengine.GraphicalView;
import org.achartengine.chart.CombinedXYChart;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInMeter;

/**
 * The home screen, started as the launcher starts it, with the stand-in meter.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * The two storage permissions are asked for together; the first-launch test expects request
	 * code 4 to carry exactly this array, in this order.
	 */
	private static final String[] STORAGE = { Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };
	/**
	 * Only coarse location is asked for, under request code 1.
	 */
	private static final String[] LOCATION = { Manifest.permission.ACCESS_COARSE_LOCATION };

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * JUnit builds a new test instance for each test, so each test gets its own meter.
	 */
	private final StandInMeter meter = new StandInMeter();
	/**
	 * Controllers are kept in start order so that close() can destroy them in reverse.
	 */
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();

	@After
	public void tearDown() throws Exception {
		// The meter leaves range first, so the link's threads wind down; the sleep gives them time
		// to post, and idle() delivers those posts before the screens are destroyed.
		meter.goOutOfRange();
		Thread.sleep(100);
		idle();
		close();
	}

	/** Closes the screens, the home screen last: it tears the link down. */
	private void close() {
		// launch() clears the list before it starts the home screen, so the home screen sits at
		// index 0 and this reverse loop destroys it last.
		for (int i = screens.size() - 1; i >= 0; i--) {
			screens.get(i).pause().stop().destroy();
		}
		// Clearing lets a later launch() in the same test start again from an empty list.
		screens.clear();
	}

	/** Starts the launcher activity that the manifest declares, as the launcher does. */
	private MainActivity launch() {
		// The package manager resolves the launcher intent from the manifest, so the assertion
		// below checks which activity is declared as the launcher.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		// Closing first means a test that launches several times (the storage-refusal test
		// launches three times) keeps at most one home screen alive.
		close();
		return start(MainActivity.class, launch);
	}

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start and resume and makes it visible, so its
		// views can be tapped straight away.
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		screens.add(screen);
		return screen.get();
	}

	/** Taps the view and starts the screen that the tap started, as the app starts it. */
	private <T extends Activity> T open(Activity from, int id, Class<T> type) {
		from.findViewById(id).performClick();
		// getNextStartedActivity removes the intent from the shadow's queue, so calling open()
		// several times on the same screen sees each tap's intent once; if the tap started
		// nothing, the intent is null and the next line throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	/** The home screen of a user who allowed storage and location before. */
	private MainActivity home() {
		// Unit 0 is the one the readings test starts from; a °F reading switches the setting to 1.
		SettingService.getInstance(app).setTempUnit(0);
		// Granting both permission groups before launch keeps the app's permission dialogs from
		// showing.
		shadowOf(app).grantPermissions(STORAGE);
		shadowOf(app).grantPermissions(LOCATION);
		MainActivity home = launch();
		// the start button takes taps once its animation runs
		idleFor(Duration.ofSeconds(1));
		return home;
	}

	private MainActivity connected() throws Exception {
		final MainActivity home = home();
		// After this, the home screen is expected to find and link to the meter with no taps.
		meter.comeInRange();
		// a BLE scan, then classic discovery finds the meter
		idleFor(Duration.ofSeconds(20));
		// Waits until the link's thread has reported the connection through the main looper.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return text(home, R.id.show_result_status).equals("Connected");
			}
		});
		return home;
	}

	/** The meter sends a reading; waits until the home screen shows ir. */
	private void reading(final MainActivity home, float ir, float max, float min, float avg, boolean f,
			final String shown) throws Exception {
		// The last flag marks the reading as °F; shown is the text expected in the temperature
		// view.
		meter.sendReading(ir, max, min, avg, f);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return text(home, R.id.temperature).equals(shown);
			}
		});
	}

	/** Lets the app's threads, its timers and its main looper run for the given time. */
	private static void run(int millis) throws InterruptedException {
		// Time is advanced in 10 ms steps, both on the looper clock and in real time for the app's
		// threads. For example, run(200) makes 20 steps, and any remainder under 10 ms is dropped,
		// so run(5) does nothing.
		for (int i = 0; i < millis / 10; i++) {
			idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void idleFor(Duration duration) {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	/** Runs the main looper until the condition holds: the link's threads deliver through it. */
	private static void await(Callable<Boolean> condition) throws Exception {
		// At most 500 rounds of idling plus a 10 ms sleep, about 5 s of real time. The assertion
		// calls the condition once more, so a timeout fails the test instead of passing silently.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			idle();
			Thread.sleep(10);
		}
		assertTrue(condition.call());
	}

	private static String text(Activity screen, int id) {
		// The cast assumes the id names a TextView; otherwise it throws ClassCastException.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void tap(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		// Idling lets the dismissal and any dialog posted by the click take effect before the
		// caller reads ShadowDialog.getLatestDialog().
		idle();
	}

	/** The system answers the last permission request, as it does, through an activity result. */
	private static PermissionsRequest answer(Activity screen, int result) {
		PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
		// Every permission in the request gets the same result.
		int[] results = new int[request.requestedPermissions.length];
		Arrays.fill(results, result);
		Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
		// Dispatching under the prefix Activity uses for permission requests makes the activity
		// call its onRequestPermissionsResult, just as the system would.
		shadowOf(screen).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
				Activity.RESULT_OK, data);
		return request;
	}

	/** The phone's notification sounds, which the alarm offers (Alert, Beep). */
	private List<Uri> sounds() {
		List<Uri> sounds = new ArrayList<Uri>();
		// Sounds are inserted in this order, so index 1 of the returned list is the second title,
		// which voice type 1 chooses in the alarm test.
		for (String title : new String[] { "Alert", "Beep" }) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Audio.Media.TITLE, title);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, 1);
			sounds.add(app.getContentResolver().insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, values));
			// Registering media info (a 500 ms length and no preparation delay) lets
			// ShadowMediaPlayer open the URI; without it, setting this data source fails.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sounds.get(sounds.size() - 1)),
					new ShadowMediaPlayer.MediaInfo(500, 0));
		}
		return sounds;
	}

	@Test
	public void firstLaunchAsksForStorageThenLocationAndShowsDisconnected() {
		// No permissions are granted, so launching shows the app's own storage dialog.
		MainActivity home = launch();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		tap(ask, R.id.permission_ok);
		assertFalse(ask.isShowing());
		// The grant is made before the answer is delivered, so the app's own permission check
		// afterwards sees storage as granted.
		shadowOf(app).grantPermissions(STORAGE);
		PermissionsRequest storage = answer(home, PackageManager.PERMISSION_GRANTED);
		assertEquals(4, storage.requestCode);
		assertEquals(Arrays.asList(STORAGE), Arrays.asList(storage.requestedPermissions));
		// then location, asked for again while it is refused, until "don't ask again" is chosen
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(LOCATION[0], true);
		// With the rationale flag true, a denial makes the app ask for location again: the next
		// assertions find a new request object with the same code.
		PermissionsRequest location = answer(home, PackageManager.PERMISSION_DENIED);
		assertEquals(1, location.requestCode);
		assertEquals(Arrays.asList(LOCATION), Arrays.asList(location.requestedPermissions));
		assertNotSame(location, shadowOf(home).getLastRequestedPermission());
		assertEquals(1, shadowOf(home).getLastRequestedPermission().requestCode);
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(LOCATION[0], false);
		// With the rationale flag false, a denial leads to no new request, so the last request
		// stays the same object.
		location = answer(home, PackageManager.PERMISSION_DENIED);
		assertSame(location, shadowOf(home).getLastRequestedPermission());
		// No meter is in range, so the status shows the disconnected text and the first info
		// layout.
		assertEquals("Disconnected", text(home, R.id.show_result_status));
		assertTrue(home.findViewById(R.id.am_info_lay1).isShown());
		assertFalse(home.isFinishing());
	}

	@Test
	public void refusingStorageLeadsToTheAppSettingsOrLeavesTheApp() {
		// refused in the app's own dialog: the app offers to leave; staying asks again, leaving ends it
		MainActivity home = launch();
		tap(ShadowDialog.getLatestDialog(), R.id.permission_close);
		Dialog choose = ShadowDialog.getLatestDialog();
		// Choosing to stay from the leave offer shows the storage dialog again.
		tap(choose, R.id.family_refuse);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		tap(ShadowDialog.getLatestDialog(), R.id.permission_close);
		// Choosing to leave from the second offer finishes the home screen.
		tap(ShadowDialog.getLatestDialog(), R.id.family_agree);
		assertTrue(home.isFinishing());

		// refused in the system's request: "open settings" opens the app's details and leaves
		home = launch();
		tap(ShadowDialog.getLatestDialog(), R.id.permission_ok);
		// A system denial here goes on to the settings offer rather than the leave offer.
		answer(home, PackageManager.PERMISSION_DENIED);
		tap(ShadowDialog.getLatestDialog(), R.id.permission_ok);
		Intent settings = shadowOf(home).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		// The settings intent points at this package's details page.
		assertEquals("package:" + app.getPackageName(), settings.getDataString());
		assertTrue(home.isFinishing());

		// the next start goes straight to the settings offer
		home = launch();
		// On this launch the same button opens the settings page at once, with no system request
		// in between.
		tap(ShadowDialog.getLatestDialog(), R.id.permission_ok);
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				shadowOf(home).getNextStartedActivity().getAction());
	}

	@Test
	public void connectsByItselfAndShowsLiveReadingsInTheAppUnit() throws Exception {
		MainActivity home = connected();
		// Until the first reading arrives, the statistics layout stays hidden.
		assertFalse(home.findViewById(R.id.am_info_lay3).isShown());

		reading(home, 25.3f, 30.1f, 20.4f, 24.8f, false, "25.3");
		assertTrue(home.findViewById(R.id.am_info_lay3).isShown());
		assertEquals("30.1", text(home, R.id.max));
		assertEquals("20.4", text(home, R.id.min));
		// The difference is max − min: 30.1 − 20.4 = 9.7.
		assertEquals("9.7", text(home, R.id.diff));
		assertEquals("24.8", text(home, R.id.avg));
		assertTrue(text(home, R.id.date_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		// a °F meter switches the app to °F
		reading(home, 98.6f, 100.4f, 95.0f, 97.7f, true, "98.6");
		// The °F flag on the reading switches the stored unit from 0 to 1.
		assertEquals(1, SettingService.getInstance(app).getTempUnit());
		assertEquals("100.4", text(home, R.id.max));
		assertEquals("95.0", text(home, R.id.min));
		// 100.4 − 95.0 = 5.4, again shown to one decimal place.
		assertEquals("5.4", text(home, R.id.diff));
		assertEquals("97.7", text(home, R.id.avg));

		meter.goOutOfRange();
		// A single idle is enough for the disconnect to show on the home screen.
		idle();
		assertEquals("Disconnected", text(home, R.id.show_result_status));
		assertTrue(home.findViewById(R.id.am_info_lay1).isShown());
		assertFalse(home.findViewById(R.id.am_info_lay3).isShown());
	}

	@Test
	public void aReadingOutsideTheLimitsPlaysTheChosenSound() throws Exception {
		List<Uri> sounds = sounds();
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// The listener collects every MediaPlayer the app creates, so the test can count them and
		// check their data source.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(player);
			}
		});
		SettingDAO dao = new SettingDAO(app);
		Setting setting = dao.findSetting();
		// The alarm is on with limits 10 to 30; voice type 1 picks the second sound from sounds().
		setting.setAlarm(true);
		setting.setMinTemp(10);
		setting.setMaxTemp(30);
		setting.setVoiceType(1);
		dao.updateSetting(setting);

		MainActivity home = connected();
		reading(home, 25.0f, 25.0f, 25.0f, 25.0f, false, "25.0");
		// 25.0 lies inside the limits, so no player is created.
		assertTrue(players.isEmpty());
		reading(home, 35.5f, 35.5f, 25.0f, 30.2f, false, "35.5");
		// 35.5 is above the upper limit of 30, so exactly one player is made, set to the second
		// sound, and started.
		assertEquals(1, players.size());
		assertEquals(DataSource.toDataSource(app, sounds.get(1)), shadowOf(players.get(0)).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
	}

	@Test
	public void withoutMeterStartShowsTheNoticeBluetoothIconOpensThePickerHelpOpensHelp() {
		MainActivity home = home();
		// With no meter linked, the start button shows a notice instead of opening the measurement
		// screen.
		home.findViewById(R.id.am_start_check_bt).performClick();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(notice.isShowing());
		assertEquals(home.getString(R.string.disconnect_device), shadowOf(notice).getMessage().toString());
		assertNull(shadowOf(home).getNextStartedActivity());

		// The Bluetooth icon and the help button each start a screen without needing a meter.
		open(home, R.id.bluetooth_icon, BlueToothChoiceActivity.class);
		open(home, R.id.am_help, BlueToothHelpViewPaperActivity.class);
	}

	@Test
	public void menuOpensImportModeHistoryAndSettings() {
		// the settings screen lists the phone's sounds
		sounds();
		MainActivity home = home();
		// Each open() uses up its tap's intent. Both the menu's "more" item and the header gear
		// reach the settings screen.
		open(home, R.id.am_menu_import, ChooseImportActivity.class);
		open(home, R.id.am_menu_mode, ModeActivity.class);
		open(home, R.id.am_menu_history, HistoryActivity.class);
		open(home, R.id.am_menu_more, SettingActivity.class);
		open(home, R.id.header_setting, SettingActivity.class);
	}

	@Test
	public void backAsksBeforeExitingAndCancelKeepsTheApp() {
		MainActivity home = home();
		// The back key is sent as a down and an up event, and the exit dialog appears.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.exit_title), shadowOf(exit).getTitle().toString());
		// The positive button only closes the dialog, and the app keeps running.
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(exit.isShowing());
		assertFalse(home.isFinishing());

		// This time a down event alone brings the dialog up, and the negative button finishes the
		// home screen.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(home.isFinishing());
	}

	private Setting settings() {
		// Each call reads a fresh Setting from the database; changes take effect only after
		// updateSetting.
		return new SettingDAO(app).findSetting();
	}

	private QuickMeasurementActivity quick(MainActivity home) {
		// The start button opens the measurement screen only while a meter is linked, so callers
		// pass the result of connected().
		return open(home, R.id.am_start_check_bt, QuickMeasurementActivity.class);
	}

	/** The meter sends a reading every 200 ms: ir from, from + 1, ... */
	private void readings(int count, int from) throws InterruptedException {
		for (int i = 0; i < count; i++) {
			// Reading i has ir = max = from + i, min = from and avg = from + i/2. For example,
			// with from 20 and i 11 that gives ir 31, max 31, min 20 and avg 25.5.
			meter.sendReading(from + i, from + i, from, from + i / 2f, false);
			run(200);
		}
	}

	private static int points(Activity screen) {
		GraphicalView chart = (GraphicalView) ((ViewGroup) screen.findViewById(R.id.graphic_chart)).getChildAt(0);
		// The chart's first series holds one point for each reading the chart took.
		return ((CombinedXYChart) chart.getChart()).getDataset().getSeriesAt(0).getItemCount();
	}

	@Test
	public void quickMeasurementSamplesOncePerPeriodShowsStatisticsAndSpeaks() throws Exception {
		Setting setting = settings();
		// Voice is turned on so that the screen speaks each reading; the last spoken text is
		// checked below.
		setting.setVoice(true);
		new SettingDAO(app).updateSetting(setting);
		QuickMeasurementActivity quick = quick(connected());
		// a reading every 200 ms for 2.4 s: the chart takes each, the list one a second
		long start = System.nanoTime();
		readings(12, 20);
		// Real seconds elapsed, rounded down, give the upper bound for the once-a-second list
		// samples.
		long seconds = (System.nanoTime() - start) / 1000000000L;
		int samples = ((ListView) quick.findViewById(R.id.listView)).getAdapter().getCount();
		// Twelve readings take about 2.4 s, so the list should hold at least 2 samples and no more
		// than the elapsed seconds plus one.
		assertTrue(samples + " in " + seconds + " s", samples >= 2 && samples <= seconds + 1);
		assertEquals(samples + " readings", text(quick, R.id.record));
		// The chart takes every reading, so it holds all 12, unlike the list.
		assertEquals(12, points(quick));
		assertEquals("31.0", text(quick, R.id.temperature0));
		assertEquals("31.0", text(quick, R.id.temperatureMax));
		assertEquals("20.0", text(quick, R.id.temperatureMin));
		// The last reading gives 31, 31, 20 and 25.5; the difference is 31 − 20 = 11.0.
		assertEquals("25.5", text(quick, R.id.temperatureAve));
		assertEquals("11.0", text(quick, R.id.temperatureDif));
		// The TextToSpeech instance is read from the screen's private field "speech".
		TextToSpeech speech = ReflectionHelpers.getField(quick, "speech");
		assertEquals("31.0", shadowOf(speech).getLastSpokenText());
	}

	@Test
	public void quickMeasurementShowsTheWideChartInLandscapeAndStopsWhenTheTimerEnds() throws Exception {
		Setting setting = settings();
		setting.setTimer(true);
		// A timer of 2 is set, so measuring stops on its own during the 13 readings (about 2.6 s)
		// sent below.
		setting.setDuration(2);
		new SettingDAO(app).updateSetting(setting);
		QuickMeasurementActivity quick = quick(connected());
		RuntimeEnvironment.setQualifiers("+land");
		// The last controller is the measurement screen; the configuration change rebuilds its
		// content for landscape.
		screens.get(screens.size() - 1).configurationChange();
		idle();
		assertTrue(quick.getSupportFragmentManager().findFragmentById(R.id.aq_content) instanceof TempChartHSFragment);
		assertFalse(quick.findViewById(R.id.aq_header).isShown());

		readings(13, 20);
		// When the timer ends, the screen starts the save screen by itself.
		assertEquals(SaveMeasurementActivity.class.getName(),
				shadowOf(quick).getNextStartedActivity().getComponent().getClassName());
		String count = text(quick, R.id.record);
		// Two to nine samples fit into a timer of 2 plus the real-time slack of the loop.
		assertTrue(count, count.matches("[2-9] readings"));
		readings(6, 40);
		// Readings after the timer no longer add samples, but the live temperature still shows the
		// last one, 45 (40 + 5).
		assertEquals(count, text(quick, R.id.record));
		assertEquals("45.0", text(quick, R.id.temperature));
	}

	@Test
	public void saveStoresTheSeriesUnderAUniqueNameWithAPhotoAndHistoryListsIt() throws Exception {
		MainActivity home = connected();
		QuickMeasurementActivity quick = quick(home);
		quick.findViewById(R.id.header_save).performClick();
		// Saving before any reading only shows a toast.
		assertEquals("No readings yet", ShadowToast.getTextOfLatestToast());
		readings(8, 30);
		SaveMeasurementActivity save = open(quick, R.id.header_save, SaveMeasurementActivity.class);
		View saveBt = save.findViewById(R.id.header_save);
		saveBt.performClick();
		// Pressing save with no name entered shows the save tip.
		assertEquals(save.getString(R.string.save_tip), ShadowToast.getTextOfLatestToast());

		// the camera refused for good is not asked for again
		save.findViewById(R.id.as_save_image).performClick();
		// Item 0 of the chooser is the camera, as the capture intent below shows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		PermissionsRequest refused = answer(save, PackageManager.PERMISSION_DENIED);
		// The denial without a rationale leads to no new request.
		assertSame(refused, shadowOf(save).getLastRequestedPermission());

		// a photo from the camera (below API 30 Android first scans the shot's file into the media
		// store, which Robolectric has not)
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		// Target 30 takes the capture path that needs no media-store scan, as the comment above
		// explains.
		save.getApplicationInfo().targetSdkVersion = 30;
		save.findViewById(R.id.as_save_image).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(save).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The 8×8 PNG is written to the file that PhotoUtil gives as the capture target, as a
		// camera app would, before the result arrives.
		OutputStream shot = new FileOutputStream(PhotoUtil.getSaveFile(save));
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, shot);
		shot.close();
		shadowOf(save).receiveResult(camera, Activity.RESULT_OK, null);
		((EditText) save.findViewById(R.id.as_save_name)).setText("Oven");
		saveBt.performClick();
		final SaveMeasurementActivity saving = save;
		// The screen finishes once the record is stored, which happens through the looper, so the
		// test waits for it.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return saving.isFinishing();
			}
		});
		Intent back = shadowOf(save).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		List<Record> records = new RecordDAO(app).findAll();
		assertEquals(1, records.size());
		Record oven = records.get(0);
		assertEquals("Oven", oven.getRecordName());
		assertEquals(0, oven.getScene());
		// The record keeps the photo's path, and that file exists.
		assertTrue(new File(oven.getImageName()).isFile());
		int samples = new DataDetailDAO(app).findAllByRecordID(oven.getRecordID()).size();
		assertTrue(String.valueOf(samples), samples >= 1);
		// The readings from 30 give a minimum of 30; sample count depends on timing, so only at
		// least one is required.
		assertEquals(30.0, oven.getMinValue(), 0.01);

		// measuring goes on after the save
		String count = text(quick, R.id.record);
		readings(10, 40);
		// The measurement screen stays open after the save and keeps adding samples.
		assertNotEquals(count, text(quick, R.id.record));

		// the name must be new
		save = open(quick, R.id.header_save, SaveMeasurementActivity.class);
		((EditText) save.findViewById(R.id.as_save_name)).setText("Oven");
		save.findViewById(R.id.header_save).performClick();
		// A second save under an existing name is refused with a toast and adds no record.
		assertEquals("A record with this name already exists", ShadowToast.getTextOfLatestToast());
		assertEquals(1, new RecordDAO(app).findAll().size());

		ListView history = (ListView) open(home, R.id.am_menu_history, HistoryActivity.class).findViewById(R.id.ah_history_lv);
		assertEquals(1, history.getAdapter().getCount());
		// The row is built directly through the adapter, since a Robolectric ListView does not lay
		// out its children.
		View row = history.getAdapter().getView(0, null, history);
		assertEquals("Oven", ((TextView) row.findViewById(R.id.historyListItemName)).getText().toString());
		assertEquals(String.valueOf(samples), ((TextView) row.findViewById(R.id.historyListsize)).getText().toString());
	}
}
