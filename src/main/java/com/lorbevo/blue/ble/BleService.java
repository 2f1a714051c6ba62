/*
 * Runs a bound Android service that scans for Bluetooth LE devices and keeps GATT connections to
 * several of them at once, keyed by device address in one shared map. A client binds, calls
 * LocalBinder.getService() (which runs initialize() to fetch the adapter and create the map), and
 * then calls connect, read, write or notification methods with an address. Results come back
 * asynchronously through the single GATT callback and scan callback, which turn each event into a
 * broadcast limited to this app's package that carries the device address. Entries enter the map
 * in connect() and leave it through close(), closeAll() or a disconnect event.
 */
package com.lorbevo.blue.ble;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.lorbevo.blue.BleUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every public method that takes an address looks up its BluetoothGatt in mDevGattList, so
 * getService() must have run first; before that the adapter and map are null.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2) public class BleService
    extends Service {
    /**
     * Broadcast actions and extra keys; every broadcast sent here carries DEVICE_ADDRESS so
     * receivers can tell devices apart.
     */
    public static final String ACTION_GATT_CONNECTED =
            "com.ble.bluetooth.le.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED =
            "com.ble.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED =
            "com.ble.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE =
            "com.ble.bluetooth.le.ACTION_DATA_AVAILABLE";
    public static final String EXTRA_UUID_CHAR =
            "com.ble.bluetooth.le.EXTRA_UUID_CHAR";
    public static final String DEVICE_ADDRESS =
            "com.ble.bluetooth.le.DEVICE_ADDRESS";
    public static final String INTENT_EXTRA_DATA =
            "com.ble.bluetooth.le.INTENT_EXTRA_DATA";
    public static final String DEVICE_NAME =
            "com.ble.bluetooth.le.DEVICE_NAME";
    public static final String DEVICE_RSSI =
            "com.ble.bluetooth.le.DEVICE_RSSI";
    public static final String BLE_DEVICE =
            "com.jar.bluetooth.le.BLE_DEVICE";
    public static final String DEVICE_INIT =
            "com.ble.bluetooth.le.DEVICE_INIT";
    public static final String DEVICE_CONNCETING =
            "com.ble.bluetooth.le.DEVICE_CONNCETING";
    public static final String DEVICE_SCANBLE =
            "com.ble.bluetooth.le.DEVICE_SCANBLE";
    /**
     * One connection state for the whole service, not per device, so it holds whatever the latest
     * callback or connect() call set for any address.
     */
    private static final int   STATE_DISCONNECTED = 0;
    private static final int   STATE_CONNECTING = 1;
    private static final int   STATE_CONNECTED = 2;
    private static final String TAG = BleService.class.getSimpleName();
    private final IBinder mBinder = new LocalBinder();
    private BluetoothManager mBluetoothManager; //声明BluetoothManager
    private BluetoothAdapter mBluetoothAdapter; //声明BlueToothAdapter
    /**
     * Holds both connecting and connected handles, since connect() stores the handle as soon as
     * the connection attempt starts.
     */
    private Map<String, BluetoothGatt> mDevGattList; //Map类用于保存链接成功的远程设备
    private boolean mScanning;
    private int mConnectionState = STATE_DISCONNECTED;
    /**
     * Created when the service is constructed, so posted runnables run on that thread's looper.
     */
    private Handler handler = new Handler();
    private boolean isDebug = false;
    /**
     * One callback instance is shared by every connection, so each method reads the address from
     * gatt.getDevice() to know which device the event belongs to.
     */
    private final BluetoothGattCallback mGattCallback =
            new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt gatt,
                                                    int status, int newState) {
                    String intentAction;
                    showLog("BluetoothGattCallback Status===" + status);
                    // A connected state that arrives with status 133 is not treated as a
                    // connection; the handle is disconnected and closed, which also removes its
                    // map entry, and listeners get a disconnect broadcast instead.
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        //状态133时断开并关闭连接
                        if (status == 133) {
                            String address = gatt.getDevice().getAddress();
                            disconnect(address);
                            close(address);
                            mConnectionState = STATE_DISCONNECTED;
                            broadcastUpdate(ACTION_GATT_DISCONNECTED,
                                    gatt.getDevice().getAddress());
                        } else {
                            intentAction = ACTION_GATT_CONNECTED;
                            mConnectionState = STATE_CONNECTED;
                            broadcastUpdate(intentAction,
                                    gatt.getDevice().getAddress());
                            Log.i(TAG, "Connected to GATT server.");
                            // Service discovery runs on the handle this callback is for, even if
                            // its map entry was removed or replaced meanwhile.
                            gatt.discoverServices();
                        }

                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        // On disconnect the mapped handle is closed and its entry dropped, so a
                        // later connect() for the same address creates a fresh handle.
                        intentAction = ACTION_GATT_DISCONNECTED;
                        mConnectionState = STATE_DISCONNECTED;
                        String address = gatt.getDevice().getAddress();
                        if (mDevGattList != null &&
                            mDevGattList.containsKey(address)) {
                            BluetoothGatt mBluetoothGatt = mDevGattList.get(
                                    address);
                            mBluetoothGatt.disconnect();
                            mBluetoothGatt.close();
                            mDevGattList.remove(address);
                        }
                        //状态62时延时重连
                        if (status == 62) {
                            // With status 62 no disconnect broadcast is sent; listeners only see a
                            // new DEVICE_CONNCETING broadcast when the delayed connect() runs 500
                            // ms later.
                            connectGatt(address);
                        } else {
                            Log.i(TAG, "Disconnected from GATT server.");
                            broadcastUpdate(intentAction,
                                    gatt.getDevice().getAddress());
                        }
                    }
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt gatt,
                                                 int status) {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        // connect() has normally stored this handle already, so this only puts it
                        // back when the entry was removed in the meantime; an existing entry is
                        // never overwritten.
                        addConnectDevice(gatt.getDevice().getAddress(), gatt);
                        broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED,
                                gatt.getDevice().getAddress());
                    } else {
                        Log.i(TAG, "onServicesDiscovered received: " + status);
                    }
                }

                @Override
                public void onCharacteristicRead(BluetoothGatt gatt,
                                                 BluetoothGattCharacteristic characteristic,
                                                 int status) {
                    showLog("onCharacteristicRead11111===" +
                            BleUtil.dec_hex(characteristic.getValue()));
                    // Reads are reported only on success, while notifications in
                    // onCharacteristicChanged are always broadcast; both use
                    // ACTION_DATA_AVAILABLE, so receivers cannot tell a read result from a
                    // notification.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic,
                                gatt.getDevice().getAddress());
                    }
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt gatt,
                                                  BluetoothGattCharacteristic characteristic,
                                                  int status) {
                    // Write completions produce no broadcast, so callers get no confirmation that
                    // writeCharacteristic() finished.
                    super.onCharacteristicWrite(gatt, characteristic, status);
                }

                @Override
                public void onCharacteristicChanged(BluetoothGatt gatt,
                                                    BluetoothGattCharacteristic characteristic) {
                    showLog("onCharacteristicChanged22222===" +
                            BleUtil.dec_hex(characteristic.getValue()));
                    broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic,
                            gatt.getDevice().getAddress());
                }

                @Override
                public void onDescriptorRead(BluetoothGatt gatt,
                                             BluetoothGattDescriptor descriptor,
                                             int status) {
                    super.onDescriptorRead(gatt, descriptor, status);
                }

                @Override
                public void onDescriptorWrite(BluetoothGatt gatt,
                                              BluetoothGattDescriptor descriptor,
                                              int status) {
                    showLog("onDescriptorWrite====" + status);
                    // A descriptor write failing with status 133, such as the notification setup
                    // in setCharacteristicNotification(), tears the connection down the same way a
                    // 133 connect does.
                    if (status == 133) {
                        String address = gatt.getDevice().getAddress();
                        disconnect(address);
                        close(address);
                        mConnectionState = STATE_DISCONNECTED;
                        broadcastUpdate(ACTION_GATT_DISCONNECTED,
                                gatt.getDevice().getAddress());
                    }
                    super.onDescriptorWrite(gatt, descriptor, status);
                }

                @Override
                public void onReliableWriteCompleted(BluetoothGatt gatt,
                                                     int status) {
                    Log.i(TAG, "onReliableWriteCompleted");
                    super.onReliableWriteCompleted(gatt, status);
                }

                @Override
                public void onReadRemoteRssi(BluetoothGatt gatt, int rssi,
                                             int status) {
                    Log.e(TAG, "onReadRemoteRssi");
                    super.onReadRemoteRssi(gatt, rssi, status);
                }

            };
    /**
     * Posted by initialize() one second after it finds the adapter off; it turns the adapter on
     * again only if it is still off at that moment.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            if (!mBluetoothAdapter.isEnabled()) {
                mBluetoothAdapter.enable();
            }
        }
    };

    //此方法重新连接远程设备（当第一次失败的时候
    private void connectGatt(final String address) {
        // Each call starts a new Timer thread, and connect() then runs on that thread, including
        // its one-second sleep when an entry for the address still exists.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                BleService.this.connect(address);
            }
        }, 500);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        closeAll();
        super.onDestroy();
    }

    private void broadcastUpdate(final String action, String address) {
        final Intent intent = new Intent(action);
        // Setting the package keeps the broadcast inside this app, so only this app's receivers
        // get device data.
        intent.setPackage(getPackageName());
        intent.putExtra(DEVICE_ADDRESS, address);
        sendBroadcast(intent);
    }

    private void broadcastUpdate(final BluetoothDevice bluetoothDevice, String name, String address,
                                 int rssi) {
        // Sent once per scan callback with no deduplication, so the same device may arrive in many
        // DEVICE_SCANBLE broadcasts with changing RSSI values.
        final Intent intent = new Intent(DEVICE_SCANBLE);
        intent.setPackage(getPackageName());
        intent.putExtra(BLE_DEVICE, bluetoothDevice);
        intent.putExtra(DEVICE_ADDRESS, address);
        intent.putExtra(DEVICE_NAME, name);
        intent.putExtra(DEVICE_RSSI, rssi);
        sendBroadcast(intent);
    }

    private void broadcastUpdate(final String action,
                                 final BluetoothGattCharacteristic characteristic,
                                 String address) {
        final Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        intent.putExtra(EXTRA_UUID_CHAR, characteristic.getUuid().toString());
        intent.putExtra(DEVICE_ADDRESS, address);
        final byte[] data = characteristic.getValue();
        // A null or empty value leaves out INTENT_EXTRA_DATA entirely, so receivers must handle a
        // missing extra and not expect an empty array.
        if (data != null && data.length > 0) {
            intent.putExtra(INTENT_EXTRA_DATA, data);
        }
        sendBroadcast(intent);
    }

    public void close(String address) {
        if (address != null && mDevGattList != null &&
            mDevGattList.containsKey(address)) {
            // Any exception from close() is ignored, and the map entry is removed either way, so
            // the address counts as gone even if closing failed.
            try {
                BluetoothGatt mBluetoothGatt = mDevGattList.get(address);
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.close();
                }
            } catch (Exception ex) {
            }
            mDevGattList.remove(address);
        }
    }

    public void closeAll() {
        if (mDevGattList != null && mDevGattList.size() > 0) {
            // Handles are closed only while the adapter is on; the map is cleared in both cases,
            // so when the adapter is off the handles are dropped without close().
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                Iterator<Entry<String, BluetoothGatt>> entries = mDevGattList
                        .entrySet().iterator();
                while (entries.hasNext()) {
                    Entry<String, BluetoothGatt> entry = entries.next();
                    BluetoothGatt mBluetoothGatt = entry.getValue();
                    mBluetoothGatt.close();
                }
            }
            mDevGattList.clear();
        }
    }

    //保存已经链接了的gatt远程设备
    private void addConnectDevice(String address, BluetoothGatt mBluetoothGatt) {
        // The first handle stored for an address wins; this assumes initialize() has already
        // created the map.
        if (!mDevGattList.containsKey(address)) {
            mDevGattList.put(address, mBluetoothGatt);
        }
    }


    //取出所有已经保存好的已经链接了的设备
    public String[] getAllDevices() {
        // Returns a snapshot of the addresses, which includes devices still connecting, since
        // connect() adds them before any callback arrives.
        return mDevGattList.keySet().toArray(
                new String[mDevGattList.size()]);
    }

    public boolean connect(String address) {
        boolean state = false;
        // The connecting broadcast goes out before any check, so listeners see it even when this
        // method returns false.
        broadcastUpdate(DEVICE_CONNCETING, address);
        if (mBluetoothAdapter == null || address == null) {
            return state;
        }
        // When an address is already mapped, its old handle is disconnected and closed (removing
        // the entry), and the calling thread then blocks for one second before the new connection
        // starts.
        if (mDevGattList != null && mDevGattList.containsKey(address)) {
            disconnect(address);
            close(address);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        final BluetoothDevice device =
                mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.i(TAG, "Device not found.  Unable to connect.");
            return state;
        }
        //位了避免多次连接先判断一下保存有已经链接了的设备列表中是否有此设备在判断
        if (!mDevGattList.containsKey(address)) {
            stopScanBleDevice();
            final BluetoothGatt mBluetoothGatt =
                    device.connectGatt(this, false, mGattCallback);
            mDevGattList.put(address, mBluetoothGatt);
        }
        mConnectionState = STATE_CONNECTING;
        // true only means a connection attempt was started, not that the device is connected.
        state = true;
        return state;
    }

    //断开指定的远程设备
    public void disconnect(String address) {
        try {
            if (address != null && mDevGattList != null &&
                mDevGattList.containsKey(address)) {
                final BluetoothGatt mBluetoothGatt =
                        mDevGattList.get(address);
                // Only requests a disconnect; the entry stays in the map until the disconnect
                // callback or close() removes it.
                mBluetoothGatt.disconnect();
            }
        } catch (Exception e) {
            showLog("断开设备错误：" + e.getMessage());
        }
    }

    public List<BluetoothGattService> getSupportedGattServices(String address) {
        // Returns null for an unknown address; for a known one the list is filled only after
        // ACTION_GATT_SERVICES_DISCOVERED has been broadcast.
        return mDevGattList != null && mDevGattList.containsKey(address) ?
               mDevGattList.get(address).getServices() : null;
    }


    //蓝牙设备初始化
    private boolean initialize() {
        // Each step can fail: a missing system service or adapter returns false before the map is
        // created, and getService() ignores that result, so later calls that use the map without a
        // null check can fail.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(
                    Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                return false;
            }
        }
        //API 18以上才有此api
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            //设备不支持蓝牙
            return false;
        }
        // DEVICE_INIT is broadcast with an empty address only when the adapter is already on; when
        // it is off, enabling is delayed one second and no DEVICE_INIT is sent from here.
        if (!mBluetoothAdapter.isEnabled()) {
            handler.postDelayed(runnable, 1000);
        } else {
            broadcastUpdate(DEVICE_INIT, "");
        }
        // The map is created once and kept across later calls, so connections stay tracked when
        // getService() is called again.
        if (mDevGattList == null) {
            mDevGattList = new HashMap<String, BluetoothGatt>();
        }
        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding closes every connection, so a client that unbinds and binds again must
        // reconnect its devices.
        closeAll();
        return super.onUnbind(intent);
    }

    public void readCharacteristic(BluetoothGattCharacteristic characteristic,
                                   String address) {
        // An unknown address is ignored with only a log line; the read result arrives later
        // through onCharacteristicRead as ACTION_DATA_AVAILABLE.
        if (mDevGattList == null ||
            !mDevGattList.containsKey(address)) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mDevGattList.get(address).readCharacteristic(characteristic);
    }


    public void writeCharacteristic(BluetoothGattCharacteristic characteristic,
                                    String address) {
        if (mDevGattList == null ||
            !mDevGattList.containsKey(address)) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        // The value to write must already be set on the characteristic, because this passes the
        // characteristic object through unchanged.
        mDevGattList.get(address).writeCharacteristic(characteristic);
    }

    //--监听BLE返回的数据
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
                                              boolean enabled, String address) {
        if (mDevGattList == null || !mDevGattList.containsKey(address)) {
            return;
        }
        // enabled affects only this local registration; the loop below writes
        // ENABLE_NOTIFICATION_VALUE to every descriptor of the characteristic whatever enabled is.
        mDevGattList.get(address).setCharacteristicNotification(characteristic, enabled);
        List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
        for (BluetoothGattDescriptor dp : descriptors) {
            dp.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // One descriptor write is issued per descriptor without waiting for onDescriptorWrite
            // in between; a status-133 result on any of them disconnects the device.
            mDevGattList.get(address).writeDescriptor(dp);
        }

    }

    public void enableBle() {
        // Uses the adapter fetched by initialize(), so getService() must have been called first.
        if (!mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
        }
    }

    //开始搜索BLE设备
    public void startScanBleDevice() {
        showLog("startScanBleDevice===开始搜索");
        if (mBluetoothAdapter != null && mLeScanCallback != null) {
            // Scan hits arrive in mLeScanCallback and go out as DEVICE_SCANBLE broadcasts until
            // stopScanBleDevice() runs, which connect() also calls.
            mBluetoothAdapter.startLeScan(mLeScanCallback);
            mScanning = true;
        }
    }

    //结束搜索BLE设备
    public void stopScanBleDevice() {
        showLog("startScanBleDevice===停止搜索");
        if (mBluetoothAdapter != null && mLeScanCallback != null) {
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    //判断是否处于搜索中
    private boolean isScan() {
        // Reflects only calls made through start and stop here, not whether the adapter is
        // actually scanning.
        return mScanning;
    }


    //搜索BLE设备
    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        // Device scan callback.
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            // The device object is sent along with its name and address, so a receiver can pass
            // that address straight to connect().
            broadcastUpdate(device, device.getName(), device.getAddress(), rssi);
        }
    };

    /**
     * A local binder that gives same-process clients a direct reference to this service object.
     */
    public class LocalBinder extends Binder {
        public BleService getService() {
            // Every call runs initialize() again; mDevGattList is created on the first call only,
            // so handles stored before a later call stay tracked and are closed by this service.
            initialize();
            return BleService.this;
        }
    }

    public void setEnableLog(boolean isDebug) {
        // Turns on showLog output, which is otherwise dropped.
        this.isDebug = isDebug;
    }

    private void showLog(String msg) {
        if (isDebug) {
            // Debug messages use error level so they show up under an error-only log filter.
            Log.e(TAG, msg);
        }
    }

}
