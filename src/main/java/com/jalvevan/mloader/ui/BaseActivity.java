/*
 * Registers each activity of this type with the application instance on create and removes it on
 * destroy, so the application can track which screens are open.
 */
package com.jalvevan.mloader.ui;

import android.app.Activity;
import android.os.Bundle;

import com.jalvevan.mloader.app.DloApplication;

public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DloApplication.getmInstance().addActvity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		DloApplication.getmInstance().removeActvity(this);
	}

}
