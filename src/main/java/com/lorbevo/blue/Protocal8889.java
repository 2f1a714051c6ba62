/*
 * Builds five-byte request frames for a device and decodes its reply frames into display strings
 * and counts. Each Get...Command method fills one of two shared arrays with start byte 0xd5, a
 * command byte, a 16-bit big-endian index and end byte 0x0d, then returns that same array, so a
 * later call that uses the same array overwrites what an earlier caller holds. Each
 * Release...Packet method maps the signed reply bytes to 0–255 and reads fixed offsets into public
 * fields, which callers read afterwards. Log download spans calls: the log message reply gives the
 * number of 32-byte packages, and each data reply adds readings to records collected in
 * logDataArray.
 */
package com.lorbevo.blue;

import java.util.ArrayList;
import java.util.Locale;

public class Protocal8889 {

    public int memorysize = 0;
    public int logpackagesize = 0;


    /**
     * Records from ReleaseLogDataPacket accumulate here across calls; this class never removes
     * them.
     */
    public ArrayList<Object> logDataArray = new ArrayList<Object>();

    //实时属性
    public String strRTUnit;
    public String strRTHiAlarm;
    public String strRTLowAlarm;
    public String strRTEMS;
    public String strRTIR;
    public String strRTAVG;
    public String strRTTK;
    public String strRTMin;
    public String strRTMax;
    public String strRTDIF;

    //当前存储记录信息
    public String strMemTime;
    public String strMemLowAlarm;
    public String strMemHiAlarm;
    public String strMemEMS;
    public String strMemIR;


    /**
     * Both command builders of each kind write into these arrays and return them directly, so
     * callers share one array per kind.
     */
    int[] readmsgcommand = new int[5];
    int[] readdatacommand = new int[5];

    /**
     * Holds the first four bytes of the last reply decoded by the RT, memory or GetReturnBuf
     * paths, plus a fixed 4 in slot 4.
     */
    int[] returnbuf=new int[5];

    /**
     * The record being filled stays set between ReleaseLogDataPacket calls, so one record's
     * readings can span several packets.
     */
    recdetailobj detailobj;

    /**
     * From index 5: EMS byte, six signed big-endian 16-bit values in tenths at 6–17, status byte
     * at 18, then low and high alarm at 19–22; e.g. 0x01 0x2C gives 300 → "30.0" and 0xFF 0x38
     * gives -200 → "-20.0".
     */
    public void ReleaseRTPacket(byte[] buf) {
        int[] databuf = new int[buf.length];
        for (int i = 0; i < databuf.length; i++) {
            // Adding 256 and taking the remainder maps a signed byte to 0–255, e.g. -1 → 255.
            databuf[i] = (buf[i]+256)%256;
        }

        Byte initNum = Byte.valueOf("5");

        int ems = databuf[initNum];
        // The byte is in hundredths, e.g. 95 → "0.95".
        strRTEMS = String.format(Locale.US, "%.2f", ems / 100.0);

        float[] data = new float[8];
        short temp;
        for (int i = 0; i < 6; i++) {
            // Casting the combined value to short keeps the sign of negative readings.
            temp = (short) (((databuf[initNum + 1 + i * 2] << 8) & 0xff00) | databuf[initNum + 1 + i * 2 + 1]);
            data[i] = temp / 10.0f;
        }

        for (int i = 6; i < 8; i++) {
            // The extra +2 skips the status byte, so the alarms come from 19–20 and 21–22.
            temp = (short) (((databuf[initNum + 2 + i * 2] << 8) & 0xff00) | databuf[initNum + 2 + i * 2 + 1]);
            data[i] = temp / 10.0f;
        }

        strRTIR = String.format(Locale.US, "%.1f", data[0]);
        strRTTK = String.format(Locale.US, "%.1f", data[1]);
        strRTMax = String.format(Locale.US, "%.1f", data[2]);
        strRTMin = String.format(Locale.US, "%.1f", data[3]);
        strRTDIF = String.format(Locale.US, "%.1f", data[4]);
        strRTAVG = String.format(Locale.US, "%.1f", data[5]);

        strRTLowAlarm = String.format(Locale.US, "%.1f", data[6]);
        strRTHiAlarm = String.format(Locale.US, "%.1f", data[7]);

        // Bit 0 of the status byte selects Fahrenheit; bit 1 replaces the TK string with dashes.
        if ((databuf[initNum + 13] & 0x01) != 0) {
            strRTUnit = "°F";
        } else {
            strRTUnit = "°C";
        }

        if ((databuf[initNum + 13] & 0x02) != 0) {
            strRTTK = "------";
        }
        for (int i = 0; i < 4; i++) {
            returnbuf[i]=databuf[i];
        }
        returnbuf[4] = 4;
    }

