/*
 * Runs a live temperature inspection for one product template: it loads the product's parts and
 * their settings, takes readings, checks each against the current part's limits, and drives a
 * portrait or landscape chart fragment. Readings arrive either from the Bluetooth library callback
 * or from a broadcast. Both paths update the shared counters, chartlist and pointList, then either
 * start the timers or refresh the chart. A Timer then samples the newest buffered reading every
 * RefreshTime milliseconds into the active part's detail list. The step buttons switch the active
 * part, open a new PartRecordData and reset the session. Save hands all records to the save screen
 * through a static field.
 */
package com.lorbevo.temperature.activity;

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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.blue.BlueLibClass;
import com.lorbevo.blue.BluetoothStateClass;
import com.lorbevo.blue.DeviceTypeClass;
import com.lorbevo.blue.obj.BaseIthermoDataObj;
import com.lorbevo.blue.obj.DataObjMode;
import com.lorbevo.temperature.adapter.ModeCategoryItemStepAdapter;
import com.lorbevo.temperature.common.InitInterface;
import com.lorbevo.temperature.common.PartRecordData;
import com.lorbevo.temperature.dao.PartTemplateDAO;
import com.lorbevo.temperature.dao.SettingDAO;
import com.lorbevo.temperature.fragment.TempChartFragment;
import com.lorbevo.temperature.fragment.TempChartHSFragment;
import com.lorbevo.temperature.model.DT8889;
import com.lorbevo.temperature.model.DataDetail;
import com.lorbevo.temperature.model.PartTemplate;
import com.lorbevo.temperature.model.ProductTemplate;
import com.lorbevo.temperature.model.Setting;
import com.lorbevo.temperature.receiver.MyReceiver;
import com.lorbevo.temperature.service.BlueToolService;
import com.lorbevo.temperature.service.SettingService;
import com.lorbevo.temperature.util.AndroidUtil;
import com.lorbevo.temperature.util.UIUtil;
import com.lorbevo.temperature.widget.PopupMenu;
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
 * @Description 项目检测界面(分为设备模式、装配模式和温度类型三种)
 */
