/*
 * Saves the current measurement as a named record. onCreate reads the category and temperature
 * bounds from the intent, turns the category into a mode number and builds the header. For the
 * assembly category it also adds a chart of the first part's readings. The parts to save come
 * through the static listPartRecordData, which must be set before this activity starts. A save tap
 * runs the checks in saveAction, which builds a Record and passes it to saveDetailData; that
 * background task writes the record, then each part with the record's id, then each part's details
 * with both ids. An optional photo is moved under a timestamped name, and its path is stored with
 * the record.
 */
package com.lorbevo.temperature.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.temperature.common.InitInterface;
import com.lorbevo.temperature.common.PartRecordData;
import com.lorbevo.temperature.dao.DataDetailDAO;
import com.lorbevo.temperature.dao.RecordDAO;
import com.lorbevo.temperature.dao.RecordPartDAO;
import com.lorbevo.temperature.fragment.ChartFragment;
import com.lorbevo.temperature.imageCache.LocalImageLoader;
import com.lorbevo.temperature.model.DataDetail;
import com.lorbevo.temperature.model.Record;
import com.lorbevo.temperature.model.RecordPart;
import com.lorbevo.temperature.util.AndroidUtil;
import com.lorbevo.temperature.util.AsyncTaskEx;
import com.lorbevo.temperature.util.PhotoUtil;
import com.lorbevo.temperature.util.UIUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Save current test data.
 */
