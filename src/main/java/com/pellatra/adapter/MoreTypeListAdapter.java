/*
 * Binds each map in a list to a row with title, space plus address, date, browse count and a
 * horizontal strip of thumbnails from the "infoImgs" entry. The text views are cached in a
 * viewHolder tag, while the thumbnail strip is emptied and rebuilt on every getView. Tapping the
 * title or any thumbnail opens NewWebView with a detail URL built from the map's "id". Each
 * thumbnail is scaled by zoomImg to a height of 300 before display.
 */
package com.pellatra.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellatra.app.NewWebView;
import com.pellatra.app.R;

import java.util.List;
import java.util.Map;

/**
 * 
 * @ClassName: MoreTypeListAdapter 
 * @Description: 图文信息更多界面listView适配器
 *
 */
public class MoreTypeListAdapter extends BaseAdapter {
	private List<Map<String,Object>> list;
	private  LayoutInflater inflater;
	private Context mContext;
	private LinearLayout infoImgItem;
	
	private HorizontalScrollViewAdapter hAdapter;
	
	public MoreTypeListAdapter(Context c, List<Map<String,Object>> list) {
		this.mContext = c;
		this.list = list;
		this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return (position >= getCount()) ? null : position;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override 
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder vh;
		// Final so the click listeners below can capture this row's map.
		final Map<String,Object> map = list.get(position);
		
		if(convertView == null) {
			vh = new viewHolder();
			convertView = inflater.inflate(R.layout.info_item, null);
			vh.infoTitle = convertView.findViewById(R.id.info_title);
			vh.infoAddress = convertView.findViewById(R.id.info_address);
			vh.infoDate = convertView.findViewById(R.id.info_date);
			vh.infoHsv1 = convertView.findViewById(R.id.info_hsv1);
			vh.infoBrowseVolume = convertView.findViewById(R.id.info_browse_volume);
			convertView.setTag(vh);
		} else {
			vh = (viewHolder)convertView.getTag();
		}
		
		@SuppressWarnings("unchecked")
		List<Bitmap> bitmaps = (List<Bitmap>) map.get("infoImgs");
		
		// The gallery is found on each call and held in a field that all rows overwrite;
		// removeAllViews drops thumbnails a recycled row still holds.
		infoImgItem = convertView.findViewById(R.id.id_gallery);
    	infoImgItem.removeAllViews();
    	if(bitmaps != null && bitmaps.size() > 0){
    		for(int i=0; i<bitmaps.size(); i++){
    			View itemView = inflater.inflate(R.layout.info_img_item, null);
    			ImageView iv = itemView.findViewById(R.id.infoImg1);
    			// Requests the bitmap's own width at height 300; zoomImg may widen it further for
    			// short images.
    			Bitmap b = MoreTypeListAdapter.zoomImg(bitmaps.get(i), bitmaps.get(i).getWidth(), 300);  
    			iv.setImageBitmap(b);  
    			
    			iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent infoDetailIntent = new Intent();
						infoDetailIntent.putExtra("SourceUrl", "http://app.artshop.example/information/detail.htm?id="+map.get("id"));
						infoDetailIntent.setClass(mContext, NewWebView.class);
						mContext.startActivity( infoDetailIntent );
					}
				});
    			
    			infoImgItem.addView(itemView);
    		}
    	}
    	// String.valueOf shows a missing key or null value as the text "null".
    	vh.infoBrowseVolume.setText(String.valueOf(map.get("infoBrowseVolume")));
		vh.infoTitle.setText(String.valueOf(map.get("infoTitle")));
		vh.infoTitle.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				Intent infoDetailIntent = new Intent();
				infoDetailIntent.putExtra("SourceUrl", "http://app.artshop.example/information/detail.htm?id="+map.get("id"));
				infoDetailIntent.setClass(mContext, NewWebView.class);
				mContext.startActivity(infoDetailIntent);
			}
		});
		
		String spaceAndAddress = "";
		
		// Skips the space when it is missing, null or the string "null"; space "Hall A" with
		// address "Main St" gives "Hall A  Main St", otherwise just "Main St".
		if(!("null".equals(String.valueOf(map.get("infoSpace"))))){
			spaceAndAddress+=map.get("infoSpace")+"  ";
		}
		spaceAndAddress+=String.valueOf(map.get("infoAddress"));

		vh.infoAddress.setText( spaceAndAddress );
		
		vh.infoDate.setText(String.valueOf(map.get("infoDate")));
		return convertView;
	}
	
	public class viewHolder {
		TextView infoTitle;
		TextView infoAddress;
		TextView infoDate;
		HorizontalScrollView infoHsv1;
		TextView infoBrowseVolume;
	}
	
	public void addItem (List<Map<String,Object>> list) {
		for (Map<String,Object> item : list) {
			this.list.add(item);
		}
		this.notifyDataSetChanged();
	}
	
	/**
	 * Scales so the result is exactly newHeight tall and newWidth wide. A 200x400 source at
	 * 200x300 gives scales 1.0 and 0.75; a 200x120 source has its target width doubled first
	 * (300/120 = 2), giving scales 2.0 and 2.5 and a 400x300 result.
	 */
	public static Bitmap zoomImg(Bitmap bm, int newWidth ,int newHeight){  
        // 获得图片的宽高  
        int width = bm.getWidth();  
        int height = bm.getHeight();  
        // 计算缩放比例  
         
        float scaleWidth =  0;
		if(height < newHeight){
			// Integer division truncates the factor, so 300/120 becomes 2, not 2.5.
			newWidth = newWidth * (newHeight / height) ;
		}
		scaleWidth =  ((float) newWidth) / width;
		
   
        float scaleHeight = ((float) newHeight) / height;

        // 取得想要缩放的matrix参数  
        Matrix matrix = new Matrix();
        // The last argument of createBitmap, true, turns on filtering for a smoother scaled image.
        matrix.postScale(scaleWidth, scaleHeight);  
        // 得到新的图片  
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);  
    }  
}
