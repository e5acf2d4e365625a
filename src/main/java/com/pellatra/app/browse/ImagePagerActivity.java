/*
 * Shows a swipeable full-screen set of images whose URLs come from the starting intent, with a
 * page counter, an optional remark and title per image, an optional share button and optional
 * delete and set-main buttons. onCreate reads the extras, builds an adapter that makes one
 * ImageDetailFragment per URL, and registers a page listener that keeps pagerPosition, picPath and
 * title in step with the visible page. Share reads picPath and title, while delete and setMainPic
 * read urls[pagerPosition], return the chosen file name to the caller as a result and finish. The
 * current page survives recreation through the saved instance state.
 */
package com.pellatra.app.browse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellatra.app.R;
import com.pellatra.app.utils.MobUtils;
import com.pellatra.app.utils.StringUtils;

public class ImagePagerActivity extends FragmentActivity {

    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String EXTRA_IMAGE_REMARKS = "image_remarks";
    public static final String EXTRA_IMAGE_TITLES = "titles";
    /**
     * The share button is shown only when this extra is exactly "1"; a missing or any other value
     * hides it.
     */
    public static String EXTRA_SHARE_FLAG = "share_flag";

    private HackyViewPager mPager;
    private TextView tv_info_title;
    /**
     * Index of the visible page: taken from the intent, replaced by saved state, then updated on
     * every page change; delete and setMainPic index urls with it.
     */
    private int pagerPosition;
    private TextView indicator;
    private TextView image_remark ;
    private Button btn_delete ;//删除
    private Button btn_mainpic ;//设为主图
    private ImageButton img_share ;
    private String title ;
    /**
     * URL and title of the visible page, read by the share listener at click time.
     */
    private String picPath ;
    
    private String[] urls ;
    private String[] remarks ;
    private String[] titles ;
    private String share_flag ;


	private AlertDialog dialog;
	
