/*
 * Holds one logged record: emissivity text, timestamp digits, sample rate and formatted readings.
 */
package com.evvadex.meterproto.proto8889;

import java.util.ArrayList;

public class recdetailobj {

	public String strems;
	public String strtime;
	public int samprate;
	public ArrayList<Object> strirdataArray;
	
	public recdetailobj()
	{
		strirdataArray = new ArrayList<Object>();
	}
}
