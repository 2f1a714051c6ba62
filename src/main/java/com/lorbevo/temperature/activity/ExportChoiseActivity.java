/*
 * Exports stored data in one of two ways. The email option builds a file name from the current
 * time, runs ExportAllDao with it, and sends that name with ".csv" added to SendEmailUtil as an
 * attachment. The memory option runs ExportAllDao without a name and shows a success toast. The
 * return button closes the screen.
 */
package com.lorbevo.temperature.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.temperature.util.ExportAllDao;
import com.lorbevo.temperature.util.SendEmailUtil;

import java.util.ArrayList;

public class ExportChoiseActivity extends BaseActivity {

	ImageButton btReturn;
	TextView exportEmail;
	TextView exportMemory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_export);
		btReturn = (ImageButton) findViewById(R.id.bt_export_return);
		exportEmail = (TextView) findViewById(R.id.exportEmail);
		exportMemory = (TextView) findViewById(R.id.exportMemory);
		btReturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ExportChoiseActivity.this.finish();
			}
		});

		exportEmail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The millisecond timestamp makes each email export name different, for example
				// iThermo_1700000000000.
				String FileName = "iThermo_" + System.currentTimeMillis();
				ExportAllDao allDao = new ExportAllDao(
						getApplicationContext(), FileName);
				allDao.exportDao();

				ArrayList<String> FileNames = new ArrayList<String>();
				// The attachment name is built here as the base name plus ".csv", so it must agree
				// with the name given to ExportAllDao.
				FileNames.add(FileName + ".csv");
				SendEmailUtil.emailSendMultiple(
						ExportChoiseActivity.this, FileNames);
			}
		});
		exportMemory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the constructor without a file name. The toast is shown once exportDao
				// returns.
				ExportAllDao allDao = new ExportAllDao(
						ExportChoiseActivity.this);
				allDao.exportDao();
				Toast.makeText(
						ExportChoiseActivity.this,
						getResources().getString(R.string.export_success),
						Toast.LENGTH_SHORT).show();
			}
		});
	}
}
