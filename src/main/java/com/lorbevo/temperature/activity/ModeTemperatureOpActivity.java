/*
 * Builds the screen for creating or editing a product template, which is a named, optionally
 * pictured project made of step rows, each holding a name, a duration and a setting. onCreate
 * reads the category, operation and product from the launching intent and maps the category to a
 * mode. It then builds the views, listeners and data in that order. Each step row is inflated and
 * stored in itemMap under an integer key, and the same key indexes its PartItem in partItemArray.
 * Row listeners capture that key, so renames, duration picks, removals and results from
 * ModeSettingsActivity all write back into partItemArray. Saving stamps the product, validates it,
 * and then writes the product, its parts and their settings through the DAOs.
 */
package com.lorbevo.temperature.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.temperature.common.InitInterface;
import com.lorbevo.temperature.common.PartItem;
import com.lorbevo.temperature.dao.PartTemplateDAO;
import com.lorbevo.temperature.dao.ProductTemplateDAO;
import com.lorbevo.temperature.dao.SettingDAO;
import com.lorbevo.temperature.imageCache.LocalImageLoader;
import com.lorbevo.temperature.model.PartTemplate;
import com.lorbevo.temperature.model.ProductTemplate;
import com.lorbevo.temperature.model.Setting;
import com.lorbevo.temperature.util.AndroidUtil;
import com.lorbevo.temperature.util.PhotoUtil;
import com.lorbevo.temperature.util.UIUtil;
import com.lorbevo.temperature.widget.RoundAngleImageView;
import com.lorbevo.temperature.widget.selector.ArrayWheelAdapter;
import com.lorbevo.temperature.widget.selector.WheelView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements InitInterface, whose InitView, InitListener and InitData are called in that order by
 * onCreate.
 */