public class ModeCateListItemSaveActivity extends BaseActivity implements
		View.OnClickListener, InitInterface {

	private ImageButton backBt;
	private ImageView saveImageIv;

	/**
	 * Shows the chosen photo as a square 60 dp thumbnail in saveImageIv.
	 */
	private LocalImageLoader lccalLoader = new LocalImageLoader();

	private ImageButton header_save;
	private EditText nameEt;
	private TextView title;

	// Process dialog
	private ProgressDialog progressDialog;

	// Data prepared to be saved
	static List<PartRecordData> listPartRecordData = null;
	/**
	 * Set by transform and stays -1 when the category matches none of the three names. It is
	 * stored as the record's scene and used in the duplicate-name lookup.
	 */
	private int mode = -1;
	private String imagePath;
	private String modeCategory = "";

	/**
	 * Set on the first save tap so that repeated taps start at most one save. It is cleared when
	 * the name is rejected or the background save fails, so the user can tap again.
	 */
	private boolean isSave = false;

	private ChartFragment fragment;

	/**
	 * Statistics of the first part's readings, filled only by dataProcessing and only for the
	 * assembly category.
	 */
	private float tMin;
	private float tMax;
	private float tAve;
	private float tDif;

	/**
	 * Bounds passed in the intent, defaulting to 0, and stored as the record's max and min values.
	 */
	private float minTemp = 0, maxTemp = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mode_cate_list_item_save);
		modeCategory = getIntent().getStringExtra("category");
		minTemp = getIntent().getFloatExtra("minTemp", 0);
		maxTemp = getIntent().getFloatExtra("maxTemp", 0);
		// modeCategory must be read before transform and InitView, because both branch on it.
		transform();
		InitView();
		InitListener();
		InitData();
		dataProcessing();
	}

	/**
	 * Category to mode encoding
	 */
	private void transform() {
		// Putting the literal first keeps a null category from throwing; mode then stays -1.
		if ("equipment".equals(modeCategory)) {
			mode = ModeActivity.EQUIPMENT_MODE;
		} else if ("assembly".equals(modeCategory)) {
			mode = ModeActivity.ASSEMBLY_MODE;
		} else if ("temperature".equals(modeCategory)) {
			mode = ModeActivity.TEMPERATURE_MODE;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backBt) {
			finish();
		} else if (v == header_save) {
			if (!isSave) {
				isSave = true;
				saveAction();
			}
		} else if (v == saveImageIv) {
			addPic();
		}
	}

	private void dataProcessing() {

		if ("assembly".equals(modeCategory)) {
			if (listPartRecordData != null && !listPartRecordData.isEmpty()) {
				float total = 0;
				List<DataDetail> ddListTemp = listPartRecordData.get(0)
						.getListDataDetail();
				// Both extremes start at the first reading, so the loop can only widen them.
				// Example: readings 20, 25 and 18 give tMax 25, tMin 18, tDif 7 and tAve 63 / 3 =
				// 21.
				tMax = tMin = ddListTemp.isEmpty() ? 0 : (float) ddListTemp.get(0).getValue();
				for (int i = 0; i < ddListTemp.size(); i++) {
					tMax = Math.max(tMax, (float) ddListTemp.get(i).getValue());
					tMin = Math.min(tMin, (float) ddListTemp.get(i).getValue());
					total += ddListTemp.get(i).getValue();
				}
				tDif = tMax - tMin;
				// With an empty list tMax and tMin are 0 and this divides 0f by 0, which in float
				// arithmetic gives NaN rather than an exception.
				tAve = total / ddListTemp.size();
			}
		}
	}

	@Override
	public void InitView() {
		backBt = (ImageButton) findViewById(R.id.header_text_left);
		header_save = (ImageButton) findViewById(R.id.header_text_right);
		header_save.setImageResource(R.drawable.icon_save);
		title = (TextView) findViewById(R.id.header_text_title);
		initTitle();
		saveImageIv = (ImageView) findViewById(R.id.amclis_save_image);
		saveImageIv.setOnClickListener(this);
		nameEt = (EditText) findViewById(R.id.amclis_save_name);
		progressDialog = new ProgressDialog(ModeCateListItemSaveActivity.this);

		// Only the assembly category shows a chart. It plots the first part's details, so the
		// static list must hold at least one part at this point.
		if ("assembly".equals(modeCategory)) {
			fragment = new ChartFragment();
			fragment.setList(listPartRecordData.get(0).getListDataDetail());

			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();

			fragmentTransaction.add(R.id.amclis_show_chart, fragment);
			fragmentTransaction.commit();
		}

	}

	private void initTitle() {
		// -1 means no category matched, and then the title keeps its layout color.
		int textColor = -1;
		if (modeCategory.equals("equipment")) {
			textColor = getResources().getColor(
					R.color.mode_equipment_text_color);
		} else if (modeCategory.equals("assembly")) {
			textColor = getResources()
					.getColor(R.color.mode_assembly_text_color);
		} else if (modeCategory.equals("temperature")) {
			textColor = getResources().getColor(
					R.color.mode_temperature_text_color);
		}
		title.setText(getResources().getString(R.string.save));
		if (textColor != -1) {
			title.setTextColor(textColor);
		}
	}

	@Override
	public void InitListener() {
		backBt.setOnClickListener(this);
		header_save.setOnClickListener(this);
	}

	@Override
	public void InitData() {

	}

	private void addPic() {
		String[] title = new String[3];
		String[] name = new String[3];
		name[0] = "拍照";
		name[1] = "相册";
		name[2] = "取消";
		String[] nameEn = new String[3];
		nameEn[0] = "Camera";
		nameEn[1] = "Album";
		nameEn[2] = "Cancel";
		// Labels follow the device language: the Chinese set only for exactly zh-CN, English
		// otherwise. Both sets must keep the same order, because the switch below acts on the item
		// index.
		if (AndroidUtil.getLocaleLanguage().equals("zh-CN")) {
			for (int i = 0; i < title.length; i++) {
				title[i] = name[i];
			}
		} else {
			for (int i = 0; i < title.length; i++) {
				title[i] = nameEn[i];
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(title, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				switch (which) {
				case 0:
					PhotoUtil.takePhotoByCamera(ModeCateListItemSaveActivity.this);
					break;

				case 1:
					PhotoUtil.choesePhoto(ModeCateListItemSaveActivity.this);
					break;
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled. Request code 2 passes the returned URI to
		// PhotoUtil.cropPhoto, while codes 1 and 3 take the file PhotoUtil saved and adopt it.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				savePic();
				break;

			case 2:
				if (data != null) {
					PhotoUtil.cropPhoto(
							ModeCateListItemSaveActivity.this, data.getData());
				}
				break;

			case 3:
				savePic();

				break;

			default:
				break;
			}
		}
	}

	private void savePic() {
		File photoFile = PhotoUtil
				.getSaveFile(ModeCateListItemSaveActivity.this);

		// The photo is renamed into the photo folder as millis_pic, which gives each picture its
		// own name. imagePath then points at that file, and saveDetailData stores it in the
		// record.
		File f2 = new File(PhotoUtil.getPhotoPath(this), System
				.currentTimeMillis() + "_pic");
		photoFile.renameTo(f2);
		imagePath = new String(f2.getPath());
		// 60 dp converted to pixels, used for both the width and the height of the thumbnail.
		int len = AndroidUtil.dpToPx(60, this);
		lccalLoader.DisplayImage(imagePath, len, len, saveImageIv);
	}

	/**
	 * Judge whether any part has data
	 * 
	 * @return boolean : true | no empty, false | empty
	 */
	private boolean hasRecordData() {
		boolean result = false;
		// Returns true at the first part whose detail list is non-null and non-empty. The caller
		// has already checked that the list itself is non-null.
		for (PartRecordData partRecordData : listPartRecordData) {
			if (partRecordData.getListDataDetail() != null
					&& !partRecordData.getListDataDetail().isEmpty()) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Save action execution button
	 */
	private void saveAction() {
		// Checks run in order: no parts, no part with readings, blank name, then a name already
		// found for this mode. Only when all pass is the record built and saved.
		if (listPartRecordData == null || listPartRecordData.isEmpty()) {
			Toast.makeText(ModeCateListItemSaveActivity.this,
					getResources().getString(R.string.no_record_data),
					Toast.LENGTH_LONG).show();
		} else {
			if (!hasRecordData()) {
				Toast.makeText(ModeCateListItemSaveActivity.this,
						getResources().getString(R.string.no_record_data),
						Toast.LENGTH_LONG).show();
			} else {
				// Trimming makes a name of only spaces count as blank.
				String name = nameEt.getText().toString().trim();
				if (name == null || name.equals("")) {
					UIUtil.showToast(
							ModeCateListItemSaveActivity.this,
							getResources().getString(R.string.save_tip));
					isSave = false;
				} else {
					RecordDAO rDao = new RecordDAO(
							ModeCateListItemSaveActivity.this);
					// The lookup uses the name together with mode. A match rejects the save and
					// clears isSave so the user can change the name and retry.
					if (rDao.findRecordByNameAndMode(name, mode)) {
						UIUtil.showToast(
								ModeCateListItemSaveActivity.this,
								getResources()
										.getString(R.string.record_name_exist));
						isSave = false;
					} else {
						// save record
						SimpleDateFormat format = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						// Save time is stored as text, year-month-day then 24-hour
						// hours:minutes:seconds.
						String now = format.format(new Date());
						final Record record = new Record();
						record.setRecordName(name);
						// The image name starts empty and is replaced by imagePath in the
						// background task; it is still null there if no photo was chosen.
						record.setImageName("");
						record.setmDate(now);
						record.setScene(mode);
						record.setRecordType(0);
						record.setMaxValue(maxTemp);
						record.setMinValue(minTemp);
						// save data detail
						saveDetailData(record);
					}
				}
			}
		}
	}

	/**
	 * Save detail data information
	 * 
	 * @param record
	 *            : record to save
	 */
	private void saveDetailData(final Record record) {
		// The record is inserted first because every part needs its row id. Each part is inserted
		// before its details because they need both the record id and the part id.
		new AsyncTaskEx<Void, Void, Void>(this) {

			@Override
			protected void onPreExecute() {
				progressDialog.show();
			}

			@Override
			protected Void doInBackground(Void... params) throws Exception {
				RecordDAO rDao = new RecordDAO(
						ModeCateListItemSaveActivity.this);
				RecordPartDAO rpDao = new RecordPartDAO(
						ModeCateListItemSaveActivity.this);
				DataDetailDAO ddDao = new DataDetailDAO(
						ModeCateListItemSaveActivity.this);
				record.setImageName(imagePath);
				long rId = rDao.insertRecord(record);
				for (PartRecordData prd : listPartRecordData) {
					// record part
					RecordPart rpTemp = prd.getRecordPart();
					// Sets the id on the RecordPart object held in the shared list itself, so
					// those parts carry the new record id afterwards.
					rpTemp.setRecordID((int) rId);
					long rpId = rpDao.insertRecordPart(rpTemp);
					// data detail
					List<DataDetail> listDDTemp = prd.getListDataDetail();

					ddDao.insertDataDetailList(listDDTemp, (int) rId,
							(int) rpId);
				}
				return null;
			}

			@Override
			protected void onCancelled(Exception e) {
				// Clears the flag so another tap can retry, and reports the failure with a toast.
				isSave = false;
				e.printStackTrace();
				UIUtil.showToast(
						ModeCateListItemSaveActivity.this,
						ModeCateListItemSaveActivity.this.getResources()
								.getString(R.string.save_fail));
			}

			@Override
			protected void onPostExecute(Void result) {
				progressDialog.dismiss();
				UIUtil.showToast(
						ModeCateListItemSaveActivity.this,
						ModeCateListItemSaveActivity.this.getResources()
								.getString(R.string.save_success));
				Intent intent = new Intent(
						ModeCateListItemSaveActivity.this,
						ModeCategoryListActivity.class);
				intent.putExtra("category", modeCategory);

				// CLEAR_TOP returns to a category list already in the back stack, closing the
				// screens above it. The category extra tells the list which category to show.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ModeCateListItemSaveActivity.this.startActivity(intent);
				ModeCateListItemSaveActivity.this.finish();
			}

		}.execute();
	}

}
