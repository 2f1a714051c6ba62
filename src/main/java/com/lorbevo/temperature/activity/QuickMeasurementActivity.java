/*
 * Runs a quick temperature measurement: it receives live readings, shows them on a chart and ends
 * by handing the sampled readings to SaveMeasurementActivity. Readings arrive either as Bluetooth
 * byte packets parsed by Protocal8889 or as broadcasts through MyReceiver. Each reading updates
 * dt8889, may sound or speak, and is added to chartlist and pointList. The first reading starts a
 * sampling Timer, which every RefreshTime ms moves the newest pending point into list, plus an
 * optional MyCount countdown. The chart is a TempChartFragment in portrait or a
 * TempChartHSFragment in landscape, and landscape is allowed only while a device is connected.
 */
package com.lorbevo.temperature.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.blue.BlueLibClass;
import com.lorbevo.blue.BluetoothStateClass;
import com.lorbevo.blue.DeviceTypeClass;
import com.lorbevo.blue.obj.BaseIthermoDataObj;
import com.lorbevo.blue.obj.DataObjMode;
import com.lorbevo.temperature.dao.SettingDAO;
import com.lorbevo.temperature.fragment.TempChartFragment;
import com.lorbevo.temperature.fragment.TempChartHSFragment;
import com.lorbevo.temperature.model.DT8889;
import com.lorbevo.temperature.model.DataDetail;
import com.lorbevo.temperature.model.Setting;
import com.lorbevo.temperature.receiver.MyReceiver;
import com.lorbevo.temperature.service.BlueToolService;
import com.lorbevo.temperature.service.SettingService;
import com.lorbevo.temperature.util.AndroidUtil;
import com.lorbevo.temperature.util.UIUtil;
import com.evvadex.meterproto.proto8889.Protocal8889;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 快速测量界面
 */
public class QuickMeasurementActivity extends BaseActivity implements OnClickListener {