public class ModeTemperatureOpActivity extends BaseActivity implements
		View.OnClickListener, InitInterface 
{
	// data in last activity
	private String modeCategory = "";
	/**
	 * Expected to be "add" or "edit"; it selects the title, whether the remove button shows, how
	 * data is loaded and how saving writes to the database.
	 */
	private String operation = "";
	/**
	 * Comes from the intent; in add mode it is replaced by a new, empty template.
	 */
	private ProductTemplate product;
	
	// view
	private TextView title;
	private Button remove;
	private Button add;
	private ImageButton back;
	private ImageButton save;
	private EditText projectName;
	private RoundAngleImageView projectIcon;
	private LinearLayout ata_content;
	
	private ScrollView ata_scrollview;
	
	/**
	 * Resource ids of the views inside each inflated step row, used to wire listeners and by
	 * showRemove and hideRemove.
	 */
	private int stepNameR = R.id.mtai_name;
	private int stepLengthR = R.id.mtai_length;
	private int stepSettingsR = R.id.mtai_settings;
	private int stepRemoveR = R.id.mtai_remove_icon;
	
	/**
	 * Request code for ModeSettingsActivity, whose result carries "position", "category" and
	 * "setting" extras.
	 */
	private static final int TEMPERATURE_ADD_REQUEST_CODE = 2001;
	
	/**
	 * Stays -1 unless transform matches a known category; it is saved as the product mode and used
	 * in the duplicate-name query.
	 */
	private int mode = -1;
	
	/**
	 * The image view that shows the next captured or chosen photo; it must be set before addPic
	 * runs.
	 */
	private ImageView currentImageView;
	
	private static final int SHOW_DURATION = Toast.LENGTH_SHORT;
	
	/**
	 * Next row key. It is incremented after each row is added and never decremented, so keys stay
	 * unique even after rows are removed.
	 */
	int key = 0;
	/**
	 * Maps each key to the row view currently on screen; removal deletes the entry, so its size
	 * equals the number of visible rows.
	 */
	private Map<Integer, View> itemMap = null;
	
	private Uri savepPhoto;
	private int currentPos = -1;// 当前修改的part在集合类中的位置,为-1表示修改的是project的头像
	/**
	 * Maps each key to its PartItem; in edit mode, removed stored items stay here with flag 1 so
	 * that operateDB can delete them.
	 */
	private SparseArray<PartItem> partItemArray;

	/**
	 * Thumbnail size, 60dp converted to pixels, used for both width and height when loading
	 * images.
	 */
	private int len;
	private LocalImageLoader lccalLoader = new LocalImageLoader();//用于显示图片
	
	private String imagePath;

	/**
	 * Holds the labels "0" to "59", filled by InitData; they feed the minute and second wheels and
	 * turn selected indices back into numbers.
	 */
	private String[] times = new String[60];
	/**
	 * Two rows of the same "0" to "59" labels; only row 0 is read, by ShowpopTime.
	 */
	private String[][] timedata = new String[2][60];
	
	String minute = new String();
	String seconds = new String();
	
	/**
	 * Key of the row whose duration popup is open, set by LengthOnClickListener and read by the
	 * popup's OK button.
	 */
	private int currentPosForLength=0;
	
	@Override
	protected void onCreate(Bundle arg0) 
	{
		super.onCreate(arg0);
		setContentView(R.layout.activity_temperature_add);
		modeCategory = getIntent().getStringExtra("category");
		operation = getIntent().getStringExtra("operation");
		product = (ProductTemplate) getIntent().getSerializableExtra("product");
		transform();
		// Computed before InitData because setImageToIV uses it when edit mode shows the stored
		// picture.
		len = AndroidUtil.dpToPx(60, this);
		// Views must be found before listeners are attached, and InitData needs both the views and
		// ata_content to build rows.
		InitView();
		InitListener();
		InitData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void transform()
	{
		// Any other category leaves mode at -1.
		if("equipment".equals(modeCategory)){
			mode = ModeActivity.EQUIPMENT_MODE;
		}else if("assembly".equals(modeCategory)){
			mode = ModeActivity.ASSEMBLY_MODE;
		}else if("temperature".equals(modeCategory)){
			mode = ModeActivity.TEMPERATURE_MODE;
		}
	}
	
	@Override
	public void InitView() 
	{
		back = (ImageButton) findViewById(R.id.header_text_left);
		save = (ImageButton) findViewById(R.id.header_text_right);
		title = (TextView) findViewById(R.id.header_text_title);
		save.setImageResource(R.drawable.icon_save);
		
		remove = (Button) findViewById(R.id.ata_operation_remove);
		add = (Button) findViewById(R.id.ata_operation_add);
		projectName = (EditText) findViewById(R.id.ata_project_name);
		projectIcon = (RoundAngleImageView) findViewById(R.id.ata_round_icon);
		ata_content = (LinearLayout) findViewById(R.id.ata_content);
		ata_scrollview = (ScrollView) findViewById(R.id.ata_scrollview);
		ata_scrollview.setSmoothScrollingEnabled(true); //平滑滚动
		
		initTitleAndOperation();
	}
	
	private void initTitleAndOperation()
	{
		// In add mode there is no stored record yet, so the remove button is hidden; onClick also
		// acts on remove only in edit mode.
		if(operation.equals("add")){
			title.setText(getResources().getString(R.string.temperature_add_title));
			remove.setVisibility(View.GONE);
		}else if(operation.equals("edit")){
			title.setText(getResources().getString(R.string.temperature_edit_title));
			remove.setVisibility(View.VISIBLE);
		}
		title.setTextColor(getResources().getColor(R.color.mode_temperature_text_color));
	}

	@Override
	public void InitListener() 
	{
		back.setOnClickListener(this);
		save.setOnClickListener(this);
		remove.setOnClickListener(this);
		add.setOnClickListener(this);
		projectIcon.setOnClickListener(this);
		// Each change to the name is copied into product, so collectProduct does not need to read
		// the field.
		projectName.addTextChangedListener(new TextWatcher() 
		{

			@Override
			public void afterTextChanged(Editable s) 
			{
				product.setProductName(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				product.setProductName(s.toString());
			}

		});
		
	}

	@Override
	public void InitData() 
	{
		
		//timeData初始化
		for (int i = 0; i < 60; i++) {
			times[i] = String.valueOf(i);
		}
		for (int j = 0; j < 2; j++)
			for (int i = 0; i < 60; i++) {
				timedata[j][i] = String.valueOf(i);
			}
		
		// In add mode the screen starts with a fresh template and one empty row; addItem() creates
		// that row's PartItem itself.
		if(operation.equals("add"))
		{
			if(itemMap == null){itemMap = new HashMap<Integer, View>();}

			// 初始化区域
			product = new ProductTemplate();
			product.setImageName("");
			partItemArray = new SparseArray<PartItem>();
			this.addItem();
		}else if(operation.equals("edit"))
		{
			if(itemMap == null){itemMap = new HashMap<Integer, View>();}

			partItemArray = new SparseArray<PartItem>();
			// In edit mode each stored part is loaded with its setting, paired in a PartItem under
			// the current key, and then shown by addItem(obj, setting), which increments key. For
			// example, three parts get keys 0, 1 and 2, and key ends at 3.
			if(product == null)
			{
				product = new ProductTemplate();	
				product.setImageName("");	
			}else
			{
				projectName.setText(product.getProductName());
				setImageToIV(product.getImageName(), projectIcon);
				SettingDAO settingDao = new SettingDAO(this);
				PartTemplateDAO partDao = new PartTemplateDAO(this);
				List<PartTemplate> listPart = partDao.findAllByProductID(product.getProductID());
				for(int i=0; i<listPart.size(); i++)
				{
					Setting setting = settingDao.findSetting(product.getProductID(), listPart.get(i).getPartID());
					PartItem tPartItem = new PartItem(listPart.get(i), setting);
					partItemArray.put(key, tPartItem);
					
					// 初始化显示区域
					this.addItem(listPart.get(i), setting);
				}	
			}
		}
	}
	
	 /**
	  * A non-empty image name is loaded at len by len pixels; a null or empty name shows the
	  * add-image placeholder.
	  */
	 private void setImageToIV(String imageName, ImageView iv)
	 {
		 if(imageName != null
					&& !"".equals(imageName))
			{
				lccalLoader.DisplayImage(imageName, len, len, iv);
			}
			else
			{
				iv.setImageResource(R.drawable.image_add);
			}
	 }
	
	@Override
	public void onClick(View v) 
	{
		if(v==back)
		{
			finish();
		}else if(v==save)
		{
			// saveData shows its own message on failure, so the activity stays open for
			// corrections.
			if(saveData())
			{
				showToast(getResources().getString(R.string.save_success));
				finish();
			}	
		}else if(v==remove)
		{
			if("edit".equals(operation))removeProject();
		}else if(v==add)
		{
			addItem();
		}else if(v == projectIcon)
		{
			// Setting -1 makes savePic store the picture path on the product rather than on a
			// part.
			currentPos = -1;
			currentImageView = (ImageView) v;
			addPic();
		}
	}
	
	private void removeProject()
	{
		// Confirmation dialog: cancel only dismisses it, while OK deletes the records and closes
		// the screen. Outside touches are disabled, so only the buttons close it.
		final Dialog myDialog = new Dialog(this, R.style.CustomDialog);
		myDialog.setContentView(R.layout.custom_confirm_dialog);
		TextView et = (TextView)myDialog.findViewById(R.id.dialog_message);
		et.setText(R.string.remove_tips);
		
		Button cancelBt = (Button)myDialog.findViewById(R.id.dialog_button_cancel);
		cancelBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
		
		Button okBt = (Button)myDialog.findViewById(R.id.dialog_button_ok);
		okBt.setSelected(true);
		okBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				myDialog.dismiss();
				removeFromDB();
				finish();
			}

		});
        myDialog.setCanceledOnTouchOutside(false);
        myDialog.show();
	}
	
	private void removeFromDB()
	{
		SettingDAO settingDao = new SettingDAO(this);
		PartTemplateDAO partDao = new PartTemplateDAO(this);
		ProductTemplateDAO productDao = new ProductTemplateDAO(this);
		// Items with no setting, or whose setting has a part or product ID of -1, are skipped.
		// Every other item has its setting and part rows deleted, and the product row is deleted
		// afterwards.
		for(int i=0; i<partItemArray.size(); i++)
		{
			Setting s = partItemArray.valueAt(i).getSetting();
			if(s == null || -1 == s.getPartID() || -1 == s.getProductID())continue;
			settingDao.deleteSetting(s.getSettingID());
			partDao.deletePartTemplate(s.getPartID());
		}
		productDao.deleteProductTemplate(product.getProductID());
	}

	private void addPic() {

		// The "zh-CN" locale uses the first label set and any other locale uses the second. Index
		// 0 is the camera, 1 is the album and 2 is cancel.
		final String[] name = { "拍照", "相册","取消" };
		final String[] nameEn = { "Camera", "Album","Cancel" };
		String[] title = new String[3];
		
		if (AndroidUtil.getLocaleLanguage().equals("zh-CN"))
			for (int i = 0; i < 3; i++) {
				title[i] = name[i];
			}
		else
			for (int i = 0; i < 3; i++) {
				title[i] = nameEn[i];
			}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(title, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Camera and album flows return through onActivityResult, where savePic or a crop
				// step handles them.
				switch (which) {
				case 0:
					PhotoUtil.takePhotoByCamera(ModeTemperatureOpActivity.this);//拍照
					break;

				case 1:
					PhotoUtil.choesePhoto(ModeTemperatureOpActivity.this);//相册
					break;
					
				case 2:
					if(dialog != null)
						dialog.dismiss();			
					
				default:
					break;
				}
			}
		});
		builder.show();
	}

	private boolean saveData() 
	{
		// collectProduct runs first so that product is non-null before validation; a null message
		// means the input is valid.
		collectProduct();
		String msg = checkAvailability();
		boolean bRet;
		if(msg == null)
			bRet = operateDB();
		else
		{
			showToast(msg);
			bRet =  false;
		}
		return bRet;
	}
	
	private void showToast(String msg)
	{
	   final Toast toast = Toast.makeText(this, msg, SHOW_DURATION);
	   toast.show();
	}
	
	/**
	 * 组装Product
	 */
	@SuppressWarnings("deprecation")
	private void collectProduct() 
	{

		// Records the save time as a string in the pattern year-month-day hour:minute:second.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String now = format.format(new Date());
		
		if(product == null) product = new ProductTemplate();
		product.setProductMode(mode);
		product.setLastUpdate(now);	
	}
	
	private boolean operateDB()
	{
		boolean bRet = true;
		ProductTemplateDAO proDao = new ProductTemplateDAO(this);
		PartTemplateDAO ptDao = new PartTemplateDAO(this);
		SettingDAO sDao = new SettingDAO(this);
		PartTemplate partTemp;
		if("add".equals(operation))
		{
			// In add mode a duplicate name within the same mode is refused with a message, and
			// false keeps the screen open.
			if(proDao.findProductByName(product.getProductName(), ""+mode))
			{
				UIUtil.showToast(this, getResources().getString(R.string.record_name_exist));		
				return false;
			}
			// The returned row id becomes the product ID on every part, and each inserted part's
			// id goes onto its setting.
			long proId = proDao.insertProductTemplate(product);
			for(int i=0; i<partItemArray.size(); i++)
			{
				partTemp = partItemArray.valueAt(i).getPart();;
				partTemp.setProductID(proId);
				long partId = ptDao.insertPartTemplate(partTemp);
				Setting settingTemp = partItemArray.get(partItemArray.keyAt(i)).getSetting();
				//若其中有一个不有足够条件保存到数据库汇总，则抛出异常
				if(settingTemp == null)
				{
					throw new NullPointerException("from[ModeEquipmentOpActivity]: the settingTemp is null");
				}
				settingTemp.setProductID(proId);
				settingTemp.setPartID(partId);
				sDao.insertSetting(settingTemp);
			}
		}else if("edit".equals(operation))
		{
			// In edit mode the product row is updated and each item is handled by its flag: 0 is
			// inserted under the product's ID, 1 is deleted and 2 is updated. An ID of -1 marks a
			// record that was never stored, and its DB call is skipped; other flag values are left
			// alone.
			proDao.updateProductTemplate(product);
			for(int i=0; i<partItemArray.size(); i++)
			{
				PartItem partItemTemp = partItemArray.valueAt(i);
				partTemp = partItemTemp.getPart();
				Setting settingTemp = partItemTemp.getSetting();
				if(partItemTemp.getFlag() == 0)//新添加的
				{
					partTemp.setProductID(product.getProductID());
					long partId = ptDao.insertPartTemplate(partTemp);
					settingTemp.setProductID(product.getProductID());
					settingTemp.setPartID(partId);
					sDao.insertSetting(settingTemp);
					
				}else if(partItemTemp.getFlag() == 1)//被删除的
				{
					if(settingTemp.getSettingID() != -1)
						sDao.deleteSetting(settingTemp.getSettingID());
					if(partTemp.getPartID() != -1)
						ptDao.deletePartTemplate(partTemp.getPartID());
				}else if(partItemTemp.getFlag() == 2)//被更新的
				{
					if(settingTemp.getSettingID() != -1)
						sDao.updateSetting(settingTemp);
					if(partTemp.getPartID() != -1)
						ptDao.updatePartTemplate(partTemp);
				}
			}
		}
		return bRet;
	}
	
	private String checkAvailability()
	{
		// Returns null when valid, otherwise the first problem found: a missing project name,
		// then, in ascending key order, a part with no name or no setting. Items with a null part
		// are skipped. For example, a second part named B with no setting yields the setting tip
		// text followed by B and a quote.
		String msg = null;
		//1、检查项目名
		if(!"".equals(product.getProductName()) && product.getProductName() != null)
		{
			//检查项目下的阶段是否符合条件
			for(int i=0; i<partItemArray.size(); i++)
			{
				PartTemplate partTemp = partItemArray.valueAt(i).getPart();
				if(partTemp == null)continue;
				if("".equals(partTemp.getPartName()) || partTemp.getPartName() == null)
				{
					msg = getResources().getString(R.string.stage_name_tips);
					break;
				}
				if(partItemArray.get(partItemArray.keyAt(i)).getSetting() == null)
				{
					msg = getResources().getString(R.string.setting_tips)+partTemp.getPartName()+"\'";
					break;
				}
			}
		}else msg = getResources().getString(R.string.project_name_tips);
		
		return msg;
	}
	
	public void showRemove()
	{
			// Makes the remove icon visible on every visible row.
			for (Map.Entry<Integer, View> entry : itemMap.entrySet()) {
				entry.getValue().findViewById(stepRemoveR)
				.setVisibility(View.VISIBLE);
			};
	}
	
	private void hideRemove()
	{
		for (Map.Entry<Integer, View> entry : itemMap.entrySet()) {
			entry.getValue().findViewById(stepRemoveR)
			.setVisibility(View.GONE);
		};
	}
	
	private void isShow() 
	{
		
		// A remove icon shows only while more than one row is visible, so the last remaining row
		// cannot be removed.
		if (itemMap.size() > 1)
			showRemove();
		else
			hideRemove();
	}
	
	/**
	 * add from database
	 * 
	 * @param obj
	 * @param setting
	 */
	public void addItem(PartTemplate obj, Setting setting) 
	{

		// Builds a row from a stored part and its setting without touching partItemArray, so the
		// caller must already have put the PartItem under the current key, as InitData does.
		if (itemMap == null) {
			itemMap = new HashMap<Integer, View>();
		}
		View v = LayoutInflater.from(this).inflate(
				R.layout.mode_temperature_add_item, null);
		v.setTag(key);

		TextView tmpLength = (TextView) v.findViewById(stepLengthR);
		RelativeLayout tmpSettings = (RelativeLayout) v
				.findViewById(stepSettingsR);
		EditText tmpName = (EditText) v.findViewById(stepNameR);
		
		ImageView tmpRemove = (ImageView) v.findViewById(stepRemoveR);

		tmpName.setText(obj.getPartName());
		
		// The hint numbers rows from the visible count; for example, with two rows already shown
		// it reads "step3".
		tmpName.setHint("step" + (itemMap.size() + 1));
		
		tmpLength.setText(AndroidUtil.trasformDurationNew(setting.getLengthTime()));
				
		// Every listener captures this row's key, so it still reaches the right PartItem after
		// other rows are removed.
		tmpName.addTextChangedListener(new EditTextWatcher(key));
		tmpLength.setOnClickListener(new LengthOnClickListener(key));
		tmpSettings.setOnClickListener(new SettingsOnClickListener(key));
		tmpRemove.setOnClickListener(new RemoveOnClickListener(key));

		ata_content.addView(v);
		itemMap.put(key, v);
		// Advanced only after the view and map entries are stored, so the next row gets a new key.
		key++;
		isShow();
	}

	/**
	 * add from UI
	 */
	public void addItem() 
	{
		// Builds an empty row from the UI and creates its PartItem under the same key, then
		// scrolls the new row into view.
		if (itemMap == null) 
		{
			itemMap = new HashMap<Integer, View>();
		}

		View v = LayoutInflater.from(this).inflate(R.layout.mode_temperature_add_item, null);
		v.setTag(key);
		TextView tmpLength = (TextView) v.findViewById(stepLengthR);
		RelativeLayout tmpSettings = (RelativeLayout) v.findViewById(stepSettingsR);

		TextView tmpName = (TextView) v.findViewById(stepNameR);
		
		ImageView tmpRemove = (ImageView) v.findViewById(stepRemoveR);
		// The initial duration text is formatted from a length of 1.
		tmpLength.setText(AndroidUtil.trasformDurationNew(1));
		tmpName.addTextChangedListener(new EditTextWatcher(key));
		tmpLength.setOnClickListener(new LengthOnClickListener(key));
		tmpSettings.setOnClickListener(new SettingsOnClickListener(key));
		tmpRemove.setOnClickListener(new RemoveOnClickListener(key));

		ata_content.addView(v);
		itemMap.put(key, v);
		partItemArray.put(key, new PartItem(this));
		key++;
	
		isShow();
		scrollToBottom();
	}
	
	/** 滚动到最底部 */
	private void scrollToBottom() {
		// The 100 ms delay lets the new row be laid out first, so the scroll reaches the real
		// bottom.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				ata_scrollview.fullScroll(ScrollView.FOCUS_DOWN);
			}
		}, 100L);
	}
	
	/**
	 * Shows five rows, uses the given labels, and preselects defaultPos.
	 */
	private void setWheelAd(WheelView data_selector1, String[] first_s, int defaultPos) {
		data_selector1.setVisibleItems(5); // 设置显示行数
		data_selector1.setAdapter(new ArrayWheelAdapter<String>(first_s));
		data_selector1.setCurrentItem(defaultPos);
	}
	
	private PopupWindow setPopLayout(View layout)
	{
		// Shows a full-width popup at the bottom of the screen. The cancel button dismisses it,
		// and the touch interceptor dismisses it on an outside touch and consumes that event.
		final PopupWindow pop = new PopupWindow(layout, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(new BitmapDrawable()); // 要为popWindow设置一个背景才有效
		pop.showAtLocation(layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		Button btCancle=(Button)layout.findViewById(R.id.bt_cancle);
		btCancle.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						pop.dismiss();
						
					}
				});
		pop.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					pop.dismiss();
					return true;
				}
				return false;
			}
		});
		
		return pop;
	}

	private void ShowpopTime(final TextView et) {
		View layout = LayoutInflater.from(this).inflate(
				R.layout.pop_time, null);
		// The hour wheel offers only 0 and 1 because the OK handler caps durations at one hour.
		String[] hours = { "0", "1" };
	
		// 三个选择器
		final WheelView selector0 = (WheelView) layout.findViewById(R.id.data_selector0);
		final WheelView selector1 = (WheelView) layout.findViewById(R.id.data_selector1);
		final WheelView selector2 = (WheelView) layout.findViewById(R.id.data_selector2);
			Button btOk = (Button) layout.findViewById(R.id.bt_ok);
	
		// Starting positions come from the row's stored length in seconds, split into hours,
		// minutes and seconds. For example, 3725 gives 1, 2 and 5, and each part is passed as a
		// string through AndroidUtil.getDefaultValuePos.
		setWheelAd(selector0, hours,
				AndroidUtil.getDefaultValuePos(times, AndroidUtil.getDefaultValuePos(timedata[0], partItemArray.get(currentPosForLength).getSetting().getLengthTime()/60/60+"")));
		setWheelAd(selector1, times,
				AndroidUtil.getDefaultValuePos(times, AndroidUtil.getDefaultValuePos(timedata[0], partItemArray.get(currentPosForLength).getSetting().getLengthTime()/60%60+"")));
		setWheelAd(selector2, times,
				AndroidUtil.getDefaultValuePos(times, AndroidUtil.getDefaultValuePos(timedata[0], partItemArray.get(currentPosForLength).getSetting().getLengthTime()%60+"")));

		 
		final PopupWindow pop = setPopLayout(layout);
		
	
		btOk.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Selected indices are mapped back through times. An hour of 1 is accepted
						// only with 0 minutes and 0 seconds and stores 3600; otherwise a toast
						// appears and the popup stays open. Below one hour, 0:00 becomes 1 second.
						// For example, 2 minutes 30 seconds shows 2'30" and stores 150.
						int hours = Integer.valueOf(times[selector0.getCurrentItem()]);
						int minute = Integer.valueOf(times[selector1.getCurrentItem()]);
						int second = Integer.valueOf(times[selector2.getCurrentItem()]);
						if (hours == 1) {
							if (minute > 0 || second > 0) {
								Toast.makeText(ModeTemperatureOpActivity.this,
										getString(R.string.duration_check),
										Toast.LENGTH_SHORT).show();
								return;
							}else{
								et.setText("60'"+"0\"");
								partItemArray.get(currentPosForLength).getSetting().setLengthTime(60*60);
							}
						} else {
							if (minute == 0 && second == 0)
								second = 1;
							
							et.setText(minute + "'" + second + "\"");
							partItemArray.get(currentPosForLength).getSetting().setLengthTime(minute*60+second);
						}
					
						pop.dismiss();
					}
				});
		}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only OK results are handled. Codes 1 and 3 (camera and crop) both end in savePic, and
		// code 2 passes the chosen album image on to cropping.
		if (resultCode == Activity.RESULT_OK) 
		{
			switch (requestCode) 
			{
			case 1://拍照
				savePic();
				break;
				
			case 2://从相册选择
				if (data != null) 
				{
					PhotoUtil.cropPhoto(this, data.getData());
				}
				break;
				
			case 3://裁剪照片
				savePic();
				break;
				
			// A settings result is applied only when its category matches this screen and its
			// position is not -1; a missing position defaults to 0. The row's current length is
			// copied into the returned setting first, so a duration chosen here survives the
			// replacement.
			case TEMPERATURE_ADD_REQUEST_CODE:
				if (resultCode == Activity.RESULT_OK){
					
					int pos = data.getIntExtra("position", 0);
					String mode = data.getStringExtra("category");
					Setting setting = (Setting) data.getSerializableExtra("setting");
					
					if (modeCategory.equals(mode)) {
						if (pos != -1) {
							//将time拷贝到partItemArray中去
							setting.setLengthTime(partItemArray.get(pos).getSetting().getLengthTime());
							partItemArray.get(pos).setSetting(setting);
						}
					}
			}
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	private void savePic()
	{
		// Renames the saved photo to a timestamped name in the photo directory and shows it at
		// 60dp. The path is then stored on the part at currentPos, or on the product when
		// currentPos is -1.
		File photoFile = PhotoUtil.getSaveFile(this);
		File renameFile = new File(PhotoUtil.getPhotoPath(this), System.currentTimeMillis()+"_pic");
		photoFile.renameTo(renameFile);
		imagePath = new String(renameFile.getPath());
		int len = AndroidUtil.dpToPx(60, this);
		lccalLoader.DisplayImage(imagePath, len, len, currentImageView);
		if(currentPos != -1)
		{
			partItemArray.get(currentPos).getPart().setImageName(imagePath);
		}else
		{
			product.setImageName(imagePath);
		}
	}
	
	/**
	 * edit text watcher
	 * 
	 */
	private class EditTextWatcher implements TextWatcher {

		/**
		 * Key of the row whose part name this watcher updates after every edit.
		 */
		private int _pos = -1;

		public EditTextWatcher(int pos) {
			_pos = pos;
		}

		@Override
		public void afterTextChanged(Editable s) {
			partItemArray.get(_pos).getPart().setPartName(s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

	}
	
	/**
	 * remove item
	 * 
	 */
	private class RemoveOnClickListener implements View.OnClickListener {

		private int _pos = 0;

		public RemoveOnClickListener(int pos) {
			_pos = pos;
		}

		@Override
		public void onClick(final View view) 
		{
				// Removes the row's view and map entry. A PartItem with flag 0 is dropped
				// entirely; any other is marked 1 so that an edit save deletes its records.
				View itemView = itemMap.get(_pos);
				ata_content.removeView(itemView);
				itemMap.remove(_pos);
				if(itemMap.size() < 1){

				}
				
				if(partItemArray.get(_pos).getFlag() == 0){
					partItemArray.remove(_pos);
				}else{
					partItemArray.get(_pos).setFlag(1);
				}
				
				isShow();
		}
	}
	
	/**
	 * length time chooser
	 * 
	 */
	private class LengthOnClickListener implements View.OnClickListener {

		private int _pos = 0;

		public LengthOnClickListener(int pos) {
			_pos = pos;
		}

		@Override
		public void onClick(View v) {
			// Set before the popup opens so that its OK button writes to this row's setting.
			currentPosForLength = _pos;
			ShowpopTime((TextView)v);
		}
	}

	/**
	 * ie: temperature and etc.
	 * 
	 */
	private class SettingsOnClickListener implements View.OnClickListener {
 
		private int _pos = 0;

		public SettingsOnClickListener(int pos) {

			_pos = pos;
		}

		@Override
		public void onClick(View v) {
			// Sends the row key, the category and the current setting to ModeSettingsActivity; the
			// result is applied in onActivityResult.
			Intent intent = new Intent();
			intent.putExtra("position", _pos);
			intent.putExtra("category", modeCategory);
			intent.putExtra("setting", partItemArray.get(_pos).getSetting());
			intent.setClass(ModeTemperatureOpActivity.this,
					ModeSettingsActivity.class);
			startActivityForResult(intent, TEMPERATURE_ADD_REQUEST_CODE);
		}

	}

}
