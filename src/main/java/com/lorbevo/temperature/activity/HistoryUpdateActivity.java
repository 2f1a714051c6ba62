/*
 * Edits the name and image of the record that the list screen placed in quickRecord. Tapping the
 * image opens a camera, album or cancel menu. The result returns through onActivityResult: a
 * camera shot or a finished crop goes to savePic, and an album pick is sent to cropping first.
 * savePic renames the picture file and previews it, but it only keeps the path in imagePath. Save
 * writes the trimmed name, and the new path if there is one, through RecordDAO and then closes the
 * screen.
 */
package com.lorbevo.temperature.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.temperature.dao.RecordDAO;
import com.lorbevo.temperature.imageCache.LocalImageLoader;
import com.lorbevo.temperature.model.Record;
import com.lorbevo.temperature.util.AndroidUtil;
import com.lorbevo.temperature.util.PhotoUtil;
import com.lorbevo.temperature.util.UIUtil;

import java.io.File;

public class HistoryUpdateActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView headerName;
	private ImageButton backBt;
	private ImageButton saveBt;
	private ImageView history_update_image;
	private TextView history_update_name;
	/**
	 * Static so the caller can set it before launch. It stays set between launches, and if it is
	 * null the form stays empty and save never writes.
	 */
	static Record quickRecord = null;
	private Uri savepPhoto;
	private LocalImageLoader lccalLoader = new LocalImageLoader();
	private String imagePath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_update);
		
		initView();
	}
	
	private void initView() {
		backBt = (ImageButton) findViewById(R.id.header_back);
		backBt.setOnClickListener(this);
		saveBt = (ImageButton) findViewById(R.id.header_save);
		saveBt.setImageResource(R.drawable.icon_save);
		saveBt.setOnClickListener(this);
		headerName = (TextView) findViewById(R.id.header_name);
		headerName.setText(getResources().getString(R.string.edit));
		history_update_name = (TextView) findViewById(R.id.history_update_name);
		history_update_image = (ImageView) findViewById(R.id.history_update_image);
		history_update_image.setOnClickListener(this);
		if (quickRecord != null) {
			history_update_name.setText(quickRecord.getRecordName());
			// 60 dp converted to pixels is used as both the width and the height of the thumbnail,
			// and the decoded image_add drawable is passed with the stored image name.
			int len = AndroidUtil.dpToPx(60, this);
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.image_add);
			lccalLoader.DisplayImage(quickRecord.getImageName(), len, len, history_update_image, bmp);
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v == backBt) {
			finish();//返回主页（History）
		} else if (v == saveBt) {
			updateAction();
		} else if (v == history_update_image) {
			addImageAction();
		}
	}
	
	private void addImageAction() {
		String[] title = new String[3];
		String[] name = {"拍照","相册","取消"};
		String[] nameEn = {"Camera","Album","Cancle"};
		// Only the exact tag "zh-CN" selects the Chinese labels. Any other locale gets English,
		// and both arrays keep the order the switch below expects.
		if (AndroidUtil.getLocaleLanguage().equals("zh-CN")) {
			for (int i=0; i<3; i++) {
				title[i] = name[i];
			}
		} else {
			for (int i=0; i<3; i++) {
				title[i] = nameEn[i];
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(title, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// which is the index of the tapped item, in the same order as title.
				switch(which){
				case 0:
					// 相机拍摄
					PhotoUtil.takePhotoByCamera(HistoryUpdateActivity.this);
					break;
				case 1:
					// 相册获取
					PhotoUtil.choesePhoto(HistoryUpdateActivity.this);
					break;
				case 2:
					// 取消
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
        // Cancelled captures, picks or crops return here, so imagePath and the preview keep their
        // previous values.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
        case 1:
        	// camera
        	savePic();
        	break;
        case 2:
        	// album: crop the chosen picture
        	if (data != null) {
        		PhotoUtil.cropPhoto(this, data.getData());
        	}
        	break;
        case 3:
        	// crop
        	savePic();
        	break;
        }
	}
	
	private void savePic() {
		File photoFile = PhotoUtil.getSaveFile(this);
		// The file at the fixed save path is moved to a name built from the current milliseconds
		// plus "_pic", so each saved picture gets its own file.
		File renameFile = new File(PhotoUtil.getPhotoPath(this), System.currentTimeMillis() + "_pic");
		photoFile.renameTo(renameFile);
		// Only the path is kept here; the record itself changes only when the user saves.
		imagePath = new String(renameFile.getPath());
		int len = AndroidUtil.dpToPx(60, this);
		lccalLoader.DisplayImage(imagePath, len, len, history_update_image);
	}
	
	private void updateAction() {
		String name = history_update_name.getText().toString().trim();
		// Because of the trim, a name made only of spaces counts as empty and is rejected with a
		// toast.
		if (name == null || name.equals("")) {
			Toast.makeText(this, getResources().getString(R.string.save_tip), Toast.LENGTH_LONG).show();
		} else if (quickRecord != null) {
			quickRecord.setRecordName(name);
			// When no new picture was chosen, the record keeps its existing image.
			if (imagePath != null && !imagePath.equals("")) {
				quickRecord.setImageName(imagePath);
			}
			// The DAO is built on the application context.
			RecordDAO dao = new RecordDAO(getApplicationContext());
			dao.updateRecord(quickRecord);
			UIUtil.showToast(this, getResources().getString(R.string.save_success));
			finish();
		}
	}
}
