/*
 * Binds telephone-booth users to rows with portrait, name, per-minute price and a play button for
 * each user's sign voice, all sharing one PlayAudioUtil. A tap resets the shared player and plays
 * that voice; once playback starts, startPlayTimer records the row in playingItem and its
 * remaining seconds in playingTime, and the previously tapped button is stopped. A Timer refreshes
 * playingTime every second from the player's position, and onPlayCompletion or a count reaching
 * zero puts playingItem back to -1. getView reads these two fields so a row recycled while
 * scrolling shows the playing state only at the playing position.
 */
package com.evvozo.driftbottle.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvozo.driftbottle.MyApplication;
import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.entity.Audio;
import com.evvozo.driftbottle.entity.ViewHolder;
import com.evvozo.driftbottle.model.User;
import com.evvozo.driftbottle.model.VoTelBoothUserInfo;
import com.elmetec.manager.LogUtil;
import com.elmetec.manager.PlayAudioUtil;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.To;
import com.elmetec.manager.UserManager;
import com.elmetec.view.TelBoothListItemPlayView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TelephoneBoothListAdapter extends BaseAdapter implements PlayAudioUtil.PlayAudioListener {

	public static final String THIS_FILE = "TelephoneBoothListAdapter";

	private Context mContext;
	private List<VoTelBoothUserInfo> mList;
	/**
	 * Single player shared by every row; the adapter is passed as its listener, so completion
	 * reaches onPlayCompletion.
	 */
	private PlayAudioUtil mPlayAudioHepler;
	/**
	 * 所点击播放view
	 */
	private TelBoothListItemPlayView playingView;

	/**
	 * 当前播放的item
	 */
	private int playingItem = -1;
	/**
	 * 当前item剩余播放时间（秒）
	 */
	private int playingTime = -1;

	/**
	 * 播放计时器
	 */
	private Timer playTimer;

	public TelephoneBoothListAdapter(Context context, List<VoTelBoothUserInfo> list) {
		mContext = context;
		mList = list;

		mPlayAudioHepler = new PlayAudioUtil(mContext, this);
	}

	@Override
	public int getCount() {
		// An unset list counts as zero rows, so no row is ever requested from a null list.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.listitem_telephone_booth_user, null);
		}

		ImageView tel_booth_user_portrait = (ImageView) ViewHolder.get(convertView, R.id.tel_booth_user_portrait);
		TextView tel_booth_user_name = (TextView) ViewHolder.get(convertView, R.id.tel_booth_user_name);
		TextView tel_booth_user_price = (TextView) ViewHolder.get(convertView, R.id.tel_booth_user_price);
		final TelBoothListItemPlayView tel_booth_play_btn = (TelBoothListItemPlayView) ViewHolder.get(convertView, R.id.tel_booth_play_btn);
		tel_booth_play_btn.setBtnType(1);

		final VoTelBoothUserInfo model = mList.get(position);
		
		// Restores play state on reused views: only the row whose position equals playingItem
		// resumes with playingTime seconds left, and with -1 or any other position the button is
		// stopped, so a recycled view never keeps another row's playback.
		if(playingItem == -1){
			tel_booth_play_btn.stop();
		} else {
			if(playingItem != position) {
				tel_booth_play_btn.stop();
			} else {
				tel_booth_play_btn.play(playingTime);
			}
		}
		/**
		 * 用户头像信息
		 */
		User.setUserInfo(tel_booth_user_portrait, tel_booth_user_name, null, model.getUserInfo().getHeadImg(), model.getUserInfo().getIdentityType(), model.getUserInfo().getNickName(),
				model.getUserInfo().getIsVIP(), model.getUserInfo().getLevel(), null);
		// Price is divided by 100.0 into a double, so 150 shows as 1.5元/分 and 200 as 2.0元/分.
		tel_booth_user_price.setText(model.getPrice() / 100.0 + "元/分");

		// 用户头像点击事件
		tel_booth_user_portrait.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				User mySelf = UserManager.getInstance().getCurrentUser();
				// Opening the user's space needs a logged-in user; without one the login chooser
				// opens instead.
				if (mySelf == null) {
					SkipManager.goLoginChose(mContext);
				} else {
					SkipManager.goVzoneFromTeleBooth(mContext, model, 5);
				}
			}
		});
		// Copied into a final local so the nested start callback can hand this row's position to
		// startPlayTimer.
		final int itemPosition = position;
		// Rows without a sign voice hide the button, so it can only be tapped when there is a URL
		// to play.
		if (TextUtils.isEmpty(model.getSignVoice())) {
			tel_booth_play_btn.setVisibility(View.GONE);
		} else {
			tel_booth_play_btn.setVisibility(View.VISIBLE);
			tel_booth_play_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (MyApplication.getApp().isTalking()) {
						To.show(mContext, R.string.toast_cant_play_in_talking);
					} else {
						if(!tel_booth_play_btn.isPlaying()) {
							// Resetting first stops a voice started from another row before the
							// new one loads.
							mPlayAudioHepler.mediaPlayerReset();
							Audio audio = new Audio();
							audio.url = model.getSignVoice();
							mPlayAudioHepler.play(audio, new PlayAudioUtil.PlayStartCallback() {

								@Override
								public void onPlayStart() {
									if (mPlayAudioHepler != null && mPlayAudioHepler.mediaPlayer != null) {
										LogUtil.d(THIS_FILE, "onPlayStart :" + mPlayAudioHepler.mediaPlayer.getDuration());
										// Duration is in milliseconds and integer-divided into
										// whole seconds, e.g. 8500 ms gives 8.
										startPlayTimer(itemPosition, mPlayAudioHepler.mediaPlayer.getDuration() / 1000);
										tel_booth_play_btn.play(mPlayAudioHepler.mediaPlayer.getDuration() / 1000);
										if (playingView != null) {
											// Stops the previously tapped button unless it is this
											// same one, then makes this button the current one.
											if(playingView != tel_booth_play_btn) {
												playingView.stop();
											}
										}
										playingView = tel_booth_play_btn;
									}
								}
							});
						} else {
							// A second tap on a playing button resets the shared player and stops
							// the current play view.
							mPlayAudioHepler.mediaPlayerReset();
							playingView.stop();
						}
					}
				}
			});
		}
		return convertView;
	}

	public List<VoTelBoothUserInfo> getmList() {
		return mList;
	}

	/**
	 * Replaces the list reference only; callers call notifyDataSetChanged for rows to redraw.
	 */
	public void setmList(List<VoTelBoothUserInfo> mList) {
		this.mList = mList;
	}

	private void startPlayTimer(int itemPosition, int time) {
		// Cancelling the old timer first keeps a single timer writing playingTime when a new voice
		// starts.
		if (playTimer != null) {
			playTimer.cancel();
		}
		playTimer = new Timer();
		playingItem = itemPosition;
		playingTime = time;
		// Runs at once and then every 1000 ms, recomputing seconds left as (duration - position) /
		// 1000; for 8500 and 3200 ms that gives 5. At zero or below, playingItem returns to -1 and
		// the timer cancels itself.
		playTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (mPlayAudioHepler != null && mPlayAudioHepler.mediaPlayer != null) {
					LogUtil.d(THIS_FILE, "    C:" + mPlayAudioHepler.mediaPlayer.getDuration());
					if (mPlayAudioHepler.mediaPlayer != null) {
						playingTime = (mPlayAudioHepler.mediaPlayer.getDuration() - mPlayAudioHepler.mediaPlayer.getCurrentPosition()) / 1000;
					} else {
						playingTime = 0;
					}
					if (playingTime <= 0) {
						playingItem = -1;
						playTimer.cancel();
					}
				}
			}
		}, 0, 1000);
	}

	@Override
	public void onPlayStart() {

	}

	@Override
	public void onPlaying() {

	}

	@Override
	public void onPlayCompletion() {
		// Clears the playing row and stops the countdown, so later getView calls stop every
		// button.
		playingItem = -1;
		playingTime = 0;
		if (playTimer != null) {
			playTimer.cancel();
		}
	}

	public PlayAudioUtil getmPlayAudioHepler() {
		return mPlayAudioHepler;
	}

}
