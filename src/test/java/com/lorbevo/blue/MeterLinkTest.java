/*
 * Robolectric tests that drive the app's Bluetooth layer against a meter object the tests control.
 * They cover BlueLibClass searching and connecting by itself, readings and memory or log requests
 * coming back as frames, and the manual picker bonding and connecting before console readings
 * return as broadcasts. Each test records states, frames and frame modes in lists that a callback
 * fills, and waits by running the main looper. tearDown takes the meter away and idles so the app
 * sees the drop, then stops the library, console session and connections so no link carries over
 * into the next test.
 */
package com.lorbevo.blue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.ListView;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.evvadex.meterproto.proto8889.Protocal8889;
import com.evvadex.meterproto.proto8889.recdetailobj;
import com.lorbevo.blue.ble.BleDataHandleClass;
import com.lorbevo.blue.classic.ConnectThread;
import com.lorbevo.blue.obj.BaseIthermoDataObj;
import com.lorbevo.blue.obj.DataObjMode;
import com.lorbevo.temperature.activity.BlueToothChoiceActivity;
import com.lorbevo.temperature.application.BaseApplication;
import com.lorbevo.temperature.listener.MyDataReceiverListener;
import com.lorbevo.temperature.receiver.MyReceiver;
import com.lorbevo.temperature.service.BlueToolService;
import com.velrotro.dz.bt.manager.ConnectionManager;
import com.velrotro.dz.bt.vo.BlueBox;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import standin.StandInMeter;

/**
 * The meter link against the stand-in meter: auto-connect through BlueLibClass, live readings,
 * import requests, and the manual device picker with the console path.
 */
@RunWith(RobolectricTestRunner.class)
public class MeterLinkTest {

	private final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
	private final StandInMeter meter = new StandInMeter();
	private final BlueLibClass lib = BlueLibClass.getInstance();
	private final List<BluetoothStateClass> states = new ArrayList<BluetoothStateClass>();
	/**
	 * Filled together by onDataByteCallBack, so an index into frames matches the same index into
	 * modes.
	 */
	private final List<byte[]> frames = new ArrayList<byte[]>();
	private final List<DataObjMode> modes = new ArrayList<DataObjMode>();

	/**
	 * Set by startSearching so tearDown destroys the library only in tests that started it.
	 */
	private boolean libStarted;

