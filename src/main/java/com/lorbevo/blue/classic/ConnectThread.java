/*
 * Opens an RFCOMM client connection to one Bluetooth device on its own thread. Once connected, it
 * hands the socket to an inner reader thread that broadcasts every received chunk on
 * iThermoUpdataAction. Connection results go out on connectflagAction, with the device address
 * under connectok or connectfail. The reader is held in a static field, so a new successful
 * connection cancels the previous reader, and sendBytes writes through whichever reader was
 * started last.
 */
package com.lorbevo.blue.classic;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

public class ConnectThread extends Thread {

	private String TAG = super.getClass().getSimpleName();
	
	private boolean isDebug=true;
	
	private static ConnectedThread readthread;
	/**
	 * Cleared by each new ConnectThread constructor and set true only after a successful connect
	 * in run.
	 */
	public static boolean bluetoothflag=false;
	public static String connectflagAction="BluetoothDevice_Connect_flag";
	public static String connectok="BluetoothDevice_Connect_ok";
	public static String connectokName="BluetoothDevice_connectokName";
	public static String connectfail="BluetoothDevice_Connect_fail";
	
	public static String iThermoUpdataAction="iThermo_updata_ProtocaData";
	public static String iThermoDataBytes="iThermo_updata_iCTTDataObject";
	
	private BluetoothSocket mSocket;
	private BluetoothDevice mDevice;
	private BluetoothAdapter btAdapt;
	private Context context;
	private String SPP_UUID="00001101-0000-1000-8000-00805F9B34FB";
	@SuppressLint("NewApi")
	public ConnectThread(BluetoothDevice device,BluetoothAdapter mAdapter,Context c)
	{
		bluetoothflag=false;
		this.mDevice = device;
		this.context=c;
		BluetoothSocket tmp = null;
		try
		{
			UUID uuid=UUID.fromString(SPP_UUID);
			// From API level 10 (GINGERBREAD_MR1) an insecure socket is used, which does not
			// require an authenticated link key. For example, SDK "8" takes the else branch and
			// gets the secure variant.
			if(Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD_MR1){
				tmp = this.mDevice.createInsecureRfcommSocketToServiceRecord(uuid);
			}else{
				tmp = this.mDevice.createRfcommSocketToServiceRecord(uuid);
			 }
		}
		catch (IOException e)
		{
			// On failure tmp stays null, so mSocket is null and run broadcasts connectfail without
			// attempting a connection.
			showLog("蓝牙连接错误："+e.getMessage());
		}
		mSocket = tmp;
	}


	private void showLog(String strLog)
	{
		if(isDebug)
		{
			Log.e(TAG, strLog);
		}

	}

	public void run()
	{
		try
		{
			if(mSocket==null)
			{
				Intent BroadCastIntent =new Intent(connectflagAction);
				BroadCastIntent.putExtra(connectfail, mDevice.getAddress());
				BroadCastIntent.setPackage(context.getPackageName());
				context.sendBroadcast(BroadCastIntent);
				return;
			}

			showLog("开始连接...");
			// Blocks until the link is up or throws IOException; a failed attempt is tried once
			// more after 500 ms.
			try {
				mSocket.connect();
			} catch (IOException firstException) {
				// The sleep can throw InterruptedException and a second connect failure throws
				// IOException; both reach the outer catch and broadcast connectfail.
				Thread.sleep(500);
				mSocket.connect();
			}
			Intent BroadCastIntent =new Intent(connectflagAction);
			if(mDevice!=null)
			{
				BroadCastIntent.putExtra(connectok, mDevice.getAddress());
				BroadCastIntent.putExtra(connectokName, mDevice.getName());
				BroadCastIntent.setPackage(context.getPackageName());
				context.sendBroadcast(BroadCastIntent);
				bluetoothflag=true;
				showLog("连接成功...");
			}
		}
		catch (IOException | InterruptedException connectException)
		{
			showLog("连接失败..."+connectException.getMessage());
			Intent BroadCastIntent =new Intent(connectflagAction);
			BroadCastIntent.putExtra(connectfail, mDevice.getAddress());
			BroadCastIntent.setPackage(context.getPackageName());
			context.sendBroadcast(BroadCastIntent);
			return;
		}

		
		// Cancelling the old reader closes its socket before the new reader starts, so at most one
		// reader thread started here keeps running.
		if(readthread!=null)
		{
			if(readthread.isAlive())
			{
				readthread.cancel();
			}
		}
		readthread = new ConnectedThread(mSocket,mDevice,context);
		readthread.start();
	}
	
