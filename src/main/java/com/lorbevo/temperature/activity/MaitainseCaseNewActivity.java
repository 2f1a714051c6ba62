/*
 * Collects a new maintenance case from four text fields, an optional header photo and any number
 * of extra photos, then stores it through CaseDAO. Tapping the header image or the add tile sets
 * RequestCode to 1 or 2 and offers the camera or the album through PhotoUtil. In onActivityResult,
 * album picks are passed on to cropping, and camera or crop results go to savePic. savePic renames
 * the captured file and, by RequestCode, either sets the header or appends the path to list, whose
 * order matches the thumbnails in layoutPic. Save checks the name and category before inserting.
 */
package com.lorbevo.temperature.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.temperature.dao.CaseDAO;
import com.lorbevo.temperature.imageCache.LocalImageLoader;
import com.lorbevo.temperature.model.Case;
import com.lorbevo.temperature.util.AndroidUtil;
import com.lorbevo.temperature.util.PhotoUtil;
import com.lorbevo.temperature.widget.RoundAngleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MaitainseCaseNewActivity extends BaseActivity implements
		OnClickListener {
	private ImageButton bt_m_case_new_save;
	private ImageButton bt_m_case_new_return;
	private RelativeLayout gallery_item;
	private HorizontalScrollView hs;
	private EditText ed_new_name, ed_new_detail, ed_new_note,ed_new_category;
	private Bitmap list_img_head;
	private String HeadImagePath = new String();
	private TextView tvImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintenance_new);
		initView();
		list = new ArrayList<String>();
	}

	private ImageView img_add;
	private RoundAngleImageView img_head;

	public void initView() {
		
		tvImage = (TextView) this.findViewById(R.id.tv_image);
		hs = (HorizontalScrollView) this.findViewById(R.id.horlayout);
		img_head = (RoundAngleImageView) this.findViewById(R.id.img_head);
		img_head.setOnClickListener(this);
		layoutPic = (ViewGroup) this.findViewById(R.id.view_pic_add);
		ed_new_category = (EditText) this.findViewById(R.id.ed_new_category);
		ed_new_name = (EditText) this.findViewById(R.id.ed_new_name);
		ed_new_note = (EditText) this.findViewById(R.id.ed_new_note);
		ed_new_detail = (EditText) this.findViewById(R.id.ed_new_detail);
		bt_m_case_new_save = (ImageButton) this
				.findViewById(R.id.bt_m_case_new_save);
		bt_m_case_new_save.setOnClickListener(this);
		img_add = (ImageView) this.findViewById(R.id.img_add);
		img_add.setOnClickListener(this);
		bt_m_case_new_return = (ImageButton) this
				.findViewById(R.id.bt_m_case_new_return);
		bt_m_case_new_return.setOnClickListener(this);
	}

	/**
	 * Request codes for PhotoUtil results. onActivityResult acts only on CAMERA_PICTURE,
	 * CROP_PICTURE and ALBUM_PICTURE.
	 */
	private static final int TAKE_PICTURE = 0x000000;
	private static final int CAMERA_PICTURE = 1;
	private static final int ALBUM_PICTURE = 2;
	private static final int CROP_PICTURE = 3;
	private static final int SCALE = 5;
	private List<String> list;
	private Uri photo;
	private ViewGroup layoutPic;

	/**
	 * 1 for the header photo, 2 for a gallery photo. It is set after the chooser is shown, which
	 * still comes before any result because the dialog and the picker finish later.
	 */
	private int RequestCode;

	@Override
	public void onClick(View v) {
		if (v == bt_m_case_new_return) {
			closeKeybord();
			finish();
		} else if (v == img_add) {
			addPicture();
			RequestCode = 2;
		} else if (v == bt_m_case_new_save) {
			// Only when checkInput passes does the case get inserted, the keyboard hidden and the
			// screen closed. Otherwise the field error stays and the screen remains open.
			Boolean checkBoolean = checkInput(ed_new_name.getText().toString(),ed_new_category.getText().toString());
			if(checkBoolean){
				initData();
				closeKeybord();
				Toast.makeText(this, 
						getResources().getString(R.string.add_success),
						Toast.LENGTH_LONG).show();
				finish();
			}			
		} else if (v == img_head) {
			addPicture();
			RequestCode = 1;
		}

	}

	/**
	 * Hides the soft keyboard once for each of the four fields' window tokens.
	 */
	private void closeKeybord() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(ed_new_category.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(ed_new_detail.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(ed_new_name.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(ed_new_note.getWindowToken(), 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled or failed results are ignored, and RequestCode keeps its value until the next
		// tap.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			case CAMERA_PICTURE:

				savePic();
				break;

			case CROP_PICTURE:

				savePic();
				break;

			case ALBUM_PICTURE:
				if (data != null) {
					PhotoUtil.cropPhoto(MaitainseCaseNewActivity.this, data.getData());
				}
				break;

			}
		}
	}

	/**
	 * Renames PhotoUtil's save file in the photo directory to the current time in milliseconds
	 * plus "_pic" and keeps that path. With RequestCode 1 the path becomes the header and the
	 * label and strip are shown. With 2 the path is appended to list before addPicView, so the
	 * insert index that addPicView reads already exists.
	 */
	private void savePic() {
		File file = PhotoUtil.getSaveFile(this);
		File renameFile = new File(PhotoUtil.getPhotoPath(this), System.currentTimeMillis()+"_pic");
		file.renameTo(renameFile);
		photo = Uri.fromFile(renameFile);
		if (RequestCode == 1) {
			setImgHead();
			HeadImagePath = new String(renameFile.getPath());
			tvImage.setVisibility(View.VISIBLE);
			hs.setVisibility(View.VISIBLE);
		}

		if (RequestCode == 2) {
			final String picPath = new String(renameFile.getPath());
			list.add(picPath);
			addPicView(picPath);
		}

	}

	/**
	 * Builds an 80dp square thumbnail with a delete button and inserts it at the path's index in
	 * list. Because savePic has just appended the path, that index is the last list position, so
	 * child positions follow list positions. img_add gets the same params, so the add tile matches
	 * the thumbnail size.
	 */
	private void addPicView(final String picPath) {
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.pic_item, null);
		int len = AndroidUtil.dpToPx(80, this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(len,
				len);
		RoundAngleImageView img_pic = (RoundAngleImageView) view
				.findViewById(R.id.img_item);
		ImageButton bt_del = (ImageButton) view
				.findViewById(R.id.bt_delete_pic);
		bt_del.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// With more than two children, the view at the path's list index is removed along
				// with the path; otherwise the child at index 0 is removed and list is cleared.
				// Example: with list [a, b] and more than two children, deleting b removes child 1
				// and leaves [a].
				if (layoutPic.getChildCount() > 2) {
					layoutPic.removeViewAt(list.indexOf(picPath));
					list.remove(picPath);
				} else {
					layoutPic.removeViewAt(0);
					list.clear();
				}
			}
		});
		img_pic.setRoundHeight(15);
		img_pic.setRoundWidth(15);
		img_pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
		lcLoader.DisplayImage(picPath, len, len, img_pic);
		params.setMargins(0, 0, 2, 0);
		img_add.setLayoutParams(params);
		view.setLayoutParams(params);
		layoutPic.addView(view, list.indexOf(picPath));
	}

	private LocalImageLoader lcLoader = new LocalImageLoader();

	/**
	 * Decodes the photo Uri with PhotoUtil.loadPhoto and shows it in img_head, center-cropped with
	 * 15-pixel corners, keeping the view's existing layout params.
	 */
	private void setImgHead() {
		list_img_head = PhotoUtil.loadPhoto(photo, this);
		int len = AndroidUtil.dpToPx(65, this);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img_head.getLayoutParams();
		img_head.setRoundHeight(15);
		img_head.setRoundWidth(15);
		img_head.setScaleType(ImageView.ScaleType.CENTER_CROP);
		img_head.setLayoutParams(params);
		img_head.setImageBitmap(list_img_head);
	}

	/**
	 * Item 0 starts the camera and item 1 the album picker. Item 2 only dismisses, leaving
	 * RequestCode set with no result to handle.
	 */
	private void addPicture() {
		String[] title = { getString(R.string.tx_takePhoto),
				getString(R.string.tx_Album), getString(R.string.cancel) };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(title, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					PhotoUtil.takePhotoByCamera(MaitainseCaseNewActivity.this);
					break;
				case 1:
					PhotoUtil.choesePhoto(MaitainseCaseNewActivity.this);
					break;
				case 2:
					dialog.dismiss();
					break;
				}
			}
		});
		builder.show();
	}

	private void initData() {
		CaseDAO caseDAO = new CaseDAO(this);

		// The stored image string puts a comma after each path: [a, b] becomes "a,b,", and no
		// paths give "". Readers split this string on commas.
		StringBuffer sBuffer = new StringBuffer();

		String name = ed_new_name.getText().toString();
		String cNote = ed_new_note.getText().toString();
		String cDescription = ed_new_detail.getText().toString();
		String cCategory = ed_new_category.getText().toString();

		Case ca = new Case();
		if (list.size() != 0) {
			for (int i = 0; i < list.size(); i++) {
				sBuffer.append(list.get(i).toString() + ",");
			}
			ca.setcImages(sBuffer.toString());
		} else {
			ca.setcImages("");
		}
		ca.setcName(name);
		ca.setCategory(cCategory);
		ca.setcDescription(cDescription);
		ca.setcNote(cNote);
		ca.setimgHead(HeadImagePath);
		// The timestamp is taken at save time through AndroidUtil.getDateTimeFormat.
		ca.setcTime(AndroidUtil.getDateTimeFormat(new Date()));

		caseDAO.insertCase(ca);

	}

	/**
	 * Returns true only when both strings are non-blank after trimming. The name is checked first
	 * and at most one error is set per call, so a blank name shows the name hint and leaves the
	 * category unchecked.
	 */
	public boolean checkInput(String Name,String Catogary) {
		boolean checkflag = false;
		if (Name == null || Name.trim().length() == 0) {
			ed_new_name.setError(getResources().getString(R.string.hintName));
		} else {
			if(Catogary==null || Catogary.trim().length()==0){
				ed_new_category.setError(getResources().getString(R.string.hintCategory));
			}else{
				checkflag = true;
			}		
		}			
		return checkflag ;
	}
}
