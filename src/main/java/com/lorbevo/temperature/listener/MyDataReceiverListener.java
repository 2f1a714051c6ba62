/*
 * Turns messages from the meter connection library into app data, choosing a path by each
 * message's action string. Real-time readings are converted from Fahrenheit to Celsius when the
 * unit text contains 'F'. The stored temperature unit setting is switched to follow the meter, the
 * four readings are broadcast, and onBreak is called. Memory records are parsed into DataDetail
 * objects and collected in memoryList until the record whose current count equals the total
 * arrives; the whole list then goes to onImportFromMemory, while progress text is posted through
 * the Handler. Datalog records go to onImport unparsed. Any exception while handling one message
 * is printed and swallowed.
 */
package com.lorbevo.temperature.listener;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import com.lorbevo.temperature.model.DataDetail;
import com.lorbevo.temperature.service.SettingService;
import com.evvadex.meterproto.proto8889.Protocal8889;
import com.velrotro.library.console.bean.XConnectionMessage;
import com.velrotro.library.console.bean.XReceiveMessage;
import com.velrotro.library.console.bean.XSendMessage;
import com.velrotro.library.console.listener.DataReceiverListener;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyDataReceiverListener implements DataReceiverListener {
	/**
	 * Counts every non-null message and is never reset; it only numbers the log text.
	 */
	private int index = 0;
	private ImportDataListener importDataListener;
	private Context context;
	/**
	 * Every memory record received by this instance is appended; once the list is handed to
	 * onImportFromMemory a new one starts for the next import.
	 */
	private List<DataDetail> memoryList = new ArrayList<DataDetail>();//从传感器Memory导入的数据列表
	/**
	 * Reads memory timestamps written as two-digit year, month, day, hour and minute with no
	 * separators.
	 */
	private SimpleDateFormat memoryTimeFormat = new SimpleDateFormat("yyMMddHHmm");
	/**
	 * Renders the parsed memory time as the text stored in each DataDetail.
	 */
	private DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static boolean isSend = false;
	/**
	 * The Handler is bound to the thread that constructs this listener, so the posted progress
	 * updates run there rather than on the thread that calls dataReceive.
	 */
	private Handler handler = new Handler();
	public MyDataReceiverListener(Context context){
		this.context = context;
	}
	/**
	 * May stay null; every callback below checks for null first, except getTextView inside the
	 * posted Runnable.
	 */
	public void setImportDataListener(ImportDataListener importDataListener){
		this.importDataListener = importDataListener;
	}
	@Override
	public void dataReceive(XReceiveMessage recevieData) {
		try {
			// A null message is ignored and does not advance index.
			if (recevieData != null) {
				index++;
				StringBuffer sb = new StringBuffer();
				sb.append(index).append(" : ");

				// 获取此次接收到的数据报文的类型，用于区分后续区分逻辑
				String action = recevieData.getAction();

				Log.i("ReceiveAction", "action: " + action);
				// 获取协议包
				Protocal8889 protocalData = (Protocal8889) recevieData.getObj();
				if ("com.velrotro.protocol.tm.real_data".equals(action)) { // 实时数据
					sb.append("strRTAVG: ").append(protocalData.strRTAVG)
							.append("\n");
					sb.append("strRTDIF: ").append(protocalData.strRTDIF)
							.append("\n");
					sb.append("strRTEMS: ").append(protocalData.strRTEMS)
							.append("\n");
					sb.append("strRTHiAlarm: ")
							.append(protocalData.strRTHiAlarm).append("\n");
					sb.append("strRTIR: ").append(protocalData.strRTIR)
							.append("\n");
					sb.append("strRTLowAlarm: ")
							.append(protocalData.strRTLowAlarm).append("\n");
					sb.append("strRTMax: ").append(protocalData.strRTMax)
							.append("\n");
					sb.append("strRTMin: ").append(protocalData.strRTMin)
							.append("\n");
					sb.append("strRTTK: ").append(protocalData.strRTTK)
							.append("\n");
					sb.append("strRTUnit: ").append(protocalData.strRTUnit)
							.append("\n");
					Log.e("data", sb.toString());
					Intent myIntent = new Intent();
					myIntent.setAction("com.lorbevo.temperature.service.receiver");
					// 华氏度数据换算为摄氏度后广播
					if (protocalData.strRTUnit.indexOf('F') != -1) {
						// Setting 0 is switched to 1 when the meter reports Fahrenheit, and the
						// else branch does the reverse, so the stored unit follows the last
						// reading.
						if (SettingService.getInstance(context).getTempUnit() == 0) {
							SettingService.getInstance(context).setTempUnit(1);
						}
						String strRTIR = String.valueOf((Float
								.parseFloat(protocalData.strRTIR) - 32) / 1.8);
						String strRTMax = String.valueOf((Float
								.parseFloat(protocalData.strRTMax) - 32) / 1.8);
						String strRTMin = String.valueOf((Float
								.parseFloat(protocalData.strRTMin) - 32) / 1.8);
						String strRTAVG = String.valueOf((Float
								.parseFloat(protocalData.strRTAVG) - 32) / 1.8);
						// Only these four readings reach the broadcast; the other fields are only
						// logged.
						myIntent.putExtra("strRTIR", strRTIR);
						myIntent.putExtra("strRTMax", strRTMax);
						myIntent.putExtra("strRTMin", strRTMin);
						myIntent.putExtra("strRTAVG", strRTAVG);
					} else {
						if (SettingService.getInstance(context).getTempUnit() == 1) {
							SettingService.getInstance(context).setTempUnit(0);
						}
						myIntent.putExtra("strRTIR", protocalData.strRTIR);
						myIntent.putExtra("strRTMax", protocalData.strRTMax);
						myIntent.putExtra("strRTMin", protocalData.strRTMin);
						myIntent.putExtra("strRTAVG", protocalData.strRTAVG);
					}

					// The broadcast goes out before onBreak, so receivers already have the reading
					// when the listener reacts.
					context.sendBroadcast(myIntent);
					if(importDataListener !=null){
						importDataListener.onBreak();
					}

				} else if ("com.velrotro.protocol.tm.memory_data".equals(action)) { // Memory总大小消息
					int totSize = recevieData.arg1;
					sb.append("message totla size: " + totSize).append("\n");
				} else if ("com.velrotro.protocol.tm.memory_data_ing".equals(action)) {
					// Held in final locals so the Runnable can read them later; with arg2 3 and
					// arg1 10 the view shows "3/10".
					final int totSize = recevieData.arg1;
					final int curSize = recevieData.arg2;
					if(importDataListener!=null){
						handler.post(new Runnable(){

							@Override
							public void run() {
								importDataListener.getTextView().setText(curSize+"/"+totSize);
							}}
						);
					}
					Log.e("MEMIR", protocalData.strMemIR);
					Date mDate = null;
					// If parsing fails, mDate stays null and formatting it below throws, so the
					// outer catch drops this record.
					try {
						mDate = memoryTimeFormat.parse(protocalData.strMemTime);
					} catch (ParseException e1) {
						e1.printStackTrace();
					}
					DataDetail dataDetail = new DataDetail(format.format(mDate), Double.parseDouble(protocalData.strMemIR));
					memoryList.add(dataDetail);
					// The list is handed over only on the record whose arg2 equals arg1, such as 5
					// of 5. If no listener is set at that point, the list is kept and the next
					// import's records are added to it.
					if(importDataListener!=null && totSize == curSize){
						importDataListener.onImportFromMemory(memoryList);//把数据回调回去
						// A fresh list means the next import cannot add to the list the listener
						// just received.
						memoryList = new ArrayList<DataDetail>();
						Log.e("index", "" + recevieData.arg2);
					}
				} else if ("com.velrotro.protocol.tm.datalog_data".equals(action)) { // DataLog总大小消息
					int totSize = recevieData.arg1;
					sb.append("data log totla size: " + totSize).append("\n");
				} else if ("com.velrotro.protocol.tm.datalog_data_ing".equals(action)) { // DataLog数据
					if(importDataListener!=null){
						importDataListener.onImport(recevieData);
					}
				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void connectionReport(XConnectionMessage connectionMessage) {
	}

	@Override
	public void dataSendReport(XSendMessage sendMessage) {
	}
	/**
	 * onBreak follows each real-time reading, onImport gets each raw datalog message,
	 * onImportFromMemory gets the finished memory list, and getTextView supplies the view for
	 * progress text.
	 */
	public static interface ImportDataListener{
		public void onBreak();
		public void onImport(XReceiveMessage recevieData);
		public void onImportFromMemory(List<DataDetail> dataList);
		public TextView getTextView();
	}

}
