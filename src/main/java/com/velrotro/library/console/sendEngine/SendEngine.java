package com.velrotro.library.console.sendEngine;

import android.content.Context;
import android.content.Intent;

import com.velrotro.library.console.bean.XSendMessage;
import com.velrotro.library.console.listener.DataReceiverListener;
import com.velrotro.library.console.protocol.XProtocolConvert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * abstract engine class cause the send engine work model is same each other,
 * they both have a sender thread & receiver thread use this abstract class to
 * extract their same parts.
 */
public abstract class SendEngine {
	/**
	 * Size of the buffer each receive thread allocates for a single read.
	 */
	protected static final int RECEIVE_TEMP_SIZE = 4000;
	/**
	 * Callers of send add to this queue and the send thread drains it, so it is a thread-safe
	 * queue. It is created once per engine, so it outlives stop and start.
	 */
	protected Queue<XSendMessage> messageQueue;
	protected DataReceiverListener dataReceiverListener;

	protected XProtocolConvert xProtocolConvert;
	protected boolean isEngineRunning;
	protected OutputStream outputStream;
	protected InputStream inputStream;
	/**
	 * With the default -1, any length % -1 is 0. This makes SynchroSendEngine treat every read as
	 * a complete packet.
	 */
	protected int receiveBufferSize = -1;

	private int queueSize = 30;

	private Context context;
	/**
	 * A BroadcastReceiver must be registered for this action to learn that the connection closed.
	 */
	private String connectionClosedAction = "com.dz.lib.ConnectionClosed";
	public static final String SEND_LIB_CONNECTION_CLOSED_POSITION = "SendLibConnectionClosedPosition";
	/**
	 * Values of the SEND_LIB_CONNECTION_CLOSED_POSITION extra: 88 means the send thread found the
	 * break, 89 means the receive thread did.
	 */
	public static final int Send_Thread_Broadcast = 88;
	public static final int Receive_Thread_Broadcase = 89;

	public SendEngine(XProtocolConvert xProtocolConvert) {
		this.xProtocolConvert = xProtocolConvert;
		messageQueue = new ConcurrentLinkedQueue<XSendMessage>();
	}

	public void clearQueue() {
		// Pending messages are discarded without any status report to the listener.
		if (messageQueue != null)
			messageQueue.clear();
	}

	/**
	 * set the stream use within the engine
	 * 
	 * @param is
	 *            the input stream use for receive data
	 * @param os
	 *            the output stream use for send data
	 */
	protected void setStream(InputStream is, OutputStream os) {
		inputStream = is;
		outputStream = os;
	}

	/**
	 * close the input and output stream
	 */
	protected void closeStream() {
		try {
			if (inputStream != null)
				inputStream.close();
			if (outputStream != null)
				outputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * start the engine & get ready for running except connect the stream to
	 * io,you should start the sender/receiver thread
	 * 
	 * @param is
	 *            the input stream use for receive data
	 * @param os
	 *            the output stream use for send data
	 */
	public abstract void startEngine(InputStream is, OutputStream os);

	/**
	 * stop the engine & clear all the threads except disconnect the stream
	 */
	public abstract void stopEngine();

	/**
	 * offer a message to the engine for sending a reference of the message is
	 * holded by the engine
	 * 
	 * @param sendMessage
	 *            the message wait to send
	 */
	public abstract void send(XSendMessage sendMessage);

	/**
	 * set receive listener,use for receive message send & received status
	 * 
	 * @param dataReceiverListener
	 */
	public void setDataReceiverListener(DataReceiverListener dataReceiverListener) {
		this.dataReceiverListener = dataReceiverListener;
	}

	public int getQueueSize() {
		return queueSize;
	}

	/**
	 * set send buffer queue size, default is 30
	 * 
	 * @param queueSize
	 *            the queue buffer size
	 */
	public void setQueueSize(int queueSize) {
		this.queueSize = queueSize;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * set Context, use for sendBroadcast sending message to register
	 * BroadcastReceiver
	 * 
	 * @param context
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	public String getConnection_Closed_Action() {
		return connectionClosedAction;
	}

	/**
	 * set connection closed action, a receiver registered for this action
	 * string will receive closed message default is
	 * "com.dz.lib.ConnectionClosed"
	 * 
	 * @param connection_Closed_Action
	 */
	public void setConnection_Closed_Action(String connection_Closed_Action) {
		connectionClosedAction = connection_Closed_Action;
	}

	/**
	 * The Intent is always built, but nothing is broadcast until setContext has supplied a
	 * context.
	 */
	protected void sendConnectionClosedMessage(int where) {
		Intent intent = new Intent();
		intent.setAction(connectionClosedAction);
		intent.putExtra(SEND_LIB_CONNECTION_CLOSED_POSITION, where);
		if (context != null)
			context.sendBroadcast(intent);
	}
}