    public int[] GetReadMemMessageCommand() {
        readmsgcommand[0] = 0xd5;
        readmsgcommand[1] = 0xfa;
        readmsgcommand[2] = 0x00;
        readmsgcommand[3] = 0x00;
        readmsgcommand[4] = 0x0d;
        return readmsgcommand;
    }

    /**
     * The index is split big-endian into bytes 2 and 3, e.g. 300 → 0x01 0x2C; only its low 16 bits
     * are sent.
     */
    public int[] GetReadMemDataCommand(int no) {
        readdatacommand[0] = 0xd5;
        readdatacommand[1] = 0xfb;
        readdatacommand[2] = (no >> 8) & 0xff;
        readdatacommand[3] = no & 0xff;
        readdatacommand[4] = 0x0d;
        return readdatacommand;
    }

    public void ReleaseMemMessagePacket(byte[] buf) {
        int[] databuf = new int[buf.length];
        for (int i = 0; i < databuf.length; i++) {
            databuf[i] = (buf[i]+256)%256;
        }

        // Big-endian count, e.g. 0x01 0x02 → 258.
        memorysize = databuf[5] * 256 + databuf[6];

        for (int i = 0; i < 4; i++) {
            returnbuf[i]=databuf[i];
        }
        returnbuf[4] = 4;
    }

    /**
     * Layout: reading at 7–8, EMS at 9, BCD year, month, day, hour and minute at 10–14, low alarm
     * at 18–19, high alarm at 20–21; bytes 15–17 are not read.
     */
    public void ReleaseMemDataPacket(byte[] buf) {
        int[] databuf = new int[buf.length];
        for (int i = 0; i < databuf.length; i++) {
            databuf[i] = (buf[i]+256)%256;
        }
        short tempir;

        int m_initnum = 7;

        int m_ems = databuf[9];
        strMemEMS = String.format(Locale.US, "%.2f",  m_ems / 100.0);

        tempir = (short) (((databuf[m_initnum] << 8) & 0xff00) | databuf[8]);

        strMemIR = String.format(Locale.US, "%.1f", (tempir / 10.0f));

        int nYear = From16toBCD(databuf[10]);
        int nMonth = From16toBCD(databuf[11]);
        int nDay = From16toBCD(databuf[12]);
        int nHour = From16toBCD(databuf[13]);
        int nMin = From16toBCD(databuf[14]);

        // Splitting each value into tens and units zero-pads it, so 5 becomes "05" and the string
        // is always ten digits, year first.
        strMemTime = String.format(Locale.US, "%d%d%d%d%d%d%d%d%d%d",
                nYear / 10, nYear % 10,
                nMonth / 10, nMonth % 10,
                nDay / 10, nDay % 10,
                nHour / 10, nHour % 10,
                nMin / 10, nMin % 10
        );

        tempir = (short) (((databuf[18] << 8) & 0xff00) | databuf[19]);
        strMemLowAlarm = String.format(Locale.US, "%.1f", (tempir / 10.0f));

        tempir = (short) (((databuf[20] << 8) & 0xff00) | databuf[21]);
        strMemHiAlarm = String.format(Locale.US, "%.1f", (tempir / 10.0f));

        for (int i = 0; i < 4; i++) {
            returnbuf[i]=databuf[i];
        }
        returnbuf[4] = 4;
    }

    public int From16toBCD(int databuf) {
        int iRet = 0;
        // The high nibble gives tens and the low nibble units, e.g. 0x59 = 89 → (89 − 9) / 16 * 10
        // + 9 = 59.
        iRet = (databuf - (databuf & 0x0f)) / 16 * 10 + (databuf & 0x0f);
        return iRet;
    }

    public int[] GetReadLogMessageCommand() {
        readmsgcommand[0] = 0xd5;
        readmsgcommand[1] = 0xf1;
        readmsgcommand[2] = 0x00;
        readmsgcommand[3] = 0x00;
        readmsgcommand[4] = 0x0d;
        return readmsgcommand;
    }

