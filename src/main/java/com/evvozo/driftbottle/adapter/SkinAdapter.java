/*
 * Backs a two-column skin store grid. Each cell shows a preview, name and price, and
 * Skin.setBtStyle labels the button from the skin in use, the cached skin files, edit mode and the
 * owned list. The click handler dispatches on that label text: delete confirms and calls
 * deleteSkin; VIP skins require VIP membership; other purchases go to buySkin. On success buySkin
 * starts load, which downloads the skin while showing progress and a cover view. setCurrUseSkin
 * then persists the choice, rescans the cache, broadcasts to main and redraws. setmCoverView must
 * be called before any download, because load's handler uses the cover view.
 */
package com.evvozo.driftbottle.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvozo.driftbottle.MyApplication;
import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.entity.Skin;
import com.evvozo.driftbottle.entity.ViewHolder;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.BroadcastUtil;
import com.elmetec.manager.ImageManager;
import com.elmetec.manager.LogUtil;
import com.elmetec.manager.MediaManager;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.UIManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;
import com.elmetec.net.DataService2;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SkinAdapter extends BaseAdapter {

	/**
	 * Passed to Skin.setBtStyle on every bind, so changing it affects rows only after they are
	 * redrawn.
	 */
	private boolean enableEdit = false;
	private Context context;
	private List<Skin> list;
	private String tag = SkinAdapter.class.getSimpleName();
	private User mySelf;
	/**
	 * Read from app storage under "my_skip" plus the user id, the same key that setCurrUseSkin
	 * writes.
	 */
	private Skin currUseSkin;
	/**
	 * File names in the skins directory; stays null until the directory has at least one entry.
	 */
	private List<String> currCacheSkins;
	private int rightMargin;
	private int imgSize;
	private ArrayList<Skin> mySkinList;
	private Resources rs;

	public SkinAdapter(List<Skin> list, Context context) {
		this.list = list;
		this.context = context;
		this.rs = context.getResources();
		mySelf = UserManager.getInstance().getCurrentUser();
		MyApplication mya = MyApplication.getApp();
		String mySeldId = UserManager.getInstance().getCurrentUserId();
		currUseSkin = (Skin) mya.readObject("my_skip" + mySeldId);
		initCacheSkins();
		int screenW = UIManager.getDisplayMetrics(context).widthPixels;
		// Cell width for two columns separated by three dimen8 gaps. Example: a 1080 px screen
		// with 16 px gaps gives (1080 - 48) / 2 = 516.
		imgSize = (screenW - 3 * rs.getDimensionPixelSize(R.dimen.dimen8)) / 2;
		rightMargin = rs.getDimensionPixelSize(R.dimen.dimen8);
		mySkinList = (ArrayList<Skin>) mya.readObject("file_name_my_skin_list" + mySeldId);
	}

	public boolean isEnableEdit() {
		return enableEdit;
	}

	public void setEnableEdit(boolean enableEdit) {
		this.enableEdit = enableEdit;
	}

	/** 表示蒙层的view */
	private View mCoverView;


	public void setmCoverView(View mCoverView) {
		this.mCoverView = mCoverView;
	}

	/**
	 * Lists the skins directory. An empty or unreadable directory leaves the previous list in
	 * place.
	 */
	private void initCacheSkins() {
		File file = new File(MediaManager.getDirPathSkins());
		if (file != null) {
			String[] skinsList = file.list();
			if (skinsList != null && skinsList.length != 0) {
				currCacheSkins = Arrays.asList(skinsList);
			}
		}
	}

	private boolean remove(Skin skin) {
		return list.remove(skin);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.listitem_theme_store, null);
		}
		ImageView mSkinIv = (ImageView) ViewHolder.get(convertView, R.id.listitem_skin_store_iv);
		TextView mSkinName = (TextView) ViewHolder.get(convertView, R.id.listitem_skin_store_name);
		final TextView mSkinBt = (TextView) ViewHolder.get(convertView, R.id.listitem_skin_store_bt);
		final ProgressBar mSkinPb = (ProgressBar) ViewHolder.get(convertView, R.id.listitem_skin_store_pb);
		View mSkinLine = ViewHolder.get(convertView, R.id.listitem_skin_store_line);
		final Skin skin = (Skin) getItem(position);

		// 调整右外边距
		if (position % 2 == 1) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSkinLine.getLayoutParams();
			params.rightMargin = rightMargin;
		}
		// 加载图片
		ImageManager.display5Radius(skin.shortPic, mSkinIv);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSkinIv.getLayoutParams();
		// Makes the preview 4:3 tall. Example: a 516 px width gives 688 px.
		params.height = imgSize * 4 / 3;

		mSkinName.setText(skin.name);
		mSkinBt.setText(String.valueOf(skin.money));
		Skin.setBtStyle(mSkinBt, skin, currUseSkin, currCacheSkins, enableEdit, mySkinList);
		final int type = skin.type;

		mSkinBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The action is chosen from the label text that setBtStyle set, so changing those
				// strings changes the behavior.
				String text = TextManager.getStringByTV(mSkinBt);
				if (TextUtils.equals(text, rs.getString(R.string.delete))) {
					UIManager.getDialog(context, R.string.dialog_content_delete_sure, R.string.dialog_sure, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.dialog_bt_sure:
								MyJSONObject param = new MyJSONObject();
								param.put("skinId", skin.skinId);
								param.put("userId", mySelf.getUserId());
								DataService.deleteSkin(param, context, new Handler(context.getMainLooper()) {

									@Override
									public void handleMessage(Message msg) {
										switch (msg.what) {
										case 1000:
											// The list and grid change only on success code 1000
											// and only if the skin was actually in the list.
											if (remove(skin)) {
												notifyDataSetChanged();
											}
											break;

										default:
											break;
										}
									}

								});
								break;
							default:
								break;
							}
						}
					}).show();
				} else if (TextUtils.equals(text, rs.getString(R.string.using))) {
					LogUtil.i(tag, "在使用中的呢===============");
				} else if (skin.type == 3) {
					if (TextUtils.equals(text, rs.getString(R.string.using))) {
						LogUtil.i(tag, "系统默认  在使用中的呢===============");
					} else {
						LogUtil.i(tag, "系统默认没有下载的流程，，直接使用呢。===============");
					}
				} else if (TextUtils.equals(text, rs.getString(R.string.use))) {
					LogUtil.i(tag, "使用====调用使用接口，判断下载情况等=====");
				} else {
					switch (type) {
					// Type 1 is a VIP skin: VIP users buy it directly and others are offered VIP
					// purchase.
					case 1:
						// VIP皮肤，非VIP用户提示购买VIP
						if (mySelf.getIsVIP() == 1) {
							buySkin(skin, mSkinPb);
						} else {
							UIManager.getDialog(context, R.string.dialog_content_buy_vip_skin, R.string.dialog_go_buy_vip, new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									switch (v.getId()) {
									case R.id.dialog_bt_sure:
										SkipManager.goVIPBuyActivity(context);
										break;
									default:
										break;
									}
								}
							}).show();
						}
						break;
					default:
						buySkin(skin, mSkinPb);
						break;
					}
				}
			}
		});
		return convertView;
	}

	/**
	 * The order matters. The skin is saved under the user's key first, the cache list is rescanned
	 * so the new file counts as cached, broadcast 12 goes to main, and then notifyDataSetChanged
	 * re-runs setBtStyle with the new state.
	 */
	private void setCurrUseSkin(Skin skin) {
		MyApplication.getApp().saveObject(skin, "my_skip" + UserManager.getInstance().getCurrentUserId());
		this.currUseSkin = skin;
		initCacheSkins();
		BroadcastUtil.bToMain(context, 12);
		notifyDataSetChanged();
	}

	private void buySkin(final Skin skin, final ProgressBar pb) {
		MyJSONObject param = new MyJSONObject();
		param.put("skinId", skin.skinId);
		param.put("userId", mySelf.getUserId());
		// Only code 1000 continues to the download; other replies stop here.
		DataService.buySkin(param, context, new MHandler(context) {

			@SuppressLint("HandlerLeak")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1000:
					load(skin, pb);
					break;

				default:
					break;
				}
			}

		});
	}

	/**
	 * Blocks a second download while one runs. It is cleared only by message 1000, so another
	 * message type leaves it set.
	 */
	private boolean isDownloading = false;

	@SuppressLint("HandlerLeak")
	private void load(final Skin skin, final ProgressBar pb) {
		if (!isDownloading) {
			isDownloading = true;
			DataService2.load2(context, new Handler() {

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					/** 加载结束，成功 */
					case 1000:
						// The skin becomes current only if a file was delivered and exists. The
						// progress UI is hidden either way.
						if (msg.obj != null && ((File) msg.obj).exists()) {
							setCurrUseSkin(skin);
						}
						pb.setVisibility(View.INVISIBLE);
						mCoverView.setVisibility(View.GONE);
						isDownloading = false;
						break;
					case 1001:
						mCoverView.setVisibility(View.VISIBLE);
						pb.setVisibility(View.VISIBLE);
						pb.setMax((Integer) msg.obj);
						break;
					case 1002:
						pb.setProgress((Integer) msg.obj);
						break;

					default:
						break;
					}
				}

			}, skin.url);
		}
	}

}
