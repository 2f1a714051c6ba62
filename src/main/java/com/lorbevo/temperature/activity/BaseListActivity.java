/*
 * Base for list screens that keeps the screen on while shown and offers the same disconnect-device
 * dialog as BaseActivity, without its receiver, alarms or permission flow.
 */
package com.lorbevo.temperature.activity;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.WindowManager;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.temperature.util.UIUtil;

public class BaseListActivity extends ListActivity
{

    public void openConnectDialog()
    {
        UIUtil.showDialog(this, getString(R.string.disconnect_device));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

}
