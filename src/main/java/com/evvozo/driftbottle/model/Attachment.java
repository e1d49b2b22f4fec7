/*
 * Holds one serializable bottle attachment, built from a JSON object by parse. Comments in the
 * class give the type codes, such as 5001 for an image.
 */
package com.evvozo.driftbottle.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Attachment implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;

	// 5000 文本
	// 5001 图片
	// 5002 名片
	// 5003 视频
	// 5004 音频
	private Integer attachmentType;
	// 附件地址
	private String attachmentUrl;

	private long bottleIdPk;

	/**
	 * Missing keys give 0 rather than null, so id and attachmentType are always set after parse.
	 */
	public static Attachment parse(JSONObject json) {
		Attachment obj = new Attachment();
		obj.id = json.optLong("id");
		obj.attachmentType = json.optInt("attachmentType");
		obj.attachmentUrl = json.optString("attachmentUrl");
		obj.bottleIdPk = json.optLong("bottleIdPk");
		return obj;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getAttachmentUrl() {
		return attachmentUrl;
	}

}
