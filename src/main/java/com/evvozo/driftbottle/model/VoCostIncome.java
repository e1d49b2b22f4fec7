/*
 * Holds a user's income figures for today, this month and in total, alongside a price and a voice
 * clip reference with its length. Every number is a plain int, and nothing here computes one
 * figure from another.
 */
package com.evvozo.driftbottle.model;

public class VoCostIncome {
	private int income;
	private int monthIncome;
	/**
	 * An int price with no unit defined here; it is unrelated by code to the income fields.
	 */
	private int price;
	private int todayIncome;
	private int totalIncome;
	/**
	 * signVoice and signVoiceTime are set separately, so a clip can exist with a time of 0 or the
	 * reverse.
	 */
	private String signVoice;
	private int signVoiceTime;
	
	public int getIncome() {
		return income;
	}
	public void setIncome(int income) {
		this.income = income;
	}
	public int getMonthIncome() {
		return monthIncome;
	}
	public void setMonthIncome(int monthIncome) {
		this.monthIncome = monthIncome;
	}
	public int getPrice() {
		return price;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	public int getTodayIncome() {
		return todayIncome;
	}
	public void setTodayIncome(int todayIncome) {
		this.todayIncome = todayIncome;
	}
	public int getTotalIncome() {
		return totalIncome;
	}
	public void setTotalIncome(int totalIncome) {
		this.totalIncome = totalIncome;
	}
	public String getSignVoice() {
		return signVoice;
	}
	public void setSignVoice(String signVoice) {
		this.signVoice = signVoice;
	}
	public int getSignVoiceTime() {
		return signVoiceTime;
	}
	public void setSignVoiceTime(int signVoiceTime) {
		this.signVoiceTime = signVoiceTime;
	}
	
	
}