	@After
	public void tearDown() throws Exception {
		// the app hears the link drop before the next test
		meter.goOutOfRange();
		// Gives the link's threads time to notice the drop before the looper delivers their
		// messages.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		if (libStarted) {
			lib.destroy();
		}
		app.getConsole().stopSession();
		ConnectionManager.getIntanse().disConnectionAll();
	}

	/** Starts the library as the home screen does: search, and search again after a disconnect. */
	private void startSearching() {
		libStarted = true;
		lib.initBlueLib(app);
		lib.setBluetoothCallback(new BlueLibClass.BlueCallBack() {
			public void onInitState(boolean isInit) {
			}

			public void onDevices(BluetoothDevice device, DeviceTypeClass type) {
			}

			public void onConnectState(BluetoothStateClass state, String address) {
				states.add(state);
				// Searching again after a disconnect is what lets the first test see a second
				// connectSuccess once the meter returns.
				if (state == BluetoothStateClass.connectDisconnect) {
					lib.searchBlueDevice();
				}
			}

			public void onDataObject(BaseIthermoDataObj dataObj) {
			}

			public void onDataByteCallBack(byte[] data, DataObjMode mode) {
				frames.add(data);
				modes.add(mode);
			}

			public void onServiceInit(boolean resultStatus) {
			}

			public void onDeviceType(DeviceTypeClass deviceType) {
			}
		});
		lib.searchBlueDevice();
	}

	/** Connects, then waits for a first reading: the app's reader is up (it starts after connectSuccess). */
	private void connect() throws Exception {
		meter.comeInRange();
		startSearching();
		// Twenty seconds of looper time: the first test shows the link is not up at 19 seconds and
		// comes up at 20.
		idleFor(20);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return states.contains(BluetoothStateClass.connectSuccess);
			}
		});
		// This all-zero reading serves only as a marker. Its arrival shows the reader is running,
		// and later nextFrame calls start past it.
		meter.sendReading(0f, 0f, 0f, 0f, false);
		nextFrame(DataObjMode.RealTimeData);
	}

	private static void idleFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Runs the main looper until the condition holds: the link's threads deliver through it. */
	private static void await(Callable<Boolean> condition) throws Exception {
		// Up to 500 rounds of idle plus a 10 ms sleep, about five seconds in all. After that the
		// final assert reports a timeout as a failure.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(condition.call());
	}

	/** The next frame of the given kind that reaches onDataByteCallBack. */
	private byte[] nextFrame(final DataObjMode mode) throws Exception {
		// Only frames that arrive after this call count. Example: modes is [A, B] at the start and
		// [A, B, C, D] later, with D matching. The sublist from 2 is [C, D], indexOf gives 1, so
		// frames index 3 is returned.
		final int from = modes.size();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return modes.subList(from, modes.size()).contains(mode);
			}
		});
		return frames.get(modes.subList(from, modes.size()).indexOf(mode) + from);
	}

	/** An empty frame of the given command and length, D5 cmd ... 0D. */
	private static byte[] frame(int cmd, int length) {
		// The bytes between start, command and end stay zero; the splitting test checks only the
		// command each frame is recognised as.
		byte[] f = new byte[length];
		f[0] = (byte) 0xD5;
		f[1] = (byte) cmd;
		f[length - 1] = 0x0D;
		return f;
	}

	@Test
	public void connectsByItselfAfterTheBleScanAndSearchesAgainWhenTheMeterGoesAway() throws Exception {
		// Starts from CLASSIC_AND_BLE; the assert after connecting shows the service has narrowed
		// the type to CLASSIC.
		BlueToolService.deviceType = DeviceTypeClass.CLASSIC_AND_BLE;
		meter.comeInRange();
		startSearching();
		// 19 seconds then 1 more bracket the moment the connection starts.
		idleFor(19);
		assertFalse(meter.isConnected());
		idleFor(1);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return states.contains(BluetoothStateClass.connectSuccess);
			}
		});
		assertTrue(lib.isConnected());
		assertTrue(meter.isConnected());
		assertEquals(DeviceTypeClass.CLASSIC, BlueToolService.deviceType);
		// the meter reported once more (found again, or a name change) keeps its link
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_NAME_CHANGED)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(StandInMeter.ADDRESS)));
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly one connectSuccess: the repeated device report did not make the library
		// reconnect.
		assertEquals(1, Collections.frequency(states, BluetoothStateClass.connectSuccess));

		meter.goOutOfRange();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(states.contains(BluetoothStateClass.connectDisconnect));
		assertFalse(lib.isConnected());
		// Cleared so the last wait sees only the connectSuccess of the reconnection.
		states.clear();
		meter.comeInRange();
		idleFor(20);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return states.contains(BluetoothStateClass.connectSuccess);
			}
		});
	}

	@Test
	public void liveReadingsArriveInBothUnits() throws Exception {
		// The expected strings use dots, so the parsed values must not follow the default locale's
		// comma.
		Locale.setDefault(Locale.GERMANY); // a phone whose decimal separator is a comma
		connect();
		Protocal8889 proto = new Protocal8889();
		meter.sendReading(25.3f, 30.1f, -20.4f, 24.8f, false);
		proto.ReleaseRTPacket(nextFrame(DataObjMode.RealTimeData));
		assertEquals("25.3", proto.strRTIR);
		assertEquals("30.1", proto.strRTMax);
		assertEquals("-20.4", proto.strRTMin);
		assertEquals("24.8", proto.strRTAVG);
		// The last sendReading argument selects the unit: false gives °C, and true gives °F in the
		// second reading.
		assertEquals("°C", proto.strRTUnit);

		meter.sendReading(98.6f, 100.4f, 95.0f, 97.7f, true);
		proto.ReleaseRTPacket(nextFrame(DataObjMode.RealTimeData));
		assertEquals("98.6", proto.strRTIR);
		assertEquals("100.4", proto.strRTMax);
		assertEquals("95.0", proto.strRTMin);
		assertEquals("97.7", proto.strRTAVG);
		assertEquals("°F", proto.strRTUnit);
	}

	@Test
	public void memoryAndDataLogRequestsReachTheConnectedLink() throws Exception {
		// The Date constructor counts years from 1900 and months from zero. The expected time
		// strings below are two-digit year, month, day, hour and minute, with seconds added for
		// log records.
		Date time = new Date(126, 2, 14, 9, 26, 53);
		meter.addMemoryReading(time, 31.4f);
		meter.addMemoryReading(time, -5.5f);
		meter.addLogRecord(time, 2, 20.0f, 20.5f, 21.0f);
		// The second log record holds nine readings; its count and last value are checked after
		// parsing.
		meter.addLogRecord(time, 1, 30.0f, 30.1f, 30.2f, 30.3f, 30.4f, 30.5f, 30.6f, 30.7f, 30.8f);
		connect();
		DeviceTypeClass link = BlueToolService.deviceType;
		Protocal8889 proto = new Protocal8889();

		// The memory info reports two stored readings. Asking for number 2 returns the second one
		// added, -5.5.
		lib.meoryInfoOrder(link);
		proto.ReleaseMemMessagePacket(nextFrame(DataObjMode.MemoryInfoData));
		assertEquals(2, proto.memorysize);
		lib.sendMeterOrder(BleUtil.int_to_byte(proto.GetReadMemDataCommand(2)), link);
		proto.ReleaseMemDataPacket(nextFrame(DataObjMode.MemoryData));
		assertEquals("-5.5", proto.strMemIR);
		assertEquals("2603140926", proto.strMemTime);

		// 20 + 32 log bytes: two packets, the second one short
		lib.logoInfoOrder(link);
		proto.ReleaseLogMessagePacket(nextFrame(DataObjMode.LogoInfoData));
		assertEquals(2, proto.logpackagesize);
		// Collects each log packet without its first five bytes and its last byte, so
		// ReleaseLogDataPacket parses the records as one continuous stream.
		ByteArrayList log = new ByteArrayList();
		for (int no = 1; no <= 2; no++) {
			lib.sendMeterOrder(BleUtil.int_to_byte(proto.GetReadLogDataCommand(no)), link);
			byte[] packet = nextFrame(DataObjMode.LogoData);
			log.AddRange(packet, 5, packet.length - 1);
		}
		byte[] all = log.CopyTo(log.size());
		proto.ReleaseLogDataPacket(all);
		assertEquals(2, proto.logDataArray.size());
		recdetailobj second = (recdetailobj) proto.logDataArray.get(1);
		assertEquals("260314092653", second.strtime);
		assertEquals(9, second.strirdataArray.size());
		assertEquals("30.8", second.strirdataArray.get(8));

		// parsed in two parts that cut the second record's readings, each record is listed once
		Protocal8889 parts = new Protocal8889();
		com.lorbevo.blue.Protocal8889 twin = new com.lorbevo.blue.Protocal8889();
		// Splits at byte 40, which the comment above places inside the second record's readings.
		// Both Protocal8889 classes must carry the partial record into the next call and list each
		// record only once.
		for (int[] part : new int[][] { { 0, 40 }, { 40, all.length } }) {
			parts.ReleaseLogDataPacket(Arrays.copyOfRange(all, part[0], part[1]));
			twin.ReleaseLogDataPacket(Arrays.copyOfRange(all, part[0], part[1]));
		}
		assertEquals(2, parts.logDataArray.size());
		assertEquals(9, ((recdetailobj) parts.logDataArray.get(1)).strirdataArray.size());
		assertEquals(2, twin.logDataArray.size());
	}

	@Test
	public void framesComeWholeFromChunksCutAnywhere() throws Exception {
		// Installs the callback that fills modes. No meter is brought in range in this test.
		startSearching();
		final List<DataObjMode> bleModes = new ArrayList<DataObjMode>();
		BleDataHandleClass.getInstance().setOnBluetoothDataCallback(new BleDataHandleClass.BluetoothDataCallback() {
			public void onCompleteBytes(byte[] outbytes, DataObjMode mode) {
				bleModes.add(mode);
			}
		});
		// noise, then a memory-info and a live frame, twice; cut after the noise, after the first
		// two frames and inside the last one
		ByteArrayList stream = new ByteArrayList();
		stream.AddRange(new byte[] { 1, 2, 3, 4, 5, 6 });
		for (int i = 0; i < 2; i++) {
			stream.AddRange(frame(0xFA, 8));
			stream.AddRange(frame(0xF0, 24));
		}
		byte[] all = stream.CopyTo(stream.size());
		// The stream is 6 noise bytes, then frames at 6-14, 14-38, 38-46 and 46-70. The cuts give
		// the noise alone, the first two frames whole, the third frame plus 10 bytes of the
		// fourth, and the fourth frame's last 14 bytes.
		for (int[] cut : new int[][] { { 0, 6 }, { 6, 38 }, { 38, 56 }, { 56, 70 } }) {
			byte[] chunk = Arrays.copyOfRange(all, cut[0], cut[1]);
			// Each chunk goes both ways: as a ConnectThread data broadcast, which reaches
			// onDataByteCallBack, and straight into BleDataHandleClass. Both reassemblers
			// therefore see the same cuts.
			app.sendBroadcast(new Intent(ConnectThread.iThermoUpdataAction).putExtra(ConnectThread.iThermoDataBytes, chunk));
			shadowOf(Looper.getMainLooper()).idle();
			BleDataHandleClass.getInstance().AddBytes(chunk);
		}
		List<DataObjMode> expected = Arrays.asList(DataObjMode.MemoryInfoData, DataObjMode.RealTimeData,
				DataObjMode.MemoryInfoData, DataObjMode.RealTimeData);
		assertEquals(expected, modes);
		assertEquals(expected, bleModes);
	}

	@Test
	public void aStoppedSearchStaysStoppedOtherDevicesAreLeftAndFailuresAreHeard() throws Exception {
		meter.comeInRange();
		startSearching();
		// stopped before the BLE scan's 20 s are up: classic discovery does not follow
		lib.stopSearchBlueDevice();
		idleFor(20);
		// After the stop, advancing 20 seconds reports no searching state, and the meter, though
		// in range, is not joined.
		assertFalse(states.contains(BluetoothStateClass.searching));
		assertFalse(meter.isConnected());

		// a nearby device that is not the meter is not joined
		BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		shadowOf(other).setName("Headset");
		shadowOf(other).setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
		// An ACTION_FOUND broadcast for a classic device that is not the meter.
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, other));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(states.contains(BluetoothStateClass.searching));

		// a device out of reach: the connect and its retry fail, and the failure is reported
		lib.connectDevice(other, DeviceTypeClass.CLASSIC);
		// The connect to an unreachable device must end in connectfails within the await limit.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return states.contains(BluetoothStateClass.connectfails);
			}
		});
	}

	@Test
	public void devicePickerBondsConnectsAndHandsReadingsToTheConsole() throws Exception {
		meter.comeInRange();
		// as the home screen does: console readings come back as broadcasts
		app.getConsole().setDataReceiverListener(new MyDataReceiverListener(app));
		final List<Intent> readings = new ArrayList<Intent>();
		MyReceiver receiver = new MyReceiver();
		receiver.setOnReceive(new MyReceiver.Receive() {
			public void callBack(Context context, Intent intent) {
				readings.add(intent);
			}
		});
		// The filter's action must match the broadcasts the listener sends. Otherwise readings
		// stays empty and the final wait fails.
		app.registerReceiver(receiver, new IntentFilter("com.lorbevo.temperature.service.receiver"));

		final BlueToothChoiceActivity picker = Robolectric.buildActivity(BlueToothChoiceActivity.class)
				.setup().get();
		idleFor(1);
		ListView list = (ListView) picker.findViewById(R.id.bluetooth_listview);
		// Only the meter is listed, and it starts unbonded.
		assertEquals(1, list.getAdapter().getCount());
		BlueBox box = (BlueBox) list.getAdapter().getItem(0);
		assertEquals(StandInMeter.NAME, box.getName());
		assertEquals(BlueBox.STATUS_UNBONDED, box.getDeviceStatus());

		// The first tap on an unbonded device asks to bond, and confirming bonds it. The second
		// tap connects and closes the picker.
		shadowOf(list).performItemClick(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(BlueBox.STATUS_BONDED, box.getDeviceStatus());

		shadowOf(list).performItemClick(0);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return picker.isFinishing();
			}
		});
		assertTrue(box.isConnection());
		assertTrue(app.getConsole().isSessionStarted());

		meter.sendReading(98.6f, 100.4f, 95.0f, 97.7f, true);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return !readings.isEmpty();
			}
		});
		Intent reading = readings.get(0);
		// The reading was sent in °F, and the console reports Celsius. (98.6-32)*5/9 = 37.0, 100.4
		// gives 38.0, 95.0 gives 35.0, and 97.7 gives 36.5.
		assertEquals(37.0, Double.parseDouble(reading.getStringExtra("strRTIR")), 0.01);
		assertEquals(38.0, Double.parseDouble(reading.getStringExtra("strRTMax")), 0.01);
		assertEquals(35.0, Double.parseDouble(reading.getStringExtra("strRTMin")), 0.01);
		assertEquals(36.5, Double.parseDouble(reading.getStringExtra("strRTAVG")), 0.01);
	}
}
