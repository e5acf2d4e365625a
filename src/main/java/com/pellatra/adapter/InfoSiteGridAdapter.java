/*
 * Supplies grid cells for a list of image records: each cell is an ImageView tagged with its
 * record's picture path and showing a placeholder drawable. Only the three-argument constructor
 * creates an ImageLoader given the same list and grid and registers the adapter as the grid's
 * scroll listener. From the scroll callbacks it tracks the visible range, loads it once on the
 * first callback with visible items and again whenever scrolling stops, and stops all loading
 * while a finger drags.
 */
package com.pellatra.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.pellatra.app.R;
import com.pellatra.app.bean.InformationImg;
import com.pellatra.app.utils.ImageLoader;

import java.util.List;

/**
 * 
 * 
 * @ClassName: InfoSiteGridAdapter
 * @Description: 图文信息界面adapter
 * 
 */
public class InfoSiteGridAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
	private LayoutInflater inflater;
	private Context mContext;
	private List<InformationImg> list;
	private GridView gridView;
	private ImageLoader imageLoader;

	/**
	 * First visible position, inclusive, as last reported by onScroll.
	 */
	private int start;

	/**
	 * Position just past the last visible cell; for first visible 4 and 6 visible cells, start is
	 * 4 and end is 10.
	 */
	private int end;
	
	/**
	 * Static, so one flag is shared by every instance: once any adapter clears it, later adapters
	 * skip the initial load in onScroll.
	 */
	public static boolean isFirst = true;
	
	public InfoSiteGridAdapter(Context c, List<InformationImg> list) {
		mContext = c;
		this.list = list;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public InfoSiteGridAdapter(Context c, List<InformationImg> list, GridView gridView) {
		mContext = c;
		this.list = list;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.gridView = gridView;
		imageLoader = new ImageLoader();
		imageLoader.setList(list);
		imageLoader.setGridView(gridView);
		this.gridView.setOnScrollListener(this);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	private class ViewHolder {  
		
        public ImageView img;  
    
    }
	
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		InformationImg infoImg = list.get(position);
		ViewHolder viewHolder;
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.info_site_item, null);
			viewHolder = new ViewHolder();
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			
		}
		// The image view is looked up and the holder re-stored on every call, so a recycled cell
		// is rebound the same way as a new one.
		viewHolder.img = convertView.findViewById(R.id.iv_info_site);
		
		// A recycled cell gets its new record's path tag and the placeholder image here, so it no
		// longer carries the previous row's path.
		viewHolder.img.setTag(infoImg.getPicPath());
		convertView.setTag(viewHolder);
		viewHolder.img.setImageResource(R.drawable.ic_launcher);
		
		return convertView;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		start = firstVisibleItem;
		end = start + visibleItemCount;
		// Early callbacks can report no visible items; waiting for end > 0 makes the one-time
		// initial load cover real cells.
		if(isFirst && end > 0) {
			imageLoader.load(start, end);
			isFirst = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch(scrollState) {
		//滚动未启用
		case SCROLL_STATE_IDLE:
			imageLoader.load(start, end);
			break;
		//手指拖动滚动
		case SCROLL_STATE_TOUCH_SCROLL:
			imageLoader.stopAllTask();
			break;
		//由于用户的操作，屏幕产生惯性滚动
		case SCROLL_STATE_FLING:
			break;
		}
	}
	
	/**
	 * Appends to the adapter's backing list and refreshes the grid.
	 */
	public void addItem(List<InformationImg> list) {
		for (InformationImg item : list) {
			this.list.add(item);
		}
		this.notifyDataSetChanged();
	}
}
