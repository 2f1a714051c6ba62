/*
 * Shows the saved cases as a list, filtered by the search box text and ordered either by time or
 * by category. Two list views, a plain one for the time tab and a sticky-header one for the
 * category tab, share one adapter and the one backing list `list_case`. `initData` refills that
 * list from `CaseDAO` using the current search text and `orderBy`. The tab buttons, each keystroke
 * in the search box and every `onResume` lead to `initData`. Tapping a row opens the detail screen
 * with the case's fields passed as intent extras.
 */
package com.lorbevo.temperature.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.temperature.adapter.MaintainseTimeAdapter;
import com.lorbevo.temperature.dao.CaseDAO;
import com.lorbevo.temperature.model.Case;
import com.lorbevo.temperature.widget.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 案例列表
 */
public class MaintainseActivity extends BaseActivity implements View.OnClickListener {	
	/**
	 * A single adapter instance backs both list views, so both always hold the same rows and only
	 * visibility decides which one is seen.
	 */
	private MaintainseTimeAdapter catogary_adapter;	//adapter
	//查询数据列表
	private List<Case> list_case = new ArrayList<Case>();
	private CaseDAO caseDAO;	//数据库
	private StickyListHeadersListView maintainse_time_listView_cotoragy;
	private ListView maintainse_time_listView_time;
	private Button bt_maintainse_time;
	private Button bt_maintainse_category;
	private Button bt_m_case_add;
	private ImageButton m_case_return;
	private AutoCompleteTextView search_edit;
	/**
	 * Passed unchanged to `findLikeName` as the ordering; it starts as the time ordering to match
	 * the time tab, and the category button switches it to "category".
	 */
	private String orderBy = "cTime desc";
	
	/* (non-Javadoc)
	 * @see com.lorbevo.temperature.activity.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintenance_time);
		// Keeps the keyboard closed when the screen opens, even though the search box is on
		// screen.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); 
		initView();
	}
	
	/**
	 * 初始化UI
	 */
	public void initView(){
		bt_maintainse_time = (Button) findViewById(R.id.bt_maintainse_time);
		bt_maintainse_time.setOnClickListener(this);
		bt_maintainse_category = (Button) findViewById(R.id.bt_maintainse_category);
		bt_maintainse_category.setOnClickListener(this);
		
		maintainse_time_listView_time = (ListView) findViewById(R.id.list_time);
		
		bt_m_case_add = (Button) findViewById(R.id.bt_m_case_add);
		bt_m_case_add.setOnClickListener(this);
		m_case_return = (ImageButton) findViewById(R.id.m_case_return);
		m_case_return.setOnClickListener(this);
		search_edit = (AutoCompleteTextView) findViewById(R.id.search_edit);
		
		maintainse_time_listView_time = (ListView) findViewById(R.id.list_time);
		maintainse_time_listView_cotoragy = (StickyListHeadersListView) findViewById(R.id.list_category);
		
		search_edit.setOnEditorActionListener(new MyOnEditorActionListener());
		search_edit.addTextChangedListener(new MyTextWatcher());
		
		
		// The DAO is created before the adapter because the adapter is constructed with it.
		caseDAO = new CaseDAO(this);
		catogary_adapter = new MaintainseTimeAdapter(this, list_case, caseDAO);
		maintainse_time_listView_cotoragy.setAdapter(catogary_adapter);
		maintainse_time_listView_time.setAdapter(catogary_adapter);
		
		// Both lists get their own listener instance; each one opens the detail screen through
		// `putExtraData`.
		maintainse_time_listView_cotoragy.setOnItemClickListener(new MyOnClickListener());
		maintainse_time_listView_time.setOnItemClickListener(new MyOnClickListener());
		
	}
	
