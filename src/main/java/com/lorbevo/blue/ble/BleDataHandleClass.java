/*
 * Collects incoming Bluetooth bytes and cuts them into complete reply frames for a callback.
 * AddBytes appends to a shared buffer and runs protocaldata, which skips to a 0xd5 start byte and
 * reads the command byte at index 1 to choose the frame length and DataObjMode. Once that many
 * bytes are buffered, it checks the last one for 0x0d. A well-ended frame is copied out, passed to
 * onCompleteBytes and followed by another scan. One instance is shared through getInstance.
 */
package com.lorbevo.blue.ble;

import com.lorbevo.blue.ByteArrayList;
import com.lorbevo.blue.obj.DataObjMode;

public class BleDataHandleClass {
    private String tag = getClass().getSimpleName();
    private static BleDataHandleClass leyuHandle;
    private String hexDigits[] = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};
    private DataObjMode mode;
    private ByteArrayList inputbuffer = new ByteArrayList();
    /**
     * Length of the current frame; an unknown command byte leaves it, and mode, as set by the
     * previous frame.
     */
    private int datalength = 6;
    private int logoSize = -1;
    private int memorySize = -1;
    private byte dataStartByte = (byte) 0xd5;
    private byte dataEndByte = 0x0d;
    private BluetoothDataCallback callback = null;

    /**
     * Created on first use; synchronized so concurrent first calls make only one instance.
     */
    public static synchronized BleDataHandleClass getInstance() {
        if (leyuHandle == null) {
            leyuHandle = new BleDataHandleClass();
        }
        return leyuHandle;
    }

    public void AddBytes(byte[] buffer) {
        AddBytes(buffer, buffer.length);
    }

    public void AddBytes(byte[] buffer, int lenth) {
        inputbuffer.AddRange(buffer, lenth);
        if (inputbuffer.get(0) == null) {
            inputbuffer.clear();
        } else {
            protocaldata();
        }
    }

    private void protocaldata() {
        // Six bytes are enough to read the command byte at 1 and the length byte at 4 that 0xF2
        // frames need.
        if (inputbuffer.size() >= 6) {
            if (inputbuffer.get(0) == dataStartByte) {
                switch (inputbuffer.get(1)) {
                    case (byte) 0xF1: {
                        datalength = 10;
                        mode = DataObjMode.LogoInfoData;
                    }
                    break;
                    case (byte) 0xF2: {
                        // Payload length plus six framing bytes, e.g. 32 → 38.
                        datalength = inputbuffer.get(4) + 6;
                        mode = DataObjMode.LogoData;
                    }
                    break;
                    case (byte) 0xF0: {
                        datalength = 24;
                        mode = DataObjMode.RealTimeData;
                    }
                    break;
                    case (byte) 0xFA: {
                        datalength = 8;
                        mode = DataObjMode.MemoryInfoData;
                    }
                    break;
                    case (byte) 0xFB: {
                        datalength = 23;
                        mode = DataObjMode.MemoryData;
                    }
                    break;
                    default:
                        break;
                }
                // With too few bytes yet, nothing is removed and the next AddBytes retries with
                // more data.
                if (datalength > 0 && inputbuffer.size() >= datalength) {
                    if (inputbuffer.get(datalength - 1) != dataEndByte) {
                        // A wrong end byte leads to RemoveRange, and parsing waits for the next
                        // AddBytes instead of rescanning.
                        inputbuffer.RemoveRange(0, datalength - 1);
                    } else {
                        // The frame is cut off and delivered before the recursive call examines
                        // the rest of the buffer.
                        byte[] outbytes = inputbuffer.CopyTo(datalength);
                        if (callback != null) {
                            callback.onCompleteBytes(outbytes, mode);
                        }
                        protocaldata();
                    }
                }
            } else {
                // Not at a start byte: the first byte is dropped and the search resumes.
                inputbuffer.remove(0);
                protocaldata();
            }
        } else {
            // With fewer than six bytes, only bytes before a start byte are dropped, so a partial
            // frame is kept.
            while (inputbuffer.size() > 0 && inputbuffer.get(0) != dataStartByte) {
                inputbuffer.remove(0);
            }
        }
    }

    /**
     * e.g. -1 → 255 → "ff"; 10 → "0a".
     */
    public String byteToHexString(byte b) {
        int n = b;
        if (n < 0)
            n = 256 + n;
        int d1 = n / 16;
        int d2 = n % 16;
        return hexDigits[d1] + hexDigits[d2];
    }

    public interface BluetoothDataCallback {
        void onCompleteBytes(byte[] outbytes, DataObjMode mode);
    }

    public void setOnBluetoothDataCallback(BluetoothDataCallback callback) {
        this.callback = callback;
    }
}