    /**
     * Latest reading shown by the chart fragments in refreshListChart; a new object is made for
     * each reading, and it is set to null on disconnect.
     */
    private DT8889 dt8889;
    /**
     * Sampled readings, at most one per sampling tick; this is what gets saved, and the same list
     * object is handed to the fragments and to SaveMeasurementActivity.
     */
    private List<DataDetail> list = new ArrayList<DataDetail>();
    /**
     * Every reading received, unsampled, used to draw the chart.
     */
    private List<DataDetail> chartlist = new ArrayList<DataDetail>();
    private ImageButton backBt, saveBt;
    private BlueLibClass blueLibClass;
    private TextToSpeech speech;
    private TempChartFragment fragment;
    private TempChartHSFragment hsfragment;
    /**
     * Created with the activity, so work posted here runs on the UI thread; timer threads use it
     * to reach views.
     */
    private Handler loopHandler = new Handler();// 循环加载数据
    private Protocal8889 protocalData = new Protocal8889();
    /**
     * Milliseconds between samples; onCreate overwrites it with the sample rate in seconds times
     * 1000, for example 2 becomes 2000.
     */
    private long RefreshTime = 2000;
    private Timer timer, tipsTimer;
    private boolean isLandscape = false;
    /**
     * Written by the reading handlers and drained on the sampling Timer thread; the drain also
     * synchronizes on it because its size, get and clear must happen as one step.
     */
    private List<String> pointList = Collections.synchronizedList(new ArrayList<String>());
    /**
     * True while tip text is shown in place of the temperature views; hideTips acts only when it
     * is set, and initHorVerScreen re-shows tips when it is set.
     */
    private boolean tipsCheck = false;
    /**
     * Remaining countdown time in ms recorded by MyCount.onTick; -1 means no countdown has ticked
     * yet, otherwise initTimer resumes from this value.
     */
    private long laveTime = -1;
    /**
     * Cleared by every reading and set back to true by each tipsTimer tick, so tips appear only
     * when a whole 2 s tick passes with no reading.
     */
    private boolean showTips = true;
    private String strRTIR, strRTMax, strRTMin, strRTAVG;
    private MyCount stopCount;
    /**
     * Set by the stop button; both reading handlers ignore readings while it is true.
     */
    private boolean isStop = false;
    private Setting setting;
    /**
     * True until the first reading starts the timers; the save button sets it again so the next
     * reading restarts them.
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quickmeasure);
        setting = new SettingDAO(this).findSetting();
        // The int product is widened to long; a rate of 3 seconds gives 3000 ms.
        RefreshTime = setting.getSampleRate() * 1000;
        if (setting.isVoice()) {
            // The speech engine exists only when voice is on, and the reading handlers check
            // setting.isVoice() before using it.
            speech = new TextToSpeech(this, null);
            speech.setLanguage(Locale.getDefault());
        }
        if (setting.isAlarm()) {
            // Passes the configured alarm limits to the base activity only when alarms are
            // enabled.
            setMaxAndMinTemp(setting.getMinTemp(), setting.getMaxTemp());
        }
        // On disconnection, landscape is forced back to portrait with a fresh chart fragment; in
        // portrait, the reading panels are replaced by the disconnection panel.
        this.setShowDisConnectionListener(new ShowDisConnectionListener() {

            @Override
            public void onDisconnection() {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    changeToPortrait();
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    final View info_layout2 = findViewById(R.id.info_lay2);
                    final View info_layout1 = findViewById(R.id.info_lay1);
                    final View disconnection = findViewById(R.id.am_info_lay1);
                    // The views are looked up on each call and skipped if the current layout does
                    // not contain them.
                    if (info_layout2 != null && info_layout1 != null && disconnection != null) {
                        disconnection.setVisibility(View.VISIBLE);
                        info_layout1.setVisibility(View.GONE);
                        info_layout2.setVisibility(View.GONE);
                        
                        disconnection.findViewById(R.id.bluetooth_icon).setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                // Lets the user reconnect from the disconnection panel.
                                openConnectDialog();
                            }
                        });
                        disconnection.findViewById(R.id.am_help).setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(QuickMeasurementActivity.this, BlueToothHelpViewPaperActivity.class);
                                startActivity(intent);
                            }
                        });
                    }
                }
            }
        });
        initView();
        initReceiverData();
        // Shows the click hint after 1 s unless a reading has already cleared showTips.
        loopHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (showTips) {
                    showTipsDialog(getString(R.string.tips_click));
                }
            }
        }, 1000);

        initBlue();
    }

    private void initBlue() {
        // Only takes the shared instance; the callbacks are registered later, in onResume.
        blueLibClass = BlueLibClass.getInstance();
    }

    private void initBlueListener() {
        // Registered on every onResume, so this activity's callback replaces any callback set
        // while another screen was in front.
        blueLibClass.setBluetoothCallback(new BlueLibClass.BlueCallBack() {

            @Override
            public void onServiceInit(boolean isServiceInit) {
            }

            @Override
            public void onInitState(boolean isBle) {
            }

            @Override
            public void onDeviceType(DeviceTypeClass devType) {
            }

            @Override
            public void onDataObject(BaseIthermoDataObj dataObj) {
            }

            @Override
            public void onDataByteCallBack(byte[] data, final DataObjMode dataObjMode) {
                switch (dataObjMode) {
                    case RealTimeData:
                        // The packet is parsed into protocalData's string fields before the stop
                        // check, so parsing still happens after the user stops.
                        protocalData.ReleaseRTPacket(data);
                        if (!isStop) {
                            hideTips();

                            dt8889 = new DT8889();
                            // A unit string containing 'F' means Fahrenheit: the app unit setting
                            // is switched to 1 and every value is converted to Celsius as (F - 32)
                            // / 1.8, so 98.6 gives about 37.0. Any other unit sets the setting to
                            // 0 and keeps the values as they are.
                            if (protocalData.strRTUnit.indexOf('F') != -1) {
                                if (SettingService.getInstance(getApplicationContext()).getTempUnit() == 0) {
                                    SettingService.getInstance(getApplicationContext()).setTempUnit(1);
                                }
                                // Float minus int divided by the double 1.8 yields a double, so
                                // the string carries double precision.
                                strRTIR = String.valueOf((Float.parseFloat(protocalData.strRTIR) - 32) / 1.8);
                                strRTMax = String.valueOf((Float.parseFloat(protocalData.strRTMax) - 32) / 1.8);
                                strRTMin = String.valueOf((Float.parseFloat(protocalData.strRTMin) - 32) / 1.8);
                                strRTAVG = String.valueOf((Float.parseFloat(protocalData.strRTAVG) - 32) / 1.8);
                            } else {
                                if (SettingService.getInstance(getApplicationContext()).getTempUnit() == 1) {
                                    SettingService.getInstance(getApplicationContext()).setTempUnit(0);
                                }
                                strRTIR = protocalData.strRTIR;
                                strRTMax = protocalData.strRTMax;
                                strRTMin = protocalData.strRTMin;
                                strRTAVG = protocalData.strRTAVG;
                            }
                            dt8889.strRTAVG = strRTAVG;
                            dt8889.strRTIR = strRTIR;
                            dt8889.strRTMax = strRTMax;
                            dt8889.strRTMin = strRTMin;

                            // Keeps the next tipsTimer tick from showing tips, because a reading
                            // has arrived.
                            showTips = false;
                            if (isTipsDialogShowing()) {
                                cancelTipsDialog();
                            }
                            playSound(Float.parseFloat(dt8889.strRTIR), setting.getVoiceType());
                            // Skipped while speech is still speaking, so readings that arrive
                            // faster than speech are dropped rather than cutting the current
                            // utterance.
                            if (setting.isVoice() && !speech.isSpeaking()) {
                                speech.speak(AndroidUtil.converAppTemp(QuickMeasurementActivity.this, Float.valueOf(dt8889.strRTIR)) + "",
                                        TextToSpeech.QUEUE_FLUSH, null);
                            }
                            // Queued for the sampling Timer, which keeps only the newest entry per
                            // tick.
                            pointList.add(strRTIR);

                            chartlist.add(resultToDataDeatil(strRTIR));
                            // The first reading starts the countdown and sampling timers; later
                            // readings refresh the chart straight away, without waiting for a
                            // sample.
                            if (isFirst) {
                                initTimer();
                                isFirst = false;
                            } else {
                                refreshListChart();
                            }

                        }
                        break;
                    // Memory and log packets are parsed into protocalData, and nothing else here
                    // reads them.
                    case MemoryInfoData:
                        protocalData.ReleaseMemMessagePacket(data);
                        break;

                    case LogoInfoData:
                        protocalData.ReleaseLogMessagePacket(data);
                        break;

                    default:
                        break;
                }
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onConnectState(BluetoothStateClass bleConnectState, String address) {
                final View info_layout2 = findViewById(R.id.info_lay2);
                final View info_layout1 = findViewById(R.id.info_lay1);
                final View disconnection = findViewById(R.id.am_info_lay1);
                switch (bleConnectState) {
                    case connectDisconnect:
                        // Marks the link as down and restarts the device search so the meter can
                        // reconnect.
                        BlueToolService.connFlag = false;
                        blueLibClass.searchBlueDevice();

                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            changeToPortrait();
                            // 设置不能横向旋转
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        } else {
                            if (info_layout2 != null && info_layout1 != null && disconnection != null) {
                                disconnection.setVisibility(View.VISIBLE);
                                info_layout1.setVisibility(View.GONE);
                                info_layout2.setVisibility(View.GONE);
                                
                                disconnection.findViewById(R.id.bluetooth_icon).setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View arg0) {
                                        openConnectDialog();
                                    }
                                });
                                disconnection.findViewById(R.id.am_help).setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(QuickMeasurementActivity.this, BlueToothHelpViewPaperActivity.class);
                                        startActivity(intent);
                                    }
                                });
                            }
                        }
                        
                        dt8889 = null;

                        break;

                    case connectSuccess:
                        BlueToolService.connFlag = true;
                        // Stops scanning once connected, shows the reading panel and allows
                        // rotation again.
                        blueLibClass.stopSearchBlueDevice();

                        if (disconnection != null) {
                            disconnection.setVisibility(View.GONE);
                        }
                        if (info_layout2 != null) {
                            info_layout2.setVisibility(View.VISIBLE);
                        }
                        getMeasuringData(null);
                        // 设置能横向旋转
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        break;

                    case searchOver:
                        // A finished scan is restarted while no connection exists, so searching
                        // continues until connectSuccess.
                        if (!BlueToolService.connFlag) {
                            blueLibClass.searchBlueDevice();
                        }
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onDevices(BluetoothDevice bd, DeviceTypeClass devTypeClass) {
            }

        });
    }

    /**
     * 初始化广播接收器
     */
    public void initReceiverData() {
        // Listens for the app's own reading broadcasts; from Android 13 the receiver is registered
        // as not exported, so only this app can reach it.
        myReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lorbevo.temperature.service.receiver");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(myReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(myReceiver, filter);
        }

