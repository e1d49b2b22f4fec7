/*
 * Shared pool of four worker threads: getInstance lazily creates one Th under the class lock, and
 * addTask queues a Runnable that runs on the next free worker.
 */
package com.elmetec.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池: runs the app's background tasks (database, files, downloads) off the UI thread. Results
 * reach the UI only through handlers.
 */
public class Th {

	private static Th instance;
	private final ExecutorService pool = Executors.newFixedThreadPool(4);

	public static synchronized Th getInstance() {
		if (instance == null) {
			instance = new Th();
		}
		return instance;
	}

	public void addTask(Runnable task) {
		pool.execute(task);
	}
}
