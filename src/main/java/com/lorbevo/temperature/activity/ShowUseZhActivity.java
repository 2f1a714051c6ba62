/*
 * Builds the Chinese-language help screen, showing 39 help images in a ListView through
 * ShowUseTipsAdpter and closing from a back button. onCreate sets the activity_usetips layout,
 * fills the page list in page order, attaches the adapter and then wires the back button. It
 * mirrors the English help activity but uses its own layout and the helpReturn button id, and
 * keeps the button in a field.
 */
package com.lorbevo.temperature.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.temperature.adapter.ShowUseTipsAdpter;
import com.lorbevo.temperature.model.UseTipsPic;

import java.util.ArrayList;

public class ShowUseZhActivity extends BaseActivity {
    ListView listView;
    /**
     * Page list in display order, created empty with each new instance and filled once in
     * onCreate.
     */
    ArrayList<UseTipsPic> list = new ArrayList<UseTipsPic>();
    ImageButton btReturn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setting the layout first is needed because the later findViewById calls search the view
        // tree it creates.
        setContentView(R.layout.activity_usetips);
        listView = (ListView)findViewById(R.id.showUse);
        // Pages go in from 1 to 39, so position 0 shows help_1cn2x and position 38 shows
        // help_39cn2x; the order of these calls is the order on screen.
        list.add(new UseTipsPic(R.drawable.help_1cn2x));
        list.add(new UseTipsPic(R.drawable.help_2cn2x));
        list.add(new UseTipsPic(R.drawable.help_3cn2x));
        list.add(new UseTipsPic(R.drawable.help_4cn2x));
        list.add(new UseTipsPic(R.drawable.help_5cn2x));
        list.add(new UseTipsPic(R.drawable.help_6cn2x));
        list.add(new UseTipsPic(R.drawable.help_7cn2x));
        list.add(new UseTipsPic(R.drawable.help_8cn2x));
        list.add(new UseTipsPic(R.drawable.help_9cn2x));
        list.add(new UseTipsPic(R.drawable.help_10cn2x));
        list.add(new UseTipsPic(R.drawable.help_11cn2x));
        list.add(new UseTipsPic(R.drawable.help_12cn2x));
        list.add(new UseTipsPic(R.drawable.help_13cn2x));
        list.add(new UseTipsPic(R.drawable.help_14cn2x));
        list.add(new UseTipsPic(R.drawable.help_15cn2x));
        list.add(new UseTipsPic(R.drawable.help_16cn2x));
        list.add(new UseTipsPic(R.drawable.help_17cn2x));
        list.add(new UseTipsPic(R.drawable.help_18cn2x));
        list.add(new UseTipsPic(R.drawable.help_19cn2x));
        list.add(new UseTipsPic(R.drawable.help_20cn2x));
        list.add(new UseTipsPic(R.drawable.help_21cn2x));
        list.add(new UseTipsPic(R.drawable.help_22cn2x));
        list.add(new UseTipsPic(R.drawable.help_23cn2x));
        list.add(new UseTipsPic(R.drawable.help_24cn2x));
        list.add(new UseTipsPic(R.drawable.help_25cn2x));

        list.add(new UseTipsPic(R.drawable.help_26cn2x));
        list.add(new UseTipsPic(R.drawable.help_27cn2x));
        list.add(new UseTipsPic(R.drawable.help_28cn2x));
        list.add(new UseTipsPic(R.drawable.help_29cn2x));
        list.add(new UseTipsPic(R.drawable.help_30cn2x));
        list.add(new UseTipsPic(R.drawable.help_31cn2x));
        list.add(new UseTipsPic(R.drawable.help_32cn2x));
        list.add(new UseTipsPic(R.drawable.help_33cn2x));
        list.add(new UseTipsPic(R.drawable.help_34cn2x));
        list.add(new UseTipsPic(R.drawable.help_35cn2x));
        list.add(new UseTipsPic(R.drawable.help_36cn2x));
        list.add(new UseTipsPic(R.drawable.help_37cn2x));
        list.add(new UseTipsPic(R.drawable.help_38cn2x));
        list.add(new UseTipsPic(R.drawable.help_39cn2x));

        // The adapter is created only after the list holds all 39 pages, using the application
        // context.
        listView.setAdapter(new ShowUseTipsAdpter(getApplicationContext(), list));


        // This layout's back control has the id helpReturn, not header_back, so the id must match
        // activity_usetips.
        btReturn = (ImageButton)findViewById(R.id.helpReturn);
        btReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }
}
