/*
 * Builds the app-wide console and message builder when the process starts. onCreate creates an
 * Otto bus that accepts posts from any thread. initConsole then sets up an async console that
 * skips send analysis and creates the builder, which reads the console back from this object, so
 * the console must exist first. It then wires the bus and sets the connection-closed action. No
 * session is started here; the streams are handed to the console later.
 */
package com.velrotro.library.console.project;

import android.app.Application;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;
import com.velrotro.library.console.CSettingConstant;
import com.velrotro.library.console.CenterAttribute;
import com.velrotro.library.console.impl.ConsoleCenter;

/**
 * 应用主对象
 *
 */
public class TMApplication  extends Application {

	public static final String Connection_Close_Action = "com.velrotro.tm.connection_closed";
	
	/**
	 * 发送消息的控制台消息
	 */
	private ConsoleCenter console;
	
	/**
	 * 处理消息构造器
	 */
	private MessageBuilder builder;
	
	/**
	 * 为保证Event 同步执行,使用Otto框架做消息总线,便以处理。
	 */
	private Bus ottoBus;
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		ottoBus = new Bus(ThreadEnforcer.ANY); 
		initConsole();
	} 
	
	/**
	 * 初始化Console 和消息构造器
	 */
	public void initConsole() {
		console = new ConsoleCenter();
		CenterAttribute attribute = new CenterAttribute(this.getApplicationContext());
		attribute.setSendPassAnalysis(true);
		attribute.setSendEngineType(0);
		console.initConsole(attribute);
		
		builder = new MessageBuilder(this);
		builder.setOttoBus(ottoBus);
		
		console.setConnectionClosedBradcastAction(Connection_Close_Action);
		
		//Console 输出LOG信息
		CSettingConstant.showLogInfo(true);
	}

	public ConsoleCenter getConsole() {
		return console;
	}

	public void setConsole(ConsoleCenter console) {
		this.console = console;
	}

	public MessageBuilder getBuilder() {
		return builder;
	}

	public void setBuilder(MessageBuilder builder) {
		this.builder = builder;
	}
	

	
	
	
	
}
