/*
 * Drives a sign-in lottery board made of a ring of eight prize cells plus the text cell gift5,
 * which counts down and then shows GO. startSign posts countDown, which shows 3, 2, 1 and GO at
 * one-second intervals and then hands off to startRun. startRun speeds the highlight up, maxRun
 * holds top speed for six steps, and stopRun slows it down and ends the spin. Each step posts a
 * message to mHandler, which repaints the cells and finally reports the outcome to the MHandler
 * given to setHandler. setViewData must fill the eight prizes before a spin, and setResult must
 * set isStop during the spin, or startRun keeps looping.
 */
package com.elmetec.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.model.QuerySignInDataModel.PrizeMolel;

import java.util.List;

/** 
 * 签到主界面自定义view
 */
public class ViewSignMain extends LinearLayout {

	/**
	 * Message codes for mHandler: highlight the ring slot in arg1, report the outcome, and show
	 * the countdown value in arg1.
	 */
	public static final int CHANGE_GIFT = 0;
	public static final int SHOW_RESULT_AMI = 1;
	public static final int CHANGE_COUNT = 2;

	private SquareTextView gift5;
	private MHandler handler;
	private Context mcContext;

	private View rootView;
	private ViewSignMainItem gift1, gift2, gift3, gift4, gift6, gift7, gift8,
			gift9;

	/**
	 * Counts maxRun's top-speed steps; startRun resets it to 0 before maxRun starts, and maxRun
	 * stops at 6.
	 */
	int maxrunNum = 0;

	/**
	 * Ring of eight prize cells in stepping order; slot i shows giftInfoList entry i, so a list
	 * index is also a ring slot.
	 */
	private ViewSignMainItem viewList[];
	/**
	 * Delay in ms between steps, shared by the runnables: startSign sets 500, startRun lowers it
	 * by 50 down to minTime, and stopRun raises it by 50 up to maxTime.
	 */
	private int time = 300;

	private int minTime = 100;
	private int maxTime = 400;

	private int addSD = 0;
	private int subSD = 1;

	private List<PrizeMolel> giftInfoList;
	private boolean isStop = false;
	private String stopId = "";

	private int stopPosition = 0;
	/**
	 * Outcome code stored by setResult; only 3 makes stopRun aim for stopPosition.
	 */
	private int isSignSuccess = 0;
	private int currentPosition = 0;

	/**
	 * All view changes go through these messages; the runnables only update counters and post.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CHANGE_GIFT: {
				changeB(msg.arg1);
				break;
			}
			case SHOW_RESULT_AMI: {
				gift5.setText("");
				// For codes 0 and 1 the highlight is cleared before notifying; for 3 it stays on
				// the winning cell, and the PrizeMolel at the index in arg1 is sent along.
				if (isSignSuccess == 0) {
					cleanView();
					MHandler.sendSuccessMsg(1006, null, handler);
				} else if (isSignSuccess == 1) {
					cleanView();
					MHandler.sendSuccessMsg(1005, null, handler);
				} else if (isSignSuccess == 3) {
					int prizePosition = msg.arg1;
					PrizeMolel model = giftInfoList.get(prizePosition);
					MHandler.sendSuccessMsg(1004, model, handler);
				}
			}
				break;

			case CHANGE_COUNT: {
				// Countdown values 3, 2 and 1 show as digits, and 0 shows GO.
				if (msg.arg1 > 0) {
					gift5.setText(msg.arg1 + "");
				} else {
					gift5.setText("GO");
				}
			}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Slowing phase. From 100 ms it takes six steps to reach 400 ms, then the ring keeps stepping
	 * every 400 ms until it lands on stopPosition.
	 */
	public Runnable stopRun = new Runnable() {
		@Override
		public void run() {
			currentPosition = (currentPosition + 1) % 8;
			Message msg = new Message();
			msg.arg1 = currentPosition;
			msg.what = CHANGE_GIFT;
			mHandler.sendMessage(msg);

			if (time < maxTime) {
				time += 50;
			}

			// Without a prize result the spin ends right after the first slowing step.
			if (isSignSuccess != 3) {
				Message msg1 = new Message();
				msg1.arg1 = currentPosition;
				msg1.what = SHOW_RESULT_AMI;
				mHandler.sendMessage(msg1);
			} else {
				// 减速到最慢且停在中奖位置时显示结果
				if (currentPosition == stopPosition % viewList.length && time == maxTime) {
					Message msg1 = new Message();
					msg1.arg1 = stopPosition;
					msg1.what = SHOW_RESULT_AMI;
					mHandler.sendMessage(msg1);
				} else {
					mHandler.postDelayed(stopRun, time);
				}
			}

		}
	};

	/**
	 * Top-speed phase: six more steps at the current delay, which is 100 ms after startRun, then
	 * one more delay before stopRun begins.
	 */
	public Runnable maxRun = new Runnable() {

		@Override
		public void run() {
			if (maxrunNum < 6) {
				maxrunNum++;
				currentPosition = (currentPosition + 1) % 8;
				Message msg = new Message();
				msg.arg1 = currentPosition;
				msg.what = CHANGE_GIFT;
				mHandler.sendMessage(msg);
				mHandler.postDelayed(maxRun, time);
			} else {
				mHandler.postDelayed(stopRun, time);
			}
		}
	};

