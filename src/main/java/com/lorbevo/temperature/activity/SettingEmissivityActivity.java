/*
 * Lets the user view and change an emissivity value shown as text. Tapping the text builds and
 * shows a new popup with two wheels, and any wheel change rewrites the text as "integer.fraction".
 * The integer and fraction fields are shared between the wheel listeners and the dismiss listener,
 * so the last wheel values turned to are the ones written. The auto button only swaps its own
 * background.
 */
package com.lorbevo.temperature.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.temperature.dao.SettingDAO;
import com.lorbevo.temperature.widget.selector.ArrayWheelAdapter;
import com.lorbevo.temperature.widget.selector.OnWheelChangedListener;
import com.lorbevo.temperature.widget.selector.WheelView;

/**
 * Emissivity picker. The shown value is persisted in the "sd" preferences under "value" whenever
 * the popup is dismissed after a wheel turned; save hands it back to the caller as "essimicity".
 */
public class SettingEmissivityActivity extends BaseActivity {
	private ImageButton bt_emissivity_save;
	private TextView tx_emissivity_choise;
	private ImageButton bt_emissivity_return;
	private Button bt_auto;
	private PopupWindow data_selector;
	private LayoutInflater inflater;
	private View layout;
	private SettingDAO sDao;
	/**
	 * Text of the last chosen wheel items; they stay null until a wheel first turns, which the
	 * dismiss listener tests for.
	 */
	private String integerPart;
	private String decimalPart;
	SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emissivity);
		bt_emissivity_save = (ImageButton)findViewById(R.id.bt_emissivity_save);
		tx_emissivity_choise = (TextView)findViewById(R.id.tx_emissivity_choise);
		bt_emissivity_return = (ImageButton)findViewById(R.id.bt_emissivity_return);
		bt_auto = (Button)findViewById(R.id.bt_auto);
		bt_auto = (Button)findViewById(R.id.bt_auto);
		sp = getSharedPreferences("sd",MODE_PRIVATE);
		// A missing key gives "1.1", and an empty stored string is also shown as "1.1".
		String name = sp.getString("value", "1.1");
		if (name.equals("")) {
			tx_emissivity_choise.setText("1.1");
		}else {
			tx_emissivity_choise.setText(name);
		}
		bt_auto.setOnClickListener(new OnClickListener() {
			boolean flag = true;
			@Override
			public void onClick(View v) {
				
				if (flag) {
					bt_auto.setBackgroundResource(R.drawable.button_switch_on_setting);
					flag = false;
				}else {
					bt_auto.setBackgroundResource(R.drawable.button_switch_off_setting);
					flag = true;
				}
			}
		});
		bt_emissivity_return.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingEmissivityActivity.this.finish();
			}
		});
		
		// Toggles only this button's background between on and off; nothing is stored or sent
		// back.
		bt_auto.setOnClickListener(new OnClickListener() {
			boolean flag = true;
			@Override
			public void onClick(View v) {
				if (flag) {
					bt_auto.setBackgroundResource(R.drawable.button_switch_on_setting);
					flag = false;
				}else {
					bt_auto.setBackgroundResource(R.drawable.button_switch_off_setting);
					flag = true;
				}
			}
		});
		tx_emissivity_choise.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				initMenu();
				show();
			}
		});
		
		bt_emissivity_save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveData();
			}
		});
	}
	/**
	 * Builds a fresh layout and popup on each tap, so wheel positions do not carry over between
	 * taps. integerPart and decimalPart do carry over, because they are fields.
	 */
	private void initMenu() {
		inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.pop_time, null);
		// Integer wheel items run from "0" to "60". Fraction items run from "1" to "59", so a
		// fraction of 0 cannot be picked.
		final String[] first_s = new String[61];
		for (int i = 0; i < 61; i++) {
			first_s[i] = String.valueOf(i);
		}
		final String[] second_s = new String[59];
		for (int i = 0; i < 59; i++) {
			second_s[i] = String.valueOf(i+1);
		}
		
		TextView textView = (TextView) layout.findViewById(R.id.tv_settingSelect);
		textView.setText(getResources().getString(R.string.time_label));
		final WheelView data_selector1 = (WheelView) layout.findViewById(R.id.data_selector1);
		data_selector1.setVisibleItems(5);
		ArrayWheelAdapter<String> first_adapter = new ArrayWheelAdapter<String>(first_s);
		data_selector1.setAdapter(first_adapter);
		// Both wheels open at index 2, i.e. "2" and "3", whatever value is shown; the text changes
		// only once a wheel turns.
		data_selector1.setCurrentItem(2);
		final WheelView data_selector2 = (WheelView) layout.findViewById(R.id.data_selector2);
		ArrayWheelAdapter<String> second_adapter = new ArrayWheelAdapter<String>(second_s);
		data_selector2.setAdapter(second_adapter);
		data_selector2.setVisibleItems(5);
		data_selector2.setCurrentItem(2);
		
		data_selector1.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Each listener reads the other wheel's current item, so the text always joins
				// both parts. Integer index 0 and fraction index 49 give "0.50". A fraction of "5"
				// gives "0.5", because the parts are joined as text.
				integerPart = first_s[newValue];
				decimalPart = second_s[data_selector2.getCurrentItem()];
				tx_emissivity_choise.setText(integerPart+"."+decimalPart);
			}
		});
		
		data_selector2.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				decimalPart = second_s[newValue];
				integerPart = first_s[data_selector1.getCurrentItem()];
				tx_emissivity_choise.setText(integerPart+"."+decimalPart);
			}
		});
		
		data_selector = new PopupWindow(layout,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT); 
		data_selector.setOutsideTouchable(true);
		data_selector.setBackgroundDrawable(new BitmapDrawable());
		
		 // Writes the shown text to preferences on a dismissal after a wheel turned; commit writes synchronously.
		 data_selector.setOnDismissListener(new OnDismissListener() {
		        @Override
		        public void onDismiss() {
		        	if (integerPart == null) return; // no wheel turned: the shown value stays
		        	tx_emissivity_choise.setText(integerPart+"."+decimalPart);
		        	SharedPreferences.Editor editor = sp.edit();
		    		editor.putString("value", tx_emissivity_choise.getText().toString());
		    		editor.commit();
		        }
		    });
	}
	private void show(){ 
		data_selector.showAtLocation((View) findViewById(R.id.activity_emissivity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		
	}
	
	private void saveData() {
		// The value shown, e.g. "0.95" gives 0.95; it is the stored one until a wheel turns.
		float essimicity = Float.parseFloat(tx_emissivity_choise.getText().toString());
		Intent intent = new Intent();
		// Hands the value back to the settings screen that asked for it, as the float extra
		// "essimicity", then closes this screen.
		intent.putExtra("essimicity", essimicity);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	
	
}
