/*
 * Lists recommended apps with icon, name, description and a download button, and starts a download
 * through DataService2.load when the button is tapped. The AppRecomm item's isDonwLoad flag is the
 * shared state. getView disables the button while the flag is true, the click sets it before the
 * load starts, and a failed load clears it again, each time followed by notifyDataSetChanged to
 * redraw the row. DataService.recommendCount is called twice for a successful download: with type
 * 1 on the tap and with type 2 once the file is passed to UIManager.install.
 */
package com.evvozo.driftbottle.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.entity.AppRecomm;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.entity.ViewHolder;
import com.elmetec.manager.ImageManager;
import com.elmetec.manager.To;
import com.elmetec.manager.UIManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;
import com.elmetec.net.DataService2;

import java.io.File;
import java.util.ArrayList;

public class AppRecommAdapter extends BaseAdapter {
	private ArrayList<AppRecomm> list;
	private Context context;
	private String userId = "";
	
	public AppRecommAdapter(ArrayList<AppRecomm> list, Context context) {
		this.list = list;
		this.context = context;
		userId = UserManager.getInstance(context).getCurrentUserId();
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
			convertView = View.inflate(context, R.layout.listitem_app_comm, null);
		}
		ImageView mAppIcon = ViewHolder.get(convertView, R.id.item_app_comm_iv);
		TextView mAppName = ViewHolder.get(convertView, R.id.item_app_comm_appname);
		TextView mAppDes = ViewHolder.get(convertView, R.id.item_app_comm_content);
		TextView mDownLoad = ViewHolder.get(convertView, R.id.item_app_comm_download);
		
		final AppRecomm recomm = (AppRecomm)getItem(position);
		ImageManager.display(recomm.logo, mAppIcon);
		mAppName.setText(recomm.name);
		mAppDes.setText(recomm.desc);
		
		// Enabled only while isDonwLoad is false, so a row whose download is under way cannot be
		// tapped again.
		mDownLoad.setEnabled(recomm.isDonwLoad ==false? true: false);
		mDownLoad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String appUrl = recomm.url;
				// An empty or null url makes the tap do nothing.
				if(!TextUtils.isEmpty(appUrl)){
					To.show(context, R.string.toast_start_download);
					
					MyJSONObject param = new MyJSONObject();
					param.put("userId", userId);
					param.put("recommendId", recomm.id);
					param.put("type", 1);
					DataService.recommendCount(param, context, new Handler());
					
					// Set before the load starts so the redraw disables the button at once.
					recomm.isDonwLoad = true;
					notifyDataSetChanged();
					
					DataService2.load(new Handler() {
						@Override
						public void handleMessage(Message msg) {
							// Only message code 1000 is acted on, with msg.obj read as the
							// downloaded File.
							switch (msg.what) {
							case 1000:
								File file = (File) msg.obj;
								if(file != null && file.exists()){
									UIManager.install(file, context);
									MyJSONObject param2 = new MyJSONObject();
									param2.put("userId", userId);
									param2.put("recommendId", recomm.id);
									param2.put("type", 2);
									DataService.recommendCount(param2, context, new Handler());
								}else{
									To.show(context, R.string.toast_down_fail);
									recomm.isDonwLoad = false;
									notifyDataSetChanged();
								}
								break;
							}
							super.handleMessage(msg);
						}
					}, recomm.url);
				}
			}
		});
		return convertView;
	}
	
}
