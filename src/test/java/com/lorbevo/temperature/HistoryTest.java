/*
 * Robolectric tests drive the history screens as a user would. They save quick records directly
 * through the DAOs, start each screen from the intent the app itself launched, and click buttons,
 * popup entries and list rows. They then check texts, chart datasets, toasts, exported CSV files
 * and mail intents. setUp selects °C and mounted storage before each test; tests that need °F or
 * no storage change that afterwards. Some activities' static fields are cleared by reflection so
 * those screens open with no data.
 */
package com.lorbevo.temperature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.temperature.activity.ExportChoiseActivity;
import com.lorbevo.temperature.activity.HistoryActivity;
import com.lorbevo.temperature.activity.HistoryChooseActivity;
import com.lorbevo.temperature.activity.HistoryContrastActivity;
import com.lorbevo.temperature.activity.HistoryDetailActivity;
import com.lorbevo.temperature.activity.HistoryEditActivity;
import com.lorbevo.temperature.activity.HistoryUpdateActivity;
import com.lorbevo.temperature.activity.SettingActivity;
import com.lorbevo.temperature.dao.DataDetailDAO;
import com.lorbevo.temperature.dao.RecordDAO;
import com.lorbevo.temperature.model.DataDetail;
import com.lorbevo.temperature.model.Record;
import com.lorbevo.temperature.service.SettingService;
import com.lorbevo.temperature.util.AppConfig;
import com.lorbevo.temperature.util.FileUtil;

