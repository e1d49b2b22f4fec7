/*
 * Public fields with no accessors, so code reads and writes them directly; shanbei and state read
 * 0 when absent.
 */
package com.evvozo.driftbottle.model;

import java.io.Serializable;

/**
 * One task of the task list (赚取贝壳): its type (sent to doTask), name, reward in scallops and
 * state (1 done).
 */
public class SjrwModel implements Serializable {

	private static final long serialVersionUID = 1L;

	public String type;
	public String taskName;
	public int shanbei;
	public int state;
}
