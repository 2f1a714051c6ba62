/*
 * Holds the text fields of one case, sorts cases by their time string, and maps the device
 * language to a language tag. The comparator parses cTime as "yyyy-MM-dd HH:mm:ss", so cases sort
 * in ascending time. getcLocal is static and reads no instance state.
 */
package com.lorbevo.temperature.model;

import com.lorbevo.temperature.util.AndroidUtil;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

@SuppressWarnings("serial")
public class Case implements  Serializable,Comparator<Case> {
	private int caseID;
	private String cTime;
	private String category;
	private String cName;
	private String cImages;
	private String cDescription;
	private String cNote;
	private String cLocal;
	private String imgHead;
	public int getCaseID() {
		return caseID;
	}
	public void setCaseID(int caseID) {
		this.caseID = caseID;
	}
	public String getcTime() {
		return cTime;
	}
	public void setcTime(String date) {
		this.cTime = date;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getcName() {
		return cName;
	}
	public void setcName(String cName) {
		this.cName = cName;
	}
	public String getcImages() {
		return cImages;
	}
	public void setcImages(String cImages) {
		this.cImages = cImages;
	}
	public String getcDescription() {
		return cDescription;
	}
	public void setcDescription(String cDescription) {
		this.cDescription = cDescription;
	}
	public String getcNote() {
		return cNote;
	}
	public void setcNote(String cNote) {
		this.cNote = cNote;
	}
	public void setimgHead(String HeadImagePath){
		this.imgHead = HeadImagePath;
	}
	public String getimgHead(){
		return imgHead;
	}
	
	/**
	 * Gives "zh-hans" only when AndroidUtil.getLocaleLanguage() is exactly "zh-CN"; every other
	 * value, including other Chinese locales, gives "en".
	 */
	public static String getcLocal(){
		String cLocal="";
	    if(AndroidUtil.getLocaleLanguage().equals("zh-CN")){
	    	cLocal = "zh-hans";
	    }else{
	    	cLocal = "en";
	    }
		return cLocal;
	}
	@Override
	public int compare(Case lhs, Case rhs) {
		// A new formatter is made on every call rather than shared across calls.
		SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		int result = 0;
		try {
			Date d2 =df.parse(rhs.getcTime());
			Date d1 = df.parse(lhs.getcTime());
			result = d1.compareTo(d2);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	
}
