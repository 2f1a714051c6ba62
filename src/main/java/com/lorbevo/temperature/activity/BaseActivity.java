/*
 * Shared base for the app's fragment screens. On creation it keeps the screen on, routes volume
 * keys to the music stream and takes the console from the application. It also registers a
 * receiver that tears down the Bluetooth streams held statically in BlueToothChoiceActivity,
 * notifies an optional disconnection listener and drops all connections; the receiver is
 * unregistered in onDestroy. A min/max temperature window gates both alarm methods, a tips dialog
 * is built lazily, and a storage-then-location permission flow passes control between three
 * dialogs, a stored read-permission flag and request codes 1 and 4.
 */
package com.lorbevo.temperature.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.permission.EvvaDexProPrefsClass;
import com.lorbevo.permission.PermissionChooseDialog;
import com.lorbevo.permission.PermissionOpenDialog;
import com.lorbevo.permission.PermissionRequestDialog;
import com.lorbevo.permission.PermissionUtil;
import com.lorbevo.temperature.application.BaseApplication;
import com.lorbevo.temperature.listener.MyDataReceiverListener;
import com.lorbevo.temperature.receiver.MyReceiver;
import com.lorbevo.temperature.service.RingtoneService;
import com.lorbevo.temperature.util.SoundUtil;
import com.lorbevo.temperature.util.UIUtil;
import com.velrotro.dz.bt.manager.ConnectionManager;
import com.velrotro.library.console.impl.ConsoleCenter;

import java.io.IOException;

public class BaseActivity extends FragmentActivity
{
    /**
     * Cast from getApplication() in onCreate, so it is null before then.
     */
    public BaseApplication application;

    public ConsoleCenter console;
    /**
     * Set by a subclass. It is called from the connection-closed receiver after the streams are
     * closed and nulled, and before all connections are dropped.
     */
    private ShowDisConnectionListener showDisConnectionListener;
    /**
     * Never assigned in this class. A subclass must set it before checkPermission or
     * openPermission runs, because both dereference it.
     */
    protected EvvaDexProPrefsClass proPrefsClass;
    public MyDataReceiverListener dataReceiver;
    private MyReceiver connectionReceive;

    /**
     * A value of -1 in either bound switches that side of the check off in both playSound
     * overloads, so a real limit of exactly -1 also turns that side off.
     */
    private float maxTemp = -1;
    private float minTemp = -1;
    /**
     * Opened on the first out-of-range reading and reused for every later alarm.
     */
    private AssetFileDescriptor afd = null;

    private RingtoneService ringtoneService = new RingtoneService(this);

    public void setShowDisConnectionListener(ShowDisConnectionListener showDisConnectionListener)
    {
        this.showDisConnectionListener = showDisConnectionListener;
    }
    
    public interface ShowDisConnectionListener
    {
        void onDisconnection();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC); // set Phone Volume to
        // music type
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        application = (BaseApplication) getApplication();
        console = application.getConsole();
        dataReceiver = new MyDataReceiverListener(this);
        connectionReceive = new MyReceiver();
        // Receives "com.velrotro.tm.connection_closed" for as long as this activity lives.
        connectionReceive.setOnReceive(new MyReceiver.Receive()
        {
            @Override
            public void callBack(Context context, Intent intent)
            {
                try
                {
                    // The streams are static on BlueToothChoiceActivity, so closing them here
                    // affects every screen that uses them. If closing the input stream throws, the
                    // output stream is not closed, but both are still nulled below.
                    if(BlueToothChoiceActivity.inputStream != null)
                    {
                        BlueToothChoiceActivity.inputStream.close();
                    }
                    if(BlueToothChoiceActivity.outputStream != null)
                    {
                        BlueToothChoiceActivity.outputStream.close();
                    }
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
                // Nulled whether or not close succeeded, so code that tests them for null treats
                // the link as gone.
                BlueToothChoiceActivity.inputStream = null;
                BlueToothChoiceActivity.outputStream = null;
                if(showDisConnectionListener != null)
                {
                    showDisConnectionListener.onDisconnection();
                }

                // Dropping all connections runs last, after the listener has already been told.
                ConnectionManager.getIntanse().disConnectionAll();
            }
        });
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.velrotro.tm.connection_closed");
        // Registration here is paired with the unregister in onDestroy, so each activity instance
        // holds exactly one registration.
        registerReceiver(connectionReceive, intentFilter);

    }

    public void openConnectDialog()
    {
        UIUtil.showDialog(this, getString(R.string.disconnect_device));
    }

