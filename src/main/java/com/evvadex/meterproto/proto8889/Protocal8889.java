/*
 * Builds the five-value request frames sent to a meter and parses its reply packets into formatted
 * strings and counts. A caller reads a memory or log summary first (memorysize, logpackagesize),
 * then requests data by number and feeds each reply to the matching Release method. Every parser
 * first maps signed bytes to 0..255, and all but the two log parsers copy the first four reply
 * bytes plus 0x04 into returnbuf, which GetReturnBuf also fills and returns. Request builders
 * reuse two shared arrays, so each call overwrites the array a previous call returned.
 */
package com.evvadex.meterproto.proto8889;

import java.util.ArrayList;
import java.util.Locale;

public class Protocal8889 {
	public String strRTEMS;
	public String strRTIR;
	public String strRTTK;
	public String strRTMax;
	public String strRTMin;
	public String strRTDIF;
	public String strRTAVG;
	public String strRTHiAlarm;
	public String strRTLowAlarm;
	public String strRTUnit;
	
	public String strMemEMS;
	public String strMemIR;
	public String strMemTime;
	public String strMemLowAlarm;
	public String strMemHiAlarm;
	/**
	 * Record being filled by ReleaseLogDataPacket; it persists between calls, so a record split
	 * across buffers keeps collecting readings.
	 */
	recdetailobj detailobj;
	
	
	public int memorysize = 0;
	public int logpackagesize = 0;
	/**
	 * Grows across ReleaseLogDataPacket calls; nothing in this class clears it.
	 */
	public ArrayList<Object> logDataArray = new ArrayList<Object>();
	/**
	 * First four bytes of the last parsed reply followed by 0x04.
	 */
	int[] returnbuf = new int[5];
	int[] readmsgcommand = new int[5];
	int[] readdatacommand = new int[5];
	
	/**
	 * Layout: emissivity byte at 5, six big-endian signed words at 6..17, flags at 18, two alarm
	 * words at 19..22, so the buffer needs at least 23 bytes.
	 */
	public void ReleaseRTPacket(byte[] buf)
	{
		int i;
		int[] databuf = new int[buf.length];
		for (i = 0; i < databuf.length; i++)
		{
			// Maps a signed byte to 0..255, e.g. -1 becomes 255.
			databuf[i] = (buf[i]+256)%256;
		}
		
		Byte m_initnum = 0x05;
		int m_ems = databuf[m_initnum];
		strRTEMS = String.format(Locale.US, "%.2f", m_ems/100.0);
		
		float m_data[] = new float[8];
		for (i = 0; i < 6; i++)
		{
			// Casting to short keeps the sign: bytes 0xFF 0x38 give -200, shown as -20.0.
			m_data[i] = (short) (((databuf[m_initnum+1 + i*2]<<8 )&0xFF00) | databuf[m_initnum+1 + i*2 + 1]) / 10.0f;
		}
		// The extra offset skips index 18, the flags byte: i=6 reads 19 and 20, i=7 reads 21 and
		// 22.
		for (i = 6; i < 8; i++)
		{
			m_data[i] = (short) (((databuf[m_initnum+2 + i*2]<<8 )&0xFF00) | databuf[m_initnum+2 + i*2 + 1]) / 10.0f;
		}
		strRTIR = String.format(Locale.US, "%.1f", m_data[0]);
		strRTTK = String.format(Locale.US, "%.1f", m_data[1]);
		strRTMax = String.format(Locale.US, "%.1f", m_data[2]);
		strRTMin = String.format(Locale.US, "%.1f", m_data[3]);
		strRTDIF = String.format(Locale.US, "%.1f", m_data[4]);
		strRTAVG = String.format(Locale.US, "%.1f", m_data[5]);
		strRTLowAlarm = String.format(Locale.US, "%.1f", m_data[6]);
		strRTHiAlarm = String.format(Locale.US, "%.1f", m_data[7]);
		// Flags bit 0 selects the °F unit; bit 1 replaces the TK value with dashes.
		if ((databuf[m_initnum+13] & 0x01) != 0)
		{
			strRTUnit = "°F";
		}
		else
		{
			strRTUnit = "°C";
		}
		if ((databuf[m_initnum+13] & 0x02) != 0)
		{
			strRTTK = "------";
		}
		for (i = 0; i < 4; i++)
		{
			returnbuf[i] = databuf[i];
		}
		returnbuf[4] = 0x04;		
	}
	
