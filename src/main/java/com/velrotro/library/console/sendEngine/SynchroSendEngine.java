package com.velrotro.library.console.sendEngine;

import com.velrotro.library.console.bean.XConnectionMessage;
import com.velrotro.library.console.bean.XReceiveMessage;
import com.velrotro.library.console.bean.XSendMessage;
import com.velrotro.library.console.exception.ConsoleException;
import com.velrotro.library.console.protocol.XProtocolConvert;
import com.velrotro.library.console.util.ProtocolUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Engine with one message in flight. After each write, the send thread waits until the receive
 * thread sees a complete reply or the timeout fires.
 */
public class SynchroSendEngine extends SendEngine {

	public SynchroSendEngine(XProtocolConvert xProtocolConvert) {
		super(xProtocolConvert);
	}

	private TimerTask overTimeTask;
	private SendThread sendThread;
	private ReceiveThread receiveThread;
	private XSendMessage currentMessage;
	private byte[] pendingBytes;
	private Timer timer;
	/**
	 * Time in milliseconds a sent message may wait for its reply before it is reported as over
	 * time.
	 */
	private int overTimeMillis = 1000;

	public void send(XSendMessage sendMessage) {
		// Requires startEngine first, because sendThread is null before start and after stop.
		sendThread.enqueue(sendMessage);
	}

	@Override
	public void startEngine(InputStream is, OutputStream os) {
		sendThread = new SendThread("SYNC_SEND");
		receiveThread = new ReceiveThread("SYNC_RECEIVER");
		// A new Timer is made on each start because stopEngine cancels the old one, and a
		// cancelled Timer cannot schedule tasks.
		timer = new Timer();
		// set the engine stream
		setStream(is, os);
		// start the engine
		isEngineRunning = true;
		sendThread.start();
		receiveThread.start();
	}

	@Override
	public void stopEngine() {
		isEngineRunning = false;
		sendThread.terminate();
		receiveThread.terminate();
		// The pending timeout is cancelled before the timer itself, so no over-time report fires
		// after stop.
		if (overTimeTask != null) {
			overTimeTask.cancel();
			overTimeTask = null;
		}
		timer.cancel();
		timer = null;

		sendThread = null;
		receiveThread = null;
		inputStream = null;
		outputStream = null;
	}

	public void startOverTime() {
		// The over-time status is set only when a listener exists. The sender is released either
		// way, so the next queued message goes out.
		overTimeTask = new TimerTask() {

			@Override
			public void run() {
				if (dataReceiverListener != null) {
					currentMessage.setSendStatus(XSendMessage.SEND_STATUS_SEND_OVER_TIME);
					dataReceiverListener.dataSendReport(currentMessage);
				}
				sendThread.wakeUp();
			}
		};
		// This is a one-shot task that runs once, overTimeMillis after the write.
		timer.schedule(overTimeTask, overTimeMillis);
	}

	public void stopOverTimer() {
		// Before the first send, or once a reply has cancelled it, overTimeTask is null.
		if (overTimeTask != null) {
			overTimeTask.cancel();
			overTimeTask = null;
		}
	}

	/**
	 * the thread use to send data
	 */
	private final class SendThread extends Thread {
		private boolean running = true;
		private boolean sending;
		private SynchroSendEngine engine = SynchroSendEngine.this;

		public SendThread(String name) {
			super(name);
		}

		public final synchronized void enqueue(XSendMessage message) {
			if (engine.messageQueue.size() < 30) {
				engine.messageQueue.offer(message);
				if (!sending) {
					synchronized (this) {
						notify();
					}
				}
			} else {
				// when send queue is full
				// mark the message to StackOverFlow and
				// send the message backwards
				message.setSendStatus(XSendMessage.SEND_STATUS_STACK_OVER_FLOW);
				if (engine.dataReceiverListener != null) {
					engine.dataReceiverListener.dataSendReport(message);
				}
			}
		}

