/*
 * Fragment that shows the download list. Its view is built once with pull-to-refresh and load-more
 * turned off and with an empty-state text view. The adapter is attached on each resume, but only
 * when the shared download manager holds at least one entry.
 */
package com.jalvevan.mloader.download;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvevan.mloader.R;
import com.jalvevan.mloader.adapter.DownloadAdapter;
import com.jalvevan.mloader.app.DloApplication;
import com.jalvevan.mloader.utils.LogUtil;
import com.jalvevan.mloader.xlistview.XListView;

public class Download extends Fragment {

	private static final String TAG = Download.class.getSimpleName();
	
	private Handler handler = new EmptyViewHandler(this);

	XListView listView;
	private ProgressBar progressBar;
	TextView emptyView;
	private View rootView;

	private DownloadAdapter adapter;

	public DownloadAdapter getmAdapter() {
		return adapter;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_download, container,
				false);
		
		listView = (XListView) rootView.findViewById(R.id.download_list);
		progressBar = (ProgressBar) rootView
				.findViewById(R.id.download_progressBar);
		emptyView = (TextView) rootView.findViewById(R.id.download_emptyView);

		listView.setEnabled(false);
		listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
		// AdapterView shows this view whenever no adapter is set or the adapter has no rows.
		listView.setEmptyView(emptyView);


		return rootView;
	}

	@Override
	public void onResume() {
		
		LogUtil.logDebug("onResume begin");
		
		int count = DloApplication.getmInstance().getDownloadService().getDownloadManager().getDownloadInfoListCount();
        
        // With a count of zero no adapter is set, so the empty view stays visible. Once entries
        // exist, the same adapter instance is kept across resumes and set again each time, so the
        // list re-reads the manager.
        if (count > 0) {
            if(adapter==null)
            	adapter = new DownloadAdapter (getActivity());

            LogUtil.logDebug("Adapter = "+(adapter!=null));
            listView.setAdapter(adapter);
        }
		super.onResume();
	}
	
	public void setmAdapter(DownloadAdapter adapter) {
		this.adapter = adapter;
	}

}