public class ModeCateListItemDetectActivity extends BaseActivity implements
        View.OnClickListener, InitInterface{
    /** 返回 */
    private ImageButton back;
    /** 保存 */
    private ImageButton save;
    /**
     * Created in initPartList only when a product was passed. It speaks readings when the current
     * part's setting enables voice.
     */
    private TextToSpeech speech;
    private TextView title;
    /** 上一步 */
    private Button previous;
    /** 步骤选择器 */
    private Button selector;
    /** 下一步 */
    private Button next;
    /** 不良类型 */
    private Button defectiveProducts;
    /** 设备和温度的操作面板 */
    private RelativeLayout operatorLayout1;
    /** 装配的操作面板 */
    private RelativeLayout operatorLayout2;
    /** 当前模式 */
    private String modeCategory = "";
    /** 检测项目 */
    private ProductTemplate product = null;
    /**
     * Step picker opened by the selector button. It is dismissed on rotation because its height
     * comes from the screen height at the time it was shown.
     */
    private PopupMenu popup;
    /**
     * Built when the activity is constructed, so on the main thread. Its posts therefore run on
     * the UI thread, including those made from Timer threads.
     */
    private Handler loopHandler = new Handler();
    /** 刷新间隔 */
    private long RefreshTime = 2000;
    /** 是否在横屏模式，false竖屏、true横屏 */
    boolean isLandscape = false;
    /** 标题、按钮和步骤等的View */
    private View header = null;
    /**
     * Hidden together with header in landscape so the chart fragment fills the screen.
     */
    private LinearLayout operationLayout = null;
    /**
     * One entry is appended on start and on every step change, revisits included. The last entry
     * is always the active record.
     */
    private List<PartRecordData> listPartRecordData = null;
    /**
     * Parts of the product in DAO order; currentSelect indexes both this list and listSetting in
     * parallel.
     */
    private List<PartTemplate> listPart = null;
    private List<Setting> listSetting = null;
    /**
     * Every raw reading of the current session, sampled or not. It is cleared by backToMeasure on
     * each step change.
     */
    private List<DataDetail> chartlist = new ArrayList<DataDetail>();
    /**
     * Kept within 0..listPart.size()-1 by the previous, next and selector handlers.
     */
    private int currentSelect = 0;
    private List<String> listStep = null;
    /** 测量到的数据 */
    private List<String> pointList = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Non-null means a sampling session is running or was cancelled. initTimer builds a new one
     * only when this is null.
     */
    private Timer timer;
    /** 剩余时间 */
    private long laveTime = -1;
    /** 最高最低温度 */
    private float maxTemp = 0.0f;
    /**
     * Starts very high so the first sampled value becomes the minimum.
     */
    private float minTemp = 100000000.0f;
    /** 合格数 */
    private long passSize = 0;
    /** 合格数总数 */
    private long totalPassSize = 0;
    /** 总数 */
    private long totalSize = 0;
    /**
     * True while tip text is shown in place of the temperature views. hideTips acts only when it
     * is set, and initHorVerScreen re-applies the tips after swapping fragments.
     */
    private boolean tipsCheck = false;
    private MyReceiver myReceiver;
    private TempChartFragment fragment;
    private TempChartHSFragment hsfragment;
    /**
     * False while a duration countdown runs. It is true initially and again after MyCount
     * finishes.
     */
    private boolean isFinishCount = true;
    private Timer tipsTimer;
    /**
     * Cleared by every reading and set back to true by each 2 s tipsTimer tick. The tips appear
     * whenever a whole tick passes with no reading.
     */
    private boolean showTips = true;
    /**
     * True until the first reading of a session. That reading starts the timers; later readings
     * refresh the chart directly.
     */
    private boolean isFirst = true;
    /**
     * Detail list of the newest PartRecordData; sampled values are appended here.
     */
    private List<DataDetail> currentlistDetail;
    /**
     * Parser whose string fields (strRTIR, strRTUnit, and so on) are filled by its Release* calls.
     */
    private Protocal8889 protocalData = new Protocal8889();
    private DT8889 dt8889;
    /**
     * Latest readings as Celsius strings, after any Fahrenheit conversion.
     */
    private String strRTIR, strRTMax, strRTMin, strRTAVG;
    private MyCount stopCount;
    private BlueLibClass blueLibClass;

	/**
	 * Order matters: initPartList must run before InitData, which reads listPart and product.
	 * InitView must run before InitListener, which dereferences the buttons it finds.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mode_cate_list_item_detect);
        // Expected values are "equipment", "assembly" or "temperature"; each selects panels,
        // colours and chart calls.
        modeCategory = getIntent().getStringExtra("category");
        product = (ProductTemplate) getIntent().getSerializableExtra("product");
        initPartList();
        InitView();
        InitListener();
        InitData();
        initReceiverData();

        // On disconnect in landscape, the activity is forced back to portrait with a fresh chart.
        // In portrait it swaps the info panels for the disconnected panel and wires its buttons.
        // It returns early if any of the three panels is absent from the current layout.
        setShowDisConnectionListener(new ShowDisConnectionListener() {
            @Override
            public void onDisconnection() {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    changeToPortrait();
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    View infoLayout = ModeCateListItemDetectActivity.this.findViewById(R.id.info_lay2);
                    View disLayout = ModeCateListItemDetectActivity.this.findViewById(R.id.am_info_lay1);
                    View infoLayout1 = ModeCateListItemDetectActivity.this.findViewById(R.id.info_lay1);
                    if (infoLayout == null || infoLayout1 == null || disLayout == null) {
                        return;
                    }
                    disLayout.setVisibility(View.VISIBLE);
                    infoLayout1.setVisibility(View.GONE);
                    infoLayout.setVisibility(View.GONE);

                    disLayout.findViewById(R.id.bluetooth_icon).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openConnectDialog();
                        }
                    });

                    disLayout.findViewById(R.id.am_help).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //启动安卓手机蓝牙帮助
                            Intent intent = new Intent(ModeCateListItemDetectActivity.this,
                                    BlueToothHelpViewPaperActivity.class);
                            startActivity(intent);
                        }
                    });
                }

            }
        });

        // Shows the click-tips dialog after 1 s unless a reading has already cleared showTips.
        loopHandler.postDelayed(new Runnable() {
            public void run() {
                if (showTips) {
                    showTipsDialog(getString(R.string.tips_click));
                }
            }
        }, 1000);

        // Only fetches the singleton here; the callback is attached in onResume, so this screen
        // receives data only once resumed.
        this.initBlue();
    }

    private void initBlue() {
        blueLibClass = BlueLibClass.getInstance();

    }
    private void initBlueListener() {
        // Re-registered on every onResume, replacing whatever callback another screen set on the
        // shared instance.
        blueLibClass.setBluetoothCallback(new BlueLibClass.BlueCallBack() {
            @Override
            public void onServiceInit(boolean b) {

            }

            @Override
            public void onInitState(boolean b) {
                // Starts a device search on successful initialisation, unless the service is
                // already flagged as connected.
                if (b && !BlueToolService.connFlag) {
                    blueLibClass.searchBlueDevice();
                }
            }

            @Override
            public void onDeviceType(DeviceTypeClass deviceTypeClass) {

            }

            @Override
            public void onDataObject(BaseIthermoDataObj baseIthermoDataObj) {

            }

            @Override
            public void onDataByteCallBack(byte[] buf, DataObjMode mode) {
                switch (mode) {
                    case RealTimeData:
                        //处理实时数据
                        protocalData.ReleaseRTPacket(buf);
                        hideTips();
                        dt8889 = new DT8889();
                        // A unit containing 'F' means the meter sent Fahrenheit. The stored unit
                        // setting is switched from 0 to 1 to follow the meter, and the else branch
                        // switches it back.
                        if (protocalData.strRTUnit.indexOf('F') != -1) {

                            if (SettingService.getInstance(getApplicationContext()).getTempUnit() == 0) {
                                SettingService.getInstance(getApplicationContext()).setTempUnit(1);
                            }

                            // Converts to Celsius as (F - 32) / 1.8, so 98.6 gives about 37.0.
                            // Dividing by the double 1.8 makes String.valueOf print a double.
                            strRTIR = String.valueOf((Float.parseFloat(protocalData.strRTIR) - 32.0f) / 1.8);
                            strRTMax = String.valueOf((Float.parseFloat(protocalData.strRTMax) - 32.0f) / 1.8);
                            strRTMin = String.valueOf((Float.parseFloat(protocalData.strRTMin) - 32.0f) / 1.8);
                            strRTAVG = String.valueOf((Float.parseFloat(protocalData.strRTAVG) - 32.0f) / 1.8);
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

                        // Marks that a reading arrived, so the next tipsTimer tick will not show
                        // the tips.
                        showTips = false;
                        if (isTipsDialogShowing()) {
                            cancelTipsDialog();
                        }
                        // Limits are inclusive: with min 20 and max 80, a reading of 80.0 passes
                        // and 80.1 is defective. Float.parseFloat throws if strRTIR is not
                        // numeric.
                        Setting setting = listSetting.get(currentSelect);
                        boolean isDefective = false;
                        float value = Float.parseFloat(strRTIR);
                        if (value > setting.getMaxTemp() || value < setting
                                .getMinTemp()) {
                            isDefective = true;
                        } else {
                            totalPassSize++;
                        }
                        totalSize++;
                        if (setting.isAlarm()) {
                            playSound(Float.parseFloat(dt8889.strRTIR), setting.getVoiceType());
                        }
                        // Skips speaking while speech is in progress, so readings that arrive
                        // during speech are not announced. QUEUE_FLUSH drops anything queued.
                        if (setting.isVoice() && !speech.isSpeaking()) {
                            speech.speak("" + AndroidUtil
                                            .converAppTemp(ModeCateListItemDetectActivity.this,
                                                    Float.valueOf(dt8889.strRTIR)),
                                    TextToSpeech.QUEUE_FLUSH, null);
                        }
                        // Buffered for the sampling Timer, which keeps only the newest entry per
                        // tick.
                        pointList.add(strRTIR);
                        DataDetail dd = resultToDataDeatil(dt8889.strRTIR);
                        dd.setDefective(isDefective);
                        chartlist.add(dd);
                        // The first reading starts the sampling and tips timers, which drive
                        // refreshes from then on. Later readings also refresh the chart directly.
                        if (isFirst) {
                            initTimer();
                            isFirst = false;
                        } else {
                            refreshListChart();
                        }
                        break;
                    // Log and memory packets are parsed into protocalData but do not touch the
                    // chart.
                    case LogoInfoData:
                        protocalData.ReleaseLogMessagePacket(buf);
                        break;
                    case MemoryInfoData:
                        protocalData.ReleaseMemMessagePacket(buf);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onConnectState(BluetoothStateClass bluetoothStateClass, String s) {
                // Looked up at callback time because the panels belong to whichever layout is
                // currently shown.
                final View infoLayout = findViewById(R.id.info_lay2);
                final View infoLayout1 = findViewById(R.id.
                        info_lay1);
                final View disLayout = findViewById(R.id.am_info_lay1);
                switch (bluetoothStateClass) {
                    // Marks the service connected and stops searching. It shows the info panel and
                    // allows sensor rotation. getMeasuringData(null) records nothing.
                    case connectSuccess:
                        BlueToolService.connFlag = true;
                        blueLibClass.stopSearchBlueDevice();
                        if (disLayout != null) disLayout.setVisibility(View.GONE);
                        if (infoLayout != null) infoLayout.setVisibility(View.VISIBLE);
                            getMeasuringData(null);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        break;
                    // Restarts searching, then mirrors the disconnect listener registered in
                    // onCreate.
                    case connectDisconnect:
                        BlueToolService.connFlag = false;
                        blueLibClass.searchBlueDevice();
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            changeToPortrait();
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        } else if (infoLayout != null && infoLayout1 != null && disLayout != null) {
                            disLayout.setVisibility(View.VISIBLE);
                            infoLayout1.setVisibility(View.GONE);
                            infoLayout.setVisibility(View.GONE);

                            disLayout.findViewById(R.id.bluetooth_icon).
                                    setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            openConnectDialog();
                                        }
                                    });

                            disLayout.findViewById(R.id.am_help).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    //启动安卓手机蓝牙帮助
                                    Intent intent = new Intent(ModeCateListItemDetectActivity.this,
                                            BlueToothHelpViewPaperActivity.class);
                                    startActivity(intent);
                                }
                            });
                        }
                        // Drops the last reading, so chart refreshes that follow receive null.
                        dt8889 = null;
                        break;
                    // Keeps searching in a loop until a device is connected.
                    case searchOver:
                        Log.e("searchOver", "3.0搜索完毕");
                        if (!blueLibClass.isConnected()) {
                            blueLibClass.searchBlueDevice();
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onDevices(BluetoothDevice bluetoothDevice, DeviceTypeClass deviceTypeClass) {

            }

        });
    }

    /**
     * Broadcast path for readings: the four values arrive as strings in the extras and are used
     * without unit conversion. Handling otherwise matches the RealTimeData branch.
     */
    public void initReceiverData() {
        myReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lorbevo.temperature.service.receiver");
        // On API 33 and later the flagged overload is used; RECEIVER_NOT_EXPORTED stops broadcasts
        // from other apps reaching this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(myReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(myReceiver, filter);
        }
        myReceiver.setOnReceive(new MyReceiver.Receive() {

            @Override
            public void callBack(Context ctx, Intent intent) {
                hideTips();
                // Assumes the intent carries extras; a missing strRTIR makes parseFloat below
                // throw.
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
                // Classified against the current part's limits, with the same inclusive bounds as
                // the Bluetooth path.
                Setting setting = listSetting.get(currentSelect);
                boolean isDefective = false;
                float value = Float.parseFloat(strRTIR);
                if (value > setting.getMaxTemp() || value < setting
                        .getMinTemp()) {
                    isDefective = true;
                } else {
                    totalPassSize++;
                }
                totalSize++;
                if (setting.isAlarm()) {
                    playSound(Float.parseFloat(dt8889.strRTIR), setting.getVoiceType());
                }
                if (setting.isVoice() && !speech.isSpeaking()) {
                    speech.speak("" + AndroidUtil
                                    .converAppTemp(ModeCateListItemDetectActivity.this,
                                            Float.valueOf(dt8889.strRTIR)),
                            TextToSpeech.QUEUE_FLUSH, null);
                }
                pointList.add(strRTIR);
                DataDetail dd = resultToDataDeatil(dt8889.strRTIR);
                dd.setDefective(isDefective);
                chartlist.add(dd);
                if (isFirst) {
                    initTimer();
                    isFirst = false;
                } else {
                    refreshListChart();
                }
            }
        });
    }

	@Override
	protected void onDestroy() {
        // Stops the receiver, timers, countdown and speech before super.onDestroy so none of them
        // call back into a destroyed activity.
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

    @Override
    protected void onResume() {
        // Rebuilds the chart fragment for the current orientation only when connected. The
        // Bluetooth callback is re-attached on every resume.
        if (BlueToolService.getIsConnection())
            initHorVerScreen();
        initBlueListener();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Builds the steps and their settings before any view work. If the product is missing,
     * listSetting and speech stay null.
     */
    private void initPartList() {
        listStep = new ArrayList<String>();
        listPartRecordData = new ArrayList<PartRecordData>();
        if (product != null) {
            PartTemplateDAO partDao = new PartTemplateDAO(this);
            listPart = partDao.findAllByProductID(product.getProductID());
            if (listPart == null) {
                // Fails fast when the DAO returns no list, and likewise below when any part lacks
                // a setting, so every part always has a matching Setting at the same index.
                throw new NullPointerException("the ListPart is not allow null!");
            }
            SettingDAO sDao = new SettingDAO(this);
            listSetting = new ArrayList<Setting>();
            for (PartTemplate pt : listPart) {
                listStep.add(pt.getPartName());
                Setting sTemp = sDao.findSetting(product.getProductID(),
                        pt.getPartID());
                if (sTemp == null) {
                    throw new NullPointerException("the Setting is not allow null!");
                }
                listSetting.add(sTemp);
            }
            // Opens the record for step 0; currentlistDetail points at its detail list.
            listPartRecordData
                    .add(new PartRecordData(listPart.get(currentSelect)
                            .getPartName(), product.getProductName(),
                            listSetting.get(currentSelect)));
            currentlistDetail = listPartRecordData.get(currentSelect)
                    .getListDataDetail();
            // A sample rate of 2 seconds gives a 2000 ms period.
            RefreshTime = listSetting.get(currentSelect).getSampleRate() * 1000;
            if (listSetting.get(currentSelect).isAlarm()) {
                setMaxAndMinTemp(listSetting.get(currentSelect).getMinTemp(),
                        listSetting.get(currentSelect).getMaxTemp());
            }
            // The engine is created with no init listener; the language is set to the device's
            // default locale.
            speech = new TextToSpeech(this, null);
            speech.setLanguage(Locale.getDefault());
            initDurationTimer();
        }
    }

    private void initView() {
        back = (ImageButton) findViewById(R.id.header_text_left);
        save = (ImageButton) findViewById(R.id.header_text_right);
        title = (TextView) findViewById(R.id.header_text_title);
        previous = (Button) findViewById(R.id.amclie_operator_previous);
        selector = (Button) findViewById(R.id.amclie_operator_selector);
        next = (Button) findViewById(R.id.amclie_operator_next);
        defectiveProducts = (Button) findViewById(R.id.amclie_operator_defective);

        operatorLayout1 = (RelativeLayout) findViewById(R.id.operationLayout1);
        operatorLayout2 = (RelativeLayout) findViewById(R.id.operationLayout2);
        header = findViewById(R.id.amclie_header);
        operationLayout = (LinearLayout) findViewById(R.id.operationLayout);
    }

    private void initDurationTimer() {
        // Runs only when the current part's setting enables a timer.
        if (listSetting.get(currentSelect).isTimer()) {
            // Cancels any running countdown first, so only one MyCount exists at a time.
            if (stopCount != null) {
                stopCount.cancel();
                stopCount = null;
            }
            // Seconds converted to ms plus 60 ms; a 30 s duration gives 30060 ms, ticking every
            // 1000 ms.
            int duration = listSetting.get(currentSelect).getDuration() * 1000
                    + 60;
            stopCount = new MyCount(duration, 1000);
            stopCount.start();
            isFinishCount = false;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Dismissed because its size was computed for the old orientation.
        if (popup != null && popup.isShow()) {
            popup.dismiss();
        }
        boolean needChange =false;

        // When connected, the chart is switched to match the new orientation. When disconnected, a
        // landscape change is reverted to portrait after super runs.
        if (BlueToolService.getIsConnection())
            initHorVerScreen();
        else if(!BlueToolService.getIsConnection()){
            if( newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
                needChange=true;
            }
        }

        super.onConfigurationChanged(newConfig);

        if(needChange) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            isLandscape=false ;
        }
    }

    /**
     * Always builds a new portrait fragment in its disconnected state, showing both lists.
     */
    private void changeToPortrait() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        isLandscape = false;
        header.setVisibility(View.VISIBLE);
        operationLayout.setVisibility(View.VISIBLE);
        fragment = new TempChartFragment();
        fragment.setShowList(chartlist,currentlistDetail);
        fragment.setChartToolVisiable(false);
        fragment.setIsOperation(false);
        fragment.setIsDefaultPoint(true);
        fragment.setDisConnectShow(true);
        fragment.setShowRecord(true);
        fragmentTransaction.replace(R.id.amclie_content, fragment);
        // Allows state loss because this can run from a Bluetooth callback after the activity's
        // state has been saved.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Reuses fragment instances across rotations, creating each once, and refreshes their data
     * before swapping them in.
     */
    private void initHorVerScreen() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
            // Landscape hides the header and operation panel so the chart can fill the screen.
            header.setVisibility(View.GONE);
            operationLayout.setVisibility(View.GONE);
            if (hsfragment == null) {
                hsfragment = new TempChartHSFragment(modeCategory);
                hsfragment.setIsOperation(false);
                hsfragment.setIsDefaultPoint(true);
            }
            hsfragment.setShowRecord(true);
            // The landscape fragment receives only the count of sampled details, not the list.
            hsfragment.setShowList(chartlist, currentlistDetail.size());
            if (fragment != null) {
                fragment.setDisConnectShow(false);
            }
            fragmentTransaction.replace(R.id.amclie_content, hsfragment);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            isLandscape = false;
            header.setVisibility(View.VISIBLE);
            operationLayout.setVisibility(View.VISIBLE);
            if (fragment == null) {
                fragment = new TempChartFragment(modeCategory);
                fragment.setShowList(chartlist,currentlistDetail);
                fragment.setChartToolVisiable(false);
                fragment.setIsOperation(false);
                fragment.setIsDefaultPoint(true);

            }
            fragment.setShowRecord(true);
            fragmentTransaction.replace(R.id.amclie_content, fragment);
        }
        fragmentTransaction.commitAllowingStateLoss();
        // Tips are re-shown 50 ms after the swap so the new fragment's tip views exist when looked
        // up.
        if (tipsCheck) {
            loopHandler.postDelayed(new Runnable() {
                public void run() {
                    showTips();
                }
            }, 50);
        }
    }


    /**
     * Posted 100 ms later on the UI thread, and skipped once the activity is finishing. It picks
     * the fragment from isLandscape and the call set from the mode.
     */
    private void refreshListChart() {
        loopHandler.postDelayed(new Runnable() {
            public void run() {
                if (ModeCateListItemDetectActivity.this != null
                        && !ModeCateListItemDetectActivity.this.isFinishing())
                    if (!isLandscape && fragment != null) {
                        // Equipment shows the reading and lists. Assembly also passes pass and
                        // total counts. Temperature passes the part's length time.
                        if ("equipment".equals(modeCategory)) {
                            fragment.showData(dt8889);
                            fragment.setRefreshList(chartlist, currentlistDetail, false);
                        } else if ("assembly".equals(modeCategory)) {
                            fragment.showDataAS(dt8889,(int)totalPassSize,(int)totalSize);
                            fragment.setRefreshListByAS(chartlist, currentlistDetail, passSize, false);
                        } else if ("temperature".equals(modeCategory)) {
                            fragment.showDataTEMP(dt8889, listSetting.get(currentSelect).getLengthTime());
                            fragment.setRefreshListByTEMP(chartlist, currentlistDetail, listSetting
                                    .get(currentSelect).getLengthTime(), false);
                        }
                    } else if (isLandscape && hsfragment != null) {
                        if ("equipment".equals(modeCategory)) {
                            hsfragment.showData(dt8889);
                            hsfragment.setRefreshList(chartlist, false, currentlistDetail.size());
                        } else if ("assembly".equals(modeCategory)) {
                            hsfragment.showDataAS(dt8889,(int)totalPassSize,(int)totalSize);
                            hsfragment.setRefreshListByAS(chartlist, totalPassSize,
                                    false, currentlistDetail.size());
                        } else if ("temperature".equals(modeCategory)) {
                            hsfragment.showDataTEMP(dt8889, listSetting.get(currentSelect).getLengthTime());
                            hsfragment.setRefreshListByTEMP(chartlist, listSetting
                                            .get(currentSelect).getLengthTime(), false,
                                    currentlistDetail.size());
                        }
                    }
            }
        }, 100);
    }

    /**
     * Hides whichever temperature views exist and shows tip text in their place. Portrait and
     * landscape layouts use different ids, so each view is null-checked.
     */
    private void showTips() {
        tipsCheck = true;
        View t = findViewById(R.id.temperature0);
        View t1 = findViewById(R.id.temperature1);
        View t2 = findViewById(R.id.temperature);
        TextView tips = (TextView) findViewById(R.id.tips_test);
        TextView tips0 = (TextView) findViewById(R.id.tips_test0);
        TextView tips1 = (TextView) findViewById(R.id.tips_test1);
        if (t != null)
            t.setVisibility(View.INVISIBLE);
        if (t1 != null)
            t1.setVisibility(View.INVISIBLE);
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
     * Reverses showTips only when the tips are up, so every reading can call it cheaply.
     */
    private void hideTips() {

        if (tipsCheck) {
            TextView t = (TextView) findViewById(R.id.temperature0);
            TextView t1 = (TextView) findViewById(R.id.temperature1);
            TextView t2 = (TextView) findViewById(R.id.temperature);
            View tips = findViewById(R.id.tips_test);
            View tips0 = findViewById(R.id.tips_test0);
            View tips1 = findViewById(R.id.tips_test1);
            if (t != null)
                t.setVisibility(View.VISIBLE);
            if (t1 != null)
                t1.setVisibility(View.VISIBLE);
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
     * Runs once per session, because the timer is nulled when a step changes.
     */
    private void initTimer() {
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                String result = null;

                @Override
                public void run() {
                    // Takes the newest buffered reading and discards the rest. For a buffer of
                    // [21.0, 21.4, 21.7], only 21.7 is recorded; an empty buffer gives null and
                    // nothing is recorded.
                    synchronized (pointList) {
                        if (pointList.size() != 0) {
                            result = pointList.get(pointList.size() - 1);
                            pointList.clear();
                        } else {
                            result = null;
                        }
                    }

                    // Runs on the Timer thread. The chart update itself is posted to the UI
                    // handler by refreshListChart.
                    getMeasuringData(result);

                }
            }, 0, RefreshTime);
            // Every 2 s it shows the tips if no reading arrived since the previous tick, then
            // re-arms the flag for the next window.
            tipsTimer = new Timer();
            tipsTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (showTips) {
                        loopHandler.post(new Runnable() {
                            public void run() {
                                showTips();
                            }
                        });
                    }
                    showTips = true;
                }
            }, 0, 2000);
            // Restarts the duration countdown for the new session.
            initDurationTimer();
        }
    }

    /**
     * Resets the counters and raw readings for a new step. maxTemp and minTemp are kept across
     * steps.
     */
    private void backToMeasure() {
        showTips = true;
        loopHandler.postDelayed(new Runnable() {
            public void run() {
                if (showTips) {
                    showTipsDialog(getString(R.string.tips_click));
                }
            }
        }, 1000);
        passSize = 0;
        totalPassSize = 0;
        totalSize = 0;
        // With isFirst true, the next reading restarts sampling using the new RefreshTime.
        isFirst = true;
        // 清空
        chartlist.clear();
    }

    /**
     * Stamps the value with the current time to the second using the pattern yyyy-MM-dd HH:mm:ss.
     * It throws NumberFormatException for a non-numeric result.
     */
    public DataDetail resultToDataDeatil(String result) {
        Date now = new Date();
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String newStr = format.format(now);
        return new DataDetail(newStr, Float.parseFloat(result));
    }

    /**
     * Null input records nothing. Otherwise the value is classified, counted in passSize, folded
     * into the overall min and max, and appended to the active detail list.
     */
    private void getMeasuringData(String result) {
        if (result != null) {
            float value = Float.parseFloat(result);
            boolean isDefective = false;
            if (value > listSetting.get(currentSelect).getMaxTemp()
                    || value < listSetting.get(currentSelect).getMinTemp()) {
                isDefective = true;
            } else {
                passSize++;
            }

            if (maxTemp < value) {
                maxTemp = value;
            }
            if (minTemp > value) {
                minTemp = value;
            }

            DataDetail dd = resultToDataDeatil(result);
            dd.setDefective(isDefective);
            currentlistDetail.add(dd);
            refreshListChart();

        }
    }

    /**
     * Views must be found before InitListener attaches handlers to them.
     */
    @Override
    public void InitView() {
        initView();
        popup = new PopupMenu(this);
    }

    @Override
    public void InitListener() {
        previous.setOnClickListener(this);
        selector.setOnClickListener(this);
        next.setOnClickListener(this);
        back.setOnClickListener(this);
        save.setOnClickListener(this);
        defectiveProducts.setOnClickListener(this);
    }

    @Override
    public void InitData() {
        // Assembly mode does not show a step name on the selector.
        if (!"assembly".equals(modeCategory))
            this.initStep();
        showOperationLayoutAndTitle();
        save.setImageResource(R.drawable.icon_save);
        popup = new PopupMenu(this);
    }

    /**
     * 显示当前步骤名称
     */
    private void initStep() {
        if (listPart != null && listPart.size() > 0) {
            selector.setText(listPart.get(currentSelect).getPartName());
        }
    }

    /** 显示操作面板和标题 */
    private void showOperationLayoutAndTitle() {
        // -1 marks that no mode matched, which leaves the title colour unchanged. product must not
        // be null here.
        int textColor = -1;
        String textString = null;
        // 设置项目名称作为标题
        textString = product.getProductName();

        // Equipment and temperature share the first operation panel; assembly uses the second.
        if (modeCategory.equals("equipment")) {
            textColor = getResources().getColor(
                    R.color.mode_equipment_text_color);
            operatorLayout1.setVisibility(View.VISIBLE);
            operatorLayout2.setVisibility(View.GONE);
        } else if (modeCategory.equals("assembly")) {
            textColor = getResources().getColor(
                    R.color.mode_assembly_text_color);
            operatorLayout1.setVisibility(View.GONE);
            operatorLayout2.setVisibility(View.VISIBLE);
        } else if (modeCategory.equals("temperature")) {
            textColor = getResources().getColor(
                    R.color.mode_temperature_text_color);
            operatorLayout1.setVisibility(View.VISIBLE);
            operatorLayout2.setVisibility(View.GONE);
        }

        if (-1 != textColor) {
            this.title.setTextColor(textColor);
        }
        this.title.setText(textString);
    }

    @Override
    public void onClick(View view) {
        // The back button and the back key both ask for confirmation before finishing.
        if (view == back) {
            AndroidUtil.showConfirmDialog(this,
                    this.getResources()
                            .getString(R.string.give_up_measure),
                    new AndroidUtil.DialogCallback() {

                        @Override
                        public void onOkListener(View v) {
                            finish();
                        }

                        @Override
                        public void onCancelListener(View v) {

                        }
                    });
        } else if (view == previous) {
            switchPreviousStep();
        } else if (view == selector) {
            // Assembly sets no popup title. The popup width matches the selector and its height is
            // half the screen.
            if ("equipment".equals(modeCategory))
                popup.setTitle(this.getResources().getString(
                        R.string.mode_step));
            else if ("temperature".equals(modeCategory))
                popup.setTitle(this.getResources().getString(
                        R.string.mode_stage));
            popup.setWidthAndHeight(selector.getWidth(),
                    AndroidUtil.getDisplayMetrics(this).heightPixels / 2);
            popup.setAdapter(new ModeCategoryItemStepAdapter(this, listStep));
            popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectStep(position);
                    popup.dismiss();
                }
            });
            popup.showAt(selector);
        } else if (view == next) {
            switchNextStep();
        } else if (view == save) {
            // Save needs at least one sampled value in the current step.
            if (currentlistDetail.isEmpty()) {
                UIUtil.toast(this, getString(R.string.no_record_data));
            } else {
                // The timer is nulled only while the countdown is unfinished. After it finishes,
                // the cancelled Timer stays set, so initTimer will not build another one.
                if (timer != null) {
                    timer.cancel();
                    if (!isFinishCount) {
                        timer = null;
                    }
                }
                if (stopCount != null) {
                    stopCount.cancel();
                    stopCount = null;
                }
                skipToSave();
            }
        } else if (view == defectiveProducts) {
            // Only assembly mode has a defective-products flow; other modes ignore this button.
            if ("assembly".equals(modeCategory)) {
                if (timer != null) {
                    timer.cancel();
                    if (!isFinishCount) {
                        timer = null;
                    }
                }
                if (stopCount != null) {
                    stopCount.cancel();
                    stopCount = null;
                }
                skipToOperateAs();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AndroidUtil.showConfirmDialog(this,
                    this.getResources()
                            .getString(R.string.give_up_measure),
                    new AndroidUtil.DialogCallback() {

                        @Override
                        public void onOkListener(View v) {
                            finish();
                        }

                        @Override
                        public void onCancelListener(View v) {

                        }
                    });
            // Returning true consumes the back key so the dialog decides whether to finish.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /** 选择步骤 */
    private void selectStep(int pos) {
        // Any position opens a new record, even for the current step. The timer is cancelled and
        // the session reset either way.
        currentSelect = pos;
        selector.setText(listPart.get(currentSelect).getPartName());
        listPartRecordData.add(new PartRecordData(listPart.get(currentSelect)
                .getPartName(), product.getProductName(), listSetting
                .get(currentSelect)));
        currentlistDetail = listPartRecordData.get(listPartRecordData.size() - 1).getListDataDetail();
        RefreshTime = listSetting.get(currentSelect).getSampleRate() * 1000;

        if (listSetting.get(currentSelect).isAlarm()) {
            setMaxAndMinTemp(listSetting.get(currentSelect).getMinTemp(),
                    listSetting.get(currentSelect).getMaxTemp());
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
            backToMeasure();
        } else {
            backToMeasure();
        }
    }

    /** 上一步 */
    private void switchPreviousStep() {
        // At step 0 the index drops to -1 and is clamped back, with no other effect.
        currentSelect--;
        if (currentSelect < 0) {
            currentSelect = 0;
        } else {
            selector.setText(listPart.get(currentSelect).getPartName());
            listPartRecordData.add(new PartRecordData(listPart.get(currentSelect)
                    .getPartName(), product.getProductName(), listSetting
                    .get(currentSelect)));
            currentlistDetail = listPartRecordData.get(listPartRecordData.size() - 1)
                    .getListDataDetail();
            RefreshTime = listSetting.get(currentSelect).getSampleRate() * 1000;
            if (listSetting.get(currentSelect).isAlarm()) {
                setMaxAndMinTemp(listSetting.get(currentSelect).getMinTemp(),
                        listSetting.get(currentSelect).getMaxTemp());
            }
            if (timer != null) {
                timer.cancel();
                timer = null;
                backToMeasure();
            } else {
                backToMeasure();
            }
        }
    }

    /** 下一步 */
    private void switchNextStep() {
        // At the last step the index is clamped back to size - 1, with no other effect.
        currentSelect++;
        if (currentSelect > listPart.size() - 1) {
            currentSelect = listPart.size() - 1;
        } else {
            selector.setText(listPart.get(currentSelect).getPartName());
            listPartRecordData.add(new PartRecordData(listPart.get(currentSelect)
                    .getPartName(), product.getProductName(), listSetting
                    .get(currentSelect)));
            currentlistDetail = listPartRecordData.get(listPartRecordData.size() - 1)
                    .getListDataDetail();
            RefreshTime = listSetting.get(currentSelect).getSampleRate() * 1000;
            if (listSetting.get(currentSelect).isAlarm()) {
                setMaxAndMinTemp(listSetting.get(currentSelect).getMinTemp(),
                        listSetting.get(currentSelect).getMaxTemp());
            }
            if (timer != null) {
                timer.cancel();
                timer = null;
                backToMeasure();
            } else {
                backToMeasure();
            }
        }
    }

    /** 跳转到不良品操作 */
    private void skipToOperateAs() {
        // Wraps every raw reading of the session under the first record's part and passes it
        // through a static field rather than the intent.
        List<PartRecordData> chartListPartRecordData = new ArrayList<PartRecordData>();
        chartListPartRecordData.add(new PartRecordData(listPartRecordData
                .get(0).getRecordPart(), chartlist));
        ModeDefectiveProductsActivity.listPartRecordData = chartListPartRecordData;
        Intent intent = new Intent();
        intent.putExtra("product", product);
        intent.putExtra("category", modeCategory);
        intent.putExtra("detect", true);
        intent.setClass(this, ModeDefectiveProductsActivity.class);
        startActivity(intent);
    }

    /** 跳转到保存 */
    private void skipToSave() {
        // Passes every step record by static reference; the overall min and max go as float
        // extras.
        ModeCateListItemSaveActivity.listPartRecordData = listPartRecordData;
        Intent intent = new Intent();
        intent.putExtra("category", modeCategory);
        intent.putExtra("product", product);
        intent.putExtra("minTemp", minTemp);
        intent.putExtra("maxTemp", maxTemp);
        intent.setClass(this, ModeCateListItemSaveActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When connected on return, it shows the info panel and re-enables sensor rotation, as on
        // connectSuccess.
        if (BlueToolService.getIsConnection()) {
            final View infoLayout = findViewById(R.id.info_lay2);
            final View disLayout = findViewById(R.id.am_info_lay1);
            if (disLayout != null) disLayout.setVisibility(View.GONE);
            if (infoLayout != null) infoLayout.setVisibility(View.VISIBLE);
            getMeasuringData(null);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    /**
     * Countdown for the part's measuring duration. When it finishes, sampling stops; raw readings
     * still update chartlist and the chart.
     */
    class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Marks the countdown done and cancels the sampling Timer, without nulling it.
            isFinishCount = true;
            if (stopCount != null)
                stopCount.cancel();
            if (timer != null)
                timer.cancel();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Records the milliseconds remaining at each 1 s tick.
            laveTime = millisUntilFinished;
        }
    }

}
