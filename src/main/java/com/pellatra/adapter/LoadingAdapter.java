/*
 * Shows one status row: a loading image with a fixed waiting message, or, once setItem marks no
 * data, the caller's text with the image hidden. getCount is fixed at 1, so a list using this
 * adapter shows just that row, and setItem redraws it.
 */
package com.pellatra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellatra.app.R;

public class LoadingAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private boolean isNotData = false;
	private String text = "";
	
	public LoadingAdapter(Context c) {
		inflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 returns the Integer 0; any position of 1 or more returns null.
		return (position >= getCount()) ? null : position;
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.loading, null);
		}
		
		ImageView loadingImg = convertView.findViewById(R.id.loading_img);
		TextView loadingText = convertView.findViewById(R.id.loading_text);
		
		// Both branches set visibility and text, so a reused view never keeps the other state.
		if(isNotData) {
			loadingImg.setVisibility(View.GONE);
			loadingText.setText(text);
		} else {
			loadingImg.setVisibility(View.VISIBLE);
			loadingText.setText("正在加载，请稍候...");
		}
		
		return convertView;
	}
	
	public void setItem(boolean isNotData, String text) {
		this.isNotData = isNotData;
		this.text = text;
		this.notifyDataSetChanged();
	}
}
