package com.lorbevo.temperature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.temperature.activity.ModeSettingsActivity;
import com.lorbevo.temperature.activity.SettingEmissivityActivity;
import com.lorbevo.temperature.common.PartItem;
import com.lorbevo.temperature.model.Setting;
import com.lorbevo.temperature.service.SettingService;
import com.lorbevo.temperature.widget.selector.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ModeTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		SettingService.getInstance(app).setTempUnit(0);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T start(Intent intent) {
		try {
			Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(screen, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Taps the view and starts the screen that the tap asked for. */
	private static <T extends Activity> T open(Activity from, int id) {
		from.findViewById(id).performClick();
		return start(shadowOf(from).getNextStartedActivity());
	}

	/** Hands the finished screen's result back to the screen that started it for a result. */
	private static void giveBack(Activity to, Activity finished) {
		ShadowActivity result = shadowOf(finished);
		assertTrue(finished.isFinishing());
		shadowOf(to).receiveResult(finished.getIntent(), result.getResultCode(), result.getResultIntent());
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private View popup() {
		return shadowOf(app).getLatestPopupWindow().getContentView();
	}

	/** Sets the popup's wheels, from data_selector<first>, to these items, and taps OK. */
	private void pick(int first, int... items) {
		int[] ids = { R.id.data_selector0, R.id.data_selector1, R.id.data_selector2, R.id.data_selector3,
				R.id.data_selector4, R.id.data_selector5 };
		for (int i = 0; i < items.length; i++) {
			((WheelView) popup().findViewById(ids[first + i])).setCurrentItem(items[i]);
		}
		popup().findViewById(R.id.bt_ok).performClick();
	}

	@Test
	public void partSettingsKeepLimitsInRangeAndTakeThePickedEmissivity() {
		Intent intent = new Intent(app, ModeSettingsActivity.class).putExtra("position", 3)
				.putExtra("category", "equipment").putExtra("setting", new PartItem((Activity) null).getSetting());
		ModeSettingsActivity settings = start(intent);
		assertEquals("100.0℃", text(settings, R.id.mcs_max_option));
		settings.findViewById(R.id.mcs_max_layout).performClick();
		pick(1, 0, 1, 3, 7, 1);
		assertEquals(app.getString(R.string.overtips, -50f, "℃", 1370f, "℃"), ShadowToast.getTextOfLatestToast());
		pick(1, 0, 0, 0, 0, 5);
		assertEquals(app.getString(R.string.max_can_not_be_less_than_min), ShadowToast.getTextOfLatestToast());
		pick(1, 0, 0, 1, 5, 0);
		assertEquals("150.0℃", text(settings, R.id.mcs_max_option));
		settings.findViewById(R.id.mcs_min_layout).performClick();
		pick(1, 1, 0, 0, 6, 0);
		assertEquals(app.getString(R.string.overtips, -50f, "℃", 1370f, "℃"), ShadowToast.getTextOfLatestToast());
		pick(1, 1, 0, 0, 4, 0);
		assertEquals("-40.0℃", text(settings, R.id.mcs_min_option));

		settings.findViewById(R.id.mcs_alarm).performClick();
		settings.findViewById(R.id.mcs_timer).performClick();
		settings.findViewById(R.id.mcs_duration_layout).performClick();
		pick(0, 0, 2, 5);
		assertEquals("2'5\"", text(settings, R.id.mcs_duration_option));
		settings.findViewById(R.id.mcs_samplerate_layout).performClick();
		pick(1, 2);
		assertEquals("10s", text(settings, R.id.mcs_samplerate_option));

		// the emissivity picker hands its value back to the part's settings
		SettingEmissivityActivity emissivity = open(settings, R.id.mcs_emissivity_layout);
		emissivity.findViewById(R.id.tx_emissivity_choise).performClick();
		((WheelView) popup().findViewById(R.id.data_selector1)).setCurrentItem(0);
		((WheelView) popup().findViewById(R.id.data_selector2)).setCurrentItem(44);
		assertEquals("0.45", text(emissivity, R.id.tx_emissivity_choise));
		emissivity.findViewById(R.id.bt_emissivity_save).performClick();
		giveBack(settings, emissivity);

		settings.findViewById(R.id.header_text_right).performClick();
		Intent result = shadowOf(settings).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		assertEquals(3, result.getIntExtra("position", -1));
		assertEquals("equipment", result.getStringExtra("category"));
		Setting setting = (Setting) result.getSerializableExtra("setting");
		assertEquals(150f, setting.getMaxTemp(), 0.01f);
		assertEquals(-40f, setting.getMinTemp(), 0.01f);
		assertTrue(setting.isAlarm());
		assertTrue(setting.isTimer());
		assertEquals(125, setting.getDuration());
		assertEquals(10, setting.getSampleRate());
		assertEquals(0.45f, setting.getEmissivity(), 0.001f);
	}
}
