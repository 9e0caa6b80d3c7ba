/*
 * Handles UI messages for the Download screen: on code 3 it swaps the list for the empty view
 * showing the network-failure text, and it ignores any other code.
 */
package com.jalvevan.mloader.download;

import android.os.Handler;
import android.os.Message;

import com.jalvevan.mloader.R;

class EmptyViewHandler extends Handler {

	final Download download;
    EmptyViewHandler(Download download) {
    	
    	this.download = download;
    }
	

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case 3: // network error
			download.listView.setEmptyView(download.emptyView);
			download.emptyView.setText(download.getString(R.string.netfailure));
			break;
		}
	}

}
