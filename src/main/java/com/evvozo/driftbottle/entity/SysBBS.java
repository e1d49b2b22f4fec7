/*
 * A serializable system notice with a title, content, creation time, click-through address and
 * numeric notice id.
 */
package com.evvozo.driftbottle.entity;

import java.io.Serializable;

public class SysBBS implements Serializable {

	private static final long serialVersionUID = -2001410134468637466L;

	public String title;
	public String content;
	public long createTime;
	//点击跳转地址，网址
	public String redirectUrl;
	public long noticeId;
}
