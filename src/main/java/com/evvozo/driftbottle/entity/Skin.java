/*
 * A theme skin offered in the store, whose type marks it as free, VIP-only, paid or the system
 * default. Identity for equals, hashCode and contains rests only on skinId. setBtStyle picks the
 * action button's label, background and text color for a skin list item, based on edit mode, the
 * skin in use and the user's owned skins.
 */
package com.evvozo.driftbottle.entity;

import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.TextView;

import com.evvozo.driftbottle.MySkinActivity;
import com.evvozo.driftbottle.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Skin implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String SKIN_ID = "skinId";

	public static final String FILE_NAME_MY_SKIN_LIST = "file_name_my_skin_list";

	public static final int TYPE_FREE = 0;// 免费
	public static final int TYPE_VIP = 1;// VIP专属
	public static final int TYPE_MONEY = 2;// 金额购买
	public static final int TYPE_SYS = 3;// 默认

	public String skinId;
	public String name;
	public String descript;
	public int money;
	public int type;
	public String shortPic;
	public String url;
	/** 多彩皮肤图片列表 ,只有多彩才会存在*/
	public List<String> picList;
	
	public static final int IS_USED_NOR = 0;// 未使用
	public static final int IS_USED_DEL = 1;// 删除
	public int isUsed;// 是否删除逻辑

	public long updateTime;

	/**
	 *更新 皮肤列表中每个item的 按钮 样式
	 *
	 * @param btTag 需要显示修改的view
	 * @param skin item对应的皮肤对象
	 * @param currUseSkin 当前正在使用的皮肤
	 * @param isEdit 是否处于批量编辑状态
	 */
	public static void setBtStyle(TextView btTag, Skin skin, Skin currUseSkin, List<String> currCacheSkins, boolean isEdit, ArrayList<Skin> mySkinList) {
		// Branches are checked in order, and the first match wins: edit mode, system skin, skin in
		// use, owned skin, then a price or free label. For example, a paid skin with money 30 that
		// is neither in use nor owned shows "30" in yellow.
		int type = skin.type;
		String tag = null;
		int bgId = 0;
		int textColorId = 0;
		Resources resources = btTag.getResources();
		btTag.setEnabled(true);
		String className = btTag.getContext().getClass().getSimpleName();
		// Edit mode applies only when the view's context class has the same simple name as
		// MySkinActivity. System skins never show the delete label.
		if (isEdit && className.equals(MySkinActivity.class.getSimpleName()) && type != Skin.TYPE_SYS) {//批量编辑模式
			tag = resources.getString(R.string.delete);
			bgId = R.drawable.bg_5radius_stroke_red;
			textColorId = R.color.username_vip;
		} else if (type == Skin.TYPE_SYS) {//系统皮肤
			// A system skin in use shows the in-use label but, unlike other skins, keeps the
			// button enabled.
			if (currUseSkin != null && TextUtils.equals(currUseSkin.skinId, skin.skinId)) {
				tag = resources.getString(R.string.using);
				bgId = R.drawable.bg_5radius_stroke_gray;
				textColorId = R.color.gray_text;
			} else {
				tag = resources.getString(R.string.default_sys_theme);
				bgId = R.drawable.bg_5radius_stroke_green;
				textColorId = R.color.green;
			}

		} else if (currUseSkin != null && TextUtils.equals(currUseSkin.skinId, skin.skinId)) {
			tag = resources.getString(R.string.using);
			bgId = R.drawable.bg_5radius_stroke_gray;
			textColorId = R.color.gray_text;
			// The only branch that disables the button; the enable at the top resets any earlier
			// disable on a reused view.
			btTag.setEnabled(false);
		} else {
			// contains matches by skinId through equals, so an owned copy with different other
			// fields still counts.
			if (mySkinList != null && mySkinList.contains(skin)) {
				tag = resources.getString(R.string.use);
				bgId = R.drawable.bg_5radius_stroke_green;
				textColorId = R.color.green;
			} else {
				bgId = R.drawable.bg_5radius_stroke_yellow;
				textColorId = R.color.theme_store_yellow;
				// VIP skins show the VIP label, paid skins show their money value as text, and any
				// other type shows the free label.
				switch (type) {
					case Skin.TYPE_MONEY:
					case Skin.TYPE_VIP:
						if(type == Skin.TYPE_VIP){
							tag = resources.getString(R.string.vip2);
						}else{
							tag = String.valueOf(skin.money);
						}
						break;
					default:
						tag = resources.getString(R.string.free);
						break;
				}
			}

		}
		btTag.setText(tag);
		btTag.setTextColor(resources.getColor(textColorId));
		btTag.setBackgroundResource(bgId);

	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((skinId == null) ? 0 : skinId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Skin other = (Skin) obj;
		if (skinId == null) {
			if (other.skinId != null)
				return false;
		} else if (!skinId.equals(other.skinId))
			return false;
		return true;
	}

}
