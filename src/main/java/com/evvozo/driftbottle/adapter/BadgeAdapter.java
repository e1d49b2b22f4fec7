/*
 * Shows a list of badge strings as icon rows, choosing the icon from the text of each entry.
 * Entries containing "LV." get the level icon with their text shown, and entries containing "VIP"
 * get the VIP icon. Any other entry is looked up by exact key in a map from badge key to drawable,
 * built in the constructor, and unmatched entries show no icon. The map holds 27 keys in three
 * groups (charm, king, wealth), each with DAY, WEEK and ALL variants numbered 1 to 3.
 */
package com.evvozo.driftbottle.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.entity.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BadgeAdapter extends BaseAdapter {
	/**
	 * Badge keys; getView compares list entries to them by exact string equality, so an entry with
	 * extra spaces or a different case finds no icon.
	 */
	private static final String CHARM_DAY_1 = "hot1002top10001";
	private static final String CHARM_DAY_2 = "hot1002top10002";
	private static final String CHARM_DAY_3 = "hot1002top10003";
	
	private static final String CHARM_WEEK_1 = "hot1001top10001";
	private static final String CHARM_WEEK_2 = "hot1001top10002";
	private static final String CHARM_WEEK_3 = "hot1001top10003";
	
	private static final String CHARM_ALL_1 = "hot1000top10001";
	private static final String CHARM_ALL_2 = "hot1000top10002";
	private static final String CHARM_ALL_3 = "hot1000top10003";
	
	private static final String KING_DAY_1 = "hot1002top10021";
	private static final String KING_DAY_2 = "hot1002top10022";
	private static final String KING_DAY_3 = "hot1002top10023";
	
	private static final String KING_WEEK_1 = "hot1001top10021";
	private static final String KING_WEEK_2 = "hot1001top10022";
	private static final String KING_WEEK_3 = "hot1001top10023";
	
	private static final String KING_ALL_1 = "hot1000top10021";
	private static final String KING_ALL_2 = "hot1000top10022";
	private static final String KING_ALL_3 = "hot1000top10023";
	
	private static final String WEALTH_DAY_1 = "hot1002top10011";
	private static final String WEALTH_DAY_2 = "hot1002top10012";
	private static final String WEALTH_DAY_3 = "hot1002top10013";
	
	private static final String WEALTH_WEEK_1 = "hot1001top10011";
	private static final String WEALTH_WEEK_2 = "hot1001top10012";
	private static final String WEALTH_WEEK_3 = "hot1001top10013";
	
	private static final String WEALTH_ALL_1 = "hot1000top10011";
	private static final String WEALTH_ALL_2 = "hot1000top10012";
	private static final String WEALTH_ALL_3 = "hot1000top10013";
	
	private List<String> list;
	private Context context;
	private Map<String,Integer> map;
	
	/**
	 * A null list is replaced with an empty one, so getCount returns 0 instead of failing.
	 */
	public BadgeAdapter(List<String> badgeList,Context context) {
		this.list = badgeList;
		if(list==null){
			list = new ArrayList<String>();
		}
		this.context = context;
		// Built per adapter instance; each key maps to the drawable whose name matches the
		// constant's group, period and number.
		map = new HashMap<String,Integer>();
		map.put(CHARM_DAY_1, R.drawable.badge_charm_day_1);
		map.put(CHARM_DAY_2, R.drawable.badge_charm_day_2);
		map.put(CHARM_DAY_3, R.drawable.badge_charm_day_3);
		
		map.put(CHARM_WEEK_1, R.drawable.badge_charm_week_1);
		map.put(CHARM_WEEK_2, R.drawable.badge_charm_week_2);
		map.put(CHARM_WEEK_3, R.drawable.badge_charm_week_3);
		
		map.put(CHARM_ALL_1, R.drawable.badge_charm_all_1);
		map.put(CHARM_ALL_2, R.drawable.badge_charm_all_2);
		map.put(CHARM_ALL_3, R.drawable.badge_charm_all_3);
		
		map.put(KING_DAY_1, R.drawable.badge_king_day_1);
		map.put(KING_DAY_2, R.drawable.badge_king_day_2);
		map.put(KING_DAY_3, R.drawable.badge_king_day_3);
		
		map.put(KING_WEEK_1, R.drawable.badge_king_week_1);
		map.put(KING_WEEK_2, R.drawable.badge_king_week_2);
		map.put(KING_WEEK_3, R.drawable.badge_king_week_3);
		
		map.put(KING_ALL_1, R.drawable.badge_king_all_1);
		map.put(KING_ALL_2, R.drawable.badge_king_all_2);
		map.put(KING_ALL_3, R.drawable.badge_king_all_3);
		
		map.put(WEALTH_DAY_1, R.drawable.badge_wealth_day_1);
		map.put(WEALTH_DAY_2, R.drawable.badge_wealth_day_2);
		map.put(WEALTH_DAY_3, R.drawable.badge_wealth_day_3);
		
		map.put(WEALTH_WEEK_1, R.drawable.badge_wealth_week_1);
		map.put(WEALTH_WEEK_2, R.drawable.badge_wealth_week_2);
		map.put(WEALTH_WEEK_3, R.drawable.badge_wealth_week_3);
		
		map.put(WEALTH_ALL_1, R.drawable.badge_wealth_all_1);
		map.put(WEALTH_ALL_2, R.drawable.badge_wealth_all_2);
		map.put(WEALTH_ALL_3, R.drawable.badge_wealth_all_3);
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = View.inflate(context, R.layout.listitem_badge, null);
		}
		String info = (String) getItem(position);
		ImageView iv = ViewHolder.get(convertView, R.id.listitem_badge_lv_vip_iv);
		TextView  tv = ViewHolder.get(convertView, R.id.listitem_badge_tv);
		// The LV. check runs first, so an entry containing both LV. and VIP shows the level icon;
		// e.g. "LV.5" gets badge_levle and the text LV.5.
		if(info != null && info.contains("LV.")){
			iv.setImageResource(R.drawable.badge_levle);
			tv.setText(info);
		}else{
			// The text is cleared for non-level entries because a recycled row may still hold a
			// previous level string.
			tv.setText("");
			if(info != null && info.contains("VIP")){
				iv.setImageResource(R.drawable.badge_vip);
			}else{
				// HashMap accepts a null key, so a null entry reaches here and simply finds no
				// drawable.
				Integer resId = map.get(info);
				if(resId != null && resId.intValue()>0){
					iv.setImageResource(resId);
				}else{
					// Clearing the image keeps a recycled row from showing the icon of a badge
					// drawn in it before.
					iv.setImageDrawable(null);
				}
			}
		}
		return convertView;
	}
	

}
