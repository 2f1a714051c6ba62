/*
 * Sets up one send engine and the protocol converter it uses, then forwards sessions and outgoing
 * messages to that engine. initConsole must run first. It builds the converter, either from a
 * command list read out of a raw resource or with no list when sends skip analysis, and it picks
 * the async or synchronous engine. post, startSession, stopSession and the listener and action
 * setters then delegate to that engine. The sessionStarted flag guards startSession and
 * stopSession, so each acts once per change of state.
 */
package com.velrotro.library.console.impl;

import android.app.Application;
import android.util.Log;

import com.velrotro.library.console.CenterAttribute;
import com.velrotro.library.console.bean.Command;
import com.velrotro.library.console.bean.Unit;
import com.velrotro.library.console.bean.XSendMessage;
import com.velrotro.library.console.listener.DataReceiverListener;
import com.velrotro.library.console.protocol.XProtocolConvert;
import com.velrotro.library.console.protocol.XProtocolReader;
import com.velrotro.library.console.sendEngine.AsyncSendEngine;
import com.velrotro.library.console.sendEngine.SendEngine;
import com.velrotro.library.console.sendEngine.SynchroSendEngine;
import com.velrotro.library.console.util.CLog;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 控制台类，提供打开 关闭控制类
 * 
 */
public class ConsoleCenter {

	//上下文对象
	private Application application;
	
	/**
	 * 协议转换对象
	 */
	private XProtocolConvert protocolConvert;

	/**
	 * 发送引擎
	 */
	private SendEngine sendEngine;

	/**
	 * 是否启动
	 */
	private boolean sessionStarted;
	
	/**
	 * 每次启动Session使用，用于做Notification广播过滤使用
	 */
	private String sessionFlag;

	/**
	 * 初始化参数设置
	 */

	public void initConsole(CenterAttribute centerAttribute) {
		// The context must be an Application instance, because it is cast here and later used to
		// open the raw protocol resource.
		application = (Application) centerAttribute.getContext();
		// Only when sends are analysed does the converter need the command table parsed out of the
		// raw resource.
		if (!centerAttribute.isSendPassAnalysis()) {
			InputStream in = application.getResources().openRawResource(
					centerAttribute.getProtocolRes());
			XProtocolReader reader = new XProtocolReader(in, Command.class,
					Unit.class);
			protocolConvert = new XProtocolConvert(reader.getCommandList());
		} else {
			protocolConvert = new XProtocolConvert();
		}
		
		//用哪个版本的发送引擎. 0 为异步, 其他为同步.
		if (centerAttribute.getSendEngineType() == 0) {
			sendEngine = new AsyncSendEngine(protocolConvert);
		} else {
			sendEngine = new SynchroSendEngine(protocolConvert);
		}

		sendEngine.setContext(centerAttribute.getContext());
	}

	/**
	 * 启动Console
	 * 
	 * @param in
	 *            输入流
	 * @param out
	 *            输出流
	 */
	public void startSession(InputStream in, OutputStream out) {
		startSession("DZ-SEND-LIB", in, out);
	}
	
	/**
	 * Starts the engine on the given streams at most once until stopSession. A second call leaves
	 * the running engine and the first flag in place and only logs an error naming the flag passed
	 * in.
	 */
	public void startSession(String sessionFlag, InputStream in, OutputStream out) {
		if (!sessionStarted) {
			this.sessionFlag = sessionFlag;
			sessionStarted = true;
			sendEngine.startEngine(in, out);
			CLog.otherLog("SendEngine", " console is start ");
		} else {
			CLog.errorLog(sessionFlag + " Console is already start !!!");
		}
	}
	
	/**
	 * 停止Console的发送功能
	 */
	public void stopSession() {
		// stopSession leaves sessionFlag as it was; the next startSession overwrites it.
		if (sessionStarted) {
			sessionStarted = false;
			sendEngine.stopEngine();
			CLog.otherLog("SendEngine", " console is stop ");
		} else {
			CLog.errorLog("Console is already stop !!!");
		}
	}

	/***
	 * 发出数据
	 * 
	 * @param sendMessage
	 *            发出对象
	 */
	public void post(final XSendMessage sendMessage) {
		// Requires initConsole to have run, because sendEngine is null before then. This call does
		// not look at sessionStarted; what happens while stopped is up to the engine.
		sendEngine.send(sendMessage);
	}

	/**
	 * 设置数据接收时的反馈接口
	 * 
	 * @param dataReceiverListener
	 */
	public void setDataReceiverListener(
			DataReceiverListener dataReceiverListener) {
		if (sendEngine != null) {
			sendEngine.setDataReceiverListener(dataReceiverListener);
		} else {
			Log.w("ConsoleCenter_Error_Log", "do not new sendEngine");
		}
	}

	/***
	 * 获取协议转换器
	 * 
	 * @return XProtocolConvert
	 */
	public XProtocolConvert getxProtocolConvert() {
		return protocolConvert;
	}

	/**
	 * 设置协议转换器
	 */
	public void setxProtocolConvert(XProtocolConvert xProtocolConvert) {
		this.protocolConvert = xProtocolConvert;
	}

	/**
	 * 获取发送引擎
	 */
	public SendEngine getSendEngine() {
		return sendEngine;
	}

	/**
	 * 设置引擎
	 */
	public void setSendEngine(SendEngine sendEngine) {
		this.sendEngine = sendEngine;
	}

	/**
	 * 获取Engine的启动状态
	 */
	public boolean isSessionStarted() {
		return sessionStarted;
	}

	/**
	 * 设置引擎启动状态
	 */
	public void setSessionStarted(boolean isSessionStarted) {
		// Changes only the flag and not the engine, so it decides whether the next startSession or
		// stopSession reaches the engine at all.
		this.sessionStarted = isSessionStarted;
	}


	/**
	 * 找到对应的指令
	 * 
	 * @param type
	 * @param name
	 */
	public Command findCommand(String type, String name) {
		return protocolConvert.findTargetCommandByName(type, name);
	}

	/**
	 * ConnectionClosed Action
	 * 当接受数据时，如果出现connection closed，会发出此类型的Broadcast.
	 */
	public String getConnectionClosedBroadcastAction() {
		// Returns null before initConsole instead of throwing.
		return sendEngine != null ? sendEngine.getConnection_Closed_Action() : null;
	}

	public void setConnectionClosedBradcastAction(String actionName) {
		// Unlike the getter this has no null check, so it must be called after initConsole, as
		// TMApplication does.
		sendEngine.setConnection_Closed_Action(actionName);
	}

	
	public String getSessionFlag() {
		return sessionFlag;
	}

	public void setSessionFlag(String sessionFlag) {
		this.sessionFlag = sessionFlag;
	}
	
	
	
}