        // Mirrors the Bluetooth path but uses the values as received, with no unit conversion, and
        // does not refresh the chart on later readings; those updates come from the sampling
        // Timer. Readings are read from the intent extras, so a broadcast without extras would
        // fail here.
        myReceiver.setOnReceive(new MyReceiver.Receive() {

            @Override
            public void callBack(Context context, Intent intent) {
                if (!isStop) {
                    hideTips();
                    String strRTIR = intent.getExtras().getString("strRTIR");
                    String strRTAVG = intent.getExtras().getString("strRTAVG");
                    String strRTMax = intent.getExtras().getString("strRTMax");
                    String strRTMin = intent.getExtras().getString("strRTMin");

                    dt8889 = new DT8889();
                    dt8889.strRTAVG = strRTAVG;
                    dt8889.strRTIR = strRTIR;
                    dt8889.strRTMax = strRTMax;
                    dt8889.strRTMin = strRTMin;

                    showTips = false;
                    if (isTipsDialogShowing()) {
                        cancelTipsDialog();
                    }
                    playSound(Float.parseFloat(dt8889.strRTIR), setting.getVoiceType());
                    if (setting.isVoice() && !speech.isSpeaking()) {
                        speech.speak(AndroidUtil.converAppTemp(QuickMeasurementActivity.this, Float.valueOf(dt8889.strRTIR)) + "",
                                TextToSpeech.QUEUE_FLUSH, null);
                    }

                    pointList.add(strRTIR);

                    chartlist.add(resultToDataDeatil(strRTIR));
                    if (isFirst) {
                        initTimer();
                        isFirst = false;
                    }
                }
            }
        });
    }

    private MyReceiver myReceiver;

    @Override
    protected void onDestroy() {
        // Unregisters the receiver and stops every timer and the speech engine so nothing calls
        // back into a destroyed activity.
        if (myReceiver != null) {
            unregisterReceiver(myReceiver);
        }
        if (timer != null) {
            timer.cancel();
        }
        if (stopCount != null) {
            stopCount.cancel();
        }
        if (tipsTimer != null) {
            tipsTimer.cancel();
        }
        if (speech != null) {
            speech.shutdown();
        }
        super.onDestroy();

    }

    private Button aq_stop_check_bt;
    private View aq_header;

    /**
     * Wires the header back, save and stop buttons to onClick; the save and stop buttons are made
     * visible here.
     */
    private void initView() {
        backBt = (ImageButton) findViewById(R.id.header_back);
        backBt.setOnClickListener(this);
        saveBt = (ImageButton) findViewById(R.id.header_save);
        saveBt.setOnClickListener(this);
        saveBt.setVisibility(View.VISIBLE);
        aq_stop_check_bt = (Button) findViewById(R.id.aq_stop_check_bt);
        aq_stop_check_bt.setOnClickListener(this);
        aq_stop_check_bt.setVisibility(View.VISIBLE);
        aq_header = findViewById(R.id.aq_header);
    }

    @Override
    protected void onResume() {
        // When connected, the chart fragment for the current orientation is attached and the tips
        // timer started; otherwise a device search begins. The listener is registered in both
        // cases.
        if (BlueToolService.getIsConnection()) {
            initHorVerScreen();
            initTipsTimer();
        } else {
            blueLibClass.searchBlueDevice();
        }
        initBlueListener();
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // When connected, the fragment is rebuilt for the new orientation; when disconnected and
        // turned to landscape, portrait is requested after the base handling.
        boolean isChange = false;
        if (BlueToolService.getIsConnection()) {
            initHorVerScreen();
        } else if (!BlueToolService.getIsConnection() && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isChange = true;
        }
        super.onConfigurationChanged(newConfig);

        if (isChange) {
            // 设置不能横向旋转
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            isLandscape = false;
        }
    }

    private void changeToPortrait() {
        // A new portrait fragment is built each time with the disconnection view enabled;
        // commitAllowingStateLoss lets this run from callbacks that may arrive after state has
        // been saved.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        isLandscape = false;
        aq_header.setVisibility(View.VISIBLE);
        aq_stop_check_bt.setVisibility(View.VISIBLE);
        fragment = new TempChartFragment();
        fragment.setShowList(chartlist, list);
        fragment.setChartToolVisiable(false);
        fragment.setIsOperation(false);
        fragment.setIsDefaultPoint(true);
        fragment.setDisConnectShow(true);
        fragment.setShowRecord(true);
        fragmentTransaction.replace(R.id.aq_content, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * 自适应横竖屏问题
     */
    private void initHorVerScreen() {
        // Existing fragments are reused and given the current lists again, so the chart keeps its
        // history across rotations. The header and stop button are hidden in landscape.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
            aq_header.setVisibility(View.GONE);
            aq_stop_check_bt.setVisibility(View.GONE);
            if (hsfragment == null) {
                hsfragment = new TempChartHSFragment();
                hsfragment.setIsOperation(false);
                hsfragment.setShowRecord(true);
                hsfragment.setIsDefaultPoint(true);
            }
            // The landscape chart receives only the sample count, not the sampled list itself.
            hsfragment.setShowList(chartlist, list.size());
            fragmentTransaction.replace(R.id.aq_content, hsfragment);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            isLandscape = false;
            aq_header.setVisibility(View.VISIBLE);
            aq_stop_check_bt.setVisibility(View.VISIBLE);
            if (fragment == null) {
                fragment = new TempChartFragment();
                fragment.setShowList(chartlist, list);
                fragment.setChartToolVisiable(false);
                fragment.setIsOperation(false);
                fragment.setIsDefaultPoint(true);
            }
            fragment.setShowRecord(true);
            fragment.setDisConnectShow(false);
            fragmentTransaction.replace(R.id.aq_content, fragment);
        }
        fragmentTransaction.commitAllowingStateLoss();
        // The tips are re-shown after 50 ms, so the lookup runs after the committed transaction
        // has been applied and the new fragment's views exist.
        if (tipsCheck) {
            loopHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    showTips();
                }
            }, 50);
        }
    }

    /**
     * 初始化时间
     */
    private void initTimer() {
        // The countdown is created only when the timer setting is on and none exists. Its length
        // is the duration in seconds times 1000 plus 50, so 60 gives 60050 ms, unless laveTime
        // holds the time left from an earlier countdown.
        if (setting.isTimer() && stopCount == null) {
            int duration = setting.getDuration() * 1000 + 50;
            if (laveTime != -1) {
                duration = (int) laveTime;
            }
            stopCount = new MyCount(duration, 1000);// 毫秒，间隔时间
            stopCount.start();
        }
        // Sampling starts at once and repeats every RefreshTime ms. Each tick keeps only the last
        // queued point and clears the queue, so three readings within one tick yield one sample,
        // and a tick with no reading passes null and adds nothing.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                String result = null;

                @Override
                public void run() {

                    synchronized (pointList) {
                        if (pointList.size() != 0) {
                            result = pointList.get(pointList.size() - 1);
                            pointList.clear();
                        } else {
                            result = null;
                        }
                    }

                    // Runs on the Timer thread; list is appended there, while the chart refresh is
                    // posted to the UI thread.
                    getMeasuringData(result);
                }
            }, 0, RefreshTime);
        }
    }

    /**
     * 初始化连接Tips提示
     */
    private void initTipsTimer() {
        // Ticks every 2 s starting at once; a tick that finds showTips still true, meaning no
        // reading arrived since the previous tick, posts showTips to the UI thread, then re-arms
        // the flag.
        if (tipsTimer == null) {
            tipsTimer = new Timer();
            tipsTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    if (showTips) {
                        loopHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                showTips();
                            }
                        });
                    }
                    showTips = true;
                }
            }, 0, 2000);
        }
    }

    /**
     * 显示Tips提示消息
     */
    private void showTips() {
        // Replaces the temperature views with tip text in whichever of the views the current
        // fragment layout contains.
        tipsCheck = true;
        View t = findViewById(R.id.temperature0);
        View t1 = findViewById(R.id.temperature1);
        View t2 = findViewById(R.id.temperature);
        TextView tips = (TextView) findViewById(R.id.tips_test);
        TextView tips0 = (TextView) findViewById(R.id.tips_test0);
        TextView tips1 = (TextView) findViewById(R.id.tips_test1);
        if (t != null) {
            t.setVisibility(View.INVISIBLE);
        }
        if (t1 != null) {
            t1.setVisibility(View.INVISIBLE);
        }
        if (t2 != null) {
            t2.setVisibility(View.INVISIBLE);
        }
        if (tips != null) {
            tips.setVisibility(View.VISIBLE);
            tips.setText(getString(R.string.tips_test));
        }
        if (tips0 != null) {
            tips0.setVisibility(View.VISIBLE);
            tips0.setText(getString(R.string.tips_test));
        }
        if (tips1 != null) {
            tips1.setVisibility(View.VISIBLE);
            tips1.setText(getString(R.string.tips_test));
        }
    }

    /**
     * 隐藏Tips提示消息
     */
    private void hideTips() {
        // Undoes showTips only if tips are currently shown, then clears tipsCheck.
        if (tipsCheck) {
            TextView t = (TextView) findViewById(R.id.temperature0);
            TextView t1 = (TextView) findViewById(R.id.temperature1);
            TextView t2 = (TextView) findViewById(R.id.temperature);
            View tips = findViewById(R.id.tips_test);
            View tips0 = findViewById(R.id.tips_test0);
            View tips1 = findViewById(R.id.tips_test1);
            if (t != null) {
                t.setVisibility(View.VISIBLE);
            }
            if (t1 != null) {
                t1.setVisibility(View.VISIBLE);
            }
            if (t2 != null) {
                t2.setVisibility(View.VISIBLE);
            }
            if (tips != null) {
                tips.setVisibility(View.INVISIBLE);
            }
            if (tips0 != null) {
                tips0.setVisibility(View.INVISIBLE);
            }
            if (tips1 != null) {
                tips1.setVisibility(View.INVISIBLE);
            }
            tipsCheck = false;
        }
    }

    /**
     * 刷新列表和表图
     */
    private void refreshListChart() {
        // Delayed 50 ms on the UI thread, and it updates only the fragment that matches the
        // current orientation, passing the same list objects.
        loopHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (QuickMeasurementActivity.this != null && !QuickMeasurementActivity.this.isFinishing()) {
                    if (!isLandscape && fragment != null) {
                        fragment.showData(dt8889);
                        fragment.setRefreshList(chartlist, list, false);
                    } else if (isLandscape && hsfragment != null) {
                        hsfragment.showData(dt8889);
                        hsfragment.setRefreshList(chartlist, false, list.size());
                    }
                }
            }
        }, 50);
    }

    /**
     * 重新获得新的温度值
     */
    private void getMeasuringData(String result) {
        // Null means no new sample, in which case nothing is added or refreshed.
        if (result != null) {
            list.add(resultToDataDeatil(result));
            refreshListChart();
        }
    }

    /**
     * 讲温度值转换为DataDetail对象
     */
    public DataDetail resultToDataDeatil(String result) {
        // Stamps the value with the current time in yyyy-MM-dd HH:mm:ss form; Float.parseFloat
        // throws NumberFormatException on a non-numeric string.
        Date now = new Date();
        DateFormat d1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String newStr = d1.format(now);
        return new DataDetail(newStr, Float.parseFloat(result));
    }

    @Override
    public void onClick(View v) {
        if (v == backBt) {
            // Leaving asks for confirmation instead of finishing directly.
            showConfirmDialog(getResources().getString(R.string.give_up_measure));
        } else if (v == aq_stop_check_bt) {
            // Stop needs at least one sample. It cancels the timers without clearing them and sets
            // isStop so later readings are ignored before opening the save screen.
            if (list.isEmpty()) {
                UIUtil.toast(this, getString(R.string.no_record_data));
            } else {
                if (stopCount != null) {
                    stopCount.cancel();
                }
                if (timer != null) {
                    timer.cancel();
                }
                isStop = true;
                gotoSaveMeasurementActivity();
            }
        } else if (v == saveBt) {
            // Save needs at least one sample. It cancels and clears both timers and resets isFirst
            // and isStop, so the next reading restarts sampling; the countdown then resumes from
            // laveTime if one had ticked. The list is not cleared.
            if (list.isEmpty()) {
                UIUtil.toast(this, getString(R.string.no_record_data));
            } else {
                if (stopCount != null) {
                    stopCount.cancel();
                    stopCount = null;
                }
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                isFirst = true;
                isStop = false;
                gotoSaveMeasurementActivity();
            }
        }
    }

    /**
     * 进入SaveMeasurementActivity
     */
    private void gotoSaveMeasurementActivity() {
        Intent intent = new Intent(this, SaveMeasurementActivity.class);
        // The static field receives this same list object, so later samples added here also appear
        // there.
        SaveMeasurementActivity.list = list;
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back is consumed and routed to the confirmation dialog; other keys get the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            showConfirmDialog(getResources().getString(R.string.give_up_measure));
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * 显示自定义的确认Dialog
     */
    public void showConfirmDialog(String message) {
        // 自定义对话框
        final Dialog myDialog = new Dialog(QuickMeasurementActivity.this, R.style.CustomDialog);

        // The OK button finishes the activity and the cancel button only closes the dialog.
        myDialog.setContentView(R.layout.custom_confirm_dialog);
        TextView msgTv = (TextView) myDialog.findViewById(R.id.dialog_message);
        msgTv.setText(message);

        Button cancelBt = (Button) myDialog.findViewById(R.id.dialog_button_cancel);

        cancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });

        Button okBt = (Button) myDialog.findViewById(R.id.dialog_button_ok);
        okBt.setSelected(true);
        okBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                QuickMeasurementActivity.this.finish();
            }
        });

        // 设置点击外部是否消失对话框
        myDialog.setCanceledOnTouchOutside(false);

        myDialog.show();
    }

    /**
     * 定时任务
     */
    class MyCount extends CountDownTimer {

        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {// 当计时结束时调用
            // When the countdown ends, sampling is stopped and the save screen opens with the
            // samples gathered so far.
            if (stopCount != null) {
                stopCount.cancel();
            }
            if (timer != null) {
                timer.cancel();
            }
            gotoSaveMeasurementActivity();

        }

        @Override
        public void onTick(long millisUntilFinished) {// 每个间隔回调一次，记录剩余时间
            // Storing the time left lets initTimer resume the countdown rather than restart it.
            laveTime = millisUntilFinished;
        }
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);
        // When the user returns while connected, the disconnection panel is hidden, the reading
        // panel shown and rotation re-enabled.
        if (BlueToolService.getIsConnection()) {
            View info_layout2 = findViewById(R.id.info_lay2);
            View disconnection = findViewById(R.id.am_info_lay1);
            if (disconnection != null) {
                disconnection.setVisibility(View.GONE);
            }
            if (info_layout2 != null) {
                info_layout2.setVisibility(View.VISIBLE);
            }
            getMeasuringData(null);
            // 设置能横向旋转
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

}
