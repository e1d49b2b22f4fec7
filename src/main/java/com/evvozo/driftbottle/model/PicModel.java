/*
 * Reply model that adds only one list of PhotoWallModel entries to NetBaseModel.
 */
package com.evvozo.driftbottle.model;

import java.util.ArrayList;

/**
 * Reply to queryPic: the pictures of an album.
 */
public class PicModel extends NetBaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays null unless the reply fills it, so callers check it before iterating.
	 */
	private ArrayList<PhotoWallModel> picList;

	public ArrayList<PhotoWallModel> getPicList() {
		return picList;
	}
}
