/*
 * Turns meter protocol commands into outgoing hex messages and keeps multi-packet reads going.
 * startReadMemoryData and startReadLogData set a reading flag and send the first request.
 * TM_ProtocolAdapter then posts BaseEvents on the Otto bus, and doReceiveRelay answers each one.
 * Action 101 sends back the reply the adapter built. Actions 102 and 104 request packet 1 once a
 * count above zero arrives. Actions 103 and 105 request the next packet until the current index
 * equals the total. setOttoBus must be called before any frame arrives, because it registers this
 * object and hands the bus to the adapter.
 */
package com.velrotro.library.console.project;

import android.util.Log;

import com.evvadex.meterproto.proto8889.Protocal8889;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.velrotro.library.console.bean.XDataMessage;
import com.velrotro.library.console.bean.XSendMessage;
import com.velrotro.library.console.event.BaseEvent;
import com.velrotro.library.console.impl.ConsoleCenter;

/**
 * 创建报文，解析报文返回。
 * 
 *
 */
public class MessageBuilder {

	//消息控制器
	private ConsoleCenter console;
	
	//8889协议操作
	private Protocal8889 protocol;
	
	//请求适配器
	private TM_ProtocolAdapter protocolAdapter;
	
	private long lastBuildTime;   //最后一次发送指令的时间
	
	
	private boolean readingMemory;  //本标识用于标记目前是否在读取Memory信息.  当只读取一次时,可以不使用标志
	
	private boolean readingDataLog; //本标识用于标记是否正在分批读取数据

	/**
	 * 基本事件总线
	 */
	private Bus ottoBus;
	
	
	public MessageBuilder(TMApplication app) {
		super();
		this.console = app.getConsole();
		protocol = new Protocal8889();
		protocolAdapter = new TM_ProtocolAdapter(app);
		XDataMessage.setProtocolAdapter(protocolAdapter);
	}
	
	@Subscribe
	public void doReceiveRelay(BaseEvent event) {
		switch (event.action) {
		//回复接收到的数据
		case 101: 
			replyReceiveData((String) event.obj);
			break;
		//发现Memory  message 的返回值
		case 102: 
			int tot = event.arg1;
			Log.i("ActionBus", "memory message: tot "
					+ tot);
			if (tot > 0 && readingMemory) {   //如果正在读取Memory信息,则继续下一步中读取Memory Data
				buildMemoryDataCommand((Protocal8889) event.obj, 1);
			}
			break;
		//Memory 分步读取完成一个的返回值
		case 103: 
			if (readingMemory) {    //读取标识必须为True,在情况  memory 数据时读取设置为Flase,主要用于在情况 Memory数据时,避免发生错误
				Protocal8889 protocol = (Protocal8889) event.obj;
				int totData = event.arg1;
				int current = event.arg2;
				// For example, with 5 packets the reply for packet 3 requests packet 4, and the
				// reply for packet 5 requests nothing.
				if (current != totData) {   //表明是否本次步骤完成之前的。
					buildMemoryDataCommand(protocol, current + 1);   //当前包数+1 , 表示下一个步骤读取什么数据数据包。
					// 未全部读取完
				}
				Log.i("ActionBus", "memory data: tot " + totData
						+ " current: " + current);
			}
			break;
		//DataLog Message 操作
		case 104: 
			int totIndex = event.arg1;
			// This is the same handshake as for memory. readingDataLog is set by startReadLogData
			// and cleared by stopReadDataLog, so a log count that arrives after a stop starts
			// nothing.
			if (totIndex > 0 && readingDataLog) {
				buildLogDataCommand(((Protocal8889) event.obj), 1);
			}
			Log.d("ActionBus", "data log : tot " + totIndex);
			break;
		//DataLog Data 操作
		case 105: 
			if (readingDataLog) {
				Protocal8889 protocol = (Protocal8889) event.obj;
				int totData = event.arg1;
				int current = event.arg2;
				if (current != totData) {
					buildLogDataCommand(protocol, current + 1);
					// 未全部读取完
				}
				Log.d("ActionBus", "data data: tot " + totData + " current: "
						+ current);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 回复Console
	 * @param receive
	 */
	public void replyReceiveData(String receive) {
		if (receive != null) {
			buildCMD(receive);
		}
	}
	
	/**
	 * 开启读取电表中的数据
	 */
	public void startReadMemoryData() {
		readingMemory = true;
		String cmd = intArrayToHex(protocol.GetReadMemMessageCommand());
		buildCMD(cmd);
	}

	private void buildMemoryDataCommand(Protocal8889 protocal, int packetIndex) {
		String cmd = intArrayToHex(protocal
				.GetReadMemDataCommand(packetIndex));
		buildCMD(cmd);
	}
	
	public void startReadLogData() {
		readingDataLog = true;
		String cmd = intArrayToHex(protocol.GetReadLogMessageCommand());
		buildCMD(cmd);
	}
	
	private void buildLogDataCommand(Protocal8889 protocal, int packetIndex) {
		String cmd = intArrayToHex(protocal.GetReadLogDataCommand(packetIndex));
		buildCMD(cmd);
	}
	
	/**
	 * Clears only the memory flag, so later 102 and 103 events are ignored and the memory read
	 * ends after its current packet.
	 */
	public void stopReadMessage() {
		readingMemory = false;
	}
	
	public void stopReadDataLog() {
		readingDataLog = false;
	}
	
	/**
	 * Drops the adapter's saved partial frame, so the next received bytes are split from scratch.
	 */
	public void clearTempData() {
		protocolAdapter.clearTempData();
	}

	/**
	 * 发送指令并记录最后发送时间
	 * 
	 * @param dir
	 */
	public void buildCMD(String dir) {
		XSendMessage sendMessage = new XSendMessage();
		sendMessage.setCheckSum(true);
		sendMessage.setSendPassAnalysis(true);
		sendMessage.setSendData(dir);
		// Length is in bytes at two hex characters each, so "d5f00d" gives 3.
		sendMessage.setProtocolLength(dir.length() / 2);
		lastBuildTime = System.currentTimeMillis();
		// With no console the message is built and timestamped but not sent.
		if (console != null) {
			console.post(sendMessage);
		}
	}
	
	/**
	 * Writes each int as lowercase hex and pads values below 0x10 to two digits, so {0xd5, 0x5}
	 * becomes "d505".
	 */
	private static String intArrayToHex(int[] array) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < array.length; i++) {
			if (array[i] < 0x10)
				sb.append("0");
			sb.append(Integer.toHexString(array[i]));
		}
		return sb.toString();
	}
	
	
	public ConsoleCenter getConsole() {
		return console;
	}

	public void setConsole(ConsoleCenter console) {
		this.console = console;
	}

	public void release() {
		ottoBus.unregister(this);
	}

	public Bus getOttoBus() {
		return ottoBus;
	}

	/**
	 * Registering here is what makes doReceiveRelay receive events; release unregisters it.
	 */
	public void setOttoBus(Bus ottoBus) {
		this.ottoBus = ottoBus;
		ottoBus.register(this);
		this.protocolAdapter.setOttoBus(ottoBus);
	}
	
}
