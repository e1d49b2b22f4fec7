/*
 * Grid adapter for Gift items showing picture, name, charm and price. The list is shared and
 * changed in place by addItemLast, reset and remove. getLastGiftUId scans it for the largest or
 * smallest recordId to page from.
 */
package com.evvozo.driftbottle.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.entity.Gift;
import com.evvozo.driftbottle.entity.ViewHolder;
import com.elmetec.manager.ImageManager;

import java.util.ArrayList;
import java.util.List;

public class GiftWallAdapter2 extends BaseAdapter {

	private ArrayList<Gift> list;
	private Context context;

	public GiftWallAdapter2(ArrayList<Gift> list, Context context) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Gift getItem(int position) {
		return list.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.griditem_giftwall2,null);
		}
		ImageView iv_head = ViewHolder.get(convertView, R.id.iv_head);
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		TextView tv_charm = ViewHolder.get(convertView, R.id.tv_charm);
		TextView tv_diamond = ViewHolder.get(convertView, R.id.tv_diamond);
		
		Gift mm = list.get(position);

		ImageManager.display(mm.picUrl,iv_head,false);
		tv_charm.setText(String.valueOf(mm.charm));
		tv_diamond.setText("价格: "+mm.price);
		tv_name.setText(mm.giftName);
		return convertView;
	}

	public boolean addItemLast(List<Gift> datas){
		boolean reuslt = false;
		if(list != null){
			reuslt = list.addAll(datas);
		}
		return reuslt;
	}

	/**
	 * Clears and refills the same list object, so anything holding it through getList sees the new
	 * content.
	 */
	public void reset(List<Gift> datas) {
		list.clear();
		list.addAll(datas);
	}

	public void remove(Gift bottle) {
		list.remove(bottle);
	}

	// type为0时取最大的recordId，否则取最小的
	public int getLastGiftUId(int type){
		// 0 means no value yet, so the first non-null item always seeds the result; e.g. recordIds
		// 5, 3, 8 give 8 for type 0 and 3 otherwise. Null entries are skipped and an empty list
		// returns 0.
		int recordId = 0;
		if(list !=null && !list.isEmpty()){
			for (Gift s : list) {
				if(s == null){continue;}
				if(type==0){
					if(recordId == 0||s.recordId>recordId){
						recordId = s.recordId;
					}
				}else{
					if(recordId == 0||s.recordId<recordId){
						recordId = s.recordId;
					}
				}
			}
		}
		return recordId;
     }
    public ArrayList<Gift> getList(){
		return list;
	}
 }
