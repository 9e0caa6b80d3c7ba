/*
 * Does the same bookkeeping as BaseActivity for support-library FragmentActivity subclasses: each
 * is added to the application's activity list on create and removed on destroy.
 */
package com.jalvevan.mloader.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.jalvevan.mloader.app.DloApplication;

public class BaseFragmentActivity extends FragmentActivity {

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