    public void ReleaseLogMessagePacket(byte[] buf) {
        int[] databuf = new int[buf.length];
        for (int i = 0; i < databuf.length; i++)
            databuf[i] = (buf[i]+256)%256;
        // The size rounds up to whole 32-byte packages, e.g. 100 → 3 remainder 4 → 4; 0 gives 0.
        int size = ((databuf[5] << 8) & 0xff00) | (databuf[6] & 0xff);
        logpackagesize = size / 32;
        if (size % 32 != 0) logpackagesize++;
    }

    public int[] GetReadLogDataCommand(int no) {
        readdatacommand[0] = 0xd5;
        readdatacommand[1] = 0xf2;
        readdatacommand[2] = (no >> 8) & 0xff;
        readdatacommand[3] = no & 0xff;
        readdatacommand[4] = 0x0d;
        return readdatacommand;
    }

    /**
     * Needs at least four bytes; the result is the shared returnbuf, so later decodes change it.
     */
    public int[] GetReturnBuf(byte[] buf){
        int[] databuf = new int[buf.length];
        for (int i = 0; i < databuf.length; i++) {
            databuf[i] = (buf[i]+256)%256;
        }

        for (int i = 0; i < 4; i++) {
            returnbuf[i]=databuf[i];
        }
        returnbuf[4] = 4;
        return returnbuf;
    }

    /**
     * A 0x77 0xAA pair opens a 14-byte record header with BCD time at offsets 4–9, EMS at 11 and
     * sample rate at 12–13; every other byte pair is a signed reading in tenths added to the
     * current record.
     */
    public void ReleaseLogDataPacket(byte[] buf) {
        int[] databuf = new int[buf.length];
        for (int i = 0; i < databuf.length; i++) {
            databuf[i] = (buf[i]+256)%256;
        }

        int nYear, nMonth, nDay, nHour, nMin, nSec;
        for (int i = 0; i < buf.length; ) {
            // A single leftover byte at the end is ignored.
            if (i + 1 >= databuf.length) {
                break;
            }
            if (databuf[i] == 0x77 && databuf[i + 1] == 0xaa) {
                // A header with fewer than 14 bytes left is dropped and the scan stops.
                if (i + 14 > databuf.length) {
                    break;
                }
                //先把上次保存的对象加入数组
                if(i!=0 && detailobj != null && !logDataArray.contains(detailobj))
                    logDataArray.add(detailobj);

                // contains compares by identity, since recdetailobj does not override equals; a
                // header at offset 0 replaces the held record without that append, so it is listed
                // only if an earlier call added it.
                detailobj = new recdetailobj();
                detailobj.strems = String.format(Locale.US, "%.2f", databuf[i + 11] / 100.0f);
                int samprate = ((databuf[i + 12] << 8) & 0xff00) | databuf[i + 13];
                // Big-endian, e.g. 0x00 0x3C → 60.
                detailobj.samprate = samprate;

                nYear = From16toBCD(databuf[i + 4]);
                nMonth = From16toBCD(databuf[i + 5]);
                nDay = From16toBCD(databuf[i + 6]);
                nHour = From16toBCD(databuf[i + 7]);
                nMin = From16toBCD(databuf[i + 8]);
                nSec = From16toBCD(databuf[i + 9]);

                detailobj.strtime = String.format(Locale.US, "%d%d%d%d%d%d%d%d%d%d%d%d",
                        nYear / 10, nYear % 10,
                        nMonth / 10, nMonth % 10,
                        nDay / 10, nDay % 10,
                        nHour / 10, nHour % 10,
                        nMin / 10, nMin % 10,
                        nSec / 10, nSec % 10);
                i += 14;
            } else {
                float tempir = (short) (((databuf[i] << 8) & 0xff00) | databuf[i + 1]);
                String strtempir = String.format(Locale.US, "%.1f", tempir / 10.0f);
                // Readings seen before any header are dropped.
                if (detailobj != null) {
                    detailobj.strirdataArray.add(strtempir);
                }
                i += 2;
                // The open record is appended when a reading ends exactly at the buffer end,
                // unless an earlier buffer already appended it.
                if (i >= databuf.length && detailobj != null && !logDataArray.contains(detailobj)) {
                    logDataArray.add(detailobj);
                }
            }
        }
    }

}
