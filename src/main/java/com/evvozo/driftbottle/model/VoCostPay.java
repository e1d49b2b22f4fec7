/*
 * Holds a balance and today's and this month's spending as plain ints. Nothing here relates the
 * three values.
 */
package com.evvozo.driftbottle.model;

public class VoCostPay {
	/**
	 * Primitive ints default to 0, so an unset balance cannot be told apart from a real zero.
	 */
	private int balance;
	private int monthPay;
	private int todayPay;
	public int getBalance() {
		return balance;
	}
	public void setBalance(int balance) {
		this.balance = balance;
	}
	public int getMonthPay() {
		return monthPay;
	}
	public void setMonthPay(int monthPay) {
		this.monthPay = monthPay;
	}
	public int getTodayPay() {
		return todayPay;
	}
	public void setTodayPay(int todayPay) {
		this.todayPay = todayPay;
	}
	
	
}