	/**
	 * Starting at 500 ms, eight steps bring the delay down to 100 ms; after that it keeps stepping
	 * at 100 ms until isStop is true.
	 */
	public Runnable startRun = new Runnable() {
		@Override
		public void run() {
			// 逐步加速滚动，收到结果且达到最快速度后再以最快速度走6格
			if (isStop && time <= minTime) {
				maxrunNum = 0;
				mHandler.postDelayed(maxRun, time);
			} else {
				currentPosition = (currentPosition + 1) % 8;
				Message msg = new Message();
				msg.arg1 = currentPosition;
				msg.what = CHANGE_GIFT;
				mHandler.sendMessage(msg);

				if (time > minTime) {
					time -= 50;
				}
				mHandler.postDelayed(startRun, time);
			}
		}
	};

	/**
	 * Countdown value; countDown shows 3, 2, 1 and 0, then posts startRun one second after GO.
	 */
	private int count = 3;
	public Runnable countDown = new Runnable() {
		@Override
		public void run() {
			if (count >= 0) {
				Message msg = new Message();
				msg.arg1 = count;
				msg.what = CHANGE_COUNT;
				mHandler.sendMessage(msg);
				count--;
				mHandler.postDelayed(countDown, 1000);
			} else {
				mHandler.post(startRun);
			}
		}
	};

	/**
	 * The layout is inflated before initView runs, so findViewById can find the cells.
	 */
	public ViewSignMain(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, 0);
		mcContext = context;
		initData();
		initView();
		setView();
	}

	public ViewSignMain(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ViewSignMain(Context context) {
		this(context, null);
	}

	private void initData() {
		rootView = LayoutInflater.from(mcContext).inflate(
				R.layout.view_sign_main, this);
	}

	@SuppressWarnings("deprecation")
	public void initView() {
		viewList = new ViewSignMainItem[8];
		gift1 = (ViewSignMainItem) rootView.findViewById(R.id.gift_0);
		gift2 = (ViewSignMainItem) rootView.findViewById(R.id.gift_1);
		gift3 = (ViewSignMainItem) rootView.findViewById(R.id.gift_2);
		gift4 = (ViewSignMainItem) rootView.findViewById(R.id.gift_3);
		gift5 = (SquareTextView) rootView.findViewById(R.id.gift_4);
		gift6 = (ViewSignMainItem) rootView.findViewById(R.id.gift_5);
		gift7 = (ViewSignMainItem) rootView.findViewById(R.id.gift_6);
		gift8 = (ViewSignMainItem) rootView.findViewById(R.id.gift_7);
		gift9 = (ViewSignMainItem) rootView.findViewById(R.id.gift_8);

		// Slot order is gift_0, gift_1, gift_2, gift_5, gift_8, gift_7, gift_6, gift_3; gift_4 is
		// the countdown cell and is left out of the ring.
		viewList[0] = gift1;
		viewList[1] = gift2;
		viewList[2] = gift3;

		viewList[3] = gift6;

		viewList[4] = gift9;
		viewList[5] = gift8;
		viewList[6] = gift7;
		viewList[7] = gift4;
	}

	/**
	 * Needs at least eight entries, otherwise list.get throws; entry i goes to ring slot i.
	 */
	public void setViewData(List<PrizeMolel> list) {
		giftInfoList = list;
		for (int i = 0; i < viewList.length; i++) {
			viewList[i].setGiftModel(list.get(i));
		}
	}

	public void setView() {
	}

	/**
	 * Resets the countdown, the delay and isStop before the first post.
	 */
	public void startSign() {
		count = 3;
		gift5.setText(count + "");
		time = 500;
		isStop = false;
		mHandler.post(countDown);
	}

	/**
	 * Clears every cell first, so only the cell at position stays highlighted.
	 */
	public void changeB(int position) {
		cleanView();
		ViewSignMainItem item = viewList[position];
		item.setBackgroundResource(R.drawable.bg_sign_item_check);
		item.setTextColor(true);
	}

	public void cleanView() {
		for (int i = 0; i < viewList.length; i++) {
			ViewSignMainItem item = viewList[i];
			item.setBackgroundResource(R.drawable.bg_sign_item_uncheck);
			item.setTextColor(false);
		}
	}

	/**
	 * With code 3, stopPosition becomes the index of the first prize whose id equals stopIds, e.g.
	 * ids A to H with stopIds C gives 2; if nothing matches or no list is set, the previous
	 * stopPosition is kept. Any other code stops at slot 0.
	 */
	public void setResult(boolean stopSign, String stopIds, int signSuccess) {
		isStop = stopSign;
		isSignSuccess = signSuccess;
		if (isSignSuccess != 3) {
			stopPosition = 0;
		} else {
			if (giftInfoList != null) {
				for (int i = 0; i < giftInfoList.size(); i++) {
					PrizeMolel model = giftInfoList.get(i);
					if (TextUtils.equals(stopIds, model.getPrizeId())) {
						stopPosition = i;
						return;
					}
				}
			} else {
				return;
			}
		}
	}

	public SquareTextView getGift5() {
		return gift5;
	}

	public void setGift5(SquareTextView gift5) {
		this.gift5 = gift5;
	}

	@Override
	public MHandler getHandler() {
		return handler;
	}

	public void setHandler(MHandler handler) {
		this.handler = handler;
	}

	/**
	 * setUnclick and setClick toggle only whether gift5 is enabled.
	 */
	public void setUnclick() {
		gift5.setEnabled(false);
	}

	public void setClick() {
		gift5.setEnabled(true);
	}
}
