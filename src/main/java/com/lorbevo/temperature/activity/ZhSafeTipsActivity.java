/*
 * Shows the static activity_safetips_cn layout and closes when the header back button is tapped,
 * returning to the screen that opened it.
 */
package com.lorbevo.temperature.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.coleparmer.digisenseconnectirthermometer.R;

public class ZhSafeTipsActivity extends  BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safetips_cn);
        ImageButton btReturn = (ImageButton)findViewById(R.id.header_back);
        btReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }
}