	/**
	 * Any exception from the write is caught here and dropped, including a NullPointerException
	 * from a reader whose output stream was never obtained. Callers therefore get no result.
	 */
	public void sendBytes(byte[] paramBts){
		try
		{
			write(paramBts);
		}catch(Exception e)
		{
			
		}
		
	}
	private static void write(byte[] out) 
    {

		if(readthread!=null)
		{
			if(readthread.isAlive())
			{
					readthread.write(out);
			}
		}
		
	}
	
	/**
	 * Stops the shared reader, which may belong to another instance, then closes this instance's
	 * socket; an IOException from closing is ignored.
	 */
	public void cancel() 
    {
		try
		{

			if(readthread!=null)
			{
				if(readthread.isAlive())
				{
					readthread.cancel();
				}
			}
			
			if(mSocket!=null){
				mSocket.close();
			}
		}
		catch (IOException e)
		{
		}
	}
	
	public BluetoothDevice getConnectDevice(){
		return this.mDevice;
	}
	

	
	/**
	 * Non-static inner class, so it can call the enclosing showLog. It owns the connected socket's
	 * streams and loops on blocking reads until a read throws or cancel clears readdata.
	 */
	class ConnectedThread extends Thread
	{
		private InputStream mmInStream;
        private OutputStream mmOutStream;
        private BluetoothSocket mmSocket;
        private BluetoothDevice mmDevice;
        Context context;
        boolean readdata=false;   
        byte[] buffer = new byte[1024];
        
        public ConnectedThread(BluetoothSocket socket,BluetoothDevice mDevice,Context c) 
        {
        	this.mmSocket = socket; 
        	this.mmDevice = mDevice;
        	this.context=c;
        	InputStream tmpIn = null; 
        	OutputStream tmpOut = null;
        	try
        	{  
				tmpIn = mmSocket.getInputStream();
				tmpOut = mmSocket.getOutputStream();
			} catch (IOException e)
			{
			}   
        	mmInStream = tmpIn; 
        	mmOutStream = tmpOut; 
        }
        
        public void run() 
        {
        	readdata=true;
        	while (readdata) { 
        	try { 
        			if(mmInStream!=null)
        			{
        				if(buffer!=null)
        				{
        					int count=mmInStream.read(buffer);
        					if(count!=-1){
        						Intent BroadCastIntent =new Intent(iThermoUpdataAction);
        						// Only the count bytes just read are copied out of the reused
        						// buffer. For example, a 7-byte read sends a 7-element array that
        						// later reads cannot overwrite.
        						BroadCastIntent.putExtra(iThermoDataBytes, Arrays.copyOf(buffer, count));
        						BroadCastIntent.setPackage(context.getPackageName());
        						context.sendBroadcast(BroadCastIntent);
        					}
        				}
        			
        			}
        			
        		} catch (IOException e) { 
        			// Closing the socket, including through cancel, makes the blocked read throw
        			// IOException, so a deliberate cancel also broadcasts connectfail.
        			showLog("线程终止");
        			showLog("连接中断..."+e.getMessage());
        			if(mmDevice!=null)
        			{
        				Intent BroadCastIntent =new Intent(connectflagAction);
            			BroadCastIntent.putExtra(connectfail, mmDevice.getAddress());
            			BroadCastIntent.setPackage(context.getPackageName());
            			context.sendBroadcast(BroadCastIntent);
        			}
        			
        			readdata=false;
        			break; 
        		} 
        	} 
        }
        public void write(byte[] bytes) 
        {
        	try
        	{
        		mmOutStream.write(bytes); 
        		} catch (IOException e) 
        		{
        		} 
        	}
        	
        	
        public void cancel() 
        {
        	try
        	{
        		// Cleared before closing so the loop in run does not start another read.
        		readdata=false;
        		mmSocket.close();
        	}
        	catch (IOException e)
        	{
        	}
        }
	}
	


}
