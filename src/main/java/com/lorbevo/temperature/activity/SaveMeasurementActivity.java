/*
 * Lets the user name, and optionally attach a photo to, a set of readings held in a static list,
 * then stores them as a record. onCreate shows the readings in a chart fragment and computes their
 * highest and lowest values. On save, the record row is inserted on the UI thread. A background
 * task then inserts a record part built from the current settings, followed by every reading.
 * After that it returns to MainActivity. The photo comes from the camera or from the album
 * followed by cropping, and both paths reach onActivityResult.
 */
package com.lorbevo.temperature.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.permission.PermissionUtil;
import com.lorbevo.temperature.dao.DataDetailDAO;
import com.lorbevo.temperature.dao.RecordDAO;
import com.lorbevo.temperature.dao.RecordPartDAO;
import com.lorbevo.temperature.dao.SettingDAO;
import com.lorbevo.temperature.fragment.ChartFragment;
import com.lorbevo.temperature.imageCache.LocalImageLoader;
import com.lorbevo.temperature.model.DataDetail;
import com.lorbevo.temperature.model.Record;
import com.lorbevo.temperature.model.RecordPart;
import com.lorbevo.temperature.model.Setting;
import com.lorbevo.temperature.util.AndroidUtil;
import com.lorbevo.temperature.util.AsyncTaskEx;
import com.lorbevo.temperature.util.PhotoUtil;
import com.lorbevo.temperature.util.UIUtil;
import com.lorbevo.temperature.widget.RoundAngleImageView;

import java.io.File;
import java.util.List;

