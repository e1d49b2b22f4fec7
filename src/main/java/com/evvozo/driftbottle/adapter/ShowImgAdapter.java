/*
 * Pages through a list of images in a ViewPager. The constructor inflates one item_show_img view
 * per entry. instantiateItem loads that entry's element 1 into the page's PhotoView. Under branch
 * 5, a non-VIP user at page index 4 or later gets a prompt page that opens VIP purchase. In
 * branches 4 to 6, tapping the photo finishes the host, so the context must be an Activity, and a
 * long press offers to save the image. setBranch has to be called before pages are created,
 * because instantiateItem reads it.
 */
package com.evvozo.driftbottle.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.entity.DialogData;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.ImageManager;
import com.elmetec.manager.LogUtil;
import com.elmetec.manager.MediaManager;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.To;
import com.elmetec.manager.UIManager;
import com.elmetec.manager.UserManager;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 显示图片页面适配器
 */
public class ShowImgAdapter extends PagerAdapter {


	/**
	 * Each array's element 1 is the image source handed to ImageManager.display.
	 */
	private ArrayList<String[]> imgs;
	/**
	 * Holds one pre-inflated page per image, in the same order; getCount is its size.
	 */
	private ArrayList<View> list;
	/**
	 * The current user is captured once at construction; the VIP gate reads this snapshot.
	 */
	private User mySelf;
	private Context context;

	public ShowImgAdapter(Context context, ArrayList<String[]> imgs) {
		this.imgs = imgs;
		list = new ArrayList<View>();
		int len = imgs.size();
		for (int i = 0; i < len; i++) {
			list.add(View.inflate(context, R.layout.item_show_img, null));
		}
		
		mySelf = UserManager.getInstance().getCurrentUser();
		this.context = context;
	}

	/**
	 * The default of 0 means no VIP gate and no tap or long-press handlers.
	 */
	private int branch;

	public void setBranch(int branch){
		this.branch = branch;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's view is also its key object, so identity comparison is enough.
		return view == object;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	public View getItem(int position) {
		return list.get(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view;
		// 非VIP用户在该分支下只能查看前4张
		if(branch == 5 && mySelf.getIsVIP() == 0 && position >= 4){
			view = View.inflate(context, R.layout.show_image_no_vip_view, null);
			TextView buyVip = (TextView) view.findViewById(R.id.no_vip_go_chongzhivip);
			buyVip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SkipManager.goVIPBuyActivity(context);
					
				}
			});
			container.addView(view);
		}else{
			view = list.get(position);
			PhotoView mPhotoViewBefore = (PhotoView) view.findViewById(R.id.item_show_img_before);
			ImageManager.display(imgs.get(position)[1], mPhotoViewBefore);
			container.addView(view);
			if (branch == 4
					|| branch == 5
					|| branch == 6) {
				mPhotoViewBefore.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
					@Override
					public void onPhotoTap(View view, float x, float y) {
						((Activity) context).finish();
					}

					public void onOutsidePhotoTap() {
						((Activity) context).finish();
					}
				});
				mPhotoViewBefore.setOnLongClickListener(new MyOnLongClickListener(mPhotoViewBefore));
			}
			LogUtil.e("branch====", "===branch====" + branch);
		}



		return view;
	}
	
	/**
	 * One instance serves both events. onLongClick builds the option list and passes this instance
	 * as the item listener, and onItemClick reads that same list by position.
	 */
	private class MyOnLongClickListener implements View.OnLongClickListener, AdapterView.OnItemClickListener{

		private PhotoView mPhotoViewBefore;

		public MyOnLongClickListener(PhotoView mPhotoViewBefore) {
			this.mPhotoViewBefore = mPhotoViewBefore;
		}
		private ArrayList<DialogData> list;
		public boolean onLongClick(View v) {
			list = new ArrayList<DialogData>();
			list.add(new DialogData(R.string.save_photo));
			UIManager.getDialogListActionSheet(context, list, this).show();
			// Returning false leaves the long press unconsumed.
			return false;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch (list.get(position).itemName) {
				case R.string.save_photo:
					// Saves whatever bitmap the PhotoView currently shows and does nothing if no
					// drawable or bitmap is present. freshFile then runs on the saved file before
					// the success toast.
					BitmapDrawable bitmapDrawable = (BitmapDrawable) mPhotoViewBefore.getDrawable();
					if(bitmapDrawable != null){
						Bitmap bmp = bitmapDrawable.getBitmap();
						if(bmp != null){
							try {
								File file = MediaManager.saveImgAndNoRecycle(bmp);
								UIManager.freshFile(context, file);
								To.show(context,R.string.toast_save_success);
							} catch (Exception e) {
							}
						}
					}
					break;
				default:
					break;
			}
		}
	}

	
	
}
