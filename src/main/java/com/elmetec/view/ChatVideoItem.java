/*
 * Chat bubble for a video message, inflating listitem_videotext into itself and showing a
 * thumbnail, the file size, and either an upload-progress overlay or a play icon. Constructors
 * inflate, find the views and apply the default STATE_PLAY. setVideoInfo fills in size and
 * thumbnail, setState swaps the upload and play views, and setProgressIndex grows the overlay as a
 * share of the thumbnail height.
 */
package com.elmetec.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.entity.Msg;
import com.elmetec.manager.ImageManager;
import com.elmetec.manager.LogUtil;

/**
 * 视频，聊天界面的局部视图
 */

public class ChatVideoItem extends RelativeLayout {
	/**
	 * Field initializers run before this body, so state is already STATE_PLAY when initData
	 * applies it.
	 */
	public ChatVideoItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext=context;
		// Passing this as the root attaches the inflated children to this view and returns this
		// view.
		this.rootView = LayoutInflater.from(context).inflate(R.layout.listitem_videotext,
				this);
		initView();
		initEvent();
		initData();
	}

	public ChatVideoItem(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}

	public ChatVideoItem(Context cxt) {
		this(cxt,null);
	}

	/***
	 * 初始化view
	 */
	private void initView(){
		mVideoImage = (ImageView) rootView.findViewById(R.id.iv_video_image);
		mVideoPlay = (ImageView)rootView.findViewById(R.id.tv_video_play);
		mVideoSize = (TextView)rootView.findViewById(R.id.tv_video_size);
		progressBar = (FrameLayout)rootView.findViewById(R.id.fl_progress);
		mVideoPro = (TextView)rootView.findViewById(R.id.tv_video_pro);
		mPlayBg = (FrameLayout)rootView.findViewById(R.id.play_bg);

	}

	/***
	 * 初始化事件
	 */
	private void initEvent(){

	}

	/**
	 * 初始化数据
	 */
	private void initData(){
		setState(state);
	}

	/***
	 * 按缩略图尺寸设置布局宽高
	 * @param path 视频路径
	 */
	public void setImage(String path,int width,int height){
		// The cast needs the parent to give RelativeLayout.LayoutParams; the old width is kept
		// before the given size replaces it.
		RelativeLayout.LayoutParams lp = (LayoutParams) getLayoutParams();
		rootWidth = getLayoutParams().width;
		rootHeight = getLayoutParams().width;
		lp.width = width;
		lp.height = height;
		setLayoutParams(lp);
	}

	/***
	 * 视频的两种状态
	 */
	public static final int STATE_UPLOAD = 0;
	public static final int STATE_PLAY = 1;


	/***
	 * 视频的状态
	 */
	private int state = STATE_PLAY;

	/***
	 * 设置视频的状态
	 * @param state 视频状态
	 */
	public void setState(int state){
		// Values other than the two states leave every view's visibility unchanged.
		switch(state){
			case STATE_UPLOAD:
				mPlayBg.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				mVideoPro.setVisibility(View.VISIBLE);
				mVideoPlay.setVisibility(View.GONE);
				break;
			case STATE_PLAY:
				progressBar.setVisibility(View.GONE);
				mVideoPro.setVisibility(View.GONE);
				mPlayBg.setVisibility(View.VISIBLE);
				mVideoPlay.setVisibility(View.VISIBLE);
				break;
		}
	}

	/***
	 * 设置视频信息
	 * @param videoMsg 含有视频信息的消息
	 */
	public void setVideoInfo(Msg videoMsg) {

		//设置视频大小
		float videoSize = (float) videoMsg.msgContent.video.videoLenth / 1024f / 1024f;

		// Bytes become MB rounded to two places: 5,500,000 bytes is 5.245 MB, ×100 rounds to 525,
		// giving "5.25M"; anything under 0.005 MB rounds to 0 and shows no text.
		videoSize = Math.round(videoSize * 100) / 100f;
		if (videoSize != 0) {
			mVideoSize.setText(videoSize + "M");
		} else {
			mVideoSize.setText("");
		}

		//设置视频缩略图
		if (!TextUtils.isEmpty(videoMsg.msgContent.video.imgPath)) {
			ImageManager.displayChatImg("file://" + videoMsg.msgContent.video.imgPath, mVideoImage);
		} else if (!TextUtils.isEmpty(videoMsg.msgContent.video.img)) {

			ImageManager.displayChatImg(videoMsg.msgContent.video.img, mVideoImage);
		}
	}

	/***
	 * 设置进度
	 * @param proIndex 进度值
	 */
	public synchronized void setProgressIndex(int proIndex){

		RelativeLayout.LayoutParams lp = (LayoutParams) progressBar.getLayoutParams();
		// The overlay height is that share of the thumbnail's height: 40 on a 300 px image gives
		// 120 px, and before layout the height is 0.
		int i=(int) (mVideoImage.getHeight()*((float)proIndex/100f));
		lp.height = i;
		LogUtil.d("setProgressIndex", proIndex+"     height:"+lp.height);
		progressBar.setLayoutParams(lp);
		// At 100 or more the percentage text is cleared.
		if(proIndex<100){
			mVideoPro.setText(proIndex+"%");
		}else{
			mVideoPro.setText("");
		}
	}

	public Context getmContext() {
		return mContext;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	/***
	 * root view
	 */
	private View rootView;

	/***
	 * 上下文对象
	 */
	private Context mContext;

	/***
	 * 缩略图
	 */
	private ImageView mVideoImage;

	/***
	 * 视频播放小图标
	 */
	private ImageView mVideoPlay;

	/***
	 * 视频大小
	 */
	private TextView mVideoSize;

	/***
	 * 进度布局
	 */
	private FrameLayout progressBar;

	/***
	 * 上传进度条
	 */
	private TextView mVideoPro;

	/***
	 * 视频上蒙层
	 */
	private FrameLayout mPlayBg;

	private int progressIndex;

	/***
	 * 高
	 */
	private int rootHeight;

	/**
	 * Set from the current width in setImage before the new size replaces it.
	 */
	private int rootWidth;

}
