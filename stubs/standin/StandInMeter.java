/*
 * Stand-in for the "8889" infrared thermometer, a classic Bluetooth (serial port profile) device,
 * which is not rebuilt: under Robolectric it plays the meter on the far side of the phone's radio.
 * ShadowMeterAdapter lets classic discovery find it and ShadowMeterDevice hands it the app's RFCOMM
 * sockets and bond requests (both are registered in src/test/resources/robolectric.properties).
 * It speaks the meter's frames, D5 cmd ... 0D: it sends real-time F0 frames for the readings handed
 * to it and answers the requests D5 FA/FB/F1/F2 hi lo 0D from the memory readings and data-log
 * records handed to it.
 */
package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class StandInMeter {

	public static final String NAME = "IR-8889";
	public static final String ADDRESS = "00:18:E4:88:89:01";
	/**
	 * Emissivity 0.95, sent in hundredths.
	 */
	private static final int EMISSIVITY = 95;
	private static final int LOG_PACKET = 32;

	private static final List<StandInMeter> inRange = new CopyOnWriteArrayList<StandInMeter>();

	private final BluetoothDevice device;
	private final List<byte[]> memory = new CopyOnWriteArrayList<byte[]>();
	private final ByteArrayOutputStream log = new ByteArrayOutputStream();
	private final BlockingQueue<byte[]> outbox = new LinkedBlockingQueue<byte[]>();
	/**
	 * The app's socket of the current link; a newer connection takes the meter over.
	 */
	private volatile BluetoothSocket link;
	private Thread radio;

	/**
	 * Switches the phone's Bluetooth on and makes the meter (out of range, not bonded).
	 */
	public StandInMeter() {
		// Robolectric keeps static state between tests: a meter left in range leaves quietly
		for (StandInMeter meter : inRange) {
			meter.dropLink();
		}
		inRange.clear();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		Shadow.<ShadowBluetoothAdapter>extract(adapter).setEnabled(true);
		device = adapter.getRemoteDevice(ADDRESS);
		ShadowBluetoothDevice shadow = Shadow.extract(device);
		shadow.setName(NAME);
		shadow.setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
		shadow.setBondState(BluetoothDevice.BOND_NONE);
	}

	/**
	 * From now on discovery finds the meter and it accepts connections and bonding.
	 */
	public void comeInRange() {
		if (!inRange.contains(this)) {
			inRange.add(this);
		}
	}

	/**
	 * Drops the link (the radio announces ACTION_ACL_DISCONNECTED, and the app's reads fail once
	 * the meter has sent anything: a pipe learns its writer from the first write) and is no longer
	 * found.
	 */
	public void goOutOfRange() {
		inRange.remove(this);
		BluetoothSocket lost = dropLink();
		if (lost != null) {
			broadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
					.putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		}
	}

	/**
	 * Whether the app holds an open link to the meter.
	 */
	public boolean isConnected() {
		BluetoothSocket socket = link;
		return socket != null && socket.isConnected();
	}

	/**
	 * Sends one real-time F0 frame, readings in the unit shown (°F when fahrenheit).
	 */
	public void sendReading(float ir, float max, float min, float avg, boolean fahrenheit) {
		byte[] f = frame(0xF0, 0, 24);
		f[5] = EMISSIVITY;
		float[] values = { ir, ir, max, min, max - min, avg };
		for (int i = 0; i < values.length; i++) {
			putTenths(f, 6 + 2 * i, values[i]);
		}
		f[18] = (byte) (fahrenheit ? 0x01 : 0x00);
		if (link != null) {
			outbox.add(f);
		}
	}

	/**
	 * Stores a reading (°C) in the meter's memory: FA counts them, FB n answers the n-th (from 1).
	 */
	public void addMemoryReading(Date time, float ir) {
		byte[] f = frame(0xFB, memory.size() + 1, 23);
		putTenths(f, 7, ir);
		f[9] = EMISSIVITY;
		putTime(f, 10, time, 5);
		memory.add(f);
	}

	/**
	 * Stores a data-log record (°C readings taken every sampleRate seconds from start): F1 gives
	 * the log's size in bytes, F2 n its n-th 32-byte packet (from 1).
	 */
	public void addLogRecord(Date start, int sampleRate, float... readings) {
		byte[] r = new byte[14 + 2 * readings.length];
		r[0] = 0x77;
		r[1] = (byte) 0xAA;
		putTime(r, 4, start, 6);
		r[11] = EMISSIVITY;
		r[12] = (byte) (sampleRate >> 8);
		r[13] = (byte) sampleRate;
		for (int i = 0; i < readings.length; i++) {
			putTenths(r, 14 + 2 * i, readings[i]);
		}
		log.write(r, 0, r.length);
	}

	/**
	 * The answer to a request, or null.
	 */
	private byte[] answer(int cmd, int no) {
		byte[] f = null;
		if (cmd == 0xFA) {
			f = frame(0xFA, 0, 8);
			f[5] = (byte) (memory.size() >> 8);
			f[6] = (byte) memory.size();
		} else if (cmd == 0xFB && no >= 1 && no <= memory.size()) {
			f = memory.get(no - 1);
		} else if (cmd == 0xF1) {
			f = frame(0xF1, 0, 10);
			f[5] = (byte) (log.size() >> 8);
			f[6] = (byte) log.size();
		} else if (cmd == 0xF2 && no >= 1 && (no - 1) * LOG_PACKET < log.size()) {
			byte[] all = log.toByteArray();
			byte[] data = Arrays.copyOfRange(all, (no - 1) * LOG_PACKET,
					Math.min(no * LOG_PACKET, all.length));
			f = frame(0xF2, no, 6 + data.length);
			System.arraycopy(data, 0, f, 5, data.length);
		}
		return f;
	}

	/**
	 * D5 cmd hi lo len ... 0D, with len the count of bytes between the header and the end byte.
	 */
	private static byte[] frame(int cmd, int no, int length) {
		byte[] f = new byte[length];
		f[0] = (byte) 0xD5;
		f[1] = (byte) cmd;
		f[2] = (byte) (no >> 8);
		f[3] = (byte) no;
		f[4] = (byte) (length - 6);
		f[length - 1] = 0x0D;
		return f;
	}

	private static void putTenths(byte[] f, int at, float value) {
		int tenths = Math.round(value * 10);
		f[at] = (byte) (tenths >> 8);
		f[at + 1] = (byte) tenths;
	}

	/**
	 * BCD year (two digits), month, day, hour, minute and, for count 6, second.
	 */
	private static void putTime(byte[] f, int at, Date time, int count) {
		Calendar c = Calendar.getInstance();
		c.setTime(time);
		int[] parts = { c.get(Calendar.YEAR) % 100, c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
				c.get(Calendar.SECOND) };
		for (int i = 0; i < count; i++) {
			f[at + i] = (byte) (parts[i] / 10 << 4 | parts[i] % 10);
		}
	}

	/**
	 * Serves one link on the meter's own thread until the link is replaced, closed by the app or
	 * lost. The thread is the writer of the app's input pipe, so when it ends the app's reads fail.
	 */
	private void serve(BluetoothSocket socket) {
		ShadowBluetoothSocket shadow = Shadow.extract(socket);
		OutputStream toApp = shadow.getInputStreamFeeder();
		DataInputStream fromApp = new DataInputStream(shadow.getOutputStreamSink());
		boolean opened = false;
		try {
			while (link == socket) {
				if (!socket.isConnected()) {
					if (opened) {
						break;
					}
					Thread.sleep(10);
					continue;
				}
				opened = true;
				byte[] out = outbox.poll(10, TimeUnit.MILLISECONDS);
				if (out != null) {
					send(toApp, out);
				}
				while (fromApp.available() >= 5) {
					if ((fromApp.readByte() & 0xFF) != 0xD5) {
						continue;
					}
					byte[] request = new byte[4];
					fromApp.readFully(request);
					// Requests end with 0D; the app's acknowledgements (ending 04) get no answer.
					byte[] reply = request[3] == 0x0D ? answer(request[0] & 0xFF,
							(request[1] & 0xFF) << 8 | request[2] & 0xFF) : null;
					if (reply != null) {
						send(toApp, reply);
					}
				}
			}
		} catch (IOException e) {
			// the app's side of the link is gone
		} catch (InterruptedException e) {
			// stopped
		}
		if (link == socket) {
			link = null;
		}
	}

	/**
	 * One frame, then a pause as between the meter's frames, so that the app reads it alone.
	 */
	private static void send(OutputStream toApp, byte[] frame) throws IOException, InterruptedException {
		toApp.write(frame);
		toApp.flush();
		Thread.sleep(20);
	}

	/**
	 * Ends the link: the meter's thread stops, and the app's pending read fails at once with
	 * "Pipe broken", as a dropped link fails on a phone (the pipe alone would wait two seconds).
	 * Returns the socket of the link, or null.
	 */
	private BluetoothSocket dropLink() {
		BluetoothSocket lost = link;
		link = null;
		if (radio != null) {
			radio.interrupt();
			try {
				radio.join(1000);
				if (lost != null) {
					InputStream appSide = lost.getInputStream();
					for (int i = 0; i < 4; i++) {
						synchronized (appSide) {
							appSide.notifyAll();
						}
						Thread.sleep(5);
					}
				}
			} catch (IOException e) {
				// no stream to wake
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			radio = null;
		}
		return lost;
	}

	private static StandInMeter find(BluetoothDevice device) {
		for (StandInMeter meter : inRange) {
			if (meter.device.getAddress().equals(device.getAddress())) {
				return meter;
			}
		}
		return null;
	}

	static void broadcast(Intent intent) {
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
	}

	/**
	 * Classic discovery has started: every meter in range is found.
	 */
	static void discovered() {
		for (StandInMeter meter : inRange) {
			broadcast(new Intent(BluetoothDevice.ACTION_FOUND)
					.putExtra(BluetoothDevice.EXTRA_DEVICE, meter.device)
					.putExtra(BluetoothDevice.EXTRA_NAME, NAME));
		}
	}

	/**
	 * A new RFCOMM socket of the app to the device. A meter in range serves it; otherwise it is
	 * closed, so that its connect() fails.
	 */
	static BluetoothSocket accept(BluetoothDevice device) {
		final BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
		final StandInMeter meter = find(device);
		if (meter == null) {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
			return socket;
		}
		meter.dropLink();
		meter.outbox.clear();
		meter.link = socket;
		meter.radio = new Thread("STAND_IN_METER") {
			@Override
			public void run() {
				meter.serve(socket);
			}
		};
		meter.radio.start();
		return socket;
	}

	/**
	 * Bonding with a meter in range succeeds at once; removing a bond always does.
	 */
	static boolean bond(BluetoothDevice device, boolean bonded) {
		if (bonded && find(device) == null) {
			return false;
		}
		int state = bonded ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE;
		Shadow.<ShadowBluetoothDevice>extract(device).setBondState(state);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> bondedDevices = new HashSet<BluetoothDevice>(adapter.getBondedDevices());
		if (bonded) {
			bondedDevices.add(device);
		} else {
			bondedDevices.remove(device);
		}
		Shadow.<ShadowBluetoothAdapter>extract(adapter).setBondedDevices(bondedDevices);
		broadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, device)
				.putExtra(BluetoothDevice.EXTRA_BOND_STATE, state)
				.putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, bonded
						? BluetoothDevice.BOND_NONE : BluetoothDevice.BOND_BONDED));
		return true;
	}
}
