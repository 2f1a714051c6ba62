/*
 * Robolectric tests that drive the app's mode screens as a user would: category lists, template
 * editors, detection against a simulated meter, saving a detection, history, defective products
 * and part settings. Helpers put templates and records straight into the database through the
 * DAOs. They also start each screen from the intent that a tap asked for, and read labels from
 * freshly built list rows. Detection tests first connect the meter through MeterConnection.
 * tearDown then stops the detection screen and takes the meter down, so the static link state does
 * not leak into the next test. Wheel pickers are driven by setting WheelView items in the latest
 * popup window and tapping its OK button.
 */
package com.lorbevo.temperature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.lorbevo.temperature.MeterConnection.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.blue.BlueLibClass;
import com.lorbevo.temperature.activity.ModeActivity;
import com.lorbevo.temperature.activity.ModeCateListItemHisActivity;
import com.lorbevo.temperature.activity.ModeCategoryListActivity;
import com.lorbevo.temperature.activity.ModeDefectiveProductsActivity;
import com.lorbevo.temperature.activity.ModeHistoryEditActivity;
import com.lorbevo.temperature.activity.ModeHistoryModifyActivity;
import com.lorbevo.temperature.activity.ModeHistoryViewActivity;
import com.lorbevo.temperature.activity.ModeAssemblyOpActivity;
import com.lorbevo.temperature.activity.ModeCateListItemDetectActivity;
import com.lorbevo.temperature.activity.ModeCateListItemSaveActivity;
import com.lorbevo.temperature.activity.ModeEquipmentOpActivity;
import com.lorbevo.temperature.activity.ModeManagementListActivity;
import com.lorbevo.temperature.activity.ModeSettingsActivity;
import com.lorbevo.temperature.activity.ModeTemperatureOpActivity;
import com.lorbevo.temperature.activity.SettingEmissivityActivity;
import com.lorbevo.temperature.common.PartItem;
import com.lorbevo.temperature.dao.DataDetailDAO;
import com.lorbevo.temperature.dao.PartTemplateDAO;
import com.lorbevo.temperature.dao.ProductTemplateDAO;
import com.lorbevo.temperature.dao.RecordDAO;
import com.lorbevo.temperature.dao.RecordPartDAO;
import com.lorbevo.temperature.dao.SettingDAO;
import com.lorbevo.temperature.model.DataDetail;
import com.lorbevo.temperature.model.PartTemplate;
import com.lorbevo.temperature.model.ProductTemplate;
import com.lorbevo.temperature.model.Record;
import com.lorbevo.temperature.model.RecordPart;
import com.lorbevo.temperature.model.Setting;
import com.lorbevo.temperature.service.BlueToolService;
import com.lorbevo.temperature.service.SettingService;
import com.lorbevo.temperature.util.AppConfig;
import com.lorbevo.temperature.util.FileUtil;
import com.lorbevo.temperature.util.PhotoUtil;
import com.lorbevo.temperature.widget.selector.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import standin.StandInMeter;

@RunWith(RobolectricTestRunner.class)
public class ModeTest {

	/**
	 * The application the DAOs and every started screen share, so rows inserted by the helpers are
	 * the ones the screens read.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Set only by connect(); while it stays null, tearDown skips the disconnect steps.
	 */
	private StandInMeter meter;
	/**
	 * Kept so tearDown can pause, stop and destroy the detection screen that detect() built.
	 */
	private ActivityController<ModeCateListItemDetectActivity> detection;
	/**
	 * The app's own instance from getInstance(), so the link opened here is the one the app's
	 * screens use; tearDown destroys it after each connected test.
	 */
	private final BlueLibClass lib = BlueLibClass.getInstance();

	@Before
	public void setUp() {
		// Fixes the stored temperature unit to 0 before each test; every label assertion below
		// expects values shown with ℃.
		SettingService.getInstance(app).setTempUnit(0);
		// Runs each AsyncTask's background work at once on the calling thread. Results posted back
		// to the main thread still wait for the main looper, which is why the save steps idle it
		// before checking the database.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Reports external storage as mounted for the photo files and CSV exports that these tests
		// write and then look for.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() throws Exception {
		// Only detect() sets this, so tests that never detect skip this step.
		if (detection != null) {
			// its sampling timers stop with it
			detection.pause().stop().destroy();
		}
		if (meter != null) {
			// Order matters here: the meter leaves range first, the short sleep lets the link's
			// threads notice, and idling then runs their callbacks on the main thread. Only after
			// that is the library destroyed.
			meter.goOutOfRange();
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			lib.destroy();
			// A static flag set by the connect callback in MeterConnection; clearing it by hand
			// makes the next test start disconnected.
			BlueToolService.connFlag = false;
		}
	}

	/** Connects the stand-in meter as the home screen does, then waits until the app's reader hears it. */
	private void connect() throws Exception {
		// Each connected test gets a fresh meter, which tearDown later takes out of range.
		meter = new StandInMeter();
		MeterConnection.connect(app, lib, meter);
	}

