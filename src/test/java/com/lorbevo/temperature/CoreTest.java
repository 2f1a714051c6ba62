/*
 * Robolectric tests run against the app's BaseApplication and check its core pieces separately:
 * the sample data made at start, the memory import listener, serializing a quick record, decoding
 * real-time and memory frames, the two frame splitters, the send engines' receive and
 * end-of-stream reports, and °C/°F conversion. The realTime helper builds the 24-byte frames that
 * the decoding and splitter tests feed in. Some tests change shared state, such as the default
 * locale or the temperature unit set through SettingService.
 */
package com.lorbevo.temperature;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.TextView;
import org.robolectric.RuntimeEnvironment;

import com.evvadex.meterproto.proto8889.Protocal8889;
import com.lorbevo.temperature.application.BaseApplication;
import com.lorbevo.temperature.dao.CaseDAO;
import com.lorbevo.temperature.dao.SettingDAO;
import com.lorbevo.temperature.listener.MyDataReceiverListener;
import com.lorbevo.temperature.model.Case;
import com.lorbevo.temperature.model.DataDetail;
import com.lorbevo.temperature.model.QuickRecord;
import com.lorbevo.temperature.model.Setting;
import com.lorbevo.temperature.service.SettingService;
import com.lorbevo.temperature.util.AndroidUtil;
import com.lorbevo.temperature.util.PhotoUtil;
import com.velrotro.library.console.bean.XConnectionMessage;
import com.velrotro.library.console.bean.XReceiveMessage;
import com.velrotro.library.console.bean.XSendMessage;
import com.velrotro.library.console.demo.DemoProtocolAdapter;
import com.velrotro.library.console.listener.DataReceiverListener;
import com.velrotro.library.console.project.TM_ProtocolAdapter;
import com.velrotro.library.console.protocol.XProtocolConvert;
import com.velrotro.library.console.sendEngine.AsyncSendEngine;
import com.velrotro.library.console.sendEngine.SynchroSendEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

	/**
	 * The application object Robolectric builds for the test; the first test asserts it is a
	 * BaseApplication, and the splitter test casts it to one.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/** A real-time F0 frame: readings in tenths of °C (or °F with flag bit 0). */
	static byte[] realTime(int ir, int max, int min, int avg, boolean fahrenheit) {
		// Slots 0 and 1 both carry the IR reading, and slot 4 carries the spread max - min;
		// realTime(253, 300, -105, 12, false) gives v = {253, 253, 300, -105, 405, 12}.
		int[] v = {ir, ir, max, min, max - min, avg};
		byte[] f = new byte[24];
		f[0] = (byte) 0xD5;
		f[1] = (byte) 0xF0;
		// Byte 5 is the emissivity in hundredths: 95 decodes as "0.95".
		f[5] = 95;
		// Each value goes big-endian into bytes 6 to 17. A negative value keeps its
		// two's-complement bits, so -105 is written as 0xFF 0x97 and decodes back as "-10.5".
		for (int i = 0; i < 6; i++) {
			f[6 + 2 * i] = (byte) (v[i] >> 8);
			f[7 + 2 * i] = (byte) v[i];
		}
		// Bit 0 of byte 18 selects °F; the bytes not set here stay zero.
		f[18] = (byte) (fahrenheit ? 1 : 0);
		f[23] = 0x0D;
		return f;
	}

	@Test
	public void appStartCreatesDatabaseWithSettingAndSampleCases() {
		assertTrue(context instanceof BaseApplication);
		Setting setting = new SettingDAO(context).findSetting();
		assertEquals(1, setting.getSettingID());
		List<Case> cases = new CaseDAO(context).findAll();
		assertEquals(2, cases.size());
		for (Case c : cases) {
			assertTrue(new File(c.getimgHead()).isFile());
			for (String image : c.getcImages().split(",")) {
				assertTrue(image, new File(image).isFile());
			}
		}
		assertEquals(6, new File(PhotoUtil.getPhotoPath(context)).list().length);
	}

	@Test
	public void eachMemoryImportDeliversOnlyItsOwnRecords() {
		final List<Integer> sizes = new ArrayList<Integer>();
		// Only onImportFromMemory records anything, and it stores the size of each list it is
		// handed.
		MyDataReceiverListener receiver = new MyDataReceiverListener(context);
		receiver.setImportDataListener(new MyDataReceiverListener.ImportDataListener() {
			public void onBreak() {}
			public void onImport(XReceiveMessage message) {}
			public void onImportFromMemory(List<DataDetail> list) { sizes.add(list.size()); }
			public TextView getTextView() { return new TextView(context); }
		});
		// Two separate imports of one record each, with arg1 and arg2 both 1. If records from the
		// first import carried over, the second call would deliver 2 and sizes would read [1, 2].
		for (int i = 0; i < 2; i++) {
			Protocal8889 proto = new Protocal8889();
			proto.strMemTime = "2612170905";
			proto.strMemIR = "29.1";
			XReceiveMessage message = new XReceiveMessage();
			message.setAction("com.velrotro.protocol.tm.memory_data_ing");
			message.setObj(proto);
			message.arg1 = message.arg2 = 1;
			receiver.dataReceive(message);
		}
		assertEquals(Arrays.asList(1, 1), sizes);
	}

	@Test
	public void quickRecordWithAPhotoSerializes() throws Exception {
		// Android's Bitmap is Parcelable but not Serializable, so the test passes only if writing
		// a record that holds one throws nothing.
		QuickRecord record = new QuickRecord(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), "Oven", "2026-12-17 10:00:00", 30, 20, 25, 10);
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(record);
	}

	@Test
	public void decodesRealTimeFrameInBothUnits() {
		Locale.setDefault(Locale.GERMANY); // a phone whose decimal separator is a comma
		Protocal8889 proto = new Protocal8889();
		// 253 tenths gives "25.3" and 12 gives "1.2". The strings keep a dot even though the
		// German default locale uses a comma.
		proto.ReleaseRTPacket(realTime(253, 300, -105, 12, false));
		assertEquals("25.3", proto.strRTIR);
		assertEquals("30.0", proto.strRTMax);
		assertEquals("-10.5", proto.strRTMin);
		assertEquals("1.2", proto.strRTAVG);
		assertEquals("0.95", proto.strRTEMS);
		assertEquals("°C", proto.strRTUnit);
		// The same frame shape with the unit flag set: readings are taken as °F without
		// conversion, so 776 reads "77.6".
		proto.ReleaseRTPacket(realTime(776, 800, 700, 750, true));
		assertEquals("77.6", proto.strRTIR);
		assertEquals("°F", proto.strRTUnit);
	}

	@Test
	public void decodesMemoryRecord() {
		// A 23-byte memory frame, one byte shorter than the real-time frame. Byte 9 is the
		// emissivity: 90 gives "0.90".
		byte[] f = new byte[23];
		f[0] = (byte) 0xD5;
		f[1] = (byte) 0xFB;
		f[7] = 0x01; // 0x0123 = 29.1
		f[8] = 0x23;
		f[9] = 90;
		// Each time byte comes out as its two hex digits, so these five bytes read "2612170905".
		byte[] time = {0x26, 0x12, 0x17, 0x09, 0x05};
		System.arraycopy(time, 0, f, 10, 5);
		f[22] = 0x0D;
		Protocal8889 proto = new Protocal8889();
		proto.ReleaseMemDataPacket(f);
		assertEquals("29.1", proto.strMemIR);
		assertEquals("0.90", proto.strMemEMS);
		assertEquals("2612170905", proto.strMemTime);
	}

	@Test
	public void splitterKeepsHalfFrameForNextRead() {
		TM_ProtocolAdapter adapter = new TM_ProtocolAdapter((BaseApplication) context);
		byte[] first = realTime(253, 300, 200, 250, false);
		byte[] second = realTime(260, 300, 200, 250, false);
		// The first read carries all of the first frame plus the first 12 bytes of the second.
		byte[] read = new byte[36];
		System.arraycopy(first, 0, read, 0, 24);
		System.arraycopy(second, 0, read, 24, 12);
		ArrayList<byte[]> frames = adapter.doReceiveDataSplit(read);
		// Only the complete frame comes out. The adapter holds the partial one until the next read
		// supplies its last 12 bytes.
		assertEquals(1, frames.size());
		assertArrayEquals(first, frames.get(0));
		frames = adapter.doReceiveDataSplit(Arrays.copyOfRange(second, 12, 24));
		assertEquals(1, frames.size());
		assertArrayEquals(second, frames.get(0));
		// a read that ends right after the next frame's d5
		read = Arrays.copyOf(first, 25);
		read[24] = second[0];
		// The lone trailing byte is held rather than dropped, so the next 23 bytes complete the
		// second frame.
		assertEquals(1, adapter.doReceiveDataSplit(read).size());
		frames = adapter.doReceiveDataSplit(Arrays.copyOfRange(second, 1, 24));
		assertArrayEquals(second, frames.get(0));
	}

	/** Memory records of 26.9 °C (01 0d, then emissivity 5f) and 21.3 °C (00 d5): "d5" inside the data. */
	@Test
	public void demoSplitterCutsOnlyAtFrameStarts() {
		// Two 23-byte memory records back to back. Apart from the readings, only bytes 0, 1, 9 and
		// 22 of each record are set.
		byte[] read = new byte[46];
		for (int i = 0; i < 46; i += 23) {
			read[i] = (byte) 0xD5;
			read[i + 1] = (byte) 0xFB;
			read[i + 9] = 95;
			read[i + 22] = 0x0D;
		}
		read[7] = 0x01;
		read[8] = 0x0D;
		// Index 31 is offset 8 of the second record, so a 0xD5 appears 8 bytes after a real frame
		// start. A splitter that cut at every 0xD5 would not return exactly two frames.
		read[31] = (byte) 0xD5;
		ArrayList<byte[]> frames = new DemoProtocolAdapter().doReceiveDataSplit(read);
		assertEquals(2, frames.size());
		assertArrayEquals(Arrays.copyOfRange(read, 23, 46), frames.get(1));
	}

	@Test
	public void sendEnginesDeliverWhatCameAndReportTheEndOfTheStream() throws Exception {
		// Both engines share one listener, so closed waits for one end-of-stream report from each
		// engine; failed waits for a single failed send.
		final CountDownLatch closed = new CountDownLatch(2);
		final CountDownLatch failed = new CountDownLatch(1);
		// An array, so the anonymous listener can add to it; it sums the byte counts of every
		// received message.
		final int[] received = {0};
		DataReceiverListener listener = new DataReceiverListener() {
			public void dataReceive(XReceiveMessage m) { received[0] += m.getSourceData().length; }
			public void connectionReport(XConnectionMessage m) { closed.countDown(); }
			public void dataSendReport(XSendMessage m) {
				if (m.getSendStatus() == XSendMessage.SEND_STATUS_Failed) failed.countDown();
			}
		};
		AsyncSendEngine async = new AsyncSendEngine(new XProtocolConvert());
		async.setDataReceiverListener(listener);
		// An empty input stream ends at once, so the async engine reports its connection closing
		// without receiving anything.
		async.startEngine(new ByteArrayInputStream(new byte[0]), new ByteArrayOutputStream());
		PipedOutputStream meter = new PipedOutputStream();
		// The 8192-byte pipe buffer lets the 5000-byte write below complete before any reader
		// runs; with a smaller buffer the write would block this thread.
		PipedInputStream in = new PipedInputStream(meter, 8192);
		meter.write(new byte[5000]); // more than one read takes, before anything was sent
		SynchroSendEngine sync = new SynchroSendEngine(new XProtocolConvert());
		sync.setDataReceiverListener(listener);
		sync.startEngine(in, new ByteArrayOutputStream());
		// The sync engine must report this send as failed while the meter's bytes are still
		// waiting to be read.
		sync.send(new XSendMessage()); // a type the protocol does not know
		assertTrue(failed.await(5, TimeUnit.SECONDS));
		// Closing the writing end lets the reader reach end of stream once the buffered bytes are
		// consumed; this produces the sync engine's count on closed.
		meter.close();
		assertTrue(closed.await(5, TimeUnit.SECONDS));
		// All 5000 bytes must arrive even though they were written before the send; the empty
		// async stream adds none.
		assertEquals(5000, received[0]);
		sync.stopEngine();
	}

	@Test
	public void convertsBetweenCelsiusAndAppUnit() {
		// Unit 0 leaves Celsius unchanged. Unit 1 converts to Fahrenheit with one decimal: 25.3 ×
		// 9/5 + 32 = 77.54, expected as 77.5.
		SettingService.getInstance(context).setTempUnit(0);
		assertEquals(25.3f, AndroidUtil.converAppTemp(context, 25.3f), 0f);
		SettingService.getInstance(context).setTempUnit(1);
		assertEquals(77.5f, AndroidUtil.converAppTemp(context, 25.3f), 0f);
		// -50 × 9/5 + 32 = -58. convertAppTempR goes the other way, 77.5 back to 25.3, and the
		// string form appends ℉.
		assertEquals(-58f, AndroidUtil.converAppTemp(context, -50f), 0f);
		assertEquals(25.3f, AndroidUtil.convertAppTempR(context, 77.5f), 0f);
		assertEquals("77.5℉", AndroidUtil.converAppTempStr(context, 25.3f));
	}
}
