package com.velrotro.library.console.sendEngine;

import com.velrotro.library.console.CSettingConstant;
import com.velrotro.library.console.bean.XConnectionMessage;
import com.velrotro.library.console.bean.XDataMessage;
import com.velrotro.library.console.bean.XReceiveMessage;
import com.velrotro.library.console.bean.XSendMessage;
import com.velrotro.library.console.exception.ConsoleException;
import com.velrotro.library.console.protocol.XProtocolConvert;
import com.velrotro.library.console.util.CLog;
import com.velrotro.library.console.util.ProtocolUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Engine that sends queued messages one after another without waiting for a reply. A separate
 * thread reads the input stream and hands each split packet to the listener.
 */
public class AsyncSendEngine extends SendEngine {

	public AsyncSendEngine(XProtocolConvert xProtocolConvert) {
		super(xProtocolConvert);
	}

	private SendThread sendThread;
	private ReceiveThread receiveThread;

	@Override
	public void startEngine(InputStream is, OutputStream os) {
		// New threads are made on every start because a Thread object can be started only once.
		sendThread = new SendThread("ASYNC_SEND");
		receiveThread = new ReceiveThread("ASYNC_RECEIVER");
		// set the engine stream
		setStream(is, os);

		// start the engine
		isEngineRunning = true;
		// The streams are assigned before either thread starts, so both threads see them from
		// their first pass.
		sendThread.start();
		receiveThread.start();
	}

	@Override
	public void stopEngine() {
		// The receive thread only has its flag cleared, so it leaves after its current blocking
		// read returns. The streams are dropped here but not closed.
		isEngineRunning = false;
		if (sendThread != null) {
			sendThread.wakeUp();
		}
		if (receiveThread != null) {
			receiveThread.terminate();
		}
		sendThread = null;
		receiveThread = null;
		inputStream = null;
		outputStream = null;
	}

	@Override
	public void send(XSendMessage sendMessage) {
		// Messages sent before startEngine or after stopEngine are dropped without any report.
		if (sendThread != null) {
			sendThread.enqueue(sendMessage);
		}
	}

	/**
	 * the thread use to send data
	 */
	private final class SendThread extends Thread {
		private boolean running = true;
		private boolean sending;
		private AsyncSendEngine engine = AsyncSendEngine.this;
		private long lastSendTime;

		public SendThread(String name) {
			super(name);
		}

		public final synchronized void enqueue(XSendMessage message) {
			// Once 30 messages are waiting, a new one is not queued. It is reported straight back
			// with SEND_STATUS_STACK_OVER_FLOW.
			if (engine.messageQueue.size() < 30) {
				engine.messageQueue.offer(message);
				// A notify is needed only while the thread is idle. During a send pass the loop
				// checks the queue again, under this lock, before it waits.
				if (!sending) {
					synchronized (this) {
						notify();
					}
				}
			} else {
				message.setSendStatus(XSendMessage.SEND_STATUS_STACK_OVER_FLOW);
				if (engine.dataReceiverListener != null) {
					engine.dataReceiverListener.dataSendReport(message);
				}
			}
		}

		/**
		 * stop the loop and wake the thread if it is waiting
		 */
		public final void wakeUp() {
			running = false;
			synchronized (this) {
				notify();
			}
		}