		/**
		 * This returns on the first notify. While a reply is awaited, sending is true, so enqueue
		 * never notifies. Only the receive thread, the timeout or terminate release the wait.
		 */
		private void waitForNotify() {
			synchronized (this) {
				try {
					wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		public final void wakeUp() {
			synchronized (this) {
				notify();
			}
		}

		public final void terminate() {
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
						// This is set before the write so that the timeout task reports the
						// message that is actually in flight.
						engine.currentMessage = message;
						// get the send bytes
						byte[] data = null;

						try {
							data = engine.xProtocolConvert.convertForSend(message);
						} catch (ConsoleException e) {
							e.printStackTrace();
						}

						try {
							// The timeout is scheduled only after a successful write. A failed
							// write goes to the IOException path without starting a timer.
							engine.outputStream.write(data);

							// when the message is send a succeed
							// change the status to sended
							message.changeSendStatus();
							if (engine.dataReceiverListener != null) {
								engine.dataReceiverListener.dataSendReport(message);
							}
							// start the over time task
							engine.startOverTime();

							// this message has been send,wait for the status
							// report from the receiver thread, unless the reply has already
							// cancelled the timeout; checked under the lock the wake-up takes
							synchronized (this) {
								if (engine.overTimeTask != null)
									waitForNotify();
							}
						} catch (IOException e) {
							// when some IOException occured
							// change status to sendError
							// notify the main thread about the connection
							// broken
							message.changeSendStatusFail();
							if (engine.dataReceiverListener != null) {
								engine.dataReceiverListener.dataSendReport(message);
							}
							if (engine.dataReceiverListener != null) {
								engine.dataReceiverListener.connectionReport(new XConnectionMessage(XConnectionMessage.CONNECTION_STATUS_DISCONNECTION));
							}
							sending = false;
							engine.sendConnectionClosedMessage(Send_Thread_Broadcast);
							terminate();
							if (engine.receiveThread != null) {
								engine.receiveThread.terminate();
							}

						} catch (Exception e) {
							e.printStackTrace();
							// a message that could not be converted or written is reported failed
							message.changeSendStatusFail();
							if (engine.dataReceiverListener != null) {
								engine.dataReceiverListener.dataSendReport(message);
							}
						}
					}
				} else {
					// cleared and checked under the lock that enqueue holds, so no notify is lost
					synchronized (this) {
						sending = false;
						if (running && engine.messageQueue.size() == 0)
							waitForNotify();
					}
				}
			}
		}
	}

	private final class ReceiveThread extends Thread {
		private boolean running = true;
		private SynchroSendEngine engine = SynchroSendEngine.this;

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
					byte[] temp = new byte[RECEIVE_TEMP_SIZE];
					int tempSize = engine.inputStream.read(temp);
					if (tempSize < 0)
						throw new IOException("end of stream");
					temp = ProtocolUtils.copyBytes(temp, tempSize);
					boolean isComplete = false;
					byte[] completePacket = null;
					// A packet counts as complete when its length is a multiple of
					// receiveBufferSize. For example, with 64, a 128-byte read is complete. A
					// 100-byte read is kept pending, and 28 more bytes make 128 and complete it.
					if ((tempSize % engine.receiveBufferSize) == 0) {
						isComplete = true;
					}

					if (engine.pendingBytes != null && engine.pendingBytes.length != 0) {// contain_left_packet
						engine.pendingBytes = ProtocolUtils.mergerByteArrays(engine.pendingBytes, temp);
						// When bytes are pending, completeness is judged on the merged length, not
						// on this read alone.
						isComplete = (engine.pendingBytes.length % engine.receiveBufferSize == 0);
						if (isComplete) {
							completePacket = engine.pendingBytes;
							engine.pendingBytes = null;
						}
					} else {
						if (isComplete) {
							completePacket = temp;
						} else {
							engine.pendingBytes = temp;
						}
					}

					if (isComplete) {
						// The timeout is cancelled and the sender released before conversion, so
						// the next write can overlap delivery of this reply.
						engine.stopOverTimer();
						// notify the write thread
						engine.sendThread.wakeUp();
						XReceiveMessage receiveMsg;
						try {
							receiveMsg = engine.xProtocolConvert.convertForReceive(completePacket);
							if (engine.dataReceiverListener != null) {
								engine.dataReceiverListener.dataReceive(receiveMsg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (IOException e) {
					// when some IOException occured or the stream ended
					// notify the main thread about the connection broken
					e.printStackTrace();
					if (engine.dataReceiverListener != null) {
						engine.dataReceiverListener.connectionReport(new XConnectionMessage(XConnectionMessage.CONNECTION_STATUS_DISCONNECTION));
					}
					engine.sendConnectionClosedMessage(Receive_Thread_Broadcase);
					// On a read failure the send thread is terminated too, which also releases a
					// sender that is waiting for a reply.
					running = false;
					if (engine.sendThread != null) {
						engine.sendThread.terminate();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
