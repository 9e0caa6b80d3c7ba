package com.jalvevan.mloader.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The download list. Pull to refresh and load more are switched by the two setters.
 */
public class XListView extends ListView {
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = true;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
	}
}
