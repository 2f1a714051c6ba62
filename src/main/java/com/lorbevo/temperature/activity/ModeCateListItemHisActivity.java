/*
 * Shows the saved records of one mode category, chosen by the "category" intent extra
 * ("equipment", "assembly" or "temperature"). onCreate maps that category to a mode constant and a
 * CSV file name, then binds views and listeners. Every onResume reloads the records through the
 * DAOs. For assembly it also fills each record's pass ratio and product name, then groups the
 * records by product name in collator order. The records appear either as a flat list or as an
 * expandable list grouped by product. A tap opens ModeHistoryViewActivity, and a popup exports the
 * current list to CSV, optionally followed by an email.
 */
package com.lorbevo.temperature.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.temperature.adapter.ModeASHistoryProductAdapter;
import com.lorbevo.temperature.adapter.ModeHistoryListAdapter;
import com.lorbevo.temperature.common.InitInterface;
import com.lorbevo.temperature.dao.DataDetailDAO;
import com.lorbevo.temperature.dao.RecordDAO;
import com.lorbevo.temperature.dao.RecordPartDAO;
import com.lorbevo.temperature.model.DataDetail;
import com.lorbevo.temperature.model.Record;
import com.lorbevo.temperature.model.RecordPart;
import com.lorbevo.temperature.service.ExportService;
import com.lorbevo.temperature.util.SendEmailUtil;
import com.lorbevo.temperature.util.UIUtil;

