/*
 * One log record: start time, EMS, sample rate and reading strings.
 */
package com.lorbevo.blue;

import java.util.ArrayList;

public class recdetailobj {
    public int samprate;
    public String strtime;
    public String strems;
    public ArrayList<Object> strirdataArray=new ArrayList<Object>();
}