	/**
	 * Returns the shared readmsgcommand array, which GetReadLogMessageCommand also writes.
	 */
	public int[] GetReadMemMessageCommand()
	{
		readmsgcommand[0] = 0xD5;
		readmsgcommand[1] = 0xFA;
		readmsgcommand[2] = 0x00;
		readmsgcommand[3] = 0x00;
		readmsgcommand[4] = 0x0D;
		return readmsgcommand;
	}
	
	/**
	 * Splits no into high and low bytes, e.g. 300 gives 0x01 and 0x2C.
	 */
	public int[] GetReadMemDataCommand(int no)
	{
		readdatacommand[0] = 0xD5;
		readdatacommand[1] = 0xFB;
		readdatacommand[2] = no>>8 & 0xFF;
		readdatacommand[3] = no & 0xFF;
		readdatacommand[4] = 0x0D;
		return readdatacommand;
	}
	
	public void ReleaseMemMessagePacket(byte[] buf)
	{
		int[] databuf = new int[buf.length];
		for (int i = 0; i < databuf.length; i++)
		{
			databuf[i] = (buf[i]+256)%256;
		}
		// Unsigned big-endian count from bytes 5 and 6, e.g. 0x01 0x02 gives 258.
		memorysize = databuf[5] * 256 + databuf[6];
		for (int i = 0; i < 4; i++)
		{
			returnbuf[i] = databuf[i];
		}
		returnbuf[4] = 0x04;
	}
	
	public void ReleaseMemDataPacket(byte[] buf)
	{
		int i;
		int[] databuf = new int[buf.length];
		for (i = 0; i < databuf.length; i++)
		{
			databuf[i] = (buf[i] + 256) % 256;
		}
		
		// Fields start at byte 7: reading at 7..8, emissivity at 9, date at 10..14, alarms at
		// 18..21.
		int m_initnum = 7;
		int m_ems = databuf[m_initnum + 2];
		strMemEMS = String.format(Locale.US, "%.2f", m_ems/100.0);
		
		float tempir = (short) (((databuf[m_initnum]<<8 )&0xFF00) | databuf[m_initnum + 1]) / 10.0f;
		strMemIR = String.format(Locale.US, "%.1f", tempir);
		
		int nYear = From16toBCD(databuf[m_initnum + 3]);
		int nMonth = From16toBCD(databuf[m_initnum + 4]);
		int nDay = From16toBCD(databuf[m_initnum + 5]);
		int nHour = From16toBCD(databuf[m_initnum + 6]);
		int nMin = From16toBCD(databuf[m_initnum + 7]);
		// Produces ten digits YYMMDDhhmm, each part zero-padded by the /10 and %10 split, e.g. 24,
		// 3, 5, 9, 7 gives 2403050907.
		strMemTime = String.format(Locale.US, "%d%d%d%d%d%d%d%d%d%d",(nYear/10), (nYear%10), 
										(nMonth/10), (nMonth%10), (nDay/10), (nDay%10),
										(nHour/10), (nHour%10), (nMin/10), (nMin%10));
		
		float tempalarm = (short) (((databuf[m_initnum+11]<<8 )&0xFF00) | databuf[m_initnum+12]) / 10.0f;
		strMemLowAlarm = String.format(Locale.US, "%.1f", tempalarm);
		
		tempalarm = (short) (((databuf[m_initnum+13]<<8 )&0xFF00) | databuf[m_initnum+14]) / 10.0f;
		strMemHiAlarm = String.format(Locale.US, "%.1f", tempalarm);
		
		for (i = 0; i < 4; i++)
		{
			returnbuf[i] = databuf[i];
		}
		returnbuf[4] = 0x04;
	}
	
	/**
	 * Reads a packed two-digit byte as a number: 0x25 gives (0x25 - 0x05) / 16 * 10 + 5 = 25.
	 */
	public int From16toBCD(int databuf)
	{
		int iRet = (databuf - (databuf & 0x0F)) / 16 * 10 + (databuf & 0x0F);
		return iRet;
	}
	
