/*
 * Shows one prize as an image and a name inside a square cell. The constructor inflates the item
 * layout and finds its two child views. Nothing is shown until setGiftModel supplies a PrizeMolel;
 * setData then loads the picture through ImageManager and sets the name. setTextColor switches the
 * name between the checked and unchecked colors as the lottery highlight moves.
 */
package com.elmetec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.model.QuerySignInDataModel.PrizeMolel;
import com.elmetec.manager.ImageManager;

/** 
 * 签到主页item项
 */
public class ViewSignMainItem extends LinearLayout {

	private Context mcContext;
	private View rootView;
	private ImageView ivGiftImage;
	private TextView tvGiftName;
	private PrizeMolel giftModel;

	public ViewSignMainItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mcContext = context;
		initData();
		initView();
		setView();
		setData();
	}

	// 高度取宽度的测量值，使item保持正方形
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

	public ViewSignMainItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ViewSignMainItem(Context context) {
		this(context, null);
	}

	private void initData() {
		rootView = LayoutInflater.from(mcContext).inflate(
				R.layout.view_sign_main_item, this);
	}

	public void initView() {
		ivGiftImage = (ImageView) rootView
				.findViewById(R.id.iv_sign_view_item_img);
		tvGiftName = (TextView) rootView
				.findViewById(R.id.tv_sign_view_item_name);
	}

	public void setView() {
	};

	/**
	 * Does nothing while no model is set, which is the case when the constructor calls it.
	 */
	public void setData() {
		if (giftModel != null) {
			ImageManager.display(giftModel.getPicUrl(), ivGiftImage);
			tvGiftName.setText(giftModel.getName());
		}
	}

	public void setGiftModel(PrizeMolel giftModel) {
		this.giftModel = giftModel;
		setData();
	}

	/**
	 * true picks sign_check and false picks sign_uncheck; the caller changes the background
	 * separately.
	 */
	public void setTextColor(boolean flag) {
		if (flag) {
			tvGiftName.setTextColor(mcContext.getResources().getColor(
					R.color.sign_check));
		} else {
			tvGiftName.setTextColor(mcContext.getResources().getColor(
					R.color.sign_uncheck));
		}
	}

}
