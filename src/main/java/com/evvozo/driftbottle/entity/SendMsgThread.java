/*
 * Runs a single consumer thread that takes Thread objects from a bounded queue of ten and starts
 * each one in order. init creates the queue before starting the consumer, and put blocks the
 * caller while ten tasks are waiting.
 */
package com.evvozo.driftbottle.entity;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**发送消息线程*/
public class SendMsgThread extends Thread{

	/**发送消息线程*/
	private static SendMsgThread thread;
	
	public static void init(){
		if(thread ==  null){
			thread = new SendMsgThread();
		}
		// run reads the sendMsg field directly, so the queue must exist before the thread starts.
		getBlockingQueue();
		if(!thread.isAlive()){
			thread.start();
		}
	}
	
	private static BlockingQueue<Thread> sendMsg;
	
	public static BlockingQueue<Thread> getBlockingQueue(){
		if(sendMsg == null){
			sendMsg = new  ArrayBlockingQueue<Thread>(10);
		}
		return sendMsg;
	}
	
	public static void put(Thread thread){
		try {
			getBlockingQueue().put(thread);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void run() {
		super.run();
		while(true){
			Thread t;
			try {
				t = sendMsg.take();
				t.start(); //开始执行
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
