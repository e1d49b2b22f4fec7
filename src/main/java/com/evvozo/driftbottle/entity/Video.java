/*
 * Holds one video being sent: local and remote paths of the video and its thumbnail, size, length,
 * thumbnail size and a progress state; it is Serializable with a fixed serialVersionUID.
 */
package com.evvozo.driftbottle.entity;

import java.io.Serializable;

public class Video implements Serializable{
	
	private static final long serialVersionUID = 1L;

	/**
	 * States are ascending integers from 0 to 5 along the sending steps, with 6 as the failure
	 * value.
	 */
	public static final int VIDEO_STATE_READY = 0;//0：刚选择完
	public static final int VIDEO_STATE_FFMEGE_VIDEO = 1;
	public static final int VIDEO_STATE_UPLOAD_IMAGE = 2;
	public static final int VIDEO_STATE_UPLOAD_VIDEO = 3;// 3:成功上传了图片，视频还没有转码
	public static final int VIDEO_STATE_SENDMSG = 4;// 4：视频转码成功，但是信息还没发送到服务器
	public static final int VIDEO_STATE_SUCCESS = 5;// 5：发送成功
	public static final int VIDEO_STATE_FAIL = 6;// 6:转码失败
	
	public String img;
	public String imgPath;
	public String videoUrl;
	public String videoPath;
	public long videoSize;// 视频大小
	public long videoLenth;// 视频长度
	/**
	 * A new object always starts in READY.
	 */
	public int videoState = VIDEO_STATE_READY;//0：刚选择完，
	
	public int imgW;
	public int imgH;
	
	
	@Override
	public String toString() {
		// imgW and imgH are left out of this text.
		return "Video{" +
				"img='" + img + '\'' +
				", imgPath='" + imgPath + '\'' +
				", videoUrl='" + videoUrl + '\'' +
				", videoPath='" + videoPath + '\'' +
				", videoSize=" + videoSize +
				", videoLenth=" + videoLenth +
				", videoState=" + videoState +
				'}';
	}
}