	public int[] GetReadLogMessageCommand()
	{
		readmsgcommand[0] = 0xD5;
		readmsgcommand[1] = 0xF1;
		readmsgcommand[2] = 0x00;
		readmsgcommand[3] = 0x00;
		readmsgcommand[4] = 0x0D;
		return readmsgcommand;
	}
	
	public void ReleaseLogMessagePacket(byte[] buf)
	{
		int[] databuf = new int[buf.length];
		for (int i = 0; i < databuf.length; i++)
		{
			databuf[i] = (buf[i] + 256) % 256;
		}
		// Rounds the byte count up to whole 32-byte blocks: 100 gives 3 remainder 4, so 4.
		int size = (databuf[5]<<8 & 0xFF00) | (databuf[6] & 0xFF);
		logpackagesize = size / 32;
		if (size % 32 != 0)
		{
			logpackagesize++;
		}
	}
	
	public int[] GetReadLogDataCommand(int no)
	{
		readdatacommand[0] = 0xD5;
		readdatacommand[1] = 0xF2;
		readdatacommand[2] = no>>8  & 0xFF;
		readdatacommand[3] = no & 0xFF;
		readdatacommand[4] = 0x0D;
		return readdatacommand;
	}
	
	/**
	 * Performs the same last step as the Release methods but returns the shared array, which later
	 * parses overwrite.
	 */
	public int[] GetReturnBuf(byte[] buf)
	{
		int i;
		int[] databuf = new int[buf.length];
		for (i = 0; i < databuf.length; i++)
		{
			databuf[i] = (buf[i] + 256)%256;
		}
		for (i = 0; i < 4; i++)
		{
			returnbuf[i] = databuf[i];
		}
		returnbuf[4] = 0x04;
		return returnbuf;
	}
	
	public void ReleaseLogDataPacket(byte[] buf)
	{
		int i;
		int[] databuf = new int[buf.length];
		for (i = 0; i < databuf.length; i++)
		{
			databuf[i] = (buf[i] + 256)%256;
		}
		i = 0;
		while (i < buf.length)
		{
			// 0x77 0xAA marks the 14-byte header of a new record
			if (databuf[i] == 0x77 && databuf[i+1] == 0xAA)
			{
				// A header at offset 0 adds nothing here; a pending record is added when its
				// successor's header is in the same buffer, unless an earlier buffer added it.
				if (i != 0 && !logDataArray.contains(detailobj))
				{
					logDataArray.add(detailobj);
				}
				// Header bytes 4..9 hold date and time, 11 emissivity, 12..13 the sample rate.
				detailobj = new recdetailobj();
				detailobj.strems = String.format(Locale.US, "%.2f", databuf[i+11] / 100.0f);
				detailobj.samprate = (databuf[i+12]<<8 & 0xFF00) | databuf[i+13];
				int nYear = From16toBCD(databuf[i+4]);
				int nMonth = From16toBCD(databuf[i+5]);
				int nDay = From16toBCD(databuf[i+6]);
				int nHour = From16toBCD(databuf[i+7]);
				int nMin = From16toBCD(databuf[i+8]);
				int nSec = From16toBCD(databuf[i+9]);
				detailobj.strtime = String.format(Locale.US, "%d%d%d%d%d%d%d%d%d%d%d%d",nYear/10, nYear%10,
												nMonth/10, nMonth%10, nDay/10, nDay%10,
												nHour/10, nHour%10, nMin/10, nMin%10,
												nSec/10, nSec%10);
				i += 14;
			}
			else
			{
				// Each reading is a signed big-endian word in tenths.
				float tempir = (short)(((databuf[i]<<8 )&0xFF00) | (databuf[i+1]&0xFF)) / 10.0f;
				String strtempir = String.format(Locale.US, "%.1f", tempir);
				
				detailobj.strirdataArray.add(strtempir);
				
				i += 2;
				// The reading that ends the buffer closes the current record, once: a record
				// continued from an earlier buffer is already listed.
				if (i >= databuf.length && !logDataArray.contains(detailobj))
				{
					logDataArray.add(detailobj);
				}
			}
		}
		
	}

}
