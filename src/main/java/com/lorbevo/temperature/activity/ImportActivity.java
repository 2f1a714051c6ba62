/*
 * Pulls stored readings out of a connected meter and saves them to the local database. The
 * intent's "method" extra picks memory readings ("memory"), data-log packets ("data") or memory
 * then log ("all"). One second after creation exportData asks the meter for an info packet. The
 * Bluetooth callback then requests each packet by 1-based index until the counter passes the total
 * from that reply. Saves run on a worker thread and then open the history screen. A five-second
 * countdown, restarted as packets arrive, offers a retry dialog when it runs out, and a disconnect
 * or a live-reading packet during a transfer ends the screen as failed.
 */
package com.lorbevo.temperature.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.blue.BlueLibClass;
import com.lorbevo.blue.BluetoothStateClass;
import com.lorbevo.blue.ByteArrayList;
import com.lorbevo.blue.DeviceTypeClass;
import com.lorbevo.blue.obj.BaseIthermoDataObj;
import com.lorbevo.blue.obj.DataObjMode;
import com.lorbevo.temperature.dao.DataDetailDAO;
import com.lorbevo.temperature.dao.RecordDAO;
import com.lorbevo.temperature.listener.MyDataReceiverListener;
import com.lorbevo.temperature.model.DataDetail;
import com.lorbevo.temperature.model.Record;
import com.lorbevo.temperature.service.BlueToolService;
import com.lorbevo.temperature.util.UIUtil;
import com.evvadex.meterproto.proto8889.Protocal8889;
import com.evvadex.meterproto.proto8889.recdetailobj;
import com.velrotro.library.console.bean.XReceiveMessage;
import com.velrotro.library.console.project.MessageBuilder;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ImportActivity extends BaseActivity {
	
	private String tag = getClass().getSimpleName();
	
	private boolean show = true;
	
	private ImageView import_laodingbar;
	
	private ImageButton bt_import_return;
	
	int nowPer = 0;
	
	private TextView tv;
	
	private TextView tipsView;
	
	private MessageBuilder builder;
	
	private Thread thread;
	
	/**
	 * Readings from MemoryData packets in arrival order, later saved by saveMemoryData;
	 * onImportFromMemory replaces the whole list instead.
	 */
	private List<DataDetail> memoryList = new ArrayList<DataDetail>();
	
	/**
	 * One Record per decoded log entry, filled by both the Bluetooth LogoData path and onImport,
	 * and saved by saveDatalogData.
	 */
	private List<Record> datarecordList = new ArrayList<Record>();
	
	/**
	 * Memory timestamps are two digits each for year, month, day, hour and minute, with no
	 * seconds.
	 */
	private SimpleDateFormat memoryTimeFormat = new SimpleDateFormat("yyMMddHHmm");
	
	/**
	 * Log timestamps carry two more digits for seconds.
	 */
	private SimpleDateFormat logTimeFormat = new SimpleDateFormat("yyMMddHHmmss");
	
	/**
	 * Text form used for every stored record and detail date.
	 */
	private DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	private RecordDAO dao = new RecordDAO(this);
	
	private DataDetailDAO detailDataDAO = new DataDetailDAO(this);
	
	private MyCount myCount;
	
	private Handler handler = new Handler();
	
	/**
	 * Totals start at 1 so the "> 0" guards pass before an info reply arrives, which then
	 * overwrites them; the packet indexes sent to the meter are 1-based, so the current counters
	 * also start at 1.
	 */
	private int totLogoSize = 1;
	
	private int totMemoSize = 1;
	
	private int currLogoSize = 1;
	
	private int currMemoSize = 1;
	
	private Protocal8889 protocalData = new Protocal8889();
	
	/**
	 * Joins the log packet payloads so they can be decoded in one call once the last packet has
	 * arrived.
	 */
	private ByteArrayList inputbuffer = new ByteArrayList(4096);
	
	/**
	 * "data", "memory" or "all"; exportData sends no request for any other value.
	 */
	private String method;
	
	private BlueLibClass blueLibClass;
	
	/**
	 * True while packets of a transfer are arriving, so a live-reading packet or a disconnect
	 * counts as a failed import.
	 */
	private boolean isImport;
	
	/**
	 * Writes at error level, and only while show is true.
	 */
	private void showLog(String str) {
		if (show)
			Log.e(tag, str);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_import);
		// method must be read before the delayed exportData and the info replies, since both
		// branch on it.
		getData();
		// init must run before initExportListener, which captures tv when its listener is built.
		init();
		initExportListener();
		console.setDataReceiverListener(dataReceiver);
		initBlue();
		// The first request goes out a second later, after every listener below has been
		// registered.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				exportData();	
			}
		}, 1000);

		setShowDisConnectionListener(new ShowDisConnectionListener() {

			@Override
			public void onDisconnection() {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						tv.setText("1/-1");
						tipsView.setText(getString(R.string.export_fail));
						UIUtil.toast(ImportActivity.this, getString(R.string.export_fail));
						finish();	
					}
				});
			}
		});
		// initBlue must have run first, since the listener is set on the instance it fetched.
		initBlueListener();
	}
	
	private void initBlue() {
		blueLibClass = BlueLibClass.getInstance();
	}
	
	private void initBlueListener() {
		blueLibClass.setBluetoothCallback(new BlueLibClass.BlueCallBack() {

			@Override
			public void onServiceInit(boolean isServiceStart) {
				
			}

			@Override
			public void onInitState(boolean stateOpenBlueTooth) {
				// With Bluetooth on and no connection flagged, a scan is started.
				if (stateOpenBlueTooth) {
					if(!BlueToolService.connFlag) {
						blueLibClass.searchBlueDevice();
					}
				}
			}

			@Override
			public void onDevices(BluetoothDevice devicesObj,
					DeviceTypeClass deviceType) {
				
			}

			@Override
			public void onDeviceType(DeviceTypeClass deviceType) {
				// Stored globally because every sendMeterOrder call passes it.
				BlueToolService.deviceType = deviceType;
			}

			@Override
			public void onDataObject(BaseIthermoDataObj dataObj) {
				
			}

			@Override
			public void onDataByteCallBack(byte[] revData, DataObjMode featureCode) {
				switch (featureCode) {
				case RealTimeData:
					// A live reading arriving mid-transfer means the meter left the transfer, so
					// the import fails and the screen closes.
					if (isImport) {
						tv.setText("1/-1");
						tipsView.setText(getString(R.string.export_fail));
						UIUtil.toast(ImportActivity.this, getString(R.string.export_fail));
						if (myCount != null) {
							myCount.cancel();	
						}
						finish();
					}
					break;
				case MemoryData:
					if (totMemoSize > 0) {
						isImport = true;
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								// The posted code reads the counter when it runs, so it may
								// already be past the total; the clamp keeps the text at, for
								// example, "5/5" rather than "6/5".
								tv.setText((currMemoSize > totMemoSize ? totMemoSize : currMemoSize) + "/" + totMemoSize);
							}
						});
						// Decoding fills strMemTime and strMemIR, which the lines below read.
						protocalData.ReleaseMemDataPacket(revData);
						currMemoSize++;
						Date mDate = null;
						try {
							mDate = memoryTimeFormat.parse(protocalData.strMemTime);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						DataDetail dataDetail = new DataDetail(format.format(mDate),
								Double.parseDouble(protocalData.strMemIR));
						memoryList.add(dataDetail);
						// Example with a total of 3: packets 1 and 2 each request the next index;
						// after packet 3 the counter is 4, so no request goes out and the list is
						// saved.
						if (currMemoSize <= totMemoSize) {
							blueLibClass.sendMeterOrder(int_to_byte(protocalData.GetReadMemDataCommand(currMemoSize)), BlueToolService.deviceType);
						}
						if (currMemoSize > totMemoSize) {
							saveMemoryData();
							// The counter is parked at the total once the transfer is done.
							currMemoSize = totMemoSize;
							isImport = false;
						}
					}	
					break;
				case MemoryInfoData:
					protocalData.ReleaseMemMessagePacket(revData);
					// The reply gives the number of memory readings to request.
					totMemoSize = protocalData.memorysize;
					if (totMemoSize > 0) {
						blueLibClass.sendMeterOrder(int_to_byte(protocalData.GetReadMemDataCommand(currMemoSize)), BlueToolService.deviceType);
					} else {
						// With no memory readings, "all" goes straight on to the log transfer;
						// other methods end the screen with a no-data toast.
						if (method.equals("all")) {
							if (blueLibClass != null) {
								blueLibClass.logoInfoOrder(BlueToolService.deviceType);
							}
							initTimer();
						} else {
							UIUtil.toast(ImportActivity.this, getString(R.string.no_memorylogo));
							if (myCount != null) {
								myCount.cancel();
							}
							finish();
						}
					}
					break;
				case LogoData:
					if(totLogoSize > 0) {
						isImport = true;
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								if(totLogoSize > 1) {
									tv.setText((currLogoSize > totLogoSize ? totLogoSize : currLogoSize)+"/"+totLogoSize);
								}
								else {
									tv.setText("1/1");
								}
								// The countdown is cancelled when the last packet is reached;
								// otherwise it restarts, so each packet gets a fresh five seconds.
								if(currLogoSize == totLogoSize) {
									if (myCount != null) {
										myCount.cancel();	
									}
								} else {
									initTimer();
								}	
							}
						});
						// Appends this packet's bytes from offset 5 on; nothing is decoded until
						// every packet has been joined.
						inputbuffer.AddRange(revData, 5, revData.length - 1);
						currLogoSize++;
						if(currLogoSize <= totLogoSize) {
							blueLibClass.sendMeterOrder(int_to_byte(protocalData.GetReadLogDataCommand(currLogoSize)), BlueToolService.deviceType);
						}
						if(currLogoSize>totLogoSize) {
							byte[] bufs = inputbuffer.CopyTo(inputbuffer.size());
							protocalData.ReleaseLogDataPacket(bufs);
							if(protocalData != null) {
								// Each decoded entry becomes a "DatalogData" record whose details
								// all share the entry's start time; max and min are left at 0 here
								// and set in saveDatalogData.
								int recnum = protocalData.logDataArray.size();
								for(int i1=0;i1<recnum;i1++) {		
									List<DataDetail> list = new ArrayList<DataDetail>();
									recdetailobj detailobj = new recdetailobj();
									detailobj = (recdetailobj) protocalData.logDataArray.get(i1);
									Date mDate = null;
									try {
										mDate = logTimeFormat.parse(detailobj.strtime);
									} catch (ParseException e) {
										e.printStackTrace();
									}
									Record quickRecord = new Record("DatalogData", null, 0, format.format(mDate), 0, 0);
									int datanum = detailobj.strirdataArray.size();
									for (int j = 0; j < datanum; j++) {
										DataDetail dataDetail = new DataDetail(format.format(mDate),
												Double.parseDouble((String) detailobj.strirdataArray.get(j)));
										list.add(dataDetail);
									}
									quickRecord.setDataList(list);
									datarecordList.add(quickRecord);
								}
							}
							saveDatalogData();
							isImport = false;
							currLogoSize = totLogoSize;
						}	
					}
					break;
				case LogoInfoData:
					protocalData.ReleaseLogMessagePacket(revData);
					// The reply gives the number of log packets; zero ends the screen with a
					// no-data toast.
					totLogoSize = protocalData.logpackagesize;
					if(totLogoSize>0) {
						blueLibClass.sendMeterOrder(int_to_byte(protocalData.GetReadLogDataCommand(currLogoSize)), BlueToolService.deviceType);
					} else {
						UIUtil.toast(ImportActivity.this, getString(R.string.no_datalogo));
						if (myCount != null) {
							myCount.cancel();
						}
						finish();
					}
					break;
				default:
					break;
				}
			}

			@Override
			public void onConnectState(
					BluetoothStateClass bleConnectState, String address) {
				switch (bleConnectState) {
				case connectSuccess:
					// Once connected, scanning stops.
					BlueToolService.connFlag = true;	
					blueLibClass.stopSearchBlueDevice();
					break;
				case connectDisconnect:
					// A disconnect always closes the screen and restarts the scan; the failure
					// text and toast appear only if a transfer was under way.
					BlueToolService.connFlag = false;
					blueLibClass.searchBlueDevice();
					tv.setText("1/-1");
					if (isImport) {
						if (myCount != null) {
							myCount.cancel();	
						}
						tipsView.setText(getString(R.string.export_fail));
						UIUtil.toast(ImportActivity.this, getString(R.string.export_fail));	
					}
					finish();	
					break;
				case searchOver:
					// Per the existing note, scanning again after a finished scan keeps trying to
					// connect automatically.
					Log.e("searchOver", "3.0搜索完毕");
					//自动连接
					if(!blueLibClass.isConnected())
						blueLibClass.searchBlueDevice();
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Each int is narrowed to its low 8 bits, so 200 becomes -56 and 0x1AB becomes 0xAB.
	 */
	public byte[] int_to_byte(int[] comm) {
		byte[] order = new byte[comm.length];
		for (int i = 0; i < comm.length; i++) {
			order[i] = (byte) comm[i];
		}
		return order;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The import listener is detached and the countdown cancelled, so showNoMessage cannot be
		// triggered after the screen is gone.
		dataReceiver.setImportDataListener(null);
		if (myCount != null) {
			myCount.cancel();	
		}
		super.onDestroy();
	}

	private void getData() {
		method = this.getIntent().getStringExtra("method");
	}

	public void init() {
		// 获取进度条图片
		import_laodingbar = (ImageView) findViewById(R.id.import_laodingbar);
		bt_import_return = (ImageButton) findViewById(R.id.bt_import_return);
		tv = (TextView) findViewById(R.id.tv);
		tipsView = (TextView) findViewById(R.id.tips);
		// 开启ImageView指定的动画
		RotateAnimation animation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		// One full turn every 500 ms around the image centre, restarting without end at a constant
		// speed.
		animation.setDuration(500);
		// 不断重复使用
		animation.setRepeatCount(-1); // 如果是数字n，表示重复n次
		animation.setRepeatMode(Animation.RESTART);
		// 按照时间均匀模式
		LinearInterpolator lir = new LinearInterpolator();
		animation.setInterpolator(lir);
		bt_import_return.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder dBuilder = new AlertDialog.Builder(ImportActivity.this);
				dBuilder.setTitle(getString(R.string.cancel_import));
				dBuilder.setPositiveButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
					}
				});
				// The button labelled OK confirms the cancel: it stops the builder's message and
				// data-log reads, interrupts a running save thread and closes the screen.
				dBuilder.setNegativeButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						application.getBuilder().stopReadMessage();
						application.getBuilder().stopReadDataLog();
						if (thread != null) {
							thread.interrupt();	
						}
						finish();
					}
				});
				dBuilder.create().show();
			}
		});
		import_laodingbar.startAnimation(animation);
		builder = application.getBuilder();
	}

	public void initExportListener() {
		dataReceiver.setImportDataListener(new MyDataReceiverListener.ImportDataListener() {

			// Captured from tv when the listener is built, so init must have set tv by then.
			public TextView textView = tv;

			public void onImport(XReceiveMessage recevieData) {
				Protocal8889 protocalData = (Protocal8889) recevieData.getObj();
				final int totSize = recevieData.arg1;
				final int currSize = recevieData.arg2;
				handler.post(new Runnable() {
					public void run() {
						// arg1 is the total and arg2 the current index, and the total shown is one
						// less: arg1 6 with arg2 3 shows "3/5", and arg2 6 shows "5/5".
						tv.setText((currSize > totSize - 1 ? totSize - 1 : currSize) + "/" + (totSize - 1));
						// Equal counters mean the last message has arrived, so the countdown stops
						// instead of restarting.
						if(recevieData.arg1==recevieData.arg2) {
							myCount.cancel();
						} else {
							initTimer();
						}
					}
				});
				if (protocalData != null) {
					int recnum = protocalData.logDataArray.size();
					for (int i = 0; i < recnum; i++) {
						List<DataDetail> list = new ArrayList<DataDetail>();
						recdetailobj detailobj = new recdetailobj(); 
						detailobj = (recdetailobj) protocalData.logDataArray.get(i);
						
						Date mDate = null;
						try {
							// Log times use the 12-digit pattern with seconds, as on the Bluetooth path.
							mDate = logTimeFormat.parse(detailobj.strtime);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						Record quickRecord = new Record("DatalogData", null, 0,format.format(mDate),0,0);

						int datanum = detailobj.strirdataArray.size();
						for (int j = 0; j < datanum; j++) {
							DataDetail dataDetail = new DataDetail(format.format(mDate),
									Double.parseDouble((String) detailobj.strirdataArray.get(j)));
							list.add(dataDetail);	
						}
						quickRecord.setDataList(list);
						datarecordList.add(quickRecord);
					}
				}
				
				Log.v("tag", currSize + ", " + totSize);
				// Saving happens only when the current index reaches the total, after this
				// message's entries are added.
				if (currSize == totSize) {
					saveDatalogData();
				}
			}
			
			@Override
			public TextView getTextView() {
				return textView;
			}

			@Override
			public void onImportFromMemory(List<DataDetail> list) {
				// The received list replaces the collected one and is saved at once.
				memoryList = list;
				saveMemoryData();
			}

			@Override
			public void onBreak() {
				// Runs on the handler so the views are changed from the thread that owns them.
				handler.post(new Runnable() {

					@Override
					public void run() {
						textView.setText("1/-1");
						tipsView.setText(getString(R.string.export_fail));
						UIUtil.toast(ImportActivity.this, getString(R.string.export_fail));
						application.getBuilder().stopReadMessage();
						application.getBuilder().stopReadDataLog();
						finish();						
					}
				});
				
			}
		});

	}
	
	public void exportData() {
		// Only "data" starts the countdown here; for the memory requests it starts later, when a
		// log transfer follows.
		if (method.equals("data")) {
			if (blueLibClass != null) {
				blueLibClass.logoInfoOrder(BlueToolService.deviceType);
			}
			initTimer();
		} else if (method.equals("memory")) {
			if (blueLibClass != null) {
				blueLibClass.meoryInfoOrder(BlueToolService.deviceType);
			}
		} else if (method.equals("all")) {
			if (blueLibClass != null) {
				blueLibClass.meoryInfoOrder(BlueToolService.deviceType);
			}
		}
	}
	
	/**
	 * Inserts run on a worker thread. The record's max and min cover all values. Its date is the
	 * last entry's date. An empty list still inserts a record with 0/0 and a null date.
	 */
	public void saveMemoryData() {
		// Example: values 21.5, 19.0 and 23.2 give max 23.2 and min 19.0, both held as float.
		thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				float tMax = 0, tMin = 0;
				String mDate = null;
				if(memoryList != null && !memoryList.isEmpty()) {
					for(int i = 0; i < memoryList.size(); i++) {
						if(i == 0) {
							tMax = (float) memoryList.get(i).getValue();
							tMin = (float) memoryList.get(i).getValue();
						}
						if(i == memoryList.size() -1){
							mDate = memoryList.get(i).getmDate();
						}
						tMax = (float) Math.max(tMax, memoryList.get(i).getValue());
						tMin = (float) Math.min(tMin, memoryList.get(i).getValue());
					}
				}
				Record quickRecord = new Record("MemoryData", null, 0, mDate,tMax,tMin);
				
				// A result of -1 means the record insert failed, and then none of its details are
				// inserted.
				int quickRecordId = (int) dao.insertRecord(quickRecord);
				if (quickRecordId != -1) {
					// record insert succeeded
					for (DataDetail dataDetail : memoryList) {
						dataDetail.setRecordID(quickRecordId);
						detailDataDAO.insertDataDetail(dataDetail);
					}
				}
				// For "all", the log transfer starts straight from this worker thread; initTimer
				// posts to the handler, so the countdown is still created there.
				if (method.equals("all")) {
					if (blueLibClass != null) {
						blueLibClass.logoInfoOrder(BlueToolService.deviceType);
					}
					initTimer();
				}
				else {
					// Toast and navigation need the UI thread, hence runOnUiThread.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							UIUtil.toast(ImportActivity.this,getString(R.string.import_success));
							Intent intent = new Intent(ImportActivity.this , HistoryActivity.class);
							startActivity(intent);
							finish();	
						}
					});
				}	
			}
		});
		thread.start();
	}
	
	/**
	 * Any running countdown is cancelled first, so only one is active; the new one lasts 5000 ms
	 * and ticks every 1000 ms.
	 */
	public void initTimer() {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				if (myCount != null) {
					myCount.cancel();
				}
				myCount = new MyCount(5000, 1000);
				myCount.start();	
			}
		});
	}
	
	public void saveDatalogData() {
		thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Records are inserted in list order; a record whose insert returns -1 keeps none
				// of its details.
				for(int i = 0; i < datarecordList.size(); i++) {
					Record record = datarecordList.get(i);
					// Its max and min cover its values, as a memory record's do.
					List<DataDetail> values = record.getDataList();
					for (int j = 0; j < values.size(); j++) {
						double value = values.get(j).getValue();
						record.setMaxValue(j == 0 ? value : Math.max(record.getMaxValue(), value));
						record.setMinValue(j == 0 ? value : Math.min(record.getMinValue(), value));
					}
					int quickRecordId = (int) dao.insertRecord(record);
					if (quickRecordId != -1) {
						for (DataDetail dataDetail : record.getDataList()) {
							dataDetail.setRecordID(quickRecordId);
							detailDataDAO.insertDataDetail(dataDetail);
						}
					}
				}
				// The success toast and history screen follow once every record has been tried,
				// even if some inserts failed.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						UIUtil.toast(ImportActivity.this,getString(R.string.import_success));
						Intent intent = new Intent(ImportActivity.this , HistoryActivity.class);
						startActivity(intent);
						finish();	
					}
				});
			}
		});
		thread.start();
	}
	
	/**
	 * Shown when the countdown runs out: cancel closes the screen, and OK retries.
	 */
	public void showNoMessage() {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				AlertDialog.Builder dBuilder = new AlertDialog.Builder(ImportActivity.this);
				dBuilder.setTitle(getString(R.string.import_no_message));
				dBuilder.setPositiveButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
						finish();
					}
				});
				dBuilder.setNegativeButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (BlueToolService.getIsConnection()) {
							// The retry restarts the data-log transfer from packet 1 with an
							// emptied buffer and a fresh countdown; without a connection it opens
							// the connect dialog instead.
							currLogoSize = 1;
							inputbuffer.clear();
							blueLibClass.sendMeterOrder(int_to_byte(protocalData.GetReadLogDataCommand(currLogoSize)), BlueToolService.deviceType);
							initTimer();
						} else {
							openConnectDialog();	
						}
					}
				});
				dBuilder.create().show();
			}
		});
	}
	
	/**
	 * The tick callback does nothing; only the finish after the full duration matters, and it
	 * offers the retry dialog.
	 */
	class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		public void onTick(long millisUntilFinished) {

		}

		public void onFinish() {
			showNoMessage();	
		}
		
		
	}
}
