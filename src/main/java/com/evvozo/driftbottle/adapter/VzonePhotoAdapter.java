/*
 * Pages through a user's photo wall in a ViewPager. One album view is inflated per photo at
 * construction, and each page fills its view with a fresh square ImageView sized to the screen
 * width. For a non-VIP user, pages from the fifth onward show a VIP upsell view instead. Tapping a
 * photo page opens the full-screen viewer with every photo's short and full URLs.
 */
package com.evvozo.driftbottle.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.model.PhotoWallModel;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.ImageManager;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.UIManager;
import com.elmetec.manager.UserManager;

import java.util.ArrayList;
import java.util.List;

public class VzonePhotoAdapter extends PagerAdapter {

    private Context context = null;
    private List<PhotoWallModel> photos = null;
    private ArrayList<View> views = null;
	private User mySelf;
	private int screenWidth;

    public VzonePhotoAdapter(List<PhotoWallModel> photoWallList, Context context) {
        this.context = context;
        this.photos = photoWallList;
        this.views = new ArrayList<View>();
		// VIP status and screen width are read once, so a VIP change after construction affects
		// only a new adapter.
		mySelf = UserManager.getInstance().getCurrentUser();
		screenWidth = UIManager.getDisplayMetrics(context).widthPixels;
		// The page count is fixed to the photo count at construction, because getCount returns
		// views.size().
		for(int i = 0, len = photos.size(); i < len; i++){
			views.add(View.inflate(context, R.layout.item_album, null));
		}
    }

	public boolean isViewFromObject(View arg0, Object arg1) {
		// Pages are identified by the view itself, which is what instantiateItem returns.
		return arg0 == arg1;
	}
	
	public int getCount() {
		return views.size();
	}

	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	public Object instantiateItem(ViewGroup container, final int position) {
		final PhotoWallModel p = photos.get(position);
		View view = null;
		// 非 VIP 用户从第5张起显示购买VIP提示
		if( mySelf.getIsVIP() == 0 && position >= 4){
			// Position 4 and higher is the fifth photo onward; a new upsell view is inflated each
			// time and the pre-inflated view is left unused.
			view = View.inflate(context, R.layout.show_image_no_vip_view, null);
			TextView buyVip = (TextView) view.findViewById(R.id.no_vip_go_chongzhivip);
			buyVip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SkipManager.goVIPBuyActivity(context);
				}
			});
			((ViewPager)container).addView(view);
		}else{
			view = views.get(position);
			LinearLayout ll = (LinearLayout) view.findViewById(R.id.item_alubm_catiner);
            ImageView img = createImageView();
            // Clearing first keeps a revisited page from stacking ImageViews in the container.
            ll.removeAllViews();
            ll.addView(img);
            ImageManager.display(p.getPicUrl(), img);
			container.addView(view);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 最后一个参数 用于标记全屏查看图片 模式
					ArrayList<String[]> imageURLs = new ArrayList<String[]>();
					// Each entry is a pair of short URL then full URL, in wall order, so the page
					// position also indexes this list.
					for(PhotoWallModel photo : photos){
						imageURLs.add(new String[]{photo.getShortPic(),photo.getPicUrl()});
					}
					SkipManager.goShowImgActivity(context, imageURLs, position, 5);
				}
			});
		}
		return view;
	}
	
	private ImageView createImageView(){
		ImageView iv = new ImageView(context);
		// Width by width gives a square; CENTER_CROP fills it without distortion.
		iv.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, screenWidth));
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return iv;
	}

}
