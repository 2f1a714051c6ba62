/*
 * Splits raw meter bytes into frames and turns each frame into an action and bus events for the
 * multi-step reads. doReceiveDataSplit cuts the hex text into complete frames by header, command
 * key and fixed size, and keeps any incomplete tail in lastPartialData for the next call.
 * doAnalyseReceiveData then routes each frame by its command byte to one handler. Each handler
 * parses the frame with Protocal8889 and posts the meter reply (action 101) through relayReadData.
 * The memory and log handlers also post count or progress events, which MessageBuilder answers.
 * logBuffer and memoryBuffer hold state across frames.
 */
package com.velrotro.library.console.project;

import android.util.Log;

import com.evvadex.meterproto.proto8889.Protocal8889;
import com.squareup.otto.Bus;
import com.velrotro.library.console.ProtocolAdapter;
import com.velrotro.library.console.bean.XReceiveMessage;
import com.velrotro.library.console.event.BaseEvent;
import com.velrotro.library.console.util.CLog;
import com.velrotro.library.console.util.ProtocolUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class TM_ProtocolAdapter implements ProtocolAdapter {


	/**
	 * 数据分批时,上次未使用的信息保存在此变量中
	 */
	private String lastPartialData;

	/**
	 * 事件总线
	 */
	private Bus ottoBus;

	/**
	 * The open data-log batch: created by readDataLogStep1 when its count is above zero, filled by
	 * readDataLogStep2 and cleared by realTimeDataProcess.
	 */
	private LogDataBuffer logBuffer;
	
	/**
	 * The open memory batch: created by finishMemoryDataStep1 for a positive count and set to null
	 * once its last packet arrives.
	 */
	private MemoryDataBuffer memoryBuffer;
	
	public TM_ProtocolAdapter(TMApplication app) {
		super();
		app.getConsole();
	}


	@Override
	public byte[] checkSum(byte[] data) {
		return data;
	}

	@Override
	public boolean checkPassedCheckSum(byte[] originalData) {
		return true;
	}

	@Override
	public byte[] doEncrypt(byte[] originalData) {
		return originalData;
	}

	@Override
	public byte[] doDecipher(byte[] encryptData) {
		return encryptData;
	}

	@Override
	public XReceiveMessage doAnalyseReceiveData(XReceiveMessage receiveData) {
		
		byte[] content = receiveData.getSourceData();
		String resultString = CLog.showReceiveData(content);
		try {
			// Characters 2 and 3 hold the command key. An exception from a short frame or a parser
			// is caught, so the message is still returned, without an action. Frames with other
			// keys also pass through with no action.
			String cmd = resultString.substring(2, 4);
			Log.i("ReceiveCMD", cmd);
			
//			fe 等操作不做区分
			if (TM_PROTOCOL_CONSTANT.CMD_KEY_REAL_TIME.equalsIgnoreCase(cmd)) {
				realTimeDataProcess(receiveData, content);
			} else if (TM_PROTOCOL_CONSTANT.CMD_KEY_Memory_Data_Step_1.equalsIgnoreCase(cmd)) {
				finishMemoryDataStep1(receiveData, content);
			} else if (TM_PROTOCOL_CONSTANT.CMD_KEY_Memory_Data_Step_2.equalsIgnoreCase(cmd)) {
				finishReadDataStep2(receiveData, content);
			} else if (TM_PROTOCOL_CONSTANT.CMD_KEY_DataLog_Data_Step_1.equalsIgnoreCase(cmd)) {
				readDataLogStep1(receiveData, content);
			} else if (TM_PROTOCOL_CONSTANT.CMD_KEY_DataLog_Data_Step_2.equalsIgnoreCase(cmd)) {
				readDataLogStep2(receiveData, content);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return receiveData;
	}

	/**
	 * Adds to the logBuffer that readDataLogStep1 created, if any. relayReadData runs first, so the reply
	 * is posted before event 105 requests the next packet.
	 */
	public void readDataLogStep2(XReceiveMessage receiveData, byte[] content) {
		Protocal8889 receiveProto = new Protocal8889();
		relayReadData(content, receiveProto);
		if (logBuffer != null) {
			// getData drops the first 5 bytes and the last byte, so a 38-byte frame adds 32 bytes.
			byte[] data = getData(content);
			logBuffer.chunks.add(data);
			logBuffer.totalBytes += data.length;
			Log.i("CountData", "content: "+CLog.showReceiveData(data)+ "current size: " + logBuffer.chunks.size() + " sumByte: "
					+ logBuffer.totalBytes + " pic: " + data.length);
			
			// Completion is a match on chunk count, not on bytes. With 4 expected chunks, the 4th
			// frame triggers parsing of the joined data.
			boolean isFinish = logBuffer.expectedCount == logBuffer.chunks
					.size();
			if (isFinish) {
//				数据接收完成, 解析完整的Log数据
				byte[] allData = getAllReceiveData();
				/**
				 * 把所有的数据包 组成一个大的byte 传递给特杀后续处理方法
				 */
				receiveProto.ReleaseLogDataPacket(allData);
				// The buffer stays set after completion; only readDataLogStep1 or a real-time
				// frame replaces or clears it.
				receiveData.setObj(receiveProto);
			}
		}
		
//		发出Data Ing的广播
		receiveData.setAction(TM_PROTOCOL_CONSTANT.ACTION_Read_Real_DataLog_Data_Ing);
		
		// A frame with no open log batch counts 0 of 0, so nothing more is requested.
		receiveData.arg1 = logBuffer == null ? 0 : logBuffer.expectedCount;
		receiveData.arg2 = logBuffer == null ? 0 : logBuffer.chunks.size();
//		事件通知各接收者完成了多少个
		BaseEvent event = new BaseEvent();
		event.action = 105;
		event.obj = receiveProto;
		event.arg1 = receiveData.arg1;
		event.arg2 = receiveData.arg2;
		// Posted after the last chunk too; MessageBuilder stops asking once arg2 equals arg1.
		ottoBus.post(event);
	}

	public void readDataLogStep1(XReceiveMessage receiveData, byte[] content) {
		Protocal8889 receiveProto = new Protocal8889();
		receiveProto.ReleaseLogMessagePacket(content);
		relayReadData(content, receiveProto);
		// A count of zero leaves any earlier logBuffer in place, and MessageBuilder then requests
		// no packets.
		int expectedCount = receiveProto.logpackagesize;
		receiveData.setAction(TM_PROTOCOL_CONSTANT.ACTION_Read_Real_DataLog_Data);
		receiveData.setObj(receiveProto);
		
		receiveData.arg1 = expectedCount;
		//新开始一波Log 数据接收
		if (expectedCount > 0) {
			logBuffer = new LogDataBuffer(expectedCount);
		}
		BaseEvent event = new BaseEvent();
		event.action = 104;
		event.obj = receiveProto;
		event.arg1 = expectedCount;
		ottoBus.post(event);
	}

	public void finishReadDataStep2(XReceiveMessage receiveData, byte[] content) {
		Protocal8889 receiveProto = new Protocal8889();
		receiveProto.ReleaseMemDataPacket(content);
		relayReadData(content, receiveProto);
		// A step-2 memory frame with no open batch is still relayed, but it sets no action and
		// posts no progress event.
		if (memoryBuffer != null) {
			memoryBuffer.packets.add(receiveProto);
			
//			发出Memory Data Ing的广播
			receiveData.setAction(TM_PROTOCOL_CONSTANT.ACTION_Read_Real_Memory_Data_Ing);
			receiveData.setObj(receiveProto);
			receiveData.arg1 = memoryBuffer.expectedCount;
			receiveData.arg2 = memoryBuffer.packets.size();
			boolean isFinish = memoryBuffer.expectedCount == memoryBuffer.packets
					.size();
			// On the last packet no 103 event is posted and the batch is dropped, which ends the
			// request chain. With 3 packets, for example, events go out after packets 1 and 2
			// only.
			if (isFinish) {
//				数据读取完成, 清空缓存
				ArrayList<Protocal8889> packets = new ArrayList<Protocal8889>();
				packets.addAll(memoryBuffer.packets);
				memoryBuffer.packets.clear();
				memoryBuffer = null;
			} else {
//				事件通知各接收者完成了多少个
				BaseEvent event = new BaseEvent();
				event.action = 103;
				event.obj = receiveProto;
				event.arg1 = memoryBuffer.expectedCount;
				event.arg2 = memoryBuffer.packets.size();
				ottoBus.post(event);
			}
		}
		Log.i("ReceiveMemory", "tot: "+receiveData.arg1+" current: " + receiveData.arg2);
		
	}

	public void i(String content) {
		Log.i("TMRECEIVE", content);
	}
	
	public byte[] getAllReceiveData() {
		// Needs an open logBuffer. Chunks are copied end to end in arrival order into an array of
		// totalBytes, so chunks of 32 and 20 bytes fill indices 0 to 31 and then 32 to 51.
		byte[] allData = new byte[(int) logBuffer.totalBytes];
		ArrayList<byte[]> packets = logBuffer.chunks;
		int iIndex = 0;
		for (int kIndex = 0; kIndex < packets.size(); kIndex++) {
			byte[] data = packets.get(kIndex);
			for (int j = 0; j < data.length; j++) {
				allData[j + iIndex] = data[j];
			}
			iIndex += data.length;
		}
		String content = CLog.showReceiveData(allData);
		Log.i("AllData", content);
		return allData;
	}
	
	public byte[] getData(byte[] content) {
		// Needs at least 6 bytes; shorter content gives a negative array size and throws.
		byte[] data = new byte[content.length - 6];
		System.arraycopy(content, 5, data, 0, data.length);
		return data;
	}
	
	public void finishMemoryDataStep1(XReceiveMessage receiveData, byte[] content) {
		Protocal8889 receiveProto = new Protocal8889();
		receiveProto.ReleaseMemMessagePacket(content);
		relayReadData(content, receiveProto);
		int tot = receiveProto.memorysize;
		BaseEvent event  = new BaseEvent();
		event.action = 102;
		event.arg1 = tot;
		event.obj =  receiveProto;
		// Event 102 is posted even for a zero count, and MessageBuilder then sends nothing
		// further.
		if (tot > 0) {
			memoryBuffer = new MemoryDataBuffer(tot);
		}
		receiveData.setAction(TM_PROTOCOL_CONSTANT.ACTION_Read_Real_Memory_Data);
		receiveData.setObj(receiveProto);
		receiveData.arg1 = tot;
		// 表明本次开始为Memory Data 数据.计算数据
		ottoBus.post(event);
	}
	public void realTimeDataProcess(XReceiveMessage receiveData, byte[] content) {
		// A real-time frame abandons any memory or log batch in progress. Later step-2 frames are
		// not collected until a new step-1 frame opens a batch.
		if (logBuffer != null) {
			logBuffer.chunks.clear();
			logBuffer = null;
		}

		if (memoryBuffer != null) {
			memoryBuffer.packets.clear();
			memoryBuffer = null;
		}
		Protocal8889 receiveProto = new Protocal8889();
		receiveProto.ReleaseRTPacket(content);
		receiveData.setAction(TM_PROTOCOL_CONSTANT.ACTION_Read_Real_Time_Data);
		receiveData.setObj(receiveProto);
		relayReadData(content, receiveProto);
	}

	/**
	 * 接收到所有的数据解析后,回调数据接口
	 * @param content
	 * @param receiveProto
	 */
	public void relayReadData(byte[] content, Protocal8889 receiveProto) {
		String cst = ProtocolUtils.showByteContent(content);
		// The reply ints are hex-encoded the same way as in MessageBuilder.intArrayToHex. Otto
		// delivers on the posting thread, so MessageBuilder sends this reply before the caller
		// goes on.
		int[] relay = receiveProto.GetReturnBuf(content);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < relay.length; i++) {
			if (relay[i] < 0x10)
				sb.append("0");
			sb.append(Integer.toHexString(relay[i]));
		}
		String ct = sb.toString();
		Log.i("RelayReadData", "al： "+cst+" relay: " + ct);
		//创建Event事件
		BaseEvent event = new BaseEvent(101, ct);
		ottoBus.post(event);
	}

	
	@Override
	public ArrayList<byte[]> doReceiveDataSplit(byte[] vData) {

		ArrayList<byte[]> resopnse = new ArrayList<byte[]>();
		try {
			// Works on hex text at two characters per byte, which is why the frame sizes are
			// doubled below.
			String temp = ProtocolUtils.showByteContent(vData);
			//上次的数据中，有Partial数据存储的，继续使用
			Log.i("ReadAllData", "last: "+lastPartialData+" current: "+temp);
			ArrayList<String> process = new ArrayList<String>();
			if (null != lastPartialData && lastPartialData.length() > 0) {
				temp = new StringBuffer().append(lastPartialData).append(temp)
						.toString();
				lastPartialData = null;
			}
			//每个数据块都是以d5开头的
			while (true) {
				int first = temp.indexOf(TM_PROTOCOL_CONSTANT.Header, 0);
				if (first < 0) {
					//或许还存在部分数据，或则没有数据了.
					break;
				}
				//否则，继续截取完整的数据包
				if  (first > 0) {
					// Anything before the header is discarded.
					temp = temp.substring(first,  temp.length());
				}
				// A header whose command byte has not come yet is kept for the next read.
				if (temp.length() < 4) {
					lastPartialData = temp;
					break;
				}
				String cmd = temp.substring(2, 4);		
				int pack = 0;
				//	按命令返回操作	
				if (TM_PROTOCOL_CONSTANT.CMD_KEY_REAL_TIME.equalsIgnoreCase(cmd)) {
					// A 24-byte real-time frame is 48 hex characters.
					pack = TM_PROTOCOL_CONSTANT.CMD_SIZE_REAL_TIME << 1;
				} else if (TM_PROTOCOL_CONSTANT.CMD_KEY_Memory_Data_Step_1.equalsIgnoreCase(cmd)) {
					pack = TM_PROTOCOL_CONSTANT.CMD_SIZE_DATA_MEMORY_STEY_1 << 1;
				} else if (TM_PROTOCOL_CONSTANT.CMD_KEY_Memory_Data_Step_2.equalsIgnoreCase(cmd)) {
					pack = TM_PROTOCOL_CONSTANT.CMD_SIZE_DATA_MEMORY_STEY_2 << 1;
				} else if (TM_PROTOCOL_CONSTANT.CMD_KEY_DataLog_Data_Step_1.equalsIgnoreCase(cmd)) {
					pack = TM_PROTOCOL_CONSTANT.CMD_SIZE_DATA_LOG_STEY_1 << 1;
				} else if (TM_PROTOCOL_CONSTANT.CMD_KEY_DataLog_Data_Step_2.equalsIgnoreCase(cmd)) {
					pack = TM_PROTOCOL_CONSTANT.CMD_SIZE_DATA_LOG_STEY_2 << 1;
				}
				
				//未知命令, 跳过该包头继续查找
				if (pack == 0) {
					// Dropping only the two header characters lets the search resume right after
					// this d5.
					temp = temp.substring(2, temp.length());
					continue;
				}
				
				if (temp.length() >= pack) {
					String sub = temp.substring(0, pack);
					// A slice that does not end in 0d is discarded, but its length is still
					// consumed, so the next search starts after it.
					if (sub.endsWith(TM_PROTOCOL_CONSTANT.End)) {
						 process.add(sub);  
					}
					temp = temp.substring(pack, temp.length());
					continue;
				}
				//长度不足但以0d结尾的f2数据也视为一条完整数据
				if (TM_PROTOCOL_CONSTANT.CMD_KEY_DataLog_Data_Step_2.equalsIgnoreCase(cmd)
						&& temp.endsWith(TM_PROTOCOL_CONSTANT.End)) {
					process.add(temp);
					temp = "";
					continue;
				}
				//假如此时还没有完整的数据过来, 留待下次拼接
				lastPartialData = temp;
				break;
			}
			Log.d("ReadAllData", "size: " + process.size() + " conetnt: "
					+ process);
			Iterator<String> iterator = process.iterator();
			while (iterator.hasNext()) {
				String line = iterator.next();
				resopnse.add(ProtocolUtils.hexString2Bytes(line));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the carried-over tail is dropped.
			lastPartialData = null;
		}
		return resopnse;
	}

	public void clearTempData() {
		// Called through MessageBuilder.clearTempData; it does not touch logBuffer or
		// memoryBuffer.
		lastPartialData = null;
	}

	public Bus getOttoBus() {
		return ottoBus;
	}

	public void setOttoBus(Bus ottoBus) {
		// Must be set before the first frame is analysed, because every handler posts on this bus;
		// MessageBuilder.setOttoBus does this.
		this.ottoBus = ottoBus;
	} 
	
	
	
	/**
	 * totalBytes grows with each chunk, so getAllReceiveData can size its array once.
	 */
	final class LogDataBuffer {

		/**
		 * 日志文件大小
		 */
		long totalBytes;

		int expectedCount;
		/**
		 * 所有分包文件
		 */
		ArrayList<byte[]> chunks;

		public LogDataBuffer(int expectedCount) {
			this.expectedCount = expectedCount;
			this.chunks = new ArrayList<byte[]>();
		}
	}

	final class MemoryDataBuffer {

		int expectedCount;
		ArrayList<Protocal8889> packets;

		public MemoryDataBuffer(int expectedCount) {
			this.expectedCount = expectedCount;
			this.packets = new ArrayList<Protocal8889>();
		}

	}
	
	
}
