/*
 * JSON response handler created by MainActivity.initHandlers. It only logs, recording the status
 * code on failure and the whole JSON body on success, after the library's base handling has run.
 */
package com.jalvevan.mloader.ui;

import com.jalvevan.mloader.utils.LogUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

class MainResponseHandler extends JsonHttpResponseHandler {
	 final MainActivity activity;
	 
	MainResponseHandler(MainActivity outer) {
		activity = outer;
		}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONObject errorResponse) {
		
		super.onFailure(statusCode, headers, throwable, errorResponse);
		
		LogUtil.logDebug("mResponsehandler.onFailure,statusCode="+statusCode);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		// Logs the full body as text, so large responses produce long log lines.
		LogUtil.logDebug("mResponsehandler.onSuccess:response="
				+ response.toString());
	}
}
