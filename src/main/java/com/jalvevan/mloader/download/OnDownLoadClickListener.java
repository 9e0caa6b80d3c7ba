package com.jalvevan.mloader.download;

public interface OnDownLoadClickListener {

	abstract void onClick(int downloadPosition);

}
