package com.pellatra.app.browse;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pellatra.app.R;
import com.pellatra.app.utils.ImageDownloadUtils;

/**
 * 单张图片：本地 "file:///" 路径直接解码，网络地址下载后显示
 */
public class ImageDetailFragment extends Fragment {
	private String mImageUrl;
	private ImageView mImageView;

	public static ImageDetailFragment newInstance(String imageUrl) {
		final ImageDetailFragment f = new ImageDetailFragment();
		final Bundle args = new Bundle();
		args.putString("url", imageUrl);
		// The arguments bundle is restored when the system re-creates the fragment, which is why
		// the URL lives there and not in a constructor.
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageUrl = getArguments() != null ? getArguments().getString("url") : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
		mImageView = v.findViewById(R.id.image);
		// The loading view is hidden up front, for the download case as well.
		v.findViewById(R.id.loading).setVisibility(View.GONE);
		// A null URL leaves the ImageView empty.
		if (mImageUrl != null) {
			if (mImageUrl.startsWith("file://")) {
				mImageView.setImageBitmap(BitmapFactory.decodeFile(mImageUrl.replace("file://", "")));
			} else {
				new ImageDownloadUtils(mImageView).execute(mImageUrl);
			}
		}
		return v;
	}
}
