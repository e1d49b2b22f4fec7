/*
 * Binds DialogData entries to rows of a caller-chosen layout for a dialog with several items. Each
 * row can have a text label, a red point and a "new" mark. The label color and text source and the
 * visibility of the two markers come from the entry's flags. Any of these views missing from the
 * layout is skipped.
 */
package com.evvozo.driftbottle.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.entity.DialogData;
import com.evvozo.driftbottle.entity.ViewHolder;

import java.util.ArrayList;

/**
 * 带多个item的dialog适配器
 */
public class DialogAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<DialogData> list;
	private Resources rs;
	/** dialog中item的布局 */
	private int layoutRes;
	
	/**
	 * 相应的构造方法
	 * @param context 传入的参数，上下文
	 * @param list 需要展示的list的数据
	 * @param layoutRes item的布局
	 */
	public DialogAdapter(Context context, ArrayList<DialogData> list, int layoutRes) {
		super();
		this.context = context;
		// Keeps the caller's list rather than a copy, so later changes to it appear once the list
		// is refreshed.
		this.list = list;
		this.layoutRes = layoutRes;
		rs = context.getResources();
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
			if (convertView == null) {
				convertView = View.inflate(context, layoutRes, null);
				
			}
			TextView tv = ViewHolder.get(convertView, R.id.item_dialog_tv);
			TextView mPoint = ViewHolder.get(convertView, R.id.item_dialog_tv_red_point);
			View mNew = ViewHolder.get(convertView, R.id.item_dialog_new);
			DialogData dialog = list.get(position);
			// Each view is checked for null because the item layout is supplied by the caller and
			// may not contain all three ids.
			if (mPoint != null) {
				mPoint.setVisibility(dialog.isShowRedPoint? View.VISIBLE : View.GONE);
			}
			if (tv != null) {
				// Gray text for entries flagged isGrayText, light black for all others; set on
				// every bind so recycled rows don't keep a previous color.
				if (dialog.isGrayText ) {
					tv.setTextColor(rs.getColor(R.color.gray_text));
				} else {
					tv.setTextColor(rs.getColor(R.color.light_black));
				}
				
				
				// useString selects itemNameString, otherwise the label comes from itemName.
				if(dialog.useString){
					//如果有使用字符名字
					tv.setText(dialog.itemNameString);
				}else{
					//使用数字名字
					tv.setText(dialog.itemName);
				}
								
			}
			if (mNew != null) {
				if (dialog.isShowNew) {
					mNew.setVisibility(View.VISIBLE);
				} else {
					mNew.setVisibility(View.GONE);
				}
				
			}
		return convertView;
	}

}
