/*
 * Builds a scrolling help screen of 39 English help images and closes it from the header back
 * button. onCreate loads the layout, fills the page list in display order, hands that list to
 * ShowUseTipsAdpter for the ListView and then wires the back button. The list is an instance
 * field, so each new instance of the activity starts with an empty list before onCreate fills it.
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

public class ShowUseEnActivity extends BaseActivity{

    ListView listView;
    /**
     * Page list in display order; list position N holds the image for help page N+1.
     */
    ArrayList<UseTipsPic> list = new ArrayList<UseTipsPic>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before any findViewById call here, since those lookups search
        // the view tree it creates.
        setContentView(R.layout.activity_showuse_en);
        listView = (ListView)findViewById(R.id.showUse);
        // Pages are added from 1 to 39 in this fixed order, so position 0 shows help_1en2x and
        // position 38 shows help_39en2x; inserting a page means shifting every later one.
        list.add(new UseTipsPic(R.drawable.help_1en2x));
        list.add(new UseTipsPic(R.drawable.help_2en2x));
        list.add(new UseTipsPic(R.drawable.help_3en2x));
        list.add(new UseTipsPic(R.drawable.help_4en2x));
        list.add(new UseTipsPic(R.drawable.help_5en2x));
        list.add(new UseTipsPic(R.drawable.help_6en2x));
        list.add(new UseTipsPic(R.drawable.help_7en2x));
        list.add(new UseTipsPic(R.drawable.help_8en2x));
        list.add(new UseTipsPic(R.drawable.help_9en2x));
        list.add(new UseTipsPic(R.drawable.help_10en2x));
        list.add(new UseTipsPic(R.drawable.help_11en2x));
        list.add(new UseTipsPic(R.drawable.help_12en2x));
        list.add(new UseTipsPic(R.drawable.help_13en2x));
        list.add(new UseTipsPic(R.drawable.help_14en2x));
        list.add(new UseTipsPic(R.drawable.help_15en2x));
        list.add(new UseTipsPic(R.drawable.help_16en2x));
        list.add(new UseTipsPic(R.drawable.help_17en2x));
        list.add(new UseTipsPic(R.drawable.help_18en2x));
        list.add(new UseTipsPic(R.drawable.help_19en2x));
        list.add(new UseTipsPic(R.drawable.help_20en2x));
        list.add(new UseTipsPic(R.drawable.help_21en2x));
        list.add(new UseTipsPic(R.drawable.help_22en2x));
        list.add(new UseTipsPic(R.drawable.help_23en2x));
        list.add(new UseTipsPic(R.drawable.help_24en2x));
        list.add(new UseTipsPic(R.drawable.help_25en2x));
        list.add(new UseTipsPic(R.drawable.help_26en2x));
        list.add(new UseTipsPic(R.drawable.help_27en2x));
        list.add(new UseTipsPic(R.drawable.help_28en2x));
        list.add(new UseTipsPic(R.drawable.help_29en2x));
        list.add(new UseTipsPic(R.drawable.help_30en2x));
        list.add(new UseTipsPic(R.drawable.help_31en2x));
        list.add(new UseTipsPic(R.drawable.help_32en2x));
        list.add(new UseTipsPic(R.drawable.help_33en2x));
        list.add(new UseTipsPic(R.drawable.help_34en2x));
        list.add(new UseTipsPic(R.drawable.help_35en2x));
        list.add(new UseTipsPic(R.drawable.help_36en2x));
        list.add(new UseTipsPic(R.drawable.help_37en2x));
        list.add(new UseTipsPic(R.drawable.help_38en2x));
        list.add(new UseTipsPic(R.drawable.help_39en2x));
        // The adapter is attached only after all 39 pages are in the list, and it is given the
        // application context rather than the activity.
        listView.setAdapter(new ShowUseTipsAdpter(getApplicationContext(), list));
        // In this layout the back control is the header_back button, unlike the Chinese help
        // screen.
        ImageButton btReturn = (ImageButton)findViewById(R.id.header_back);
        btReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Finishing closes the help screen and returns to whatever activity started it.
                finish();
            }
        });
    }
}
