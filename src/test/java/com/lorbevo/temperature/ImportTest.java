/*
 * Robolectric tests for importing the meter's memory and data log into history. Each test loads
 * the meter with stored readings, links to it through MeterConnection using the BlueLibClass
 * singleton, and then, for each import, builds the import menu, taps a choice and runs the import
 * screen until it finishes. Stored records are then read back from RecordDAO for scene 0, in
 * storing order, each with its readings. The library singleton and the static
 * BlueToolService.connFlag outlive a test, so tearDown destroys the one and clears the other.
 */
package com.lorbevo.temperature;

import static com.lorbevo.temperature.MeterConnection.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.blue.BlueLibClass;
import com.lorbevo.temperature.activity.ChooseImportActivity;
import com.lorbevo.temperature.activity.HistoryActivity;
import com.lorbevo.temperature.activity.ImportActivity;
import com.lorbevo.temperature.application.BaseApplication;
import com.lorbevo.temperature.dao.DataDetailDAO;
import com.lorbevo.temperature.dao.RecordDAO;
import com.lorbevo.temperature.model.DataDetail;
import com.lorbevo.temperature.model.Record;
import com.lorbevo.temperature.service.BlueToolService;
import com.lorbevo.temperature.service.SettingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInMeter;

/**
 * Import from the stand-in meter's memory and data log, chosen on the import menu, into history.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {

	/**
	 * The cast throws unless the Robolectric application is a BaseApplication.
	 */
	private final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
	private final StandInMeter meter = new StandInMeter();
	/**
	 * The library is a singleton kept across tests, so tearDown must destroy it.
	 */
	private final BlueLibClass lib = BlueLibClass.getInstance();
	/**
	 * The deprecated Date constructor counts years from 1900 and months from 0; the record dates
	 * the tests expect are built from these two times.
	 */
	private final Date nine = new Date(126, 2, 14, 9, 26, 53);
	private final Date ten = new Date(126, 2, 14, 10, 0, 5);

	@Before
	public void setUp() {
		// With unit 0 set, imported values are expected back as the meter sent them.
		SettingService.getInstance(app).setTempUnit(0);
	}

	@After
	public void tearDown() throws Exception {
		meter.goOutOfRange();
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		lib.destroy();
		// Clearing the static flag keeps the next test from starting as if already linked.
		BlueToolService.connFlag = false;
	}

	private static void idleFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Connects as the home screen does, then waits until the app's reader hears the meter. */
	private void connect() throws Exception {
		MeterConnection.connect(app, lib, meter);
	}

	/** Taps an import choice, runs the import screen that it opens, and waits until that closes. */
	private Intent importFrom(int choice) throws Exception {
		ChooseImportActivity menu = Robolectric.buildActivity(ChooseImportActivity.class).setup().get();
		// The tap starts ImportActivity with an intent carrying the choice, which is then built
		// from the menu's started intent.
		menu.findViewById(choice).performClick();
		final ImportActivity screen = Robolectric.buildActivity(ImportActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup().get();
		// One second on the looper clock lets the import screen start its exchange; await then
		// runs the looper until the screen finishes.
		idleFor(1);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		// The intent the import screen started as it finished, which is history when the import
		// succeeds.
		return shadowOf(screen).getNextStartedActivity();
	}

	/** The stored records, oldest first, each with its readings. */
	private List<Record> history() {
		List<Record> records = new RecordDAO(app).findByScene(0);
		// Ordering by id puts records in the order they were stored, so index 0 is the first
		// import.
		Collections.sort(records, new Comparator<Record>() {
			public int compare(Record a, Record b) {
				return a.getRecordID() - b.getRecordID();
			}
		});
		for (Record record : records) {
			record.setDataList(new DataDetailDAO(app).findAllByRecordID(record.getRecordID()));
		}
		return records;
	}

	/**
	 * Max, min and each reading are compared to within 0.01; readings must match in count and
	 * order.
	 */
	private static void assertRecord(Record record, String name, String date, double max, double min, double... values) {
		assertEquals(name, record.getRecordName());
		assertEquals(date, record.getmDate());
		assertEquals(max, record.getMaxValue(), 0.01);
		assertEquals(min, record.getMinValue(), 0.01);
		List<DataDetail> details = record.getDataList();
		assertEquals(values.length, details.size());
		for (int i = 0; i < values.length; i++) {
			assertEquals(values[i], details.get(i).getValue(), 0.01);
		}
	}

	@Test
	public void importsMemoryThenDataLogIntoHistory() throws Exception {
		meter.addMemoryReading(nine, 31.4f);
		meter.addMemoryReading(nine, -5.5f);
		meter.addMemoryReading(ten, 20.0f);
		// Each log record imports as a record of its own, while all memory readings together
		// become one record.
		meter.addLogRecord(nine, 2, 20.0f, 20.5f, 21.0f);
		meter.addLogRecord(ten, 1, 30.0f, 30.1f, 30.2f, 30.3f, 30.4f, 30.5f, 30.6f, 30.7f, 30.8f);
		connect();

		Intent next = importFrom(R.id.import_from_memory);
		assertEquals(HistoryActivity.class.getName(), next.getComponent().getClassName());
		List<Record> records = history();
		assertEquals(1, records.size());
		// The memory record holds all three readings, including the negative one, and takes the
		// time of its last reading with the seconds set to zero.
		assertRecord(records.get(0), "MemoryData", "2026-03-14 10:00:00", 31.4, -5.5, 31.4, -5.5, 20.0);

		importFrom(R.id.import_from_data);
		records = history();
		assertEquals(3, records.size());
		// The log's two records follow the memory record, and each keeps its own time to the
		// second.
		assertRecord(records.get(1), "DatalogData", "2026-03-14 09:26:53", 21.0, 20.0, 20.0, 20.5, 21.0);
		assertRecord(records.get(2), "DatalogData", "2026-03-14 10:00:05", 30.8, 30.0,
				30.0, 30.1, 30.2, 30.3, 30.4, 30.5, 30.6, 30.7, 30.8);
	}

	@Test
	public void importsAllOfAOneReadingMemoryAndTheLog() throws Exception {
		meter.addMemoryReading(nine, 31.4f);
		meter.addLogRecord(ten, 2, 20.0f, 20.5f);
		connect();
		// The import_all choice brings in the memory and the log in one run, still leading to
		// history.
		Intent next = importFrom(R.id.import_all);
		assertEquals(HistoryActivity.class.getName(), next.getComponent().getClassName());
		List<Record> records = history();
		assertEquals(2, records.size());
		assertRecord(records.get(0), "MemoryData", "2026-03-14 09:26:00", 31.4, 31.4, 31.4);
		assertRecord(records.get(1), "DatalogData", "2026-03-14 10:00:05", 20.5, 20.0, 20.0, 20.5);
	}

	@Test
	public void emptyMeterSaysItsMemoryAndLogAreEmpty() throws Exception {
		connect();
		importFrom(R.id.import_from_memory);
		// An empty memory and an empty log each end with their own toast.
		assertEquals(app.getString(R.string.no_memorylogo), ShadowToast.getTextOfLatestToast());
		importFrom(R.id.import_from_data);
		assertEquals(app.getString(R.string.no_datalogo), ShadowToast.getTextOfLatestToast());
		// Neither empty import stores a record.
		assertEquals(0, history().size());
	}
}
