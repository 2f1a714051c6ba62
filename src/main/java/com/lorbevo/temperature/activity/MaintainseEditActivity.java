/*
 * Edits an existing case whose id comes from the intent extras, showing its text fields, a head
 * image and a strip of picture thumbnails. Picture paths are stored as one comma-joined string.
 * `listpath` keeps each path with its trailing comma, in the same order as the thumbnails in
 * `view_pic_show`, so a path's index in `listpath` is also its view's index. `RequestCode` records
 * whether the image picker was opened from the head image (1) or the add button (2), and `savePic`
 * routes the new file by that value. Saving checks name and category, writes a new `Case` with the
 * same id and the current time through `updateCase`, then closes the screen.
 */
package com.lorbevo.temperature.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.temperature.adapter.GalleryAdapter;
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

/****
 * 编辑案例
 *
 */
public class MaintainseEditActivity extends Activity implements View.OnClickListener {

	private EditText ed_name;
	private EditText ed_category;
	private EditText ed_detail;
	private EditText ed_note;
	private ImageButton bt_m_case_edit_return;
	private ImageButton bt_m_case_edit_save;
	private Bundle bundle;
	private RoundAngleImageView picView;
	private List<RelativeLayout> pic = new ArrayList<RelativeLayout>();
	/**
	 * Uri of the most recently saved photo file, read by `setImgHead` to load the bitmap.
	 */
	private Uri photo;	//照片Uri
	//LocalImageLoader类对象
	private LocalImageLoader lcLoader = new LocalImageLoader();
    AlertDialog aDialog;
    private GalleryAdapter gAD;
    private Gallery gallery_edit;
	private ViewGroup view_pic_show;
	private RoundAngleImageView ed_img_head;
	private HorizontalScrollView picGroup;
    private RelativeLayout gallery_item;
    private TextView imgTitle;
    private ImageView img_add;
    
