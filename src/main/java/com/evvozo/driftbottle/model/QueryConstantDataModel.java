/*
 * Reply model that only adds a list of DataValueModel entries to NetBaseModel; the list is null
 * until the reply sets it.
 */
package com.evvozo.driftbottle.model;

import java.util.List;

/**
 * Constant data of the server, such as the red packet amounts.
 */
public class QueryConstantDataModel extends NetBaseModel {

	private static final long serialVersionUID = 1L;

	private List<DataValueModel> dataList;

	public List<DataValueModel> getDataList() {
		return dataList;
	}
}
