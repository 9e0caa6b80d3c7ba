/*
 * Keeps one shared AsyncHttpClient, created once with a 10-second timeout, so every GET made
 * through get reuses that client and timeout.
 */
package com.jalvevan.mloader.net;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class NetController {

	private static AsyncHttpClient client = null;

	static {

		client = new AsyncHttpClient();
		client.setTimeout(10000);

	}

	public static void get(String urlString, AsyncHttpResponseHandler res)
	{
		client.get(urlString, res);

	}

}
