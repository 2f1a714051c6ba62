/*
 * Singleton facade that drives a BLE library and a classic Bluetooth library side by side.
 * initBlueLib creates and wires both (BLE only on API 18 and above), and then searches, orders and
 * connections are routed to one or both links by DeviceTypeClass. The callbacks of each library
 * are forwarded to a single registered BlueCallBack, and a successful connection on either link
 * records its type in BlueToolService.deviceType. searchBlueDevice scans BLE first and hands over
 * to classic discovery after a delay through a shared Handler, which stopSearchBlueDevice and
 * destroy clear. initBlueLib must run before isConnected, the order methods, connectDevice and
 * destroy, because these use both libraries directly.
 */
package com.lorbevo.blue;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.lorbevo.blue.ble.BleLibClass;
import com.lorbevo.blue.classic.ClassicLibClass;
import com.lorbevo.blue.obj.BaseIthermoDataObj;
import com.lorbevo.blue.obj.DataObjMode;
import com.lorbevo.temperature.service.BlueToolService;

import java.util.Date;

/**
 * 蓝牙库
 * 蓝牙4.0
 * 蓝牙3.0
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BlueLibClass {

	/**
	 * Lazily created by getInstance; one instance is shared by every caller.
	 */
	private static BlueLibClass mblueLib = null;

	private BleLibClass mBleLibClass;
	private ClassicLibClass mClassicLibClass;
	private Context mContext;
	private boolean isInit;
	/**
	 * When false, showLog writes nothing.
	 */
	private boolean isDebug = false; // /调试
	private String TAG = super.getClass().getSimpleName();
	private String BlueName = "8889";
	private boolean isBle;
	private BlueCallBack blueCallBack;
	/**
	 * Time the BLE scan runs before the handover to classic discovery: 1000*20 = 20 000 ms, i.e.
	 * 20 seconds.
	 */
	private long delay = 1000*20;

	/**
	 * Created with the instance, so it posts to the Looper of the thread that first calls
	 * getInstance; the delayed handover task runs there.
	 */
	private Handler mHandler = new Handler();

	private void showLog(String msg) {
		if (isDebug) {
			Log.e(TAG, msg);
		}
	}

	/**
	 * 程序入口，首次初始化蓝牙环境
	 * 
	 * @param context
	 */

	public void initBlueLib(Context context) {
		// Kept only so that each library can be initialised with the application context.
		mContext = context;

		// Below API 18 the BLE library is never created, so mBleLibClass stays null and
		// searchBlueDevice returns at its first check.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// 不支持BLE
			showLog("蓝牙3.0适配器");
		} else {
			// 能够支持BLE
			initBleLib();
			showLog("蓝牙4.0适配器");
		}
		// 此处初始化蓝牙
		initClassicLib();
	}

	/**
	 * synchronized so that two threads calling at once cannot create two instances.
	 */
	public synchronized static BlueLibClass getInstance() {
		if (mblueLib == null) {
			mblueLib = new BlueLibClass();
		}
		return mblueLib;
	}

	/**
	 * Stored here and pushed to whichever libraries already exist; a library created later does
	 * not receive it from this method.
	 */
	protected void setBlueName(String bluename) {
		this.BlueName = bluename;
		if (mBleLibClass!= null) {
			mBleLibClass.setBleName(this.BlueName);
		}
		if (mClassicLibClass!= null) {
			mClassicLibClass.setBlueName(this.BlueName);
		}
	}

	/**
	 * 搜索数据
	 */
	public void searchBlueDevice() {
		// On platforms below API 18 this ends every call, since mBleLibClass is only assigned in
		// initBleLib.
		if (mBleLibClass == null || mClassicLibClass == null) {
			// 如果都没有初始化
			return;
		}

		// An existing BLE connection blocks a new search; a classic connection does not.
		if (mBleLibClass.isConnect()) {
			return;
		}
		// Posted before the scan starts. After delay the BLE scan is stopped, and classic
		// discovery starts only if neither link has connected by then (stopSearchBlueDevice and
		// destroy drop the task).
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mBleLibClass.stopScanBleDevice();
				if (!isConnected()) {
					mClassicLibClass.startDiscoverDevice();
					showLog(new Date() + "搜索完毕11111");

				}
			}

		}, delay);

		// Started only after the handover is posted, so every scan begun here has its stop
		// scheduled.
		mBleLibClass.startScanBleDevice();
	}

	/**
	 * 停止搜索蓝牙
	 */
	public void stopSearchBlueDevice() {
		// The pending switch to classic discovery is dropped with the search.
		mHandler.removeCallbacksAndMessages(null);
		// The null checks let this run before initBlueLib or without it.
		if (mBleLibClass != null) {
			mBleLibClass.stopScanBleDevice();
		}
		if (mClassicLibClass != null) {
			mClassicLibClass.stopDiscoverDevice();
		}
	}

	/**
	 * 是否已经连接设备了
	 * 
	 * @return
	 */
	public boolean isConnected() {
		// Requires both libraries to exist; true as soon as either link reports a connection.
		return mBleLibClass.isConnect() || mClassicLibClass.isConnect();
	}

	/**
	 * 判断设备是否是BLE体温表
	 * 
	 * @return true 为BLE体温表
	 */

	public boolean isBleMeter() {
		return isBle;
	}

	/**
	 * 发送指令数组
	 * 
	 * @param str
	 */
	public void sendMeterOrder(byte[] str, DeviceTypeClass deviceType) {

		// Routes by link type: BLE or CLASSIC sends on that link alone, CLASSIC_AND_BLE sends on
		// both, and UNKNOWN falls to default, which also sends on both. A null deviceType throws
		// NullPointerException from the enum switch.
		switch (deviceType) {
		case BLE:
			mBleLibClass.sendMeterOrder(str);
			break;
		case CLASSIC:
			mClassicLibClass.sendBytes(str);
			break;
		case CLASSIC_AND_BLE:
			mBleLibClass.sendMeterOrder(str);
			mClassicLibClass.sendBytes(str);
			break;

		default:
			mBleLibClass.sendMeterOrder(str);
			mClassicLibClass.sendBytes(str);
			break;
		}
	}

	/**
	 * 底层自要获取记忆表的条数信息记忆网络
	 */
	public void meoryInfoOrder(DeviceTypeClass deviceType) {
		// Same routing as sendMeterOrder: one link, or both for CLASSIC_AND_BLE and UNKNOWN.
		switch (deviceType) {
		case BLE:
			mBleLibClass.meoryInfoOrder();
			break;
		case CLASSIC:
			mClassicLibClass.meoryInfoOrder();
			break;
		case CLASSIC_AND_BLE:
			mBleLibClass.meoryInfoOrder();
			mClassicLibClass.meoryInfoOrder();
			break;

		default:
			mBleLibClass.meoryInfoOrder();
			mClassicLibClass.meoryInfoOrder();
			break;
		}
	}

	/**
	 * 底层自要获取记忆表的条数信息记忆网络
	 */
	public void logoInfoOrder(DeviceTypeClass deviceType) {
		// Same routing as sendMeterOrder.
		switch (deviceType) {
		case BLE:
			mBleLibClass.logoInfoOrder();
			break;
		case CLASSIC:
			mClassicLibClass.logoInfoOrder();
			break;
		case CLASSIC_AND_BLE:
			mBleLibClass.logoInfoOrder();
			mClassicLibClass.logoInfoOrder();
			break;

		default:
			mBleLibClass.logoInfoOrder();
			mClassicLibClass.logoInfoOrder();
			break;
		}
	}

	/**
	 * 获取测量数据的条数
	 * 
	 * @param num
	 */
	public void meoryOrder(byte num, DeviceTypeClass deviceType) {
		
		// num is passed unchanged to each chosen link, with the same routing as sendMeterOrder.
		switch (deviceType) {
		case BLE:
			mBleLibClass.meoryOrder(num);
			break;
		case CLASSIC:
			mClassicLibClass.meoryOrder(num);
			break;
		case CLASSIC_AND_BLE:
			mBleLibClass.meoryOrder(num);
			mClassicLibClass.meoryOrder(num);
			break;

		default:
			mBleLibClass.meoryOrder(num);
			mClassicLibClass.meoryOrder(num);
			break;
		}
	}

	public void logoOrder(byte num, DeviceTypeClass deviceType) {
		
		// Same routing as meoryOrder.
		switch (deviceType) {
		case BLE:
			mBleLibClass.logoOrder(num);
			break;
		case CLASSIC:
			mClassicLibClass.logoOrder(num);
			break;
		case CLASSIC_AND_BLE:
			mBleLibClass.logoOrder(num);
			mClassicLibClass.logoOrder(num);
			break;

		default:
			mBleLibClass.logoOrder(num);
			mClassicLibClass.logoOrder(num);
			break;
		}
	}

	/**
	 * 初始化BLE
	 */
	private void initBleLib() {
		showLog("初始化BleLib=======");
		// The BLE library is also a singleton and receives the application context rather than the
		// caller's context.
		mBleLibClass = BleLibClass.getInstance();
		mBleLibClass.initBLE(mContext.getApplicationContext());

		// Each handler forwards to blueCallBack only while one is registered, so events that
		// arrive with no listener are discarded.
		mBleLibClass.setBlueCallback(new BleLibClass.BluetoothLeCallback() {
			@Override
			public void onInitState(boolean isInit) {
				if (blueCallBack != null) {
					blueCallBack.onInitState(isInit);
				}
			}

			@Override
			public void onDeviceType(DeviceTypeClass deviceType) {
				if (blueCallBack != null) {
					blueCallBack.onDeviceType(deviceType);
				}
			}

			@Override
			public void onDataObject(BaseIthermoDataObj mBaseIthermoDataObj) {
				if (blueCallBack != null) {
					blueCallBack.onDataObject(mBaseIthermoDataObj);
				}
			}

			@Override
			public void onDataByteCallBack(byte[] data, DataObjMode mode) {
				// In debug mode the packet is logged as hex before it is forwarded; the classic
				// handler forwards without logging.
				showLog(BleUtil.dec_hex(data));
				if (blueCallBack != null) {
					blueCallBack.onDataByteCallBack(data, mode);
				}
			}

			@Override
			public void onConnectState(BluetoothStateClass bleConnectState,
					String address) {
				// The app's orders go to the link that connected.
				if (bleConnectState == BluetoothStateClass.connectSuccess) {
					BlueToolService.deviceType = DeviceTypeClass.BLE;
				}
				if (blueCallBack != null) {
					blueCallBack.onConnectState(bleConnectState, address);
				}
			}

			// Only the BLE library reports service initialisation; the classic callback has no
			// such event.
			@Override
			public void onServiceInit(boolean init) {
				if (blueCallBack != null) {
					blueCallBack.onServiceInit(init);
				}
			}

			@Override
			public void onDevices(BluetoothDevice device, DeviceTypeClass type) {
				// Null devices are dropped here and in the classic handler, so listeners never
				// receive one.
				if (blueCallBack != null && device != null) {
					blueCallBack.onDevices(device, type);
				}

			}

		});
	}

	/**
	 * 获取原生的BLE操作类
	 * 
	 * @return
	 */
	public BleLibClass getBleLib() {
		// Falls back to the singleton when the field is unset, as on API below 18, where
		// initBleLib never ran.
		return mBleLibClass != null ? mBleLibClass : BleLibClass.getInstance();
	}

	/**
	 * 获取原生的Classic操作类
	 * 
	 * @return
	 */
	public ClassicLibClass getClassicLib() {
		// Same fallback for the classic library.
		return mClassicLibClass != null ? mClassicLibClass : ClassicLibClass
				.getInstance();
	}


	/**
	 * 初始化classic
	 */
	private void initClassicLib() {
		showLog("初始化ClassicLib=======");
		mClassicLibClass = ClassicLibClass.getInstance();
		// Unlike BLE, classic is initialised on every API level.
		mClassicLibClass.initClassic(mContext.getApplicationContext());
		mClassicLibClass.setClassicLeCallback(new ClassicLibClass.BlueClassicCallback() {

			@Override
			public void onInitState(boolean isInit) {
				if (blueCallBack != null) {
					blueCallBack.onInitState(isInit);
				}
			}

			@Override
			public void onConnectState(BluetoothStateClass bluetoothState,
					String address) {
				// Mirrors the BLE handler: a classic connection records CLASSIC as the active link
				// and overwrites BLE if that was set earlier.
				if (bluetoothState == BluetoothStateClass.connectSuccess) {
					BlueToolService.deviceType = DeviceTypeClass.CLASSIC;
				}
				if (blueCallBack != null) {
					blueCallBack.onConnectState(bluetoothState, address);
				}
			}

			@Override
			public void onDeviceType(DeviceTypeClass deviceType) {
				if (blueCallBack != null) {
					blueCallBack.onDeviceType(deviceType);
				}
			}

			@Override
			public void onDataObject(final BaseIthermoDataObj mBaseIthermoDataObj) {
				if (blueCallBack != null) {
					blueCallBack.onDataObject(mBaseIthermoDataObj);
				}

			}

			@Override
			public void onDataByteCallBack(byte[] data, DataObjMode dataMode) {
				if (blueCallBack != null) {
					blueCallBack.onDataByteCallBack(data, dataMode);
				}
			}

			@Override
			public void onDevices(BluetoothDevice device, DeviceTypeClass type) {
				if (blueCallBack != null && device != null) {
					blueCallBack.onDevices(device, type);
				}
			}
		});
	}

	/**
	 * 卸载蓝牙
	 */
	public void destroy() {
		// Both libraries must have been created by initBlueLib. The listener is cleared, so later
		// events are dropped, and a pending switch to classic discovery is dropped as well.
		mHandler.removeCallbacksAndMessages(null);
		mBleLibClass.destroy();
		mClassicLibClass.destroy();
		blueCallBack = null;
	}

	public void setBluetoothCallback(BlueCallBack callback) {
		// Only one listener is kept; registering replaces the previous one, e.g. BluetoothView
		// takes over when its dialog is created.
		if (blueCallBack != null) {
			blueCallBack = null;
		}
		showLog("注册新的监听：" + callback);
		blueCallBack = callback;
	}

	/**
	 * Single listener that receives the merged events of both libraries.
	 */
	public interface BlueCallBack {
		/**
		 * @param isInit
		 *            true 作为BLE 回调 true 蓝牙状态开启 <br>
		 *            false 会重新开启蓝牙 <p>
		 */
		void onInitState(boolean isInit);

		/**
		 * Receives devices found by either search; type is what callers pass back to
		 * connectDevice.
		 */
		void onDevices(BluetoothDevice device, DeviceTypeClass type);

		void onConnectState(BluetoothStateClass bleConnectState, String address);

		/**
		 * 解析成最终数据的方法
		 * 
		 * @param mBaseIthermoDataObj
		 */
		void onDataObject(BaseIthermoDataObj mBaseIthermoDataObj);

		/***
		 * @param data
		 *            原始数据片段
		 */
		void onDataByteCallBack(byte[] data, DataObjMode dataObjMode);

		/**
		 * 认证结果 主要用于认证回调
		 * 
		 * @param resultStatus
		 *            认证结果状态
		 */
		void onServiceInit(boolean resultStatus);

		void onDeviceType(DeviceTypeClass deviceType);
	}

	/**
	 * 根据远程连接设备连接
	 * 
	 * @param device
	 * @param type
	 */
	public void connectDevice(BluetoothDevice device, DeviceTypeClass type){
		// A null device is ignored. CLASSIC connects over the classic link; BLE, CLASSIC_AND_BLE
		// and UNKNOWN all connect over BLE, so a device listed as CLASSIC_AND_BLE is connected as
		// BLE here.
		if (device!=null) {
			switch (type) {
			case BLE:
				mBleLibClass.connectDevice(device);
				break;
			case CLASSIC:
				mClassicLibClass.connectDevice(device);
				break;
			case CLASSIC_AND_BLE:
				mBleLibClass.connectDevice(device);
				break;

			default:
				mBleLibClass.connectDevice(device);
				break;
			}
		}
	
	}

}
