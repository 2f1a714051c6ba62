/*
 * Pairs a part template with its parameter settings and a flag that tells callers whether the pair
 * is new (ADD), existing (UPDATE) or to be deleted (REMOVE). The Activity constructor builds a
 * fresh pair with defaults, and the other constructor wraps existing objects.
 */
package com.lorbevo.temperature.common;

import android.app.Activity;

import com.lorbevo.temperature.model.PartTemplate;
import com.lorbevo.temperature.model.Setting;

/**
 * 部位对象的类
 * 
 */
public class PartItem {
    public final static int ADD = 0;
    public final static int REMOVE = 1;
    public final static int UPDATE = 2;
    
    private PartTemplate _part;// 部位
    private Setting _setting;// 部位参数配置
    private int _flag = UPDATE;

    /**
     * A new item gets default settings, an empty image name and the ADD flag.
     */
    public PartItem(Activity context) {
        _part = new PartTemplate();

        _setting = new Setting();
        initSetting();
        _part.setImageName("");
        _flag = ADD;
    }

    /**
     * 构造方法
     * 
     * @param part
     *            部位对象
     * @param setting
     *            部位对应参数配置
     */
    public PartItem(PartTemplate part, Setting setting) {
        _part = part;
        _setting = setting;
        _flag = UPDATE;
    }

    /**
     * 默认的参数设置
     */
    private void initSetting() {
        _setting.setVoice(false);
        _setting.setAlarm(false);
        // The default alarm range is 10 to 100, with voice, alarm and timer off.
        _setting.setMinTemp(10);
        _setting.setMaxTemp(100);
        _setting.setTimer(false);
        _setting.setDuration(10);
        _setting.setSampleRate(1);
        _setting.setLengthTime(1);
    }

    public void setPart(PartTemplate part) {
        this._part = part;
    }

    public PartTemplate getPart() {
        return _part;
    }

    public void setSetting(Setting setting) {
        this._setting = setting;
    }

    public Setting getSetting() {
        return _setting;
    }

    public void setFlag(int flag) {
        this._flag = flag;
    }

    public int getFlag() {
        return _flag;
    }
}