	/**
	 * Reloads the rows for the trimmed search text and current `orderBy`, and is the only place
	 * the list is filled.
	 */
	public void initData() {
		String name = search_edit.getText().toString().trim(); 
		// The list is cleared and refilled in place rather than replaced, because the adapter
		// holds this same list object.
		list_case.clear();
		list_case.addAll(caseDAO.findLikeName(name, orderBy, Case.getcLocal()));
		// Headers are rebuilt from the new rows before notifying, so the sticky headers match the
		// refreshed data.
		catogary_adapter.initHeaders(list_case);
		catogary_adapter.notifyDataSetChanged();
	}
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Buttons are told apart by comparing the clicked view with the stored fields.
		if(v == m_case_return){
			finish();
		} else if(v == bt_m_case_add){
			Intent intent = new Intent(MaintainseActivity.this,MaitainseCaseNewActivity.class);
			startActivity(intent);
			
		} else if (v == bt_maintainse_time){
			/**button背景切换*/
			bt_maintainse_time.setBackgroundResource(R.drawable.tabbar0_left_maintenance_case);
			bt_maintainse_time.setTextColor(Color.WHITE);
			bt_maintainse_category.setBackgroundResource(R.drawable.tabbar1_right_maintenance_case);
			bt_maintainse_category.setText(R.string.tx_category);
			bt_maintainse_category.setTextColor(Color.BLACK);
			bt_maintainse_time.setText(R.string.time_label);
			//设置button的paddingBottom，否则点击button背景切换会bt左下有突出
			bt_maintainse_category.setPadding(0, 10, 0, 1);
			bt_maintainse_time.setPadding(0, 10, 0, 1);
			
			// The time tab shows the plain list and hides the sticky-header list; the category
			// branch does the opposite.
			maintainse_time_listView_cotoragy.setVisibility(View.GONE);
			maintainse_time_listView_time.setVisibility(View.VISIBLE);
			// `orderBy` must be set before `initData`, which reads it for the query.
			orderBy = "cTime desc";
			initData();
		} else if (v == bt_maintainse_category){
			bt_maintainse_category.setBackgroundResource(R.drawable.tabbar0_right_maintenance_case);
			bt_maintainse_time.setBackgroundResource(R.drawable.tabbar1_left_maintenance_case);
			bt_maintainse_category.setText(R.string.tx_category);
			bt_maintainse_time.setText(R.string.time_label);
			bt_maintainse_time.setTextColor(Color.BLACK);
			bt_maintainse_category.setTextColor(Color.WHITE);
			//设置button的paddingBottom，否则点击button背景切换会bt左下有突出
			bt_maintainse_category.setPadding(0, 10, 0, 1);
			bt_maintainse_time.setPadding(0, 10, 0, 1);
			maintainse_time_listView_time.setVisibility(View.GONE);
			maintainse_time_listView_cotoragy.setVisibility(View.VISIBLE);
			orderBy = "category";
			initData();
		}
	}
	
	/**
	 * Copies the case's fields into extras for the detail screen; description and note are added
	 * only when non-null, so the receiver finds no key for them otherwise.
	 */
	private void putExtraData(Case cases){
		Intent intent = new Intent(this,MaitaincaseListContentActivity.class);
		intent.putExtra("CaseID", cases.getCaseID());
		intent.putExtra("cTime", cases.getcTime());
		intent.putExtra("cName", cases.getcName());
		intent.putExtra("HeadImagePath", cases.getimgHead());
		if(cases.getcDescription() != null)intent.putExtra("cDescription", cases.getcDescription());
		if(cases.getcNote() != null)intent.putExtra("cNote", cases.getcNote());
		startActivity(intent);
	}
	
	//item事件监听
	class MyOnClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Case cases = (Case) maintainse_time_listView_cotoragy.getItemAtPosition(position);
			putExtraData(cases);
		}
	}
	
	//搜索框文字改变监听
	class MyTextWatcher implements TextWatcher{

		@Override
		public void afterTextChanged(Editable s) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Reloads on every text change, so the list filters live as the user types.
			initData();
		}
		
	}
	//键盘搜索动作监听
	class MyOnEditorActionListener implements TextView.OnEditorActionListener{
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// The search action only hides the keyboard, since filtering has already happened in
			// `onTextChanged`; returning false leaves the default editor handling in place.
			if(actionId == EditorInfo.IME_ACTION_SEARCH){
				InputMethodManager imm = (InputMethodManager )getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(search_edit.getWindowToken(), 0);
			}
			return false;
		}
	}
	//Item长按监听
	class MyLongClickListener implements AdapterView.OnItemLongClickListener{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// Dialog item indices are 0 share, 1 send and 2 delete; only index 2 has a branch
			// below.
			final String[] title = { getString(R.string.bt_share),getString(R.string.bt_send), getString(R.string.bt_delete) };
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(MaintainseActivity.this);
			alertDialog.setItems(title, new DialogInterface.OnClickListener() { 
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 2:
						// Deletion removes the row from the database, then from the in-memory
						// list, then notifies the adapter, without running the query again.
						Case cases = catogary_adapter.getItem(position);
						caseDAO.deleteCase(cases.getCaseID());
						list_case.remove(cases);
						catogary_adapter.notifyDataSetChanged();
						Toast.makeText(MaintainseActivity.this, R.string.delete_success,
						        Toast.LENGTH_SHORT).show();
						break;
					}
				}
			});
			 
			alertDialog.show();
			return false;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// `onCreate` does not load data, so this gives the first load and also picks up cases
		// added or changed on other screens after returning.
		initData();
	}
}