    @Override
    protected void onDestroy()
    {
        // The receiver is assigned in onCreate, so it is null here only if onCreate did not reach
        // that assignment.
        if(connectionReceive != null)
        {
            unregisterReceiver(connectionReceive);
        }
        super.onDestroy();
    }

    /**
     * The parameter order is min then max. Passing -1 for either one disables that bound.
     */
    public void setMaxAndMinTemp(float min, float max)
    {
        this.maxTemp = max;
        this.minTemp = min;
    }

    /**
     * when temperature below min or beyond max of yours send,you will hear
     * beep.
     * 
     * @param temperature
     */
    public void playSound(float temperature)
    {
        // Example: with min 20 and max 30, a reading of 19.5 or 31 plays and 25 does not. With min
        // -1, only readings above 30 play.
        boolean isPlay = false;
        if(minTemp != -1)
        {
            if(temperature < minTemp)
            {
                isPlay = true;
            }
        }
        if(maxTemp != -1)
        {
            if(temperature > maxTemp)
            {
                isPlay = true;
            }
        }
        if(isPlay)
        {
            try
            {
                if(afd == null)
                {
                    afd = this.getAssets().openFd("Alarm.wav");
                }

            }
            catch(IOException e1)
            {
                e1.printStackTrace();
            }
            try
            {
                // The asset's offset and length are narrowed to int for SoundUtil, so the bundled
                // file is played from its place inside the APK.
                SoundUtil.playSound(afd.getFileDescriptor(), (int) afd.getStartOffset(), (int) afd.getLength());
            }
            catch(IllegalArgumentException e)
            {
                e.printStackTrace();
            }
            catch(IllegalStateException e)
            {
                e.printStackTrace();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * play the selected ringtone.though it is the system's setting<br>
     * TYPE_RINGTONE = 1; TYPE_NOTIFICATION = 2;TYPE_ALARM = 4;
     * 
     * @param temperature
     * @param ringtoneType
     */
    public void playSound(float temperature, int ringtoneType)
    {
        // Uses the same range test as the one-argument overload, but plays a system ringtone
        // instead of the bundled asset.
        boolean isPlay = false;
        if(minTemp != -1)
        {
            if(temperature < minTemp)
            {
                isPlay = true;
            }
        }
        if(maxTemp != -1)
        {
            if(temperature > maxTemp)
            {
                isPlay = true;
            }
        }
        if(isPlay)
        {
            // The URI is looked up again on every alarm rather than cached, so a changed ringtone
            // choice takes effect at once.
            Uri uri = ringtoneService.getRingtoneUri(ringtoneType);
            try
            {
                SoundUtil.playSound(uri, this);
            }
            catch(IllegalArgumentException e)
            {
                e.printStackTrace();
            }
            catch(SecurityException e)
            {
                e.printStackTrace();
            }
            catch(IllegalStateException e)
            {
                e.printStackTrace();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }

    }

    /**
     * Each call inflates a fresh layout into a new dialog, so the caller owns the returned
     * instance.
     */
    public Dialog initDialog(int LayoutRes)
    {
        Dialog dialog = new Dialog(this, R.style.activity_dialog);
        View viewToLoad = LayoutInflater.from(this).inflate(LayoutRes, null);

        dialog.setContentView(viewToLoad);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    private Dialog tipsDialog;

    public void initTipsDialog()
    {
        // Built once, either here or on the first showTipsDialog. Later shows reuse it and only
        // replace the text.
        tipsDialog = initDialog(R.layout.custom_toast_lay);
        tipsDialog.setCancelable(true);
        tipsDialog.setCanceledOnTouchOutside(true);
    }

    public void showTipsDialog(String Tip)
    {
        if(null == tipsDialog)
        {
            initTipsDialog();
        }
        TextView textView = (TextView) tipsDialog.findViewById(R.id.toastText);
        textView.setText(Tip);
        tipsDialog.show();
    }

    public void cancelTipsDialog()
    {
        // The dialog must already exist, so call this only after initTipsDialog or showTipsDialog.
        tipsDialog.cancel();
    }

    public boolean isTipsDialogShowing()
    {
        // Reports false until the dialog has been built.
        return null == tipsDialog ? false : tipsDialog.isShowing();
    }

    // 权限相关
    protected PermissionChooseDialog permissionChooseDialog;

    protected PermissionOpenDialog permissionOpenDialog;

    protected PermissionRequestDialog permissionRequestDialog;

    /**
     * Must run before checkPermission or openPermission, or their null checks silently skip every
     * dialog. Request dialog: its open asks for storage (code 4) and its close falls back to the
     * choose dialog. Open dialog: its open goes to settings, its close to the choose dialog.
     * Choose dialog: sure finishes and cancel re-checks.
     */
    protected void initPermission()
    {
        permissionRequestDialog = new PermissionRequestDialog(this);
        permissionChooseDialog = new PermissionChooseDialog(this);
        permissionOpenDialog = new PermissionOpenDialog(this);
        permissionRequestDialog.setOnPermissionListener(new PermissionRequestDialog.OnPermissionListener()
        {
            @Override
            public void open()
            {
                permissionRequestDialog.dismiss();
                // Code 4 is handled in onRequestPermissionsResult, which moves on to location when
                // storage is granted.
                PermissionUtil.requestActivityPermission(BaseActivity.this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
            }

            @Override
            public void close()
            {
                permissionRequestDialog.dismiss();
                if(permissionChooseDialog != null)
                {
                    permissionChooseDialog.show();
                }
            }
        });
        permissionOpenDialog.setOnPermissionOpenListener(new PermissionOpenDialog.OnPermissionOpenListener()
        {
            @Override
            public void open()
            {
                permissionOpenDialog.dismiss();

                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                // The activity finishes right after the settings screen is launched.
                finish();
            }

            @Override
            public void close()
            {
                permissionOpenDialog.dismiss();
                if(permissionChooseDialog != null)
                {
                    permissionChooseDialog.show();
                }
            }
        });
        permissionChooseDialog.setOnPermissionChooseListener(new PermissionChooseDialog.OnPermissionChooseListener()
        {
            @Override
            public void sure()
            {
                finish();
            }

            @Override
            public void cancle()
            {
                permissionChooseDialog.dismiss();
                // Re-running the check brings back whichever dialog matches the current grant
                // state.
                checkPermission();
            }
        });
    }

    protected void checkPermission()
    {
        // The stored flag splits the flow. If false and read access is ungranted, the settings
        // dialog shows. If false but granted, the flag is saved as true and location is requested
        // with code 1. If the flag is true but access has since been revoked, the request dialog
        // shows.
        if(!proPrefsClass.isReadPermission())
        {
            if(!PermissionUtil.selfPermissionGranted(this,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE))
            {
                if(permissionOpenDialog != null)
                {
                    permissionOpenDialog.show();
                }
            }
            else
            {
                proPrefsClass.saveReadPermission(true);
                if(!PermissionUtil.selfPermissionGranted(this, Manifest.permission.ACCESS_COARSE_LOCATION))
                {
                    PermissionUtil.requestActivityPermission(this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                }
            }
        }
        else
        {
            if(!PermissionUtil.selfPermissionGranted(this,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE))
            {
                if(permissionRequestDialog != null)
                {
                    permissionRequestDialog.show();
                }
            }
        }

    }

    protected void openPermission()
    {
        // 再次弹出权限请求被拒绝，跳转应用设置界面
        if(!PermissionUtil.selfPermissionGranted(this,
                Manifest.permission.READ_EXTERNAL_STORAGE))
        {
            // Without a rationale after a denial, the system will not prompt again. In that case
            // the flag is reset to false and the settings dialog shows; otherwise the request
            // dialog asks again.
            if(!ActivityCompat.shouldShowRequestPermissionRationale(
                    this, Manifest.permission.READ_EXTERNAL_STORAGE))
            {
                proPrefsClass.saveReadPermission(false);
                if(permissionOpenDialog != null)
                {
                    permissionOpenDialog.show();
                }
            }
            else
            {
                if(permissionRequestDialog != null)
                {
                    permissionRequestDialog.show();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch(requestCode)
        {
            // Location is asked for again each time it is denied, for as long as it stays
            // ungranted and the system still lets the app ask ("don't ask again" not chosen).
            case 1:
            {
                // Nothing more is done once location is granted.
                if(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {

                }
                else
                {
                    if(!PermissionUtil.
                            selfPermissionGranted(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                            && ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_COARSE_LOCATION))
                    {
                        PermissionUtil.requestActivityPermission(this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                    }
                }
            }
            break;

            case 4:
            {
                // A storage grant leads straight to the location request unless location is
                // already held. A denial is routed through openPermission to choose between asking
                // again and going to settings.
                if(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    if(!PermissionUtil.
                            selfPermissionGranted(this, Manifest.permission.ACCESS_COARSE_LOCATION))
                    {
                        PermissionUtil.requestActivityPermission(this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                    }
                }
                else
                {
                    openPermission();
                }
            }

            break;

            default:
                // Codes other than 1 and 4 are passed to the framework unchanged.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

}
