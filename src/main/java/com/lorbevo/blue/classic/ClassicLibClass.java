/*
 * Runs classic Bluetooth discovery and connection for a meter and relays its data to one
 * registered BlueClassicCallback. initClassic registers a broadcast receiver and links the shared
 * ClassicDataHandleClass, so frames it assembles reach onDataByteCallBack. The receiver matches
 * discovered devices by name and starts a ConnectThread, either directly or after bonding. It also
 * tracks isConnecting and mConnected and feeds data broadcasts from the ConnectThread into the
 * frame parser. Commands come from the protocol object and go out through the current
 * ConnectThread; some are posted through mHandler so they are sent only while connected.
 */
package com.lorbevo.blue.classic;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import com.evvadex.meterproto.proto8889.Protocal8889;
import com.lorbevo.blue.BleUtil;
import com.lorbevo.blue.BluetoothStateClass;
import com.lorbevo.blue.DeviceTypeClass;
import com.lorbevo.blue.obj.BaseIthermoDataObj;
import com.lorbevo.blue.obj.DataObjMode;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class ClassicLibClass {
	private final String TAG = this.getClass().getSimpleName();
	private BlueClassicCallback classicLeCallback; // 设置回调监听
	private static ClassicLibClass myClassic;
	private BluetoothAdapter btAdapt;
	private Context mContext;
	private BluetoothDevice btDev;

	private ConnectThread conthread;

	private String DEVICENAME = "8889";
	private String DEVICENAME2 = "";
	private ClassicDataHandleClass handleData;
	private ClassicMeterDataClass meterData;
	private boolean isDebug = false; // 是否为调试模式
	/**
	 * Counts STATE_OFF broadcasts since the last STATE_ON; automatic re-enabling stops once this
	 * reaches 3.
	 */
	private int openBleCount; // 开启关闭蓝牙
	/**
	 * Set when a discovery match starts a connection, so later matches do not start another; it is
	 * reset on disconnect, on connection failure and in destroy.
	 */
	private boolean isConnecting; // 是否正在连接
	private boolean mConnected; // 是否连接
	/**
	 * new Handler() binds to the Looper of the thread that creates the singleton, so posted
	 * runnables run on that thread.
	 */
	protected Handler mHandler = new Handler();
	private Protocal8889 protocal = new Protocal8889();

	/**
	 * Overwritten by every connection-result broadcast before the address is checked, so after a
	 * failure it may hold a null or empty address.
	 */
	private String lastAddress;

	/**
	 * 设置是否开启log日志
	 * */
	public void setEnableLog(boolean isTrue) {
		isDebug = isTrue;
	}

	private void showLog(String loginfo) {

		if (isDebug) {
			Log.e(TAG, loginfo);
		}
	}

	public static synchronized ClassicLibClass getInstance() {
		if (myClassic == null)
			myClassic = new ClassicLibClass();
		return myClassic;
	}

	/**
	 * Must run before the discovery, stop and destroy methods, which use btAdapt and mContext
	 * without setting them.
	 */
	public void initClassic(Context context) {

		showLog("");
		this.mContext = context;
		btAdapt = BluetoothAdapter.getDefaultAdapter();
		mContext.registerReceiver(searchDevices, blueClassicIntentFilter()); // 接收
		loadMeter(); // 注册电表监听
	}

	/*
	 * 加载设备监听
	 */
	private void loadMeter() {
		meterData = ClassicMeterDataClass.getInstance(); // 电表监听初始化
		handleData = ClassicDataHandleClass.getInstance(); // 添加数据处理
		// Frames completed by the parser come back here and are forwarded with their mode; while
		// no BlueClassicCallback is set they are dropped.
		handleData
				.setOnBluetoothDataCallback(new ClassicDataHandleClass.ClassicBluetoothDataCallback() {
					@Override
					public void onCompleteBytes(byte[] bytes, DataObjMode mode) {
						showLog(BleUtil.dec_hex(bytes));
						if (classicLeCallback != null) {
							classicLeCallback.onDataByteCallBack(bytes, mode);
						}
					}
				});

		meterData.setOnDataCallback(new ClassicMeterDataClass.ClassicMeterDataCallback() {
			@Override
			public void onMeterData(BaseIthermoDataObj dataObj) {
				if (dataObj != null) {
					if (dataObj.getDataObjMode() != null) {
						switch (dataObj.getDataObjMode()) {
						case LogoData:
							break;
						case LogoInfoData:
							break;
						case MemoryData:
							break;
						case MemoryInfoData:
							break;
						case RealTimeData:
							break;
						default:
							break;
						}

					}
				}
			}
		});
	}

	/**
	 * 获取最后连接成功的蓝牙地址
	 */
	public String getLastAddress() {
		return lastAddress;
	}

	/**
	 * 开启蓝牙搜索
	 */
	public void startDiscoverDevice() {
		if (btAdapt != null) {
			if (!btAdapt.isEnabled()) {
				// When Bluetooth is off, this call only enables it; discovery starts later, when
				// the receiver sees STATE_ON.
				btAdapt.enable();
			} else {
				// Cancelling first restarts any discovery that is already running.
				stopDiscoverDevice();
				btAdapt.startDiscovery();
				showLog("");
			}
		}
	}

	/*
	 * 停止搜索
	 */
	public void stopDiscoverDevice() {
		if (btAdapt.isDiscovering()) {
			btAdapt.cancelDiscovery();
		}
	}

	private IntentFilter blueClassicIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
		intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		intentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED); // 连接
		intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
		intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		intentFilter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
		intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

		// 自定义广播
		intentFilter.addAction(ConnectThread.connectflagAction);
		intentFilter.addAction(ConnectThread.iThermoUpdataAction);
		return intentFilter;

	}

	/**
	 * Collects each distinct EXTRA_DEVICE value the receiver sees, for any action; it is cleared
	 * on ACL disconnect.
	 */
	private ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();

	// 注册广播接收者，监听蓝牙变化
	private BroadcastReceiver searchDevices = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			BluetoothDevice device = intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if (!devices.contains(device)) {
				devices.add(device);
			}
			try {

				if (BluetoothDevice.ACTION_FOUND.equals(action)
						|| BluetoothDevice.ACTION_NAME_CHANGED.equals(action)) {
					if (device != null) {
						// 当通过蓝牙名称找到指定设备时执行下面程序
						if (device.getAddress() != null
								&& device.getName().toUpperCase()
										.contains(DEVICENAME)
								|| !DEVICENAME2.isEmpty() && device.getName().toUpperCase()
										.contains(DEVICENAME2)) {
							if (classicLeCallback != null) { // 判断回调接口是否存在
								classicLeCallback.onConnectState(
										BluetoothStateClass.searching,
										device.getAddress());
								classicLeCallback
										.onDeviceType(deviceType(device
												.getType()));
							}
							// Only classic-type devices connect automatically, and only the first
							// match while isConnecting is false.
							if (deviceType(device.getType()) == DeviceTypeClass.CLASSIC) {
								if (!isConnecting) {
									isConnecting = true;
									connectDevice(device); // 连接指定设备
								}
							}
						}
					}
					// 首次搜索到设备，然后开启连接
				} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
						.equals(action)) {
					if (classicLeCallback != null) {
						classicLeCallback.onConnectState(
								BluetoothStateClass.searchOver, null);
					}
				}

				else if (BluetoothDevice.ACTION_ACL_DISCONNECTED
						.equals(action)) {
					if (classicLeCallback != null) {
						classicLeCallback.onConnectState(
								BluetoothStateClass.connectDisconnect,
								lastAddress);
					}

					// Resetting these flags lets the next discovery match start a new automatic
					// connection.
					devices.clear();
					conthread.cancel();
					isConnecting = false;
					mConnected = false;

				} else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
					showLog("");
					if (deviceType(device.getType()) == DeviceTypeClass.CLASSIC) {
						if (classicLeCallback != null) {
							classicLeCallback.onConnectState(
									BluetoothStateClass.connecting,
									device.getAddress());
						}
					}

				}
				// 自定义连接状态广播
				else if (ConnectThread.connectflagAction.equals(action)) {
					mConnected = true;
					String deviceaddress = intent.getExtras().getString(
							ConnectThread.connectok);
					String deviceName = intent.getExtras().getString(
							ConnectThread.connectokName);
					lastAddress = deviceaddress;
					// A non-empty address means ConnectThread connected; otherwise both flags are
					// reset so a later match can try again.
					if (deviceaddress != null && !deviceaddress.equals("")) {
						if (classicLeCallback != null) { // 判断回调接口是否存在
							classicLeCallback.onConnectState(
									BluetoothStateClass.connectSuccess,
									lastAddress);
						}
					} else {
						mConnected = false;
						isConnecting = false;
						String failString = intent.getExtras().getString(
								ConnectThread.connectfail);
						if (classicLeCallback != null) {
							classicLeCallback.onConnectState(
									BluetoothStateClass.connectfails,
									lastAddress);
						}
					}
					// 数据解析
				} else if (ConnectThread.iThermoUpdataAction.equals(action)) {
					if (intent != null) {
						byte[] dataArr = intent
								.getByteArrayExtra(ConnectThread.iThermoDataBytes);

						if (handleData != null) {
							// A frame may arrive split across several broadcasts; the parser
							// buffers bytes until a whole frame is present.
							handleData.AddBytes(dataArr); // 数据处理
						}
					}
				}

				else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED
						.equals(action)) {
					switch (device.getBondState()) {
					case BluetoothDevice.BOND_NONE: // 取消配对
						showLog("");
						break;
					case BluetoothDevice.BOND_BONDING: // 配对中...
						if (btAdapt.isDiscovering()) {
							btAdapt.cancelDiscovery();
						}
						if (classicLeCallback != null) { // 判断回调接口是否存在
							if (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
								classicLeCallback.onConnectState(
										BluetoothStateClass.paring,
										device.getAddress());
							}
						}
						showLog("");
						break;
					case BluetoothDevice.BOND_BONDED: // 配对成功
						showLog("");
						if (classicLeCallback != null) { // 判断回调接口是否存在
							if (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
								classicLeCallback.onConnectState(
										BluetoothStateClass.parSuccess,
										device.getAddress());
							}
						}
						// This completes the bond path started in connectDevice(String): after a
						// one-second wait on the receiver thread, a new ConnectThread replaces any
						// running one.
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (conthread != null) {
							conthread.cancel();
						}
						conthread = new ConnectThread(device, btAdapt, context);
						conthread.start();

						break;
					default:
						showLog("" + device.getBondState()); // 连接无反应
						break;
					}
				} else if (BluetoothAdapter.ACTION_STATE_CHANGED
						.equals(action) && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
								BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
					showLog("蓝牙打开成功");
					if (classicLeCallback != null) {
						classicLeCallback.onConnectState(
								BluetoothStateClass.openSuccess, null);
					}
					btAdapt.startDiscovery();
				}
				// This check runs for every action after the chain above; an intent without
				// EXTRA_STATE reads ERROR and matches neither branch.
				final int state = intent.getIntExtra(
						BluetoothAdapter.EXTRA_STATE,
						BluetoothAdapter.ERROR);
				if (state == BluetoothAdapter.STATE_ON) {// 打开成功才返回open
					openBleCount = 0; // 初始化打开失败次数
					if (classicLeCallback != null) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								final int state = intent.getIntExtra(
										BluetoothAdapter.EXTRA_STATE,
										BluetoothAdapter.ERROR);
								if (state == BluetoothAdapter.STATE_ON) {

								}
							}

						}, 2000);

						if (classicLeCallback != null) {
							classicLeCallback.onConnectState(
									BluetoothStateClass.open,
									device != null ? device.getAddress() : null);
						}
					}

				} else if (state == BluetoothAdapter.STATE_OFF) {
					if (classicLeCallback != null) {
						classicLeCallback.onConnectState(
								BluetoothStateClass.close,
								device != null ? device.getAddress() : null);
					}
					openBleCount++; // 打开数量
					showLog(openBleCount + "");
					// 控制一下次数，如果打开失败，或者打开次数超过两次，就不再主动打开蓝牙
					if (openBleCount < 3){
						showLog("重新开启蓝牙");
						btAdapt.enable();
					}
				}

			} catch (Exception e) {
			}
		}

	};

	/**
	 * Unregistering uses the mContext set by initClassic; clearing classicLeCallback stops reports
	 * to the old listener.
	 */
	public void destroy() {
		showLog("");

		if (searchDevices != null) {
			mContext.unregisterReceiver(searchDevices); // 注销监听
		}
		stopDiscoverDevice();
		if (conthread != null) {
			conthread.cancel();
		}
		isConnecting = false;
		mConnected = false;
		classicLeCallback = null;

	}

	/**
	 * 设置回调监听
	 * 
	 * @param listener
	 *            BlueClassicCallback
	 */
	public void setClassicLeCallback(BlueClassicCallback listener) {
		classicLeCallback = listener;
	}

	public interface BlueClassicCallback {
		// 查找设备数据变化改变
		void onDevices(BluetoothDevice device, DeviceTypeClass type);

		// 设备初始化状态
		void onInitState(boolean isInit);

		// 蓝牙链接状态
		void onConnectState(BluetoothStateClass state,
				String deviceAddres);

		// 温度数据改变
		void onDataObject(BaseIthermoDataObj obj);

		void onDataByteCallBack(byte[] ByteArrString, DataObjMode mode);

		// 设备类型
		void onDeviceType(DeviceTypeClass type);
	}

	/**
	 * 发送数据 查询存储信息
	 */
	public void meoryInfoOrder() {
		// The posted runnable sends only if isConnect() is true at the moment it runs on
		// mHandler's thread.
		mHandler.post(meoryInfoRunnable);
	}

	/*
	 * 查询logo存储信息
	 */
	public void logoInfoOrder() {
		mHandler.post(dataLogInfoRunnable);
	}

	/*
	 * 发送查询数据的命令
	 */
	public void meoryOrder(byte num) {
		// num & 0xFF turns the signed byte into 0..255, so (byte) 0xC8 becomes 200; unlike the
		// info orders, this sends without checking isConnect().
		sendBytes(BleUtil.int_to_byte(protocal.GetReadMemDataCommand(num & 0xFF)));
	}

	/*
	 * 查询logo数据的命令
	 */
	public void logoOrder(byte num) {
		sendBytes(BleUtil.int_to_byte(protocal.GetReadLogDataCommand(num & 0xFF)));
	}

	protected Runnable meoryInfoRunnable = new Runnable() {
		public void run() {
			if (isConnect()) {
				sendBytes(BleUtil.int_to_byte(protocal.GetReadMemMessageCommand()));
			}
		}
	};

	protected Runnable meorydataRunnable = new Runnable() {
		public void run() {
			if (isConnect()) {
				sendBytes(new byte[] {});
			}
		}
	};

	protected Runnable dataLogInfoRunnable = new Runnable() {
		public void run() {
			if (isConnect()) {
				sendBytes(BleUtil.int_to_byte(protocal.GetReadLogMessageCommand()));
			}
		}
	};

	protected Runnable dataLogdataRunnable = new Runnable() {
		public void run() {
			if (isConnect()) {
				sendBytes(new byte[] {});
			}
		}
	};

	/**
	 * 发送数据
	 */
	public void sendBytes(byte[] bs) {
		// Does nothing when no ConnectThread exists yet.
		showLog("发送蓝牙数据：");
		if (conthread != null) {
			conthread.sendBytes(bs);
		}
	}

	public void setBlueName(String blueName) {
		DEVICENAME = blueName;
	}

	/*
	 * 蓝牙是否连接成功
	 */
	public boolean isConnect() {
		return mConnected;
	}

	/**
	 * 连接指定地址的设备
	 */
	private void connectDevice(String deviceAddress) {
		// An unbonded device is only bonded here, and the receiver's BOND_BONDED branch then
		// starts the connection. A bonded device connects at once, and a device still bonding is
		// left alone.
		try {
			if (btAdapt != null) {
				btDev = btAdapt.getRemoteDevice(deviceAddress);
				stopDiscoverDevice();
			}

			Boolean returnValue = false;
			if (btDev.getBondState() == BluetoothDevice.BOND_NONE) {
				// 利用反射方法调用BluetoothDevice.createBond(BluetoothDevice
				// remoteDevice);
				Method createBondMethod = BluetoothDevice.class
						.getMethod("createBond");
				returnValue = (Boolean) createBondMethod.invoke(btDev);
				showLog("配对返回信息" + returnValue);

			} else if (btDev.getBondState() == BluetoothDevice.BOND_BONDED) {
				if (conthread != null) {
					conthread.cancel();
				}
				conthread = new ConnectThread(btDev, btAdapt, mContext);
				conthread.start();
			}

		} catch (Exception e) {
			if (conthread != null) {
				conthread.cancel();
			}
			e.printStackTrace();
		}
	}

	/**
	 * 连接指定设备
	 */
	public void connectDevice(BluetoothDevice btDev) {
		// Replaces any running ConnectThread regardless of bond state; the receiver's discovery
		// match calls this overload.
		try {
			if (btAdapt != null) {
				stopDiscoverDevice();
			}
			if (conthread != null) {
				conthread.cancel();
			}
			conthread = new ConnectThread(btDev, btAdapt, mContext);
			conthread.start();

		} catch (Exception e) {
			if (conthread != null) {
				conthread.cancel();
			}
			e.printStackTrace();
		}
	}

	/**
	 * 判断蓝牙类型
	 */
	public DeviceTypeClass deviceType(int type) {
		// DEVICE_TYPE_DUAL maps to CLASSIC_AND_BLE, so the discovery match does not auto-connect
		// dual-mode devices.
		DeviceTypeClass typeClass;
		switch (type) {
		case BluetoothDevice.DEVICE_TYPE_CLASSIC:
			typeClass = DeviceTypeClass.CLASSIC;
			break;
		case BluetoothDevice.DEVICE_TYPE_DUAL:
			typeClass = DeviceTypeClass.CLASSIC_AND_BLE;
			break;
		case BluetoothDevice.DEVICE_TYPE_LE:
			typeClass = DeviceTypeClass.BLE;
			break;
		default:
			typeClass = DeviceTypeClass.UNKNOWN;
			break;
		}
		return typeClass;

	}

	/**
	 * 判断电表是经典蓝牙连接
	 */
	public boolean isClassicDevice(BluetoothDevice btDevice) {
		// Dual-mode devices return false here.
		if (btDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
			return true;
		} else {
			return false;
		}
	}

}