    //存取图片的路径
    private List<String> listpath = new ArrayList<String>();
	/**
	 * An empty string means the case has no head image; `onCreate`, `showPic` and `savePic` test
	 * or set it.
	 */
	private String HeadImagePath = new String();
    /**
     * Stays 0 unless extras are present; both `getExtraData` and `showPic` look the case up by
     * this id.
     */
    int ID = 0;
    /**
     * 0 until an image click: 1 for the head image, 2 for an added picture. It is set on click and
     * read later in `savePic`.
     */
    int RequestCode = 0;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_m_case_edit);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); 
		/**控件*/
		imgTitle = (TextView) findViewById(R.id.imgTitle);
		//图片add
		img_add = (ImageView) findViewById(R.id.img_add);
		img_add.setOnClickListener(this);
		//图片总Group
		picGroup = (HorizontalScrollView) findViewById(R.id.picGroup);
		ed_name = (EditText) findViewById(R.id.ed_name);
		ed_category = (EditText) findViewById(R.id.ed_category);
		ed_detail = (EditText) findViewById(R.id.ed_detail);
		ed_img_head = (RoundAngleImageView)findViewById(R.id.ed_img_head);
		ed_img_head.setOnClickListener(this);
		ed_note = (EditText) findViewById(R.id.ed_note);
		
		/**LinearLayout,存放图片的容器*/
		view_pic_show = (LinearLayout)findViewById(R.id.view_pic_show);
		
		bt_m_case_edit_return = (ImageButton) findViewById(R.id.bt_m_case_edit_return);
		bt_m_case_edit_return.setOnClickListener(this);
		bt_m_case_edit_save = (ImageButton) findViewById(R.id.bt_m_case_edit_save);
		bt_m_case_edit_save.setOnClickListener(this);

		// Must run first, because the head-image display and `showPic` depend on the `ID` and
		// `HeadImagePath` it sets.
		getExtraData();
		// The head image is drawn as a 67 dp square.
		if(!HeadImagePath.equals(""))lcLoader.DisplayImage(HeadImagePath, 
				AndroidUtil.dpToPx(67, MaintainseEditActivity.this), AndroidUtil.dpToPx(67, MaintainseEditActivity.this), ed_img_head);
		showPic();
	}
	/**
	 * 获取传过来的Activity数据
	 */
	private void getExtraData(){
		// Without extras the fields stay blank and `ID` stays 0.
		bundle = this.getIntent().getExtras();
		if(bundle != null){
			ID = bundle.getInt("id");
			CaseDAO mCDaoCaseDAO = new CaseDAO(this);
			Case cases = mCDaoCaseDAO.findById(ID);
			
			HeadImagePath = cases.getimgHead();
			ed_category.setText(cases.getCategory());
			ed_name.setText(cases.getcName());
			ed_detail.setText(cases.getcDescription());
			ed_note.setText(cases.getcNote());
		}
	}
	/**
	 * 显示图片
	 */
	private void showPic(){
		/**从数据库获取cImages路径*/
		CaseDAO caseDao = new CaseDAO(this);
		// Reads the case again, this time only for its stored picture paths.
		Case ca = caseDao.findById(ID);
		// An empty path string hides both the picture title and the scroll group.
		if(!ca.getcImages().equals("")){
			// Example: "a.jpg,b.jpg," splits into ["a.jpg", "b.jpg"], because `String.split` drops
			// trailing empty strings.
			String[] picPathString = convertStrToArray(ca.getcImages());
				// Walks the array in stored order. Each entry goes into listpath with its
				// trailing comma restored, then its view is added.
				for(int i = 0; i < picPathString.length; i++){
					listpath.add(picPathString[i] + ",");
					addPicView(picPathString[i]);
				}
			
		}else{
			imgTitle.setVisibility(View.GONE);
			picGroup.setVisibility(View.GONE);
		}
		// A head image forces the picture section visible even when the case has no pictures.
		if(!HeadImagePath.equals("")){
			imgTitle.setVisibility(View.VISIBLE);
			picGroup.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Inflates one 80 dp square thumbnail with 15-pixel rounded corners and a delete button. The
	 * caller must add `picPath + ","` to `listpath` first, since the view's insert position is
	 * that entry's index. Example: with listpath ["a,", "b,"], adding "b" inserts at 1.
	 */
	private void addPicView(final String picPath){
		int len = AndroidUtil.dpToPx(80, MaintainseEditActivity.this);
		StringBuffer test = new StringBuffer();
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(MaintainseEditActivity.this)
				.inflate(R.layout.galery_item, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(len, len);

		RoundAngleImageView img_pic = (RoundAngleImageView)view.findViewById(R.id.img_item);
		ImageButton bt_del = (ImageButton)view.findViewById(R.id.bt_delete_pic);
		img_pic.setRoundHeight(15);
		img_pic.setRoundWidth(15);
		lcLoader.DisplayImage(picPath, len, len, img_pic);
		bt_del.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// With more than two children, the view at the path's index is removed along with
				// that path. Otherwise the first child is removed and all paths are cleared.
				if(view_pic_show.getChildCount() >2){
					// The index is looked up before `listpath.remove`, while it still matches the
					// view's position.
					view_pic_show.removeViewAt(listpath.indexOf(picPath+","));
					listpath.remove(picPath+",");
				}else{
					view_pic_show.removeViewAt(0);
					listpath.clear();
				}

			}
			
		});
		bt_del.setVisibility(View.VISIBLE);
		params.setMargins(0, 2, 0, 0);
		view.setLayoutParams(params);
		view_pic_show.addView(view, listpath.indexOf(picPath+","));
	}
	
	/**
	 * 获取图片路径
	 * @return
	 */
	private String getcImagePath(){
		// Joins the entries in order; each already ends in a comma, so ["a,", "b,"] gives "a,b,",
		// and an empty list gives "". The `Case` object only carries the value.
		Case ca = new Case();
		if(listpath.size() !=0){
			StringBuffer stringBuffer = new StringBuffer();
			for(int k = 0;k<listpath.size();k++){
				stringBuffer.append(listpath.get(k));
			}
			ca.setcImages(stringBuffer.toString());
		}else{
			ca.setcImages("");
		}
		return ca.getcImages();
	}
	
	/**
	 * 数据库存得图片路径转换为数组
	 * @param s 路径字符串，用，分隔各个图片
	 * @return
	 */
    public String[] convertStrToArray(String s){  
        String[] strArray = null;  
        strArray = s.split(",");//切割  
        Log.v("s", strArray[0]);
        return strArray;  
    } 
	
	
	@Override
	public void onClick(View v) {
		Boolean flag;
		flag = checkInput(ed_name.getText().toString(),
	            ed_category.getText().toString());
		if (v == bt_m_case_edit_save) {
			if (flag){
				// A fresh `Case` is filled with every field and the edited case's id, so
				// `updateCase` overwrites that record. `cTime` is set to now, so each save also
				// updates the time.
				Case newca = new Case();
				
				newca.setimgHead(HeadImagePath);
				newca.setcImages(getcImagePath());
				newca.setcTime(AndroidUtil.getDateTimeFormat(new Date()));
				newca.setcName(ed_name.getText().toString());
				newca.setCategory(ed_category.getText().toString());
				newca.setcDescription(ed_detail.getText().toString());
				newca.setcNote(ed_note.getText().toString());
				newca.setCaseID(ID);
				CaseDAO newcac = new CaseDAO(this);
				newcac.updateCase(newca);
				Toast.makeText(this, R.string.save_success, Toast.LENGTH_LONG).show();
				//关闭软键盘
				closeKeybord();
				finish();
			}
		} else if(v == bt_m_case_edit_return){
			closeKeybord();
			finish();
		} else if(v == ed_img_head){
			addPicture();
			// `addPicture` only shows the dialog, and the picture result arrives later, so
			// `RequestCode` is already set when `savePic` reads it.
			RequestCode = 1;
		} else if(v == img_add){
			RequestCode = 2;
			addPicture();
		}
	}
	
	/**
	 * 拍照或者选择照片
	 */
	private void addPicture(){
		// Index 0 opens the camera, 1 opens the album and 2 just closes the dialog.
		String[] title = {getString(R.string.tx_takePhoto) ,getString(R.string.tx_Album),getString(R.string.cancel)};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(title, new DialogInterface.OnClickListener() { 
            @Override 
            public void onClick(DialogInterface dialog, int which) { 
                    switch (which) { 
                            case 0:
                            	PhotoUtil.takePhotoByCamera(MaintainseEditActivity.this);
                                    break;
                            case 1:
                            	PhotoUtil.choesePhoto(MaintainseEditActivity.this);
                                    break; 
                            case 2:
                            	dialog.dismiss();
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
		// Results other than `RESULT_OK` are ignored. Codes 1 and 3 save the file from
		// `PhotoUtil.getSaveFile`, while code 2 sends the chosen image to `cropPhoto` first and
		// does not save.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 1:
					savePic();
					break;
				case 2:
					//选中的图片先裁剪
					if (data != null) {
						PhotoUtil.cropPhoto(MaintainseEditActivity.this,data.getData());
					}
					break;
				case 3:
					savePic();
					break;
			}
		}
	}
	
	/**
	 * 保存图片
	 */
	private void savePic() {
		// The shared save file is renamed to the current time in milliseconds plus "_pic" inside
		// the photo folder, so each picture keeps its own file.
		File file = PhotoUtil.getSaveFile(MaintainseEditActivity.this);
		//改名
		File renameFile = new File(PhotoUtil.getPhotoPath(MaintainseEditActivity.this), System.currentTimeMillis()+ "_pic");
		
		file.renameTo(renameFile);
		photo = Uri.fromFile(renameFile);
		// Head-image results update the view and `HeadImagePath`, which reaches the database only
		// when the user saves. Added pictures get their path appended to `listpath` before
		// `addPicView`, which takes its insert index from that list.
		if(RequestCode == 1){
			setImgHead();
			imgTitle.setVisibility(View.VISIBLE);
			picGroup.setVisibility(View.VISIBLE);
			HeadImagePath = new String(renameFile.getPath());
		}if(RequestCode==2){
			listpath.add(renameFile.getPath() + ",");
			addPicView(renameFile.getPath());
		}
	}
	
	/**
	 * 即时设置头像
	 */
    private void setImgHead(){
    	// Loads the bitmap from `photo`, which `savePic` sets just before calling this.
    	Bitmap list_img_head = PhotoUtil.loadPhoto(photo, MaintainseEditActivity.this);
        //设置ImageView属性
        ed_img_head.setRoundHeight(15);	//圆角弧度
        ed_img_head.setRoundWidth(15);
        ed_img_head.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ed_img_head.setImageBitmap(list_img_head);
    }
    /**
     * 检查名字等输入
     * @param Name
     * @param Catogary
     * @return
     */
    public boolean checkInput(String Name,String Catogary) {
        // Because of the else-if, only the first empty field, name before category, gets an error
        // hint.
        boolean valid = true;
        if (Name == null || Name.trim().length() == 0) {
            ed_name.setError(getResources().getString(R.string.hintName));
            valid = false;
        } else if (Catogary == null || Catogary.trim().length() == 0) {
            ed_category.setError(getResources().getString(R.string.hintCategory));
            valid = false;
        }
        return valid;
    }
	
    /**
     * 关闭软键盘
     */
	private void closeKeybord(){
		// Hides the keyboard using each text field's window token.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(ed_category.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(ed_detail.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(ed_name.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(ed_note.getWindowToken(), 0);
	}
	
}
