/*
 * Response holder for a task list; it carries a list of SjrwModel entries that is stored and
 * returned as given and is null until set.
 */
package com.evvozo.driftbottle.model;

import java.util.List;

/**
 * 查询任务列表
 */
public class QueryTaskListModel extends NetBaseModel {

	private static final long serialVersionUID = 5721334102503058136L;
	private List<SjrwModel> taskList;
	public List<SjrwModel> getTaskList() {
		return taskList;
	}
	public void setTaskList(List<SjrwModel> taskList) {
		this.taskList = taskList;
	}
}
