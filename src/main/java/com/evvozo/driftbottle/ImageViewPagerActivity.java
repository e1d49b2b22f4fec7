/*
 * Shows a list of PhotoWallModel images full screen, one per page, starting at the position extra.
 * For each page, UIManager.visibility, given identityflag, the position and the current user,
 * decides between a locked page offering a VIP purchase and a zoomable photo with a like heart.
 * Liking calls DataService.lovePic; on success the model is marked and every page is rebuilt so
 * the heart turns red. A tap on the photo or a short tap on the pager closes the screen, and
 * finish hands the possibly updated list back to the caller as resultList.
 */
package com.evvozo.driftbottle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.PhotoWallModel;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.ImageManager;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.UIManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;

import java.io.Serializable;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 图片浏览界面
 *
 */
public class ImageViewPagerActivity extends BaseActivity implements ViewPager.OnPageChangeListener,View.OnClickListener,View.OnTouchListener
{    

	/**
	 * Touch-down coordinates, compared on release to tell a tap from a swipe.
	 */
	private float downX = 0,downY = 0;
	public static final String VIEW_PAGE_IMG_URL_LIST = "imageUrls";
	public static final String VIEW_PAGE_IMG_POSITION = "position";
	public static final String VIEW_PAGE_IS_TRANSLUCENT = "VIEW_PAGE_IS_TRANSLUCENT";
	/**
	 * Index of the page shown, taken first from the intent and then kept in step by
	 * onPageSelected.
	 */
	protected int current;
	protected boolean isUp;
    
    public List<PhotoWallModel> imageUrlList;
    private ViewPager mViewPager;
    private String userId;
    private int identityflag ;
    private User mySelf;
    
    @Override
	protected void onCreate(Bundle savedInstanceState)
    {
        Intent intent = getIntent();
        //用于控制背景色。true为透明，false为黑色
        boolean isTranslucent = intent.getBooleanExtra(ImageViewPagerActivity.VIEW_PAGE_IS_TRANSLUCENT,true);
        if(!isTranslucent){
        	setTheme(android.R.style.Theme_Black_NoTitleBar);
        }
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.activity_photo_review);
        
        // The list is read back from the Serializable extra; a missing extra leaves it null, and
        // getCount then reports zero pages.
        imageUrlList = (List<PhotoWallModel>)intent.getSerializableExtra(VIEW_PAGE_IMG_URL_LIST);
        current = intent.getIntExtra(VIEW_PAGE_IMG_POSITION, 0);
        userId = intent.getStringExtra("userId");
        identityflag = intent.getIntExtra("identityflag", 0);
        mySelf = UserManager.getInstance(this).getCurrentUser();
        mViewPager = (ViewPager) findViewById(R.id.vp_base_app);
        mViewPager.setOnTouchListener(this);
        mViewPager.setOnPageChangeListener(this);
        bindData();
       
    }
    
    protected void bindData()
    {
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setCurrentItem(current);
    }
    private PagerAdapter mPagerAdapter = new PagerAdapter() {
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}
		
		@Override
		public View instantiateItem(ViewGroup container, final int position) {
			final PhotoWallModel model = imageUrlList.get(position);
			View view;
			// VISIBLE here means the locked placeholder is shown instead of the photo.
			int visibility = UIManager.visibility(identityflag, position, mySelf);
			if(visibility == View.VISIBLE){
				 view = LayoutInflater.from(ImageViewPagerActivity.this).inflate(R.layout.show_image_no_vip_view, null);
				 TextView buyVip = (TextView) view
						.findViewById(R.id.no_vip_go_chongzhivip);
				 buyVip.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						SkipManager.goVIPBuyActivity(ImageViewPagerActivity.this);
					}
				});
				container.addView(view);
			}else{
				view = LayoutInflater.from(ImageViewPagerActivity.this).inflate(R.layout.show_image_view, null);
				PhotoView image = (PhotoView) view.findViewById(R.id.one_image_view);
				image.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
					
					@Override
					public void onPhotoTap(View view, float x, float y) {
						finish();
					}
					
					public void onOutsidePhotoTap() {
						
					}
				});
				
				final ImageView love = (ImageView) view.findViewById(R.id.love_image);
				// loved is captured when the page is built; after a successful like the page is
				// rebuilt, so the new listener sees the liked state and further taps send nothing.
				final boolean loved = model.getIsLove()==1;
				love.setImageResource(loved ? R.drawable.love_red : R.drawable.love_white);
				love.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						if(!loved){
							MyJSONObject params = new MyJSONObject();
							// The request carries the current user's id and the picture's picId.
							params.put("userId", UserManager.getInstance(ImageViewPagerActivity.this).getCurrentUserId());
							params.put("picId",model.getPicId());
							DataService.lovePic(params, ImageViewPagerActivity.this, new MHandler(ImageViewPagerActivity.this){
								@Override
								public void handleMessage(Message msg) {
									switch (msg.what) {
										case 1000:
											showToast(R.string.toast_parse_success);
											// The model is updated through position, so the change
											// also reaches the list returned from finish.
											imageUrlList.get(position).setIsLove(1);
											// Together with getItemPosition returning
											// POSITION_NONE, this makes the pager discard and
											// re-create every live page, redrawing the heart.
											notifyDataSetChanged();
											break;
									}
								}
							});
						}
					}
				});
				ImageManager.display(model.getPicUrl(), image);
				((ViewPager) container).addView(view);
			}
			
			return view;
		}
			
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		
		@Override
		public int getCount() {
			// A null list gives zero pages rather than an exception.
			return imageUrlList==null ? 0 : imageUrlList.size();
		}
		
		public int getItemPosition(Object object) {
			  return POSITION_NONE;
		}
	};
	@Override
	public void onClick(View v) {
		finish();
	}
	@Override
	public void onPageScrollStateChanged(int state) {
	}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}
	@Override
	public void onPageSelected(int position) {
		// Tracks the page so that current matches what is on screen.
		this.current = position;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			
			// Movement under 20 pixels on both axes counts as a tap: down at (100, 200) and up at
			// (110, 215) closes the screen, while up at (150, 200) is a swipe and does not.
			if(Math.abs(downX - event.getX())<20 && Math.abs(downY - event.getY())<20){
				finish();
			}
			break;
		default:
			break;
		}
		// Returning false leaves the event to the ViewPager, so swiping still works.
		return false;
	}
	
	@Override
	public void finish() {
		Intent data = new Intent();
		// Every exit through finish returns RESULT_OK with the list, so the caller can pick up
		// likes made here.
		data.putExtra("resultList", (Serializable)imageUrlList);
		setResult(RESULT_OK, data);
		super.finish();
	}





}
