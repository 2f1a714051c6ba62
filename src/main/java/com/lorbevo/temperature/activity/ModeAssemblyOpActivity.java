/*
 * Lets the user create or edit a stored product template together with its single part template
 * and its measurement setting: temperature limits, alarm, timer duration, voice, ringtone type,
 * sample rate and icon. onCreate reads the category, operation and optional product from the
 * intent, loads or builds the product, part and setting, fills the views and mirrors the setting
 * into plain fields. Wheel popups, dialogs and toggle switches change only those fields and the
 * shown labels. Nothing reaches the database until save copies the fields back into the setting
 * and inserts or updates all three records according to the operation. Delete asks for
 * confirmation, removes the product and any stored setting, then closes the screen.
 */
package com.lorbevo.temperature.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.temperature.common.InitInterface;
import com.lorbevo.temperature.dao.PartTemplateDAO;
import com.lorbevo.temperature.dao.ProductTemplateDAO;
import com.lorbevo.temperature.dao.SettingDAO;
import com.lorbevo.temperature.imageCache.LocalImageLoader;
import com.lorbevo.temperature.model.PartTemplate;
import com.lorbevo.temperature.model.ProductTemplate;
import com.lorbevo.temperature.model.Setting;
import com.lorbevo.temperature.service.RingtoneService;
import com.lorbevo.temperature.util.AndroidUtil;
import com.lorbevo.temperature.util.PhotoUtil;
import com.lorbevo.temperature.util.UIUtil;
import com.lorbevo.temperature.widget.RoundAngleImageView;
import com.lorbevo.temperature.widget.selector.ArrayWheelAdapter;
import com.lorbevo.temperature.widget.selector.WheelView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ModeAssemblyOpActivity extends BaseActivity implements View.OnClickListener,InitInterface {
	/**
	 * Passed as the toast duration wherever the activity shows its own save and validation
	 * messages.
	 */
	public static final int SECONDES = 1000;
	
	/**
	 * Holds one of the ModeActivity mode constants, chosen from the category extra by transform.
	 * It stays -1 when the category matches none, and collectData writes it into the product on
	 * save.
	 */
	private int mode = -1;
	private String modeCategory = "";
	private String operation = "";
	private Setting setting = null;
	private ProductTemplate product = null;
	private PartTemplate part = null;
	/**
	 * Working copies of the setting values: InitData overwrites them from the setting, the editors
	 * change them, and collectData copies them back. minTemp and maxTemp keep the stored unit;
	 * converAppTemp converts them for display and convertAppTempR converts edited values back.
	 */
	private float minTemp = 10f;
	private float maxTemp = 100f;
	private boolean isAutoEmissivity = true;
	private boolean isAlarm = false;
	private boolean isTimer = false;
	/**
	 * Timer duration in seconds; values set through the time popup fall between 1 and 3600.
	 */
	private int duration = 10;
	private boolean isVoice = false;
	private int voiceType = 0;
	private int samplerate = 1; // default 1s
	
	
	private ImageButton back;
	private ImageButton save;
	private TextView title;
	private EditText projectName;
	private RoundAngleImageView projectIcon;

	private RelativeLayout emissivityLayout;
	private RelativeLayout minLayout;
	private RelativeLayout maxLayout;
	private RelativeLayout typeLayout;
	private RelativeLayout durationLayout;
	
	private TextView emissivityOption;
	private TextView typeOption;
	private TextView minOption;
	private TextView maxOption;
	private TextView durationOption;
	
	private ImageView voice;
	private ImageView alarm;
	private ImageView timer;

	private RelativeLayout samplerateLayout;
	private TextView samplerateOption;
	
	LayoutInflater inflater;
	String minute = new String();
	String seconds = new String();
	
	/**
	 * Digit choices for the four digit wheels of the temperature popup.
	 */
	private String[] maxandmin={"0","1","2","3","4","5","6","7","8","9"};
	/**
	 * Sign choices. Index 0 is plus and index 1 is minus, and the popup's OK handler relies on
	 * that order.
	 */
	private String[] maxandmin1={"+","-"};
	/**
	 * Filled in onCreate with only the current temperature unit, so the unit wheel has a single
	 * entry.
	 */
	private String[] maxandmin2=null;
	private String[][] timedata=new String[2][60];
	
	/**
	 * Strings "0" to "59" for the minute and second wheels, filled by InitData.
	 */
	private String[] times=new String[60];
	/**
	 * Sample-rate choices in seconds, filled by InitData as 1, 5, 10 and so on up to 60.
	 */
	private String[] sampleRate=new String[13];
	/**
	 * Ringtone titles from the last voice-type dialog; that dialog's item listener indexes into
	 * this array.
	 */
	private String[] typeItems;
	
	/**
	 * Request code checked in onActivityResult for the text-to-speech voice data check.
	 */
	private final int MY_DATA_CHECK_CODE = 1234;
	private Uri savepPhoto;
    private String imagePath; 
    private LocalImageLoader lccalLoader = new LocalImageLoader();
    /**
     * Icon edge length in pixels for 60dp, used when loading the project image.
     */
    int len;
    private Button delete;
	
	/**
	 * The call order matters. initSetting needs the product extra, InitView must find the views
	 * before InitListener attaches to them, and InitData needs len and the loaded setting.
	 */
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_assembly_add);
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		
		modeCategory = getIntent().getStringExtra("category");
		operation = getIntent().getStringExtra("operation");
		product =  (ProductTemplate) getIntent().getSerializableExtra("product");
		
		
		initSetting();		
		transform();
		maxandmin2 = new String[]{AndroidUtil.getUnit(this)};
		len =AndroidUtil.dpToPx(60, this);
		InitView();
		InitListener();
		InitData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Maps the category extra onto a mode; a null or unknown category leaves mode unchanged.
	 */
	private void transform() {
		if ("equipment".equals(modeCategory)) {
			mode = ModeActivity.EQUIPMENT_MODE;
		} else if ("assembly".equals(modeCategory)) {
			mode = ModeActivity.ASSEMBLY_MODE;
		} else if ("temperature".equals(modeCategory)) {
			mode = ModeActivity.TEMPERATURE_MODE;
		}
	}
	
	/**
	 * With a product extra, the part is the first stored part of that product or, when none
	 * exists, a new one copying the product's name, ID and image, and the setting comes from
	 * SettingDAO. Without one, an empty product and part are created and a setting is filled from
	 * the field defaults: 10 to 100, auto emissivity, timer 10 s, sample rate 1 s.
	 */
	private void initSetting() {
		if (product != null) {
			// load part template
			PartTemplateDAO ptDao = new PartTemplateDAO(this);
			List<PartTemplate> lp = ptDao.findAllByProductID(product.getProductID());
			if (lp != null && lp.size() > 0) { // only the first part template is used
				part = lp.get(0);
			} else {
				part = new PartTemplate();
				part.setPartName(product.getProductName());
				part.setProductID(product.getProductID());
				part.setImageName(product.getImageName());								
			}
			
			// load setting
			SettingDAO settingDao = new SettingDAO(this);
			// With no stored setting this is an unsaved Setting (ID -1, zero fields), which the
			// edit save inserts.
			setting = settingDao.findSetting(product.getProductID()); 
		} else {
			product = new ProductTemplate();
			product.setProductName("");
			product.setImageName("");
			
			part = new PartTemplate();

			if (setting == null) {
				setting = new Setting();
			
				setting.setAlarm(isAlarm);
				setting.setAutoEmissivity(isAutoEmissivity);
				setting.setDuration(duration);
				setting.setMaxTemp(maxTemp);
				setting.setMinTemp(minTemp);
				setting.setTimer(isTimer);
				setting.setVoice(isVoice);
				setting.setVoiceType(voiceType);
				setting.setSampleRate(samplerate);
			}			
		}
	}

	@Override
	public void InitView() {
		back = (ImageButton) findViewById(R.id.header_text_left);
		save = (ImageButton) findViewById(R.id.header_text_right);
		title = (TextView) findViewById(R.id.header_text_title);	
		save.setImageResource(R.drawable.icon_save);

		projectName = (EditText) findViewById(R.id.asa_project_name);
		projectIcon = (RoundAngleImageView) findViewById(R.id.asa_round_icon);
		
		emissivityLayout = (RelativeLayout) findViewById(R.id.mcs_emissivity_layout);
		minLayout = (RelativeLayout) findViewById(R.id.mcs_min_layout);
		maxLayout = (RelativeLayout) findViewById(R.id.mcs_max_layout);
		typeLayout = (RelativeLayout) findViewById(R.id.mcs_type_layout);
		durationLayout = (RelativeLayout) findViewById(R.id.mcs_duration_layout);
		
		emissivityOption = (TextView) findViewById(R.id.mcs_emissivity_option);
		typeOption = (TextView) findViewById(R.id.mcs_type_option);
		minOption = (TextView) findViewById(R.id.mcs_min_option);
		maxOption = (TextView) findViewById(R.id.mcs_max_option);
		durationOption = (TextView) findViewById(R.id.mcs_duration_option);
		
		voice = (ImageView) findViewById(R.id.mcs_voice);
		alarm = (ImageView) findViewById(R.id.mcs_alarm);
		timer = (ImageView) findViewById(R.id.mcs_timer);
		
		samplerateLayout = (RelativeLayout) findViewById(R.id.mcs_samplerate_layout);
		samplerateOption = (TextView) findViewById(R.id.mcs_samplerate_option);
		
		delete = (Button) findViewById(R.id.aaa_operation_delete);
		delete.setOnClickListener(this);
		
		initTitleAndOperation();
	}
	
	/**
	 * "add" hides the delete button and "edit" shows it; any other operation leaves the title and
	 * the delete button as the layout defines them.
	 */
	private void initTitleAndOperation() {
		if (operation.equals("add")) {
			title.setText(getResources().getString(R.string.assembly_add_title));
			delete.setVisibility(View.GONE);
		} else if (operation.equals("edit")) {
			title.setText(getResources().getString(R.string.assembly_edit_title));
			delete.setVisibility(View.VISIBLE);
		}
		
		title.setTextColor(getResources().getColor(R.color.mode_assembly_text_color));
	}

	@Override
	public void InitListener() {
		back.setOnClickListener(this);
		save.setOnClickListener(this);
		emissivityLayout.setOnClickListener(this);
		minLayout.setOnClickListener(this);
		maxLayout.setOnClickListener(this);
		typeLayout.setOnClickListener(this);
		durationLayout.setOnClickListener(this);
		samplerateLayout.setOnClickListener(this);
		
		voice.setOnClickListener(this);
		alarm.setOnClickListener(this);
		timer.setOnClickListener(this);	
		projectIcon.setOnClickListener(this);
		samplerateOption.setOnClickListener(this);
	}

	@Override
	public void InitData() {
		projectName.setText(product.getProductName());
		if (product.getImageName() != null && !"".equals(product.getImageName())) {
				lccalLoader.DisplayImage(product.getImageName(), len, len,projectIcon);
		} else {
			projectIcon.setImageResource(R.drawable.image_add); // default image
		}
		
		if (setting != null) {
			// Picks one of two fixed labels for emissivity and keeps the flag in step with it.
			if (setting.isAutoEmissivity()) {
				emissivityOption.setText("自动");
				isAutoEmissivity = true;
			}
			else {
				emissivityOption.setText("手动"); 
				isAutoEmissivity = false;
			}
			
			if (setting.isAlarm()) alarm.setImageResource(R.drawable.button_switch_on_setting);
			else alarm.setImageResource(R.drawable.button_switch_off_setting);
			
			if (setting.isTimer()) timer.setImageResource(R.drawable.button_switch_on_setting);
			else timer.setImageResource(R.drawable.button_switch_off_setting);
			
			if (setting.isVoice()) voice.setImageResource(R.drawable.button_switch_on_setting);
			else voice.setImageResource(R.drawable.button_switch_off_setting);
			
			// Temperatures are converted from the stored unit into the app's display unit before
			// formatting, and the unit is appended.
			typeOption.setText(AndroidUtil.getNotificationTitle(this, setting.getVoiceType()));
			minOption.setText(AndroidUtil.formateFloatDataNew(AndroidUtil.converAppTemp(this,setting.getMinTemp())) + AndroidUtil.getUnit(this));
			maxOption.setText(AndroidUtil.formateFloatDataNew(AndroidUtil.converAppTemp(this,setting.getMaxTemp())) + AndroidUtil.getUnit(this));
			durationOption.setText(AndroidUtil.trasformDurationNew(setting.getDuration()));
			// The duration row is shown only while the timer is on; switcher keeps this in step
			// later.
			if (setting.isTimer()) durationLayout.setVisibility(View.VISIBLE);
			else durationLayout.setVisibility(View.GONE);
			
			samplerateOption.setText(setting.getSampleRate()+"s");
			
			isAlarm = setting.isAlarm();
			isTimer = setting.isTimer();
			isVoice = setting.isVoice();
			minTemp = setting.getMinTemp();
			maxTemp = setting.getMaxTemp();
			duration = setting.getDuration();
			voiceType = setting.getVoiceType();
			samplerate = setting.getSampleRate();
		}
		
		// Index 0 yields "1" and any other index i yields i*5; for example, index 3 gives "15".
		for (int i = 0; i < 13; i++) {
			if (i == 0) {
				sampleRate[i] = String.valueOf(i+1);
			}else {
				sampleRate[i] = String.valueOf(i*5);
			}
		}
				
		// Both rows of timedata get the same strings "0" to "59".
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 60; j++) {
				timedata[i][j] = String.valueOf(j);
		}
		}
		
		for (int i = 0; i < 60; i++) {
			times[i] = String.valueOf(i);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == back) {
			this.finish();
		} else if (v == save) {
			saveData();
		} else if (v == emissivityLayout) {
			// emissivity has no editor here
		} else if (v == minLayout) {
			ShowpopMaxandMin(maxandmin,maxandmin1, maxandmin2, minOption);
		} else if (v == maxLayout) {
			ShowpopMaxandMin(maxandmin,maxandmin1,maxandmin2, maxOption);
		} else if (v == typeLayout) {
			showVoiceType();
		} else if (v == durationLayout){
			ShowpopTime();
		} else if (v == voice || v == alarm || v == timer) {
			switcher(v);
		}  else if (v == projectIcon) {
			addPic();
		} else if (v == samplerateOption) {
			ShowpopRate(sampleRate);
		} else if (v == delete) {
			showRemoveConfirm();
		}
	}
	
	 /**
	  * Confirmation dialog for delete. Outside touches do not dismiss it, so only its two buttons
	  * close it. OK dismisses the dialog first, then deletes the records and closes the activity.
	  */
	 private void showRemoveConfirm() {
	    	final Dialog myDialog = new Dialog(this,R.style.CustomDialog);
	    	myDialog.setContentView(R.layout.custom_confirm_dialog);
	    	
	    	TextView text = (TextView) myDialog.findViewById(R.id.dialog_message);
	    	text.setText(R.string.remove_tips);
	    	
	    	Button cancelBt = (Button) myDialog.findViewById(R.id.dialog_button_cancel);
	    	cancelBt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					myDialog.dismiss();
				}
			});
	    
	    	Button okBt = (Button) myDialog.findViewById(R.id.dialog_button_ok);
	    	okBt.setSelected(true);
	    	okBt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					myDialog.dismiss();
					removeFromDB();
					finish();
				}
			});
	    	
	    	myDialog.setCanceledOnTouchOutside(false);
			myDialog.show();
	    }
	 
	 /**
	  * Deletes the product by ID, and deletes the setting only when it has a stored ID; a setting
	  * still at -1 was never inserted.
	  */
	 private void removeFromDB() {		
			
			ProductTemplateDAO ptDao = new ProductTemplateDAO(this);
		
			SettingDAO sDao = new SettingDAO(this);	
			
			if (product != null) {
				ptDao.deleteProductTemplate(product.getProductID());
				if (setting != null &&  setting.getSettingID() != -1 ) {
						sDao.deleteSetting(setting.getSettingID());
				}
			}
		}
	
	/**
	 * collectData runs first so the name check sees the trimmed text from the field. The activity
	 * finishes only when operateDB reports success; a duplicate name in add mode keeps it open
	 * with its own toast.
	 */
	private void saveData() {
		collectData();
		String msg = checkAvailability();
		if (msg == null) {
			boolean saved = operateDB();
			if (saved) {
				showToast(R.string.save_success);
				finish();
			}
		} else {
			Toast.makeText(this, msg, SECONDES).show();
		}
	}
	
	/**
	 * Returns null when the data may be saved, otherwise the message to show. A name of only
	 * spaces is trimmed to "" by collectData and is rejected.
	 */
	private String checkAvailability() {
		String msg = null;
		
		if ("".equals(product.getProductName()) || product.getProductName() == null ) {
			msg = getResources().getString(R.string.product_name_tips);
		}		
		
		return msg;
	}
	
	/**
	 * Copies the trimmed name, a timestamp formatted as yyyy-MM-dd HH:mm:ss and the mode into the
	 * product. It then copies every working field into the setting, creating a setting first if
	 * there is none.
	 */
	private void collectData() {
		if (product == null) throw new NullPointerException("the product cann't be null!");
		
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String now = format.format(new Date());
		
		product.setProductName(projectName.getText().toString().trim());	
		product.setLastUpdate(now);
		product.setProductMode(mode);

		if (setting == null) setting = new Setting();

		setting.setAlarm(isAlarm);
		setting.setAutoEmissivity(isAutoEmissivity);
		setting.setDuration(duration);
		setting.setMaxTemp(maxTemp);
		setting.setMinTemp(minTemp);
		setting.setTimer(isTimer);
		setting.setVoice(isVoice);
		setting.setVoiceType(voiceType);
		setting.setSampleRate(samplerate);
	}
	
	/**
	 * Returns false only when add finds a product with the same name in the same mode; every other
	 * path that does not throw returns true. In add mode the product is inserted first so its new
	 * ID can link the part, which takes the product's name and image. The setting is inserted with
	 * both IDs only when the part insert did not return -1. In edit mode the product and part are
	 * updated, with the part resynced to the product's name and image.
	 */
	private boolean operateDB() {
		
		ProductTemplateDAO productDao = new ProductTemplateDAO(this);
		PartTemplateDAO ptDao =  new PartTemplateDAO(this);
		SettingDAO settingDao = new SettingDAO(this);
		
		if ("add".equals(operation)) {
			if (product != null) {
				// The mode goes to the lookup as its decimal string.
				if (productDao.findProductByName(product.getProductName(),""+mode)){
					UIUtil.showToast(this, getResources().getString(R.string.record_name_exist));
					return false;
				}
				long proID = productDao.insertProductTemplate(product);
		    	
				if (part == null) {
					part = new PartTemplate();
				}
				part.setPartName(product.getProductName());
				part.setProductID(proID);
				part.setImageName(product.getImageName());
				long pId = ptDao.insertPartTemplate(part);
				
				if (setting != null && pId != -1) {
					setting.setProductID(proID);
					setting.setPartID(pId);
					settingDao.insertSetting(setting);
				}				
			}			
		} else if ("edit".equals(operation)){
			if (product != null) {
				productDao.updateProductTemplate(product);	
			} else throw new NullPointerException("update operation for Product is not allow null!");
			
			if (part != null) {
				part.setPartName(product.getProductName());
				part.setProductID(product.getProductID());
				part.setImageName(product.getImageName());
				ptDao.updatePartTemplate(part);
			} else {
				throw new NullPointerException("update operation for PartTemplate is not allow null!");
			}
			
			if (setting != null) {
				// A product without a stored setting gets one, linked to it and its part.
				if (setting.getSettingID() == -1) {
					setting.setProductID(product.getProductID());
					setting.setPartID(part.getPartID());
					settingDao.insertSetting(setting);
				} else settingDao.updateSetting(setting);
			} else throw new NullPointerException("update operation for Setting is not allow null!");
		}
		
		return true;
	}

	/**
	 * Configures a wheel to show five rows of the given strings with defaultValuePos selected.
	 */
	private void setWheelAd(WheelView data_selector1 ,String[] first_s,int defaultValuePos) {
		data_selector1.setVisibleItems(5);
		data_selector1.setAdapter(new ArrayWheelAdapter<String>(first_s));
		data_selector1.setCurrentItem(defaultValuePos);		
	}
	
	/**
	 * Shows the layout as a full-width popup at the bottom of the screen and returns it so the
	 * caller's OK handler can dismiss it. The layout must contain a bt_cancle button, which also
	 * dismisses it.
	 */
	private PopupWindow setPopLayout(View layout) {
		final PopupWindow pop = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setOutsideTouchable(true);
		// The background drawable is set together with outside touchable so that touches outside
		// the popup are delivered; the interceptor below dismisses the popup on ACTION_OUTSIDE.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.showAtLocation(layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		
		Button btCancle = (Button)layout.findViewById(R.id.bt_cancle);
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

	private void showToast(int resId) {
		Toast.makeText(this, getResources().getString(resId),SECONDES).show();
	}
	
	/**
	 * Three wheels for hours, minutes and seconds, preset from duration. For example, 90 s gives
	 * 0, 1 and 30, and 3600 gives 1, 0 and 0.
	 */
	private void ShowpopTime(){ 
		
		View layout = inflater.inflate(R.layout.pop_time,  null);
		final String[] hours = {"0","1"};
		final WheelView selector0 = (WheelView)layout.findViewById(R.id.data_selector0);
		final WheelView selector1 = (WheelView)layout.findViewById(R.id.data_selector1);
		final WheelView selector2 = (WheelView)layout.findViewById(R.id.data_selector2);
		Button btOk = (Button)layout.findViewById(R.id.bt_ok);
		// The hours wheel's position is looked up in times, and OK reads times by that wheel's
		// index. Because "0" and "1" sit at the same positions in both arrays, both steps land on
		// the right row.
		setWheelAd(selector0, hours,AndroidUtil.getDefaultValuePos(times,"" + duration/60/60));
		setWheelAd(selector1, times, AndroidUtil.getDefaultValuePos(times,"" + duration/60%60));
		setWheelAd(selector2, times, AndroidUtil.getDefaultValuePos(times,"" +duration%60));
		final PopupWindow pop = setPopLayout(layout);
		
		btOk.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				int hours = Integer.valueOf(times[selector0.getCurrentItem()]);
				int minute = Integer.valueOf(times[selector1.getCurrentItem()]);
				int second = Integer.valueOf(times[selector2.getCurrentItem()]);
				// One hour is accepted only as exactly 1:00:00 and stored as 3600; extra minutes
				// or seconds are refused with a toast and the popup stays open. Otherwise a zero
				// time is raised to one second. For example, 2 minutes 5 seconds gives 125 and the
				// label 2'5".
				if (hours == 1) {
					if (minute > 0 || second > 0) {
						Toast.makeText(ModeAssemblyOpActivity.this, getString(R.string.duration_check), Toast.LENGTH_SHORT).show();
						return;
					} else {
						durationOption.setText("60'0\""); 
						duration = 3600;
					}
				} else {
					if (minute == 0 && second == 0) {
						second = 1;
					}
					durationOption.setText(minute+"'"+second+"\""); 
					duration = minute*60+second;
				}
				pop.dismiss();
			}
		});	
	}
	

	/**
	 * Edits a temperature label through a sign wheel, four digit wheels and a unit wheel. The
	 * preset splits the integer part of the label's current display-unit value into thousands,
	 * hundreds, tens and ones, with the sign taken separately. For example, -45.6 becomes "-" with
	 * 0, 0, 4, 5, because the cast truncates toward zero.
	 */
	public void ShowpopMaxandMin(final String[] maxandmin,final  String[] maxandmin1,final String[] maxandmin2,final TextView tv){
		View layout = inflater.inflate(R.layout.max_turn_pop,  null);
		final WheelView Maxdata_selector1;
		Maxdata_selector1 = (WheelView)layout.findViewById(R.id.data_selector1);
		final WheelView Maxdata_selector2;
		Maxdata_selector2 = (WheelView)layout.findViewById(R.id.data_selector2);
		final WheelView Maxdata_selector3;
		Maxdata_selector3 = (WheelView)layout.findViewById(R.id.data_selector3);
		final WheelView Maxdata_selector4;
		Maxdata_selector4 = (WheelView)layout.findViewById(R.id.data_selector4);
		final WheelView Maxdata_selector5;
		Maxdata_selector5 = (WheelView)layout.findViewById(R.id.data_selector5);
		final WheelView Maxdata_selector6;
		Maxdata_selector6 = (WheelView)layout.findViewById(R.id.data_selector6);
		Button btOk = (Button)layout.findViewById(R.id.bt_ok);
		setWheelAd(Maxdata_selector1, maxandmin1,AndroidUtil.getDefaultValuePos(maxandmin1,  getTempValue(tv) >= 0? "+" :"-"));		
		setWheelAd(Maxdata_selector2, maxandmin,AndroidUtil.getDefaultValuePos(maxandmin,Math.abs((int) getTempValue(tv) %10000/1000)));
		setWheelAd(Maxdata_selector3, maxandmin,AndroidUtil.getDefaultValuePos(maxandmin, Math.abs((int)getTempValue(tv) %1000/100)));
		setWheelAd(Maxdata_selector4, maxandmin,AndroidUtil.getDefaultValuePos(maxandmin, Math.abs((int)getTempValue(tv) %100/10)));
		setWheelAd(Maxdata_selector5, maxandmin,AndroidUtil.getDefaultValuePos(maxandmin,  Math.abs((int)getTempValue(tv) %10)));
		setWheelAd(Maxdata_selector6, maxandmin2, AndroidUtil.getDefaultValuePos(maxandmin2, AndroidUtil.getUnit(this)));
		final PopupWindow pop = setPopLayout(layout);

		btOk.setOnClickListener(new View.OnClickListener() {	
			// These listener fields keep their values between clicks, and each click reassigns
			// them before use.
			String string = new String();
			float result;
			public void onClick(View v) {
				// These locals shadow the activity's minTemp and maxTemp. Here they are the
				// allowed range, -50 and 1370 converted to the display unit, while getTempValue
				// still reads the fields.
				float minTemp = Float.valueOf(AndroidUtil.converAppTemp(ModeAssemblyOpActivity.this, -50f));
				float maxTemp = Float.valueOf(AndroidUtil.converAppTemp(ModeAssemblyOpActivity.this, 1370f));
					// The four digits form an integer magnitude from 0 to 9999; for example, 0, 1,
					// 2, 5 gives "0125" and then 125.0.
					string = maxandmin[Maxdata_selector2.getCurrentItem()]
							+maxandmin[Maxdata_selector3.getCurrentItem()]
							+maxandmin[Maxdata_selector4.getCurrentItem()]
							+maxandmin[Maxdata_selector5.getCurrentItem()];
					
					result = Float.parseFloat(string);
					// value with the chosen sign applied
					float signedResult = Maxdata_selector1.getCurrentItem() == 1 ? -result : result;
					
					// The range check uses the sign wheel. A plus value above the upper limit, or
					// a minus value whose negation falls below the lower limit, is refused and the
					// popup stays open.
					if ((Maxdata_selector1.getCurrentItem() == 0 && result > maxTemp) ||
							Maxdata_selector1.getCurrentItem() == 1 && -result < minTemp) {
						Toast.makeText(ModeAssemblyOpActivity.this,  getString(R.string.
								overtips, minTemp,maxandmin2[Maxdata_selector6.getCurrentItem()],maxTemp,maxandmin2[Maxdata_selector6.getCurrentItem()]),Toast.LENGTH_SHORT).show();
					} else {
						// The new minimum may not exceed the current maximum, and the new maximum
						// may not fall below the current minimum, both compared in the display
						// unit.
						if (minOption.getId() == tv.getId() 
								&& signedResult > getTempValue(maxOption)) {
							Toast.makeText(ModeAssemblyOpActivity.this, R.string.min_can_not_be_greater_than_max, Toast.LENGTH_SHORT).show();
						} else if (maxOption.getId() == tv.getId() 
								&& signedResult < getTempValue(minOption)) {
							Toast.makeText(ModeAssemblyOpActivity.this, R.string.max_can_not_be_less_than_min, Toast.LENGTH_SHORT).show();
						} else {
							// Rebuilds the label from the sign string and the magnitude, followed
							// by the unit. For example, "-" + 45.0 parses to -45.0, and "+" +
							// 120.0 parses to 120.0.
							tv.setText((Float.valueOf(maxandmin1[Maxdata_selector1.getCurrentItem()] + result) + maxandmin2[Maxdata_selector6.getCurrentItem()]));
							// Stores the value converted back to the stored unit, so a later popup
							// presets from it.
							setTempValue(tv, signedResult);
							pop.dismiss();
						}
					}
			}
		});
	}

	/**
	 * Returns the current value in the display unit; any view other than minOption yields the
	 * maximum.
	 */
	private float getTempValue(View tv) {
		return tv == minOption ? AndroidUtil.converAppTemp(this,minTemp) : AndroidUtil.converAppTemp(this,maxTemp);
	}

	/**
	 * Views other than the two temperature labels are ignored.
	 */
	private void setTempValue(View tv, float value) {
		if (tv == minOption) {
			minTemp = AndroidUtil.convertAppTempR(this,value);
		} else if (tv == maxOption) {
			maxTemp = AndroidUtil.convertAppTempR(this,value);
		}
	}

	/**
	 * Presets the wheel at the current samplerate. On OK it writes both the label, for example
	 * "15s", and the parsed integer.
	 */
	public void ShowpopRate(final String[] sampleRate){
		View layout = inflater.inflate(R.layout.pop_saplerate,  null);
		final WheelView Samdata_selector;
		Samdata_selector = (WheelView)layout.findViewById(R.id.data_selector1);
		setWheelAd(Samdata_selector, sampleRate,AndroidUtil.getDefaultValuePos(sampleRate, samplerate));
		Button btOk = (Button)layout.findViewById(R.id.bt_ok);
		final PopupWindow pop = setPopLayout(layout);
			btOk.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					samplerateOption.setText(sampleRate[Samdata_selector.getCurrentItem()]+"s"); 
					samplerate = Integer.parseInt(sampleRate[Samdata_selector.getCurrentItem()]);
					pop.dismiss();
				}
			});
	}
	
	/**
	 * Lists the ringtone titles from RingtoneService; the chosen index, not the title, becomes
	 * voiceType. InitData turns that index back into a label through
	 * AndroidUtil.getNotificationTitle.
	 */
	private void showVoiceType() {
		RingtoneService rService = new RingtoneService(this);
		
		List<String> list =  rService.getRingtoneTitleList();
		typeItems = new String[list.size()];
		int i = 0;
		for(String item : list) {
			typeItems[i] = item;
			i++;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.settings_type));

		builder.setItems(typeItems, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				voiceType = which;
				typeOption.setText(typeItems[which]);
				dialog.dismiss();
			}
		});
		builder.show();
	}
	
	/**
	 * Offers three choices in Chinese when the locale reports "zh-CN" and in English otherwise.
	 * Index 0 starts the camera and index 1 the picker, both through PhotoUtil, and index 2 closes
	 * the dialog; results return to onActivityResult.
	 */
	private void addPic() {
		String[] title = new String[3];
		String[] name = { "拍照", "相册", "取消" };
		String[] nameEn = { "Camera", "Album", "Cancel" };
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
				case 0: {
					PhotoUtil.takePhotoByCamera(ModeAssemblyOpActivity.this);
					break;
				}
				case 1: {
					PhotoUtil.choesePhoto(ModeAssemblyOpActivity.this);
					break;
				}
				case 2:
					dialog.dismiss();
					break;
				}
			}
		});
		builder.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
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
			case MY_DATA_CHECK_CODE:
	            if (resultCode != TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
	               voice.setImageResource(R.drawable.button_switch_off_setting);
	               isVoice = false;
	            }
	            break;
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Moves the file from PhotoUtil.getSaveFile into the photo directory under a
	 * millisecond-timestamp name, shows it in the icon and records the path in the product. The
	 * path reaches the database only when the user saves.
	 */
	private void savePic() {
		File photoFile = PhotoUtil.getSaveFile(this);
		File renameFile = new File(PhotoUtil.getPhotoPath(this),System.currentTimeMillis()+"_pic");
		photoFile.renameTo(renameFile);
		imagePath = new String(renameFile.getPath());
		int len =AndroidUtil.dpToPx(60, this);
			lccalLoader.DisplayImage(imagePath, len, len,projectIcon);
		product.setImageName(imagePath);
	}

	/**
	 * Each switch flips its flag and its on/off image. The timer switch also shows or hides the
	 * duration row, matching what InitData set up.
	 */
	private void switcher(View v) {
		if (v == voice) {
			if (isVoice) {
				((ImageView)v).setImageResource(R.drawable.button_switch_off_setting);
				isVoice = false;
			} else {
				((ImageView)v).setImageResource(R.drawable.button_switch_on_setting);
				isVoice = true;
			}
		} else if (v == alarm) {
			if(isAlarm) {
				((ImageView)v).setImageResource(R.drawable.button_switch_off_setting);
				isAlarm = false;
			} else {
				((ImageView)v).setImageResource(R.drawable.button_switch_on_setting);
				isAlarm = true;
			}
		} else if (v == timer) {
			if (isTimer) {
				((ImageView)v).setImageResource(R.drawable.button_switch_off_setting);
				durationLayout.setVisibility(View.GONE);
				isTimer = false;
			} else {
				((ImageView)v).setImageResource(R.drawable.button_switch_on_setting);
				durationLayout.setVisibility(View.VISIBLE);
				isTimer = true;
			}
		}
	}
}