	/** With the meter connected, opens the detection of the category's first template. */
	private ModeCateListItemDetectActivity detect(int layout) throws Exception {
		// The link must be up before the category list opens, so the detection screen starts
		// already hearing the meter.
		connect();
		ModeCategoryListActivity list = category(layout);
		// Tapping the first row only records an intent for the detection screen; setup() then
		// creates, starts and resumes the screen from that intent.
		list.getListView().performItemClick(row(list.getListView(), 0), 0, 0);
		detection = Robolectric.buildActivity(ModeCateListItemDetectActivity.class,
				shadowOf(list).getNextStartedActivity()).setup();
		return detection.get();
	}

	/** The meter sends a reading; waits until the detection lists it as the step's count-th (newest first). */
	private void measure(Activity detection, float ir, int count) throws Exception {
		// Sends one reading, with the first and fourth values equal to ir.
		meter.sendReading(ir, ir + 1, ir - 1, ir, false);
		ListView list = (ListView) detection.findViewById(R.id.listView);
		// Polls through await() until the step's list holds count rows and the newest row shows
		// the value. For example, measure(d, 25f, 1) waits for one row that reads "25.0℃", because
		// a float concatenated with a string gives "25.0".
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == count
				&& text(row(list, 0), R.id.ftciTwo).equals(ir + "℃"));
	}

	/** A record as the save screen stores it, one part per name; readings outside 10…50 are defective. */
	private Record record(int scene, String name, String date, String product, String[] parts, double... values) {
		Record record = new Record();
		record.setRecordName(name);
		record.setImageName("");
		record.setScene(scene);
		record.setmDate(date);
		// The insert returns the new row id, which is stored back on the record so that every part
		// and reading below can point to it.
		record.setRecordID((int) new RecordDAO(app).insertRecord(record));
		// An empty parts array gives a record with no parts. An empty values array gives parts
		// that carry no readings, which the export test relies on.
		for (String partName : parts) {
			RecordPart part = new RecordPart(record.getRecordID(), partName, product, 50, 10, 0.95, 1, 1);
			// A new list is built for each part, so every part gets its own copy of the readings.
			// For example, two parts with values -5 and -2 store four readings.
			List<DataDetail> list = new ArrayList<DataDetail>();
			for (double value : values) {
				DataDetail reading = new DataDetail(date, value);
				// Both bounds count as within limits: 10 and 50 are not defective, while 60 and 5
				// are.
				reading.setDefective(value < 10 || value > 50);
				list.add(reading);
			}
			long partId = new RecordPartDAO(app).insertRecordPart(part);
			// The readings are inserted under both the record id and the new part's id, which is
			// the pair that readings() later looks them up by.
			new DataDetailDAO(app).insertDataDetailList(list, record.getRecordID(), (int) partId);
		}
		return record;
	}

	private List<DataDetail> readings(Record record, RecordPart part) {
		return new DataDetailDAO(app).findAllByPartIDAndRecordID(part.getPartID(), record.getRecordID());
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T start(Intent intent) {
		try {
			// The intent must name an explicit component, because the screen class is loaded by
			// that name.
			Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(screen, intent).setup().get();
		} catch (ClassNotFoundException e) {
			// Wrapping the checked exception lets test helpers use start() without declaring it,
			// while a bad class name still fails the test.
			throw new AssertionError(e);
		}
	}

	/** Taps the view and starts the screen that the tap asked for. */
	private static <T extends Activity> T open(Activity from, int id) {
		// Searches the whole window, so the id may sit anywhere on the screen, including in the
		// header bar.
		return open(from.getWindow().getDecorView(), id, from);
	}

	/**
	 * Searches a given view, such as a single stage row, while the started intent is still read
	 * from the activity that owns that row.
	 */
	private static <T extends Activity> T open(View in, int id, Activity from) {
		in.findViewById(id).performClick();
		// Takes the next started intent from the screen, so each tap's intent is consumed only
		// once.
		return start(shadowOf(from).getNextStartedActivity());
	}

	/** Hands the finished screen's result back to the screen that started it for a result. */
	private static void giveBack(Activity to, Activity finished) {
		ShadowActivity result = shadowOf(finished);
		// A result is handed back only from a screen that has actually finished.
		assertTrue(finished.isFinishing());
		// Robolectric matches the request by the intent that the finished screen was started with.
		// The receiving screen must therefore have started it for a result.
		shadowOf(to).receiveResult(finished.getIntent(), result.getResultCode(), result.getResultIntent());
	}

	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * setText fires the field's text watchers, which is how typing into the search box reaches the
	 * list filter.
	 */
	private static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	private static View row(ListView list, int i) {
		// Passing no old view makes the adapter bind a fresh row for that position, so labels can
		// be read without laying out the list.
		return list.getAdapter().getView(i, null, list);
	}

	/** Taps the list's row and starts the screen that the tap asked for. */
	private static <T extends Activity> T openRow(Activity from, ListView list, int i) {
		// The position is passed as the row id as well.
		list.performItemClick(row(list, i), i, i);
		return start(shadowOf(from).getNextStartedActivity());
	}

	/** The category list of a mode, opened from the Mode screen. */
	private static ModeCategoryListActivity category(int layout) {
		// Every call opens a new Mode screen, so the returned list reflects the database as it
		// stands at that moment.
		ModeActivity mode = start(new Intent(RuntimeEnvironment.getApplication(), ModeActivity.class));
		return open(mode, layout);
	}

	/** A template as its editor saves it: the product, its parts and their settings. */
	private long template(int mode, String name, float min, float max, String... parts) {
		// These tests pair mode 1 with the equipment list, mode 2 with assembly and mode 3 with
		// temperature.
		ProductTemplate product = new ProductTemplate();
		product.setProductName(name);
		product.setProductMode(mode);
		product.setImageName("");
		long id = new ProductTemplateDAO(app).insertProductTemplate(product);
		for (String partName : parts) {
			// A PartItem built with no activity supplies its default part and setting. The code
			// then overwrites only the name, the ids and the two limits.
			PartItem item = new PartItem((Activity) null);
			item.getPart().setPartName(partName);
			item.getPart().setProductID(id);
			// The part must be inserted first, because its new id is what the setting is keyed by.
			long partId = new PartTemplateDAO(app).insertPartTemplate(item.getPart());
			item.getSetting().setProductID(id);
			item.getSetting().setPartID(partId);
			item.getSetting().setMinTemp(min);
			item.getSetting().setMaxTemp(max);
			new SettingDAO(app).insertSetting(item.getSetting());
		}
		return id;
	}

	private View popup() {
		// Always the most recently shown popup, so every call after a new tap sees the new window.
		return shadowOf(app).getLatestPopupWindow().getContentView();
	}

	/** Sets the popup's wheels, from data_selector<first>, to these items, and taps OK. */
	private void pick(int first, int... items) {
		// For example, pick(0, 0, 2, 5) sets selectors 0, 1 and 2, and the length label then reads
		// 2'5".
		turn(popup(), first, items);
		popup().findViewById(R.id.bt_ok).performClick();
	}

	/** Sets the wheels of this popup, from data_selector<first>, to these items. */
	static void turn(View popup, int first, int... items) {
		// There are six selectors, so first plus the number of items must not exceed six; pick(1,
		// 0, 0, 2, 0, 0) uses selectors 1 to 5.
		int[] ids = { R.id.data_selector0, R.id.data_selector1, R.id.data_selector2, R.id.data_selector3,
				R.id.data_selector4, R.id.data_selector5 };
		for (int i = 0; i < items.length; i++) {
			((WheelView) popup.findViewById(ids[first + i])).setCurrentItem(items[i]);
		}
	}

	@Test
	public void eachCategoryListsItsTemplatesAndSearchesByName() {
		template(2, "Beta board", 10, 50, "Beta board");
		template(2, "Alpha board", 10, 50, "Alpha board");
		// Mode 2 gets two templates, mode 1 gets one and mode 3 none, so the three lists below
		// expect 2, 1 and 0 rows.
		template(1, "Boiler", 10, 50, "Door");
		ModeCategoryListActivity assembly = category(R.id.assemblyLayout);
		assertEquals(app.getString(R.string.mode_assembly), text(assembly, R.id.header_text_title));
		ListView list = assembly.getListView();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("50.0℃", text(row(list, 0), R.id.mclai_max));
		// "al" matches "Alpha board" only as a case-insensitive match, and "Beta board" does not
		// contain it, so one row is left.
		type(assembly, R.id.search_edit, "al");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Alpha board", text(row(list, 0), R.id.mclai_name));
		// the search text comes back after a rotation and still filters
		ActivityController<ModeCategoryListActivity> turned = Robolectric
				.buildActivity(ModeCategoryListActivity.class, assembly.getIntent()).setup();
		type(turned.get(), R.id.search_edit, "al");
		assertEquals(1, turned.recreate().get().getListView().getAdapter().getCount());

		ModeCategoryListActivity equipment = category(R.id.equipmentLayout);
		assertEquals(1, equipment.getListView().getAdapter().getCount());
		assertEquals("Boiler", text(row(equipment.getListView(), 0), R.id.modeCategoryListItemTitle));
		assertEquals(0, category(R.id.temperatureLayout).getListView().getAdapter().getCount());
	}

	/** Takes a picture with the camera for the screen, after a tap on the view. */
	static void photo(Activity screen, int id) throws Exception {
		// (below API 30 Android would scan the camera's file into the media store first)
		screen.getApplicationInfo().targetSdkVersion = 30;
		screen.findViewById(id).performClick();
		// Picks the first entry of the image-source dialog, which the next assertion checks is a
		// camera capture.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Writes a small PNG to the file the screen expects the camera to fill. The result below
		// carries no data intent, so the screen must read that file.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
				new FileOutputStream(PhotoUtil.getSaveFile(screen)));
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
	}

	private void save(Activity editor, int refusal) {
		editor.findViewById(R.id.header_text_right).performClick();
		// Passing 0 means the save is expected to succeed. Any other value is the id of the string
		// the refusal toast should show, with the screen left open.
		if (refusal != 0) {
			assertEquals(app.getString(refusal), ShadowToast.getTextOfLatestToast());
			assertFalse(editor.isFinishing());
		} else {
			assertTrue(editor.isFinishing());
		}
	}

	private List<PartTemplate> parts(ProductTemplate product) {
		return new PartTemplateDAO(app).findAllByProductID(product.getProductID());
	}

	private Setting setting(ProductTemplate product, int part) {
		return new SettingDAO(app).findSetting(product.getProductID(), parts(product).get(part).getPartID());
	}

	@Test
	public void templatesAreMadeOfNamedPartsAndRefusedWithoutANameOrWithOneTakenInTheirMode() throws Exception {
		// Takes the name "Boiler" in mode 1, so the editor's second attempt is refused as a
		// duplicate.
		template(1, "Boiler", 10, 50, "Door");
		ModeEquipmentOpActivity equipment = open(category(R.id.equipmentLayout), R.id.add);
		// With no name typed yet, the save is refused.
		save(equipment, R.string.project_name_tips);
		photo(equipment, R.id.aea_round_icon);
		type(equipment, R.id.aea_project_name, "Boiler");
		LinearLayout rows = (LinearLayout) equipment.findViewById(R.id.aea_content);
		((TextView) rows.getChildAt(0).findViewById(R.id.meai_part_name)).setText("Door");
		equipment.findViewById(R.id.aea_operation_add).performClick();
		((TextView) rows.getChildAt(1).findViewById(R.id.meai_part_name)).setText("Fan");
		// The parts are filled in, but "Boiler" already exists in mode 1.
		save(equipment, R.string.record_name_exist);
		type(equipment, R.id.aea_project_name, "Oven");
		save(equipment, 0);
		// Index 1, because "Boiler" was stored first in mode 1.
		ProductTemplate oven = new ProductTemplateDAO(app).findALLByMode(1).get(1);
		assertEquals("Oven", oven.getProductName());
		assertTrue(new File(oven.getImageName()).isFile());
		assertEquals("Fan", parts(oven).get(1).getPartName());
		// The new "Fan" part was never given limits in the editor, yet its setting is stored with
		// a maximum of 100.
		assertEquals(100f, setting(oven, 1).getMaxTemp(), 0.01f);

		ModeTemperatureOpActivity temperature = open(category(R.id.temperatureLayout), R.id.add);
		type(temperature, R.id.ata_project_name, "Oven");
		rows = (LinearLayout) temperature.findViewById(R.id.ata_content);
		((TextView) rows.getChildAt(0).findViewById(R.id.mtai_name)).setText("Heat");
		rows.getChildAt(0).findViewById(R.id.mtai_length).performClick();
		pick(0, 0, 2, 5);
		assertEquals("2'5\"", text(rows.getChildAt(0), R.id.mtai_length));
		temperature.findViewById(R.id.ata_operation_add).performClick();
		// A second stage with no name blocks the save until it is named.
		save(temperature, R.string.stage_name_tips);
		((TextView) rows.getChildAt(1).findViewById(R.id.mtai_name)).setText("Cool");
		save(temperature, 0);
		ProductTemplate stages = new ProductTemplateDAO(app).findALLByMode(3).get(0);
		// The picked 2'5" is stored as 125, which is 2×60+5.
		assertEquals(125, setting(stages, 0).getLengthTime());
		assertEquals("Cool", parts(stages).get(1).getPartName());
		// The untouched second stage keeps a length of 1.
		assertEquals(1, setting(stages, 1).getLengthTime());

		ModeAssemblyOpActivity assembly = open(category(R.id.assemblyLayout), R.id.add);
		save(assembly, R.string.product_name_tips);
		type(assembly, R.id.asa_project_name, "Oven");
		assembly.findViewById(R.id.mcs_max_layout).performClick();
		// Selector 1 is left at 0 and selectors 2 to 5 are set to 0, 2, 0, 0; the stored maximum
		// comes out as 200.
		pick(1, 0, 0, 2, 0, 0);
		assembly.findViewById(R.id.mcs_alarm).performClick();
		save(assembly, 0);
		ProductTemplate board = new ProductTemplateDAO(app).findALLByMode(2).get(0);
		assertEquals("Oven", parts(board).get(0).getPartName());
		assertEquals(200f, setting(board, 0).getMaxTemp(), 0.01f);
		assertTrue(setting(board, 0).isAlarm());
	}

	@Test
	public void managedTemplatesChangeTheirPartsOrAreDeleted() {
		ProductTemplate oven = new ProductTemplateDAO(app).findProductTemplate(template(1, "Oven", 10, 50, "Door", "Fan"));
		// Kept so the test can check that the removed part's setting is gone afterwards.
		long door = parts(oven).get(0).getPartID();
		template(2, "Board", 10, 50, "Board");
		ModeManagementListActivity manage = open(category(R.id.equipmentLayout), R.id.header_text_right);
		ModeEquipmentOpActivity editor = openRow(manage, manage.getListView(), 0);
		LinearLayout rows = (LinearLayout) editor.findViewById(R.id.aea_content);
		assertEquals("Door", text(rows.getChildAt(0), R.id.meai_part_name));
		// Removing the first row shifts "Fan" into row 0, which is then renamed "Blade".
		rows.getChildAt(0).findViewById(R.id.meai_remove_icon).performClick();
		((TextView) rows.getChildAt(0).findViewById(R.id.meai_part_name)).setText("Blade");
		editor.findViewById(R.id.aea_operation_add).performClick();
		((TextView) rows.getChildAt(1).findViewById(R.id.meai_part_name)).setText("Lid");
		save(editor, 0);
		assertEquals(2, parts(oven).size());
		assertEquals("Blade", parts(oven).get(0).getPartName());
		assertEquals("Lid", parts(oven).get(1).getPartName());
		// The renamed part keeps the 50 limit that its template setting already had.
		assertEquals(50f, setting(oven, 0).getMaxTemp(), 0.01f);
		// A lookup for the removed part's setting returns one whose id is -1.
		assertEquals(-1, new SettingDAO(app).findSetting(oven.getProductID(), door).getSettingID());

		manage = open(category(R.id.assemblyLayout), R.id.header_text_right);
		ModeAssemblyOpActivity assembly = openRow(manage, manage.getListView(), 0);
		assertEquals("Board", text(assembly, R.id.asa_project_name));
		assembly.findViewById(R.id.aaa_operation_delete).performClick();
		// Deletion only happens after the confirmation dialog's OK.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		assertTrue(assembly.isFinishing());
		assertEquals(0, new ProductTemplateDAO(app).findALLByMode(2).size());

		// a product without a stored setting keeps the settings chosen in its editor
		ProductTemplate panel = new ProductTemplateDAO(app).findProductTemplate(template(2, "Panel", 10, 50));
		PartTemplate part = new PartTemplate();
		part.setPartName("Panel");
		part.setProductID(panel.getProductID());
		new PartTemplateDAO(app).insertPartTemplate(part);
		manage = open(category(R.id.assemblyLayout), R.id.header_text_right);
		assembly = openRow(manage, manage.getListView(), 0);
		assembly.findViewById(R.id.mcs_max_layout).performClick();
		pick(1, 0, 0, 2, 0, 0);
		save(assembly, 0);
		assertEquals(200f, setting(panel, 0).getMaxTemp(), 0.01f);
	}

	@Test
	public void detectionSamplesTheMeterIntoEachStepMarkingReadingsOutsideItsLimits() throws Exception {
		template(1, "Oven", 10, 50, "Door", "Fan");
		// The first template in the equipment list is "Oven", whose first step is "Door".
		ModeCateListItemDetectActivity detection = detect(R.id.equipmentLayout);
		assertEquals("Oven", text(detection, R.id.header_text_title));
		assertEquals("Door", text(detection, R.id.amclie_operator_selector));
		measure(detection, 25f, 1);
		measure(detection, 60f, 2);
		detection.findViewById(R.id.amclie_operator_next).performClick();
		assertEquals("Fan", text(detection, R.id.amclie_operator_selector));
		// Moving to "Fan" starts its own list, so the first reading there is count 1.
		measure(detection, 30f, 1);
		detection.findViewById(R.id.amclie_operator_previous).performClick();
		assertEquals("Door", text(detection, R.id.amclie_operator_selector));
		// Going back to "Door" also starts a new list. As a result, the saved record has four
		// parts: Door, Fan, Door, Fan.
		measure(detection, 5f, 1);
		detection.findViewById(R.id.amclie_operator_selector).performClick();
		// The step picker popup lists the steps in template order, so row 1 is "Fan".
		ListView steps = (ListView) popup().findViewById(R.id.listView);
		assertEquals("Fan", text(row(steps, 1), R.id.mcis_name));
		steps.performItemClick(row(steps, 1), 1, 1);
		assertEquals("Fan", text(detection, R.id.amclie_operator_selector));
		measure(detection, 45f, 1);

		ModeCateListItemSaveActivity saving = open(detection, R.id.header_text_right);
		System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
		type(saving, R.id.amclis_save_name, "Morning");
		saving.findViewById(R.id.header_text_right).performClick();
		// Runs the save's posted results before the database is read.
		shadowOf(Looper.getMainLooper()).idle();
		Record record = new RecordDAO(app).findByScene(1).get(0);
		// Across all steps, 25, 60, 30, 5 and 45 give a maximum of 60 and a minimum of 5.
		assertEquals(60, record.getMaxValue(), 0.01);
		assertEquals(5, record.getMinValue(), 0.01);
		List<RecordPart> parts = new RecordPartDAO(app).findByRecordId(record.getRecordID());
		assertEquals(4, parts.size());
		assertEquals("Fan", parts.get(3).getPartName());
		List<DataDetail> door = readings(record, parts.get(0));
		assertEquals(2, door.size());
		assertFalse(door.get(0).isDefective());
		// 60 lies above the 50 limit, while 25 lies within it.
		assertTrue(door.get(1).isDefective());
		assertEquals(60, door.get(1).getValue(), 0.01);
		assertFalse(readings(record, parts.get(1)).get(0).isDefective());
		// The third part is the second "Door" visit, whose only reading, 5, lies below 10.
		assertTrue(readings(record, parts.get(2)).get(0).isDefective());
		assertEquals(45, readings(record, parts.get(3)).get(0).getValue(), 0.01);
	}

	@Test
	public void savingADetectionNeedsAFreshNameAndStoresTheRecordItsPartsAndReadings() throws Exception {
		template(2, "Board", 10, 50, "Board");
		Record taken = new Record();
		taken.setRecordName("Batch 1");
		taken.setScene(2);
		// Takes the name "Batch 1" in scene 2, so saving under that name is refused.
		new RecordDAO(app).insertRecord(taken);
		ModeCateListItemDetectActivity detection = detect(R.id.assemblyLayout);
		measure(detection, 20f, 1);
		measure(detection, 70f, 2);
		ModeCateListItemSaveActivity saving = open(detection, R.id.header_text_right);
		// With no name typed, the save is refused.
		save(saving, R.string.save_tip);
		type(saving, R.id.amclis_save_name, "Batch 1");
		save(saving, R.string.record_name_exist);
		photo(saving, R.id.amclis_save_image);
		type(saving, R.id.amclis_save_name, "Batch 2");
		saving.findViewById(R.id.header_text_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(saving.isFinishing());
		// After saving, the screen returns to the assembly category list, clearing the screens
		// above it.
		Intent back = shadowOf(saving).getNextStartedActivity();
		assertEquals(ModeCategoryListActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("assembly", back.getStringExtra("category"));
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		Record record = new RecordDAO(app).findByScene(2).get(0);
		assertEquals("Batch 2", record.getRecordName());
		assertTrue(new File(record.getImageName()).isFile());
		// stored with a sortable 24-hour time
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH").format(new Date()), record.getmDate().substring(0, 13));
		RecordPart part = new RecordPartDAO(app).findByRecordId(record.getRecordID()).get(0);
		assertEquals("Board", part.getProductName());
		// The part stores the template's 50 maximum.
		assertEquals(50, part.getsMax(), 0.01);
		List<DataDetail> values = readings(record, part);
		assertEquals(20, values.get(0).getValue(), 0.01);
		// 70 lies above the 50 limit.
		assertTrue(values.get(1).isDefective());
	}

	@Test
	public void defectiveProductsAreTheReadingsOutsideTheLimitsOfADetectionOrOfASavedRecord() throws Exception {
		template(2, "Board", 10, 50, "Board");
		ModeCateListItemDetectActivity detection = detect(R.id.assemblyLayout);
		// shared before anything is measured
		open(detection, R.id.amclie_operator_defective).findViewById(R.id.header_text_right).performClick();
		// With nothing measured yet, the shared total is 0.
		assertTrue(text(popup(), R.id.share_message).contains(app.getString(R.string.total_count) + "0."));
		measure(detection, 70f, 1);
		measure(detection, 20f, 2);
		measure(detection, 5f, 3);
		ModeDefectiveProductsActivity defective = open(detection, R.id.amclie_operator_defective);
		ListView list = defective.getListView();
		// Of 70, 20 and 5, only 20 lies within 10…50, so two rows remain, in the order measured.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("70.0℃", text(row(list, 0), R.id.dpli_temperature));
		assertEquals("5.0℃", text(row(list, 1), R.id.dpli_temperature));

		record(2, "Batch 1", "2026-03-14 09:00:00", "Board", new String[] { "Board" }, 20, 60, 30);
		ModeCateListItemHisActivity history = open(category(R.id.assemblyLayout), R.id.history);
		ModeHistoryViewActivity view = openRow(history, (ListView) history.findViewById(R.id.amclih_history_lv), 0);
		list = ((ModeDefectiveProductsActivity) open(view, R.id.amhv_operator_defective)).getListView();
		assertEquals(1, list.getAdapter().getCount());
		// Of the record's 20, 60 and 30, only 60 lies outside the limits.
		assertEquals("60.0℃", text(row(list, 0), R.id.dpli_temperature));

		// each part's own figures are shared, readings below zero included, in a decimal-comma locale
		record(2, "Batch 2", "2026-03-15 09:00:00", "Board", new String[] { "Board", "Lid" }, -5, -2);
		Locale locale = Locale.getDefault();
		// The German locale formats decimals with a comma; the finally block restores the previous
		// default, so later tests keep their own format.
		Locale.setDefault(Locale.GERMANY);
		try {
			history = open(category(R.id.assemblyLayout), R.id.history);
			view = openRow(history, (ListView) history.findViewById(R.id.amclih_history_lv), 0);
			open(view, R.id.amhv_operator_defective).findViewById(R.id.header_text_right).performClick();
		} finally {
			Locale.setDefault(locale);
		}
		// Both parts hold -5 and -2, which both lie below 10, so each part's block shows 2
		// readings and 2 defective, and the message is that block twice.
		String part = app.getString(R.string.detect_date) + "2026-03-15 09:00:00.\n"
				+ app.getString(R.string.temperature_range) + "-5,0℃ ~ -2,0℃.\n"
				+ app.getString(R.string.total_count) + "2.\n" + app.getString(R.string.defective_count) + "2.\n";
		assertEquals(part + part, text(popup(), R.id.share_message));
	}

	private static File exported(String name) {
		// Exported files are looked up under the app's export directory.
		return new File(FileUtil.getSavePath(AppConfig.EXPORT_PATH), name);
	}

	@Test
	public void historyListsRecordsByTimeOrByProductShowsTheirPartsAndExports() throws Exception {
		record(2, "A1", "2026-03-14 09:00:00", "Board", new String[] { "Board" }, 20, 60);
		record(2, "A2", "2026-03-14 14:00:00", "Alpha", new String[] { "Alpha" }, 20);
		record(2, "A3", "2026-03-13 23:00:00", "Board", new String[] { "Board" }, 20);
		ModeCateListItemHisActivity history = open(category(R.id.assemblyLayout), R.id.history);
		ListView byTime = (ListView) history.findViewById(R.id.amclih_history_lv);
		// Newest first: A2 is the latest record, then A1, then A3, the earliest.
		assertEquals("A2", text(row(byTime, 0), R.id.mahli_name));
		assertEquals("A1", text(row(byTime, 1), R.id.mahli_name));
		// A1 has 20, which passes, and 60, which fails, so one of two passes.
		assertEquals("50.0%", text(row(byTime, 1), R.id.mahli_pass_ratio));
		// a row view that showed a failing ratio shows a passing one in the row's colour again
		int plain = app.getResources().getColor(R.color.base_text);
		// Row 1's view (A1, failing) is reused to show position 0 (A2).
		View recycled = byTime.getAdapter().getView(0, row(byTime, 1), byTime);
		assertEquals(plain, ((TextView) recycled.findViewById(R.id.mahli_pass_ratio)).getCurrentTextColor());
		assertEquals("A3", text(row(byTime, 2), R.id.mahli_name));
		history.findViewById(R.id.productLabel).performClick();
		ExpandableListAdapter byProduct = ((ExpandableListView) history.findViewById(R.id.amclih_history_elv))
				.getExpandableListAdapter();
		// Product groups are listed by name, and "Board" holds A1 and A3.
		assertEquals("Alpha", byProduct.getGroup(0));
		assertEquals("Board", byProduct.getGroup(1));
		assertEquals(2, byProduct.getChildrenCount(1));
		// The second child is rebuilt from the first child's view, so any colour set for one
		// record must be reset for the next.
		recycled = byProduct.getChildView(1, 1, false, byProduct.getChildView(1, 0, false, null, null), null);
		assertEquals(plain, ((TextView) recycled.findViewById(R.id.mahli_pass_ratio)).getCurrentTextColor());

		history.findViewById(R.id.amclih_operation_export).performClick();
		popup().findViewById(R.id.export_phone_memory).performClick();
		// Exporting to phone memory writes a CSV that includes A3's row.
		assertTrue(new String(Files.readAllBytes(exported("ASSEM模式_History.csv").toPath()), StandardCharsets.UTF_8)
				.contains(",A3,"));
		history.findViewById(R.id.amclih_operation_export).performClick();
		popup().findViewById(R.id.export_email).performClick();
		// The mail intent arrives wrapped inside the started chooser intent's EXTRA_INTENT.
		Intent mail = shadowOf(history).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(exported("ASSEM模式_History.csv")), mail.getParcelableExtra(Intent.EXTRA_STREAM));

		record(1, "E1", "2026-03-14 09:00:00", "Oven", new String[] { "Door", "Fan" }, 20, 30);
		history = open(category(R.id.equipmentLayout), R.id.history);
		assertEquals("2026-03-14 09:00:00", text(row((ListView) history.findViewById(R.id.amclih_history_lv), 0), R.id.mehli_datetime));
		ModeHistoryViewActivity view = openRow(history, (ListView) history.findViewById(R.id.amclih_history_lv), 0);
		assertEquals("E1", text(view, R.id.header_text_title));
		assertEquals("Door", text(view, R.id.amhv_operator_selector));
		view.findViewById(R.id.amhv_operator_next).performClick();
		assertEquals("Fan", text(view, R.id.amhv_operator_selector));
		// Lets the "Fan" part's readings load before the list is counted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(2, ((ListView) view.findViewById(R.id.listView)).getAdapter().getCount());
		// Exports the shown record to a CSV named after it.
		view.findViewById(R.id.header_text_right).performClick();
		assertTrue(exported("E1_EQUIP.csv").isFile());

		// a part without readings is shared too
		record(1, "E2", "2026-03-15 09:00:00", "Oven", new String[] { "Door" });
		history = open(category(R.id.equipmentLayout), R.id.history);
		view = openRow(history, (ListView) history.findViewById(R.id.amclih_history_lv), 0);
		view.findViewById(R.id.header_text_right).performClick();
		assertTrue(exported("E2_EQUIP.csv").isFile());
	}

	@Test
	public void historyEditDeletesRecordsAndRenamesOrRePhotographsThem() throws Exception {
		record(3, "T1", "2026-03-14 09:00:00", "Kiln", new String[] { "Heat" }, 20);
		record(3, "T2", "2026-03-14 14:00:00", "Kiln", new String[] { "Heat" }, 20);
		ModeCateListItemHisActivity history = open(category(R.id.temperatureLayout), R.id.history);
		ModeHistoryEditActivity edit = open(history, R.id.amclih_operation_edit);
		ListView list = (ListView) edit.findViewById(R.id.amhe_lv);
		// deletion armed and then cancelled, or armed on a row view since reused for another record, deletes nothing
		View reused = row(list, 0);
		reused.findViewById(R.id.historyListItemDeleteIcon).performClick();
		// The second tap on the delete icon cancels the first, so the following icon tap deletes
		// nothing.
		reused.findViewById(R.id.historyListItemDeleteIcon).performClick();
		reused.findViewById(R.id.historyListItemIcon).performClick();
		reused.findViewById(R.id.historyListItemDeleteIcon).performClick();
		// Deletion was armed for T2, but the view now shows T1, so the tap must delete neither
		// record.
		list.getAdapter().getView(1, reused, list).findViewById(R.id.historyListItemIcon).performClick();
		assertEquals(2, list.getAdapter().getCount());
		View t2 = row(list, 0);
		// A freshly bound T2 row is armed and then confirmed, so only T1 remains.
		t2.findViewById(R.id.historyListItemDeleteIcon).performClick();
		t2.findViewById(R.id.historyListItemIcon).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("T1", new RecordDAO(app).findByScene(3).get(0).getRecordName());

		// Opens the edit screen for T1, the one record left.
		ModeHistoryModifyActivity modify = openRow(edit, list, 0);
		assertEquals("T1", text(modify, R.id.ahm_save_name));
		photo(modify, R.id.ahm_save_image);
		type(modify, R.id.ahm_save_name, "Firing");
		save(modify, 0);
		Record record = new RecordDAO(app).findByScene(3).get(0);
		assertEquals("Firing", record.getRecordName());
		assertTrue(new File(record.getImageName()).isFile());
	}

	@Test
	public void partSettingsKeepLimitsInRangeAndGoBackToTheTemplateWithThePickedEmissivity() throws Exception {
		ModeTemperatureOpActivity editor = open(category(R.id.temperatureLayout), R.id.add);
		type(editor, R.id.ata_project_name, "Kiln");
		View stage = ((LinearLayout) editor.findViewById(R.id.ata_content)).getChildAt(0);
		((TextView) stage.findViewById(R.id.mtai_name)).setText("Heat");
		stage.findViewById(R.id.mtai_length).performClick();
		pick(0, 0, 2, 5);
		ModeSettingsActivity settings = open(stage, R.id.mtai_settings, editor);
		// A new part's maximum starts at 100.
		assertEquals("100.0℃", text(settings, R.id.mcs_max_option));
		settings.findViewById(R.id.mcs_max_layout).performClick();
		// Selector 1 appears to set the sign and selectors 2 to 5 the digits: 0, 1, 3, 7, 1 asks
		// for 1371, past the allowed 1370.
		pick(1, 0, 1, 3, 7, 1);
		assertEquals(app.getString(R.string.overtips, -50f, "℃", 1370f, "℃"), ShadowToast.getTextOfLatestToast());
		// A maximum of 5 is refused because it falls below the current minimum.
		pick(1, 0, 0, 0, 0, 5);
		assertEquals(app.getString(R.string.max_can_not_be_less_than_min), ShadowToast.getTextOfLatestToast());
		pick(1, 0, 0, 1, 5, 0);
		assertEquals("150.0℃", text(settings, R.id.mcs_max_option));
		settings.findViewById(R.id.mcs_min_layout).performClick();
		// Sign 1 with digits 0, 0, 6, 0 asks for -60, below the allowed -50.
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
		// Setting item 2 on the second wheel shows a sample rate of 10s.
		pick(1, 2);
		assertEquals("10s", text(settings, R.id.mcs_samplerate_option));

		// the emissivity picker hands its value back to the part's settings
		SettingEmissivityActivity emissivity = open(settings, R.id.mcs_emissivity_layout);
		String shown = text(emissivity, R.id.tx_emissivity_choise);
		emissivity.findViewById(R.id.tx_emissivity_choise).performClick();
		// Dismissing the popup without turning any wheel leaves the shown value as it was.
		shadowOf(app).getLatestPopupWindow().dismiss(); // closed with no wheel turned
		assertEquals(shown, text(emissivity, R.id.tx_emissivity_choise));
		emissivity.findViewById(R.id.tx_emissivity_choise).performClick();
		((WheelView) popup().findViewById(R.id.data_selector1)).setCurrentItem(0);
		((WheelView) popup().findViewById(R.id.data_selector2)).setCurrentItem(44);
		// The label already follows the turned wheels before anything is saved.
		assertEquals("0.45", text(emissivity, R.id.tx_emissivity_choise));
		emissivity.findViewById(R.id.bt_emissivity_save).performClick();
		// Emissivity is handed back to the settings screen, then the settings to the editor,
		// before the template is saved.
		giveBack(settings, emissivity);

		settings.findViewById(R.id.header_text_right).performClick();
		giveBack(editor, settings);
		save(editor, 0);
		ProductTemplate kiln = new ProductTemplateDAO(app).findALLByMode(3).get(0);
		Setting setting = setting(kiln, 0);
		assertEquals(125, setting.getLengthTime());
		assertEquals(150f, setting.getMaxTemp(), 0.01f);
		assertEquals(-40f, setting.getMinTemp(), 0.01f);
		assertTrue(setting.isAlarm());
		assertTrue(setting.isTimer());
		assertEquals(125, setting.getDuration());
		assertEquals(10, setting.getSampleRate());
		assertEquals(0.45f, setting.getEmissivity(), 0.001f);
		// Picking a value by hand leaves automatic emissivity off.
		assertFalse(setting.isAutoEmissivity());
	}
}
