/*
 * Lets the user rename a stored Record and attach a new photo to it, given the record in the
 * "record" intent extra. onCreate reads the record and binds the views. onResume shows the
 * record's image. Tapping the image opens a camera-or-album dialog, and onActivityResult routes
 * the result either to cropping or to savePic. savePic moves the photo into the photo folder and
 * sets it as the record's image name. The name and image reach the database only when save calls
 * RecordDAO.updateRecord; back finishes without writing anything.
 */
package com.lorbevo.temperature.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.temperature.common.InitInterface;
import com.lorbevo.temperature.dao.RecordDAO;
import com.lorbevo.temperature.imageCache.LocalImageLoader;
import com.lorbevo.temperature.model.Record;
import com.lorbevo.temperature.util.AndroidUtil;
import com.lorbevo.temperature.util.PhotoUtil;

import java.io.File;

public class ModeHistoryModifyActivity extends BaseActivity implements
		InitInterface, View.OnClickListener {

	private ImageButton back, save;
	private TextView title;

	private ImageView saveImageIv;
	private Uri savepPhoto;
	private EditText recordName;
	private Record record;
	/**
	 * Loads the record's image file into the thumbnail view at len by len pixels.
	 */
	private LocalImageLoader lccalLoader = new LocalImageLoader();
	private String imagePath;
	private Bitmap saveImage;
	/**
	 * Thumbnail edge length: 60 dp converted to pixels once in onCreate, used as both target width
	 * and height.
	 */
	int len;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_history_modify);
		len = AndroidUtil.dpToPx(60, this);
		getParams_2();
		InitView();
		InitListener();
	}

	@Override
	protected void onResume() {
		// Runs on every resume, and onActivityResult runs before onResume when a picker returns,
		// so the thumbnail is redrawn from the record's current image name.
		InitData();
		super.onResume();
	}
	
	private void getParams_2(){
		
		// May be null if the extra is absent; InitData and saveAction check for that, but InitView
		// reads the name directly, so the record must be present before InitView runs.
		record = (Record)getIntent().getSerializableExtra("record");
		
	}

	@Override
	public void InitView() {
		back = (ImageButton) findViewById(R.id.header_text_left);
		save = (ImageButton) findViewById(R.id.header_text_right);
		title = (TextView) findViewById(R.id.header_text_title);
		saveImageIv = (ImageView) findViewById(R.id.ahm_save_image);
		recordName = (EditText) findViewById(R.id.ahm_save_name);
		
		save.setImageResource(R.drawable.icon_save);
		title.setText(getResources().getString(R.string.edit));
		
		recordName.setText(record.getRecordName());
	}

	@Override
	public void InitListener() {
		back.setOnClickListener(this);
		save.setOnClickListener(this);
		saveImageIv.setOnClickListener(this);
	}

	@Override
	public void InitData() {

		if (record != null) {
			// A null or empty image name falls back to the add-image placeholder instead of asking
			// the loader for a path.
			if (record.getImageName() != null && !"".equals(record.getImageName())) {
				lccalLoader.DisplayImage(record.getImageName(), len, len,
						saveImageIv);
			} else {
				saveImageIv.setImageResource(R.drawable.image_add);
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			finish();
		} else if (v == save) {
			saveAction();
		} else if (v == saveImageIv) {
			addPic();
		}
	}

	private void saveAction() {
		
		if(record != null ){
			
			// The name is trimmed, so "  Oven  " is stored as "Oven"; any image name set earlier
			// by savePic is written in the same update.
			record.setRecordName(recordName.getText().toString().trim());
			
			RecordDAO rDao = new RecordDAO(this);
			
			rDao.updateRecord(record);
			
			finish();
			
		}
		
	}

	private void addPic() {

		String name[] = new String[3];
		String nameEn[] = { "Camera", "Album", "Cancel" };
		String title[] = new String[3];
		name[0] = "拍照";
		name[1] = "相册";
		name[2] = "取消";
		// Both label arrays share index order (0 camera, 1 album, 2 cancel), so the switch below
		// works the same in either language.
		if (AndroidUtil.getLocaleLanguage().equals("zh-CN")){
			 for (int i=0;i<3;i++){
				 title[i]=name[i];
			 }
		 }else{
			 for (int i=0;i<3;i++){
				 title[i]=nameEn[i];
			 }
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(title, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					PhotoUtil.takePhotoByCamera(ModeHistoryModifyActivity.this);
					break;
				case 1:
					PhotoUtil.choesePhoto(ModeHistoryModifyActivity.this);
					break;
				case 2:
					if (dialog != null) {
						dialog.dismiss();
					}
					break;
				}
			}
		});
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored and the record keeps its previous image.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Codes 1 and 3 both end in savePic, which picks up the file at PhotoUtil.getSaveFile;
			// code 2 carries a picked image URI in data, which is handed on to be cropped.
			case 1:
				savePic();
				break;

			case 2:
				if (data.getData() != null) {
					PhotoUtil.cropPhoto(this, data.getData());
				}
				break;
			case 3:
				savePic();
				break;
			}
		}
	}

	private void savePic() {
		File photoFile = PhotoUtil.getSaveFile(this);
		// Giving the moved file a timestamp name such as "12345_pic" keeps each photo distinct
		// while the save-file location is reused for the next capture.
		File renameFile = new File(PhotoUtil.getPhotoPath(this),
				System.currentTimeMillis() + "_pic");
		photoFile.renameTo(renameFile);
		imagePath = new String(renameFile.getPath());

		int len = AndroidUtil.dpToPx(60, this);
		lccalLoader.DisplayImage(imagePath, len, len, saveImageIv);

		// This changes only the in-memory record; it is persisted when the user presses save.
		record.setImageName(imagePath);
	}

	private void setSaveImage() {
		saveImage = PhotoUtil.loadPhoto(savepPhoto, this);
		saveImageIv.setImageBitmap(AndroidUtil.imageRoundCornerHandle(saveImage, 10));
	}
}
