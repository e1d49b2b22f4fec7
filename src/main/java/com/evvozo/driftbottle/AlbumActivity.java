/*
 * Shows the current user's album photos in a grid, the cached list first and then a fresh query.
 * Requests go through DataService with the MHandler, and its what codes route the replies. 1001
 * refreshes the grid, 1000 removes the deleted item, and 0 queries the album again.
 * WHAT_SEL_PHOTO_SUCCESS brings a String that starts the upload after the picker's result has been
 * passed to MediaManager. Without a current user the screen finishes in initDatas.
 */
package com.evvozo.driftbottle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.evvozo.driftbottle.adapter.AlbumPhotoAdapter;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.PhotoWallModel;
import com.evvozo.driftbottle.model.PicModel;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.MediaManager;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.UIManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的相册: the current user's photo wall. A tap shows the photos large, a long press deletes
 * one, the bar's add uploads a photo from the gallery (upload type 2) into the album.
 */
public class AlbumActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	private static final int REQUEST_CODE_ADDPHOTO = 2;

	private GridView mGridView;
	private AlbumPhotoAdapter adapter;
	private User mySelf;

	private MHandler handler = new MHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:// 上传成功
				queryPic();
				break;
			case 1000:// 删除成功
				// msg.obj is the position that was handed to DataService.delPic, so the item at
				// that grid position when the reply arrives is the one removed.
				adapter.remove(adapter.getItem((Integer) msg.obj));
				adapter.notifyDataSetChanged();
				break;
			case 1001:// 照片墙
				PicModel model = (PicModel) msg.obj;
				if (model != null && model.getPicList() != null) {
					// A reply without a list keeps whatever is shown, such as the cached album.
					adapter.reset(model.getPicList());
					adapter.notifyDataSetChanged();
				}
				break;
			case MHandler.WHAT_SEL_PHOTO_SUCCESS:
				DataService.upload(2, (String) msg.obj, AlbumActivity.this, handler);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout and title bar are set before super.onCreate because BaseActivity.onCreate
		// calls initViews, which looks the grid up in this layout.
		setContentView(R.layout.activity_album);
		TitleManager.addView(this, R.drawable.action_bar_back, R.string.action_bar_album, R.string.action_bar_add);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViews() {
		mGridView = (GridView) findViewById(R.id.album_gv);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void initDatas() {
		mySelf = UserManager.getInstance(this).getCurrentUser();
		// finish() alone doesn't stop initDatas, so the return skips the adapter and the query,
		// both of which would use mySelf.
		if (mySelf == null) {
			finish();
			return;
		}
		adapter = new AlbumPhotoAdapter(this);
		// 先显示缓存的相册
		List<PhotoWallModel> cached = (List<PhotoWallModel>) myApp.readObject("save_my_album" + mySelf.getUserId());
		if (cached != null) {
			adapter.reset(cached);
		}
		mGridView.setAdapter(adapter);
		UIManager.setEmptyView(this, mGridView, -1, R.string.album_no_photo);
		queryPic();
	}

	@Override
	public void initEvents() {
		mGridView.setOnItemClickListener(this);
		mGridView.setOnItemLongClickListener(this);
	}

	private void queryPic() {
		MyJSONObject param = new MyJSONObject();
		param.put("userId", mySelf.getUserId());
		param.put("myId", mySelf.getUserId());
		DataService.queryPic(param, this, handler, 1001);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.action_bar_right_text) {
			// Only the right action-bar text reacts here, and the picker's result comes back
			// through onActivityResult.
			MediaManager.getPhotoFromAlbum(this, REQUEST_CODE_ADDPHOTO);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed to MediaManager together with the handler. The upload itself
		// starts only in the handler's WHAT_SEL_PHOTO_SUCCESS case.
		MediaManager.onActivityResult(this, requestCode, resultCode, data, handler);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The whole adapter list goes to the viewer as {picId, picUrl} pairs with the tapped
		// position as the starting point, so all the photos can be paged through.
		ArrayList<String[]> urls = new ArrayList<String[]>();
		for (int i = 0; i < adapter.getCount(); i++) {
			PhotoWallModel p = adapter.getItem(i);
			urls.add(new String[] { p.getPicId(), p.getPicUrl() });
		}
		SkipManager.goShowImgActivity(this, urls, position, ShowImgActivity.BRANCH_MYSELF_PHOTO);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		UIManager.getDialog(this, R.string.album_del_photo, R.string.delete, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the confirm button sends the delete. position is captured at the long press
				// and returns with the reply to case 1000.
				if (v.getId() == R.id.dialog_bt_sure) {
					MyJSONObject param = new MyJSONObject();
					param.put("userId", mySelf.getUserId());
					param.put("picId", adapter.getItem(position).getPicId());
					DataService.delPic(param, position, AlbumActivity.this, handler);
				}
			}
		}).show();
		// Returning true consumes the long press so no item click follows it.
		return true;
	}
}