public class SaveMeasurementActivity extends BaseActivity  implements View.OnClickListener{
	private EditText nameEt;
	/**
	 * Readings to save, shared through a static field rather than the Intent. It is read in
	 * onCreate and on save, so it must be assigned before this activity starts, and a null or
	 * empty list blocks saving.
	 */
	static List<DataDetail>list;
	private ChartFragment fragment;
	private ImageButton backBt, header_save;
	private RoundAngleImageView saveImageIv;
	private String imagePath;
	private LocalImageLoader lccalLoader = new LocalImageLoader();
	
	
	/**
	 * Highest and lowest readings, set once by dataProcessing. Both stay 0 when the list is null
	 * or empty.
	 */
	private float tMax;	
	private float tMin;
	
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_savemeasure);
		 initView();
		 dataProcessing();
	}
	
	//数据处理
	private void dataProcessing() {
		if (list == null || list.isEmpty()) {
			return;
		} else {
			float total = 0;
			// Seeding both extremes from the first value keeps all-negative readings correct. For
			// example, values 21.5, 19.0 and 23.2 give tMax 23.2 and tMin 19.0.
			for (int i = 0; i < list.size(); i++) {
				if (i == 0) {
					tMax = (float) list.get(i).getValue();
					tMin = (float) list.get(i).getValue();
				}
				tMax = (float) Math.max(tMax, list.get(i).getValue());
				tMin = (float) Math.min(tMin, list.get(i).getValue());
				total +=  list.get(i).getValue();
			}
		
		}
		
	}
	private void initView() {
		backBt = (ImageButton) findViewById(R.id.header_back);
		backBt.setOnClickListener(this);
		header_save = (ImageButton) findViewById(R.id.header_save);
		header_save.setOnClickListener(this);
		nameEt = (EditText) findViewById(R.id.as_save_name);
		saveImageIv = (RoundAngleImageView) findViewById(R.id.as_save_image);
		saveImageIv.setOnClickListener(this);
		progressDialog = new ProgressDialog(this);
		
		fragment = new ChartFragment();
		// setList is called before the transaction is committed, so the fragment has its list
		// before its lifecycle starts.
		fragment.setList(list);
		FragmentManager fragmentManager = getSupportFragmentManager();  
	    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();  
	    fragmentTransaction.add(R.id.as_show_chart, fragment);  
	    fragmentTransaction.commit();  
	}

	@Override
	public void onClick(View v) {
		if (v == backBt) {
			finish();
		}else if (v == header_save) {
			saveAction();
		}else if (v == saveImageIv) {
			addPic();
		}
	}
	//添加图片
	// 标题数组
		private void addPic() {
	        // Labels are chosen by locale: exactly "zh-CN" gets Chinese and any other value gets
	        // English. The index order must match the switch below: 0 is camera, 1 is album, 2 is
	        // cancel.
	        String[] title = new String[3];
	        String[] name={"拍照","相册","取消"};
	        String[] nameEn ={"Camera","Album","Cancel"};
	        if (AndroidUtil.getLocaleLanguage().equals("zh-CN")) {
	            for (int i = 0; i < 3; i++) {
	                title[i] = name[i];
	            }
	        } else {
	            for (int i = 0; i < 3; i++) {
	                title[i] = nameEn[i];
	            }
	        }
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setItems(title, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					// 相机
					case 0:
						// With CAMERA granted, the camera opens at once. Otherwise a request with
						// code 2 is made, which onRequestPermissionsResult handles. When the
						// system says a rationale should be shown, no request is made from here.
						if (PermissionUtil.selfPermissionGranted(
								SaveMeasurementActivity.this, Manifest.permission.CAMERA)) { // 进入相机界面
							// 跳转到系统的拍照界面
							PhotoUtil.takePhotoByCamera(SaveMeasurementActivity.this);
						} else {

							if (!ActivityCompat
									.shouldShowRequestPermissionRationale(
											SaveMeasurementActivity.this,
											Manifest.permission.CAMERA)) {
								PermissionUtil.requestActivityPermission(
										SaveMeasurementActivity.this,
										new String[] { Manifest.permission.CAMERA }, 2);
							}
						}
						break;
					// 相册
					case 1:
						PhotoUtil.choesePhoto(SaveMeasurementActivity.this);

						break;
					// 取消
					case 2:
						if (dialog != null) {
							dialog.dismiss();
						}
						break;
					default:
						break;
					}
				}
			});
			builder.show();
		}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		// 相机
		case 2:
			// An empty grantResults (interaction cancelled) counts as a denial. A denial asks
			// again with the same code, unless "don't ask again" was chosen.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				PhotoUtil.takePhotoByCamera(SaveMeasurementActivity.this);
			} else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
				PermissionUtil
						.requestActivityPermission(
								SaveMeasurementActivity.this,
								new String[] { Manifest.permission.CAMERA }, 2);
			}
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only successful results are handled, so a cancelled camera or picker leaves imagePath
		// unchanged.
		if (resultCode == RESULT_OK) {
			
			// Codes follow the flow camera → 1, album → 2 then crop → 3. Camera and crop both
			// leave the image in PhotoUtil's save file, which savePic picks up.
			switch (requestCode) {
			case 1: // 拍照
				//仅保存选中图片
				savePic();
				break;
			case 2: // 相册
				if (data != null) {
					PhotoUtil.cropPhoto(SaveMeasurementActivity.this, data.getData());//截取
				}
				break;
			case 3: // 截取
				//仅保存选中图片
				savePic();
				break;
			default:
				break;
			}
		}
	}
	// 保存图片并显示
	private void savePic() {
		//获取保存且存有图片的文件
		File phoFile = PhotoUtil.getSaveFile(SaveMeasurementActivity.this);
		//命名文件并生成新路径
		File newFile = new File(PhotoUtil.getPhotoPath(SaveMeasurementActivity.this), System.currentTimeMillis()+"_pic");
		//根据新路径生成新文件且名称不同
		phoFile.renameTo(newFile);
		// imagePath points at the renamed file. The millisecond suffix (<millis>_pic) gives each
		// photo its own name, so a later one doesn't reuse an earlier file.
		imagePath  = new String(newFile.getPath());
		// The thumbnail is loaded at 60dp square, converted to pixels for this screen's density.
		int dp = AndroidUtil.dpToPx(60, SaveMeasurementActivity.this);
		lccalLoader.DisplayImage(imagePath, dp, dp, saveImageIv);
	}

	/**
	 * 保存
	 */
	private void saveAction() {
		// Saving needs both readings and a name. Because of trim(), a name of only spaces counts
		// as empty.
		if (list == null || list.isEmpty()) {
			Toast.makeText(SaveMeasurementActivity.this, getResources().getString(R.string.no_record_data), Toast.LENGTH_LONG).show();
			return;
		}
		String recordName = nameEt.getText().toString().trim();
		if (recordName == null || recordName.equals("")) {
			Toast.makeText(SaveMeasurementActivity.this, getResources().getString(R.string.save_tip), Toast.LENGTH_LONG).show();
			return;
		}
		
		//先判断是否存在该名称，如果存在则不插入数据源且需要用户重新输入新的名称
		RecordDAO rDao = new RecordDAO(SaveMeasurementActivity.this);
		// The lookup uses the same 0 that the new Record gets below. A match stops the save and
		// keeps the form open so another name can be entered.
		if (rDao.findRecordByNameAndMode(recordName, 0)) {
			UIUtil.showToast(SaveMeasurementActivity.this, getResources().getString(R.string.record_name_exist));
		}else {
			// Disabled before inserting so a second tap can't start another save. It is re-enabled
			// only when the insert fails, since success leaves the screen.
			header_save.setEnabled(false);
			// The record's date comes from the last reading in the list, and its extremes come
			// from dataProcessing.
			Record quickRecord = new Record(
					recordName,
					imagePath,
					0,
					list.get(list.size()-1).getmDate(),
					tMax,
					tMin);
			
			RecordDAO dao = new RecordDAO(getApplicationContext());
			// -1 is the failure value checked next. The id is narrowed to int to link the part and
			// detail rows to this record.
			int quickRecordId = (int)dao.insertRecord(quickRecord);
			if (quickRecordId != -1) { 
				saveDetailData(quickRecordId);
			}else {
				header_save.setEnabled(true);
				UIUtil.showToast(SaveMeasurementActivity.this, getResources().getString(R.string.save_fail));
			}
		}
		
	}
	/**
	 * 保存详细数据
	 * @param quickId
	 */
	private void saveDetailData(final int quickId) {
		// The record row is already written at this point. Only the part and detail inserts run in
		// the background, with the progress dialog shown meanwhile.
		new AsyncTaskEx<Void, Void, Void>(SaveMeasurementActivity.this) {
			@Override
			protected void onPreExecute() {
				progressDialog.show();
				super.onPreExecute();
			}
			@Override
			protected Void doInBackground(Void... params) throws Exception {
				//保存记录段数据
				SettingDAO dao = new SettingDAO(SaveMeasurementActivity.this);
				// The part copies the settings read now: max and min temperature, emissivity,
				// sample rate and length time.
				Setting setting = dao.findSetting();
				RecordPartDAO rpDao = new RecordPartDAO(SaveMeasurementActivity.this);
				RecordPart recordPart = new RecordPart(
						quickId,
						"Quick",
						"Quick",
						setting.getMaxTemp(),
						setting.getMinTemp(),
						setting.getEmissivity(),
						setting.getSampleRate(),
						setting.getLengthTime());
				int partID = (int)rpDao.insertRecordPart(recordPart);
				//保存详细数据
				DataDetailDAO detailDataDAO = new DataDetailDAO(getApplicationContext());
				// Each reading is stored with both quickId and partID, tying it to this record and
				// its part.
				detailDataDAO.insertDataDetailList(list, quickId,partID);
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				progressDialog.dismiss();
				UIUtil.showToast(SaveMeasurementActivity.this, getResources().getString(R.string.save_success));
				
				// CLEAR_TOP brings back an existing MainActivity and drops the screens above it,
				// and finish() then closes this one too.
				Intent intent = new Intent(SaveMeasurementActivity.this,MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				
				finish();
			}
		}.execute();
	}
}