import java.text.Collator;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ModeCateListItemHisActivity extends BaseActivity implements View.OnClickListener,InitInterface,ExpandableListView.OnChildClickListener{	
	private TextView title;
	private ImageButton backBt;
	private ImageButton edit;
	
	/**
	 * 模式
	 */
	private int mode = -1;
	
	/**
	 * Replaced in onCreate by the "category" extra; initTitle and InitData call equals on it, so
	 * callers must supply that extra.
	 */
	private String modeCategory = "";
	
	private ListView lv = null;
	private ExpandableListView elv = null;
	/**
	 * Records of the current mode. They are shared by the time list, its click handler and the
	 * export buttons, and replaced on each InitData.
	 */
	private List<Record> listRecord = null;
	
	/**
	 * Parallel to listProductName: group i holds the records whose product name is
	 * listProductName.get(i). Both lists are built only for assembly.
	 */
	private List<List<Record>> listRecordByProduct = null;
	private List<String> listProductName = null;
	/**
	 * Filled only by exportData with the CSV names it writes.
	 */
	private List<String> names = new ArrayList<String>();
	private ModeHistoryListAdapter adapterTime;
	private ModeASHistoryProductAdapter adapterProduct;
	
	private Button timeLabel;
	private Button productLabel;
	
	/**
	 * Kept across onResume so the reload shows the same tab again.
	 */
	private boolean isShowTime = true;

	private LinearLayout modeHistoryNavigation;
	private LinearLayout historyContent;
	
	private String fileName = "";
	
	private Button exportOp;
	private Button editOp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mode_cate_list_item_his);
		
		modeCategory = getIntent().getStringExtra("category");
		// Must run before onResume, because initListData reads mode and the export buttons read
		// fileName.
		transform();
		
		InitView();
		InitListener();
	}

	@Override
	protected void onResume() {
		// Reloads on every resume, so changes made to the stored records are picked up when the
		// user returns here.
		InitData();
		super.onResume();
	}
	
	/**
	 * 根据传进行的标识,对数据进行转换
	 * 1.fileName
	 * 2.mode
	 */
	private void transform() {
		if("equipment".equals(modeCategory)){
			this.mode = ModeActivity.EQUIPMENT_MODE;
			this.fileName = "EQUIP模式_History.csv";
		}else if("assembly".equals(modeCategory)){
			this.mode = ModeActivity.ASSEMBLY_MODE;
			this.fileName =  "ASSEM模式_History.csv";
		}else if("temperature".equals(modeCategory)){
			this.mode = ModeActivity.TEMPERATURE_MODE;
			this.fileName = "EM模式_History.csv";
		}
	}

	/* (non-Javadoc)
	 * @see com.lorbevo.temperature.common.InitInterface#InitView()
	 */
	@Override
	public void InitView() {
		initView();
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position indexes listRecord directly, since adapterTime is built from that
				// same list.
				skipTo(listRecord.get(position));
			}
		});
		
		elv.setOnChildClickListener(this);
	}

	private void skipTo(Record record) {
		Intent intent = new Intent();
		intent.putExtra("category", modeCategory);
		intent.putExtra("record", record);
		intent.setClass(this, ModeHistoryViewActivity.class);
		startActivity(intent);
	}

	private void initView() {
		backBt = (ImageButton) this.findViewById(R.id.header_text_left);

        edit = (ImageButton)findViewById(R.id.header_text_right);
        edit.setVisibility(View.GONE);
        
        title = (TextView)findViewById(R.id.header_text_title);
		initTitle();
		
		timeLabel = (Button) findViewById(R.id.timeLabel);
		productLabel = (Button) findViewById(R.id.productLabel);
		
		lv = (ListView)findViewById(R.id.amclih_history_lv);
		elv = (ExpandableListView)findViewById(R.id.amclih_history_elv);
		
		modeHistoryNavigation = (LinearLayout) findViewById(R.id.mode_history_navigation);
		historyContent = (LinearLayout) findViewById(R.id.history_content);
		
		exportOp = (Button) findViewById(R.id.amclih_operation_export);
		editOp = (Button) findViewById(R.id.amclih_operation_edit);
	}

	private void initTitle() {
		// -1 marks an unknown category, for which the title keeps its layout color.
		int textColor = -1;
		if(modeCategory.equals("equipment")){
			textColor = getResources().getColor(
					R.color.mode_equipment_text_color);
		}else if(modeCategory.equals("assembly")){
			textColor = getResources().getColor(
					R.color.mode_assembly_text_color);
		}else if(modeCategory.equals("temperature")){
			textColor = getResources().getColor(
					R.color.mode_temperature_text_color);
		}
        title.setText(getResources().getString(R.string.tx_history));
        
        if(textColor != -1){
        	title.setTextColor(textColor);
        }		
	}

	/**
	 * The background is chosen by category whatever visibility is passed. Clearing the list's own
	 * background lets historyContent's background show.
	 */
	private void setNavigationVisibility(int visibility) {
		if("assembly".equals(modeCategory)){
			historyContent.setBackgroundResource(R.drawable.list_bg2);
		}else{
			historyContent.setBackgroundResource(R.drawable.list_bg);
		}
		lv.setBackgroundDrawable(null);
		modeHistoryNavigation.setVisibility(visibility);
	}

	@Override
	public void onClick(View v) {
		if (v == backBt) {
			finish();
		}else{
			if(v == timeLabel || v == productLabel){
				switchNaviLight(v);
			}else if(v == exportOp){
				showExportPopupMenu();
			}else if(v == editOp){
				skipToModeHistoryEdit();
			}
		}
	}

	

	/**
	 * 跳转到ModeHistoryEditActivity
	 */
	private void skipToModeHistoryEdit() {
		Intent intent = new Intent();
		intent.putExtra("category", modeCategory);
		intent.setClass(this, ModeHistoryEditActivity.class);
		startActivity(intent);
	}

	/**
	 * 显示导出菜单
	 */
	private void showExportPopupMenu() {
		LayoutInflater mLayoutInflater = LayoutInflater
				.from(this);
		View view = mLayoutInflater.inflate(
				R.layout.popup_export, null);
		final PopupWindow popWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		popWindow.setBackgroundDrawable(getResources()
				.getDrawable(R.drawable.popup_bg));
		popWindow.setAnimationStyle(R.style.popup_in_out);
		popWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popWindow.dismiss();
				}
				// Returning false lets the popup go on handling the touch after the outside-tap
				// check.
				return false;
			}
		});
		popWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		Button cancel = (Button) view
				.findViewById(R.id.export_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popWindow.isShowing()) {
					popWindow.dismiss();
				}
			}
		});

		Button exportPhone = (Button) view
				.findViewById(R.id.export_phone_memory);
		exportPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popWindow.isShowing()) {
					popWindow.dismiss();
				}
				// Exports whatever listRecord holds at tap time, using the file name set by
				// transform.
				ExportService.exportModeHistory(fileName,
						listRecord, ModeCateListItemHisActivity.this);
				UIUtil.toast(getApplicationContext(), getApplicationContext()
						.getResources().getString(R.string.export_success));
			}
		});

		Button exportEmail = (Button) view
				.findViewById(R.id.export_email);
		exportEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popWindow.isShowing()) {
					popWindow.dismiss();
				}
				
				// The export runs first so the email call gets the same fileName the export just
				// used.
				ExportService.exportModeHistory(fileName,
						listRecord, ModeCateListItemHisActivity.this);
				SendEmailUtil.emailSend(ModeCateListItemHisActivity.this, fileName, "");
			}
		});
	}
	
	/**
	 * Builds a new adapter on each call from the current lists, so it also refreshes the display
	 * after InitData reloads them.
	 */
	private void switchNaviLight(View view) {
		if(view == productLabel){
			productLabel.setBackgroundDrawable(null);
			timeLabel.setBackgroundResource(R.drawable.mode_history_navi_left);
			productLabel.setTextColor(getResources().getColor(R.color.white));
			timeLabel.setTextColor(getResources().getColor(R.color.gray));
			
			isShowTime = false;
			// The product lists exist only for assembly. This is the only category whose
			// navigation is visible, so productLabel can only be tapped there.
			adapterProduct = new ModeASHistoryProductAdapter(this, listProductName, listRecordByProduct);
			elv.setAdapter(adapterProduct);
			// Expands every group so all records show without a tap.
			for ( int i = 0; i < adapterProduct.getGroupCount(); i++) {
				elv.expandGroup(i);
			}
			
			lv.setVisibility(View.GONE);
			elv.setVisibility(View.VISIBLE);
		}else if(view == timeLabel){
			timeLabel.setBackgroundDrawable(null);
			productLabel.setBackgroundResource(R.drawable.mode_history_navi_right);
			productLabel.setTextColor(getResources().getColor(R.color.gray));
			timeLabel.setTextColor(getResources().getColor(R.color.white));
			
			isShowTime = true;
			adapterTime = new ModeHistoryListAdapter(this, listRecord, modeCategory);
			lv.setAdapter(adapterTime);
			
			lv.setVisibility(View.VISIBLE);
			elv.setVisibility(View.GONE);
		}
	}

	/* (non-Javadoc)
	 * @see com.lorbevo.temperature.common.InitInterface#InitListener()
	 */
	@Override
	public void InitListener() {
		backBt.setOnClickListener(this);
        
        timeLabel.setOnClickListener(this);
        productLabel.setOnClickListener(this);
        
        exportOp.setOnClickListener(this);
        editOp.setOnClickListener(this);
	}

	/* (non-Javadoc)
	 * @see com.lorbevo.temperature.common.InitInterface#InitData()
	 */
	@Override
	public void InitData() {
		//equipment不显示导航条目  assembly 显示， temperature不显示
				if(modeCategory.equals("equipment")){
					// Equipment and temperature hide the tabs, so isShowTime stays true and only
					// the flat list is used.
					setNavigationVisibility(View.GONE);
				}else if(modeCategory.equals("assembly")){
					setNavigationVisibility(View.VISIBLE);
				}else if(modeCategory.equals("temperature")){
					setNavigationVisibility(View.GONE);
				}
				
				// Must precede sortByProductName, which reads listRecord and the product names set
				// here.
				initListData();
				
				if("assembly".equals(modeCategory)){
					sortByProductName();
				}
				
				// Restores the tab last chosen, rebuilding its adapter from the fresh data.
				if(isShowTime){
					switchNaviLight(timeLabel);
				}else{
					switchNaviLight(productLabel);
				}
	}
	
	/**
	 * 获取ListData
	 * 数据显示在主列表
	 */
	public void initListData() {
		RecordDAO dao = new RecordDAO(this);
		listRecord = dao.findByScene(mode);
		
		// A null result becomes an empty list, so the adapters and loops below get an empty list
		// instead of null.
		if (listRecord == null) {
			listRecord = new ArrayList<Record>();
		}
		
		// Each assembly record needs at least one RecordPart, because its product name is taken
		// from the first one returned for its ID.
		if("assembly".equals(modeCategory)){
			DataDetailDAO ddDao = new DataDetailDAO(this);
			RecordPartDAO rpDao = new RecordPartDAO(this);
			for( Record record : listRecord){
				List<DataDetail> listDataDetail = ddDao.findAllByRecordID(record.getRecordID());
				// No details gives "0.00" and skips getPassRatio, which would divide by a zero
				// total.
				if( listDataDetail.size() > 0){
					record.setPassRatio(getPassRatio(listDataDetail.size(),getPassCount(listDataDetail)));
				}else{
					record.setPassRatio("0.00");
				}
				
				//获取Product Name
				record.setProductName(rpDao.findByRecordId(record.getRecordID()).get(0).getProductName());
			}
		}
	}
	
	/**
	 * 计算good的比率
	 * @param total
	 * @param passCount
	 * @return
	 */
	private String getPassRatio(int total, int passCount) {
		// This gives a percentage with two decimals. For example, 3 passing out of 4 gives 75.0,
		// which is formatted as "75.00", with a point in every locale, since the lists parse it.
		float result = ((float)passCount) / (total) *100;
		// "##0.00" keeps at least one integer digit and exactly two decimals. For example, 1
		// passing of 3 gives 33.333332, formatted "33.33", and 0 of 5 gives "0.00".
		DecimalFormat df=new DecimalFormat("##0.00", DecimalFormatSymbols.getInstance(Locale.US)); 
		
		return df.format(result);  
	}
	
	/**
	 * 根据dd获取passCount
	 * @param listDataDetail
	 * @return
	 */
	private int getPassCount(List<DataDetail> listDataDetail) {
		// Counts the details not marked defective; an empty list gives 0.
		int count = 0;
		for(DataDetail ddTmp : listDataDetail){
			if(!ddTmp.isDefective()){
				count ++;
			}
		}
		return count;
	}
	
	/**
	 * 导出数据,暂时没有用到
	 * @return
	 */
	private boolean exportData(){
		// Writes one scene CSV, then one CSV per record, but the per-record files only if the
		// scene export returned true. For example, mode 2 and a record named "A" with ID 7 give
		// "Record#2.csv" and "A#7.csv".
		names = new ArrayList<String>();
		RecordDAO dao = new RecordDAO(this);
		String name = "Record#" + mode + ".csv";
		boolean result = dao.exportRecordByScene(name,mode);
		names.add(name);
		
		if(result){
			DataDetailDAO ddao = new DataDetailDAO(this);
			for(int i = 0; i<listRecord.size(); i++){
				name = listRecord.get(i).getRecordName() 
						+ "#" +listRecord.get(i).getRecordID() + ".csv";
				names.add(name);
				ddao.exportDataDetailByRecordID(name, listRecord.get(i).getRecordID());
			}
			Toast.makeText(getApplicationContext(), getString(R.string.export_success), Toast.LENGTH_LONG).show();
		}else{
			Toast.makeText(getApplicationContext(), getString(R.string.export_fail), Toast.LENGTH_LONG).show();
		}
		
		return true;
	}

	/**
	 * 中文按照拼音排序
	 */
	private void sortByProductName() {
		// Sorts a copy so listRecord keeps its DAO order for the time tab.
		List<Record> tmp = new ArrayList<Record>(listRecord);
		Comparator cmp = new ChineseCharComp();
		Collections.sort (tmp,cmp); 
		Iterator<Record> iter = tmp.iterator(); 
		
		listRecordByProduct = new ArrayList<List<Record>>();
		listProductName = new ArrayList<String>();
		List<Record> tmpListRecor = null;
		// The sort places equal names next to each other, so a name already seen always belongs to
		// the group still in tmpListRecor. For example, names B, A, B sort to A, B, B and give the
		// groups [A] and [B, B].
		while(iter.hasNext()) { 
			Record tmpR = iter.next(); 
			if(listProductName.contains(tmpR.getProductName())){
				tmpListRecor.add(tmpR);
			}else{
				listProductName.add(tmpR.getProductName());
				tmpListRecor = new ArrayList<Record>();
				tmpListRecor.add(tmpR);
				listRecordByProduct.add(tmpListRecor);
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.widget.ExpandableListView.OnChildClickListener#onChildClick(android.widget.ExpandableListView, android.view.View, int, int, long)
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Both indexes match adapterProduct, built from these same lists. Returning false leaves
		// the click unconsumed.
		skipTo(listRecordByProduct.get(groupPosition).get(childPosition));
		return false;
	}
	
	/**
	 * 自定义比较器
	 *
	 */
	public class ChineseCharComp implements Comparator{
		@Override
		public int compare(Object o1, Object o2) { 
			// A China-locale collator orders the names, and its result is reduced to -1, 0 or 1. A
			// new collator is fetched on every comparison.
			Collator myCollator =  Collator.getInstance(Locale.CHINA); 
			int result = myCollator.compare(((Record)o1).getProductName(), ((Record)o2).getProductName());
			if(result < 0) {
				return -1;
			} else if(result > 0) {
				return 1;
			} else {
				return 0;
			}
		} 
	}
}
