/*
 * Holds one part's recorded run: a RecordPart that describes the part and the limits it was
 * recorded with, plus the list of DataDetail readings. The settings constructor copies those
 * limits out of a Setting and starts an empty list that readings can be appended to.
 */
package com.lorbevo.temperature.common;

import com.lorbevo.temperature.model.DataDetail;
import com.lorbevo.temperature.model.RecordPart;
import com.lorbevo.temperature.model.Setting;

import java.util.ArrayList;
import java.util.List;

/**
 * 部位录制数据
 * 
 */
public class PartRecordData {

    /**
     * 部位信息记录数据类
     */
    private RecordPart recordPart = null;
    /**
     * 数值记录 list
     */
    private List<DataDetail> listDataDetail = null;

    /**
     * Leaves both fields null, so callers must set them before use.
     */
    public PartRecordData() {
    }

    /**
     * 构造方法
     * 
     * @param rp
     *            部位信息
     * @param list
     *            数值list
     */
    public PartRecordData(RecordPart rp, List<DataDetail> list) {
        // Keeps the given references; the list is not copied.
        recordPart = rp;
        listDataDetail = list;
    }

    /**
     * 构造方法
     * @param partName 部位名字
     * @param productName 产品名字
     * @param setting 设置参数对象
     */
    public PartRecordData(String partName,String productName, Setting setting) {
        recordPart = new RecordPart();
        recordPart.setPartName(partName);
        recordPart.setProductName(productName);
        // The limits, emissivity, sample rate and length time are read from setting once, here at
        // construction; setting must not be null.
        recordPart.setsMax(setting.getMaxTemp());
        recordPart.setsMin(setting.getMinTemp());
        recordPart.setsEmissivity(setting.getEmissivity());
        recordPart.setSampleRate(setting.getSampleRate());
        recordPart.setLengthTime(setting.getLengthTime());
        
        listDataDetail = new ArrayList<DataDetail>();
    }

    /**
     * 获取部位信息
     * 
     * @return
     */
    public RecordPart getRecordPart() {
        return recordPart;
    }

    /**
     * 设置部位信息
     * 
     * @param rp
     */
    public void setRecordPart(RecordPart rp) {
        this.recordPart = rp;
    }

    /**
     * 获取数据明细List
     * 
     * @return
     */
    public List<DataDetail> getListDataDetail() {
        return listDataDetail;
    }

    /**
     * 设置数据详情
     * 
     * @param list
     */
    public void setListDataDetail(List<DataDetail> list) {
        this.listDataDetail = list;
    }
}
