/*
 * Drives the settings, help, about and more-apps screens under Robolectric and checks what each
 * one shows, saves and opens. Tests start screens with start, or with open, which taps a view and
 * builds the activity from the intent that tap queued. Values in the wheel popups are set with
 * pick or drag and confirmed with bt_ok. setUp puts the unit back to 0 (Celsius, as the first
 * test's 100.0℃ shows) and inserts three notification sounds whose URIs, kept in sounds, let the
 * alarm test tell which sound each MediaPlayer was given. What the save and return buttons keep is
 * read back through SettingDAO.
 */
package com.lorbevo.temperature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.temperature.activity.BlueToothHelpViewPaperActivity;
import com.lorbevo.temperature.activity.MoreAboutActivity;
import com.lorbevo.temperature.activity.MoreAppActivity;
import com.lorbevo.temperature.activity.MoreHelpActivity;
import com.lorbevo.temperature.activity.SettingActivity;
import com.lorbevo.temperature.activity.ShowUseEnActivity;
import com.lorbevo.temperature.activity.ShowUseZhActivity;
import com.lorbevo.temperature.activity.ZhSafeTipsActivity;
import com.lorbevo.temperature.dao.SettingDAO;
import com.lorbevo.temperature.model.Setting;
import com.lorbevo.temperature.service.SettingService;
import com.lorbevo.temperature.widget.selector.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsHelpTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Content URIs of the inserted sounds; a sound's index here is the voice type the tests
	 * choose, e.g. 2 is Chime both in the dialog and in playSound.
	 */
	private final List<Uri> sounds = new ArrayList<Uri>();

	@Before
	public void setUp() {
		// The home screen opens SettingService before any other screen; the phone has its
		// notification sounds (listed by title: Alert, Beep, Chime).
		SettingService.getInstance(app).setTempUnit(0);
		// Each URI is inserted at index 0, so inserting Chime, Beep, Alert leaves sounds as Alert
		// (0), Beep (1), Chime (2).
		for (String title : new String[] { "Chime", "Beep", "Alert" }) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Audio.Media.TITLE, title);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, 1);
			sounds.add(0, app.getContentResolver().insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, values));
		}
	}

	private static <T extends Activity> T start(Class<T> screen) {
		// setup() runs the screen through create, start and resume, so its views are laid out and
		// listeners set before the test taps them.
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** Taps the view and returns the screen that the tap started, started in its turn. */
	private Activity open(Activity from, int id) {
		from.findViewById(id).performClick();
		// The intent is taken off the queue, so the next open sees only the next tap's intent; it
		// is handed to buildActivity so that its extras reach the new screen.
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(activityClass(intent), intent).setup().get();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			// Needs an explicit intent, since an implicit one has no component; an unknown class
			// becomes an AssertionError so the test fails instead of declaring the checked
			// exception.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private View popup() {
		// Each new popup replaces the last one here, so this always reaches the popup opened most
		// recently.
		return shadowOf(app).getLatestPopupWindow().getContentView();
	}

	/** Sets the popup's wheels, from data_selector<first>, to these items. */
	private void pick(int first, int... items) {
		// A value the screen refuses leaves this popup open, which is why the tests pick again
		// right after a refusal without tapping the row anew.
		ModeTest.turn(popup(), first, items);
	}

	/** Drags the wheel up by about steps items, slowly, and lets go. */
	private static void drag(WheelView wheel, float steps) {
		// Measuring with unspecified bounds gives the wheel its own wanted height, from which one
		// item is taken as a fifth.
		wheel.measure(0, 0);
		float item = wheel.getMeasuredHeight() / 5f;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
		// The finger moves up steps items at once; e.g. 2.2 steps on a 250-pixel wheel moves 110
		// pixels.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 200 - steps * item, 0));
		// Holding the same point 900 ms later leaves no recent motion at release, so the wheel
		// settles by position and does not fling.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, 200 - steps * item, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 10, 200 - steps * item, 0));
	}

	@Test
	public void settingsKeepUnitAtOnceSaveTheRestInCelsiusAndReturnDiscards() {
		SettingActivity settings = start(SettingActivity.class);
		// Defaults before any change: max 100.0℃ and voice Beep, index 1 of sounds.
		assertEquals("100.0℃", text(settings, R.id.tvMax));
		assertEquals("Beep", text(settings, R.id.tvVoiseOption));
		// The unit changes at once, before any save: 100℃ shows as 100 × 9/5 + 32 = 212℉ and the
		// default min 10℃ as 50℉.
		settings.findViewById(R.id.bt_unit).performClick();
		assertEquals(1, SettingService.getInstance(app).getTempUnit());
		assertEquals("212.0℉", text(settings, R.id.tvMax));
		assertEquals("50.0℉", text(settings, R.id.tvMin));

		settings.findViewById(R.id.ck_alarm).performClick();
		settings.findViewById(R.id.maxlayout).performClick();
		pick(1, 0, 0, 3, 0, 2);
		popup().findViewById(R.id.bt_ok).performClick();
		// Entered in Fahrenheit; 302℉ is saved below as (302 − 32) × 5/9 = 150℃, while −40℉ equals
		// −40℃.
		assertEquals("302.0℉", text(settings, R.id.tvMax));
		settings.findViewById(R.id.minLayout).performClick();
		pick(1, 1, 0, 0, 4, 0);
		popup().findViewById(R.id.bt_ok).performClick();
		assertEquals("-40.0℉", text(settings, R.id.tvMin));

		settings.findViewById(R.id.tvVoiseOption).performClick();
		// Item 2 of the sound list is Chime, saved as voice type 2.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("Chime", text(settings, R.id.tvVoiseOption));
		settings.findViewById(R.id.ck_voise).performClick();
		settings.findViewById(R.id.ck_timer).performClick();
		// The time row is checked visible after the timer box is ticked, since the tap that
		// follows needs it.
		assertEquals(View.VISIBLE, settings.findViewById(R.id.timelayout).getVisibility());
		settings.findViewById(R.id.timelayout).performClick();
		pick(0, 0, 2, 5);
		popup().findViewById(R.id.bt_ok).performClick();
		// Shown as minutes'seconds", and saved as 2 × 60 + 5 = 125 seconds.
		assertEquals("2'5\"", text(settings, R.id.tvTime));
		settings.findViewById(R.id.exampleLayout).performClick();
		// A drag of about two items on the first wheel picks a sample rate of 10, saved as 10.
		drag((WheelView) popup().findViewById(R.id.data_selector1), 2.2f);
		popup().findViewById(R.id.bt_ok).performClick();
		assertEquals("10s", text(settings, R.id.tvExample));
		settings.findViewById(R.id.bt_save).performClick();
		assertTrue(settings.isFinishing());

		Setting saved = new SettingDAO(app).findSetting();
		assertTrue(saved.isAlarm());
		assertEquals(150f, saved.getMaxTemp(), 0.01f);
		assertEquals(-40f, saved.getMinTemp(), 0.01f);
		assertEquals(2, saved.getVoiceType());
		assertTrue(saved.isVoice());
		assertTrue(saved.isTimer());
		assertEquals(125, saved.getDuration());
		assertEquals(10, saved.getSampleRate());

		// A new screen reads the saved settings back and still shows Fahrenheit, so the unit
		// persisted.
		SettingActivity again = start(SettingActivity.class);
		assertEquals("302.0℉", text(again, R.id.tvMax));
		again.findViewById(R.id.ck_alarm).performClick();
		again.findViewById(R.id.bt_m_case_more_return).performClick();
		// The return button finishes without saving: the alarm box was just toggled, yet the
		// stored setting still has the alarm on.
		assertTrue(again.isFinishing());
		assertTrue(new SettingDAO(app).findSetting().isAlarm());
	}

	@Test
	public void limitsOutsideTheRangeOrCrossingAndLongTimesAreRefused() {
		SettingActivity settings = start(SettingActivity.class);
		settings.findViewById(R.id.maxlayout).performClick();
		pick(1, 0, 1, 3, 7, 1);
		popup().findViewById(R.id.bt_ok).performClick();
		// Out of the −50 to 1370℃ range, the toast names both bounds with the unit.
		assertEquals(app.getString(R.string.overtips, -50f, "℃", 1370f, "℃"), ShadowToast.getTextOfLatestToast());
		pick(1, 0, 0, 0, 0, 5);
		popup().findViewById(R.id.bt_ok).performClick();
		// A max below the current min (10℃ by default) is refused, and tvMax keeps its old value.
		assertEquals(app.getString(R.string.max_can_not_be_less_than_min), ShadowToast.getTextOfLatestToast());
		assertEquals("100.0℃", text(settings, R.id.tvMax));
		pick(1, 0, 0, 0, 2, 0);
		popup().findViewById(R.id.bt_ok).performClick();
		// 20℃ is accepted; it becomes the max that the min checks below compare against.
		assertEquals("20.0℃", text(settings, R.id.tvMax));

		settings.findViewById(R.id.minLayout).performClick();
		pick(1, 1, 0, 0, 5, 1);
		popup().findViewById(R.id.bt_ok).performClick();
		assertEquals(app.getString(R.string.overtips, -50f, "℃", 1370f, "℃"), ShadowToast.getTextOfLatestToast());
		pick(1, 0, 0, 0, 3, 0);
		popup().findViewById(R.id.bt_ok).performClick();
		// A min above the max just set, 20℃, is refused.
		assertEquals(app.getString(R.string.min_can_not_be_greater_than_max), ShadowToast.getTextOfLatestToast());
		pick(1, 1, 0, 0, 5, 0);
		popup().findViewById(R.id.bt_ok).performClick();
		// −50℃ is accepted, so the lower bound itself is in range.
		assertEquals("-50.0℃", text(settings, R.id.tvMin));

		settings.findViewById(R.id.timelayout).performClick();
		pick(0, 1, 1, 0);
		popup().findViewById(R.id.bt_ok).performClick();
		// A time past the longest allowed is refused and the default 0'10" stays shown.
		assertEquals(app.getString(R.string.duration_check), ShadowToast.getTextOfLatestToast());
		assertEquals("0'10\"", text(settings, R.id.tvTime));
		pick(0, 0, 0, 0);
		popup().findViewById(R.id.bt_ok).performClick();
		// An all-zero pick is shown as 0'1", not 0'0".
		assertEquals("0'1\"", text(settings, R.id.tvTime));
		settings.findViewById(R.id.timelayout).performClick();
		pick(0, 1, 0, 0);
		popup().findViewById(R.id.bt_ok).performClick();
		// 60'0" is accepted, so it is the longest time the popup takes.
		assertEquals("60'0\"", text(settings, R.id.tvTime));
	}

	@Test
	public void alarmPlaysTheChosenSoundOnlyForReadingsOutsideTheLimits() {
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Each MediaPlayer the app creates is recorded, so the test can count the sounds played
		// and read their data sources.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(player);
			}
		});
		for (Uri sound : sounds) {
			// The shadow player needs media info for each data source to play it; here each sound
			// lasts 500 ms and prepares with no delay.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(500, 0));
		}
		MoreHelpActivity screen = start(MoreHelpActivity.class);
		// With limits 10 and 100, readings of 55 and exactly 100 play nothing, while 100.5 and 9.9
		// each create one player.
		screen.setMaxAndMinTemp(10f, 100f);
		screen.playSound(55f, 2);
		screen.playSound(100f, 2);
		assertTrue(players.isEmpty());
		screen.playSound(100.5f, 2);
		screen.playSound(9.9f, 0);
		assertEquals(2, players.size());
		// The second argument of playSound picks the sound by index: 2 gives Chime, 0 gives Alert.
		assertEquals(DataSource.toDataSource(app, sounds.get(2)), shadowOf(players.get(0)).getDataSource());
		assertEquals(DataSource.toDataSource(app, sounds.get(0)), shadowOf(players.get(1)).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(1)).getState());
	}

	@Test
	public void helpOpensUseTipsByLanguageSafetyTipsAndBluetoothHelp() {
		Activity help = open(start(SettingActivity.class), R.id.more_help);
		Activity tips = open(help, R.id.tvUseTips);
		assertTrue(tips instanceof ShowUseEnActivity);
		ListView pages = tips.findViewById(R.id.showUse);
		// Under the default locale the English tips screen shows 39 pages, the first one from
		// help_1en2x.
		assertEquals(39, pages.getAdapter().getCount());
		assertEquals(R.drawable.help_1en2x, page(pages));
		tips.findViewById(R.id.header_back).performClick();
		assertTrue(tips.isFinishing());

		Locale locale = Locale.getDefault();
		// The tips screen is chosen by the locale at tap time; the locale is restored in finally
		// so later steps and tests keep the default.
		Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
		try {
			tips = open(help, R.id.tvUseTips);
		} finally {
			Locale.setDefault(locale);
		}
		assertTrue(tips instanceof ShowUseZhActivity);
		pages = tips.findViewById(R.id.showUse);
		assertEquals(39, pages.getAdapter().getCount());
		assertEquals(R.drawable.help_1cn2x, page(pages));
		tips.findViewById(R.id.helpReturn).performClick();
		assertTrue(tips.isFinishing());

		// The safety tips open ZhSafeTipsActivity under the default locale too.
		Activity safety = open(help, R.id.tvSafeTipss);
		assertTrue(safety instanceof ZhSafeTipsActivity);
		safety.findViewById(R.id.header_back).performClick();
		assertTrue(safety.isFinishing());
		Activity bluetooth = open(help, R.id.tx_blue_tooth_help);
		assertTrue(bluetooth instanceof BlueToothHelpViewPaperActivity);
		bluetooth.findViewById(R.id.bt_bloothhelp_return).performClick();
		assertTrue(bluetooth.isFinishing());
		help.findViewById(R.id.bt_morehelp_return).performClick();
		assertTrue(help.isFinishing());
	}

	private static int page(ListView pages) {
		// A fresh row view is built for page 0; the shadow drawable tells which resource its image
		// was loaded from.
		ImageView first = (ImageView) pages.getAdapter().getView(0, null, pages);
		return shadowOf(first.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void aboutShowsVersionAndOpensTheLink() {
		Activity about = open(start(SettingActivity.class), R.id.more_about);
		assertTrue(about instanceof MoreAboutActivity);
		// The about screen shows version 1.0, and its link row starts an ACTION_VIEW intent for
		// the vendor's web address.
		assertEquals("1.0", text(about, R.id.version));
		about.findViewById(R.id.tx_net_conect).performClick();
		Intent link = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://www.vendor.example", link.getDataString());
	}

	@Test
	public void moreAppsListsThreeAppsAndOpensThePageTapped() {
		Activity apps = open(start(SettingActivity.class), R.id.more_app);
		assertTrue(apps instanceof MoreAppActivity);
		ListView list = apps.findViewById(R.id.more_apps_list);
		assertEquals(3, list.getAdapter().getCount());
		// The second of the three rows is built alone to read its title; tapping it starts an
		// ACTION_VIEW intent for that app's store page.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("iCare", ((TextView) row.findViewById(R.id.child_title)).getText().toString());
		shadowOf(list).performItemClick(1);
		Intent page = shadowOf(apps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.cem.iCare&hl=en", page.getDataString());
	}
}
