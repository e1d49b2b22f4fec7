/*
 * Reply whose stored file address sits one level down, inside a nested data object.
 */
package com.evvozo.driftbottle.model;

import java.io.Serializable;

/**
 * Reply to a file upload: the address of the stored file in data.url.
 */
public class UploadFileCallBackModel extends NetBaseModel {

	private static final long serialVersionUID = 1L;

	private Data data;

	/**
	 * The nested class matches the reply's data object. getData() is null when the reply has no
	 * data, so check it before calling getUrl().
	 */
	public static class Data implements Serializable {

		private static final long serialVersionUID = 1L;

		private String url;

		public String getUrl() {
			return url;
		}
	}

	public Data getData() {
		return data;
	}
}
