/*
 * Wraps a bound BLE service behind a single shared instance. It listens for the service's
 * broadcasts and passes connection state and data to one registered BluetoothLeCallback. initBLE
 * must run first: it binds BleService, registers the broadcast receiver and wires the byte and
 * meter-data handler singletons, so bytes from ACTION_DATA_AVAILABLE come back out as
 * onDataByteCallBack and onDataObject. Scan results whose upper-cased name contains the configured
 * substring trigger connectDevice. Once services are discovered, the address is stored as
 * LastAddress, notifications are enabled, and later commands are written to that address through a
 * writable characteristic of the service matching typeuuid. Adapter off and on broadcasts drive a
 * limited re-enable attempt and a delayed scan restart sequence.
 */
package com.lorbevo.blue.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.evvadex.meterproto.proto8889.Protocal8889;
import com.lorbevo.blue.BleUtil;
import com.lorbevo.blue.BluetoothStateClass;
import com.lorbevo.blue.DeviceTypeClass;
import com.lorbevo.blue.obj.BaseIthermoDataObj;
import com.lorbevo.blue.obj.DataObjMode;

import java.util.List;

/**
 * Only tells lint which API level the BLE calls need; the real runtime guard is the SDK_INT check
 * in initBLE.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleLibClass {
    private boolean isDebug = false;
    /**
     * Set only when the device reports BLE support and the bind and receiver registration were
     * issued; it blocks repeated initBLE calls, and destroy uses it to decide whether to
     * unregister and unbind.
     */
    private boolean isInit;
    /**
     * True from the services-discovered broadcast until a connecting or disconnected broadcast;
     * isConnect also clears it when the service reports no devices.
     */
    private boolean mConnected;
    /**
     * Mirrors whether this class started a scan, so start and stop only call the service when the
     * state actually changes.
     */
    private boolean isScan;
    /**
     * Compared with String.equals, so case-sensitively, against each discovered service UUID
     * string, both when enabling notifications and when choosing the write characteristic.
     */
    private String typeuuid = "";

    /**
     * Matched as a substring of the upper-cased advertised name, so any letters in it must be
     * upper case to ever match; setBleName replaces it.
     */
    private String DEVICENAME = "8889";
    /**
     * Second name substring, checked only when it is non-empty.
     */
    private String DEVICENAME2 = "";
    private String TAG = getClass().getSimpleName();
    /**
     * Set on services discovered and used as the target of every command send; it stays null until
     * the first discovery.
     */
    private String LastAddress;

    private Context mContext;
    private BleService mBleService;
    /**
     * Counts STATE_OFF broadcasts since the last STATE_ON; a re-enable is requested only while the
     * count is below 3.
     */
    private int openBleCount;

    protected BleDataHandleClass handleData;
    protected BleMeterDataClass meterData;
    /**
     * The no-argument constructor binds to the Looper of the thread that constructs the singleton,
     * so the posted command runnables and the delayed scan sequence run on that thread.
     */
    protected Handler mHandler = new Handler();
    private Protocal8889 protocal = new Protocal8889();

    private static BleLibClass myble;
    /**
     * Starts as disconnected; only the broadcast receiver changes it afterwards.
     */
    private BluetoothStateClass bleState = BluetoothStateClass.connectDisconnect;

    public void initBLE(Context context) {
        // Makes initBLE idempotent: a second call cannot bind twice or register the receiver
        // twice.
        if (isInit) {
            return;
        }

        showLog("");

        mContext = context;

        // BLE APIs need API 18; below that, and on devices without the BLE feature, isInit stays
        // false and nothing is bound or registered.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            isInit = false;
        } else {// 检查系统是否支持BLE
            if (!mContext.getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_BLUETOOTH_LE)) {
                isInit = false;
            } else {
                isInit = true;
                // 启动BLE服务
                Intent gattServiceIntent = new Intent(mContext, BleService.class);
                // BIND_AUTO_CREATE starts the service if needed, but mBleService stays null until
                // onServiceConnected runs. Scan and connect methods check for null and do nothing
                // in the meantime.
                mContext.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
                // From Android 13 the flags overload exists; RECEIVER_NOT_EXPORTED stops other
                // apps from sending these actions, while system broadcasts such as
                // ACTION_STATE_CHANGED still arrive.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    mContext.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(),
                            Context.RECEIVER_NOT_EXPORTED);
                } else {
                    mContext.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
                }
                // Wires the data handlers right after registering the receiver, so the first
                // ACTION_DATA_AVAILABLE already has a callback chain in place.
                loadMeter();
            }
        }
    }

    public boolean isInit() {
        return isInit;
    }

    /**
     * Both handlers are process singletons, so each call replaces their callbacks; the callbacks
     * read bleCallback at delivery time, so a listener set later still receives data.
     */
    private void loadMeter() {
        meterData = BleMeterDataClass.getInstance();
        handleData = BleDataHandleClass.getInstance();
        //注册接收数据的字节数组回调方法。
        handleData.setOnBluetoothDataCallback(new BleDataHandleClass.BluetoothDataCallback() {
            @Override
            public void onCompleteBytes(byte[] data, DataObjMode MessageType) {
                // Logs the completed frame as hex only when debug logging is on, then forwards it
                // together with the message type chosen by the handler.
                showLog("" + BleUtil.dec_hex(data));
                if (bleCallback != null) {
                    bleCallback.onDataByteCallBack(data, MessageType);
                }
            }
        });
        meterData.setOnDataCallback(new BleMeterDataClass.MeterDataCallback() {
            @Override
            public void onMeterData(BaseIthermoDataObj mdata) {
                if (bleCallback != null) {
                    bleCallback.onDataObject(mdata);
                }
            }
        });
    }

    /**
     * Each command runnable checks isConnect before writing, so a runnable posted while the link
     * is down sends nothing.
     */
    protected Runnable meoryInfoRunnable = new Runnable() {
        @Override
        public void run() {
            if (isConnect()) {
                // The protocol object builds the command as an int array, and BleUtil.int_to_byte
                // turns it into the byte payload that is written.
                byte[] cmd = BleUtil.int_to_byte(protocal.GetReadMemMessageCommand());
                sendBytes(cmd, getLastAddress());
            }
        }
    };

    protected Runnable meorydataRunnable = new Runnable() {

        @Override
        public void run() {
            if(isConnect()) {
                byte[] cmd = new byte[] {};
                sendBytes(cmd, getLastAddress());
            }
        }
    };

    protected Runnable dataLogInfoRunnable = new Runnable() {

        @Override
        public void run() {
            if(isConnect()) {
                byte[] cmd = BleUtil.int_to_byte(protocal.GetReadLogMessageCommand());
                sendBytes(cmd, getLastAddress());
            }
        }
    };
    protected Runnable dataLogdataRunnable = new Runnable() {

        @Override
        public void run() {
            if(isConnect()) {
                byte[] cmd = new byte[] {};
                sendBytes(cmd, getLastAddress());
            }
        }
    };

    /**
     * Posting instead of sending directly moves the GATT write onto mHandler's thread and applies
     * the isConnect check inside the runnable.
     */
    public void meoryInfoOrder() {
        mHandler.post(meoryInfoRunnable);
    }

    public void logoInfoOrder() {
        mHandler.post(dataLogInfoRunnable);
    }

    /**
     * num & 0xFF turns the signed byte into 0..255, so (byte)-1 becomes index 255 rather than -1.
     * This sends immediately on the caller's thread without an isConnect check.
     */
    public void meoryOrder(byte num) {
        byte[] cmd = BleUtil.int_to_byte(protocal.GetReadMemDataCommand(num & 0xFF));
        sendBytes(cmd, getLastAddress());
    }

    public void logoOrder(byte num) {
        byte[] cmd = BleUtil.int_to_byte(protocal.GetReadLogDataCommand(num & 0xFF));
        sendBytes(cmd, getLastAddress());
    }

    /**
     * Lazy singleton; synchronized so two threads calling at once cannot create two instances with
     * separate receivers and handlers.
     */
    public static synchronized BleLibClass getInstance() {
        if (myble == null) {
            myble = new BleLibClass();
        }
        return myble;
    }

    /**
     * 广播接收者的过滤器
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        // Covers every action the receiver branches on, including the system adapter state change
        // used for the on/off handling.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BleService.ACTION_GATT_CONNECTED);
        intentFilter.addAction(BleService.ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(BleService.ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(BleService.ACTION_DATA_AVAILABLE);
        intentFilter.addAction(BleService.DEVICE_CONNCETING);
        intentFilter.addAction(BleService.DEVICE_SCANBLE);
        intentFilter.addAction(BleService.DEVICE_INIT);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return intentFilter;
    }


    // 蓝牙服务初始化
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName,
                                       IBinder service) {
            showLog("服务初始化成功");
            // The cast works because BleService hands back its LocalBinder to this same process.
            mBleService = ((BleService.LocalBinder) service).getService();
            if (bleCallback != null) {
                bleCallback.onServiceInit(true);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            if (bleCallback != null) {
                bleCallback.onServiceInit(false);
            }
            // Cleared after notifying the listener, so later scan and connect calls become no-ops
            // until a new bind.
            mBleService = null;
        }
    };

    // 广播接收器
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            BluetoothDevice extra = (BluetoothDevice) intent.getParcelableExtra(BleService.BLE_DEVICE);
            // The address extra is absent on adapter state broadcasts, so listeners may get a null
            // address with open and close states.
            String DEVICE_ADDRESS = intent.getStringExtra(BleService.DEVICE_ADDRESS);

            // A connecting broadcast sits outside the else-if chain below; since each intent
            // carries one action, at most one branch of the chain runs as well.
            if (BleService.DEVICE_CONNCETING.equals(action)) {
                mConnected = false;
                bleState = BluetoothStateClass.connecting;
                showLog("");
                if (bleCallback != null) {
                    bleCallback.onConnectState(bleState, DEVICE_ADDRESS);
                }
            }
            // Connected alone does not set mConnected; commands are allowed only after the
            // services-discovered broadcast.
            if (BleService.ACTION_GATT_CONNECTED.equals(action)) {
                showLog("");
                bleState = BluetoothStateClass.connectSuccess;
                if (bleCallback != null) {
                    bleCallback.onConnectState(bleState, DEVICE_ADDRESS);
                }
            } else if (BleService.ACTION_GATT_DISCONNECTED.equals(action)) {
                mConnected = false;
                bleState = BluetoothStateClass.connectDisconnect;
                if (bleCallback != null) {
                    bleCallback.onConnectState(bleState, DEVICE_ADDRESS);
                }
                // Rescanning after a disconnect lets the DEVICE_SCANBLE branch reconnect
                // automatically when a matching device advertises again.
                startScanBleDevice();
                showLog("" + DEVICE_ADDRESS);
            } else if (BleService.ACTION_GATT_SERVICES_DISCOVERED
                    .equals(action)) {
                mConnected = true;
                bleState = BluetoothStateClass.connectService;
                showLog("");
                // LastAddress is stored before the listener is told, so a listener that sends a
                // command from onConnectState targets this device.
                LastAddress = DEVICE_ADDRESS;
                if (bleCallback != null) {
                    bleCallback.onConnectState(bleState, DEVICE_ADDRESS);
                }
                // Turns on notifications for the typeuuid service so device replies arrive as
                // ACTION_DATA_AVAILABLE broadcasts.
                displayGattServices(mBleService
                        .getSupportedGattServices(DEVICE_ADDRESS), DEVICE_ADDRESS);
            } else if (BleService.ACTION_DATA_AVAILABLE.equals(action)) {
                byte[] data = intent
                        .getByteArrayExtra(BleService.INTENT_EXTRA_DATA);
                if (handleData != null) {
                    // Raw chunks go to handleData, which assembles them and reports complete
                    // frames through onCompleteBytes.
                    handleData.AddBytes(data);
                }
            } else if (BleService.DEVICE_SCANBLE.equals(action)) {
                int rssi = intent.getIntExtra(BleService.DEVICE_RSSI, 0);
                String name = intent.getStringExtra(BleService.DEVICE_NAME);
                showLog("" + name);

                // Auto-connects only while not connected. For example, an advertised name
                // "ab8889c" becomes "AB8889C", which contains "8889", so connectDevice is called.
                // Each further matching result before services are discovered can call connect
                // again.
                if (name != null && !isConnect()) {
                    String condition = name.toUpperCase();
                    if (condition.contains(DEVICENAME) || !DEVICENAME2.isEmpty() && condition.contains(DEVICENAME2)) {
                        connectDevice(DEVICE_ADDRESS);
                    }
                }
            } else if (BleService.DEVICE_INIT.equals(action)) {
                showLog("蓝牙初始化完成");
                if (bleCallback != null) {
                    bleCallback.onInitState(true);
                }
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                showLog("" + intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE));
            }

            // Runs for every broadcast, not only adapter state changes. Other actions lack
            // EXTRA_STATE, so the Integer.MIN_VALUE default matches neither STATE_ON nor
            // STATE_OFF.
            if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE) == BluetoothAdapter.STATE_ON) {
                openBleCount = 0;
                if (bleCallback != null) {
                    try {
                        // Blocks the thread delivering the broadcast for 100 ms before the delayed
                        // sequence is scheduled.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    bleState = BluetoothStateClass.open;
                    // Timeline after STATE_ON: at 2000 ms scan starts, at 5000 ms it stops, at
                    // 8000 ms it starts again. The steps depend on the service being bound when
                    // the first step runs.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE) == BluetoothAdapter.STATE_ON) {
                                if (mBleService != null) {
                                    showLog("STATE_ON\u5173\u95ed\u540e\u518d\u5f00\u542f\u641c\u7d2211111111111111111111");
                                    startScanBleDevice();
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            showLog("STATE_ON\u5173\u95ed\u540e\u518d\u5f00\u542f\u641c\u7d22222222222222222222");
                                            stopScanBleDevice();
                                            mHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE) == BluetoothAdapter.STATE_ON) {
                                                        startScanBleDevice();
                                                        showLog("STATE_ON\u5173\u95ed\u540e\u518d\u5f00\u542f\u641c\u7d223333333333");
                                                    }
                                                }
                                            }, 3000);
                                        }
                                    }, 3000);
                                }
                            }
                        }
                    }, 2000);
                    // The listener hears the open state right away, before any of the delayed scan
                    // steps run.
                    if (bleCallback != null) {
                        bleCallback.onConnectState(bleState, DEVICE_ADDRESS);
                    }
                }

            } else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE) == BluetoothAdapter.STATE_OFF) {
                bleState = BluetoothStateClass.close;
                if (bleCallback != null) {
                    bleCallback.onConnectState(bleState, DEVICE_ADDRESS);
                }
                // Counting example: the first and second STATE_OFF since the last STATE_ON give
                // counts 1 and 2 and request enableBle; the third gives 3 and requests nothing.
                // STATE_ON resets the count to 0.
                openBleCount++;
                showLog("" + openBleCount);

                if (openBleCount < 3) {
                    showLog("重新开启蓝牙");
                    mBleService.enableBle();
                }
            }
        }
    };

    /**
     * 销毁监听器和广播
     */
    public void destroy() {
        showLog("");
        // Guarded by isInit, so the unregister and unbind run only when initBLE actually
        // registered and bound; afterwards initBLE can set things up again.
        if (mGattUpdateReceiver != null && isInit) {
            mContext.unregisterReceiver(mGattUpdateReceiver);
        }
        if (mServiceConnection != null && isInit) {
            mContext.unbindService(mServiceConnection);
        }
        stopScanBleDevice();
        isInit = false;
        isScan = false;
        // Dropping the listener stops any further events from reaching the caller.
        bleCallback = null;
    }

    /**
     * 返回当前扫描状态
     */
    public boolean isScan() {
        return isScan;
    }

    /**
     * 开启扫描蓝牙设备
     */
    public void startScanBleDevice() {
        showLog("");
        // isScan is set only when the service exists, so a call made before binding leaves the
        // flag false and can be retried.
        if (mBleService != null && !isScan()) {
            isScan = true;
            mBleService.startScanBleDevice();
        }
    }

    /**
     * 停止扫描蓝牙设备
     */
    public void stopScanBleDevice() {
        showLog("");
        if (mBleService != null && isScan()) {
            mBleService.stopScanBleDevice();
            isScan = false;
        }
    }

    /**
     * 返回所有已经连接的设备
     */
    public String[] getDeviceList() {
        // isConnect relies on this list to confirm that a link still exists.
        return mBleService.getAllDevices();
    }

    /**
     * 直接连接一个地址
     * @param deviceAddress
     */
    public void connectDevice(String deviceAddress) {
        showLog("");
        if (mBleService != null) {
            mBleService.connect(deviceAddress);
        }
    }

    /**
     * 直接连接一个设备
     * @param DEVICE
     */
    public void connectDevice(BluetoothDevice DEVICE) {
        showLog("");
        // The address is taken from the device only when both the device and its address are
        // non-null.
        if (mBleService != null && DEVICE != null && DEVICE.getAddress() != null) {
            mBleService.connect(DEVICE.getAddress());
        }
    }

    public void disconnectDevice(String deviceAddress) {
        showLog("");
        if (mBleService != null) {
            // Disconnect is followed by close so the GATT client for that address is released as
            // well as disconnected.
            mBleService.disconnect(deviceAddress);
            mBleService.close(deviceAddress);
        }
    }

    /**
     * Replaces the primary name filter used for auto-connect; it is matched against upper-cased
     * names.
     */
    public void setBleName(String blename) {
        DEVICENAME = blename;
    }

    /**
     * Looks up the services again on every send and writes only if a writable characteristic is
     * found in the typeuuid service; otherwise the bytes are dropped without any error.
     */
    private void sendBytes(byte[] bytes, String mDeviceAddress) {

        List<BluetoothGattService> gattServices = mBleService
                .getSupportedGattServices(mDeviceAddress);
        BluetoothGattCharacteristic writeCharacteristic = getWriteCharacteristic(
                gattServices, mDeviceAddress);
        if (writeCharacteristic != null) {
            writeCharacteristic.setValue(bytes);
            mBleService.writeCharacteristic(writeCharacteristic,
                    mDeviceAddress);
        }
    }

    /**
     * 发送仪表指令
     *
     * @param order
     */
    public void sendMeterOrder(byte[] order) {
        // Always targets the last device whose services were discovered, with no connection check
        // here.
        sendBytes(order, getLastAddress());
    }

    private BluetoothGattCharacteristic getWriteCharacteristic(
            List<BluetoothGattService> gattServices, String mDeviceAddress) {
        BluetoothGattCharacteristic writeCharacteristic = null;
        if (gattServices == null)
            return null;
        // Scans every characteristic of the matching service; when several have the WRITE bit, the
        // last one in list order is used. The bit test accepts characteristics that also have
        // other properties.
        for (BluetoothGattService gattService : gattServices) {
            String uuid = gattService.getUuid().toString();
            if (uuid.equals(typeuuid)) {
                List<BluetoothGattCharacteristic> gattCharacteristics = gattService
                        .getCharacteristics();
                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                    int charaProp = gattCharacteristic.getProperties();
                    if ((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0) {
                        writeCharacteristic = gattCharacteristic;
                    }

                }
            }
        }
        return writeCharacteristic;
    }


    private void displayGattServices(List<BluetoothGattService> gattServices,
                                     String mDeviceAddress) {
        if (gattServices == null)
            return;
        String uuid = null;

        for (BluetoothGattService gattService : gattServices) {
            uuid = gattService.getUuid().toString();
            if (uuid.equals(typeuuid)) {
                List<BluetoothGattCharacteristic> gattCharacteristics = gattService
                        .getCharacteristics();
                // Loops through available Characteristics.
                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                    int charaProp = gattCharacteristic.getProperties();

                    // Notify is a bit test, but the write branch needs the property value to be
                    // exactly PROPERTY_WRITE, so a characteristic with extra property bits is not
                    // logged there.
                    if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        showLog("得到 PROPERTY_NOTIFY");
                        mBleService.setCharacteristicNotification(
                                gattCharacteristic, true, mDeviceAddress);
                    } else if (charaProp == BluetoothGattCharacteristic.PROPERTY_WRITE) {
                        showLog("");
                    }
                }
            }
        }

    }

    /**
     * 返回最近一次连接的蓝牙设备
     */
    public String getLastAddress() {
        return LastAddress;
    }

    /**
     * 返回当前蓝牙状态
     */
    public BluetoothStateClass getBleState() {
        return bleState;
    }


    /**
     * 返回当前是否连接成功
     */
    public boolean isConnect() {
        // Trusts the flag only while the service still lists at least one device; a null or empty
        // list clears it until the next services-discovered broadcast. Any listed address counts,
        // not only LastAddress.
        if (mConnected) {
            String[] deaddress = getDeviceList();
            if (deaddress == null) {
                mConnected = false;
            } else if (deaddress.length == 0) {
                mConnected = false;
            }
        }
        return mConnected;
    }


    public DeviceTypeClass deviceType(int type) {
        DeviceTypeClass dtc;
        // Maps the platform device type constants onto DeviceTypeClass; any other value, including
        // DEVICE_TYPE_UNKNOWN, becomes UNKNOWN.
        switch (type) {
            case BluetoothDevice.DEVICE_TYPE_DUAL:
                dtc = DeviceTypeClass.CLASSIC_AND_BLE;
                break;
            case BluetoothDevice.DEVICE_TYPE_CLASSIC:
                dtc = DeviceTypeClass.CLASSIC;
                break;
            case BluetoothDevice.DEVICE_TYPE_LE:
                dtc = DeviceTypeClass.BLE;
                break;

            default:
                dtc = DeviceTypeClass.UNKNOWN;
                break;
        }
        return dtc;
    }

    public boolean isBleDevice(BluetoothDevice device) {
        // Dual-mode devices report DEVICE_TYPE_DUAL, so this returns false for them even though
        // they support LE.
        return device.getType() == BluetoothDevice.DEVICE_TYPE_LE;
    }

    /**
     * 设置是否显示日志
     *
     * @param debug
     */
    public void setEnableLog(boolean debug) {
        isDebug = debug;
    }

    /**
     * 显示日志
     *
     * @param message
     */
    private void showLog(String message) {
        // Logs at error level when enabled, so the messages show up even under strict log filters.
        if (isDebug) {
            Log.e(TAG, message);
        }

    }

    /**
     * Gatt 子程序回调
     */
    public interface BluetoothLeCallback {
        public abstract void onConnectState(BluetoothStateClass bluetoothState, String AddressEntry);

        public abstract void onDataObject(BaseIthermoDataObj Data);

        public abstract void onDataByteCallBack(byte[] accData, DataObjMode MessageType);

        public abstract void onDevices(BluetoothDevice device,
                                       DeviceTypeClass deviceType);

        public abstract void onDeviceType(DeviceTypeClass deviceType);

        public abstract void onInitState(boolean init);

        public abstract void onServiceInit(boolean su);
    }

    // 自定义监听器
    private BluetoothLeCallback bleCallback;

    /**
     * 注册回调
     *
     * @param callback
     */
    public void setBlueCallback(BluetoothLeCallback callback) {
        if (bleCallback != null) {
            bleCallback = null;
        }
        showLog("注册新的监听：" + callback);
        // Only one listener is kept; registering a new one replaces the previous one for all later
        // events.
        bleCallback = callback;
    }
}
