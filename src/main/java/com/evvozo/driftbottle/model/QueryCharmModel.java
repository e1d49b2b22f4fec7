/*
 * Reply model adding the charm store items to NetBaseModel.
 */
package com.evvozo.driftbottle.model;

import java.util.List;

/**
 * Charm store items; updateTime is sent back on the next query.
 */
public class QueryCharmModel extends NetBaseModel {

	private static final long serialVersionUID = 1L;

	private List<StoreModel> storeList;
	/**
	 * A boxed Long, so it is null rather than 0 when the reply leaves it out.
	 */
	private Long updateTime;

	public List<StoreModel> getStoreList() {
		return storeList;
	}

	public Long getUpdateTime() {
		return updateTime;
	}
}