import org.achartengine.GraphicalView;
import org.achartengine.chart.CombinedXYChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// The home screen opens SettingService before any other screen; the phone has its storage.
		SettingService.getInstance(context).setTempUnit(0);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Saves a quick record (scene 0) with its readings in °C, one a second, as the save screen does. */
	private void save(String name, String day, double... values) {
		// max and min start at the first value, so values must hold at least one reading; they
		// become the stored max and min of the record.
		double max = values[0], min = values[0];
		for (double v : values) {
			max = Math.max(max, v);
			min = Math.min(min, v);
		}
		// The record is inserted first so that its new row ID can link each detail to it.
		int id = (int) new RecordDAO(context).insertRecord(new Record(name, null, 0, day + " 10:00:00", max, min));
		for (int i = 0; i < values.length; i++) {
			// Reading i is stamped i seconds after 10:00:00, so the seconds stay a single digit
			// only for up to ten values.
			DataDetail detail = new DataDetail(day + " 10:00:0" + i, values[i]);
			detail.setRecordID(id);
			new DataDetailDAO(context).insertDataDetail(detail);
		}
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() runs create, start and resume, so the screen's views are ready to click.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The screen that a tap on row i of the list opens, started as the app starts it. */
	private static <T extends Activity> T openRow(Activity from, ListView list, int i, Class<T> type) {
		// The click uses a freshly built row. The screen that click launches is then built from
		// the exact intent the app sent.
		list.performItemClick(row(list, i), i, i);
		return start(type, shadowOf(from).getNextStartedActivity());
	}

	private static <T extends Activity> T openFrom(Activity from, int button, Class<T> type) {
		from.findViewById(button).performClick();
		return start(type, shadowOf(from).getNextStartedActivity());
	}

	private static void pickFrom(HistoryChooseActivity choose, int day) {
		choose.findViewById(R.id.ahc_from).performClick();
		// The date dialog the button just opened; updateDate takes a zero-based month, so 0 means
		// January 2020.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2020, 0, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs any work the confirm button posted, before the caller checks
		// the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View row(ListView list, int i) {
		// A null convertView makes the adapter inflate a new row each time, so each check sees a
		// freshly bound row.
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static void clickInPopup(int id) {
		// The most recently opened popup, which in these tests is the export menu.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	private static File exported(String name) {
		return new File(FileUtil.getSavePath(AppConfig.EXPORT_PATH), name);
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** The mail that the e-mail chooser offers. */
	private static Intent mail(Activity activity) {
		// The app sends mail through a chooser; the mail intent itself is the chooser's
		// EXTRA_INTENT.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	private static XYMultipleSeriesDataset dataset(Activity activity, int chartId) {
		// The chart container's first child is achartengine's GraphicalView, whose combined chart
		// exposes the plotted dataset.
		GraphicalView view = (GraphicalView) ((ViewGroup) activity.findViewById(chartId)).getChildAt(0);
		return ((CombinedXYChart) view.getChart()).getDataset();
	}

	@Test
	public void historyListsRecordsWithMaxMinInAppUnitAndCount() {
		// Pipe is newer, so it is row 0. With unit 1 its 10 °C max shows as 50.0, Oven's 30 and 20
		// °C show as 86.0 and 68.0, and the last column counts readings.
		save("Oven", "2020-01-02", 20, 25, 30);
		save("Pipe", "2020-01-03", 10);
		SettingService.getInstance(context).setTempUnit(1);
		ListView list = (ListView) start(HistoryActivity.class, null).findViewById(R.id.ah_history_lv);
		assertEquals(2, list.getAdapter().getCount());
		View newest = row(list, 0);
		assertEquals("Pipe", text(newest, R.id.historyListItemName));
		assertEquals("50.0", text(newest, R.id.historyListItemMax));
		assertEquals("1", text(newest, R.id.historyListsize));
		View oven = row(list, 1);
		assertEquals("86.0", text(oven, R.id.historyListItemMax));
		assertEquals("68.0", text(oven, R.id.historyListItemMin));
		assertEquals("3", text(oven, R.id.historyListsize));
	}

	@Test
	public void detailShowsChartAndReadingsInPortraitAndLandscape() {
		save("Oven", "2020-01-02", 20, 25, 30);
		SettingService.getInstance(context).setTempUnit(1);
		HistoryActivity history = start(HistoryActivity.class, null);
		ListView list = (ListView) history.findViewById(R.id.ah_history_lv);
		list.performItemClick(row(list, 0), 0, 0);
		// A controller is kept so that the detail screen's configuration can be changed later in
		// the test.
		ActivityController<HistoryDetailActivity> controller = Robolectric.buildActivity(
				HistoryDetailActivity.class, shadowOf(history).getNextStartedActivity()).setup();
		HistoryDetailActivity detail = controller.get();
		assertEquals("Oven", text(detail, R.id.header_name));
		assertEquals(3, dataset(detail, R.id.graphic_chart).getSeriesAt(0).getItemCount());
		// Oven's 20, 25 and 30 °C give max 86.0, min 68.0 and an average of 25 °C, which is 77.0
		// °F.
		assertEquals("86.0", text(detail, R.id.temperatureMax));
		assertEquals("68.0", text(detail, R.id.temperatureMin));
		assertEquals("77.0", text(detail, R.id.temperatureAve));
		ListView readings = (ListView) detail.findViewById(R.id.listView);
		assertEquals(3, readings.getAdapter().getCount());
		// Row 0 shows the last reading (30 °C = 86.0℉), so readings are listed latest first;
		// tapping row 2 shows the earliest, 20 °C = 68.0.
		assertEquals("86.0℉", text(row(readings, 0), R.id.ftciTwo));
		readings.performItemClick(row(readings, 2), 2, 2);
		assertEquals("68.0", text(detail, R.id.temperature2));

		// The +land qualifier plus configurationChange mimic rotating the phone. After idling, the
		// layout must hide the header and still plot all three points.
		RuntimeEnvironment.setQualifiers("+land");
		Configuration landscape = new Configuration(detail.getResources().getConfiguration());
		controller.configurationChange(landscape);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, detail.findViewById(R.id.history_detail_header).getVisibility());
		assertEquals("86.0", text(detail, R.id.temperature));
		assertEquals(3, dataset(detail, R.id.graphic_chart).getSeriesAt(0).getItemCount());
	}

	@Test
	public void exportsRecordAndWholeHistoryToCsvOrEmail() throws Exception {
		// a comma in a name or as the locale's decimal separator stays inside its field
		Locale.setDefault(Locale.GERMANY);
		save("Oven", "2020-01-02", 20, 25);
		// Pipe's name holds a comma, so the CSV must quote it. The export is expected in °F even
		// with unit 0: 37 °C is written as 98.6, with a dot despite the German locale.
		save("Pipe, hot", "2020-01-03", 37);
		HistoryActivity history = start(HistoryActivity.class, null);
		history.findViewById(R.id.ah_data_export).performClick();
		// Exporting to phone memory writes Quick_History.csv covering every saved record.
		clickInPopup(R.id.export_phone_memory);
		String all = read(exported("Quick_History.csv"));
		assertTrue(all, all.contains("Oven,") && all.contains("\"Pipe, hot\",") && all.contains("98.6,2020-01-03 10:00:00"));
		history.findViewById(R.id.ah_data_export).performClick();
		// The e-mail choice attaches that same file.
		clickInPopup(R.id.export_email);
		assertEquals(Uri.fromFile(exported("Quick_History.csv")), mail(history).getParcelableExtra(Intent.EXTRA_STREAM));

		ListView list = (ListView) history.findViewById(R.id.ah_history_lv);
		// Row 1 is Oven, the older record.
		HistoryDetailActivity detail = openRow(history, list, 1, HistoryDetailActivity.class);
		detail.findViewById(R.id.history_detail_export).performClick();
		clickInPopup(R.id.export_email);
		// A single-record export writes Oven_Quick.csv with that record's readings only: 20 and 25
		// °C become 68 and 77, each with its time.
		String one = read(exported("Oven_Quick.csv"));
		assertTrue(one, one.contains("68,2020-01-02 10:00:00") && one.contains("77,2020-01-02 10:00:01") && !one.contains("Pipe"));
		assertEquals(Uri.fromFile(exported("Oven_Quick.csv")), mail(detail).getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void exportWithoutStorageWritesNothing() {
		save("Oven", "2020-01-02", 20);
		// Storage is removed after setUp, so the export must write no file and show the no_sdcard
		// toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		HistoryActivity history = start(HistoryActivity.class, null);
		history.findViewById(R.id.ah_data_export).performClick();
		clickInPopup(R.id.export_phone_memory);
		assertFalse(exported("Quick_History.csv").exists());
		assertTrue(ShadowToast.showedToast(context.getString(R.string.no_sdcard)));
	}

	@Test
	public void settingsExportWritesWholeDatabaseToFileOrEmail() throws Exception {
		save("Oven, small", "2020-01-02", 20);
		// The settings page lists the phone's notification sounds.
		for (String title : new String[] { "Beep", "Chime" }) {
			// Each row is marked as a notification sound, so the settings page has entries to
			// list.
			ContentValues sound = new ContentValues();
			sound.put(MediaStore.Audio.Media.TITLE, title);
			sound.put(MediaStore.Audio.Media.IS_NOTIFICATION, 1);
			context.getContentResolver().insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, sound);
		}
		ExportChoiseActivity export = openFrom(start(SettingActivity.class, null), R.id.more_export, ExportChoiseActivity.class);
		export.findViewById(R.id.exportMemory).performClick();
		// Exactly one file is expected in the export folder, so the test can read it without
		// knowing its name.
		File[] files = new File(FileUtil.getSavePath(AppConfig.EXPORT_PATH)).listFiles();
		assertEquals(1, files.length);
		String csv = read(files[0]);
		// The dump includes record and setting columns and quotes the name that contains a comma.
		assertTrue(csv, csv.contains("recordName") && csv.contains(",\"Oven, small\",") && csv.contains("settingID"));
		export.findViewById(R.id.exportEmail).performClick();
		List<Uri> attached = mail(export).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// The mail's first attachment must have the same content as the file written to memory.
		assertEquals(read(files[0]), read(new File(attached.get(0).getPath())));
	}

	@Test
	public void editDeletesArmedRecordsOnly() {
		save("Oven", "2020-01-02", 20);
		save("Pipe", "2020-01-03", 30);
		HistoryEditActivity edit = openFrom(start(HistoryActivity.class, null), R.id.ah_data_edit, HistoryEditActivity.class);
		ListView list = (ListView) edit.findViewById(R.id.history_edit_lv);
		// Pipe, the newest record, is row 0.
		View pipe = row(list, 0);
		View toggle = pipe.findViewById(R.id.historyListItemDeleteIcon);
		// Two taps arm and then disarm the row, so the delete icon below removes nothing.
		toggle.performClick();
		toggle.performClick();
		pipe.findViewById(R.id.historyListItemIcon).performClick();
		assertEquals(2, new RecordDAO(context).findByScene(0).size());
		// an armed row recycled for another record is disarmed
		toggle.performClick();
		// Binding the armed view to row 1 reuses it for Oven. The arm must not travel with the
		// view, so delete again removes nothing.
		list.getAdapter().getView(1, pipe, list);
		pipe.findViewById(R.id.historyListItemIcon).performClick();
		assertEquals(2, new RecordDAO(context).findByScene(0).size());
		// Bound back to Pipe, armed once and deleted: only Oven remains, both in the database and
		// in the list.
		list.getAdapter().getView(0, pipe, list);
		toggle.performClick();
		pipe.findViewById(R.id.historyListItemIcon).performClick();
		List<Record> left = new RecordDAO(context).findByScene(0);
		assertEquals(1, left.size());
		assertEquals("Oven", left.get(0).getRecordName());
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void updateRenamesAndSetsPhotoButRefusesEmptyName() throws Exception {
		save("Oven", "2020-01-02", 20);
		// opened with no record (as after the process was restored): save keeps the screen
		ReflectionHelpers.setStaticField(HistoryUpdateActivity.class, "quickRecord", null);
		HistoryUpdateActivity restored = start(HistoryUpdateActivity.class, null);
		((TextView) restored.findViewById(R.id.history_update_name)).setText("Kiln");
		restored.findViewById(R.id.header_save).performClick();
		assertFalse(restored.isFinishing());
		HistoryEditActivity edit = start(HistoryEditActivity.class, null);
		// Opened from the edit list, the update screen starts with the record's current name.
		HistoryUpdateActivity update = openRow(edit, (ListView) edit.findViewById(R.id.history_edit_lv), 0, HistoryUpdateActivity.class);
		TextView name = (TextView) update.findViewById(R.id.history_update_name);
		assertEquals("Oven", name.getText().toString());
		// A name of only a space counts as empty: save shows save_tip and the screen stays open.
		name.setText(" ");
		update.findViewById(R.id.header_save).performClick();
		assertEquals(context.getString(R.string.save_tip), ShadowToast.getTextOfLatestToast());
		assertFalse(update.isFinishing());

		// ModeTest.photo supplies a photo through the image view; after saving, the record's image
		// path must name an existing file.
		ModeTest.photo(update, R.id.history_update_image);
		name.setText("Kiln");
		update.findViewById(R.id.header_save).performClick();
		assertTrue(update.isFinishing());
		Record record = new RecordDAO(context).findByScene(0).get(0);
		assertEquals("Kiln", record.getRecordName());
		assertTrue(new File(record.getImageName()).isFile());
	}

	@Test
	public void comparesTwoToFiveRecordsFilteredByDateOnOneChart() {
		// opened with no records (as after the process was restored): picking a date, sharing or
		// zooming the empty comparison change nothing
		ReflectionHelpers.setStaticField(HistoryChooseActivity.class, "listData", null);
		pickFrom(start(HistoryChooseActivity.class, null), 4);
		ReflectionHelpers.setStaticField(HistoryContrastActivity.class, "listData", null);
		HistoryContrastActivity empty = start(HistoryContrastActivity.class, null);
		// Each header and zoom button is clicked on the empty comparison; the test only requires
		// that none of them throws.
		for (int id : new int[] { R.id.header_share, R.id.enlarge, R.id.narrow, R.id.reset, R.id.point }) {
			empty.findViewById(id).performClick();
		}
		// Six records, one per day from January 1 to 6, each named R plus its day, with readings
		// of 20 + day and 21 + day °C.
		for (int day = 1; day <= 6; day++) {
			save("R" + day, "2020-01-0" + day, 20 + day, 21 + day);
		}
		HistoryActivity history = start(HistoryActivity.class, null);
		HistoryChooseActivity choose = openFrom(history, R.id.header_choose, HistoryChooseActivity.class);
		ListView list = (ListView) choose.findViewById(R.id.ahc_lv);
		View submit = choose.findViewById(R.id.header_save);
		list.performItemClick(row(list, 0), 0, 0);
		// With one record checked, submit stays hidden.
		assertEquals(View.GONE, submit.getVisibility());
		// These taps try to check all six records. The sixth is refused with choose_tip and row 5
		// stays unselected, so at most five can be checked.
		for (int i = 1; i < 6; i++) {
			list.performItemClick(row(list, i), i, i);
		}
		assertEquals(context.getString(R.string.choose_tip), ShadowToast.getTextOfLatestToast());
		assertFalse(row(list, 5).findViewById(R.id.historyChooseItemIcon).isSelected());
		assertEquals(View.VISIBLE, submit.getVisibility());

		// a range that leaves fewer than two checked records hides submit
		pickFrom(choose, 6);
		// From January 6 on only R6 is left, which is fewer than two checked records.
		assertEquals(View.GONE, submit.getVisibility());
		pickFrom(choose, 4);
		// From January 4 on, R4 to R6 are listed and at least two of them are checked, so submit
		// shows again; the from button shows the date as 2020.01.04.
		assertEquals(View.VISIBLE, submit.getVisibility());
		assertEquals("2020.01.04", ((TextView) choose.findViewById(R.id.ahc_from)).getText().toString());
		list = (ListView) choose.findViewById(R.id.ahc_lv);
		assertEquals(3, list.getAdapter().getCount());

		HistoryContrastActivity contrast = openFrom(choose, R.id.header_save, HistoryContrastActivity.class);
		ListView compared = (ListView) contrast.findViewById(R.id.ahc_lv);
		// The comparison receives the three records in range.
		assertEquals(3, compared.getAdapter().getCount());
		// R6 comes first, shown as 26.0℃ because setUp chose °C.
		assertEquals("R6", text(row(compared, 0), R.id.hc_name));
		assertEquals("26.0℃", text(row(compared, 0), R.id.hc_tem));
		XYMultipleSeriesDataset lines = dataset(contrast, R.id.contrast_chart);
		// The chart holds six series for the three records, and series 1 starts at 25.0.
		assertEquals(6, lines.getSeriesCount());
		assertEquals(25.0, lines.getSeriesAt(1).getY(0), 0);
	}
}
