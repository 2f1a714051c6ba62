/*
 * Holds four real-time reading strings: average, IR, maximum and minimum.
 */
package com.lorbevo.temperature.model;

public class DT8889 {
	public String strRTAVG;
	public String strRTIR;
	public String strRTMax;
	public String strRTMin;
}
