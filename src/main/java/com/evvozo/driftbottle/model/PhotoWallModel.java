/*
 * Serializable value holder for one picture, used the same way in albums, on the photo wall and in
 * chats. picUrl and price are public, so they can be read and set directly as well as through the
 * accessors. shortPic has no setter, so it is filled only by reflection or deserialization.
 */
package com.evvozo.driftbottle.model;

import java.io.Serializable;

/**
 * One picture (album, photo wall, or a picture in a chat; a paid picture has a price).
 */
public class PhotoWallModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String picId;
	/**
	 * Public, so callers may skip getPicUrl and setPicUrl, which wrap this same field.
	 */
	public String picUrl;
	private String shortPic;
	private int imgW;
	/**
	 * imgW and imgH are ints and read 0 when the data leaves them out.
	 */
	private int imgH;
	private int isLove;
	private int state;
	public int price;

	public String getPicId() {
		return picId;
	}

	public void setPicId(String picId) {
		this.picId = picId;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getShortPic() {
		return shortPic;
	}

	public int getImgW() {
		return imgW;
	}

	public void setImgW(int imgW) {
		this.imgW = imgW;
	}

	public int getImgH() {
		return imgH;
	}

	public void setImgH(int imgH) {
		this.imgH = imgH;
	}

	public int getIsLove() {
		return isLove;
	}

	public void setIsLove(int isLove) {
		this.isLove = isLove;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
