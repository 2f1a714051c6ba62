/*
 * Shows one stored maintenance case without editing it. The text comes from the launching Intent's
 * extras, while the pictures are reloaded from CaseDAO using the "CaseID" extra and drawn as a
 * horizontal thumbnail strip. onCreate must run initView, then getExtraData, then initGalery,
 * because receiveImg reads the id only once getExtraData has set bundle. The user can delete the
 * case after a confirmation, open it in MaintainseEditActivity, or export it to PDF through
 * ExportCase. ExportCase rereads the record on a background thread and reports through the shared
 * ProgressDialog and a Toast.
 */
package com.lorbevo.temperature.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.temperature.dao.CaseDAO;
import com.lorbevo.temperature.imageCache.LocalImageLoader;
import com.lorbevo.temperature.model.Case;
import com.lorbevo.temperature.model.Pic;
import com.lorbevo.temperature.util.AndroidUtil;
import com.lorbevo.temperature.util.FileUtil;
import com.lorbevo.temperature.widget.RoundAngleImageView;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfWriter;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class MaitaincaseListContentActivity extends BaseActivity implements
		OnClickListener {

	private PopupWindow menu;
	private LayoutInflater inflater;
	private ImageButton bt_m_case_edit,bt_m_case_return;
	private Button bt_m_case_export,bt_m_case_delete;
	private Bundle bundle;
	private TextView tx_item_title,tx_detail,tx_note,tx_item_update,tx_pictitle;
	private List<Pic> listPicNum;
	private RelativeLayout listcontent_item;
	String[] picPathString;
	 private HorizontalScrollView gallery_parent;
	 private ViewGroup view_pic_show;
	 /**
	  * Header image path. It stays empty unless the "HeadImagePath" extra replaces it. initGalery
	  * and ExportCase both test for the empty value to skip the header image.
	  */
	 private String HeadImagePath = new String();
	 Context context = this;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintenance_list_content);
		initView();
		getExtraData();
		initGalery();
	}
	
	private LocalImageLoader lcLoader = new LocalImageLoader();
	/**
	 * Builds a new Pic list from the stored record. The id comes from "CaseID" only when bundle is
	 * already set; the case is then looked up and its image string split on commas, and an empty
	 * image string gives an empty list. ExportCase calls this again on its worker thread, which
	 * also refreshes listPicNum and picPathString.
	 */
	private List<Pic> receiveImg() {
		if(bundle!=null){
			bundle = this.getIntent().getExtras();
			ID = bundle.getInt("CaseID");
		}
			
			CaseDAO caseDao = new CaseDAO(this);
			Case ca = caseDao.findById(ID);
			
			listPicNum = new ArrayList<Pic>();

			if (!ca.getcImages().equals("")) {
				// 加載圖片
				// 拿到路徑的值
				picPathString = convertStrToArray(ca.getcImages());
				// Example: a stored value "a.jpg,b.jpg," gives exactly two Pics, a.jpg then b.jpg,
				// because String.split drops trailing empty strings.
				for (int i = 0; i < picPathString.length; i++) {
					Pic pic = new Pic();
					pic.setPicPathString(picPathString[i]);
					listPicNum.add(pic);
				}

			}
		return listPicNum;
	}

	/**
	 * Fills the four text views and captures the header path, or does nothing when the Intent has
	 * no extras. The update line is the tx_update string followed directly by the "cTime" extra.
	 */
	private void getExtraData() {
		bundle = this.getIntent().getExtras();
		if (bundle != null) {
			tx_item_title  = (TextView) findViewById(R.id.tx_item_title);
			tx_detail  = (TextView) findViewById(R.id.tx_detail);
			tx_note  = (TextView) findViewById(R.id.tx_note);
			tx_item_update = (TextView) findViewById(R.id.tx_item_update);
			
			tx_item_title.setText(bundle.getString("cName"));
			tx_detail.setText(bundle.getString("cDescription"));
			tx_note.setText(bundle.getString("cNote"));
			HeadImagePath = bundle.getString("HeadImagePath");
			tx_item_update.setText(context.getString(R.string.tx_update)+bundle.getString("cTime"));
		}
	}

	private ProgressDialog pDialog;
	/**
	 * Case id, 0 until receiveImg reads "CaseID". Delete, edit and export all act on this value.
	 */
	int ID =0;
	private void initView() {
		view_pic_show = (LinearLayout) this.findViewById(R.id.view_pic_show);
		bt_m_case_return = (ImageButton) findViewById(R.id.bt_m_case_return);
		bt_m_case_return.setOnClickListener(this);
		bt_m_case_edit = (ImageButton) findViewById(R.id.bt_m_case_edit);
		bt_m_case_edit.setOnClickListener(this);
		gallery_parent = (HorizontalScrollView) findViewById(R.id.picParent);	
		bt_m_case_export = (Button) findViewById(R.id.bt_m_case_export);
		bt_m_case_export.setOnClickListener(this);
		bt_m_case_delete = (Button) findViewById(R.id.bt_m_case_delete);
		bt_m_case_delete.setOnClickListener(this);
		listcontent_item = (RelativeLayout) findViewById(R.id.content_gallery_item);
		// A single ProgressDialog, created here and reused by every export.
		pDialog = new ProgressDialog(context);
	}

	/**
	 * Picks one of four cases by whether stored pictures exist and whether a header path is set;
	 * with neither, the strip is hidden. addPicView inserts at index 0, so the header, added last,
	 * ends up leftmost and the stored pictures appear reversed. Example: pictures [a, b] plus
	 * header h display as h, b, a.
	 */
	private void initGalery() {
		List<Pic> list = receiveImg();
		if (list.size() != 0 && !HeadImagePath.equals("")) {
			for (int i = 0; i < list.size(); i++) {			
			    addPicView(list.get(i).getPicPathString());
			}
			addPicView(HeadImagePath);
		} else if (list.size() == 0 && !HeadImagePath.equals("")) {
			addPicView(HeadImagePath);
		} else if (list.size() != 0 && HeadImagePath.equals("")) {
			for (int i = 0; i < list.size(); i++) {			
			    addPicView(list.get(i).getPicPathString());
			}
		} else {
			gallery_parent.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if(v==bt_m_case_return){
			finish();
		}else if(v==bt_m_case_delete){
			
			
			  AlertDialog Adialog = new AlertDialog.Builder(this).create();
		      // setContentView is called only after show(), once the dialog window exists, and the
		      // buttons are then looked up in that window. OK deletes the row by ID, shows a Toast
		      // and closes the screen.
		      Adialog.show();
		      Adialog.getWindow().setContentView(R.layout.delete_dialog);
		      Adialog.getWindow().findViewById(R.id.bt_cancle).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Adialog.dismiss();
					}
				});
		      Adialog.getWindow().findViewById(R.id.bt_ok).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						CaseDAO cd = new CaseDAO(MaitaincaseListContentActivity.this);
						cd.deleteCase(ID);
						Toast.makeText(MaitaincaseListContentActivity.this, R.string.delete_success, Toast.LENGTH_SHORT).show();
						finish();
					}
				});
			
		}else if(v==bt_m_case_export){
			initPopupWindowMenu();
			PopupWindowsMenuhow();
		}else if(v==bt_m_case_edit){
			// The id is passed under "id", and this screen finishes so that going back from the
			// editor does not return here.
			Intent intent = new Intent(this,MaintainseEditActivity.class);
			intent.putExtra("id", ID);
			startActivity(intent);
			finish();
		}
		
	}
	
	@SuppressLint("InflateParams")
	private void initPopupWindowMenu(){
		inflater = (LayoutInflater) MaitaincaseListContentActivity.this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.menu_export, null);
		Button bt_export_cancle = (Button) layout
				.findViewById(R.id.bt_export_cancle);
		
		Button bt_memory = (Button) layout
				.findViewById(R.id.bt_phone_memory);

		menu = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		menu.setOutsideTouchable(true);
		menu.setBackgroundDrawable(new BitmapDrawable());
		
		bt_memory.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				new ExportCase().execute();
			}
		});
		bt_export_cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				menu.dismiss();
				
			}
		});
	}
	/**
	 * Anchors the popup at the bottom centre of the root layout. initPopupWindowMenu must run
	 * first so that menu is set.
	 */
	private void PopupWindowsMenuhow() {
		menu.showAtLocation(
				(View) findViewById(R.id.activity_maintenance_list_content),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	public String[] convertStrToArray(String str) {
		String[] strArray = null;
		// 拆分字符?
		strArray = str.split(",");
		Log.v("s", strArray[0]);
		return strArray;
	}

	/**
	 * onPreExecute shows the shared dialog on the UI thread. doInBackground writes the PDF and
	 * returns false on any exception. onPostExecute dismisses the dialog and shows a success or
	 * failure Toast.
	 */
	class ExportCase extends AsyncTask<Void, Void, Boolean>{
		@Override
		protected void onPreExecute() {
		 pDialog.show();
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(Void... params) {
				
			try {
				
				CaseDAO caseDAO = new CaseDAO(MaitaincaseListContentActivity.this);
				Case caseRecord = caseDAO.findById(ID);
				String Name = getResources().getString(R.string.m_case_ignition_title)+":   "+caseRecord.getcName();
				String update = getResources().getString(R.string.tx_update)+":   "+caseRecord.getcTime();
				String Datail = getResources().getString(R.string.tx_detai_description)+":   "+caseRecord.getcDescription();
				String note = getResources().getString(R.string.tx_note)+":  "+caseRecord.getcNote();				
				
				Document document = new Document();
				List<Pic> listimg = receiveImg();//获取图文件名
				String[] pic = new String[listimg.size()];
				// The file is named after the case name under the FileUtil save path for
				// "/iThermo/case/", so two cases with the same name write to the same file.
				PdfWriter pdfWriter = PdfWriter.getInstance(document, new FileOutputStream(FileUtil.getSavePath("/iThermo/case/")+caseRecord.getcName()+".pdf"));
				pdfWriter.setViewerPreferences(128);
				document.open();		
				if (document.isOpen()) 
		        { 
					BaseFont baseFont = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", false);
					
			         // This one font, size 28 and bold italic, is used for all four
			         // label-and-value paragraphs.
			         com.lowagie.text.Font font = new com.lowagie.text.Font(baseFont, 28, Font.BOLDITALIC);      
			        
			         Paragraph chapterTitle1 = new Paragraph(Name, font);  
			         document.add(chapterTitle1);  		      

			         Paragraph chapterTitle2 = new Paragraph(update, font);
			         document.add(chapterTitle2);  		         
			          Paragraph chapterTitle3 = new Paragraph(Datail, font);
			          document.add(chapterTitle3);
			         
			         Paragraph chapterTitle4 = new Paragraph(note, font); 
			         document.add(chapterTitle4);
					
		              // The header image is written before the content pictures, which keep the
		              // order stored in the record.
		              if(!HeadImagePath.equals("")){						
		            	  Image headImage = Image.getInstance(HeadImagePath);
			              document.add(headImage);						
		              }
					
					
					if(!listimg.isEmpty()){
						for(int i = 0; i < listimg.size(); i++){
							pic[i] = listimg.get(i).getPicPathString();
							Image Contentimage = Image.getInstance(pic[i]);
							document.add(Contentimage);
						}
					}
		        }
		        
		        document.close();
				
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {	
			pDialog.dismiss();
			if(result){
				Toast.makeText(context, R.string.export_success, Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(context, R.string.export_fail, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
	
	
	/**
	 * Inflates a 67dp square thumbnail with 15-pixel rounded corners, loads the image into it and
	 * inserts it at the front of view_pic_show. Tapping the thumbnail opens TouchImageActivity
	 * with the path under "picPath".
	 */
	@SuppressWarnings("unused")
	private void addPicView(final String picPath){
		int len = AndroidUtil.dpToPx(67, this);
		LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.image,null);
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(len, len);
		RoundAngleImageView img = (RoundAngleImageView) view.findViewById(R.id.itemImg);
		img.setRoundHeight(15);
		img.setRoundWidth(15);
		lcLoader.DisplayImage(picPath, len, len, img);	
		params.setMargins(10,15, 0, 0);
		view.setLayoutParams(params);
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		view_pic_show.addView(view, 0);
		
		img.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				Bundle bundle = new Bundle();				
				Intent intent = new Intent(MaitaincaseListContentActivity.this, TouchImageActivity.class);		
				intent.putExtra("picPath", picPath);
		        startActivity(intent);
			}
		});
	}

}