		@Override
		public final void run() {
			while (running) {
				if (engine.messageQueue.size() > 0) {
					sending = true;
					XSendMessage message = null;
					try {
						message = engine.messageQueue.poll();
					} catch (Exception e1) {
						e1.printStackTrace();
					}

					if (message != null) {
						// start sending the message
						// make the message status to sending
						message.changeSendStatus();
						if (engine.dataReceiverListener != null) {
							engine.dataReceiverListener.dataSendReport(message);
						}
						byte[] data = null;
						try {
							data = engine.xProtocolConvert.convertForSend(message);
						} catch (ConsoleException e) {
							e.printStackTrace();
						}
						try {

							// With Debug_Send_Message off, nothing is written, yet the message is
							// still advanced to sent below.
							if (CSettingConstant.Debug_Send_Message) {
								engine.outputStream.write(data);
								if (CSettingConstant.Debug_ShowTimeRepeat) {
									long now = System.currentTimeMillis();
									long duration = now - lastSendTime;
									lastSendTime = now;
									CLog.otherLog("SendTime", "Send time: " + duration);
								}

								try {
									// The 10 ms pause after each write keeps packets at least 10
									// ms apart, which is at most about 100 messages per second.
									Thread.sleep(10);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							// when the message is send a succeed
							// change the status to sended
							message.changeSendStatus();
							if (engine.dataReceiverListener != null) {
								engine.dataReceiverListener.dataSendReport(message);
							}
						} catch (IOException e) {
							// The receive thread stops only when its pending read returns. The
							// messages still queued stay in the queue.
							e.printStackTrace();
							// when some IOException occured
							// change status to sendError
							// notify the main thread about the connection
							// broken
							message.changeSendStatusFail();
							if (engine.dataReceiverListener != null) {
								engine.dataReceiverListener.dataSendReport(message);
							}

							// both the send and receive threads are stopped
							if (engine.dataReceiverListener != null) {
								engine.dataReceiverListener.connectionReport(new XConnectionMessage(XConnectionMessage.CONNECTION_STATUS_DISCONNECTION));
							}
							sending = false;
							engine.sendConnectionClosedMessage(Send_Thread_Broadcast);
							wakeUp();
							if (engine.receiveThread != null) {
								engine.receiveThread.terminate();
							}
						} catch (Exception e) {
							e.printStackTrace();
							// when some unexcept Exception occured
							// change status to sendError
							message.changeSendStatusFail();
							if (engine.dataReceiverListener != null) {
								engine.dataReceiverListener.dataSendReport(message);
							}
						}
					}
				} else {
					try {
						// sending is cleared and the queue checked under the lock that enqueue
						// holds, so a message offered meanwhile is seen here or its notify wakes
						// this thread.
						synchronized (this) {
							sending = false;
							if (running && engine.messageQueue.size() == 0)
								wait();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * thread, receive data from input stream, split it into packets through
	 * the protocol adapter and offer each converted message to the listener
	 */
	private final class ReceiveThread extends Thread {
		private boolean running = true;
		private AsyncSendEngine engine = AsyncSendEngine.this;
		private long lastReceiveTime;

		public ReceiveThread(String name) {
			super(name);
		}

		public final void terminate() {
			running = false;
		}

		@Override
		public final void run() {
			while (running) {
				try {
					// Each read takes at most RECEIVE_TEMP_SIZE (4000) bytes. The copy below trims
					// the array to the count actually read.
					byte[] temp = new byte[RECEIVE_TEMP_SIZE];
					CLog.otherLog("ReceTime", "read before");
					int tempSize = engine.inputStream.read(temp);
					if (tempSize < 0)
						throw new IOException("end of stream");
					if (CSettingConstant.Debug_ShowTimeRepeat) {
						long now = System.currentTimeMillis();
						long duration = now - lastReceiveTime;
						lastReceiveTime = now;
						CLog.otherLog("ReceTime", "Rece time: " + duration);
					}
					temp = ProtocolUtils.copyBytes(temp, tempSize);

					// One read can hold several packets. They are converted and delivered in the
					// order the split returns them.
					ArrayList<byte[]> tempList = XDataMessage.getProtocolAdapter().doReceiveDataSplit(temp);
					CLog.otherLog("ReceTime", "split time: " + tempList);
					if (tempList != null && tempList.size() > 0) {
						Iterator<byte[]> it = tempList.iterator();
						while (it.hasNext()) {
							byte[] receiveMsgArray = it.next();
							XReceiveMessage msg = engine.xProtocolConvert.convertForReceive(receiveMsgArray);
							if (engine.dataReceiverListener != null) {
								engine.dataReceiverListener.dataReceive(msg);
							}
						}
					}
				} catch (IOException e) {
					e.printStackTrace();

					// when some IOException occured
					// notify the main thread about the connection broken
					// and stop both the send and receive threads

					if (engine.dataReceiverListener != null) {
						// A broken or ended input stream also stops the sender, so neither thread
						// keeps running on a half-closed connection.
						engine.dataReceiverListener.connectionReport(new XConnectionMessage(XConnectionMessage.CONNECTION_STATUS_DISCONNECTION));
					}
					engine.sendConnectionClosedMessage(Receive_Thread_Broadcase);
					running = false;
					if (engine.sendThread != null) {
						engine.sendThread.wakeUp();
					}
				} catch (Exception e) {
					// Any other failure is only logged, and the loop reads again.
					e.printStackTrace();
				}
			}
		}
	}
}
