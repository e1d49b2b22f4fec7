package com.evvozo.driftbottle.model;

import java.io.Serializable;

/**
 * One task of the task list (赚取贝壳). Nothing reads its fields yet: the task screen (SjrwActivity) adds the ones it shows.
 */
public class SjrwModel implements Serializable {

	private static final long serialVersionUID = 1L;

}
