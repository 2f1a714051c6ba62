/*
 * Lists the saved Records of one measurement mode, chosen by the "category" extra, and opens
 * ModeHistoryModifyActivity for the row the user taps. The list is reloaded from RecordDAO and the
 * adapter is rebuilt every time the page resumes, so changes made on the modify screen appear on
 * return.
 */
package com.lorbevo.temperature.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.temperature.adapter.ModeHistoryEditAdapter;
import com.lorbevo.temperature.common.InitInterface;
import com.lorbevo.temperature.dao.RecordDAO;
import com.lorbevo.temperature.model.Record;

import java.util.ArrayList;
import java.util.List;

public class ModeHistoryEditActivity extends BaseActivity implements InitInterface, View.OnClickListener,
        AdapterView.OnItemClickListener {

    private Button finish; // 完成按钮
    private TextView title; // 标题
    private ImageButton back; // 后退按钮
    private ListView listView; // 历史记录,添加adapter
    private int mode = -1; // 模式
    private String modeCategory = "";
    private List<Record> listRecord = null; // View中的数据提供

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_mode_history_edit);
        modeCategory = this.getIntent().getStringExtra("category");
        // Maps the category to a mode number; an unknown or null category leaves -1.
        this.transform();
        this.InitView();
        this.InitListener();
    }

    @Override
    protected void onResume() {
        // Loading here instead of in onCreate rebuilds the list after returning from
        // ModeHistoryModifyActivity.
        this.InitData();
        super.onResume();
    }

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
     * 接口初始化方法数据显示控件
     */
    @Override
    public void InitView() {
        finish = (Button) this.findViewById(R.id.amhe_finish);
        title = (TextView) this.findViewById(R.id.header_name);
        title.setText(this.getResources().getString(R.string.mode_history_edit));
        back = (ImageButton) this.findViewById(R.id.header_back);
        listView = (ListView) this.findViewById(R.id.amhe_lv);
    }

    /**
     * 接口初始化方法-按钮事件监听
     */
    @Override
    public void InitListener() {
        finish.setOnClickListener(this);
        back.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    /**
     * 接口初始化方法数据源
     */
    @Override
    public void InitData() {
        // 初始化获取list数据
        this.initListData();
        // 利用自定义的Adapter为listView提供数据
        listView.setAdapter(new ModeHistoryEditAdapter(this, listRecord));
    }

    /**
     * 根据mode从Record数据库中获取数据
     */
    public void initListData() {
        RecordDAO dao = new RecordDAO(this);
        // A null result becomes an empty list, so the adapter is always given a list and an empty
        // mode shows no rows.
        listRecord = dao.findByScene(mode);
        if (listRecord == null) {
            listRecord = new ArrayList<Record>();
        }
    }

    /**
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Both buttons only close the page; nothing is saved here.
        if (v == finish || v == back) {
            this.finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        this.skipToModify(position);
    }

    /**
     * 跳转到修改记录页面
     *
     * @param pos
     */
    private void skipToModify(int pos) {
        Intent intent = new Intent();
        intent.setClass(this, ModeHistoryModifyActivity.class);
        // The position indexes listRecord, the same list given to the adapter in InitData.
        intent.putExtra("record", listRecord.get(pos));
        startActivity(intent);
    }

}