	private RelativeLayout remark_layout;  
	private RelativeLayout imagebrowlayout;
	private RelativeLayout info_layout;
	

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_pager);
        
        img_share = findViewById(R.id.img_share);
        share_flag = getIntent().getStringExtra(EXTRA_SHARE_FLAG);
        if(StringUtils.isNotBlank(share_flag) && "1".equals(share_flag)){
        	img_share.setVisibility(View.VISIBLE);
        }else{
        	img_share.setVisibility(View.GONE);
        }
        
        remark_layout = findViewById(R.id.remark_layout);
        remark_layout.setVisibility(View.GONE);
        
        info_layout = findViewById(R.id.info_layout);
        info_layout.setVisibility(View.GONE);
        
        ViewGroup.LayoutParams lp = remark_layout.getLayoutParams();
		lp.height = lp.height;
		remark_layout.setLayoutParams(lp);
        tv_info_title = findViewById(R.id.tv_info_title);
        tv_info_title.setVisibility(View.GONE);
        
        btn_delete = findViewById(R.id.btn_delete);
        btn_mainpic = findViewById(R.id.btn_mainpic);
        // Defaults to 0 when the intent carries no index.
        pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        // After recreation the saved page replaces the index from the intent, so the texts below
        // are set from it.
        if (savedInstanceState != null) {
        	pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }
        // urls must be non-null and pagerPosition inside it, because picPath below indexes it
        // directly.
        urls = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);
        remarks = getIntent().getStringArrayExtra(EXTRA_IMAGE_REMARKS);
        titles = getIntent().getStringArrayExtra(EXTRA_IMAGE_TITLES);
        String showOptionBtn = getIntent().getStringExtra("showOptionBtn");
        // "1".endsWith(x) is true for "1" and for the empty string, so only those keep the delete
        // and set-main buttons; null or any other value hides them.
        if(showOptionBtn==null || !"1".endsWith(showOptionBtn)){
        	//不显示操作按钮
        	btn_delete.setVisibility(View.GONE);
        	btn_mainpic.setVisibility(View.GONE);
        }
        mPager = findViewById(R.id.pager);
        ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager(), urls);
        mPager.setAdapter(adapter);
        indicator = findViewById(R.id.indicator);
        image_remark = findViewById(R.id.image_remark);
        image_remark.setMovementMethod(ScrollingMovementMethod.getInstance());
        imagebrowlayout = findViewById(R.id.imagebrowlayout);
        //image_remark
        ViewGroup.LayoutParams remarkParams = image_remark.getLayoutParams();
        // Doubles the laid-out height, e.g. a fixed 40 px becomes 80 px, to match the two minimum
        // lines set next.
        remarkParams.height = remarkParams.height * 2;
        image_remark.setLayoutParams(remarkParams);
        image_remark.setMinLines(2);
        
        // Starts at page 1; when pagerPosition is not 0, setCurrentItem below fires
        // onPageSelected, which rewrites it, e.g. index 2 of 5 pages shows 3 of 5.
        CharSequence text = getString(R.string.viewpager_indicator, 1, mPager.getAdapter().getCount());
        indicator.setText(text);
        // Remarks, and likewise titles, are used only when there is exactly one per URL; otherwise
        // they are ignored and their panels stay hidden as set above.
        if(remarks!=null && remarks.length==urls.length){
        	image_remark.setVisibility(View.VISIBLE);
        	//设置图片文件remark
        	image_remark.setText(remarks[pagerPosition]);
        	// A blank remark hides the whole remark panel, not just the text.
        	if(StringUtils.isBlank(remarks[pagerPosition])){
        		remark_layout.setVisibility(View.GONE);
        	}else {
        		remark_layout.setVisibility(View.VISIBLE);
			}
        }
        if(titles!=null && titles.length==urls.length){
        	tv_info_title.setVisibility(View.VISIBLE);
        	tv_info_title.setText(titles[pagerPosition]);
        	title = titles[pagerPosition];
        }
        picPath = urls[pagerPosition];
        
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // position is zero-based, hence the +1 for display.
                CharSequence text = getString(R.string.viewpager_indicator, position + 1, mPager.getAdapter().getCount());
                indicator.setText(text);
                picPath = urls[position];
                if(remarks!=null && remarks.length==urls.length){
                	//设置图片文件remark
                	image_remark.setText(remarks[position]);
                	// The remark scrolls, so without this the next page's remark would open at the
                	// previous page's scroll offset.
                	image_remark.scrollTo(0, 0);
                	if(StringUtils.isBlank(remarks[position])){
                		remark_layout.setVisibility(View.GONE);
                	}else {
                		remark_layout.setVisibility(View.VISIBLE);
        			}
                }
                if(titles!=null && titles.length==urls.length){
                	tv_info_title.setText(titles[position]);
                	title = titles[position];
                }
                pagerPosition = position;
                
                // The listener reads the title and picPath fields when clicked, so sharing always
                // uses the page visible at that moment.
                img_share.setOnClickListener(new View.OnClickListener() {
                	
      			@Override
      			public void onClick(View v) {
      				MobUtils.share(ImagePagerActivity.this, "淘艺术网", title, null, picPath, null, null);
      			}
      		});
            }
            
  

        });
        
        // Must run after the listener is registered, so the indicator, remark and title for a
        // non-zero start page are filled in by onPageSelected.
        mPager.setCurrentItem(pagerPosition);
        
        btn_delete.setOnClickListener(new View.OnClickListener() {
        	
			@Override
			public void onClick(View v) {
				delete();
			}
		});
        
        btn_mainpic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setMainPic();
			}
		});
        
        // Tapping the background closes the viewer without setting a result.
        imagebrowlayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        // A click listener makes the view clickable, so taps on it are consumed here and do
        // nothing instead of reaching a parent view.
        image_remark.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
        
        remark_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
        
        img_share.setOnClickListener(new View.OnClickListener() {
      			@Override
      			public void onClick(View v) {
      				MobUtils.share(ImagePagerActivity.this, "淘艺术网", title, null, picPath, null, null);
      			}
      		});
        
    }

    private static final String STATE_POSITION = "STATE_POSITION";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back in onCreate, where it takes precedence over the intent's index.
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
    }

    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public String[] fileList;

        public ImagePagerAdapter(FragmentManager fm, String[] fileList) {
            super(fm);
            this.fileList = fileList;
        }

        @Override
        public int getCount() {
            // A null URL array gives an empty pager instead of an exception.
            return fileList == null ? 0 : fileList.length;
        }

        @Override
        public Fragment getItem(int position) {
            String url = fileList[position];
            // FragmentStatePagerAdapter calls this on demand, so fragments are created only for
            // pages being shown or kept near the current one.
            return ImageDetailFragment.newInstance(url);
        }

    }
    
    /**
     * Only the confirm button returns a result; cancelling just dismisses the dialog and leaves
     * the viewer open.
     */
    private void delete(){
    	
    	confirm("您确认要删除?",new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d("pellatra-android", "delete" + urls[pagerPosition]);
				String fileName = urls[pagerPosition].replace("file:///","");
				Log.d("pellatra-android", "delete" + fileName);
				Intent retIntent = new Intent();
				retIntent.putExtra("optType", "delete");
				retIntent.putExtra("deleteFileName", fileName);
				// No file is touched here; only the name and optType "delete" go back to the
				// caller with RESULT_OK.
				setResult(Activity.RESULT_OK, retIntent);
				finish();
			}
		});
    	
    }
    
    /**
     * Unlike delete, this returns at once with no confirmation, using optType "setMainPic" and the
     * same prefix stripping.
     */
    private void setMainPic(){
    	Log.d("pellatra-android", "setMainPic" + urls[pagerPosition]);
		String fileName = urls[pagerPosition].replace("file:///","");
		Log.d("pellatra-android", "setMainPic" + fileName);
		Intent retIntent = new Intent();
		retIntent.putExtra("optType", "setMainPic");
		retIntent.putExtra("mainFileName", fileName);
		setResult(Activity.RESULT_OK, retIntent);
		finish();
    }
    
    /**
     * Shows a dialog using the layout_confirm layout with the message; the given listener handles
     * OK, and Cancel only dismisses.
     */
    public void confirm(String message,View.OnClickListener onClickListener) {
		// 创建构造器
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// 获取对话框界面
		dialog = builder.create();
		dialog.show();
		// The content view is set after show(), and the lookups below rely on it being in place.
		dialog.getWindow().setContentView(R.layout.layout_confirm);
		TextView tvMsg = dialog.getWindow().findViewById(R.id.alertMsg);
		tvMsg.setText(message);
		//ok
		Button okBtn = dialog.getWindow().findViewById(R.id.okBtn);
		// The OK listener does not dismiss the dialog itself; when it calls finish, onDestroy
		// dismisses it.
		okBtn.setOnClickListener(onClickListener);
		
		
		//cancel
		Button cancelBtn = dialog.getWindow().findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// dismiss uses the dialog field, which each confirm call overwrites with its new
				// dialog.
				dialog.dismiss();
			}
		});
	}
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps a dialog that is still showing from leaking its window once the
		// activity is gone.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

}
