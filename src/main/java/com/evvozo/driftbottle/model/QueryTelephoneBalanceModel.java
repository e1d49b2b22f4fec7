/*
 * Reply with two int amounts in fen: 1250 is 12.50 yuan. Missing values read as 0.
 */
package com.evvozo.driftbottle.model;

/**
 * Telephone booth balance and income, in fen.
 */
public class QueryTelephoneBalanceModel extends NetBaseModel {

	private static final long serialVersionUID = 1L;

	private int balance;
	private int income;

	public int getBalance() {
		return balance;
	}

	public int getIncome() {
		return income;
	}
}
